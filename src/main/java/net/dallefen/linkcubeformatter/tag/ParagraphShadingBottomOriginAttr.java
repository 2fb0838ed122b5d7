/*
 * Sets a shading bottom-origin attribute, not on the run itself, but on the table cell that
 * CellAttr.getCellNode returns for each run. It covers the starting element and the following
 * CharacterStyleRange siblings, up to and including the one with a Br child. buildDom drives the
 * sibling walk, hasBrNode finds the paragraph end, and setAttr resolves the cell for each run
 * separately before translating the label.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParagraphShadingBottomOriginAttr implements CharacterAttr{
    private final String name;
    public ParagraphShadingBottomOriginAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        setAttr(element, value);
        // The walk is skipped when the starting element holds a Br. Other sibling types do not
        // stop it, and without a Br it runs to the last sibling.
        for (Node nextNd = hasBrNode(element) ? null : element.getNextSibling(); nextNd != null; nextNd = nextNd.getNextSibling()) {
            if (nextNd.getNodeType() == Node.ELEMENT_NODE &&
                    nextNd.getNodeName().equals("CharacterStyleRange")
            ) {
                setAttr((Element) nextNd, value);
                // <Br>が含まれるノードで終了
                if (hasBrNode(nextNd)) {
                    break;
                }
            }
        }
    }

    private boolean hasBrNode(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node cnd = nodes.item(i);
            // <Br>が見つかったら
            if (cnd.getNodeType() == Node.ELEMENT_NODE &&
                    cnd.getNodeName().equals("Br")) {
                return true;
            }
        }
        return false;
    }

    private void setAttr(Element element, String value) {
        //Cell node
        Element findNode = CellAttr.getCellNode(element);

        // A run with no cell is skipped silently, and the walk in buildDom still continues with
        // later siblings.
        if (findNode == null) {
            //Cell node ないとき
            return;
        }
        if (value.equals("")) {
            // An empty value clears the attribute on the cell instead of writing a default.
            findNode.removeAttribute(name);
        } else {
            //スペースを削除、全角スラッシュを半角に
            value = value.replace(" ", "").replace("／", "/");

            switch (value) {
                case "ディセント",
                     "Descent" ->
                        findNode.setAttribute(name, "DescentBottomOrigin");
                case "欧文ベースライン",
                     "Baseline" ->    //ベースラインからの下端
                        findNode.setAttribute(name, "BaselineBottomOrigin");
                case "仮想ボディの中央",
                     "em-boxcenter" ->   //仮想ボディの中央
                        findNode.setAttribute(name, "EmBoxBottomCenter");
                // Any other label writes EmBoxBottomOrigin.
                default ->   //仮想ボディの下端
                        findNode.setAttribute(name, "EmBoxBottomOrigin");
            }
        }
    }
}
