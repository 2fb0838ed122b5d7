/*
 * Rebuilds a list-typed property from a string of semicolon-separated "CharStyle,GREP" pairs. Each
 * pair becomes a ListItem record that holds an AppliedCharacterStyle reference and a
 * GrepExpression.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllGREPStylesProperty extends AbstractProperty {

    public AllGREPStylesProperty(String name) {
        super(name);
    }

    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        Document doc = idmsDoc.getDocument();

        node.setAttribute("type", "list");
        // The value replaces any records already in the list.
        node.setTextContent("");
        value = StringUtil.removeEscYen(value);
        // Empty entries, such as the one after a trailing ";", are skipped.
        String[] grepStyles = value.split(";");
        for (String grepSty : grepStyles) {
            if (grepSty.equals("")) {
                continue;
            }

            // "CharStyle,GREP" 文字列
            int index = grepSty.indexOf(",");
            // Entries without a comma produce no record.
            if (-1 < index) {
                String cSty = grepSty.substring(0, index);
                // An empty style name and "[No character style]" both map to "$ID/[No character
                // style]".
                if (cSty.equals("") || cSty.equals("[No character style]")) {
                    cSty = "$ID/[No character style]";
                }

                CharStyleManager charStyleManager = idmsDoc.getReferentManager().getCharStyleManager();
                // The style is registered first so that the reference written below names a style
                // the manager knows about.
                if (!charStyleManager.containsName(cSty)) {
                    charStyleManager.createStyle(cSty);
                }

                // Everything after the first comma is kept. "Bold,\d+,x" gives style "Bold" and
                // expression "\d+,x".
                String grep = grepSty.substring(index + 1);

                Element listItemNd = doc.createElement("ListItem");
                listItemNd.setAttribute("type", "record");
                node.appendChild(listItemNd);

                Element appliedCStyNd = doc.createElement("AppliedCharacterStyle");
                appliedCStyNd.setAttribute("type", "object");
                listItemNd.appendChild(appliedCStyNd);
                String cStySelf = StyleSet.nameToSelf("CharacterStyle/", cSty);
                appliedCStyNd.appendChild(doc.createTextNode(cStySelf));

                Element grepNd = doc.createElement("GrepExpression");
                grepNd.setAttribute("type", "string");
                listItemNd.appendChild(grepNd);
                grepNd.appendChild(doc.createTextNode(grep));
            }
        }
    }
}
