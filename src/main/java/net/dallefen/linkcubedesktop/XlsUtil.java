/*
 * Reads Excel workbooks with Apache POI and turns cells into display strings; every reader closes
 * its workbook through try-with-resources before returning. getCellValue is the conversion used by
 * header reading, list conversion and text export, so a change there alters all three outputs.
 * toList maps each data row to its sheet's first-row headers, while toTextFile writes one sheet as
 * quoted, tab-separated lines.
 */
package net.dallefen.linkcubedesktop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.eval.NotImplementedException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Excelデータ変換ユーティリティ */
public class XlsUtil {

    /**
     * WorkbookFactory picks HSSF or XSSF from the stream's content, not the file name; the caller
     * owns the returned workbook and must close it.
     */
    public static Workbook getWorkBook(File xlsFile) throws IOException {        
        try (FileInputStream in = new FileInputStream(xlsFile)) {
            return WorkbookFactory.create(in);            
        }
    }
        
    /**
     * Only the name is inspected and nothing is read: a case-insensitive .xls suffix such as
     * DATA.XLS gives an empty HSSF workbook, and any other name, including none, gives XSSF.
     */
    public static Workbook newWorkBook(File xlsFile) throws IOException {
        // ... 古いExcel形式
        if (xlsFile.getName().toLowerCase().endsWith(".xls") ) {
            return new HSSFWorkbook();
        }
        // ... 新しいExcel形式
        return new XSSFWorkbook();
    }

    /** Excelシート[idx]のヘッダ値配列  */
    public static List<String> getHeaderList(File xlsFile, int headerRowNum) throws IOException {
        
        try (Workbook wb = getWorkBook(xlsFile)) {
            Sheet sheet = wb.getSheetAt(0);

            // ... ヘッダ値取得行（行番号は0始まり）
            int firstRowNum;
            // headerRowNum is 1-based as a user counts rows, with -1 meaning the first physical
            // row; e.g. 3 becomes index 2. Only the first sheet is read.
            if ( headerRowNum == -1 ) {
                 firstRowNum = sheet.getFirstRowNum();
            } else {
                 firstRowNum = headerRowNum - 1;
            }
            return getHeaderRowValues(sheet, firstRowNum);
        }
    }

    public static List<String> getSheetNames(File xlsFile) throws IOException {
        
        List<String> list = new ArrayList<>();

        try (Workbook wb = getWorkBook(xlsFile)) {
            int sheetCnt = wb.getNumberOfSheets();
            for (int i = 0; i < sheetCnt; i++) {
                list.add(wb.getSheetAt(i).getSheetName());
            }
        }
        return list;
    }
    
