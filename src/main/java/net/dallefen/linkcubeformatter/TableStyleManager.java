/*
 * Keeps the TableStyle elements of one DOM document by name and creates new ones inside the
 * document's table style group tree.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * テーブルスタイル要素を管理するクラスです。<br>
 * 
 *
 */
public class TableStyleManager {
	private final Document doc;
	private final HashMap<String, Element> stys = new HashMap<>();

	public TableStyleManager(Document doc) {
		this.doc = doc;
	}

	/**
	 * 指定したスタイル名のスタイル要素を登録します。 既にスタイル名が登録されている場合は上書きします。
	 * 
	 * @param name  スタイル名
	 * @param value 登録するテーブルスタイル要素
	 * @return 登録前のスタイル要素。スタイル名が登録されていないならnull。
	 */
	public Element put(String name, Element value) {
		return stys.put(name, value);
	}

	/**
	 * 指定したスタイル名のスタイル要素を取り出します。<br>
	 * 
	 * @param name スタイル名
	 * @return 指定したスタイル名のスタイル要素。名前が登録されていないならnull。
	 */
	public Element get(String name) {
		return stys.get(name);
	}

	/**
	 * 指定したスタイル名のスタイル要素を作成します。<br>
	 * 作成したスタイル要素は登録されます。<br>
	 * 
	 * @param name 作成時に設定するスタイル名
	 * @return 作成したスタイル要素。
	 */
	public Element createStyle(String name) {
		Element root = doc.getDocumentElement();
		// The new style goes under the group node that StyleSet picks for the name, below the root
		// table style group.
		Node rootStyGrp = StyleSet.getRootTableStyleGroup(root);
		Node csg = StyleSet.getStyleGroupNode(doc, rootStyGrp, name);
		return createTableStyle(doc, csg, name);
	}

	private Element createTableStyle(Document doc, Node parent, String cName) {
		Element cs = doc.createElement("TableStyle");
		// Self comes from StyleSet.nameToSelf while Name keeps cName as given; the element is
		// appended as the last child and registered, replacing any entry stored under the same
		// name.
		cs.setAttribute("Self", StyleSet.nameToSelf("TableStyle/", cName));
		cs.setAttribute("Name", cName);
		parent.appendChild(cs);
		stys.put(cName, cs);
		return cs;
	}
}
