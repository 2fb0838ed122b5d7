/*
 * Collects, during a node traversal and in visit order, each Rectangle and TextFrame whose object
 * style lies under the データエリア group and whose name after the last "%3a" starts with コマ枠.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.List;

import net.dallefen.linkcubeformatter.dom.NodeHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VariableDataKomaFrameHandler implements NodeHandler {

	private final List<Element> variableKomaFrameList = new ArrayList<>();

	public VariableDataKomaFrameHandler() {
	}

	@Override
	public void startNode(Node node) {
		final String name = node.getNodeName();
		if (name.equals("Rectangle") || name.equals("TextFrame")) {
			Element elem = (Element) node;
			String objStyle = elem.getAttribute("AppliedObjectStyle");
			if (objStyle.startsWith("ObjectStyle/データエリア%3a")) {
				// Escaped separators become ":" so that lastIndexOf lands on the group separator,
				// not on one inside the style name.
				objStyle = objStyle.replace("\\%3a", ":");
				
				int idx = objStyle.lastIndexOf("%3a") + 3;
				if (objStyle.startsWith("コマ枠", idx)) {
					variableKomaFrameList.add(elem);
				}
			}
		}
	}

	@Override
	public void endNode(Node node) {
	}

	@Override
	public boolean isStopTraverse() {
		return false;
	}

	public List<Element> getVariableKomaFrameNodeList() {
		return variableKomaFrameList;
	}

}
