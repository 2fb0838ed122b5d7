/*
 * Turns the XSSFColor of .xlsx border, fill and font settings into {r,g,b} triples. It tries the
 * tinted RGB value first and the plain one after that. Each getter casts its argument to an XSSF
 * type, so passing .xls objects throws a ClassCastException. Missing border and font colours
 * become black, a missing fill stays null, and rich-text runs without a font get the workbook's
 * font 0.
 */
package net.dallefen.linkcubeformatter.poi;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * .xlsx: RGB, indexed and theme colours through XSSFColor, tint applied.
 */
public class XSSFUtil extends AbstractUtil {

    public XSSFUtil(Workbook workbook) {
        super(workbook);
    }

    /**
     * Null for a null colour, or when neither getRGBWithTint nor getRGB gives bytes; the fill
     * getter relies on this to report "no fill".
     */
    private static short[] toRgb(XSSFColor color) {
        if (color == null) {
            return null;
        }
        byte[] rgb = color.getRGBWithTint();
        // getRGBWithTint reads only an explicit rgb; indexed colours come from the palette
        if (rgb == null) {
            rgb = color.getRGB();
        }
        if (rgb == null) {
            return null;
        }
        // ARGB の場合は後ろの3バイト
        int o = rgb.length - 3;
        // Java bytes are signed, so the mask keeps 0-255: byte -1 (0xFF) becomes 255, not -1.
        return new short[]{
            (short) (rgb[o] & 0xFF), (short) (rgb[o + 1] & 0xFF), (short) (rgb[o + 2] & 0xFF)
        };
    }

    private static short[] toRgbOrBlack(XSSFColor color) {
        short[] rgb = toRgb(color);
        return rgb == null ? black() : rgb;
    }

    @Override
    public short[] getTopBorderColor(CellStyle style) {
        return toRgbOrBlack(((XSSFCellStyle) style).getTopBorderXSSFColor());
    }

    @Override
    public short[] getLeftBorderColor(CellStyle style) {
        return toRgbOrBlack(((XSSFCellStyle) style).getLeftBorderXSSFColor());
    }

    @Override
    public short[] getBottomBorderColor(CellStyle style) {
        return toRgbOrBlack(((XSSFCellStyle) style).getBottomBorderXSSFColor());
    }

    @Override
    public short[] getRightBorderColor(CellStyle style) {
        return toRgbOrBlack(((XSSFCellStyle) style).getRightBorderXSSFColor());
    }

    @Override
    public short[] getFillColor(CellStyle style) {
        // Uses toRgb without the black fallback so that an unset fill is returned as null.
        return toRgb(((XSSFCellStyle) style).getFillForegroundXSSFColor());
    }

    @Override
    public short[] getFontColor(Font font) {
        return toRgbOrBlack(((XSSFFont) font).getXSSFColor());
    }

    @Override
    public RichTextStringEx createRichTextString(RichTextString rts) {
        final XSSFRichTextString xrts = (XSSFRichTextString) rts;
        return new RichTextStringEx() {
            @Override
            public int numFormattingRuns() {
                return xrts.numFormattingRuns();
            }

            @Override
            public int getIndexOfFormattingRun(int index) {
                return xrts.getIndexOfFormattingRun(index);
            }

            @Override
            public Font getFontOfFormattingRun(int index) {
                Font font = xrts.getFontOfFormattingRun(index);
                // A run with no font of its own gets the workbook's default font 0, which matches
                // the .xls wrapper.
                if (font == null) {
                    return workbook.getFontAt(0);
                }
                return font;
            }
        };
    }
}
