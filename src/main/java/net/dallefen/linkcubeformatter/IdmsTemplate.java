/*
 * Holds one parsed template document with the chain of template files that led to it, and derives
 * documents and narrower templates by deep-cloning the DOM and pruning the clone. The sub-template
 * methods clone, locate a table, story or frame, collect the Self values of the page items and
 * stories to keep, then apply keepSpread, keepPageItems, removeSpreadPages and keepStories as
 * needed and wrap the result with a file list in the private constructor. The FromFile variants
 * first parse a separate template from the last file of the list they are given.
 */
package net.dallefen.linkcubeformatter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.idml.IdmlBuilder;
import net.dallefen.linkcubeformatter.refset.StorySet;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * テンプレート（idms / idml）です。
 * 読み込んだDOMは外に渡さず、ドキュメントはすべてその複製から作ります。
 * 増減行・増減テキスト・統合テキスト・変動フレーム・コマのテンプレートは、
 * 必要な部分だけを残した複製を持つ IdmsTemplate として返します。
 */
public class IdmsTemplate {

	// 増減行テンプレートのストーリーSelf（IdmsDocument.placeVariableRowTable が探す）
	private static final String ROW_STORY_SELF = "story_cp_row";
	// 増減テキストテンプレートのストーリーSelf（Formatter が placeCopyText に渡す）
	private static final String VARTXT_STORY_SELF = "story_vartxt";

	// テンプレートの参照履歴（最後が このテンプレートのファイル）
	private final List<Path> cycleTemplateFiles;
	// 読み込んだテンプレート
	private final Document doc;

	public IdmsTemplate(Path templateFile) throws SAXException, IOException {
		this(List.of(templateFile));
	}

	/**
	 * The list is copied so later changes by the caller do not reach this template; its last entry
	 * is the file parsed, and an empty list fails with IndexOutOfBoundsException before anything
	 * is read.
	 */
	public IdmsTemplate(List<Path> cycleTemplateFiles) throws SAXException, IOException {
		this.cycleTemplateFiles = new ArrayList<>(cycleTemplateFiles);
		this.doc = load(cycleTemplateFiles.get(cycleTemplateFiles.size() - 1));
	}

	// テンプレートの一部から作ったテンプレート
	private IdmsTemplate(List<Path> cycleTemplateFiles, Document doc) {
		this.cycleTemplateFiles = new ArrayList<>(cycleTemplateFiles);
		this.doc = doc;
	}

