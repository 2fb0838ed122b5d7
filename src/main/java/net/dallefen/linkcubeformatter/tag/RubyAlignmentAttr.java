/*
 * Translates a ruby alignment label, in Japanese or English, into a ruby alignment keyword on the
 * named attribute, or removes the attribute when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class RubyAlignmentAttr implements CharacterAttr{
    private final String name;

    public RubyAlignmentAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            //スペースを削除、全角スラッシュを半角に
            value = value.replace(" ", "").replace("／", "/");
            switch (value) {
                case "肩付き", "AlignLeft" ->
                        //左...行頭ぞろえ
                        element.setAttribute(name, "RubyLeft");
                case "中付き", "AlignCenter" ->
                        element.setAttribute(name, "RubyCenter");
                case "右/下揃え", "AlignRight" ->
                        element.setAttribute(name, "RubyRight");
                case "両端揃え","AlignJustify" -> //両端揃え
                        element.setAttribute(name, "RubyFullJustify");
                case "均等アキ","AlignEqualSpace" -> //均等配置
                        element.setAttribute(name, "RubyEqualAki");
                case "1ルビ文字アキ","AlignEdgeOneRuby" ->
                        element.setAttribute(name, "Ruby1Aki");
                // Any other label writes RubyJIS.
                default -> //親文字に対して (JIS配置)
                        element.setAttribute(name, "RubyJIS");
            }
        }
    }
}
