/*
 * Keeps one setting, the selected data path, and reads or writes it as a JavaBeans XML file. The
 * public no-argument constructor and the getter and setter pair let XMLEncoder write the property
 * and XMLDecoder restore it.
 */
package net.dallefen.linkcubedesktop;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Environment {

    /**
     * @return the selectedDataPath
     */
    public String getSelectedDataPath() {
        return selectedDataPath;
    }

    /**
     * @param selectedDataPath the selectedDataPath to set
     */
    public void setSelectedDataPath(String selectedDataPath) {
        this.selectedDataPath = selectedDataPath;
    }
    
    /**
     * XMLEncoder leaves out properties that still equal a freshly constructed instance, so an
     * empty path is not written to the file.
     */
    private String selectedDataPath = "";
    
    public Environment() {}
    
    public static Environment create(File file) throws IOException {

        // The cast fails if the file's root object is of another type, and a file with no object
        // makes readObject throw. A null listener uses the decoder's default handler.
        try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, null ,Environment.class.getClassLoader())) {
            return (Environment) d.readObject();
        }
    }
    
    public static void save(Environment data, File file) throws IOException {

        // Replaces any existing file, and try-with-resources closes the stream even when writing
        // fails.
        try (XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
            e.writeObject(data);
        }
    }
}
