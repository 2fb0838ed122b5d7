/*
 * Copies hyperlink elements from another document into this one and gives each Hyperlink in the
 * copy a new Source value of the form Hyperlink-LC plus a counter. The old-to-new pairs can be
 * read back through getNewValue. Imports are placed one after another after the last placed
 * element, and get always returns null.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.NodeAttrSetter;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HyperlinkSet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    /**
     * Each import is inserted right after this node, then add makes the import the new one.
     */
    private Node lastNode;
    private final SourceUpdater updater = new SourceUpdater();

    public HyperlinkSet(Document doc, String nodeName) {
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
        Element newNd = (Element)doc.importNode(impNd, true);
        // The copy is passed with the updater to RootChildren.updateNodeAttribute, which is how
        // matching Hyperlink elements reach setAttr.
        RootChildren.updateNodeAttribute(newNd, updater, false);

        Element rootNd = doc.getDocumentElement();
        if (lastNode == null) {
            Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
            lastNode = rootNd.insertBefore(newNd, refNd);
        } else {
            // A null next sibling, when lastNode is the last child, makes insertBefore append at
            // the end.
            rootNd.insertBefore(newNd, lastNode.getNextSibling());
        }
        add(newNd);

        return newNd;
    }

    public String getNewValue(String oldValue) {
        return updater.getNewValue(oldValue);
    }

    private class SourceUpdater implements NodeAttrSetter {
        private final HashMap<String, String> oldNewMap
            = new HashMap<String, String>();
        /**
         * The count is shared across all imports on this set: the first Hyperlink becomes
         * Hyperlink-LC0, the second Hyperlink-LC1.
         */
        private int count;

        public void updateAttr(Node node) {
            if (isMatch(node)) {
                setAttr(node);
            }
        }

        public String getNewValue(String oldValue) {
            return oldNewMap.get(oldValue);
        }

        private boolean isMatch(Node node) {
            return node.getNodeType() == Node.ELEMENT_NODE
                && node.getNodeName().equals("Hyperlink");
        }

        private void setAttr(Node node) {
            Element elem = (Element)node;
            String oldValue = elem.getAttribute("Source");
            String newValue = "Hyperlink-LC" + count;
            count++;

            // A repeated old Source keeps only the latest new value; getNewValue returns null for
            // a Source never seen.
            oldNewMap.put(oldValue, newValue);
            elem.setAttribute("Source", newValue);
        }
    }
}
