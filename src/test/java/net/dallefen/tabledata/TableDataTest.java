package net.dallefen.tabledata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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
        Files.write(main.toPath(), "id,名前,メモ\r\n5,5\" disk,\r\n1,りんご,\"赤い,甘い\"\r\n".getBytes(Charset.forName("MS932")));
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
        assertEquals(3, back.size());
        assertEquals("赤い,甘い", back.get("id", "1").getItem(2));
        // a quote inside an unquoted field is text, the line still ends the record
        assertEquals("5\" disk", back.get("id", "5").getItem(1));
        TableLine joined = back.get("id", "2");
        assertEquals("", joined.getItem(1));
        assertEquals("say \"hi\"", joined.getItem(2));
        assertNull(back.get("id", "3"));
    }

    @Test
    void txtIsUtf16WithBomAndShortLinesArePaddedOnSave() throws Exception {
        // .txt: tab separated, UTF-16 little endian with a BOM; the second line lacks its last item
        File txt = dir.resolve("t.txt").toFile();
        Files.write(txt.toPath(), "\uFEFFid\tメモ\r\n1\ta\r\n2\r\n".getBytes(StandardCharsets.UTF_16LE));
        TableData td = new TableData();
        td.load(txt);
        assertEquals("id", td.getHeader().getItem(0));
        // a line too short for the column is not found
        assertNull(td.get("メモ", ""));
        // a header with a column this table lacks cannot be joined
        TableLine extra = new TableLine();
        extra.addItem("x");
        assertFalse(td.canJoin(extra));
        td.save();

        byte[] bytes = Files.readAllBytes(txt.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals("\uFEFFid\tメモ\r\n1\ta\r\n2\t\r\n", new String(bytes, StandardCharsets.UTF_16LE));
        td.load(txt);
        assertEquals("2", td.get("メモ", "").getItem(0));
    }
}
