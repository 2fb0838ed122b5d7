/*
 * Contract for a grid of cells addressed by column and row, with column widths, row heights and
 * auto-grow flags.
 */
package net.dallefen.linkcubeformatter.tabledata;

public interface TableData
{
	/**
	 * 縦に並ぶ列のセル数を得る
	 * @return
	 */
	int getColumnCount();
	
	/**
	 * 横に並ぶ行数を得る
	 * @return
	 */
	int getRowCount();
	
	CellData getCell(int x, int y);
	
	double getColumnWidth(int i);
	
	float getRowHeight(int i);
	
	boolean isAutoGrowRow(int i);
}
