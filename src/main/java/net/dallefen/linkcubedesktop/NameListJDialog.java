/*
 * Shows a modal list of column names taken from a table or spreadsheet file and lets the user pick
 * one or more of them. A caller sets the file with setInitValue, shows the dialog, and reads
 * getSelectedNames once setVisible returns. setItemNames reads the header row and fills the list
 * with two fixed entries followed by each header in brackets. OK, or a double-click, stores the
 * current selection, while Cancel leaves the list empty. Every way of closing ends in dispose,
 * which fires windowClosed and saves the dialog to the application's session storage.
 */
package net.dallefen.linkcubedesktop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

public class NameListJDialog extends javax.swing.JDialog {

    /** Creates new form NameListJDialog */
    public NameListJDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The model is replaced only after initComponents, because initComponents creates the
        // list. setItemNames casts the model to DefaultListModel, so setInitValue works only after
        // this line.
        jListNames.setModel(new DefaultListModel<String>());
    }

    /**
     * Same setup as the Frame constructor, for a dialog owned by another dialog.
     */
    public NameListJDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        jListNames.setModel(new DefaultListModel<String>());
    }

    /**
     * Clears the old selection first, so a reused dialog that is then cancelled reports an empty
     * list rather than the last OK choice. An IOException thrown while reading happens before the
     * model is touched, so the list keeps its previous entries.
     */
    void setInitValue(File dataFile, int headerRowNum) throws IOException {
        this.selectedNames.clear();
        setItemNames(dataFile, headerRowNum);
    }

    private void setItemNames(File file, int headerRowNum) throws IOException {
        List<String> headerList;
        String nm = file.getName().toLowerCase();
        // The check ignores case because the name is lowercased. Every file that is not a
        // spreadsheet goes to TableReader, which picks the separator and encoding from its own
        // extension check and treats the row number as 1-based.
        if (nm.endsWith(".xls") || nm.endsWith(".xlsx") || nm.endsWith(".xlsm")) {
            headerList = XlsUtil.getHeaderList(file, headerRowNum);
        } else {
            headerList = TableReader.readLine(file, headerRowNum);
        }

        DefaultListModel<String> model = (DefaultListModel<String>) jListNames.getModel();
        // Clearing first stops the entries of an earlier file from piling up.
        model.removeAllElements();
        // These two fixed entries always come first. A text table whose header row lies past the
        // end still shows just these two, because TableReader returns an empty list in that case.
        model.addElement("[連番]");
        model.addElement("[組版データ名]");
        for (String header : headerList) {
            // Each header is wrapped in square brackets, so a header Price becomes [Price], and
            // the selected values keep the brackets.
            model.addElement("[" + header + "]");
        }
    }

    /**
     * Returns the field itself, not a copy. It is empty until OK is pressed after the latest
     * setInitValue.
     */
    public List<String> getSelectedNames() {
        return selectedNames;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jListNames = new javax.swing.JList<String>();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();

        // With DISPOSE_ON_CLOSE, the window's close control fires windowClosed just as OK and
        // Cancel do, so formWindowClosed runs on every way out.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The title and button labels come from this bundle. A missing bundle or key throws
        // MissingResourceException while the form is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/dallefen/linkcubedesktop/resources/NameListJDialog"); // NOI18N
        setTitle(bundle.getString("Form.title")); // NOI18N
        setName("NameListForm"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jListNames.setName("jListNames"); // NOI18N
        // A double-click acts as OK, handled in jListNamesMouseClicked.
        jListNames.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListNamesMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListNames);

        jButtonCancel.setText(bundle.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText(bundle.getString("jButtonOK.text")); // NOI18N
        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // Makes both buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>                        

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {                                          
        // With nothing selected this is an empty list, so OK then reports no names.
        // The previous list is replaced rather than filled in.
        selectedNames = jListNames.getSelectedValuesList();
        dispose();
    }                                         

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {                                             
        dispose();
    }                                            

    private void jListNamesMouseClicked(java.awt.event.MouseEvent evt) {                                        
        // The first click of a double-click already selects the item under the pointer, so that
        // item is part of the result. The OK handler ignores its event, which is why null is
        // passed.
        if (evt.getClickCount() == 2) {
            jButtonOKActionPerformed(null);
        }
    }                                       

    private void formWindowClosed(java.awt.event.WindowEvent evt) {                                  
        try {
            // A failed save is only logged, so closing the dialog never fails because of it.
            App.SESSION_STOREGE.save(this);
        } catch (IOException ex) {
            Logger.getLogger(NameListJDialog.class.getName()).log(Level.SEVERE,
                                                                  null, ex);
        }
    }                                 

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Standalone launcher for trying the dialog. It uses Nimbus when that look and feel is
            // installed; a failure to set it is logged and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(NameListJDialog.class.getName()).log(Level.SEVERE,
                                                                  null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(NameListJDialog.class.getName()).log(Level.SEVERE,
                                                                  null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NameListJDialog.class.getName()).log(Level.SEVERE,
                                                                  null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(NameListJDialog.class.getName()).log(Level.SEVERE,
                                                                  null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // A throwaway frame serves as owner. setInitValue is never called here, so the
                // list starts empty.
                NameListJDialog dialog = new NameListJDialog(new javax.swing.JFrame(),
                                                             true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // windowClosing fires for the window's close control, not for dispose, so
                        // only that control ends the JVM here.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JList<String> jListNames;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration                   
    private List<String> selectedNames = new ArrayList<String>();
}
