/*
 * Reads one worksheet of an .xls or .xlsx workbook through Apache POI and turns a rectangular
 * range of it into a grid of CellData, plus a height and wrap flag for each row and a width in
 * points for each column. The constructor calls convertXlsTable, which builds the grid. In doing
 * so it resolves merge spans and picks the stronger style for each edge two cells share. It also
 * sets alignment, wraps each cell's text in character-style tags and may trim a blank outer frame.
 * The constructor then drops rows and columns made only of merged continuation cells, drops hidden
 * columns and enforces a minimum width. table, rowHeights, rowAutoGrows and columnWidths are
 * index-aligned, so every removal must touch the matching list entries too.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.DataService;
import net.dallefen.linkcubeformatter.ItemService;
import net.dallefen.linkcubeformatter.TableDataService;
import net.dallefen.linkcubeformatter.poi.AbstractUtil;
import net.dallefen.linkcubeformatter.poi.HSSFUtil;
import net.dallefen.linkcubeformatter.poi.RichTextStringEx;
import net.dallefen.linkcubeformatter.poi.XSSFUtil;
import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.linkcubeformatter.tag.TagTextTokenizer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * MS-Excel形式のワークシートからTableDataインターフェースの実装を行う。
 */
public class XlsTable implements TableData {
  /**
   * Supplies the TableDataService, which chooses the print range or the automatic area and maps
   * styles to Border objects, and convertText, which every cell value passes through.
   */
  private final ItemService itemService;
  /**
   * Row-major grid: the outer list holds rows and each row holds one CellData per column, all rows
   * having the same length.
   */
  private List<List<CellData>> table;
  /**
   * Chosen in convertXlsTable from the workbook kind and used afterwards for colours and rich
   * text, so it stays null until conversion has run.
   */
  private AbstractUtil hxUtil;
  /** 各列幅はポイントを単位として格納する */
  private ArrayList<Double> columnWidths = new ArrayList<>();
  /** 各行の高さはポイントを単位として格納する */
  private final ArrayList<Float> rowHeights = new ArrayList<>();
  /** セルの内容の折り返し情報を各行毎に格納する */
  private final ArrayList<Boolean> rowAutoGrows = new ArrayList<>();
  /** データ表示形式編集クラス */
  private final XlsDataFormat dataFormat = new XlsDataFormat();
  
  /**
   * コンストラクタ。
   * @param file ワークシートのファイル
   * @param sheetName ワークシート名
   * @param itemService アイテムサービス
   * @param dataMap データマップ
   * @param dataService データサービス
   * @throws java.io.IOException 例外
   */
  public XlsTable(Path file, String sheetName, ItemService itemService,
          Map<String, String> dataMap, DataService dataService) 
          throws IOException {
    this.itemService = itemService;
    try {
      // convertXlsTable also fills rowHeights, rowAutoGrows and columnWidths. The order of the
      // next steps matters: merged-column removal adds a hidden column's 0.0 width to its left
      // neighbour unchanged, and the minimum width is applied last so the 0.0 marks that
      // removeHiddenColumn looks for are not raised to 3 first.
      this.table = convertXlsTable(file, sheetName, dataMap, dataService);
      removeMergedRow();
      removeMergedColumn();
      removeHiddenColumn();
      // 最小幅制限
      setMinimumColumnWidth();
    } catch (InvalidFormatException ex) {
      // The format error is rethrown as an IOException whose message names the file as invalid;
      // the original exception is not attached.
      throw new IOException(file.getFileName() + " が不正です。");
    }
  }
  
  @Override
  public int getColumnCount() {
    // Width is read from the first row, which is valid for all rows because every row is built
    // over the same column range and each removal acts on every row.
    if (0 < table.size()) {
      return table.get(0).size();
    }
    return 0;
  }

  @Override
  public int getRowCount() {
    return table.size();
  }

  @Override
  public CellData getCell(int col, int row) {
    // Arguments come column first, but storage is row first, hence the swapped lookup order.
    return table.get(row).get(col);
  }

  @Override
  public double getColumnWidth(int index) {
    return columnWidths.get(index);
  }

  @Override
  public float getRowHeight(int index) {
    return rowHeights.get(index);
  }

  @Override
  public boolean isAutoGrowRow(int index) {
    return rowAutoGrows.get(index);
  }
  
  /**
   * 最小列幅を制限する
   */
  private void setMinimumColumnWidth() {
    // Any width under 3 points becomes exactly 3.0, so 1.3 becomes 3.0 while 3.0 and above are
    // left alone.
    final int sz = columnWidths.size();
    for (int i=0; i<sz; i++) {
      if (columnWidths.get(i) < 3) {
        columnWidths.set(i, 3.0);
      }
    }
  }
  
