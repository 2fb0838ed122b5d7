/*
 * Converts a mojikumi (Japanese composition) setting into the text of a property element. The
 * input can be a built-in key "kMojikumiDefaultNameN", its Japanese label, or "0"/"なし" for none;
 * these are written as enumerations. Any other name is written as a MojikumiTable object
 * reference, and the type attribute records which kind was chosen.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 文字組み
 */
public class MojikumiProperty extends AbstractProperty {

	public MojikumiProperty(String name) {
		super(name);
	}
	
	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		String typeValue = "enumeration";
		// The normalised copy is used only for matching. Spaces are removed and full-width
		// parentheses and slash become ASCII, so "行末受け約物半角・段落1字下げ（起こし全角）" matches the case with
		// "(起こし全角)".
		String cValue = value.replace(" ", "").replace("（", "(").replace("）", ")").replace("／", "/");
		switch(cValue) {
		case "0":
		case "なし":
			value = "Nothing";
			break;
		// Each built-in set is reachable by two spellings: its numbered default key or its
		// Japanese label, both giving the same enumeration.
		case "kMojikumiDefaultName1":
		case "行末役物半角":
			value = "LineEndAllOneHalfEmEnum";
			break;
		case "kMojikumiDefaultName2":
		case "行末受け約物半角・段落1字下げ(起こし全角)":
			value = "OneEmIndentLineEndUkeOneHalfEmEnum";
			break;
		case "kMojikumiDefaultName3":
		case "行末受け約物半角・段落1字下げ(起こし食い込み)":
			value = "OneOrOneHalfEmIndentLineEndUkeOneHalfEmEnum";
			break;
		case "kMojikumiDefaultName4":
		case "約物全角・段落1字下げ":
			value = "OneOrOneHalfEmIndentLineEndAllOneEmEnum";
			break;
		case "kMojikumiDefaultName5":
		case "約物全角・段落1字下げ(起こし全角)":
			value = "OneEmIndentLineEndAllOneEmEnum";
			break;
		case "kMojikumiDefaultName6":
		case "行末約物全角/半角・段落1字下げ":
			value = "OneEmIndentLineEndAllNoFloatEnum";
			break;
		case "kMojikumiDefaultName7":
		case "行末受け約物全角/半角・段落1字下げ(起こし全角)":
			value = "OneEmIndentLineEndUkeNoFloatEnum";
			break;
		case "kMojikumiDefaultName8":
		case "行末受け約物全角/半角・段落1字下げ(起こし食い込み)":
			value = "OneOrOneHalfEmIndentLineEndUkeNoFloatEnum";
			break;
		case "kMojikumiDefaultName9":
		case "行末約物半角・段落1字下げ":
			value = "OneEmIndentLineEndAllOneHalfEmEnum";
			break;
		case "kMojikumiDefaultName10":
		case "約物全角":
			value = "LineEndAllOneEmEnum";
			break;
		case "kMojikumiDefaultName11":
		case "行末受け約物全角/半角":
			value = "LineEndUkeNoFloatEnum";
			break;
		case "kMojikumiDefaultName12":
		case "行末句点全角・段落1字下げ":
			value = "OneOrOneHalfEmIndentLineEndPeriodOneEmEnum";
			break;
		case "kMojikumiDefaultName13":
		case "行末句点全角・段落1字下げ(起こし全角)":
			value = "OneEmIndentLineEndPeriodOneEmEnum";
			break;
		case "kMojikumiDefaultName14":
		case "行末句点全角":
			value = "LineEndPeriodOneEmEnum";
			break;
		default:
			// The fallback uses the original value, not the normalised copy, so a custom table
			// name keeps its spaces and full-width characters. For example, "My Set" becomes
			// "MojikumiTable/My Set".
			value = "MojikumiTable/" + value;
			typeValue = "object";
			break;
		}
		
		// Overwrites the existing first child's text if present, otherwise appends a new text
		// node.
		node.setAttribute("type", typeValue);
		if(node.hasChildNodes()) {
			node.getFirstChild().setNodeValue(value);
		} else {
			node.appendChild(idmsDoc.getDocument().createTextNode(value));
		}
	}
}
