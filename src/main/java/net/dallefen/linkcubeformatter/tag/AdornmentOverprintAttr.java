/*
 * Sets or removes the named attribute directly on the element, translating the input code into an
 * overprint keyword.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * オーバープリント属性 ("1": On, "0": Off, その他: Auto, 空: 削除).
 */
public class AdornmentOverprintAttr implements CharacterAttr {

    private final String name;

    public AdornmentOverprintAttr(String name) {
        this.name = name;
    }

    /**
     * Any text other than "", "1" or "0", for example "yes", falls through to Auto.
     */
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else if (value.equals("1")) {
            element.setAttribute(name, "OverprintOn");
        } else if (value.equals("0")) {
            element.setAttribute(name, "OverprintOff");
        } else {
            element.setAttribute(name, "Auto");
        }
    }
}
