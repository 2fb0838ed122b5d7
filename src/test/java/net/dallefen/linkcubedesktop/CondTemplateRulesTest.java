/*
 * Checks that condition rules in the settings choose, record by record, the template and master
 * page LinkCubeCmd.formatWildCardData uses for a CSV. The fixtures come from ItemRulesTest: a
 * one-field template gains master spreads ms1 and ms2, and its copy t2.idms adds a final "T2"
 * line. Each output file can therefore be summarized as its contents plus its page's master. Every
 * assertion builds fresh settings, formats, compares the reported errors, and deletes the outputs
 * so that the next call starts with an empty folder.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.dallefen.linkcubedesktop.conf.CondTemplateItem;
import net.dallefen.linkcubedesktop.conf.SettingData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 17: condition-chosen change templates (settings → LinkCubeCmd → VariableDataTemplateSelector)
 * and master pages named as file|Master.
 */
class CondTemplateRulesTest {

    @TempDir
    Path dir;

    /**
     * The spreads are named A-Master and B-Master. Settings refer to them as file|A-Master, and
     * outputs show them as the ids ms1 and ms2 in AppliedMaster.
     */
    private static final String MASTERS = "<MasterSpread Self=\"ms1\" Name=\"A-Master\"/><MasterSpread Self=\"ms2\" Name=\"B-Master\"/>";
    /**
     * Five records whose cat column reads a, a, b, b, ca.
     */
    private static final String DATA = "name,cat\r\nn1,a\r\nn2,a\r\nn3,b\r\nn4,b\r\nn5,ca\r\n";

    /**
     * con links a rule to the next one; these tests use なし, かつ and または.
     */
    private static CondTemplateItem cond(String item, String value, String cond, String con, String type, String template) {
        CondTemplateItem c = new CondTemplateItem();
        c.setItemName(item);
        c.setItemValue(value);
        c.setCond(cond);
        c.setCondCon(con);
        c.setTemplateType(type);
        c.setTemplateName(template);
        return c;
    }

    // t.idms and t2.idms (a last line "T2") with masters A and B, the page on A
    private SettingData settings(String templateName, String csv, CondTemplateItem... conds) throws IOException {
        // Master spreads are inserted before the first <Spread, so both t.idms and the t2.idms
        // copy below contain them, and the page's master is set to ms1.
        String t = ItemRulesTest.template("name").replace("<Spread ", MASTERS + "<Spread ").replace("\"n\"", "\"ms1\"");
        SettingData sd = ItemRulesTest.settings(dir, t, csv);
        // t2.idms differs only by an extra T2 paragraph before </Story>, so "T2" in an output
        // shows that t2.idms was used.
        Files.writeString(dir.resolve("t2.idms"), t.replace("</Story>",
                "<ParagraphStyleRange><CharacterStyleRange><Content>T2</Content></CharacterStyleRange></ParagraphStyleRange></Story>"));
        sd.setTemplateName(templateName);
        sd.getCondTemplates().addAll(List.of(conds));
        return sd;
    }

    // per output file: its name, "T2" when t2.idms was used, and its page's master
    private List<String> outputs(SettingData sd, Set<String> expectedErrors) throws IOException {
        // formatWildCardData returns the error messages, which must equal the expected set.
        assertEquals(expectedErrors, LinkCubeCmd.formatWildCardData(sd));
        String[] names = dir.resolve("out").toFile().list();
        // File.list gives no fixed order, so names are sorted to line up with the expected record
        // order.
        Arrays.sort(names);
        List<String> list = new ArrayList<>();
        for (String name : names) {
            String x = Files.readString(dir.resolve("out").resolve(name), StandardCharsets.UTF_8);
            List<String> c = ItemRulesTest.contents(x);
            // 15 is the length of AppliedMaster=" including the quote, so m points at the id's
            // first char, and the id runs up to the next quote.
            int m = x.indexOf("AppliedMaster=\"") + 15;
            list.add(String.join(" ", c) + " " + x.substring(m, x.indexOf('"', m)));
            // Deleting each output leaves the folder empty for the next call within the same test.
            Files.delete(dir.resolve("out").resolve(name));
        }
        return list;
    }

