/*
 * Holds settings as a JavaBean that XMLEncoder and XMLDecoder save and load through its
 * getter/setter pairs. Folder paths under the user's home directory are stored with a
 * {{user.home}} prefix, so a saved file resolves against whichever home directory is current when
 * read; the Ex getters expand that prefix and normalize separators for the running platform. Every
 * field starts non-null, which lets isInitValues tell an untouched instance from a configured one.
 */
package net.dallefen.linkcubedesktop.conf;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SettingData {
    /**
     * Folder path fields hold the raw, possibly tokenized form written by the setters; read them
     * through the Ex getters before touching the file system.
     */
    private String                  templateFolderPath = "";
    private String                  templateName       = "";
    private String                  dataFolderPath     = "";
    private String                  dataName           = "";
    private String                  sheetName          = "";
    private int                     headerRowNumber    = 1;
    private String                  dataRange          = "";
    private String                  saveFolderPath     = "";
    private String                  saveName           = "";
    private List<CondTemplateItem>  condTemplates      = new ArrayList<>();
    private List<ProcessItem>       pItems             = new ArrayList<>();

    /**
     * テンプレート・フォルダパスの展開済み。
     * 置き換え前の文字は{{user.home}}とする。
     */
    public String getTemplateFolderPathEx() {
        
        String result = templateFolderPath;

        String home = "{{user.home}}";
        // Expansion example: with home /home/u, {{user.home}}tpl becomes /home/u/tpl, since
        // Paths.get joins home and the remainder. Values without the prefix pass through except
        // for separators.
        if (templateFolderPath.startsWith(home)) {
            String subPath = templateFolderPath.substring(home.length());
            result = Paths.get(System.getProperty("user.home"), subPath).toString();
        }
            
        // Separators are rewritten after joining because a value saved on Windows may carry
        // backslashes read back on Linux, or the reverse.
        if (File.separatorChar == '/') {
            // ... フォルダセパレータ文字がLinux区切り文字なら
            return result.replace('\\', '/');
        } else {
            // ... フォルダセパレータ文字がWindows区切り文字なら
            return result.replace('/', '\\');
        }
    }

    /**
     * テンプレート・フォルダパスの生データ。
     * 置き換え文字の変更はなく、例えば{{user.home}}が含まれる場合がある。
     */
    public String getTemplateFolderPath() {
        return templateFolderPath;
    }

    public void setTemplateFolderPath(String templateFolderPath) {
        
        Path homePath = Paths.get(System.getProperty("user.home"));
        Path path     = Paths.get(templateFolderPath);

        // Path.startsWith compares whole name elements, so /home/u2 does not match home /home/u.
        // The relativized rest is appended with no separator, e.g. /home/u/tpl is stored as
        // {{user.home}}tpl, the form the Ex getter strips; home itself becomes the bare token.
        if (path.startsWith(homePath)) {
            // ... ホームフォルダーよりサブとして
            Path subPath = homePath.relativize(path); // ホームフォルダ部分を除く
            this.templateFolderPath = "{{user.home}}" + subPath.toString();
        } else {
            this.templateFolderPath = templateFolderPath;
        }
    }

    /** データ・フォルダパスの展開済み。
     * 置き換え前の文字は{{user.home}}とする。
     */
    public String getDataFolderPathEx() {
        
        String result = dataFolderPath;

        String home = "{{user.home}}";
        if (dataFolderPath.startsWith(home)) {
            String subPath = dataFolderPath.substring(home.length());
            result = Paths.get(System.getProperty("user.home"), subPath).toString();
        }
            
        if (File.separatorChar == '/') {
            // ... フォルダセパレータ文字がLinux区切り文字なら
            return result.replace('\\', '/');
        } else {
            // ... フォルダセパレータ文字がWindows区切り文字なら
            return result.replace('/', '\\');
        }
    }

    /**
     * データ・フォルダパスの生データ。
     * 置き換え文字の変更はなく、例えば{{user.home}}が含まれる場合がある。
     */
    public String getDataFolderPath() {
        return dataFolderPath;
    }

    public void setDataFolderPath(String dataFolderPath) {
        
        Path homePath = Paths.get(System.getProperty("user.home"));
        Path path = Paths.get(dataFolderPath);

        // Same tokenizing rule as the template folder setter, so this value round-trips through
        // getDataFolderPathEx.
        if (path.startsWith(homePath)) {
            // ... ホームフォルダーよりサブとして
            Path subPath = homePath.relativize(path); // ホームフォルダ部分を除く
            this.dataFolderPath = "{{user.home}}" + subPath.toString();
        } else {
            this.dataFolderPath = dataFolderPath;
        }
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        // Null is stored as an empty string so the getter never hands out null from here.
        if (sheetName == null) sheetName = "";
        this.sheetName = sheetName;
    }
    public String getDataRange() {
        return dataRange;
    }

    public void setDataRange(String dataRange) {
        this.dataRange = dataRange;
    }
    
    public int getHeaderRowNumber() {
        return headerRowNumber;
    }

    public void setHeaderRowNumber(int headerRowNumber) {
        this.headerRowNumber = headerRowNumber;
    }
    
    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    /**
     * 保存先フォルダーパス（展開済み）。
     * 置き換え前の文字は{{user.home}}とする。
     */
    public String getSaveFolderPathEx() {
        
        String result = saveFolderPath;

        String home = "{{user.home}}";
        if (saveFolderPath.startsWith(home)) {
            String subPath = saveFolderPath.substring(home.length());
            result = Paths.get(System.getProperty("user.home"), subPath).toString();
        }
            
        if (File.separatorChar == '/') {
            // ... フォルダセパレータ文字がLinux区切り文字なら
            return result.replace('\\', '/');
        } else {
            // ... フォルダセパレータ文字がWindows区切り文字なら
            return result.replace('/', '\\');
        }
    }
    
    /**
     * 保存先フォルダパスの生データ。
     * 置き換え文字の変更はなく、例えば{{user.home}}が含まれる場合がある。
     */
    public String getSaveFolderPath() {
        return saveFolderPath;
    }

    public void setSaveFolderPath(String saveFolderPath) {
        
        Path homePath = Paths.get(System.getProperty("user.home"));
        Path path = Paths.get(saveFolderPath);

        // Paths outside home, including relative ones, are kept verbatim and only
        // separator-adjusted when read back.
        if (path.startsWith(homePath)) {
            // ... ホームフォルダーよりサブとして
            Path subPath = homePath.relativize(path); // ホームフォルダ部分を除く
            this.saveFolderPath = "{{user.home}}" + subPath.toString();
        } else {
            this.saveFolderPath = saveFolderPath;
        }
    }
 
    /**
     * The field's list itself is returned, so callers' edits change these settings directly and
     * are saved with them.
     */
    public List<CondTemplateItem> getCondTemplates() {
        return condTemplates;
    }

    public void setCondTemplates(List<CondTemplateItem> condTemplates) {
        this.condTemplates = condTemplates;
    }
    
    public List<ProcessItem> getProcessItems() {
        return pItems;
    }

    public void setProcessItems(List<ProcessItem> pItems) {
        this.pItems = pItems;
    }
 
    /**
     * True only when each field except sheetName still matches its initializer; a headerRowNumber
     * other than 1 or any list entry counts as configured.
     */
    public boolean isInitValues() {
        return   this.templateFolderPath.equals("")
                 && this.templateName.equals("")
                 && this.dataFolderPath.equals("")
                 && this.dataName.equals("")
                 && this.dataRange.equals("")
                 && this.headerRowNumber == 1
                 && this.saveFolderPath.equals("")
                 && this.saveName.equals("")
                 && this.condTemplates.isEmpty()
                 && this.pItems.isEmpty();
    }

    public static SettingData createSettingData(File file) throws IOException {
        // The SettingData class loader resolves the bean classes named in the XML, such as the
        // list item types; a root object of another type makes the cast throw ClassCastException.
        try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, null, SettingData.class.getClassLoader());) {
            return (SettingData)d.readObject();
        }
    }

    public static void saveSettingData(SettingData data, File file) throws IOException {
        // The file stream is not closed here; the stream overload closes it when the encoder
        // closes.
        saveSettingData(data, new FileOutputStream(file));
    }

    public static void saveSettingData(SettingData data, OutputStream ops) throws IOException {
        // Closing the XMLEncoder flushes the XML document and closes the given stream, so the
        // caller must not reuse ops afterward.
        try (XMLEncoder e = new XMLEncoder(new BufferedOutputStream(ops));) {
            e.writeObject(data);
       }
    }
    
 }
