/*
 * Builds .idms snippet templates whose frames carry the データ接続 object styles photo, part and inl,
 * formats MS932 CSV records into one file each through three ItemService entries, and checks the
 * output XML. format rewrites the data file and builds a fresh DataService on each call, so a test
 * can run it twice with a different empty-frame flag. The cases cover rewriting link URIs,
 * creating images in empty frames, and removing an image or a whole frame for an empty value. They
 * also cover placing .idms parts, reporting parts that refer back to a file that placed them, and
 * adding a link to an embedded image.
 */
package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 16: images and .idms parts in データ接続 frames, in the spread (ImageFormatter) and anchored
 * in text (InlineImageFormatter).
 */
class ImageJobTest {

    /**
     * The same folder serves as both template folder and data folder, which is why the part files
     * sit beside t.idms.
     */
    @TempDir
    Path dir;

    /**
     * A closed rectangle with corners 0,0 0,60 80,60 80,0, so 80 wide by 60 high, on layer ua1
     * with the データ接続 object style of the given column; inner follows the geometry, e.g. an Image
     * element.
     */
    private static String rect(String self, String style, String inner) {
        return "<Rectangle Self=\"" + self + "\" ItemLayer=\"ua1\" ItemTransform=\"1 0 0 1 0 0\""
                + " AppliedObjectStyle=\"ObjectStyle/データ接続%3a" + style + "\"><Properties><PathGeometry>"
                + "<GeometryPathType PathOpen=\"false\"><PathPointArray>" + point("0 0") + point("0 60") + point("80 60")
                + point("80 0") + "</PathPointArray></GeometryPathType></PathGeometry></Properties>" + inner + "</Rectangle>";
    }

    /**
     * Both direction handles sit on the anchor, which gives a sharp corner.
     */
    private static String point(String xy) {
        return "<PathPointType Anchor=\"" + xy + "\" LeftDirection=\"" + xy + "\" RightDirection=\"" + xy + "\"/>";
    }

    // a spread frame "photo" holding a linked image, an empty spread frame "part" and a frame
    // "inl" anchored in the story
    private static String template(String spread, String story) {
        // Declares the three object styles that the frames use and layer ua1, then puts the spread
        // content inside spread ub6 and the story after it.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<?aid style=\"50\" type=\"snippet\" readerVersion=\"6.0\" featureSet=\"513\" product=\"8.0(370)\" ?>\n"
                + "<?aid SnippetType=\"PageItem\"?>\n<Document DOMVersion=\"8.0\" Self=\"d\">"
                + "<RootObjectStyleGroup Self=\"u8f\"><ObjectStyleGroup Self=\"ObjectStyleGroup/データ接続\" Name=\"データ接続\">"
                + "<ObjectStyle Self=\"ObjectStyle/データ接続%3aphoto\" Name=\"データ接続:photo\"/>"
                + "<ObjectStyle Self=\"ObjectStyle/データ接続%3apart\" Name=\"データ接続:part\"/>"
                + "<ObjectStyle Self=\"ObjectStyle/データ接続%3ainl\" Name=\"データ接続:inl\"/>"
                + "</ObjectStyleGroup></RootObjectStyleGroup><Layer Self=\"ua1\" Name=\"Layer 1\"/>"
                + "<Spread Self=\"ub6\" ItemTransform=\"1 0 0 1 0 0\">" + spread + "</Spread>" + story + "</Document>\n";
    }

    @BeforeEach
    void setUp() throws IOException {
        Files.createDirectories(dir.resolve("out"));
        String frame = "<TextFrame Self=\"tf1\" ParentStory=\"st1\" ItemLayer=\"ua1\" ItemTransform=\"1 0 0 1 0 300\"/>";
        // rc1 links old.psd in /old/dir, rc2 is an empty part frame, tf1 shows story st1, and in1
        // is anchored between the contents a and b.
        Files.writeString(dir.resolve("t.idms"), template(
                rect("rc1", "photo", "<Image Self=\"im1\"><Link Self=\"lk1\" LinkResourceURI=\"file:/old/dir/old.psd\"/></Image>")
                        + rect("rc2", "part", "") + frame,
                "<Story Self=\"st1\"><ParagraphStyleRange><CharacterStyleRange><Content>a</Content>"
                        + rect("in1", "inl", "") + "<Content>b</Content></CharacterStyleRange></ParagraphStyleRange></Story>"));
        // a part whose own frame names a part in the same item
        Files.writeString(dir.resolve("self.idms"), template(rect("s1", "part", ""), ""));
        // part.idms is copied from the test resources that sit beside this class.
        try (InputStream in = getClass().getResourceAsStream("part.idms")) {
            Files.copy(in, dir.resolve("part.idms"));
        }
    }

    /**
     * Each call rewrites d.csv and builds its own DataService; removeEmptyFrames decides whether
     * an empty value removes the whole frame or only its image.
     */
    private FormatResult format(String csv, boolean removeEmptyFrames) throws IOException {
        Files.write(dir.resolve("d.csv"), csv.getBytes(Charset.forName("MS932")));
        DataService ds = new DataService(dir, dir, "", null);
        ds.getNameMaker().setSaveFolder(dir.resolve("out"));
        // Output files are numbered in record order, so the list that read returns can be indexed
        // by record.
        ds.getNameMaker().setSaveName("[連番]");
        for (String name : new String[] {"photo", "part", "inl"}) {
            ItemService is = new ItemService(name);
            is.setFrameRemoveByNoImage(removeEmptyFrames);
            ds.add(is);
        }
        return Formatter.format("t.idms", "d.csv", ds);
    }

