/*
 * Keeps the StrokeStyle elements of one DOM document by name and creates new ones in that
 * document. Elements added with put and elements created here share one map, and a Border.Type is
 * looked up by its toString form. createStrokeStyle inserts each new element into the root before
 * a reference node that is chosen once and then cached.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;
import java.util.Set;

import net.dallefen.linkcubeformatter.tabledata.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 線種スタイルを管理するクラスです。<br>
 * 格納しているのはそれぞれの線種の参照子ノードです。<br>
 * 新たな線種を生成した場合は（他のスタイル要素の直前に）挿入されます。<br>
 * 
 *
 */
public class StrokeStyleManager {
	private final Document doc;
	private final HashMap<String, Element> strokeMap = new HashMap<>();
	/**
	 * Insert point for new StrokeStyle elements, fixed by the first createStrokeStyle call; null
	 * here means new elements are appended to the root.
	 */
	private Node strokeRefNode;

	public StrokeStyleManager(Document doc) {
		this.doc = doc;
	}

	/**
	 * 指定した線種名と線種要素を関連付けて格納します。既に同じ線種名の要素が格納されている場合、<br>
	 * 要素を上書きします。<br>
	 * 
	 * @param strokeName 線種名
	 * @param strokeNd   線種要素ノード
	 * @return 同じ線種名で格納されていた線種要素。同じ線種名の要素が格納されていない場合はnull。
	 */
	public Element put(String strokeName, Element strokeNd) {
		return strokeMap.put(strokeName, strokeNd);
	}

	/**
	 * 指定した線種名の線種要素を返します。
	 * 
	 * @param strokeName 線種名
	 * @return 指定した線種名の線種要素。該当するものが無い場合はnull。
	 */
	public Element get(String strokeName) {
		return strokeMap.get(strokeName);
	}

	public Element get(Border.Type borderType) {
		return strokeMap.get(borderType.toString());
	}

	/**
	 * 管理している線種に、指定した線種名が存在するかどうかを判定します。
	 * 
	 * @param key 検索する線種名
	 * @return 線種名が存在する場合はtrue、存在しない場合はfalse。
	 */
	public boolean containsName(String key) {
		return strokeMap.containsKey(key);
	}

	public boolean containsName(Border.Type borderType) {
		return strokeMap.containsKey(borderType.toString());
	}

	/**
	 * 線種タイプを使用して新しい要素を生成します。<br>
	 * このメソッドで生成した要素は自動的にStrokeStyleManagerに登録されます。<br>
	 * 線種参照子ノードがnullの場合はstrokeMapの最初の値（エントリ）が設定されます。
	 * 
	 * @param borderType 線種タイプ
	 * @return このメソッドで生成された新しい線種要素。
	 */
	public Element createStrokeStyle(Border.Type borderType) {
		return createStrokeStyle(borderType.toString());
	}

	/**
	 * 指定した線種で新しい要素を生成します。<br>
	 * このメソッドで生成した要素は自動的にStrokeStyleManagerに登録されます。<br>
	 * 線種参照子ノードがnullの場合はstrokeMapの最初の値（エントリ）が設定されます。
	 * 
	 * @param sName 設定する線種名
	 * @return このメソッドで生成された新しい線種要素。
	 */
	public Element createStrokeStyle(String sName) {
		// With entries present the reference is the first element in HashMap iteration order,
		// which is not insertion order; that element must be a direct child of the root for
		// insertBefore to accept it.
		if (strokeRefNode == null) {
			if (0 < strokeMap.size()) {
				Set<String> keySet = strokeMap.keySet();
				for (var itr = keySet.iterator(); itr.hasNext();) {
					String strokeName = itr.next();
					strokeRefNode = strokeMap.get(strokeName);
					break;
				}
			} else {
				// With no strokes known, new ones go before the first FontFamily, CompositeFont,
				// KinsokuTable, MojikumiTable or RootCharacterStyleGroup child.
				strokeRefNode = getInsertStrokeRefNode();
			}
		}
		Element strokeNode = doc.createElement("StrokeStyle");
		strokeNode.setAttribute("Self", "StrokeStyle/" + sName);
		strokeNode.setAttribute("Name", sName);
		// A null reference appends at the root's end; since every new element goes directly before
		// the same reference, successive creations keep their creation order.
		doc.getDocumentElement().insertBefore(strokeNode, strokeRefNode);
		strokeMap.put(sName, strokeNode);
		return strokeNode;
	}

	private Node getInsertStrokeRefNode() {
		Element root = doc.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String name = node.getNodeName();
				if (name.equals("FontFamily") || name.equals("CompositeFont") || name.equals("KinsokuTable")
						|| name.equals("MojikumiTable") || name.equals("RootCharacterStyleGroup")) {
					return node;
				}
			}
		}
		return null;
	}
}
