/*
 * Writes a plain number to an attribute on a character range and on following CharacterStyleRange
 * siblings, stopping after the first sibling that contains a Br. The walk is skipped when the
 * starting element has a Br itself. An empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParaDoubleAttr implements CharacterAttr {
    private final String name;

    public ParaDoubleAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        setAttr(element, value);
        Node nextNd = hasBrNode(element) ? null : element.getNextSibling();
        while (nextNd != null) {
            if (nextNd.getNodeType() == Node.ELEMENT_NODE) {
                // Text and other nodes between ranges are skipped without stopping the walk.
                if (nextNd.getNodeName().equals("CharacterStyleRange")) {
                    setAttr((Element)nextNd, value);
                    if (hasBrNode(nextNd)) {
                        break;
                    }
                }
            }
            nextNd = nextNd.getNextSibling();
        }
    }

    private boolean hasBrNode(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node cnd = nodes.item(i);
            if (cnd.getNodeType() == Node.ELEMENT_NODE) {
                if (cnd.getNodeName().equals("Br")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setAttr(Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            try {
                // The value is only checked, not reformatted, so "1.50" is stored as 1.50. A
                // non-numeric value leaves that element's attribute unchanged, and the walk
                // continues.
                Double.parseDouble(value);
                element.setAttribute(name, value);
            } catch (NumberFormatException ex) {
            }
        }
    }
}
