/*
 * Stores an integer as the text content of a property element marked with type "long". When the
 * value does not parse as an int, the text is left as it was.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * エスケープされていない文字列を整数値に変換して属性値に設定するタイプの property
 * TODO: valueが空の場合に削除処理
 */
public class IntegerProperty extends AbstractProperty {

    public IntegerProperty(String name) {
        super(name);
    }

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        // Written before validation, so the type is set even for a rejected or empty value.
        node.setAttribute("type", "long");
        try {
            Integer.parseInt(value);
            if (node.hasChildNodes()) {
                // The first child's value is overwritten, which for a text node replaces its text;
                // a childless element gets a new text node.
                node.getFirstChild().setNodeValue(value);
            } else {
                node.appendChild(idmsDoc.getDocument().createTextNode(value));
            }
        } catch (NumberFormatException ex) {
        }
    }
}
