/*
 * Loads spreadsheet workbooks with Apache POI and turns their cells into the text the sheet
 * displays. getWorkBook opens a file, and each caller closes the workbook with try-with-resources.
 * Every cell passes through getCellValue, which applies the cell's format, evaluates formulas and
 * maps a missing cell to an empty string. toTextFile writes one sheet as quoted, tab-separated
 * UTF-8 text in the form TableReader2 splits. toList instead gathers every sheet's rows into maps
 * keyed by each sheet's header row.
 */
package net.dallefen.linkcubeformatter.data;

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

public class XlsUtil {

    /** xlsファイルを開く **/
    public static Workbook getWorkBook(File file) throws IOException {
        // WorkbookFactory.create reads the whole stream, so closing the stream on return leaves
        // the workbook usable.
        try(FileInputStream in = new FileInputStream(file)){
            return WorkbookFactory.create(in);
        }
    }

    public static Workbook newWorkBook(File file) throws IOException {
        // .xls gets the binary HSSF format. Every other name, including .xlsx and .xlsm, gets the
        // XML-based XSSF format.
        if(file.getName().toLowerCase().endsWith(".xls"))return new HSSFWorkbook();
        else return new XSSFWorkbook();
    }

    /** ヘッダ取得 **/
    public static List<String> getHeaderList(File file, int headerRowNum) throws IOException {
        // Only the first sheet is read. headerRowNum is one-based, so 3 reads row index 2, while
        // -1 uses the sheet's first physical row.
        try(Workbook wb = getWorkBook(file)){
            Sheet sheet = wb.getSheetAt(0);
            int firstRowNum;
            if(headerRowNum==-1)firstRowNum = sheet.getFirstRowNum();
            else firstRowNum = headerRowNum-1;
            return getHeaderRowValues(sheet, firstRowNum);
        }
    }

    /** 全シート名取得 */
    public static List<String> getSheetNames(File file) throws IOException {
        List<String> list = new ArrayList<>();
        try(Workbook wb = getWorkBook(file)){
            int sheetCnt = wb.getNumberOfSheets();
            for(int i=0; i<sheetCnt; i++) {
                list.add(wb.getSheetAt(i).getSheetName());
            }
        }
        return list;
    }

