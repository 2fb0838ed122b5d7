/*
 * Pairs a template file path with its master name; both are fixed at construction and read through
 * package-private getters.
 */
package net.dallefen.linkcubeformatter;

import java.nio.file.Path;

/**
 * テンプレートのPathを格納するクラスです。
 * 
 *
 */
public class TemplatePathInfo {

    private Path templateFile;
    private String masterName;
    /**
     * TemplatePathInfoオブジェクトを作成します。
     * 
     * @param templateFile テンプレートのパス
     * @param masterName マスターファイル名
     */
    TemplatePathInfo(Path templateFile, String masterName) {
        // Neither argument is checked, so a null is passed through to the getters as is.
        this.templateFile = templateFile;
        this.masterName = masterName;
    }
    
    /**
     * テンプレートとしてのマスターファイル名を取得します。
     * 
     * @return マスターファイル名
     */
    String getMasterName() {
        return masterName;
    }

    /**
     * マスターファイルを参照するテンプレートを取得します。
     * 
     * @return マスターファイルを参照するテンプレートのパス
     */
    Path getTemplateFile() {
        return templateFile;
    }
}
