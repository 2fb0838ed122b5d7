/*
 * Creates Hyperlink elements and inserts them in the document root before a reference node looked
 * up on first use. Each link gets a unique name and a Self value from a running counter. Links
 * whose target does not exist yet are remembered by destination name, and
 * updateNotFoundDestination later writes the real Self into them. That update must run after the
 * pending links are created.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HyperlinkManager{
	private final Document doc;
	private final HashMap<String,Element> hyperlinkMap = new HashMap<>();
	private Node insertRefNode;
	private int selfCount;
	private final HashMap<String,ArrayList<Element>> destNotFoundMap = new HashMap<>();

	public HyperlinkManager(Document doc){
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
	public Element createHyperlink(String name,String sourceObjSelf,String destination,boolean notFound){
		if(insertRefNode == null){
			Element rootNd = doc.getDocumentElement();
			insertRefNode = RootChildren.getInsertReferenceNode(rootNd, "Hyperlink");
		}
		int count = 1;
		String sName = StringUtil.removeEscYen(name);
		String hName = sName;
		// Taken names get a numbered suffix: if "Top" and "Top 1" both exist, the loop yields "Top
		// 2".
		while(containsName(hName)){
			hName = sName +" "+ count;
			count++;
		}
		Element hplNd = doc.createElement("Hyperlink");
		// selfCount only rises, so Self values run hpl0, hpl1 and so on across all links this
		// manager creates.
		hplNd.setAttribute("Self","hpl"+ selfCount);
		hplNd.setAttribute("Name", hName);
		hplNd.setAttribute("Source", sourceObjSelf);
		Node propNd = hplNd.appendChild(doc.createElement("Properties"));
		Element destNd = doc.createElement("Destination");
		destNd.setAttribute("type", "object");
		if(destination.equals("")){
			destination = "n";
		}
		if(notFound){
			// 未定義ページを参照している場合
			// ページにあとで紐付けることができるように
			// destinationのselfを一時的に"n"としておく
			ArrayList<Element> nfList = destNotFoundMap.get(destination);
			// Several links to the same missing target share one list, so a single update rewrites
			// them all.
			if(nfList == null){
				nfList = new ArrayList<>();
			}
			nfList.add(destNd);
			destNotFoundMap.put(destination,nfList);
			destination="n";
		}
		destNd.appendChild(doc.createTextNode(destination));
		propNd.appendChild(destNd);
		doc.getDocumentElement().insertBefore(hplNd, insertRefNode);
		put(hName,hplNd);
		selfCount++;
		return hplNd;
	}
	public void updateNotFoundDestination(String destinationType,String destination){
		ArrayList<Element> nfList = destNotFoundMap.get(destination);
		if(nfList != null){
			String updateDest=StyleSet.nameToSelf(destinationType,destination);
			for(Element nfDestNd : nfList){
				// Only the first child, the text node with the placeholder, is rewritten. The
				// entry is then removed, so a repeat call for the same name does nothing.
				nfDestNd.getChildNodes().item(0).setNodeValue(updateDest);
			}
			nfList.clear();
			destNotFoundMap.remove(destination);
		}
	}
}
