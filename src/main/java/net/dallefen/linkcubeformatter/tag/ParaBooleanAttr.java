/*
 * Applies a boolean setting to a character range and to following CharacterStyleRange siblings, up
 * to and including the first one that contains a Br element. A value of 1 becomes true, empty
 * removes the attribute, and any other value becomes false.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParaBooleanAttr implements CharacterAttr {
    private final String name;
    
    public ParaBooleanAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        setAttr(element, value);
        // If the starting element already holds a Br, only that element is changed. Non-element
        // siblings and elements with other names are passed over without ending the walk.
        Node nextNd = hasBrNode(element) ? null : element.getNextSibling();
        while (nextNd != null) {
            if (nextNd.getNodeType() == Node.ELEMENT_NODE) {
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
        } else if (value.equals("1")) {
            element.setAttribute(name, "true");
        } else {
            element.setAttribute(name, "false");
        }
    }
}
