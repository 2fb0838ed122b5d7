/*
 * Merges styles from another document's root style group into this document's root style group of
 * the same kind, keyed by each style's Self. add indexes every style nested anywhere under an
 * existing root group; importNode copies only the styles whose Self is new, nesting each under
 * group elements derived from the colon-separated prefix of its Name. Static helpers locate or
 * create root groups and named subgroups and build Self values by escaping names.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.ArrayList;
import java.util.HashMap;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StyleSet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    private final HashMap<String, Element> nodes = new HashMap<String, Element>();
    /**
     * This holds the root style group of this document, set by add or created by importNode; new
     * styles are nested beneath it.
     */
    private Node lastNode;

    public StyleSet(Document doc, String nodeName) {
        this.doc = doc;
        this.nodeName = nodeName;
    }

    /**
     * rootStyGrp should be a Root…StyleGroup element, since getStyleGroupNode later strips four
     * characters from this node's tag name.
     */
    public Element add(Element rootStyGrp) {
        lastNode = rootStyGrp;
        ArrayList<Node> styleList = createStyleList(rootStyGrp);
        for (int i = 0; i < styleList.size(); i++) {
            Element nd = (Element)styleList.get(i);
            // Styles sharing a Self overwrite each other in the map, and the last one found is
            // kept.
            nodes.put(nd.getAttribute("Self"), nd);
        }

        return rootStyGrp;
    }

    public Element get(String self) {
        return nodes.get(self);
    }

    public Element importNode(Element rootStyGrp) {
        // When add was never called, an empty root group named nodeName with Self equal to
        // nodeName is created at the RootChildren reference position.
        if (lastNode == null) {
            Element rootNd = doc.getDocumentElement();
            Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
            Element nd = doc.createElement(nodeName);
            nd.setAttribute("Self", nodeName);
            rootNd.insertBefore(nd, refNd);
            lastNode = nd;
        }

        ArrayList<Node> styleList = createStyleList(rootStyGrp);
        for (int i = 0; i < styleList.size(); i++) {
            Element impStyNd = (Element)styleList.get(i);
            String self = impStyNd.getAttribute("Self");
            // A style whose Self is already indexed is skipped, so importing the same group twice
            // adds nothing.
            if (!nodes.containsKey(self)) {
                Element nd = (Element)doc.importNode(impStyNd, true);
                String name = nd.getAttribute("Name");
                // The group is chosen from the style's Name, so "Heads:Title" is placed in group
                // $ID/Heads under the root group.
                Node styGroupNd = getStyleGroupNode(doc, lastNode, name);
                styGroupNd.appendChild(nd);
                nodes.put(nd.getAttribute("Self"), nd);                
            }
        }
        
        // The result is always null.
        return null;
    }

    private ArrayList<Node> createStyleList(Node rootStyGrp) {
        ArrayList<Node> styles = new ArrayList<Node>();
        getStyles(rootStyGrp, styles);
        return styles;
    }


    /**
     * Depth-first in document order: an element whose tag ends in StyleGroup is descended into,
     * and one ending in Style is collected. A tag such as ParagraphStyleGroup ends in Group and
     * never matches the Style test.
     */
    private ArrayList<Node> getStyles(Node styGrp, ArrayList<Node> styles) {
        NodeList nds = styGrp.getChildNodes();
        for (int i = 0; i < nds.getLength(); i++) {
            Node node = nds.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String ndName = node.getNodeName();
                if (ndName.endsWith("StyleGroup")) {
                    getStyles(node, styles);
                } else if (ndName.endsWith("Style")) {
                    styles.add(node);
                }
            }
        }

        return styles;
    }

    public static String nameToSelf(String startStr, String nameValue) {
        // The percent sign is escaped before the colon so that the %3a produced for a colon is not
        // escaped again. For example, "a:b%" becomes "a%3ab%25".
        String self = nameValue.replace("%", "%25").replace(":", "%3a");
        return startStr + self;
    }

    public static Node getRootCharacterStyleGroup(Element root) {
        return
            RootChildren.getChildByTagName(root, "RootCharacterStyleGroup");
    }    

    public static Node getRootParagraphStyleGroup(Element root) {
        return
            RootChildren.getChildByTagName(root, "RootParagraphStyleGroup");
    }    

    /**
     * If the root has no RootCellStyleGroup, one is inserted at the RootChildren reference
     * position with Self rootCellSG and returned.
     */
    public static Node getRootCellStyleGroup(Element root) {
        Node result
            = RootChildren.getChildByTagName(root, "RootCellStyleGroup");
        if (result == null) {
            Node refNode
                = RootChildren.getInsertReferenceNode(root, "RootCellStyleGroup");
            result = RootChildren.insertRootChild(root,
                                                  "RootCellStyleGroup",
                                                  refNode);
            ((Element)result).setAttribute("Self", "rootCellSG");            
        }
        return result;
    }    

    /**
     * Works like getRootCellStyleGroup, except that a created group gets Self rootTableSG.
     */
    public static Node getRootTableStyleGroup(Element root) {
        Node result
            = RootChildren.getChildByTagName(root, "RootTableStyleGroup");
        if (result == null) {
            Node refNode
                = RootChildren.getInsertReferenceNode(root, "RootTableStyleGroup");
            result = RootChildren.insertRootChild(root,
                                                  "RootTableStyleGroup",
                                                  refNode);
            ((Element)result).setAttribute("Self", "rootTableSG");            
        }
        return result;
    }

    public static Node getRootObjectStyleGroup(Element root) {
        return
            RootChildren.getChildByTagName(root, "RootObjectStyleGroup");
    }

    public static Element getCharStyleGroup(Document doc, Node parent, String gName) {
        return getStyleGroup(doc, parent, "CharacterStyleGroup", gName);
    }

    public static Element getParagraphStyleGroup(Document doc, Node parent, String gName) {
        return getStyleGroup(doc, parent, "ParagraphStyleGroup", gName);
    }    

    public static Element getCellStyleGroup(Document doc, Node parent, String gName) {
        return getStyleGroup(doc, parent, "CellStyleGroup", gName);
    }    

    public static Element getObjectStyleGroup(Document doc, Node parent, String gName) {
        return getStyleGroup(doc, parent, "ObjectStyleGroup", gName);
    }    

    /**
     * Matches a direct child of type styleType whose Name equals "$ID/" plus gName. For example,
     * gName "Heads" seeks Name $ID/Heads; if none is found, it creates one with Self
     * CharacterStyleGroup/$ID/Heads for the character type.
     */
    private static Element getStyleGroup(Document doc, Node parent, String styleType, String gName) {
        Element csg;
        gName = "$ID/" + gName;
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE &&
                child.getNodeName().equals(styleType)) {
                csg = (Element)child;
                String name = csg.getAttribute("Name");
                if (gName.equals(name)) {
                    return csg;
                }
            }
        }     

        // no matching group under parent yet, so create it
        csg = doc.createElement(styleType);
        csg.setAttribute("Self", nameToSelf(styleType + "/", gName));
        csg.setAttribute("Name", gName);
        parent.appendChild(csg);
        
        return csg;       
    }

    public static Node getStyleGroupNode(Document doc,
                                         Node rootStyGrp,
                                         String styleName) {
        // strip the leading "Root" from the root group's tag name
        String styleType = rootStyGrp.getNodeName().substring(4);

        Node csg = rootStyGrp;
        int index;
        for (int fromIndex = 0;
             -1 < (index = styleName.indexOf(":", fromIndex));
             fromIndex = index + 1) {
            // a colon preceded by a backslash is escaped, and a leading colon opens no group
            if (0 < index && styleName.charAt(index - 1) != '\\') {
                String gName = styleName.substring(0, index);
                // Each group uses the whole prefix up to this colon, not just the last segment.
                // For "A:B:Body" under RootParagraphStyleGroup, the first group is $ID/A and the
                // second, inside it, is $ID/A:B with Self ParagraphStyleGroup/$ID/A%3aB.
                csg = getStyleGroup(doc, csg, styleType, gName);               
            }
        }
        
        // A style name with no unescaped colon after its first character stays in the root group
        // itself.
        return csg;
    }
}
