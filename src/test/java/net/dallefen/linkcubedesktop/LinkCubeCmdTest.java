/*
 * Runs LinkCubeCmd on settings that first make a round trip through a settings file with
 * saveSettingData and createSettingData. The shared settings helper copies the text.idms resource
 * as two templates that differ in a single Content, writes two MS932 CSVs, and sets a number rule
 * and a condition template. The tests check the output names and contents for a wildcard data
 * name, the error when the wildcard matches nothing, and how an Excel sheet named in the data
 * fills a table item.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.dallefen.linkcubedesktop.conf.CondTemplateItem;
import net.dallefen.linkcubedesktop.conf.ProcessItem;
import net.dallefen.linkcubedesktop.conf.SettingData;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings file (XMLEncoder form, as -o reads it) through LinkCubeCmd.formatWildCardData.
 */
class LinkCubeCmdTest {

    @TempDir
    Path dir;

    /**
     * Builds the template, data and out folders inside the test's temporary folder, then returns
     * the settings as they read back from the saved file.
     */
    private SettingData settings(String dataName) throws IOException {
        Path tpl = Files.createDirectories(dir.resolve("tpl"));
        Path data = Files.createDirectories(dir.resolve("data"));
        Files.createDirectories(dir.resolve("out"));
        // text2.idms differs from text.idms only in the Content 円, which becomes 円(別), so an
        // output shows which template made it.
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/text.idms")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(tpl.resolve("text.idms"), text);
            Files.writeString(tpl.resolve("text2.idms"), text.replace("<Content>円</Content>", "<Content>円(別)</Content>"));
        }
        Charset ms932 = Charset.forName("MS932");
        // Both files match d*.csv: d1 holds two records and d2 one, three outputs in all.
        Files.write(data.resolve("d1.csv"), "name,price\r\nりんご,1200\r\nみかん,300\r\n".getBytes(ms932));
        Files.write(data.resolve("d2.csv"), "name,price\r\nもも,4500\r\n".getBytes(ms932));

        SettingData sd = new SettingData();
        sd.setTemplateFolderPath(tpl.toString());
        sd.setTemplateName("text.idms");
        sd.setDataFolderPath(data.toString());
        sd.setDataName(dataName);
        sd.setSaveFolderPath(dir.resolve("out").toString());
        // The save name joins the data file's base name and the name column, as in d1-りんご.idms.
        sd.setSaveName("[組版データ名]-[name]");

        ProcessItem price = new ProcessItem();
        price.setItemName("price");
        price.setNumComma(true);
        sd.getProcessItems().add(price);

        // Records whose name equals みかん are formatted with text2.idms in place of the default
        // template.
        CondTemplateItem cond = new CondTemplateItem();
        cond.setItemName("name");
        cond.setItemValue("みかん");
        cond.setCond("と等しい");
        cond.setTemplateType("テンプレート");
        cond.setTemplateName("text2.idms");
        sd.getCondTemplates().add(cond);

