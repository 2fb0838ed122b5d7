/*
 * Sets an integer attribute on the enclosing ParagraphStyleRange, or on the Story if that is
 * reached first, rather than on the character range. An empty value removes the attribute, and a
 * non-integer value is ignored.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParaIntegerAttr implements CharacterAttr {
    private final String name;
    
    public ParaIntegerAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        element = getParaNode(element);
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            try {
                Integer.parseInt(value);
                element.setAttribute(name, value);
            } catch (NumberFormatException ex) {
            }
        }
    }

    /**
     * The climb starts at the given node itself, and the node must lie inside a
     * ParagraphStyleRange or Story, because the loop has no other stopping point.
     */
    private Element getParaNode(Node cnd) {
        Node node = cnd;
        String nm = node.getNodeName();
        while (!nm.equals("ParagraphStyleRange") && !nm.equals("Story")) {
            node = node.getParentNode();
            nm = node.getNodeName();
        }
        return (Element)node;
    }
}
