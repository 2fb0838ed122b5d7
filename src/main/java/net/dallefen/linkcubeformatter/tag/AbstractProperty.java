/*
 * Writes one named property element under the Properties child of a single element. Unlike the
 * paragraph variant, it does not propagate the value to sibling elements. It finds the first
 * element child, and if that child is not named Properties it inserts a new Properties element in
 * front of it. It then updates the first child carrying the property name, removes it when the
 * value is empty, or appends a new one. Subclasses fill the property element through setAttrValue.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Propertiesを持つCharacterAttr.
 */
public abstract class AbstractProperty implements CharacterAttr {

    private final String name;

    public AbstractProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        Document doc = idmsDoc.getDocument();
        Node propNode = null;
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                propNode = node;
                break;
            }
        }

        if (propNode == null) {
            propNode = element.appendChild(doc.createElement("Properties"));
        } else {
            String pname = propNode.getNodeName();
            if (!pname.equals("Properties")) {
                propNode = element.insertBefore(doc.createElement("Properties"), propNode);
            }
        }

        NodeList childNodes = propNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            // Only the first match is handled, and the method returns right after it. Any
            // duplicate property elements with the same name are left unchanged.
            if (node.getNodeName().equals(name)) {
                if (value.equals("")) {
                    setAttrNullValue(idmsDoc, (Element) node, value);
                } else {
                    setAttrValue(idmsDoc, (Element) node, value);
                }
                return;
            }
        }

        createAttrValue(idmsDoc, propNode, name, value);
    }

    public abstract void setAttrValue(IdmsDocument idmsDoc, Element node, String value);

    public void setAttrNullValue(IdmsDocument idmsDoc, Element node, String value) {
        Node propNode = node.getParentNode();
        propNode.removeChild(node);
    }

    public void createAttrValue(IdmsDocument idmsDoc, Node propNode, String name, String value) {
        // An empty value means there is nothing to clear, so no element is created.
        if (!value.equals("")) {
            Element node = idmsDoc.getDocument().createElement(name);
            propNode.appendChild(node);
            setAttrValue(idmsDoc, node, value);
        }
    }
}
