/*
 * Holds one row of cells, the separator used to write it, and an optional header row for placing
 * values by column name. toString turns the row into one delimited line with CSV-style quoting,
 * which TableWriter prints. TableReader builds rows by adding items in order and setting the
 * separator.
 */
package net.dallefen.tabledata;

import java.util.ArrayList;
import java.util.List;

/**
 * 1行分の項目. 見出し行(columnNamesLine)があれば項目名で値を置ける.
 */
public class TableLine {

    private final List<String> items = new ArrayList<>();
    private TableLine columnNamesLine;
    /**
     * Tab by default; TableReader sets ',' for .csv files.
     */
    private char separator = '\t';

    public int size() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }

    public int indexOf(String item) {
        return items.indexOf(item);
    }

    public boolean contains(String item) {
        return items.contains(item);
    }

    public void addItem(String item) {
        items.add(item);
    }

    public TableLine getColumnNamesLine() {
        return columnNamesLine;
    }

    public void setColumnNamesLine(TableLine columnNamesLine) {
        this.columnNamesLine = columnNamesLine;
    }

    public char getSeparator() {
        return separator;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /**
     * Puts value at the column's position in the column names line, padding with "" as needed.
     * A column the names line lacks is ignored.
     */
    public void setItemByColumnName(String columnName, String value) {
        // A names line must be set first. With names [a, b, c] and no items, setting "c" to "x"
        // pads the row to ["", "", "x"]. A duplicated name resolves to its first position.
        int index = columnNamesLine.indexOf(columnName);
        if (index < 0) {
            return;
        }
        while (items.size() <= index) {
            items.add("");
        }
        items.set(index, value);
    }

    /**
     * 区切り文字でつないだ1行. 区切り文字, ", 改行を含む項目は "" で囲み, " は "" にする
     * (TableReader2.split で元に戻る形).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (0 < i) {
                sb.append(separator);
            }
            String item = items.get(i);
            // With ',' as separator, x,y is written as "x,y" and a"b as "a""b", while an item
            // holding none of these characters is written bare.
            if (item.indexOf(separator) < 0 && item.indexOf('"') < 0
                    && item.indexOf('\r') < 0 && item.indexOf('\n') < 0) {
                sb.append(item);
            } else {
                sb.append('"').append(item.replace("\"", "\"\"")).append('"');
            }
        }
        return sb.toString();
    }
}
