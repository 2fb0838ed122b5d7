/*
 * Walks DOM trees depth first and, for each node the filter accepts, calls the handler's startNode
 * before the node's descendants and endNode after them. The Node form visits the node and all its
 * descendants, while the NodeList form visits the listed nodes and reaches their descendants only
 * when deep is set. The private walkers return false once the handler asks to stop, and each level
 * of the recursion then returns at once. traverseSpreadAndStory runs this over the children of a
 * node's Spread and Story child elements.
 */
package net.dallefen.linkcubeformatter.dom;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeTraversal {
	public static void traverse(Node node, NodeCtrFilter filter, NodeHandler handler) {
		_traverse(node, filter, handler);
	}
	
	public static void traverse(NodeList nodes, NodeCtrFilter filter, NodeHandler handler, boolean deep) {
		_traverse(nodes, filter, handler, deep);
	}
	
	public static NodeHandler traverseSpreadAndStory(Node node, NodeHandler handler, boolean deep) {
		Set<String> nameSet = new HashSet<>(); 
		nameSet.add("Spread");
		nameSet.add("Story");
		return traverseNodeNameSet(node, nameSet, handler, deep);
	}
	
	/**
	 * Only direct children of node are checked against nameSet, and a matching element is not
	 * passed to the handler itself; its element children are, along with deeper elements when deep
	 * is set. The handler is returned so the caller can read what it collected.
	 */
	public static NodeHandler traverseNodeNameSet(Node node, Set<String> nameSet, NodeHandler handler, boolean deep) {
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			Node nd = nodes.item(i);
			if( nd.getNodeType() == Node.ELEMENT_NODE) {
				String ndName = nd.getNodeName();
				if(nameSet.contains(ndName)) {
					traverse(nd.getChildNodes(), ElementFilter.ELEMENT_FILTER, handler, deep);
				}
			}
		}
		return handler;
	}
	
	
	private static boolean _traverse(Node node, NodeCtrFilter filter, NodeHandler handler) {
		// A skipped node gets no callbacks, but its children are still visited.
		boolean accepted = filter.acceptNode(node) == NodeCtrFilter.FilterResult.ACCEPT;
		
		if(accepted) {
			handler.startNode(node);
			// Stopping right after startNode means endNode is not called for this node or for any
			// ancestor still open.
			if(handler.isStopTraverse()) {
				return false;
			}
		}
		
		NodeList nodes = node.getChildNodes();
		int len = nodes.getLength();
		for(int i = 0; i < len; i++) {
			if(!_traverse(nodes.item(i), filter, handler)) {
				return false;
			}
		}
		
		if(accepted) {
			handler.endNode(node);
			if(handler.isStopTraverse()) {
				return false;
			}
		}
		
		return true;
	}
	
	private static boolean _traverse(NodeList nodes, NodeCtrFilter filter, NodeHandler handler, boolean deep) {
		
		int len = nodes.getLength();
		
		for(int i = 0; i < len; i++) {
			Node node = nodes.item(i);
			boolean accepted = filter.acceptNode(node) == NodeCtrFilter.FilterResult.ACCEPT;
			
			if(accepted) {
				handler.startNode(node);
				if(handler.isStopTraverse()) {
					return false;
				}
			}
			
			// With deep false, each listed node gets its start and end callbacks back to back,
			// with no descent.
			if(deep) {
				if(!_traverse(node.getChildNodes(), filter, handler, deep)) {
					return false;
				}
			}
			
			if(accepted) {
				handler.endNode(node);
				if(handler.isStopTraverse()) {
					return false;
				}
			}
		
		}
		
		return true;
	}
}
