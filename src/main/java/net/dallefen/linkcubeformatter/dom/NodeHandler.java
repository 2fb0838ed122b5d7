/*
 * Callbacks run before and after a node's children; isStopTraverse, checked after each callback,
 * ends the traversal.
 */
package net.dallefen.linkcubeformatter.dom;

import org.w3c.dom.Node;

public interface NodeHandler {
	public void startNode(Node n);
	public void endNode(Node n);
	public boolean isStopTraverse();
}