    @Test
    void conditionKindsChooseTheRecordTemplate() throws IOException {
        // 値が変化 on cat marks n1, n3 and n5: the first record has no predecessor, and cat changes at
        // b and at ca.
        String type = "テンプレート";
        // the value differs from the previous record's
        assertEquals(List.of("n1 T2 ms1", "n2 ms1", "n3 T2 ms1", "n4 ms1", "n5 T2 ms1"),
                outputs(settings("t.idms", DATA, cond("cat", "", "値が変化", "なし", type, "t2.idms")), Set.of()));
        // 行目 with "2-3,5" picks records 2, 3 and 5 by their position in the data.
        assertEquals(List.of("n1 ms1", "n2 T2 ms1", "n3 T2 ms1", "n4 ms1", "n5 T2 ms1"),
                outputs(settings("t.idms", DATA, cond("", "2-3,5", "行目", "なし", type, "t2.idms")), Set.of()));
        // every other run of 2 records
        assertEquals(List.of("n1 ms1", "n2 ms1", "n3 T2 ms1", "n4 T2 ms1", "n5 ms1"),
                outputs(settings("t.idms", DATA, cond("", "2", "行ごとに反復", "なし", type, "t2.idms")), Set.of()));
        // 正規表現マッチ applies "a$" to cat, so a, a and ca match but b does not.
        assertEquals(List.of("n1 T2 ms1", "n2 T2 ms1", "n3 ms1", "n4 ms1", "n5 T2 ms1"),
                outputs(settings("t.idms", DATA, cond("cat", "a$", "正規表現マッチ", "なし", type, "t2.idms")), Set.of()));
        // (cat = a and name ends with 2) or name = n4: the group's template is set on any of its rows
        assertEquals(List.of("n1 ms1", "n2 T2 ms1", "n3 ms1", "n4 T2 ms1", "n5 ms1"),
                outputs(settings("t.idms", DATA, cond("cat", "a", "と等しい", "かつ", type, "t2.idms"),
                        cond("name", "2", "で終わる", "または", type, ""),
                        cond("name", "n4", "と等しい", "なし", type, "")), Set.of()));
    }

    /**
     * In the first check, n3 and n4 (cat b) take the first group's t2.idms|A-Master, giving ms1.
     * All names start with n, so the rest fall to the second group, which names no master and
     * keeps the base B-Master, giving ms2.
     */
    @Test
    void mastersFromTheBaseAndTheChosenTemplateName() throws IOException {
        // the first matching group wins; a group without master keeps the base one
        assertEquals(List.of("n1 T2 ms2", "n2 T2 ms2", "n3 T2 ms1", "n4 T2 ms1", "n5 T2 ms2"),
                outputs(settings("t.idms|B-Master", DATA, cond("cat", "b", "を含む", "なし", "テンプレート", "t2.idms|A-Master"),
                        cond("name", "n", "で始まる", "なし", "テンプレート", "t2.idms")), Set.of()));
        // a template named in the data comes first
        assertEquals(List.of("n1 T2 ms2", "n2 ms1"), outputs(settings("t.idms",
                "name,cat,テンプレート\r\nn1,a,t2.idms|B-Master\r\nn2,a,\r\n",
                cond("cat", "x", "と等しい", "なし", "テンプレート", "t2.idms")), Set.of()));
        // A master missing from the template is reported as an error, and the record is still
        // output on the template's own master, ms1.
        assertEquals(List.of("n1 ms1"), outputs(settings("t.idms|Z-Master", "name\r\nn1\r\n"),
                Set.of("マスターページ名：Z-Masterが見つかりません")));
    }

