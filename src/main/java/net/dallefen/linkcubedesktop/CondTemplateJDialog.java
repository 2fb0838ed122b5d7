/*
 * Edits a list of condition and template rows in a six-column table and hands them back as
 * CondTemplateItem objects. A caller fills the dialog with setInitValue, which loads template file
 * names from a folder into the template-name combo and replaces every table row, then shows it and
 * reads getCondTemplates once it closes. OK commits any open cell edit and checks every row with
 * checkInput. Only when that report is empty does OK build the result list and dispose the dialog;
 * Cancel sets the result to null. Columns 2 to 5 edit through combo boxes built once in init, and
 * every close saves the dialog through App.SESSION_STOREGE.
 */
package net.dallefen.linkcubedesktop;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.dallefen.linkcubedesktop.conf.CondTemplateItem;

public class CondTemplateJDialog extends javax.swing.JDialog {

    /**
     * Creates new form CondTemplateForm
     * @param parent
     * @param modal
     */
    public CondTemplateJDialog(java.awt.Frame parent, boolean modal) {
        // With modal set to true, setVisible blocks the caller until dispose runs, so
        // getCondTemplates can be read right after it returns.
        super(parent, modal);
        // Must run before init, because init reads the six table columns that initComponents
        // creates.
        initComponents();
        this.init();
    }
    
