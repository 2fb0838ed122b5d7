/*
 * Decides for each node whether traversal passes it to a handler; a SKIP result still lets
 * traversal reach the node's children.
 */
package net.dallefen.linkcubeformatter.dom;

import org.w3c.dom.Node;

public interface NodeCtrFilter {
	public enum FilterResult {
		ACCEPT, SKIP;
	}
	
	public FilterResult acceptNode(Node n);
}
