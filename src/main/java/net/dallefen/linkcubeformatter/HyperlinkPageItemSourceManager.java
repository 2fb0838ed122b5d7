/*
 * Adds HyperlinkPageItemSource elements to the document root, before a reference node found on
 * first use, and indexes them by generated name. Self is the given source object's Self, and Name
 * is a fixed prefix followed by that Self. SourcePageItem points at the page item, and Hidden is
 * always false.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HyperlinkPageItemSourceManager{
	private final Document doc;
	private final HashMap<String,Element> hyperlinkMap = new HashMap<>();
	private Node insertRefNode;
	public HyperlinkPageItemSourceManager(Document doc){
		this.doc=doc;
	}
	public Element put(String name,Element hplNd){
		return hyperlinkMap.put(name,hplNd);
	}
	public Element get(String name){
		return hyperlinkMap.get(name);
	}
	public boolean containsName(String name){
		return hyperlinkMap.containsKey(name);
	}
	public Element createHyperlinkPageItemSource(String sourceObjSelf,String srcPageItemSelf){
		if(insertRefNode == null){
			Element rootNd = doc.getDocumentElement();
			insertRefNode = RootChildren.getInsertReferenceNode(rootNd, "HyperlinkPageItemSource");
		}
		// Calls are not deduplicated: the same source creates another element and replaces the map
		// entry under the same name.
		String hName = "ハイパーリンク "+ sourceObjSelf;
		Element hplPageItemSrcNd = doc.createElement("HyperlinkPageItemSource");
		hplPageItemSrcNd.setAttribute("Self",sourceObjSelf);
		hplPageItemSrcNd.setAttribute("Name", hName);
		hplPageItemSrcNd.setAttribute("SourcePageItem", srcPageItemSelf);
		hplPageItemSrcNd.setAttribute("Hidden", "false");
		doc.getDocumentElement().insertBefore(hplPageItemSrcNd, insertRefNode);
		put(hName,hplPageItemSrcNd);
		return hplPageItemSrcNd;
	}
}
