/*
 * Drives the formatter end to end on bundled templates. Each test writes a data file, either CSV
 * text in MS932 or a workbook built with Apache POI, then runs Formatter.format with a DataService
 * rooted in a fresh temporary folder. It then reads the first output file back as UTF-8 and checks
 * its markup with plain string searches and regular expressions. setUp copies the templates in
 * before every test, dataService() points output at the out folder, and story, attr, all, table
 * and cellTexts cut the needed markup out of the result. The table tests put the table source in
 * the tbl column, so that one field holds tagged text, a CSV file name or a "book|sheet"
 * reference.
 */
package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.dallefen.linkcubeformatter.tabledata.Border;

/**
 * Job 14 (tagged text in data) and job 15 (tables from data) through Formatter.format, on the
 * shared test templates text.idms (name paragraph, price character style) and tblimg.idms (table
 * styled データ接続:tbl, 2 columns of 50 pt).
 */
class TagAndTableJobsTest {

    /**
     * Data CSVs are written in this encoding, while the formatted output is always read back as
     * UTF-8.
     */
    private static final Charset MS932 = Charset.forName("MS932");

    /**
     * JUnit gives each test a new folder, so files written into tpl, data and out never carry over
     * between tests.
     */
    @TempDir
    Path dir;
    /**
     * Template folder; tests that edit text.idms change only this per-test copy, never the
     * classpath resource.
     */
    Path tpl;
    Path data;
    Path out;

    @BeforeEach
    void setUp() throws IOException {
        tpl = Files.createDirectories(dir.resolve("tpl"));
        data = Files.createDirectories(dir.resolve("data"));
        out = Files.createDirectories(dir.resolve("out"));
        for (String name : new String[] {"text.idms", "part.idms", "tblimg.idms"}) {
            // Each template is read from the classpath resource of the same name beside this
            // class.
            try (InputStream in = getClass().getResourceAsStream(name)) {
                Files.copy(in, tpl.resolve(name));
            }
        }
    }

    private DataService dataService() {
        // Templates are read from tpl and data files from data; the third and fourth arguments are
        // passed as an empty string and null.
        DataService ds = new DataService(tpl, data, "", null);
        // Output goes to out under the save-name pattern set below; the tests reach the written
        // files only through FormatResult.getFiles, never by name.
        ds.getNameMaker().setSaveFolder(out);
        ds.getNameMaker().setSaveName("[連番]");
        return ds;
    }

