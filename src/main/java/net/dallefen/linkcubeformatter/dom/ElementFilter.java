/*
 * Accepts element nodes and skips every other type; ELEMENT_FILTER is one shared instance, since
 * the filter holds no state.
 */
package net.dallefen.linkcubeformatter.dom;

import org.w3c.dom.Node;

public class ElementFilter implements NodeCtrFilter {

	public static final NodeCtrFilter ELEMENT_FILTER = new ElementFilter();
	
	@Override
	public FilterResult acceptNode(Node n) {
		if(n.getNodeType() == Node.ELEMENT_NODE) {
			return FilterResult.ACCEPT;
		} else {
			return FilterResult.SKIP;
		}
	}

}
