/*
 * Applies a boolean attribute to every object that ObjectAttr resolves for the element. An empty
 * value removes the attribute from each target.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * オブジェクトブーリアン値
 */
public class ObjectBooleanAttr implements CharacterAttr {
	private final String name;
	
	public ObjectBooleanAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		List<Node> findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
		if(value.equals("")) {
			for(int i = 0; i < findNodeList.size(); i++) {
				Element findNode = (Element)findNodeList.get(i);
				findNode.removeAttribute(name);
			}
		} else {
			String boolValue;
			// Only "1" means true; every other non-empty value, such as "0" or "yes", writes
			// "false".
			if(value.equals("1")) {
				boolValue = "true";
			} else {
				boolValue = "false";
			}
			for(int i = 0; i < findNodeList.size(); i++) {
				Element findNode = (Element)findNodeList.get(i);
				findNode.setAttribute(name, boolValue);
			}
		}
	}
}
