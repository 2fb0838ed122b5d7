/*
 * Writes a small .idml package (a zip of designmap.xml and the XML parts it references) into a
 * template folder. It then formats a two-record MS932 CSV against it, with master B chosen in the
 * template name, and inspects every output package. The helper methods build the part strings,
 * packageFiles puts them in entry order, and entry reads an entry while asserting that it exists.
 * The checks cover the mimetype entry, that every designmap reference resolves, and that StoryList
 * matches the stories written. They also cover the switched master, that IdmlBuilder can load the
 * result, and the text and frame removal for each record.
 */
package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.dallefen.linkcubeformatter.idml.IdmlBuilder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 18: an .idml package with master spreads, a backing story, preferences, fonts and several
 * stories, formatted with a master page chosen in the template name.
 */
class IdmlJobTest {

    /**
     * Packaging namespace bound to the idPkg prefix, both in designmap.xml and in every part root
     * that part builds.
     */
    private static final String NS = "http://ns.adobe.com/AdobeInDesign/idml/1.0/packaging";
    /**
     * Declaration put at the start of every part and of designmap.xml; all of them are written as
     * UTF-8 below, which matches it.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

    @TempDir
    Path dir;

    /**
     * Wraps a body in a root element named after the part type, so part("Graphic", body) gives an
     * idPkg:Graphic element with the namespace and DOMVersion 16.0 around the body, placed after
     * the declaration.
     */
    private static String part(String name, String body) {
        return XML + "<idPkg:" + name + " xmlns:idPkg=\"" + NS + "\" DOMVersion=\"16.0\">\n\t" + body + "\n</idPkg:" + name + ">";
    }

    /**
     * Builds a Story part holding one paragraph; the style is passed percent-encoded as in the
     * Self attributes of Styles.xml, e.g. データ接続%3aname for データ接続:name.
     */
    private static String story(String self, String style, String text) {
        return part("Story", "<Story Self=\"" + self + "\"><ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/"
                + style + "\"><CharacterStyleRange><Content>" + text + "</Content></CharacterStyleRange></ParagraphStyleRange></Story>");
    }

    /**
     * Builds a master spread whose Name is the prefix plus "-Master", so master("uc2", "B") is
     * named B-Master, the name that the template string selects; its single page is uc2p.
     */
    private static String master(String self, String prefix) {
        return part("MasterSpread", "<MasterSpread Self=\"" + self + "\" Name=\"" + prefix + "-Master\" NamePrefix=\""
                + prefix + "\" BaseName=\"Master\"><Page Self=\"" + self + "p\" AppliedMaster=\"n\"/></MasterSpread>");
    }

    /**
     * Insertion order is kept, so the zip entries are written in this order; no mimetype entry is
     * included, yet the assertions expect each output to begin with one.
     */
    private static Map<String, String> packageFiles() {
        Map<String, String> f = new LinkedHashMap<>();
        // The designmap holds ten src references and a StoryList of u10 u20 ubk, where ubk is the
        // backing story stored under XML/ rather than Stories/.
        f.put("designmap.xml", XML
                + "<?aid style=\"50\" type=\"document\" readerVersion=\"6.0\" featureSet=\"257\" product=\"16.0(32)\"?>\n"
                + "<Document xmlns:idPkg=\"" + NS + "\" DOMVersion=\"16.0\" Self=\"d\" StoryList=\"u10 u20 ubk\">\n"
                + "\t<idPkg:Graphic src=\"Resources/Graphic.xml\"/>\n\t<idPkg:Fonts src=\"Resources/Fonts.xml\"/>\n"
                + "\t<idPkg:Styles src=\"Resources/Styles.xml\"/>\n\t<idPkg:Preferences src=\"Resources/Preferences.xml\"/>\n"
                + "\t<Layer Self=\"ub1\" Name=\"Layer 1\"/>\n"
                + "\t<idPkg:MasterSpread src=\"MasterSpreads/MasterSpread_uc1.xml\"/>\n"
                + "\t<idPkg:MasterSpread src=\"MasterSpreads/MasterSpread_uc2.xml\"/>\n"
                + "\t<idPkg:Spread src=\"Spreads/Spread_ud1.xml\"/>\n\t<idPkg:BackingStory src=\"XML/BackingStory.xml\"/>\n"
                + "\t<idPkg:Story src=\"Stories/Story_u10.xml\"/>\n\t<idPkg:Story src=\"Stories/Story_u20.xml\"/>\n"
                + "</Document>");
        // No src attribute references the metadata, so it is outside the ten references counted
        // later.
        f.put("META-INF/metadata.xml", XML + "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>\n<?xpacket end=\"r\"?>");
        f.put("Resources/Graphic.xml", part("Graphic", "<Color Self=\"Color/Black\" Name=\"Black\" Model=\"Process\" Space=\"CMYK\" ColorValue=\"0 0 0 100\"/>"));
        f.put("Resources/Fonts.xml", part("Fonts", "<FontFamily Self=\"di1\" Name=\"F\"><Font Self=\"di1F\" FontFamily=\"F\" Name=\"F R\"/></FontFamily>"));
        // Two paragraph styles under データ接続, name and memo, matching the CSV columns whose values
        // replace the story texts.
        f.put("Resources/Styles.xml", part("Styles", "<RootParagraphStyleGroup Self=\"u78\">"
                + "<ParagraphStyle Self=\"ParagraphStyle/データ接続%3aname\" Name=\"データ接続:name\"/>"
                + "<ParagraphStyle Self=\"ParagraphStyle/データ接続%3amemo\" Name=\"データ接続:memo\"/></RootParagraphStyleGroup>"));
        f.put("Resources/Preferences.xml", part("Preferences", "<DocumentPreference PageHeight=\"800\" PageWidth=\"600\"/>\n\t<TextDefault/>"));
        f.put("MasterSpreads/MasterSpread_uc1.xml", master("uc1", "A"));
        f.put("MasterSpreads/MasterSpread_uc2.xml", master("uc2", "B"));
        // Page ud6 applies master uc1 (A-Master) here, and the outputs must show uc2 instead;
        // frame ue2 carries the データ付属:memo object style, so it is expected to vanish when memo is
        // empty.
        f.put("Spreads/Spread_ud1.xml", part("Spread", "<Spread Self=\"ud1\"><Page Self=\"ud6\" AppliedMaster=\"uc1\"/>"
                + "<TextFrame Self=\"ue1\" ParentStory=\"u10\" ItemLayer=\"ub1\"/>"
                + "<TextFrame Self=\"ue2\" ParentStory=\"u20\" ItemLayer=\"ub1\" AppliedObjectStyle=\"ObjectStyle/データ付属%3amemo\"/></Spread>"));
        f.put("XML/BackingStory.xml", part("BackingStory", "<XmlStory Self=\"ubk\"><ParagraphStyleRange/></XmlStory>"));
        f.put("Stories/Story_u10.xml", story("u10", "データ接続%3aname", "NAME"));
        f.put("Stories/Story_u20.xml", story("u20", "データ接続%3amemo", "MEMO"));
        return f;
    }