        // through the settings file, as the command line reads it
        File file = dir.resolve("settings.xml").toFile();
        SettingData.saveSettingData(sd, file);
        return SettingData.createSettingData(file);
    }

    private String out(String name) throws IOException {
        return Files.readString(dir.resolve("out").resolve(name), StandardCharsets.UTF_8);
    }

    @Test
    void wildcardDataItemRulesAndConditionTemplate() throws IOException {
        Set<String> errors = LinkCubeCmd.formatWildCardData(settings("d*.csv"));
        assertTrue(errors.isEmpty(), errors.toString());

        String[] files = dir.resolve("out").toFile().list();
        Arrays.sort(files);
        // The sorted names put みかん before りんご because み has the lower code point.
        assertEquals(List.of("d1-みかん.idms", "d1-りんご.idms", "d2-もも.idms"), Arrays.asList(files));
        assertTrue(out("d1-りんご.idms").contains("<Content>1,200</Content>"));
        assertTrue(out("d1-りんご.idms").contains("<Content>円</Content>"));
        // the condition chose the other template for this record
        assertTrue(out("d1-みかん.idms").contains("<Content>円(別)</Content>"));
        assertTrue(out("d2-もも.idms").contains("<Content>4,500</Content>"));
    }

    @Test
    void wildcardMatchingNothingGivesItsError() throws IOException {
        Set<String> errors = LinkCubeCmd.formatWildCardData(settings("x*.csv"));
        // The error set holds exactly this one message, and no file is written.
        assertEquals(Set.of("ワイルドカード指定に一致する組版データが見つかりませんでした"), errors);
        assertEquals(0, dir.resolve("out").toFile().list().length);
    }

    // a table item (tblimg.idms) filled from a 3x3 sheet whose print area is A1:B2
    private String excelTable(ProcessItem tbl) throws IOException {
        Path tpl = Files.createDirectories(dir.resolve("tpl"));
        Path data = Files.createDirectories(dir.resolve("data"));
        Path out = Files.createDirectories(dir.resolve("out"));
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/tblimg.idms")) {
            Files.copy(in, tpl.resolve("tblimg.idms"), StandardCopyOption.REPLACE_EXISTING);
        }
        // The tbl column names the workbook t.xlsx, and the photo field is empty.
        Files.writeString(data.resolve("ti.csv"), "tbl,photo\r\nt.xlsx,\r\n");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = Files.newOutputStream(data.resolve("t.xlsx"))) {
            Sheet s = wb.createSheet("S");
            // Nine cells, each holding v followed by its row and column index, from v00 to v22.
            for (int r = 0; r < 3; r++) {
                Row row = s.createRow(r);
                for (int c = 0; c < 3; c++)
                    row.createCell(c).setCellValue("v" + r + c);
            }
            // The arguments are sheet index, first and last column, and first and last row, so the
            // print area is A1:B2.
            wb.setPrintArea(0, 0, 1, 0, 1);
            wb.write(os);
        }
        SettingData sd = new SettingData();
        sd.setTemplateFolderPath(tpl.toString());
        sd.setTemplateName("tblimg.idms");
        sd.setDataFolderPath(data.toString());
        sd.setDataName("ti.csv");
        sd.setSaveFolderPath(out.toString());
        sd.setSaveName("[連番]");
        tbl.setItemName("tbl");
        sd.getProcessItems().add(tbl);
        // format is called with the plain data name here.
        Set<String> errors = LinkCubeCmd.format(sd);
        assertTrue(errors.isEmpty(), errors.toString());
        // The single record gives the single output 0001.idms.
        return out("0001.idms");
    }

    @Test
    void excelTableAreaIsTheUsedCellsUnlessPrintAreaIsChosen() throws IOException {
        ProcessItem tbl = new ProcessItem();
        // Without an area setting the table takes every used cell, down to v22.
        assertTrue(excelTable(tbl).contains("<Content>v22</Content>"));
        // With the print area chosen, only v00 to v11 remain, so v12 and v21 must be absent.
        tbl.setXlsArea("印刷範囲");
        String x = excelTable(tbl);
        assertTrue(x.contains("<Content>v11</Content>") && !x.contains("v12") && !x.contains("v21"));
    }

    @Test
    void textSizeListMapsExcelFontSizes() throws IOException {
        ProcessItem tbl = new ProcessItem();
        ProcessItem.XlsTextSizeItem size = new ProcessItem.XlsTextSizeItem();
        // Cells left at the workbook's default font size 11 are written at 8 pt, and no PointSize
        // of 11 remains.
        size.setXlsTextSize("11");
        size.setIndesignTextSize("8pt");
        tbl.getXlsTxSizeList().add(size);
        String x = excelTable(tbl);
        assertTrue(x.contains("PointSize=\"8.0\"") && !x.contains("PointSize=\"11\""));
    }
}
