/*
 * Sets a list-number alignment attribute on a character element from an English or Japanese
 * direction, or removes it when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 番号の配置
 */
public class ListAlignmentAttr implements CharacterAttr {
	private final String name;
	
	public ListAlignmentAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		if(value.equals("")) {
			element.removeAttribute(name);
		} else {
			switch(value) {
			case "Left":
			case "左":
				element.setAttribute(name, "LeftAlign");
				break;
			case "Center":
			case "中央":
				element.setAttribute(name, "CenterAlign");
				break;
			case "Right":
			case "右":
				element.setAttribute(name, "RightAlign");
				break;
				// Anything other than the three listed directions is written as left alignment.
				default:
					element.setAttribute(name, "LeftAlign");
			}
		}
	}
}
