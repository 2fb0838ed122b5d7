/*
 * Maps a position value, in English or Japanese, to AlignKentenLeft or AlignKentenCenter; an empty
 * value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 圏点の位置
 *  肩付き＞AlignLeft　→AlignKentenLeft
 *  中付き＞AlignCenter　→AlignKentenCenter
 */
public class KentenAlignmentAttr implements CharacterAttr {

    private final String name;

    public KentenAlignmentAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            switch (value) {
                case "AlignLeft":
                case "肩付き":
                    element.setAttribute(name, "AlignKentenLeft");
                    break;
                case "AlignCenter":
                case "中付き":
                    element.setAttribute(name, "AlignKentenCenter");
                    break;
                // Any other non-empty value writes AlignKentenCenter, the same as the centre
                // option, so only the two left spellings give left alignment.
                default:
                    element.setAttribute(name, "AlignKentenCenter");
                    break;
            }
        }
    }

}
