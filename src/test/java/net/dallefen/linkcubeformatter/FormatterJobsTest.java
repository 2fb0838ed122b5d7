/*
 * Runs Formatter.format directly on small templates from the test resources, copied into a fresh
 * template folder before each test. Each test writes its data files, with dataService supplying
 * the folders, record range and save name, then reads the output XML back. It checks the file
 * names and the Content texts with contents, and sometimes counts or slices the markup. The tests
 * cover the text data encodings, Excel sheets and cell formats, CSV quoting, grouped variable text
 * and row tables, merging, image frames, koma frames, tags in data and IDML output.
 */
package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The formatter's jobs (Formatter.format) on small hand-made templates (test resources).
 */
class FormatterJobsTest {

    /**
     * JUnit gives each test a fresh folder, so the copies in setUp never meet files left by
     * another test.
     */
    @TempDir
    Path dir;
    /**
     * The template, data and out folders under dir, set in setUp.
     */
    Path tpl;
    Path data;
    Path out;

    @BeforeEach
    void setUp() throws IOException {
        tpl = Files.createDirectories(dir.resolve("tpl"));
        data = Files.createDirectories(dir.resolve("data"));
        out = Files.createDirectories(dir.resolve("out"));
        // getResourceAsStream with a bare name looks in this class's package, and Files.copy
        // without options needs the target to be absent, which the fresh folder ensures.
        for (String name : new String[] {"text.idms", "text.idml", "part.idms", "var.idms", "koma.idms",
                "tblimg.idms", "merge.idms"}) {
            try (InputStream in = getClass().getResourceAsStream(name)) {
                Files.copy(in, tpl.resolve(name));
            }
        }
    }

    /**
     * An empty range takes every record, while a range such as 2-3 takes the second and third;
     * outputs go to out with names such as 0001-りんご.idms.
     */
    private DataService dataService(String dataRange) {
        DataService ds = new DataService(tpl, data, dataRange, null);
        ds.getNameMaker().setSaveFolder(out);
        ds.getNameMaker().setSaveName("[連番]-[name]");
        return ds;
    }

    private void write(String name, String text, Charset cs) throws IOException {
        Files.write(data.resolve(name), text.getBytes(cs));
    }

