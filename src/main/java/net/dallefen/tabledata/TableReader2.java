/*
 * Reads CSV or tab-separated text one record at a time as maps from column name to field value.
 * The constructor opens the file with an encoding chosen by its extension and uses ',' as the
 * separator for .csv and tab otherwise. On the first call, readData reads the header line through
 * readCols. Each call then reads one record with readLine, which keeps line breaks inside quotes,
 * cuts it into fields with split and pairs the fields with the header through createMap. The
 * static helpers take any reader or file and can be used without an instance.
 */
package net.dallefen.tabledata;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TSVファイル(タブ区切りテキスト)またはCSVファイル（カンマ区切りテキスト）を読み込みます。
 */
public class TableReader2 implements Closeable {

    private final Reader in;
    /**
     * ',' when the file name ends in .csv in any letter case, tab otherwise.
     */
    private final char sep;
    /**
     * Column names from the first line, which stay null until the first readData call.
     */
    private List<String> heads;

    public TableReader2(File file) throws IOException {
        in = createReader(file);
        if (file.getName().toLowerCase().endsWith(".csv")) {
            sep = ',';
        } else {
            sep = '\t';
        }
    }


    /**
     * Returns null at end of input. For an empty file the header is an empty list and the first
     * call returns null. With heads [a, b], the record "1" gives {a=1, b=}, and fields beyond the
     * header are dropped.
     */
    public Map<String,String> readData() throws IOException {
        if (heads == null) {
            heads = readCols(in, sep);
        }
        String line = readLine(in, sep);
        if (line == null) {
            return null;
        }
        return createMap(heads, split(line, sep));
    }

    @Override
    public void close() throws IOException {
        synchronized (in) {
            if (in == null) {
                return;
            }
            in.close();
        }
    }

    /**
     * Gives an empty list when the input is already at its end.
     */
    public static List<String> readCols(Reader in, char separator) throws IOException {
        String line = readLine(in, separator);
        if (line == null) {
            return new ArrayList<> ();
        }
        return split(line, separator);
    }

