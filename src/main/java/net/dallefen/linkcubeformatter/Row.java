/*
 * Represents a table row as a list of cell elements, where a slot may be null, together with the
 * row's own DOM element. set, add and removeCell change only the list. remove and createClone also
 * act on the DOM through the row element's parent. setNameByRowIndex stamps cells with
 * "column:row" names and the row element with the row index.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Row {
	private final ArrayList<Element> row;
	private Element rowNode; // 行要素のDOM木。テーブルに登録されているノード
	
	public Row() {
		this.row = new ArrayList<>();
	}
	
	/**
	 * Pre-fills columnCount null slots so set can address every column; Row(3) gives [null, null,
	 * null].
	 */
	public Row(int columnCount) {
		this.row = new ArrayList<>();
		for (int j=0; j<columnCount; j++) {
			row.add(null);
		}
	}
	
	public Element getRowNode() {
		return rowNode;
	}

	public void setRowNode(Element rowNode) {
		this.rowNode = rowNode;
	}

	public int size() {
		return row.size();
	}

	public Element get(int index) {
		return row.get(index);
	}

	public Element set(int index, Element element) {
		return row.set(index, element);
	}

	public void add(int index, Element element) {
		row.add(index, element);
	}

	public boolean add(Element o) {
		return row.add(o);
	}

	/**
	 * 行要素とセルリストをクリア、行Nodeを削除
	 */
	public void remove() {
		// The row element must still have a parent here, or removeChild is called on null.
		if (rowNode != null) {
			Node tableNode = rowNode.getParentNode();
			tableNode.removeChild(rowNode);
		}
		if (!row.isEmpty()) {
			row.clear();
		}
	}
	/**
	 * ArrayListのセルのみ削除
	 * @param index 削除するセルの添え字
	 */
	public void removeCell(int index) {
		row.remove(index);
	}
	
	/**
	 * 
	 * @return　行の最後のセルノードを返す。
	 */
	public Element getLastCellNode() {
		// Scans from the last slot backwards and skips null slots; it returns null for an empty or
		// all-null row.
		for (int i = row.size()-1; -1 < i; i--) {
			Element c = row.get(i);
			if (c != null) {
				return c;
			}
		}
		return null;
	}
	
	/**
	 * 行のクローンを複製し、セルをコピーした新しい行オブジェクトを作成する。
	 * 行・セルの属性は引き継ぐ。
	 * @return 新しい行オブジェクト
	 */
	public Row createClone() {
		Row newRow = new Row();
		// セルをクローン
		for (int j=0; j<row.size(); j++) {
			Element cellNode = row.get(j);
			// A null slot stays null in the copy. The cloned cells are not inserted into the DOM;
			// only the row element is.
			Element cloneNode = cellNode == null ? null : (Element) cellNode.cloneNode(true);
			// The copy keeps the same slot positions as the source, null slots included.
			newRow.add(cloneNode);
		}
		
		// 行をクローン 新しい行要素発行
		if (rowNode != null) {
			
			// The cloned row element is inserted right after the source, so it must be attached to
			// a parent.
			Node tableNode = rowNode.getParentNode();
			
			Element newRowNode = (Element) rowNode.cloneNode(true);
			
			// 元の行要素の次の要素を取得
			Node refNode = rowNode.getNextSibling();
			
			// 元の行要素の次の要素として行要素を挿入する。
			tableNode.insertBefore(newRowNode, refNode);
			
			// 新しい行の行要素情報を保持させる。
			newRow.setRowNode(newRowNode);
			
		}
		
		return newRow;
	}

	/**
	 * セルのName属性の値を列番号と行IDの組で上書きする。
	 * @param index 行ID　添え字（行数）
	 */
	public void setNameByRowIndex(int index) {
		String sIdx = String.valueOf(index);
		for (int j=0; j<row.size(); j++) {
			Element cellNode = row.get(j);
			if (cellNode != null) {
				StringBuilder sb = new StringBuilder();
				// Column index first, then row index: column 2 of row 5 becomes "2:5".
				sb = sb.append(j).append(":").append(sIdx);
				cellNode.setAttribute("Name", new String(sb));
			}
		}
		// 行要素のNameは行IDのみ
		if (rowNode != null) {
			rowNode.setAttribute("Name", sIdx);
		}

	}
	
	/**
	 * セルがすべてNullか否かを返す
	 * @return　セルがすべてNullの場合true
	 */
	public boolean isNullRow() {
		// An empty row also counts as a null row and returns true.
		for (int i=0; i<row.size(); i++) {
			Element cellNode = row.get(i);
			if (cellNode != null) {
				return false;
			}
		}
		return true;
	}
}