    private static List<String> read(FormatResult r) throws IOException {
        List<String> list = new ArrayList<>();
        for (var f : r.getFiles())
            list.add(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        return list;
    }

    @Test
    void imagePathsKeepTheOldFolderAndTypeAndEmptyValuesRemoveImageOrFrame() throws IOException {
        // Record 1 gives a bare file name and an absolute path, record 2 a name with a space and a
        // plus sign and no extension, and record 3 nothing; the part column is absent.
        String csv = "n,photo,inl\r\n1,new.jpg,/y/c.png\r\n2,a b+c,\r\n3,,\r\n";
        FormatResult r = format(csv, false);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        List<String> x = read(r);
        // A bare file name keeps the folder of the old link.
        assertTrue(x.get(0).contains("LinkResourceURI=\"file:/old/dir/new.jpg\""));
        // the anchored frame had no image: one is made
        assertTrue(x.get(0).contains("<Image Self=\"xyzzz0\" ItemTransform=\"1 0 0 1 0.0 0.0\"><Link Self=\"xyzzz1\" LinkResourceURI=\"file:/y/c.png\">"));
        // a name without extension keeps the old one
        assertTrue(x.get(1).contains("LinkResourceURI=\"file:/old/dir/a%20b%2Bc.psd\""));
        // With the flag off, the empty value removes only the image and keeps frame rc1.
        assertTrue(x.get(2).contains("Self=\"rc1\"") && !x.get(2).contains("<Image"));

        // With the flag on, the empty inl of record 2 removes frame in1 and the empty photo of
        // record 3 removes rc1.
        r = format(csv, true);
        x = read(r);
        assertTrue(x.get(1).contains("Self=\"rc1\"") && !x.get(1).contains("Self=\"in1\""));
        assertFalse(x.get(2).contains("Self=\"rc1\""));
    }

    @Test
    void idmsPartsArePlacedAndPartsReferringBackAreReported() throws IOException {
        // a folder in the value: the part is found by its name in the template folder
        FormatResult r = format("n,part,inl\r\n1,part.idms,part.idms\r\n2,self.idms,t.idms\r\n"
                + "3,sub/part.idms,sub/part.idms\r\n", true);
        // Record 2 places self.idms, whose own part frame names self.idms again, and puts t.idms,
        // the template itself, in the anchored frame; each loop is reported once, as its chain of
        // files joined by → followed by a circular-reference message.
        assertEquals(List.of("t.idms→self.idms→self.idms ファイル参照が循環しています。",
                "t.idms→t.idms ファイル参照が循環しています。"), new ArrayList<>(r.getErrors()));
        List<String> x = read(r);
        // the spread part goes into the frame's centre beside it; the anchored frame is replaced
        assertTrue(x.get(0).contains("<TextFrame Self=\"xyzzz0\" ItemLayer=\"ua1\" ItemTransform=\"1 0 0 1 25.0 25.0\" ParentStory=\"story0\">"));
        assertTrue(x.get(0).contains("<Content>a</Content><TextFrame Self=\"xyzzz1\""));
        assertFalse(x.get(0).contains("Self=\"in1\""));
        // Splitting and subtracting one counts the occurrences: the part appears once through the
        // spread frame and once through the anchored frame.
        assertEquals(2, x.get(0).split("<Content>PART</Content>").length - 1);
        // the self-placing part is placed once (beside the template's frame), without its own part
        assertEquals(2, x.get(1).split("AppliedObjectStyle=\"ObjectStyle/データ接続%3apart\"").length - 1);
        // The sub/ folder of record 3 is ignored, so its output matches record 1.
        assertEquals(2, x.get(2).split("<Content>PART</Content>").length - 1);
    }

    @Test
    void embeddedImageGetsALinkAndAnAnchoredFrameMayOpenALinkedParagraph() throws IOException {
        // This test rewrites t.idms with an embedded image that has contents but no Link, and with
        // an anchored frame ahead of the NAME text in a データ接続:name paragraph.
        Files.writeString(dir.resolve("t.idms"), template(
                rect("rc1", "photo", "<Image Self=\"im1\"><Properties><Contents>AA</Contents></Properties></Image>"),
                "<Story Self=\"st1\"><ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3aname\">"
                        + "<CharacterStyleRange>" + rect("in1", "inl", "") + "<Content>NAME</Content>"
                        + "</CharacterStyleRange></ParagraphStyleRange></Story>"));
        FormatResult r = format("n,photo,inl,name\r\n1,/x/a.png,/y/c.png,N\r\n", false);
        assertTrue(r.getErrors().isEmpty(), r.getErrors().toString());
        String x = read(r).get(0);
        // The new Link is appended inside Image after its Properties, and the embedded contents
        // are kept.
        assertTrue(x.contains("</Properties><Link Self=\"xyzzz0\" LinkResourceURI=\"file:/x/a.png\"></Link></Image>"), x);
        // The anchored frame gets its image, and the paragraph around it still takes the name
        // value.
        assertTrue(x.contains("LinkResourceURI=\"file:/y/c.png\"") && x.contains("<Content>N</Content>"), x);
    }
}
