/*
 * Writes a ragged-line balancing choice as enumeration text in a property node.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 行のバランス調整を設定<br>
 */
public class BalanceRaggedLinesProperty extends AbstractParaProperty
{
    public BalanceRaggedLinesProperty(String name)
    {
        super(name);
    }
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value)
    {
        // Codes 1 to 3 select the three balancing shapes, and any other value, including empty,
        // gives NoBalancing; for example, "2" gives FullyBalanced.
        switch (value)
        {
            case "1": value = "VeeShape"; break;
            case "2": value = "FullyBalanced"; break;
            case "3": value = "PyramidShape"; break;
            default: value = "NoBalancing";  break;
        }
        node.setAttribute("type", "enumeration");
        // The first child is reused when present, so the text is replaced rather than duplicated.
        if (node.hasChildNodes())
        {
            node.getFirstChild().setNodeValue(value);
        }
        else
        {
            node.appendChild(idmsDoc.getDocument().createTextNode(value));
        }
    }
}
