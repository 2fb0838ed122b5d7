/*
 * Finds the page objects an object-level attribute should apply to. A TextFrame or Rectangle
 * element is its own target. For any other element, the code finds its enclosing Story and then
 * collects the TextFrame and TextPath elements whose ParentStory equals that story's Self. Spreads
 * are searched first and Story elements second.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.ArrayList;
import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.NodeCondition;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * オブジェクト属性
 *
 */
public class ObjectAttr {

	public static List<Node> getTargetObjectList(IdmsDocument idmsDoc, Element element) {
		String nm = element.getNodeName();
		if(!nm.equals("TextFrame") && !nm.equals("Rectangle")) {
			// A non-frame element must lie inside a Story, because getStoryNode only stops at one.
			Element storyNd = getStoryNode(element);
			final String storySelf = storyNd.getAttribute("Self");
			NodeCondition cond = new NodeCondition() {
				@Override
				public boolean isMatch(Node node) {
					if(node.getNodeType() == Node.ELEMENT_NODE) {
						String nm = node.getNodeName();
						if(nm.equals("TextFrame") || nm.equals("TextPath")) {
							String pStory = ((Element)node).getAttribute("ParentStory");
							return storySelf.equals(pStory);
						}
					}
					return false;
				}
			};
			// 見開き内に含まれるオブジェクト取得
			for(int i = 0; i < idmsDoc.sizeOfSpread(); i++) {
				Node spreadNd = idmsDoc.getSpreadNode(i);
				List<Node> ndList = RootChildren.findNodeList(spreadNd, cond, true);
				if(!ndList.isEmpty()) {
					return ndList;
				}
			}

			// ストーリー内に含まれるオブジェクト取得
			Element rootNd = idmsDoc.getDocument().getDocumentElement();
			List<Node> storyNodeList = RootChildren.findNodeList(rootNd,
					new NodeCondition() {
						@Override
						public boolean isMatch(Node node) {
							return (node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("Story"));
						}
					}, false);
			// Story contents are searched only after no spread produced a match, and again the
			// first non-empty result is returned.
			for(int i = 0; i < storyNodeList.size(); i++) {
				List<Node> ndList = RootChildren.findNodeList(storyNodeList.get(i), cond, true);
				if(!ndList.isEmpty()) {
					return ndList;
				}
			}
			// With no linked frame anywhere, callers get an empty list and make no change.
			return new ArrayList<Node>();
		} else {
			ArrayList<Node> list = new ArrayList<Node>();
			list.add(element);
			return list;
		}
	}

	/**
	 * Starts from the parent, so a Story passed in is not returned as itself. The node must have a
	 * Story ancestor, because the loop has no other exit.
	 */
	public static Element getStoryNode(Node cnd) {
		Node node = cnd.getParentNode();
		String nm = node.getNodeName();
		while(!nm.equals("Story")) {
			node = node.getParentNode();
			nm = node.getNodeName();
		}
		return (Element)node;
	}
}
