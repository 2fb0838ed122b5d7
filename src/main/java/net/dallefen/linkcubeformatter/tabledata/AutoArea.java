/*
 * Finds the used cell range of a spreadsheet sheet. The constructor takes the sheet's first and
 * last row and the widest cell span over all rows. It then strips blank rows from the top and
 * bottom and blank columns from the left and right, and stores the result as inclusive indices in
 * the inherited fields. A line is blank when each of its existing cells has the BLANK type, has no
 * border on the sides that run along that line, and has a "row:column" key that is absent from
 * mergeBlank. All the work happens in the constructor, and isAuto always reports true.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.util.HashMap;
import java.util.Iterator;

import net.dallefen.linkcubeformatter.tabledata.CellData.MergedType;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class AutoArea extends AbstractArea {
        
    public AutoArea(Sheet sheet, HashMap<String, MergedType> mergeBlank) {
        
        // 行範囲
        int fRowNum = sheet.getFirstRowNum();
        int lRowNum = sheet.getLastRowNum();
        // 行範囲から空の先頭行と最終行を除去する
        int blankFirstRowCnt = getBlankFirstRowCount(sheet, mergeBlank, fRowNum, lRowNum);
        // Both counts start from the untrimmed range. For example, rows 0 to 9 with rows 0, 1 and
        // 9 blank give 2 and 1, which leaves rows 2 to 8.
        int blankLastRowCnt = getBlankLastRowCount(sheet, mergeBlank, fRowNum, lRowNum);
        fRowNum += blankFirstRowCnt;
        lRowNum -= blankLastRowCnt;
        
        // 列範囲
        int[] colRange = getColumnRange(sheet);
        int fColNum = colRange[0];
        int lColNum = colRange[1];
        // 列範囲から空の先頭列と最終列を除去する
        int blankFirstColCnt = getBlankFirstColumnCount(sheet, mergeBlank, fColNum, lColNum);
        int blankLastColCnt = getBlankLastColumnCount(sheet, mergeBlank, fColNum, lColNum);
        fColNum += blankFirstColCnt;
        lColNum -= blankLastColCnt;
        firstColumnNum = fColNum;
        
        // 範囲の確定
        this.firstRowNum = fRowNum;
        this.lastColumnNum = lColNum;
        this.lastRowNum = lRowNum;
    }
    
    @Override
    public boolean isAuto() {
        return true;
    }
    
    // 与えられた行が白紙の行かどうかを判定する
    private boolean isBlankRow(Row row, HashMap<String, MergedType> mergeBlank) {
        
        // A row the sheet does not store counts as blank.
        if (row == null) {
            return true;
        }
        // POI gives -1 for both numbers on a row with no cells, so the loop is skipped and the row
        // is blank. getLastCellNum is one past the last cell, which is why the bound is exclusive.
        int fc = row.getFirstCellNum();
        int lc = row.getLastCellNum();
        for (int i=fc; i<lc; i++) {
            Cell cell = row.getCell(i);
            if (cell == null) {
                continue;
            }
            // Any stored value, including an empty string or a formula, makes the row non-blank,
            // since only the BLANK type passes.
            if (cell.getCellType() != CellType.BLANK) {
                return false;
            }
            // 罫線のチェックする
            CellStyle cellStyle = cell.getCellStyle();
            BorderStyle bt = cellStyle.getBorderTop();
            BorderStyle bb = cellStyle.getBorderBottom();
            // A cell that is otherwise blank but has a top or bottom border still keeps the row.
            if (bt != BorderStyle.NONE || bb != BorderStyle.NONE) {
                return false;
            }
            // 結合されたセルの確認
            String topLeft = cell.getRowIndex()+":"+cell.getColumnIndex();
            if (mergeBlank.containsKey(topLeft)) {
                return false;
            }
        }
        return true;
    }
    
    // 与えられた列が白紙の列かどうかを判定する
    private boolean isBlankColumn(Sheet sheet, HashMap<String, MergedType> mergeBlank,  
            int columnIndex) {
        
        // Scans every row the sheet stores, not only the row range kept by the constructor. The +1
        // is needed because getLastRowNum is an inclusive index, and missing rows and cells are
        // skipped.
        int fr = sheet.getFirstRowNum();
        int lr = sheet.getLastRowNum()+1;
        for (int r=fr; r<lr; r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            Cell cell = row.getCell(columnIndex);
            if (cell == null) {
                continue;
            }
            if (cell.getCellType() != CellType.BLANK) {
                return false;
            }
            CellStyle cellStyle = cell.getCellStyle();
            BorderStyle bl = cellStyle.getBorderLeft();
            BorderStyle br = cellStyle.getBorderRight();
            if (bl != BorderStyle.NONE || br != BorderStyle.NONE) {
                return false;
            }
            // 結合されたセルの確認
            String topLeft = cell.getRowIndex()+":"+cell.getColumnIndex();
            if (mergeBlank.containsKey(topLeft)) {
                return false;
            }
        }
        return true;
    }
    
    // 指定したシートで、先頭から何行分の行が白紙かを返す
    private int getBlankFirstRowCount(Sheet sheet, HashMap<String, MergedType> mergeBlank, 
            int firstRowNum, int lastRowNum) {
        
        // Stops at the first non-blank row, so only the leading run is counted. For example,
        // starting at row 3 with rows 3 and 4 blank and text in row 5, the result is 2.
        int br = 0;
        for (int i=firstRowNum; i<lastRowNum+1; i++) {
            Row row = sheet.getRow(i);
            if (!isBlankRow(row, mergeBlank)) {
                break;
            }
            br++;
        }
        return br;
    }
    
    // 指定したシートで、最後から何行分の行が白紙かを返す
    private int getBlankLastRowCount(Sheet sheet, HashMap<String, MergedType> mergeBlank, 
            int firstRowNum, int lastRowNum) {
        
        int br = 0;
        // Walks down from lastRowNum to firstRowNum inclusive, counting the trailing run of blank
        // rows.
        for (int i=lastRowNum; firstRowNum-1<i; i--) {
            Row row = sheet.getRow(i);
            if (!isBlankRow(row, mergeBlank)) {
                break;
            }
            br++;
        }
        return br;
    }
    
    // 指定したシートで、先頭から何列分の列が白紙かを返す
    private int getBlankFirstColumnCount(Sheet sheet, HashMap<String, MergedType> mergeBlank, 
            int firstColNum, int lastColNum) {
        
        int bc = 0;
        // Uses the same leading-run rule as the row count, testing each column with isBlankColumn.
        for (int c=firstColNum; c<lastColNum+1; c++) {
            if (isBlankColumn(sheet, mergeBlank, c)) {
                bc++;
            } else {
                break;
            }
        }
        return bc;
    }
    
    // 指定したシートで、最後から何列分の列が白紙かを返す
    private int getBlankLastColumnCount(Sheet sheet, HashMap<String, MergedType> mergeBlank, 
            int firstColNum, int lastColNum) {
        
        int bc = 0;
        for (int c=lastColNum; firstColNum-1<c; c--) {
            if (isBlankColumn(sheet, mergeBlank, c)) {
                bc++;
            } else {
                break;
            }
        }
        return bc;
    }
    
    // 表の範囲設定で使う列範囲を取得する
    private int[] getColumnRange(Sheet sheet) {
        
        // minNum starts at Integer.MAX_VALUE so that any real first cell replaces it. Rows without
        // cells report -1 and are skipped by the -1< test.
        int minNum = Integer.MAX_VALUE;
        int maxNum = 0;
        Iterator<Row> rowIter = sheet.rowIterator();
        while(rowIter.hasNext()) {
            Row row = rowIter.next();
            int firstNum = row.getFirstCellNum();
            if (-1<firstNum && firstNum<minNum) {
                minNum = firstNum;
            }
            // getLastCellNum is one past the last cell, so subtracting one gives an inclusive
            // index. For example, rows with cells 2..4 and 1..3 report (2,5) and (1,4), giving {1,
            // 4}.
            int lastNum = row.getLastCellNum() -1;
            if (maxNum<lastNum) {
                maxNum = lastNum;
            }
        }
        return new int[]{minNum, maxNum};
    }
}
