/*
 * Sets a paragraph start position attribute on a character style range and on the
 * CharacterStyleRange siblings that follow, up to the one with a Br child, which closes the
 * paragraph. The possible values are Anywhere, NextColumn, NextFrame, NextPage, NextOddPage and
 * NextEvenPage. buildDom changes the given element first. The sibling walk runs only if that
 * element has no Br. An empty value removes the attribute from every range reached.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * rt属性を処理するクラス。<br>
 * <br>
 */
public class StartParagraphAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public StartParagraphAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		setAttr(element, value);
		
		// When the element itself holds a Br, it is the whole paragraph, so no siblings are
		// visited.
		Node nextNd = hasBrNode(element) ? null : element.getNextSibling();
		while(nextNd != null) {
			// 次のCharacterStyleRangeを取得
			if ((nextNd.getNodeType() == Node.ELEMENT_NODE) && (nextNd.getNodeName().equals("CharacterStyleRange"))) {
				setAttr((Element)nextNd, value);
				
				// 処理をした行が段落末より時は処理を終了する
				if (hasBrNode(nextNd)) {
					return;
				}
			}
			
			nextNd = nextNd.getNextSibling();
		}
	}
	
	
	/**
	 * 子にBrノードを持っているかを返す。<br>
	 * <br>
	 * 
	 * @param node ノード
	 * @return 子にBrノードを持っている場合は{@literal true}、それ以外は{@literal false}
	 */
	private boolean hasBrNode(Node node) {
		NodeList nodes = node.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++) {
			Node cnd = nodes.item(i);
			// Only direct element children named Br count; text children and deeper descendants
			// are ignored.
			if ((cnd.getNodeType() == Node.ELEMENT_NODE) && (cnd.getNodeName().equals("Br"))) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * アトリビュートに値を設定する。<br>
	 * <br>
	 * 
	 * @param element アトリビュートを設定するDOM
	 * @param value 設定する値
	 */
	private void setAttr(Element element, String value) {
		if (value.equals("")) {
			element.removeAttribute(name);
			
		} else {
			switch (value) {
			case "None": case "任意の位置":				element.setAttribute(name, "Anywhere"); break;
			case "Column": case "次の段":				element.setAttribute(name, "NextColumn"); break;
			case "Box": case "次のフレーム":			element.setAttribute(name, "NextFrame"); break;
			case "Page": case "次のページ":				element.setAttribute(name, "NextPage"); break;
			case "OddPage": case "次の奇数ページ":		element.setAttribute(name, "NextOddPage"); break;
			case "EvenPage": case "次の偶数ページ":		element.setAttribute(name, "NextEvenPage"); break;
			
			default:
				// Unknown values, such as "Top", fall back to Anywhere, the same as "None".
				element.setAttribute(name, "Anywhere");
			}
		}
	}

}
