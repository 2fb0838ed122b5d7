/*
 * Writes a numbering list reference as the text content of a property node, marking the node as
 * type object and converting the unescaped name with StyleSet.nameToSelf under the NumberingList/
 * prefix.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Element;

/**
 * 段落番号リストの適用<br>
 */
public class AppliedNumberingListProperty extends AbstractProperty
{
    public AppliedNumberingListProperty(String name)
    {
        super(name);
    }
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value)
    {
        node.setAttribute("type", "object");
    	value = StringUtil.removeEscYen(value);
    	value = StyleSet.nameToSelf("NumberingList/", value);
        // Reusing an existing first child means a repeated call replaces the text instead of
        // adding a second text node.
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
