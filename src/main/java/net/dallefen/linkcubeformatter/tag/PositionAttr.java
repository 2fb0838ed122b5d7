/*
 * Translates a character position label, in Japanese or English, into a position keyword on the
 * named attribute. An empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class PositionAttr implements CharacterAttr {
    private final String name;

    public PositionAttr(String name) {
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
                case "OpenType分子","Numerator" ->
                        element.setAttribute(name, "OTNumerator");
                case "OpenType分母","Denominator" ->
                        element.setAttribute(name, "OTDenominator");
                case "上付き文字","Superscript" ->
                        element.setAttribute(name, "Superscript");
                case "下付き文字","Subscript" ->
                        element.setAttribute(name, "Subscript");
                case "OpenType上付き/肩付き文字", "Superior" ->
                        element.setAttribute(name, "OTSuperscript");
                case "OpenType下位/下付き", "Inferior" ->
                        element.setAttribute(name, "OTSubscript");
                // Any other label, including "Normal" itself, writes Normal.
                default -> element.setAttribute(name, "Normal");
            }
        }
    }
}
