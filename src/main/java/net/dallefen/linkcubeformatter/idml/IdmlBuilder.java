package net.dallefen.linkcubeformatter.idml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import net.dallefen.linkcubeformatter.dom.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

/**
 * Reads an IDML package into the one flat DOM the engine works on, and writes such a DOM back as
 * a package. In the flat DOM the designmap's aid instruction comes first, the designmap's
 * Document is the root, each idPkg reference is replaced by the elements of its part, and the
 * metadata packet (xpacket / x:xmpmeta) comes last.
 */
public class IdmlBuilder {

    private static final String PKG_NS = "http://ns.adobe.com/AdobeInDesign/idml/1.0/packaging";
    private static final String MIMETYPE = "application/vnd.adobe.indesign-idml-package";
    private static final String DESIGNMAP = "designmap.xml";
    private static final String METADATA = "META-INF/metadata.xml";
    private static final String CONTAINER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">\n"
            + "\t<rootfiles>\n"
            + "\t\t<rootfile full-path=\"designmap.xml\" media-type=\"text/xml\">\n"
            + "\t\t</rootfile>\n"
            + "\t</rootfiles>\n"
            + "</container>\n";

    /**
     * A part that holds several root children: its idPkg name, its path and its tags.
     */
    private static class Group {
        final String name;
        final String path;
        final List<String> tags;

        Group(String name, String path, String... tags) {
            this.name = name;
            this.path = path;
            this.tags = Arrays.asList(tags);
        }
    }

    // Grouping as in the IDML schemas (Resources/*.rnc, XML/*.rnc). Root children named here go
    // into that part; everything not named here or in SINGLE_PARTS stays in designmap.xml.
    private static final List<Group> GROUPS = Arrays.asList(
            new Group("Graphic", "Resources/Graphic.xml",
                    "Color", "Ink", "MixedInkGroup", "MixedInk", "PastedSmoothShade", "Tint", "Swatch",
                    "Gradient", "StrokeStyle", "DashedStrokeStyle", "DottedStrokeStyle", "StripedStrokeStyle"),
            new Group("Fonts", "Resources/Fonts.xml", "FontFamily", "CompositeFont"),
            new Group("Styles", "Resources/Styles.xml",
                    "RootCharacterStyleGroup", "RootParagraphStyleGroup", "TOCStyle", "RootCellStyleGroup",
                    "RootTableStyleGroup", "RootObjectStyleGroup", "TrapPreset"),
            new Group("Preferences", "Resources/Preferences.xml",
                    "DataMerge", "DataMergeOption", "LayoutAdjustmentPreference", "EPubFixedLayoutExportPreference",
                    "EPubExportPreference", "HTMLExportPreference", "XMLPreference", "XMLImportPreference",
                    "XMLExportPreference", "ExportForWebPreference", "TransparencyPreference",
                    "TransparencyDefaultContainerObject", "TextFramePreference", "TextPreference", "TextDefault",
                    "DictionaryPreference", "StoryPreference", "AnchoredObjectDefault", "AnchoredObjectSetting",
                    "BaselineFrameGridOption", "FootnoteOption", "TextWrapPreference", "DocumentPreference",
                    "GridPreference", "GuidePreference", "MarginPreference", "PasteboardPreference", "ViewPreference",
                    "PrintPreference", "PrintBookletOption", "PrintBookletPrintPreference", "IndexOptions",
                    "IndexHeaderSetting", "PageItemDefault", "FrameFittingOption", "ButtonPreference",
                    "TinDocumentDataObject", "LayoutGridDataInformation", "StoryGridDataInformation",
                    "CjkGridPreference", "MojikumiUiPreference", "ChapterNumberPreference"),
            new Group("Tags", "XML/Tags.xml", "XMLTag"),
            new Group("BackingStory", "XML/BackingStory.xml", "XmlStory"),
            new Group("Mapping", "XML/Mapping.xml", "XMLExportMap", "XMLImportMap"));

    private static final Map<String, Group> GROUP_OF_TAG = new HashMap<>();
    static {
        for (Group g : GROUPS) {
            for (String tag : g.tags) {
                GROUP_OF_TAG.put(tag, g);
            }
        }
    }

