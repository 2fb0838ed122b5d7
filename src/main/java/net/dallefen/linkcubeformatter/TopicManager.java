/*
 * Creates and reuses Topic elements under one Index element of a DOM document. The Index is either
 * the parent of the first topic registered with put or, when none is known yet, one created by
 * createTopic and placed before the first Story or XmlStory child of the document element. Topics
 * are keyed by their Self value, so calling createTopic again with the same parent and item
 * returns the existing node and only refreshes its SortOrder.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.stringutils.StringReplacer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TopicManager {

	private final Document doc;
	// トピックノード管理マップ <トピック名, Topicノード>
	private final HashMap<String, Element> topicMap = new HashMap<>();
	
	private Element indexNode;
	
	public TopicManager(Document doc) {
		this.doc = doc;
	}
	
	/**
	 * トピックノード登録
	 * @param topicSelf トピック名
	 * @param topicNd トピックノード
	 * @return 以前に登録されていたノード（無ければnull）
	 */
	public Element put(String topicSelf, Element topicNd) {
		// Assumes the first registered topic sits directly under the Index; later puts never
		// change indexNode.
		if (indexNode == null) {
			indexNode = (Element)topicNd.getParentNode();
		}
		return topicMap.put(topicSelf, topicNd);
	}
	
	/**
	 * トピックノード取得
	 * @param topicSelf トピック名
	 * @return トピックノード
	 */
	public Element get(String topicSelf) {
		return topicMap.get(topicSelf);
	}
	
	/**
	 * トピックノード作成、又はソート順更新
	 * @param parentTopic 親トピック（nullならIndexノード）
	 * @param topicItem トピック項目
	 * @param sortOrder ソート順
	 * @return トピックノード
	 */
	public Element createTopic(Element parentTopic, String topicItem, String sortOrder) {
		
		// カナを全角にし、漢字等は「＿」に置き換える
		sortOrder = StringReplacer.replaceKanaWide(sortOrder);
		// Ideographic space, 々, 〇, 〻 and CJK ideographs (basic, extension A, compatibility and
		// supplementary planes) each become ＿.
		sortOrder = sortOrder.replaceAll("(?:[　々〇〻\\u3400-\\u9FFF\\uF900-\\uFAFF]|[\\x{20000}-\\x{2FFFF}])", "＿");
		
		if (indexNode == null) {
			Element indexNd = doc.createElement("Index");
			indexNd.setAttribute("Self", "idx000");

			Node indexRefNode = getInsertIndexRefNode();
			indexNode = (Element)doc.getDocumentElement().insertBefore(indexNd, indexRefNode);
		}
		if (parentTopic == null) {
			parentTopic = indexNode;
		}

		String sName = TagTextContent.createIndexEntryString(topicItem);
		// The key includes the parent's Self, so the same item under different parents gives
		// different topics; a top-level topic starts from "idx000Topicn".
		String topicSelf = StyleSet.nameToSelf(parentTopic.getAttribute("Self") + "Topicn", sName);
		
		Element topicNd = get(topicSelf);
		if (topicNd == null) {
			topicNd = doc.createElement("Topic");
			topicNd.setAttribute("Self", topicSelf);
			topicNd.setAttribute("Name", sName);
			topicNd.setAttribute("SortOrder", sortOrder);
			
			parentTopic.appendChild(topicNd);
			put(topicSelf, topicNd);
		}
		else {
			// 既存トピックはソート順のみ更新する
			topicNd.setAttribute("SortOrder", sortOrder);
		}

		return topicNd;
	}
	
	/**
	 * Indexノード挿入時の参照ノードを取得する
	 * @return 参照ノード
	 */
	private Node getInsertIndexRefNode() {
		Element root = doc.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i ++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String name = node.getNodeName();
				if (name.equals("XmlStory") || name.equals("Story")) {
					return node;
				}
			}
		}
		// With no story child, insertBefore with this null reference appends the Index at the end.
		return null;
	}
}
