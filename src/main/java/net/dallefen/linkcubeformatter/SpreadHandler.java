/*
 * Scans spread elements and records in linkMap the page items whose AppliedObjectStyle name marks
 * them as linked, keyed by item names taken from the end of that style name. Rectangles, Ovals and
 * Polygons with a "データ接続" style become a LinkNode with an ImageFormatter. Text frames, those
 * shapes, groups and graphic lines with a "データ付属" style become AttachNodes. MasterSpread elements
 * record Name to Self in the ReferentManager. The traversal is never stopped.
 */
package net.dallefen.linkcubeformatter;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpreadHandler implements LinkNodeHandler {

	@Override
	public void startNode(Node node, ReferentManager refMgr, Map<String, LinkNodes> linkMap) {
		String name = node.getNodeName();
		// アイテムリンク付きのPathItemはRectangle, Oval, Polygonの場合
		if (name.equals("TextFrame")) {
			Element elem = (Element) node;
			String objStyle = elem.getAttribute("AppliedObjectStyle");
			// Only the prefix is matched; any other style, or none, leaves the node unregistered.
			if (objStyle.startsWith("ObjectStyle/データ付属%3a")) {
				addAttachNode(node, linkMap, objStyle);
			}
		} else if (name.equals("Rectangle") || name.equals("Oval") || name.equals("Polygon")) {
			String objStyle = ((Element)node).getAttribute("AppliedObjectStyle");
			// The "データ接続" check comes first, so a shape matching it is never also treated as an
			// attachment.
			if (objStyle.startsWith("ObjectStyle/データ接続%3a")) {
				addLinkImageNode(node, linkMap, objStyle);
			} else if (objStyle.startsWith("ObjectStyle/データ付属%3a")) {
				addAttachNode(node, linkMap, objStyle);
			}
		} else if (name.equals("Group") || name.equals("GraphicLine")) {
			String objStyle = ((Element)node).getAttribute("AppliedObjectStyle");
			if (objStyle.startsWith("ObjectStyle/データ付属%3a")) {
				addAttachNode(node, linkMap, objStyle);
			}
		} else if (name.equals("MasterSpread")) {
			// MasterSpreadの名前とSelfを登録
			Element elem = (Element) node;
			String masterName = elem.getAttribute("Name");
			String self = elem.getAttribute("Self");
			refMgr.getMasterPageManager().put(masterName, self);
		}
	}

	@Override
	public void endNode(Node node) {
		// nothing
	}

	@Override
	public boolean isStopTraverse() {
		// 走査終了判断条件はない
		return false;
	}
	
	/**
	 * LinkNodeを生成し、列に追加する。
	 * リンクインポート配置用オブジェクトにはアイテムIDを1つ持つ1つのLinkNodeを追加する。
	 * @param node
	 * @param linkMap
	 * @param objStyle
	 */
	private void addLinkImageNode(Node node, Map<String, LinkNodes> linkMap, String objStyle) {
		
		// Escaped separators become ":" first, so lastIndexOf finds only the real separator;
		// "ObjectStyle/データ接続%3aA\%3aB" yields item name "A:B".
		objStyle = objStyle.replace("\\%3a", ":");
		// 最後にある%3aより後が値
		int lastIndex = objStyle.lastIndexOf("%3a");
		// Adding 3 skips the length of "%3a".
		String itemName = objStyle.substring(lastIndex + 3); // %3aの文字数分足す
		// リンクIDに紐づく列を取得
		LinkNodes linkNodes = linkMap.get(itemName);
		// Nullは新規インスタンス作成
		if (linkNodes == null) {
			// The first node seen for an item creates its LinkNodes, and later nodes append to it;
			// put again with the same object changes nothing.
			linkNodes = new LinkNodes();
		} 
		// linkNodesの列に追加
		LinkNode ln = new LinkNode(new ImageFormatter());
		ln.add(node);
		linkNodes.add(ln);
		// マップにリストを追加
		linkMap.put(itemName, linkNodes);
	}

	/**
	 * 付属情報用オブジェクトの列を取得し、列にNodeを追加する。
	 * 列はリンクマップから得る。
	 * 複数項目IDは|で連結されている ex)項目ID_0|項目ID_1|項目ID_2
	 * @param node
	 * @param linkMap
	 * @param styleFullname
	 */
	private void addAttachNode(Node node, Map<String, LinkNodes> linkMap, String styleFullname) {
		// 付属情報の場合、項目名は不要で項目IDのみ取得する。
		styleFullname = styleFullname.replace("\\%3a", ":");
		// オブジェクトの書式名の先頭部分を種別とする
		String type = styleFullname.substring(0, styleFullname.indexOf("/")-5);
		// 最後にある%3aより後が値
		String itemName = styleFullname.substring(styleFullname.lastIndexOf("%3a") + 3);
		// itemNameに|があるときは複数項目
		if (itemName.contains("|")) {
			// One AttachNode, built with the item count, is shared by every listed item; "A|B|C"
			// puts the same node into the entries for A, B and C, with a count of 3.
			String itemNames[] = itemName.split("\\|");
			// type is the style name up to five characters before the first "/": in
			// "ObjectStyle/…" the "/" is at index 11, so type is "Object".
			AttachNode attachNode = new AttachNode(type, node, itemNames.length);
			for (String itName : itemNames) {
				// リンク辞書からリンクノードを取得
				LinkNodes linkNodes = linkMap.get(itName);
				if (linkNodes == null) {
					linkNodes = new LinkNodes();
				}
				// それぞれの項目のリンクノードに対してリンクを追加
				linkNodes.addAttachNode(attachNode);
				linkMap.put(itName, linkNodes);
			}
		} else {
			// リンク辞書からリンクノードを取得
			LinkNodes linkNodes = linkMap.get(itemName);
			// A single item gets an AttachNode built without a count.
			if (linkNodes == null) {
				linkNodes = new LinkNodes();
			}
			// 項目のリンクノードに対してリンクを追加
			linkNodes.addAttachNode(new AttachNode(type, node));
			linkMap.put(itemName, linkNodes);
		}
	}


}