    private static String read(File f) throws IOException {
        return Files.readString(f.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * The output file names in the order the result lists the files.
     */
    private static List<String> names(FormatResult r) {
        List<String> list = new ArrayList<>();
        for (File f : r.getFiles())
            list.add(f.getName());
        return list;
    }

    @Test
    void textDataFillsLinkedStylesOneFilePerRecord() throws IOException {
        // The same two columns in three forms: comma-separated in MS932, and tab-separated in
        // UTF-8 and UTF-16LE, each expected to read back correctly.
        write("d.csv", "name,price\r\nりんご,1200\r\nみかん,300\r\n", Charset.forName("MS932"));
        write("d.tsv", "name\tprice\r\nぶどう\t500\r\n", StandardCharsets.UTF_8);
        write("d.txt", "name\tprice\r\nなし\t250\r\n", StandardCharsets.UTF_16LE);

        FormatResult r = Formatter.format("text.idms", "d.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        assertEquals(List.of("0001-りんご.idms", "0002-みかん.idms"), names(r));
        String x = read(r.getFiles().get(1));
        assertTrue(x.contains("<Content>みかん</Content>"));
        // The price value stays inside the range of the CharacterStyle データ接続:price.
        assertTrue(x.contains("CharacterStyle/データ接続%3aprice\"><Content>300</Content>"));
        assertFalse(x.contains("NAME"));

        assertTrue(read(Formatter.format("text.idms", "d.tsv", dataService("")).getFiles().get(0))
                .contains("<Content>500</Content>"));
        assertTrue(read(Formatter.format("text.idms", "d.txt", dataService("")).getFiles().get(0))
                .contains("<Content>なし</Content>"));
    }

    @Test
    void missingTemplateGivesErrorAndNoFiles() throws IOException {
        write("d.csv", "name,price\r\na,1\r\n", Charset.forName("MS932"));
        FormatResult r = Formatter.format("nothere.idms", "d.csv", dataService(""));
        // The error list holds exactly the missing-template message, and nothing is written to
        // out.
        assertEquals(List.of("nothere.idms が見つかりません。"), new ArrayList<>(r.getErrors()));
        assertTrue(r.getFiles().isEmpty());
        assertEquals(0, out.toFile().list().length);
    }

    @Test
    void badTemplateXmlGivesError() throws IOException {
        // The XML is cut short, so parsing fails and gives the invalid-template message.
        Files.writeString(tpl.resolve("bad.idms"), "<Document><Story>");
        write("d.csv", "name,price\r\na,1\r\n", Charset.forName("MS932"));
        FormatResult r = Formatter.format("bad.idms", "d.csv", dataService(""));
        assertEquals(List.of("bad.idms が不正です。"), new ArrayList<>(r.getErrors()));
        assertTrue(r.getFiles().isEmpty());
    }

    @Test
    void excelSheetHeaderRowAndRange() throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = Files.newOutputStream(data.resolve("x.xlsx"))) {
            // S1 is a decoy sheet with another header; S2 has a title in row 1, headers in row 2
            // and records A, B and C in rows 3 to 5.
            wb.createSheet("S1").createRow(0).createCell(0).setCellValue("other");
            Sheet s = wb.createSheet("S2");
            s.createRow(0).createCell(0).setCellValue("title");
            Row h = s.createRow(1);
            h.createCell(0).setCellValue("name");
            h.createCell(1).setCellValue("price");
            String[] n = {"A", "B", "C"};
            for (int i = 0; i < n.length; i++) {
                Row row = s.createRow(2 + i);
                row.createCell(0).setCellValue(n[i]);
                row.createCell(1).setCellValue(1000 * (i + 1));
            }
            wb.write(os);
        }
        // Header row 2 is counted from 1, and the range 2-3 counts records after it, so B and C
        // are written and C's price is 3 × 1000.
        DataService ds = dataService("2-3");
        ds.setHeaderRowNumber(2);
        // This overload names the sheet to read.
        FormatResult r = Formatter.format("text.idms", "x.xlsx", "S2", ds);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        assertEquals(List.of("0001-B.idms", "0002-C.idms"), names(r));
        assertTrue(read(r.getFiles().get(1)).contains("<Content>3000</Content>"));
    }

    @Test
    void excelCellWithAQuoteKeepsTheRecordsAfterIt() throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = Files.newOutputStream(data.resolve("q.xlsx"))) {
            Sheet s = wb.createSheet("S");
            // The first name is 5 with a double quote; in the file name the quote becomes an
            // underscore while the Content keeps it, and record B after it is still written.
            String[][] cells = {{"name", "price"}, {"5\"", "1"}, {"B", "2"}};
            for (int r = 0; r < cells.length; r++) {
                Row row = s.createRow(r);
                for (int c = 0; c < 2; c++)
                    row.createCell(c).setCellValue(cells[r][c]);
            }
            wb.write(os);
        }
        FormatResult r = Formatter.format("text.idms", "q.xlsx", dataService(""));
        assertEquals(List.of("0001-5_.idms", "0002-B.idms"), names(r));
        assertTrue(read(r.getFiles().get(0)).contains("<Content>5\"</Content>"));
    }

    @Test
    void excelValuesAsShownInAnXlsFile() throws IOException {
        // HSSFWorkbook writes the older .xls format.
        try (Workbook wb = new HSSFWorkbook(); OutputStream os = Files.newOutputStream(data.resolve("f.xls"))) {
            Sheet s = wb.createSheet("S");
            Row h = s.createRow(0);
            h.createCell(0).setCellValue("name");
            h.createCell(1).setCellValue("price");
            Row a = s.createRow(1);
            // The first record has no name cell, which gives the file name 0001-.idml's
            // counterpart 0001-.idms, and its price 1234.5 with the format #,##0.00 shows as
            // 1,234.50.
            a.createCell(1).setCellValue(1234.5);
            a.getCell(1).setCellStyle(style(wb, "#,##0.00"));
            Row b = s.createRow(2);
            // B2 is the first record's price, so the formula gives 1234.5 × 2 = 2469, which is
            // shown without decimals and becomes the second file's name.
            b.createCell(0).setCellFormula("B2*2");
            // GregorianCalendar counts months from 0, so 0 is January, and the format yyyy/m/d
            // shows month and day without leading zeros.
            b.createCell(1).setCellValue(new GregorianCalendar(2026, 0, 2).getTime());
            b.getCell(1).setCellStyle(style(wb, "yyyy/m/d"));
            Row c = s.createRow(3);
            // The boolean true names the third file TRUE, and the formula 1>2 shows as FALSE.
            c.createCell(0).setCellValue(true);
            c.createCell(1).setCellFormula("1>2");
            wb.write(os);
        }
        FormatResult r = Formatter.format("text.idms", "f.xls", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        // the empty name cell gives an empty name
        assertEquals(List.of("0001-.idms", "0002-2469.idms", "0003-TRUE.idms"), names(r));
        assertTrue(read(r.getFiles().get(0)).contains("<Content>1,234.50</Content>"));
        assertTrue(read(r.getFiles().get(1)).contains("<Content>2026/1/2</Content>"));
        // a boolean and a boolean formula as Excel shows them
        assertTrue(read(r.getFiles().get(2)).contains("<Content>FALSE</Content>"));
    }

    /**
     * Gives a cell style with the format string registered in the workbook's own data format
     * table.
     */
    private static CellStyle style(Workbook wb, String format) {
        CellStyle cs = wb.createCellStyle();
        cs.setDataFormat(wb.createDataFormat().getFormat(format));
        return cs;
    }

    @Test
    void missingSheetGivesReadError() throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = Files.newOutputStream(data.resolve("x.xlsx"))) {
            wb.createSheet("S1").createRow(0).createCell(0).setCellValue("name");
            wb.write(os);
        }
        // The sheet name nothere is not in the workbook, so reading fails with a single error and
        // no files.
        FormatResult r = Formatter.format("text.idms", "x.xlsx", "nothere", dataService(""));
        assertEquals(List.of("x.xlsx の読み込みに失敗しました。"), new ArrayList<>(r.getErrors()));
        assertTrue(r.getFiles().isEmpty());
    }

    @Test
    void csvHeaderRowAndQuotedFields() throws IOException {
        // Traced: the title row comes first and the header row second; "a,""b""" reads as a,"b";
        // the quoted "c CRLF d" keeps its line break; 5" disk is unquoted; and e,4 ends the file,
        // giving four records.
        write("q.csv", "title\r\nname,price\r\n\"a,\"\"b\"\"\",1\r\n\"c\r\nd\",2\r\n5\" disk,3\r\ne,4\r\n", Charset.forName("MS932"));
        DataService ds = dataService("");
        ds.setHeaderRowNumber(2);
        FormatResult r = Formatter.format("text.idms", "q.csv", ds);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        assertEquals(4, r.getFiles().size());
        assertTrue(read(r.getFiles().get(0)).contains("<Content>a,\"b\"</Content>"));
        // a quote inside an unquoted field is text and opens no quoted line break
        assertTrue(read(r.getFiles().get(2)).contains("<Content>5\" disk</Content>"));
        // the quoted line break stays in the field
        assertEquals(List.of("c", "<?ACE 000D?>", "d", "2", "円"), contents(read(r.getFiles().get(1))));
    }

    @Test
    void variableTextAndVariableRowTableTakeAllRecordsOfAGroup() throws IOException {
        // Records are grouped by コマコード: K1 holds A and B and K2 holds C, giving two files named
        // after each group's first record.
        write("v.csv", "コマコード,name,price\r\nK1,A,100\r\nK1,B,200\r\nK2,C,300\r\n", Charset.forName("MS932"));
        FormatResult r = Formatter.format("var.idms", "v.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        assertEquals(List.of("0001-A.idms", "0002-C.idms"), names(r));

        String x = read(r.getFiles().get(0));
        // Story st2 holds the variable text, sliced out from its start up to the start of st3.
        String varText = x.substring(x.indexOf("<Story Self=\"st2\""), x.indexOf("<Story Self=\"st3\""));
        assertEquals(List.of("A", "100", "B", "200"), contents(varText));
        String table = x.substring(x.indexOf("<Table Self"), x.indexOf("</Table>"));
        // The template's header row 品名 and 価格 is kept, followed by one body row per record of the
        // group.
        assertEquals(List.of("品名", "価格", "A", "100", "B", "200"), contents(table));
        assertTrue(table.contains("BodyRowCount=\"2\""));
        // the row and text templates' stories are not left behind
        assertFalse(x.contains("story_cp_row") || x.contains("story_vartxt") || x.contains("Self=\"story"));

        String y = read(r.getFiles().get(1));
        assertEquals(List.of("C", "300"), contents(y.substring(y.indexOf("<Story Self=\"st2\""), y.indexOf("<Story Self=\"st3\""))));
    }

    @Test
    void variableRowTableConditionsOnAColumnTheDataLacks() throws IOException {
        write("v.csv", "コマコード,name,price\r\nK1,A,100\r\nK1,B,200\r\n", Charset.forName("MS932"));
        String var = Files.readString(tpl.resolve("var.idms"), StandardCharsets.UTF_8);
        // memo!=x keeps every record, memo=x none (row table and variable text alike)
        for (String cond : new String[] {"memo!=x", "memo=x"}) {
            // Appends the escaped condition after both style names データエリア%3a増減行 and
            // データエリア%3a増減テキスト, with $1 keeping the matched name; the data has no memo column.
            Files.writeString(tpl.resolve("var.idms"), var.replaceAll("(データエリア%3a増減(行|テキスト))\"",
                    "$1&lt;" + cond + "&gt;\""));
            FormatResult r = Formatter.format("var.idms", "v.csv", dataService(""));
            assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
            String x = read(r.getFiles().get(0));
            // B appears in a table cell only when the condition keeps every record.
            assertEquals(cond.equals("memo!=x"), x.contains("<Content>B</Content></CharacterStyleRange></ParagraphStyleRange></Cell>"), cond);
        }
    }

    @Test
    void changeTemplatesNamedInDataForOneRecordOfVariableTextAndRowTable() throws IOException {
        // alt.idms: the variable text's record has an extra line "ALT", the row table's first body
        // row a black fill
        String var = Files.readString(tpl.resolve("var.idms"), StandardCharsets.UTF_8);
        // The search starts at story st2, so it finds the price paragraph of the variable text and
        // not any earlier one.
        int price = var.indexOf("<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3aprice\">",
                var.indexOf("<Story Self=\"st2\""));
        String alt = var.substring(0, price)
                + "<ParagraphStyleRange><CharacterStyleRange><Content>ALT</Content><Br/></CharacterStyleRange></ParagraphStyleRange>"
                + var.substring(price);
        // The inserted ALT paragraph goes before price in the variable text, and the first body
        // row's cell 0:1 gets a black fill.
        Files.writeString(tpl.resolve("alt.idms"), alt.replace("Name=\"0:1\" RowSpan", "Name=\"0:1\" FillColor=\"Color/Black\" RowSpan"));
        // Only record B names alt in both template columns; the blank fields of A and C leave them
        // on var.idms.
        write("v.csv", "コマコード,name,price,増減テキストテンプレート,増減行テンプレート\r\n"
                + "K1,A,100,,\r\nK1,B,200,alt,alt\r\nK1,C,300,,\r\n", Charset.forName("MS932"));

        FormatResult r = Formatter.format("var.idms", "v.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        String x = read(r.getFiles().get(0));
        assertEquals(List.of("A", "100", "B", "ALT", "200", "C", "300"),
                contents(x.substring(x.indexOf("<Story Self=\"st2\""), x.indexOf("<Story Self=\"st3\""))));
        String table = x.substring(x.indexOf("<Table Self"), x.indexOf("</Table>"));
        assertEquals(List.of("品名", "価格", "A", "100", "B", "200", "C", "300"), contents(table));
        // B is the second body row, so the fill lands on cell 0:2, and the single FillColor shows
        // that A and C kept the plain row.
        assertTrue(table.contains("Name=\"0:2\" RowSpan=\"1\" ColumnSpan=\"1\" FillColor=\"Color/Black\""));
        assertEquals(1, table.split("FillColor").length - 1);
    }

    @Test
    void mergeTextAndVariableImageFrames() throws IOException {
        write("m.csv", "コマコード,cat,name,photo\r\nK1,果物,A,/x/a.png\r\nK1,果物,B,/x/b.png\r\n",
                Charset.forName("MS932"));
        DataService ds = dataService("");
        // photo is handled as a variable image frame, one frame per record.
        ItemService photo = new ItemService("photo");
        photo.setVariableImageFrame(true);
        ds.add(photo);
        FormatResult r = Formatter.format("merge.idms", "m.csv", ds);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        String x = read(r.getFiles().get(0));
        // the repeated category is written once
        assertEquals(List.of("果物", "A", "", "", "B"), contents(x.substring(x.indexOf("<Story Self=\"st4\""))));
        // three photo frames, two records: one frame per record, the third removed
        assertTrue(x.contains("a.png") && x.contains("b.png"));
        // Splitting on the photo object style and subtracting one counts its frames: two.
        assertEquals(2, x.split("AppliedObjectStyle=\"ObjectStyle/データ接続%3aphoto\"").length - 1);
        // every Self once: the placed frames bring no Page of the template's spread, and their items
        // are renumbered though the template's master spread stands before its spread
        Matcher m = Pattern.compile(" Self=\"([^\"]+)\"").matcher(x);
        Set<String> selfs = new HashSet<>();
        while (m.find())
            assertTrue(selfs.add(m.group(1)), m.group(1));
    }

    @Test
    void komaTemplatePlacesEachRecordInTheFrameOfItsCode() throws IOException {
        // K2 comes first in the data, though its frame is not the first one in the template.
        write("k.csv", "コマコード,name\r\nK2,X\r\nK1,Y\r\n", Charset.forName("MS932"));
        FormatResult r = Formatter.format("koma.idms", "k.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        assertEquals(1, r.getFiles().size());
        String x = read(r.getFiles().get(0));
        // the koma at y=200 has code K2, the one at 0 (with the rectangle inside it) has K1
        String key = "ItemTransform=\"1 0 0 1 0 200\" ParentStory=\"";
        // The frame placed at y = 200 names its story in ParentStory; that story is then read up
        // to its end tag.
        int k2 = x.indexOf(key) + key.length();
        String k2Story = x.substring(k2, x.indexOf('"', k2));
        String story = x.substring(x.indexOf("<Story Self=\"" + k2Story + "\""));
        assertEquals(List.of("K2", "X"), contents(story.substring(0, story.indexOf("</Story>"))));
        assertTrue(x.contains("<Content>Y</Content>"));
        // Only one rectangle, two stories and one page remain, and the ids k1 and sk1 from the
        // template do not appear.
        assertEquals(1, x.split("<Rectangle").length - 1);
        assertEquals(2, x.split("<Story ").length - 1);
        assertEquals(1, x.split("<Page ").length - 1);
        assertFalse(x.contains("Self=\"k1\"") || x.contains("Self=\"sk1\""));
    }

    @Test
    void tagsInDataTableFromCsvAndImageFrame() throws IOException {
        // The tbl field names a CSV, t.csv, whose rows fill the table, and photo gives an image
        // path.
        write("ti.csv", "tbl,photo\r\nt.csv,/x/a.png\r\n", Charset.forName("MS932"));
        write("t.csv", "x,y,z\r\n1,2,3\r\n", Charset.forName("MS932"));
        // The name field carries tags: a color on 赤, a character code, and an anchored object
        // linked to part.idms.
        write("tag.csv", "name,price\r\n<cColor:Black>赤<cColor:><0009>x<aobj:=<oLinkPath:part.idms>>,1\r\n",
                Charset.forName("MS932"));

        FormatResult r = Formatter.format("tblimg.idms", "ti.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        String x = read(r.getFiles().get(0));
        String table = x.substring(x.indexOf("<Table Self"), x.indexOf("</Table>"));
        assertEquals(List.of("x", "y", "z", "1", "2", "3"), contents(table));
        // The table's width follows the three columns of t.csv.
        assertTrue(table.contains("ColumnCount=\"3\""));
        // The plain path /x/a.png is written as a file URI.
        assertTrue(x.contains("LinkResourceURI=\"file:/x/a.png\""));

        r = Formatter.format("text.idms", "tag.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        x = read(r.getFiles().get(0));
        assertTrue(x.contains("FillColor=\"Color/Black\"><Content>赤</Content>"));
        // The character code tag becomes an ACE processing instruction inside its own Content.
        assertTrue(x.contains("<Content><?ACE 0009?></Content>"));
        // the .idms part is anchored in the text with its story
        assertTrue(x.contains("<TextFrame Self=\"xyzzz0\""));
        assertTrue(x.contains("<Content>PART</Content>"));
    }

    @Test
    void idmlTemplateGivesIdmlFiles() throws IOException {
        write("d.csv", "name,price\r\nりんご,1200\r\nみかん,300\r\n", Charset.forName("MS932"));
        FormatResult r = Formatter.format("text.idml", "d.csv", dataService(""));
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        assertEquals(List.of("0001-りんご.idml", "0002-みかん.idml"), names(r));
        // An IDML output is a zip archive, and the story st1 is the entry Stories/Story_st1.xml.
        try (ZipFile z = new ZipFile(r.getFiles().get(1))) {
            String story = new String(z.getInputStream(z.getEntry("Stories/Story_st1.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(story.contains("<Content>みかん</Content>"));
            assertTrue(story.contains("<Content>300</Content>"));
        }
    }

    // the text of every Content element, in order
    private static List<String> contents(String xml) {
        List<String> list = new ArrayList<>();
        int i = 0;
        while ((i = xml.indexOf("<Content>", i)) != -1) {
            int e = xml.indexOf("</Content>", i);
            list.add(xml.substring(i + 9, e));
            i = e;
        }
        return list;
    }
}
