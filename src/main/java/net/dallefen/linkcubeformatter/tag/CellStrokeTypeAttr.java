/*
 * Sets a stroke style reference on the enclosing Cell, doing nothing outside a cell.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.StrokeStyleManager;

import org.w3c.dom.Element;

/**
 * セルのストロークを設定<br>
 */
public class CellStrokeTypeAttr implements CharacterAttr
{
    private final String name;
    
    public CellStrokeTypeAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        Element findNode = CellAttr.getCellNode(element);
        if (findNode == null) return;
        if (value.equals(""))
        {
            findNode.removeAttribute(name);
        }
        else
        {
            // StrokeTypeProperty.tagToIdmsValue converts the tag text first, so lookup and
            // creation in the StrokeStyleManager both use the converted name.
            value = StrokeTypeProperty.tagToIdmsValue(value);
            // 参照を検索
            StrokeStyleManager mgr = idmsDoc.getReferentManager().getStrokeStyleManager();
            Element strokeNd = mgr.get(value);
            // 新規追加
            if (strokeNd == null)
                strokeNd = mgr.createStrokeStyle(value);
            // 参照
            String strokeSelf = strokeNd.getAttribute("Self");
            // The attribute receives the style's Self value, whether the style was found or newly
            // created.
            findNode.setAttribute(name, strokeSelf);
        }
    }
}
