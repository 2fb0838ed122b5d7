/*
 * Builds a cell grid from tag-marked text. The tokenizer's pieces become rows of cells carrying
 * row and column spans. Every row is then padded to the widest row, and the cells covered by each
 * span are marked as merged. Rows, and then columns, made up only of merged cells are dropped, and
 * the spans that covered them shrink to match. The constructor runs these steps in this fixed
 * order because each reads what the previous one left, starting with the column count that
 * createTagTable stores. Widths and heights are not supported, so every row grows automatically.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dallefen.linkcubeformatter.DataService;
import net.dallefen.linkcubeformatter.ItemService;
import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.linkcubeformatter.tag.TagTextTokenizer;

public class TagTable implements TableData
{
	private int columnCount;
	
	/**
	 * Outer list holds rows and inner lists hold cells; padding and column removal keep every row
	 * the same length.
	 */
	private final List<List<CellData>> table;

	private final ItemService itemService;

	public TagTable(final String tagText, final ItemService itemService, final Map<String, String> dataMap, final DataService dataService)
	{
		this.itemService = itemService;
		
		// CSVテーブルを作成（セル単位）
		List<List<CellData>> tb = createTagTable(tagText, dataMap, dataService);

		// テーブル幅が同じになるように修正
		tb = makeSameColumnSize(tb);
		
		// セル結合のデータをセットする
		tb = makeColRowSpan(tb);
		
		// 行結合を１つのセルにまとめる
		tb = removeMergedRow(tb);
		
		// 列結合を１つのセルにまとめる
		table = removeMergedColumn(tb);
		
		// If no rows remain, columnCount keeps the widest row width found while parsing.
		if (!table.isEmpty()) {
			// 縦に並ぶ列のセルの数をセットする
			columnCount = table.get(0).size();
		}
	}

	@Override
	public int getColumnCount()
	{
		return columnCount;
	}

	@Override
	public int getRowCount()
	{
		return table.size();
	}

	@Override
	public CellData getCell(int col, int row)
	{
		// Lists are indexed row first, so the column argument is used second.
		return table.get(row).get(col);
	}

	@Override
	public double getColumnWidth(int index)
	{
		// タグ文字作表では横幅設定はサポートしない
		return -1;
	}

	@Override
	public float getRowHeight(int index)
	{
		// タグ文字作表では高さ設定はサポートしない
		return -1;
	}

	@Override
	public boolean isAutoGrowRow(int index)
	{
		// タグ文字作表では行の高さは自動変化
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////
	private static boolean isTableStartTag(final String txt)
	{
		// Names match exactly and case-sensitively; each tag has an English name, a short form and
		// a Japanese form.
		return txt.equals("TableStart") || txt.equals("tStart") || txt.equals("表の開始");
	}
	
	private static boolean isTableEndTag(final String txt)
	{
		return txt.equals("TableEnd") || txt.equals("tEnd") || txt.equals("表の終了");
	}
	
	private static boolean isRowStartTag(final String txt)
	{
		return txt.equals("RowStart") || txt.equals("rStart") || txt.equals("行の開始");
	}
	
	private static boolean isRowEndTag(final String txt)
	{
		return txt.equals("RowEnd") || txt.equals("rEnd") || txt.equals("行の終了");
	}
	
	private static boolean isCellStartTag(final String txt)
	{
		return txt.equals("CellStart") || txt.equals("clStart") || txt.equals("セルの開始");
	}

	private static boolean isCellEndTag(final String txt)
	{
		return txt.equals("CellEnd") || txt.equals("clEnd") || txt.equals("セルの終了");
	}

	///////////////////////////////////////////////////////////////////////////////
	private List<List<CellData>> createTagTable(final String tagText, final Map<String, String> dataMap, final DataService dataSv)
	{
		final List<List<CellData>> csvTable = new ArrayList<List<CellData>>();

		// テーブル階層
		int tableLevel = 0;
		
		// Span of the cell being read; both are reset to 1 at each cell start.
		int rspan = 1;

		int cspan = 1;

		// 列数
		int maxColumnSize = 0;

		// セルの内容を取得中かどうかのフラグ
		boolean contentStart = false;

		// セルの内容
		StringBuilder sb = new StringBuilder();
		
		// タグ文字列を分解
		final TagTextTokenizer tt = new TagTextTokenizer(tagText);

		// CSVテーブルを作成（セル単位）
		while (tt.hasNext()) {
			// Plain text is always appended to the buffer, but a cell start clears it, so text
			// between cells is dropped.
			final String txRange = tt.next();

			if (TagTextContent.isTag(txRange)) {
				final int index = txRange.indexOf(":");
				// A tag has the shape "<name:value>"; the name lies between the first character
				// and the first colon, the value between that colon and the last character.
				final String tagName = txRange.substring(1, index).trim();
				
				// Only row and cell tags at nesting depth 1 build the table; tags of a nested
				// table fall through to the contentStart branch and become text of the enclosing
				// cell.
				if (isTableStartTag(tagName)) {
					// テーブルの開始
					++tableLevel;
				} else
				if (isTableEndTag(tagName)) {
					// テーブルの終了
					--tableLevel;
				} else
				if (isRowStartTag(tagName) && tableLevel == 1) {
					// 行の開始
					csvTable.add(new ArrayList<CellData>());
					contentStart = false;
				} else
				if (isRowEndTag(tagName) && tableLevel == 1) {
					// 行の終了
					final List<CellData> cells = csvTable.get(csvTable.size() - 1);
					// The widest row seen so far becomes the column count used for padding.
					final int colSize = cells.size();
					if (maxColumnSize < colSize) {
						maxColumnSize = colSize;
					}
					contentStart = false;
				} else
				if (isCellStartTag(tagName) && tableLevel == 1) {
					// セルの開始
					sb = new StringBuilder();
					// 結合の指定が無いセルは1行1列
					rspan = 1;
					cspan = 1;
					// A value "r,c" sets row span then column span, e.g. "1,3" spans one row and
					// three columns; without a comma, or where a part is not an integer, that span
					// stays 1.
					final String tagVal = txRange.substring(index + 1, txRange.length() - 1).trim();
					final int cIdx = tagVal.indexOf(",");
					if (-1 < cIdx) {
						try {
							rspan = Integer.parseInt(tagVal.substring(0, cIdx));
						} catch (NumberFormatException e) {
						}
						try {
							cspan = Integer.parseInt(tagVal.substring(cIdx + 1));
						} catch (NumberFormatException e) {
						}
					}
					contentStart = true;
				} else
				if (isCellEndTag(tagName) && tableLevel == 1) {
					// セルの終了
					final String content = itemService.convertText(new String(sb), dataMap, dataSv);
					final CellData cell = new CellData(content);
					cell.setRowSpan(rspan);
					cell.setColumnSpan(cspan);

					final List<CellData> cells = csvTable.get(csvTable.size() - 1);
					cells.add(cell);
					contentStart = false;
				} else
				if (contentStart) {
					sb.append(txRange);
				}
			} else {
				sb.append(txRange);
			}
		}

		// Stored in the field because makeSameColumnSize reads it next.
		columnCount = maxColumnSize;

		return csvTable;
	}
	
	/**
	 * テーブル幅が同じになるように修正
	 * @param tb
	 */
	private List<List<CellData>> makeSameColumnSize(final List<List<CellData>> tb)
	{
		// Short rows get empty cells up to columnCount, so later steps can index any column of any
		// row.
		final int colSize = columnCount;
		
		final int rowSize = tb.size();

		for (int i = 0; i < rowSize; ++i) {
			final List<CellData> row = tb.get(i);
			for (int j = row.size(); j < colSize; ++j) {
				row.add(new CellData(""));
			}
		}
		
		return tb;
	}
	
	/**
	 * セル結合のデータをセットする
	 * @param tb
	 */
	private List<List<CellData>> makeColRowSpan(final List<List<CellData>> tb)
	{
		if (tb.isEmpty()) {
			return tb;
		}

		final int rowSize = tb.size();

		for (int i = 0; i < rowSize; ++i) {
			final List<CellData> cols = tb.get(i);
			for (int j = 0; j < cols.size(); ++j) {
				final CellData cell = cols.get(j);
				// A spanning cell not already covered marks its block: itself NONE, the cells
				// below it in its own column ROW, and every cell in a later column of the block
				// COLUMN.
				final int rowSpan = cell.getRowSpan();
				final int colSpan = cell.getColumnSpan();

				// 結合がある場合
				if (!(rowSpan == 1 && colSpan == 1) && !cell.isMerged()) {

					// 結合行ループ
					for (int r = 0; r < rowSpan; ++r) {
						// 結合行範囲エラー
						if (rowSize - 1 < i + r) {
							// A span running past the last row is cut to the rows that exist.
							cell.setRowSpan(r);
							break;
						}

						// 結合列ループ
						for (int c = 0; c < colSpan; ++c) {	
							final List<CellData> cells = tb.get(i + r);

							// 結合列範囲エラー
							if (cells.size() - 1 < j + c) {
								// A span running past the row's end is cut likewise, e.g. span 1,3
								// starting in the last of three columns becomes 1,1.
								cell.setColumnSpan(c);
								break;
							}

							CellData mergeCell = cells.get(j + c);
							
							// 対象セル
							if (r == 0 && c == 0) {
								mergeCell.setMerged(CellData.MergedType.NONE);
							} else
							// 横方向結合
							if (0 < c) {
								mergeCell.setMerged(CellData.MergedType.COLUMN);
							// 縦方向結合
							} else {
								mergeCell.setMerged(CellData.MergedType.ROW);
							}
						}
					}
				}
			}
		}
		
		return tb;
	}

	/**
	 * 行結合を１つのセルにまとめる
	 * @param tb
	 * @return
	 */
	private static List<List<CellData>> removeMergedRow(final List<List<CellData>> tb)
	{			
		int colSize = 0;

		if (!tb.isEmpty()) {
			colSize = tb.get(0).size();
		}

		// Rows are walked bottom to top so removing one does not shift rows still to be checked.
		for (int i = tb.size() - 1; -1 < i; --i) {
			final List<CellData> row = tb.get(i);

			// A row whose cells are all covered by spans holds no content of its own; with zero
			// columns, every row counts as such.
			boolean merged = true;
			for (int j = 0; j < colSize; ++j) {
				final CellData cell = row.get(j);
				if (! cell.isMerged()) {
					merged = false;
					break;
				}
			}

			if (merged) {
				for (int j = 0; j < colSize; ++j) {
					// 行結合かどうかをチェック
					final CellData cell = row.get(j);
					// The nearest unmerged cell above in the same column owns this vertical span,
					// so its row span shrinks by one for the removed row.
					if (cell.isRowMerged()) {
						// 非行結合のセルを見つける
						for (int r = i - 1; -1 < r; --r) {
							final CellData dtCell = tb.get(r).get(j);
							if (! dtCell.isMerged()) {
								dtCell.setRowSpan(dtCell.getRowSpan() - 1);
								break;
							}
						}
					}
				}
				// 行を削除
				tb.remove(i);
			}
		}

		return tb;
	}

	/**
	 * 列結合を１つのセルにまとめる
	 * @param tb
	 * @return
	 */
	private static List<List<CellData>> removeMergedColumn(final List<List<CellData>> tb)
	{			
		int colSize = 0;

		if (!tb.isEmpty()) {
			colSize = tb.get(0).size();
		}

		final int rowSize = tb.size();

		// Columns are walked right to left for the same reason; a column whose cells are all
		// merged is removed from every row.
		for (int c = colSize - 1; -1 < c; --c) {
			boolean merged = true;
			for (int r = 0; r < rowSize; ++r) {
				final CellData cell = tb.get(r).get(c);
				if (! cell.isMerged()) {
					merged = false;
					break;
				}
			}
			
			if (merged) {
				for (int r = 0; r < rowSize; ++r) {
					final List<CellData> row = tb.get(r);

					// 列結合の1つ左のセルを見つける
					for (int i = c - 1; -1 < i; --i) {
						final CellData leftCell = row.get(i);
						if (! leftCell.isColumnMerged()) {
							leftCell.setColumnSpan(leftCell.getColumnSpan() - 1);
							break;
						}
					}
					row.remove(c);
				}
			}
		}

		return tb;
	}

	////////////////////////////////////////////////////////////////////////
	// テストメソッド
	public static void main(String[] args)
	{
		// Prints each unmerged cell of a three-row sample whose third cell asks for three columns,
		// then the column and row counts.
		final StringBuilder sb = new StringBuilder();
		sb.append("<表の開始:>");
		sb.append("<行の開始:><セルの開始:1,1>ああ1<セルの終了:><セルの開始:1,1>ああ2<セルの終了:><セルの開始:1,3>ああ3<セルの終了:><行の終了:>");
		sb.append("<行の開始:><セルの開始:1,1>いい1<セルの終了:><セルの開始:1,1>うう2<セルの終了:><セルの開始:1,1>ええ3<セルの終了:><行の終了:>");
		sb.append("<行の開始:><セルの開始:1,1>おお1<セルの終了:><セルの開始:1,1>おお2<セルの終了:><セルの開始:1,1>おお3<セルの終了:><行の終了:>");
		sb.append("<表の終了:>");
		
		final DataService dataSv = new DataService(Paths.get("C:/Users/sampleuser/Desktop"), Paths.get("C:/Users/sampleuser/Desktop"), null);

		final TagTable tb = new TagTable(new String(sb), ItemService.DEFAULT, new HashMap<String, String>(), dataSv);
		for (int i = 0; i < tb.getRowCount(); ++i) {
			for (int j = 0; j < tb.getColumnCount(); ++j) {
				final CellData cell = tb.getCell(j, i);
				if (!cell.isMerged()) {
					System.out.println(cell);
				}
			}
		}
		
		System.out.println(tb.getColumnCount());
		System.out.println(tb.getRowCount());
	}

}