    /** Root children written one file each, named after their Self. */
    private static final Map<String, String> SINGLE_PARTS = new HashMap<>();
    static {
        SINGLE_PARTS.put("MasterSpread", "MasterSpreads/MasterSpread_");
        SINGLE_PARTS.put("Spread", "Spreads/Spread_");
        SINGLE_PARTS.put("Story", "Stories/Story_");
    }

    /**
     * Reads an .idml package into one flat DOM, parsed like an IDMS file (DocumentBuilderFactory
     * defaults). A missing file gives an IOException (NoSuchFileException); a file that is not a
     * zip, a broken XML part, no designmap.xml or a part named by designmap.xml that is not in the
     * zip give a SAXException.
     */
    public static Document loadDocument(Path idml) throws SAXException, IOException {
        try (ZipFile zip = new ZipFile(idml.toFile())) {
            DocumentBuilder db = newDocumentBuilder();
            Document doc = parseEntry(db, zip, DESIGNMAP);
            Element root = doc.getDocumentElement();

            // The references are collected first because they are replaced below.
            List<Element> refs = new ArrayList<>();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node nd = children.item(i);
                if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().startsWith("idPkg:")
                        && ((Element) nd).hasAttribute("src")) {
                    refs.add((Element) nd);
                }
            }

            // Only the part root's elements are taken; its whitespace is not.
            for (Element ref : refs) {
                Element partRoot = parseEntry(db, zip, ref.getAttribute("src")).getDocumentElement();
                NodeList partChildren = partRoot.getChildNodes();
                for (int i = 0; i < partChildren.getLength(); i++) {
                    Node nd = partChildren.item(i);
                    if (nd.getNodeType() == Node.ELEMENT_NODE) {
                        root.insertBefore(doc.importNode(nd, true), ref);
                    }
                }
                root.removeChild(ref);
            }

