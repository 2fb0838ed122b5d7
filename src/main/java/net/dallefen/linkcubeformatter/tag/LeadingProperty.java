/*
 * Writes a leading value as the text of a property element. "Auto", "自動", an empty value or
 * unparsable text become the enumeration Auto. Numbers become a unit value in points, with the
 * input unit taken from an optional suffix. createAttrValue builds the element and then delegates
 * to setAttrValue, which falls back to setAttrNullValue.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LeadingProperty extends AbstractProperty {

	public LeadingProperty(String name) {
		super(name);
	}

	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		// 行送り
		if(value.equalsIgnoreCase("Auto") || value.equals("自動")) {
			// The Auto check runs before lowercasing, so "auto" also matches through
			// equalsIgnoreCase, while "自動" must match exactly.
			setAttrNullValue(idmsDoc, node, value);
			return;
		}
		// The type is set before parsing; if parsing fails, setAttrNullValue overwrites it with
		// enumeration.
		node.setAttribute("type", "unit");
		try {
			DoubleUnitAttr.Unit unit = DoubleUnitAttr.Unit.Point;
			// Lowercasing makes the suffix checks case-insensitive, so "12PT" and "12pt" both
			// work.
			value = value.toLowerCase();
			int len = value.length();
			// A trailing "q" or "h" selects Unit.Q. For example, "14q" leaves "14", which is
			// parsed and converted with Unit.Q.toPoint.
			if(value.endsWith("q") || value.endsWith("h")) {
				value = value.substring(0, len - 1);
				unit = DoubleUnitAttr.Unit.Q;
			} else if(value.endsWith("mm")) {
				value = value.substring(0, len - 2);
				unit = DoubleUnitAttr.Unit.Mm;
			} else if(value.endsWith("pt")) {
				value = value.substring(0, len - 2);
				unit = DoubleUnitAttr.Unit.Point;
			}
			// A value with no recognised suffix, such as "12", is parsed as is and treated as
			// points.
			double doubleVal = Double.parseDouble(value);
			String strVal = String.valueOf(unit.toPoint(doubleVal));
			if(node.hasChildNodes()) {
				node.getFirstChild().setNodeValue(strVal);
			} else {
				node.appendChild(idmsDoc.getDocument().createTextNode(strVal));
			}
		} catch(NumberFormatException e) {
			// A value that is not a number is written as Auto, not left as an empty or stale unit.
			setAttrNullValue(idmsDoc, node, value);
		}
	}

	@Override
	public void setAttrNullValue(IdmsDocument idmsDoc, Element node, String value) {
		node.setAttribute("type", "enumeration");
		if(node.hasChildNodes()) {
			node.getFirstChild().setNodeValue("Auto");
		} else {
			node.appendChild(idmsDoc.getDocument().createTextNode("Auto"));
		}
	}

	@Override
	public void createAttrValue(IdmsDocument idmsDoc, Node propNode, String name, String value) {
		// 値がない場合は、"自動"として扱う
		if (value.equals("")) {
			value = "Auto";
		}
		
		// The new element is attached to propNode before its value is written.
		Element node = idmsDoc.getDocument().createElement(name);
		propNode.appendChild(node);
		setAttrValue(idmsDoc, node, value);
	}
}
