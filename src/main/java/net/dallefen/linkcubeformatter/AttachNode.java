/*
 * Counts references to a node that must hang under the document, so the node leaves the tree only
 * when the last holder lets go.
 */
package net.dallefen.linkcubeformatter;

import org.w3c.dom.Node;

/**
 * 必ずDocumentNodeにぶら下がるべきノードの参照数をカウントするためのクラス
 * 
 */
public class AttachNode {

	private String type;
	private Node node;
	private int count = 1;

	public AttachNode(String type, Node node, int count) {
		this.type = type;
		this.node = node;
		this.count = count;
	}

	public AttachNode(String type, Node node) {
		this(type, node, 1);
	}

	public String getType() {
		return this.type;
	}

	public Node getNode() {
		return this.node;
	}

	/**
	 * E.g. with count 2, the first call leaves 1; the second detaches the node, and its parent too
	 * if Group.isEmptyGroupNode reports that parent empty.
	 */
	public void remove() {
		count --;

		if (count < 1) {
			Node parent = node.getParentNode();
			if (parent != null) {
				parent.removeChild(node);
				if (Group.isEmptyGroupNode(parent)) {
					Node ppNd = parent.getParentNode();
					if (ppNd != null)
						ppNd.removeChild(parent);
				}
			}
		}

	}
}
