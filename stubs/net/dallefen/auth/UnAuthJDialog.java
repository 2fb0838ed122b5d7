/*
 * STAND-IN for the dialog of the maker's licence library (net.dallefen.auth), which is not
 * published, shown after a licence key was removed. Shows the id.
 */
package net.dallefen.auth;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ライセンス認証解除の結果（ID）を表示する。
 */
public class UnAuthJDialog extends JDialog {

    private final JTextField idField = new JTextField(32);

    public UnAuthJDialog(Frame parent, boolean modal) {
        super(parent, "ライセンス認証解除", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        idField.setEditable(false);

        JPanel form = new JPanel(new BorderLayout(8, 8));
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        form.add(new JLabel("ライセンス認証を解除しました。"), BorderLayout.NORTH);
        form.add(new JLabel("ID"), BorderLayout.WEST);
        form.add(idField, BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    public void setId(String id) {
        idField.setText(id);
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            pack();
            setLocationRelativeTo(getParent());
        }
        super.setVisible(b);
    }
}
