/*
 * Callback for a DOM walk: startNode receives each node with a ReferentManager and a LinkNodes
 * map, endNode follows it, and isStopTraverse can end the walk.
 */
package net.dallefen.linkcubeformatter;

import java.util.Map;

import org.w3c.dom.Node;

public interface LinkNodeHandler {

	public void startNode(Node nd, ReferentManager referentManager,
			Map<String,LinkNodes> linkNodesMap);

	public void endNode(Node nd);

	/**
	 * 走査を停止する場合はtrueを返します。
	 *
	 * @return 走査を停止する場合はtrue
	 */
	public boolean isStopTraverse();
}
