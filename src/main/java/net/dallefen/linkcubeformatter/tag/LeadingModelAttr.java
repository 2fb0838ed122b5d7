/*
 * Sets a leading-model attribute on a character element from an English key or a Japanese label.
 * An empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 縦組みベースラインの整列方法
 */
public class LeadingModelAttr implements CharacterAttr {
	private final String name;
	
	public LeadingModelAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		if(value.equals("")) {
			element.removeAttribute(name);
		} else {
			// Spaces are stripped and the full-width slash becomes ASCII, so "仮想ボディの下 ／ 左" matches
			// the "仮想ボディの下/左" case.
			value = value.replace(" ", "").replace("／", "/");
			switch(value) {
			case "Roman":
			case "欧文ベースライン":
				element.setAttribute(name, "LeadingModelRoman");
				break;
			case "JAkiBelow":
			case "仮想ボディの下/左":
				element.setAttribute(name, "LeadingModelAkiBelow");
				break;
			case "JAkiAbove":
			case "仮想ボディの上/右":
				element.setAttribute(name, "LeadingModelAkiAbove");
				break;
			case "Center":
			case "仮想ボディの中央":
				element.setAttribute(name, "LeadingModelCenter");
				break;
			// Only the English key selects CenterDown; it has no Japanese label here.
			case "CenterDown":
				element.setAttribute(name, "LeadingModelCenterDown");
				break;
			// Unmatched values get the same result as "JAkiAbove".
			default:
				element.setAttribute(name, "LeadingModelAkiAbove");
				break;
			}
		}
	}
}
