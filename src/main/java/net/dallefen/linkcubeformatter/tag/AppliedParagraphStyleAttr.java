/*
 * Applies a paragraph style by name. The two Japanese built-in names are mapped to English,
 * built-in names are prefixed with $ID/, and the style is found or created through the
 * ParaStyleManager. If the element's parent is a ParagraphStyleRange, the element is wrapped in a
 * new ParagraphStyleRange that carries the style and sits right after the old range. Otherwise the
 * attribute goes on the element itself. An empty value only removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.ParaStyleManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 段落スタイルを適用<br>
 */
public class AppliedParagraphStyleAttr implements CharacterAttr
{
    private final String name;
    
    public AppliedParagraphStyleAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        if (value.equals(""))
        {
            element.removeAttribute(name);
        }
        else
        {
            String cName = StringUtil.removeEscYen(value);
            // 変数の変換
            switch (cName)
            {
                case "[段落スタイルなし]": cName = "[No paragraph style]"; break;
                case "[基本段落]": cName = "NormalParagraphStyle"; break;
            }
            if (cName.equals("NormalParagraphStyle") || cName.equals("[No paragraph style]"))
                cName = "$ID/" + cName;

            // 参照を検索
            ParaStyleManager mgr = idmsDoc.getReferentManager().getParaStyleManager();
            Element cStyleNd = mgr.get(cName);
            // 新規追加
            if (cStyleNd == null)
                cStyleNd = mgr.createStyle(cName);
            // 参照
            //親ノードがParagraphStyleRangeの時は新しいParagraphStyleRangeを親の後に追加
            Node parentNode = element.getParentNode();
            String parentName = parentNode.getNodeName();
            if (parentName.equals("ParagraphStyleRange"))
            {
                // The next sibling must be read from the old range before parentNode is reassigned
                // to the grandparent; when it is null, insertBefore appends the new range at the
                // end.
                Node refNode = parentNode.getNextSibling();
                parentNode = parentNode.getParentNode();
                // 新しいParagraphStyleRange タグの作成
                Element styRangeNd = idmsDoc.getDocument().createElement("ParagraphStyleRange");
                // The new range holds the style reference; moving the element into it with
                // appendChild also takes it out of the old range.
                styRangeNd.setAttribute(name, cStyleNd.getAttribute("Self"));
                // 要素をParagraphStyleRangeの中に移動
                styRangeNd.appendChild(element);
                // 挿入
                parentNode.insertBefore(styRangeNd, refNode);
            }
            else
                element.setAttribute(name, cStyleNd.getAttribute("Self"));
        }
    }
}
