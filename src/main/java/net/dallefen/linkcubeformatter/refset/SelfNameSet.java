/*
 * Merges elements into this document keyed by their Self attribute. An element whose Self is
 * already registered is not copied again; a new one is deep-imported, placed after the last
 * element, and registered. Elements already in the document must be passed to add first so their
 * Self values count as known.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SelfNameSet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    private final HashMap<String, Element> nodes = new HashMap<String, Element>();
    private Node lastNode;

    public SelfNameSet(Document doc, String nodeName) {
        this.doc = doc;
        this.nodeName = nodeName;
    }

    public Element add(Element value) {
        lastNode = value;
        // Returns the element earlier stored under the same Self, or null.
        return nodes.put(value.getAttribute("Self"), value);
    }

    public Element get(String self) {
        return nodes.get(self);
    }

    public Element importNode(Element impNd) {
        String self = impNd.getAttribute("Self");
        Element nd = nodes.get(self);        
        if (nd == null) {
            nd = (Element)doc.importNode(impNd, true);
        
            Element rootNd = doc.getDocumentElement();
            if (lastNode == null) {
                // The first element goes at the RootChildren reference position for nodeName;
                // later ones follow the previous element.
                Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
                lastNode = rootNd.insertBefore(nd, refNd);
            } else {
                rootNd.insertBefore(nd, lastNode.getNextSibling());                
            }
            add(nd);            
        }

        // Returns the existing element when the Self is known, otherwise the new copy.
        return nd;
    }
}
