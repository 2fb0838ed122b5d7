/*
 * Converts a fractional rate into a percentage attribute, or removes the attribute for an empty
 * value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class DoubleRateAttr implements CharacterAttr {
    private final String name;

    public DoubleRateAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            try {
                // Multiplies by 100 and writes Java's double text, so "0.5" becomes "50.0";
                // unparsable input leaves the attribute unchanged.
                double d = Double.parseDouble(value)*100;
                element.setAttribute(name, String.valueOf(d));
            } catch (NumberFormatException e) { }
        }
    }
}
