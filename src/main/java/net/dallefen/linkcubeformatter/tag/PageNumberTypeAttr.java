/*
 * Maps a page-number type, given in English or Japanese, onto the element's attribute. An empty
 * value removes the attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class PageNumberTypeAttr implements CharacterAttr {
    private final String name;

    public PageNumberTypeAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            switch (value) {
            case "Next":
            case "次ページ番号":
                element.setAttribute(name, "NextPageNumber");
                break;
            case "Previous":
            case "前ページ番号":
                element.setAttribute(name, "PreviousPageNumber");
                break;
            case "TextVariable":
            case "最終ページ番号":
                element.setAttribute(name, "TextVariable");
                break;
            // Any unrecognised non-empty value, including a misspelt known one, falls back to
            // AutoPageNumber rather than being rejected.
            default:
                element.setAttribute(name, "AutoPageNumber");
                break;
            }
        }
    }
}
