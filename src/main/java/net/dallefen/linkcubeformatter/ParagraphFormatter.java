/*
 * Replaces the text of a paragraph-styled target with an item's converted value. The public format
 * looks up the value and the ItemService by item name and hands them to the private format. The
 * private format removes every target node after the first from both the DOM and the list. It then
 * writes the converted text into the first node through Content. Finally it either removes an
 * emptied paragraph style range or puts back a trailing Br.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.tag.TagTextContent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 段落書式としてフォーマットする。
 *
 */
public class ParagraphFormatter implements NodeFormatter {

	@Override
	public Set<String> format(IdmsDocument idmsDoc, ArrayList<Node> list, String itemName,
			Map<String, String> dataMap, DataService dtService) {
		String data = dataMap.get(itemName);
		ItemService itemService = dtService.getByName(itemName);
		return format(idmsDoc, list, data, itemService, dataMap, dtService);
	}
	
	@Override
	public String getType() {
		return "Paragraph";
	}
	
	/**
	 * 段落書式としてフォーマットする。
	 * 先頭のContent以外のContentおよびContentを含むDOM木を削除する。
	 * 先頭のContentのテキストを置換する。
	 * 文字列の長さがゼロの場合は、段落書式を削除しようとする。
	 * @param idmsDoc 編集中のドキュメント
	 * @param list　段落書式の対象ノードリスト
	 * @param data アトリビュートの値
	 * @param itemService 値の変換に使う項目サービス
	 * @param dataMap データ名とデータ値のマップ
	 * @param dtService データ名とデータ値を参照するサービス
	 * @return　警告メッセージのリスト
	 */
	private Set<String> format(IdmsDocument idmsDoc, ArrayList<Node> list, String data, 
			ItemService itemService, Map<String, String> dataMap, DataService dtService) {
		
		// 後方からの削除
		int lastIndex = list.size() - 1;
		
		// Records whether the last target was a Br before the trailing nodes are removed, so a
		// line break can be added again after non-empty text.
		boolean lastBr = false;
		if (!list.isEmpty()) {
			Node lastNd = list.get(lastIndex);
			lastBr = lastNd.getNodeName().equals("Br");
		}
		
		// Runs from the end down to index 1 and keeps index 0, so removing from the list never
		// shifts an index still to be visited; with size 3 it removes index 2, then index 1.
		for (int i=lastIndex; 0 < i; i--) {
			Node nd = list.get(i);
			Node parentNd = nd.getParentNode();
			// A node already detached from the DOM is only dropped from the list.
			if (parentNd != null) {
				parentNd.removeChild(nd);
			}
			list.remove(i);
		}

		if (!list.isEmpty()) {
			Node cNd = list.get(0);
			Content ct = new Content(cNd);
			// looked up before setText, which puts a new Content in place of a Br
			Element paraStyNd = Content.getParagraphStyleRangeNode(cNd);

			String cData = itemService.convertText(data, dataMap, dtService);
				
			// テキスト入力
			Set<String> errSet = ct.setText(idmsDoc, cData, dataMap, dtService);
			
			// On empty text the whole paragraph style range is removed only if it is empty and not
			// the first paragraph; otherwise the paragraph stays with no text.
			if (cData.equals("")) {
				// 項目が空で、段落が空かつ先頭の段落でない場合は段落書式を削除
				if (Content.isEmptyParagraph(paraStyNd) && !Content.isFirstParagraph(paraStyNd)) {
					paraStyNd.getParentNode().removeChild(paraStyNd);
				}
			} else {
				if (lastBr) {
					ct.addBr();
				}
			}
			return errSet;
		}
		// An empty target list changes nothing and returns the no-error set.
		return TagTextContent.NO_ERROR_TAGSET;
	}

		
}
