/*
 * Writes a numeric attribute to every object that ObjectAttr resolves for the element, or removes
 * it when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * オブジェクト実数値
 */
public class ObjectDoubleAttr implements CharacterAttr {
	private final String name;
	
	public ObjectDoubleAttr(String name) {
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
			try {
				// Parsing only checks the text. The original string is written unchanged, so
				// "2.50" stays "2.50".
				Double.parseDouble(value);
				for(int i = 0; i < findNodeList.size(); i++) {
					Element findNode = (Element)findNodeList.get(i);
					findNode.setAttribute(name, value);
				}
			} catch(NumberFormatException e) {
			}
		}
	}
}
