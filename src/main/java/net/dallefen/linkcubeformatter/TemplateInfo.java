package net.dallefen.linkcubeformatter;

/**
 * テンプレート情報を格納するクラスです。
 * 
 *
 */
public class TemplateInfo {

    /**
     * Pairs a loaded template with its master file name. Both are set once in the constructor and
     * have no setters.
     */
    private IdmsTemplate template;
    private String masterName;
    /**
     * TemplateInfoオブジェクトを作成します。
     * 
     * @param template テンプレートのIdmsTemplateオブジェクト
     * @param masterName マスターファイル名
     */
    TemplateInfo(IdmsTemplate template, String masterName) {
        this.template = template;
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
     * @return マスターファイルを参照するIdmsTemplateオブジェクト
     */
    IdmsTemplate getTemplate() {
        return template;
    }
}