            // The packet goes last: ReferenceHandler stops at x:xmpmeta, and nothing is inserted
            // after an xpacket instruction (RootChildren.getInsertReferenceNode).
            if (zip.getEntry(METADATA) != null) {
                NodeList metaNodes = parseEntry(db, zip, METADATA).getChildNodes();
                for (int i = 0; i < metaNodes.getLength(); i++) {
                    Node nd = metaNodes.item(i);
                    if (nd.getNodeType() == Node.ELEMENT_NODE || nd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                        root.appendChild(doc.importNode(nd, true));
                    }
                }
            }
            return doc;

        } catch (ZipException ex) {
            throw new SAXException(idml.getFileName() + ": not an IDML package (" + ex.getMessage() + ")", ex);
        }
    }

    private static Document parseEntry(DocumentBuilder db, ZipFile zip, String name) throws SAXException, IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new SAXException(name + " is missing from the IDML package");
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return db.parse(in, name);
        }
    }

    private static DocumentBuilder newDocumentBuilder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            // The default configuration is always supported.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes the flat DOM as an IDML package: mimetype (first, stored), META-INF/container.xml,
     * META-INF/metadata.xml (when the DOM has a packet), designmap.xml with idPkg references, and
     * one file per part that has elements. The DOM passed in is only read.
     */
    public static void saveDocument2(Document doc, Path file) throws IOException, XMLStreamException {
        DocumentBuilder db = newDocumentBuilder();
        Element root = doc.getDocumentElement();
        String domVersion = root.getAttribute("DOMVersion");

        Document designmap = db.newDocument();
        for (Node nd = doc.getFirstChild(); nd != root; nd = nd.getNextSibling()) {
            if (nd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                designmap.appendChild(designmap.importNode(nd, true));
            }
        }
        Element mapRoot = (Element) designmap.appendChild(designmap.importNode(root, false));
        if (!mapRoot.hasAttribute("xmlns:idPkg")) {
            mapRoot.setAttribute("xmlns:idPkg", PKG_NS);
        }

        Map<String, Document> parts = new LinkedHashMap<>();
        Map<Group, List<Node>> groupNodes = new HashMap<>();
        Set<String> stories = new LinkedHashSet<>();
        Document metadata = null;

        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node nd = children.item(i);
            String name = nd.getNodeName();

            // Everything from the packet on belongs to metadata.xml.
            if (metadata == null && (name.equals("x:xmpmeta") || nd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
                    && ((ProcessingInstruction) nd).getTarget().equals("xpacket"))) {
                metadata = db.newDocument();
            }
            if (metadata != null) {
                if (nd.getNodeType() == Node.ELEMENT_NODE || nd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                    metadata.appendChild(metadata.importNode(nd, true));
                }
                continue;
            }

            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                if (name.equals("Story") || name.equals("XmlStory")) {
                    stories.add(((Element) nd).getAttribute("Self"));
                }

                Group group = GROUP_OF_TAG.get(name);
                if (group != null) {
                    // The reference stands where the group's first element stood.
                    if (!groupNodes.containsKey(group)) {
                        groupNodes.put(group, new ArrayList<>());
                        parts.put(group.path, newPart(db, group.name, domVersion));
                        appendReference(mapRoot, group.name, group.path);
                    }
                    groupNodes.get(group).add(nd);
                    continue;
                }

                String prefix = SINGLE_PARTS.get(name);
                if (prefix != null) {
                    String path = prefix + ((Element) nd).getAttribute("Self") + ".xml";
                    Document part = newPart(db, name, domVersion);
                    appendPartChild(part, nd);
                    parts.put(path, part);
                    appendReference(mapRoot, name, path);
                    continue;
                }
            }
            mapRoot.appendChild(designmap.importNode(nd, true));
        }

        // The DOM's order is already the schema's (new root children go in through
        // RootChildren.getInsertReferenceNode).
        for (Map.Entry<Group, List<Node>> e : groupNodes.entrySet()) {
            Document part = parts.get(e.getKey().path);
            for (Node nd : e.getValue()) {
                appendPartChild(part, nd);
            }
        }

        // StoryList: the stories still present in their old order, then the new ones.
        List<String> storyList = new ArrayList<>();
        for (String self : root.getAttribute("StoryList").split(" ")) {
            if (stories.remove(self)) {
                storyList.add(self);
            }
        }
        storyList.addAll(stories);
        mapRoot.setAttribute("StoryList", String.join(" ", storyList));

        writePackage(file, designmap, metadata, parts);
    }

    private static Document newPart(DocumentBuilder db, String name, String domVersion) {
        Document part = db.newDocument();
        Element partRoot = part.createElement("idPkg:" + name);
        partRoot.setAttribute("xmlns:idPkg", PKG_NS);
        partRoot.setAttribute("DOMVersion", domVersion);
        partRoot.appendChild(part.createTextNode("\n"));
        part.appendChild(partRoot);
        return part;
    }

    private static void appendPartChild(Document part, Node nd) {
        // One element a line, before the closing tag's line break added by newPart.
        Element partRoot = part.getDocumentElement();
        Node end = partRoot.getLastChild();
        partRoot.insertBefore(part.createTextNode("\n\t"), end);
        partRoot.insertBefore(part.importNode(nd, true), end);
    }

    private static void appendReference(Element mapRoot, String name, String path) {
        Element ref = mapRoot.getOwnerDocument().createElement("idPkg:" + name);
        ref.setAttribute("src", path);
        mapRoot.appendChild(ref);
    }

    private static void writePackage(Path file, Document designmap, Document metadata, Map<String, Document> parts)
            throws IOException, XMLStreamException {
        Path tmp = Files.createTempFile("idmlpart", ".xml");
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zos = new ZipOutputStream(out)) {
            // mimetype first and stored, so that the package is recognised by its first bytes
            byte[] mime = MIMETYPE.getBytes(StandardCharsets.US_ASCII);
            ZipEntry mimeEntry = new ZipEntry("mimetype");
            mimeEntry.setMethod(ZipEntry.STORED);
            mimeEntry.setSize(mime.length);
            mimeEntry.setCompressedSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            mimeEntry.setCrc(crc.getValue());
            zos.putNextEntry(mimeEntry);
            zos.write(mime);
            zos.closeEntry();

            zos.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zos.write(CONTAINER.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();

            if (metadata != null) {
                writeEntry(zos, METADATA, metadata, tmp);
            }
            writeEntry(zos, DESIGNMAP, designmap, tmp);
            for (Map.Entry<String, Document> e : parts.entrySet()) {
                writeEntry(zos, e.getKey(), e.getValue(), tmp);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    private static void writeEntry(ZipOutputStream zos, String name, Document part, Path tmp)
            throws IOException, XMLStreamException {
        DomWriter.toFile(part, tmp);
        zos.putNextEntry(new ZipEntry(name));
        Files.copy(tmp, zos);
        zos.closeEntry();
    }
}
