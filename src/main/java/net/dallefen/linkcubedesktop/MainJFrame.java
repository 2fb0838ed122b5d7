/*
 * Swing main window that edits one SettingData and runs the formatter on it. The settingData field
 * is the shared state: setFields replaces it and copies its values into the inputs, while
 * getFields writes the inputs back into that same instance, so condition templates, which have no
 * input here, survive each round trip. Settings are read from the per-user file when the window
 * opens, and written back on close and before each run. A run hands a copy reloaded from that file
 * to LinkCubeCmd.formatWildCardData. Combo candidates are rebuilt from disk each time a list
 * opens, and the data-file chooser keeps its last path in a separate file.
 */
package net.dallefen.linkcubedesktop;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.dallefen.linkcubedesktop.conf.CondTemplateItem;
import net.dallefen.linkcubedesktop.conf.SettingData;

/**
 * メイン画面。SettingDataの項目を入力し、組版を実行する。
 * 設定はユーザーごとのファイル（~/.LinkCube/LinkCubeDesktop/settings.xml）に、実行時と終了時に保存する。
 */
public class MainJFrame extends javax.swing.JFrame {

    /** Creates new form MainJFrame. 設定の読み込みはライセンス確認の後、ウィンドウ表示時に行う。 */
    public MainJFrame() {
        // Only builds widgets and layout; until windowOpened fires, settingData is the blank
        // instance created at its declaration.
        initComponents();
    }

    /** ユーザーごとの保存フォルダ（ウィンドウ位置のSessionStorageと同じ ~/.LinkCube/LinkCubeDesktop） */
    private static File userFolder() {
        // Resolved from the user.home system property on each call, so nothing is created here;
        // saveUserSettings and the data-file chooser call mkdirs before writing into it.
        return new File(System.getProperty("user.home"), ".LinkCube/LinkCubeDesktop");
    }

    /** ユーザーごとの設定ファイル（SettingDataのXMLEncoder形式、-oと同じ形式） */
    static File userSettingFile() {
        return new File(userFolder(), "settings.xml");
    }

    /** 組版データ選択のパスを保持するファイル */
    private static File environmentFile() {
        return new File(userFolder(), "environment.xml");
    }

    /**
     * 保持している設定を返す。ないとき、読めないときは新しいSettingData。
     */
    static SettingData loadSettingData() {
        // A missing file, an IOException or any RuntimeException all fall back to defaults with
        // only a warning logged; because the window saves on close, a file that failed to load is
        // later overwritten with whatever the screen then holds.
        File file = userSettingFile();
        if (file.isFile()) {
            try {
                return SettingData.createSettingData(file);
            } catch (IOException | RuntimeException ex) {
                Logger.getLogger(MainJFrame.class.getName()).log(Level.WARNING, null, ex);
            }
        }
        return new SettingData();
    }

    /** 設定を画面に表示する */
    private void setFields(SettingData sd) {
        // Assigned first so that later getFields calls write into the instance just shown;
        // setSelectedItem on the editable combos displays the value even when it is not among the
        // candidates.
        this.settingData = sd;
        jTextFieldTemplateFolder.setText(sd.getTemplateFolderPathEx());
        jComboBoxTemplateName.setSelectedItem(sd.getTemplateName());
        jTextFieldDataFolder.setText(sd.getDataFolderPathEx());
        jTextFieldDataName.setText(sd.getDataName());
        jComboBoxSheet.setSelectedItem(sd.getSheetName());
        jSpinnerHeaderRow.setValue(sd.getHeaderRowNumber());
        jTextFieldDataRange.setText(sd.getDataRange());
        jTextFieldSaveFolder.setText(sd.getSaveFolderPathEx());
        jTextFieldSaveName.setText(sd.getSaveName());
    }

