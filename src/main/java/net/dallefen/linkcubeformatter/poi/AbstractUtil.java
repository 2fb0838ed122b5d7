/*
 * Gives code that reads spreadsheets one way to get colours as {r,g,b} triples and the formatting
 * runs of rich text, whichever file format the workbook has. In both subclasses, border and font
 * colours that cannot be resolved fall back to black(), while getFillColor returns null so that
 * callers can tell "no fill" apart from a black fill.
 */
package net.dallefen.linkcubeformatter.poi;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Colours ({r,g,b}, each 0-255) and rich-text runs of one workbook; HSSFUtil for .xls, XSSFUtil
 * for .xlsx.
 */
public abstract class AbstractUtil {

    /**
     * Subclasses use it in their run wrappers to fetch font 0, the default, when a run names no
     * font.
     */
    protected final Workbook workbook;

    protected AbstractUtil(Workbook workbook) {
        this.workbook = workbook;
    }

    public abstract short[] getTopBorderColor(CellStyle style);

    public abstract short[] getLeftBorderColor(CellStyle style);

    public abstract short[] getBottomBorderColor(CellStyle style);

    public abstract short[] getRightBorderColor(CellStyle style);

    /**
     * 塗りの前景色. 色が取れなければ null.
     */
    public abstract short[] getFillColor(CellStyle style);

    public abstract short[] getFontColor(Font font);

    public abstract RichTextStringEx createRichTextString(RichTextString rts);

    /** 色が取れないときの黒 */
    protected static short[] black() {
        // A new array on each call, so a caller that changes the result does not change later
        // results.
        return new short[]{0, 0, 0};
    }
}
