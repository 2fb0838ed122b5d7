/*
 * Writes an IDML warichu alignment keyword into the attribute named at construction. The value may
 * be an English keyword or a Japanese menu label, and both map to the same keyword. An empty value
 * removes the attribute, and any value not recognised becomes Auto.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 割注揃え
 *  自動＞Auto                                    →Auto
 *  左/上揃え＞Left                               →LeftAlign
 *  中央揃え＞Center                              →CenterAlign
 *  右/下揃え＞Right                              →RightAlign
 *  均等配置(最終行左/上揃え)＞JustifyLeft        →LeftJustified
 *  均等配置(最終行中央揃え)＞JustifyCenter       →CenterJustified
 *  均等配置(最終行右/下揃え)＞JustifyRight       →RightJustified
 *  両端揃え＞JustifyFull                         →FullyJustified
 */
public class WarichuAlignmentAttr implements CharacterAttr {

    /**
     * The attribute name to write, so one class can serve any attribute that takes these keywords.
     */
    private final String name;

    public WarichuAlignmentAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        // Empty removes the attribute, and any unknown value falls back to Auto.
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Normalisation runs before the switch so that labels typed with spaces or full-width
            // brackets and slash still match. For example "均等配置（最終行左／上揃え）" becomes
            // "均等配置(最終行左/上揃え)" and then LeftJustified, and "Justify Left" becomes JustifyLeft. A
            // value made only of ASCII spaces is not empty at the check above, so it becomes ""
            // here and ends up as Auto instead of removing the attribute.
            value = value.replace(" ", "");
            value = value.replace("（", "(");
            value = value.replace("）", ")");
            value = value.replace("／", "/");
            // Matching is exact and case-sensitive, so "left" or "auto" falls to the default.
            switch (value) {
                case "Left":
                case "左/上揃え":
                    element.setAttribute(name, "LeftAlign");
                    break;
                case "Center":
                case "中央揃え":
                    element.setAttribute(name, "CenterAlign");
                    break;
                case "Right":
                case "右/下揃え":
                    element.setAttribute(name, "RightAlign");
                    break;
                case "JustifyLeft":
                case "均等配置(最終行左/上揃え)":
                    element.setAttribute(name, "LeftJustified");
                    break;
                case "JustifyCenter":
                case "均等配置(最終行中央揃え)":
                    element.setAttribute(name, "CenterJustified");
                    break;
                case "JustifyRight":
                case "均等配置(最終行右/下揃え)":
                    element.setAttribute(name, "RightJustified");
                    break;
                case "JustifyFull":
                case "両端揃え":
                    element.setAttribute(name, "FullyJustified");
                    break;
                default:
                    // Reached both by the literal Auto and by any value not listed above.
                    element.setAttribute(name, "Auto");
                    break;
            }
        }
    }

}
