/*
 * Creates CharacterStyle elements under the root character style group and caches them by name.
 * createXlsStyle reads a name such as "G:Mincho_Bold_12_R=1 G=2 B=3": segments before ':' choose
 * nested groups, and the part up to the size token becomes a base style holding the font and skew.
 * The full name becomes a style based on it that carries size, color, underline and position. Base
 * styles are looked up in the cache first, so each is made once.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.refset.StyleSet;
import net.dallefen.linkcubeformatter.tabledata.Border;
import net.dallefen.linkcubeformatter.tabledata.PointSizeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CharStyleManager {

	private final Document doc;
	private final HashMap<String, Element> stys = new HashMap<>();
	/**
	 * Must be set before createXlsStyle meets a size token, since setCharAttr calls isEmpty on it.
	 */
	private PointSizeMap pointSizeMap;

	public CharStyleManager(Document doc) {
		this.doc = doc;
	}

	public Element put(String name, Element value) {
		return stys.put(name, value);
	}

	public Element get(String name) {
		return stys.get(name);
	}

	public boolean containsName(String name) {
		return stys.containsKey(name);
	}

	public void setPointSizeMap(PointSizeMap pointSizeMap) {
		this.pointSizeMap = pointSizeMap;
	}

	public Element createStyle(String name) {
		Element root = doc.getDocumentElement();
		Node rootStyGrp = StyleSet.getRootCharacterStyleGroup(root);
		Node csg = StyleSet.getStyleGroupNode(doc, rootStyGrp, name);

		return createCharStyle(doc, csg, name);
	}

	public Element createXlsStyle(String name, ColorManager colorMgr, StrokeStyleManager strokeMgr) {
		// E.g. "G:_XLS_Mincho_12" becomes "G:Mincho_12", so the leaf starts with the font name
		// that setBaseAttr reads.
		name = name.replace(":_XLS_", ":");
		Element baseStyleNd;
		Element charStyleNd;

		Element root = doc.getDocumentElement();
		Node csg = StyleSet.getRootCharacterStyleGroup(root);
		int fromIndex = 0, index = 0;
		// Each ':' not preceded by a backslash opens a nested group named by the whole prefix up
		// to it. After the loop, fromIndex points past the last ':', so substring(fromIndex) is
		// the leaf name. A leading ':' opens no group.
		while (-1 < (index = name.indexOf(":", fromIndex))) {

			if (0 < index && name.charAt(index - 1) != '\\') {
				String gName = name.substring(0, index);
				csg = StyleSet.getCharStyleGroup(doc, csg, gName);
			}
			fromIndex = index + 1;
		}

		String baseName = createBaseName(name);
		// A cached base is reused, so variants that differ only in size or color share one base
		// style.
		baseStyleNd = stys.get(baseName);
		if (baseStyleNd == null) {
			baseStyleNd = createCharStyle(doc, csg, baseName);
			setBaseAttr(baseStyleNd, baseName.substring(fromIndex));
		}
		// Without a size token the name is its own base, and its other tokens go on it.
		if (baseName.equals(name)) {
			return setCharAttr(baseStyleNd, name.substring(fromIndex), colorMgr, strokeMgr);
		}

		// The variant points at its base through BasedOn, holding the base's Self, so font and
		// skew are inherited rather than repeated.
		charStyleNd = createCharStyle(doc, csg, name);
		Node propNd = charStyleNd.appendChild(doc.createElement("Properties"));
		Element basedOnNd = doc.createElement("BasedOn");
		basedOnNd.setAttribute("type", "object");
		propNd.appendChild(basedOnNd);
		basedOnNd.appendChild(doc.createTextNode(baseStyleNd.getAttribute("Self")));

		setCharAttr(charStyleNd, name.substring(fromIndex), colorMgr, strokeMgr);

		return charStyleNd;
	}

	/**
	 * Cuts at the last '_' after the last ':' that is followed by a digit. E.g.
	 * "G:Mincho_Bold_12_R=1 G=2 B=3" gives "G:Mincho_Bold". If there is no such '_', the result is
	 * the whole name.
	 */
	private String createBaseName(String name) {
		int index = 0, sepIndex = name.length(), fromIndex = name.length() - 1;
		char chr;

		while (name.lastIndexOf(":") < (index = name.lastIndexOf("_", fromIndex))) {
			chr = name.charAt(index + 1);
			if (Character.isDigit(chr)) {
				sepIndex = index;
				break;
			}
			fromIndex = index - 1;
		}

		return name.substring(0, sepIndex);
	}

	/**
	 * The font is the leaf text before the first '_', e.g. "Mincho_Bold" gives AppliedFont
	 * "Mincho"; a _斜体 token adds a Skew of 25.
	 */
	private Element setBaseAttr(Element cs, String styName) {
		Node propNd = cs.appendChild(doc.createElement("Properties"));

		Element appFontNd = doc.createElement("AppliedFont");
		appFontNd.setAttribute("type", "string");
		propNd.appendChild(appFontNd);
		int fIndex = styName.indexOf("_");
		if (fIndex == -1) {
			appFontNd.appendChild(doc.createTextNode(styName));
		} else {
			appFontNd.appendChild(doc.createTextNode(styName.substring(0, fIndex)));
		}

		if (styName.contains("_斜体")) {
			cs.setAttribute("Skew", "25");
		}

		return cs;
	}

	/**
	 * The first token is the font, so the loop starts at index 1. A digit token sets PointSize,
	 * replaced by the pointSizeMap value when one exists, e.g. "12" mapped to 10.5 gives "10.5".
	 */
	private Element setCharAttr(Element cs, String styName, ColorManager colorMgr, StrokeStyleManager strokeMgr) {

		String[] paramArray = styName.split("_");
		String pm;
		for (int i = 1; i < paramArray.length; i++) {
			pm = paramArray[i];

			if (Character.isDigit(pm.charAt(0))) {
				if (!pointSizeMap.isEmpty()) {
					Double ps = pointSizeMap.get(pm);
					if (ps != null) {
						pm = ps.toString();
					}
				}
				cs.setAttribute("PointSize", pm);

			} else if (pm.startsWith("R=")) {
				Element colorNd;
				// Building the key as "XLS/" plus the R= token matches
				// ColorManager.createRGBColorName, so character and cell styles share one Color
				// per RGB value.
				String rgbName = "XLS/" + pm;

				colorNd = colorMgr.get(rgbName);
				if (colorNd == null) {
					short[] rgb = ColorConverter.parseRGB(rgbName);
					float[] cmyk = ColorConverter.rgb255ToCmyk(rgb);
					colorNd = colorMgr.createCMYKColor(rgbName, cmyk);
				}
				cs.setAttribute("FillColor", colorNd.getAttribute("Self"));

			} else if (pm.equals("下線")) {
				cs.setAttribute("Underline", "true");

			} else if (pm.equals("二重下線")) {
				cs.setAttribute("Underline", "true");
				Element borderNd = strokeMgr.get(Border.Type.ThinThin);
				if (borderNd == null) {
					borderNd = strokeMgr.createStrokeStyle(Border.Type.ThinThin);
				}

				// This relies on Properties being the first child, which both paths in
				// createXlsStyle create before setCharAttr runs.
				Node propNd = cs.getFirstChild();
				Element udTypeNd;
				udTypeNd = doc.createElement("UnderlineType");
				udTypeNd.setAttribute("type", "object");
				udTypeNd.appendChild(doc.createTextNode("StrokeStyle/" + Border.Type.ThinThin.toString()));
				propNd.appendChild(udTypeNd);

			} else if (pm.equals("上付き")) {
				cs.setAttribute("Position", "Superscript");

			} else if (pm.equals("下付き")) {
				cs.setAttribute("Position", "Subscript");
			}
		}

		return cs;
	}

	/**
	 * Registering by name lets createXlsStyle reuse a base and lets get and containsName find any
	 * created style; a repeated name replaces only the map entry.
	 */
	private Element createCharStyle(Document doc, Node parent, String cName) {
		Element cs = doc.createElement("CharacterStyle");
		cs.setAttribute("Self", StyleSet.nameToSelf("CharacterStyle/", cName));
		cs.setAttribute("Name", cName);
		parent.appendChild(cs);
		stys.put(cName, cs);

		return cs;
	}

}
