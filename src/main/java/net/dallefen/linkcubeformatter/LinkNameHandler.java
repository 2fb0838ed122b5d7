/*
 * Collects, during a traversal, the names of data items linked through styles whose names start
 * with the データ接続 prefix. Those styles can be the paragraph and character styles on style ranges,
 * the object style on image frames, groups and text frames, or the table style on tables. A text
 * frame without such an object style has its parent story traversed at once with this same
 * handler, so names found there join the set in place. Each name is the part of the style name
 * after its last "%3a".
 */
package net.dallefen.linkcubeformatter;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeHandler;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.refset.StorySet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LinkNameHandler implements NodeHandler {
    /**
     * Keeps names in first-seen order and ignores repeats.
     */
    private final Set<String> nameSet = new LinkedHashSet<>();

    /**
     * Same rule as in KomaFrameHandler: escaped "\%3a" becomes ":", then the text after the last
     * "%3a" is taken, so "...データ接続%3aPrice" gives "Price".
     */
    private String getItemName(String styName) {
        // 元はテキスト用だけど直接移植
        styName = styName.replace("\\%3a", ":");
        int pos = styName.lastIndexOf("%3a");

        return styName.substring(pos + "%3a".length());
    }

    @Override
    public void startNode(Node node) {
        String nm = node.getNodeName();
        if (nm.equals("CharacterStyleRange") || nm.equals("ParagraphStyleRange")) {
            Element elem = (Element) node;
            String psty = elem.getAttribute("AppliedParagraphStyle");
            String csty = elem.getAttribute("AppliedCharacterStyle");

            if (psty.startsWith("ParagraphStyle/データ接続%3a")) {
                String itemName = getItemName(psty);

                nameSet.add(itemName);
            }

            if (csty.startsWith("CharacterStyle/データ接続%3a")) {
                String itemName = getItemName(csty);

                nameSet.add(itemName);
            }
        } else if (StoryHandler.isImageFrame(nm) ||
                nm.equals("Group")) {
            // IDMSのGroupは本来は単純にグループ化したテキストのグループ
            // ここでは便宜的にJavaのFrameGroupとして用いるため区別が必要
            Element elem = (Element) node;
            String osty = elem.getAttribute("AppliedObjectStyle");
            if (osty.startsWith("ObjectStyle/データ接続%3a")) {
                String itemName = getItemName(osty);

                nameSet.add(itemName);
            }
        } else if (nm.equals("TextFrame")) {
            // ObjectStyleでデータ接続の場合その子孫すべて処理できるようにする
            // それ以外の場合は Story 内の ParagraphStyle,CharacterStyle にデータ接続があるか探す
            Element elem = (Element) node;
            String osty = elem.getAttribute("AppliedObjectStyle");
            // A linked object style on the frame is enough; its story is then not searched.
            if (osty.startsWith("ObjectStyle/データ接続%3a")) {
                String itemName = getItemName(osty);

                nameSet.add(itemName);
            } else {
                // 本来のフレームの Story から取っておく
                String storySelf = elem.getAttribute("ParentStory");
                // The story is found by its Self id in the owner document and walked with this
                // handler, adding its names before traversal goes on; an empty ParentStory skips
                // this.
                if (!storySelf.equals("")) { // ★たぶんこっちのが高速だが、未検証
                    Node storyNd = StorySet.getStoryBySelf(node.getOwnerDocument(), storySelf);
                    NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, this);
                }
            }
        } else if (nm.equals("Table")) {
            // ★データ接続がTableStyleだけで可能か
            Element elem = (Element) node;

            String tsty = elem.getAttribute("AppliedTableStyle");
            if (tsty.startsWith("TableStyle/データ接続%3a")) {
                String itemName = getItemName(tsty);

                nameSet.add(itemName);
            }
        }
    }

    @Override
    public void endNode(Node node) {
    }

    @Override
    public boolean isStopTraverse() {
        return false;
    }

    public Set<String> getLinkNameSet() {
        return nameSet;
    }

}
