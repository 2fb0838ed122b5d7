/*
 * Parses a decimal code and stores the single character with that code, so "65" becomes "A". An
 * empty value removes the attribute, and non-numeric input leaves it unchanged.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * カスタム
 */
public class KentenCustomCharacterAttr implements CharacterAttr {

    private final String name;

    public KentenCustomCharacterAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            try {
                // The cast keeps only the low 16 bits, so a negative code or one above 65535 wraps
                // to a different char.
                char num = (char) Integer.parseInt(value);
                String s = Character.toString(num);
                element.setAttribute(name, s);
            } catch (NumberFormatException ex) {
            }
        }
    }        
    
}
