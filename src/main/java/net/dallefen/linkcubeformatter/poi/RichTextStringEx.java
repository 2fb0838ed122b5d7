package net.dallefen.linkcubeformatter.poi;

import org.apache.poi.ss.usermodel.Font;

/**
 * Formatting runs of a rich text with the run's font as a Font for both .xls and .xlsx.
 */
public interface RichTextStringEx {

    public int numFormattingRuns();

    /** 書式ランの開始文字位置 */
    public int getIndexOfFormattingRun(int index);

    /** 書式ランのフォント. 指定がなければブックの既定フォント. */
    public Font getFontOfFormattingRun(int index);
}
