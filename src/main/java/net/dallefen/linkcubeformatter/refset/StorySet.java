/*
 * Copies story elements into this document, giving each Story a new Self of the form story plus a
 * counter and recording old-to-new pairs for getNewSelf. Imports are placed one after another
 * after the last placed element. Static helpers look up a Story by Self, test for and collect
 * TextFrame or TextPath content, walk ancestors to the enclosing style range or Story, and find
 * where an AnchoredObjectSetting child sits or should go.
 */
package net.dallefen.linkcubeformatter.refset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.dallefen.linkcubeformatter.AbstractElementHandler;
import net.dallefen.linkcubeformatter.NodeCondition;
import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StorySet implements ReferenceSet {
    private final Document doc;
    private final String nodeName;
    private final HashMap<String, String> selfMap
        = new HashMap<String, String>();
    private Node lastNode;
    /**
     * The count advances on every import, including non-Story elements, so numbers can skip: a
     * Story, another element, then a Story get story0 and story2.
     */
    private int selfCount;

    public StorySet(Document doc, String nodeName) {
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
        String oldSelf = impNd.getAttribute("Self");
        String newSelf = "story" + selfCount;
        selfCount++;

        Element nd = (Element)doc.importNode(impNd, true);
        // Only a Story element is renamed and mapped; any other element is inserted with its Self
        // unchanged and gets no mapping.
        if (nd.getNodeName().equals("Story")) {
            selfMap.put(oldSelf, newSelf);
            nd.setAttribute("Self", newSelf);
        }

        Element rootNd = doc.getDocumentElement();
        if (lastNode == null) {
            // The first import goes at the RootChildren reference position for nodeName; later
            // ones follow lastNode, and a null next sibling appends at the end.
            Node refNd = RootChildren.getInsertReferenceNode(rootNd, nodeName);
            lastNode = rootNd.insertBefore(nd, refNd);
        } else {
            rootNd.insertBefore(nd, lastNode.getNextSibling());
            
        }

        add(nd);

        return nd;
    }

    public String getNewSelf(String oldSelf) {
        return selfMap.get(oldSelf);
    }

    /**
     * Builds a condition that matches a Story element whose Self equals storySelf, and hands it
     * with the document element to RootChildren.findNode.
     */
    public static Node getStoryBySelf(Document doc, final String storySelf) {
        NodeCondition cond = new NodeCondition() {
                public boolean isMatch(Node node) {
                    if (node.getNodeType() == Node.ELEMENT_NODE &&
                        node.getNodeName().equals("Story")) {
                        return storySelf.equals(((Element)node)
                                                .getAttribute("Self"));
                    }
                    return false;
                }
            };

        Element rootElem = doc.getDocumentElement();
        return RootChildren.findNode(rootElem, cond, false);        
    }

    /**
     * The handler records the first TextFrame or TextPath element met while traversing storyNd and
     * stops the traversal there, so the result is true once such an element is found.
     */
    public static boolean hasAnchorTextFrame(Node storyNd) {
        AbstractElementHandler hd = new AbstractElementHandler() {
                public void startNode(Node node) {
                    String nm = node.getNodeName();
                    if (nm.equals("TextFrame") || nm.equals("TextPath")) {
                        resultNode = (Element)node;
                        stopTraverse = true;
                    }
                }
            };
        NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, hd);

        return hd.getResultNode() != null;
    }

    /**
     * Recursive: collects the non-empty ParentStory values of the TextFrame and TextPath elements
     * in storyNd, then adds the stories anchored inside each of those. For example, if story A
     * holds a frame of story B and B holds a frame of story C, the result is {B, C}.
     */
    public static Set<String> getAnchorStories(Node storyNd) {
        StorySelfSetHandler handler = new StorySelfSetHandler();
        NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, handler);

        Set<String> set = handler.storySelfSet;
        Set<String> ancStorySet = new HashSet<String>();
        Document doc = storyNd.getOwnerDocument();
        for (String sSelf : set) {
            ancStorySet.addAll(getAnchorStories(getStoryBySelf(doc, sSelf)));
        }
        // The nested results are merged only after iterating, because adding to set while the
        // for-each loop runs over it would fail.
        set.addAll(ancStorySet);
        return set;
    }

    /**
     * Walks up from the parent until it meets a CharacterStyleRange, ParagraphStyleRange or Story
     * element. It returns false if it runs out of ancestors without finding one.
     */
    public static boolean isAnchorNode(Node cnd) {
        Node node = cnd.getParentNode();
        String nm = node.getNodeName();
        while (!nm.equals("CharacterStyleRange") &&
               !nm.equals("ParagraphStyleRange") &&
               !nm.equals("Story")) {
            node = node.getParentNode();
            if (node == null) {
                return false;
            }
            nm = node.getNodeName();
        }
        return true;
    }

    /**
     * Checks only the direct parent, whereas isAnchorNode checks any ancestor; cnd must have a
     * parent.
     */
    public static boolean isSimpleAnchorNode(Node cnd) {
        Node node = cnd.getParentNode();
        String nm = node.getNodeName();
        return nm.equals("CharacterStyleRange") ||
            nm.equals("ParagraphStyleRange") ||
            nm.equals("Story");
    }

    /**
     * Returns the first direct AnchoredObjectSetting child element, or null if there is none.
     */
    public static Node getAnchoredObjectSetting(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node nd = nodes.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                String ndName = nd.getNodeName();
                if (ndName.equals("AnchoredObjectSetting")) {
                    return nd;
                }
            }
        }

        return null;
    }

    /**
     * Finds the last direct child among the listed names and returns its next sibling, so a new
     * AnchoredObjectSetting lands after all of them. For example, with children Properties,
     * TextFramePreference and PathGeometry, the result is PathGeometry; with none of the listed
     * names present, the result is the first child.
     */
    public static Node getAnchoredObjectSettingInsertRef(Node node) {
        Node refNd = null;
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node nd = nodes.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                String nm = nd.getNodeName();
                if (nm.equals("Properties") ||
                    nm.equals("TextPath") ||
                    nm.equals("GridDataInformation") ||
                    nm.equals("TransparencySetting") ||
                    nm.equals("StrokeTransparencySetting") ||
                    nm.equals("FillTransparencySetting") ||
                    nm.equals("ContentTransparencySetting") ||
                    nm.equals("TextFramePreference")) {
                    refNd = nd;
                }
            }
        }

        if (refNd == null) {
            return node.getFirstChild();
        }
        return refNd.getNextSibling();
    }

    /**
     * Returns the nearest Story ancestor of cnd. One must exist, because the loop never checks for
     * a null parent.
     */
    public static Element getStoryNode(Node cnd) {
        Node node = cnd.getParentNode();
        String nm = node.getNodeName();
        while (!nm.equals("Story")) {
            node = node.getParentNode();
            nm = node.getNodeName();
        }
        return (Element)node;
    }

    /**
     * Gathers the non-empty ParentStory values of the TextFrame and TextPath elements reached by
     * the traversal; a missing attribute reads as the empty string and is skipped.
     */
    private static class StorySelfSetHandler extends AbstractElementHandler {
        private Set<String> storySelfSet = new HashSet<String>();

        @Override
        public void startNode(Node node) {
            String nm = node.getNodeName();
            if (nm.equals("TextFrame") || nm.equals("TextPath")) {
                Element elem = (Element)node;
                String parentStory = elem.getAttribute("ParentStory");
                if (!parentStory.equals("")) {
                    storySelfSet.add(parentStory);
                }
            }
        }
    }
}
