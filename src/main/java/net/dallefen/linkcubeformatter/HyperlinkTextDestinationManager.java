/*
 * Creates HyperlinkTextDestination elements keyed by the name with escape yen marks removed. A
 * name created before returns the stored element.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tag.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HyperlinkTextDestinationManager{
	private final Document doc;
	private final HashMap<String,Element> hyperlinkTextDestMap = new HashMap<>();

	public HyperlinkTextDestinationManager(Document doc){
		this.doc=doc;
	}
	public Element put(String name,Element hlTextDestNd){
		return hyperlinkTextDestMap.put(name,hlTextDestNd);
	}
	public Element get(String name){
		return hyperlinkTextDestMap.get(name);
	}
	public boolean containsName(String name){
		return hyperlinkTextDestMap.containsKey(name);
	}
	public Element createHyperlinkTextDest(String name,Node contentNode,boolean hidden){
		String sName = StringUtil.removeEscYen(name);
		Element hlTextDestNd = get(sName);
		// A new destination goes in as the sibling directly before contentNode, so contentNode
		// must have a parent. A reused one stays where it was and keeps its first Hidden value.
		if(hlTextDestNd == null){
			hlTextDestNd = doc.createElement("HyperlinkTextDestination");
			// Self is derived from the cleaned name through StyleSet.nameToSelf with the type
			// prefix.
			hlTextDestNd.setAttribute("Self",StyleSet.nameToSelf("HyperlinkTextDestination/",sName));
			hlTextDestNd.setAttribute("Name", sName);
			hlTextDestNd.setAttribute("Hidden", String.valueOf(hidden));
			Node parentNode = contentNode.getParentNode();
			parentNode.insertBefore(hlTextDestNd, contentNode);
			put(sName,hlTextDestNd);
		}
		return hlTextDestNd;
	}
}
