/*
 * Writes a boolean attribute on the element's enclosing Cell rather than on the element, doing
 * nothing outside a cell.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * ブール値を設定<br>
 */
public class CellBooleanAttr implements CharacterAttr
{
    private final String name;
    
    public CellBooleanAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        Element findNode = CellAttr.getCellNode(element);
        if (findNode == null) return;
        // An empty value removes the attribute; only "1" gives true, and any other value gives
        // false.
        if (value.equals(""))
        {
            findNode.removeAttribute(name);
        }
        else
        {
            String boolValue;
            if(value.equals("1"))
                boolValue = "true";
            else
                boolValue = "false";
            findNode.setAttribute(name, boolValue);
        }
    }
}
