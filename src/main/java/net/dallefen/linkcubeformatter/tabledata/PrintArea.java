/*
 * Finds a sheet's zero-based print bounds: it parses the workbook's print area for the sheet when
 * one is set, and otherwise copies the bounds AutoArea computes from the sheet and the merge-blank
 * map.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.util.HashMap;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class PrintArea extends AbstractArea
{
	public PrintArea(Sheet sheet, HashMap<String, CellData.MergedType> mergeBlanks) 
	{
		Workbook wb = sheet.getWorkbook();
		
		String printArea = wb.getPrintArea(wb.getSheetIndex(sheet));

		if (printArea != null && !printArea.equals("")) {
			// 印刷範囲が設定されている場合（"シート名!$A$1:$C$5" 形式）
			String area = printArea.substring(printArea.lastIndexOf("!") + 1);
			// Splitting "$A$1:$C$5" on "$" gives "", "A", "1:", "C", "5", so the first row drops
			// its trailing colon, and each value is made zero-based.
			String[] parts = area.split("\\$");
			firstColumnNum = toInteger(parts[1]) - 1;
			firstRowNum = Integer.parseInt(parts[2].substring(0, parts[2].length() - 1)) - 1;
			lastColumnNum = toInteger(parts[3]) - 1;
			lastRowNum = Integer.parseInt(parts[4]) - 1;
			
		} else {
			// 印刷範囲の設定がなければ自動算出
			AutoArea area = new AutoArea(sheet, mergeBlanks);
			firstColumnNum = area.getFirstColumnNum();
			firstRowNum = area.getFirstRowNum();
			lastColumnNum = area.getLastColumnNum();
			lastRowNum = area.getLastRowNum();
		}
	}

	private int toInteger(String colStr)
	{
		// Reads column letters as base 26 with A=1, e.g. "AB" gives 1*26 + 2 = 28, one-based.
		int result = 0;
		int len = colStr.length() - 1;
		
		for (int i = 0; i < colStr.length(); i++) {
			int num = colStr.codePointAt(i) - 'A' + 1;
			result += num * (int) Math.pow(26 , len);
			len--;
		}
		
		return result;
	}

	@Override
	public boolean isAuto()
	{
		return false;
	}
}
