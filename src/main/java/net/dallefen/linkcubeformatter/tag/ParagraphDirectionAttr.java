/*
 * Maps a direction code onto the named attribute. An empty value removes it, "1" gives
 * RightToLeftDirection, and "0" or any other text gives LeftToRightDirection.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class ParagraphDirectionAttr implements CharacterAttr {
    private final String name;
    public ParagraphDirectionAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else if (value.equals("0")) {
            element.setAttribute(name, "LeftToRightDirection");
        } else if (value.equals("1")) {
            element.setAttribute(name, "RightToLeftDirection");
        } else {
            element.setAttribute(name, "LeftToRightDirection");
        }
    }
}
