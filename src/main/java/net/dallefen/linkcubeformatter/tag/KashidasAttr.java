/*
 * Maps a flag to the attribute: "1" writes DefaultKashidas, "0" and any other non-empty value
 * write KashidasOff, and an empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * カシタン
 * KashidasOff = 付けない
 * DefaultKashidas = 付ける
 */
public class KashidasAttr implements CharacterAttr {

    private final String name;

    public KashidasAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else if (value.equals("1")) {
            element.setAttribute(name, "DefaultKashidas");
        } else if (value.equals("0")) {
            element.setAttribute(name, "KashidasOff");
        } else {
            // Unrecognised values fall back to off rather than leaving the attribute unchanged.
            element.setAttribute(name, "KashidasOff");
        }
    }

}
