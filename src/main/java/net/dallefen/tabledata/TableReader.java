/*
 * Reads a delimited file row by row. Reading and splitting lines are left to TableReader2, and
 * each row is wrapped in a TableLine that keeps the file's separator. Create the reader through a
 * factory, call readTableLine until it returns null, then close it.
 */
package net.dallefen.tabledata;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;

/**
 * TSV/CSV ファイルを1行ずつ TableLine として読む. 読み方(区切り・文字コード)は TableReader2 と同じ.
 */
public class TableReader implements Closeable {

    private final Reader in;
    private final char sep;

    private TableReader(Reader in, char sep) {
        this.in = in;
        this.sep = sep;
    }

    public static TableReader createTableReader(File file) throws IOException {
        return new TableReader(TableReader2.createReader(file), getSeparator(file));
    }

    public static TableReader createTableReader(Path path) throws IOException {
        return createTableReader(path.toFile());
    }

    /**
     * .csv はカンマ, それ以外はタブ (TableReader2 と同じ).
     */
    static char getSeparator(File file) {
        // The name is lowercased before the check, so DATA.CSV also gets a comma.
        if (file.getName().toLowerCase().endsWith(".csv")) {
            return ',';
        }
        return '\t';
    }

    /**
     * @return 次の行. ファイルの終わりでは null.
     */
    public TableLine readTableLine() throws IOException {
        String line = TableReader2.readLine(in, sep);
        if (line == null) {
            return null;
        }
        TableLine tl = new TableLine();
        // Setting the separator lets TableLine.toString write the row back with the same delimiter
        // it was read with.
        tl.setSeparator(sep);
        for (String item : TableReader2.split(line, sep)) {
            tl.addItem(item);
        }
        return tl;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
