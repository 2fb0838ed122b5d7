/*
 * Writes one named property element under the Properties child of the given element, then repeats
 * the same write on the following sibling CharacterStyleRange elements. The repetition stops after
 * the first one that contains a Br element. buildDom only decides which elements receive the
 * value, and setProps does the work on each of them. setProps finds the Properties element or
 * inserts it, then updates, removes or creates the named child. Subclasses supply setAttrValue,
 * which fills a property element from the string value.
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
public abstract class AbstractParaProperty implements CharacterAttr {

    private final String name;

    public AbstractParaProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        setProps(idmsDoc, element, value);

        // 後続のCharacterStyleRangeにも、Brを含むものまで同じ値を設定する
        Node nextNd = hasBrNode(element) ? null : element.getNextSibling();
        while (nextNd != null) {
            // Text nodes and elements with other names are skipped, and they do not end the walk.
            // Only a CharacterStyleRange that holds a Br ends it.
            if (nextNd.getNodeType() == Node.ELEMENT_NODE
                    && nextNd.getNodeName().equals("CharacterStyleRange")) {
                setProps(idmsDoc, (Element) nextNd, value);
                if (hasBrNode(nextNd)) {
                    return;
                }
            }
            nextNd = nextNd.getNextSibling();
        }
    }

    private void setProps(IdmsDocument idmsDoc, Element element, String value) {
        Document doc = idmsDoc.getDocument();
        Node propNode = null;
        NodeList nodes = element.getChildNodes();
        // Only the first element child is examined. A Properties element found later among the
        // children is not reused, and a new one is inserted at the front instead.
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

        // Only the first child with the matching name is changed. An empty value deletes that
        // child, and any other value rewrites it in place.
        NodeList childNodes = propNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeName().equals(name)) {
                if (value.equals("")) {
                    setAttrNullValue(idmsDoc, (Element) node, value);
                } else {
                    setAttrValue(idmsDoc, (Element) node, value);
                }
                return;
            }
        }

        // Reached when no child matches. With an empty value, createAttrValue adds nothing, so
        // clearing an absent property is a no-op.
        createAttrValue(idmsDoc, propNode, name, value);
    }

    private boolean hasBrNode(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node cnd = nodes.item(i);
            if (cnd.getNodeType() == Node.ELEMENT_NODE && cnd.getNodeName().equals("Br")) {
                return true;
            }
        }
        return false;
    }

    public abstract void setAttrValue(IdmsDocument idmsDoc, Element node, String value);

    /**
     * The value argument is unused. The property element is detached from its parent Properties
     * element, which itself is left in place even if it becomes empty.
     */
    public void setAttrNullValue(IdmsDocument idmsDoc, Element node, String value) {
        Node propNode = node.getParentNode();
        propNode.removeChild(node);
    }

    public void createAttrValue(IdmsDocument idmsDoc, Node propNode, String name, String value) {
        if (!value.equals("")) {
            Element node = idmsDoc.getDocument().createElement(name);
            propNode.appendChild(node);
            setAttrValue(idmsDoc, node, value);
        }
    }
}
