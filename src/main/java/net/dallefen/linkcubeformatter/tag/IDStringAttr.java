/*
 * Writes a value with "$ID/" in front, so "Foo" becomes "$ID/Foo"; an empty value removes the
 * attribute instead.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * エスケープされていない文字列を ID に書き換えるタイプの CharacterAttr
 */
public class IDStringAttr implements CharacterAttr {

    private final String name;

    public IDStringAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // The value is joined as given, with no unescaping or trimming.
            element.setAttribute(name, "$ID/" + value);
        }
    }    
    
}
