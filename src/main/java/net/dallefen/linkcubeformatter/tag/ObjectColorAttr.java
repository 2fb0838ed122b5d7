/*
 * Applies a colour reference attribute to every object that ObjectAttr resolves for the element,
 * or removes it when the value is empty. A name not yet in the document's colour manager is parsed
 * as CMYK and registered as a new colour before it is referenced.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.ColorConverter;
import net.dallefen.linkcubeformatter.ColorManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * オブジェクト色
 */
public class ObjectColorAttr implements CharacterAttr {
	private final String name;
	
	public ObjectColorAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		List<Node> findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
		if(value.equals("")) {
			for(int i = 0; i < findNodeList.size(); i++) {
				Element findNode = (Element)findNodeList.get(i);
				findNode.removeAttribute(name);
			}
		} else {
			value = StringUtil.removeEscYen(value);
			ColorManager colorMgr = idmsDoc.getReferentManager().getColorManager();
			String cg;
			// The lookup uses the name after StringUtil.removeEscYen, and that same name is used
			// for registration and the reference.
			Element colorNd = colorMgr.get(value);
			if(colorNd == null) {
				// 未登録色の場合はCMYKカラーとしてカラーリストに登録する
				float[] cmyk = ColorConverter.parseCMYK(value);
				// The colour is registered under the requested name, so later calls find it
				// through colorMgr.get.
				colorMgr.createCMYKColor(value, cmyk);
				cg = "Color";
			} else {
				// For a registered colour, the element name of the stored node becomes the
				// reference prefix.
				cg = colorNd.getNodeName();
			}
			// The result has the form "<kind>/<name>". For example, a new colour "Blue" becomes
			// "Color/Blue".
			value = cg + "/" + value;
			for(int i = 0; i < findNodeList.size(); i++) {
				Element findNode = (Element)findNodeList.get(i);
				findNode.setAttribute(name, value);
			}
		}
	}
}