    /**
     * Reads an entry as UTF-8 text; the assertNotNull, with the entry name as its message, makes
     * every call also a check that the entry exists.
     */
    private static String entry(ZipFile z, String name) throws IOException {
        ZipEntry e = z.getEntry(name);
        assertNotNull(e, name);
        return new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void packageWithMastersAndSeveralPartsFormatsIntoCompletePackages() throws Exception {
        Path tpl = Files.createDirectories(dir.resolve("tpl"));
        Path data = Files.createDirectories(dir.resolve("data"));
        Path out = Files.createDirectories(dir.resolve("out"));
        // Entries use ZipOutputStream's default deflate method, so a stored mimetype in the output
        // comes from the formatter.
        try (OutputStream os = Files.newOutputStream(tpl.resolve("p.idml")); ZipOutputStream zos = new ZipOutputStream(os)) {
            for (Map.Entry<String, String> e : packageFiles().entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        // MS932 with CRLF line ends; the second record has an empty memo, which drives the frame
        // removal checked at the end.
        Files.write(data.resolve("d.csv"), "name,memo\r\nりんご,甘い\r\nみかん,\r\n".getBytes(Charset.forName("MS932")));
        DataService ds = new DataService(tpl, data, "", null);
        ds.getNameMaker().setSaveFolder(out);
        // Each output file is named from the name column.
        ds.getNameMaker().setSaveName("[name]");

        // The text after the bar names the master to apply, so the spread page moves from uc1
        // (A-Master) to uc2 (B-Master).
        FormatResult r = Formatter.format("p.idml|B-Master", "d.csv", ds);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        // One package is expected per data record.
        assertEquals(2, r.getFiles().size());
        for (File file : r.getFiles()) {
            try (ZipFile z = new ZipFile(file)) {
                // The mimetype entry must come first and must be stored uncompressed.
                ZipEntry first = z.entries().nextElement();
                assertEquals("mimetype", first.getName());
                assertEquals(ZipEntry.STORED, first.getMethod());
                String designmap = entry(z, "designmap.xml");
                // Every src value in the output designmap is read through entry, so a reference to
                // a missing part fails here.
                Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(designmap);
                List<String> refs = new ArrayList<>();
                while (m.find()) {
                    entry(z, m.group(1));
                    refs.add(m.group(1));
                }
                // Ten matches the template's ten references, so no part reference was dropped or
                // added.
                assertEquals(10, refs.size(), designmap);
                // the StoryList names exactly the stories written
                Matcher sl = Pattern.compile("StoryList=\"([^\"]*)\"").matcher(designmap);
                assertTrue(sl.find());
                // StoryList is a space-separated list of story ids.
                List<String> listed = new ArrayList<>(List.of(sl.group(1).split(" ")));
                List<String> written = new ArrayList<>();
                for (String ref : refs)
                    if (ref.startsWith("Stories/Story_"))
                        written.add(ref.substring(14, ref.length() - 4));
                // The backing story is listed in StoryList but lives at XML/BackingStory.xml, so
                // its id is added by hand.
                written.add("ubk");
                // Both lists are sorted because only membership is compared, not order.
                Collections.sort(listed);
                Collections.sort(written);
                assertEquals(written, listed);
                assertTrue(entry(z, "Spreads/Spread_ud1.xml").contains("AppliedMaster=\"uc2\""));
            }
            // Loading must finish without an exception for the package to count as complete.
            IdmlBuilder.loadDocument(file.toPath());
        }
        // The first file holds the first record, りんご with memo 甘い.
        try (ZipFile z = new ZipFile(r.getFiles().get(0))) {
            assertTrue(entry(z, "Stories/Story_u10.xml").contains("<Content>りんご</Content>"));
            assertTrue(entry(z, "Stories/Story_u20.xml").contains("<Content>甘い</Content>"));
        }
        try (ZipFile z = new ZipFile(r.getFiles().get(1))) {
            assertTrue(entry(z, "Stories/Story_u10.xml").contains("<Content>みかん</Content>"));
            // the memo frame is attached to memo, which is empty here
            assertFalse(entry(z, "Spreads/Spread_ud1.xml").contains("ue2"));
        }
    }
}
