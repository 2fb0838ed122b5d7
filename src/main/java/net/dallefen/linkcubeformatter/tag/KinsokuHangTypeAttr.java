/*
 * Maps a hang setting to the attribute: "None"/"なし", "KinsokuRegularHang"/"標準" and
 * "KinsokuForceHang"/"強制" each select one value, and an empty value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * ぶら下がり：なし＞None
 *            標準＞KinsokuHangRegular
 *            強制＞KinsokuHangForce
 */
public class KinsokuHangTypeAttr implements CharacterAttr {
   
    private final String name;

    public KinsokuHangTypeAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            switch (value) {
                case "None":
                case "なし":
                    element.setAttribute(name, "None");
                    break;
                // The accepted English names put Hang last, while the written values put it before
                // Regular or Force. So an input of "KinsokuHangRegular" is not matched and falls
                // to None.
                case "KinsokuRegularHang":
                case "標準":
                    element.setAttribute(name, "KinsokuHangRegular");
                    break;
                case "KinsokuForceHang":
                case "強制":
                    element.setAttribute(name, "KinsokuHangForce");
                    break;
                // Any unlisted non-empty value writes None rather than keeping the previous
                // setting.
                default:
                    element.setAttribute(name, "None");
                    break;
            }
        }
    }

}
