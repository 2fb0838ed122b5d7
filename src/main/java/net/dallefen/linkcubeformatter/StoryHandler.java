/*
 * Walks the nodes of one Story in document order and files every node whose applied object,
 * paragraph, character or table style starts with one of two fixed prefixes into linkMap, keyed by
 * the item name at the end of the style name. Nodes under the first prefix become LinkNode entries
 * with a formatter chosen by node kind, and nodes under the second become AttachNode entries. A
 * stack of StyleStates tracks the paragraph and character style in force: Story and Cell nodes
 * push a frame, range nodes overwrite the top frame's names, and content nodes read them.
 * Hyperlink and paragraph destinations are also stored in the ReferentManager under their Name
 * attribute.
 */
package net.dallefen.linkcubeformatter;

import java.util.LinkedList;
import java.util.Map;

import net.dallefen.linkcubeformatter.refset.StorySet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * InDesignタグのStory要素を処理するクラスです。<br>
 * トラバースはStory要素ごとに行う必要があります。<br>
 * 
 *
 */
public class StoryHandler implements LinkNodeHandler {

	private final LinkedList<StyleStates> styleStateStack = new LinkedList<>();
	/**
	 * Null until the first Story node, so startNode must see a Story before any range or content
	 * node.
	 */
	private StyleStates styleStates;

