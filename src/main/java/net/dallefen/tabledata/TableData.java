/*
 * Keeps a table in memory as a header TableLine plus a list of row TableLines, read from a file by
 * TableReader and written back by TableWriter. load clears the rows, remembers the file, takes the
 * first line read as the header and links every later line to that header as its column-names
 * line. get(colName, value) and canJoin use the header to work by column name, and join copies a
 * line into a new row under this header. save writes the header and then the rows, padding short
 * rows, and save() with no argument writes to the file remembered by load.
 */
package net.dallefen.tabledata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableData {
    
    /**
     * Set only by load, and it is the target of save() with no argument.
     */
    private File dataFile;
    private TableLine header;
    private List<TableLine> list = new ArrayList<> ();

    public void clear() {
        list.clear();
    }

    public boolean add(TableLine o) {
        return list.add(o);
    }

    public int size() {
        return list.size();
    }

    public int indexOf(TableLine o) {
        return list.indexOf(o);
    }

    public Iterator<TableLine> iterator() {
        return list.iterator();
    }
    
    /**
     * Finds the header's position for colName, then returns the first row whose item at that
     * position equals value. It returns null when the header has no such column or no row matches,
     * and it skips rows too short to reach that position. The header must be set and value must be
     * non-null.
     */
    public TableLine get(String colName, String value) {
        int index = header.indexOf(colName);
        if (-1 == index) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            TableLine tl = list.get(i);
            if (index < tl.size()) {
                String itemData = tl.getItem(index);
                if (value.equals(itemData)) {
                    return tl;
                }
            }
        }
        return null;
    }

    public TableLine get(int index) {
        return list.get(index);
    }

    public void set(int index, TableLine tl) {
        list.set(index, tl);
    }

    public TableLine remove(int index) {
        return list.remove(index);
    }

    public boolean remove(TableLine o) {
        return list.remove(o);
    }
    
    public TableLine getHeader() {
        return header;
    }

    public void setHeader(TableLine header) {
        this.header = header;
    }
    
    /**
     * True when every column name in the given header is also in this table's header; column order
     * and extra columns here do not matter, and an empty given header gives true.
     */
    public boolean canJoin(TableLine header) {
        TableLine thisHeader = getHeader();
        for (int i = 0; i < header.size(); i++) {
            String itemName = header.getItem(i);
            if (!thisHeader.contains(itemName)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds a new row under this table's header and separator, placing item i of data under the
     * name of column i in data's column-names line. canJoin checks the same names that this loop
     * places.
     */
    public void join(TableLine data) {
        TableLine newLine = new TableLine();
        newLine.setColumnNamesLine(header);
        newLine.setSeparator(header.getSeparator());
        TableLine dataHeader = data.getColumnNamesLine();
        for (int i = 0; i < dataHeader.size(); i++) {
            newLine.setItemByColumnName(dataHeader.getItem(i), data.getItem(i));
        }
        add(newLine);
    }
    
    public void load (File dataFile) throws FileNotFoundException, IOException {
        // Reloading replaces the earlier rows instead of appending to them.
        clear();
        this.dataFile = dataFile;
        TableReader tr = TableReader.createTableReader(dataFile);
        try {
            TableLine headerLine = tr.readTableLine();
            header = headerLine;
            TableLine tl = null;
            while ((tl = tr.readTableLine()) != null) {
                // Every row shares this one header object, so name-based access on any row
                // resolves through the same columns.
                tl.setColumnNamesLine(headerLine);
                list.add(tl);
            }
        } finally {
            // The reader is closed in finally, so it is also released when reading fails partway.
            if (tr != null) {
                tr.close();
            }
        }
    }

    public void save() throws FileNotFoundException{
        save(dataFile);
    }

    /**
     * Padding calls addItem on the stored rows, so they stay padded after saving. For example,
     * with a 4-column header a 2-item row gets two "" items. A row longer than the header gives a
     * negative count and is written unchanged.
     */
    public void save (File file) throws FileNotFoundException {
        try (TableWriter tw = TableWriter.createTableWriter(file)) {
            tw.println(header);
            for(Iterator<TableLine> it = list.iterator(); it.hasNext();) {
                TableLine data = it.next();
                // pad short lines with empty items up to the header's column count
                int missing = header.size() - data.size();
                for (int j = 0; j < missing; j++) {
                    data.addItem("");
                }
                tw.println(data);
            }
        }
    }
    
}
