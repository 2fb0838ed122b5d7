/*
 * Sets a kinsoku adjustment-method attribute on a character element from an English key or a
 * Japanese label, or removes the attribute when the value is empty.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 禁則調整方法
 */
public class KinsokuTypeAttr implements CharacterAttr {
	private final String name;
	
	public KinsokuTypeAttr(String name) {
		this.name = name;
	}

	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		// An empty value clears the setting instead of writing a default.
		if(value.equals("")) {
			element.removeAttribute(name);
		} else {
			switch(value) {
			case "PushInFirst":
			case "追い込み優先":
				element.setAttribute(name, "KinsokuPushInFirst");
				break;
			case "PushOutFirst":
			case "追い出し優先":
				element.setAttribute(name, "KinsokuPushOutFirst");
				break;
			case "PushOutOnly":
			case "追い出しのみ":
				element.setAttribute(name, "KinsokuPushOutOnly");
				break;
			case "PrioritizeAdjustAmt":
			case "調整量を優先":
				element.setAttribute(name, "KinsokuPrioritizeAdjustmentAmount");
				break;
			// Unrecognised values fall back to push-in-first, the same result as "PushInFirst".
			default:
				element.setAttribute(name, "KinsokuPushInFirst");
				break;
			}
		}
	}
}
