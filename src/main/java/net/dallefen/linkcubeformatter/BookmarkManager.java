/*
 * Builds Bookmark elements in the document and keeps a list of top-level ones, which
 * createBookmark uses to find where a nested bookmark goes. Each created bookmark gets a Self of
 * lcBm plus a running counter, and a Destination derived from that Self.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;

import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookmarkManager {

	private final Document doc;
	private final ArrayList<Element> bmList = new ArrayList<>();
	private Node insertRefNode;

	private int selfCount;

	public BookmarkManager(Document doc) {
		this.doc = doc;
	}

	/**
	 * 親要素がBookmarkでないBookmarkをリストに追加
	 * 
	 * @param bookmarkNd Bookmark
	 * @return 追加した場合はbookmarkNd、追加しなかった場合はnull
	 */
	public Element add(Element bookmarkNd) {
		// Only bookmarks whose parent is not a Bookmark enter bmList; the null return tells the
		// caller a nested one was skipped.
		String ndName = bookmarkNd.getParentNode().getNodeName();

		if (!ndName.equals("Bookmark")) {
			bmList.add(bookmarkNd);
			return bookmarkNd;
		}

		return null;
	}

	/**
	 * 新しいSelfを持ったBookmarkを作成<br>
	 * bookmarkNameが「,」区切りの場合は最後のテキストを名前として階層的なbookmarkを作成
	 * 
	 * @param bookmarkName bookmark 名前
	 * @return 作成したBookmark Nodeオブジェクト
	 */
	public Element createBookmark(String bookmarkName) {
		Element bookmarkNd;
		if (bookmarkName.equals("")) {
			return null;
		}

		// Found once and reused, so top-level bookmarks are all inserted before the same node, in
		// call order.
		if (insertRefNode == null) {
			Element rootNd = doc.getDocumentElement();
			insertRefNode = RootChildren.getInsertReferenceNode(rootNd, "Bookmark");
		}

		String[] bmNames = StringUtil.split(bookmarkName, ',', '\\');
		String bmName = StringUtil.removeEscYen(bmNames[bmNames.length - 1]);
		String self = "lcBm" + selfCount;
		selfCount++;

		bookmarkNd = doc.createElement("Bookmark");
		bookmarkNd.setAttribute("Self", self);
		bookmarkNd.setAttribute("Name", bmName);
		bookmarkNd.setAttribute("Destination", "HyperlinkTextDestination/ブックマーク" + self);

		NodeList nodes;
		Node node;
		if (bmNames.length == 1) {
			doc.getDocumentElement().insertBefore(bookmarkNd, insertRefNode);
			add(bookmarkNd);
		} else {
			// A name like "A,B,C" starts at the most recently listed top-level bookmark and steps
			// length-2 = 1 level down into its last Bookmark child; only the depth counts, not the
			// earlier segment names. It needs at least one top-level bookmark already listed, and
			// nested bookmarks are never added to bmList.
			Element lastNd = bmList.get(bmList.size() - 1);
			for (int i = 0; i < bmNames.length - 2; i++) {
				nodes = lastNd.getChildNodes();
				for (int j = nodes.getLength() - 1; -1 < j; j--) {
					node = nodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Bookmark")) {
						lastNd = (Element) node;
						break;
					}
				}
			}
			lastNd.appendChild(bookmarkNd);
		}

		return bookmarkNd;
	}
}
