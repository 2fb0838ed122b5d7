/*
 * Rebuilds a TabList property as one ListItem record per tab stop. The value is escape-processed
 * and then split on semicolons into tab entries. Each entry is split on commas into fields. Only
 * entries with exactly five fields produce a record, which holds alignment, alignment character,
 * leader and position. Earlier content is cleared first, so the element reflects only the latest
 * value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TabListプロパティを処理するクラス。<br>
 * <br>
 */
public class TabListProperty extends AbstractProperty {
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public TabListProperty(String name) {
		super(name);
	}
	
	
	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		Document doc = idmsDoc.getDocument();
		
		node.setAttribute("type", "list");
		// The value replaces any tab entries already in the list.
		node.setTextContent("");
		
		// エスケープ文字「 ¥ 」を処理
		value = StringUtil.removeEscYen(value);
		
		// TabList属性の設定
		String[] tabList = value.split(";");
		for(String tabParam : tabList) {
			if (!tabParam.equals("")) {
				// A backslash in an entry escapes the next character, so it is kept as data rather
				// than read as a separator.
				String[] paramArray = StringUtil.split(tabParam, ',', '\\');
				// Entries with any other field count are skipped silently. Field index 3 is never
				// read.
				if (paramArray.length == 5) {
					String positionText = paramArray[0];
					// The position is converted to points by DoubleUnitAttr.toPointValue and
					// written as the string form of the resulting double.
					String position = String.valueOf(DoubleUnitAttr.toPointValue(positionText));
					
					String alignment = paramArray[1];
					switch (alignment) {
					case "Left": case "左/上揃えタブ":			alignment = "LeftAlign"; break;
					case "Center": case "中央揃えタブ":			alignment = "CenterAlign"; break;
					case "Right": case "右/下揃えタブ":			alignment = "RightAlign"; break;
					case "Char": case "文字揃えタブ":			alignment = "CharacterAlign"; break;
					default:
						// Unknown alignment names default to LeftAlign.
						alignment = "LeftAlign";
					}
					
					String alignmentCharacter = paramArray[2];
					String leader = paramArray[4];
					
					/*
					<ListItem type="record">
						<Alignment type="enumeration">RightAlign</Alignment>
						<AlignmentCharacter type="string">.</AlignmentCharacter>
						<Leader type="string">.</Leader>
						<Position type="unit">453.543307</Position>
					</ListItem>
					*/
					Element listItemNd = doc.createElement("ListItem");
					listItemNd.setAttribute("type", "record");
					// For an entry like "36,Right,.,x,.", this builds a ListItem with RightAlign,
					// AlignmentCharacter ".", Leader "." and the converted Position. The children
					// are appended in the order of the sample above.
					node.appendChild(listItemNd);
					
					Element alignmentNd = doc.createElement("Alignment");
					alignmentNd.setAttribute("type", "enumeration");
					listItemNd.appendChild(alignmentNd);
					alignmentNd.appendChild(doc.createTextNode(alignment));
					
					Element alignmentCharNd = doc.createElement("AlignmentCharacter");
					alignmentCharNd.setAttribute("type", "string");
					listItemNd.appendChild(alignmentCharNd);
					alignmentCharNd.appendChild(doc.createTextNode(alignmentCharacter));
					
					Element leaderNd = doc.createElement("Leader");
					leaderNd.setAttribute("type", "string");
					listItemNd.appendChild(leaderNd);
					leaderNd.appendChild(doc.createTextNode(leader));
					
					Element positionNd = doc.createElement("Position");
					positionNd.setAttribute("type", "unit");
					listItemNd.appendChild(positionNd);
					positionNd.appendChild(doc.createTextNode(position));
				}
			}
		}
	}
	
}
