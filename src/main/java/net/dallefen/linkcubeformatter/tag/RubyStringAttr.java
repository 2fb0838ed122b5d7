/*
 * Writes ruby text onto the named attribute after processing it with StringUtil.removeEscYen, or
 * removes the attribute when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class RubyStringAttr implements CharacterAttr{
    private final String name;

    public RubyStringAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            value = StringUtil.removeEscYen(value);
            // Each character with code 4 is replaced by the literal text "<?AID 0004?>". That text
            // is stored as plain attribute content, not as a processing-instruction node.
            if (value.contains("\004")) {
                value = value.replace("\004", "<?AID 0004?>");
            }
            element.setAttribute(name, value);
        }
    }
}
