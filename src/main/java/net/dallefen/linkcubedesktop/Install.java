/*
 * Standalone entry point that runs the authentication install step once, shows the outcome in a
 * message box and exits.
 */
package net.dallefen.linkcubedesktop;

import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * インストールのみを行う。
 * 
 */
public class Install {
    
    public static void main(String[] args) {

        AuthenticationImpl auth = new AuthenticationImpl(App.class);
        try {
            // true means the install was done now, and false means it had been done before.
            if (auth.install("ld-")) {
                JOptionPane.showMessageDialog(null, "インストールが正常に終了しました", "インストール", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "既にインストール済みです", "インストール", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SecurityException | BackingStoreException ex) {
            JOptionPane.showMessageDialog(null, "インストールできませんでした。管理者として実行してください", "インストール", JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            // The finally block ends the process on every path, including after the return in the
            // catch block.
            System.exit(0);
        }
    }
}
