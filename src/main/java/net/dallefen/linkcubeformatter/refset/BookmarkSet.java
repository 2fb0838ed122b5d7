/*
 * Copies bookmark elements from another DOM document into this one and gives each Bookmark in the
 * copy a new Destination value. It keeps the old-to-new pairs so that later references can be
 * translated with getNewDestination. get always returns null, so this set offers no keyed lookup.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.NodeAttrSetter;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BookmarkSet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    /**
     * This is the last element placed or registered. Each import goes directly after it, so
     * imported elements stay in one run in import order.
     */
    private Node lastNode;
    private final DestUpdater destUpdater = new DestUpdater();

    public BookmarkSet(Document doc, String nodeName) {
        this.doc = doc;
        this.nodeName = nodeName;
    }

    public Element add(Element value) {
        lastNode = value;
        return value;
    }

    public Element get(String self) {
        return null;
    }

    public Element importNode(Element impNd) {
        Element bmNd = (Element)doc.importNode(impNd, true);
        RootChildren.updateNodeAttribute(bmNd, destUpdater, true);

        Element rootNd = doc.getDocumentElement();
        // When nothing has been placed yet, the first import goes at the reference position that
        // RootChildren gives for nodeName.
        if (lastNode == null) {
            Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
            lastNode = rootNd.insertBefore(bmNd, refNd);
        } else {
            // If lastNode is the root's last child, its next sibling is null, and insertBefore
            // with a null reference appends at the end.
            rootNd.insertBefore(bmNd, lastNode.getNextSibling());
            
        }

        add(bmNd);

        return bmNd;
    }

    public String getNewDestination(String oldDestination) {
        return destUpdater.getNewDestination(oldDestination);
    }

    private class DestUpdater implements NodeAttrSetter {
        private final HashMap<String, String> destMap = new HashMap<String, String>();
        /**
         * The counter is shared by every importNode call on this set, so numbering carries on
         * across imports.
         */
        private int bmCount;

        public void updateAttr(Node node) {
            if (isMatch(node)) {
                setAttr(node);
            }
        }

        public String getNewDestination(String oldDestination) {
            return destMap.get(oldDestination);
        }

        private boolean isMatch(Node node) {
            return node.getNodeType() == Node.ELEMENT_NODE
                && node.getNodeName().equals("Bookmark");
        }

        private void setAttr(Node node) {
            Element bmNd = (Element)node;
            String oldDestination = bmNd.getAttribute("Destination");
            // The first Bookmark renamed becomes Bookmark-LC0 and the next becomes Bookmark-LC1.
            String newDestination = "Bookmark-LC" + bmCount;
            bmCount++;

            // A repeated old Destination overwrites the earlier entry, so a lookup returns the
            // latest name; an unseen one returns null.
            destMap.put(oldDestination, newDestination);
            bmNd.setAttribute("Destination", newDestination);            
        }
    }
}
