/*
 * Writes a numeric attribute on the enclosing Cell, doing nothing outside a cell.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * ダブル値を設定<br>
 */
public class CellDoubleAttr implements CharacterAttr
{
    private final String name;
    
    public CellDoubleAttr(String name)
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
            // The value is parsed only to check that it is a number and is stored as given; text
            // that does not parse leaves the attribute as it was.
            try
            {
                Double.parseDouble(value);
                findNode.setAttribute(name, value);
            }
            catch (NumberFormatException ex) { }
        }
    }
}
