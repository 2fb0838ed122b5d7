/*
 * Collects the nodes linked to one item and the nodes attached to it, then pours data into them in
 * one setData call. setData asks each LinkNode to insert the value and merges the error tag names
 * they return. It then empties both lists, so the collection must be filled again before the next
 * call.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LinkNodes {

	/**
	 * Shared empty result that setData returns when no LinkNode reported an error.
	 */
	private static final Set<String> NO_ERROR_TAGSET = new LinkedHashSet<>();
	private final ArrayList<LinkNode> list = new ArrayList<>();
	private final ArrayList<AttachNode> attachList = new ArrayList<>();

	public boolean add(LinkNode o) {
		return list.add(o);
	}

	public int size() {
		return list.size();
	}

	public LinkNode get(int index) {
		return list.get(index);
	}

	/**
	 * Returns null instead of throwing when no link node has been added.
	 */
	public LinkNode getLast() {
		if(list.isEmpty()) {
			return null;
		}
		return list.get(list.size()-1);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean addAttachNode(AttachNode o) {
		return attachList.add(o);
	}

	public AttachNode getAttachNode(int index) {
		return attachList.get(index);
	}

	public AttachNode removeAttachNode(int index) {
		return attachList.remove(index);
	}

	public int sizeOfAttachNode() {
		return attachList.size();
	}

	/**
	 * リンクされたノードにデータを挿入します。
	 *
	 * @param idmsDoc
	 * @param itemName
	 * @param dataMap
	 * @param dataSv
	 * @return エラーの発生したタグ名のSet
	 */
	public Set<String> setData(IdmsDocument idmsDoc, String itemName,
			Map<String, String> dataMap, DataService dataSv) {
		// 通常のリンク処理を行います。
		Set<String> errSet = null;
		for(int i=0; i<list.size(); i++) {
			LinkNode nd = list.get(i);
			Set<String> err = nd.setData(idmsDoc, itemName, dataMap, dataSv);
			if(!err.isEmpty()) {
				if(errSet==null) {
					errSet = new LinkedHashSet<>();
				}
				errSet.addAll(err);
			}
		}

		// 通常のリンクに関わる項目はクリアする
		list.clear();

		// 空白の場合、リンク項目を削除します。
		String data = dataMap.get(itemName);
		ItemService itemSv = dataSv.getByName(itemName);
		data = itemSv.convertText(data, dataMap, dataSv);
		// Only a value that converts to exactly the empty string removes the attached nodes; null
		// or any text keeps them.
		if(data!=null && data.equals("")) {
			for(int i=0; i<attachList.size(); i++) {
				AttachNode nd = attachList.get(i);
				nd.remove();
			}
		}

		attachList.clear();
		if(errSet==null) {
			return NO_ERROR_TAGSET;
		}
		return errSet;
	}

}
