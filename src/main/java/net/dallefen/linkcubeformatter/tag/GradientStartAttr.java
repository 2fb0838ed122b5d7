/*
 * Writes a gradient start value onto the named attribute after normalising its separators, or
 * removes the attribute for an empty value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class GradientStartAttr implements CharacterAttr {
    private final String name;

    public GradientStartAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        if (value.equals(""))  {
            element.removeAttribute(name);
        } else {
            // Backslashes are removed first, then commas become spaces, so "10\,20" is stored as
            // "10 20".
            value = value.replace("\\", "");
            value = value.replace(",", " ");
            element.setAttribute(name, value);
        }
    }
}
