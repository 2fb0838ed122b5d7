/*
 * Builds an index PageReference element from a tagged text range and inserts it just before the
 * given content node. Options after := are tokenized, and each option's name selects the setting
 * it fills. Display strings build topics through the document's topic manager, and referenced
 * paragraph or character styles are created in their managers when missing. Nothing is inserted
 * when no display string appears.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CharStyleManager;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.ParaStyleManager;
import net.dallefen.linkcubeformatter.ReferentManager;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PageReference {

    /**
     * contentNode must have a parent, because the new element is inserted as its preceding
     * sibling.
     */
    public void createPageReference(IdmsDocument idmsDoc, String txRange, Node contentNode) {
        Document doc = idmsDoc.getDocument();
        ReferentManager refMgr = idmsDoc.getReferentManager();

        int index = txRange.indexOf(":=");
        // Takes the text from two characters past := up to, but not including, the last character
        // of txRange.
        String tagStr = txRange.substring(index + 2, txRange.length() - 1);
        TagTextTokenizer idxtt = new TagTextTokenizer(tagStr);
        String topicItem = "";
        String sortOrder = "";
        Element topicNd = null;
        String pageRefType = "";
        String pageNumberStyleOverride = "";
        String pageRefLimit = "";
        String limitType = "";
        while (idxtt.hasNext()) {
            String tagOpt = idxtt.next();
            int sep = tagOpt.indexOf(":");
            // Each option is read as one opening character, a name, a colon, a value and one
            // closing character. For example, "<IdxEnSortStr:abc>" gives name IdxEnSortStr and
            // value abc. Tokens without a colon, or with the colon first, are skipped.
            if (0 < sep) {
                String name = tagOpt.substring(1, sep);
                String value = tagOpt.substring(sep + 1, tagOpt.length() - 1);
                if (name.equals("IdxEnRngType") || name.equals("IndexEntryRangeType")) {
                    pageRefType = toIdmsPageRefTypeValue(value);
                } else if (name.equals("IdxEnStyle") || name.equals("IndexEntryStyle")) {
                    pageNumberStyleOverride = value;
                } else if (name.equals("IdxEnNxtStyle") || name.equals("IndexEntryNextStyle")) {
                    // Both limit options share pageRefLimit and limitType, so the last one given
                    // wins. A style limit is stored as a ParagraphStyle Self reference of type
                    // object.
                    limitType = "object";
                    pageRefLimit = StringUtil.removeEscYen(value);
                    // These two built-in names get the $ID/ prefix before the style is looked up,
                    // created and turned into a Self reference.
                    if (pageRefLimit.equals("[No paragraph style]") || pageRefLimit.equals("NormalParagraphStyle")) {
                        pageRefLimit = "$ID/" + pageRefLimit;
                    }
                    ParaStyleManager paraStyleManager = refMgr.getParaStyleManager();
                    if (!paraStyleManager.containsName(pageRefLimit)) {
                        paraStyleManager.createStyle(pageRefLimit);
                    }
                    pageRefLimit = StyleSet.nameToSelf("ParagraphStyle/", pageRefLimit);
                } else if (name.equals("IdxEnNumPgOrPar") || name.equals("IndexEntryNumParOrPage")) {
                    limitType = "long";
                    pageRefLimit = value;
                    try {
                        Integer.parseInt(value);
                    } catch (NumberFormatException ex) {
                        // A non-numeric count falls back to 1.
                        pageRefLimit = "1";
                    }
                } else if (name.equals("IdxEnDispStr") || name.equals("IndexEntryDisplayString")) {
                    // A new display string first commits the previous one as a topic, passing in
                    // the topic made so far, so A then B creates A and later B with A's topic.
                    // sortOrder is never reset, so one sort string also applies to later topics
                    // unless another follows.
                    if (!topicItem.equals("")) {
                        topicNd = refMgr.getTopicManager().createTopic(topicNd, topicItem, sortOrder);
                    }
                    topicItem = StringUtil.removeEscYen(value);
                } else if (name.equals("IdxEnSortStr") || name.equals("IndexEntrySortString")) {
                    sortOrder = StringUtil.removeEscYen(value);
                }
            }
        }
        // The last display string is committed here, and its topic is the one the PageReference
        // points to.
        if (!topicItem.equals("")) {
            topicNd = refMgr.getTopicManager().createTopic(topicNd, topicItem, sortOrder);
            String refTopicSelf = topicNd.getAttribute("Self");
            Element cNd = doc.createElement("PageReference");
            cNd.setAttribute("Self", refMgr.nextSelf());
            // pageRefType stays empty when no range-type option was given.
            cNd.setAttribute("PageReferenceType", pageRefType);
            cNd.setAttribute("ReferencedTopic", refTopicSelf);
            if (!pageNumberStyleOverride.equals("")) {
                pageNumberStyleOverride = StringUtil.removeEscYen(pageNumberStyleOverride);
                // Only the bracketed default name gets the $ID/ prefix; other names are used as
                // given.
                if (pageNumberStyleOverride.equals("[No character style]")) {
                    pageNumberStyleOverride = "$ID/[No character style]";
                }
                CharStyleManager charStyleManager = refMgr.getCharStyleManager();
                if (!charStyleManager.containsName(pageNumberStyleOverride)) {
                    charStyleManager.createStyle(pageNumberStyleOverride);
                }
                pageNumberStyleOverride = StyleSet.nameToSelf("CharacterStyle/", pageNumberStyleOverride);
                cNd.setAttribute("PageNumberStyleOverride", pageNumberStyleOverride);
            }
            if (!pageRefLimit.equals("")) {
                Node propNd = cNd.appendChild(doc.createElement("Properties"));
                Element pageRefLimitNd = doc.createElement("PageReferenceLimit");
                pageRefLimitNd.setAttribute("type", limitType);
                pageRefLimitNd.appendChild(doc.createTextNode(pageRefLimit));
                propNd.appendChild(pageRefLimitNd);
            }
            Node parentNode = contentNode.getParentNode();
            parentNode.insertBefore(cNd, contentNode);
        }
    }
    
    /**
     * Translates a k-prefixed range type into its attribute value. kNoPageRange becomes
     * SuppressPageNumbers, and unknown values fall back to CurrentPage.
     */
    private String toIdmsPageRefTypeValue(String value) {
        if (value.equals("kCurrentPage")) {
            return "CurrentPage";
        }
        if (value.equals("kToNextStyleChange")) {
            return "ToNextStyleChange";
        }
        if (value.equals("kToNextUseOfStyle")) {
            return "ToNextUseOfStyle";
        }
        if (value.equals("kToEndOfStory")) {
            return "ToEndOfStory";
        }
        if (value.equals("kToEndOfDocument")) {
            return "ToEndOfDocument";
        }
        if (value.equals("kToEndOfSection")) {
            return "ToEndOfSection";
        }
        if (value.equals("kForNextNParagraphs")) {
            return "ForNextNParagraphs";
        }
        if (value.equals("kForNextNPages")) {
            return "ForNextNPages";
        }
        if (value.equals("kNoPageRange")) {
            return "SuppressPageNumbers";
        }
        return "CurrentPage";
    }
}
