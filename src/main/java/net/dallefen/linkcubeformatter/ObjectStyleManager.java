/*
 * Keeps a name-to-element registry of object styles for one Document. It can also append new
 * ObjectStyle elements under the style group that StyleSet chooses, registering each one as it is
 * made.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectStyleManager {

	private final Document doc;
	private final HashMap<String, Element> stys = new HashMap<>();

	public ObjectStyleManager(Document doc) {
		this.doc = doc;
	}

	public Element put(String name, Element value) {
		return stys.put(name, value);
	}

	public Element get(String name) {
		return stys.get(name);
	}

	/**
	 * 「データエリア:コマ枠」で始まる名前のオブジェクトスタイルが登録されて
	 * いるかチェックします。
	 *
	 * @return 登録されている場合はtrue
	 */
	public boolean hasKomaFrame() {
		// Prefix test on the registered names, so a name that continues past "データエリア:コマ枠" also
		// counts.
		for(String key: stys.keySet()) {
			if(key.startsWith("データエリア:コマ枠")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定した名前のオブジェクトスタイルを作成します。
	 *
	 * @param name オブジェクトスタイル名
	 * @return 作成されたElement
	 */
	public Element createStyle(String name) {
		Element root = doc.getDocumentElement();
		Node rootStyGrp = StyleSet.getRootObjectStyleGroup(root);
		Node csg = StyleSet.getStyleGroupNode(doc, rootStyGrp, name);
		return createObjectStyle(doc, csg, name);
	}

	/**
	 * Appends the element and replaces any map entry with the same name; it does not look for an
	 * existing style first.
	 */
	private Element createObjectStyle(Document doc, Node parent, String cName) {
		Element cs = doc.createElement("ObjectStyle");
		cs.setAttribute("Self", StyleSet.nameToSelf("ObjectStyle/", cName));
		cs.setAttribute("Name", cName);
		parent.appendChild(cs);

		// 登録
		stys.put(cName, cs);
		return cs;
	}
}
