/*
 * Writes a true/false attribute onto the Row element that matches the row of the cell reached from
 * the given element. The cell comes from CellAttr.getCellNode, the row key comes from the cell's
 * Name attribute, and the Row is looked up among the children of the cell's parent. Nothing is
 * written when there is no cell or no matching Row.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RowBooleanAttr implements CharacterAttr{
    private final String name;

    public RowBooleanAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        //Cell node
        Element cellNd = CellAttr.getCellNode(element);
        if (cellNd == null) { return; }//Cell node ないとき
        String nm = cellNd.getAttribute("Name");
        // The row key is the text after the first colon; for example, "3:7" gives "7". With no
        // colon, indexOf returns -1 and the whole name is used.
        String targetRow = nm.substring(nm.indexOf(":") + 1);
        //Table node
        Node tbNd = cellNd.getParentNode();
        NodeList childNds = tbNd.getChildNodes();
        //find Row node
        for (int i =0; i < childNds.getLength(); i++) {
            Node nd = childNds.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                String ndNm = nd.getNodeName();
                // <Row> node
                if (ndNm.equals("Row")) {
                    Element rowNd = (Element)nd;
                    //Rowの名前
                    String rowNm = rowNd.getAttribute("Name");
                    //設定中の属性が入っているRow
                    if (rowNm.equals(targetRow)) {
                        String boolValue;
                        // Only "1" yields true. Any other value, including an empty one, writes
                        // false rather than removing the attribute.
                        if (value.equals("1")) {
                            boolValue = "true";
                        } else {
                            boolValue = "false";
                        }
                        rowNd.setAttribute(name, boolValue);
                        break;
                    }
                } else if (ndNm.equals("Cell")) {
                    break;
                }
            }
        }
    }
}
