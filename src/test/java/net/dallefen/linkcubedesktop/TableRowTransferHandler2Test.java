/*
 * Checks TableRowTransferHandler2 on a one-column table of four rows: createTransferable carries
 * the selected row indices as an int array, and moveRows moves those rows to the drop index and
 * selects them at their new place.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TableRowTransferHandler2Test {

    @Test
    void draggedRowsMoveToTheDropRow() throws Exception {
        // The rows are a, b, c and d, and rows 0 and 1 are selected.
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{"a"}, {"b"}, {"c"}, {"d"}}, new Object[]{"項目名"});
        JTable table = new JTable(model);
        table.setRowSelectionInterval(0, 1);
        TableRowTransferHandler2 handler = new TableRowTransferHandler2();

        // ドラッグで渡る行番号
        Transferable t = handler.createTransferable(table);
        // The data of the first flavor is the int array of selected rows.
        int[] rows = (int[]) t.getTransferData(t.getTransferDataFlavors()[0]);
        assertArrayEquals(new int[]{0, 1}, rows);

        // "c" と "d" の間へドロップ
        handler.moveRows(table, rows, 3);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < model.getRowCount(); i++) {
            order.append(model.getValueAt(i, 0));
        }
        assertEquals("cabd", order.toString());
        assertArrayEquals(new int[]{1, 2}, table.getSelectedRows());
    }
}
