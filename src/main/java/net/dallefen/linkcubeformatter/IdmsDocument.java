/*
 * Merges data and part documents into one parsed InDesign-style XML document. When multiData is
 * set, the constructor finds stacked tables, text frames and merge frames and clears their
 * content. It then builds a link map and a spread list with one handler pass. setData sends item
 * values through the link map and adds any failures to a shared error set. Each place method
 * builds refMap on first use and imports reference resources from the part document, which
 * renumbers that document's page items. It then copies the page items in and shifts each
 * ItemTransform so the chosen alignment points line up.
 */
package net.dallefen.linkcubeformatter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import net.dallefen.linkcubeformatter.dom.DomWriter;
import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.idml.IdmlBuilder;
import net.dallefen.linkcubeformatter.refset.BookmarkSet;
import net.dallefen.linkcubeformatter.refset.HyperlinkSet;
import net.dallefen.linkcubeformatter.refset.LayerSet;
import net.dallefen.linkcubeformatter.refset.ReferenceSet;
import net.dallefen.linkcubeformatter.refset.StorySet;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IdmsDocument {

	/**
	 * The DOM that every read and edit acts on. refMgr is built from it, and new nodes are created
	 * against it, so imported copies belong to this document.
	 */
	private final Document doc;
	/**
	 * Built once from doc. It supplies fresh Self values through nextSelf, master page lookups for
	 * appliedMasterPage, and the object style check that decides whether Koma frames are
	 * collected.
	 */
	private final ReferentManager refMgr;
	// 縦積みテーブル
	private Map<String, VariableRowTable> variableRowTableMap = new HashMap<>();
	// 縦積みテキストフレーム
	private List<Element> variableTextFrameNodeList = new ArrayList<>();
	// 縦積みマージコマ
	private List<Element> mergeTextFrameNodeList = new ArrayList<>();
	// 縦積みコマ
	private List<Element> variableKomaFrameNodeList = new ArrayList<>();
	// 縦積みアンカー図形
	private Node variableImageNode;
	// テキスト登録用連想配列
	private final Map<String, LinkNodes> linkMap;
	// スプレッドノードリスト
	private final List<Node> spreadNodeList;
	// 参照オブジェクト
	private Map<String, ReferenceSet> refMap;
	// サイクルテンプレート履歴
	private final Set<Path> cycleTemplateSet = new LinkedHashSet<>();
	// 文字列登録エラーセット
	private final Set<String> errors = new LinkedHashSet<>();

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	//// 初期化
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public IdmsDocument(List<Path> idmsFileList, Document doc, boolean multiData) {

		// The LinkedHashSet drops duplicate paths and keeps first-seen order.
		// toCycleTemplateString and getCycleTemplateFiles return that order.
		cycleTemplateSet.addAll(idmsFileList);
		this.doc = doc;
		refMgr = new ReferentManager(doc);

		Element rootNd = doc.getDocumentElement();

		// Without multiData the variable map and lists keep their empty initial values, so
		// getVariableRowTableList returns an empty list and the merge lookups return null.
		if(multiData) {
			// 縦積みテーブル、縦積みテキストフレームの収集
			VariableDataHandler handler = new VariableDataHandler();
			NodeTraversal.traverseSpreadAndStory(rootNd, handler, true);
			List<Element> variableRowTableList = handler.getVariableRowTableNodeList();
			List<Element> variableTextFrameList = handler.getVariableTextFrameNodeList();
			List<Element> mergeTextFrameList = handler.getMergeTextFrameNodeList();

			// 縦積みテーブルとテキストフレームの中身を削除
			removeVariableRowTableBody(variableRowTableList);
			// Bodies and story text are removed before the IdmsHandler pass below, so that pass
			// walks the already cleared stories.
			removeVariableStoryContent(variableTextFrameList);

			Map<String, VariableRowTable> variableRowTbMap = new HashMap<>();
			// The map is keyed by each table's Self attribute. If two tables share a Self, the
			// later one replaces the earlier. These wrappers are new ones built over the same
			// elements the removal step used.
			for(int i = 0; i < variableRowTableList.size(); i++) {
				Element tbNd = variableRowTableList.get(i);
				variableRowTbMap.put(tbNd.getAttribute("Self"), new VariableRowTable(tbNd));
			}

			variableRowTableMap = variableRowTbMap;
			variableTextFrameNodeList = variableTextFrameList;
			mergeTextFrameNodeList = mergeTextFrameList;

			// Koma frames are collected only when the object style manager reports one. The
			// traversal is given a name set that holds only MasterSpread.
			if (refMgr.getObjectStyleManager().hasKomaFrame()) {
				VariableDataKomaFrameHandler kfhandler = new VariableDataKomaFrameHandler();
				Set<String> nameSet = new HashSet<>();
				nameSet.add("MasterSpread");
				NodeTraversal.traverseNodeNameSet(rootNd, nameSet, kfhandler, true);
				variableKomaFrameNodeList = kfhandler.getVariableKomaFrameNodeList();
			}
		}

		// テキストリンクへの登録用データ収集
		IdmsHandler handler = new IdmsHandler(refMgr);
		// This pass runs in both modes. It yields the link map and the spread list together, so
		// both reflect the document as it stands after any clearing.
		NodeTraversal.traverse(rootNd, ElementFilter.ELEMENT_FILTER, handler);
		linkMap = handler.getLinkMap();

		// スプレッドノード
		spreadNodeList = handler.getSpreadNodeList();
	}

	public ReferentManager getReferentManager() {
		return refMgr;
	}

	public Set<String> getErrorSet() {
		return errors;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	//// テキスト登録用メソッド
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// テキストフレーム変数、縦積みテーブル変数へ、DataMapのデータを結合する
	public void setData(String itemName, Map<String, String> dataMap, DataService dtService) {

		// An item name with no LinkNodes entry is ignored. Error strings from LinkNodes go into
		// the insertion-ordered error set, where a repeated message appears once.
		LinkNodes linkNodes = linkMap.get(itemName);

		if(linkNodes != null) {
			Set<String> err = linkNodes.setData(this, itemName, dataMap, dtService);
			errors.addAll(err);
		}
	}

	public String toCycleTemplateString() {

		StringBuilder sb = new StringBuilder();

		// Each file name gets an arrow before it, and substring(1) then drops the first
		// one-character arrow. For example, files x.idms and y.idms give "→x.idms→y.idms", which
		// becomes "x.idms→y.idms".
		for (Path file : cycleTemplateSet) {
			sb.append("→");
			sb.append(file.getFileName());
		}

		if(sb.length() == 0) {
			return "";
		}

		return sb.substring(1);
	}

	public List<Path> getCycleTemplateFiles() {
		// Returns a fresh list, so callers cannot change the recorded history through it.
		return new ArrayList<>(cycleTemplateSet);
	}

	public boolean containsCycleTemplate(Path idmsFile) {
		return cycleTemplateSet.contains(idmsFile);
	}

	public Document getDocument() {
		return doc;
	}

	public Node getSpreadNode(int index) {
		return spreadNodeList.get(index);
	}

	public int sizeOfSpread() {
		return spreadNodeList.size();
	}

	// Selfが一致するストーリー要素の取得
	public Node getStoryNode(String storySelf) {

		// Only direct children of the root are searched. The first Story whose Self equals
		// storySelf is returned, or null if there is none.
		Node root = doc.getDocumentElement();

		NodeList childNodes = root.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			Node node = childNodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Story")) {

				Element elem = (Element) node;
				String self = elem.getAttribute("Self");

				if(self.equals(storySelf)) {
					return node;
				}
			}
		}
		return null;
	}

	public List<VariableRowTable> getVariableRowTableList() {
		List<VariableRowTable> list = new ArrayList<>();
		// A new list is built on each call. Its order follows HashMap iteration, not document
		// order.
		Collection<VariableRowTable> values = variableRowTableMap.values();
		list.addAll(values);
		return list;
	}

	public List<Element> getVariableTextFrameNodeList() {
		// Returns the live internal list, not a copy.
		return variableTextFrameNodeList;
	}

	public List<Element> getMergeTextFrameNodeList() {
		return mergeTextFrameNodeList;
	}

	public Element getMergeTextFrameNode(String storySelf) {

		// Returns the first merge frame whose ParentStory equals storySelf, or null.
		List<Element> mergeTxNdList = getMergeTextFrameNodeList();

		for(int i = 0; i < mergeTxNdList.size(); i++) {
			Element elem = mergeTxNdList.get(i);

			String ps = elem.getAttribute("ParentStory");

			if(ps.equals(storySelf)) {
				return elem;
			}
		}

		return null;
	}

	public List<String> getMergeStorySelfList() {

		List<String> list = new ArrayList<>();

		for(int i = 0; i < mergeTextFrameNodeList.size(); i++) {
			String storySelf = mergeTextFrameNodeList.get(i).getAttribute("ParentStory");
			// getAttribute yields an empty string when ParentStory is absent, so frames without a
			// parent story are left out.
			if(!storySelf.equals("")) {
				list.add(storySelf);
			}
		}

		return list;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	//// プライベートメソッド
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// 縦積みテーブル：Bodyの削除
	private void removeVariableRowTableBody(List<Element> tableNdList) {

		// Each wrapper is used once to drop its table body and is then discarded. The constructor
		// builds its own wrappers afterward.
		for (int i = 0; i < tableNdList.size(); i++) {
			Element tbNd = tableNdList.get(i);
			VariableRowTable cpRowTb = new VariableRowTable(tbNd);
			cpRowTb.removeBody();
		}
	}

	// 縦積みテキストフレーム：文字列の削除
	private void removeVariableStoryContent(List<Element> variableTextFrameList) {

		// The early return also protects the get(0) call below, which would throw on an empty
		// list.
		if (variableTextFrameList.isEmpty()) {
			return;
		}

		// Matches every element except the six story settings elements. A cleared story keeps its
		// preferences but loses its text ranges.
		NodeCondition cond = new NodeCondition() {
			@Override
			public boolean isMatch(Node node) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					final String nm = node.getNodeName();
					return !nm.equals("Properties") &&
							!nm.equals("StoryPreference") &&
							!nm.equals("GridDataInformation") &&
							!nm.equals("LinkedStoryOption") &&
							!nm.equals("MetadataPacketPreference") &&
							!nm.equals("InCopyExportOption");
				}
				return false;
			}
		};

		Set<String> varTextStorySelfSet = new HashSet<>();
		for (int i = 0; i < variableTextFrameList.size(); i++) {
			Element varTxFrameNd = variableTextFrameList.get(i);
			varTextStorySelfSet.add(varTxFrameNd.getAttribute("ParentStory"));
		}

		// The document and root are taken from the first frame. The Story search below covers only
		// the root's direct children.
		final Document ownerDoc = variableTextFrameList.get(0).getOwnerDocument();
		final Element rootNd = ownerDoc.getDocumentElement();
		final NodeList ndList = rootNd.getChildNodes();

		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("Story")) {
				Element storyNd = (Element) nd;
				String self = storyNd.getAttribute("Self");

				if (varTextStorySelfSet.contains(self)) {
					// The collected children are removed from last to first. Only stories whose
					// Self is the ParentStory of a variable frame are touched.
					List<Node> cNdList = RootChildren.findNodeList(storyNd, cond, false);
					for (int j = cNdList.size() - 1; -1 < j; j--) {
						storyNd.removeChild(cNdList.get(j));
					}
				}
			}
		}
	}

	// 参照オブジェクトの登録
	private void setReferenceObject() {

		// Walks the root's top-level children and builds a map from element name to ReferenceSet.
		// The code later looks up "Story", "Layer", "Bookmark" and "Hyperlink" by those keys.
		ReferenceSetHandler rh = new ReferenceSetHandler(doc);
		Node root = doc.getDocumentElement();
		// The place methods call this only while refMap is null, so the map is built once per
		// instance. importReferenceNodes needs it to be non-null.
		NodeTraversal.traverse(root.getChildNodes(), ElementFilter.ELEMENT_FILTER, rh, false);
		refMap = rh.getReferenceMap();
	}

	// 参照オブジェクトの取込
	private void importReferenceNodes(IdmsDocument partsDoc) {

		// Collects the imported Story and XmlStory copies so that their internal references can be
		// rewritten after every resource has been imported.
		ArrayList<Element> stories = new ArrayList<>();

		Node rootNode = partsDoc.getDocument().getDocumentElement();

		NodeList childNodes = rootNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			Node node = childNodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				String ndName = node.getNodeName();

				ReferenceSet refSet = refMap.get(ndName);

				if (refSet != null) {

					// Only top-level parts elements whose name has a ReferenceSet are imported.
					// Any other child of the part root is skipped.
					switch(ndName) {
					// 1つの参照リソースに対して、個々に取り込む場合
					case "Story":
						Element importNode = refSet.importNode((Element) node);
						stories.add(importNode);
						break;
					// An XmlStory is imported only if some descendant carries an XMLContent
					// attribute. Otherwise nothing from it is imported.
					case "XmlStory":
						Node findNode = RootChildren.findNode(node, new NodeCondition() {
							@Override
							public boolean isMatch(Node node) {
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									return elem.hasAttribute("XMLContent");
								}
								return false;
							}
						}, true);
						if (findNode != null) {
							final Element importNode2 = refSet.importNode((Element) node);
							stories.add(importNode2);
						}
						break;
						// 1つの参照リソースに対して、一括して取り込む場合
					default:
						// Other resource kinds are imported without keeping the result, because
						// nothing later rewrites them.
						refSet.importNode((Element) node);
					}
				}
			}
		}

		// The rewrite runs after the loop so that the storySet mapping covers every imported
		// story. A reference from one story to another imported later still resolves.
		StoryContentUpdater scup = new StoryContentUpdater(refMap);

		for (int i = 0; i < stories.size(); i++) {
			Element storyNd = stories.get(i);
			RootChildren.updateNodeAttribute(storyNd, scup, true);
		}

		// Renumbers page items inside partsDoc itself. The page items that the place methods copy
		// afterward carry these new Self values.
		updateNodeSelf(partsDoc);
	}

	// 取込元のページアイテムに新しいSelfを振り、テキストフレームの連結先を付け替える
	private void updateNodeSelf(IdmsDocument partsDoc) {

		// Every spread of the parts document is renumbered: placeCopyFrame places the spread whose
		// Self matches, which need not be the first.
		final NodeCondition cond = new NodeCondition() {
			@Override
			public boolean isMatch(Node node) {
				final String nm = node.getNodeName();
				return
						nm.equals("TextFrame") ||
						nm.equals("Rectangle") ||
						nm.equals("Group") ||
						nm.equals("Oval") ||
						nm.equals("Polygon") ||
						nm.equals("GraphicLine") ||
						nm.equals("Graphic") ||
						nm.equals("EPS") ||
						nm.equals("PDF") ||
						nm.equals("Image") ||
						nm.equals("ImportedPage") ||
						nm.equals("WMF") ||
						nm.equals("PICT") ||
						nm.equals("Movie") ||
						nm.equals("Sound") ||
						nm.equals("Link") ||
						nm.equals("TextPath");
			}
		};
		// Matching nodes are gathered from every spread of the part document before any
		// renumbering starts.
		List<Node> findNodeList = new ArrayList<>();
		for (int i = 0; i < partsDoc.sizeOfSpread(); i++) {
			findNodeList.addAll(RootChildren.findNodeList(partsDoc.getSpreadNode(i), cond, true));
		}

		// First pass: give each item a Self from refMgr.nextSelf and record old to new. The second
		// pass uses the finished map to relink threads that point forward. For example, frame A
		// with NextTextFrame B would not find B's new Self if it were rewritten before B was
		// visited.
		final HashMap<String, String> map = new HashMap<>();
		for (final Node node : findNodeList) {
			final Element elem = (Element) node;
			final String oldSelf = elem.getAttribute("Self");
			final String newSelf = refMgr.nextSelf();
			elem.setAttribute("Self", newSelf);
			map.put(oldSelf, newSelf);
		}

		// Only TextFrame and TextPath nodes carry thread links. Empty link attributes are left as
		// they are.
		for (final Node node : findNodeList) {
			String nm = node.getNodeName();
			if (!nm.equals("TextFrame") && !nm.equals("TextPath")) {
				continue;
			}
			final Element elem = (Element) node;
			final String prevSelf = elem.getAttribute("PreviousTextFrame");
			final String nextSelf = elem.getAttribute("NextTextFrame");
			if(!prevSelf.equals("")) {
				elem.setAttribute("PreviousTextFrame", map.get(prevSelf));
			}
			if(!nextSelf.equals("")) {
				elem.setAttribute("NextTextFrame", map.get(nextSelf));
			}
		}
	}

	/**
	 * Depth-first over the copied element and all its element descendants. It rewrites ParentStory
	 * on TextFrame and TextPath, and XMLContent on XMLElement, when storySet knows a new Self.
	 * Unmapped values stay unchanged.
	 */
	private void updateParentStory(Element addNd, StorySet storySet) {

		final String ndName = addNd.getNodeName();

		switch (ndName) {
		case "TextFrame":
		case "TextPath":
			final String oldStorySelf = addNd.getAttribute("ParentStory");
			final String newStorySelf = storySet.getNewSelf(oldStorySelf);
			if(newStorySelf != null) {
				addNd.setAttribute("ParentStory", newStorySelf);
			}
			break;
		case "XMLElement":
			final String oldStorySelf1 = addNd.getAttribute("XMLContent");
			final String newStorySelf1 = storySet.getNewSelf(oldStorySelf1);
			if(newStorySelf1 != null) {
				addNd.setAttribute("XMLContent", newStorySelf1);
			}
			break;
		}

		NodeList children = addNd.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				updateParentStory((Element) child, storySet);
			}
		}
	}

	private Element importPageItemNode(Node importNode, LayerSet layerSet, StorySet storySet) {

		// importNode(…, true) deep-copies the node into doc. The part node itself is not changed,
		// and the copy is not yet attached anywhere.
		Element addNd = (Element) doc.importNode(importNode, true);

		// ItemLayer is remapped only when layerSet has a new Self for it. Otherwise the original
		// layer reference is kept.
		final String itemLay = addNd.getAttribute("ItemLayer");
		final String newSelf = layerSet.getNewSelf(itemLay);
		if(newSelf != null) {
			addNd.setAttribute("ItemLayer", newSelf);
		}

		// Story references are fixed on the copy, so nested frames inside groups point at the
		// imported stories.
		updateParentStory(addNd, storySet);

		return addNd;
	}

	public boolean isAnchorOK() {

		// Counts element children of the first spread, not counting FlattenerPreference and
		// TimingSetting. It returns false as soon as the count reaches 2. For example, a Rectangle
		// followed by a TextFrame gives false, while zero or one page item gives true.
		int objCnt = 0;

		NodeList pageItems = getSpreadNode(0).getChildNodes();

		for (int i = 0; i < pageItems.getLength(); i++) {
			final Node pageItem = pageItems.item(i);
			if (pageItem.getNodeType() == Node.ELEMENT_NODE) {
				final String ndName = pageItem.getNodeName();
				// Settings elements are skipped so that they do not count as page items.
				if (ndName.equals("FlattenerPreference") || ndName.equals("TimingSetting")) {
					continue;
				} else if (1 < ++objCnt) {
					return false;
				}
			}
		}

		return true;
	}

	// ページアイテムが複数ある場合、一つのグループにまとめる
	public void doGroup() {

		// Every child moves into the group, including FlattenerPreference, TimingSetting and text
		// nodes. The spread is left with the single group, which has the fixed Self "group0" until
		// importReferenceNodes renumbers it.
		if (!isAnchorOK()) {
			// The group is created only when isAnchorOK reports more than one page item.
			Element grpNd = doc.createElement("Group");
			grpNd.setAttribute("Self", "group0");
			Node node;
			// Reads the first child again on each pass, because appendChild moves the node out of
			// the spread. The loop ends when the spread is empty.
			while ((node = getSpreadNode(0).getFirstChild()) != null) {
				grpNd.appendChild(node);
			}
			getSpreadNode(0).appendChild(grpNd);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	//// 配置メソッド
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public String placeVariableRowTable(String tableSelf, IdmsDocument variableRowTableDoc, int index, List<Map<String, String>> dataMapList, DataService serviceMap) {

		// Builds refMap on first use. The same guard starts every place method.
		if (refMap == null) {
			setReferenceObject();
		}

		importReferenceNodes(variableRowTableDoc);

		StorySet storySet = (StorySet) refMap.get("Story");

		// Looks up the new Self of the imported story whose original Self was "story_cp_row". That
		// story holds the row template table.
		String newSelf = storySet.getNewSelf("story_cp_row");

		Node variableStoryNd = StorySet.getStoryBySelf(doc, newSelf);

		// Only the first Table in the imported story is used as the row source.
		Node firstNd = RootChildren.findNode(variableStoryNd, new NodeCondition() {
			@Override
			public boolean isMatch(Node node) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					return node.getNodeName().equals("Table");
				}
				return false;
			}

		}, true);

		// The base table is looked up by tableSelf in the map filled by the constructor.
		VariableRowTable baseTbNd = variableRowTableMap.get(tableSelf);

		if (firstNd != null) {

			VariableRowTable addRowTbNd = new VariableRowTable((Element) firstNd);

			// Rows are added only when both tables have the same column count. On a mismatch, a
			// message is added to errors and the base table is left as it was.
			if(baseTbNd.getColumnCount() == addRowTbNd.getColumnCount()) {
				baseTbNd.addTableBodyRow(addRowTbNd, index, dataMapList, serviceMap);
			} else {
				errors.add("増減行の列数は、同じにする必要があります。");
			}
		}

		// 新規に読み込んだストーリーは削除
		variableStoryNd.getParentNode().removeChild(variableStoryNd);

		// Returns the Self it was given. The base table keeps its identity.
		return tableSelf;
	}

	/**
	 * Appends the text of the part story to the end of an existing story. With autoBr, a line
	 * break is first added to the base story when its last content does not already end a line.
	 */
	public void placeCopyText(String storySelf, IdmsDocument copyTextDoc, String orgStorySelf, boolean autoBr) {

		if (refMap == null) {
			setReferenceObject();
		}

		importReferenceNodes(copyTextDoc);

		StorySet storySet = (StorySet) refMap.get("Story");

		// orgStorySelf is the story's Self in the copy document. It is mapped to the Self it
		// received on import.
		String newSelf = storySet.getNewSelf(orgStorySelf);

		Node baseStoryNd = StorySet.getStoryBySelf(doc, storySelf);

		Node copyStoryNd = StorySet.getStoryBySelf(doc, newSelf);

		// If the imported story has no content as judged by ContentCondition, it is removed and
		// nothing is merged.
		if(autoBr) {

			// 挿入用ストーリーの中身が空ならストーリー要素を削除して終了
			ContentCondition cc = new ContentCondition();
			List<Node> copyContentList = RootChildren.findNodeList(copyStoryNd, cc, true);

			if(copyContentList.isEmpty()) {
				copyStoryNd.getParentNode().removeChild(copyStoryNd);	//中身がないものをマージはしない
				return;
			}

			// BRタグ自動処理
			List<Node> baseContentList = RootChildren.findNodeList(baseStoryNd, cc, true);

			// The line break check looks only at the last content node of the base story. An empty
			// base story gets no line break.
			if(!baseContentList.isEmpty()) {

				Node lastNd = baseContentList.get(baseContentList.size() - 1);

				final String nm = lastNd.getNodeName();

				// For example, a trailing Content holding "Hello" ends in 'o', not U+2028, so
				// addBR runs. A trailing Br or a Content with no children adds nothing.
				switch(nm) {
				case "Br":
					// 末尾が改行済み
					break;
				case "Content":
					NodeList nodes = lastNd.getChildNodes();
					final int len = nodes.getLength();
					if (0 < len) {
						final Node nd = nodes.item(len - 1);
						if (nd.getNodeType() == Node.TEXT_NODE) {
							final String tx = nd.getNodeValue();
							if (0 < tx.length()) {
								final int code = Character.codePointAt(tx, tx.length() - 1);
								// An empty text node gives no line break, because the length check
								// above fails first.
								if (code != 0x2028) { //行の末尾から0x2028のラインセパレータでなければ自動改行する
									addBR(lastNd);
								}
							}
						} else if (nd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
							final String val = nd.getNodeValue();
							// A processing instruction value other than 000D or 000A counts as not
							// ending the line.
							if (!val.equals("000D") && !val.equals("000A")) { //行の末尾が改行でなければ自動で改行する
								addBR(lastNd);
							}
						}
					}
					break;
				// Any other trailing content element, such as a tab, gets a line break after it.
				default:
					addBR(lastNd);
					break;
				}
			}
		}

		// Uses the same filter as removeVariableStoryContent. Only the text structure moves, and
		// the settings elements stay behind with the copy story.
		List<Node> ndList = RootChildren.findNodeList(copyStoryNd, new NodeCondition() {
			@Override
			public boolean isMatch(Node node) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					final String nm = node.getNodeName();
					return !nm.equals("Properties") &&
							!nm.equals("StoryPreference") &&
							!nm.equals("GridDataInformation") &&
							!nm.equals("LinkedStoryOption") &&
							!nm.equals("MetadataPacketPreference") &&
							!nm.equals("InCopyExportOption");
				}
				return false;
			}
		}, false);

		// appendChild moves each node, since both stories are in doc. Order is kept, and the moved
		// nodes leave copyStoryNd.
		for (int i = 0; i < ndList.size(); i++) {
			Node impNd = ndList.get(i);
			baseStoryNd.appendChild(impNd);
		}

		// The emptied copy story is removed, so doc keeps only the base story.
		copyStoryNd.getParentNode().removeChild(copyStoryNd);
	}

	/**
	 * Adds a new style range right after the nearest enclosing range of lastNd. The new range
	 * holds an empty Content followed by a Br.
	 */
	private void addBR(Node lastNd) {

		// The walk starts at the parent of lastNd, so lastNd itself is never chosen.
		Element styRangeNd = getAttrSrcNode(lastNd);
		final Node parentNode = styRangeNd.getParentNode();
		final Node refNode = styRangeNd.getNextSibling();

		// If the source range is the last child, refNode is null and insertBefore adds the new
		// range at the end of the parent.
		styRangeNd = createStyleRangeNode(doc, styRangeNd);
		parentNode.insertBefore(styRangeNd, refNode);

		// Conditions are dropped from the new range, while its other attributes are kept from the
		// copied source range.
		styRangeNd.removeAttribute("AppliedConditions");

		// Br goes after the empty Content that createStyleRangeNode added.
		styRangeNd.appendChild(doc.createElement("Br"));
	}

	private Element getAttrSrcNode(Node cnd) {
		// Climbs ancestors until it reaches a CharacterStyleRange, a ParagraphStyleRange or a
		// Story, whichever comes first.
		Node node = cnd.getParentNode();
		String nm = node.getNodeName();
		while(!nm.equals("CharacterStyleRange") &&
				!nm.equals("ParagraphStyleRange") &&
				!nm.equals("Story")) {
			node = node.getParentNode();
			nm = node.getNodeName();
		}
		return (Element) node;
	}

	// 新たな文字スタイル要素を作成（文字スタイルのみ引き継ぐ）
	private Element createStyleRangeNode(Document doc, Element styRangeNd) {

		// A shallow clone copies the attributes but no children. Properties is then deep-copied on
		// its own, and a new Content is added.
		Node newStyRangeNd = styRangeNd.cloneNode(false);

		if (styRangeNd.getNodeName().equals("CharacterStyleRange")) { // nodeName: Story or CharacterStyleRange or ParagraphStyleRange
			if (styRangeNd.hasAttribute("AppliedParagraphStyle")) {
				newStyRangeNd.getAttributes().removeNamedItem("AppliedParagraphStyle");
			}
		}

		// Propertiesを複製
		Node propsNode = RootChildren.getChildByTagName(styRangeNd, "Properties");
		// The Properties child is copied only when the source range has one.
		if (propsNode != null) {
			Node propsCloneNode = propsNode.cloneNode(true);
			newStyRangeNd.appendChild(propsCloneNode);
		}

		// <Content>を追加
		newStyRangeNd.appendChild(doc.createElement("Content"));

		return (Element) newStyRangeNd;
	}

	public void placeKoma(Node insertRefNd, IdmsDocument partsDoc) {

		if (refMap == null) {
			setReferenceObject();
		}

		// The parent is captured before inserting. Each page item is then placed in front of
		// insertRefNd, so the items keep their part order.
		final Node parentNd = insertRefNd.getParentNode();

		// This node is read before renumbering. importReferenceNodes edits it in place, so the
		// copies below carry the new Self values.
		Node partsSpNd = partsDoc.getSpreadNode(0);
		importReferenceNodes(partsDoc);

		LayerSet layerSet = (LayerSet) refMap.get("Layer");
		StorySet storySet = (StorySet) refMap.get("Story");

		NodeList importNodes = partsSpNd.getChildNodes();

		for (int i = 0; i < importNodes.getLength(); i++) {

			Node importNode = importNodes.item(i);

			if (importNode.getNodeType() == Node.ELEMENT_NODE) {

				String ndName = importNode.getNodeName();

				if (ndName.equals("FlattenerPreference") || ndName.equals("TimingSetting")) {
					continue;
				}

				Element addNd = importPageItemNode(importNode, layerSet, storySet);
				// The imported items are placed as they are. placeKoma does not change their
				// ItemTransform.
				parentNd.insertBefore(addNd, insertRefNd);
			}
		}
	}

	public void placeCopyFrame(Node shapeNode, IdmsDocument partsDoc, boolean copyBack) {

		if (refMap == null) {
			setReferenceObject();
		}

		// The alignment comes from the target frame's first FrameFittingOption that has a
		// non-empty FittingAlignment. The default is CenterAnchor.
		String fitAlignment = getFittingAlignment(shapeNode);

		Element ele = (Element) shapeNode;

		// The target's bounds are computed through its own ItemTransform, so they are in the same
		// space as its parent's coordinates.
		Rectangle2D bds = PageItem.getBounds(ele, PageItem.createAffineTransform(ele.getAttribute("ItemTransform")));

		double[] placePoint = getPoint(bds, fitAlignment);

		// The parent of the root shape is taken as the spread. The part spread with the same Self
		// is chosen, and nothing happens if none matches.
		Element spreadNode = (Element) CopySrcItems.getRootShapeNode(shapeNode).getParentNode();

		String spreadSelf = spreadNode.getAttribute("Self");

		Node partsSpNd = null;
		for (int i = 0; i < partsDoc.sizeOfSpread(); i++) {
			Element pSpreadNd = (Element) partsDoc.getSpreadNode(i);
			if (pSpreadNd.getAttribute("Self").equals(spreadSelf)) {
				partsSpNd = pSpreadNd;
				break;
			}
		}

		if (partsSpNd == null) {
			return;
		}

		DataFrameFinder frameFinder = new DataFrameFinder();
		NodeTraversal.traverse(partsSpNd.getChildNodes(), ElementFilter.ELEMENT_FILTER, frameFinder, true);
		// The data connection frame in the part spread is the reference shape whose alignment
		// point is moved onto the target. Without one, nothing is placed and the target stays.
		Element partsRectNode = frameFinder.getResultNode();

		if (partsRectNode != null) {

			final Rectangle2D partsBounds = PageItem.getBounds(partsRectNode);
			final double[] partsPoint = getPoint(partsBounds, fitAlignment);

			// For example, with CenterAnchor a target spanning x 100..200 and y 50..150 gives
			// (150,100). A part frame spanning 0..40 and 0..20 gives (20,10), so dx is 130 and dy
			// is 90.
			final double dx = placePoint[0] - partsPoint[0];
			final double dy = placePoint[1] - partsPoint[1];

			LayerSet layerSet = (LayerSet) refMap.get("Layer");
			StorySet storySet = (StorySet) refMap.get("Story");

			final boolean inline = StorySet.isAnchorNode(shapeNode);

			// For an anchored target the part items must become one object. The data frame is
			// removed only when there is more than one item.
			if(inline) {
				// 要素が複数ある場合は、データ接続コマを除いてから1つのグループにまとめる
				if (!partsDoc.isAnchorOK()) {
					// Removing the data frame can leave a single item, in which case doGroup makes
					// no group.
					DataFrameFinder ch = new DataFrameFinder();
					NodeTraversal.traverse(partsSpNd.getChildNodes(), ElementFilter.ELEMENT_FILTER, ch, true);
					final Element resultNd = ch.getResultNode();
					if (resultNd != null) {
						resultNd.getParentNode().removeChild(resultNd);
					}
				}
				// doGroup runs only when more than one item remains.
				partsDoc.doGroup();
			}
			// after the grouping, so that the group is renumbered with the items
			importReferenceNodes(partsDoc);

			NodeList importNodes = partsSpNd.getChildNodes();

			for (int i = 0; i < importNodes.getLength(); i++) {

				final Node importNode = importNodes.item(i);
				if (importNode.getNodeType() == Node.ELEMENT_NODE) {
					final String ndName = importNode.getNodeName();
					if (ndName.equals("FlattenerPreference") || ndName.equals("TimingSetting")) {
						continue;
					}

					final Element addNd = importPageItemNode(importNode, layerSet, storySet);

					// An anchored copy takes the target's AnchoredObjectSetting only if it has
					// none of its own. insertBefore moves that node out of the target, and the
					// copy then takes the target's place.
					if(inline) {
						Node aos1 = StorySet.getAnchoredObjectSetting(addNd);
						if(aos1 == null) {
							Node aos2 = StorySet.getAnchoredObjectSetting(shapeNode);
							if(aos2 != null) {
								Node insRef = StorySet.getAnchoredObjectSettingInsertRef(addNd);
								addNd.insertBefore(aos2, insRef);
							}
						}
						shapeNode.getParentNode().replaceChild(addNd, shapeNode);
					} else {
						// Without copyBack, each item goes before the target. With copyBack and an
						// earlier placement recorded, it goes before the last inserted item, which
						// this field keeps across calls. Items therefore stack in front of one
						// another.
						Node refNd = shapeNode;
						if(variableImageNode != null && copyBack) {
							refNd = variableImageNode;
						}
						Node parentNd = shapeNode.getParentNode();
						// insertBefore returns the inserted node, which becomes the reference for
						// the next copyBack placement.
						variableImageNode = parentNd.insertBefore(addNd, refNd);
					}

					// 取り込み要素を配置
					String itemTf = addNd.getAttribute("ItemTransform");
					// The last two numbers of ItemTransform are the translation. A missing
					// transform becomes an identity matrix moved by dx and dy.
					if (itemTf.equals("")) {
						itemTf = "1 0 0 1 " + dx + " " + dy;
					} else {
						// index0 is the last space and index1 is the one before it. For example,
						// "1 0 0 1 10 20" with dx 130 and dy 90 becomes "1 0 0 1 140.0 110.0".
						final int index0 = itemTf.lastIndexOf(" ");
						final int index1 = itemTf.lastIndexOf(" ", index0 - 1);
						final double tx = Double.parseDouble(itemTf.substring(index1 + 1, index0)) + dx;
						final double ty = Double.parseDouble(itemTf.substring(index0 + 1)) + dy;
						itemTf = itemTf.substring(0, index1 + 1) + tx + " " + ty;
					}

					addNd.setAttribute("ItemTransform", itemTf);
				}
			}

			// ペースト先のコマを削除
			if(!inline) {
				// For a non-anchored target the copies sit beside it, so the target frame itself
				// is removed. An anchored target was already replaced.
				shapeNode.getParentNode().removeChild(shapeNode);
			}
		}
	}

	public void placeParts(Node shapeNode, IdmsDocument partsDoc) {

		if (refMap == null) {
			setReferenceObject();
		}

		// Like placeCopyFrame, but the reference bounds cover every page item in the first part
		// spread, not a data connection frame.
		String fitAlignment = getFittingAlignment(shapeNode);

		Element shapeElem = (Element) shapeNode;

		String itStr = shapeElem.getAttribute("ItemTransform");

		final AffineTransform at = PageItem.createAffineTransform(itStr);

		// The target bounds come from the target's own ItemTransform, so dx and dy are in its
		// parent's coordinates.
		Rectangle2D bds = PageItem.getBounds(shapeElem, at);

		double[] placePoint = getPoint(bds, fitAlignment);

		// Only the first part spread is used. Any other spreads are ignored here.
		Node partsSpNd = partsDoc.getSpreadNode(0);

		List<PageItem> pageItems = PageItem.createPageItems(partsSpNd);

		// With no page items nothing happens, and importReferenceNodes is not called.
		if (!pageItems.isEmpty()) {

			importReferenceNodes(partsDoc);
			final Rectangle2D partsBounds = PageItem.getBounds(pageItems);
			final double[] partsPoint = getPoint(partsBounds, fitAlignment);
			final double dx = placePoint[0] - partsPoint[0];
			final double dy = placePoint[1] - partsPoint[1];

			LayerSet layerSet = (LayerSet) refMap.get("Layer");
			StorySet storySet = (StorySet) refMap.get("Story");

			// Anchoring is tested with isSimpleAnchorNode, while placeCopyFrame uses isAnchorNode.
			final boolean inline = StorySet.isSimpleAnchorNode(shapeNode);

			NodeList importNodes = partsSpNd.getChildNodes();

			for (int i = 0; i < importNodes.getLength(); i++) {

				final Node importNode = importNodes.item(i);
				if (importNode.getNodeType() == Node.ELEMENT_NODE) {
					final String ndName = importNode.getNodeName();
					if (ndName.equals("FlattenerPreference") || ndName.equals("TimingSetting")) {
						continue;
					}

					final Element addNd = importPageItemNode(importNode, layerSet, storySet);

					// The target's AnchoredObjectSetting is moved into the copy before the copy
					// replaces the target in its parent.
					if(inline) {
						Node aos = StorySet.getAnchoredObjectSetting(shapeNode);
						if(aos != null) {
							Node insRef = StorySet.getAnchoredObjectSettingInsertRef(addNd);
							addNd.insertBefore(aos, insRef);
						}
						shapeNode.getParentNode().replaceChild(addNd, shapeNode);
					} else {
						// Non-anchored copies are added at the end of the target's parent, and the
						// target frame stays in place.
						shapeNode.getParentNode().appendChild(addNd);
					}

					// 取り込み要素を配置
					String itemTf = addNd.getAttribute("ItemTransform");
					if (itemTf.equals("")) {
						itemTf = "1 0 0 1 " + dx + " " + dy;
					} else {
						final int index0 = itemTf.lastIndexOf(" ");
						final int index1 = itemTf.lastIndexOf(" ", index0 - 1);
						final double tx = Double.parseDouble(itemTf.substring(index1 + 1, index0)) + dx;
						final double ty = Double.parseDouble(itemTf.substring(index0 + 1)) + dy;
						itemTf = itemTf.substring(0, index1 + 1) + tx + " " + ty;
					}
					addNd.setAttribute("ItemTransform", itemTf);
				}
			}
		}
	}

	// パーツの最初のページアイテムを取り込んで返す（ドキュメントには配置しない）
	public Element importAnchorParts(IdmsDocument partsDoc) {

		// Imports resources and renumbers them like the other place methods, then returns a
		// detached copy of the first page item.
		if (refMap == null) {
			setReferenceObject();
		}

		importReferenceNodes(partsDoc);

		LayerSet layerSet = (LayerSet) refMap.get("Layer");
		StorySet storySet = (StorySet) refMap.get("Story");

		// The part spread is read after renumbering, so the returned copy carries a new Self.
		Node partsSpNd = partsDoc.getSpreadNode(0);

		NodeList importNodes = partsSpNd.getChildNodes();

		for (int i = 0; i < importNodes.getLength(); i++) {

			final Node importNode = importNodes.item(i);
			if (importNode.getNodeType() == Node.ELEMENT_NODE) {

				final String ndName = importNode.getNodeName();

				if (ndName.equals("FlattenerPreference") || ndName.equals("TimingSetting")) {
					continue;
				}

				// Returns as soon as one page item is copied. The remaining items are not
				// imported.
				return importPageItemNode(importNode, layerSet, storySet);
			}
		}
		// Null when the first spread holds only settings elements or no elements at all.
		return null;
	}

	public boolean isIDML() {
		return isIDML(doc);
	}

	public static boolean isIDML(Document doc) {
		// The check uses only the first child of the document. It must be a processing instruction
		// whose value contains type="document", so an element or comment in first place gives
		// false.
		final Node firstNd = doc.getFirstChild();
		if(firstNd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			final String value = firstNd.getNodeValue();
			return value.contains("type=\"document\"");
		}
		return false;
	}

	public void save(Path file) throws IOException, XMLStreamException {
		// The IDML form is saved through IdmlBuilder, and any other form is written as plain XML
		// through DomWriter.
		if(isIDML()) {
			IdmlBuilder.saveDocument2(doc, file);
		} else {
			DomWriter.toFile(doc, file);
		}
	}

	public static void save(Path file, Document doc) throws XMLStreamException, IOException {
		if(isIDML(doc)) {
			IdmlBuilder.saveDocument2(doc, file);
		} else {
			DomWriter.toFile(doc, file);
		}
	}

	public void appliedMasterPage(String masterName) {

		// A null or empty name leaves all pages unchanged and adds no error.
		if(masterName == null || masterName.equals("")) {
			return;
		}

		// The name is resolved to a master Self. An unknown name adds an error message and changes
		// nothing.
		String masterSelf = refMgr.getMasterPageManager().get(masterName);

		if(masterSelf == null) {
			errors.add("マスターページ名：" + masterName + "が見つかりません");
			return;
		}

		NodeCondition cd = new NodeCondition(){
			@Override
			public boolean isMatch(Node node) {
				return node.getNodeName().equals("Page");
			}
		};

		// Only spread list entries named Spread are changed. Every Page found under each one gets
		// the same AppliedMaster.
		for(Node nd :spreadNodeList) {
			if(nd.getNodeName().equals("Spread")) {
				List<Node> pageNodeList = RootChildren.findNodeList(nd, cd, false);
				for(Node pgNode :pageNodeList) {
					((Element)pgNode).setAttribute("AppliedMaster", masterSelf);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	//// プライベートメソッド・クラス
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private String getFittingAlignment(Node placeFrame) {

		// Returns the first non-empty FittingAlignment among the direct FrameFittingOption
		// children, or CenterAnchor.
		NodeList nodes = placeFrame.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final String ndName = node.getNodeName();
				if (ndName.equals("FrameFittingOption")) {
					String fitAlignment = ((Element) node).getAttribute("FittingAlignment");
					if (!fitAlignment.equals("")) {
						return fitAlignment;
					}
				}
			}
		}

		return "CenterAnchor";
	}

	private double[] getPoint(Rectangle2D bds, String fitAlignment) {

		// Maps an anchor name to a corner, edge midpoint or center of the bounds. For example,
		// TopRightAnchor on x 10..30 and y 5..25 gives (30,5). CenterAnchor and any unknown name
		// give the center.
		switch (fitAlignment) {
		case "TopLeftAnchor":
			return new double[] { bds.getMinX(), bds.getMinY() };
		case "TopCenterAnchor":
			return new double[] { bds.getCenterX(), bds.getMinY() };
		case "TopRightAnchor":
			return new double[] { bds.getMaxX(), bds.getMinY() };
		case "LeftCenterAnchor":
			return new double[] { bds.getMinX(), bds.getCenterY() };
		case "RightCenterAnchor":
			return new double[] { bds.getMaxX(), bds.getCenterY() };
		case "BottomLeftAnchor":
			return new double[] { bds.getMinX(), bds.getMaxY() };
		case "BottomCenterAnchor":
			return new double[] { bds.getCenterX(), bds.getMaxY() };
		case "BottomRightAnchor":
			return new double[] { bds.getMaxX(), bds.getMaxY() };
		default:
			return new double[] { bds.getCenterX(), bds.getCenterY() };
		}
	}

	/**
	 * A traversal handler that sets resultNode to the first Rectangle, Oval or Polygon with the
	 * data connection object style prefix. It also sets stopTraverse, so later matches are not
	 * visited.
	 */
	private class DataFrameFinder extends AbstractElementHandler {

		@Override
		public void startNode(Node node) {

			final String name = node.getNodeName();

			switch (name) {
			case "Rectangle": {
				final Element elem = (Element) node;
				final String objStyle = elem.getAttribute("AppliedObjectStyle");
				// The match tests only the style name prefix, so any style name that continues
				// after it matches.
				if (objStyle.startsWith("ObjectStyle/データ接続%3a")) {
					resultNode = elem;
					stopTraverse = true;
				}
				break;
			}
			case "Oval":
			case "Polygon": {
				final Element elem = (Element) node;
				final String objStyle = elem.getAttribute("AppliedObjectStyle");
				if (objStyle.startsWith("ObjectStyle/データ接続%3a")) {
					resultNode = elem;
					stopTraverse = true;
				}
				break;
			}
			}
		}
	}

	/**
	 * Applied to each imported story subtree. It rewrites story, bookmark and hyperlink references
	 * to the Self values that the reference sets gave on import.
	 */
	private class StoryContentUpdater implements NodeAttrSetter {

		private final StorySet storySet;
		private final BookmarkSet bookmarkSet;
		private final HyperlinkSet hyperlinkSet;

		/**
		 * The sets are read from refMap once. They must already hold the mappings for this import.
		 */
		public StoryContentUpdater(Map<String, ReferenceSet> refMap) {
			this.storySet = (StorySet) refMap.get("Story");
			this.bookmarkSet = (BookmarkSet) refMap.get("Bookmark");
			this.hyperlinkSet = (HyperlinkSet) refMap.get("Hyperlink");
		}

		@Override
		public void updateAttr(Node node) {

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String ndName = node.getNodeName();

				switch(ndName) {
				case "TextFrame":
				case "TextPath":
					Element txfNd = (Element) node;
					String oldStorySelf = txfNd.getAttribute("ParentStory");
					String newStorySelf = storySet.getNewSelf(oldStorySelf);
					if(newStorySelf != null) {
						txfNd.setAttribute("ParentStory", newStorySelf);
					}
					break;
				case "XMLElement":
					Element xmlNd = (Element) node;
					String oldStorySelf1 = xmlNd.getAttribute("XMLContent");
					String newStorySelf1 = storySet.getNewSelf(oldStorySelf1);
					if(newStorySelf1 != null) {
						xmlNd.setAttribute("XMLContent", newStorySelf1);
					}
					break;
				case "HyperlinkTextDestination":
					Element elem = (Element) node;
					// Only hidden text destinations are remapped, through the bookmark set.
					// Visible ones keep their Self.
					if(elem.getAttribute("Hidden").equals("true")) {
						String oldSelf = elem.getAttribute("Self");
						String newSelf = bookmarkSet.getNewDestination(oldSelf);
						if (newSelf != null) {
							elem.setAttribute("Self", newSelf);
						}
					}
					break;
				case "HyperlinkTextSource":
					Element elem1 = (Element) node;
					String oldSelf = elem1.getAttribute("Self");
					String newSelf = hyperlinkSet.getNewValue(oldSelf);
					if (newSelf != null) {
						elem1.setAttribute("Self", newSelf);
					}
					break;
				}
			}
		}
	}

	/**
	 * Decides whether a node counts as story content, both for the empty-story test and for
	 * finding the last content node.
	 */
	private class ContentCondition implements NodeCondition {

		@Override
		public boolean isMatch(Node node) {

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				final String nn = node.getNodeName();

				// Only the first child of a Content is checked. A non-empty text node or a
				// processing instruction makes it content, and anything else does not.
				if (nn.equals("Content")) {
					if (0 < node.getChildNodes().getLength()) {
						Node nd = node.getFirstChild();
						if (nd.getNodeType() == Node.TEXT_NODE && !nd.getNodeValue().equals("")) {
							return true;
						} else if (nd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
							return true;
						} else {
							return false;
						}
					}
					return false;
				} else {
					// Other element names are decided by StoryHandler.isStoryContent.
					return StoryHandler.isStoryContent(nn);	// TabやBR
				}
			} else {
				return false;
			}
		}
	}
}
