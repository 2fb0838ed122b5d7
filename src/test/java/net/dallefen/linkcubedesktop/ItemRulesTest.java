/*
 * Checks that item rules kept as ProcessItem entries in a SettingData change the values written
 * for each record when LinkCubeCmd.formatWildCardData runs. Each test builds a snippet with one
 * paragraph per column through template, and settings writes it with an MS932 CSV into the
 * temporary folder. The test then adds its rules, and run formats and reads back the Content texts
 * of every output file. Because outputs are named by the [連番] save name, sorting their names gives
 * them in record order, and each inner list follows the template's column order.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.dallefen.linkcubedesktop.conf.ProcessItem;
import net.dallefen.linkcubedesktop.conf.SettingData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 13: item rules set as process items, run through LinkCubeCmd (createDataService).
 */
class ItemRulesTest {

    /**
     * JUnit gives each test a fresh folder, so t.idms, d.csv and the out folder never carry over
     * between tests.
     */
    @TempDir
    Path dir;

    /** A snippet with one paragraph per column, each in the paragraph style データ接続:column. */
    static String template(String... cols) {
        // Two parallel buffers: the style definitions and the story paragraphs that apply them,
        // one of each per column.
        StringBuilder styles = new StringBuilder();
        StringBuilder story = new StringBuilder();
        for (String c : cols) {
            // The Self id writes the colon as %3a while the Name keeps the plain colon, and the
            // story refers to the style by this Self id.
            String self = "ParagraphStyle/データ接続%3a" + c;
            styles.append("<ParagraphStyle Self=\"").append(self).append("\" Name=\"データ接続:").append(c).append("\"/>");
            // Every paragraph holds a single Content "X" and a Br, so each column gives exactly
            // one Content per output file unless the formatter drops it.
            story.append("<ParagraphStyleRange AppliedParagraphStyle=\"").append(self)
                    .append("\"><CharacterStyleRange><Content>X</Content><Br/></CharacterStyleRange></ParagraphStyleRange>");
        }
        // The styles sit in a ParagraphStyleGroup named データ接続, and the story st1 is shown by text
        // frame tf1 on the one page of the spread.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<?aid style=\"50\" type=\"snippet\" readerVersion=\"6.0\" featureSet=\"513\" product=\"8.0(370)\" ?>\n"
                + "<?aid SnippetType=\"PageItem\"?>\n<Document DOMVersion=\"8.0\" Self=\"d\">"
                + "<RootCharacterStyleGroup Self=\"u79\"/><RootParagraphStyleGroup Self=\"u78\">"
                + "<ParagraphStyleGroup Self=\"ParagraphStyleGroup/データ接続\" Name=\"データ接続\">" + styles
                + "</ParagraphStyleGroup></RootParagraphStyleGroup><Layer Self=\"ua1\" Name=\"Layer 1\"/>"
                + "<Spread Self=\"ub6\" ItemTransform=\"1 0 0 1 0 0\"><Page Self=\"pg1\" AppliedMaster=\"n\"/>"
                + "<TextFrame Self=\"tf1\" ParentStory=\"st1\" ItemLayer=\"ua1\" ItemTransform=\"1 0 0 1 0 0\"/></Spread>"
                + "<Story Self=\"st1\">" + story + "</Story></Document>\n";
    }

    /** Settings for t.idms and d.csv (both written here) in dir, saved as [連番]. */
    static SettingData settings(Path dir, String template, String csv) throws IOException {
        // The out folder must exist before formatting, since run lists it afterwards.
        Files.createDirectories(dir.resolve("out"));
        Files.writeString(dir.resolve("t.idms"), template);
        // The CSV bytes are encoded as MS932, unlike the template, which writeString writes as
        // UTF-8.
        Files.write(dir.resolve("d.csv"), csv.getBytes(Charset.forName("MS932")));
        SettingData sd = new SettingData();
        sd.setTemplateFolderPath(dir.toString());
        sd.setTemplateName("t.idms");
        sd.setDataFolderPath(dir.toString());
        sd.setDataName("d.csv");
        sd.setSaveFolderPath(dir.resolve("out").toString());
        // With [連番] the outputs are numbered files such as 0001.idms, which the index test reads
        // by that name.
        sd.setSaveName("[連番]");
        return sd;
    }

