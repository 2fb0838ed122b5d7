/*
 * Formatter that rewrites a channel of nodes using one item's value, the data map and a
 * DataService, returning a Set of names; getType reports its kind.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * ノードを整形する処理を記述するインターフェースです。
 *
 */
public interface NodeFormatter {

	public Set<String> format(IdmsDocument idmsDoc,
			ArrayList<Node> channel, String itemName,
			Map<String,String> dataMap, DataService dataSv);

	public String getType();
}
