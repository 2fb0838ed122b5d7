/*
 * Deep-imports elements from another document and places each one directly after the previous
 * import. The first import goes at the RootChildren reference position for nodeName. No keys or
 * renames are kept, and get always returns null.
 */
package net.dallefen.linkcubeformatter.refset;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IndexSet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    private Node lastNode;

    public IndexSet(Document doc, String nodeName) {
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
        Element nd = (Element)doc.importNode(impNd, true);

        Element rootNd = doc.getDocumentElement();
        if (lastNode == null) {
            Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
            lastNode = rootNd.insertBefore(nd, refNd);
        } else {
            // A null next sibling makes insertBefore append at the end of the root.
            rootNd.insertBefore(nd, lastNode.getNextSibling());
        }
        add(nd);

        return nd;
    }
}
