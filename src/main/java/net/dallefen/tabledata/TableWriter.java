/*
 * Writes TableLine rows to a file, choosing the charset from the file extension and ending each
 * row with CRLF. Output passes through a PrintWriter over an OutputStreamWriter, so close must be
 * called for buffered text to reach the file.
 */
package net.dallefen.tabledata;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * TableLine を1行ずつ書く. 文字コードは拡張子で TableReader2 と同じに選ぶ
 * (.csv は MS932, .tsv は UTF-8, それ以外は UnicodeLittle).
 */
public class TableWriter implements Closeable {

    private final PrintWriter out;

    private TableWriter(PrintWriter out) {
        this.out = out;
    }

    public static TableWriter createTableWriter(File file) throws FileNotFoundException {
        String name = file.getName().toLowerCase();
        String enc;
        if (name.endsWith(".csv")) {
            enc = "MS932";
        } else if (name.endsWith(".tsv")) {
            enc = "UTF-8";
        } else {
            enc = "UnicodeLittle";
        }
        // Charset.forName throws an unchecked exception when the JVM lacks the named charset.
        return new TableWriter(new PrintWriter(
                new OutputStreamWriter(new FileOutputStream(file), Charset.forName(enc))));
    }

    /**
     * 行を CRLF で終える.
     */
    public void println(TableLine line) {
        out.print(line.toString());
        // CRLF is written explicitly because println would use the platform's line separator.
        out.print("\r\n");
    }

    @Override
    public void close() {
        out.close();
    }
}