    public static void toTextFile(File xlsFile, String sheetName, File txtFile) throws IOException {
        
        try (Workbook wb = getWorkBook(xlsFile);
            PrintWriter pw = new PrintWriter(txtFile, "UTF-8");) {
            
            Sheet sheet = wb.getSheet(sheetName);
            if ( sheet == null ) {
                throw new IOException(sheetName + "が見つかりませんでした。確認してください。");
            }
            int lastRowNum = sheet.getLastRowNum();

            // getLastRowNum is the last index, hence the +1. Missing rows still emit a line break,
            // so blank rows keep their position in the output.
            for (int i = 0; i < lastRowNum + 1; i++) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    // Column 0 is written even when absent, and inner quotes are doubled, so a"b
                    // is written as "a""b".
                    String cellValue0 = getCellValue(row.getCell(0)).replace("\"", "\"\"");
                    pw.append("\"").append(cellValue0).append("\"");
                    // getLastCellNum is one past the last cell; gaps between cells come out as
                    // empty quoted fields.
                    int endIdx = row.getLastCellNum();
                    for (int j = 1; j < endIdx; j++) {
                        String cellValue = getCellValue(row.getCell(j)).replace("\"", "\"\"");
                        pw.append("\t").append("\"").append(cellValue).append("\"");
                    }
                }
                pw.print("\r\n");
            }
        }
    }
    
    /**
     * Excelの値をList型に変換する。
     * valueがnullの場合、""となる。
     */
    public static List<Map<String, String>> toList(File xlsFile) throws IOException {

        List<Map<String, String>> list = new ArrayList<>();

        try (Workbook wb = getWorkBook(xlsFile)) {

            // ... シート単位
            for (int k = 0; k < wb.getNumberOfSheets(); k++) {

                Sheet sheet = wb.getSheetAt(k);
                String snm     = sheet.getSheetName();
                // The header row is the first physical row, and its cell span fixes the columns
                // read for every data row; cells outside it are ignored.
                int firstRowNum = sheet.getFirstRowNum();
                int lastRowNum  = sheet.getLastRowNum();
                Row firstRow    = sheet.getRow(firstRowNum);
                if (firstRow == null) {
                    // ... 空のシートは飛ばす
                    continue;
                }
                int startIdx    = firstRow.getFirstCellNum();
                int endIdx      = firstRow.getLastCellNum();
                List<String> header = getHeaderRowValues(sheet, firstRowNum);

                // ... 値
                for (int i = firstRowNum + 1; i < lastRowNum + 1; i++) { // ROW単位
                    Row  row = sheet.getRow(i);
                    if (row != null) {
                        Map<String, String> map = new LinkedHashMap<>();
                        // ... シート名
                        map.put("シート名", snm);
                        // ... セル値
                        for (int j = startIdx; j < endIdx; j++) { // COLUMN単位 (ENDはMAX+1)
                            // Index shift: headers in columns B..D give startIdx 1 and endIdx 4,
                            // so column 1 reads header 0. Duplicate header texts share one key
                            // holding the rightmost value.
                            String key   = header.get(j - startIdx);
                            String cellValue = getCellValue(row.getCell(j));
                            map.put(key, cellValue);
                        }
                        // ... 空カラムを削除
                        map.remove("");
                        list.add(map);
                    }
                }
            }
        }

        return list;
    }

    /** Excelシート[idx]のヘッダ値配列  */
    private static List<String> getHeaderRowValues(Sheet sheet, int rowIdx) {

        List<String> list = new ArrayList<>();
        Row row           = sheet.getRow(rowIdx);
        if (row == null) return list; // ... 行が存在しない場合、そのまま返す

        // A row with no cells reports -1 for both bounds, skipping the loop; missing cells inside
        // the span add empty strings, keeping positions aligned with columns.
        for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
            Cell cell = row.getCell(i);
            list.add(getCellValue(cell));
        }
        return list;
    }

    /** セル値を取得。既定値は""  */
    public static String getCellValue(Cell cell) {

        if ( cell == null ) return ""; // ... セルが無い場合

        CellType ctype = cell.getCellType();

        if (ctype == CellType.STRING) {
            // ... 文字フォーマット有無 
            CellStyle cellStyle = cell.getCellStyle();
            String formatStr = cellStyle.getDataFormatString();
            if (formatStr == null) {
                formatStr = ""; // 再設定
            }
            
            // Quote marks are stripped so a literal prefix becomes plain text, then every @ takes
            // the cell text, e.g. format "ID-"@ with text 42 yields ID-42. Formats without @, such
            // as General, leave the text unchanged.
            formatStr = formatStr.replace("\"", ""); // "で括られているため

            // ... 文字フォーマット適用値
            String cellValue = cell.getStringCellValue();
            String result;
            if (formatStr.contains("@")) {
                result = formatStr.replace("@", cellValue);
            } else {
                // ... フォーマットが無ければそのまま
                result = cellValue;
            }
            return result;
        } else if (ctype == CellType.NUMERIC) {
            // ... 数値フォーマット適用「値」
            DataFormatter formatter = new DataFormatter(); // セルの書式設定を表示値に適用するためのフォーマッタ
            return formatter.formatCellValue(cell);
        } else if (ctype == CellType.FORMULA) {
            Workbook wb = cell.getSheet().getWorkbook();
            CreationHelper creationHelper = wb.getCreationHelper();
            try {
                FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
                // evaluateInCell replaces the formula in the in-memory cell with its result and
                // returns that cell, so the recursive call formats it by result type; error
                // results reach the last branch and give an empty string.
                return getCellValue(evaluator.evaluateInCell(cell));
            } catch(NotImplementedException ex) {
                // ... 未対応の関数の場合
                return "";
            }
        } else if (ctype == CellType.BOOLEAN) {
            // ... 論理値はExcelの表示どおり TRUE / FALSE
            return cell.getBooleanCellValue() ? "TRUE" : "FALSE";
        } else {
            // ... BLANK等の場合
            return "";
        }
    }

    public static void main(String[] args)  throws IOException {

        File xlsFile = new File("C:/Users/user/desktop/Book1.xlsx");
        File txtFile = new File(  "C:/Users/user/desktop/Book1.txt");
        toTextFile(xlsFile, "Sheet1", txtFile);
    }
}
