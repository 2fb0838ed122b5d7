/*
 * Holds table import settings: spreadsheet border styles mapped to Border values, a PointSizeMap,
 * flags for taking column widths and row heights from the spreadsheet and for fitting the table
 * width, and the rules for which columns width fitting leaves alone. isFixColumn joins the leading
 * count, the trailing count and the explicit column list into one test. Values are stored through
 * plain setters with no checks against any actual table.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dallefen.linkcubeformatter.tabledata.Border;
import net.dallefen.linkcubeformatter.tabledata.PointSizeMap;

import org.apache.poi.ss.usermodel.BorderStyle;

/**
 * 表に関する設定を管理・提供するクラスです。<br>
 * 表の行や列の自動調整機能のON・OFFもこのクラスで管理します。<br>
 * 
 *
 */
public class TableDataService {

	/**
	 * Built once per instance with fourteen entries; putBorder can replace them but never adds
	 * keys.
	 */
	private final Map<BorderStyle, Border> borderMap = createBorderMap();
	private final PointSizeMap pointSizeMap = new PointSizeMap();
	/**
	 * Column widths from the spreadsheet are used by default, row heights are not, and table width
	 * fitting is on.
	 */
	private boolean useXlsColumnWidth = true;
	private boolean useXlsRowHeight;
	private boolean fitTableWidth = true;
	private int fixFirstColumnCount;
	private int fixLastColumnCount;
	private int variableColumnNumber = -1;
	private int variableRowNumber = -1;
	/**
	 * Column indexes added one by one; duplicates are kept and are counted by getFixColumnSize.
	 */
	private final ArrayList<Integer> fixColumnNumbers = new ArrayList<>();
	private boolean printRange;

	public Border getBorder(BorderStyle borderType) {
		// Returns null for any style that is not among the fourteen initial keys.
		return borderMap.get(borderType);
	}

	public void putBorder(BorderStyle borderType, Border border) {
		// A style not already present is ignored without notice, so the key set stays the one
		// built by createBorderMap.
		if (borderMap.containsKey(borderType)) {
			borderMap.put(borderType, border);
		}
	}

	public PointSizeMap getPointSizeMap() {
		return pointSizeMap;
	}

	public boolean isUseXlsColumnWidth() {
		return useXlsColumnWidth;
	}

	public void setUseXlsColumnWidth(boolean useXlsColumnWidth) {
		this.useXlsColumnWidth = useXlsColumnWidth;
	}

	public boolean isUseXlsRowHeight() {
		return useXlsRowHeight;
	}

	public void setUseXlsRowHeight(boolean useXlsRowHeight) {
		this.useXlsRowHeight = useXlsRowHeight;
	}

	/**
	 * 取込時の表幅調整のON・OFFです。<br>
	 * デフォルト値はtrue（ON）。<br>
	 * 
	 * @return ON(true)・OFF(false)
	 */
	public boolean isFitTableWidth() {
		return fitTableWidth;
	}

	/**
	 * 取込時の表幅調整のON・OFFです。<br>
	 * デフォルト値はtrue（ON）。<br>
	 * 
	 * @param fitTableWidth ON(true)・OFF(false)
	 */
	public void setFitTableWidth(boolean fitTableWidth) {
		this.fitTableWidth = fitTableWidth;
	}

	/**
	 * 幅調整を行う対象外列の数を返します。 設定をしない場合は 0 になります。
	 * 
	 * @return 固定列数（初期値0）
	 */
	public int getFixColumnSize() {
		return fixColumnNumbers.size();
	}

	/**
	 * 取込時の幅調整時に対象外となる列のうちのひとつを取得します。
	 * 
	 * @param index インデクス（0から始まります）
	 * @return 対象外列の列番号
	 */
	public int getFixColumnNumber(int index) {
		return fixColumnNumbers.get(index);
	}

	/**
	 * 取込時の幅調整時に対象外とする列を追加します。<br>
	 * 
	 * @param columnNumber 列のインデクス（0から始まります）
	 * @return 追加の成否
	 */
	public boolean addFixColumn(int columnNumber) {
		// ArrayList.add always returns true, so this never reports a failure.
		return fixColumnNumbers.add(columnNumber);
	}

	/**
	 * 取込時の幅調整時に対象外となる先頭列からの個数を返します。<br>
	 * ＊このクラスではあくまで個数を指定して返すだけです。<br>
	 * ＊列が存在するかどうかの判定は行いません。<br>
	 * 
	 * @return 固定列数（初期値0）
	 */
	public int getFixFirstColumnCount() {
		return fixFirstColumnCount;
	}

