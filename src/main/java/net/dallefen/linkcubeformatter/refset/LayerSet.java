/*
 * Merges Layer elements into this document by Name, giving each newly imported layer a Self of the
 * form layer plus a counter. It records how each source Self maps to a Self in this document,
 * whether the layer was new or already present. getNewSelf returns that mapping, and null for an
 * unknown Self.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LayerSet implements ReferenceSet {
    private final Document doc;
    private final HashMap<String, Element> lays = new HashMap<String, Element>();
    private final HashMap<String, String> selfMap
        = new HashMap<String, String>();
    /**
     * Unlike the other sets, this one has no fallback position, so add must have registered at
     * least one layer before a new layer is imported; otherwise the insert dereferences null.
     */
    private Node lastLayer;
    private int selfCount;

    public LayerSet(Document doc) {
        this.doc = doc;
    }

    public Element add(Element value) {
        lastLayer = value;
        return lays.put(value.getAttribute("Name"), value);
    }

    public Element get(String name) {
        return lays.get(name);
    }

    public Element importNode(Element layerNode) {
        String oldSelf = layerNode.getAttribute("Self");
        String name = layerNode.getAttribute("Name");
        Element layNd = lays.get(name);
        if (layNd == null) {
            layNd = (Element)doc.importNode(layerNode, true);
            // The first new layer becomes layer0 and the next layer1; reused layers do not advance
            // the count.
            String newSelf = "layer" + selfCount;
            selfCount++;
            layNd.setAttribute("Self", newSelf);

            Element rootNd = doc.getDocumentElement();
            rootNd.insertBefore(layNd, lastLayer.getNextSibling());

            add(layNd);

            selfMap.put(oldSelf, newSelf);            
        } else {
            // A layer whose Name already exists is not copied, and its source Self is pointed at
            // the existing layer's Self.
            selfMap.put(oldSelf, layNd.getAttribute("Self"));
        }

        return layNd;
    }

    public String getNewSelf(String oldSelf) {
        return selfMap.get(oldSelf);
    }
}
