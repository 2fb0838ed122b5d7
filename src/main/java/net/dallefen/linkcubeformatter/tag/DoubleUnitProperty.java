/*
 * Stores a length, converted to points under the same suffix rules as DoubleUnitAttr, as the text
 * of a property node typed "unit".
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class DoubleUnitProperty extends AbstractProperty {
    public DoubleUnitProperty(String name) {super(name);}

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, org.w3c.dom.Element node, String value) {
        // The type is set first, so it is applied even when parsing then fails.
        node.setAttribute("type", "unit");
        // Suffix handling mirrors DoubleUnitAttr.toPointValue, but an unparsable number, including
        // an empty string, throws out of this block and leaves the node's text unchanged instead
        // of writing 0.0. For example, "4mm" is stored as about 11.34.
        try {
            DoubleUnitAttr.Unit unit = DoubleUnitAttr.Unit.Point;
            value = value.toLowerCase();
            int len = value.length();
            if (value.endsWith("q") || value.endsWith("h")) {
                value = value.substring(0, len - 1);
                unit = DoubleUnitAttr.Unit.Q;
            } else if (value.endsWith("mm")) {
                value = value.substring(0, len - 2);
                unit = DoubleUnitAttr.Unit.Mm;
            } else if (value.endsWith("pt")) {
                value = value.substring(0, len - 2);
                unit = DoubleUnitAttr.Unit.Point;
            }
            double doubleVal = Double.parseDouble(value);
            value = String.valueOf(unit.toPoint(doubleVal));

            if (node.hasChildNodes()) {
                node.getFirstChild().setNodeValue(value);
            } else {
                node.appendChild(idmsDoc.getDocument().createTextNode(value));
            }
        } catch (NumberFormatException e) { }
    }
}
