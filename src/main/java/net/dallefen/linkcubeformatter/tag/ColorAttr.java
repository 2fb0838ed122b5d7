/*
 * Writes a colour reference attribute of the form group/name, creating a CMYK colour from the
 * value when the colour manager has no entry under that name.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.ColorConverter;
import net.dallefen.linkcubeformatter.ColorManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

public class ColorAttr implements CharacterAttr {
    private final String name;

    public ColorAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        // An empty value clears the attribute; no colour is looked up or created.
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            value = StringUtil.removeEscYen(value);
            ColorManager colorMgr = idmsDoc.getReferentManager().getColorManager();
            org.w3c.dom.Element colorNd = colorMgr.get(value);
            String cg;
            // For an unknown name, the CMYK components are parsed from the value itself and the
            // group is fixed as "Color"; a known entry contributes its element name instead. For
            // example, an unknown "X" yields "Color/X".
            if (colorNd == null) {
                float cmyk[] = ColorConverter.parseCMYK(value);
                colorMgr.createCMYKColor(value, cmyk);
                cg = "Color";
            } else {
                cg = colorNd.getNodeName();
            }
            value = cg  + "/" + value;
            element.setAttribute(name, value);
        }
    }
}
