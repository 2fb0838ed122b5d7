/*
 * Wraps a DOM node and forwards every call to it, but navigation results come back wrapped as
 * well. Siblings, the parent and the first and last child become new NodeImpl instances, child
 * lists become NodeListImpl, and attribute maps become NamedNodeMapImpl with its priority
 * ordering, so walking from a wrapped node keeps the ordered attribute view across the tree. Each
 * navigation call makes a fresh wrapper, so two wrappers of one node are distinct objects;
 * isSameNode and compareDocumentPosition unwrap a NodeImpl argument for this reason.
 * getOwnerDocument, cloneNode and the child-editing methods return the underlying nodes unwrapped.
 */
package net.dallefen.linkcubeformatter.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public class NodeImpl implements Node {

	/**
	 * This is the wrapped node, which is never reassigned; every method delegates to it.
	 */
	private final Node node;
	
	public NodeImpl(Node node) {
		this.node = node;
	}
	
	@Override
	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return node.setUserData(key, data, handler);
	}

	@Override
	public void setTextContent(String textContent) throws DOMException {
		node.setTextContent(textContent);
	}

	@Override
	public void setPrefix(String prefix) throws DOMException {
		node.setPrefix(prefix);
	}

	@Override
	public void setNodeValue(String nodeValue) throws DOMException {
		node.setNodeValue(nodeValue);
	}

	@Override
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		return node.replaceChild(newChild, oldChild);
	}

	@Override
	public Node removeChild(Node oldChild) throws DOMException {
		return node.removeChild(oldChild);
	}

	@Override
	public void normalize() {
		node.normalize();
	}

	@Override
	public String lookupPrefix(String namespaceURI) {
		return node.lookupPrefix(namespaceURI);
	}

	@Override
	public String lookupNamespaceURI(String prefix) {
		return node.lookupNamespaceURI(prefix);
	}

	@Override
	public boolean isSupported(String feature, String version) {
		return node.isSupported(feature, version);
	}

	@Override
	public boolean isSameNode(Node other) {
		// A wrapper is compared by the node it wraps.
		return node.isSameNode(other instanceof NodeImpl ? ((NodeImpl) other).node : other);
	}

	@Override
	public boolean isEqualNode(Node arg) {
		// Unlike isSameNode, this passes the argument through as given.
		return node.isEqualNode(arg);
	}

	@Override
	public boolean isDefaultNamespace(String namespaceURI) {
		return node.isDefaultNamespace(namespaceURI);
	}

	@Override
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		return node.insertBefore(newChild, refChild);
	}

	@Override
	public boolean hasChildNodes() {
		return node.hasChildNodes();
	}

	@Override
	public boolean hasAttributes() {
		return node.hasAttributes();
	}

	@Override
	public Object getUserData(String key) {
		return node.getUserData(key);
	}

	@Override
	public String getTextContent() throws DOMException {
		return node.getTextContent();
	}

	@Override
	public Node getPreviousSibling() {
		// Each call returns a new wrapper, or null when the node has no previous sibling.
		return createNode(node.getPreviousSibling());
	}

	@Override
	public String getPrefix() {
		return node.getPrefix();
	}

	@Override
	public Node getParentNode() {
		// The parent is null for a Document or a detached node, and then no wrapper is made.
		return createNode(node.getParentNode());
	}

	@Override
	public Document getOwnerDocument() {
		return node.getOwnerDocument();
	}

	@Override
	public String getNodeValue() throws DOMException {
		return node.getNodeValue();
	}

	@Override
	public short getNodeType() {
		return node.getNodeType();
	}

	@Override
	public String getNodeName() {
		return node.getNodeName();
	}

	@Override
	public Node getNextSibling() {
		return createNode(node.getNextSibling());
	}

	@Override
	public String getNamespaceURI() {
		return node.getNamespaceURI();
	}

	@Override
	public String getLocalName() {
		return node.getLocalName();
	}

	@Override
	public Node getLastChild() {
		return createNode(node.getLastChild());
	}

	@Override
	public Node getFirstChild() {
		return createNode(node.getFirstChild());
	}
	
	/**
	 * The parameter shadows the field, so this wraps the argument and not this object's node; null
	 * maps to null so a missing relative stays null instead of becoming a wrapper around nothing.
	 */
	private NodeImpl createNode(Node node) {
		if(node == null) {
			return null;
		}
		return new NodeImpl(node);
	}
	@Override
	public Object getFeature(String feature, String version) {
		return node.getFeature(feature, version);
	}

	@Override
	public NodeList getChildNodes() {
		// NodeListImpl wraps each child only when item fetches it, with a new wrapper on each
		// fetch.
		return new NodeListImpl(node.getChildNodes());
	}

	@Override
	public String getBaseURI() {
		return node.getBaseURI();
	}

	@Override
	public NamedNodeMap getAttributes() {
		// The priority ordering is rebuilt from the current attributes on every call, while the
		// attribute data itself stays in the wrapped map.
		NamedNodeMap attributes = node.getAttributes();
		if(attributes == null) {
			return null;
		}
		return new NamedNodeMapImpl(attributes);
	}

	@Override
	public short compareDocumentPosition(Node other) throws DOMException {
		// The argument is unwrapped as in isSameNode, so positions are compared between the
		// underlying nodes.
		return node.compareDocumentPosition(other instanceof NodeImpl ? ((NodeImpl) other).node : other);
	}

	@Override
	public Node cloneNode(boolean deep) {
		// The clone is a raw node, not a NodeImpl.
		return node.cloneNode(deep);
	}

	@Override
	public Node appendChild(Node newChild) throws DOMException {
		return node.appendChild(newChild);
	}
	
}