    /**
     * Reads one record, which ends at CR, LF or CRLF outside double quotes; CRLF counts as a
     * single break. The reader must support mark, and the BufferedReader from createReader does.
     * Returns null only at end of input with nothing read, so a blank line gives "". As in split,
     * only a field that starts with a quote is quoted, so a quote inside an unquoted field (5")
     * is plain text. An escaped quote adds two to the count, so it does not close the quoted part.
     */
    public static String readLine(Reader in, char separator) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Quotes counted in the current field; an odd count means the reader is inside a quoted
        // part.
        int dqCount = 0;
        int chr = 0;
        boolean fieldStart = true;
        while ((chr = in.read()) != -1) {
            // line breaks inside double quotes belong to the field
            if ((chr == '\r' || chr == '\n') && dqCount % 2 == 0) {
                // mark(1) allows reading one character ahead. That character is consumed only when
                // it is the LF of a CRLF; otherwise reset leaves it for the next record.
                in.mark(1);
                int chrLF = in.read();
                if (chr != '\r' || chrLF != '\n') {
                    in.reset();
                }
                break;
            }
            if (chr == '"' && (fieldStart || 0 < dqCount)) {
                dqCount++;
            }
            // A separator outside quotes starts a new field and resets the count. In "a,b",c the
            // comma after a comes at count 1 and stays in the field, while the comma after the
            // closing quote comes at count 2 and ends it.
            fieldStart = chr == separator && dqCount % 2 == 0;
            if (fieldStart) {
                dqCount = 0;
            }
            sb = sb.append((char)chr);
        }
        if (chr == -1) {
            if (0 < sb.length()) {
                return new String (sb);
            }
            return null;
        }
        return new String (sb);
    }

    /**
     * Cuts a record at separators that fall outside quotes, removes a surrounding pair of quotes
     * from a field and turns doubled quotes into one. For example, "x,""y""",z gives the fields
     * x,"y" and z.
     */
    public static List<String> split(String line, char separator) {
        List<String> items = new ArrayList<>();
        int start = 0;
        int dqCount = 0;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == separator && dqCount % 2 == 0) {
                String columnStr = null;
                if (line.charAt(start) == '"' && line.charAt(i-1) == '"') {
                    columnStr = line.substring(start+1, i-1);
                } else {
                    columnStr = line.substring(start, i);
                }
                if (-1 < columnStr.indexOf('"')) {
                    columnStr = columnStr.replace("\"\"", "\"");
                }
                items.add(columnStr);
                start = i + 1;
                dqCount = 0;
            } else if (ch == '"') {
                // Quote counting starts only at the first character of a field, and later quotes
                // count only once it has started.
                if (i == start) {
                    dqCount = 1;
                } else if (0 < dqCount) {
                    dqCount++;
                }
            }
        }
        // The text after the last separator is the final field, so an empty line gives one empty
        // field and a,b, ends with an empty field.
        String columnStr = line.substring(start);
        if (columnStr.startsWith("\"") && columnStr.endsWith("\"")) {
            columnStr = columnStr.substring(1, columnStr.length()-1);
        }
        if (-1 < columnStr.indexOf('"')) {
            columnStr = columnStr.replace("\"\"", "\"");
        }
        items.add(columnStr);
        return items;
    }

    /**
     * Keys follow header order. Missing fields become "" and extra fields are ignored. A repeated
     * header name keeps its first position but takes the later value.
     */
    public static Map<String,String> createMap(List<String> header, List<String> cols) {
        Map<String,String> map = new LinkedHashMap<> ();
        for (int i = 0; i < header.size(); i++) {
            String h = header.get(i);
            if (i < cols.size()) {
                map.put(h, cols.get(i));
            } else {
                map.put(h, "");
            }
        }
        return map;
    }


    public static Reader createCsvReader(File file) throws IOException {
        return createReader(file, "MS932");
    }

    public static Reader createTxtReader(File file) throws IOException {
        return createReader(file, "UnicodeLittle");
    }

    public static Reader createTsvReader(File file) throws IOException {
        return createReader(file, "UTF-8");
    }

    /**
     * The extension check ignores letter case, and any name not ending in .csv or .tsv, including
     * .txt, is decoded as UnicodeLittle.
     */
    public static Reader createReader(File file) throws IOException {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".csv")) {
            return createCsvReader(file);
        } else if (name.endsWith(".tsv")) {
            return createTsvReader(file);
        } else {
            return createTxtReader(file);
        }
    }

    public static Reader createReader(File file, String enc) throws IOException {
        // Buffered because readLine needs mark and reset to look ahead after a CR or LF.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), enc));
    }

    /**
     * Pairs encoding and separator by extension in the same way as the constructor: MS932 with
     * ',', UTF-8 with tab, and UnicodeLittle with tab.
     */
    public static List<String> readFirstLine(File file) throws IOException {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".csv")) {
            return readFirstLine(file, "MS932", ',');
        } else if (name.endsWith(".tsv")) {
            return readFirstLine(file, "UTF-8", '\t');
        } else {
            return readFirstLine(file, "UnicodeLittle", '\t');
        }
    }

    public static List<String> readFirstLine(File file, String enc, char separator) throws IOException {
        // The reader is closed by try-with-resources, and an empty file gives an empty list.
        try (Reader br = createReader(file, enc)) {
            String line = readLine(br, separator);
            if (line == null) {
                return new ArrayList<> ();
            }
            return split(line, separator);
        }
    }

    /**
     * Prints each record of one fixed file as a map until readData returns null.
     */
    public static void main(String[] args) throws IOException {

        try (TableReader2 tr = new TableReader2(new File("/users/sample/desktop/aaa.txt"))) {
            Map<String,String> map;
            while ((map = tr.readData()) != null) {
                System.out.println(map);
            }
        }

    }

}
