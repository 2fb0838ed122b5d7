/*
 * Standalone launcher that removes the license registration. It runs the same check as Regist and
 * stops with a warning when the product is not installed. Otherwise it asks for confirmation and,
 * on Yes, calls unregist with Regist's prefix. An empty result is reported as already
 * unregistered; any other id is shown in the unregistration dialog. Every outcome after Yes ends
 * with a JVM exit in the finally block.
 */
package net.dallefen.linkcubedesktop;

import java.io.IOException;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;
import net.dallefen.auth.UnAuthJDialog;

public class Unregist {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                AuthenticationImpl auth = new AuthenticationImpl(App.class);

                AuthenticationImpl.Auth result = auth.check(Regist.TRIAL_DAYS,
                                                            "InDesign0000");
                // Only the not-installed result stops before the confirmation; every other result
                // goes on to ask.
                if (result == AuthenticationImpl.Auth.NEED_INSTALL) {
                    JOptionPane.showMessageDialog(null,
                                                  "まだインストールされていないため認証解除は不要です",
                                                  "ライセンス認証解除",
                                                  JOptionPane.WARNING_MESSAGE);
                    System.exit(0);
                }

                int confirm = JOptionPane.showConfirmDialog(null,
                                                            "本当にライセンス認証を解除してよろしいですか？",
                                                            "ライセンス認証解除",
                                                            JOptionPane.YES_NO_OPTION);
                // Only Yes goes on; No, or closing the box, ends run without showing any further
                // dialog.
                if (confirm == JOptionPane.YES_OPTION) {
                    try {
                        String id = auth.unregist(Regist.APP_PREFIX);
                        // An empty id is taken to mean the registration was already removed, and
                        // is shown as information.
                        if (id.equals("")) {
                            JOptionPane.showMessageDialog(null,
                                                          "既にライセンス認証を解除してあります",
                                                          "ライセンス認証解除",
                                                          JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            UnAuthJDialog dlg = new UnAuthJDialog(null, true);
                            dlg.setId(id);
                            dlg.setVisible(true);
                        }
                    } catch (SecurityException | BackingStoreException ex) {
                        JOptionPane.showMessageDialog(null,
                                                      "ライセンス認証を解除できませんでした。管理者として実行してください",
                                                      "ライセンス認証解除",
                                                      JOptionPane.WARNING_MESSAGE);
                    } catch (IOException ex) {
                        // The exception's own message is shown unchanged in an error box.
                        JOptionPane.showMessageDialog(null,
                                                      ex.getMessage(),
                                                      "ライセンス認証解除",
                                                      JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // Exits after every outcome of the Yes path, including errors that are not
                        // caught here.
                        System.exit(0);
                    }
                }
            }
        });
    }
}
