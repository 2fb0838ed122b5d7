/*
 * Sets a table style reference on the element's nearest Table ancestor, and does nothing when
 * CellAttr.getTableNode finds none. Built-in names, after their Japanese form is mapped, get the
 * full TableStyle/$ID/ prefix before lookup. A missing style is created through the
 * TableStyleManager.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.TableStyleManager;

import org.w3c.dom.Element;

/**
 * 表スタイルを適用<br>
 */
public class AppliedTableStyleAttr implements CharacterAttr
{
    private final String name;
    
    public AppliedTableStyleAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        Element tbNd = CellAttr.getTableNode(element);
        if (tbNd == null) return;
        // Example: "[基本表]" maps to "[Basic Table]" and is looked up as "TableStyle/$ID/[Basic
        // Table]".
        String cName = StringUtil.removeEscYen(value);
        // 変数変換
        switch (cName)
        {
            case "[表スタイルなし]": cName = "[No table style]"; break;
            case "[基本表]": cName = "[Basic Table]"; break;
        }
        if (cName.equals("[Basic Table]") || cName.equals("[No table style]"))
            cName = "TableStyle/$ID/" + cName;
         // 参照を検索
        TableStyleManager mgr = idmsDoc.getReferentManager().getTableStyleManager();
        Element cStyleNd = mgr.get(cName);
        // 新規追加
        if (cStyleNd == null)
        {
            cStyleNd = mgr.createStyle(cName);
        }

        tbNd.setAttribute(name, cStyleNd.getAttribute("Self"));
    }
}
