/*
 * STAND-IN for the key dialog of the maker's licence library (net.dallefen.auth), which is not
 * published. Shows the id, the product name and the trial days and asks for a key.
 */
package net.dallefen.auth;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ライセンス認証キーの入力。getKey は OK で閉じた時だけキー（空欄なら null）、それ以外は null。
 */
public class AuthJDialog extends JDialog {

    private final JLabel trialLabel = new JLabel(" ");
    private final JTextField idField = new JTextField(32);
    private final JTextField keyField = new JTextField(32);
    private String key;

    public AuthJDialog(Frame parent, boolean modal) {
        super(parent, "ライセンス認証", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        idField.setEditable(false);

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        form.add(trialLabel, c);
        c.gridwidth = 1;
        c.gridy = 1;
        form.add(new JLabel("ID"), c);
        c.gridy = 2;
        form.add(new JLabel("認証キー"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridy = 1;
        form.add(idField, c);
        c.gridy = 2;
        form.add(keyField, c);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            String text = keyField.getText().trim();
            key = text.isEmpty() ? null : text;
            dispose();
        });
        JButton cancel = new JButton("キャンセル");
        cancel.addActionListener(e -> {
            key = null;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    public void setId(String id) {
        idField.setText(id);
    }

    /**
     * @param days    試用日数
     * @param product 製品名
     * @param id      ID
     */
    public void setTrialDays(int days, String product, String id) {
        trialLabel.setText(product + " の試用期間はインストールから " + days + " 日間です。");
        idField.setText(id);
    }

    public String getKey() {
        return key;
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
