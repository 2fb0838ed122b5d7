package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 窓を開くので xvfb-run の下で動かす。ディスプレイがなければ飛ばす */
class MainJFrameTest {

    @TempDir
    Path tmp;
    private String home;

    @BeforeEach
    void setHome() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // ユーザーごとの設定を一時フォルダへ
        home = System.setProperty("user.home", tmp.toString());
    }

    @AfterEach
    void resetHome() {
        if (home != null) {
            System.setProperty("user.home", home);
        }
    }

    @Test
    void settingsSavedOnCloseAreLoadedBack() throws Exception {
        assertTrue(MainJFrame.loadSettingData().isInitValues());

        MainJFrame[] frame = new MainJFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new MainJFrame();
            frame[0].setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            field(frame[0], "jTextFieldSaveName").setText("[連番]_[品名]");
            frame[0].dispose();
        });
        SwingUtilities.invokeAndWait(() -> { }); // windowClosed の保存を待つ

        assertEquals("[連番]_[品名]", MainJFrame.loadSettingData().getSaveName());
    }

    static JTextField field(MainJFrame frame, String name) {
        try {
            Field f = MainJFrame.class.getDeclaredField(name);
            f.setAccessible(true);
            return (JTextField) f.get(frame);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
