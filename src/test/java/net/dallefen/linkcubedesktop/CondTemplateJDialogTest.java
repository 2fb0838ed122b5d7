/*
 * Opens the condition-template dialog modally with one prepared row and closes it by clicking a
 * button from a Swing timer. It checks that OK returns the rows, including a name still in the
 * cell editor, and that Cancel returns null. Private fields are reached by reflection, and every
 * test is skipped when no display is available.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.dallefen.linkcubedesktop.conf.CondTemplateItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 窓を開くので xvfb-run の下で動かす。ディスプレイがなければ飛ばす */
class CondTemplateJDialogTest {

    @TempDir
    Path tmp;

    @BeforeEach
    void needsDisplay() {
        // assumeFalse marks the test as skipped, not failed, on a headless JVM.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @Test
    void okReturnsTheRowsAndCancelReturnsNull() throws Exception {
        CondTemplateItem item = new CondTemplateItem();
        item.setItemName("種別");
        item.setItemValue("A");
        item.setCond("と等しい");
        item.setCondCon("なし");
        item.setTemplateType("テンプレート");
        item.setTemplateName("a.idms");

        List<CondTemplateItem> ok = closeWith("jButtonOK", item);
        assertEquals(1, ok.size());
        assertEquals("種別", ok.get(0).getItemName());
        assertEquals("a.idms", ok.get(0).getTemplateName());

        assertNull(closeWith("jButtonCancel", item));
    }

    @Test
    void okTakesTheNameStillBeingTyped() throws Exception {
        CondTemplateItem item = new CondTemplateItem();
        item.setItemName("");
        item.setItemValue("A");
        item.setCond("と等しい");
        item.setCondCon("なし");
        item.setTemplateType("テンプレート");
        item.setTemplateName("a.idms");

        // 項目名を入力中（セル編集中）のまま OK を押す
        List<CondTemplateItem> ok = closeWith("jButtonOK", item, "種別");
        assertEquals("種別", ok.get(0).getItemName());
    }

    private List<CondTemplateItem> closeWith(String buttonName, CondTemplateItem item) throws Exception {
        return closeWith(buttonName, item, null);
    }

    /** モーダルで開き、タイマーから（typed があれば項目名セルに入力中にして）ボタンを押して閉じ、結果を返す */
    private List<CondTemplateItem> closeWith(String buttonName, CondTemplateItem item, String typed) throws Exception {
        AtomicReference<List<CondTemplateItem>> result = new AtomicReference<>();
        // Everything runs on the event thread. A modal setVisible(true) blocks there but keeps
        // dispatching events, so both timers fire and the click lands while the dialog is open.
        SwingUtilities.invokeAndWait(() -> {
            CondTemplateJDialog dialog = new CondTemplateJDialog(null, true);
            dialog.setInitValue(List.of(item), tmp.toFile());
            Timer timer = new Timer(300, e -> {
                if (typed != null) {
                    JTable table = (JTable) field(dialog, "jTableCondTemplate");
                    // editCellAt starts editing row 0, column 0, so the typed text is still in the
                    // editor, not the table model, when the button is clicked.
                    table.editCellAt(0, 0);
                    ((JTextField) table.getEditorComponent()).setText(typed);
                }
                button(dialog, buttonName).doClick();
            });
            timer.setRepeats(false);
            timer.start();
            // 入力チェックの警告で閉じなかったときは、警告とダイアログを閉じる
            Timer giveUp = new Timer(3000, e -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
            giveUp.setRepeats(false);
            giveUp.start();
            dialog.setVisible(true);
            // Stopping giveUp once the dialog has returned keeps it from disposing windows that
            // belong to a later test.
            giveUp.stop();
            // Read after setVisible returns, that is, after the dialog has closed.
            result.set(dialog.getCondTemplates());
        });
        return result.get();
    }

    private static JButton button(Object dialog, String name) {
        return (JButton) field(dialog, name);
    }

    private static Object field(Object dialog, String name) {
        try {
            // getDeclaredField sees only fields declared in CondTemplateJDialog itself, and any
            // lookup failure is rethrown as an unchecked IllegalStateException.
            Field f = CondTemplateJDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(dialog);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
