/*
 * Turns a character style name from the tag value into a reference in the element's attribute. The
 * name is unescaped, and the Japanese and English no-style names are mapped to the $ID/ form. The
 * style is then looked up through the document's CharStyleManager. A missing style is created, and
 * names holding ":_XLS_" are created through createXlsStyle with the color and stroke style
 * managers. The attribute receives the style's Self value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.ColorManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.StrokeStyleManager;

import org.w3c.dom.Element;

/**
 * 文字スタイルを適用<br>
 */
public class AppliedCharacterStyleAttr implements CharacterAttr
{
    private final String name;
    
    public AppliedCharacterStyleAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        // An empty value writes the no-style reference directly, without consulting the style
        // manager.
        if (value.equals(""))
        {
            element.setAttribute(name, "CharacterStyle/$ID/[No character style]");
        }
        else
        {
            String cName = StringUtil.removeEscYen(value);
            if (cName.equals("[なし]")) cName = "[No character style]";
            if (cName.equals("[No character style]"))
                cName = "$ID/" + cName;

            // 参照を検索
            CharStyleManager mgr = idmsDoc.getReferentManager().getCharStyleManager();
            // The lookup strips ":_XLS_" but creation keeps the full name; for example, "A:_XLS_B"
            // is searched as "A:B" and, if absent, created as "A:_XLS_B".
            Element cStyleNd = mgr.get(cName.replace(":_XLS_", ":")); // ':_XLS_'を除いて検索
            // 新規追加
            if (cStyleNd == null)
            {
                if (cName.contains(":_XLS_")) // init XLS colors and line styles
                {
                    ColorManager clrMgr = idmsDoc.getReferentManager().getColorManager();
                    StrokeStyleManager strokeMgr = idmsDoc.getReferentManager().getStrokeStyleManager();
                    cStyleNd = mgr.createXlsStyle(cName, clrMgr, strokeMgr);
                }
                else
                    cStyleNd = mgr.createStyle(cName);
            }
            // 参照
            element.setAttribute(name, cStyleNd.getAttribute("Self"));
        }
    }
    public static void main(String... args)
    {
    }
}
