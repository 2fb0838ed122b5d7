/*
 * Formats tab-separated records against the a.idms snippet below. It checks the text of the データ接続
 * paragraphs and character runs, which take a column's value, and of the データ付属 paragraphs, runs
 * and frames, which stay only while their column has a value. A bar such as note|memo keeps an
 * item while either column is filled. setUp writes the template into a fresh folder before each
 * test, format writes the records and returns each output's text in record order, and story1
 * narrows the checks to story st1. The last test drives NameMaker alone.
 */
package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 11: output names (NameMaker) and the text of データ接続 / データ付属 styles, on a template made
 * here (a.idms).
 */
class NamingAndLinkJobsTest {

    // st1: name paragraph, データ付属:note label paragraph, a データ接続:note paragraph holding only a
    // Br, a paragraph for a column the data lacks, memo character style between データ付属:memo
    // brackets; frames: データ付属:note text frame, a rectangle for note|memo, a line for memo
    private static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<?aid style=\"50\" type=\"snippet\" readerVersion=\"6.0\" featureSet=\"513\" product=\"8.0(370)\" ?>\n"
            + "<?aid SnippetType=\"PageItem\"?>\n"
            + "<Document DOMVersion=\"8.0\" Self=\"d\"><Layer Self=\"ua1\" Name=\"Layer 1\"/>\n"
            + "<Spread Self=\"ub6\"><TextFrame Self=\"tf1\" ParentStory=\"st1\" ItemLayer=\"ua1\"/>"
            + "<TextFrame Self=\"tf2\" ParentStory=\"st2\" ItemLayer=\"ua1\" AppliedObjectStyle=\"ObjectStyle/データ付属%3anote\"/>"
            + "<Rectangle Self=\"r1\" ItemLayer=\"ua1\" AppliedObjectStyle=\"ObjectStyle/データ付属%3anote|memo\"/>"
            + "<GraphicLine Self=\"g1\" ItemLayer=\"ua1\" AppliedObjectStyle=\"ObjectStyle/データ付属%3amemo\"/></Spread>\n"
            + "<Story Self=\"st1\">"
            + "<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3aname\"><CharacterStyleRange><Content>NAME</Content><Br/></CharacterStyleRange></ParagraphStyleRange>"
            + "<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ付属%3anote\"><CharacterStyleRange><Content>注:</Content></CharacterStyleRange></ParagraphStyleRange>"
            + "<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3anote\"><CharacterStyleRange><Br/></CharacterStyleRange></ParagraphStyleRange>"
            + "<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3alacking\"><CharacterStyleRange><Content>LACK</Content><Br/></CharacterStyleRange></ParagraphStyleRange>"
            + "<ParagraphStyleRange><CharacterStyleRange AppliedCharacterStyle=\"CharacterStyle/データ付属%3amemo\"><Content>(</Content></CharacterStyleRange>"
            + "<CharacterStyleRange AppliedCharacterStyle=\"CharacterStyle/データ接続%3amemo\"><Content>MEMO</Content></CharacterStyleRange>"
            + "<CharacterStyleRange AppliedCharacterStyle=\"CharacterStyle/データ付属%3amemo\"><Content>)</Content></CharacterStyleRange>"
            + "<CharacterStyleRange><Content>end</Content></CharacterStyleRange></ParagraphStyleRange></Story>\n"
            + "<Story Self=\"st2\"><ParagraphStyleRange><CharacterStyleRange><Content>box</Content></CharacterStyleRange></ParagraphStyleRange></Story>\n"
            + "</Document>\n";

    @TempDir
    Path dir;
    /**
     * Folders for templates, data and outputs, created again under the temporary directory before
     * each test.
     */
    Path tpl;
    Path data;
    Path out;

    @BeforeEach
    void setUp() throws IOException {
        tpl = Files.createDirectories(dir.resolve("tpl"));
        data = Files.createDirectories(dir.resolve("data"));
        out = Files.createDirectories(dir.resolve("out"));
        // The template is written fresh each time, so a test may overwrite a.idms with a changed
        // copy.
        Files.writeString(tpl.resolve("a.idms"), TEMPLATE);
    }

