/*
 * Sets a paragraph property node to an object reference for a named color. When the color manager
 * lacks the name, a CMYK color is created from it through ColorConverter.parseCMYK. The reference
 * joins the found element's node name, or Color for a new color, to the name with a slash.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.ColorConverter;
import net.dallefen.linkcubeformatter.ColorManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class ParaColorProperty extends AbstractParaProperty {

    public ParaColorProperty(String name) {
        super(name);
    }

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        value = StringUtil.removeEscYen(value);
        ColorManager colorMgr = idmsDoc.getReferentManager().getColorManager();
        Element colorNd = colorMgr.get(value);
        String cg;
        if (colorNd == null) {
            float[] cmyk = ColorConverter.parseCMYK(value);
            colorMgr.createCMYKColor(value, cmyk);
            cg = "Color";
        } else {
            cg = colorNd.getNodeName();
        }
        value = cg + "/" + value;
        node.setAttribute("type", "object");
        // An existing first child is rewritten in place, so the node keeps a single text value.
        if (node.hasChildNodes()) {
            node.getFirstChild().setNodeValue(value);
        } else {
            node.appendChild(idmsDoc.getDocument().createTextNode(value));
        }
    }
}
