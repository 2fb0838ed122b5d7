/*
 * Maps an alignment name, English or Japanese, to an attribute value. It applies that value to a
 * character range and to the sibling ranges after it, up to the one holding a Br element. buildDom
 * drives the walk, hasBrNode tests each range for a Br child, and setAttr normalises and maps the
 * value for each range it is given.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 揃え位置
 *  左/上揃え＞Left        左寄せ                 　→LeftAlign
 *  中央揃え＞Center       センタリング           　→CenterAlign
 *  右揃え＞Right          右寄せ                 　→RightAlign
 *  均等配置(最終行左/上揃え)＞JustifyLeft        →LeftJustified
 *  均等配置(最終行中央揃え)＞JustifyCenter       →CenterJustified
 *  均等配置(最終行右/下揃え)＞JustifyRight       →RightJustified
 *  両端揃え＞JustifyFull                         →FullyJustified
 *  ノド元に向かって＞AwayFromSpine                →AwayFromBindingSide
 *  ノド元から＞ToSpine                           →ToBindingSide
 * 表形式は対応せず
 */
public class JustificationAttr implements CharacterAttr {

    private final String name;

    public JustificationAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        setAttr(element, value);
        // If the starting element already holds a Br, the loop starts at null and only that
        // element changes. Otherwise each later CharacterStyleRange sibling gets the same value,
        // and other elements and text nodes are skipped without ending the walk. The walk stops
        // after the first range that holds a Br; with none, it runs to the last sibling.
        for (Node nextNd = hasBrNode(element) ? null : element.getNextSibling(); nextNd != null; nextNd = nextNd.getNextSibling()) {
            if (nextNd.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (nextNd.getNodeName().equals("CharacterStyleRange")) {
                setAttr((Element) nextNd, value);
                if (hasBrNode(nextNd)) {
                    //次のbrのあるcharacterStyleRangeまで
                    break;
                }
            }
        }
    }

    /**
     * Checks only direct element children named "Br", not deeper descendants.
     */
    private boolean hasBrNode(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node cnd = nodes.item(i);
            if (cnd.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (cnd.getNodeName().equals("Br")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty value removes the attribute, and because buildDom calls this for each range in the
     * walk, it is removed from the following ranges too.
     */
    private void setAttr(Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Drops half-width spaces and turns full-width parentheses and slash into ASCII. For
            // example, "均等配置（最終行左／上揃え）" becomes "均等配置(最終行左/上揃え)" and maps to LeftJustified.
            // Full-width spaces are kept, so a value containing one reaches the default.
            value = value.replace(" ", "");
            value = value.replace("（", "(");
            value = value.replace("）", ")");
            value = value.replace("／", "/");
            switch (value) {
                case "Left":
                case "左/上揃え":
                    element.setAttribute(name, "LeftAlign");
                    break;
                case "Center":
                case "中央揃え":
                    element.setAttribute(name, "CenterAlign");
                    break;
                case "Right":
                case "右揃え":
                    element.setAttribute(name, "RightAlign");
                    break;
                case "JustifyLeft":
                case "均等配置(最終行左/上揃え)":
                    element.setAttribute(name, "LeftJustified");
                    break;
                case "JustifyCenter":
                case "均等配置(最終行中央揃え)":
                    element.setAttribute(name, "CenterJustified");
                    break;
                case "JustifyRight":
                case "均等配置(最終行右/下揃え)":
                    element.setAttribute(name, "RightJustified");
                    break;
                case "JustifyFull":
                case "両端揃え":
                    element.setAttribute(name, "FullyJustified");
                    break;
                case "AwayFromSpine":
                case "ノド元に向かって":
                    element.setAttribute(name, "AwayFromBindingSide");
                    break;
                case "ToSpine":
                case "ノド元から":
                    element.setAttribute(name, "ToBindingSide");
                    break;
                // Any unmatched non-empty value writes "LeftAlign", as "Left" does.
                default:
                    element.setAttribute(name, "LeftAlign");
                    break;
            }
        }
    }
}
