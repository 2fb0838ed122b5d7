/*
 * Reads a whole table file through TableReader into one header-keyed map per data row, closing the
 * reader even when reading fails.
 */
package net.dallefen.linkcubedesktop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TxtUtil {

    public static List<Map<String, String>> toList(File txtFile) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        try (TableReader tr = new TableReader(txtFile)) {
            Map<String, String> map;
            while ((map = tr.readData()) != null) {
                list.add(map);
            }
        }
        return list;
    }
}
