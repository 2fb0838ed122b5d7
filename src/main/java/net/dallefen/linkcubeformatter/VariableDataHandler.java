/*
 * Collects, during a node traversal, the TextFrame and Table elements whose applied style lies
 * under the データエリア group, sorting them into three lists by the style name after the last "%3a".
 * Only startNode does work, the traversal is never asked to stop, and the getters return the
 * internal lists themselves.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.List;

import net.dallefen.linkcubeformatter.dom.NodeHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VariableDataHandler implements NodeHandler {

	private final List<Element> variableRowTableList = new ArrayList<>();
	private final List<Element> variableTextFrameList = new ArrayList<>();
	private final List<Element> mergeTextFrameList = new ArrayList<>();

	public VariableDataHandler() {
	}

	@Override
	public void startNode(Node node) {
		final String name = node.getNodeName();
		switch (name) {
			case "TextFrame": {
				Element elem = (Element) node;
				String objStyle = elem.getAttribute("AppliedObjectStyle");
				if (objStyle.startsWith("ObjectStyle/データエリア%3a")) {
					// Escaped separators (a backslash before %3a) become ":" first, so lastIndexOf
					// finds the real group separator; "ObjectStyle/データエリア%3a増減テキスト" puts idx at
					// the start of "増減テキスト".
					objStyle = objStyle.replace("\\%3a", ":");
					
					int idx = objStyle.lastIndexOf("%3a") + 3;
					if (objStyle.startsWith("増減テキスト", idx)) {
						// Only the first frame of a threaded chain is kept, so each chain is
						// listed once.
						if (isFirstTextFrame(elem)) {
							variableTextFrameList.add(elem);
						}
					}
					else if (objStyle.startsWith("統合テキスト", idx)) {
						if (isFirstTextFrame(elem)) {
							mergeTextFrameList.add(elem);
						}
					}
				}
				break;
			}
			case "Table": {
				Element elem = (Element) node;
				String style = elem.getAttribute("AppliedTableStyle");
				if (style.startsWith("TableStyle/データエリア%3a")) {
					style = style.replace("\\%3a", ":");
					
					int idx = style.lastIndexOf("%3a") + 3;
					if (style.startsWith("増減行", idx)) {
						variableRowTableList.add(elem);
					}
				}
				break;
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

	public List<Element> getVariableRowTableNodeList() {
		return variableRowTableList;
	}

	public List<Element> getVariableTextFrameNodeList() {
		return variableTextFrameList;
	}

	public List<Element> getMergeTextFrameNodeList() {
		return mergeTextFrameList;
	}
	
	/**
	 * True when PreviousTextFrame is absent (getAttribute gives "") or equals "n".
	 */
	private boolean isFirstTextFrame(Element elem) {
		String preTf = elem.getAttribute("PreviousTextFrame");
		return preTf.equals("") || preTf.equals("n");
	}
}
