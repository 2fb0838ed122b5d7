package net.dallefen.tabledata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableDataTest {

    @TempDir
    Path dir;

    @Test
    void loadJoinSaveLoad() throws Exception {
        // .csv: comma separated, MS932
        File main = dir.resolve("main.csv").toFile();
        Files.write(main.toPath(), "id,名前,メモ\r\n1,りんご,\"赤い,甘い\"\r\n".getBytes(Charset.forName("MS932")));
        // .tsv: tab separated, UTF-8; column order differs and one column is missing
        File add = dir.resolve("add.tsv").toFile();
        Files.write(add.toPath(), "メモ\tid\n\"say \"\"hi\"\"\"\t2\n".getBytes("UTF-8"));

        TableData td = new TableData();
        td.load(main);
        TableData other = new TableData();
        other.load(add);
        assertTrue(td.canJoin(other.getHeader()));
        td.join(other.get(0));
        td.save();

        TableData back = new TableData();
        back.load(main);
        assertEquals(2, back.size());
        assertEquals("赤い,甘い", back.get("id", "1").getItem(2));
        TableLine joined = back.get("id", "2");
        assertEquals("", joined.getItem(1));
        assertEquals("say \"hi\"", joined.getItem(2));
        assertNull(back.get("id", "3"));
    }
}
