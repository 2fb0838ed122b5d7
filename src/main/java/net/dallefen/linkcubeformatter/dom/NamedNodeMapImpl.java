/*
 * Wraps an attribute map so that item(index) returns the priority names first, in the array's
 * order, and then the rest in the wrapped map's order. The ordered list is built once in the
 * constructor and kept in step by the set and remove methods. Named lookups and getLength go
 * straight to the wrapped map.
 */
package net.dallefen.linkcubeformatter.dom;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamedNodeMapImpl implements NamedNodeMap {

	private static final String[] priority = new String[]{
		"Self",
		"Name",
		"ColumnSpan",
		"RowSpan",
		"StrokeWeight",
		"StrokeType"
	};
	
	private final NamedNodeMap map;
	private final ArrayList<Node> list;
	
	public NamedNodeMapImpl (NamedNodeMap map) {
		this.list = new ArrayList<>();
		this.map = map;
		// Example: attributes Name, Foo, Self give the list Self, Name, Foo.
		for(int i = 0; i < priority.length; i++) {
			String name = priority[i];
			Node item = map.getNamedItem(name);
			if(item != null) {
				list.add(item);
			}
		}
		
		// Nodes already placed as priority attributes are found by contains and are not added a
		// second time.
		for(int i = 0; i < map.getLength(); i++) {
			Node item = map.item(i);
			if(!list.contains(item)) {
				list.add(item);
			}
		}
	}
	
	@Override
	public Node setNamedItemNS(Node arg) throws DOMException {
		Node old = map.setNamedItemNS(arg);
		// When nothing was replaced, old is null and indexOf finds no match, so arg is appended.
		int idx = list.indexOf(old);
		if(-1 < idx) {			
			list.set(idx, arg);
		} else {
			list.add(arg);
		}
		return old;
	}

	@Override
	public Node setNamedItem(Node arg) throws DOMException {
		// arg takes the place of the node it replaces in the ordered list; a new name goes last.
		Node old = map.setNamedItem(arg);
		int idx = list.indexOf(old);
		if(-1 < idx) {
			list.set(idx, arg);
		} else {
			list.add(arg);
		}
		return old;
	}

	@Override
	public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
		// The node is fetched before removal so it can be matched by identity; the list is
		// searched from the end and only the first match is removed.
		Node item = map.getNamedItemNS(namespaceURI, localName);
		for(int i = list.size()-1; -1 < i; i--) {
			if(list.get(i) == item) {
				list.remove(i);
				break;
			}
		}
		return map.removeNamedItemNS(namespaceURI, localName);
	}

	@Override
	public Node removeNamedItem(String name) throws DOMException {
		// This matches by node name rather than identity and removes the last list entry with that
		// name; if none exists the list is unchanged and the wrapped map decides the outcome,
		// which under DOM is NOT_FOUND_ERR.
		for(int i = list.size()-1; -1 < i; i--) {
			if(list.get(i).getNodeName().equals(name)) {
				list.remove(i);
				break;
			}
		}
		return map.removeNamedItem(name);
	}

	@Override
	public Node item(int index) {
		// An index out of range gives null instead of throwing, as DOM's item does.
		return (0 <= index && index < list.size()) ? list.get(index) : null;
	}

	@Override
	public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
		return map.getNamedItemNS(namespaceURI, localName);
	}

	@Override
	public Node getNamedItem(String name) {
		return map.getNamedItem(name);
	}

	@Override
	public int getLength() {
		return map.getLength();
	}
}
