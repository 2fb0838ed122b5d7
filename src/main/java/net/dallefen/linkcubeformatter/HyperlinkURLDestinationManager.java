/*
 * Creates HyperlinkURLDestination elements at the document root, before a reference node looked up
 * on first use, and keeps one element per cleaned name.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HyperlinkURLDestinationManager{
	private final Document doc;
	private final HashMap<String,Element> hyperlinkURLDestMap = new HashMap<>();
	private Node insertRefNode;
	public HyperlinkURLDestinationManager(Document doc){
		this.doc=doc;
	}
	public Element put(String name,Element hlURLDestNd){
		return hyperlinkURLDestMap.put(name,hlURLDestNd);
	}
	public Element get(String name){
		return hyperlinkURLDestMap.get(name);
	}
	public boolean containsName(String name){
		return hyperlinkURLDestMap.containsKey(name);
	}
	public Element createHyperlinkURLDest(String name,String url){
		// The lookup runs only while the field is null, so one lookup serves every later
		// insertion.
		if(insertRefNode == null){
			Element rootNd = doc.getDocumentElement();
			insertRefNode = RootChildren.getInsertReferenceNode(rootNd, "HyperlinkURLDestination");
		}
		String sName = StringUtil.removeEscYen(name);
		Element hlURLDestNd = get(sName);
		// A name seen before returns the stored element unchanged, even if a different url is
		// passed.
		if(hlURLDestNd == null){
			hlURLDestNd = doc.createElement("HyperlinkURLDestination");
			hlURLDestNd.setAttribute("Self",StyleSet.nameToSelf("HyperlinkURLDestination/",sName));
			hlURLDestNd.setAttribute("Name", sName);
			// Both name and url have escape yen marks removed before being written, and Self comes
			// from StyleSet.nameToSelf on the cleaned name.
			hlURLDestNd.setAttribute("DestinationURL", StringUtil.removeEscYen(url));
			hlURLDestNd.setAttribute("Hidden", "false");
			doc.getDocumentElement().insertBefore(hlURLDestNd, insertRefNode);
			put(sName,hlURLDestNd);
		}
		return hlURLDestNd;
	}
}
