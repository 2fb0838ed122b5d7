/*
 * Resolves .xls colour indexes, taken from a CellStyle or Font, through the workbook's custom
 * palette into RGB triples. It also wraps an HSSFRichTextString so that each run's font index
 * comes back as a Font. The constructor casts to HSSFWorkbook, so any other Workbook fails there
 * with a ClassCastException.
 */
package net.dallefen.linkcubeformatter.poi;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * .xls: colour indexes are looked up in the workbook's palette.
 */
public class HSSFUtil extends AbstractUtil {

    /**
     * Fetched once at construction and shared by every colour lookup of this instance.
     */
    private final HSSFPalette palette;

    public HSSFUtil(Workbook workbook) {
        super(workbook);
        palette = ((HSSFWorkbook) workbook).getCustomPalette();
    }

    /**
     * Null when the palette has no colour at this index; only the fill getter passes that null on
     * to its caller.
     */
    private short[] getColor(short index) {
        HSSFColor color = palette.getColor(index);
        if (color == null) {
            return null;
        }
        return color.getTriplet();
    }

    private short[] getColorOrBlack(short index) {
        short[] rgb = getColor(index);
        return rgb == null ? black() : rgb;
    }

    @Override
    public short[] getTopBorderColor(CellStyle style) {
        return getColorOrBlack(style.getTopBorderColor());
    }

    @Override
    public short[] getLeftBorderColor(CellStyle style) {
        return getColorOrBlack(style.getLeftBorderColor());
    }

    @Override
    public short[] getBottomBorderColor(CellStyle style) {
        return getColorOrBlack(style.getBottomBorderColor());
    }

    @Override
    public short[] getRightBorderColor(CellStyle style) {
        return getColorOrBlack(style.getRightBorderColor());
    }

    @Override
    public short[] getFillColor(CellStyle style) {
        // Uses getColor rather than getColorOrBlack so that a missing fill stays null, as the
        // abstract getFillColor requires.
        return getColor(style.getFillForegroundColor());
    }

    @Override
    public short[] getFontColor(Font font) {
        return getColorOrBlack(font.getColor());
    }

    @Override
    public RichTextStringEx createRichTextString(RichTextString rts) {
        // The cast fails for rich text that did not come from an .xls workbook; the wrapper then
        // reads hrts on each call.
        final HSSFRichTextString hrts = (HSSFRichTextString) rts;
        return new RichTextStringEx() {
            @Override
            public int numFormattingRuns() {
                return hrts.numFormattingRuns();
            }

            @Override
            public int getIndexOfFormattingRun(int index) {
                return hrts.getIndexOfFormattingRun(index);
            }

            @Override
            public Font getFontOfFormattingRun(int index) {
                short fontIndex = hrts.getFontOfFormattingRun(index);
                // NO_FONT marks a run with no font of its own, so the workbook's font 0 stands in
                // for it, as RichTextStringEx promises.
                if (fontIndex == HSSFRichTextString.NO_FONT) {
                    return workbook.getFontAt(0);
                }
                return workbook.getFontAt(fontIndex);
            }
        };
    }
}
