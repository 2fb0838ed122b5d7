/*
 * Keeps the document's Condition elements by name and creates new ones with fixed underline
 * attributes. Each new element is inserted into the root before one reference node, which is
 * chosen on the first creation.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;
import java.util.Set;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConditionManager {
    // XMLのルート
    private final Document doc;
    private final HashMap<String, Element> condMap = new HashMap<>();
    /**
     * 新しいConditionノードをこの前に挿入する参照ノード
     */
    private Node condRefNode;

    public ConditionManager(Document doc) {
        this.doc = doc;
    }

    /**
     * 既存Conditionノード追加
     *
     * @param condName Condition名
     * @param condNode Conditionノード
     * @return 以前に同じ名前で保持していたノード
     */
    public Element put(String condName, Element condNode) {
        return condMap.put(condName, condNode);
    }

    /**
     * CondMap保持がある場合はノードを返す
     *
     * @param condName cond名
     * @return Conditionノード
     */
    public Element get(String condName) {
        return condMap.get(condName);
    }

    /**
     * Condition作成
     *
     * @param cName Condition名
     * @return 作成したConditionノード
     */
    public Element createCondition(String cName) {

        // The reference node is chosen once and then reused, so later conditions all go before the
        // same node, in creation order.
        if (condRefNode == null) {
            if (0 < condMap.size()) {
                Set<String> keySet = condMap.keySet();
                for (String condName : keySet) {
                    // The first entry in HashMap iteration order is used, which need not be the
                    // first condition in the document.
                    condRefNode = condMap.get(condName);
                    break;
                }

            } else {
                Element rootNd = doc.getDocumentElement();

                condRefNode = RootChildren.getInsertReferenceNode(rootNd, "Condition");
            }
        }

        Element condNode = doc.createElement("Condition");
        condNode.setAttribute("Self", StyleSet.nameToSelf("Condition/", cName));
        condNode.setAttribute("Name", cName);
        condNode.setAttribute("IndicatorMethod", "UseUnderline");
        condNode.setAttribute("UnderlineIndicatorAppearance", "Wavy");
        condNode.setAttribute("Visible", "true");

        // When the reference node is null, DOM insertBefore appends at the end of the root.
        doc.getDocumentElement().insertBefore(condNode, condRefNode);

        condMap.put(cName, condNode);

        return condNode;
    }

}
