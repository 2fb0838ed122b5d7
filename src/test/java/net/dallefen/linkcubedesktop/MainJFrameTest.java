/*
 * Exercises the Swing user interface, so each test is skipped when there is no display. Before
 * each test, user.home is pointed at the temporary folder so that settings are saved and loaded
 * there, and the old value is put back afterwards. One test fills the main window's private fields
 * through reflection, clicks Run, waits for the closing message dialog and then checks the outputs
 * and the settings saved on close. The other test opens the name picker on a workbook and reads
 * its list model.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 窓を開くので xvfb-run の下で動かす。ディスプレイがなければ飛ばす */
class MainJFrameTest {

    @TempDir
    Path tmp;
    /**
     * The user.home value before the test, or null when the test was skipped before changing it.
     */
    private String home;

    @BeforeEach
    void setHome() {
        // The assumption aborts the test before user.home is touched, which leaves home null for
        // resetHome.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // ウィンドウ位置（Appの初期化時のuser.home）はそのままに、ユーザーごとの設定を一時フォルダへ
        assertTrue(App.SESSION_STOREGE != null);
        // setProperty returns the previous value, which resetHome puts back.
        home = System.setProperty("user.home", tmp.toString());
    }

    @AfterEach
    void resetHome() {
        if (home != null) {
            System.setProperty("user.home", home);
        }
    }

    @Test
    void runFormatsEachRecordAndTheSettingsAreKept() throws Exception {
        // The fresh home has no saved settings yet, so loading gives the initial values.
        assertTrue(MainJFrame.loadSettingData().isInitValues());

        Path tpl = Files.createDirectories(tmp.resolve("tpl"));
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/text.idms")) {
            Files.write(tpl.resolve("text.idms"), in.readAllBytes());
        }
        Path data = Files.createDirectories(tmp.resolve("data"));
        // The string charset name makes getBytes throw a checked exception, which the test's
        // throws Exception covers.
        Files.write(data.resolve("data.csv"), "name,price\r\nりんご,1200\r\nみかん,300\r\n".getBytes("MS932"));
        Path out = Files.createDirectories(tmp.resolve("out"));

        AtomicReference<MainJFrame> ref = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            ref.set(new MainJFrame());
            ref.get().setVisible(true); // 開くときに保持している設定を読む
        });
        MainJFrame frame = ref.get();
        // The controls are private fields, so they are reached through reflection on the event
        // thread.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) get(frame, "jTextFieldTemplateFolder")).setText(tpl.toString());
            ((JComboBox<?>) get(frame, "jComboBoxTemplateName")).getEditor().setItem("text.idms");
            ((JTextField) get(frame, "jTextFieldDataFolder")).setText(data.toString());
            ((JTextField) get(frame, "jTextFieldDataName")).setText("d*.csv");
            ((JTextField) get(frame, "jTextFieldSaveFolder")).setText(out.toString());
            ((JTextField) get(frame, "jTextFieldSaveName")).setText("[連番]_[name]");
            // 実行は終わりのメッセージで止まるので、後から押す
            SwingUtilities.invokeLater(((JButton) get(frame, "jButtonRun"))::doClick);
        });

        // Returns null when no message dialog shows within the polling time, and the test then
        // fails on getMessage.
        JOptionPane pane = waitForMessage();
        Object message = pane.getMessage();
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(pane).dispose();
            frame.dispose();
        });
        // The empty task runs only after the events queued before it have been handled.
        SwingUtilities.invokeAndWait(() -> { }); // windowClosed の保存を待つ

        assertEquals("組版が終了しました。", message);
        assertTrue(Files.exists(out.resolve("0001_りんご.idms")));
        assertTrue(Files.readString(out.resolve("0002_みかん.idms"), StandardCharsets.UTF_8).contains("<Content>みかん</Content>"));
        // 画面の設定は閉じるときに保存され、次に読み込める
        assertEquals("d*.csv", MainJFrame.loadSettingData().getDataName());
    }

    @Test
    void namePickerListsExcelHeadersAsShown() throws Exception {
        // Three header cells: a text, a boolean true and the formula 1>2.
        Path xlsx = tmp.resolve("data.xlsx");
        try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            Row row = wb.createSheet("Sheet1").createRow(0);
            row.createCell(0).setCellValue("name");
            row.createCell(1).setCellValue(true);
            row.createCell(2).setCellFormula("1>2");
            wb.write(out);
        }
        AtomicReference<Object> names = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            NameListJDialog dialog = new NameListJDialog((java.awt.Frame) null, true);
            try {
                dialog.setInitValue(xlsx.toFile(), 1);
                Field f = NameListJDialog.class.getDeclaredField("jListNames");
                f.setAccessible(true);
                names.set(((JList<?>) f.get(dialog)).getModel().toString());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            dialog.dispose();
        });
        // The picker lists [連番] and [組版データ名] ahead of the headers, each in brackets, with the
        // boolean and the formula result shown as TRUE and FALSE.
        assertEquals("[[連番], [組版データ名], [name], [TRUE], [FALSE]]", names.get());
    }

    private static JOptionPane waitForMessage() throws Exception {
        AtomicReference<JOptionPane> found = new AtomicReference<>();
        // Polls up to 300 times, 100 ms apart, about 30 seconds in all.
        for (int i = 0; i < 300 && found.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // Windows are read on the event thread; a shown JDialog whose first content
                    // component is a JOptionPane counts as a message, and when several match, the
                    // last one wins.
                    if (w.isShowing() && w instanceof JDialog
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        found.set((JOptionPane) ((JDialog) w).getContentPane().getComponent(0));
                    }
                }
            });
        }
        return found.get();
    }

    /**
     * Reads a private field of the frame by name; reflection failures become unchecked so that the
     * lambdas can call it.
     */
    private static Object get(MainJFrame frame, String name) {
        try {
            Field f = MainJFrame.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(frame);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