  /**
   * 結合セルだけの行を削除する
   */
  private void removeMergedRow() {
    // A row goes when every one of its cells is a merged continuation cell. The walk runs
    // bottom-up so that removing row i leaves the indices of rows still to be visited unchanged.
    final List<List<CellData>> tb = table;
    int colSize = 0;
    if (!tb.isEmpty()) {
      colSize = tb.get(0).size();
    }
    for (int i=tb.size()-1; -1<i; i--) {
      final List<CellData> row = tb.get(i);
      boolean merged = true;
      for (int j=0; j<colSize; j++) {
        final CellData cell = row.get(j);
        if (!cell.isMerged()) {
          merged = false;
          break;
        }
      }
      if (merged) {
        // 結合セル行削除時のrowSpan更新
        for (int j=0; j<colSize; j++) {
          final CellData cell = row.get(j);
          // For a cell flagged row-merged, the nearest non-merged cell above in the same column
          // owns the span and loses one row. A region over rows 3–5 whose row 5 is all
          // continuation cells leaves its top-left cell with rowSpan 2.
          if (cell.isRowMerged()) {
            for (int r=i-1; -1<r; r--) {
              final CellData dtCell = tb.get(r).get(j);
              if (!dtCell.isMerged()) {
                dtCell.setRowSpan(dtCell.getRowSpan()-1);
                break;
              }
            }
          }
        }
        tb.remove(i);
        // 上行の高さに加算する
        float rh = rowHeights.get(i) + rowHeights.get(i-1);
        rowHeights.set(i-1, rh);
        rowHeights.remove(i);
        rowAutoGrows.remove(i);
      }
    }
  }
  
  /**
   * 結合セルだけの列を削除する
   */
  private void removeMergedColumn() {
    // Same as removeMergedRow but for columns, walked right to left, a column going when every
    // cell in it is a merged continuation cell.
    final List<List<CellData>> tb = table;
    int colSize = 0;
    if (!tb.isEmpty()) {
      colSize = tb.get(0).size();
    }
    final int rowSize = tb.size();
    for (int c=colSize-1; -1<c; c--) {
      boolean merged = true;
      for (int r=0; r<rowSize; r++) {
        final CellData cell = tb.get(r).get(c);
        if (!cell.isMerged()) {
          merged = false;
          break;
        }
      }
      if (merged) {
        // 結合セル列削除時のcolSpan更新
        for (int r=0; r<rowSize; r++) {
          final List<CellData> row = tb.get(r);
          // In every row, the nearest cell to the left of the removed column that is not
          // column-merged loses one from its columnSpan before the cell at c is removed.
          for (int i=c-1; -1<i; i--) {
            final CellData leftCell = row.get(i);
            if (!leftCell.isColumnMerged()) {
              leftCell.setColumnSpan(leftCell.getColumnSpan()-1);
              break;
            }
          }
          row.remove(c);
        }
        // 左列の幅に加算する
        double cw = columnWidths.get(c) + columnWidths.get(c-1);
        columnWidths.set(c-1, cw);
        columnWidths.remove(c);
      }
    }
  }
  
  /**
   * 非表示列を削除する
   */
  private void removeHiddenColumn() {
    // A stored width of exactly 0.0 marks a column to drop. convertXlsTable writes 0.0 for hidden
    // columns, and a raw sheet width of 0 also gives 0, as (0/256 − 0.625)/0.125 + 5 = 0.
    final List<List<CellData>> tb = table;
    int colSize = 0;
    if (!tb.isEmpty()) {
      colSize = tb.get(0).size();
    }
    final int rowSize = tb.size();
    for (int c=colSize-1; -1<c; c--) {
      final double cw = columnWidths.get(c);
      if (cw == 0.0) {
        // colSpanの調整
        for (int r=0; r<rowSize; r++) {
          final List<CellData> row = tb.get(r);
          // Spans that reach into the dropped column are shortened on the nearest non-blank cell
          // to the left; a cell of its own in the column shortens none.
          for (int i=c-1; -1<i && row.get(c).isColumnMerged(); i--) {
            final CellData leftCell = row.get(i);
            if (!leftCell.isColumnMerged()) {
              leftCell.setColumnSpan(leftCell.getColumnSpan()-1);
              break;
            }
          }
          row.remove(c);
        }

        // No width is handed to a neighbour here, since the removed width is zero.
        columnWidths.remove(c);
      }
    }
  }
  
  /**
   * 削除可能な行か判定する。
   * @param xlsTable xlsTableデータ
   * @param rowIndex 行のインデックス
   * @return 削除可能な場合はtrue、それ以外はfalse
   */
  private boolean isRowRemoveOk(List<List<CellData>> xlsTable, int rowIndex) {
    // A row qualifies only if every cell has empty text, is not merged and has no positive-width
    // border on its outer edge: the top border for row 0, the bottom border otherwise. getText
    // returns "" only for blank, error and empty-string cells, so a number or other value always
    // blocks removal.
    final List<CellData> row = xlsTable.get(rowIndex);
    for (int i=0; i<row.size(); i++) {
      final CellData cell = row.get(i);
      final String ct = cell.getContent();
      final Border border;
      if (rowIndex == 0) {
        border = cell.getTopBorder();
      } else {
        border = cell.getBottomBorder();
      }
      double bw = 0;
      if (border != null) {
        bw = border.getWidth();
      }
      if (!ct.equals("") || cell.isMerged() || 0.0<bw) {
        return false;
      }
    }
    return true;
  }

