/*
 * Writes a column count as the text of a property element. An integer from 1 to 40 is stored with
 * type short. Anything else is stored as the enumeration All.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * ft, fk, fg, //属性を処理するクラス。<br>
 * <br>
 */
public class SpanSplitColumnCountProperty extends AbstractProperty {
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public SpanSplitColumnCountProperty(String name) {
		super(name);
	}
	
	
	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		try {
			int cnt = Integer.parseInt(value);
			if ((40 < cnt) || (cnt < 1)) {
				// Out-of-range counts go through the same path as a parse failure. So "0", "41"
				// and "abc" all end up as All.
				throw new NumberFormatException();
			}
			node.setAttribute("type", "short");
			// Re-serialising the parsed int normalises input, so "+5" is stored as "5".
			value = String.valueOf(cnt);
			
		} catch(NumberFormatException ex) {
			node.setAttribute("type", "enumeration");
			value = "All";
		}
		
		// テキストノードに値を設定
		if (node.hasChildNodes()) {
			// Reusing the first child keeps one text node when the property is written again.
			node.getFirstChild().setNodeValue(value);
			
		} else {
			node.appendChild(idmsDoc.getDocument().createTextNode(value));
		}
	}
	
}
