/*
 * Resolves a colour the same way as the attribute handler, looking it up or creating it, but
 * stores the group/name reference as the text of a property node typed "object".
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.ColorConverter;
import net.dallefen.linkcubeformatter.ColorManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

public class ColorProperty extends AbstractProperty {
    public ColorProperty(String name) {super(name);}

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, org.w3c.dom.Element node, String value) {
        // Unlike the attribute handler, there is no empty-value branch: an empty string is looked
        // up, and is created as a colour when absent.
        value = StringUtil.removeEscYen(value);
        ColorManager colorMgr = idmsDoc.getReferentManager().getColorManager();
        org.w3c.dom.Element colorNd = colorMgr.get(value);
        String cg;
        if (colorNd == null) {
            float cmyk[] = ColorConverter.parseCMYK(value);
            colorMgr.createCMYKColor(value, cmyk);
            cg = "Color";
        } else {
            cg = colorNd.getNodeName();
        }
        value = cg  + "/" + value;
        node.setAttribute("type", "object");
        // Overwrites the existing first child text when present, otherwise appends a new text
        // node, so the node holds one value.
        if (node.hasChildNodes()) {
            node.getFirstChild().setNodeValue(value);
        } else {
            node.appendChild(idmsDoc.getDocument().createTextNode(value));
        }
    }
}
