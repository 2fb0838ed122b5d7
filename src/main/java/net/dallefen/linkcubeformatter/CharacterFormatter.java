package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.tag.TagTextContent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CharacterFormatter implements NodeFormatter {

	@Override
	public Set<String> format(IdmsDocument idmsDoc, ArrayList<Node> list, String itemName, Map<String, String> dataMap,
			DataService dataSv) {
		String data = dataMap.get(itemName);
		ItemService itemService = dataSv.getByName(itemName);

		return format(idmsDoc, list, data, itemService, dataMap, dataSv);
	}

	@Override
	public String getType() {
		return "Character";
	}

	private Set<String> format(IdmsDocument idmsDoc, ArrayList<Node> list, String data, ItemService itemService,
			Map<String, String> dataMap, DataService dataSv) {

		Node nd, parentNd, cNd;
		// A Br that ends the run ends its paragraph. Whether there is one is read before the loop
		// below drops every node but the first, so it can be put back after the new text.
		boolean lastBr = !list.isEmpty() && list.get(list.size() - 1).getNodeName().equals("Br");
		// Keeps only the first node. The rest are detached and dropped. The loop runs backwards so
		// removals do not shift the indices still to visit.
		for (int i = list.size() - 1; 0 < i; i--) {
			nd = list.get(i);
			parentNd = nd.getParentNode();
			if (parentNd != null) {
				parentNd.removeChild(nd);
			}
			list.remove(i);
		}

		Element paraStyNd;
		if (!list.isEmpty()) {
			cNd = list.get(0);
			Content ct = new Content(cNd);
			String cData = itemService.convertText(data, dataMap, dataSv);
			Set<String> errSet = ct.setText(idmsDoc, cData, dataMap, dataSv);

			// An emptied paragraph is removed unless it is the first one, so the first paragraph
			// always stays.
			if (cData.equals("")) {
				paraStyNd = Content.getParagraphStyleRangeNode(cNd);
				if (Content.isEmptyParagraph(paraStyNd) && !Content.isFirstParagraph(paraStyNd)) {
					paraStyNd.getParentNode().removeChild(paraStyNd);
					return errSet;
				}
			}
			if (lastBr) {
				ct.addBr();
			}

			return errSet;
		}

		// With no nodes there is nothing to fill and no errors.
		return TagTextContent.NO_ERROR_TAGSET;

	}
}
