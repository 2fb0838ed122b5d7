package net.dallefen.linkcubeformatter.poi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class PoiUtilTest {

    private static final short[] RED = {255, 0, 0};
    private static final short[] BLUE = {0, 0, 255};
    private static final short[] GREEN = {0, 128, 0};

    @Test
    void xlsxColoursAndRuns() throws IOException {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFCellStyle st = wb.createCellStyle();
        st.setBorderTop(BorderStyle.THIN);
        st.setTopBorderColor(new XSSFColor(new byte[]{(byte) 255, 0, 0}));
        st.setFillForegroundColor(new XSSFColor(new byte[]{0, 0, (byte) 255}));
        st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        XSSFFont f = wb.createFont();
        f.setColor(new XSSFColor(new byte[]{0, (byte) 128, 0}));
        check(reread(wb, st, f), false);
    }

    @Test
    void xlsColoursAndRuns() throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        CellStyle st = wb.createCellStyle();
        st.setBorderTop(BorderStyle.THIN);
        st.setTopBorderColor(IndexedColors.RED.getIndex());
        st.setFillForegroundColor(IndexedColors.BLUE.getIndex());
        st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Font f = wb.createFont();
        f.setColor(IndexedColors.GREEN.getIndex());
        check(reread(wb, st, f), true);
    }

    /** One cell "abcdef" with the style and "cd" in the font, written out and read back. */
    private static Workbook reread(Workbook wb, CellStyle st, Font f) throws IOException {
        Cell cell = wb.createSheet("s").createRow(0).createCell(0);
        cell.setCellStyle(st);
        RichTextString rts = wb.getCreationHelper().createRichTextString("abcdef");
        rts.applyFont(2, 4, f);
        cell.setCellValue(rts);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        wb.write(bos);
        return WorkbookFactory.create(new ByteArrayInputStream(bos.toByteArray()));
    }

    private static void check(Workbook wb, boolean xls) {
        AbstractUtil util = xls ? new HSSFUtil(wb) : new XSSFUtil(wb);
        Cell cell = wb.getSheetAt(0).getRow(0).getCell(0);
        CellStyle st = cell.getCellStyle();
        assertArrayEquals(RED, util.getTopBorderColor(st));
        // a border with no colour set still gives a colour
        assertNotNull(util.getLeftBorderColor(st));
        assertArrayEquals(BLUE, util.getFillColor(st));

        RichTextStringEx rt = util.createRichTextString(cell.getRichStringCellValue());
        boolean found = false;
        for (int i = 0; i < rt.numFormattingRuns(); i++) {
            Font runFont = rt.getFontOfFormattingRun(i);
            assertNotNull(runFont);
            if (rt.getIndexOfFormattingRun(i) == 2) {
                assertArrayEquals(GREEN, util.getFontColor(runFont));
                found = true;
            }
        }
        assertTrue(found, "no run starts at 2");
    }
}
