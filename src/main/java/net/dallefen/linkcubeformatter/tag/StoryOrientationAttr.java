/*
 * Sets a horizontal or vertical orientation on the StoryPreference child of the story that
 * contains the element, and creates that child if it is missing. The attribute goes on
 * StoryPreference, not on the element that was passed in.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <StoryPreference>/Orientation属性を処理するクラス。<br>
 * <br>
 */
public class StoryOrientationAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public StoryOrientationAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		// Vertical/Horizontalの設定を行う
		Element storyNd = ObjectAttr.getStoryNode(element);
		Element storyPrefNd = null;
		NodeList ndList = storyNd.getChildNodes();
		for(int i=0; i<ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				if (nd.getNodeName().equals("StoryPreference")) {
					// The loop does not break, so if there are several StoryPreference children,
					// the last one is used.
					storyPrefNd = (Element)nd;
				}
			}
		}
		
		// <StoryPreference>ノードの取得
		if (storyPrefNd == null) {
			storyPrefNd = idmsDoc.getDocument().createElement("StoryPreference");
			// A new StoryPreference is inserted as the story's first child. If the story has no
			// children, insertBefore with null appends it.
			storyNd.insertBefore(storyPrefNd, storyNd.getFirstChild());
		}
		
		// 縦組み/横組みの設定
		if (value.equals("1") || value.equals("縦組み")) {
			storyPrefNd.setAttribute(name, "Vertical");
		} else {
			// Any value other than "1" or 縦組み, including an empty one, gives Horizontal.
			storyPrefNd.setAttribute(name, "Horizontal");
		}
	}

}
