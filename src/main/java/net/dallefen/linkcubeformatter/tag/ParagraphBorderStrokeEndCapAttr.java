/*
 * Sets a stroke end-cap attribute on a run element and then on the following CharacterStyleRange
 * siblings, up to and including the one that holds a Br child, so one setting covers the rest of
 * the paragraph. buildDom writes the starting element first and then walks its siblings. hasBrNode
 * decides where the walk stops. setAttr turns the input label into an end-cap keyword, or removes
 * the attribute when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParagraphBorderStrokeEndCapAttr implements CharacterAttr {
    /**
     * Attribute name written on every element this object touches; it is fixed at construction.
     */
    private final String name;
    public ParagraphBorderStrokeEndCapAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        setAttr(element, value);
        // The walk starts only when the starting element has no Br child, because a Br there
        // already ends the paragraph. Siblings of other element types are skipped without ending
        // the walk, and with no Br at all the walk runs to the last sibling.
        for (Node nextNd = hasBrNode(element) ? null : element.getNextSibling(); nextNd != null; nextNd = nextNd.getNextSibling()) {
            if (nextNd.getNodeType() == Node.ELEMENT_NODE &&
                    nextNd.getNodeName().equals("CharacterStyleRange")
            ) {
                setAttr((Element) nextNd, value);
                // <Br>が含まれるノードで終了
                if (hasBrNode(nextNd)) {
                    break;
                }
            }
        }
    }

    /**
     * Only direct children are checked, so a Br nested deeper does not count as a paragraph end.
     */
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

    private void setAttr(Element element, String value) {
        // An empty value clears the attribute instead of writing a default.
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            switch (value) {
                case "丸型線端",
                     "Rounded Cap" ->     //両サイドの曲線
                        element.setAttribute(name, "RoundEndCap");
                case "突出線端",
                     "Projecting Cap" ->  //両サイドの線分
                        element.setAttribute(name, "ProjectingEndCap");
                // Any other label writes ButtEndCap. Labels are not normalised, so "Rounded Cap"
                // matches but "RoundedCap" falls here.
                default ->   //両端を直線でカット
                        element.setAttribute(name, "ButtEndCap");
            }
        }
    }
}
