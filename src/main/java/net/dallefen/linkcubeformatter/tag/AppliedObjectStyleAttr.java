/*
 * Applies an object style to each node in the list from ObjectAttr.getTargetObjectList, not to the
 * element itself. An empty value removes the attribute from each of those nodes. Otherwise the
 * Japanese built-in names are mapped to English and the four built-in names get the $ID/ prefix.
 * The style is then found or created through the ObjectStyleManager, and its Self value is set on
 * every listed node.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.ObjectStyleManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * オブジェクトスタイルを適用<br>
 */
public class AppliedObjectStyleAttr implements CharacterAttr
{
    private final String name;
    
    public AppliedObjectStyleAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        //リストを作成してObjectタグを入れる
        List<Node> findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
        if (value.equals(""))
        {
            // 属性を削除
            for (int i=0; i<findNodeList.size(); i++)
            {
                // The list is typed as Node, so each entry is cast to Element before its attribute
                // is changed.
                Element findNode = (Element)findNodeList.get(i);
                findNode.removeAttribute(name);
            }
        }
        else
        {
            String cName = StringUtil.removeEscYen(value);
            // Example: "[なし]" becomes "[None]" here and "$ID/[None]" below; names not listed pass
            // through unchanged and get no prefix.
            switch (cName)
            {
                case "[なし]"          : cName = "[None]"; break;
                case "[基本グラフィックフレーム]": cName = "[Normal Graphics Frame]"; break;
                case "[基本テキストフレーム]"   : cName = "[Normal Text Frame]"; break;
                case "[基本グリッドフレーム]"   : cName = "[Normal Grid]"; break;
            }
            if (cName.equals("[None]") || cName.equals("[Normal Graphics Frame]") ||
                    cName.equals("[Normal Text Frame]") || cName.equals("[Normal Grid]"))
                cName = "$ID/" + cName;
            // 参照を検索
            ObjectStyleManager mgr = idmsDoc.getReferentManager().getObjectStyleManager();
            Element oStyleNd = mgr.get(cName);
            if (oStyleNd == null)
                oStyleNd = mgr.createStyle(cName);

            // 参照
            String oStyleSelf = oStyleNd.getAttribute("Self");
            // The Self value is read once and the same reference is written to every target node.
            for (int i=0; i<findNodeList.size(); i++)
            {
                Element findNode = (Element)findNodeList.get(i);
                findNode.setAttribute(name, oStyleSelf);
            }
        }
    }
}
