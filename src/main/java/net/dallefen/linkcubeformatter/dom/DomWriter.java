/*
 * Serializes a DOM node to a UTF-8 file through a StAX event writer, recursing over the tree and
 * emitting one kind of event per node type. toFile opens the file, writeDocument adds an XML
 * declaration when it is given a bare element and flushes and closes the event writer in a finally
 * block, and writeNode handles each node. An element's attributes named in PRIORITY_ATTR_SET are
 * written first, in that set's order, and the others follow in the map's order, so those names
 * keep a fixed place in the output.
 */
package net.dallefen.linkcubeformatter.dom;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class DomWriter {

	/**
	 * Insertion order fixes the output order Self, Name, RowSpan, ColumnSpan, StrokeWeight,
	 * StrokeType; membership in the set also keeps these names out of the second attribute pass.
	 */
	private static final Set<String> PRIORITY_ATTR_SET = new LinkedHashSet<String>(){{
		add("Self");
		add("Name");
		add("RowSpan");
		add("ColumnSpan");
		add("StrokeWeight");
		add("StrokeType");
	}};
	
	/**
	 * newBufferedWriter creates or truncates the file, and try-with-resources closes it even when
	 * writing fails; the same path is returned once the file is written.
	 */
	public static Path toFile(Node doc, Path path) throws XMLStreamException, IOException {
		
		try(BufferedWriter bw = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			DomWriter.writeDocument(doc, bw);
		}
		
		return path;
	}
	
	private static void writeDocument(Node doc, Writer bw) throws XMLStreamException, IOException {
		XMLOutputFactory xof = XMLOutputFactory.newInstance();
		XMLEventWriter writer = null;
		try {
			writer = xof.createXMLEventWriter(bw);
			XMLEventFactory eventFactory = XMLEventFactory.newInstance();
			
			// A Document node gets its declaration inside writeNode, so only a bare element needs
			// one here; other node types are written without a declaration.
			if (doc.getNodeType() == Node.ELEMENT_NODE) {
				writer.add(eventFactory.createStartDocument("UTF-8", "1.0", true));
				writer.add(eventFactory.createCharacters("\n"));
			}
			writeNode(doc, writer, eventFactory);
		} finally {
			if(writer != null) {
				// Flushing before close pushes any buffered events into bw before the file writer
				// is closed by the caller.
				writer.flush();
				writer.close();
			}
		}
	}
	
	private static void writeNode(Node node, XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {

		// Node types with no case, such as document type or entity reference nodes, produce no
		// output.
		switch (node.getNodeType()) {
	
		case Node.DOCUMENT_NODE: {
	
			writer.add(eventFactory.createStartDocument("UTF-8", "1.0", true));
			writer.add(eventFactory.createCharacters("\n"));
			
			// traverse child nodes to find subsequent elements
			NodeList docChildren = node.getChildNodes();
			// A newline follows every top-level child, so a processing instruction, the root
			// element and a trailing comment each end their own line.
			for (int i = 0; i < docChildren.getLength(); i++) {
				writeNode(docChildren.item(i), writer, eventFactory);
				writer.add(eventFactory.createCharacters("\n"));
			}
	
		} break;
	
		case Node.ELEMENT_NODE: {

			// create start element
			writer.add(eventFactory.createStartElement("", "", node.getNodeName()));
			
			// create attributes, priority attributes first
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null) {
				
				for(String attrNm: PRIORITY_ATTR_SET) {
					// The lookup is by qualified name, and a priority name the element lacks is
					// simply passed over.
					Attr attribute = (Attr) attributes.getNamedItem(attrNm);
					if(attribute != null) {
						writer.add(eventFactory.createAttribute(attribute.getName(), attribute.getValue()));
					}
				}
				
				// Every remaining attribute follows in the map's own order; skipping set members
				// stops a priority attribute from being written twice.
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attribute = (Attr) attributes.item(i);
					String name = attribute.getName();
					if(!PRIORITY_ATTR_SET.contains(name)) {
						writer.add(eventFactory.createAttribute(name, attribute.getValue()));
					}
				}
					
			}
			
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				writeNode(children.item(i), writer, eventFactory);
			}
			
			// The end tag reuses the same node name, so it matches the start tag.
			writer.add(eventFactory.createEndElement("", "", node.getNodeName()));
		} break;

		case Node.TEXT_NODE: {
			// The text goes in unchanged, and escaping is left to the event writer.
			writer.add(eventFactory.createCharacters(node.getNodeValue()));
		} break;
		
		case Node.CDATA_SECTION_NODE: {
			writer.add(eventFactory.createCData(node.getNodeValue()));
		} break;
		
		case Node.COMMENT_NODE: {
			writer.add(eventFactory.createComment(node.getNodeValue()));
		} break;
		
		case Node.PROCESSING_INSTRUCTION_NODE: {
			ProcessingInstruction pi = (ProcessingInstruction) node;
			writer.add(eventFactory.createProcessingInstruction(pi.getTarget(), pi.getData()));
		} break;
	
		}
	}
}
