/*
 * Creates ParagraphDestination elements once per name for one Document and keeps them in a name
 * map for reuse.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tag.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParagraphDestinationManager {

	private Document doc;
	private HashMap<String, Element> paragraphDestMap = new HashMap<>();

	public ParagraphDestinationManager(Document doc) {
		this.doc = doc;
	}

	public Element put(String name, Element paraDestNd) {
		return paragraphDestMap.put(name, paraDestNd);
	}

	public Element get(String name) {
		return paragraphDestMap.get(name);
	}

	public boolean containsName(String name) {
		return paragraphDestMap.containsKey(name);
	}

	/**
	 * The name passes through StringUtil.removeEscYen before lookup, so names that differ only in
	 * what it removes share one element. A new element is inserted just before contentNode, which
	 * must have a parent; an existing one is returned without being moved.
	 */
	public Element createParagraphDest(String name ,Node contentNode) {
		String sName = StringUtil.removeEscYen(name);
		Element paraDestNd = get(sName);
		if(paraDestNd==null) {
			paraDestNd = doc.createElement("ParagraphDestination");
			paraDestNd.setAttribute("Self", StyleSet.nameToSelf("ParagraphDestination/", sName));
			paraDestNd.setAttribute("Name", sName);
			paraDestNd.setAttribute("Hidden", "false");

			// 対象のContentノードの直前に追加します。
			Node parentNode = contentNode.getParentNode();
			parentNode.insertBefore(paraDestNd, contentNode);
			// 登録
			put(sName, paraDestNd);
		}
		return paraDestNd;
	}
}
