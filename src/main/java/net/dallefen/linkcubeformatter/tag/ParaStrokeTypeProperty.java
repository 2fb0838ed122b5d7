/*
 * Sets a paragraph property node to the Self id of a stroke style, found or created through the
 * document's stroke style manager. The style name comes from tagToIdmsValue, which maps English or
 * Japanese names to built-in $ID/ names.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.StrokeStyleManager;

import org.w3c.dom.Element;

public class ParaStrokeTypeProperty extends AbstractParaProperty {

    public ParaStrokeTypeProperty(String name) {
        super(name);
    }

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        String idmsValue = tagToIdmsValue(value);
        StrokeStyleManager strokeStyleMgr = idmsDoc.getReferentManager().getStrokeStyleManager();
        Element strokeNd = strokeStyleMgr.get(idmsValue);
        if (strokeNd == null) {
            // A missing style is created first, so the Self read below comes from an existing
            // element.
            strokeNd = strokeStyleMgr.createStrokeStyle(idmsValue);
        }
        String strokeSelf = strokeNd.getAttribute("Self");
        // The node becomes an object-typed property, and an existing first child is overwritten,
        // so repeated calls leave one text value.
        node.setAttribute("type", "object");
        if (node.hasChildNodes()) {
            node.getFirstChild().setNodeValue(strokeSelf);
        } else {
            node.appendChild(idmsDoc.getDocument().createTextNode(strokeSelf));
        }
    }

    /**
     * Spaces and full-width parentheses are normalized only for matching. For example, "Canned
     * Dashed 3x2" matches as CannedDashed3x2 and returns $ID/Canned Dashed 3x2.
     */
    public static String tagToIdmsValue(String value) {
        // スペース削除、全角かっこを半角かっこに変換
        String cValue = value.replace(" ", "").replace("（", "(").replace("）", ")");
        switch (cValue) {
            case "Solid":
            case "ベタ":
                return "$ID/Solid";
            case "ThickThick":
            case "太い-太い":
                return "$ID/ThickThick";
            case "ThickThin":
            case "太い-細い":
                return "$ID/ThickThin";
            case "ThickThinThick":
            case "太い-細い-太い":
                return "$ID/ThickThinThick";
            case "ThinThick":
            case "細い-太い":
                return "$ID/ThinThick";
            case "ThinThickThin":
            case "細い-太い-細い":
                return "$ID/ThinThickThin";
            case "ThinThin":
            case "二重線":
                return "$ID/ThinThin";
            case "Triple":
            case "三重線":
                // Some returned names contain spaces the tag names lack, such as Triple becoming
                // $ID/Triple Stroke.
                return "$ID/Triple Stroke";
            case "CannedDashed3x2":
            case "点線(3&2)":
                return "$ID/Canned Dashed 3x2";
            case "CannedDashed4x4":
            case "点線(4&4)":
                return "$ID/Canned Dashed 4x4";
            case "LeftSlantHash":
            case "左斜線ハッシュ":
                return "$ID/Left Slant Hash";
            case "RightSlantHash":
            case "右斜線ハッシュ":
                return "$ID/Right Slant Hash";
            case "StraightHash":
            case "直線ハッシュ":
                return "$ID/Straight Hash";
            case "CannedDot":
            case "点":
                return "$ID/Canned Dotted";
            case "SingleWavy":
            case "波状":
                return "$ID/Wavy";
            case "WhiteDiamond":
            case "ホワイトダイヤモンド":
                return "$ID/White Diamond";
            case "JapaneseDots":
            case "句点":
                return "$ID/Japanese Dots";
            case "Dashed":
            case "点線":
                return "$ID/Dashed";
        }
        // An unmatched name comes back in its original form, with spaces and full-width
        // parentheses intact, so a custom style name reaches the manager unchanged.
        return value;
    }
}
