/*
 * Sets a rule-below width attribute on a character style range. The same value is then copied to
 * the CharacterStyleRange siblings that follow, up to the end of the paragraph. buildDom first
 * applies setAttr to the given element. It then walks the following siblings and stops after the
 * first range that has a Br child. If the given element already holds a Br, no sibling is changed.
 * setAttr removes the attribute when the value is empty; otherwise it writes either TextWidth or
 * ColumnWidth.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * aRuleBelowWidth属性を処理するクラス。<br>
 * <br>
 */
public class RuleBelowWidthAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public RuleBelowWidthAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		setAttr(element, value);
		
		// Starting from null when the element itself ends the paragraph means the loop does not
		// run at all.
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
		// Only direct children are checked, so a Br nested deeper does not count as a paragraph
		// end.
		NodeList nodes = node.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++) {
			Node cnd = nodes.item(i);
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
			case "Text": case "テキスト":		element.setAttribute(name, "TextWidth"); break;
			case "Column": case "列":		element.setAttribute(name, "ColumnWidth"); break;
			
			default:
				// Any other non-empty value, such as "Foo", falls back to ColumnWidth, the same
				// result as "Column".
				element.setAttribute(name, "ColumnWidth");
			}
		}
	}

}
