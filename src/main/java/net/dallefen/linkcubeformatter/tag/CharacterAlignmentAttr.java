/*
 * Turns a character-alignment setting, given as an English keyword or a Japanese label, into an
 * alignment keyword stored under the configured attribute name on the element.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class CharacterAlignmentAttr implements CharacterAttr {
    private final String name;

    public CharacterAlignmentAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        // An empty value removes the attribute instead of writing a default.
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Each case pairs an English keyword with its Japanese label, and both give the same
            // output; for example, "Top" and its label both give AlignEmTop. Matching is exact and
            // case-sensitive, so "top" lands in the default.
            switch (value) {
                case "Baseline":
                case "欧文ベースライン":
                    element.setAttribute(name, "AlignBaseline");
                    break;
                case "Top":
                case "仮想ボディの上":
                    element.setAttribute(name, "AlignEmTop");
                    break;
                case "Center":
                case "仮想ボディの中央":
                    element.setAttribute(name, "AlignEmCenter");
                    break;
                case "Bottom":
                case "仮想ボディの下":
                    element.setAttribute(name, "AlignEmBottom");
                    break;
                case "ICFTop":
                case "平均字面の上":
                    element.setAttribute(name, "AlignICFTop");
                    break;
                case "ICFBottom":
                case "平均字面の下":
                    element.setAttribute(name, "AlignICFBottom");
                    break;
                // Unrecognised text becomes AlignEmCenter, not the baseline setting listed first.
                default:
                    element.setAttribute(name, "AlignEmCenter");
            }
        }
    }
}
