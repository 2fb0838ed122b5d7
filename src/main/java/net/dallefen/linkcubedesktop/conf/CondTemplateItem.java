/*
 * A bean holding one condition-template row as six String properties, each starting as an empty
 * string so a freshly created row has no null values. It has only the implicit no-argument
 * constructor and plain get/set pairs, with no checks or derived values.
 */
package net.dallefen.linkcubedesktop.conf;

/**
 * One row of the conditional template table (stored with XMLEncoder).
 */
public class CondTemplateItem {

    /** 項目名 */
    private String itemName = "";
    /** 値 */
    private String itemValue = "";
    /** 条件 */
    private String cond = "";
    /** 続き */
    private String condCon = "";
    /** テンプレート種別 */
    private String templateType = "";
    /** テンプレート名 */
    private String templateName = "";

    public String getItemName() {
        return itemName;
    }

    /**
     * Setters store the argument as given, so passing null replaces the empty default.
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getCond() {
        return cond;
    }

    public void setCond(String cond) {
        this.cond = cond;
    }

    public String getCondCon() {
        return condCon;
    }

    public void setCondCon(String condCon) {
        this.condCon = condCon;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
