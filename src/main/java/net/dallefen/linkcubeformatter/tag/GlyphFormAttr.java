/*
 * Maps a glyph-form setting, written as an English keyword or a Japanese label, to a glyph-form
 * keyword on the named attribute. An empty value removes the attribute instead. The empty check
 * runs before spaces are removed, so a value made only of spaces is not treated as empty and ends
 * up writing "None".
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class GlyphFormAttr implements CharacterAttr {
    private final String name;

    public GlyphFormAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Only ASCII spaces are removed before matching, so "JIS 78 Form" matches JIS78Form,
            // while full-width spaces or differences in case fall through to the default.
            value = value.replace(" ", "");
            // Most inputs map to a keyword of the same spelling. The exceptions are "NoForm",
            // which becomes "None", and "HalfWidthForm", which becomes "MonospacedHalfWidthForm".
            switch (value) {
                case "NoForm":
                case "標準字形":
                    element.setAttribute(name, "None");
                    break;
                case "TraditionalForm":
                case "旧字体":
                    element.setAttribute(name, "TraditionalForm");
                    break;
                case "ExpertForm":
                case "エキスパート字形":
                    element.setAttribute(name, "ExpertForm");
                    break;
                case "JIS78Form":
                case "JIS78字形":
                    element.setAttribute(name, "JIS78Form");
                    break;
                case "JIS83Form":
                case "JIS83字形":
                    element.setAttribute(name, "JIS83Form");
                    break;
                case "HalfWidthForm":
                case "等幅半角字形":
                    element.setAttribute(name, "MonospacedHalfWidthForm");
                    break;
                case "ThirdWidthForm":
                case "等幅三分字形":
                    element.setAttribute(name, "ThirdWidthForm");
                    break;
                case "QuarterWidthForm":
                case "等幅四分字形":
                    element.setAttribute(name, "QuarterWidthForm");
                    break;
                case "NLCForm":
                case "印刷標準字体":
                    element.setAttribute(name, "NLCForm");
                    break;
                case "ProportionalWidthForm":
                case "プロポーショナル字形":
                    element.setAttribute(name, "ProportionalWidthForm");
                    break;
                case "FullWidthForm":
                case "等幅全角字形":
                    element.setAttribute(name, "FullWidthForm");
                    break;
                case "JIS04Form":
                case "JIS04字形":
                    element.setAttribute(name, "JIS04Form");
                    break;
                case "JIS90Form":
                case "JIS90字形":
                    element.setAttribute(name, "JIS90Form");
                    break;
                // Unrecognised text is treated as the standard form and writes "None" rather than
                // leaving the attribute unchanged.
                default:
                    element.setAttribute(name, "None");
            }
        }
    }
}
