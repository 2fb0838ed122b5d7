/*
 * Registers a named hyperlink destination from one tag as a URL, text or paragraph destination.
 * After registering it, the code tells the hyperlink manager the name now exists, so hyperlinks
 * built earlier with an unresolved name can be matched to it. Tag options are parsed the same way
 * as in Hyperlink.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.HyperlinkTextDestinationManager;
import net.dallefen.linkcubeformatter.HyperlinkURLDestinationManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.ParagraphDestinationManager;
import net.dallefen.linkcubeformatter.ReferentManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HyperlinkDestination {

    /**
     * Does nothing when the tag gives no destination name. A non-empty URL wins over IsPara.
     * Otherwise IsPara "0" makes a text destination at contentNode and "1" a paragraph
     * destination; any other IsPara value adds nothing and makes no update call.
     */
    public void createHyperlinkDestination(IdmsDocument idmsDoc, String txRange, Node contentNode) {
        int index = txRange.indexOf(":=");
        String tagStr = txRange.substring(index + 2, txRange.length() - 1);
        TagTextTokenizer tt = new TagTextTokenizer(tagStr);
        String hplDestName = "";
        String hplDestUrl = "";
        String isParaValue = "";

        ReferentManager refMgr = idmsDoc.getReferentManager();

        while (tt.hasNext()) {
            String tagOpt = tt.next();
            int sep = tagOpt.indexOf(":");
            if (0 < sep) {
                String name = tagOpt.substring(1, sep);
                String value = tagOpt.substring(sep + 1, tagOpt.length() - 1);
                if (name.equals("HplDestName") || name.equals("HyperlinkDestName") || name.equals("ハイパーリンク先名前")) {
                    hplDestName = StringUtil.removeEscYen(value);
                } else if (name.equals("HplDestUrl") || name.equals("HyperlinkDestUrl") || name.equals("ハイパーリンク先URL")) {
                    hplDestUrl = StringUtil.removeEscYen(value);
                } else if (name.equals("IsPara") || name.equals("IsParagraphDest")) {
                    // Unlike the other options, IsPara is compared as written, without
                    // removeEscYen.
                    isParaValue = value;
                }
            }
        }

        if (hplDestName.equals("")) {
            return;
        }

        if (!hplDestUrl.equals("")) {
            //ハイパーリンク先:URL(uri)
            HyperlinkURLDestinationManager hplURLDestManager
                    = refMgr.getHyperlinkURLDestManager();
            Element hplDestNd = hplURLDestManager.get(hplDestName);
            if (hplDestNd == null) {
                hplURLDestManager.createHyperlinkURLDest(hplDestName, hplDestUrl);
            } else {
                // An existing URL destination keeps its element and only gets the new URL, so the
                // last tag naming it sets the address.
                hplDestNd.setAttribute("DestinationURL", hplDestUrl);
            }
            refMgr.getHyperlinkManager().updateNotFoundDestination(
                    "HyperlinkURLDestination/", hplDestName);
        } else if (isParaValue.equals("0")) {
            //ハイパーリンク先:文字列(text)
            HyperlinkTextDestinationManager hplTextDestManager
                    = refMgr.getHyperlinkTextDestManager();
            // An existing text destination stays where it is, so a second tag with the same name
            // does not move it. The update call below still runs.
            if (!hplTextDestManager.containsName(hplDestName)) {
                hplTextDestManager.createHyperlinkTextDest(hplDestName, contentNode, false);
            }
            refMgr.getHyperlinkManager().updateNotFoundDestination(
                    "HyperlinkTextDestination/", hplDestName);
        } else if (isParaValue.equals("1")) {
            //ハイパーリンク先:段落(para)
            ParagraphDestinationManager paraDestManager = refMgr.getParagraphDestManager();
            if (!paraDestManager.containsName(hplDestName)) {
                // Same rule as for text destinations: the first tag with a name fixes the
                // paragraph, and later ones only repeat the update call.
                paraDestManager.createParagraphDest(hplDestName, contentNode);
            }
            refMgr.getHyperlinkManager().updateNotFoundDestination(
                    "ParagraphDestination/", hplDestName);
        }
    }
    
}
