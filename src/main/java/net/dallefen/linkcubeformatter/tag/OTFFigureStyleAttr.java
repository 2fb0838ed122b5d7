/*
 * Sets an OpenType figure-style attribute on a character element from an English name or a
 * Japanese label, or removes it when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 数字スタイル
 */
public class OTFFigureStyleAttr implements CharacterAttr {
	private final String name;
	
	public OTFFigureStyleAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		if(value.equals("")) {
			element.removeAttribute(name);
		} else {
			// The English keys contain a space and are matched exactly, so "TabularLining" without
			// the space falls to the default.
			switch(value) {
			case "Tabular Lining":
			case "等幅ライニング数字":
				element.setAttribute(name, "TabularLining");
				break;
			case "Proportional Oldstyle":
			case "オールドスタイル数字":
				element.setAttribute(name, "ProportionalOldstyle");
				break;
			case "Proportional Lining":
			case "ライニング数字":
				element.setAttribute(name, "ProportionalLining");
				break;
			case "Tabular Oldstyle":
			case "等幅オールドスタイル数字":
				element.setAttribute(name, "TabularOldstyle");
				break;
				// Unmatched values are written as "Default".
				default:
					element.setAttribute(name, "Default");
			}
		}
	}
}
