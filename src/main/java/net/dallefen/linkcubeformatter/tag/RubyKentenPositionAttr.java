/*
 * Sets the named attribute to BelowLeft for "1" or "下/左", and to AboveRight for any other
 * non-empty value. Because spaces are removed and full-width slashes are converted first, "下／左"
 * also gives BelowLeft. An empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class RubyKentenPositionAttr implements CharacterAttr{
    private final String name;
    public RubyKentenPositionAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            //スペースを削除、全角スラッシュを半角に
            value = value.replace(" ", "").replace("／", "/");

            if (value.equals("1") || value.equals("下/左")) {
                element.setAttribute(name, "BelowLeft");
            } else {
                element.setAttribute(name, "AboveRight");
            }
        }
    }
}