    private void init() {
              
        // Copy is enabled only for exactly one selected row and Del for one or more. Until the
        // first selection event both buttons keep their default enabled state, and the Copy
        // handler still returns early when nothing is selected.
        jTableCondTemplate.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int selectedRowCnt = CondTemplateJDialog.this.jTableCondTemplate.getSelectedRowCount();
                CondTemplateJDialog.this.jButtonCopy.setEnabled(selectedRowCnt == 1);
                CondTemplateJDialog.this.jButtonDel.setEnabled(0 < selectedRowCnt);
            }
        });

        // Works together with setDragEnabled and DropMode.INSERT in initComponents; what a drop
        // does to the rows is left to this handler.
        this.jTableCondTemplate.setTransferHandler(new net.dallefen.linkcubedesktop.TableRowTransferHandler2());

        TableColumnModel columnModel = jTableCondTemplate.getColumnModel();
        
        // 条件
        {
            // Column indexes here match the model indexes that getValueAt uses elsewhere, because
            // header reordering is turned off in initComponents.
            TableColumn column2 = columnModel.getColumn(2);

            // The chosen string is stored in the cell as it is and later copied unchanged into
            // CondTemplateItem.setCond.
            JComboBox<String> cb2 = new JComboBox<>();
            cb2.addItem("で始まらない");
            cb2.addItem("で始まる");
            cb2.addItem("で終わらない");
            cb2.addItem("で終わる");
            cb2.addItem("と等しくない");
            cb2.addItem("と等しい");
            cb2.addItem("を含まない");
            cb2.addItem("を含む");
            cb2.addItem("値が変化");
            cb2.addItem("正規表現マッチ");
            cb2.addItem("行ごとに反復");
            cb2.addItem("行目");
            // The empty border keeps the combo from drawing a frame of its own inside the cell.
            cb2.setBorder(BorderFactory.createEmptyBorder());

            DefaultCellEditor dce = new DefaultCellEditor(cb2);

            column2.setCellEditor(dce);
        }
        
        // 条件の続き
        {
            TableColumn column3 = columnModel.getColumn(3);

            JComboBox<String> cb3 = new JComboBox<>();
            cb3.addItem("かつ");
            // The Add button uses this entry as the default for new rows.
            cb3.addItem("なし");
            cb3.addItem("または");
            cb3.setBorder(BorderFactory.createEmptyBorder());

            DefaultCellEditor dce = new DefaultCellEditor(cb3);

            column3.setCellEditor(dce);
        }
        
        // テンプレート種別
        {
            // checkInput treats the two entries that begin with 増減 specially: their template name
            // must not end in .idml.
            TableColumn column4 = columnModel.getColumn(4);

            JComboBox<String> cb4 = new JComboBox<>();
            cb4.addItem("テンプレート");
            cb4.addItem("増減行テンプレート");
            cb4.addItem("増減テキストテンプレート");
            cb4.setBorder(BorderFactory.createEmptyBorder());

            DefaultCellEditor dce = new DefaultCellEditor(cb4);

            column4.setCellEditor(dce);
        }
        
        // テンプレート名
        {
            // The list starts empty. setInitValue fills it on every call, reaching this same combo
            // through the cell editor.
            TableColumn column5 = columnModel.getColumn(5);
            JComboBox<String> cb5 = new JComboBox<>();
            cb5.setBorder(BorderFactory.createEmptyBorder());
            
            DefaultCellEditor dce = new DefaultCellEditor(cb5);
            column5.setCellEditor(dce);
        }
    }
    
    public void setInitValue(List<CondTemplateItem> ctList ,File templateFolder) {
        
        // Clears the result so that closing without OK leaves getCondTemplates returning null.
        this.condTemplates = null;
        
        // The name match ignores case, so "A.IDMS" is lowercased to "a.idms" and accepted.
        // listFiles returns null when the folder is not a readable directory.
        File[] templateFiles = templateFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lnm = name.toLowerCase();
                return lnm.endsWith(".idml") || lnm.endsWith(".idms");
            }
        });

        // テンプレート名
        TableColumnModel columnModel = jTableCondTemplate.getColumnModel();
        TableColumn column5 = columnModel.getColumn(5);
        // The cast depends on init having installed a DefaultCellEditor that wraps a JComboBox for
        // column 5.
        DefaultCellEditor cellEditor = (DefaultCellEditor) column5.getCellEditor();
        JComboBox<String> templateNameCombo = (JComboBox<String>) cellEditor.getComponent();
        // Empties the combo first, so repeated calls do not pile up names from earlier folders.
        templateNameCombo.removeAllItems();

        // When templateFiles is null the combo stays empty and no template name can be picked from
        // it.
        if (templateFiles != null) {
            for (File templateFile : templateFiles) {
                templateNameCombo.addItem(templateFile.getName());
            }
        }

        // 項目値
        DefaultTableModel model = (DefaultTableModel)this.jTableCondTemplate.getModel();
        // Removes rows from the end. With 3 rows it removes index 2, then 1, then 0, so every
        // index still points to an existing row.
        for (int i = model.getRowCount() - 1; -1 < i; i--) {
            model.removeRow(i);
        }
        
        // ctList must be non-null. Rows keep the list order, and the six values go in the same
        // column order that the OK handler reads back.
        for (CondTemplateItem item : ctList) {
            model.addRow(new Object[]{
                item.getItemName(),
                item.getItemValue(),
                item.getCond(),
                item.getCondCon(),
                item.getTemplateType(),
                item.getTemplateName()
            });
        }
    }
    
    public List<CondTemplateItem> getCondTemplates() {
        // Holds the list built by OK. It is null after setInitValue until OK succeeds, and null
        // after Cancel. If setInitValue was never called, it is the empty initial list.
        return this.condTemplates;
    }
    
    /**
     * Returns one line per faulty row, numbered from 1, with all of that row's messages joined
     * together. An empty string means every row passed. For example, a third row with no item name
     * and no template gives "3行目、項目名を指定してください。テンプレート名を指定してください。".
     */
    private String checkInput() {
        
        StringBuilder sb = new StringBuilder();
        
        TableModel model = jTableCondTemplate.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            String item = (String)model.getValueAt(i, 0);
            String templateType = (String)model.getValueAt(i, 4);
            String templateName = (String)model.getValueAt(i, 5);
            // Column 5 can hold null when it was loaded from an item without a template name. Null
            // counts as "", so it is reported as missing.
            if (templateName == null)   templateName = "";
            
            String msg0 = "";
            if (item.equals("")) {
                msg0 = "項目名を指定してください。";
            }
            // Types that begin with 増減 accept only .idms files. A row of that type with "x.IDML"
            // is flagged here after lowercasing.
            if (templateType.startsWith("増減") && templateName.toLowerCase().endsWith(".idml")) {
                msg0 = msg0 + templateType + "に指定できるのは、スニペット（idms）形式のみです。";
            }
            if (templateName.equals("")) {
                msg0 = msg0 + "テンプレート名を指定してください。";
            }
            
            if (!msg0.equals("")) {
                // i + 1 turns the zero-based model index into the row number the user sees.
                sb.append(i + 1).append("行目、").append(msg0).append("\n");
            }
        }
        
        return sb.toString();
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCondTemplate = new javax.swing.JTable();
        jButtonAdd = new javax.swing.JButton();
        jButtonCopy = new javax.swing.JButton();
        jButtonDel = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE makes the close box fire windowClosed, and the dispose calls from OK
        // and Cancel fire it too, so formWindowClosed runs on every close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/dallefen/linkcubedesktop/Bundle"); // NOI18N
        setTitle(bundle.getString("CondTemplateJDialog.title")); // NOI18N
        setName("CondTemplateForm"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jButtonCancel.setText(bundle.getString("CondTemplateJDialog.jButtonCancel.text")); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText(bundle.getString("CondTemplateJDialog.jButtonOK.text")); // NOI18N
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        // Six String columns with no rows. Row contents come only from setInitValue and the Add
        // and Copy buttons.
        jTableCondTemplate.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "項目名", "値", "条件", "続き", "テンプレート種別", "テンプレート名"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        jTableCondTemplate.setDragEnabled(true);
        jTableCondTemplate.setDropMode(javax.swing.DropMode.INSERT);
        jTableCondTemplate.setName(""); // NOI18N
        // Keeps view column positions equal to the model indexes 0 to 5 that init, checkInput and
        // the OK handler hard-code.
        jTableCondTemplate.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jTableCondTemplate);
        if (jTableCondTemplate.getColumnModel().getColumnCount() > 0) {
            jTableCondTemplate.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("CondTemplateJDialog.columnModel.title0")); // NOI18N
            jTableCondTemplate.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("CondTemplateJDialog.columnModel.title1")); // NOI18N
            jTableCondTemplate.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("CondTemplateJDialog.columnModel.title2")); // NOI18N
            // Column 3 is fixed at 80 pixels because its minimum, preferred and maximum widths are
            // all the same.
            jTableCondTemplate.getColumnModel().getColumn(3).setMinWidth(80);
            jTableCondTemplate.getColumnModel().getColumn(3).setPreferredWidth(80);
            jTableCondTemplate.getColumnModel().getColumn(3).setMaxWidth(80);
            jTableCondTemplate.getColumnModel().getColumn(3).setHeaderValue(bundle.getString("CondTemplateJDialog.columnModel.title3")); // NOI18N
            jTableCondTemplate.getColumnModel().getColumn(4).setHeaderValue(bundle.getString("CondTemplateJDialog.columnModel.title4")); // NOI18N
            jTableCondTemplate.getColumnModel().getColumn(5).setHeaderValue(bundle.getString("CondTemplateJDialog.columnModel.title5")); // NOI18N
        }

        jButtonAdd.setText(bundle.getString("CondTemplateJDialog.jButtonAdd.text")); // NOI18N
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonCopy.setText(bundle.getString("CondTemplateJDialog.jButtonCopy.text")); // NOI18N
        jButtonCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopyActionPerformed(evt);
            }
        });

        jButtonDel.setText(bundle.getString("CondTemplateJDialog.jButtonDel.text")); // NOI18N
        jButtonDel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 831, Short.MAX_VALUE)
                        .addComponent(jButtonOK, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAdd, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jButtonCopy, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jButtonDel, javax.swing.GroupLayout.Alignment.TRAILING))))
                .addContainerGap())
        );

        // Gives OK and Cancel the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCopy)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDel)
                        .addGap(0, 187, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        DefaultTableModel model = (DefaultTableModel)this.jTableCondTemplate.getModel();
        // The template name starts empty, so checkInput flags the new row until a template is
        // chosen.
        model.addRow(new Object[]{ "", "", "値が変化", "なし", "テンプレート", "" });
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonCopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopyActionPerformed
        
        // getSelectedRow gives the lowest selected index, or -1 when nothing is selected. The copy
        // is added at the end of the table, not next to its source.
        int rIdx = jTableCondTemplate.getSelectedRow();
        // 未選択時は何もしない
        if (rIdx < 0) {
            return;
        }
        DefaultTableModel model = (DefaultTableModel)this.jTableCondTemplate.getModel();
        model.addRow(new Object[]{ 
            model.getValueAt(rIdx, 0),
            model.getValueAt(rIdx, 1),
            model.getValueAt(rIdx, 2),
            model.getValueAt(rIdx, 3),
            model.getValueAt(rIdx, 4),
            model.getValueAt(rIdx, 5)
        });
    }//GEN-LAST:event_jButtonCopyActionPerformed

    private void jButtonDelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDelActionPerformed

        if (jTableCondTemplate.isEditing()) {
            // Ends the open edit first, so the editor is not left bound to a row that the removals
            // below delete or shift.
            jTableCondTemplate.getCellEditor().stopCellEditing();
        }
        
        // getSelectedRows is in ascending order. Removing from the last entry keeps the earlier
        // indexes valid: for {1, 3}, row 3 goes first, whereas removing row 1 first would move old
        // row 3 to index 2.
        int[] rIdxs = jTableCondTemplate.getSelectedRows();
        DefaultTableModel model = (DefaultTableModel)this.jTableCondTemplate.getModel();
        for (int i = rIdxs.length - 1; -1 < i; i--) {
            model.removeRow(rIdxs[i]);
        }
    }//GEN-LAST:event_jButtonDelActionPerformed

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        // Commits the cell being edited so its text is in the model when the rows are checked and
        // read below.
        if (jTableCondTemplate.isEditing()) {
            jTableCondTemplate.getCellEditor().stopCellEditing();
        }

        // On failure the warning lists every faulty row, and the dialog stays open with the result
        // left at null.
        String checkText = this.checkInput();
        if (!checkText.equals("")) {
            JOptionPane.showMessageDialog(this, checkText, this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // Rows are read in their current table order, so any reordering done by dragging carries
        // into the result.
        List<CondTemplateItem> list = new ArrayList<>();
        
        TableModel model = jTableCondTemplate.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            
            CondTemplateItem ctItem = new CondTemplateItem();
            ctItem.setItemName((String)model.getValueAt(i, 0));
            ctItem.setItemValue((String)model.getValueAt(i, 1));
            ctItem.setCond((String)model.getValueAt(i, 2));
            ctItem.setCondCon((String)model.getValueAt(i, 3));
            ctItem.setTemplateType((String)model.getValueAt(i, 4));
            ctItem.setTemplateName((String)model.getValueAt(i, 5));

            list.add(ctItem);
        }

        this.condTemplates = list;
        
        // dispose fires windowClosed, which saves the session, and it lets a modal setVisible
        // return to the caller.
        this.dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        if (jTableCondTemplate.isEditing()) {
            // Throws away the uncommitted cell text instead of writing it to the model.
            jTableCondTemplate.getCellEditor().cancelCellEditing();
        }
        this.condTemplates = null;
        this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        
        // Covers a close through the window's close box while a cell is still being edited; the
        // pending text is discarded.
        if (jTableCondTemplate.isEditing()) {
            jTableCondTemplate.getCellEditor().cancelCellEditing();
        }
        
        try {
            // A failed save is only logged, and the dialog still closes.
            App.SESSION_STOREGE.save(this);
        } catch (IOException ex) {
            Logger.getLogger(CondTemplateJDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_formWindowClosed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        
        try {
            // Uses Nimbus when it is installed; otherwise the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(CondTemplateJDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(CondTemplateJDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(CondTemplateJDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(CondTemplateJDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Builds the dialog on the event dispatch thread, with a new frame that is never
                // shown as its owner.
                CondTemplateJDialog dialog = new CondTemplateJDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Ends the process when the close box is used in this standalone run.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // ************************************************
    // 変数宣言
    // ************************************************
    
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonCopy;
    private javax.swing.JButton jButtonDel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCondTemplate;
    // End of variables declaration//GEN-END:variables

    private List<CondTemplateItem> condTemplates = new ArrayList<>();
}
