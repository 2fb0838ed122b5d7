/*
 * Turns one hyperlink tag into a source element in the DOM and registers a matching hyperlink
 * through the referent manager. createHyperlink first reads the tag's options. It then builds a
 * CrossReferenceSource when a cross-reference format is given; otherwise it builds a
 * HyperlinkTextSource for text content or a page item source for a shape. Next it resolves the
 * destination name against the URL, text and paragraph destination managers and creates the
 * hyperlink pointing at the source's Self. Finally it copies the border settings onto the
 * hyperlink and, for text, inserts the source into the story.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.CrossReferenceFormatManager;
import net.dallefen.linkcubeformatter.HyperlinkPageItemSourceManager;
import net.dallefen.linkcubeformatter.HyperlinkTextDestinationManager;
import net.dallefen.linkcubeformatter.HyperlinkURLDestinationManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.ParagraphDestinationManager;
import net.dallefen.linkcubeformatter.ReferentManager;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Hyperlink {

    /**
     * contentNode picks the source kind: a node named "Content" gives a text source, and any other
     * node is cast to Element and treated as a shape. Returns null when neither a cross-reference
     * format nor a hyperlink name is given.
     */
    public Element createHyperlink(IdmsDocument idmsDoc, String txRange, Node contentNode) {
        int index = txRange.indexOf(":=");
        // Keeps what follows ":=" and drops the final character; with no ":=" the index is -1, so
        // the kept text starts at the second character.
        String tagStr = txRange.substring(index + 2, txRange.length() - 1);
        TagTextTokenizer tt = new TagTextTokenizer(tagStr);
        String hplName = "";
        // "n" means no destination throughout this method, and it is what the hyperlink manager
        // receives when none is named.
        String hplDest = "n";
        String crossRefFormat = "";
        String cStyle = "";
        boolean rectVisible = false;
        String borderWidth = "Thin";
        String borderSty = "Solid";
        String borderHighlight = "None";

        ReferentManager refMgr = idmsDoc.getReferentManager();
        boolean textHyperLinkFlag = contentNode.getNodeName().equals("Content");

        while (tt.hasNext()) {
            String tagOpt = tt.next();
            // The first colon splits name from value, so a value may hold further colons but a
            // name cannot. Options with no colon or a leading colon are skipped, and a repeated
            // option keeps its last value.
            int sep = tagOpt.indexOf(":");
            if (0 < sep) {
                // For a token such as "<HplName:Top>", sep is 8, the name is "HplName" and the
                // value is "Top", since the first and last characters are dropped.
                String name = tagOpt.substring(1, sep);
                String value = tagOpt.substring(sep + 1, tagOpt.length() - 1);
                if (name.equals("HplName") || name.equals("HyperlinkName") || name.equals("ハイパーリンク名")) {
                    hplName = StringUtil.removeEscYen(value);
                } else if (name.equals("HplDest") || name.equals("HyperlinkDest") || name.equals("ハイパーリンク先")) {
                    hplDest = StringUtil.removeEscYen(value);
                } else if (name.equals("XRefFmt") || name.equals("XRefFormat")) {
                    crossRefFormat = StringUtil.removeEscYen(value);
                } else if (name.equals("CharStyleRef")) {
                    cStyle = StringUtil.removeEscYen(value);
                    if (cStyle.equals("[なし]") || cStyle.equals("[No character style]")) {
                        cStyle = "$ID/[No character style]";
                    }
                    // The style is registered before any source is built, so the Self written to
                    // AppliedCharacterStyle later names a style the manager holds. This happens
                    // even when the method later returns null.
                    CharStyleManager charStyleManager = refMgr.getCharStyleManager();
                    if (!charStyleManager.containsName(cStyle)) {
                        charStyleManager.createStyle(cStyle);
                    }
                } else if (name.equals("Brdrv") || name.equals("BrdrVisible")) {
                    // Only "1" turns the border on; any other value, "true" included, leaves it
                    // off.
                    rectVisible = value.equals("1") ? true : false;
                } else if (name.equals("Brdrw") || name.equals("BrdrWidth")) {
                    if (value.equals("Thin") || value.equals("Medium") || value.equals("Thick")) {
                        borderWidth = value;
                    } else {
                        borderWidth = "Thin";
                    }
                } else if (name.equals("Brdrh") || name.equals("BrdrHilight")) {
                    if (value.equals("None") || value.equals("Invert") || value.equals("Outline") || value.equals("Inset")) {
                        borderHighlight = value;
                    } else {
                        borderHighlight = "None";
                    }
                } else if (name.equals("Brdrs") || name.equals("BrdrStyle")) {
                    if (value.equals("Solid") || value.equals("Dashed")) {
                        borderSty = value;
                    } else {
                        borderSty = "Solid";
                    }
                } else if (name.equals("Brdrc") || name.equals("BrdrColor")) {
                    // not supported
                }
            }
        }

        final String sourceObjSelf;
        Element hplTxSourceNd;
        // A cross-reference format takes precedence over the text/shape split, so both kinds of
        // content get a CrossReferenceSource.
        if (!crossRefFormat.equals("")) {
            //相互参照の場合
            CrossReferenceFormatManager crossRefFormatManager = refMgr.getCrossRefFormatManager();
            Element crossRefFormatNd = crossRefFormatManager.get(crossRefFormat);
            if (crossRefFormatNd == null) {
                crossRefFormatNd = crossRefFormatManager.createCrossRefFormat(crossRefFormat);
            }
            String formatSelf = crossRefFormatNd.getAttribute("Self");
            // Each source takes a fresh Self, which the hyperlink created below points to.
            sourceObjSelf = refMgr.nextSelf();
            Document doc = idmsDoc.getDocument();
            hplTxSourceNd = doc.createElement("CrossReferenceSource");
            hplTxSourceNd.setAttribute("Self", sourceObjSelf);
            hplTxSourceNd.setAttribute("AppliedFormat", formatSelf);
            hplTxSourceNd.setAttribute("Name", "ハイパーリンク " + sourceObjSelf );
            hplTxSourceNd.setAttribute("Hidden", "false");
            if (cStyle.equals("")) {
                hplTxSourceNd.setAttribute("AppliedCharacterStyle", "n");
            } else {
                hplTxSourceNd.setAttribute("AppliedCharacterStyle", StyleSet.nameToSelf("CharacterStyle/", cStyle));
            }
            if (hplName.equals("")) {
                hplName = "相互参照";
            }
        } else {
            //相互参照ではない(ハイパーリンクの場合)
            if (hplName.equals("")) {
                // Returns before a Self is taken, so a nameless plain hyperlink creates no source
                // and no hyperlink.
                return null;
            }
            sourceObjSelf = refMgr.nextSelf();
            Document doc = idmsDoc.getDocument();
            if (textHyperLinkFlag) {
                //文字列へのハイパーリンクの場合
                hplTxSourceNd = doc.createElement("HyperlinkTextSource");
                hplTxSourceNd.setAttribute("Self", sourceObjSelf);
                hplTxSourceNd.setAttribute("Name", hplName);
                hplTxSourceNd.setAttribute("Hidden", "false");
                if (cStyle.equals("")) {
                    hplTxSourceNd.setAttribute("AppliedCharacterStyle", "n");
                } else {
                    hplTxSourceNd.setAttribute("AppliedCharacterStyle", StyleSet.nameToSelf("CharacterStyle/", cStyle));
                }
            } else {
                //オブジェクトへのハイパーリンクの場合
                Element shapeNode = (Element) contentNode;
                HyperlinkPageItemSourceManager hplPgItemSrcManager = refMgr.getHyperlinkPageItemSourceManager();
                // Built from the new Self and the shape's own Self; this element is only returned,
                // not inserted below.
                hplTxSourceNd = hplPgItemSrcManager.createHyperlinkPageItemSource(sourceObjSelf,
                        shapeNode.getAttribute("Self"));
            }
        }

        boolean notFound = false;
        if (hplDest.equals("")) {
            hplDest = "n";
        }
        // The name is looked up in a fixed order: URL, then text, then paragraph destinations. The
        // first manager holding it wins, and the value becomes that destination's Self.
        if (!hplDest.equals("n")) {
            HyperlinkURLDestinationManager hplURLDestManager
                    = refMgr.getHyperlinkURLDestManager();
            HyperlinkTextDestinationManager hplTextDestManager
                    = refMgr.getHyperlinkTextDestManager();
            ParagraphDestinationManager paraDestManager
                    = refMgr.getParagraphDestManager();
            if (hplURLDestManager.containsName(hplDest)) {
                hplDest = StyleSet.nameToSelf("HyperlinkURLDestination/", hplDest);
            } else if (hplTextDestManager.containsName(hplDest)) {
                hplDest = StyleSet.nameToSelf("HyperlinkTextDestination/", hplDest);
            } else if (paraDestManager.containsName(hplDest)) {
                hplDest = StyleSet.nameToSelf("ParagraphDestination/", hplDest);
            } else {
                // No manager knows the name yet, so hplDest stays the raw name and the hyperlink
                // is flagged. HyperlinkDestination later reports each destination it handles to
                // updateNotFoundDestination.
                notFound = true;
            }
        }
        
        Element hyperlinkNd = refMgr.getHyperlinkManager()
                .createHyperlink(hplName, sourceObjSelf, hplDest, notFound);

        hyperlinkNd.setAttribute("Visible", String.valueOf(rectVisible));
        hyperlinkNd.setAttribute("Highlight", borderHighlight);
        hyperlinkNd.setAttribute("Width", borderWidth);
        hyperlinkNd.setAttribute("BorderStyle", borderSty);

        if (textHyperLinkFlag) {
            //styRangeNode:=CharacterStyleRange要素
            Node styRangeNode = contentNode.getParentNode();
            Node parentNode = styRangeNode.getParentNode();
            Node refNode = styRangeNode.getNextSibling();
            // Puts the source right after the content's parent range, inside that range's parent.
            // When the range is the last child, refNode is null and insertBefore appends at the
            // end.
            parentNode.insertBefore(hplTxSourceNd, refNode);
        }

        return hplTxSourceNd;
    }

}
