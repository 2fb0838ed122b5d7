/*
 * Accepts either the numeric code or the name listed above for each character set, so "3" and
 * "JIS" write the same value. An empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 解釈型 2 3 4 8
 * 　2＞Shift_JIS　→ShiftJIS
 * 　3＞JIS　→JIS
 * 　4＞区点　→Kuten
 * 　8＞Unicode　→Unicode
 */
public class KentenCharSetAttr implements CharacterAttr {

    private final String name;

    public KentenCharSetAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            switch (value) {
                case "2":
                case "Shift_JIS":
                    element.setAttribute(name, "ShiftJIS");
                    break;
                case "3":
                case "JIS":
                    element.setAttribute(name, "JIS");
                    break;
                case "4":
                case "区点":
                    element.setAttribute(name, "Kuten");
                    break;
                case "8":
                case "Unicode":
                    element.setAttribute(name, "Unicode");
                    break;
                // Any value outside the list writes CharacterInput instead of keeping the previous
                // value. This includes "1" and also "shift_jis", since matching is case-sensitive.
                default:
                    element.setAttribute(name, "CharacterInput");
                    break;
            }
        }
    }

}
