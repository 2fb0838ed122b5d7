/*
 * Sets a width on the table Column element that matches the column of the cell enclosing the
 * element. The cell's Name supplies the column key, and the table's children are scanned for a
 * Column with that Name. The value is converted to points with DoubleUnitAttr.toPointValue.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColumnWidthAttr implements CharacterAttr {
    private final String name;

    public ColumnWidthAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        org.w3c.dom.Element cellNd = CellAttr.getCellNode(element);
        if (cellNd==null) return;

        String nm = cellNd.getAttribute("Name");
        // Takes the text before the first colon of the cell Name; for example, "3:0" gives column
        // "3". The Name must therefore contain a colon.
        String targetCol = nm.substring(0, nm.indexOf(":"));

        Node tbNd = cellNd.getParentNode();
        NodeList childNds = tbNd.getChildNodes();

        // The scan relies on Column elements coming before the first Cell child; reaching a Cell
        // before a match ends the search with nothing changed.
        for(int i=0;i<childNds.getLength();i++){
            Node nd = childNds.item(i);
            if (nd.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                String ndNm = nd.getNodeName();
                if(ndNm.equals("Column")) {
                    org.w3c.dom.Element columnNd = (org.w3c.dom.Element) nd;
                    String colNm = columnNd.getAttribute("Name");
                    if (colNm.equals(targetCol)) {
                        double ptValue = DoubleUnitAttr.toPointValue(value);
                        // Zero or negative results leave the existing width as it is. This
                        // includes unparsable or empty input, which converts to 0.0.
                        if (0<ptValue) {
                            columnNd.setAttribute(name, String.valueOf(ptValue));
                        }
                        return ; //set OK
                    }

                } else if (ndNm.equals("Cell")) {
                    return; //set NG;
                }
            }
        }
    }
}
