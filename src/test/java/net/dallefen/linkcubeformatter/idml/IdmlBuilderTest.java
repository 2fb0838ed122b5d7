/*
 * Checks the package reader and writer on a small package built in memory. packageFiles supplies
 * the designmap, the metadata and one graphic, styles, spread and story part as strings, and zip
 * writes them into an archive in a temporary folder. IdmlBuilder.loadDocument turns that archive
 * into one flat DOM, and saveDocument2 writes a DOM back out as an archive. The tests compare
 * DomWriter serializations before saving, after saving and after reloading, inspect the saved
 * entries, confirm that elements added to the DOM land in the right parts, and expect a
 * SAXException when a part named in the designmap is missing.
 */
package net.dallefen.linkcubeformatter.idml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.dallefen.linkcubeformatter.dom.DomWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class IdmlBuilderTest {

    /**
     * Namespace of the idPkg prefix shared by the designmap and every part.
     */
    private static final String NS = "http://ns.adobe.com/AdobeInDesign/idml/1.0/packaging";
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

    @TempDir
    Path dir;

    private static String part(String name, String body) {
        // Puts the body inside an idPkg:name root carrying the namespace and DOMVersion, after the
        // XML declaration.
        return XML + "<idPkg:" + name + " xmlns:idPkg=\"" + NS + "\" DOMVersion=\"16.0\">\n\t" + body + "\n</idPkg:" + name + ">";
    }

    private static Map<String, String> packageFiles() {
        Map<String, String> files = new LinkedHashMap<>();
        // The designmap refers to four parts by src, which the saved archive must still contain;
        // StoryList names the single story u10.
        files.put("designmap.xml", XML
                + "<?aid style=\"50\" type=\"document\" readerVersion=\"6.0\" featureSet=\"257\" product=\"16.0(32)\"?>\n"
                + "<Document xmlns:idPkg=\"" + NS + "\" DOMVersion=\"16.0\" Self=\"d\" StoryList=\"u10\">\n"
                + "\t<Language Self=\"Language/$ID/Japanese\" Name=\"$ID/Japanese\"/>\n"
                + "\t<idPkg:Graphic src=\"Resources/Graphic.xml\"/>\n"
                + "\t<idPkg:Styles src=\"Resources/Styles.xml\"/>\n"
                + "\t<Layer Self=\"ub1\" Name=\"Layer 1\"/>\n"
                + "\t<idPkg:Spread src=\"Spreads/Spread_ud1.xml\"/>\n"
                + "\t<idPkg:Story src=\"Stories/Story_u10.xml\"/>\n"
                + "</Document>");
        // Processing instructions around the metadata element; after loading they and xmpmeta end
        // up at the end of the flat document.
        files.put("META-INF/metadata.xml", XML
                + "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>\n<?xpacket end=\"r\"?>");
        files.put("Resources/Graphic.xml", part("Graphic",
                "<Color Self=\"Color/Black\" Name=\"Black\" Model=\"Process\" Space=\"CMYK\" ColorValue=\"0 0 0 100\"/>"));
        files.put("Resources/Styles.xml", part("Styles", "<RootParagraphStyleGroup Self=\"u79\">"
                + "<ParagraphStyleGroup Self=\"ParagraphStyleGroup/データ接続\" Name=\"データ接続\">"
                + "<ParagraphStyle Self=\"ParagraphStyle/データ接続%3a名前\" Name=\"データ接続:名前\"/>"
                + "</ParagraphStyleGroup></RootParagraphStyleGroup>"));
        files.put("Spreads/Spread_ud1.xml", part("Spread", "<Spread Self=\"ud1\"><Page Self=\"ud6\"/>"
                + "<TextFrame Self=\"ue1\" ParentStory=\"u10\" ItemLayer=\"ub1\"/></Spread>"));
        // The story text holds escaped &, < and >, so the round trip also checks escaping.
        files.put("Stories/Story_u10.xml", part("Story", "<Story Self=\"u10\">"
                + "<ParagraphStyleRange AppliedParagraphStyle=\"ParagraphStyle/データ接続%3a名前\">"
                + "<CharacterStyleRange><Content>名前 &amp; &lt;x&gt;</Content></CharacterStyleRange>"
                + "</ParagraphStyleRange></Story>"));
        return files;
    }

    /**
     * Entries are written in the map's insertion order with no mimetype entry; an entry taken out
     * of the map is simply absent from the archive.
     */
    private Path zip(String name, Map<String, String> files) throws IOException {
        Path file = dir.resolve(name);
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return file;
    }

    private String serialize(Document doc, String name) throws Exception {
        // DomWriter writes the whole DOM to a file, and the text of that file is what every
        // comparison uses.
        return Files.readString(DomWriter.toFile(doc, dir.resolve(name)));
    }

    @Test
    void readSaveReadGivesTheSameDocument() throws Exception {
        Document doc = IdmlBuilder.loadDocument(zip("in.idml", packageFiles()));
        // flat: the aid instruction first, the parts' elements under the root, the packet last
        assertTrue(doc.getFirstChild().getNodeValue().contains("type=\"document\""));
        assertEquals(0, doc.getElementsByTagName("idPkg:Story").getLength());
        assertEquals("u10", ((Element) doc.getElementsByTagName("Story").item(0)).getAttribute("Self"));
        // xmpmeta is the root's second-to-last child.
        assertEquals("x:xmpmeta", doc.getDocumentElement().getLastChild().getPreviousSibling().getNodeName());
        String before = serialize(doc, "before.xml");

        Path out = dir.resolve("out.idml");
        IdmlBuilder.saveDocument2(doc, out);
        // Saving must not change the loaded DOM.
        assertEquals(before, serialize(doc, "after.xml"));

        try (ZipFile zf = new ZipFile(out.toFile())) {
            ZipEntry first = zf.entries().nextElement();
            assertEquals("mimetype", first.getName());
            // The saved archive starts with an uncompressed mimetype entry, although the input
            // archive had none.
            assertEquals(ZipEntry.STORED, first.getMethod());
            String designmap = new String(zf.getInputStream(zf.getEntry("designmap.xml")).readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(designmap);
            int refs = 0;
            // Every src in the written designmap must name an existing entry; the count of 4
            // matches the four parts given.
            for (; m.find(); refs++) {
                assertTrue(zf.getEntry(m.group(1)) != null, m.group(1));
            }
            assertEquals(4, refs);
        }
        // Reloading the saved archive must give the same serialization as the first load.
        assertEquals(before, serialize(IdmlBuilder.loadDocument(out), "again.xml"));
    }

    @Test
    void newStoriesAndColorsGoIntoTheirParts() throws Exception {
        Document doc = IdmlBuilder.loadDocument(zip("in.idml", packageFiles()));
        Element root = doc.getDocumentElement();
        Element story = (Element) doc.getElementsByTagName("Story").item(0);
        Element copy = (Element) story.cloneNode(true);
        copy.setAttribute("Self", "story_vartxt");
        // The copy gets a new Self and is placed before the original story in the flat document.
        root.insertBefore(copy, story);
        Element color = doc.createElement("Color");
        color.setAttribute("Self", "Color/XLS/1");
        // A new colour is placed among the root's top-level elements, before Layer.
        root.insertBefore(color, doc.getElementsByTagName("Layer").item(0));

        Path out = dir.resolve("out.idml");
        IdmlBuilder.saveDocument2(doc, out);
        Document again = IdmlBuilder.loadDocument(out);
        // The new story is listed after u10 in StoryList, although it comes first in the DOM.
        assertEquals("u10 story_vartxt", again.getDocumentElement().getAttribute("StoryList"));
        assertEquals(2, again.getElementsByTagName("Story").getLength());
        try (ZipFile zf = new ZipFile(out.toFile())) {
            String graphic = new String(zf.getInputStream(zf.getEntry("Resources/Graphic.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(graphic.contains("Color/XLS/1"));
            // The new story gets a file named after its Self, and the colour goes into the graphic
            // part.
            assertTrue(zf.getEntry("Stories/Story_story_vartxt.xml") != null);
        }
    }

    @Test
    void partMissingFromTheZipIsAnError() throws Exception {
        Map<String, String> files = packageFiles();
        // Removing the story part leaves the designmap's src pointing at nothing, and loading must
        // fail with a SAXException.
        files.remove("Stories/Story_u10.xml");
        Path idml = zip("missing.idml", files);
        assertThrows(SAXException.class, () -> IdmlBuilder.loadDocument(idml));
    }
}
