/*
 * Holds one named, mutable set of settings: four character-replacement modes chosen from the
 * nested Replace enum, find-and-replace rules, additions, table, column and row sizing choices
 * stored as label strings plus int indexes, fourteen numbered border slots each with a style
 * label, a width and a colour string, text-size pairs, and index and merge options. Almost every
 * member is a plain field with a getter and setter that stores or returns the value as given, with
 * no validation. The fixed column index list can also be set from a comma-separated string and
 * rendered back to one, and those two methods round-trip each other. copy() builds a duplicate
 * field by field, using each nested class's own copy() for list elements, and toString() shows the
 * item name.
 */
package net.dallefen.linkcubedesktop.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * Does not override equals or hashCode, so two items with identical settings are still distinct
 * objects in lists and maps.
 */
public class ProcessItem {

    /**
     * Four replacement modes shared by the number, kana, letter and symbol settings; each of those
     * four fields starts at 置換しない, and this class only stores the chosen constant and never
     * applies it.
     */
    public static enum Replace {
        置換しない,
        半角に置換する,
        全角に置換する,
        漢数字に置換する
    };

    /**
     * アイテム名
     */
    private String itemName = "";

    /**
     * 数字置換情報
     */
    private Replace NumberRep = Replace.置換しない;

    /**
     * カナ置換情報
     */
    private Replace KanaRep = Replace.置換しない;

    /**
     * 英字置換情報
     */
    private Replace LetterRep = Replace.置換しない;
    /**
     * 記号置換情報
     */
    private Replace SymbolRep = Replace.置換しない;
    /**
     * 単語置換
     */
    private List<RepItem> repList = new ArrayList<>();
    /**
     * 数字にコンマを付与
     */
    private boolean numComma;

    /**
     * 追加リスト
     */
    private List<AddItem> addList = new ArrayList<>();
    /**
     * 空の画像枠を削除
     */
    private boolean emptyImageFrameRemove = false;

    /**
     * 表幅設定
     */
    private String tableWidth = "テンプレートの表幅に合わせる";
    /**
     * 出力領域
     */
    private String xlsArea = "自動";
    /**
     * 列幅設定
     */
    private String columnWidth = "テンプレートの列幅を使用する";

    /**
     * 列幅決定カラムインデックス
     */
    private int columnIndexVar;

    /**
     * 列幅固定始端設定
     */
    private int firstColumnSizeFix;

    /**
     * 列幅固定終端設定
     */
    private int lastColumnSizeFix;

    /**
     * 列幅固定指定カラムインデックス
     */
    private List<Integer> columnIndexesFix = new ArrayList<>();

    /**
     * 行の高さ設定
     */
    private String rowHeight = "テンプレートの行の高さを使用する";

    /**
     * 行の高さ決定カラムインデックス
     */
    private int rowIndexVar;

    /**
     * ボーダー線種指定
     */
    private String xlsBorder0 = "ベタ";
    /**
     * Slots 1 to 13 continue slot 0 above; the style, width and colour fields with the same number
     * describe one slot. Each field has its own accessor pair and its own line in copy(), so
     * adding a slot means three fields, six accessors and three copy lines.
     */
    private String xlsBorder1 = "点線（3 & 2）";
    private String xlsBorder2 = "点線（4 & 4）";
    private String xlsBorder3 = "点線（4 & 4）";
    private String xlsBorder4 = "点線（4 & 4）";
    private String xlsBorder5 = "点線（3 & 2）";
    private String xlsBorder6 = "ベタ";
    private String xlsBorder7 = "点線（4 & 4）";
    private String xlsBorder8 = "点線（4 & 4）";
    private String xlsBorder9 = "点線（4 & 4）";
    private String xlsBorder10 = "点線（4 & 4）";
    private String xlsBorder11 = "ベタ";
    private String xlsBorder12 = "ベタ";
    /**
     * Slot 13 is the only one defaulting to 二重線; slots 0, 6, 11 and 12 default to ベタ and the rest
     * to the 点線 labels.
     */
    private String xlsBorder13 = "二重線";

