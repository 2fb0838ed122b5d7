/*
 * Maps a ruby type code or label onto the named attribute. "0" or グループルビ gives GroupRuby, any
 * other non-empty value gives PerCharacterRuby, and an empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class RubyTypeAttr implements CharacterAttr{
    private final String name;
    public RubyTypeAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Values are compared exactly, so " 0" with a leading space does not match and writes
            // PerCharacterRuby.
            switch (value) {
                case "0", "グループルビ" ->
                        //親文字をまとめて一本のルビにする
                        element.setAttribute(name, "GroupRuby");
                case "1", "モノルビ" ->     //親文字1文字に対して1つのルビ
                        element.setAttribute(name, "PerCharacterRuby");
                default ->
                        element.setAttribute(name, "PerCharacterRuby");
            }
        }
    }
}