    /** The Content texts of every output file, in file name order. */
    static List<List<String>> run(Path dir, SettingData sd) throws IOException {
        // The returned set holds error messages, and an empty set means every record was written;
        // the set becomes the assertion message if not.
        Set<String> errors = LinkCubeCmd.formatWildCardData(sd);
        assertTrue(errors.isEmpty(), errors.toString());
        // File.list gives no set order; with zero-padded numbers as names, an alphabetical sort
        // restores record order.
        String[] names = dir.resolve("out").toFile().list();
        Arrays.sort(names);
        List<List<String>> list = new ArrayList<>();
        for (String name : names)
            list.add(contents(Files.readString(dir.resolve("out").resolve(name), StandardCharsets.UTF_8)));
        return list;
    }

    /**
     * Collects the text of each Content element in document order: i + 9 skips the nine characters
     * of "<Content>", and setting i to the closing tag's index resumes the search after it. An
     * empty element gives "", and every opening tag is expected to have a closing tag.
     */
    static List<String> contents(String xml) {
        List<String> list = new ArrayList<>();
        int i = 0;
        while ((i = xml.indexOf("<Content>", i)) != -1) {
            int e = xml.indexOf("</Content>", i);
            list.add(xml.substring(i + 9, e));
            i = e;
        }
        return list;
    }

    /**
     * A ProcessItem with only its item name set, so every other rule keeps its default.
     */
    private static ProcessItem item(String name) {
        ProcessItem p = new ProcessItem();
        p.setItemName(name);
        return p;
    }

    /**
     * One search-and-replace step; regex true treats find as a regular expression, so a group such
     * as $1 can be used in replace.
     */
    private static ProcessItem.RepItem rep(String find, String replace, boolean regex) {
        ProcessItem.RepItem r = new ProcessItem.RepItem();
        r.setFind(find);
        r.setReplace(replace);
        r.setRegex(regex);
        return r;
    }

    /**
     * One conditional-text entry: the item whose value is tested (empty tests the item's own
     * text), the value, the condition, the connector to the next entry, and the text added before
     * and after.
     */
    private static ProcessItem.AddItem add(String item, String value, String cond, String con, String pre, String suf) {
        ProcessItem.AddItem a = new ProcessItem.AddItem();
        a.setItemName(item);
        a.setItemValue(value);
        a.setCond(cond);
        a.setCondCon(con);
        a.setPreAdd(pre);
        a.setSufAdd(suf);
        return a;
    }

    @Test
    void itemNamesAsRegexBracketsWildcardAndAlternatives() throws IOException {
        // The data header 価格[税込] stands for the style name 価格(税込), and every column holds 1234.
        SettingData sd = settings(dir, template("price", "zpr", "価格(税込)", "ab", "b", "ca"),
                "price,zpr,価格[税込],ab,b,ca\r\n1234,1234,1234,1234,1234,1234\r\n");
        // Traced from the expected output: <pr.*> takes price but not zpr, 価格[税込] takes its
        // column, and a*|b takes ab and b but not ca, so only zpr and ca keep 1234 without a
        // comma.
        for (String name : new String[] {"<pr.*>", "価格[税込]", "a*|b"}) {
            ProcessItem p = item(name);
            // numComma adds thousands separators, so 1234 becomes 1,234.
            p.setNumComma(true);
            sd.getProcessItems().add(p);
        }
        // the whole column name must match; [] in names and data headers stand for ()
        assertEquals(List.of(List.of("1,234", "1234", "1,234", "1,234", "1,234", "1234")), run(dir, sd));
    }

