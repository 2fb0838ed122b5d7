/*
 * Translates a ruby parent-spacing label, in Japanese or English, into a spacing keyword on the
 * named attribute, or removes the attribute when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class RubyParentSpacingAttr implements CharacterAttr{
    private final String name;

    public RubyParentSpacingAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Labels are compared exactly as given, with no space removal, so "Both Side" misses
            // "BothSide" and falls to the default.
            switch (value) {
                case "調整しない", "None" ->
                        element.setAttribute(name, "RubyParentNoAdjustment");
                case "両サイド","BothSide" ->
                        element.setAttribute(name, "RubyParentBothSides");
                case "均等アキ","Equal" -> //均等配置
                        element.setAttribute(name, "RubyParentEqualAki");
                case "両端揃え","Justify" -> //両端揃え
                        element.setAttribute(name, "RubyParentFullJustify");
                // Any other label writes RubyParent121Aki.
                default -> //ルビ121アキ
                        element.setAttribute(name, "RubyParent121Aki");
            }
        }
    }
}
