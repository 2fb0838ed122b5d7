/*
 * Lets a JTable backed by a DefaultTableModel reorder its rows by drag and drop.
 * createTransferable snapshots the selected row indices and remembers the table in source,
 * canImport accepts only drops on that same table, importData hands the indices and drop row to
 * moveRows, and exportDone clears source. The move is done entirely on import, so the export side
 * removes nothing.
 */
package net.dallefen.linkcubedesktop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

/**
 * テーブル行のドラッグ＆ドロップによる並べ替え。
 * 選択行（DefaultTableModel）をドロップ位置（DropMode.INSERT）へ移動する。同じテーブル内のみ。
 */
public class TableRowTransferHandler2 extends TransferHandler {

    /**
     * Carries the int[] of row indices; only this flavor is offered or accepted, so data of any
     * other kind is refused.
     */
    private static final DataFlavor ROWS_FLAVOR = new DataFlavor(int[].class, "table rows");

    /** ドラッグ元のテーブル。ドラッグ中以外はnull */
    private JTable source;

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // Set when the drag starts so canImport can compare the drop target with the table the
        // rows came from.
        source = (JTable) c;
        int[] rows = source.getSelectedRows();
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{ROWS_FLAVOR};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return ROWS_FLAVOR.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return rows;
            }
        };
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // ドロップのみ、ドラッグ元と同じテーブルのみ
        return support.isDrop() && support.getComponent() == source
                && support.isDataFlavorSupported(ROWS_FLAVOR);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        // getRow is the insertion point counted among the rows as they were before the move.
        int dropRow = ((JTable.DropLocation) support.getDropLocation()).getRow();
        try {
            int[] rows = (int[]) support.getTransferable().getTransferData(ROWS_FLAVOR);
            moveRows((JTable) support.getComponent(), rows, dropRow);
            return true;
        } catch (UnsupportedFlavorException | IOException ex) {
            return false;
        }
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // 行の移動はimportDataで済んでいるので、ここでは行を削除しない
        source = null;
    }

    /**
     * rows（昇順の行番号）を、移動前の行番号で数えた挿入位置dropRowへ移し、移した行を選択する。
     */
    void moveRows(JTable table, int[] rows, int dropRow) {
        // 編集中のセルは、行が動く前に確定する
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        List<Vector<?>> moved = new ArrayList<>();
        int to = dropRow;
        // 後ろから取り除くと、前の行番号は変わらない
        for (int i = rows.length - 1; -1 < i; i--) {
            if (rows[i] < dropRow) {
                to--;
            }
            // Inserting at the front while walking backwards keeps moved in the original
            // top-to-bottom order; each row's data vector is reinserted as the same object.
            moved.add(0, model.getDataVector().get(rows[i]));
            model.removeRow(rows[i]);
        }
        for (int i = 0; i < moved.size(); i++) {
            model.insertRow(to + i, moved.get(i));
        }
        // With no rows dragged nothing is inserted and the selection is left alone.
        if (!moved.isEmpty()) {
            table.getSelectionModel().setSelectionInterval(to, to + moved.size() - 1);
        }
    }
}
