/*
 * Used as a NodeHandler during a traversal to collect frames: text frames whose object style
 * starts with the データエリア prefix, ends with コマフレーム and have no previous frame in their thread, plus
 * every Group. getKomaMap later looks through each collected frame's stories, in order, with the
 * nested KomaCodeHandler. The first text set in a style linked to the item コマコード becomes that
 * frame's key. KomaCodeHandler keeps a stack of paragraph and character style states, one per
 * Story or Cell, and joins runs of Content under an unchanged style into one code.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeHandler;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KomaFrameHandler implements NodeHandler {
    /**
     * Filled in traversal order by startNode.
     */
    private final List<CopySrcFrame> komaFrames = new ArrayList<>();

    @Override
    public void startNode(Node node) {
        String name = node.getNodeName();
        switch (name) {
        case "TextFrame": {
            Element elem = (Element) node;
            String objStyle = elem.getAttribute("AppliedObjectStyle");
            // "%3a" is the URL-encoded ":" that separates the parts of the style name.
            if (objStyle.startsWith("ObjectStyle/データエリア%3a") && objStyle.endsWith("コマフレーム")) {
                // とりあえずコマフレームってつくのだけ
                // → コマフレームからコピー元フレームへの参照は必要。コピー元フレームである必要はないがとりあえず固めで
                String preTf = elem.getAttribute("PreviousTextFrame");
                // An empty or "n" PreviousTextFrame marks the head of a thread, so later frames of
                // the same thread are not collected.
                if (preTf.equals("") || preTf.equals("n")) {
                    komaFrames.add(new CopySrcFrame(elem, true));
                }
            }
            break;
        }

        // グループもある問題
        case "Group": {
            Element elem = (Element) node;
            komaFrames.add(new CopySrcFrame(elem, true));
            break;
        }

        default:
            break;
        }

    }

    @Override
    public void endNode(Node node) {
    }

    @Override
    public boolean isStopTraverse() {
        return false;
    }

    public List<CopySrcFrame> getKomaFrames() {
        return komaFrames;
    }

    /**
     * Builds a new map on every call. Frames with no code are left out, and when two frames share
     * a code the one later in komaFrames replaces the earlier.
     */
    public Map<String, CopySrcFrame> getKomaMap() {
        Map<String, CopySrcFrame> komaMap = new HashMap<>();
        for (CopySrcFrame komaFrame : komaFrames) {
            // コマコードを調べる
            List<Node> storyNdList = komaFrame.getStoryNodeList();

            String komaCode = findKomaCode(storyNdList);
            if (komaCode != null) {
                komaMap.put(komaCode, komaFrame);
            }
        }

        return komaMap;
    }

    /**
     * Uses a fresh KomaCodeHandler for each story; the first story that yields any code wins, and
     * only the first code found in it is returned.
     */
    private String findKomaCode(List<Node> storyNdList) {
        for (Node storyNd : storyNdList) {
            // とりあえずコマコードだけ
            KomaCodeHandler ch = new KomaCodeHandler();
            NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, ch);
            Map<String, List<String>> komaCodeMap = ch.getKomaCodeMap();

            // コマコードがひとつも得られない場合も？ → ダミーのコードをつける→目次に出ないとかだと面倒
            List<String> codeList = komaCodeMap.get("コマコード");
            if (codeList != null && !codeList.isEmpty()) {
                // 最初のやつだけ
                return codeList.get(0);
            }
        }

        return null;
    }

    /**
     * Records the text under styles linked to コマコード, keyed by that item name. styleStates always
     * points at the top of styleStateStack, and only a Story or Cell sets it. Traversal must
     * therefore start at or above a Story, because the range and content cases read styleStates.
     */
    static class KomaCodeHandler implements NodeHandler {
        private final LinkedList<StyleStates> styleStateStack = new LinkedList<>();
        private StyleStates styleStates;
        private final Map<String, List<String>> linkMap = new HashMap<>();

        /**
         * Returns the text after the last "%3a" once escaped "\%3a" has become ":".
         * "ParagraphStyle/データ接続%3aコマコード" gives コマコード, and "...%3aA\%3aB" gives "A:B".
         */
        private String getItemName(String styName) {
            // 元はテキスト用だけど直接移植
            styName = styName.replace("\\%3a", ":");
            int pos = styName.lastIndexOf("%3a");

            return styName.substring(pos + "%3a".length());
        }

        @Override
        public void startNode(Node node) {
            String name = node.getNodeName();
            switch (name) {
            case "CharacterStyleRange":
                Element element = (Element) node;
                // A CharacterStyleRange only overrides the paragraph style when it carries one,
                // but always resets the character style, defaulting to no style.
                String pStyle = element.getAttribute("AppliedParagraphStyle");
                if (!pStyle.equals("")) {
                    styleStates.getParagraphStyleState().setStyleName(pStyle);
                }

                String cStyle = getCharacterStyle(element);
                styleStates.getCharacterStyleState().setStyleName(cStyle);
                break;

            case "Content":
                StyleState pStyleState = styleStates.getParagraphStyleState();
                StyleState cStyleState = styleStates.getCharacterStyleState();
                // Both states get startContent before isChanged is read below; that result decides
                // whether this Content starts a new code or extends the last one.
                pStyleState.startContent();
                cStyleState.startContent();
                pStyle = pStyleState.getStyleName();
                cStyle = cStyleState.getStyleName();
                if (pStyle.startsWith("ParagraphStyle/データ接続%3a")) {
                    String itemName = getItemName(pStyle);
                    if (itemName.equals("コマコード")) {
                        String codePart = node.getTextContent();
                        List<String> linkNodes = linkMap.get(itemName);
                        if (linkNodes == null) {
                            // 初回
                            linkNodes = new ArrayList<>();
                        }

                        // A new entry is started when the state reports a change; otherwise this
                        // text is appended to the last entry, so a code split over several Content
                        // nodes comes back whole.
                        if (pStyleState.isChanged()) { // リセットしなくてよい？
                            // リンクノードを新規作成
                            linkNodes.add(codePart);
                        } else {
                            String s = linkNodes.get(linkNodes.size() - 1) + codePart;
                            linkNodes.set(linkNodes.size() - 1, s);
                        }

                        linkMap.put(itemName, linkNodes);
                    }
                }

                if (cStyle.startsWith("CharacterStyle/データ接続%3a")) {
                    String itemName = getItemName(cStyle);
                    if (itemName.equals("コマコード")) {
                        String codePart = node.getTextContent();
                        List<String> linkNodes = linkMap.get(itemName);
                        if (linkNodes == null) {
                            // 初回
                            linkNodes = new ArrayList<>();
                        }

                        if (cStyleState.isChanged()) { // リセットしなくてよい？
                            // リンクノードを新規作成
                            linkNodes.add(codePart);
                        } else {
                            int lastIdx = linkNodes.size() - 1;
                            String s = linkNodes.get(lastIdx) + codePart;
                            linkNodes.set(lastIdx, s);
                        }

                        linkMap.put(itemName, linkNodes);
                    }
                }
                break;

            case "ParagraphStyleRange":
                element = (Element) node;
                // A ParagraphStyleRange resets both states, filling in the default styles when its
                // attributes are empty.
                styleStates.getParagraphStyleState().setStyleName(getParagraphStyle(element));
                styleStates.getCharacterStyleState().setStyleName(getCharacterStyle(element));
                // ★ブランク行をどうするか
                break;

            case "Cell":
            case "Story":
                // 新しく作ったStyleStatesをセットする その際 StyleStateはリセットされているようにする
                if (name.equals("Story")) {
                    element = (Element) node;
                    StyleStates styStates = new StyleStates();
                    StyleState pStyState = styStates.getParagraphStyleState();
                    StyleState cStyState = styStates.getCharacterStyleState();
                    pStyState.setStyleName(getParagraphStyle(element)); // とりあえず
                    cStyState.setStyleName(getCharacterStyle(element));
                    pStyState.startContent();
                    cStyState.startContent();

                    styleStateStack.add(styStates);
                    styleStates = styStates;
                } else {
                    StyleStates styStates = new StyleStates();
                    styleStateStack.add(styStates);
                    styleStates = styStates;
                }
                break;

            default:
                break;
            }
        }

        @Override
        public void endNode(Node node) {
            // Only a Cell is popped, which brings back the state of the enclosing Story or Cell; a
            // Story's state stays on the stack.
            if (node.getNodeName().equals("Cell")) {
                 styleStateStack.removeLast();
                 styleStates = styleStateStack.getLast();
            }
        }

        @Override
        public boolean isStopTraverse() {
            return false;
        }

        Map<String, List<String>> getKomaCodeMap() {
            return linkMap;
        }

        /**
         * An empty attribute is reported as the no-character-style name, so later prefix checks
         * always get a string.
         */
        String getCharacterStyle(Element element) {
            String style = element.getAttribute("AppliedCharacterStyle");

            if (style.equals("")) {
                // とりあえずNoStyle扱いで...
                style = "CharacterStyle/$ID/[No character style]";
            }

            return style;
        }

        /**
         * An empty attribute is reported as the normal paragraph style name.
         */
        String getParagraphStyle(Element element) {
            String style = element.getAttribute("AppliedParagraphStyle");

            if (style.equals("")) {
                // とりあえずNormalStyle扱いで...
                style = "ParagraphStyle/$ID/NormalParagraphStyle";
            }

            return style;
        }

    }

}
