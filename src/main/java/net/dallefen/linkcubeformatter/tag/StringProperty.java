/*
 * Writes an escape-processed string as the text of a property element with type string.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 基本的なプロパティ文字列属性を処理するクラス。<br>
 * エスケープ文字「¥」を処理した文字列を設定する。<br>
 * <br>
 */
public class StringProperty extends AbstractProperty {
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public StringProperty(String name) {
		super(name);
	}
	
	
	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		// Unlike StringAttr, an empty value is not treated as removal; it is written as empty
		// text.
		node.setAttribute("type", "string");
		
		// エスケープ文字「 ¥ 」を処理
		value = StringUtil.removeEscYen(value);
		
		// テキストノードに値を設定
		if (node.hasChildNodes()) {
			node.getFirstChild().setNodeValue(value);
		} else {
			// A first child is created only when the element has none. Later calls overwrite that
			// child's value.
			node.appendChild(idmsDoc.getDocument().createTextNode(value));
		}
	}
	
}
