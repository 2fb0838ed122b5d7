/*
 * Fills a template table element in an XML document with tabular data taken from inline tag text,
 * a CSV/TXT/TSV file or a spreadsheet workbook. setData picks a TableData reader and sizes the
 * shared rows grid, either from the template's count attributes or from each Cell's Name and
 * spans. It then attaches the Row elements, detaches every Cell element into that grid and splits
 * merged cells into single cells. setTableData grows or shrinks the grid around one variable row
 * and one variable column, then writes spans, styles, borders and text per cell and re-appends the
 * cells in row-major order. Because each step reads the grid the previous one built, the call
 * order in setData and setTableData must be kept.
 */
package net.dallefen.linkcubeformatter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.tabledata.Border;
import net.dallefen.linkcubeformatter.tabledata.CellData;
import net.dallefen.linkcubeformatter.tabledata.CsvTable;
import net.dallefen.linkcubeformatter.tabledata.TableData;
import net.dallefen.linkcubeformatter.tabledata.TagTable;
import net.dallefen.linkcubeformatter.tabledata.XlsTable;
import net.dallefen.linkcubeformatter.util.RootChildren;
import net.dallefen.stringutils.StringReplacer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An instance wraps one table element; its rows grid is null until setData builds it, so the
 * getTemplate row and column counts can only be read after that point.
 */
public class Table {

    private final Element element;
    /**
     * Prefix for every paragraph and cell style name built here and for renamed _XLS_ character
     * styles, so styles from different items do not collide.
     */
    private final String itemName;
    /**
     * Grid indexed as rows.get(row).get(column), each Row holding the Row element and the Cell
     * elements of one table row; rebuilt on every setData call.
     */
    private ArrayList<Row> rows;

    public Table(Element element) {
        this.element = element;
        // The Java literal "\\%3a" is a backslash followed by %3a, so escaped separators become a
        // literal colon and only unescaped %3a sequences remain as separators; e.g.
        // "Group%3aPrice\%3aList" yields "Price:List".
        String tbStyle = element.getAttribute("AppliedTableStyle").replace("\\%3a", ":");
        int lastIndex = tbStyle.lastIndexOf("%3a");
        // Everything after the last unescaped separator becomes the item name.
        itemName = tbStyle.substring(lastIndex + 3);
    }

