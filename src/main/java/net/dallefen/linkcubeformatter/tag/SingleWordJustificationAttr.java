/*
 * Sets a single-word justification attribute on a character style range and on the
 * CharacterStyleRange siblings after it, up to the range with a Br child that ends the paragraph.
 * buildDom changes the given element first. The sibling walk runs only if that element has no Br.
 * Siblings that are not elements, or are elements with other names, are skipped without change. An
 * empty value removes the attribute from every range reached.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * aSingleWordJustification属性を処理するクラス。<br>
 * <br>
 */
public class SingleWordJustificationAttr implements CharacterAttr {
	
	/** タグ名称 */
	private final String name;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public SingleWordJustificationAttr(String name) {
		this.name = name;
	}
	
	
	@Override
	public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
		setAttr(element, value);
		
		Node nextNd = hasBrNode(element) ? null : element.getNextSibling();
		while(nextNd != null) {
			// 次のCharacterStyleRangeを取得
			if ((nextNd.getNodeType() == Node.ELEMENT_NODE) && (nextNd.getNodeName().equals("CharacterStyleRange"))) {
				setAttr((Element)nextNd, value);
				
				// 処理をした行が段落末より時は処理を終了する
				if (hasBrNode(nextNd)) {
					return;
				}
			}
			
			nextNd = nextNd.getNextSibling();
		}
	}
	
	
	/**
	 * 子にBrノードを持っているかを返す。<br>
	 * <br>
	 * 
	 * @param node ノード
	 * @return 子にBrノードを持っている場合は{@literal true}、それ以外は{@literal false}
	 */
	private boolean hasBrNode(Node node) {
		NodeList nodes = node.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++) {
			Node cnd = nodes.item(i);
			if ((cnd.getNodeType() == Node.ELEMENT_NODE) && (cnd.getNodeName().equals("Br"))) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * アトリビュートに値を設定する。<br>
	 * <br>
	 * 
	 * @param element アトリビュートを設定するDOM
	 * @param value 設定する値
	 */
	private void setAttr(Element element, String value) {
		if (value.equals("")) {
			element.removeAttribute(name);
			
		} else {
			// Spaces are removed and full-width slashes become ASCII before matching. So "左 ／ 上揃え"
			// becomes "左/上揃え" and maps to LeftAlign.
			value = value.replace(" ", "").replace("／", "/");
			switch (value) {
			case "Left": case "左/上揃え":				element.setAttribute(name, "LeftAlign"); break;
			case "Center": case "中央揃え":				element.setAttribute(name, "CenterAlign"); break;
			case "Right": case "右/下揃え":				element.setAttribute(name, "RightAlign"); break;
			case "JustifyFull": case "両端揃え":		element.setAttribute(name, "FullyJustified"); break;
			
			default:
				// Any unrecognised non-empty value becomes FullyJustified, the same as
				// "JustifyFull".
				element.setAttribute(name, "FullyJustified");
			}
		}
	}
	
}
