/*
 * Sets a stroke end-join style on a character range and carries the same setting forward through
 * the following CharacterStyleRange siblings up to the end of the line. A line ends at the first
 * range that holds a Br child element, and that range still receives the setting.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EndJoinAttr implements CharacterAttr {
    private final String name;

    public EndJoinAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        setAttr(element, value);

        // When the starting element already contains a Br, its line ends there and no siblings are
        // visited.
        Node nextNd = hasBrNode(element) ? null : element.getNextSibling();

        while (nextNd!=null) {
            // Siblings that are not CharacterStyleRange elements, such as text nodes, are skipped
            // without ending the walk.
            if (nextNd.getNodeType() == Node.ELEMENT_NODE && nextNd.getNodeName().equals("CharacterStyleRange")){
                setAttr((org.w3c.dom.Element)nextNd, value);
                //改行があれば終了
                if (hasBrNode(nextNd)) break;
            }
            nextNd = nextNd.getNextSibling();
        }
    }

    /**
     * Only direct element children named Br count; deeper descendants are not examined.
     */
    private boolean hasBrNode(Node node){
        NodeList nodes = node.getChildNodes();
        for( int i=0; i<nodes.getLength(); i++ ){
            Node child = nodes.item(i);
            if( child.getNodeType() == Node.ELEMENT_NODE){
                if(child.getNodeName().equals("Br")){
                    return true;
                }
            }
        }
        return false;
    }

    private void setAttr(org.w3c.dom.Element element, String value){
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // "1" and "2", or their labels, pick round and bevel joins; every other value,
            // including "0", becomes MiterEndJoin.
            switch (value) {
                case "1":
                case "Round Join":
                case "ラウンド結合":
                    element.setAttribute(name, "RoundEndJoin");
                    break;
                case "2":
                case "Bevel Join":
                case "ベベル結合":
                    element.setAttribute(name, "BevelEndJoin");
                    break;
                default:
                    element.setAttribute(name, "MiterEndJoin");
            }
        }
    }
}
