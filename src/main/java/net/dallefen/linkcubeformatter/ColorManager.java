/*
 * Creates process CMYK Color elements under the document root and caches them by name, so each
 * color is made once. New colors are inserted before one reference node chosen on first use. In
 * IDML documents, colors named with the XLS/ prefix are also listed as swatches in a single color
 * group.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColorManager {

	private final Document doc;
	private final HashMap<String, Element> colorMap = new HashMap<>();
	/**
	 * Chosen once on the first create; later colors go before the same node, keeping them
	 * together.
	 */
	private Node colorRefNode;
	private Node xlsColorGroupNode;
	private int xlsSwatchCount;
	private final boolean idml;

	public ColorManager(Document doc) {
		this.doc = doc;
		this.idml = IdmsDocument.isIDML(doc);
	}

	public Element put(String colorName, Element colorNd) {
		return colorMap.put(colorName, colorNd);
	}
	
	public Element get(String colorName) {
		return colorMap.get(colorName);
	}

	public Element createCMYKColor(String cName, float[] cmyk) {

		if (colorRefNode == null) {
			// Any cached color serves; HashMap order decides which, and the new color lands just
			// before it.
			if (0 < colorMap.size()) {
				Set<String> keySet = colorMap.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String colorName = iterator.next();
					colorRefNode = colorMap.get(colorName);
					break;
				}
			} else {
				// With nothing cached, the first root child element other than Language is used;
				// if none exists, insertBefore with null appends at the end.
				colorRefNode = getInsertColorRefNode();
			}
		}

		Element colorNode = doc.createElement("Color");
		colorNode.setAttribute("Self", "Color/" + cName);
		colorNode.setAttribute("Name", cName);
		colorNode.setAttribute("Model", "Process");
		colorNode.setAttribute("Space", "CMYK");
		colorNode.setAttribute("ColorValue", createCMYKValue(cmyk));
		doc.getDocumentElement().insertBefore(colorNode, colorRefNode);
		colorMap.put(cName, colorNode);

		if (cName.startsWith("XLS/") && idml) {
			createColorGroupSwatch("エクセル", colorNode);
		}

		return colorNode;
	}

	private Node createColorGroupSwatch(String groupName, Element colorNode) {
		// The group is made on the first XLS color and reused; each swatch gets the next
		// xls_ColorGroupSwatch number and refers to the color's Self.
		if (xlsColorGroupNode == null) {
			Element rootNd;
			Node r;
			Element cgNd = doc.createElement("ColorGroup");
			cgNd.setAttribute("Self", "xls_");
			cgNd.setAttribute("Name", groupName);
			cgNd.setAttribute("IsRootColorGroup", "false");
			rootNd = doc.getDocumentElement();
			r = RootChildren.getInsertReferenceNode(rootNd, "ColorGroup");
			xlsColorGroupNode = rootNd.insertBefore(cgNd, r);
		}

		Element cgsNd = doc.createElement("ColorGroupSwatch");
		cgsNd.setAttribute("Self", "xls_ColorGroupSwatch" + xlsSwatchCount);
		cgsNd.setAttribute("SwatchItemRef", colorNode.getAttribute("Self"));
		xlsSwatchCount++;

		return xlsColorGroupNode.appendChild(cgsNd);
	}

	private Node getInsertColorRefNode() {
		Node node;
		Element root = doc.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			node = childNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (!node.getNodeName().equals("Language")) {
					return node;
				}
			}
		}

		return null;
	}

	/**
	 * E.g. {10.0, 20.0, 30.0, 40.0} gives "10.0 20.0 30.0 40.0".
	 */
	private String createCMYKValue(float[] cmyk) {
		StringBuilder sb = new StringBuilder();
		sb.append(cmyk[0]).append(" ");
		sb.append(cmyk[1]).append(" ");
		sb.append(cmyk[2]).append(" ");
		sb.append(cmyk[3]);
		return sb.toString();
	}

	/**
	 * E.g. {255, 0, 0} gives "XLS/R=255 G=0 B=0", the key that setCharAttr in CharStyleManager
	 * also builds.
	 */
	public static String createRGBColorName(short[] color) {
		StringBuilder s = new StringBuilder("XLS");
		s.append("/R=").append(color[0]);
		s.append(" G=").append(color[1]);
		s.append(" B=").append(color[2]);
		return s.toString();
	}
}