	/**
	 * 開始ノードの処理
	 */
	@Override
	public void startNode(Node node, ReferentManager refMgr, Map<String, LinkNodes> linkMap) {
		String name = node.getNodeName();
		if (name.equals("CharacterStyleRange")) {
			Element element = (Element) node;
			String pStyle = element.getAttribute("AppliedParagraphStyle");
			// The paragraph style is replaced only when this range names one; an empty or missing
			// attribute keeps the style of the enclosing ParagraphStyleRange.
			if (!pStyle.equals("")) {
				styleStates.getParagraphStyleState().setStyleName(pStyle);
			}
			String cStyle = getCharacterStyle(element);
			styleStates.getCharacterStyleState().setStyleName(cStyle);
		} else if (isContent(name)) {
			Element element = (Element) node;
			StyleState pStyleState = styleStates.getParagraphStyleState();
			StyleState cStyleState = styleStates.getCharacterStyleState();
			// startContent compares each name with the one at the previous content node of this
			// same frame, so isChanged below tells whether this node starts a new style run.
			pStyleState.startContent();
			cStyleState.startContent();
			String pStyle = pStyleState.getStyleName();
			String cStyle = cStyleState.getStyleName();
			String objStyle = element.getAttribute("AppliedObjectStyle");
			// The item is the text after the last unescaped %3a. E.g. the prefix followed by
			// A\%3aB becomes the prefix followed by A:B after the replace, so itemName is A:B and
			// the escaped colon survives.
			if (objStyle.startsWith("ObjectStyle/\u30c7\u30fc\u30bf\u63a5\u7d9a%3a")) {
				objStyle = objStyle.replace("\\%3a", ":");
				int lastIndex = objStyle.lastIndexOf("%3a");
				String itemName = objStyle.substring(lastIndex + 3);
				LinkNodes linkNodes = linkMap.get(itemName);
				if (linkNodes == null) {
					linkNodes = new LinkNodes();
				}
				NodeFormatter formatter;
				// Each such node gets its own LinkNode and never joins a run;
				// StorySet.isSimpleAnchorNode picks the inline or the frame image formatter.
				if (StorySet.isSimpleAnchorNode(node)) {
					formatter = new InlineImageFormatter();
				} else {
					formatter = new ImageFormatter();
				}
				LinkNode ln = new LinkNode(formatter);
				ln.add(node);
				linkNodes.add(ln);
				linkMap.put(itemName, linkNodes);
			} else if (objStyle.startsWith("ObjectStyle/\u30c7\u30fc\u30bf\u4ed8\u5c5e%3a")) {
				addAttachNode(node, linkMap, objStyle);
			} else if (pStyle.startsWith("ParagraphStyle/\u30c7\u30fc\u30bf\u63a5\u7d9a%3a")) {
				pStyle = pStyle.replace("\\%3a", ":");
				int lastIndex = pStyle.lastIndexOf("%3a");
				String itemName = pStyle.substring(lastIndex + 3);
				LinkNodes linkNodes = linkMap.get(itemName);
				if (linkNodes == null) {
					linkNodes = new LinkNodes();
				}
				// A new run starts when the paragraph style differs from the previous content node
				// or the item has no run yet (the previous node was linked otherwise, e.g. an object
				// styled frame). Otherwise the node joins the last run.
				if (pStyleState.isChanged() || linkNodes.isEmpty()) {
					LinkNode ln = new LinkNode(new ParagraphFormatter());
					ln.add(node);
					linkNodes.add(ln);
				} else {
					linkNodes.getLast().add(node);
				}
				linkMap.put(itemName, linkNodes);
			} else if (pStyle.startsWith("ParagraphStyle/\u30c7\u30fc\u30bf\u4ed8\u5c5e%3a")) {
				addAttachNode(node, linkMap, pStyle);
			}
			// Checked apart from the branches above, so one node can be filed under both a
			// paragraph item and a character item.
			if (cStyle.startsWith("CharacterStyle/\u30c7\u30fc\u30bf\u63a5\u7d9a%3a")) {
				cStyle = cStyle.replace("\\%3a", ":");
				int lastIndex = cStyle.lastIndexOf("%3a");
				String itemName = cStyle.substring(lastIndex + 3);
				LinkNodes linkNodes = linkMap.get(itemName);
				if (linkNodes == null) {
					linkNodes = new LinkNodes();
				}
				// E.g. two Content nodes in one range with the same character style: the first
				// opens a run because the list is empty or the style changed, and the second sees
				// no change and joins that run.
				if (cStyleState.isChanged() || linkNodes.isEmpty()) {
					LinkNode ln = new LinkNode(new CharacterFormatter());
					ln.add(node);
					linkNodes.add(ln);
				} else {
					linkNodes.getLast().add(node);
				}
				linkMap.put(itemName, linkNodes);
			} else if (cStyle.startsWith("CharacterStyle/\u30c7\u30fc\u30bf\u4ed8\u5c5e%3a")) {
				addAttachNode(node, linkMap, cStyle);
			}
		} else if (name.equals("ParagraphStyleRange")) {
			Element element = (Element) node;
			styleStates.getParagraphStyleState().setStyleName(getParagraphStyle(element));
			styleStates.getCharacterStyleState().setStyleName(getCharacterStyle(element));
		} else if (name.equals("Table")) {
			Element element = (Element) node;
			String tbStyle = element.getAttribute("AppliedTableStyle");
			if (tbStyle.startsWith("TableStyle/\u30c7\u30fc\u30bf\u63a5\u7d9a%3a")) {
				tbStyle = tbStyle.replace("\\%3a", ":");
				int lastIndex = tbStyle.lastIndexOf("%3a");
				String itemName = tbStyle.substring(lastIndex + 3);
				LinkNodes linkNodes = linkMap.get(itemName);
				if (linkNodes == null) {
					linkNodes = new LinkNodes();
				}
				LinkNode ln = new LinkNode(new TableFormatter());
				ln.add(node);
				linkNodes.add(ln);
				linkMap.put(itemName, linkNodes);
			} else if (tbStyle.startsWith("TableStyle/\u30c7\u30fc\u30bf\u4ed8\u5c5e%3a")) {
				addAttachNode(node, linkMap, tbStyle);
			}
		} else if (name.equals("Cell")) {
			// A cell starts a frame with empty names, so no paragraph or character prefix matches
			// until a range inside sets them, and the outer frame's run state stays untouched.
			StyleStates styStates = new StyleStates();
			styleStateStack.add(styStates);
			styleStates = styStates;
		}
		// Destinations are content too, so they are registered apart from the branches above.
		if (name.equals("HyperlinkTextDestination")) {
			Element element = (Element) node;
			String cName = element.getAttribute("Name");
			refMgr.getHyperlinkTextDestManager().put(cName, element);
		} else if (name.equals("ParagraphDestination")) {
			Element element = (Element) node;
			String cName = element.getAttribute("Name");
			refMgr.getParagraphDestManager().put(cName, element);
		} else if (name.equals("Story")) {
			Element element = (Element) node;
			StyleStates styStates = new StyleStates();
			StyleState pStyState = styStates.getParagraphStyleState();
			StyleState cStyState = styStates.getCharacterStyleState();
			pStyState.setStyleName(getParagraphStyle(element));
			cStyState.setStyleName(getCharacterStyle(element));
			pStyState.startContent();
			cStyState.startContent();
			styleStateStack.add(styStates);
			styleStates = styStates;
		}
	}