    /**
     * ボーダー太さ指定
     */
    private double xlsBorderWidth0 = 0;
    /**
     * Default widths by slot: 0 for slot 0, 0.1 for slots 1 to 6 and 13, 0.25 for slots 7 to 11,
     * and 0.5 for slot 12. Setters accept any double, including negatives or NaN.
     */
    private double xlsBorderWidth1 = 0.1;
    private double xlsBorderWidth2 = 0.1;
    private double xlsBorderWidth3 = 0.1;
    private double xlsBorderWidth4 = 0.1;
    private double xlsBorderWidth5 = 0.1;
    private double xlsBorderWidth6 = 0.1;
    private double xlsBorderWidth7 = 0.25;
    private double xlsBorderWidth8 = 0.25;
    private double xlsBorderWidth9 = 0.25;
    private double xlsBorderWidth10 = 0.25;
    private double xlsBorderWidth11 = 0.25;
    private double xlsBorderWidth12 = 0.5;
    private double xlsBorderWidth13 = 0.1;

    /**
     * ボーダー色指定
     */
    private String xlsBorderSwatch0 = "";
    /**
     * Every colour slot starts as an empty string, and the setters store any string without
     * parsing it.
     */
    private String xlsBorderSwatch1 = "";
    private String xlsBorderSwatch2 = "";
    private String xlsBorderSwatch3 = "";
    private String xlsBorderSwatch4 = "";
    private String xlsBorderSwatch5 = "";
    private String xlsBorderSwatch6 = "";
    private String xlsBorderSwatch7 = "";
    private String xlsBorderSwatch8 = "";
    private String xlsBorderSwatch9 = "";
    private String xlsBorderSwatch10 = "";
    private String xlsBorderSwatch11 = "";
    private String xlsBorderSwatch12 = "";
    private String xlsBorderSwatch13 = "";

    /**
     * テキストサイズ指定
     */
    private List<XlsTextSizeItem> xlsTxSizeList = new ArrayList<>();

    /**
     * 索引
     */
    private boolean index;

    /**
     * 索引データ
     */
    private String indexItem;
    
    /**
     * 索引データ読み
     */
    private String indexItemYomi;

    /**
     * 複数の画像を含む
     */
    private boolean multiImage;

    /**
     * 次行結合
     */
    private boolean nextRowMerge;

    /**
     * テキスト結合
     */
    private boolean mergeText;

    /**
     * 結合テキスト
     */
    private String mergeJoinText;

    /**
     * Returns the kana mode as stored; it is null only if a caller set null, and copy() would
     * carry that null over unchanged.
     */
    public Replace getKanaRep() {
        return KanaRep;
    }

    public void setKanaRep(Replace KanaRep) {
        this.KanaRep = KanaRep;
    }

    /**
     * Like the other three mode fields, the letter mode is independent of the rest and can hold
     * any of the four constants at once with them.
     */
    public Replace getLetterRep() {
        return LetterRep;
    }

    public void setLetterRep(Replace LetterRep) {
        this.LetterRep = LetterRep;
    }

    public Replace getNumberRep() {
        return NumberRep;
    }

    public void setNumberRep(Replace NumberRep) {
        this.NumberRep = NumberRep;
    }

    public Replace getSymbolRep() {
        return SymbolRep;
    }

    public void setSymbolRep(Replace SymbolRep) {
        this.SymbolRep = SymbolRep;
    }

    /**
     * Starts false and is unrelated to the number replacement mode; nothing in this class formats
     * numbers with it.
     */
    public boolean isNumComma() {
        return numComma;
    }

    public void setNumComma(boolean numComma) {
        this.numComma = numComma;
    }

    /**
     * Returns the live list itself, not a copy, so adding or removing AddItem entries through it
     * changes this item directly.
     */
    public List<AddItem> getAddList() {
        return addList;
    }

    /**
     * Keeps the caller's list object as the field, so later edits to that list show through here,
     * and a null argument makes getAddList return null.
     */
    public void setAddList(List<AddItem> addList) {
        this.addList = addList;
    }

    public boolean isEmptyImageFrameRemove() {
        return emptyImageFrameRemove;
    }

    public void setEmptyImageFrameRemove(boolean emptyImageFrameRemove) {
        this.emptyImageFrameRemove = emptyImageFrameRemove;
    }

