/*
 * Sets or clears a vertical-justification attribute on the table cell that encloses the given
 * element, turning numeric codes or Japanese labels into alignment keywords.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class CellVerticalJustificationAttr implements CharacterAttr {
    private final String name;

    public CellVerticalJustificationAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        // The cell comes from CellAttr.getCellNode; when there is none the call returns at once,
        // so the attribute is never written onto the element itself.
        Element findNode = CellAttr.getCellNode(element);
        if (findNode==null) return;
        if (value.equals("")) {
            findNode.removeAttribute(name);
        } else {
            // Codes 0 to 3 and their labels map in order to Top, Center, Bottom and Justify; any
            // other text, such as "4", falls back to TopAlign rather than being rejected.
            switch (value) {
                case "0":
                case "上":
                    findNode.setAttribute(name, "TopAlign");
                    break;
                case "1":
                case "中央":
                    findNode.setAttribute(name, "CenterAlign");
                    break;
                case "2":
                case "下":
                    findNode.setAttribute(name, "BottomAlign");
                    break;
                case "3":
                case "均等配置":
                    findNode.setAttribute(name, "JustifyAlign");
                    break;
                default:
                    findNode.setAttribute(name, "TopAlign");
            }
        }
    }
}
