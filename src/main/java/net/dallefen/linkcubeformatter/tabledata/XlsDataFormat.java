/*
 * Turns spreadsheet cells into display text. A numeric cell counts as a date when POI's date check
 * accepts it, when its format index is 57 or 58, or when its format string is a key of the map.
 * Date cells are printed with the matching SimpleDateFormat or the yyyy/MM/dd default. Date
 * formats outside the map that show hours or seconds, and all other cells, go through POI's
 * DataFormatter.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Excelのセルのデータフォーマットを行う
 *
 */
public class XlsDataFormat
{	
	private final DateFormat none;
	
	/**
	 * Keys are Excel format strings and values the Java patterns that render them; the two [$-411]
	 * entries use the Japanese imperial calendar locale, so G prints the era.
	 */
	private final Map<String, DateFormat> map;
	
	private final DataFormatter dataFormatter;
	
	public XlsDataFormat()
	{
		none = new SimpleDateFormat("yyyy/MM/dd");
		
		map = new HashMap<String, DateFormat>();
		map.put("yyyy\"年\"m\"月\"d\"日\";@", new SimpleDateFormat("yyyy年M月d日"));
		map.put("yyyy\"年\"m\"月\"d\"日\"", new SimpleDateFormat("yyyy年M月d日"));
		map.put("yyyy\"年\"m\"月\";@", new SimpleDateFormat("yyyy年M月"));
		map.put("yyyy\"年\"m\"月\"", new SimpleDateFormat("yyyy年M月"));
		map.put("m\"月\"d\"日\";@", new SimpleDateFormat("M月d日"));
		map.put("m\"月\"d\"日\"", new SimpleDateFormat("M月d日"));
		map.put("m\"月\";@", new SimpleDateFormat("M月"));
		map.put("m\"月\"", new SimpleDateFormat("M月"));
		map.put("[$-411]ge.m.d", new SimpleDateFormat("Gyy.M.d", new Locale("ja", "JP", "JP")));
		map.put("[$-411]ggge\"年\"m\"月\"d\"日\"", new SimpleDateFormat("GGGGyy年M月d日", new Locale("ja", "JP", "JP")));
		
		dataFormatter = new DataFormatter();
	}
	
	public boolean isCellDateFormatted(final Cell cell)
	{
		// 日付は数値のセル（数値結果の計算式を含む）だけ。文字列のセルでは数値を読めない
		final CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		// Text, blank and other non-numeric cells are never dates, even when their style has a
		// date format.
		if (type != CellType.NUMERIC) {
			return false;
		}
		if (DateUtil.isCellDateFormatted(cell)) {
			return true;
		}
		
		final CellStyle cellStyle = cell.getCellStyle();
        final short formatIdx = cellStyle.getDataFormat();
        // Indexes 57 and 58 count as dates even when POI does not report them so; formatCellValue
        // maps them to the two era patterns.
        if (formatIdx == 57 || formatIdx == 58) {
        	// 和暦フォーマット
        	return true;
        }
        
        final String dfs = cellStyle.getDataFormatString();
		return map.containsKey(dfs);
	}
	
	public String getFormatValue(final String dateFormat, final Date date)
	{
		// A format string that is not a key, e.g. "m/d/yy", prints as yyyy/MM/dd.
		DateFormat df = map.get(dateFormat);
		if (df == null) {
			df = none;
		}

		return df.format(date);
	}
	
	public String formatCellValue(final Cell cell)
	{
		if (isCellDateFormatted(cell)) {
			final Date date = cell.getDateCellValue();
			final CellStyle cellStyle = cell.getCellStyle();
	        final short formatIdx = cellStyle.getDataFormat();
	        String dfs;
	        if (formatIdx == 57) {
	        	dfs = "[$-411]ge.m.d";
	        } else
	        if (formatIdx == 58) {
	        	dfs = "[$-411]ggge\"年\"m\"月\"d\"日\"";
	        } else {
	        	dfs = cellStyle.getDataFormatString();
	        }
	        // 時・秒のある書式は書式どおりに（既定の日付書式では時刻が落ちる）
	        if (!map.containsKey(dfs) && dfs.replaceAll("\"[^\"]*\"|\\[\\$[^\\]]*\\]", "").matches("(?is).*[hs].*")) {
	        	return dataFormatter.formatCellValue(cell);
	        }
	        return getFormatValue(dfs, date);
		} else {
			// Non-date cells use DataFormatter's rendering of the cell's own format.
			return dataFormatter.formatCellValue(cell);
		}
	}

	public DataFormatter getDataFormatter()
	{
		return dataFormatter;
	}

}