    // one record of text.idms (name, price), both values quoted
    private String formatText(String name, String price) throws IOException {
        // One header line and one record, each ended by CRLF; quoting lets values hold commas,
        // quotes and the tag syntax unchanged.
        Files.write(data.resolve("d.csv"), ("name,price\r\n" + quote(name) + "," + quote(price) + "\r\n").getBytes(MS932));
        FormatResult r = Formatter.format("text.idms", "d.csv", dataService());
        // Any formatter error fails the test with the error list as its message; after that only
        // the first output file is read.
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        return Files.readString(r.getFiles().get(0).toPath(), StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        // CSV quoting: inner quotes are doubled, so a"b becomes "a""b".
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    private static String story(String x, String self) {
        // Starts at the Story element whose Self matches and stops just before its closing tag; a
        // missing story makes indexOf return -1 and substring throw.
        String s = x.substring(x.indexOf("<Story Self=\"" + self + "\""));
        return s.substring(0, s.indexOf("</Story>"));
    }

    private static String attr(String x, String element, String name) {
        // The lazy [^>]*? keeps the match inside one start tag, so the first element carrying that
        // attribute wins; element may include extra attribute text, as the colour lookup does to
        // pick one Color by Self.
        Matcher m = Pattern.compile("<" + element + " [^>]*?" + name + "=\"([^\"]*)\"").matcher(x);
        assertTrue(m.find(), element + " " + name);
        return m.group(1);
    }

    // ---- job 14: tagged text in data

    @Test
    void hyperlinkEndingTheParagraphDestinationsBookmarkTextVariableAndIndexEntry() throws IOException {
        // the destination d is defined only in the price text, formatted after the link
        String x = formatText(
                "A<Bm:m1>B<tvn:V><Idx:=<IdxEnDispStr:top><IdxEnSortStr:とっぷ><IdxEnDispStr:sub>>C"
                        + "<Hpl:=<HplName:lnk><HplDest:d>>L<Hpl:>",
                "<HplDestDfn:=<HplDestName:web><HplDestUrl:http://e.com>>"
                        + "<HplDestDfn:=<HplDestName:d><IsPara:0>>9<Hpl:=<HplName:w><HplDest:web>>W<Hpl:>");

        // the link text is in the source, and the paragraph's Br follows it
        String name = story(x, "st1");
        // The Br inside the text source shows that the paragraph end was taken into the link,
        // because L is the last text of the name field.
        String src = name.substring(name.indexOf("<HyperlinkTextSource"), name.indexOf("</HyperlinkTextSource>"));
        assertTrue(src.contains("Name=\"lnk\"") && src.contains("<Content>L</Content><Br></Br>"), src);
        assertTrue(x.contains("<Hyperlink Self=\"hpl0\" Name=\"lnk\""));
        // Both destinations resolve: d to a text destination, and web to the URL destination
        // declared with HplDestUrl.
        assertTrue(x.contains("<Destination type=\"object\">HyperlinkTextDestination/d</Destination>"));
        assertTrue(x.contains("<Destination type=\"object\">HyperlinkURLDestination/web</Destination>"));
        assertTrue(x.contains("DestinationURL=\"http://e.com\""));
        // IsPara:0 makes d a text destination rather than a paragraph destination.
        assertTrue(x.contains("<HyperlinkTextDestination Self=\"HyperlinkTextDestination/d\" Name=\"d\""));

        // the bookmark points at a hidden text destination placed in the text
        String dest = attr(x, "Bookmark", "Destination");
        // The bookmark's name comes from the Bm tag, but its destination Self is made by the
        // formatter, so it is read from the output instead of hard-coded.
        assertEquals("m1", attr(x, "Bookmark", "Name"));
        // The destination sits right after A, where the Bm tag stood in the data.
        assertTrue(name.contains("<Content>A</Content><HyperlinkTextDestination Self=\"" + dest + "\""), name);

        // text variable and its instance
        String var = attr(x, "TextVariable", "Self");
        assertEquals("CustomTextType", attr(x, "TextVariable", "VariableType"));
        // The instance is checked only by the prefix of its Self; its link to the variable is
        // checked through the Self read above.
        assertTrue(name.contains("<TextVariableInstance Self=\"xyzzz") && name.contains("AssociatedTextVariable=\"" + var + "\""));

        // index: topic sub under top, referenced from the text
        String index = x.substring(x.indexOf("<Index "), x.indexOf("</Index>"));
        // SortOrder comes from IdxEnSortStr, and the second IdxEnDispStr becomes a child topic of
        // the first.
        assertTrue(index.matches("(?s).*<Topic [^>]*Name=\"top\" SortOrder=\"とっぷ\"><Topic [^>]*Name=\"sub\".*"), index);
        // The page reference must point at the sub topic, not at top.
        assertEquals(all(index, "<Topic Self=\"([^\"]*)\" Name=\"sub\"").get(0), attr(name, "PageReference", "ReferencedTopic"));
    }

    @Test
    void hyperlinksReachTheTemplatesTextAndParagraphDestinations() throws IOException {
        Path t = tpl.resolve("text.idms");
        // Puts a text destination before the template's 円 content and a paragraph destination
        // after it, so the links in the data aim at destinations that exist only in the template.
        Files.writeString(t, Files.readString(t).replace("<Content>円</Content>",
                "<HyperlinkTextDestination Self=\"HyperlinkTextDestination/t\" Name=\"t\"/><Content>円</Content>"
                        + "<ParagraphDestination Self=\"ParagraphDestination/p\" Name=\"p\"/>"));
        // The price is a plain 1, so only the name field carries links.
        String x = formatText("<Hpl:=<HplName:a><HplDest:t>>A<Hpl:><Hpl:=<HplName:b><HplDest:p>>B<Hpl:>", "1");
        assertTrue(x.contains("<Destination type=\"object\">HyperlinkTextDestination/t</Destination>"), x);
        assertTrue(x.contains("<Destination type=\"object\">ParagraphDestination/p</Destination>"), x);
    }

    @Test
    void textAfterAFootnoteEndFollowsTheFootnote() throws IOException {
        String x = story(formatText("A<fnStart:>note<fnEnd:>B", "1"), "st1");
        // The note text is preceded by a processing instruction and a full-width space, and B
        // follows the Footnote element in the same range instead of landing inside it.
        assertTrue(x.contains("<Content>A</Content><Footnote><ParagraphStyleRange><Content><?ACE 0004?>　note</Content>"
                + "</ParagraphStyleRange></Footnote><Content>B</Content><Br></Br>"), x);
    }

    @Test
    void excelCharacterStyleTagWithoutSizeInAGroupIsItsOwnBase() throws IOException {
        // The doubled backslash puts "\:" into the tag; the expected style name drops _XLS_, keeps
        // the group prefix, sets underline and uses Mincho as its font.
        String x = formatText("<cstyle:G_1\\:_XLS_Mincho_下線>abc", "1");
        String self = attr(story(x, "st1"), "CharacterStyleRange", "AppliedCharacterStyle");
        // The applied style's Self is read from the story, then its definition is cut out of the
        // whole document.
        String sty = x.substring(x.indexOf("<CharacterStyle Self=\"" + self + "\""));
        sty = sty.substring(0, sty.indexOf("</CharacterStyle>"));
        assertTrue(sty.contains("Name=\"G_1:Mincho_下線\"") && sty.contains("Underline=\"true\"")
                && sty.contains("<AppliedFont type=\"string\">Mincho</AppliedFont>"), sty);
    }

    @Test
    void paragraphTagsReplaceTheirListsAndWriteValidValues() throws IOException {
        // the tags after N go to a new range that starts with a copy of the first range's lists
        String x = formatText("<ptr:10,Left,,,><prunin:,RI char,1,1;><pruninLine:,2;><pruninGrep:,a;>N"
                + "<ptr:20,Right,,,><prunin:,RI word,2,1;><pruninLine:,3;><pruninGrep:,b;>"
                + "<pdcdetail:LeftGlyphEdge,ScaleUp4JGrid><pta:Centre>", "<cm:kMojikumiDefaultName1>9");
        String name = story(x, "st1");
        // Each list holds one value per range, 10.0 then 20.0, so the second range's tags replaced
        // the entries copied from the first instead of adding to them.
        assertEquals(List.of("10.0", "20.0"), all(name, "<Position type=\"unit\">([^<]*)"));
        // RI char and RI word are written as the enumeration values AnyCharacter and AnyWord.
        assertEquals(List.of("AnyCharacter", "AnyWord"), all(name, "<Delimiter type=\"enumeration\">([^<]*)"));
        assertEquals(List.of("2", "3"), all(name, "<LineCount type=\"long\">([^<]*)"));
        assertEquals(List.of("a", "b"), all(name, "<GrepExpression type=\"string\">([^<]*)"));
        // The two pdcdetail settings end up as a single DropcapDetail attribute on the paragraph
        // range.
        assertEquals("513", attr(name, "ParagraphStyleRange", "DropcapDetail"));
        assertEquals("LeftAlign", attr(name, "CharacterStyleRange", "Justification"));
        // The cm tag in the price field writes a Mojikumi enumeration value, not the name given in
        // the tag.
        assertTrue(name.contains("<Mojikumi type=\"enumeration\">LineEndAllOneHalfEmEnum</Mojikumi>"), name);
    }

    @Test
    void breakCharacterTagsEndTheirParagraph() throws IOException {
        // 円 ends the price paragraph, so after the page break it stands in a paragraph of its own
        Path text = tpl.resolve("text.idms");
        // Adds an explicit paragraph break after 円 in the template.
        Files.writeString(text, Files.readString(text).replace("<Content>円</Content>", "<Content>円</Content><Br/>"));
        // cnxc in the name field and cNextXChars in the price field each set ParagraphBreakType on
        // the paragraph that follows the tag.
        String x = story(formatText("A<cnxc:Column>B", "9<cNextXChars:Page>8"), "st1");
        assertTrue(x.contains("ParagraphBreakType=\"NextColumn\"><Content>B</Content><Br></Br><Br></Br>"), x);
        // The page-break paragraph 8 is closed by its own Br, and 円 goes on in a separate
        // character range with no character style.
        assertTrue(x.contains("ParagraphBreakType=\"NextPage\"><Content>8</Content><Br></Br></CharacterStyleRange>"
                + "\n\t\t\t<CharacterStyleRange AppliedCharacterStyle=\"CharacterStyle/$ID/[No character style]\"><Content>円"), x);
    }

    @Test
    void anchoredMovieAndScaledFrameKeepTheirPlace() throws IOException {
        // oSize gives 10 by 20 and oScale 0.5; the olp path names a movie file.
        String x = story(formatText("A<aobj:=<olp:/m/a.mp4><oSize:10,20><oScale:0.5>>", "1"), "st1");
        // The 0.5 scale goes into the frame's transform; 14.173228346456694 is 5 mm and
        // 28.34645669291339 is 10 mm in points (mm × 72 / 25.4), half of each side.
        assertEquals("0.5 0.0 0.0 0.5 14.173228346456694 -28.34645669291339", attr(x, "Rectangle", "ItemTransform"));
        // The movie keeps an unscaled transform, offset 5 mm to the left.
        assertEquals("1 0 0 1 -14.173228346456694 0", attr(x, "Movie", "ItemTransform"));
    }

    @Test
    void anchoredPartsPlacingThemselvesThroughAFolderOrMissingAreReported() throws IOException {
        // Two records: the first refers to sub/text.idms, which resolves to the template being
        // formatted because the folder takes no part, and the second to a part that does not
        // exist.
        Files.write(data.resolve("d.csv"), "name,price\r\n<aobj:=<olp:sub/text.idms>>,1\r\n<aobj:=<olp:no.idms>>,2\r\n".getBytes(MS932));
        FormatResult r = Formatter.format("text.idms", "d.csv", dataService());
        // The cycle message spells out the chain of files.
        assertEquals(List.of("text.idms→text.idms→text.idms ファイル参照が循環しています。",
                "no.idms が見つからないか、読み込みに失敗しました。"), new ArrayList<>(r.getErrors()));
        // The errors do not stop output: each record still gets a file.
        assertEquals(2, r.getFiles().size());
        // the template's text goes, the paragraph keeps its break
        assertTrue(Files.readString(r.getFiles().get(1).toPath(), StandardCharsets.UTF_8).contains("<Content></Content><Br></Br>"));
    }

    @Test
    void anchoredImageTextFrameAndPartFoundByNameWithOwnData() throws IOException {
        // p.idms: a part with the name paragraph; @name gives it its own value; the folder in the
        // link path takes no part
        Files.copy(tpl.resolve("text.idms"), tpl.resolve("p.idms"));
        // The first anchored object is an image with size and fill, the second a text frame whose
        // text runs up to the closing aobj tag, and the third a part whose name field is
        // overridden by @name.
        String x = formatText("A<aobj:=<oLinkPath:/img/a b.jpg><oSize:10,20><ofc:Black>>B"
                + "<aobj:=<oct:テキスト>>IN<aobj:>C<aobj:=<olp:sub/p.idms><@name:Q>>", "1");
        String name = story(x, "st1");

        // 10 x 20 mm image frame
        String rect = name.substring(name.indexOf("<Rectangle"), name.indexOf("</Rectangle>"));
        assertTrue(rect.contains("FillColor=\"Color/Black\""));
        // A 10 by 20 mm frame has path anchors 5 mm (14.17 pt) and 10 mm (28.35 pt) from its
        // centre, and the transform moves it by the same amounts.
        assertTrue(rect.contains("<PathPointType Anchor=\"-14.173228346456694 -28.34645669291339\""), rect);
        assertTrue(rect.contains("ItemTransform=\"1 0 0 1 14.173228346456694 -28.34645669291339\""), rect);
        // The space in the image path is written as %20 in the link URI.
        assertTrue(rect.contains("LinkResourceURI=\"file:/img/a%20b.jpg\""), rect);

        // text frame with its own story, then the text goes on in the paragraph
        assertTrue(name.contains("</TextFrame><Content>C</Content>"), name);
        // The text frame's own story is found through its ParentStory.
        String frameStory = attr(name, "TextFrame", "ParentStory");
        assertTrue(story(x, frameStory).contains("<Content>IN</Content>"));

        // the part: its frame in the text, its story with the overriding value
        String partStory = name.substring(name.lastIndexOf("ParentStory=\"") + 13);
        partStory = partStory.substring(0, partStory.indexOf('"'));
        assertTrue(story(x, partStory).contains("<Content>Q</Content>"), story(x, partStory));
    }

    @Test
    void anchoredPartReferringToItsOwnTemplateIsReported() throws IOException {
        // The quoted field places a part naming the template itself between A and B.
        Files.write(data.resolve("d.csv"), "name,price\r\n\"A<aobj:=<olp:text.idms>>B\",1\r\n".getBytes(MS932));
        FormatResult r = Formatter.format("text.idms", "d.csv", dataService());
        // A self reference is reported as a two-step chain.
        assertEquals(List.of("text.idms→text.idms ファイル参照が循環しています。"), new ArrayList<>(r.getErrors()));
        // The part is left out, so A and B end up next to each other; Files.readString reads UTF-8
        // by default.
        assertTrue(Files.readString(r.getFiles().get(0).toPath()).contains("<Content>A</Content><Content>B</Content>"));
    }

    // ---- job 15: tables from data

    private FormatResult formatTable(String tableData, ItemService tableItem) throws IOException {
        // Header tbl,photo: the table source goes into tbl and photo stays empty.
        Files.write(data.resolve("t.csv"), ("tbl,photo\r\n" + quote(tableData) + ",\r\n").getBytes(MS932));
        DataService ds = dataService();
        // An ItemService for tbl carries table settings; without one the DataService defaults
        // apply.
        if (tableItem != null)
            ds.add(tableItem);
        return Formatter.format("tblimg.idms", "t.csv", ds);
    }

    private static String table(FormatResult r) throws IOException {
        // Fails on any formatter error before cutting the first table out of the output.
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        String x = Files.readString(r.getFiles().get(0).toPath(), StandardCharsets.UTF_8);
        // Only the first table is returned, without its closing tag.
        return x.substring(x.indexOf("<Table "), x.indexOf("</Table>"));
    }

    private static List<String> all(String x, String regex) {
        // Collects group 1 of every match in order, so each regex passed here needs a capture
        // group.
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(x);
        while (m.find())
            list.add(m.group(1));
        return list;
    }

    private static List<String> cellTexts(String table) {
        List<String> list = new ArrayList<>();
        // (?s) with the lazy .*? takes one Cell element at a time across line breaks; stripping
        // the tags leaves its text, so an empty cell would yield "".
        for (String cell : all(table, "(?s)(<Cell .*?</Cell>)"))
            list.add(cell.replaceAll("<[^>]*>", ""));
        return list;
    }

    @Test
    void taggedTableTextAndCsvMerges() throws IOException {
        // clStart takes the row span, then the column span: 1,2 makes H span two columns, which
        // absorbs the empty cell after it.
        String t = table(formatTable("<tStart:><rStart:><clStart:1,2>H<clEnd:><clStart:1,1><clEnd:><clStart:1,1>Z<clEnd:><rEnd:>"
                + "<rStart:><clStart:1,1>a<cColor:Black>b<clEnd:><clStart:1,1>c<clEnd:><clStart:1,1>d<clEnd:><rEnd:><tEnd:>", null));
        assertEquals(List.of("H", "Z", "ab", "c", "d"), cellTexts(t));
        // Names are column:row and the regex matches row 0 only, giving H at column 0 and Z at
        // column 2.
        assertEquals(List.of("0:0\" RowSpan=\"1\" ColumnSpan=\"2", "2:0\" RowSpan=\"1\" ColumnSpan=\"1"),
                all(t, "Name=\"(\\d:0\" RowSpan=\"\\d\" ColumnSpan=\"\\d)\"").subList(0, 2));
        // cColor fills only the text after it, within the same cell.
        assertTrue(t.contains("FillColor=\"Color/Black\"><Content>b</Content>"));
        // a cell start without spans is one cell, whatever the cell before it spanned
        t = table(formatTable("<tStart:><rStart:><clStart:2,1>A<clEnd:><clStart:>B<clEnd:><rEnd:>"
                + "<rStart:><clStart:1,1><clEnd:><clStart:>C<clEnd:><rEnd:><tEnd:>", null));
        assertEquals(List.of("A", "B", "C"), cellTexts(t));
        // A has RowSpan 2; the span-less cells B and C get 1 each.
        assertEquals(List.of("2", "1", "1"), all(t, "RowSpan=\"(\\d)\""));

        // an empty CSV cell joins its left neighbour, equal cells in a column join downward
        Files.write(data.resolve("m.csv"), "a,,b\r\nc,d,b\r\n".getBytes(MS932));
        // A file name instead of tagged text makes the table read that CSV.
        t = table(formatTable("m.csv", null));
        assertEquals(List.of("a", "b", "c", "d"), cellTexts(t));
        // a with the empty field to its right spans columns 0 and 1, and b in both rows of column
        // 2 becomes one cell with RowSpan 2.
        assertEquals(List.of("0:0\" RowSpan=\"1\" ColumnSpan=\"2", "2:0\" RowSpan=\"2\" ColumnSpan=\"1"),
                all(t, "Name=\"(\\d:0\" RowSpan=\"\\d\" ColumnSpan=\"\\d)\""));
        // the empty last field of the first line and the short line's padding below it make an
        // empty column, dropped without shortening the short line's cell
        Files.write(data.resolve("p.csv"), "a,\r\nb\r\n".getBytes(MS932));
        t = table(formatTable("p.csv", null));
        // Both cells keep ColumnSpan 1: a does not take over the empty field beside it once that
        // column goes.
        assertEquals(List.of("a", "b"), cellTexts(t));
        assertEquals(List.of("1", "1"), all(t, "ColumnSpan=\"(\\d)\""));
    }

    // A1: thick red top border, yellow fill, centred; A2 rich text with a bold blue 12 pt run;
    // A3:B3 merged; columns of 20 and 10 characters
    private static void styledBook(Workbook wb, Path file) throws IOException {
        // The sheet name S is the part after | in the table references below.
        Sheet s = wb.createSheet("S");
        CellStyle st = wb.createCellStyle();
        st.setBorderTop(BorderStyle.THICK);
        st.setTopBorderColor(IndexedColors.RED.getIndex());
        st.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        st.setAlignment(HorizontalAlignment.CENTER);
        Font f = wb.createFont();
        f.setBold(true);
        f.setColor(IndexedColors.BLUE.getIndex());
        f.setFontHeightInPoints((short) 12);
        Cell a1 = s.createRow(0).createCell(0);
        a1.setCellValue("A1");
        a1.setCellStyle(st);
        s.getRow(0).createCell(1).setCellValue("B1");
        // The rich-text class has to match the workbook type, so XSSF and HSSF each get their own.
        RichTextString rt = wb instanceof XSSFWorkbook ? new XSSFRichTextString("xyBOLD") : new HSSFRichTextString("xyBOLD");
        // Indices 2 up to 6, exclusive, cover BOLD in xyBOLD and leave xy in the cell's font.
        rt.applyFont(2, 6, f);
        s.createRow(1).createCell(0).setCellValue(rt);
        s.getRow(1).createCell(1).setCellValue("B2");
        s.createRow(2).createCell(0).setCellValue("merged");
        s.addMergedRegion(new CellRangeAddress(2, 2, 0, 1));
        // Column widths are in 1/256 of a character, so 20 * 256 is 20 characters.
        s.setColumnWidth(0, 20 * 256);
        s.setColumnWidth(1, 10 * 256);
        try (OutputStream os = Files.newOutputStream(file)) {
            wb.write(os);
        }
        // Closes the workbook after writing, so each call needs a new one.
        wb.close();
    }

    @Test
    void excelRangeBordersColoursWidthsMergesAndRichText() throws IOException {
        styledBook(new XSSFWorkbook(), data.resolve("s.xlsx"));
        styledBook(new HSSFWorkbook(), data.resolve("s.xls"));
        // The same checks run on the xlsx and the xls book, so both formats must give the same
        // table.
        for (String book : new String[] {"s.xlsx|S", "s.xls|S"}) {
            FormatResult r = formatTable(book, null);
            String t = table(r);
            String x = Files.readString(r.getFiles().get(0).toPath(), StandardCharsets.UTF_8);
            // The merged A3:B3 yields one cell, so six sheet cells give five texts.
            assertEquals(List.of("A1", "B1", "xyBOLD", "B2", "merged"), cellTexts(t), book);

            // palette colours: the red border, the yellow fill (cell style), the blue run
            String a1 = t.substring(t.indexOf("<Cell "), t.indexOf("</Cell>"));
            // Palette colours become swatches named by their RGB values.
            assertTrue(a1.contains("TopEdgeStrokeColor=\"Color/XLS/R=255 G=0 B=0\""), book + a1);
            // THICK gives 2.125984251968504 pt, which is 0.75 mm (0.75 × 72 / 25.4).
            assertTrue(a1.contains("TopEdgeStrokeWeight=\"2.125984251968504\""), a1);
            // %3a is the escaped colon of the style name in Self; the fill is carried by a cell
            // style named after it.
            assertTrue(a1.contains("AppliedCellStyle=\"CellStyle/tbl%3a下揃え_XLS/R=255 G=255 B=0\""), a1);
            // Centre alignment picks the tbl group's centre-aligned paragraph style.
            assertTrue(a1.contains("AppliedParagraphStyle=\"ParagraphStyle/tbl%3a中央揃え\""), a1);
            assertTrue(x.matches("(?s).*<CellStyle [^>]*Name=\"tbl:下揃え_XLS/R=255 G=255 B=0\" FillColor=\"Color/XLS/R=255 G=255 B=0\".*"));
            // through the CMYK profile: red has no cyan, full magenta
            String red = attr(x, "Color Self=\"Color/XLS/R=255 G=0 B=0\"", "ColorValue");
            assertTrue(red.startsWith("0.0 100.0 "), red);
            // The bold, 12 pt, blue run gets its own character style; \w+ leaves the font part of
            // the name open.
            assertTrue(t.matches("(?s).*AppliedCharacterStyle=\"CharacterStyle/tbl%3a\\w+_太字_12_R=0 G=0 B=255\"><Content>BOLD</Content>.*"), t);

            // The merge keeps its position 0:2 and spans both columns.
            assertTrue(t.contains("Name=\"0:2\" RowSpan=\"1\" ColumnSpan=\"2\""));
            // 20 and 10 character widths, fitted to the template's 100 pt
            List<String> w = all(t, "SingleColumnWidth=\"([^\"]*)\"");
            assertEquals(2, w.size());
            // The sum of 100 matches the template's two 50 pt columns, and the ratio of 2 follows
            // from 20 to 10 characters, with 0.05 slack.
            assertEquals(100.0, Double.parseDouble(w.get(0)) + Double.parseDouble(w.get(1)), 1e-6);
            assertEquals(2.0, Double.parseDouble(w.get(0)) / Double.parseDouble(w.get(1)), 0.05);
        }
    }

    @Test
    void excelTimesAsShownAndAHiddenColumnDropped() throws IOException {
        // A1 a time, B1 (hidden column) text, C1 a date and time
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet s = wb.createSheet("S");
            Cell a1 = s.createRow(0).createCell(0);
            // 0.5 of a day is noon and 30 / 1440 is 30 minutes, so h:mm shows 12:30.
            a1.setCellValue(0.5 + 30 / 1440.0);
            a1.setCellStyle(wb.createCellStyle());
            a1.getCellStyle().setDataFormat(wb.createDataFormat().getFormat("h:mm"));
            s.getRow(0).createCell(1).setCellValue("hidden");
            Cell c1 = s.getRow(0).createCell(2);
            c1.setCellValue(new GregorianCalendar(2026, 0, 2, 13, 45).getTime());
            c1.setCellStyle(wb.createCellStyle());
            c1.getCellStyle().setDataFormat(wb.createDataFormat().getFormat("yyyy/m/d h:mm"));
            // The hidden column B is left out of the table.
            s.setColumnHidden(1, true);
            try (OutputStream os = Files.newOutputStream(data.resolve("h.xlsx"))) {
                wb.write(os);
            }
        }
        String t = table(formatTable("h.xlsx|S", null));
        // Cells show the text as formatted, not the stored serial numbers.
        assertEquals(List.of("12:30", "2026/1/2 13:45"), cellTexts(t));
        assertEquals(List.of("1", "1"), all(t, "ColumnSpan=\"(\\d)\""));
    }

    @Test
    void excelAutoAreaTrimsBlankEdgesKeepingHeightsAndWidthsAndBorderSettings() throws IOException {
        // row 1 and column A are blank apart from a border on their inner edge; the data is B2:C3,
        // rows of 15 and 20 pt, columns of 20 and 10 characters
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet s = wb.createSheet("S");
            CellStyle bottom = wb.createCellStyle();
            bottom.setBorderBottom(BorderStyle.THIN);
            CellStyle right = wb.createCellStyle();
            right.setBorderRight(BorderStyle.MEDIUM);
            // Row 1 is 30 pt, and the two data rows are 15 and 20.
            float[] heights = {30, 15, 20};
            // Row 1 gets only a bottom border, column A of rows 2 and 3 only a right border, and
            // B2:C3 text naming its row and column.
            for (int r = 0; r < 3; r++) {
                s.createRow(r).setHeightInPoints(heights[r]);
                for (int c = 0; c < 3; c++) {
                    Cell cell = s.getRow(r).createCell(c);
                    if (r == 0)
                        cell.setCellStyle(bottom);
                    else if (c == 0)
                        cell.setCellStyle(right);
                    else
                        cell.setCellValue("r" + r + "c" + c);
                }
            }
            // B3:C3 merged, its bottom-right cell with a thick bottom border
            CellStyle thick = wb.createCellStyle();
            thick.setBorderBottom(BorderStyle.THICK);
            // C3 carries the thick bottom border before it is merged with B3.
            s.getRow(2).getCell(2).setCellStyle(thick);
            s.addMergedRegion(new CellRangeAddress(2, 2, 1, 2));
            // Column A is 5 characters wide and trimmed, so its width must not appear in the
            // table.
            s.setColumnWidth(0, 5 * 256);
            s.setColumnWidth(1, 20 * 256);
            s.setColumnWidth(2, 10 * 256);
            try (OutputStream os = Files.newOutputStream(data.resolve("q.xlsx"))) {
                wb.write(os);
            }
        }
        ItemService tbl = new ItemService("tbl");
        TableDataService ts = tbl.getTableDataService();
        // Row heights come from the sheet, and column widths are not stretched to the template.
        ts.setUseXlsRowHeight(true);
        ts.setFitTableWidth(false);
        // MEDIUM borders map to width 1.0, solid, with the given swatch; the output shows
        // 2.834645669291339 pt, which is 72 / 25.4, so the width is read in millimetres.
        ts.putBorder(BorderStyle.MEDIUM, new Border(1.0, Border.Type.Solid, "C=10 M=20 Y=30 K=40"));

        String t = table(formatTable("q.xlsx|S", tbl));
        // Three texts: r1c1, r1c2 and r2c1 for the merged B3:C3; the blank row 1 and column A are
        // gone.
        assertEquals(List.of("r1c1", "r1c2", "r2c1"), cellTexts(t));
        // Row 1's 30 pt goes with the trim, and the remaining rows keep 15 and 20.
        assertEquals(List.of("15.0", "20.0"), all(t, "SingleRowHeight=\"([^\"]*)\""));
        // 104 = 20 × 5.2 and 52 = 10 × 5.2, so the 2:1 ratio holds without fitting to 100 pt.
        assertEquals(List.of("104.0", "52.0"), all(t, "SingleColumnWidth=\"([^\"]*)\""));
        // the trimmed column's border goes to the first cell's left edge, with the set swatch
        String b2 = t.substring(t.indexOf("<Cell "), t.indexOf("</Cell>"));
        assertTrue(b2.contains("LeftEdgeStrokeColor=\"Color/C=10 M=20 Y=30 K=40\"") && b2.contains("LeftEdgeStrokeWeight=\"2.834645669291339\""), b2);
        // the merged cell takes the bottom border of its bottom-right cell (table rows counted after the trim)
        String b3 = t.substring(t.lastIndexOf("<Cell "));
        assertTrue(b3.contains("BottomEdgeStrokeType=\"StrokeStyle/$ID/Solid\""), b3);
    }
}