	/**
	 * 取込時の幅調整時に対象外とする
	 * 先頭列からの個数を設定します。<br>
	 * ＊このクラスではあくまで個数を設定するだけです。<br>
	 * ＊列が存在するかどうかの判定は行いません。<br>
	 * 
	 * @param fixFirstColumnCount 固定列数
	 */
	public void setFixFirstColumnCount(int fixFirstColumnCount) {
		this.fixFirstColumnCount = fixFirstColumnCount;
	}

	/**
	 * 取込時の幅調整時に対象外となる末尾列からの個数を返します。<br>
	 * ＊このクラスではあくまで個数を指定して返すだけです。<br>
	 * ＊列が存在するかどうかの判定は行いません。<br>
	 * 
	 * @return 固定列数（初期値0）
	 */
	public int getFixLastColumnCount() {
		return fixLastColumnCount;
	}

	/**
	 * 取込時の幅調整時に対象外とする
	 * 末尾列からの個数を設定します。<br>
	 * ＊このクラスではあくまで個数を設定するだけです。<br>
	 * ＊列が存在するかどうかの判定は行いません。<br>
	 * 
	 * @param fixLastColumnCount 固定列数
	 */
	public void setFixLastColumnCount(int fixLastColumnCount) {
		this.fixLastColumnCount = fixLastColumnCount;
	}

	/**
	 * 取込時の幅調整時に指定した列が対象外となるかどうかを判定します。<br>
	 * 
	 * @param columnIndex 列のインデクス（0から始まります）
	 * @param columnSize  表の列数
	 * @return 対象外の場合はtrue・対象内の場合はfalse
	 */
	public boolean isFixColumn(int columnIndex, int columnSize) {
		// E.g. with 10 columns, 2 leading and 1 trailing fixed: indexes 0 and 1 are fixed, index 9
		// is fixed because 10 - 1 <= 9, and index 5 is fixed only if it was added with
		// addFixColumn.
		if (columnIndex < fixFirstColumnCount || columnSize - fixLastColumnCount <= columnIndex) {
			return true;
		} else {
			if (fixColumnNumbers.isEmpty()) {
				return false;
			}
			return fixColumnNumbers.contains(columnIndex);
		}
	}

	public int getVariableColumnNumber() {
		return variableColumnNumber;
	}

	public void setVariableColumnNumber(int variableColumnNumber) {
		this.variableColumnNumber = variableColumnNumber;
	}

	public int getVariableRowNumber() {
		return variableRowNumber;
	}

	public void setVariableRowNumber(int variableRowNumber) {
		this.variableRowNumber = variableRowNumber;
	}

	public boolean isPrintRange() {
		return printRange;
	}

	public void setPrintRange(boolean printRange) {
		this.printRange = printRange;
	}

	private static Map<BorderStyle, Border> createBorderMap() {
		Map<BorderStyle, Border> borderMap = new HashMap<>();
		// Several dashed spreadsheet styles share one Border.Type, and each entry gets an empty
		// string as its last argument.
		borderMap.put(BorderStyle.NONE, new Border(0.0, Border.Type.Solid, ""));
		borderMap.put(BorderStyle.DOTTED, new Border(0.25, Border.Type.Canned_Dashed_3x2, ""));
		borderMap.put(BorderStyle.HAIR, new Border(0.25, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.DASH_DOT_DOT, new Border(0.25, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.DASH_DOT, new Border(0.25, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.DASHED, new Border(0.25, Border.Type.Canned_Dashed_3x2, ""));
		borderMap.put(BorderStyle.THIN, new Border(0.25, Border.Type.Solid, ""));
		borderMap.put(BorderStyle.MEDIUM_DASH_DOT_DOT, new Border(0.5, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.SLANTED_DASH_DOT, new Border(0.5, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.MEDIUM_DASH_DOT, new Border(0.5, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.MEDIUM_DASHED, new Border(0.5, Border.Type.Canned_Dashed_4x4, ""));
		borderMap.put(BorderStyle.MEDIUM, new Border(0.5, Border.Type.Solid, ""));
		borderMap.put(BorderStyle.THICK, new Border(0.75, Border.Type.Solid, ""));
		borderMap.put(BorderStyle.DOUBLE, new Border(0.1, Border.Type.ThinThin, ""));
		return borderMap;
	}
}
