/*
 * Maps a span-column value onto the named attribute of the given element only. An empty value
 * removes the attribute. "1" or 段抜き gives SpanColumns, and "2" or 段分割 gives SplitColumns. Anything
 * else, such as "0", gives SingleColumn.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * ft, fk, fg, //属性を処理するクラス。<br>
 * <br>
 */
public class SpanColumnTypeAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public SpanColumnTypeAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		if (value.equals("")) {
			element.removeAttribute(name);
		} else {
			switch (value) {
			case "1": case "段抜き":		element.setAttribute(name, "SpanColumns"); break;
			case "2": case "段分割":		element.setAttribute(name, "SplitColumns"); break;
			
			default:
				element.setAttribute(name, "SingleColumn");
			}
		}
	}
	
}