    /** 画面の値を設定に入れて返す。条件テンプレートと処理項目は設定のものをそのまま使う */
    private SettingData getFields() {
        // Mutates and returns the shared settingData rather than a new object, so every caller
        // (menu save, close, run) also updates the in-memory settings.
        SettingData sd = this.settingData;
        sd.setTemplateFolderPath(jTextFieldTemplateFolder.getText());
        // The editor item is read instead of getSelectedItem so that text typed into the editable
        // combo but not yet committed is still captured.
        sd.setTemplateName(String.valueOf(jComboBoxTemplateName.getEditor().getItem()));
        sd.setDataFolderPath(jTextFieldDataFolder.getText());
        sd.setDataName(jTextFieldDataName.getText());
        sd.setSheetName(String.valueOf(jComboBoxSheet.getEditor().getItem()));
        // The SpinnerNumberModel was built with int arguments, so its value is an Integer and the
        // cast holds.
        sd.setHeaderRowNumber((Integer) jSpinnerHeaderRow.getValue());
        sd.setDataRange(jTextFieldDataRange.getText());
        sd.setSaveFolderPath(jTextFieldSaveFolder.getText());
        sd.setSaveName(jTextFieldSaveName.getText());
        return sd;
    }

    /** 画面の値をユーザーごとの設定ファイルに保存する */
    private File saveUserSettings() throws IOException {
        File file = userSettingFile();
        // Creates the folder on first save; the boolean result of mkdirs is ignored.
        file.getParentFile().mkdirs();
        SettingData.saveSettingData(getFields(), file);
        return file;
    }

    /** コンボの候補を入れ替える（入力中の値は残す） */
    private static void setComboItems(JComboBox<String> combo, List<String> items) {
        // removeAllItems changes the selection and with it the editor text, so the typed value is
        // captured first and restored after refilling; for example a template name typed as
        // "name|master" stays in the box even though no file has that name.
        Object current = combo.getEditor().getItem();
        combo.removeAllItems();
        for (String item : items) {
            combo.addItem(item);
        }
        combo.setSelectedItem(current);
    }

    /** テンプレートフォルダの.idms/.idmlファイル */
    private void fillTemplateNames() {
        // File.list returns null when the folder field does not name a readable directory; that
        // null becomes an empty array below, which clears the candidates. The extension test
        // ignores case, so "A.IDML" is listed.
        String[] names = new File(jTextFieldTemplateFolder.getText()).list((dir, name) -> {
            String lnm = name.toLowerCase();
            return lnm.endsWith(".idms") || lnm.endsWith(".idml");
        });
        if (names == null) {
            names = new String[0];
        }
        // Plain String order, which is case-sensitive: "B.idms" sorts before "a.idml".
        Arrays.sort(names);
        setComboItems(jComboBoxTemplateName, Arrays.asList(names));
    }