    /**
     * Loads koma.idms, adds the master spreads and a page on ms1 to its ub6 spread, and saves it
     * as kb.idms so that data rows can name it as a template.
     */
    private SettingData komaSettings(String csv) throws IOException {
        String koma;
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/koma.idms")) {
            koma = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("<Spread Self=\"ub6\" ItemTransform=\"1 0 0 1 0 0\">",
                            MASTERS + "<Spread Self=\"ub6\" ItemTransform=\"1 0 0 1 0 0\"><Page Self=\"pg1\" AppliedMaster=\"ms1\"/>");
        }
        Files.writeString(dir.resolve("kb.idms"), koma);
        return ItemRulesTest.settings(dir, koma, csv);
    }

    @Test
    void komaDocumentKeepsItsMasterWhenTheNextRecordSwitchesTemplate() throws IOException {
        // K1 and K2 together fill one document. The third record switches to kb.idms|B-Master, so
        // the first document must keep ms1 while the second uses ms2.
        SettingData sd = komaSettings(
                "コマコード,name,テンプレート\r\nK1,X,\r\nK2,Y,\r\nK1,Z,kb.idms|B-Master\r\nK2,W,kb.idms|B-Master\r\n");
        sd.setTemplateName("t.idms|A-Master");
        assertEquals(List.of("K1 X K2 Y ms1", "K1 Z K2 W ms2"), outputs(sd, Set.of()));
    }

    @Test
    void komaDocumentReportsAnUnknownMaster() throws IOException {
        // With Z-Master unknown, the error is reported and the koma page stays on ms1.
        SettingData sd = komaSettings("コマコード,name\r\nK1,X\r\nK2,Y\r\n");
        sd.setTemplateName("t.idms|Z-Master");
        assertEquals(List.of("K1 X K2 Y ms1"), outputs(sd, Set.of("マスターページ名：Z-Masterが見つかりません")));
    }

    @Test
    void conditionsChooseVariableRowAndTextTemplates() throws IOException {
        String var;
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/var.idms")) {
            var = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // alt.idms: an extra line "ALT" in the variable text, a black first body row in the table
        int price = var.indexOf("<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3aprice\">",
                var.indexOf("<Story Self=\"st2\""));
        SettingData sd = ItemRulesTest.settings(dir, var, "コマコード,name,price\r\nK1,A,100\r\nK1,B,200\r\nK1,C,300\r\n");
        // Inserts the ALT paragraph just before the price paragraph found in story st2, and adds a
        // black FillColor to cell 0:1. A use of alt therefore shows up as ALT in the text or as a
        // black row in the table.
        Files.writeString(dir.resolve("alt.idms"), (var.substring(0, price)
                + "<ParagraphStyleRange><CharacterStyleRange><Content>ALT</Content><Br/></CharacterStyleRange></ParagraphStyleRange>"
                + var.substring(price)).replace("Name=\"0:1\" RowSpan", "Name=\"0:1\" FillColor=\"Color/Black\" RowSpan"));
        // a row template name without extension is taken as .idms
        sd.getCondTemplates().add(cond("name", "B", "と等しい", "なし", "増減行テンプレート", "alt"));
        // Two rules: record B takes alt as its row template, and record 3 takes alt.idms as its
        // text template.
        sd.getCondTemplates().add(cond("", "3", "行目", "なし", "増減テキストテンプレート", "alt.idms"));

        assertTrue(LinkCubeCmd.formatWildCardData(sd).isEmpty());
        // All three K1 records are expected in the single file 0001.idms.
        String x = Files.readString(dir.resolve("out/0001.idms"), StandardCharsets.UTF_8);
        // ALT appears only before C's price, so only record 3 used the text template.
        assertEquals(List.of("A", "100", "B", "200", "C", "ALT", "300"),
                ItemRulesTest.contents(x.substring(x.indexOf("<Story Self=\"st2\""), x.indexOf("<Story Self=\"st3\""))));
        String table = x.substring(x.indexOf("<Table Self"), x.indexOf("</Table>"));
        // The black fill that alt.idms put on cell 0:1 appears on 0:2 in the output. The count
        // that follows finds exactly one FillColor in the table, so only one row came from alt.
        assertTrue(table.contains("Name=\"0:2\" RowSpan=\"1\" ColumnSpan=\"1\" FillColor=\"Color/Black\""));
        assertEquals(1, table.split("FillColor").length - 1);
    }
}
