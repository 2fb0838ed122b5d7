/*
 * Startup check that asks AuthenticationImpl for a result; NG, NEED_INSTALL or a SecurityException
 * shows a warning and ends the process. Any other result returns normally, so the launch
 * continues.
 */
package net.dallefen.linkcubedesktop;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * 起動時の認証確認を行う。
 * 
 */
public class LaunchChecker {

    public void check(JFrame frame) {

        String title = "";
        // A null frame leaves the title empty, and the message box then has no parent.
        if (frame != null) {
            title = frame.getTitle();
        }

        AuthenticationImpl auth = new AuthenticationImpl(this.getClass());
        try {
            // Only NG and NEED_INSTALL are handled below; every other result falls through and
            // returns.
            AuthenticationImpl.Auth check = auth.check(21, "InDesign0000");

            if (check == AuthenticationImpl.Auth.NG) {
                JOptionPane.showMessageDialog(frame, "ご利用頂きありがとうございます。\n21日間の試用期間が終了したか、認証キーが正しくありません。\n引き続きご利用頂くには、ライセンス認証をダブルクリックしてください。", title, JOptionPane.WARNING_MESSAGE);
                System.exit(0);
            } else if (check == AuthenticationImpl.Auth.NEED_INSTALL) {
                JOptionPane.showMessageDialog(frame, "インストールをダブルクリックしてください", title, JOptionPane.WARNING_MESSAGE);
                System.exit(0);
            }
        } catch (SecurityException ex) {
            JOptionPane.showMessageDialog(frame, "インストールをダブルクリックしてください", title, JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
    }
}
