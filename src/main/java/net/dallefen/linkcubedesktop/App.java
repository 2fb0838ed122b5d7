/*
 * Starts the application in one of two modes. With no arguments, it builds the main window on the
 * Swing event thread, runs a launch check against it, then restores the saved window state and
 * shows it. With arguments, it parses options with Commons CLI. The install, regist and unregist
 * options hand off to other entry points. Otherwise it runs a launch check with no window, builds
 * SettingData from an XML file or the stored settings, overrides template, data and save paths
 * from the options, expands save-name wildcards, and writes any resulting errors to a log file in
 * the save folder.
 */
package net.dallefen.linkcubedesktop;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.dallefen.linkcubedesktop.conf.SettingData;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jdesktop.application.SessionStorage;

/**
 * LinkCube main
 */
public class App {

    /**
     * Shared by show, which restores each window's saved state from this storage before it is
     * displayed.
     */
    final static SessionStorage SESSION_STOREGE = new SessionStorage("LinkCube", "LinkCubeDesktop");
    final static String LATEST_INDESIGN_VERSION = "InDesign0000";

    /**
     * 指定Windowを表示（保存データを併用）
     * @param root 表示Window
     */
    public static void show(Component root) {

        // A failed restore is only logged; the window is still shown, keeping whatever state it
        // already had.
        try {
            // 保存データから設定を読み込み
            SESSION_STOREGE.restore(root);
        } catch (IOException ex) {
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
        }

        // ウィンドウ表示
        root.setVisible(true);
    }

    /**
     * コマンド引数の解析
     * @param cmd
     * @return SettingData
     * @throws IOException 
     */
    private static SettingData createCmdSettingData(CommandLine cmd) throws IOException {
        SettingData sd;
        // Settings come from the given XML file when -o is present; otherwise from the stored
        // settings, which the -t, -d and -s options below then override.
        if (cmd.hasOption("o")) {
            // 設定データファイル
            File xmlFile = new File(cmd.getOptionValue("o"));
            sd = SettingData.createSettingData(xmlFile);
        } else {
            sd = MainJFrame.loadSettingData();
        }

        String templateValue, dataValue, saveValue;
        if (cmd.hasOption("t")) {
            // テンプレートファイル
            templateValue = cmd.getOptionValue("t").replace("\\", "/");

            // Backslashes were turned into "/" first, so Windows paths split here; "C:\tpl\a.idml"
            // becomes folder "C:/tpl" and name "a.idml".
            if (templateValue.contains("/")) {
                // フォルダパスも指定されている
                File tf = new File(templateValue);
                sd.setTemplateFolderPath(tf.getParent());
                sd.setTemplateName(tf.getName());
            } else {
                // テンプレート名のみ指定されている
                // 設定データ内のフォルダパスを使用する
                sd.setTemplateName(templateValue);
            }
        }
        
        if (cmd.hasOption("d")) {
            // 組版データファイル
            dataValue = cmd.getOptionValue("d").replace("\\", "/");
            String dfp;
            // The last "|" separates an optional sheet name: "C:/d/book.xlsx|Sheet1" gives sheet
            // "Sheet1" and path "C:/d/book.xlsx", which is then split into folder "C:/d" and name
            // "book.xlsx". A trailing "|" sets an empty sheet name.
            int idx = dataValue.lastIndexOf("|");
            if (-1 < idx) {
                dfp = dataValue.substring(0, idx);
                // シート名が指定されている
                sd.setSheetName(dataValue.substring(idx + 1));
            } else {
                dfp = dataValue;
            }
            int idx2 = dfp.lastIndexOf("/");
            if (-1 < idx2) {
                // フォルダ名も指定されている
                sd.setDataFolderPath(dfp.substring(0, idx2));
                sd.setDataName(dfp.substring(idx2 + 1));
            } else {
                sd.setDataName(dfp);
            }
        }

        if (cmd.hasOption("s")) {
            // 保存ファイル
            saveValue = cmd.getOptionValue("s").replace("\\", "/");
            // Splits at the last "/" as for data: "out/result.indd" gives folder "out" and name
            // "result.indd"; a bare name keeps the folder from the settings.
            int idx = saveValue.lastIndexOf("/");
            if (-1 < idx) {
                // フォルダ名も指定されている
                sd.setSaveFolderPath(saveValue.substring(0, idx));
                sd.setSaveName(saveValue.substring(idx + 1));
            } else {
                sd.setSaveName(saveValue);
            }
        }
        return sd;
    }
    