    /**
     * Starts as an empty string rather than null, and toString() returns the same value.
     */
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Returns the live list of find/replace rules in the order they were added; copy() keeps that
     * order.
     */
    public List<RepItem> getRepList() {
        return repList;
    }

    /**
     * Stores the given list reference, like setAddList, so the caller and this item share one
     * list.
     */
    public void setRepList(List<RepItem> repList) {
        this.repList = repList;
    }

    /**
     * Starts as a fixed label string; any string is accepted and stored without checking it
     * against known choices.
     */
    public String getTableWidth() {
        return tableWidth;
    }

    public void setTableWidth(String tableWidth) {
        this.tableWidth = tableWidth;
    }

    public String getXlsArea() {
        return xlsArea;
    }

    /**
     * Like the other sizing labels, this starts at a fixed default string and nothing in this
     * class compares it to anything.
     */
    public void setXlsArea(String xlsArea) {
        this.xlsArea = xlsArea;
    }

    public String getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(String columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * Starts at 0 like the other int index settings; there is no range check, so negative values
     * are kept as given.
     */
    public int getColumnIndexVar() {
        return columnIndexVar;
    }

    public void setColumnIndexVar(int columnIndexVar) {
        this.columnIndexVar = columnIndexVar;
    }

    /**
     * Together with the last-column value this forms a pair of ints, both 0 by default; nothing
     * here checks that the first is not greater than the last.
     */
    public int getFirstColumnSizeFix() {
        return firstColumnSizeFix;
    }

    public void setFirstColumnSizeFix(int firstColumnSizeFix) {
        this.firstColumnSizeFix = firstColumnSizeFix;
    }

    public int getLastColumnSizeFix() {
        return lastColumnSizeFix;
    }

    public void setLastColumnSizeFix(int lastColumnSizeFix) {
        this.lastColumnSizeFix = lastColumnSizeFix;
    }

    /**
     * Returns the live list; the String overload of setColumnIndexesFix and
     * toFixColumnIndexsString are the text form of the same data.
     */
    public List<Integer> getColumnIndexesFix() {
        return columnIndexesFix;
    }

    /**
     * Stores the caller's list as is, keeping duplicates and order. A bare null literal does not
     * compile because it matches both overloads; a cast picks one.
     */
    public void setColumnIndexesFix(List<Integer> columnIndexesFix) {
        this.columnIndexesFix = columnIndexesFix;
    }

    /**
     * Parses comma-separated text into a fresh list that replaces the old one, keeping order,
     * duplicates and negative values. Pieces that fail Integer.parseInt after space removal, such
     * as empty pieces, words, tabs or numbers outside int range, are skipped without error.
     * Example: "1, 3,,x, 7 " splits into "1", " 3", "", "x", " 7 ", which are cleaned to "1", "3",
     * "", "x", "7", so the list becomes [1, 3, 7]. A null argument throws NullPointerException
     * from split.
     */
    public void setColumnIndexesFix(String values) {
        List<Integer> indexes = new ArrayList<>();
        // Limit -1 keeps trailing empty pieces, so "4," yields "4" and ""; the empty piece then
        // fails to parse and is dropped, so the result is the same as with the default split.
        for (String val : values.split(",", -1)) {
            try {
                // Only ASCII spaces and U+3000 ideographic spaces are removed, and from anywhere
                // in the piece, so "1 2" becomes 12 rather than failing.
                int fcIdx = Integer.parseInt(val.replaceAll("[ \u3000]", ""));
                indexes.add(fcIdx);
            } catch (NumberFormatException ex) {
            }
        }
        // Assigned only after all the text is parsed, so a list a caller got earlier from
        // getColumnIndexesFix is left untouched and no longer belongs to this item.
        this.columnIndexesFix = indexes;
    }

    public String getRowHeight() {
        return rowHeight;
    }

    /**
     * Stored as a free label string like the column width setting, with no check on its value.
     */
    public void setRowHeight(String rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * Starts at 0; any int is kept, including negatives.
     */
    public int getRowIndexVar() {
        return rowIndexVar;
    }

    public void setRowIndexVar(int rowIndexVar) {
        this.rowIndexVar = rowIndexVar;
    }

    /**
     * Style label for slot 0; every slot is reached only through its own numbered accessors, with
     * no array or index lookup.
     */
    public String getXlsBorder0() {
        return xlsBorder0;
    }

    public void setXlsBorder0(String xlsBorder0) {
        this.xlsBorder0 = xlsBorder0;
    }

    public String getXlsBorder1() {
        return xlsBorder1;
    }

    public void setXlsBorder1(String xlsBorder1) {
        this.xlsBorder1 = xlsBorder1;
    }

    public String getXlsBorder2() {
        return xlsBorder2;
    }

    public void setXlsBorder2(String xlsBorder2) {
        this.xlsBorder2 = xlsBorder2;
    }

    public String getXlsBorder3() {
        return xlsBorder3;
    }

    public void setXlsBorder3(String xlsBorder3) {
        this.xlsBorder3 = xlsBorder3;
    }

    public String getXlsBorder4() {
        return xlsBorder4;
    }

    public void setXlsBorder4(String xlsBorder4) {
        this.xlsBorder4 = xlsBorder4;
    }

    public String getXlsBorder5() {
        return xlsBorder5;
    }

    public void setXlsBorder5(String xlsBorder5) {
        this.xlsBorder5 = xlsBorder5;
    }

    public String getXlsBorder6() {
        return xlsBorder6;
    }

    public void setXlsBorder6(String xlsBorder6) {
        this.xlsBorder6 = xlsBorder6;
    }

    public String getXlsBorder7() {
        return xlsBorder7;
    }

    public void setXlsBorder7(String xlsBorder7) {
        this.xlsBorder7 = xlsBorder7;
    }

    public String getXlsBorder8() {
        return xlsBorder8;
    }

    public void setXlsBorder8(String xlsBorder8) {
        this.xlsBorder8 = xlsBorder8;
    }

    public String getXlsBorder9() {
        return xlsBorder9;
    }

    public void setXlsBorder9(String xlsBorder9) {
        this.xlsBorder9 = xlsBorder9;
    }

    public String getXlsBorder10() {
        return xlsBorder10;
    }

    public void setXlsBorder10(String xlsBorder10) {
        this.xlsBorder10 = xlsBorder10;
    }

    public String getXlsBorder11() {
        return xlsBorder11;
    }

    public void setXlsBorder11(String xlsBorder11) {
        this.xlsBorder11 = xlsBorder11;
    }

    public String getXlsBorder12() {
        return xlsBorder12;
    }

    public void setXlsBorder12(String xlsBorder12) {
        this.xlsBorder12 = xlsBorder12;
    }

    public String getXlsBorder13() {
        return xlsBorder13;
    }

    public void setXlsBorder13(String xlsBorder13) {
        this.xlsBorder13 = xlsBorder13;
    }

    /**
     * Slot 0 is the only slot whose default width is 0.
     */
    public double getXlsBorderWidth0() {
        return xlsBorderWidth0;
    }

    public void setXlsBorderWidth0(double xlsBorderWidth0) {
        this.xlsBorderWidth0 = xlsBorderWidth0;
    }

    public double getXlsBorderWidth1() {
        return xlsBorderWidth1;
    }

    public void setXlsBorderWidth1(double xlsBorderWidth1) {
        this.xlsBorderWidth1 = xlsBorderWidth1;
    }

    public double getXlsBorderWidth2() {
        return xlsBorderWidth2;
    }

    public void setXlsBorderWidth2(double xlsBorderWidth2) {
        this.xlsBorderWidth2 = xlsBorderWidth2;
    }

    public double getXlsBorderWidth3() {
        return xlsBorderWidth3;
    }

    public void setXlsBorderWidth3(double xlsBorderWidth3) {
        this.xlsBorderWidth3 = xlsBorderWidth3;
    }

    public double getXlsBorderWidth4() {
        return xlsBorderWidth4;
    }

    public void setXlsBorderWidth4(double xlsBorderWidth4) {
        this.xlsBorderWidth4 = xlsBorderWidth4;
    }

    public double getXlsBorderWidth5() {
        return xlsBorderWidth5;
    }

    public void setXlsBorderWidth5(double xlsBorderWidth5) {
        this.xlsBorderWidth5 = xlsBorderWidth5;
    }

    public double getXlsBorderWidth6() {
        return xlsBorderWidth6;
    }

    public void setXlsBorderWidth6(double xlsBorderWidth6) {
        this.xlsBorderWidth6 = xlsBorderWidth6;
    }

    public double getXlsBorderWidth7() {
        return xlsBorderWidth7;
    }

    public void setXlsBorderWidth7(double xlsBorderWidth7) {
        this.xlsBorderWidth7 = xlsBorderWidth7;
    }

    public double getXlsBorderWidth8() {
        return xlsBorderWidth8;
    }

    public void setXlsBorderWidth8(double xlsBorderWidth8) {
        this.xlsBorderWidth8 = xlsBorderWidth8;
    }

    public double getXlsBorderWidth9() {
        return xlsBorderWidth9;
    }

    public void setXlsBorderWidth9(double xlsBorderWidth9) {
        this.xlsBorderWidth9 = xlsBorderWidth9;
    }

    public double getXlsBorderWidth10() {
        return xlsBorderWidth10;
    }

    public void setXlsBorderWidth10(double xlsBorderWidth10) {
        this.xlsBorderWidth10 = xlsBorderWidth10;
    }

    public double getXlsBorderWidth11() {
        return xlsBorderWidth11;
    }

    public void setXlsBorderWidth11(double xlsBorderWidth11) {
        this.xlsBorderWidth11 = xlsBorderWidth11;
    }

    public double getXlsBorderWidth12() {
        return xlsBorderWidth12;
    }

    public void setXlsBorderWidth12(double xlsBorderWidth12) {
        this.xlsBorderWidth12 = xlsBorderWidth12;
    }

    public double getXlsBorderWidth13() {
        return xlsBorderWidth13;
    }

    public void setXlsBorderWidth13(double xlsBorderWidth13) {
        this.xlsBorderWidth13 = xlsBorderWidth13;
    }

    public String getXlsBorderSwatch0() {
        return xlsBorderSwatch0;
    }

    public void setXlsBorderSwatch0(String xlsBorderSwatch0) {
        this.xlsBorderSwatch0 = xlsBorderSwatch0;
    }

    public String getXlsBorderSwatch1() {
        return xlsBorderSwatch1;
    }

    public void setXlsBorderSwatch1(String xlsBorderSwatch1) {
        this.xlsBorderSwatch1 = xlsBorderSwatch1;
    }

    public String getXlsBorderSwatch2() {
        return xlsBorderSwatch2;
    }

    public void setXlsBorderSwatch2(String xlsBorderSwatch2) {
        this.xlsBorderSwatch2 = xlsBorderSwatch2;
    }

    public String getXlsBorderSwatch3() {
        return xlsBorderSwatch3;
    }

    public void setXlsBorderSwatch3(String xlsBorderSwatch3) {
        this.xlsBorderSwatch3 = xlsBorderSwatch3;
    }

    public String getXlsBorderSwatch4() {
        return xlsBorderSwatch4;
    }

    public void setXlsBorderSwatch4(String xlsBorderSwatch4) {
        this.xlsBorderSwatch4 = xlsBorderSwatch4;
    }

    public String getXlsBorderSwatch5() {
        return xlsBorderSwatch5;
    }

    public void setXlsBorderSwatch5(String xlsBorderSwatch5) {
        this.xlsBorderSwatch5 = xlsBorderSwatch5;
    }

    public String getXlsBorderSwatch6() {
        return xlsBorderSwatch6;
    }

    public void setXlsBorderSwatch6(String xlsBorderSwatch6) {
        this.xlsBorderSwatch6 = xlsBorderSwatch6;
    }

    public String getXlsBorderSwatch7() {
        return xlsBorderSwatch7;
    }

    public void setXlsBorderSwatch7(String xlsBorderSwatch7) {
        this.xlsBorderSwatch7 = xlsBorderSwatch7;
    }

    public String getXlsBorderSwatch8() {
        return xlsBorderSwatch8;
    }

    public void setXlsBorderSwatch8(String xlsBorderSwatch8) {
        this.xlsBorderSwatch8 = xlsBorderSwatch8;
    }

    public String getXlsBorderSwatch9() {
        return xlsBorderSwatch9;
    }

    public void setXlsBorderSwatch9(String xlsBorderSwatch9) {
        this.xlsBorderSwatch9 = xlsBorderSwatch9;
    }

    public String getXlsBorderSwatch10() {
        return xlsBorderSwatch10;
    }

    public void setXlsBorderSwatch10(String xlsBorderSwatch10) {
        this.xlsBorderSwatch10 = xlsBorderSwatch10;
    }

    public String getXlsBorderSwatch11() {
        return xlsBorderSwatch11;
    }

    public void setXlsBorderSwatch11(String xlsBorderSwatch11) {
        this.xlsBorderSwatch11 = xlsBorderSwatch11;
    }

    public String getXlsBorderSwatch12() {
        return xlsBorderSwatch12;
    }

    public void setXlsBorderSwatch12(String xlsBorderSwatch12) {
        this.xlsBorderSwatch12 = xlsBorderSwatch12;
    }

    public String getXlsBorderSwatch13() {
        return xlsBorderSwatch13;
    }

    public void setXlsBorderSwatch13(String xlsBorderSwatch13) {
        this.xlsBorderSwatch13 = xlsBorderSwatch13;
    }

    /**
     * Returns the live list of text-size pairs; copy() duplicates its XlsTextSizeItem entries one
     * by one.
     */
    public List<XlsTextSizeItem> getXlsTxSizeList() {
        return xlsTxSizeList;
    }

    public void setXlsTxSizeList(List<XlsTextSizeItem> xlsTxSizeList) {
        this.xlsTxSizeList = xlsTxSizeList;
    }

    /**
     * Starts false; indexItem and indexItemYomi start null rather than empty and are kept as set
     * whether or not this flag is true.
     */
    public boolean isIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    public String getIndexItem() {
        return indexItem;
    }

    public void setIndexItem(String indexItem) {
        this.indexItem = indexItem;
    }

    public String getIndexItemYomi() {
        return indexItemYomi;
    }

    public void setIndexItemYomi(String indexItemYomi) {
        this.indexItemYomi = indexItemYomi;
    }

    public boolean isMultiImage() {
        return multiImage;
    }

    public void setMultiImage(boolean multiImage) {
        this.multiImage = multiImage;
    }

    /**
     * nextRowMerge and mergeText are separate flags, both false by default, and setting one has no
     * effect on the other here.
     */
    public boolean isNextRowMerge() {
        return nextRowMerge;
    }

    public void setNextRowMerge(boolean nextRowMerge) {
        this.nextRowMerge = nextRowMerge;
    }

    public boolean isMergeText() {
        return mergeText;
    }

    public void setMergeText(boolean mergeText) {
        this.mergeText = mergeText;
    }

    /**
     * Starts null, unlike itemName, and is stored whether or not mergeText is true.
     */
    public String getMergeJoinText() {
        return mergeJoinText;
    }

    public void setMergeJoinText(String mergeJoinText) {
        this.mergeJoinText = mergeJoinText;
    }

    /**
     * Builds the comma-separated form of the fixed column indexes, in list order and with no
     * spaces. Each index is written with a leading comma and the first character is dropped at the
     * end: for [1, 3, 7] the builder holds ",1,3,7" and the result is "1,3,7". Passing the result
     * to setColumnIndexesFix(String) restores the same list.
     */
    public String toFixColumnIndexsString() {
        // Needed because substring(1) on an empty builder would throw
        // StringIndexOutOfBoundsException; an empty list gives "", which the String setter turns
        // back into an empty list.
        if (columnIndexesFix.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int idx : columnIndexesFix) {
            sb.append(",").append(idx);
        }

        return sb.substring(1);
    }

    /**
     * Shows only the item name, so a new item prints as an empty string and one renamed to null
     * returns null.
     */
    @Override
    public String toString() {
        return getItemName();
    }

    /**
     * Returns a new item with every setting carried over. The replacement, addition and text-size
     * lists get new list objects with element copies, so editing their entries in one item leaves
     * the other unchanged; the fixed column index list gets a new list as well. A field added to
     * this class must also be added here, or copies fall back to its default.
     */
    public ProcessItem copy() {
        // Strings and enum constants below are assigned directly, which is enough because neither
        // can be changed in place; only the lists need new objects.
        ProcessItem pi = new ProcessItem();
        pi.setItemName(itemName);
        pi.setNumberRep(NumberRep);
        pi.setKanaRep(KanaRep);
        pi.setLetterRep(LetterRep);
        pi.setSymbolRep(SymbolRep);
        List<RepItem> repCopyList = new ArrayList<>();
        // If the rule list has been set to null, this loop throws NullPointerException. The
        // addition and text-size lists behave the same way, so copy() requires all three lists to
        // be non-null.
        for (RepItem repItem : repList) {
            repCopyList.add(repItem.copy());
        }
        pi.setRepList(repCopyList);
        pi.setNumComma(numComma);
        List<AddItem> addCopyList = new ArrayList<>();
        for (AddItem addItem : addList) {
            addCopyList.add(addItem.copy());
        }
        pi.setAddList(addCopyList);
        pi.setEmptyImageFrameRemove(emptyImageFrameRemove);
        pi.setTableWidth(tableWidth);
        pi.setXlsArea(xlsArea);
        pi.setColumnWidth(columnWidth);
        pi.setColumnIndexVar(columnIndexVar);
        pi.setFirstColumnSizeFix(firstColumnSizeFix);
        pi.setLastColumnSizeFix(lastColumnSizeFix);
        // A plain list copy is enough here because Integer values cannot change. Going through the
        // List overload means no reparsing, and a null list throws NullPointerException from the
        // ArrayList constructor.
        pi.setColumnIndexesFix(new ArrayList<>(columnIndexesFix));
        pi.setRowHeight(rowHeight);
        pi.setRowIndexVar(rowIndexVar);
        pi.setXlsBorder0(xlsBorder0);
        pi.setXlsBorder1(xlsBorder1);
        pi.setXlsBorder2(xlsBorder2);
        pi.setXlsBorder3(xlsBorder3);
        pi.setXlsBorder4(xlsBorder4);
        pi.setXlsBorder5(xlsBorder5);
        pi.setXlsBorder6(xlsBorder6);
        pi.setXlsBorder7(xlsBorder7);
        pi.setXlsBorder8(xlsBorder8);
        pi.setXlsBorder9(xlsBorder9);
        pi.setXlsBorder10(xlsBorder10);
        pi.setXlsBorder11(xlsBorder11);
        pi.setXlsBorder12(xlsBorder12);
        pi.setXlsBorder13(xlsBorder13);
        pi.setXlsBorderWidth0(xlsBorderWidth0);
        pi.setXlsBorderWidth1(xlsBorderWidth1);
        pi.setXlsBorderWidth2(xlsBorderWidth2);
        pi.setXlsBorderWidth3(xlsBorderWidth3);
        pi.setXlsBorderWidth4(xlsBorderWidth4);
        pi.setXlsBorderWidth5(xlsBorderWidth5);
        pi.setXlsBorderWidth6(xlsBorderWidth6);
        pi.setXlsBorderWidth7(xlsBorderWidth7);
        pi.setXlsBorderWidth8(xlsBorderWidth8);
        pi.setXlsBorderWidth9(xlsBorderWidth9);
        pi.setXlsBorderWidth10(xlsBorderWidth10);
        pi.setXlsBorderWidth11(xlsBorderWidth11);
        pi.setXlsBorderWidth12(xlsBorderWidth12);
        pi.setXlsBorderWidth13(xlsBorderWidth13);
        pi.setXlsBorderSwatch0(xlsBorderSwatch0);
        pi.setXlsBorderSwatch1(xlsBorderSwatch1);
        pi.setXlsBorderSwatch2(xlsBorderSwatch2);
        pi.setXlsBorderSwatch3(xlsBorderSwatch3);
        pi.setXlsBorderSwatch4(xlsBorderSwatch4);
        pi.setXlsBorderSwatch5(xlsBorderSwatch5);
        pi.setXlsBorderSwatch6(xlsBorderSwatch6);
        pi.setXlsBorderSwatch7(xlsBorderSwatch7);
        pi.setXlsBorderSwatch8(xlsBorderSwatch8);
        pi.setXlsBorderSwatch9(xlsBorderSwatch9);
        pi.setXlsBorderSwatch10(xlsBorderSwatch10);
        pi.setXlsBorderSwatch11(xlsBorderSwatch11);
        pi.setXlsBorderSwatch12(xlsBorderSwatch12);
        pi.setXlsBorderSwatch13(xlsBorderSwatch13);
        List<XlsTextSizeItem> xlsTxSizeCopyList = new ArrayList<>();
        for (XlsTextSizeItem xlsTxSzItem : xlsTxSizeList) {
            xlsTxSizeCopyList.add(xlsTxSzItem.copy());
        }
        pi.setXlsTxSizeList(xlsTxSizeCopyList);
        pi.setIndex(index);
        pi.setIndexItem(indexItem);
        pi.setIndexItemYomi(indexItemYomi);
        pi.setMultiImage(multiImage);
        pi.setNextRowMerge(nextRowMerge);
        pi.setMergeText(mergeText);
        pi.setMergeJoinText(mergeJoinText);
        return pi;
    }

    /**
     * Pairs two size strings, both null until set; nothing here parses or checks them, and
     * ProcessItem.copy duplicates each entry through copy().
     */
    public static class XlsTextSizeItem {

        private String xlsTextSize;
        private String indesignTextSize;

        public String getXlsTextSize() {
            return xlsTextSize;
        }

        public void setXlsTextSize(String xlsTextSize) {
            this.xlsTextSize = xlsTextSize;
        }

        public String getIndesignTextSize() {
            return indesignTextSize;
        }

        public void setIndesignTextSize(String indesignTextSize) {
            this.indesignTextSize = indesignTextSize;
        }

        /**
         * Builds a new pair holding the same two strings; since strings are immutable, the result
         * shares nothing that can change.
         */
        public XlsTextSizeItem copy() {
            XlsTextSizeItem item = new XlsTextSizeItem();
            item.setXlsTextSize(xlsTextSize);
            item.setIndesignTextSize(indesignTextSize);

            return item;
        }
    }

    /**
     * One find-and-replace rule: find and replace strings that are null until set, and a regex
     * flag that starts false. This class stores the rule but never applies it.
     */
    public static class RepItem {

        private String find;
        private String replace;
        private boolean regex;

        public String getFind() {
            return find;
        }

        public void setFind(String find) {
            this.find = find;
        }

        public boolean isRegex() {
            return regex;
        }

        public void setRegex(boolean regex) {
            this.regex = regex;
        }

        public String getReplace() {
            return replace;
        }

        public void setReplace(String replace) {
            this.replace = replace;
        }

        /**
         * Copies all three fields, so edits to the returned rule leave this one unchanged.
         */
        public RepItem copy() {
            RepItem repItem = new RepItem();
            repItem.setFind(find);
            repItem.setReplace(replace);
            repItem.setRegex(regex);
            return repItem;
        }
    }

    /**
     * Six string settings for one addition, all null until set; this class only stores them and
     * does not evaluate cond or condCon.
     */
    public static class AddItem {

        private String itemName;
        private String itemValue;
        private String cond;
        private String condCon;
        private String preAdd;
        private String sufAdd;

        public String getCond() {
            return cond;
        }

        public void setCond(String cond) {
            this.cond = cond;
        }

        public String getCondCon() {
            return condCon;
        }

        public void setCondCon(String condCon) {
            this.condCon = condCon;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemValue() {
            return itemValue;
        }

        public void setItemValue(String itemValue) {
            this.itemValue = itemValue;
        }

        public String getPreAdd() {
            return preAdd;
        }

        public void setPreAdd(String preAdd) {
            this.preAdd = preAdd;
        }

        public String getSufAdd() {
            return sufAdd;
        }

        public void setSufAdd(String sufAdd) {
            this.sufAdd = sufAdd;
        }

        /**
         * Copies all six fields one by one; a field added to this class needs a line here too, or
         * copies lose it.
         */
        public AddItem copy() {
            AddItem addItem = new AddItem();
            addItem.setItemName(itemName);
            addItem.setItemValue(itemValue);
            addItem.setCond(cond);
            addItem.setCondCon(condCon);
            addItem.setPreAdd(preAdd);
            addItem.setSufAdd(sufAdd);
            return addItem;
        }
    }

}
