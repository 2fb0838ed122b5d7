/*
 * Stores a stroke style reference in a property element. setAttrValue converts the tag-side name
 * into an $ID/ name with tagToIdmsValue. It then looks that name up in the document's
 * StrokeStyleManager and creates the style there only when the lookup returns null. Finally it
 * writes the style element's Self attribute as the property's text, with type object. The lookup
 * comes before creation, so a registered style is reused and createStrokeStyle is called only for
 * names not found.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.StrokeStyleManager;

import org.w3c.dom.Element;

/**
 * LTCharacterTag、LTParagraphTagにおけるStrokeType属性を処理するクラス。<br>
 * <br>
 */
public class StrokeTypeProperty extends AbstractProperty {
	
	/**
	 * コンストラクタ
	 * 
	 * @param name タグ名称
	 */
	public StrokeTypeProperty(String name) {
		super(name);
	}
	
	
	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		// 変換された名称を取得
		String idmsValue = tagToIdmsValue(value);
		
		// StrokeStyleを参照する
		StrokeStyleManager strokeStyleMgr = idmsDoc.getReferentManager().getStrokeStyleManager();
		// The key passed to the manager is the converted name, so "ベタ" and "Solid" both resolve to
		// "$ID/Solid".
		Element strokeNd = strokeStyleMgr.get(idmsValue);
		
		// 未登録のスタイルの場合
		if (strokeNd == null) {
			// 未登録のスタイルを登録する
			strokeNd = strokeStyleMgr.createStrokeStyle(idmsValue);
		}
		
		// The property holds the style element's Self identifier, not its display name.
		String strokeSelf = strokeNd.getAttribute("Self");
		
		// type属性の設定
		node.setAttribute("type", "object");
		
		// テキストノードに値を設定
		if (node.hasChildNodes()) {
			node.getFirstChild().setNodeValue(strokeSelf);
			
		} else {
			node.appendChild(idmsDoc.getDocument().createTextNode(strokeSelf));
		}
	}
	
	
	/**
	 * InDesignでの変数を置き換える。<br>
	 * タグ用の文字列から$ID/Name形式に戻す処理を行う。<br>
	 * 
	 * @param value 対象文字列
	 * @return 変換後の文字列
	 */
	public static String tagToIdmsValue(String value) {
		// Spaces are removed and full-width parentheses become ASCII before matching. So "点線（3&2）"
		// matches "点線(3&2)" and returns "$ID/Canned Dashed 3x2".
		String cValue = value.replace(" ", "").replace("（", "(").replace("）", ")");
		
		switch (cValue) {
		case "Solid": case "ベタ":									return "$ID/Solid";
		case "ThickThick": case "太い-太い":						return "$ID/ThickThick";
		case "ThickThin": case "太い-細い":							return "$ID/ThickThin";
		case "ThickThinThick": case "太い-細い-太い":				return "$ID/ThickThinThick";
		case "ThinThick": case "細い-太い":							return "$ID/ThinThick";
		case "ThinThickThin": case "細い-太い-細い":				return "$ID/ThinThickThin";
		case "ThinThin": case "二重線":								return "$ID/ThinThin";
		// Some $ID names keep internal spaces that the tag names lack, so "Triple" maps to
		// "$ID/Triple Stroke", not "$ID/Triple".
		case "Triple": case "三重線":								return "$ID/Triple Stroke";
		case "CannedDashed3x2": case "点線(3&2)":					return "$ID/Canned Dashed 3x2";
		case "CannedDashed4x4": case "点線(4&4)":					return "$ID/Canned Dashed 4x4";
		case "LeftSlantHash": case "左斜線ハッシュ":				return "$ID/Left Slant Hash";
		case "RightSlantHash": case "右斜線ハッシュ":				return "$ID/Right Slant Hash";
		case "StraightHash": case "直線ハッシュ":					return "$ID/Straight Hash";
		case "CannedDot": case "点":								return "$ID/Canned Dotted";
		case "SingleWavy": case "波状":								return "$ID/Wavy";
		case "WhiteDiamond": case "ホワイトダイヤモンド":			return "$ID/White Diamond";
		case "JapaneseDots": case "句点":							return "$ID/Japanese Dots";
		case "Dashed": case "点線":									return "$ID/Dashed";
		}
		
		// Unmatched names are returned as given, without the space or parenthesis normalisation.
		// Custom style names therefore reach the manager lookup unchanged.
		return value;
	}
	
}
