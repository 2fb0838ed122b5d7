/*
 * Standalone launcher that registers a license key. On the event thread it runs the authentication
 * check with the trial length. When the check reports NEED_INSTALL or OK, it shows a message and
 * exits. For any other result it opens the key dialog with the installation id and trial details,
 * and passes an entered key to regist. Security or preference-store failures end in a warning, and
 * the finally block exits the JVM after that one pass.
 */
package net.dallefen.linkcubedesktop;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;
import javax.swing.UnsupportedLookAndFeelException;

import net.dallefen.auth.AuthJDialog;
import net.dallefen.auth.AuthenticationImpl;

public class Regist {

    /**
     * Trial length in days, used for the check and shown by the dialog. Unregist uses the same
     * value for its check.
     */
    public static final int TRIAL_DAYS = 21;

    /**
     * Passed by Unregist to unregist.
     */
    public static final String APP_PREFIX = "ld-";

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |  UnsupportedLookAndFeelException ex) {            
            Logger.getLogger(AuthJDialog.class.getName()).log(Level.SEVERE,
                                                                  null,
                                                                  ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                AuthenticationImpl auth = new AuthenticationImpl(App.class);

                // Only NEED_INSTALL and OK stop early; any other result falls through to the key
                // dialog.
                AuthenticationImpl.Auth result = auth.check(TRIAL_DAYS,
                                                            "InDesign0000");
                if (result == AuthenticationImpl.Auth.NEED_INSTALL) {
                    JOptionPane.showMessageDialog(null,
                                                  "インストールをダブルクリックしてください",
                                                  "ライセンス認証",
                                                  JOptionPane.WARNING_MESSAGE);
                    System.exit(0);
                } else if (result == AuthenticationImpl.Auth.OK) {
                    JOptionPane.showMessageDialog(null,
                                                  "既にライセンス認証済みです",
                                                  "ライセンス認証",
                                                  JOptionPane.INFORMATION_MESSAGE);
                    System.exit(0);
                }

                // The dialog is modal, so setVisible blocks until it closes and getKey then
                // returns the entered key. A null key skips registration.
                AuthJDialog dlg = new AuthJDialog(null, true);
                try {
                    dlg.setId(auth.getId());
                    dlg.setTrialDays(TRIAL_DAYS,
                                     "LinkCubeデスクトップ",
                                     auth.getId());
                    dlg.setVisible(true);
                    String key = dlg.getKey();
                    if (key != null) {
                        auth.regist(key);
                    }
                } catch (SecurityException | BackingStoreException ex) {
                    JOptionPane.showMessageDialog(null,
                                                  "ライセンス認証できませんでした。管理者として実行してください",
                                                  "ライセンス認証",
                                                  JOptionPane.WARNING_MESSAGE);
                } finally {
                    // Exits whether registration succeeded, failed with a handled error, or threw
                    // anything else.
                    System.exit(0);
                }
            }
        });
    }
}
