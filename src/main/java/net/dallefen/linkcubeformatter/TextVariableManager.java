/*
 * Builds and tracks TextVariable elements in a DOM document, keyed by their cleaned name.
 * createTextVariable finds the insertion point, cleans the name, picks a VariableType from
 * substrings of the name and adds any preference child that type needs. It then inserts the
 * element and registers it through put, so get and containsName look it up by that same cleaned
 * name.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextVariableManager {

	private final Document doc;
	// テキスト変数ノード管理マップ <変数名, TextVariableノード>
	private final HashMap<String, Element> textVariableMap = new HashMap<>();
	/**
	 * Node before which new TextVariable elements are inserted. It is looked up only while null
	 * and reused afterwards; if it stays null, insertBefore appends at the end of the document
	 * element.
	 */
	private Node insertRefNode;
	
	public TextVariableManager(Document doc) {
		this.doc = doc;
	}
	
	/**
	 * テキスト変数ノード登録
	 * @param name テキスト変数名
	 * @param textVariableNd テキスト変数ノード
	 * @return 以前に登録されていたノード（無ければnull）
	 */
	public Element put(String name, Element textVariableNd) {
		return textVariableMap.put(name, textVariableNd);
	}
	
	/**
	 * テキスト変数ノード取得
	 * @param name テキスト変数名
	 * @return テキスト変数ノード
	 */
	public Element get(String name) {
		return textVariableMap.get(name);
	}
	
	/**
	 * テキスト変数の存在判定
	 * 
	 * @param name テキスト変数名
	 * @return true:存在する、false:存在しない
	 */
	public boolean containsName(String name) {
		return textVariableMap.containsKey(name);		
	}
	
	/**
	 * テキスト変数作成
	 * 
	 * @param name テキスト変数名
	 * @return テキスト変数ノード
	 */
	public Element createTextVariable(String name) {
		if (insertRefNode == null) {
			// テキスト変数ノード挿入位置
			Element rootNd = doc.getDocumentElement();
			insertRefNode = RootChildren.getInsertReferenceNode(rootNd, "TextVariable");
		}

		// The map key, Self and Name all use this cleaned name, so a lookup with the raw name can
		// miss when removeEscYen or the ESC replacement changes it.
		String sName = StringUtil.removeEscYen(name);
		// Each ESC character (U+001B) is replaced by the literal text shown, so no raw ESC reaches
		// the attribute values.
		if (sName.contains("\u001B")) {
			sName = sName.replace("\u001B", "<?AID 001b?>");
		}
		
		Element textVarNd = doc.createElement("TextVariable");
		textVarNd.setAttribute("Self", "dTextVariablen" + sName);
		textVarNd.setAttribute("Name", sName);
		
		String varType;
		// The first matching substring wins. The character-style running-head check must stay
		// ahead of the plain one, because "ランニングヘッド・柱" is contained in "ランニングヘッド・柱（文字スタイル）" and
		// would otherwise capture it.
		if(sName.contains("TV XRefPageNumber")) {
			varType = "XrefPageNumberType";
		} else if (sName.contains("ファイル名")) {
			varType = "FileNameType";
		}
		else if (sName.contains("ランニングヘッド・柱（文字スタイル）")) {
			varType = "MatchCharacterStyleType";
		}
		else if (sName.contains("ランニングヘッド・柱")) {
			varType = "MatchParagraphStyleType";
		}
		else if (sName.contains("作成日")) {
			varType = "CreationDateType";

			Element dateNd = doc.createElement("DateVariablePreference");
			dateNd.setAttribute("Format", "yy/MM/dd");
			textVarNd.appendChild(dateNd);
		}
		else if (sName.contains("修正日")) {
			varType = "ModificationDateType";

			Element dateNd = doc.createElement("DateVariablePreference");
			dateNd.setAttribute("Format", "yyyy年MMMMd日 aah時mm分");
			textVarNd.appendChild(dateNd);
		}
		else if (sName.contains("出力日")) {
			varType = "OutputDateType";

			Element dateNd = doc.createElement("DateVariablePreference");
			dateNd.setAttribute("Format", "yy/MM/dd");
			textVarNd.appendChild(dateNd);
		}
		else if (sName.contains("最終ページ番号")) {
			varType = "LastPageNumberType";
		}
		else if (sName.contains("章番号")) {
			varType = "ChapterNumberType";
		}
		else if (sName.contains("画像名") || sName.contains("メタデータ")) {
			varType = "LiveCaptionType";

			Element metaNd = doc.createElement("CaptionMetadataVariablePreference");
			metaNd.setAttribute("MetadataProviderName", "$ID/#LinkInfoNameStr");
			textVarNd.appendChild(metaNd);
		}
		else {
			varType = "CustomTextType";
		}
		textVarNd.setAttribute("VariableType", varType);

		doc.getDocumentElement().insertBefore(textVarNd, insertRefNode);
		// Replaces any earlier map entry of the same name; the older element stays in the
		// document.
		put(sName, textVarNd);
		return textVarNd;
	}
	
	
}