	/**
	 * 終了ノードの処理
	 */
	@Override
	public void endNode(Node node) {
		if (node.getNodeName().equals("Cell")) {
			// Dropping the cell frame makes the enclosing frame current again, so content after
			// the cell continues the run tracking in force before it.
			styleStateStack.removeLast();
			styleStates = styleStateStack.getLast();
		}
	}

	/**
	 * 子要素のトラバースを停止するか否かを判定します。
	 * 
	 * @return 常にfalse。（停止しない）
	 */
	@Override
	public boolean isStopTraverse() {
		return false;
	}

	public static boolean isImageFrame(String name) {
		return (name.equals("Rectangle") || name.equals("Oval") || name.equals("Polygon"));
	}

	public static boolean isStoryContent(String name) {
		return (isContent(name) || name.equals("Table"));
	}

	private static boolean isContent(String name) {
		return (name.equals("Content") || name.equals("Br") || isImageFrame(name) || name.equals("TextFrame")
				|| name.equals("Group") || name.equals("GraphicLine") || name.equals("PageReference")
				|| name.equals("HyperlinkTextSource") || name.equals("ParagraphDestination")
				|| name.equals("CrossReferenceSource") || name.equals("Footnote") || name.equals("TextVariableInstance")
				|| name.equals("HyperlinkTextDestination") || name.equals("Change") || name.equals("HiddenText")
				|| name.equals("Button") || name.equals("FormField") || name.equals("MultiStateObject")
				|| name.equals("EPSText") || name.equals("GaijiOwnedItemObject"));
	}

	/**
	 * type is the style kind without its Style suffix: for ParagraphStyle/... the slash is at 14,
	 * so substring(0, 9) gives Paragraph, and TableStyle/... gives Table. Names after the last %3a
	 * may be joined by |: A|B yields one AttachNode, built with the count 2, that is shared by
	 * items A and B.
	 */
	private void addAttachNode(Node node, Map<String, LinkNodes> linkMap, String styleFullname) {
		styleFullname = styleFullname.replace("\\%3a", ":");
		String type = styleFullname.substring(0, styleFullname.indexOf("/") - 5);
		String itemName = styleFullname.substring(styleFullname.lastIndexOf("%3a") + 3);
		if (itemName.contains("|")) {
			String[] itemNames = itemName.split("\\|");
			AttachNode attachNode = new AttachNode(type, node, itemNames.length);
			for (String itName : itemNames) {
				LinkNodes linkNodes = linkMap.get(itName);
				if (linkNodes == null) {
					linkNodes = new LinkNodes();
				}
				linkNodes.addAttachNode(attachNode);
				linkMap.put(itName, linkNodes);
			}
		} else {
			LinkNodes linkNodes = linkMap.get(itemName);
			if (linkNodes == null) {
				linkNodes = new LinkNodes();
			}
			linkNodes.addAttachNode(new AttachNode(type, node));
			linkMap.put(itemName, linkNodes);
		}
	}

	private static String getCharacterStyle(Element element) {
		String style = element.getAttribute("AppliedCharacterStyle");
		if (style.equals("")) {
			style = "CharacterStyle/$ID/[No character style]";
		}
		return style;
	}

	private static String getParagraphStyle(Element element) {
		String style = element.getAttribute("AppliedParagraphStyle");
		if (style.equals("")) {
			style = "ParagraphStyle/$ID/NormalParagraphStyle";
		}
		return style;
	}
}
