/*
 * Registry of paragraph styles by name for one Document, which also appends new ParagraphStyle
 * elements under the group StyleSet picks for the name and registers them.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tabledata.CellData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParaStyleManager {

	private Document doc;
	/**
	 * Filled by put and by each style created here.
	 */
	private HashMap<String, Element> stys = new HashMap<>();

	public ParaStyleManager(Document doc) {
		this.doc = doc;
	}

	public Element put(String name, Element value) {
		return stys.put(name, value);
	}

	public Element get(String name) {
		return stys.get(name);
	}

	public boolean containsName(String name) {
		return stys.containsKey(name);
	}

	/**
	 * 指定した名前の段落スタイルを作成します。
	 *
	 * @param name 段落スタイル名
	 * @return 作成されたElement
	 */
	public Element createStyle(String name) {
		// Does not consult the registry, so calling it twice with one name appends two elements
		// and the map keeps the later one; check containsName first.
		Element root = doc.getDocumentElement();
		Node rootStyGrp = StyleSet.getRootParagraphStyleGroup(root);
		Node csg = StyleSet.getStyleGroupNode(doc, rootStyGrp, name);
		return createParaStyle(doc, csg, name);
	}

	/**
	 * 指定した名前のxls由来段落スタイルを作成します。
	 *
	 * @param name 段落スタイル名
	 * @param jusify 段落の配置
	 * @return 作成されたElement
	 */
	public Element createXlsStyle(String name, CellData.Justification jusify) {
		// Same as createStyle, then Justification is set from the enum constant's toString.
		Element paraStyleNd = createStyle(name);
		paraStyleNd.setAttribute("Justification", jusify.toString());
		return paraStyleNd;
	}

	private Element createParaStyle(Document doc, Node parent, String cName) {
		Element cs = doc.createElement("ParagraphStyle");
		cs.setAttribute("Self", StyleSet.nameToSelf("ParagraphStyle/", cName));
		cs.setAttribute("Name", cName);
		parent.appendChild(cs);

		// 登録
		stys.put(cName, cs);
		return cs;
	}
}
