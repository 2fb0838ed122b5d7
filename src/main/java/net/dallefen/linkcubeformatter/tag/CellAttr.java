/*
 * Walks up the parent chain from a node to the nearest Cell or Table element, for the cell and
 * table attribute classes.
 */
package net.dallefen.linkcubeformatter.tag;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 祖先のセル・表ノードを検索するクラス<br>
 */
public class CellAttr
{
    public static Element getCellNode(Node cnd)
    {
        Node node = cnd;
        String nm = node.getNodeName();
        // The walk stops at the first Cell or Story; reaching Story first means the node is not
        // inside a cell, so null is returned.
        while (!(nm.equals("Cell") || nm.equals("Story")))
        {
            node = node.getParentNode();
            nm = node.getNodeName();
        }
        if (nm.equals("Story"))return null;
        return (Element)node;
    }
    public static Element getTableNode(Node cnd)
    {
        Node node = cnd;
        String nm= node.getNodeName();
        // Same walk as getCellNode but stopping at Table; a node outside a table meets Story first
        // and yields null.
        while (!(nm.equals("Table") || nm.equals("Story")))
        {
            node = node.getParentNode();
            nm = node.getNodeName();
        }
        if (nm.equals("Story"))return null;
        return (Element)node;
    }

}