    // Cell要素のNameとSpanから最大の列・行indexを求め、Rowリストを初期化する
    private void initTableList() {
        // rc and cc track the largest row and column index covered by any cell, spans included.
        int rc = 0;
        int cc = 0;
        NodeList ndList = this.element.getChildNodes();
        for (int i = 0; i < ndList.getLength(); i++) {
            Node nd = ndList.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("Cell")) {
                Element cellNd = (Element) nd;
                int colPosition, rowPosition;
                int colSpan = 1, rowSpan = 1;
                String name = cellNd.getAttribute("Name");
                int index = name.indexOf(':');
                // Name has the form "column:row", column first; a Name without a colon or with
                // non-numeric parts throws here.
                colPosition = Integer.parseInt(name.substring(0, index));
                rowPosition = Integer.parseInt(name.substring(index + 1));
                String cs = cellNd.getAttribute("ColumnSpan");
                if (!cs.equals("")) {
                    colSpan = Integer.parseInt(cs);
                }
                String rs = cellNd.getAttribute("RowSpan");
                if (!rs.equals("")) {
                    rowSpan = Integer.parseInt(rs);
                }
                // 結合セルの終端index
                int cm = colPosition + colSpan - 1;
                int rm = rowPosition + rowSpan - 1;
                // Example: Name "2:3" with ColumnSpan 2 gives cm = 3 and rm = 3, so the grid needs
                // at least 4 columns and 4 rows.
                if (cc < cm) {
                    cc = cm;
                }
                if (rc < rm) {
                    rc = rm;
                }
            }
        }
        // cc,rcに最大indexが入っているので+1
        cc++;
        rc++;
        // With no Cell children both counts stay 0 and become 1, giving a 1x1 grid.
        initTableList(cc, rc);
    }

    // テーブルの列数行数を指定して、Rowリストを初期化する
    private void initTableList(int cCount, int rCount) {
        // Each Row is created with the column count so every row starts with the same width.
        ArrayList<Row> list = new ArrayList<>();
        for (int i = 0; i < rCount; i++) {
            Row row = new Row(cCount);
            list.add(row);
        }
        this.rows = list;
    }

    // Row要素のとき
    // Row要素に入っているNameのnumber番目のrowsのRowに
    // 対象Row要素をセットする
    // Cell要素のときは処理終了
    private void setRowElement() {
        // The child list is read live from the table element, so Row elements must come before the
        // first Cell to be picked up.
        NodeList ndList = this.element.getChildNodes();
        for (int i = 0; i < ndList.getLength(); i++) {
            Node nd = ndList.item(i);
            String name = nd.getNodeName();
            if (name.equals("Row")) {
                Element rowNode = (Element) nd;
                // Row Name is the zero-based row index; a Name beyond the grid size throws
                // IndexOutOfBoundsException.
                int rowIndex = Integer.parseInt(rowNode.getAttribute("Name"));
                rows.get(rowIndex).setRowNode(rowNode);
            } else if (name.equals("Cell")) {
                return;
            }
        }
    }

    // 不要な属性と子要素を削除し、空の段落・文字スタイル範囲を追加する
    private void clearCellAttr(Element cellNd) {
        // Self, Name, RowSpan, ColumnSpan以外の属性を削除する
        NamedNodeMap attrs = cellNd.getAttributes();
        // The attribute map is live, so iterating from the end keeps removals from shifting items
        // that have not been visited yet.
        for (int i = attrs.getLength() - 1; -1 < i; i--) {
            Node attr = attrs.item(i);
            String name = attr.getNodeName();
            if (!name.equals("Self")
                    && !name.equals("Name")
                    && !name.equals("RowSpan")
                    && !name.equals("ColumnSpan")) {
                // Self, Name and the spans survive because setCellElement still parses Name and
                // the spans right after this call.
                cellNd.removeAttribute(name);
            }
        }
        // 子要素を削除する
        NodeList nodes = cellNd.getChildNodes();
        // Same backward walk as above; text and other non-element children are kept and only
        // element children go.
        for (int i = nodes.getLength() - 1; -1 < i; i--) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                cellNd.removeChild(node);
            }
        }
        Document doc = cellNd.getOwnerDocument();
        Element paraNode = doc.createElement("ParagraphStyleRange");
        paraNode.setAttribute("AppliedParagraphStyle", "ParagraphStyle/$ID/NormalParagraphStyle");
        Element charNode = doc.createElement("CharacterStyleRange");
        charNode.setAttribute("AppliedCharacterStyle", "CharacterStyle/$ID/[No character style]");
        // appendChild returns the appended paragraph range, so the character range ends up nested
        // inside it.
        cellNd.appendChild(paraNode).appendChild(charNode);
    }

    // Cell要素をrowsの該当位置にセットしてテーブル要素から外す
    // 結合セルは展開する
    private void setCellElement(boolean attrClear) {
        // This NodeList is live, so removing a Cell shortens it; that is why the index is stepped
        // back below.
        NodeList ndList = this.element.getChildNodes();
        for (int i = 0; i < ndList.getLength(); i++) {
            Node nd = ndList.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("Cell")) {
                Element cellNd = (Element) nd;

                // xlsのとき属性は消す
                if (attrClear) {
                    // Clearing runs before the Name and span parsing, which is fine because those
                    // attributes are kept by clearCellAttr.
                    clearCellAttr(cellNd);
                }

                int colPosition, rowPosition;
                int colSpan = 1, rowSpan = 1;
                String name = cellNd.getAttribute("Name");
                int index = name.indexOf(':');
                colPosition = Integer.parseInt(name.substring(0, index));
                rowPosition = Integer.parseInt(name.substring(index + 1));
                String cs = cellNd.getAttribute("ColumnSpan");
                if (!cs.equals("")) {
                    colSpan = Integer.parseInt(cs);
                }
                String rs = cellNd.getAttribute("RowSpan");
                if (!rs.equals("")) {
                    rowSpan = Integer.parseInt(rs);
                }
                // The cell is stored before unmergeCell runs, because unmergeCell reads the origin
                // cell back out of the grid.
                Row row = rows.get(rowPosition);
                row.set(colPosition, cellNd);
                // Detached cells stay out of the tree until setTableData re-appends them in
                // row-major order.
                this.element.removeChild(cellNd);
                // 子ノードリストは削除で詰まるので同じindexを再確認する
                i--;

                if (1 < colSpan || 1 < rowSpan) {
                    unmergeCell(colPosition, rowPosition, colSpan, rowSpan);
                }
            }
        }
    }

    // 結合セルを解除して全セルに展開する、属性のRowSpanとColumnSpanを1に変更する
    private void unmergeCell(int colPosition, int rowPosition, int colSpan, int rowSpan) {
        // 結合元のセル要素
        Element cellNd = rows.get(rowPosition).get(colPosition);
        // Spans are reset before cloning so every clone also carries 1 and 1.
        cellNd.setAttribute("ColumnSpan", "1");
        cellNd.setAttribute("RowSpan", "1");
        for (int i = 0; i < rowSpan; i++) {
            for (int j = 0; j < colSpan; j++) {
                if (i == 0 && j == 0) {
                    continue;
                }
                // Example: a 2x2 merge at 1:0 keeps the origin and adds deep clones named 2:0, 1:1
                // and 2:1; the clones are not in the tree until setTableData appends them.
                Element cloneNode = (Element) cellNd.cloneNode(true);
                int cp = colPosition + j;
                int rp = rowPosition + i;
                cloneNode.setAttribute("Name", cp + ":" + rp);
                rows.get(rp).set(cp, cloneNode);
            }
        }
    }

    // テンプレートテーブルの行数を得る
    public int getTemplateRowCount() {
        // Also used after resizing, where it then equals the data row count.
        return rows.size();
    }

    // テンプレートテーブルの列数を得る
    public int getTemplateColumnCount() {
        // Reads the first row's width, so it relies on the grid having at least one row.
        return rows.get(0).size();
    }

    // ヘッダー行数を得る
    public int getTemplateHeaderRowCount() {
        int headerRowCount = 0;
        // A missing attribute counts as 0 header rows; a non-numeric value throws
        // NumberFormatException.
        String hrc = this.element.getAttribute("HeaderRowCount");
        if (!hrc.equals("")) {
            headerRowCount = Integer.parseInt(hrc);
        }
        return headerRowCount;
    }

    // フッター行数を得る
    public int getTemplateFooterRowCount() {
        int footerRowCount = 0;
        // Same rule as the header count: absent means 0 footer rows.
        String frc = this.element.getAttribute("FooterRowCount");
        if (!frc.equals("")) {
            footerRowCount = Integer.parseInt(frc);
        }
        return footerRowCount;
    }

    // データの行数に合わせてBodyRowCountを設定し、
    // 可変行を複製・削除して行のName属性を振り直す
    private void setBodyRowInfo(TableData tbData, TableDataService service) {
        // Example: 10 data rows with 1 header and 1 footer row give BodyRowCount 8; data with only
        // header and footer rows still gets a body of 1.
        int dataRowCount = tbData.getRowCount();
        // headerとfooterを引いて1行以上に
        int bodyRowCount = dataRowCount - getTemplateHeaderRowCount() - getTemplateFooterRowCount();
        if (bodyRowCount < 1) {
            bodyRowCount = 1;
        }
        this.element.setAttribute("BodyRowCount", String.valueOf(bodyRowCount));
        int tempRowCount = getTemplateRowCount();
        // データの行数 - テンプレートの行数
        int c = (dataRowCount - tempRowCount);
        // 行を増やすとき
        if (0 < c) {
            // Every clone is inserted at vRowIndex + 1, so all new rows sit directly after the
            // variable row and the rows after them shift down together.
            int vRowIndex = getVariableRowIndex(tempRowCount, service);
            Row srcRow = rows.get(vRowIndex);
            for (int i = 0; i < c; i++) {
                Row newRow = srcRow.createClone();
                rows.add(vRowIndex + 1, newRow);
            }
            // Only rows from the variable row onward change position, so only those need their
            // Name renumbered.
            for (int i = vRowIndex; i < rows.size(); i++) {
                Row row = rows.get(i);
                row.setNameByRowIndex(i);
            }
            // 行を減らすとき
        } else if (c < 0) {
            c = c * -1;
            // Rows to delete start at the variable row; if that window would run past the template
            // end, it is shifted up by the overflow so it still removes c rows.
            int vRowIndex = getVariableRowIndex(tempRowCount, service);
            int startIndex = vRowIndex;
            int endIndex = vRowIndex + c;
            int sa = endIndex - tempRowCount;
            if (0 < sa) {
                // Example: 5 template rows, 3 data rows, variable row number 5: vRowIndex 4,
                // endIndex 6, sa 1, so rows 3 and 4 are removed.
                startIndex -= sa;
                endIndex -= sa;
            }
            // Deleting from the back keeps the indices of rows still to be deleted unchanged.
            for (int i = endIndex - 1; startIndex <= i; i--) {
                Row row = rows.get(i);
                row.remove();
                rows.remove(i);
            }
            for (int i = startIndex; i < rows.size(); i++) {
                Row row = rows.get(i);
                row.setNameByRowIndex(i);
            }
        }
        // After the resize, rows.size() equals dataRowCount, so rows.get(i) stays in range for
        // this loop.
        if (service.isUseXlsRowHeight()) {
            for (int i = 0; i < dataRowCount; i++) {
                float rowHeight = tbData.getRowHeight(i);
                // -1のときは以降を設定しない
                if (rowHeight == -1) {
                    // Returning here ends the whole method, but this is its last step, so only the
                    // remaining row heights are skipped.
                    return;
                }
                String value = String.valueOf(rowHeight);
                Row row = rows.get(i);
                Element rowNode = row.getRowNode();
                // 可変の時
                if (tbData.isAutoGrowRow(i)) {
                    // Auto-growing rows get a small fixed height with no minimum or AutoGrow lock,
                    // letting the row grow with its content.
                    rowNode.setAttribute("SingleRowHeight", "3");
                    rowNode.removeAttribute("MinimumHeight");
                    rowNode.removeAttribute("AutoGrow");
                } else {
                    rowNode.setAttribute("SingleRowHeight", value);
                    rowNode.setAttribute("MinimumHeight", value);
                    rowNode.setAttribute("AutoGrow", "false");
                }
            }
        }
    }

    // Column要素のリストを得る、Cell要素が現れたら終了
    private ArrayList<Node> getColumnNodes() {
        // Column elements are collected in child order, so list position equals the column index
        // used by the other methods.
        ArrayList<Node> columnNodes = new ArrayList<>();
        NodeList ndList = this.element.getChildNodes();
        for (int i = 0; i < ndList.getLength(); i++) {
            Node nd = ndList.item(i);
            String name = nd.getNodeName();
            if (name.equals("Column")) {
                columnNodes.add(nd);
            } else if (name.equals("Cell")) {
                return columnNodes;
            }
        }
        return columnNodes;
    }

    private double[] getColumnWidths(ArrayList<Node> columnNodes) {
        double[] wds = new double[columnNodes.size()];
        for (int i = 0; i < columnNodes.size(); i++) {
            Element colNd = (Element) columnNodes.get(i);
            // A Column without SingleColumnWidth throws NumberFormatException here.
            double cw = Double.parseDouble(colNd.getAttribute("SingleColumnWidth"));
            wds[i] = cw;
        }
        return wds;
    }

    /**
     * Called before setColumnInfo changes the columns, so the sum is the template's original
     * width.
     */
    private double calcTemplateTableWidth(ArrayList<Node> columnNodes) {
        double total = 0.0;
        for (int i = 0; i < columnNodes.size(); i++) {
            Element colNd = (Element) columnNodes.get(i);
            double cw = Double.parseDouble(colNd.getAttribute("SingleColumnWidth"));
            total += cw;
        }
        return total;
    }

    /**
     * The service number is 1-based; 0, negatives or a number beyond the column count fall back to
     * the last column. Example: 5 columns and number 2 give index 1, number 0 gives index 4.
     */
    private int getVariableColumnIndex(int colCount, TableDataService tbSv) {
        int vColNum = tbSv.getVariableColumnNumber();
        if (vColNum < 1 || colCount < vColNum) {
            vColNum = colCount;
        }
        return vColNum - 1;
    }

    /**
     * Same 1-based rule as for columns: an out-of-range number selects the last row.
     */
    private int getVariableRowIndex(int rowCount, TableDataService tbSv) {
        int vRowNum = tbSv.getVariableRowNumber();
        if (vRowNum < 1 || rowCount < vRowNum) {
            vRowNum = rowCount;
        }
        return vRowNum - 1;
    }

    private void setColumnInfo(TableData tbData, TableDataService service) {
        int dataColCount = tbData.getColumnCount();
        // ColumnCount is set first, because every branch below leaves exactly dataColCount cells
        // per row.
        this.element.setAttribute("ColumnCount", String.valueOf(dataColCount));
        ArrayList<Node> columnNodes = getColumnNodes();
        int tempColCount = getTemplateColumnCount();
        // データのカラム数 - テンプレートのカラム数
        int c = (dataColCount - tempColCount);
        // 列を増やすとき
        if (0 < c) {
            int vColIndex = getVariableColumnIndex(tempColCount, service);
            int rSize = rows.size();
            for (int i = 0; i < rSize; i++) {
                Row row = rows.get(i);
                // Each row clones its own cell at the variable column, so per-row styling of that
                // cell carries into the new columns.
                Element srcCellNd = row.get(vColIndex);
                for (int j = 0; j < c; j++) {
                    Element cloneNode = (Element) srcCellNd.cloneNode(true);
                    row.add(vColIndex + 1, cloneNode);
                }
                for (int j = vColIndex + 1; j < dataColCount; j++) {
                    // Cells to the right of the variable column are renamed "column:row" using the
                    // grid row index, which matches the row Names set by setBodyRowInfo.
                    String name = j + ":" + i;
                    Element cellNd = row.get(j);
                    cellNd.setAttribute("Name", name);
                }
            }
            if (!columnNodes.isEmpty()) {
                Node srcColNd = columnNodes.get(vColIndex);
                // Inserting before the source's next sibling places the clones directly after it;
                // when the source is the last child, a null reference makes insertBefore append.
                Node refNd = srcColNd.getNextSibling();
                for (int i = 0; i < c; i++) {
                    element.insertBefore(srcColNd.cloneNode(true), refNd);
                }
                // The list is fetched again so positions reflect the inserted clones before Names
                // are renumbered.
                columnNodes = getColumnNodes();
                for (int i = vColIndex + 1; i < columnNodes.size(); i++) {
                    Element colNd = (Element) columnNodes.get(i);
                    colNd.setAttribute("Name", String.valueOf(i));
                }
            }

            // 列を減らすとき
        } else if (c < 0) {
            c = c * -1;
            // The column window uses the same clamp as rows: it is shifted left if it would pass
            // the last template column.
            int vColIndex = getVariableColumnIndex(tempColCount, service);
            int startIndex = vColIndex;
            int endIndex = vColIndex + c;
            int sa = endIndex - tempColCount;
            if (0 < sa) {
                startIndex -= sa;
                endIndex -= sa;
            }
            int rSize = rows.size();
            for (int i = 0; i < rSize; i++) {
                Row row = rows.get(i);
                for (int j = endIndex - 1; startIndex <= j; j--) {
                    // Cells are removed from right to left so remaining indices in the window stay
                    // valid.
                    row.removeCell(j);
                }
                for (int j = startIndex; j < dataColCount; j++) {
                    String name = j + ":" + i;
                    Element cellNd = row.get(j);
                    cellNd.setAttribute("Name", name);
                }
            }
            if (!columnNodes.isEmpty()) {
                // Removing from the back keeps the indices into the stale columnNodes list valid
                // during the loop.
                for (int i = endIndex - 1; startIndex <= i; i--) {
                    Node colNd = columnNodes.get(i);
                    element.removeChild(colNd);
                }
                columnNodes = getColumnNodes();
                for (int i = startIndex; i < columnNodes.size(); i++) {
                    Element colNd = (Element) columnNodes.get(i);
                    colNd.setAttribute("Name", String.valueOf(i));
                }
            }
        }
        // 列幅のセット
        if (service.isUseXlsColumnWidth()) {
            // Widths come from the data column by column; the loop covers only existing Column
            // elements.
            for (int i = 0; i < columnNodes.size(); i++) {
                double wdPt = tbData.getColumnWidth(i);
                // -1のときは以降を設定しない
                if (wdPt == -1) {
                    // As with row heights, returning ends the method, but column widths are its
                    // last step.
                    return;
                }
                Element colNd = (Element) columnNodes.get(i);
                colNd.setAttribute("SingleColumnWidth", String.valueOf(wdPt));
            }
        }
    }

    // テーブル幅を合わせる
    // service.isFitTableWidth()の時のみ処理実行
    private void fitTableWidth(TableDataService service, double templateTableWidth) {
        // Scales only the non-fixed columns so the table keeps its template width while fixed
        // columns keep their own.
        if (service.isFitTableWidth()) {
            ArrayList<Node> columnNodes = getColumnNodes();
            int colSize = columnNodes.size();
            double[] columnWidths = getColumnWidths(columnNodes);
            double totalWd = 0.0, fixWd = 0.0;
            for (int i = 0; i < columnWidths.length; i++) {
                double cw = columnWidths[i];
                if (service.isFixColumn(i, colSize)) {
                    fixWd += cw;
                }
                totalWd += cw;
            }
            double tw = templateTableWidth;
            // Example: template width 300, columns 100 (fixed), 100 and 150 give fixWd 100,
            // totalWd 350 and rt 0.8, so the two free columns become 80 and 120 and the total
            // stays 300.
            double rt = (tw - fixWd) / (totalWd - fixWd);
            for (int i = 0; i < colSize; i++) {
                double cw = columnWidths[i];
                // If every column is fixed, rt comes from dividing by zero, but no column reaches
                // this write, so nothing changes.
                if (!service.isFixColumn(i, colSize)) {
                    Element colNd = (Element) columnNodes.get(i);
                    colNd.setAttribute("SingleColumnWidth", String.valueOf(cw * rt));
                }
            }
        }
    }

    // データを読み込んでテーブルにセットする
    public Set<String> setData(IdmsDocument idmsDoc, String data, ItemService itemSv, Map<String, String> dataMap, DataService dataSv) {
        // Errors are collected in insertion order and returned; an empty set means nothing was
        // reported.
        Set<String> errSet = new LinkedHashSet<>();
        // Null data leaves the table untouched, unlike empty data, which deletes it.
        if (data == null) {
            return errSet;
        } else if (data.equals("")) {
            // テーブルが取得できなかったものは、テーブルを削除
            removeTable();
            return errSet;
        }
        data = StringReplacer.replaceDakuhan(data);
        TableDataService tbDataSv = itemSv.getTableDataService();
        TableData tbData;
        boolean xlsData = false;
        // Text starting with one of these tags is parsed as an inline table; anything else is
        // taken as a file reference.
        if (data.startsWith("<TableStart:") || data.startsWith("<tStart:") || data.startsWith("<表の開始:")) {
            tbData = new TagTable(data, itemSv, dataMap, dataSv);
        } else {
            // ファイル指定のとき、|以降はシート名
            String sheetName = "";
            // Only the first "|" splits, so a sheet name may itself contain "|"; without one the
            // sheet name stays empty.
            int sIndex = data.indexOf("|");
            if (-1 < sIndex) {
                sheetName = data.substring(sIndex + 1);
                data = data.substring(0, sIndex);
            }
            Path tdFile;
            try {
                tdFile = dataSv.getDataFile(data);
            } catch (IOException ex) {
                errSet.add(data + " が見つからないか、読み込みに失敗しました。");
                return errSet;
            }
            String tdName = tdFile.getFileName().toString();
            // The format is chosen by the extension after the last dot, case-insensitive; a name
            // without a dot is not supported.
            String ext = tdName.substring(Math.max(tdName.lastIndexOf("."), 0));
            if (ext.equalsIgnoreCase(".csv") || ext.equalsIgnoreCase(".txt") || ext.equalsIgnoreCase(".tsv")) {
                try {
                    tbData = new CsvTable(tdFile, itemSv, dataMap, dataSv);
                } catch (IOException ex) {
                    errSet.add(tdName + " が見つからないか、読み込みに失敗しました。");
                    return errSet;
                }
            } else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx") || ext.equalsIgnoreCase(".xlsm")) {
                try {
                    tbData = new XlsTable(tdFile, sheetName, itemSv, dataMap, dataSv);
                    // Spreadsheet data marks cells for attribute clearing so formatting comes from
                    // the sheet, not the template.
                    xlsData = true;
                } catch (IOException ex) {
                    errSet.add(ex.getMessage());
                    return errSet;
                }
            } else {
                errSet.add(tdName + " はサポートされていません。");
                return errSet;
            }
        }

        // A source that yields no rows or no columns removes the table, just like empty input.
        if (tbData.getRowCount() == 0 || tbData.getColumnCount() == 0) {
            // テーブルが取得できなかったものは、テーブルを削除
            removeTable();
            return errSet;
        }

        // Elementの属性からテンプレートテーブルの行列情報取得
        int headerRowCount = getTemplateHeaderRowCount();
        int footerRowCount = getTemplateFooterRowCount();
        // テンプレートテーブルにBodyRowCountがあるか情報取得 指定文字をIntにパース
        int bodyRowCount = 0;
        String brc = this.element.getAttribute("BodyRowCount");
        if (!brc.equals("")) {
            bodyRowCount = Integer.parseInt(brc);
        }
        // テンプレートテーブルにColumnCountがあるか情報取得 指定文字をIntにパース
        int columnCount = 0;
        String cc = this.element.getAttribute("ColumnCount");
        if (!cc.equals("")) {
            columnCount = Integer.parseInt(cc);
        }
        // Only when both BodyRowCount and ColumnCount are present and non-zero are the template
        // attributes trusted for the grid size.
        if (bodyRowCount == 0 || columnCount == 0) {
            // テンプレートにbodyRowCount,columnCountがなかったら
            initTableList();
        } else {
            // テンプレートからテーブルの行列数が得られる場合に初期化テーブルを作成
            initTableList(columnCount, headerRowCount + bodyRowCount + footerRowCount);
        }
        // rowsのそれぞれのRowにRow要素をセット
        setRowElement();
        // rowsのそれぞれのRowにCell要素をセット、xlsデータのときはセル属性をクリアする
        setCellElement(xlsData);

        // ここまででrowsの各RowにRow要素とCell要素が格納される

        return setTableData(idmsDoc, tbData, tbDataSv, dataMap, dataSv);
    }

    private void removeTable() {
        // Detaches the element from its parent; a table element without a parent would throw
        // NullPointerException here.
        this.element.getParentNode().removeChild(element);
    }

    private Set<String> setTableData(IdmsDocument idmsDoc, TableData tbData, TableDataService tbDataSv,
            Map<String, String> dataMap, DataService dataSv) {
        ReferentManager refMgr = idmsDoc.getReferentManager();
        // The point-size map is handed over before any cell text is written, since text setting
        // below may create character styles.
        refMgr.getCharStyleManager().setPointSizeMap(tbDataSv.getPointSizeMap());
        double templateTableWidth = 0;
        // The template width is measured before setColumnInfo changes column count and widths,
        // otherwise fitting would target the new width.
        if (tbDataSv.isFitTableWidth()) {
            // テンプレート読込時のテーブルの列幅を合計して把握する
            ArrayList<Node> columnNodes = getColumnNodes();
            templateTableWidth = calcTemplateTableWidth(columnNodes);
        }
        // Rows are resized before columns, because setColumnInfo walks every grid row and names
        // cells by row index.
        setBodyRowInfo(tbData, tbDataSv);
        setColumnInfo(tbData, tbDataSv);

        // Cellデータセット
        ColorManager colorMgr = refMgr.getColorManager();
        StrokeStyleManager strokeMgr = refMgr.getStrokeStyleManager();

        Document doc = this.element.getOwnerDocument();

        Set<String> errSet = new LinkedHashSet<>();
        String content;
        for (int r = 0; r < tbData.getRowCount(); r++) {
            for (int c = 0; c < tbData.getColumnCount(); c++) {
                CellData cell = tbData.getCell(c, r);
                // After resizing, the grid matches the data dimensions, so r and c index both
                // alike.
                final Element cellNd = rows.get(r).get(c);
                // Skipping here also skips the appendChild further down, so a cell covered by a
                // merge is left out of the table.
                if (cell.isMerged()) {
                    // 結合対象セルは何もしない
                    continue;
                }
                // Spans come from the data, restoring merges that setCellElement split open.
                cellNd.setAttribute("ColumnSpan", String.valueOf(cell.getColumnSpan()));
                cellNd.setAttribute("RowSpan", String.valueOf(cell.getRowSpan()));
                CellData.VerticalJustification vjf = cell.getVerticalJustification();
                // Cell style and borders are applied only when the data gives a vertical
                // justification.
                if (vjf != CellData.VerticalJustification.None) {
                    String cellStyName = createCellStyleName(cell);
                    CellStyleManager cellStyleMgr = refMgr.getCellStyleManager();
                    // Styles are looked up by name first, so cells with the same settings share
                    // one cell style.
                    Element cellStyNd = cellStyleMgr.get(cellStyName);
                    if (cellStyNd == null) {
                        cellStyNd = cellStyleMgr.createXlsStyle(cellStyName, cell, colorMgr);
                    }
                    // スタイル適用
                    cellNd.setAttribute("AppliedCellStyle", cellStyNd.getAttribute("Self"));
                    // 枠線
                    Border topBorder = cell.getTopBorder();
                    if (topBorder != null) {
                        double w = topBorder.getPointWidth();
                        // A zero width clears the edge: no color, weight 0 and stroke type "n".
                        if (w == 0) {
                            cellNd.removeAttribute("TopEdgeStrokeColor");
                            cellNd.setAttribute("TopEdgeStrokeWeight", "0");
                            cellNd.setAttribute("TopEdgeStrokeType", "n");
                        } else {
                            short[] borderColor = cell.getTopBorderColor();
                            Element colorNd = getColorNode(colorMgr, borderColor, topBorder.getSwatch());
                            cellNd.setAttribute("TopEdgeStrokeColor", colorNd.getAttribute("Self"));
                            cellNd.setAttribute("TopEdgeStrokeWeight", String.valueOf(w));
                            Border.Type bType = topBorder.getType();
                            // A stroke style is created once per border type and reused by later
                            // cells.
                            if (!strokeMgr.containsName(bType)) {
                                strokeMgr.createStrokeStyle(bType);
                            }
                            cellNd.setAttribute("TopEdgeStrokeType", "StrokeStyle/" + bType.toString());
                        }
                    }
                    Border bottomBorder = cell.getBottomBorder();
                    if (bottomBorder != null) {
                        double w = bottomBorder.getPointWidth();
                        if (w == 0) {
                            cellNd.removeAttribute("BottomEdgeStrokeColor");
                            cellNd.setAttribute("BottomEdgeStrokeWeight", "0");
                            cellNd.setAttribute("BottomEdgeStrokeType", "n");
                        } else {
                            short[] borderColor = cell.getBottomBorderColor();
                            Element colorNd = getColorNode(colorMgr, borderColor, bottomBorder.getSwatch());
                            cellNd.setAttribute("BottomEdgeStrokeColor", colorNd.getAttribute("Self"));
                            cellNd.setAttribute("BottomEdgeStrokeWeight", String.valueOf(w));
                            Border.Type bType = bottomBorder.getType();
                            if (!strokeMgr.containsName(bType)) {
                                strokeMgr.createStrokeStyle(bType);
                            }
                            cellNd.setAttribute("BottomEdgeStrokeType", "StrokeStyle/" + bType.toString());
                        }
                    }
                    Border leftBorder = cell.getLeftBorder();
                    if (leftBorder != null) {
                        double w = leftBorder.getPointWidth();
                        if (w == 0) {
                            cellNd.removeAttribute("LeftEdgeStrokeColor");
                            cellNd.setAttribute("LeftEdgeStrokeWeight", "0");
                            cellNd.setAttribute("LeftEdgeStrokeType", "n");
                        } else {
                            short[] borderColor = cell.getLeftBorderColor();
                            Element colorNd = getColorNode(colorMgr, borderColor, leftBorder.getSwatch());
                            cellNd.setAttribute("LeftEdgeStrokeColor", colorNd.getAttribute("Self"));
                            cellNd.setAttribute("LeftEdgeStrokeWeight", String.valueOf(w));
                            Border.Type bType = leftBorder.getType();
                            if (!strokeMgr.containsName(bType)) {
                                strokeMgr.createStrokeStyle(bType);
                            }
                            cellNd.setAttribute("LeftEdgeStrokeType", "StrokeStyle/" + bType.toString());
                        }
                    }
                    Border rightBorder = cell.getRightBorder();
                    if (rightBorder != null) {
                        double w = rightBorder.getPointWidth();
                        if (w == 0) {
                            cellNd.removeAttribute("RightEdgeStrokeColor");
                            cellNd.setAttribute("RightEdgeStrokeWeight", "0");
                            cellNd.setAttribute("RightEdgeStrokeType", "n");
                        } else {
                            short[] borderColor = cell.getRightBorderColor();
                            Element colorNd = getColorNode(colorMgr, borderColor, rightBorder.getSwatch());
                            cellNd.setAttribute("RightEdgeStrokeColor", colorNd.getAttribute("Self"));
                            cellNd.setAttribute("RightEdgeStrokeWeight", String.valueOf(w));
                            Border.Type bType = rightBorder.getType();
                            if (!strokeMgr.containsName(bType)) {
                                strokeMgr.createStrokeStyle(bType);
                            }
                            cellNd.setAttribute("RightEdgeStrokeType", "StrokeStyle/" + bType.toString());
                        }
                    }
                }
                CellData.Justification jf = cell.getJustification();
                Element paraStyNd = null;
                // A paragraph style is made only when the data gives a horizontal justification;
                // otherwise the text keeps its existing styling.
                if (jf != CellData.Justification.None) {
                    String pStyName = createParaStyleName(cell);
                    ParaStyleManager pStyleMgr = refMgr.getParaStyleManager();
                    paraStyNd = pStyleMgr.get(pStyName);
                    if (paraStyNd == null) {
                        paraStyNd = pStyleMgr.createXlsStyle(pStyName, jf);
                    }
                }

                // セル内のContentノードを取得
                List<Node> contentList = RootChildren.findNodeList(cellNd, new NodeCondition() {
                    @Override
                    public boolean isMatch(Node node) {
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            String nn = node.getNodeName();
                            return StoryHandler.isStoryContent(nn);
                        }
                        return false;
                    }
                }, true);
                // Only the first Content node is kept so the cell holds one text run.
                for (int i = 1; i < contentList.size(); i++) {
                    // 先頭以外のContentは削除
                    Node item = contentList.get(i);
                    Node parentNode = item.getParentNode();
                    parentNode.removeChild(item);
                }

                Node contentNode = null;
                if (contentList.isEmpty()) {
                    // Contentノードが無ければスタイル範囲の中に作成する
                    String[] ndNames = new String[]{"CharacterStyleRange", "ParagraphStyleRange"};
                    boolean contentWrite = false;
                    for (String ndName : ndNames) {
                        NodeList ndList = cellNd.getElementsByTagName(ndName);
                        if (0 < ndList.getLength()) {
                            Node nd = ndList.item(0);
                            contentNode = nd.appendChild(doc.createElement("Content"));
                            contentWrite = true;
                            break;
                        }
                    }
                    if (!contentWrite) {
                        // With no style range at all, a bare character range is added directly to
                        // the cell to hold the text.
                        Node csNode = cellNd.appendChild(doc.createElement("CharacterStyleRange"));
                        contentNode = csNode.appendChild(doc.createElement("Content"));
                    }
                } else {
                    contentNode = contentList.get(0);
                }

                // Contentを囲むスタイル範囲の属性を整理して段落スタイルを適用する
                if (paraStyNd != null) {
                    Element styRangeNode = null;
                    Node parentNode = contentNode.getParentNode();
                    String ndName = parentNode.getNodeName();
                    // Walks up from the Content node to the nearest style range; the walk stops at
                    // the Cell, which always encloses the Content.
                    while (!ndName.equals("Cell")) {
                        if (ndName.equals("CharacterStyleRange") || ndName.equals("ParagraphStyleRange")) {
                            styRangeNode = (Element) parentNode;
                            NamedNodeMap attrs = styRangeNode.getAttributes();
                            // All attributes except the applied styles are stripped so local
                            // overrides do not override the new paragraph style.
                            for (int i = attrs.getLength() - 1; -1 < i; i--) {
                                Node item = attrs.item(i);
                                String name = item.getNodeName();
                                if (name.equals("AppliedParagraphStyle") || name.equals("AppliedCharacterStyle")) {
                                    continue;
                                }
                                styRangeNode.removeAttribute(name);
                            }
                            break;
                        }
                        parentNode = parentNode.getParentNode();
                        ndName = parentNode.getNodeName();
                    }
                    if (styRangeNode != null) {
                        styRangeNode.setAttribute("AppliedParagraphStyle", paraStyNd.getAttribute("Self"));
                    }
                }

                // Cells were detached earlier, so appending in the loop order rebuilds the
                // children in row-major order.
                this.element.appendChild(cellNd);

                // テキスト処理
                Content ct = new Content(contentNode);
                content = cell.getContent();

                // Example: with item name "Price", "<cstyle:_XLS_" becomes "<cstyle:Price\:_XLS_",
                // tying the character style to this item; replace changes every occurrence in the
                // text.
                if (content.startsWith("<cstyle:_XLS_")) {
                    // アイテム名付きの文字スタイル名にする
                    content = content.replace("<cstyle:_XLS_", "<cstyle:" + itemName + "\\:_XLS_");
                }

                // Errors from each cell are merged, so one bad cell does not stop the rest of the
                // table.
                Set<String> errors = ct.setText(idmsDoc, content, dataMap, dataSv);
                errSet.addAll(errors);
            }
        }
        // Runs last, once column count and widths are final.
        fitTableWidth(tbDataSv, templateTableWidth);
        return errSet;
    }

    private Element getColorNode(ColorManager colorMgr, short[] borderColor, String swatch) {
        // Without a swatch the color is named after its RGB value and converted to CMYK when first
        // created; a swatch name is parsed as CMYK instead.
        if (swatch.equals("")) {
            String rgbName = ColorManager.createRGBColorName(borderColor);
            Element colorNd = colorMgr.get(rgbName);
            if (colorNd == null) {
                float[] cmyk = ColorConverter.rgb255ToCmyk(borderColor);
                colorNd = colorMgr.createCMYKColor(rgbName, cmyk);
            }
            return colorNd;
        } else {
            Element colorNd = colorMgr.get(swatch);
            if (colorNd == null) {
                float[] cmyk = ColorConverter.parseCMYK(swatch);
                colorNd = colorMgr.createCMYKColor(swatch, cmyk);
            }
            return colorNd;
        }
    }

    /**
     * Example: item "Price" and indent 2 give "Price:" plus the justification's style name plus
     * "2"; an indent of 0 adds nothing.
     */
    private String createParaStyleName(CellData cell) {
        StringBuilder s = new StringBuilder(itemName);
        s.append(":");
        s.append(cell.getJustification().toStyleName());
        int indent = cell.getIndent();
        if (0 < indent) {
            s.append(indent);
        }
        return new String(s);
    }

    /**
     * The name encodes writing direction, vertical justification and fill color, so only cells
     * alike in all three share a style; borders are set per cell instead.
     */
    private String createCellStyleName(CellData cell) {
        StringBuilder s = new StringBuilder(itemName);
        s.append(":");
        if (!cell.isWritingDirection()) {
            s.append("縦組_");
        }
        s.append(cell.getVerticalJustification().toStyleName());
        short[] fillColor = cell.getFillColor();
        if (fillColor != null) {
            s.append("_").append(ColorManager.createRGBColorName(fillColor));
        }
        return new String(s);
    }
}
