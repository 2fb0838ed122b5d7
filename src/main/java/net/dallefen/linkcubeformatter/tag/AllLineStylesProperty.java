/*
 * Rebuilds a list-typed property from semicolon-separated "CharStyle,LineCount" pairs. Each pair
 * becomes a ListItem record holding AppliedCharacterStyle, LineCount and RepeatLast. Entries
 * without a comma are dropped. The style named in each entry is registered with the character
 * style manager when the manager does not yet contain it.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllLineStylesProperty extends AbstractProperty {

    public AllLineStylesProperty(String name) {
        super(name);
    }

    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        Document doc = idmsDoc.getDocument();

        node.setAttribute("type", "list");
        // The value replaces any records already in the list.
        node.setTextContent("");
        value = StringUtil.removeEscYen(value);
        String[] lineStyles = value.split(";");
        for (String lineSty : lineStyles) {
            if (lineSty.equals("")) {
                continue;
            }

            // "CharStyle,LineCount" 文字列
            int index = lineSty.indexOf(",");
            if (-1 < index) {
                String cSty = lineSty.substring(0, index);
                boolean repeat = false;
                // "[Repeat]" in the style position means no character style plus a repeat flag.
                // The flag only changes the RepeatLast value written later.
                if (cSty.equals("[Repeat]")) {
                    repeat = true;
                    cSty = "[No character style]";
                }
                if (cSty.equals("") || cSty.equals("[No character style]")) {
                    cSty = "$ID/[No character style]";
                }

                CharStyleManager charStyleManager = idmsDoc.getReferentManager().getCharStyleManager();
                if (!charStyleManager.containsName(cSty)) {
                    charStyleManager.createStyle(cSty);
                }

                // The line count is everything after the first comma.
                String lineCount = lineSty.substring(index + 1);
                // The parse serves only as a check. A valid number is kept as the original text,
                // while "Bold,abc" gets a count of "1".
                try {
                    Integer.parseInt(lineCount);
                } catch (NumberFormatException ex) {
                    lineCount = "1";
                }

                Element listItemNd = doc.createElement("ListItem");
                listItemNd.setAttribute("type", "record");
                node.appendChild(listItemNd);

                Element appliedCStyNd = doc.createElement("AppliedCharacterStyle");
                appliedCStyNd.setAttribute("type", "object");
                listItemNd.appendChild(appliedCStyNd);
                String cStySelf = StyleSet.nameToSelf("CharacterStyle/", cSty);
                appliedCStyNd.appendChild(doc.createTextNode(cStySelf));

                Element lineCountNd = doc.createElement("LineCount");
                lineCountNd.setAttribute("type", "long");
                listItemNd.appendChild(lineCountNd);
                lineCountNd.appendChild(doc.createTextNode(lineCount));

                Element repeatLastNd = doc.createElement("RepeatLast");
                repeatLastNd.setAttribute("type", "long");
                listItemNd.appendChild(repeatLastNd);
                // "[Repeat],2" yields LineCount 2 and RepeatLast 2. "Bold,2" yields LineCount 2
                // and RepeatLast -1.
                if (repeat) {
                    repeatLastNd.appendChild(doc.createTextNode(lineCount));
                } else {
                    repeatLastNd.appendChild(doc.createTextNode("-1"));
                }
            }
        }
    }
}
