/*
 * Encodes a comma-separated list of drop-cap options into one integer attribute on the enclosing
 * paragraph-level element. Each recognised option, in English or Japanese, adds its own value. The
 * total is written, or the attribute is removed when the total is zero.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DropcapDetailAttr implements CharacterAttr {
    private final String name;

    public DropcapDetailAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {

        // The attribute goes on the nearest ParagraphStyleRange or Story, counting the element
        // itself, not necessarily on the element passed in.
        element = getParaNode(element);

        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            if (!value.equals("")) {
                // Backslashes are dropped before splitting, so an escaped comma still separates
                // options.
                value = value.replace("\\", "");
                String[] vals = value.split(",");
                int result = 0;

                // Values are summed: "LeftGlyphEdge,ScaleUp4JGrid" gives 1 + 512 = 513. Unknown
                // tokens add nothing, and a repeated token is added each time it appears.
                for (String val : vals) {
                    switch (val) {
                        case "LeftGlyphEdge":
                        case "左端揃え":
                            result++;
                            break;
                        case "Descenders":
                        case "ディセンダの比率":
                            result += 2;
                            break;
                        case "PadWidth4JGrid":
                        case "グリッドにスペース挿入":
                            result += 256;
                            break;
                        case "ScaleUp4JGrid":
                        case "グリッドに合わせて拡大":
                            result += 512;
                            break;
                        case "ScaleDn4JGrid":
                        case "グリッドに合わせて縮小":
                            result += 1024;
                            break;
                    }
                }

                // When nothing recognised was given, the attribute is removed rather than set to
                // 0.
                if (result == 0)
                    element.removeAttribute(name);
                else
                    element.setAttribute(name, String.valueOf(result));
            }
        }
    }

    /**
     * Walks up the parents, starting from the node itself, until the name is ParagraphStyleRange
     * or Story; the node must have such an ancestor.
     */
    private Element getParaNode(Node cnd) {
        Node node = cnd;
        String nm = node.getNodeName();
        while(!nm.equals("ParagraphStyleRange") && !nm.equals("Story")) {
            node = node.getParentNode();
            nm = node.getNodeName();
        }
        return (Element)node;
    }
}
