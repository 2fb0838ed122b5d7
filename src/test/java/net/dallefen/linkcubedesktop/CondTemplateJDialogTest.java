package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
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

    /** モーダルで開き、タイマーからボタンを押して閉じ、結果を返す */
    private List<CondTemplateItem> closeWith(String buttonName, CondTemplateItem item) throws Exception {
        AtomicReference<List<CondTemplateItem>> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            CondTemplateJDialog dialog = new CondTemplateJDialog(null, true);
            dialog.setInitValue(List.of(item), tmp.toFile());
            Timer timer = new Timer(300, e -> button(dialog, buttonName).doClick());
            timer.setRepeats(false);
            timer.start();
            dialog.setVisible(true);
            result.set(dialog.getCondTemplates());
        });
        return result.get();
    }

    private static JButton button(Object dialog, String name) {
        try {
            Field f = CondTemplateJDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            return (JButton) f.get(dialog);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
