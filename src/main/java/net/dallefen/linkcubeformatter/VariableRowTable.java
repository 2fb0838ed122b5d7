/*
 * Edits a table element whose Row children are named by row number and whose Cell children are
 * named "column:row", so that body rows can be removed, trimmed or appended one data record at a
 * time. addTableBodyRow is the main path: it strips header and footer from a template table,
 * shifts this table's footer numbering, moves the template's rows and cells in at remembered
 * insert points, and merges cells vertically when their merge-flagged link items match the
 * previous record. The insert points and mergeCellMap persist between calls, so records are
 * appended in order with index rising from 0. Link item names come from a handler that reads
 * data-link style names inside each cell, including anchored stories. A static helper filters the
 * data records by a <...> condition.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.dom.DomUtil;
import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeHandler;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.refset.StorySet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VariableRowTable {
	
	/**
	 * The table element every method reads and edits; its HeaderRowCount, BodyRowCount and
	 * FooterRowCount attributes give the row ranges [0,h), [h,h+b) and from h+b on that all
	 * methods below rely on.
	 */
	private final Element			 tableNd;
	
	/**
	 * Node before which appended rows are inserted; resolved lazily by addTableBodyRow and then
	 * reused, so each append lands after the previous one. A null value makes insertBefore append
	 * at the end.
	 */
	private Node					 rowInsertRefNd;
	/**
	 * Node before which appended cells are inserted, resolved together with rowInsertRefNd.
	 */
	private Node					 cellInsertRefNd;
	/**
	 * Maps a ';'-joined merge link name to the cell that the next matching cell may be merged
	 * into; kept across addTableBodyRow calls so a run of equal records keeps growing one cell.
	 */
	private final Map<String, Element> mergeCellMap = new HashMap<>();

	public VariableRowTable(Element tableNd) {
		
		this.tableNd = tableNd;
	}
	
	public Element getTableNode() {
		
		return tableNd;
	}

	public String getSelf() {
		
		return tableNd.getAttribute("Self");
	}
	
	public String getStyle() {
		
		return tableNd.getAttribute("AppliedTableStyle");
	}
	
	/**
	 * Row counts come from the table's own attributes; every row range used below is derived from
	 * these three values.
	 */
	public int getHeaderRowCount() {
		
		return DomUtil.toIntAttr(tableNd, "HeaderRowCount");
	}
	
	public int getBodyRowCount() {

		return DomUtil.toIntAttr(tableNd, "BodyRowCount");
	}
	
	public int getFooterRowCount() {

		return DomUtil.toIntAttr(tableNd, "FooterRowCount");
	}

	public int getColumnCount() {

		return DomUtil.toIntAttr(tableNd, "ColumnCount", 1);
	}
	
	/**
	 * ヘッダー行の削除。
	 * 
	 */
	public void removeHeader() {
		
		int headRowCnt = getHeaderRowCount();
		if (headRowCnt == 0) {
			return;
		}
		int bodyRowCnt = getBodyRowCount();

		NodeList ndList = tableNd.getChildNodes();
		// Walks the children backwards because the NodeList is live: removing a child shifts later
		// indices, which a forward loop would skip. Text nodes reach the default branch by their
		// node name.
		for (int i = ndList.getLength() - 1; -1 < i; i--) {
			Node nd = ndList.item(i);
			String ndName = nd.getNodeName();
			switch (ndName) {
				case "Cell" -> {
					Element cellNd = (Element) nd;
					String nm = cellNd.getAttribute("Name");
					int idx = nm.indexOf(":");
					// Cell names are "column:row"; the row number is the part after the first
					// colon.
					int rnum = Integer.parseInt(nm.substring(idx + 1));
					// Header cells are removed, while body and footer cells move up by the header
					// count, e.g. with 2 header rows cell 3:5 becomes 3:3.
					if (rnum < headRowCnt) {
						tableNd.removeChild(cellNd);
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
						cellNd.setAttribute("Name", nm.substring(0, idx) + ":" + (rnum - headRowCnt));
					} else {
						cellNd.setAttribute("Name", nm.substring(0, idx) + ":" + (rnum - headRowCnt));
					}
				}
				case "Row" -> {
					Element rowNd = (Element) nd;
					int rnum = Integer.parseInt(rowNd.getAttribute("Name"));
					if (rnum < headRowCnt) {
						tableNd.removeChild(rowNd);
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
						rowNd.setAttribute("Name", String.valueOf(rnum - headRowCnt));
					} else {
						rowNd.setAttribute("Name", String.valueOf(rnum - headRowCnt));
					}
				}
				default -> {
				}
			}
		}
		
		tableNd.setAttribute("HeaderRowCount", "0");
	}
	
	/**
	 * ボディ行の削除。
	 * 
	 */
	public void removeBody() {
		
		int bodyRowCnt = getBodyRowCount();
		if (bodyRowCnt == 0) {
			return;
		}
		int headRowCnt = getHeaderRowCount();

		NodeList ndList = tableNd.getChildNodes();
		// Header rows keep their numbers, body rows are removed, and footer rows move up by the
		// body count, e.g. head 1 and body 4 turn footer row 5 into row 1.
		for (int i = ndList.getLength() - 1; -1 < i; i--) {
			Node nd = ndList.item(i);
			String ndName = nd.getNodeName();
			switch (ndName){
				case "Cell" -> {
					Element cellNd = (Element) nd;
					String nm = cellNd.getAttribute("Name");
					int idx = nm.indexOf(":");
					int rnum = Integer.parseInt(nm.substring(idx + 1));
					if (rnum < headRowCnt) {
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
						tableNd.removeChild(cellNd);
					} else {
						cellNd.setAttribute("Name", nm.substring(0, idx) + ":" + (rnum - bodyRowCnt));
					}
				}
				case "Row" -> {
					Element rowNd = (Element) nd;
					int rnum = Integer.parseInt(rowNd.getAttribute("Name"));
					if (rnum < headRowCnt) {
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
						tableNd.removeChild(rowNd);
					} else {
						rowNd.setAttribute("Name", String.valueOf(rnum - bodyRowCnt));
					}
				}
				default -> {
				}
			}
		}

		tableNd.setAttribute("BodyRowCount", "0");
	}

	/**
	 * ボディ行の削除 指定行以降削除。removeRowNum 指定行。
	 * 
	 * @param removeRowNum int
	 */
	private void removeBodyFrom(int removeRowNum) {
		
		int headRowCnt	 = getHeaderRowCount();
		int bodyRowCnt	 = getBodyRowCount();
		// Number of body rows dropped, e.g. head 1, body 5 and removeRowNum 4 give 2, so rows 4
		// and 5 go and footer rows shift up by 2.
		int removeRowCnt = (headRowCnt + bodyRowCnt) - removeRowNum;

		NodeList ndList = tableNd.getChildNodes();
		for (int i = ndList.getLength() - 1; -1 < i; i--) {
			Node nd = ndList.item(i);
			String ndName = nd.getNodeName();
			switch (ndName){
				case "Cell" -> {
					Element cellNd = (Element) nd;
					String nm = cellNd.getAttribute("Name");
					int idx = nm.indexOf(":");
					int rnum = Integer.parseInt(nm.substring(idx + 1));
					if (rnum < headRowCnt) {
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
						if (removeRowNum <= rnum) {
							tableNd.removeChild(cellNd);
						} else {
							// A body cell that starts above the cut but spans into it is
							// shortened: row 3 with RowSpan 4 reaches row 6, and a cut at 5 leaves
							// 4 - (6 - 5 + 1) = 2.
							int rSpan = DomUtil.toIntAttr(cellNd, "RowSpan", 1);
							int lastRowNum = rnum + rSpan - 1;
							if (removeRowNum <= lastRowNum) {
								int newRowSpan = rSpan - ((lastRowNum - removeRowNum) + 1);
								cellNd.setAttribute("RowSpan", String.valueOf(newRowSpan));
							}
						}
					} else {
						cellNd.setAttribute("Name", nm.substring(0, idx) + ":" + (rnum - removeRowCnt));
					}
				}
				case "Row" -> {
					Element rowNd = (Element) nd;
					int rnum = Integer.parseInt(rowNd.getAttribute("Name"));
					if (rnum < headRowCnt) {
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
						if (removeRowNum <= rnum) {
							tableNd.removeChild(rowNd);
						}
					} else {
						rowNd.setAttribute("Name", String.valueOf(rnum - removeRowCnt));
					}
				}
				default -> {
				}
			}
		}

		tableNd.setAttribute("BodyRowCount", String.valueOf(bodyRowCnt - removeRowCnt));
	}

	/**
	 * フッター行の削除。
	 * 
	 */
	public void removeFooter() {
		
		int footRowCnt = getFooterRowCount();
		if (footRowCnt == 0) {
			return;
		}
		
		int headRowCnt = getHeaderRowCount();
		int bodyRowCnt = getBodyRowCount();
		
		NodeList ndList = tableNd.getChildNodes();
		for (int i = ndList.getLength() - 1; -1 < i; i--) {
			Node nd = ndList.item(i);
			String ndName = nd.getNodeName();
			switch (ndName) {
				case "Cell" -> {
					Element cellNd = (Element) nd;
                    String nm   = cellNd.getAttribute("Name");
                    int    idx  = nm.indexOf(":");
                    int    rnum = Integer.parseInt(nm.substring(idx + 1));
                    // Only rows at or past head+body are footer rows; the header and body branches
                    // leave their nodes untouched.
                    if (rnum < headRowCnt) {
                    } else if (rnum < (headRowCnt + bodyRowCnt)) {
                    } else {
                        tableNd.removeChild(cellNd);
                    }
                }
				case "Row" -> {
					Element rowNd = (Element) nd;
					int rnum = Integer.parseInt(rowNd.getAttribute("Name"));
					if (rnum < headRowCnt) {
					} else if (rnum < (headRowCnt + bodyRowCnt)) {
					} else {
						tableNd.removeChild(rowNd);
					}
				}
				default -> {
				}
			}
		}
		
		tableNd.setAttribute("FooterRowCount", "0");
	}
	
	/**
	 * 重複のある ボディ行を削除。
	 * リンク項目名が重複する最初のボディ行以降を削除
	 * 
	 */
	public void removeRepeatBodyRow() {
		
		int headRowCnt = getHeaderRowCount();
		int bodyRowCnt = getBodyRowCount();
		
		NodeList ndList = tableNd.getChildNodes();
		
		final Map<Element, Set<String>> cellLinkNameMap = new LinkedHashMap<>();
		final Set<String>			  tableLinkNameSet = new HashSet<>();

		int removeRowNum   = -1;
		// Cells are scanned in child order, so the first repeat found decides the cut row.
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			if (!nd.getNodeName().equals("Cell")) {
				continue;
			}
			Element cellNd = (Element) nd;
			String nm   = cellNd.getAttribute("Name");
			int    idx  = nm.indexOf(":");
			int    rnum = Integer.parseInt(nm.substring(idx + 1));
			
			if (headRowCnt <= rnum && rnum < (headRowCnt + bodyRowCnt)) {
				Set<String> cellLinkNameSet = getCellInLinkName(cellNd);
				// If all of the cell's names are new, the set grows by exactly their count;
				// smaller growth means a name already appeared in an earlier body cell, e.g. seen
				// {A,B} plus cell {B,C} grows by 1, not 2.
				int storeCnt = tableLinkNameSet.size();
				tableLinkNameSet.addAll(cellLinkNameSet);
				if (tableLinkNameSet.size() != storeCnt + cellLinkNameSet.size()) {
					removeRowNum = rnum;
					break;
				}
				cellLinkNameMap.put(cellNd, cellLinkNameSet);
			}
		}
		
		// -1 means no repeat; otherwise every body row from the repeating cell's row on is dropped
		// and spans reaching into them are trimmed.
		if (removeRowNum != -1) {
			removeBodyFrom(removeRowNum);
		}
	}

	/**
	 * セル属性：塗り 無 の設定を削除
	 * 
	 */
	public void removeFillColorNone() {
		
		NodeList ndList = tableNd.getChildNodes();
		
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				if (nd.getNodeName().equals("Cell")) {
					Element cellNd = (Element) nd;
					String fill = cellNd.getAttribute("FillColor");
					// Only the literal no-fill swatch is removed; other fills and absent
					// attributes, which read as empty strings, are kept.
					if (fill.equals("Swatch/None")) {
						cellNd.removeAttribute("FillColor");
					}
				}
			}
		}
	}
	
	public Set<String> getAnchorStories(){
		return StorySet.getAnchorStories(tableNd);
	}

	private boolean isStrokeNone(String strokeWeight, String strokeType, String strokeColor) {
		
		// True when any one of weight "0", type "n" or color "Swatch/None" is set; absent
		// attributes read as empty strings and never match.
		return strokeWeight.equals("0") ||
			strokeType.equals("n") ||
			strokeColor.equals("Swatch/None");
	}
	
	/**
	 * 一番上のグリッド線の非表示属性が設定されているセルから
	 * トップストローク関連の属性設定を削除する
	 * 
	 */
	private void removeAttrTopStroke() {
		
		NodeList ndList = tableNd.getChildNodes();
		
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				if (nd.getNodeName().equals("Cell")) {
					Element cellNd = (Element) nd;
					String nm   = cellNd.getAttribute("Name");
					int    idx  = nm.indexOf(":");
					int    rnum = Integer.parseInt(nm.substring(idx + 1));
					// Relies on row-0 cells coming first among the cells: the first cell of any
					// other row ends the method.
					if (rnum == 0) {
						String weight = cellNd.getAttribute("TopEdgeStrokeWeight");
						String type   = cellNd.getAttribute("TopEdgeStrokeType");
						String color  = cellNd.getAttribute("TopEdgeStrokeColor");
						// The whole top-edge group, gap and priority settings included, is
						// dropped, so the cell no longer carries a no-stroke override on its top
						// edge.
						if (isStrokeNone(weight, type, color)) {
							cellNd.removeAttribute("TopEdgeStrokeWeight");
							cellNd.removeAttribute("TopEdgeStrokeType");
							cellNd.removeAttribute("TopEdgeStrokeColor");
							cellNd.removeAttribute("TopEdgeStrokeTint");
							cellNd.removeAttribute("TopEdgeStrokeOverprint");
							cellNd.removeAttribute("TopEdgeStrokeGapColor");
							cellNd.removeAttribute("TopEdgeStrokeGapTint");
							cellNd.removeAttribute("TopEdgeStrokeGapOverprint");
							cellNd.removeAttribute("TopEdgeStrokePriority");
						}
					} else {
						return;
					}
				}
			}
		}
	}
	
	/**
	 * テーブルボディ行追加。
	 * 
	 * @param tempTb		VariableRowTable テンプレートに設定されたテーブル情報
	 * @param index			int テーブルボディ行の追加データ位置
	 * @param dataMapList	List<Map<String　リンク項目名, String　リンク値>> データレコード部分
	 * @param serviceMap	DataService　データリンク項目名から ItemService を取得
	 */
	public void addTableBodyRow(VariableRowTable tempTb, int index, List<Map<String, String>> dataMapList, DataService serviceMap) {
		
		// Insert points are resolved from this table's own rows and cells before anything has been
		// appended.
		if (rowInsertRefNd == null) {
			setRowInsertRefNode();
			setCellInsertRefNode();
		}

		// The template is edited in place: only its body rows remain, renumbered from 0, and its
		// nodes are moved into this table below.
		tempTb.removeHeader();
		tempTb.removeFooter();
		
		// For every record after the first, no-stroke settings on the template's top edge are
		// stripped.
		if (0 < index) {
			tempTb.removeAttrTopStroke();
		}
		
		int headRowCnt = getHeaderRowCount();
        int bodyRowCnt = getBodyRowCount();
        int footRowCnt = getFooterRowCount();
        // Template body rows are added to the current body, e.g. body 3 plus template 2 gives 5.
        int newBodyRowCnt = bodyRowCnt + tempTb.getBodyRowCount();
		
        if (0 < footRowCnt) {
            // Footer rows and cells are renumbered before the new rows arrive, so row numbers stay
            // unique; with head 1, body 3 and template 2, footer row 4 becomes 6 and the new rows
            // take 4 and 5.
            adjustFooterRow(tableNd, headRowCnt, bodyRowCnt, newBodyRowCnt);	// 本体(tableNd)のFOOTER属性のあるRowの行番号調整
        }
        
		// First row number of the appended block: the row just after the current body.
		int			startNum  = headRowCnt + bodyRowCnt;
		List<Element> rowNdList = tempTb.getRowNodeList();
		for (int i = 0; i < rowNdList.size(); i++) {
			Element nd	   = rowNdList.get(i);
			int	nm	   = Integer.parseInt(nd.getAttribute("Name"));
			nm += startNum;
			nd.setAttribute("Name", String.valueOf(nm));
			// insertBefore takes the node out of the template first; inserting each node before
			// the same reference keeps the template's order.
			tableNd.insertBefore(nd, rowInsertRefNd);
		}

		List<Element> cellNdList = tempTb.getCellNodeList();
		for (int i = 0; i < cellNdList.size(); i++) {
			Element cellNd = cellNdList.get(i);
			String nm   = cellNd.getAttribute("Name");
			int    idx  = nm.indexOf(":");
			int    rnum = Integer.parseInt(nm.substring(idx + 1));
			cellNd.setAttribute("Name", nm.substring(0, idx) + ":" + (rnum + startNum));
			// Cells get the same row offset and, like the rows, are moved out of the template.
			tableNd.insertBefore(cellNd, cellInsertRefNd);
			
			//セル結合確認
			String mergeLinkName = getCellMergeLinkName(cellNd, serviceMap);	// 項目名 「;」区切り、結合のない場合 null
			// Merging is considered only when every link item in the cell is merge-flagged.
			if (mergeLinkName != null) {
				Element baseCellNd = mergeCellMap.get(mergeLinkName);

				// Merges when this record's merge values equal the previous record's and the cell
				// lies directly below the base; otherwise this cell becomes the base for the next
				// record. Example with one header row: values A, A, B in column 0 give cells 0:1,
				// 0:2 and 0:3; 0:2 joins 0:1 (RowSpan 2) and 0:3 starts a new base.
				if (isDataMergeOK(mergeLinkName, index, dataMapList) && isMergeOK(baseCellNd, cellNd)) {
					mergeCell(baseCellNd, cellNd);
				} else {
					mergeCellMap.put(mergeLinkName, cellNd);
				}
			}
		}
		
		// Set last, because the footer shift and startNum both needed the old count.
		tableNd.setAttribute("BodyRowCount", String.valueOf(newBodyRowCnt));
	}
	
	/**
	 *挿入リファレンスノード位置を設定
	 */
	private void setRowInsertRefNode() {
		
		List<Element> rowNdList = getRowNodeList();
		// With no rows, new rows go before the first child. With no footer they follow the last
		// row; with a footer they go before the row at list position head+body, which is the first
		// footer row when rows are listed in number order.
		if (rowNdList.isEmpty()) {
			rowInsertRefNd = tableNd.getFirstChild();
		} else {
			int footRowCnt = getFooterRowCount();
			if (footRowCnt == 0) {
				rowInsertRefNd = rowNdList.get(rowNdList.size() - 1).getNextSibling();
			} else {
                int fnum	= getHeaderRowCount() + getBodyRowCount();
                rowInsertRefNd	= rowNdList.get(fnum);
			}
		}
	}

	private void setCellInsertRefNode() {
		
		List<Element> cellNdList = getCellNodeList();
		if (cellNdList.isEmpty()) {
			// With no cells, new cells go before the last child.
			cellInsertRefNd = tableNd.getLastChild();
		} else {
			int footRowCnt = getFooterRowCount();
			if (footRowCnt == 0) {
				// With no footer, cells go after the last existing cell; if that cell is the last
				// child the reference is null and insertBefore appends.
				cellInsertRefNd = cellNdList.get(cellNdList.size() - 1).getNextSibling();
			} else {
                int fnum = getHeaderRowCount() + getBodyRowCount();
				// With a footer, cells go before the first cell whose row is head+body; if none
				// matches, the field keeps its value, and a null reference makes insertBefore
				// append.
				for (int i = 0; i < cellNdList.size(); i++) {
					Element cellNd = cellNdList.get(i);
					String nm   = cellNd.getAttribute("Name");
					int    idx  = nm.indexOf(":");
					int    rnum = Integer.parseInt(nm.substring(idx + 1));
					if(rnum == fnum) {
						cellInsertRefNd = cellNd;
						return;
					}

				}
			}
		}
	}

	/**
	 * 全リンク名取得
	 * 
	 * @return Set<String>　リンク先指定文字列(最後の「:」以降の名前)
	 */
	public Set<String> getLinkNames() {
		
		// Union of link names over all cells, header and footer cells included.
		Set<String> names	 = new HashSet<>();
		List<Element> cellNdList = getCellNodeList();
		for (int i = 0; i < cellNdList.size(); i++) {
			Set<String> cellInLinkName = getCellInLinkName(cellNdList.get(i));
			names.addAll(cellInLinkName);
		}
		
		return names;
	}
	
	/**
	 * 行ノードリスト取得。
	 * 
	 * @return List<Element>
	 */
	private List<Element> getRowNodeList(){
		
		ArrayList<Element> list = new ArrayList<>();
		NodeList ndList = tableNd.getChildNodes();
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				String ndName = nd.getNodeName();
				if (ndName.equals("Row")) {
					list.add((Element) nd);
				} else if (ndName.equals("Cell")) {
					// Rows are expected before cells, so the first Cell ends the scan.
					return list;
				}
			}
		}

		return list;
	}

	/**
	 * セルノードリスト取得。
	 * 
	 * @return List<Element>
	 */
	private List<Element> getCellNodeList() {

		ArrayList<Element> list = new ArrayList<>();
		NodeList ndList = tableNd.getChildNodes();
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				if (nd.getNodeName().equals("Cell")) {
					list.add((Element) nd);
				}
			}
		}

		return list;
	}
	
	/**
	 * セルノード内のリンク先指定文字列取得。<br>
	 *  検索対象：CharacterStyleRange,ParagraphStyleRange,画像フレーム,Group,TextFrame,Table
	 * @param cellNd	Node セルノード
	 * @return Set<String> リンク先指定文字列(最後の「:」以降の名前)
	 */
	private Set<String> getCellInLinkName(Node cellNd) {
		
		CellInDataLinkHandler handler = new CellInDataLinkHandler();
		NodeTraversal.traverse(cellNd, ElementFilter.ELEMENT_FILTER, handler);
		// A text frame without a data-link object style may hold linked text in its anchored
		// story, so each anchored story of the cell is walked with the same handler, adding to one
		// name set.
		if (handler.hasInlineTextFrame()) {
			Set<String> storySelfSet = StorySet.getAnchorStories(cellNd);
			Document doc = cellNd.getOwnerDocument();
			for (String storySelf : storySelfSet) {
				Node storyNd = StorySet.getStoryBySelf(doc, storySelf);
				NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, handler);
			}
		}
		
		return handler.getLinkNameSet();
	}

	/**
	 * セル内のリンク項目名取得
	 * 
	 * @param cellNd Node
	 * @param serviceMap DataService データリンク項目名から ItemService を取得
	 * @return セル内のリンク項目名
	 *			nullの場合、セル結合項目でない項目を含むか、リンク項目なし
	 *			「;」区切りの項目名の場合、すべての項目がセル結合項目
	 */
	private String getCellMergeLinkName(Node cellNd, DataService serviceMap) {
		
		StringBuilder sb			   = new StringBuilder();
		Set<String> cellInLinkNameSet = getCellInLinkName(cellNd);
		
		// Names come in the handler's discovery order. Any item not flagged for merging returns
		// null at once; merge-flagged {shop, area} gives "shop;area".
		for (String linkName : cellInLinkNameSet) {
			ItemService ds = serviceMap.getByName(linkName);
			if (ds.isCellMerge()){
				sb.append(";");
				sb.append(linkName);
			} else {
				return null;
			}
		}
		// Drops the leading ';'; a cell without link names yields null.
		if (0 < sb.length()) {
			return sb.substring(1);
		} else {
			return null;
		}
	}

	/**
	 * リンク項目のデータが一致しているか？
	 * 
	 * @param mergeLinkName	String 「;」区切りの項目名
	 * @param index			int 比較する dataMapList の データレコード位置 １～(dataMapList.size() - 1) , index-1 と比較する。
	 * @param dataMapList	List<Map<String リンク項目名, String データ値>>
	 * @return				boolean true:同じ false:同じじゃ無い
	 * */
	private boolean isDataMergeOK(String mergeLinkName, int index, List<Map<String, String>> dataMapList) {
		
		// The first record has no predecessor to compare with.
		if (index < 1) {
			return false;
		}
		Map<String, String> pMap = dataMapList.get(index - 1);
		Map<String, String> cMap = dataMapList.get(index);
		// Each named item must hold the same value in both records; a missing value counts as an
		// empty string, so missing and "" compare equal.
		if (mergeLinkName.contains(";")) {
			String[] names = mergeLinkName.split(";");
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				String pValue = pMap.get(name);
				String cValue = cMap.get(name);
				if (pValue == null) {
					pValue = "";
				}
				if (cValue == null) {
					cValue = "";
				}
				if (!pValue.equals(cValue)) {
					return false;
				}
			}
		} else {
			String pValue = pMap.get(mergeLinkName);
			String cValue = cMap.get(mergeLinkName);
			if (pValue == null) {
				pValue = "";
			}
			if (cValue == null) {
				cValue = "";
			}
			if (!pValue.equals(cValue)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * ベースになるセルと同じ列で、ベースセルの下端に addCellNd がつながるセルの列のとき true
	 *
	 * @param baseCellNd Element ベースのセルノード
	 * @param addCellNd	Element addCellNd
	 * @return	boolean
	 */
	private boolean isMergeOK(Element baseCellNd, Element addCellNd) {
		
		// No base exists yet for this merge name, e.g. on its first occurrence.
		if (baseCellNd == null) {
			return false;
		}
		String nmBase   = baseCellNd.getAttribute("Name");
		int	idxBase  = nmBase.indexOf(":");
		int	cnumBase = Integer.parseInt(nmBase.substring(0, idxBase));
		int	rnumBase = Integer.parseInt(nmBase.substring(idxBase + 1));
		int	colSpanBase = DomUtil.toIntAttr(baseCellNd, "ColumnSpan", 1);
		int	rowSpanBase = DomUtil.toIntAttr(baseCellNd, "RowSpan", 1);

		String nmAdd   = addCellNd.getAttribute("Name");
		int	idxAdd  = nmAdd.indexOf(":");
		int	cnumAdd = Integer.parseInt(nmAdd.substring(0, idxAdd));
		int	rnumAdd = Integer.parseInt(nmAdd.substring(idxAdd + 1));
		int	colSpanAdd = DomUtil.toIntAttr(addCellNd, "ColumnSpan", 1);

		// Adjacent means the same start column, the same column span, and the added cell starting
		// on the row right after the base's span: base 0:1 with RowSpan 2 accepts 0:3.
		return (cnumBase == cnumAdd && colSpanBase == colSpanAdd && (rnumBase + rowSpanBase) == rnumAdd);
	}
	
	/**
	 * セル結合 addCellNd のセルを baseCellNd に結合する。 baseCellNd の RowSpan = rowSpanBase+rowSpanAdd <br>
	 * 
	 * @param baseCellNd Element
	 * @param addCellNd	Element
	 */
	private void mergeCell(Element baseCellNd, Element addCellNd) {
		
		int rowSpanBase = DomUtil.toIntAttr(baseCellNd, "RowSpan", 1);
		int rowSpanAdd  = DomUtil.toIntAttr(addCellNd, "RowSpan", 1);
		// The base grows by the added cell's rows and the added cell leaves the table, so the base
		// kept in mergeCellMap can absorb later matches.
		baseCellNd.setAttribute("RowSpan", String.valueOf(rowSpanBase + rowSpanAdd));
		addCellNd.getParentNode().removeChild(addCellNd);
	}

	/**
	 * 本体(tableNd)のFOOTER属性のあるRowの行番号調整
	 * 
	 * @param tableNd 本体のテーブルノード
	 * @param headRowCnt int ヘッダー行数
	 * @param bodyRowCnt int ボディ行数
	 * @param newBodyRowCnt int 追加後のボディ行数
	 */
	private void adjustFooterRow(Element tableNd, int headRowCnt, int bodyRowCnt, int newBodyRowCnt) {
		
		// The shift equals the template's body row count.
		int sa = newBodyRowCnt - bodyRowCnt;

		NodeList ndList = tableNd.getChildNodes();
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			String ndName = nd.getNodeName();
			switch (ndName) {
			case "Row" -> {
				Element rowNd = (Element) nd;
				int rnum = Integer.parseInt(rowNd.getAttribute("Name"));
				// Any row below head+body is left alone; only footer rows shift.
				if (rnum < headRowCnt || rnum < (headRowCnt + bodyRowCnt)) {
				} else {
					rowNd.setAttribute("Name", String.valueOf(rnum + sa));
				}
			}
			case "Cell" -> {
				Element cellNd = (Element) nd;
				String nm   = cellNd.getAttribute("Name");
				int    idx  = nm.indexOf(":");
				int    rnum = Integer.parseInt(nm.substring(idx + 1));
				if (rnum < headRowCnt) {
				} else if (rnum < (headRowCnt + bodyRowCnt)) {
				} else {
					cellNd.setAttribute("Name", nm.substring(0, idx) + ":" + (rnum + sa));
				}
			}
			default -> {
			}
			}
		}
	}
	
	/**
	 * Collects item names from data-link style names on the nodes met during a traversal, and
	 * records whether a text frame without such a style was seen. One instance is reused across a
	 * cell and its anchored stories.
	 */
	private class CellInDataLinkHandler implements NodeHandler {

		/**
		 * Insertion-ordered, so callers see names in traversal order.
		 */
		private final Set<String> nameSet = new LinkedHashSet<>();
		private		  boolean  inlineTextFrame;
		
		@Override
		public boolean isStopTraverse() {
			
			// Returns false, never requesting an early stop.
			return false;
		}

		@Override
		public void startNode(Node node) {
			
			String nm = node.getNodeName();
			if (nm.equals("CharacterStyleRange") || nm.equals("ParagraphStyleRange")) {
				Element elem = (Element) node;
				String psty  = elem.getAttribute("AppliedParagraphStyle");
				String csty  = elem.getAttribute("AppliedCharacterStyle");

				// The item name is what follows the last "%3a" once escaped "\%3a" sequences are
				// turned into ':', e.g. "...データ接続%3aA\%3aB" yields "A:B".
				if (psty.startsWith("ParagraphStyle/データ接続%3a")) {
					psty = psty.replace("\\%3a", ":");
					String itemName = psty.substring(psty.lastIndexOf("%3a") + 3);
					nameSet.add(itemName);
				}
				if (csty.startsWith("CharacterStyle/データ接続%3a")) {
					csty = csty.replace("\\%3a", ":");
					String itemName = csty.substring(csty.lastIndexOf("%3a") + 3);
					nameSet.add(itemName);
				}
			} else if (StoryHandler.isImageFrame(nm) || nm.equals("Group")) {
				Element elem = (Element) node;
				String osty = elem.getAttribute("AppliedObjectStyle");

				if (osty.startsWith("ObjectStyle/データ接続%3a")) {
					osty = osty.replace("\\%3a", ":");
					String itemName = osty.substring(osty.lastIndexOf("%3a") + 3);
					nameSet.add(itemName);
				}
			} else if (nm.equals("TextFrame")) {
				Element elem = (Element) node;
				String osty = elem.getAttribute("AppliedObjectStyle");

				if (osty.startsWith("ObjectStyle/データ接続%3a")) {
					osty = osty.replace("\\%3a", ":");
					String itemName = osty.substring(osty.lastIndexOf("%3a") + 3);
					nameSet.add(itemName);
				} else {
					// Marks a text frame that is not itself linked, so getCellInLinkName also
					// walks the anchored stories.
					inlineTextFrame = true;
				}
			} else if (nm.equals("Table")) {
				Element elem = (Element) node;
				String tsty = elem.getAttribute("AppliedTableStyle");

				// A nested table carries the link on its table style.
				if (tsty.startsWith("TableStyle/データ接続%3a")) {
					tsty = tsty.replace("\\%3a", ":");
					String itemName = tsty.substring(tsty.lastIndexOf("%3a") + 3);
					nameSet.add(itemName);
				}
			}
		}

		@Override
		public void endNode(Node node) {
		}

		public Set<String> getLinkNameSet() {
			
			return nameSet;
		}
		
		public boolean hasInlineTextFrame() {

			return inlineTextFrame;
		}
	}

	/**
	 * 指定文字列の <...> 部分の条件でデータを絞り込む。
	 * <重複なし> のときはリンク項目の値が同じレコードが複数あれば先頭の1行のみ、<項目!=値>、<項目=値> のときは値の比較で絞り込む。
	 *
	 * @param dataMapList List<Map<String リンク項目名, String データ値>>
	 * @param name        String 指定文字列
	 * @param rowBaseTemplate IdmsTemplate テンプレート
	 * @param baseTbSelf   String リンク項目名取得テーブル
	 * @return List<Map<String リンク項目名, String データ値>> フィルタリングされたリスト
	 */
	public static List<Map<String, String>> createDataMapList(List<Map<String, String>> dataMapList, String name, IdmsTemplate rowBaseTemplate, String baseTbSelf) {

		// The condition is the text between the first '<' and the last '>'; without both, in that
		// order, the input list is returned unchanged.
		int idx1 = name.indexOf("<");
		int idx2 = name.lastIndexOf(">");
		if (-1 < idx1 && -1 < idx2 && idx1 < idx2) {
			
			String sub = name.substring(idx1 + 1, idx2);
			// Deduplicates by the values of the template table's link items, keeping the first
			// record of each combination; an absent item enters the key as null.
			if (sub.equals("重複なし")) {
				//動的可変テーブルのリンク項目名を取得
				Set<String> linkNames = rowBaseTemplate.getVariableRowTableLinkNames(baseTbSelf);
				
				List<Map<String, String>> filterDataMapList = new ArrayList<>();
				List<Map<String, String>> chkMapList		  = new ArrayList<>();
				for (Map<String, String> dataMap : dataMapList) {
					Map<String, String> map = new HashMap<>();
					for (String linkName : linkNames) {
						String value = dataMap.get(linkName);
						map.put(linkName, value);
					}
					// List.contains compares maps by equality, so each record's key is checked
					// against every key kept so far.
					if (!chkMapList.contains(map)) {
						chkMapList.add(map);
						filterDataMapList.add(dataMap);
					}
				}
				return filterDataMapList;
			} else if (sub.contains("!=")) {
				int	  cIdx = sub.indexOf("!=");
				String item = sub.substring(0, cIdx).trim();
				String val  = sub.substring(cIdx + 2).trim();
				List<Map<String, String>> filterDataMapList = new ArrayList<>();
				for (Map<String, String> map : dataMapList) {
					if (!val.equals(map.get(item))) {
						filterDataMapList.add(map);
					}
				}
				return filterDataMapList;
			} else if (sub.contains("=")) {
				int	  eqIdx = sub.indexOf("=");
				String item	= sub.substring(0, eqIdx).trim();
				String val  = sub.substring(eqIdx + 1).trim();
				List<Map<String, String>> filterDataMapList = new ArrayList<>();
				for (Map<String, String> map : dataMapList) {
					if (val.equals(map.get(item))) {
						filterDataMapList.add(map);
					}
				}
				return filterDataMapList;
			}
		}

		// Unrecognised conditions also end here, returning the same list object.
		return dataMapList;
	}

}
