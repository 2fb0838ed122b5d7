/*
 * Sets a color reference on the enclosing Cell, doing nothing outside a cell.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.ColorConverter;
import net.dallefen.linkcubeformatter.ColorManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * セルの色を設定<br>
 */
public class CellColorAttr implements CharacterAttr
{
    private final String name;
    
    public CellColorAttr(String name)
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
            // 参照を検索
            value = StringUtil.removeEscYen(value);
            ColorManager mgr = idmsDoc.getReferentManager().getColorManager();
            // A known name is referenced with its node name as the prefix. An unknown name is
            // parsed as CMYK by ColorConverter, registered under that same name, and referenced
            // with the Color prefix.
            Element colorNd = mgr.get(value);
            String cg;
            if (colorNd == null)
            {
                // カラーパラメータ
                float[] cmyk = ColorConverter.parseCMYK(value);
                mgr.createCMYKColor(value, cmyk);
                cg = "Color";
            }
            else
                cg = colorNd.getNodeName();

            // 参照
            value = cg + "/" + value;
            // The reference is built as category, slash and unescaped name, for example "Color/"
            // plus the name, rather than from a Self attribute.
            findNode.setAttribute(name, value);
        }
    }
}
