/*
 * Groups source frames by their AppliedObjectStyle value and answers, for a style and a count of
 * data records, which frames to copy, which to remove and how to place them. addFrame fills the
 * map and sort orders each group with LRBSorter. The later queries pick frames by list position,
 * so their results follow that ordering only once sort has run. The static helpers climb from a
 * node to its enclosing spread or to its outermost shape.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CopySrcItems {
    /**
     * Keyed by the AppliedObjectStyle value; each list keeps frames in insertion order until sort
     * reorders it.
     */
    private final HashMap<String,List<CopySrcFrame>> copySrcMap = new HashMap<>();

    public CopySrcItems() {
    }
    
    public void addFrame(Element elem, boolean wrapFrame){
        String copyFrameName = elem.getAttribute("AppliedObjectStyle");
        List<CopySrcFrame> copyItems = copySrcMap.get(copyFrameName);
        if (copyItems == null){
            copyItems = new ArrayList<>();
        }
        copyItems.add(new CopySrcFrame(elem, wrapFrame));
        copySrcMap.put(copyFrameName, copyItems);
    }

    public List<CopySrcFrame> get(String copyFrameName) {
        return copySrcMap.get(copyFrameName);
    }

    public Set<String> copyFrameNameSet() {
        return copySrcMap.keySet();
    }
    
    /**
     * Sorts each list in place; putting the same list back under its existing key leaves the map's
     * key set unchanged while it is being iterated.
     */
    public void sort(){
        LRBSorter sorter = new LRBSorter();
        Set<String> keySet = copySrcMap.keySet();
        for(String key : keySet){
            List<CopySrcFrame> csfList = copySrcMap.get(key);
            Collections.sort(csfList, sorter);
            copySrcMap.put(key, csfList);
        }
    }
    
    /**
     * Frames at positions dataCount and beyond are surplus. With 5 frames and dataCount 3, the
     * Self ids of the frames at indexes 3 and 4 are returned. An unknown style, or a dataCount at
     * or above the list size, gives an empty set.
     */
    public Set<String> createRemoveSelfSet(int dataCount, String frameName){
        HashSet<String> selfSet = new HashSet<>();
        
        List<CopySrcFrame> cpList = copySrcMap.get(frameName);
        if (cpList == null){
            return selfSet;
        }
        for(int i = 0; i < cpList.size(); i++){
            CopySrcFrame cpSrcFrame = cpList.get(i);
            if (dataCount <= i){
                Element copyFrameNd = cpSrcFrame.getFrameNode();
                selfSet.add(copyFrameNd.getAttribute("Self"));
            }
        }
        
        return selfSet;
    }
    
    /**
     * Every frame except the first is flagged for replacement, and only the last frame carries a
     * copy count, equal to dataCount minus the number of frames. For example, 3 frames and
     * dataCount 7 give counts 0, 0 and 4. A single frame is unflagged and gets dataCount minus 1.
     */
    public Map<String,PlaceFrameInfo> createPlaceFrameMap(int dataCount, String frameName){
        HashMap<String,PlaceFrameInfo> map = new HashMap<>();
        
        List<CopySrcFrame> cpList = copySrcMap.get(frameName);
        if (cpList == null){
            return map;
        }
        for(int i = 0; i < cpList.size(); i++){
            CopySrcFrame cpSrcFrame = cpList.get(i);
            
            boolean replacePlaceFrame = 0 < i ? true : false;
            int copyCount = 0;
            if (i == cpList.size() - 1){
                copyCount = dataCount - cpList.size();
            }
            double wd = cpSrcFrame.getWidth();
            double hi = cpSrcFrame.getHeight();
            String self = cpSrcFrame.getFrameNode().getAttribute("Self"); 
            map.put(self, new PlaceFrameInfo(replacePlaceFrame, copyCount, wd, hi));
        }
        return map;
    }
    
    /**
     * <p>
     * コピーするアイテムはフレームノードのみとし、折り返しアイテムは含めない。
     * index がリストの範囲を超える場合は最後のフレームを使う。
     * </p>
     * @param copyFrameName
     * @param index
     * @return 
     */
    public Set<Node> getCopyItemSet(String copyFrameName, int index){
        Set<Node> copyNodeSet = new LinkedHashSet<>();
        
        List<CopySrcFrame> csfList = copySrcMap.get(copyFrameName);
        if(!csfList.isEmpty()){
            // With 3 frames, an index of 5 copies the frame at index 2.
            if ( csfList.size() <= index ){
                index = csfList.size()-1;
            }
            CopySrcFrame csf = csfList.get(index);
            copyNodeSet.add(csf.getFrameNode());
        }
        return copyNodeSet;
    }

    /**
     * Starts from the parent, so a Spread passed in is not itself returned. Climbs until an
     * element named Spread or MasterSpread is met, and returns null when it passes the top without
     * finding one.
     */
    public static Node getSpreadNode(Node cnd) {
        Node node = cnd.getParentNode();

        String nm = node.getNodeName();
        while (!(nm.equals("Spread") || nm.equals("MasterSpread"))) {
            node = node.getParentNode();
            if (node == null) {
                return null;
            }
            nm = node.getNodeName();
        }
        return node;
    }

    /**
     * Climbs from the node itself and remembers the last shape seen, so the result is the
     * outermost shape below the first Spread, Story or MasterSpread. A Rectangle inside a Group
     * inside a Spread yields the Group. Returns null when no shape lies on the path.
     */
    public static Node getRootShapeNode(Node node) {
        String nm = "";
        Node result = null;
        while (!(nm.equals("Spread") || nm.equals("Story") || nm.equals("MasterSpread"))) {
            nm = node.getNodeName();
            if (isShape(nm)){
                result = node;
            }
            node = node.getParentNode();
            if (node == null) {
                break;
            }
        }
        return result;
    }

    /**
     * Element names that getRootShapeNode treats as shapes.
     */
    private static boolean isShape(String nm) {
        return nm.equals("TextFrame")
                || nm.equals("Rectangle")
                || nm.equals("Group")
                || nm.equals("Oval")
                || nm.equals("Polygon")
                || nm.equals("GraphicLine");
    }
}