  /**
   * 指定した行を削除する。
   * @param xlsTable xlsTableデータ
   * @param rowIndex 行のインデックス
   * @return 削除された後のデータ
   */
  private List<List<CellData>> removeRow(List<List<CellData>> xlsTable, int rowIndex) {
    // The neighbour that inherits borders is the row below when removing row 0, otherwise the row
    // above. Only the inner edge counts, and only if its width is positive; it is copied onto the
    // neighbour's facing edge so the line between them stays drawn. The height and wrap entries
    // are removed with the row to keep the lists aligned.
    final List<CellData> lRow = xlsTable.get(rowIndex);
    final int next;
    if (rowIndex == 0) {
      next = 1;
    } else {
      next = -1;
    }
    final List<CellData> pRow = xlsTable.get(rowIndex + next);
    for (int i=0; i<lRow.size(); i++) {
      // 行が削除されるので隣の行へ罫線を移す
      final CellData pCell = pRow.get(i);
      final CellData lCell = lRow.get(i);
      final Border border;
      if (rowIndex == 0) {
        border = lCell.getBottomBorder();
      } else {
        border = lCell.getTopBorder();
      }
      double bw = 0;
      if (border != null) {
        bw = border.getWidth();
      }
      if (0.0<bw) {
        if (rowIndex == 0) {
          pCell.setTopBorder(lCell.getBottomBorder());
          pCell.setTopBorderColor(lCell.getBottomBorderColor());
        } else {
          pCell.setBottomBorder(lCell.getTopBorder());
          pCell.setBottomBorderColor(lCell.getTopBorderColor());
        }
      }
    }
    xlsTable.remove(rowIndex);
    rowHeights.remove(rowIndex);
    rowAutoGrows.remove(rowIndex);
    return xlsTable;
  }
  
  /**
   * 削除可能な列か判定する。
   * @param xlsTable xlsTableデータ
   * @param colIndex 列のインデックス
   * @return 削除可能な場合はtrue、それ以外はfalse
   */
  private boolean isColumnRemoveOk(List<List<CellData>> xlsTable, int colIndex) {
    // Column version of isRowRemoveOk: it checks the left border for column 0 and the right border
    // for any other column.
    for (int i=0; i<xlsTable.size(); i++) {
      final List<CellData> row = xlsTable.get(i);
      final CellData cell = row.get(colIndex);
      final String ct = cell.getContent();
      final Border border;
      if (colIndex == 0) {
        border = cell.getLeftBorder();
      } else {
        border = cell.getRightBorder();
      }
      double bw = 0;
      if (border != null) {
        bw = border.getWidth();
      }
      if (!ct.equals("") || cell.isMerged() || 0.0<bw) {
        return false;
      }
    }
    return true;
  }

  /**
   * 指定した列を削除する。
   * @param xlsTable xlsTableデータ
   * @param colIndex 列のインデックス
   * @return 削除された後のデータ
   */
  private List<List<CellData>> removeColumn(List<List<CellData>> xlsTable, int colIndex) {
    // The inner border of each removed cell is copied onto its neighbour's facing edge without
    // checking its width, unlike removeRow. Column 0 passes its right edge to the next column's
    // left edge; otherwise the left edge goes to the previous column's right edge. The width is
    // dropped without being added to the neighbour.
    for (int i=0; i<xlsTable.size(); i++) {
      final List<CellData> row = xlsTable.get(i);
      final CellData lCell = row.get(colIndex);
      if (colIndex == 0) {
        final CellData pCell = row.get(colIndex+1);
        pCell.setLeftBorder(lCell.getRightBorder());
        pCell.setLeftBorderColor(lCell.getRightBorderColor());
      } else {
        final CellData pCell = row.get(colIndex-1);
        pCell.setRightBorder(lCell.getLeftBorder());
        pCell.setRightBorderColor(lCell.getLeftBorderColor());
      }
      row.remove(colIndex);
    }
    columnWidths.remove(colIndex);
    return xlsTable;
  }
  
  /**
   * Ranks border styles from light to heavy, HAIR as 1 up to DOUBLE as 13; NONE, null and any
   * style not listed rank 0. compareForceBorder uses only this order.
   */
  private int getBorderNumber(BorderStyle border) {
    if (border == BorderStyle.HAIR) {
      return 1;
    }
    if (border == BorderStyle.DOTTED) {
      return 2;
    }
    if (border == BorderStyle.DASH_DOT_DOT) {
      return 3;
    }
    if (border == BorderStyle.DASH_DOT) {
      return 4;
    }
    if (border == BorderStyle.DASHED) {
      return 5;
    }
    if (border == BorderStyle.THIN) {
      return 6;
    }
    if (border == BorderStyle.MEDIUM_DASH_DOT_DOT) {
      return 7;
    }
    if (border == BorderStyle.SLANTED_DASH_DOT) {
      return 8;
    }
    if (border == BorderStyle.MEDIUM_DASH_DOT) {
      return 9;
    }
    if (border == BorderStyle.MEDIUM_DASHED) {
      return 10;
    }
    if (border == BorderStyle.MEDIUM) {
      return 11;
    }
    if (border == BorderStyle.THICK) {
      return 12;
    }
    if (border == BorderStyle.DOUBLE) {
      return 13;
    }
    return 0;
  }

  /**
   * 二つの罫線のどちらを優先して描画するかを判断して返す
   * @param border1 隣のセルの罫線
   * @param border2 当該セルの罫線
   * @return 優先する罫線
   */
  private BorderStyle compareForceBorder(BorderStyle border1, BorderStyle border2) {
    // A null or NONE neighbour yields the cell's own style, and a NONE own style yields the
    // neighbour's. Otherwise the higher rank wins, and a tie goes to the neighbour; THIN (6)
    // against MEDIUM (11) yields MEDIUM.
    if (border1 == BorderStyle.NONE || border1 == null) {
      return border2;
    }
    if (border2 == BorderStyle.NONE) {
      return border1;
    }
    final int number1 = getBorderNumber(border1);
    final int number2 = getBorderNumber(border2);
    if (number1 < number2) {
      return border2;
    }
    return border1;
  }
  
