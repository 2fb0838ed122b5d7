/*
 * Sets the named attribute to the value after escape processing, or removes the attribute when the
 * value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 基本的な文字文字列属性を処理するクラス。<br>
 * エスケープ文字「¥」を処理した文字列を設定する。<br>
 * 正規表現内部における「¥」は考慮しない。<br>
 * <br>
 */
public class StringAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public StringAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		if (value.equals("")) {
			element.removeAttribute(name);
			
		} else {
			// removeEscYen turns a doubled backslash into one and drops a lone backslash. For
			// example, "a\\b\c" becomes "a\bc".
			value = StringUtil.removeEscYen(value);
			element.setAttribute(name, value);
		}
	}
	
}
