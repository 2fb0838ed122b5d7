/*
 * Fills every table node of one item with that item's data: the public format looks up the data
 * string and the ItemService by item name, and the private format wraps each node in a Table and
 * gathers the errors that Table.setData returns.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 表を書式設定するクラスです。
 * 
 *
 */
public class TableFormatter implements NodeFormatter {
    /**
     * 表項目を設定します。
     * 
     * @param doc         設定対象のIDMSデータ
     * @param tableNodes  各原稿の表要素タグが格納されたリスト
     * @param itemName    設定する項目の項目名
     * @param dataMap     項目名・データマップ
     * @param dataService データサービス
     * @return エラーセット
     */
    @Override
    public Set<String> format(IdmsDocument doc, ArrayList<Node> tableNodes,
                              String itemName, Map<String, String> dataMap,
                              DataService dataService) {
        // An item absent from dataMap yields null data, which is passed on unchanged to each
        // Table.
        String data = dataMap.get(itemName);
        ItemService itemService = dataService.getByName(itemName);
        return format(doc, tableNodes, data, itemService, dataMap, dataService);
    }

    /**
     * フォーマッタータイプを取得します。
     * 
     * @return 常に「Table」。
     */
    @Override
    public String getType() {
        return "Table";
    }

    private Set<String> format(IdmsDocument doc, ArrayList<Node> tableNodes,
                              String data, ItemService itemService,
                              Map<String, String> dataMap,
                              DataService dataService) {
        // LinkedHashSet keeps each message once, in the order first reported across all tables; an
        // empty node list returns an empty set.
        Set<String> errSet = new LinkedHashSet<>();
        for (int i = 0; i < tableNodes.size(); i++) {
            Node nd = tableNodes.get(i);
            // Every node in the list must be an Element for this cast to succeed.
            Table tb = new Table((Element) nd);
            Set<String> err = tb.setData(doc, data, itemService,
                    dataMap, dataService);
            errSet.addAll(err);
        }
        return errSet;
    }
}
