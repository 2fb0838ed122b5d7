/*
 * Holds a rectangular cell range as protected first and last row and column numbers, which
 * subclasses fill in, plus an abstract isAuto flag.
 */
package net.dallefen.linkcubeformatter.tabledata;

public abstract class AbstractArea {

	protected int firstRowNum;
	protected int lastRowNum;
	protected int firstColumnNum;
	protected int lastColumnNum;
	
	public abstract boolean isAuto();

	public int getFirstRowNum() {
		return firstRowNum;
	}

	public int getLastRowNum() {
		return lastRowNum;
	}

	public int getFirstColumnNum() {
		return firstColumnNum;
	}

	public int getLastColumnNum() {
		return lastColumnNum;
	}

}