    @Test
    void replacementsInOrderThenWidthConversions() throws IOException {
        // The second record has empty a and b fields.
        SettingData sd = settings(dir, template("a", "b", "c"),
                "a,b,c\r\n100円,1カAb(),2024ｶﾞＡｂ（）\r\n,,x\r\n");
        ProcessItem a = item("a");
        // Order matters: the regex turns 100円 into 100 yen, and only then can the literal step
        // turn yen into YEN; in reverse order the second step would find nothing.
        a.getRepList().add(rep("(\\d+)円", "$1 yen", true));
        a.getRepList().add(rep("yen", "YEN", false));
        // an empty search text gives the value of an empty field
        a.getRepList().add(rep("", "なし", false));
        // Traced for 1カAb(): the digit becomes full width, the kana half width, and the letters
        // and brackets full width, giving １ｶＡｂ（）.
        ProcessItem b = item("b");
        b.setNumberRep(ProcessItem.Replace.全角に置換する);
        b.setKanaRep(ProcessItem.Replace.半角に置換する);
        b.setLetterRep(ProcessItem.Replace.全角に置換する);
        b.setSymbolRep(ProcessItem.Replace.全角に置換する);
        // Traced for 2024ｶﾞＡｂ（）: the digits become 二〇二四, the two half-width characters ｶﾞ join
        // into the single full-width ガ, and the letters and brackets become half width.
        ProcessItem c = item("c");
        c.setNumberRep(ProcessItem.Replace.漢数字に置換する);
        c.setKanaRep(ProcessItem.Replace.全角に置換する);
        c.setLetterRep(ProcessItem.Replace.半角に置換する);
        c.setSymbolRep(ProcessItem.Replace.半角に置換する);
        sd.getProcessItems().addAll(List.of(a, b, c));

        List<List<String>> out = run(dir, sd);
        assertEquals(List.of("100 YEN", "１ｶＡｂ（）", "二〇二四ガAb()"), out.get(0));
        // In the second record, the empty b field leaves no Content element in the output, so only
        // two texts come back.
        assertEquals(List.of("なし", "x"), out.get(1));
    }

    @Test
    void conditionalTextsGroupedByTheirConnectors() throws IOException {
        // Only column a is in the template; k is used just by the conditions. Traced: AB,x meets
        // both parts of the first group; AB,z meets neither group; ABC,y fails k = x but has y in
        // k; Z,x fails the starts-with-A part and has neither y nor three characters.
        SettingData sd = settings(dir, template("a"), "a,k\r\nAB,x\r\nAB,z\r\nABC,y\r\nZ,x\r\n");
        ProcessItem a = item("a");
        // (k = x and the text starts with A) → [ ]; else (k contains y or 3+ characters) → ( )
        a.getAddList().add(add("k", "x", "と等しい", "かつ", "", ""));
        // The connector なし closes the first group, and its brackets wrap the text when the whole
        // group holds.
        a.getAddList().add(add("", "A", "で始まる", "なし", "[", "]"));
        a.getAddList().add(add("k", "y", "を含む", "または", "", ""));
        // the last connector is taken as the end of its group
        a.getAddList().add(add("", "3", "文字数以上", "かつ", "(", ")"));
        sd.getProcessItems().add(a);
        assertEquals(List.of(List.of("[AB]"), List.of("AB"), List.of("(ABC)"), List.of("Z")), run(dir, sd));
    }

    @Test
    void indexEntryAndReferenceToAnotherItem() throws IOException {
        // The template shows only a and c; b reaches the output solely through the <@b> reference
        // inside c's value.
        SettingData sd = settings(dir, template("a", "c"), "a,b,c,k,y\r\nAB,1234,値<@b>円,見出し,みだし\r\n");
        ProcessItem a = item("a");
        // k gives the index topic name and y its sort reading, as the asserted Name and SortOrder
        // show.
        a.setIndex(true);
        a.setIndexItem("k");
        a.setIndexItemYomi("y");
        ProcessItem b = item("b");
        b.setNumComma(true);
        sd.getProcessItems().addAll(List.of(a, b));

        // <@b> takes b's value through b's own rules
        assertEquals(List.of(List.of("AB", "値1,234円")), run(dir, sd));
        // Only one record, so the single output is 0001.idms.
        String x = Files.readString(dir.resolve("out/0001.idms"), StandardCharsets.UTF_8);
        assertTrue(x.contains("Name=\"見出し\" SortOrder=\"みだし\""), x);
        // The page reference to the topic is written just before a's Content.
        assertTrue(x.contains("<PageReference Self=\"xyzzz0\" PageReferenceType=\"CurrentPage\" ReferencedTopic=\"idx000Topicn見出し\"></PageReference><Content>AB</Content>"), x);
    }
}
