/*
 * Reads comma- or tab-separated text whose fields may be wrapped in double quotes. A TableReader
 * instance takes its first record as the header and then returns each later record as a map keyed
 * by those headers. The static helpers can also be used on their own. readLine(Reader) cuts one
 * record, keeping line breaks that fall inside quotes, and split turns a record into fields. The
 * file extension chooses the encoding for every reader and the separator for the instance.
 */
package net.dallefen.linkcubedesktop;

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
 * 簡易TSV(CSV)ファイル・リーダー.
 */
public class TableReader implements Closeable {
    private final Reader in;
    private final char sep;
    /**
     * Header columns, read on the first readData call and reused for every later row.
     */
    private List<String> heads;

    /**
     * 拡張子が .csv ならカンマ区切り、それ以外はタブ区切りとして開く.
     */
    public TableReader(File file) throws IOException {
        this.in = createReader(file);
        if (file.getName().toLowerCase().endsWith(".csv")) {
            sep = ',';
        } else {
            sep = '\t';
        }
    }

    /**
     * キーと値を持ったMapを返す.
     * @return　データ行が存在しない場合は null.
     */
    public Map<String, String> readData() throws IOException {
        if (heads == null) {
            // The first line is consumed as the header, so the first readData call returns the
            // second line's record. An empty file gives an empty header and a null result.
            heads = readCols(in, sep);
        }

        String line = readLine(in);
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

    public static List<String> readCols(Reader in, char separator) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return new ArrayList<>();
        }
        return split(line, separator);
    }

    /**
     * Reads one record, which ends at CR, LF or CRLF only outside double quotes, so a quoted field
     * may span lines. The line ending is not included. Returns null only at end of input with
     * nothing read; an empty line gives an empty string.
     */
    public static String readLine(Reader in) throws IOException {

        int chr;
        StringBuilder sb = new StringBuilder();
        int dqCount = 0;
        while ((chr = in.read()) != -1) {
            // An odd quote count means the reader is inside a quoted field.
            if ((chr == '\r' || chr == '\n') && !(dqCount % 2 != 0)) {
                // Peeks one character so that a lone CR does not swallow the next record's first
                // character, and only a CR takes the LF after it. The Reader must support mark, and
                // the BufferedReader from createReader does.
                in.mark(1);
                int chrLF = in.read();
                if (chr != '\r' || chrLF != '\n') {
                    in.reset();
                }

                break;
            }
            if (chr == '"') {
                dqCount += 1;
            }
            sb = sb.append((char) chr);
        }
        if (chr == -1) {
            if (0 < sb.length()) {
                return new String(sb);
            } else {
                return null;
            }
        }
        return new String(sb);
    }

    /**
     * Splits on the separator outside quotes, removes the quotes around a field and turns doubled
     * quotes into one. With a comma, "x,y",z gives x,y and z, and "a""b" gives a"b. Quotes are
     * counted only when a field starts with one, so ab"c stays as it is.
     */
    public static List<String> split(String line, char separator) {
        List<String> items = new ArrayList<>();
        int start = 0;
        int dqCount = 0;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);

            if (ch == separator && !(dqCount % 2 != 0)) {
                String columnStr = null;
                if (line.charAt(start) == '"' && line.charAt(i - 1) == '"') {
                    columnStr = line.substring(start + 1, i - 1);
                } else {
                    columnStr = line.substring(start, i);
                }
                if (-1 < columnStr.indexOf('"')) {
                    columnStr = columnStr.replace("\"\"", "\"");
                }
                items.add(columnStr);
                start = i + 1;
                // Resetting the count for each field keeps quote state from carrying into the next
                // column.
                dqCount = 0;
            } else if (ch == '"') {
                if (i == start) {
                    dqCount = 1;
                } else if (0 < dqCount) {
                    dqCount += 1;
                }
            }
        }

        // The last field has no separator after it, so it is handled after the loop. The length
        // check keeps a field holding a single quote from reaching substring(1, 0), which would
        // throw.
        String columnStr = line.substring(start);
        if (columnStr.length() >= 2 && columnStr.startsWith("\"") && columnStr.endsWith("\"")) {
            columnStr = columnStr.substring(1,
                                            columnStr.length() - 1);
        }
        if (-1 < columnStr.indexOf('"')) {
            columnStr = columnStr.replace("\"\"",
                                          "\"");
        }
        items.add(columnStr);

        return items;
    }

    /**
     * Keys follow the header order. A short row fills missing columns with empty strings, and
     * extra columns are dropped. A repeated header keeps its first position but takes the later
     * value.
     */
    public static Map<String, String> createMap(List<String> header, List<String> cols) {
        Map<String, String> map = new LinkedHashMap<>();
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
     * Encoding follows the lowercased extension: .csv uses MS932, .tsv uses UTF-8, and any other
     * extension uses UnicodeLittle.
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

    /**
     * The result is always buffered, which gives readLine(Reader) the mark and reset it needs.
     */
    public static BufferedReader createReader(File file,
                                              String enc) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file),
                                                        enc));
    }

    public static List<String> readLine(File file, int rowNum) throws IOException {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".csv")) {
            return readLine(file, "MS932", ',', rowNum);
        } else if (name.endsWith(".tsv")) {
            return readLine(file, "UTF-8", '\t', rowNum);
        } else {
            return readLine(file, "UnicodeLittle", '\t', rowNum);
        }
    }

    /**
     * rowNum is 1-based: 3 becomes 2, two lines are skipped and the third is split. Zero or less
     * gives the first line, and a file shorter than rowNum gives an empty list.
     * BufferedReader.readLine ends lines at any CR, LF or CRLF regardless of quotes.
     */
    public static List<String> readLine(File file, String enc, char separator, int rowNum) throws IOException {
        rowNum--;
        try (BufferedReader br = createReader(file, enc)) {
            String line = null;
            int cnt = 0;
            while ((line = br.readLine()) != null) {
                if (rowNum <= cnt) {
                    break;
                }
                cnt++;
            }

            if (line == null) {
                return new ArrayList<>();
            }

            return split(line, separator);
        }
    }

    public static void main(String[] args) throws IOException {
        // Prints each record of a fixed file as a map.
        try (TableReader tr = new TableReader(new File("/users/user1/desktop/aaa.txt"))) {
            Map<String, String> map;
            while ((map = tr.readData()) != null) {
                System.out.println(map);
            }
        }
    }
}
