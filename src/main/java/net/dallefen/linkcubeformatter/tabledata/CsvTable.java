/*
 * Builds a grid of CellData from a file read through TableReader, treating empty items as merged
 * cells. createCSVTable reads each line, passes every item through ItemService.convertText, and
 * turns empty items after the first column into COLUMN placeholders that widen the cell to their
 * left. makeSameColumnSize pads short rows, and makeRowSpan turns equal cells stacked in a column
 * into ROW placeholders. The two remove steps then drop rows and columns holding only placeholders
 * and shrink the spans that covered them. columnCount is set by the first step and read by the
 * next two, so this order is required.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dallefen.linkcubeformatter.DataService;
import net.dallefen.linkcubeformatter.ItemService;
import net.dallefen.linkcubeformatter.tabledata.CellData.MergedType;
import net.dallefen.tabledata.TableLine;
import net.dallefen.tabledata.TableReader;

public class CsvTable implements TableData {

	/**
	 * Set twice. createCSVTable sets it to the widest line for the padding and row-span steps, and
	 * the constructor then sets it to the first row's width after placeholders are removed.
	 */
	private int columnCount;
	private final List<List<CellData>> table;
	private final ItemService itemService;
	
	
	public CsvTable(Path csvFile, ItemService itemService, Map<String, String> dataMap, 
			DataService dataSv) 
			throws FileNotFoundException, IOException {
		
		this.itemService = itemService;

		List<List<CellData>> tb = createCSVTable(csvFile, dataMap, dataSv);

		tb = makeSameColumnSize(tb);
		tb = makeRowSpan(tb);
		tb = removeMergedRow(tb);
		table = removeMergedColumn(tb);
		
		if (!table.isEmpty()) {
			columnCount = table.get(0).size();
		}
	}
	

	@Override
	public int getColumnCount() {
		return columnCount;
	}


	@Override
	public int getRowCount() {
		return table.size();
	}


	/**
	 * The argument order is column then row, while the list is indexed row first.
	 */
	@Override
	public CellData getCell(int col, int row) {
		return table.get(row).get(col);
	}


	@Override
	public double getColumnWidth(int index) {
		// Returns -1 for every index, as getRowHeight also does, because no widths or heights are
		// read from the file.
		return -1;
	}


	@Override
	public float getRowHeight(int index) {
		return -1;
	}


	@Override
	public boolean isAutoGrowRow(int index) {
		return true;
	}
	
		
	// テーブルデータを生成する
	private List<List<CellData>> createCSVTable(Path csvFile, Map<String, String> dataMap, 
			DataService dataSv) 
			throws FileNotFoundException, IOException {
		
		List<List<CellData>> csvTable = new ArrayList<>();
		
		try (TableReader cr = TableReader.createTableReader(csvFile)) {
			
			TableLine cl;
			int maxColumnSize = 0;
			
			// Lines can differ in length, and the widest one becomes columnCount.
			while ((cl = cr.readTableLine()) != null) {
				
				int colSize = cl.size();
				if (maxColumnSize < colSize) {
					maxColumnSize = colSize;
				}
				
				int dataIndex = 0;		// 処理対象セルのindex
				int colSpan = 1;		// 列結合セル数の処理
				ArrayList<CellData> cells = new ArrayList<>();
				
				for (int i=0; i<colSize; i++) {
					
					String content = cl.getItem(i);
					// 置換処理を行う
					content = itemService.convertText(content, dataMap, dataSv);
					CellData cell = new CellData(content);

					// 列結合範囲のチェック
					if (content.equals("")) {		// 何もセルが無ければ、列結合ありと見なす
						// 先頭列に空データ
						if (i == 0) {
							// An empty first item stays a normal cell and becomes the anchor that
							// the following empty items widen.
							cells.add(cell);
							dataIndex = i;
						// 2列目以降の列に空データ
						} else {
							// 列結合セルとして設定
							cell.setMerged(MergedType.COLUMN);
							// 直前の列のcolSpanに加算する
							colSpan++;
							// For example, with items "a","","","b", index 1 sets the span of "a"
							// to 2 and index 2 sets it to 3. Then "b" resets colSpan to 1, leaving
							// two COLUMN placeholders.
							cells.get(dataIndex).setColumnSpan(colSpan);
							// リストに保存する
							cells.add(cell);
						}
					// セルに何かデータ有り。次のセルの確認のために情報を更新
					} else {
						cells.add(cell);
						dataIndex = i;
						colSpan = 1;
					}
				}
				csvTable.add(cells);
			}
			columnCount = maxColumnSize;
		}
		
		return csvTable;
	}

	// 行の列数を最大数に揃える
	private List<List<CellData>> makeSameColumnSize(List<List<CellData>> tb) {
		
		int colSize = columnCount;
		
		for (int i=0; i<tb.size(); i++) {
			List<CellData> row = tb.get(i);
			for (int j=row.size(); j<colSize; j++) {
				// Padding cells are empty but not marked merged, so later steps treat them as real
				// cells with a span of 1.
				row.add(new CellData(""));
			}
		}
		return tb;
	}

	// 行結合の確認及び行方向連結セルの数(rowSpan)を設定する
	private List<List<CellData>> makeRowSpan(List<List<CellData>> tb) {
		
		if (tb.isEmpty()) {
			return tb;
		}
		
		int colSize = columnCount;
		int rowSize = tb.size();
		
		for (int c=0; c<colSize; c++) {
			int rowSpan = 1;
			CellData dataCell = tb.get(0).get(c);
			for (int r=1; r<rowSize; r++) {
				CellData cell = tb.get(r).get(c);
				// A cell joins the anchor's run only when both its span and its text match. For
				// example, a column x, x, y gives the first x rowSpan 2, the second x a ROW mark,
				// and y rowSpan 1.
				if (dataCell.getColumnSpan() == cell.getColumnSpan()
						&& dataCell.getContent().equals(cell.getContent())) {
					// 行方向に連結されていると見なす
					rowSpan++;
					// 連結セルとしての処理
					if(!cell.isMerged()) {
						cell.setMerged(MergedType.ROW);
					}
				} else {
					dataCell.setRowSpan(rowSpan);
					rowSpan = 1;
					dataCell = cell;
				}
			}
			// Closes the column's last run, which the else branch never reaches.
			dataCell.setRowSpan(rowSpan);
		}
		
		return tb;
	}
	
	// 内容のない連結セルのみの行を削除する
	private static List<List<CellData>> removeMergedRow(List<List<CellData>> tb) {
		
		int colSize = 0;
		if (!tb.isEmpty()) {
			colSize = tb.get(0).size();
		}
		
		// Walks bottom-up so that removing row i leaves the indices of the rows still to be
		// visited unchanged.
		for (int i=tb.size()-1; -1<i; i--) {
			// 下の行から順番に、表の上の行へと処理を進める
			List<CellData> row = tb.get(i);
			// 行に連結セルのみ存在するかどうか
			boolean merged = true;
			for (int j=0; j<colSize; j++) {
				CellData cell = row.get(j);
				if (!cell.isMerged()) {
					merged = false;
					break;
				}
			}
			// 連結セルのみなら、行削除処理
			if (merged) {
				// Only ROW placeholders were counted in a span above, so for each one the nearest
				// non-merged cell up the column loses one rowSpan.
				for (int j=0; j<colSize; j++) {
					CellData cell = row.get(j);
					if (cell.isRowMerged()) {
						for (int r=i-1; -1<r; r--) {
							CellData dtCell = tb.get(r).get(j);
							if (!dtCell.isMerged()) {
								dtCell.setRowSpan(dtCell.getRowSpan()-1);
								break;
							}
						}
					}
				}
				tb.remove(i);
			}
		}
		return tb;
	}
		
	// 内容のない連結セルのみの列を削除する
	private static List<List<CellData>> removeMergedColumn(List<List<CellData>> tb) {
		
		int colSize = 0;
		if (!tb.isEmpty()) {
			colSize = tb.get(0).size();
		}
		int rowSize = tb.size();
		
		// Walks right to left so that removing column c shifts only columns already visited.
		for (int c=colSize-1; -1<c; c--) {
			// 表右の列から順番に、表左の列へと処理を進める
			boolean merged = true;			// 列に連結セルのみ存在するかどうか
			for (int r=0; r<rowSize; r++) {
				CellData cell = tb.get(r).get(c);
				if (!cell.isMerged()) {
					merged = false;
					break;
				}
			}
			// 連結セルのみなら、列削除処理
			if (merged) {
				for (int r=0; r<rowSize; r++) {
					List<CellData> row = tb.get(r);
					// The nearest cell to the left that is not COLUMN-merged loses one span, when
					// the removed cell is part of its span (a padded cell merged by row is not).
					for (int i=c-1; -1<i && row.get(c).isColumnMerged(); i--) {
						CellData leftCell = row.get(i);
						if (!leftCell.isColumnMerged()) {
							leftCell.setColumnSpan(leftCell.getColumnSpan()-1);
							break;
						}
					}
					// 列削除
					row.remove(c);
				}
			}
		}
		return tb;
	}
	
	
	/**
	 * Reads a fixed test file with ItemService.DEFAULT and an empty data map, then prints each
	 * non-placeholder cell as colSpan:rowSpan:content. Read errors are only logged.
	 */
	public static void main(String[] args) {
		
		Path f = Paths.get("C:\\Users\\sampleuser\\Desktop\\表test.csv");
		
		try {
			DataService dataSv = new DataService(Paths.get("C:/Users/sampleuser/Desktop"), 
					Paths.get("C:/Users/sampleuser/Desktop"), null);
			
			CsvTable tb = new CsvTable(f, ItemService.DEFAULT, new HashMap<>(), dataSv);
			
			for (int i=0; i<tb.getRowCount(); i++) {
				for (int j=0; j<tb.getColumnCount(); j++) {
					CellData cell = tb.getCell(j, i);
					if (!cell.isMerged()) {
						System.out.println(cell);
					}
				}
			}
		} catch (FileNotFoundException ex) {
			Logger.getLogger(CsvTable.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(CsvTable.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
