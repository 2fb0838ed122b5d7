/*
 * Collects data connection names (the style name after the last "%3a" in the データ接続 group) from
 * paragraph, character, object and table styles, in the order they are first seen. It sets the
 * stop flag once any name appears a second time. A TextFrame without such a style is followed into
 * its parent story by a nested traversal with this same handler, so names found there join the
 * same set.
 */
package net.dallefen.linkcubeformatter;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeHandler;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.refset.StorySet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VariableLinkNameHandler implements NodeHandler {

	private final Set<String> nameSet = new LinkedHashSet<>();	// データ接続名Set
	/**
	 * Depth of nested story traversals; Br nodes are recorded only at depth 0.
	 */
	private int level;
	/**
	 * Reset to null whenever a new name is added, so it is non-null only when a top-level Br came
	 * after the latest new name.
	 */
	private Node markBr;

	private boolean stopTraverse = false;
	
	public VariableLinkNameHandler() {
	}

	@Override
	public void startNode(Node node) {
		final String nm = node.getNodeName();
		
		if (nm.equals("CharacterStyleRange") || nm.equals("ParagraphStyleRange")) {
			Element elem = (Element)node;
			String psty = elem.getAttribute("AppliedParagraphStyle");
			String csty = elem.getAttribute("AppliedCharacterStyle");
			// The paragraph style and the character style of one range are both checked, so a
			// single range can add two names; "ParagraphStyle/データ接続%3aX" yields "X".
			if (psty.startsWith("ParagraphStyle/データ接続%3a")) {
				psty = psty.replace("\\%3a", ":");
				String itemName = psty.substring(psty.lastIndexOf("%3a") + 3);
				if (nameSet.contains(itemName)) {
					stopTraverse = true;
				}
				else {
					nameSet.add(itemName);
					markBr = null;
				}
			}
			if (csty.startsWith("CharacterStyle/データ接続%3a")) {
				csty = csty.replace("\\%3a", ":");
				String itemName = csty.substring(csty.lastIndexOf("%3a") + 3);
				if (nameSet.contains(itemName)) {
					stopTraverse = true;
				}
				else {
					nameSet.add(itemName);
					markBr = null;
				}
			}
		}
		else if (StoryHandler.isImageFrame(nm) || nm.equals("Group")) {
			Element elem = (Element)node;
			String osty = elem.getAttribute("AppliedObjectStyle");
			if (osty.startsWith("ObjectStyle/データ接続%3a")) {
				osty = osty.replace("\\%3a", ":");
				String itemName = osty.substring(osty.lastIndexOf("%3a") + 3);
				if (nameSet.contains(itemName)) {
					stopTraverse = true;
				}
				else {
					nameSet.add(itemName);
					markBr = null;
				}
			}
		}
		else if (nm.equals("TextFrame")) {
			Element elem = (Element)node;
			String osty = elem.getAttribute("AppliedObjectStyle");
			if (osty.startsWith("ObjectStyle/データ接続%3a")) {
				osty = osty.replace("\\%3a", ":");
				String itemName = osty.substring(osty.lastIndexOf("%3a") + 3);
				if (nameSet.contains(itemName)) {
					stopTraverse = true;
				}
				else {
					nameSet.add(itemName);
					markBr = null;
				}
			}
			else {
				String storySelf = elem.getAttribute("ParentStory");
				if (!storySelf.equals("")) {
					Node storyNd = StorySet.getStoryBySelf(node.getOwnerDocument(), storySelf);
					// The nested traversal shares nameSet, markBr and stopTraverse with the outer
					// one; raising level around it keeps its Br nodes from being recorded.
					level ++;
					NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, this);
					level --;
				}
			}
		}
		else if (nm.equals("Table")) {
			Element elem = (Element)node;
			String tsty = elem.getAttribute("AppliedTableStyle");
			if (tsty.startsWith("TableStyle/データ接続%3a")) {
				tsty = tsty.replace("\\%3a", ":");
				String itemName = tsty.substring(tsty.lastIndexOf("%3a") + 3);
				if (nameSet.contains(itemName)) {
					stopTraverse = true;
				}
				else {
					nameSet.add(itemName);
					markBr = null;
				}
			}
		}
		else if (nm.equals("Br")) {
			if(level == 0) {
				this.markBr = node;
			}
		}
	}

	@Override
	public void endNode(Node node) {
	}
	
	@Override
	public boolean isStopTraverse() {
		return stopTraverse;
	}

	public Set<String> getLinkNameSet() {
		return nameSet;
	}

	public Node getMarkBr() {
		return markBr;
	}
}