  private List<List<CellData>> convertXlsTable(Path file, String sheetName, 
          Map<String, String> dataMap, DataService dataSv)
          throws IOException, InvalidFormatException {
    Workbook wb;
    // WorkbookFactory detects .xls or .xlsx from the stream. The stream is closed once the
    // workbook is loaded, and a read failure is rethrown with a message saying the file is missing
    // or unreadable.
    try (InputStream fs = Files.newInputStream(file)) {
      wb = WorkbookFactory.create(fs);
    } catch(IOException ex) {
      throw new IOException(file.getFileName() + " が見つからないか、読み込みに失敗しました。");
    }
    // A binary HSSF workbook gets HSSFUtil; every other workbook kind is handled by XSSFUtil.
    if (wb instanceof HSSFWorkbook) {
      hxUtil = new HSSFUtil(wb);
    } else {
      hxUtil = new XSSFUtil(wb);
    }
    final Sheet sheet;
    // A null or empty sheet name selects the first sheet; a name that matches no sheet fails with
    // an IOException.
    if (sheetName == null || sheetName.equals("")) {
      sheet = wb.getSheetAt(0);
    } else {
      sheet = wb.getSheet(sheetName);
      if (sheet == null) {
        throw new IOException(file.getFileName() + "のシート名：" + 
                sheetName + " が見つかりません。");
      }
    }
    final HashMap<String, CellData.MergedType> mergeBlanks = createMergeBlanks(sheet);
    // The print-range setting chooses between PrintArea and AutoArea, both given mergeBlanks;
    // later frame trimming runs only when dataArea.isAuto() holds.
    final AbstractArea dataArea = itemService.getTableDataService().isPrintRange()
            ? new PrintArea(sheet, mergeBlanks) : new AutoArea(sheet, mergeBlanks);
    final int firstRowNum = dataArea.getFirstRowNum();
    final int lastRowNum = dataArea.getLastRowNum();
    final int firstColNum = dataArea.getFirstColumnNum();
    final int lastColNum = dataArea.getLastColumnNum();
    // Keyed by the sheet's absolute "row:col" of each region's top-left cell, the same form of key
    // the cell loop builds.
    final Map<String, CellRangeAddress> mergeMap = createMergeMap(sheet);
    List<List<CellData>> xlsTable = new ArrayList<>();
    // 上の罫線の処理するため、上のセルの下の罫線を保持しておく。
    final BorderStyle[] preBorderBottoms = new BorderStyle[lastColNum - firstColNum + 1];
    final TableDataService tbDataService = itemService.getTableDataService();
    for (int rowIndex=firstRowNum; rowIndex<lastRowNum+1; rowIndex++) {
      // Rows that were never written come back null. Creating one here changes only the loaded
      // workbook and keeps every table row the full range wide.
      Row row = sheet.getRow(rowIndex);
      if (row == null) {
        // 当該行でセルがすべて空白だと下の nullチェック が動作しないのでnullをチェックして行を作成する。
        // column size も正しく取得できなくなるのでここで行を作成する。
        row = sheet.createRow(rowIndex); 
      }
      final ArrayList<CellData> cells = new ArrayList<>();
      xlsTable.add(cells);
      // Set once any cell in the row wraps its text, and kept for the whole row.
      boolean autoGrow = false;
      // 左の罫線の処理するため、左のセルの右の罫線を保持しておく。
      BorderStyle preBorderRight = BorderStyle.NONE; 
      for (int colIndex=firstColNum; colIndex<lastColNum+1; colIndex++) {
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
          cell = row.createCell(colIndex);
        }
        final CellData cellData;
        final String topLeft = cell.getRowIndex() + ":" + cell.getColumnIndex();
        final CellData.MergedType mergedType = mergeBlanks.get(topLeft);
        // Continuation cells of a region get empty text and their merge type; other cells read
        // their text and spans. A region over sheet rows 2–3 and columns 1–3 gives the cell at
        // "2:1" rowSpan 2 and columnSpan 3.
        if (mergedType != null) {
          cellData = new CellData("");
          cellData.setMerged(mergedType);
        } else {
          int rSpan = 1;
          int cSpan = 1;
          CellRangeAddress mergeInfo = mergeMap.get(topLeft);
          if (mergeInfo != null) {
            rSpan = mergeInfo.getLastRow()-mergeInfo.getFirstRow() + 1;
            cSpan = mergeInfo.getLastColumn()-mergeInfo.getFirstColumn() + 1;
          }
          final String text = getText(cell, dataMap, dataSv);
          cellData = new CellData(text);
          cellData.setColumnSpan(cSpan);
          cellData.setRowSpan(rSpan);
        }
        
        CellStyle cellSty = cell.getCellStyle();
        if (!autoGrow && cellSty.getWrapText()) {
          autoGrow = true;
        }
        // VerticalAlignment
        VerticalAlignment va = cellSty.getVerticalAlignment();
        if (va == VerticalAlignment.TOP) {
          cellData.setVerticalJustification(CellData.VerticalJustification.TopAlign);
        } else if (va == VerticalAlignment.CENTER) {
          cellData.setVerticalJustification(CellData.VerticalJustification.CenterAlign);
        } else if (va == VerticalAlignment.BOTTOM) {
          cellData.setVerticalJustification(CellData.VerticalJustification.BottomAlign);
        } else {
          cellData.setVerticalJustification(CellData.VerticalJustification.JustifyAlign);
        }
        // 背景色
        cellData.setFillColor(getFillColor(cellSty));
        // 枠線
        BorderStyle borderTop = cellSty.getBorderTop();
        BorderStyle borderBottom = cellSty.getBorderBottom();
        BorderStyle borderLeft = cellSty.getBorderLeft();
        BorderStyle borderRight = cellSty.getBorderRight();
        final int dtColIndex = colIndex-firstColNum;
        // 上
        borderTop = compareForceBorder(preBorderBottoms[dtColIndex], borderTop);
        Border bt = tbDataService.getBorder(borderTop);
        short[] tc = hxUtil.getTopBorderColor(cellSty);
        // 左
        borderLeft = compareForceBorder(preBorderRight, borderLeft);
        Border bl = tbDataService.getBorder(borderLeft);
        short[] lc = hxUtil.getLeftBorderColor(cellSty);
        // 下
        Border bb = tbDataService.getBorder(borderBottom);
        short[] bc = hxUtil.getBottomBorderColor(cellSty);
        // 右
        Border br = tbDataService.getBorder(borderRight);
        short[] rc = hxUtil.getRightBorderColor(cellSty);
        // セット
        cellData.setTopBorder(bt);
        cellData.setLeftBorder(bl);
        cellData.setBottomBorder(bb);
        cellData.setRightBorder(br);
        cellData.setTopBorderColor(tc);
        cellData.setLeftBorderColor(lc);
        cellData.setBottomBorderColor(bc);
        cellData.setRightBorderColor(rc);
        
        // 作業用に使用。次のセルへ
        preBorderRight = borderRight;
        preBorderBottoms[dtColIndex] = borderBottom;
        
        // セルの横方向の文字の配置
        HorizontalAlignment alignment = cellSty.getAlignment();
        short indent = cellSty.getIndention();
        // GENERAL alignment depends on content: vertical text (rotation 255) is centred, numeric
        // and formula cells are right-justified, and everything else is left-justified. An indent
        // is kept only for LEFT, RIGHT and the final fallback branch.
        if (alignment == HorizontalAlignment.GENERAL) {
          CellType cellType = cell.getCellType();
          if (cellSty.getRotation() == 255) {
            cellData.setJustification(CellData.Justification.CenterAlign);
          } else if (cellType == CellType.NUMERIC || cellType == CellType.FORMULA) {
            cellData.setJustification(CellData.Justification.RightJustified);
          } else {
            cellData.setJustification(CellData.Justification.LeftJustified);
          }
        } else if (alignment == HorizontalAlignment.LEFT) {
          cellData.setJustification(CellData.Justification.LeftJustified);
          if (0 < indent) {
            cellData.setIndent(indent);
          }
        } else if (alignment == HorizontalAlignment.CENTER) {
          cellData.setJustification(CellData.Justification.CenterAlign);
        } else if (alignment == HorizontalAlignment.RIGHT) {
          cellData.setJustification(CellData.Justification.RightJustified);
          if (0 < indent) {
            cellData.setIndent(indent);
          }
        } else if (alignment == HorizontalAlignment.FILL) {
          cellData.setJustification(CellData.Justification.FullyJustified);
        } else if (alignment == HorizontalAlignment.JUSTIFY) {
          cellData.setJustification(CellData.Justification.FullyJustified);
        } else if (alignment == HorizontalAlignment.CENTER_SELECTION) {
          cellData.setJustification(CellData.Justification.FullyJustified);
        } else {
          cellData.setJustification(CellData.Justification.FullyJustified);
          if (0 < indent) {
            cellData.setIndent(indent);
          }
        }
        // 縦組み文字の場合
        if (cellSty.getRotation() == 255) {
          cellData.setWritingDirection(false);
          CellData.VerticalJustification vJustification = cellData.getVerticalJustification();
          CellData.Justification justification = cellData.getJustification();
          // 元の Justification を vJustification へ
          if (justification == CellData.Justification.RightJustified) {
            cellData.setVerticalJustification(CellData.VerticalJustification.TopAlign);
          } else if (justification == CellData.Justification.LeftJustified) {
            cellData.setVerticalJustification(CellData.VerticalJustification.BottomAlign);
          } else {
            cellData.setVerticalJustification(CellData.VerticalJustification.CenterAlign);
          }
          // 元の vJustification を Justification へ
          if (vJustification == CellData.VerticalJustification.TopAlign) {
            cellData.setJustification(CellData.Justification.LeftJustified);
          } else if (vJustification == CellData.VerticalJustification.BottomAlign) {
            cellData.setJustification(CellData.Justification.RightJustified);
          } else {
            cellData.setJustification(CellData.Justification.CenterAlign);
          }
        }
        cells.add(cellData);
      }
      // 行の高さ
      rowHeights.add(row.getHeightInPoints());
      rowAutoGrows.add(autoGrow);
    }
    sheet.setDefaultColumnWidth(9); // 生成されたシートの列幅初期化
    final ArrayList<Double> cws = new ArrayList<>();
    for (int i=firstColNum; i<lastColNum+1; i++) { // 列幅を取得
      // getColumnWidth では列のセルの文字数、マージンの一部を取得
      final double columnWidth = sheet.getColumnWidth(i)/256.0 - 0.625;
      // 列幅を px に換算する補正
      final double columnPx = (columnWidth / 0.125) + 5;
      if (sheet.isColumnHidden(i)) {
        cws.add(0.0);
      } else {
        final double width = columnPx * 0.65;
        cws.add(width); // px->pt は 0.75 が正しいが 0.65 を使用する
      }
    }
    columnWidths = cws;
    // Trimming runs only when dataArea.isAuto() holds. A row or column goes only if every cell in
    // it is empty, not merged, and has no border on the outer edge.
    // 表の先頭行・先頭列のシート上の位置（上端・左端の削除で1つずれる）
    int tableFirstRowNum = firstRowNum;
    int tableFirstColNum = firstColNum;
    if (dataArea.isAuto()) {
      // 最上行のセルが空ならば且つ下向きの罫線も無ければ、行を削除する。
      if (isRowRemoveOk(xlsTable, 0)) {
        xlsTable = removeRow(xlsTable, 0);
        tableFirstRowNum++;
      }
      // The last index is read after a possible top-row removal, and the last row is removed only
      // while more than one row remains.
      int lastIndex = xlsTable.size() - 1;
      // 最終行も同様。ただし、行が一つの場合は削除しない。
      if (isRowRemoveOk(xlsTable, lastIndex)) {
        if (1<xlsTable.size()) {
          xlsTable = removeRow(xlsTable, lastIndex);
        }
      }
      // 左列も同様。
      if (isColumnRemoveOk(xlsTable, 0)) {
        xlsTable = removeColumn(xlsTable, 0);
        tableFirstColNum++;
      }
      // 右列も同様。
      int lastColIndex = xlsTable.get(0).size() - 1;
      if (isColumnRemoveOk(xlsTable, lastColIndex)) {
        xlsTable = removeColumn(xlsTable, lastColIndex);
      }
    }
    /******************************************
     * マージセルの右下の罫線情報を左上セルへ移す処理
     ******************************************/
    final int rSize = xlsTable.size();
    final int cSize = xlsTable.get(0).size();
    final Set<String> tlSet = mergeMap.keySet();
    for (String tl : tlSet) {
      CellRangeAddress mergeInfo = mergeMap.get(tl);
      final int firstRow = mergeInfo.getFirstRow() - tableFirstRowNum;
      final int firstCol = mergeInfo.getFirstColumn() - tableFirstColNum;
      final int lastRow = mergeInfo.getLastRow() - tableFirstRowNum;
      final int lastCol = mergeInfo.getLastColumn() - tableFirstColNum;
      if (firstRow < 0 || firstCol < 0) continue; // 範囲を超えた場合
      if (rSize <= firstRow || cSize <= firstCol) continue; // 範囲を超えた場合
      if (rSize <= lastRow || cSize <= lastCol) continue; // 範囲を超えた場合
      CellData tlCellData = xlsTable.get(firstRow).get(firstCol);
      CellData brCellData = xlsTable.get(lastRow).get(lastCol);
      tlCellData.setBottomBorder(brCellData.getBottomBorder());
      tlCellData.setRightBorder(brCellData.getRightBorder());
      tlCellData.setBottomBorderColor(brCellData.getBottomBorderColor());
      tlCellData.setRightBorderColor(brCellData.getRightBorderColor());
      // When the region is not at column 0, the left neighbours of its rows below the first
      // receive the top-left cell's left border as their right border, so that edge runs the full
      // height of the region.
      if (0 < firstCol) {
        final Border leftBorder = tlCellData.getLeftBorder();
        final short[] leftBorderColor = tlCellData.getLeftBorderColor();
        // セル結合した左隣に垂直方向の罫線を構成
        for (int i=firstRow+1; i<lastRow+1; i++) {
          final CellData cellData = xlsTable.get(i).get(firstCol-1);
          cellData.setRightBorder(leftBorder);
          cellData.setRightBorderColor(leftBorderColor);
        }
      }
    }
    
