/*
 * Holds one table cell: its text, the number of columns and rows it spans, and whether it is an
 * empty placeholder covered by another cell's span. It also holds layout settings such as both
 * alignments, indent, fill colour, and four borders with their colours. Every value except the
 * text has a setter, so a builder such as CsvTable creates the cell with its content and fills in
 * spans and merge state afterwards. Spans default to 1, merge state to NONE, and both alignments
 * to None.
 */
package net.dallefen.linkcubeformatter.tabledata;

public class CellData {
	
	private final String content;
	
	
	public CellData(String content) {
		this.content = content;
	}
	
	
	/**
	 * セル内のテキスト
	 * @return 
	 */
	public String getContent() {
		return content;
	}
	
	
	/**
	 * A value of 1 means the cell covers only itself. CsvTable raises these when neighbouring
	 * cells are empty or repeat, and lowers them when placeholders are removed.
	 */
	private int columnSpan = 1;
	private int rowSpan = 1;
	
	
	/**
	 * 横方向に連結されている列数
	 * @return 
	 */
	public int getColumnSpan() {
		return columnSpan;
	}
	
	
	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}
	
	
	/**
	 * 縦方向に連結されている行数
	 * @return 
	 */
	public int getRowSpan() {
		return rowSpan;
	}
	
	
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}
	
	
	/**
	 * In CsvTable, COLUMN marks a placeholder covered from the left, ROW marks one covered from
	 * above, and NONE marks a cell with its own content.
	 */
	public static enum MergedType {NONE, COLUMN, ROW}

	
	private MergedType mergedType = MergedType.NONE;
	

	/**
	 * Only the last call counts. CsvTable keeps an existing COLUMN mark rather than overwriting it
	 * with ROW.
	 */
	public void setMerged(MergedType mergedType) {
		this.mergedType = mergedType;
	}
	
	
	/**
	 * このセルが、何も内容の無い列方向連結セルかどうかを判定する
	 * @return 
	 */
	public boolean isColumnMerged() {
		return mergedType == MergedType.COLUMN;
	}
	
	/**
	 * このセルが、何も内容の無い行方向連結セルかどうかを判定する
	 * @return 
	 */
	public boolean isRowMerged() {
		return mergedType == MergedType.ROW;
	}
	
	/**
	 * このセルが、何も内容の無い連結セルかどうかを判定する
	 * @return 
	 */
	public boolean isMerged() {
		// True for both COLUMN and ROW, so CsvTable's row and column removal treat either kind as
		// a placeholder.
		return mergedType != MergedType.NONE;
	}
	
	
	/**
	 * toStyleName gives a Japanese style name for each alignment, and None gives an empty string.
	 */
	public static enum VerticalJustification {
		TopAlign {
			@Override
			public String toStyleName() {
				return "上揃え";
			}
		},
		CenterAlign {
			@Override
			public String toStyleName() {
				return "中央揃え";
			}
		},
		BottomAlign {
			@Override
			public String toStyleName() {
				return "下揃え";
			}
		},
		JustifyAlign {
			@Override
			public String toStyleName() {
				return "均等配置";
			}
		},
		None {
			@Override
			public String toStyleName() {
				return "";
			}
		};
		
		public abstract String toStyleName();
	}
	
	private boolean writingDirection = true;
	private VerticalJustification verticalJustification = VerticalJustification.None;

	
	public VerticalJustification getVerticalJustification() {
		return verticalJustification;
	}
	
	
	public void setVerticalJustification(VerticalJustification verticalJustification) {
		this.verticalJustification = verticalJustification;
	}
	
	
	/**
	 * Null until set. The array reference is stored and returned as given.
	 */
	private short[] fillColor;
	
	
	public short[] getFillColor() {
		return fillColor;
	}


	public void setFillColor(short[] fillColor) {
		this.fillColor = fillColor;
	}
	
	
	public static enum Justification {
		LeftJustified {
			@Override
			public String toStyleName() {
				return "左揃え";
			}
		},
		CenterAlign {
			@Override
			public String toStyleName() {
				return "中央揃え";
			}
		},
		RightJustified {
			@Override
			public String toStyleName() {
				return "右揃え";
			}
		},
		FullyJustified {
			@Override
			public String toStyleName() {
				return "両端揃え";
			}
		},
		None {
			@Override
			public String toStyleName() {
				return "";
			}
		};
		
		public abstract String toStyleName();
	}
	
	
	private Justification justification = Justification.None;

	public Justification getJustification() {
		return justification;
	}


	public void setJustification(Justification justification) {
		this.justification = justification;
	}
	
	private int indent;

	public int getIndent() {
		return indent;
	}


	public void setIndent(int indent) {
		this.indent = indent;
	}
	
	
	/**
	 * Each side stays null until its setter is called.
	 */
	private Border topBorder, bottomBorder;
	private Border leftBorder, rightBorder;

	public Border getBottomBorder() {
		return bottomBorder;
	}


	public void setBottomBorder(Border bottomBorder) {
		this.bottomBorder = bottomBorder;
	}
	

	public Border getLeftBorder() {
		return leftBorder;
	}


	public void setLeftBorder(Border leftBorder) {
		this.leftBorder = leftBorder;
	}

	public Border getRightBorder() {
		return rightBorder;
	}


	public void setRightBorder(Border rightBorder) {
		this.rightBorder = rightBorder;
	}
	

	public Border getTopBorder() {
		return topBorder;
	}


	public void setTopBorder(Border topBorder) {
		this.topBorder = topBorder;
	}
	
	
	/**
	 * Like fillColor, each array is stored and returned as given, and is null until set.
	 */
	private short[] topBorderColor, bottomBorderColor, leftBorderColor, rightBorderColor;

	
	public short[] getBottomBorderColor() {
		return bottomBorderColor;
	}


	public void setBottomBorderColor(short[] bottomBorderColor) {
		this.bottomBorderColor = bottomBorderColor;
	}


	public short[] getLeftBorderColor() {
		return leftBorderColor;
	}


	public void setLeftBorderColor(short[] leftBorderColor) {
		this.leftBorderColor = leftBorderColor;
	}


	public short[] getRightBorderColor() {
		return rightBorderColor;
	}


	public void setRightBorderColor(short[] rightBorderColor) {
		this.rightBorderColor = rightBorderColor;
	}


	public short[] getTopBorderColor() {
		return topBorderColor;
	}


	public void setTopBorderColor(short[] topBorderColor) {
		this.topBorderColor = topBorderColor;
	}
	

	public boolean isWritingDirection() {
		return writingDirection;
	}


	public void setWritingDirection(boolean writingDirection) {
		this.writingDirection = writingDirection;
	}

	

	@Override
	public String toString() {
		// Prints columnSpan:rowSpan:content. For example, a cell "abc" spanning two columns gives
		// "2:1:abc".
		StringBuilder sb = new StringBuilder();
		sb.append(getColumnSpan());
		sb.append(":");
		sb.append(getRowSpan());
		sb.append(":");
		sb.append(getContent());
		return sb.toString();
	}
}
