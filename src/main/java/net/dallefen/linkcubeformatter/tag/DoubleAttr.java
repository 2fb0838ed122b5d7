/*
 * Copies a numeric value verbatim onto a named attribute, or removes the attribute when the value
 * is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class DoubleAttr implements CharacterAttr {
    private final String name;

    public DoubleAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            try {
                // Parsing only validates: the original text, such as "1.50", is written unchanged,
                // and unparsable text leaves the attribute untouched.
                Double.parseDouble(value);
                element.setAttribute(name, value);
            } catch (NumberFormatException e) { }
        }
    }
}
