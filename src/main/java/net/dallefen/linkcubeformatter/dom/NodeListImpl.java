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
		// objects.
		return new NodeImpl(this.ndList.item(index));
	}

	@Override
	public int getLength() {
		return this.ndList.getLength();
	}

}
