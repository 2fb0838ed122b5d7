/*
 * STAND-IN for org.jdesktop.application.SessionStorage (Swing Application Framework), whose
 * published forms do not offer the constructor and methods the program calls. Keeps only a
 * window's bounds, one file per component name, in ${user.home}/.<vendor>/<application>/.
 */
package org.jdesktop.application;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class SessionStorage {

    private final Path dir;

    public SessionStorage(String vendor, String application) {
        dir = Paths.get(System.getProperty("user.home"), "." + vendor, application);
    }

    private Path file(Component root) {
        return dir.resolve(root.getName() + ".session.properties");
    }

    /**
     * Stores the bounds of root under its name.
     */
    public void save(Component root) throws IOException {
        Rectangle r = root.getBounds();
        Properties p = new Properties();
        p.setProperty("x", Integer.toString(r.x));
        p.setProperty("y", Integer.toString(r.y));
        p.setProperty("width", Integer.toString(r.width));
        p.setProperty("height", Integer.toString(r.height));
        Files.createDirectories(dir);
        try (OutputStream out = Files.newOutputStream(file(root))) {
            p.store(out, "window bounds");
        }
    }

    /**
     * Sets the stored bounds back on root; does nothing when none are stored.
     */
    public void restore(Component root) throws IOException {
        Path f = file(root);
        if (!Files.isRegularFile(f)) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f)) {
            p.load(in);
        }
        try {
            root.setBounds(Integer.parseInt(p.getProperty("x")), Integer.parseInt(p.getProperty("y")),
                    Integer.parseInt(p.getProperty("width")), Integer.parseInt(p.getProperty("height")));
        } catch (NumberFormatException ex) {
            throw new IOException("bad window bounds in " + f, ex);
        }
    }
}
