/*
 * Parses an element attribute as an int, returning a default (0 unless one is given) when
 * getAttribute yields an empty string.
 */
package net.dallefen.linkcubeformatter.dom;

import org.w3c.dom.Element;

public class DomUtil {
	public static int toIntAttr(Element elem, String attrName) {
		return toIntAttr(elem, attrName, 0);
	}
	
	public static int toIntAttr(Element elem, String attrName, int defaultValue) {
		int result = defaultValue;
		String attrValue = elem.getAttribute(attrName);
		if(!attrValue.equals("")) {
			// Text that is not a decimal int makes this throw NumberFormatException.
			result = Integer.parseInt(attrValue);
		}
		return result;
	}
}
