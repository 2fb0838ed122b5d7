/*
 * Converts a kinsoku-set choice, given as an English key or a Japanese label, into the text of a
 * property element. Built-in sets are written as enumerations; any other name is written as an
 * object reference.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 禁則設定
 */
public class KinsokuSetProperty extends AbstractProperty {

	public KinsokuSetProperty(String name) {
		super(name);
	}
	
	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		String typeValue = "enumeration";
		switch(value) {
		case "Soft":
		case "弱い禁則":
			value = "SoftKinsoku";
			break;
		case "Hard":
		case "強い禁則":
			value = "HardKinsoku";
			break;
		case "0":
		case "禁則を使用しない":
			value = "Nothing";
			break;
		case "kKoreanKinsokuName":
		case "韓国語禁則":
			value = "KoreanKinsoku";
			break;
		case "kSimpChineseKinsokuName":
		case "中国語簡体禁則":
			value = "SimplifiedChineseKinsoku";
			break;
		case "kTradChineseKinsokuName":
		case "中国語繁体禁則":
			value = "TraditionalChineseKinsoku";
			break;
		default:
			// Any unmatched text, including an empty string, is taken as a custom table name. For
			// example, "MyRules" becomes "KinsokuTable/MyRules" with type object.
			value = "KinsokuTable/" + value;
			typeValue = "object";
			break;
		}
		node.setAttribute("type", typeValue);
		// Overwrites the first child's text when there is one, so repeated calls replace the value
		// rather than append a second text node.
		if(node.hasChildNodes()) {
			node.getFirstChild().setNodeValue(value);
		} else {
			node.appendChild(idmsDoc.getDocument().createTextNode(value));
		}
	}
}