    /** Excelファイルのシート名 */
    private void fillSheetNames() {
        File dataFile = new File(jTextFieldDataFolder.getText(), jTextFieldDataName.getText());
        String lnm = dataFile.getName().toLowerCase();
        // Candidates are replaced only for an existing file with one of the three spreadsheet
        // extensions; otherwise the previous sheet list is left as it was.
        if (dataFile.isFile() && (lnm.endsWith(".xls") || lnm.endsWith(".xlsx") || lnm.endsWith(".xlsm"))) {
            try {
                setComboItems(jComboBoxSheet, XlsUtil.getSheetNames(dataFile));
            } catch (IOException ex) {
                // A read failure is only logged, keeping the old candidates and the typed sheet
                // name.
                Logger.getLogger(MainJFrame.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }

    /** フォルダ選択。選んだときはtrue */
    private boolean chooseFolder(JTextField field) {
        // Starts in the folder currently typed in the field; on cancel the field is unchanged and
        // false tells the caller not to refresh dependent lists.
        JFileChooser fc = new JFileChooser(field.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        field.setText(fc.getSelectedFile().getPath());
        return true;
    }

    /** 設定ファイル（xml）の選択。キャンセルはnull */
    private File chooseSettingFile(boolean save) {
        JFileChooser fc = new JFileChooser();
        // The filter only limits what is shown; no extension is appended, so a name typed without
        // .xml is used as typed.
        fc.setFileFilter(new FileNameExtensionFilter("xml", "xml"));
        int ret = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        return ret == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    private void showError(Exception ex) {
        Logger.getLogger(MainJFrame.class.getName()).log(Level.WARNING, null, ex);
        // ex.toString() shows the exception class name together with its message, so the cause
        // stays visible even when the message is null.
        JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        bundle = ResourceBundle.getBundle("net/dallefen/linkcubedesktop/Bundle"); // NOI18N
        // DISPOSE_ON_CLOSE makes the frame fire windowClosed after disposal, which is where
        // settings and the session are saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("MainJFrame.title")); // NOI18N
        setName("MainForm"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }

            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        // メニュー
        JMenu jMenuFile = new JMenu(bundle.getString("MainJFrame.jMenuFile.text")); // NOI18N
        JMenuItem jMenuItemOpen = new JMenuItem(bundle.getString("MainJFrame.jMenuItemOpen.text")); // NOI18N
        jMenuItemOpen.addActionListener(evt -> jMenuItemOpenActionPerformed(evt));
        JMenuItem jMenuItemSave = new JMenuItem(bundle.getString("MainJFrame.jMenuItemSave.text")); // NOI18N
        jMenuItemSave.addActionListener(evt -> jMenuItemSaveActionPerformed(evt));
        jMenuFile.add(jMenuItemOpen);
        jMenuFile.add(jMenuItemSave);
        JMenuBar jMenuBar = new JMenuBar();
        jMenuBar.add(jMenuFile);
        setJMenuBar(jMenuBar);

        jTextFieldTemplateFolder = new JTextField(40);
        jComboBoxTemplateName = new JComboBox<>();
        jComboBoxTemplateName.setEditable(true); // 「名前|マスター」も入力できる
        jTextFieldDataFolder = new JTextField();
        jTextFieldDataName = new JTextField(); // 「*」のワイルドカード可
        jComboBoxSheet = new JComboBox<>();
        jComboBoxSheet.setEditable(true);
        // Header row is limited to 1 through 1048576 with step 1, starting at 1, so the spinner
        // never yields zero or a negative row.
        jSpinnerHeaderRow = new JSpinner(new SpinnerNumberModel(1, 1, 1048576, 1));
        jTextFieldDataRange = new JTextField(); // 例: 1-5,8
        jTextFieldSaveFolder = new JTextField();
        jTextFieldSaveName = new JTextField();

        // 候補は開くたびに今のフォルダ・データから作る
        jComboBoxTemplateName.addPopupMenuListener(new PopupListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                fillTemplateNames();
            }
        });
        jComboBoxSheet.addPopupMenuListener(new PopupListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                fillSheetNames();
            }
        });

        String browse = bundle.getString("MainJFrame.jButtonBrowse.text"); // NOI18N
        JButton jButtonTemplateFolder = new JButton(browse);
        // Picking a folder refreshes the template names at once; cancelling leaves both the field
        // and the list alone.
        jButtonTemplateFolder.addActionListener(evt -> {
            if (chooseFolder(jTextFieldTemplateFolder)) {
                fillTemplateNames();
            }
        });
        JButton jButtonDataName = new JButton(browse);
        jButtonDataName.addActionListener(evt -> jButtonDataNameActionPerformed(evt));
        JButton jButtonSaveFolder = new JButton(browse);
        // The save folder has no dependent list, so the chooser's boolean result is ignored.
        jButtonSaveFolder.addActionListener(evt -> chooseFolder(jTextFieldSaveFolder));
        JButton jButtonNameList = new JButton(bundle.getString("MainJFrame.jButtonNameList.text")); // NOI18N
        jButtonNameList.addActionListener(evt -> jButtonNameListActionPerformed(evt));
        jButtonCondTemplate = new JButton(bundle.getString("MainJFrame.jButtonCondTemplate.text")); // NOI18N
        jButtonCondTemplate.addActionListener(evt -> jButtonCondTemplateActionPerformed(evt));
        jButtonRun = new JButton(bundle.getString("MainJFrame.jButtonRun.text")); // NOI18N
        jButtonRun.addActionListener(evt -> jButtonRunActionPerformed(evt));

        // 行ごとに ラベル・入力欄・ボタン
        String[] labelKeys = {"TemplateFolder", "TemplateName", "DataFolder", "DataName", "Sheet",
            "HeaderRow", "DataRange", "SaveFolder", "SaveName"};
        // labelKeys, fields and buttons are parallel arrays indexed by row: a row is added by
        // extending all three at the same position, and a null button leaves that row's button
        // cell empty.
        JComponent[] fields = {jTextFieldTemplateFolder, jComboBoxTemplateName, jTextFieldDataFolder,
            jTextFieldDataName, jComboBoxSheet, jSpinnerHeaderRow, jTextFieldDataRange, jTextFieldSaveFolder,
            jTextFieldSaveName};
        // The name-list button sits on the save-name row, the last index, because its result is
        // inserted into that field.
        JButton[] buttons = {jButtonTemplateFolder, null, null, jButtonDataName, null, null, null,
            jButtonSaveFolder, jButtonNameList};

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup buttonColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
        for (int i = 0; i < fields.length; i++) {
            // The label key is built as "MainJFrame.jLabel" + labelKeys[i] + ".text", for example
            // "MainJFrame.jLabelSheet.text" for row index 4; a missing key makes getString throw
            // MissingResourceException while the window is being built.
            JLabel label = new JLabel(bundle.getString("MainJFrame.jLabel" + labelKeys[i] + ".text")); // NOI18N
            labelColumn.addComponent(label);
            fieldColumn.addComponent(fields[i]);
            // Fields are held at their preferred height so rows do not stretch when the window
            // grows vertically; baseline alignment lines labels up with field text.
            GroupLayout.ParallelGroup row = layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(label).addComponent(fields[i], GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            if (buttons[i] != null) {
                // Short.MAX_VALUE as the maximum lets each button widen to the column, so all
                // browse buttons take the widest one's width.
                buttonColumn.addComponent(buttons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
                row.addComponent(buttons[i]);
            }
            rows.addGroup(row);
        }
        // The grid and the pair of action buttons sit in a TRAILING parallel group, so the
        // condition-template and run buttons align to the right edge below the grid.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(labelColumn).addGroup(fieldColumn).addGroup(buttonColumn))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonCondTemplate).addComponent(jButtonRun)));
        // Vertically, all field rows come first, then an 18-pixel gap, then the two action buttons
        // on one baseline.
        layout.setVerticalGroup(rows
                .addGap(18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonCondTemplate).addComponent(jButtonRun)));

        pack();
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        setFields(loadSettingData());
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        try {
            // Settings are saved before the window session, each in its own try, so a failure in
            // one still lets the other run.
            saveUserSettings();
        } catch (IOException | RuntimeException ex) {
            Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            App.SESSION_STOREGE.save(this);
        } catch (IOException ex) {
            Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void jMenuItemOpenActionPerformed(java.awt.event.ActionEvent evt) {
        File file = chooseSettingFile(false);
        if (file != null) {
            try {
                // The loaded object replaces settingData as a whole, condition templates included;
                // if loading throws, the screen and settingData keep their previous values.
                setFields(SettingData.createSettingData(file));
            } catch (IOException | RuntimeException ex) {
                showError(ex);
            }
        }
    }

    private void jMenuItemSaveActionPerformed(java.awt.event.ActionEvent evt) {
        File file = chooseSettingFile(true);
        if (file != null) {
            try {
                // getFields also updates the in-memory settings; the per-user file itself is
                // rewritten only on close or run.
                SettingData.saveSettingData(getFields(), file);
            } catch (IOException ex) {
                showError(ex);
            }
        }
    }

    /** 組版データの選択。前回選んだパスから始め、選んだパスを保持する */
    private void jButtonDataNameActionPerformed(java.awt.event.ActionEvent evt) {
        // The environment file is re-read on every click; a missing or unreadable file falls back
        // to a fresh Environment, with the failure only logged.
        File envFile = environmentFile();
        Environment env = new Environment();
        if (envFile.isFile()) {
            try {
                env = Environment.create(envFile);
            } catch (IOException | RuntimeException ex) {
                Logger.getLogger(MainJFrame.class.getName()).log(Level.WARNING, null, ex);
            }
        }
        JFileChooser fc = new JFileChooser(env.getSelectedDataPath());
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File dataFile = fc.getSelectedFile();
        // The chosen file is split into folder and name fields, replacing any pattern typed in the
        // data name before.
        jTextFieldDataFolder.setText(dataFile.getParent());
        jTextFieldDataName.setText(dataFile.getName());
        // Sheet candidates are refreshed straight away because they depend on the newly chosen
        // file.
        fillSheetNames();
        // The path is stored after the fields are updated; a save failure is only logged and does
        // not undo the selection.
        env.setSelectedDataPath(dataFile.getPath());
        try {
            envFile.getParentFile().mkdirs();
            Environment.save(env, envFile);
        } catch (IOException ex) {
            Logger.getLogger(MainJFrame.class.getName()).log(Level.WARNING, null, ex);
        }
    }

    /** 組版データの項目名から選んだ名前を、保存名のカーソル位置に入れる */
    private void jButtonNameListActionPerformed(java.awt.event.ActionEvent evt) {
        // Same folder-plus-name join as fillSheetNames; the file must exist before the dialog is
        // even built.
        File dataFile = new File(jTextFieldDataFolder.getText(), jTextFieldDataName.getText());
        if (!dataFile.isFile()) {
            JOptionPane.showMessageDialog(this, bundle.getString("MainJFrame.msgNoDataFile"), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        NameListJDialog dialog = new NameListJDialog(this, true);
        try {
            // The dialog gets the data file and the header row number from the spinner; if that
            // fails, the dialog, not yet visible, is disposed so no window is left behind.
            dialog.setInitValue(dataFile, (Integer) jSpinnerHeaderRow.getValue());
        } catch (IOException | RuntimeException ex) {
            dialog.dispose();
            showError(ex);
            return;
        }
        dialog.setLocationRelativeTo(this);
        App.show(dialog);
        // The names are joined with no separator and replace the selected text of the save-name
        // field, or go in at the caret when nothing is selected; for example picking "Code" and
        // "Title" inserts "CodeTitle".
        jTextFieldSaveName.replaceSelection(String.join("", dialog.getSelectedNames()));
    }

    private void jButtonCondTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        CondTemplateJDialog dialog = new CondTemplateJDialog(this, true);
        // The template folder is taken from the field as currently typed, not from settingData, so
        // an unsaved edit is already in effect for the dialog.
        dialog.setInitValue(settingData.getCondTemplates(), new File(jTextFieldTemplateFolder.getText()));
        dialog.setLocationRelativeTo(this);
        App.show(dialog);
        List<CondTemplateItem> condTemplates = dialog.getCondTemplates();
        // nullはキャンセル、設定はそのまま
        if (condTemplates != null) {
            // Only settingData changes here; the new list reaches disk on the next close, run or
            // menu save.
            settingData.setCondTemplates(condTemplates);
        }
    }

    private void jButtonRunActionPerformed(java.awt.event.ActionEvent evt) {
        // Formatting runs synchronously inside this handler, so the cursor is reset in finally
        // whether the run succeeds, reports errors or throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // formatWildCardDataは受け取った設定を書き換える（データ名、処理項目）ので、
            // 保存したファイルから読み直した複製を渡す
            File file = saveUserSettings();
            Set<String> errors = LinkCubeCmd.formatWildCardData(SettingData.createSettingData(file));
            if (errors.isEmpty()) {
                JOptionPane.showMessageDialog(this, bundle.getString("MainJFrame.msgDone"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                // Errors are shown one per line in a read-only area whose height is the error
                // count capped at 20 rows, e.g. 3 errors give 3 rows and 50 give 20 inside the
                // scroll pane.
                JTextArea text = new JTextArea(String.join("\n", errors), Math.min(errors.size(), 20), 60);
                text.setEditable(false);
                JOptionPane.showMessageDialog(this, new JScrollPane(text), getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        } catch (IOException | RuntimeException ex) {
            showError(ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /** ポップアップを開く前だけを扱うPopupMenuListener */
    private abstract static class PopupListener implements PopupMenuListener {
        /**
         * Only popupMenuWillBecomeVisible is left abstract, so each anonymous subclass in
         * initComponents supplies just that one method.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

    // 変数宣言
    private ResourceBundle bundle;
    private JTextField jTextFieldTemplateFolder;
    private JComboBox<String> jComboBoxTemplateName;
    private JTextField jTextFieldDataFolder;
    private JTextField jTextFieldDataName;
    private JComboBox<String> jComboBoxSheet;
    private JSpinner jSpinnerHeaderRow;
    private JTextField jTextFieldDataRange;
    private JTextField jTextFieldSaveFolder;
    private JTextField jTextFieldSaveName;
    private JButton jButtonCondTemplate;
    private JButton jButtonRun;

    /** 画面の設定。条件テンプレートと処理項目（設定ファイルで編集）もここに保持する */
    private SettingData settingData = new SettingData();
}
