/*
 * Sets the enclosing Cell's first-baseline offset from a numeric code or a Japanese name, doing
 * nothing outside a cell.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * セルの先頭ベースライン位置を設定<br>
 */
public class CellFirstBaselineOffsetAttr implements CharacterAttr
{
    private final String name;
    
    public CellFirstBaselineOffsetAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        Element findNode = CellAttr.getCellNode(element);
        if (findNode == null) return;
        if (value.equals(""))
        {
            findNode.removeAttribute(name);
        }
        else
        {
            // Spaces are removed before matching, so a name typed with spaces still matches its
            // case.
            value = value.replace(" ", "");
            switch (value)
            {
                // Codes 0 to 5 and the Japanese name listed beside each code select the same six
                // offsets; for example, "3" gives EmboxHeight.
                case "0":
                case "行送り":
                    findNode.setAttribute(name, "LeadingOffset");
                    break;
                case "1":
                case "アセント":
                    findNode.setAttribute(name, "AscentOffset");
                    break;
                case "2":
                case "キャップハイト":
                    findNode.setAttribute(name, "CapHeight");
                    break;
                case "3":
                case "仮想ボディの高さ":
                    findNode.setAttribute(name, "EmboxHeight");
                    break;
                case "4":
                case "Xハイト":
                    findNode.setAttribute(name, "XHeight");
                    break;
                case "5":
                case "固定":
                    findNode.setAttribute(name, "FixedHeight");
                    break;
                // A non-empty value not listed above falls back to EmboxHeight, the same result as
                // code 3.
                default:
                    findNode.setAttribute(name, "EmboxHeight");
                    break;
            }
        }
    }
}
