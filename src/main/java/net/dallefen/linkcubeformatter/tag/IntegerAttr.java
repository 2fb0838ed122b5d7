/*
 * Sets an attribute only when the value parses as an int, writing the original text unchanged, so
 * "+5" stays "+5". An empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * エスケープされていない文字列を整数値に変換して属性値に設定するタイプの CharacterAttr
 */
public class IntegerAttr implements CharacterAttr {

    private final String name;

    public IntegerAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            try {
                // The parse only validates. "3.5" or a number beyond the int range throws, and the
                // attribute then keeps its earlier value.
                Integer.parseInt(value);
                element.setAttribute(name, value);
            } catch (NumberFormatException ex) {
            }
        }
    }        
    
}
