/*
 * Maps a stroke alignment value onto the named attribute. An empty value removes it, "0" gives
 * CenterAlignment, and every other value gives OutsideAlignment.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * aStrokeAlignment属性を処理するクラス。<br>
 * <br>
 */
public class StrokeAlignmentAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public StrokeAlignmentAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		if (value.equals("")) {
			element.removeAttribute(name);
			
		} else {
			if (value.equals("0")) {
				element.setAttribute(name, "CenterAlignment");
				
			} else {
				// それ以外はOutsideAlignment
				element.setAttribute(name, "OutsideAlignment");
			}
		}
	}
	
}
