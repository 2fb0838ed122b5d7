/*
 * Maps a kind, given as a number from 1 to 11 or as its Japanese label, to one attribute value per
 * kind. "0", "無し" and every other unlisted value reach the default and write None. Unknown input
 * therefore switches the marks off rather than keeping the previous value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 合わせて指定する 0 1 2 3 4 5 6 7 8 9 10 11
 *  0＞無し＞None
 *  1＞ゴマ＞KentenSesameDot
 *  2＞白ゴマ＞KentenWhiteSesameDot
 *  3＞蛇の目＞KentenFisheye
 *  4＞黒丸＞KentenBlackCircle
 *  5＞小さい黒丸＞KentenSmallBlackCircle
 *  6＞二重丸＞KentenBullseye
 *  7＞黒三角＞KentenBlackTriangle
 *  8＞白三角＞KentenWhiteTriangle
 *  9＞白丸＞KentenWhiteCircle
 *  10＞小さい白丸＞KentenSmallWhiteCircle
 *  11＞カスタム＞Custom
 */

public class KentenKindAttr implements CharacterAttr {

    private final String name;

    public KentenKindAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        // Empty is tested before the switch, so it removes the attribute instead of writing None.
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Matching is exact and case-sensitive on the whole string, so " 1" or "01" do not
            // match "1" and fall through to None.
            switch (value) {
                case "1":
                case "ゴマ":
                    element.setAttribute(name, "KentenSesameDot");
                    break;
                case "2":
                case "白ゴマ":
                    element.setAttribute(name, "KentenWhiteSesameDot");
                    break;
                case "3":
                case "蛇の目":
                    element.setAttribute(name, "KentenFisheye");
                    break;
                case "4":
                case "黒丸":
                    element.setAttribute(name, "KentenBlackCircle");
                    break;
                case "5":
                case "小さい黒丸":
                    element.setAttribute(name, "KentenSmallBlackCircle");
                    break;
                case "6":
                case "二重丸":
                    element.setAttribute(name, "KentenBullseye");
                    break;
                case "7":
                case "黒三角":
                    element.setAttribute(name, "KentenBlackTriangle");
                    break;
                case "8":
                case "白三角":
                    element.setAttribute(name, "KentenWhiteTriangle");
                    break;
                case "9":
                case "白丸":
                    element.setAttribute(name, "KentenWhiteCircle");
                    break;
                case "10":
                case "小さい白丸":
                    element.setAttribute(name, "KentenSmallWhiteCircle");
                    break;
                case "11":
                case "カスタム":
                    // Only the kind is set here; this class writes no custom character.
                    element.setAttribute(name, "Custom");
                    break;
                default:
                    element.setAttribute(name, "None");
                    break;
            }
        }
    }

}
