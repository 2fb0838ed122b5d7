/*
 * Base for DOM node handlers: subclasses must implement startNode and may record a resultNode and
 * set stopTraverse, which getResultNode and isStopTraverse expose; endNode does nothing unless
 * overridden.
 */
package net.dallefen.linkcubeformatter;

import net.dallefen.linkcubeformatter.dom.NodeHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 指定されたNodeを処理するハンドラ（IdmsDocumentに特化）
 * 
 */
public abstract class AbstractElementHandler implements NodeHandler {

	// 要素ノード（処理後の結果ノード）
	protected Element resultNode;
	// 要素ノード解析で停止要求があったかのフラグ
	protected boolean stopTraverse;

	public AbstractElementHandler() {
	}

	/**
	 * ノードを開く（処理の開始）
	 * 
	 * @param node 開くノード
	 */
	@Override
	public abstract void startNode(Node node);

	@Override
	public void endNode(Node node) {
	}

	public Element getResultNode() {
		return resultNode;
	}

	// 要素ノード解析を停止（探索終了）が要求されたか
	@Override
	public boolean isStopTraverse() {
		return this.stopTraverse;
	}
	
}
