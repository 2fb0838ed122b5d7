/*
 * Points a property node at a character style by name, first registering the style with the
 * document's character-style manager if it is unknown. The node gets type "object" and a text
 * child holding the reference built by StyleSet.nameToSelf.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.refset.StyleSet;

public class CharacterStyleProperty extends AbstractProperty {

    public CharacterStyleProperty(String name) {super(name);}

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, org.w3c.dom.Element node, String value) {
        String cStyName = StringUtil.removeEscYen(value);
        // An empty name and the bare "[No character style]" are both replaced by the
        // "$ID/"-prefixed form, so they share one style entry.
        if (cStyName.equals("") || cStyName.equals("[No character style]"))
            cStyName = "$ID/[No character style]";
        CharStyleManager charStyleManager = idmsDoc.getReferentManager().getCharStyleManager();
        // Creating the style before referencing it keeps each written reference pointing at a
        // style the manager knows.
        if (!charStyleManager.containsName(cStyName))
            charStyleManager.createStyle(cStyName);
        node.setAttribute("type", "object");
        value = StyleSet.nameToSelf("CharacterStyle/" ,cStyName);
        // Reuses the first child when present, so repeated calls overwrite the text rather than
        // append to it.
        if (node.hasChildNodes()) {
            node.getFirstChild().setNodeValue(value);
        } else {
            node.appendChild(idmsDoc.getDocument().createTextNode(value));
        }
    }
}
