/*
 * Rebuilds a list-typed property from semicolon-separated entries of the form
 * "CharStyle,Delimiter,Repetition,Inclusive". Each valid entry becomes a ListItem record with four
 * typed children. The style is registered with the character style manager if needed, and the
 * delimiter keyword is mapped to an enumeration name. The repetition falls back to 1 when it is
 * not an integer, and the inclusive flag becomes a boolean. Existing records are cleared first, so
 * the string fully replaces the list.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllNestedStylesProperty extends AbstractProperty {

    public AllNestedStylesProperty(String name) {
        super(name);
    }

    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        Document doc = idmsDoc.getDocument();

        node.setAttribute("type", "list");
        // The value replaces any records already in the list.
        node.setTextContent("");
        value = StringUtil.removeEscYen(value);
        String[] nestedStyles = value.split(";");
        for (String nestedSty : nestedStyles) {
            if (nestedSty.equals("")) {
                continue;
            }
            // "CharStyle,Delimiter,Repetition,Inclusive" 文字列
            String[] nestedArray = nestedSty.split(",");
            // String.split drops trailing empty fields. "Bold,RI char,1," therefore has length 3
            // and is skipped, while "Bold,RI char,,1" passes with an empty repetition.
            if (nestedArray.length != 4) {
                continue;
            }
            String cSty = nestedArray[0];
            if (cSty.equals("") || cSty.equals("[No character style]")) {
                cSty = "$ID/[No character style]";
            }

            CharStyleManager charStyleManager = idmsDoc.getReferentManager().getCharStyleManager();
            if (!charStyleManager.containsName(cSty)) {
                charStyleManager.createStyle(cSty);
            }

            String delimiter = nestedArray[1];
            // Keywords are matched exactly and are case-sensitive. "RI Tab" is not recognised.
            if (delimiter.equals("RI char")) {
                delimiter = "AnyCharacter";
            } else if (delimiter.equals("RI letter")) {
                delimiter = "Letters";
            } else if (delimiter.equals("RI digit")) {
                delimiter = "Digits";
            } else if (delimiter.equals("RI word")) {
                delimiter = "AnyWord";
            } else if (delimiter.equals("RI sentence")) {
                delimiter = "Sentence";
            } else if (delimiter.equals("RI manual")) {
                delimiter = "EndNestedStyle"; // 手動区切り
            } else if (delimiter.equals("RI tab")) {
                delimiter = "Tabs";
            } else if (delimiter.equals("RI LF")) {
                delimiter = "ForcedLineBreak";
            } else if (delimiter.equals("RI indent")) {
                delimiter = "IndentHereTab";
            } else if (delimiter.equals("RI mspace")) {
                delimiter = "EmSpace";
            } else if (delimiter.equals("RI nspace")) {
                delimiter = "EnSpace";
            } else if (delimiter.equals("RI nbspace")) {
                delimiter = "NonbreakingSpace";
            } else if (delimiter.equals("RI inline")) {
                delimiter = "InlineGraphic";
            } else if (delimiter.equals("RI pagenum")) {
                delimiter = "AutoPageNumber";
            } else if (delimiter.equals("RI section")) {
                delimiter = "SectionMarker";
            } else {
                // Unknown or empty delimiters fall back to AnyCharacter, the same result as "RI
                // char".
                delimiter = "AnyCharacter";
            }

            String repetition = nestedArray[2];
            // A non-integer repetition, including an empty field, becomes "1". A valid one keeps
            // its original text.
            try {
                Integer.parseInt(repetition);
            } catch (NumberFormatException ex) {
                repetition = "1";
            }

            String inclusive = nestedArray[3];
            // Only "0" gives false. "1", "no" and any other text give true.
            if (inclusive.equals("0")) {
                inclusive = "false";
            } else {
                inclusive = "true";
            }

            // "Bold,RI tab,2,0" yields a record with style Bold, delimiter Tabs, repetition 2 and
            // inclusive false, written in that child order.
            Element listItemNd = doc.createElement("ListItem");
            listItemNd.setAttribute("type", "record");
            node.appendChild(listItemNd);

            Element appliedCStyNd = doc.createElement("AppliedCharacterStyle");
            appliedCStyNd.setAttribute("type", "object");
            listItemNd.appendChild(appliedCStyNd);
            String cStySelf = StyleSet.nameToSelf("CharacterStyle/", cSty);
            appliedCStyNd.appendChild(doc.createTextNode(cStySelf));

            Element delimiterNd = doc.createElement("Delimiter");
            delimiterNd.setAttribute("type", "enumeration");
            listItemNd.appendChild(delimiterNd);
            delimiterNd.appendChild(doc.createTextNode(delimiter));

            Element repetitionNd = doc.createElement("Repetition");
            repetitionNd.setAttribute("type", "long");
            listItemNd.appendChild(repetitionNd);
            repetitionNd.appendChild(doc.createTextNode(repetition));

            Element inclusiveNd = doc.createElement("Inclusive");
            inclusiveNd.setAttribute("type", "boolean");
            listItemNd.appendChild(inclusiveNd);
            inclusiveNd.appendChild(doc.createTextNode(inclusive));

        }
    }
}
