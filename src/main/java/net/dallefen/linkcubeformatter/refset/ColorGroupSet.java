/*
 * Merges ColorGroup elements from another document into this one, matching them by their Name
 * attribute. A group with an unknown Name is deep-imported and placed after the last group; a
 * known group instead gains only the ColorGroupSwatch children whose SwatchItemRef it lacks.
 * Groups already in the document must be registered through add first, or their copies are
 * inserted again as duplicates.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColorGroupSet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    private final HashMap<String, Element> nodes = new HashMap<String, Element>();
    /**
     * This is the insertion point for new groups; add moves it, so the groups keep their import
     * order.
     */
    private Node lastNode;

    public ColorGroupSet(Document doc, String nodeName) {
        this.doc = doc;
        this.nodeName = nodeName;
    }

    public Element add(Element value) {
        lastNode = value;
        // Returns the element earlier stored under the same Name, or null; a duplicate Name
        // replaces the older entry in the map, though not in the document.
        return nodes.put(value.getAttribute("Name"), value);
    }

    public Element get(String name) {
        return nodes.get(name);
    }

    public Element importNode(Element impNd) {
        String name = impNd.getAttribute("Name");
        Element nd = nodes.get(name);        
        if (nd == null) {
            nd = (Element)doc.importNode(impNd, true);
        
            Element rootNd = doc.getDocumentElement();
            if (lastNode == null) {
                // With no group placed or registered yet, the new group goes at the RootChildren
                // reference position for nodeName.
                Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
                lastNode = rootNd.insertBefore(nd, refNd);
            } else {
                rootNd.insertBefore(nd, lastNode.getNextSibling());                
            }
            add(nd);            
        } else {
            // The existing SwatchItemRefs are gathered once, before the loop over the imported
            // children.
            Set<String> swatchSet = createColorGroupSwatchSet(nd);
            NodeList childNodes = impNd.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE &&
                    child.getNodeName().equals("ColorGroupSwatch")) {
                    Element grpSw = (Element)child;
                    String swRef = grpSw.getAttribute("SwatchItemRef");
                    if (!swatchSet.contains(swRef)) {
                        // A shallow import copies the ColorGroupSwatch element and its attributes
                        // but none of its children, and appends it after the group's current
                        // children.
                        nd.appendChild(doc.importNode(grpSw, false));                        
                    }
                }
            }            
        }

        // Returns the newly inserted group, or the existing group after the merge.
        return nd;
    }

    /**
     * Collects the SwatchItemRef of each direct ColorGroupSwatch child; a child without that
     * attribute contributes the empty string.
     */
    private Set<String> createColorGroupSwatchSet(Node cGrpNd) {
        Set<String> set = new HashSet<String>();

        NodeList childNodes = cGrpNd.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE &&
                child.getNodeName().equals("ColorGroupSwatch")) {
                Element grpSw = (Element)child;
                set.add(grpSw.getAttribute("SwatchItemRef"));
            }
        }

        return set;
    }
}
