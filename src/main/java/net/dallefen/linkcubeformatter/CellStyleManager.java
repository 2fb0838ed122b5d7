/*
 * Creates CellStyle elements inside style groups under the root cell style group and remembers
 * each by name, so later lookups reuse them. createXlsStyle builds on a new style, adding text
 * direction, vertical justification and a fill color taken from the cell data.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tabledata.CellData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CellStyleManager {

	private final Document doc;
	private final HashMap<String, Element> stys = new HashMap<>();

	public CellStyleManager(Document doc) {
		this.doc = doc;
	}

	public Element put(String name, Element value) {
		return stys.put(name, value);
	}

	public Element get(String name) {
		return stys.get(name);
	}

	public Element createStyle(String name) {
		Element root = doc.getDocumentElement();
		Node rootStyGrp = StyleSet.getRootCellStyleGroup(root);

		Node csg = StyleSet.getStyleGroupNode(doc, rootStyGrp, name);

		return createCellStyle(doc, csg, name);
	}

	public Element createXlsStyle(String name, CellData cell, ColorManager colorMgr) {
		Element cellStyleNd = createStyle(name);

		if (!cell.isWritingDirection()) {
			cellStyleNd.setAttribute("RotationRunsAgainstStory", "true");
		}
		cellStyleNd.setAttribute("VerticalJustification", cell.getVerticalJustification().toString());

		short[] fillColor = cell.getFillColor();
		// The color key comes from createRGBColorName, e.g. {255, 0, 0} gives "XLS/R=255 G=0 B=0",
		// the same key CharStyleManager builds, so one Color is created and shared by cell and
		// character styles.
		if (fillColor != null) {
			String cName = ColorManager.createRGBColorName(fillColor);
			Element colorNode = colorMgr.get(cName);
			if (colorNode == null) {
				float[] cmyk = ColorConverter.rgb255ToCmyk(fillColor);
				colorNode = colorMgr.createCMYKColor(cName, cmyk);
			}
			cellStyleNd.setAttribute("FillColor", colorNode.getAttribute("Self"));
		}

		return cellStyleNd;
	}

	private Element createCellStyle(Document doc, Node parent, String cName) {
		Element cs = doc.createElement("CellStyle");
		cs.setAttribute("Self", StyleSet.nameToSelf("CellStyle/", cName));
		cs.setAttribute("Name", cName);
		parent.appendChild(cs);
		// Registering by name lets get find the style later; a repeated name replaces only the map
		// entry, while the older element stays in the document.
		stys.put(cName, cs);

		return cs;
	}

}
