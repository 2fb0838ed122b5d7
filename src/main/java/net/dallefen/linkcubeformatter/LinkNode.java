/*
 * Pairs the NodeFormatter for one data link with the nodes that share that link. Nodes are
 * gathered with add and pruned with removeBySet, then handed to the formatter by setData, which
 * empties the list afterwards.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * IdmsElementの集合、およびそれに対する変換を記述するリンクを同じくする
 * （同じデータ接続をもつ）ものの集合
 */
public class LinkNode {
    private final NodeFormatter linkType;
    private final ArrayList<Node> list = new ArrayList<>();

    public LinkNode(NodeFormatter linkType) {
        this.linkType = linkType;
    }

    public String getType() {
        return linkType.getType();
    }

    public boolean add(Node o) {
        return list.add(o);
    }

    public int size() {
        return list.size();
    }

    public Node get(int index) {
        return list.get(index);
    }

    public void removeBySet(Set<Node> ndSet) {
        // Walks from the end so a removal does not shift the indices still to be checked.
        for (int i = list.size() - 1; -1 < i; --i) {
            if (ndSet.contains(list.get(i))) {
                list.remove(i);
            }
        }
    }

    /**
     * Returns the formatter's error set, then clears the list, so a second call hands the
     * formatter no nodes.
     */
    public Set<String> setData(IdmsDocument idmsDoc, String itemName, Map<String, String> dataMap, DataService dataSv) {
        Set<String> errSet = linkType.format(idmsDoc, list, itemName, dataMap, dataSv);
        list.clear();

        return errSet;
    }
}
