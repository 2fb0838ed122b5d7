/*
 * Writes a height, converted to points, onto the Row element that matches the row of the cell
 * reached from the given element. The cell comes from CellAttr.getCellNode, the row key comes from
 * the cell's Name attribute, and the Row is searched among the children of the cell's parent.
 * Nothing is written when there is no cell, no matching Row, or a non-positive result.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RowHeightAttr implements CharacterAttr {
    private final String name;

    public RowHeightAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        //Cell node
        Element cellNd = CellAttr.getCellNode(element);
        if (cellNd == null) { return; }

        String nm = cellNd.getAttribute("Name");
        // The row key is the text after the first colon; for example, "1:4" gives "4". Without a
        // colon, the whole name is used.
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
                        double ptValue = DoubleUnitAttr.toPointValue(value);
                        // A result of zero or below leaves the row attribute unchanged, so such
                        // values never clear an existing height. The value is written in Java's
                        // double form, for example "12.0".
                        if (0.0 < ptValue) {
                            rowNd.setAttribute(name, String.valueOf(ptValue));
                        }
                        break;
                    }
                } else if (ndNm.equals("Cell")) {
                    break;
                }
            }
        }
    }
}
