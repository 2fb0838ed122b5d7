/*
 * Wraps one frame element with its bounding rectangle, decides which page items sit inside it when
 * wrapping is enabled, and collects the story nodes reachable from the frame and from those
 * wrapped items. Callers test items with isWrap, register matches with addWrapItem, then call
 * getStoryNodeList. The story list is built once and cached, so items added after the first call
 * only show up after updateStoryNodes. The rectangle is computed once in the constructor and is
 * not refreshed, even after clear drops the frame node.
 */
package net.dallefen.linkcubeformatter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.dallefen.linkcubeformatter.refset.StorySet;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CopySrcFrame {
    private Element frameNode;
    private final boolean wrapFrame;
    /**
     * Bounds read from the frame element at construction; the geometry getters and isWrap all use
     * this fixed rectangle.
     */
    private final Rectangle2D frameRect;
    /**
     * Elements registered as wrapped by this frame, in insertion order; createStoryNodeList
     * searches them after the frame itself.
     */
    private final List<Element> inItems = new ArrayList<>();
    /**
     * Null until getStoryNodeList or updateStoryNodes first runs.
     */
    private List<Node> storyNodes;

    public CopySrcFrame(Element frameNode, boolean wrapFrame) {
        this.frameNode = frameNode;
        this.wrapFrame = wrapFrame;
        frameRect = PageItem.getBounds(frameNode);
    }

    /**
     * Empties the lists in place rather than discarding them, so a story list that was already
     * built stays non-null and a later getStoryNodeList returns it empty instead of rebuilding it.
     */
    public void clear(){
        frameNode = null;
        inItems.clear();
        if (storyNodes != null)
            storyNodes.clear();
    }
    
    public Element getFrameNode() {
        return frameNode;
    }

    public boolean isWrapFrame() {
        return wrapFrame;
    }
    
    /**
     * An item counts as wrapped when its centre lies inside the frame rectangle and it is no wider
     * and no taller than the frame. For a 100x50 frame at (0,0), a 40x20 item centred at (50,25)
     * passes but a 120x20 item at the same centre does not. Rectangle2D.contains excludes points
     * on the right and bottom edges.
     */
    public boolean isWrap(PageItem pageItem) {
        if (wrapFrame == false){
            return false;
        }
        // 自分自身は対象外
        if (frameNode == pageItem.getItemNode()){
            return false;
        }
        return frameRect.contains(
                pageItem.getCenterX(), pageItem.getCenterY())
                && pageItem.getWidth() <= frameRect.getWidth()
                && pageItem.getHeight() <= frameRect.getHeight();
    }
    
    /**
     * Returns false without storing anything for a non-wrapping frame; otherwise ArrayList.add
     * returns true. Duplicates are not filtered.
     */
    public boolean addWrapItem(Element e){
        if (wrapFrame == false)
            return false;
        return inItems.add(e);
    }
    
    public int sizeOfWrapItem(){
        return inItems.size();
    }
    
    public Element getWrapItem(int index){
        return inItems.get(index);
    }
    
    public double getMinX(){
        return frameRect.getMinX();
    }
    
    public double getMinY(){
        return frameRect.getMinY();
    }
    
    public double getWidth(){
        return frameRect.getWidth();
    }
    
    public double getHeight(){
        return frameRect.getHeight();
    }

    /**
     * Returns the same cached list on every later call, so a caller that modifies it changes the
     * cache.
     */
    public List<Node> getStoryNodeList() {
        if (storyNodes == null){
            storyNodes = createStoryNodeList();
        }
        return storyNodes;
    }

    /**
     * The old list is emptied before being replaced, so any caller still holding it sees it become
     * empty.
     */
    public void updateStoryNodes() {
        if (storyNodes != null){
            storyNodes.clear();
        }
        storyNodes = createStoryNodeList();
    }
 
    /**
     * フレームと折り返しアイテム内の先頭テキストフレームから
     * ストーリーを集める。アンカーストーリーも含める。
     * 
     * @return ストーリーノードのリスト
     */
    private List<Node> createStoryNodeList() {
        // Matches only the head frame of a threaded chain: a TextFrame or TextPath whose
        // PreviousTextFrame is absent (getAttribute then gives an empty string) or is the literal
        // n. Later frames of a chain are therefore not collected.
        NodeCondition cond = new NodeCondition() {

            @Override
            public boolean isMatch(Node node) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String nm = node.getNodeName();
                    if (nm.equals("TextFrame") || nm.equals("TextPath")) {
                        String preTf = ((Element) node).getAttribute("PreviousTextFrame");
                        return preTf.equals("") || preTf.equals("n");
                    }
                }
                return false;
            }
        };
        List<Node> txFrameList = RootChildren.findNodeList(
                getFrameNode(), cond, true, true);
        // 折り返しアイテム内のテキストフレームも対象にする
        for (int i = 0; i < sizeOfWrapItem(); i++) {
            Element itemNode = getWrapItem(i);
            List<Node> findNodeList = RootChildren.findNodeList(itemNode, cond, true, true);
            txFrameList.addAll(findNodeList);
        }
        // ここで、アンカーストーリーも対象にするのだ。
        List<Node> storyNodeList = new ArrayList<>();
        for (int i = 0; i < txFrameList.size(); i++) {
            Node nd = txFrameList.get(i);
            String storySelf = ((Element) nd).getAttribute("ParentStory");
            // Frames without a ParentStory attribute contribute no story.
            if (storySelf.equals("")) {
                continue;
            }
            Node storyNd = StorySet.getStoryBySelf(nd.getOwnerDocument(), storySelf);
            storyNodeList.add(storyNd);
            Set<String> ancStories = StorySet.getAnchorStories(storyNd);
            // Each anchored story follows its parent story in the list; only stories anchored
            // directly in that story are added, and their own anchored stories are not followed
            // further.
            for (String ancStorySelf : ancStories) {
                Node ancStoryNd = StorySet.getStoryBySelf(
                        storyNd.getOwnerDocument(), ancStorySelf);
                storyNodeList.add(ancStoryNd);
            }
        }
        return storyNodeList;
    }
}
