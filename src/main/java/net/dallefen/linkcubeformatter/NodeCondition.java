/*
 * Predicate deciding whether a NodeFormatter should run on a given node.
 */
package net.dallefen.linkcubeformatter;

import org.w3c.dom.Node;

/**
 * NodeFormatterを実行する対象を決定するクラスのインターフェースです。
 *
 */
public interface NodeCondition {

	public boolean isMatch(Node nd);
}
