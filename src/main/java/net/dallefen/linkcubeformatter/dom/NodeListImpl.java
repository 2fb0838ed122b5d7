package net.dallefen.linkcubeformatter.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListImpl implements NodeList {

	private final NodeList ndList;
	
	public NodeListImpl(NodeList ndList) {
		this.ndList = ndList;
	}
	
	@Override
	public Node item(int index) {
		// Every call returns a new NodeImpl, so two calls for the same index give distinct
		// objects. An index out of range gives null, as the wrapped list does.
		Node item = this.ndList.item(index);
		return item == null ? null : new NodeImpl(item);
	}

	@Override
	public int getLength() {
		return this.ndList.getLength();
	}

}
