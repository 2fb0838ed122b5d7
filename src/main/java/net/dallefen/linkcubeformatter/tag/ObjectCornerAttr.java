/*
 * Sets a corner-shape option on every object that ObjectAttr resolves for the element. One value
 * may be written to several attributes at once.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * オブジェクト角オプション
 */
public class ObjectCornerAttr implements CharacterAttr {
	private final String name;
	
	public ObjectCornerAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		List<Node> findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
		// The configured name may list several attribute names separated by commas; every one
		// receives the same value or is removed.
		String[] names = name.split(",");
		if(value.equals("")) {
			for(int i = 0; i < findNodeList.size(); i++) {
				Element findNode = (Element)findNodeList.get(i);
				for(String attrName : names) {
					findNode.removeAttribute(attrName);
				}
			}
		} else {
			// Spaces are removed and full-width parentheses become ASCII, so "丸み （外）" matches
			// "丸み(外)".
			value = value.replace(" ", "").replace("（", "(").replace("）", ")");
			String cValue;
			switch(value) {
			case "Rounded":
			case "丸み(外)":
				cValue = "RoundedCorner";
				break;
			case "InverseRounded":
			case "丸み(内)":
				cValue = "InverseRoundedCorner";
				break;
			case "Inset":
			case "角(内)":
				cValue = "InsetCorner";
				break;
			case "Bevel":
			case "斜角":
				cValue = "BevelCorner";
				break;
			case "Fancy":
			case "飾り":
				cValue = "FancyCorner";
				break;
			// Any unrecognised shape is written as "None".
			default:
				cValue = "None";
				break;
			}
			for(int i = 0; i < findNodeList.size(); i++) {
				Element findNode = (Element)findNodeList.get(i);
				for(String attrName : names) {
					findNode.setAttribute(attrName, cValue);
				}
			}
		}
	}
}