    /** exelからTSVファイルを作成 **/
    public static void toTextFile(File exelFile, String sheetName, File textFile) throws IOException {
        try(Workbook wb = getWorkBook(exelFile)){
            try(PrintWriter pw = new PrintWriter(textFile, "UTF-8")){
                Sheet sheet;
                // A null or empty name selects the first sheet. getSheet returns null for an
                // unknown name, which is reported below as an IOException.
                if(sheetName==null||sheetName.equals("")) {
                    sheet = wb.getSheetAt(0);
                }else {
                    sheet  = wb.getSheet(sheetName);
                }

                if(sheet == null) {
                    throw new IOException(sheetName + "が見つかりませんでした。確認してください。");
                }

                int lastRowNum = sheet.getLastRowNum();
                // Every row index from 0 to the last is written, and a missing row becomes an
                // empty line. Line numbers in the text therefore match sheet rows, which keeps
                // TableReader2's skipRowSize meaningful.
                for(int i=0; i<lastRowNum+1; i++) {
                    Row row = sheet.getRow(i);
                    if(row!=null) {
                        // Column 0 is always written, as "" when absent, so each line starts at
                        // column A. Quotes are doubled to escape them inside the quoted field, and
                        // TableReader2.split undoes this.
                        String cellValue0 = getCellValue(row.getCell(0)).replace("\"", "\"\"");
                        pw.append("\"").append(cellValue0).append("\"");
                        // getLastCellNum is one past the last cell index, so j stops after the
                        // last cell, and gaps become empty quoted fields.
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
    }

    /*
     * 内容をリスト化
     */
    public static List<Map<String, String>> toList(File file) throws IOException {
        // Every sheet contributes its rows after the header row as maps. Each map starts with the
        // sheet name under a fixed key, followed by cells keyed by header text. Only the columns
        // spanned by the header row are read. A column with an empty header is dropped by
        // map.remove(""), and a duplicate header keeps the later column's value.
        List<Map<String, String>> list = new ArrayList<>();
        try(Workbook wb = getWorkBook(file)){
            for(int k=0; k<wb.getNumberOfSheets(); k++) {
                Sheet sheet = wb.getSheetAt(k);
                String snm = sheet.getSheetName();
                int firstRowNum = sheet.getFirstRowNum();
                int lastRowNum = sheet.getLastRowNum();
                Row firstRow = sheet.getRow(firstRowNum);
                // A sheet with no row at its first row index, such as an empty sheet, is skipped.
                if(firstRow==null)continue;
                int startIdx = firstRow.getFirstCellNum();
                int endIdx = firstRow.getLastCellNum();
                List<String> header = getHeaderRowValues(sheet, firstRowNum);
                for(int i=firstRowNum+1; i<lastRowNum+1; i++) {
                    Row row = sheet.getRow(i);
                    if(row!=null){
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("シート名", snm);
                        for(int j=startIdx; j<endIdx; j++) {
                            // header was built over the same startIdx to endIdx span of the same
                            // row, so j - startIdx stays within its bounds.
                            String key = header.get(j - startIdx);
                            String cellValue = getCellValue(row.getCell(j));
                            map.put(key, cellValue);
                        }
                        map.remove("");
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    private static List<String> getHeaderRowValues(Sheet sheet, int rowIdx){
        List<String> list = new ArrayList<>();
        Row row = sheet.getRow(rowIdx);
        if(row==null)return list;
        // A gap becomes "", so list positions stay aligned with column indexes offset by
        // getFirstCellNum.
        for(int i=row.getFirstCellNum(); i<row.getLastCellNum(); i++) {
            Cell cell = row.getCell(i);
            list.add(getCellValue(cell));
        }
        return list;
    }

    /** セルから値**/
    public static String getCellValue(Cell cell) {
        if(cell == null)return "";
        CellType ctype = cell.getCellType();
        if(ctype==CellType.STRING) {
            //書式文字列に@があればセル値を埋め込む
            CellStyle cellStyle = cell.getCellStyle();
            String formatStr = cellStyle.getDataFormatString();
            if(formatStr==null)formatStr = "";
            formatStr = formatStr.replace("\"", "");
            String cellValue = cell.getStringCellValue();
            final String result;
            // Example: a text format "ID-"@ loses its quotes to become ID-@, so a value 42 shows
            // as ID-42.
            if(formatStr.contains("@"))result= formatStr.replace("@", cellValue);
            else result = cellValue;
            return result;
        }else if(ctype == CellType.NUMERIC) {
            // DataFormatter applies the cell's number or date format, so the text matches what the
            // sheet displays.
            DataFormatter formatter = new DataFormatter();
            return formatter.formatCellValue(cell);
        }else if(ctype == CellType.FORMULA) {
            Workbook wb =  cell.getSheet().getWorkbook();
            CreationHelper creationHelper = wb.getCreationHelper();
            try {
                FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
                // evaluateInCell replaces the formula in memory with its result, so the recursive
                // call handles it as a string, number or boolean, or as "" for an error. A
                // function POI does not implement also yields "".
                return getCellValue(evaluator.evaluateInCell(cell));
            }catch(NotImplementedException ex) {
                return "";
            }
        }else if(ctype == CellType.BOOLEAN) {
            // Shown as Excel shows it, TRUE or FALSE.
            return String.valueOf(cell.getBooleanCellValue()).toUpperCase();
        }else
            return "";
    }

    public static void main(String args[]) throws IOException{
        File xlsFile = new File("C:/Users/user1/desktop/Book1.xlsx");
        File txtFile = new File("C:/Users/user1/desktop/Book1.txt");
        XlsUtil.toTextFile(xlsFile, "Sheet1", txtFile);
    }

}
