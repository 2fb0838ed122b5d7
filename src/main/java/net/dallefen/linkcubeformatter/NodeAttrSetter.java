/*
 * Callback that updates the attributes of a given DOM node in place.
 */
package net.dallefen.linkcubeformatter;

import org.w3c.dom.Node;

/**
 * ノードの属性を更新するためのインターフェースです。
 *
 */
public interface NodeAttrSetter {

	public void updateAttr(Node nd);

}