    // records of name, note, memo in a .tsv (UTF-8), each formatted to its own file
    private List<String> format(String... records) throws IOException {
        // The header gives the columns name, note and memo; an empty field leaves that value
        // empty, e.g. the record A, N and nothing has an empty memo.
        Files.writeString(data.resolve("d.tsv"), "name\tnote\tmemo\n" + String.join("\n", records) + "\n");
        DataService ds = new DataService(tpl, data, "", null);
        ds.getNameMaker().setSaveFolder(out);
        ds.getNameMaker().setSaveName("[連番]");
        // [連番] numbers the outputs from 0001 in record order, and the checks that index the list
        // by record depend on this.
        FormatResult r = Formatter.format("a.idms", "d.tsv", ds);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        List<String> list = new ArrayList<>();
        for (var f : r.getFiles())
            list.add(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        return list;
    }

    private static String story1(String x) {
        // Cuts from the start of st1 to the start of st2, which follows it in the template, so the
        // checks see neither st2 nor the spread.
        return x.substring(x.indexOf("<Story Self=\"st1\""), x.indexOf("<Story Self=\"st2\""));
    }

    @Test
    void paragraphHoldingOnlyABrTakesTheValueAndKeepsItsBreak() throws IOException {
        String x = story1(format("A\tN\tM").get(0));
        // The Br is written back as an opening and closing pair.
        assertTrue(x.contains("データ接続%3anote\"><CharacterStyleRange><Content>N</Content><Br></Br>"), x);
    }

    @Test
    void emptyValueRemovesAParagraphHoldingOnlyABr() throws IOException {
        String x = story1(format("A\t\tM").get(0));
        // The whole データ接続:note paragraph goes, not just its text.
        assertFalse(x.contains("データ接続%3anote"), x);
    }

    @Test
    void characterRunEndingItsParagraphKeepsItsBreakWithAValueAndEmpty() throws IOException {
        // A Br after MEMO makes the memo run end with a break; the run keeps that Br both with the
        // value M and with an empty memo, and an empty value leaves an empty Content.
        Files.writeString(tpl.resolve("a.idms"), TEMPLATE.replace("<Content>MEMO</Content>", "<Content>MEMO</Content><Br/>"));
        List<String> r = format("A\tN\tM", "B\tN\t");
        assertTrue(story1(r.get(0)).contains("データ接続%3amemo\"><Content>M</Content><Br></Br>"), r.get(0));
        assertTrue(story1(r.get(1)).contains("データ接続%3amemo\"><Content></Content><Br></Br>"), r.get(1));
    }

    @Test
    void attachedItemsGoWhenTheirColumnsAreEmptyAndALackingColumnKeepsTheTemplateText() throws IOException {
        // Three records: memo empty, then note empty, then both empty.
        List<String> r = format("A\tN\t", "B\t\tM", "C\t\t");
        // memo empty: its brackets and line go; the note|memo rectangle stays for note
        String a = r.get(0);
        // No column named lacking exists, so its paragraph keeps LACK.
        assertTrue(a.contains("<Content>注:</Content>") && a.contains("Self=\"tf2\"") && a.contains("Self=\"r1\""));
        assertFalse(a.contains("<Content>(</Content>") || a.contains("<Content>)</Content>") || a.contains("Self=\"g1\""));
        assertTrue(story1(a).contains("<Content>LACK</Content>"));
        // note empty: its label, frame and paragraph go
        String b = r.get(1);
        assertFalse(b.contains("<Content>注:</Content>") || b.contains("Self=\"tf2\"") || b.contains("データ接続%3anote"));
        assertTrue(b.contains("<Content>(</Content>") && b.contains("<Content>M</Content>") && b.contains("Self=\"r1\""));
        // both empty: the shared rectangle goes too
        assertFalse(r.get(2).contains("Self=\"r1\""));
    }

    @Test
    void namesFromTagsDataNameSheetClashesAndForbiddenCharacters() {
        NameMaker nm = new NameMaker();
        // Under [組版データ名], book.xlsx|S1 becomes book_S1: the extension goes and the bar becomes an
        // underscore.
        nm.setDataName("book.xlsx|S1");
        nm.setSaveName("[組版データ名]-[連番]-[name][nothere]");
        // Tags are stripped and / and : become underscores, so the value gives a_b_; [連番] gives
        // 0001 and the unknown [nothere] gives nothing.
        assertEquals("book_S1-0001-a_b_", nm.createName(Map.of("name", "<cColor:Black>a/b<cColor:>:")));
        nm.setSaveName("[name]");
        assertEquals("x", nm.createName(Map.of("name", "x")));
        // A name already handed out gets a counter, so the second x becomes x_0001.
        assertEquals("x_0001", nm.createName(Map.of("name", "x")));
        // A list of records is named from x here, and the clash counter goes on to 0002.
        assertEquals("x_0002", nm.createName(List.of(Map.of("name", "x"), Map.of("name", "y"))));
        // the empty name is taken from the start
        assertEquals("_0001", nm.createName(Map.of("name", "")));
        // A 120-character name is cut to 100 characters.
        assertEquals(100, nm.createName(Map.of("name", "z".repeat(120))).length());
    }
}