	// 読み込み（.idml はパッケージを1つのDOMにして読む）
	private static Document load(Path file) throws SAXException, IOException {
		// The .idml test ignores case; any other name, .idms included, is parsed as a single plain
		// XML file. ParserConfigurationException is rethrown as SAXException so callers handle one
		// parse exception type.
		if(file.getFileName().toString().toLowerCase().endsWith(".idml"))
			return IdmlBuilder.loadDocument(file);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
		} catch(ParserConfigurationException ex) {
			throw new SAXException(ex);
		}
	}

	public Path getTemplateFile() {
		return cycleTemplateFiles.get(cycleTemplateFiles.size() - 1);
	}

	private Document copyDocument() {
		// Deep clone; the pruning helpers below then work on the copy and leave doc as loaded.
		return (Document)doc.cloneNode(true);
	}

	/**
	 * コマコードのついたコマフレームがあればtrue
	 */
	public boolean isKomasTemplate() {
		// Only Spread, Story and MasterSpread elements are walked; the answer is whether the
		// handler's koma map holds anything afterwards.
		Set<String> nameSet = new HashSet<>();
		nameSet.add("Spread");
		nameSet.add("Story");
		nameSet.add("MasterSpread");
		KomaFrameHandler handler = new KomaFrameHandler();
		NodeTraversal.traverseNodeNameSet(doc.getDocumentElement(), nameSet, handler, false);
		return !handler.getKomaMap().isEmpty();
	}

	public IdmsDocument createDocument() {
		return new IdmsDocument(cycleTemplateFiles, copyDocument(), false);
	}

	/**
	 * 複数レコード用のドキュメント。変動フレームはレコード数を超える分を削除しておく
	 * （Formatter はフレーム i にレコード i を入れる）。
	 */
	public IdmsDocument createBaseDocument(List<Map<String, String>> dataMapList, DataService dataSv) {
		Document copy = copyDocument();
		// The frames are collected from the copy, so removing their nodes edits only the copy.
		CopySrcItems items = createCopySrcItems(copy, dataSv);
		for(String frameName : items.copyFrameNameSet()) {
			Set<String> removeSelfSet = items.createRemoveSelfSet(dataMapList.size(), frameName);
			for(CopySrcFrame csf : items.get(frameName)) {
				Element frameNd = csf.getFrameNode();
				if(!removeSelfSet.contains(frameNd.getAttribute("Self")))
					continue;
				Node parentNd = frameNd.getParentNode();
				parentNd.removeChild(frameNd);
				// A group emptied by the removal is dropped as well, but only the direct parent is
				// checked, and only while it is still attached.
				if(Group.isEmptyGroupNode(parentNd) && parentNd.getParentNode() != null)
					parentNd.getParentNode().removeChild(parentNd);
			}
		}
		return new IdmsDocument(cycleTemplateFiles, copy, true);
	}

	/**
	 * 変動フレーム（複数画像の項目のデータ接続フレーム）を、上から・左からの順で集める。
	 */
	public static CopySrcItems createCopySrcItems(Document doc, DataService dataSv) {
		CopyFrameHandler handler = new CopyFrameHandler(dataSv);
		// Sorting runs once all frames are collected, so positions in each frame-name list follow
		// the sorted order rather than document order.
		NodeTraversal.traverseSpreadAndStory(doc.getDocumentElement(), handler, true);
		CopySrcItems items = handler.getCopySrcItems();
		items.sort();
		return items;
	}

	/**
	 * コマのテンプレート。コマフレームと、その中に置かれたアイテム（折り返しアイテム）と
	 * それらのストーリーだけを残す。折り返しアイテムはコマといっしょに差し替わるので、
	 * 呼び出し元のドキュメントから外しておく（フレームとストーリーは Formatter が外す）。
	 */
	public IdmsTemplate getKomaTemplate(CopySrcFrame koma) {
		Element frameNd = koma.getFrameNode();
		Node spreadNd = CopySrcItems.getSpreadNode(frameNd);

		// Wrap items are gathered only when the koma has none yet and lies on a spread, so a
		// second call for the same koma reuses the first list and detaches nothing again.
		if(koma.sizeOfWrapItem() == 0 && spreadNd != null) {
			for(PageItem pageItem : PageItem.createPageItems(spreadNd)) {
				if(!koma.isWrap(pageItem))
					continue;
				// Each candidate is climbed to its top-level shape and skipped when there is none,
				// when that shape is the koma frame itself, or when it is not a direct child of
				// the spread.
				Node rootNd = CopySrcItems.getRootShapeNode(pageItem.getItemNode());
				if(rootNd == null || rootNd == frameNd || rootNd.getParentNode() != spreadNd)
					continue;
				boolean added = false;
				// Duplicates are checked by node identity, because several page items inside one
				// group climb to the same root.
				for(int i = 0; i < koma.sizeOfWrapItem(); i++)
					added |= koma.getWrapItem(i) == rootNd;
				if(!added)
					koma.addWrapItem((Element)rootNd);
			}
			// Called once the wrap list is complete and while the wrap items are still attached.
			koma.updateStoryNodes();
			for(int i = 0; i < koma.sizeOfWrapItem(); i++) {
				Element wrapNd = koma.getWrapItem(i);
				if(wrapNd.getParentNode() != null)
					wrapNd.getParentNode().removeChild(wrapNd);
			}
		}

		Set<String> itemSelfSet = new HashSet<>();
		// The kept item set is the frame plus its wrap items; null entries in the story list are
		// skipped below.
		itemSelfSet.add(frameNd.getAttribute("Self"));
		for(int i = 0; i < koma.sizeOfWrapItem(); i++)
			itemSelfSet.add(koma.getWrapItem(i).getAttribute("Self"));
		Set<String> storySelfSet = new HashSet<>();
		for(Node storyNd : koma.getStoryNodeList()) {
			if(storyNd != null)
				storySelfSet.add(((Element)storyNd).getAttribute("Self"));
		}

		Document copy = copyDocument();
		String spreadSelf = spreadNd == null ? "" : ((Element)spreadNd).getAttribute("Self");
		// コマのあるスプレッドだけを残す（IdmsDocument.placeKoma は最初のスプレッドを使う）
		keepSpread(copy, spreadSelf);
		// Order matters: spreads are narrowed first, then page items in the remaining spread are
		// pruned, then Page elements are removed, and finally stories outside the set are dropped.
		keepPageItems(copy, itemSelfSet);
		removeSpreadPages(copy);
		keepStories(copy, storySelfSet);
		return new IdmsTemplate(cycleTemplateFiles, copy);
	}

	/**
	 * 増減行のテンプレート。表のストーリーを story_cp_row にし、表のボディ行は1レコード分にする。
	 */
	public IdmsTemplate getVariableRowTableTemplate(List<Path> cycleTemplateFiles, String tableSelf) {
		Document copy = copyDocument();
		// Tables sit inside stories, so this search is deep; when no table has that Self, the
		// unpruned copy is returned as the template.
		Element tableNd = findElement(copy, "Table", tableSelf, true);
		if(tableNd == null)
			return new IdmsTemplate(cycleTemplateFiles, copy);

		VariableRowTable rowTb = new VariableRowTable(tableNd);
		rowTb.removeRepeatBodyRow();
		rowTb.removeFillColorNone();

		// getStoryOf climbs from the table to its enclosing Story, which exists because the table
		// was found inside a story.
		Element storyNd = getStoryOf(tableNd);
		Set<String> storySelfSet = StorySet.getAnchorStories(storyNd);
		// The story is renamed after its anchored stories are collected, and the new Self is added
		// to the set so keepStories keeps the renamed story.
		storySelfSet.add(ROW_STORY_SELF);
		storyNd.setAttribute("Self", ROW_STORY_SELF);

		// An empty set removes every page item on every spread, leaving the template as stories
		// only.
		keepPageItems(copy, new HashSet<>());
		keepStories(copy, storySelfSet);
		return new IdmsTemplate(cycleTemplateFiles, copy);
	}

	/**
	 * 切り替えテンプレート（リストの最後のファイル）の表から増減行のテンプレートを作る。
	 */
	public IdmsTemplate getVariableRowTableTemplateFromFile(List<Path> cycleTemplateFiles)
			throws SAXException, IOException {
		// A separate template is parsed from the list's last file; this instance's own document is
		// not used.
		IdmsTemplate template = new IdmsTemplate(cycleTemplateFiles);
		VariableDataHandler handler = new VariableDataHandler();
		NodeTraversal.traverseSpreadAndStory(template.doc.getDocumentElement(), handler, true);
		Element tableNd;
		// The handler's first variable-row table wins; otherwise the first Table returned by
		// RootChildren is used, and with no table at all tableSelf is empty.
		if(handler.getVariableRowTableNodeList().isEmpty())
			tableNd = (Element)RootChildren.getFirstElementByTagName(template.doc.getDocumentElement(), "Table");
		else
			tableNd = handler.getVariableRowTableNodeList().get(0);
		String tableSelf = tableNd == null ? "" : tableNd.getAttribute("Self");
		return template.getVariableRowTableTemplate(cycleTemplateFiles, tableSelf);
	}

	/**
	 * 増減テキストのテンプレート。ストーリーを story_vartxt にし、
	 * 最初にリンク名が繰り返す手前の改行までの1レコード分にする。
	 */
	public IdmsTemplate getVariableTextTemplate(List<Path> cycleTemplateFiles, String storySelf) {
		Document copy = copyDocument();
		// Stories are direct children of the root, so the search is shallow.
		Element storyNd = findElement(copy, "Story", storySelf, false);
		if(storyNd == null)
			return new IdmsTemplate(cycleTemplateFiles, copy);

		VariableLinkNameHandler handler = new VariableLinkNameHandler();
		NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, handler);
		Node markBr = handler.getMarkBr();
		// Truncation happens only when the handler stopped at a marked break; otherwise the whole
		// story is kept.
		if(handler.isStopTraverse() && markBr != null) {
			// 改行より後ろを削除
			Node nd = markBr;
			// At each level from the break up to the story, all following siblings are removed.
			// For Story > ParagraphStyleRange > CharacterStyleRange > [Content, Br, Content], the
			// trailing Content goes first, then any later CharacterStyleRange and
			// ParagraphStyleRange siblings, stopping at the story.
			while(nd != storyNd) {
				while(nd.getNextSibling() != null)
					nd.getParentNode().removeChild(nd.getNextSibling());
				nd = nd.getParentNode();
			}
		}

		Set<String> storySelfSet = StorySet.getAnchorStories(storyNd);
		storySelfSet.add(VARTXT_STORY_SELF);
		storyNd.setAttribute("Self", VARTXT_STORY_SELF);

		keepPageItems(copy, new HashSet<>());
		keepStories(copy, storySelfSet);
		return new IdmsTemplate(cycleTemplateFiles, copy);
	}

	/**
	 * 切り替えテンプレート（リストの最後のファイル）のテキストから増減テキストのテンプレートを作る。
	 */
	public IdmsTemplate getVariableTextTemplateFromFile(List<Path> cycleTemplateFiles)
			throws SAXException, IOException {
		IdmsTemplate template = new IdmsTemplate(cycleTemplateFiles);
		VariableDataHandler handler = new VariableDataHandler();
		NodeTraversal.traverseSpreadAndStory(template.doc.getDocumentElement(), handler, true);
		Element txFrameNd;
		if(handler.getVariableTextFrameNodeList().isEmpty())
			txFrameNd = (Element)RootChildren.getFirstElementByTagName(template.doc.getDocumentElement(), "TextFrame");
		else
			txFrameNd = handler.getVariableTextFrameNodeList().get(0);
		// The frame's ParentStory attribute names the story to cut down.
		String storySelf = txFrameNd == null ? "" : txFrameNd.getAttribute("ParentStory");
		return template.getVariableTextTemplate(cycleTemplateFiles, storySelf);
	}

	/**
	 * 統合テキストのテンプレート。ストーリーのSelfはそのまま。
	 */
	public IdmsTemplate getMergeTextTemplate(List<Path> cycleTemplateFiles, String storySelf) {
		Document copy = copyDocument();
		// When the story is missing the set stays empty, so every story and page item is removed.
		Element storyNd = findElement(copy, "Story", storySelf, false);
		Set<String> storySelfSet = new HashSet<>();
		if(storyNd != null) {
			storySelfSet.addAll(StorySet.getAnchorStories(storyNd));
			// Self is not renamed here, so storySelf itself is what keeps the story.
			storySelfSet.add(storySelf);
		}
		keepPageItems(copy, new HashSet<>());
		keepStories(copy, storySelfSet);
		return new IdmsTemplate(cycleTemplateFiles, copy);
	}

	/**
	 * 変動フレームのテンプレート。frameName の index 番目のフレームだけを残す。
	 */
	public IdmsTemplate getVariableFrameTemplate(List<Path> cycleTemplateFiles, String frameName,
			int index, DataService dataSv) {
		Document copy = copyDocument();
		// The frames are looked up in the copy so their nodes and Self values belong to the
		// document being pruned.
		CopySrcItems items = createCopySrcItems(copy, dataSv);
		Set<String> itemSelfSet = new HashSet<>();
		Set<String> storySelfSet = new HashSet<>();
		String spreadSelf = null;
		// An unknown frameName leaves both sets empty and spreadSelf null, so all spreads are kept
		// but lose their page items and pages, and all stories go.
		if(items.get(frameName) != null) {
			for(Node nd : items.getCopyItemSet(frameName, index)) {
				itemSelfSet.add(((Element)nd).getAttribute("Self"));
				storySelfSet.addAll(StorySet.getAnchorStories(nd));
				Node spreadNd = CopySrcItems.getSpreadNode(nd);
				// If the items span several spreads, the last one seen decides which spread is
				// kept.
				if(spreadNd != null)
					spreadSelf = ((Element)spreadNd).getAttribute("Self");
			}
		}
		// フレームのあるスプレッドだけを残す（IdmsDocument は最初のスプレッドのアイテムに新しいSelfを振る）
		if(spreadSelf != null)
			keepSpread(copy, spreadSelf);
		keepPageItems(copy, itemSelfSet);
		removeSpreadPages(copy);
		keepStories(copy, storySelfSet);
		return new IdmsTemplate(cycleTemplateFiles, copy);
	}

	public Set<String> getVariableTextLinkNames(String storySelf) {
		LinkNameHandler handler = new LinkNameHandler();
		// Reads doc directly without cloning, since the traversal only collects names.
		Element storyNd = findElement(doc, "Story", storySelf, false);
		if(storyNd != null)
			NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, handler);
		return handler.getLinkNameSet();
	}

	public Set<String> getVariableRowTableLinkNames(String tableSelf) {
		Element tableNd = findElement(doc, "Table", tableSelf, true);
		if(tableNd == null)
			return new HashSet<>();
		return new VariableRowTable(tableNd).getLinkNames();
	}

	///////////////////////////////////////////////////////////////////////////
	//// プライベートメソッド
	///////////////////////////////////////////////////////////////////////////
	private static List<Element> rootChildren(Document d) {
		// Copies the element children into a list because NodeList is live; callers remove root
		// children while iterating this list.
		List<Element> list = new ArrayList<>();
		NodeList nodes = d.getDocumentElement().getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add((Element)nodes.item(i));
		}
		return list;
	}

	// deep が false ならルートの子だけを探す
	private static Element findElement(Document d, final String name, final String self, boolean deep) {
		return (Element)RootChildren.findNode(d.getDocumentElement(), new NodeCondition() {
			@Override
			public boolean isMatch(Node node) {
				// A node matches when it is an element with that tag name and exactly that Self
				// value.
				return node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)
						&& ((Element)node).getAttribute("Self").equals(self);
			}
		}, deep);
	}

	private static Element getStoryOf(Node nd) {
		// Precondition: nd lies inside a Story; otherwise getParentNode eventually returns null
		// and the loop throws NullPointerException.
		while(!nd.getNodeName().equals("Story"))
			nd = nd.getParentNode();
		return (Element)nd;
	}

	// ストーリーは storySelfSet のものだけ残す（部品ドキュメントのストーリーはすべて取り込まれるため）
	private static void keepStories(Document d, Set<String> storySelfSet) {
		for(Element nd : rootChildren(d)) {
			// Only root-level stories are considered; an empty set removes them all.
			if(nd.getNodeName().equals("Story") && !storySelfSet.contains(nd.getAttribute("Self")))
				d.getDocumentElement().removeChild(nd);
		}
	}

	// Self が spreadSelf のスプレッド（またはマスタースプレッド）だけを残す
	private static void keepSpread(Document d, String spreadSelf) {
		for(Element nd : rootChildren(d)) {
			String nm = nd.getNodeName();
			// A MasterSpread is tested against the same Self as a Spread, so it survives only if
			// its Self equals spreadSelf.
			if((nm.equals("Spread") || nm.equals("MasterSpread"))
					&& !nd.getAttribute("Self").equals(spreadSelf))
				d.getDocumentElement().removeChild(nd);
		}
	}

	// スプレッドのページアイテムは itemSelfSet のもの（とそれを含むグループ）だけ残す
	private static void keepPageItems(Document d, Set<String> itemSelfSet) {
		for(Element nd : rootChildren(d)) {
			String nm = nd.getNodeName();
			if(nm.equals("Spread") || nm.equals("MasterSpread"))
				keepPageItems(nd, itemSelfSet);
		}
	}

	// スプレッドのページを外す（placeKoma / placeCopyFrame はスプレッドの子をすべて配置する）
	private static void removeSpreadPages(Document d) {
		for(Element spreadNd : rootChildren(d)) {
			Node pageNd;
			// Only Spread elements lose their direct Page children, one per pass until none
			// remain; MasterSpread pages are left.
			while(spreadNd.getNodeName().equals("Spread")
					&& (pageNd = RootChildren.getChildByTagName(spreadNd, "Page")) != null)
				spreadNd.removeChild(pageNd);
		}
	}

	// 残すアイテムを含むならtrue
	private static boolean keepPageItems(Element parent, Set<String> itemSelfSet) {
		boolean contains = false;
		// Removals are deferred to removeList because the NodeList is live and would shift during
		// iteration.
		List<Node> removeList = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			Node nd = nodes.item(i);
			if(nd.getNodeType() != Node.ELEMENT_NODE || !isPageItem(nd.getNodeName()))
				continue;
			// Example: spread { Group G { TextFrame a, Rectangle b }, TextFrame c } with set {a}:
			// the recursive call keeps a, removes b and returns true, so G stays and c is removed.
			if(itemSelfSet.contains(((Element)nd).getAttribute("Self"))
					|| (nd.getNodeName().equals("Group") && keepPageItems((Element)nd, itemSelfSet)))
				contains = true;
			else
				removeList.add(nd);
		}
		// A group with no kept item is left untouched inside, since its caller removes it whole; a
		// spread is always pruned, even when nothing in it is kept.
		if(contains || parent.getNodeName().endsWith("Spread")) {
			for(Node nd : removeList)
				parent.removeChild(nd);
		}
		return contains;
	}

	private static boolean isPageItem(String nm) {
		// Children with any other name, Page included, are never removed by keepPageItems.
		return nm.equals("TextFrame") || nm.equals("Rectangle") || nm.equals("Group")
				|| nm.equals("Oval") || nm.equals("Polygon") || nm.equals("GraphicLine")
				|| nm.equals("Button") || nm.equals("MultiStateObject") || nm.equals("EPSText")
				|| nm.equals("FormField") || nm.equals("HtmlItem");
	}
}
