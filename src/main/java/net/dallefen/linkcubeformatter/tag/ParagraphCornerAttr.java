/*
 * Sets one or more corner-style attributes on a run element and then on the following
 * CharacterStyleRange siblings, up to and including the one that holds a Br child. buildDom splits
 * the configured name list once and drives the sibling walk, with hasBrNode marking the paragraph
 * end. setAttr normalises the label, maps it to a single corner keyword and writes that keyword to
 * every listed attribute, or removes them all when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParagraphCornerAttr implements CharacterAttr {
    private final String name;
    public ParagraphCornerAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        // カンマ区切りの属性名
        String[] names = this.name.split(",");

        setAttr(names,element, value);
        // There is no walk when the starting element already contains a Br.
        // Non-CharacterStyleRange siblings are passed over, and without any Br the walk reaches
        // the last sibling.
        for (Node nextNd = hasBrNode(element) ? null : element.getNextSibling(); nextNd != null; nextNd = nextNd.getNextSibling()) {
            if (nextNd.getNodeType() == Node.ELEMENT_NODE &&
                    nextNd.getNodeName().equals("CharacterStyleRange")
            ) {
                setAttr(names, (Element) nextNd, value);
                // <Br>が含まれるノードで終了
                if (hasBrNode(nextNd)) {
                    break;
                }
            }
        }
    }

    private boolean hasBrNode(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node cnd = nodes.item(i);
            // <Br>が見つかったら
            if (cnd.getNodeType() == Node.ELEMENT_NODE &&
                    cnd.getNodeName().equals("Br")) {
                return true;
            }
        }
        return false;
    }

    private void setAttr(String[] names, Element element, String value) {
        // An empty value removes every listed attribute.
        if (value.equals("")) {
            for (String attrName : names) {
                element.removeAttribute(attrName);
            }
        } else {
            //スペースを削除、全角括弧を半角に
            value = value.replace(" ", "").replace("（", "(").replace("）", ")");
            String cValue;
            switch (value) {
                case "丸み(外)",
                     "Rounded" -> cValue = "RoundedCorner";

                case "丸み(内)",
                     "InverseRounded" -> cValue = "InverseRoundedCorner";

                case "角(内)",
                     "Inset" -> cValue = "InsetCorner";

                case "斜角",
                     "Bevel" -> cValue = "BevelCorner";

                case "飾り",
                     "Fancy" -> cValue = "FancyCorner";

                // Any unrecognised label writes "None" to all listed attributes rather than
                // removing them.
                default -> cValue = "None";
            }
            for (String attrName : names) element.setAttribute(attrName, cValue);
        }
    }
}