    /**
     * コマンドエラーログ出力
     * 
     * @param folder
     * @param errors
     * @throws IOException 
     */
    private static void makeErrorLogFile(File folder, Set<String> errors) throws IOException {
        // コマンドエラーログファイル出力
        // 保存ファイル名指定にワイルドカードが使用され、
        // エラーが発生したものを出力
        UUID uuid = UUID.randomUUID();
        // The random UUID gives each run its own file, so earlier logs are not overwritten.
        String name = "エラーログ_" + uuid.toString() + ".txt";
        // Writing in UTF-8 keeps the output independent of the platform default;
        // try-with-resources closes the writer even if a write fails.
        try (PrintWriter pw = new PrintWriter(new File(folder, name), "UTF-8")) {
            for (String error : errors) {
                pw.println(error);
            }
        }
    }
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // Log4j2 のロガーコンテキストにシンプルな実装を使用
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");

        // A failure here is ignored, leaving the default look and feel.
        try {
            // システムのLook and Feel設定
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException e) {
        }

        // Any argument at all selects command-line mode; the return keeps the GUI path from
        // reaching option parsing.
        if (args.length == 0) {
            // GUI
            java.awt.EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MainJFrame mainFrame = new MainJFrame();
                    // The check receives the frame here, but null in command-line mode.
                    new LaunchChecker().check(mainFrame);
                    show(mainFrame);
                }
            });
            
            return;
        }
        
        Options options = new Options();
        options.addOption("install", false, "インストール");
        options.addOption("regist", false, "ライセンス認証");
        options.addOption("unregist", false, "ライセンス認証解除");
        options.addOption("o", true, "設定xmlファイルを指定、指定しない場合は保持している設定を使用");
        options.addOption("t", true, "テンプレートファイル（idmlまたはidmsファイル）を指定。フルパスまたはテンプレート名のみ");
        options.addOption("d", true, "組版データファイルを指定。フルパスまたはデータ名のみ");
        options.addOption("s", true, "保存ファイルを指定。フルパスまたは保存名のみ");

        CommandLineParser parser = new DefaultParser();

        try {
            CommandLine cmdLine = parser.parse(options, args);
            // If several of these flags are given, install wins over regist, and regist over
            // unregist. The path options are ignored in these branches.
            if (cmdLine.hasOption("install")) {
                // インストール実行
                Install.main(new String[0]);
            } else if (cmdLine.hasOption("regist")) {
                // ライセンス認証実行
                Regist.main(new String[0]);
            } else if (cmdLine.hasOption("unregist")) {
                // ライセンス認証解除実行
                Unregist.main(new String[0]);
            } else {
                // インストール確認
                LaunchChecker lc = new LaunchChecker();
                lc.check(null);

                // コマンド引数による指定設定データを取得
                SettingData sd = createCmdSettingData(cmdLine);
                // 保存ファイル名のワイルドカード展開、ログ取得
                Set<String> errors = LinkCubeCmd.formatWildCardData(sd);
                // The log is only written when wildcard expansion reported errors. It goes into
                // the folder given by getSaveFolderPathEx.
                if (!errors.isEmpty()) {
                    // エラーが発生するファイル名指定だったものの出力
                    makeErrorLogFile(new File(sd.getSaveFolderPathEx()), errors);
                }
            }
        } catch (ParseException | IOException ex) {
            // Parse errors, such as an unknown option or a missing value, and I/O failures are
            // only printed to standard output.
            System.out.println(ex.getMessage());
        }

    }
}