    return xlsTable;
  }
  
  /**
   * マージセルリストを作成する。
   * @param sheet ワークシート
   * @return マージセルリスト
   */
  private Map<String, CellRangeAddress> createMergeMap(Sheet sheet) {
    // Regions that share a top-left key are combined: the later region is stretched to the larger
    // last row and last column of the two and replaces the earlier entry.
    final Map<String, CellRangeAddress> mergeMap = new HashMap<>();
    int mergedNums = sheet.getNumMergedRegions();
    for (int i=0; i<mergedNums; i++) {
      CellRangeAddress mergedRegion = sheet.getMergedRegion(i);
      final int rfIndex = mergedRegion.getFirstRow();
      final int cfIndex = mergedRegion.getFirstColumn();
      final String topLeft = rfIndex + ":" + cfIndex;
      final CellRangeAddress ra = mergeMap.get(topLeft);
      if (ra != null) {
        final int lastColumn = Math.max(ra.getLastColumn(), mergedRegion.getLastColumn());
        final int lastRow = Math.max(ra.getLastRow(), mergedRegion.getLastRow());
        mergedRegion.setLastColumn(lastColumn);
        mergedRegion.setLastRow(lastRow);
      }
      mergeMap.put(topLeft, mergedRegion);
    }
    return mergeMap;
  }
  
  /**
   * 結合セルの空白セルリストを作成する。
   * @param sheet ワークシート
   * @return 結合セルの空白セルリスト
   */
  private HashMap<String, CellData.MergedType> createMergeBlanks(Sheet sheet) {
    // Every cell of every region is keyed by "row:col". The first column of each region row is
    // marked ROW and the rest COLUMN, then the top-left key is removed. For rows 1–2 and columns
    // 0–1, this leaves "1:1" COLUMN, "2:0" ROW and "2:1" COLUMN.
    HashMap<String, CellData.MergedType> blanks = new HashMap<>();
    int mergedNums = sheet.getNumMergedRegions();
    for (int i=0; i<mergedNums; i++) {
      CellRangeAddress mergedRegion = sheet.getMergedRegion(i);
      final int rfIndex = mergedRegion.getFirstRow();
      final int cfIndex = mergedRegion.getFirstColumn();
      final int rlIndex = mergedRegion.getLastRow() + 1;
      final int clIndex = mergedRegion.getLastColumn() + 1;
      for (int j=rfIndex; j< rlIndex; j++) {
        CellData.MergedType mt = CellData.MergedType.ROW;
        for (int k=cfIndex; k<clIndex; k++) {
          blanks.put(j+":"+k, mt);
          mt = CellData.MergedType.COLUMN;
        }
      }
      // 左最上のセルは空白よりも実際の内容を優先
      blanks.remove(rfIndex+":"+cfIndex);
    }
    return blanks;
  }
  
  /**
   * セルの内容を文字列にして返す。
   * @param cell セル
   * @param dataMap データマップ
   * @param dataSv データサービス
   */
  private String getText(Cell cell, Map<String, String> dataMap,
          DataService dataSv) {
    // The result starts with a cstyle tag named after the cell's font, followed by the converted
    // value. Blank, error and empty-string cells return "" with no tag, and any other cell type
    // returns the bare tag. The formula evaluator is created anew on each call.
    final Workbook wb = cell.getSheet().getWorkbook();
    final CreationHelper creationHelper = wb.getCreationHelper();
    final FormulaEvaluator formulaEvaluator = 
        creationHelper.createFormulaEvaluator();
    final CellStyle cellSty = cell.getCellStyle();
    final Font font = wb.getFontAt(cellSty.getFontIndex());
    final String firstCharStyleName = createCharStyleName(font);
    final StringBuilder s = new StringBuilder();
    s.append("<cstyle:_XLS_")
        .append(firstCharStyleName)
        .append(">");
    switch(cell.getCellType()) {
      case BOOLEAN: // bool 値
        // Booleans become "TRUE" or "FALSE" before conversion.
        String boolValue = String.valueOf(cell.getBooleanCellValue()).toUpperCase();
        boolValue = itemService.convertText(boolValue, dataMap, dataSv);
        s.append(boolValue);
        break;
      case NUMERIC: // 数値
        // A trailing "_ " is cut and a leading "$" becomes a backslash, so "$1,200_ " turns into
        // "\1,200".
        String value = dataFormat.formatCellValue(cell);
        // 末尾の "_ " を取り除く
        if (value.endsWith("_ ")) {
          value = value.substring(0, value.length()-2);
        }
        // 先頭の$を\に置き換える
        if (value.startsWith("$")) {
          value =  "\\" + value.substring(1);
        }
        value = itemService.convertText(value, dataMap, dataSv);
        s.append(value); 
        break;
      case FORMULA: // 計算式
        // Evaluating through the formatter shows the formula's computed result, not its source
        // text.
        String fValue = dataFormat.getDataFormatter().formatCellValue(cell, formulaEvaluator);
        fValue = itemService.convertText(fValue, dataMap, dataSv);
        s.append(fValue);
        break;
      case STRING: // 文字列
        String text = cell.getStringCellValue();
        if (text.equals("")) return "";
        // Line breaks become carriage returns before conversion.
        text = text.replace("\n", "\r"); // 改行コードを置換する
        String cvText = itemService.convertText(text, dataMap, dataSv);
        final RichTextString rts = cell.getRichStringCellValue();
        // When the string has formatting runs, a counter steps through the characters and inserts
        // each run's tag just before the character where that run starts. Tag tokens pass through
        // without moving the counter, each special-character token moves it by one, and plain text
        // moves it once per character after removeEscYen. Runs at 0 and 3 over "abcdef" give
        // "<tag0>abc<tag3>def".
        final TagIndexManager tagIndexMgr = createTagIndexManager(rts);
        if (tagIndexMgr.isEmpty()) {
          s.append(cvText);
        } else {  // 行内スタイルを含む場合
          // 予約文字を回避しながら1文字ごとにトークンに
          TagTextTokenizer tt = new TagTextTokenizer(cvText);
          StringBuilder sb = new StringBuilder();
          int cIdx = 0;
          while(tt.hasNext()) {
            String txRange = tt.next();
            if (TagTextContent.isTag(txRange)) { // タグの場合
              sb.append(txRange);
            } else if (TagTextContent.isSpecialChar(txRange)) {
              String tag = tagIndexMgr.getTag(cIdx);
              if (!tag.equals("")) {
                sb.append(tag);
              }
              sb.append(txRange);
              cIdx++;
            } else {
              final String tx = StringUtil.removeEscYen(txRange);
              for (int i=0; i<tx.length(); i++) {
                String tag = tagIndexMgr.getTag(cIdx);
                if (!tag.equals("")) {
                  sb.append(tag);
                }
                sb.append(tx.charAt(i));
                cIdx++;
              }
            }
          }
          s.append(sb);
        }
        break;
      case BLANK: // 空白
        return "";
      case ERROR: // エラー
        return "";
      default:
        break;
    }
    return s.toString();
  }
  
  /**
   * TagIndexManagerを生成して返す
   * @param rts リッチテキスト
   * @return TagIndexManagerを生成して返す
   */
  private TagIndexManager createTagIndexManager(RichTextString rts) {
    // The HSSF or XSSF rich text is wrapped through hxUtil so both kinds are read alike, and one
    // TagIndex is added per run, in run order.
    final RichTextStringEx richText = hxUtil.createRichTextString(rts);
    final int richTextNum = richText.numFormattingRuns();
    final TagIndexManager tiManager = new TagIndexManager();
    for (int k=0; k<richTextNum; k++) {
      final int fIndex = richText.getIndexOfFormattingRun(k);
      final Font inlineFont = richText.getFontOfFormattingRun(k);
      final String charStyleName = createCharStyleName(inlineFont);
      String tag = "<cstyle:_XLS_" + charStyleName + ">";
      tiManager.add(new TagIndex(fIndex, tag));
    }
    return tiManager;
  }
  
  /**
   * 背景色を返す。
   * @param cellSty セルスタイル
   * @return 背景色
   */
  private short[] getFillColor(CellStyle cellSty) {
    // NO_FILL gives null, meaning no background; any other pattern takes its colour from hxUtil.
    FillPatternType fillPatt = cellSty.getFillPattern();
    if (fillPatt == FillPatternType.NO_FILL) {
      return null;
    }
    return hxUtil.getFillColor(cellSty);
  }
  
  /**
   * 文字スタイル用の文字列を生成して返す
   * @param font フォント
   * @return 文字スタイル用の文字列
   */
  private String createCharStyleName(Font font) {
    // The name is built from the font name, bold and italic markers, size in points, RGB when the
    // colour is not a default one, underline, strikeout and super- or subscript markers. A bold
    // 11-point font named "Serif" whose colour comes back as 255, 0, 0 yields "Serif_太字_11_R=255
    // G=0 B=0".
    final StringBuilder sb = new StringBuilder(font.getFontName());
    if (font.getBold()) {
      sb.append("_太字");
    }
    if (font.getItalic()) {
      sb.append("_斜体");
    }
    sb.append("_").append(font.getFontHeightInPoints());
    short[] rgb = getFontRGB(font);
    if (rgb != null) {
      sb.append("_R=").append(rgb[0]);
      sb.append(" G=").append(rgb[1]);
      sb.append(" B=").append(rgb[2]);
    }
    byte underline = font.getUnderline();
    // POI underline codes: 1 and 33 are single and single accounting, 2 and 34 are double and
    // double accounting; other codes add no marker.
    if (underline == 1 || underline == 33) {
      sb.append("_下線");
    } else if (underline == 2 || underline == 34) {
      sb.append("_二重下線");
    }
    if (font.getStrikeout()) {
      sb.append("_取り消し線");
    }
    // POI type offsets: 1 is superscript and 2 is subscript.
    if (font.getTypeOffset() == 1) {
      sb.append("_上付き");
    } else if (font.getTypeOffset() == 2) {
      sb.append("_下付き");
    }
    return sb.toString();
  }
  
  /**
   * The normal, automatic and black indices return null so default-coloured text adds no colour
   * suffix; other indices take their RGB from hxUtil.
   */
  private short[] getFontRGB(Font font) {
    short color = font.getColor();
    if (color == Font.COLOR_NORMAL ||
            color == IndexedColors.AUTOMATIC.getIndex() || 
            color == IndexedColors.BLACK.getIndex()) {
      return null;
    }
    return hxUtil.getFontColor(font);
  }
  
  /**
   * Pairs the character index where a formatting run starts with the cstyle tag for that run's
   * font.
   */
  private class TagIndex {
    private final int index;
    private final String tag;
    public TagIndex(int index, String tag) {
      this.index = index;
      this.tag = tag;
    }

    public int getIndex() {
      return index;
    }

    public String getTag() {
      return tag;
    }
    
  }
  
  /**
   * 行内スタイルタグと文字列のインデックスを結び付けて格納するオブジェクト
   */
  private class TagIndexManager {
    private final List<TagIndex> list = new ArrayList<>();

    void add(TagIndex tagIdx) {
      list.add(tagIdx);
    }
    
    boolean isEmpty() {
      return list.isEmpty();
    }
    /**
     * 文字列のインデックスをチェックして必要なら対応するタグを配列から取り除いて返す
     * @param charIdx 文字列のインデックス
     * @return 対応するタグ、無ければ空文字
     */
    String getTag(int charIdx) {
      // Only the head entry is checked, and it is removed when it matches. Callers must therefore
      // ask with rising indices that hit each run start exactly; on an empty list or a mismatch
      // the result is "".
      if(list.isEmpty()) {
        return "";
      } else {
        final TagIndex firstItem = list.get(0);
        if (firstItem.getIndex() == charIdx) {
          list.remove(0);
          return firstItem.getTag();
        }
      }
      return "";
    }
  }
  
  /**
   * Standalone check that opens a workbook at a fixed path and prints the font of the cell at row
   * 0, column 1, then each formatting run's start index and font name. The cast to
   * XSSFRichTextString limits it to .xlsx files.
   */
  public static void main(String[] args) throws IOException {
    final Workbook wb;
    try (InputStream fs = Files.newInputStream(Paths.get("/users/sampleuser/desktop/RichTEST.xlsx"))) {
      wb = WorkbookFactory.create(fs);
    }
    final Sheet sheet = wb.getSheetAt(0);
    final Row row = sheet.getRow(0);
    final Cell cell = row.getCell(1);
    int fontIndex = cell.getCellStyle().getFontIndex();
    String fontName = wb.getFontAt(fontIndex).getFontName();
    System.out.println("CELL FONT:" + fontName);
    final RichTextString richString = cell.getRichStringCellValue();
    for (int i=0; i<richString.numFormattingRuns(); i++) {
      final int idx = richString.getIndexOfFormattingRun(i);
      System.out.println(idx);
      XSSFRichTextString xrt = (XSSFRichTextString) richString;
      System.out.println(xrt.getFontAtIndex(idx).getFontName());
    }
  }
}
