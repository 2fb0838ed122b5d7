/*
 * Translates a ruby overhang label, in Japanese or English, into an overhang keyword on the named
 * attribute, or removes the attribute when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class RubyParentOverhangAmountAttr implements CharacterAttr{
    private final String name;

    public RubyParentOverhangAmountAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            //スペース削除
            value = value.replace(" ", "");
            switch (value) {
                case "ルビ半文字分", "HalfRuby" ->
                        element.setAttribute(name, "RubyOverhangHalfRuby");
                case "親1文字分", "OneChar" ->
                        element.setAttribute(name, "RubyOverhangOneChar");
                case "親半文字分", "HalfChar" ->
                        element.setAttribute(name, "RubyOverhangHalfChar");
                case "無制限", "NoLimit" ->
                        element.setAttribute(name, "RubyOverhangNoLimit");
                // "None" writes the literal keyword None and keeps the attribute, unlike an empty
                // value, which removes it.
                case "なし", "None" ->
                        element.setAttribute(name, "None");

                // Any other label writes RubyOverhangOneRuby.
                default -> //          1ルビ文字分
                        element.setAttribute(name, "RubyOverhangOneRuby");
            }
        }
    }
}
