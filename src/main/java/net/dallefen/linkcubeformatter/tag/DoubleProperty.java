/*
 * Stores a numeric value as the text of a property node typed "double".
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class DoubleProperty extends AbstractProperty {
    public DoubleProperty(String name) {super(name);}

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, org.w3c.dom.Element node, String value) {
        // The type is set before validation, so even an unparsable value marks the node as double
        // while its existing text stays as it was. A valid value is written exactly as given.
        node.setAttribute("type", "double");
        try {
            Double.parseDouble(value);
            if (node.hasChildNodes()) {
                node.getFirstChild().setNodeValue(value);
            } else {
                node.appendChild(idmsDoc.getDocument().createTextNode(value));
            }
        } catch (NumberFormatException e) { }
    }
}
