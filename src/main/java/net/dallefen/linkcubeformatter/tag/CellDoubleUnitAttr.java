/*
 * Sets one or more attributes of the enclosing Cell to a length converted to points, doing nothing
 * outside a cell.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * セルのダブル値プロパティを設定するクラス<br>
 */
public class CellDoubleUnitAttr implements CharacterAttr
{
    private final String name;
    
    public CellDoubleUnitAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        Element findNode = CellAttr.getCellNode(element);
        if (findNode == null) return;
        // 複数の属性をひとつの属性として発行した場合のサポート カンマを含む文字列を適用
        String[] names = name.split(",");
        // Example: a name of "A,B" removes both A and B on empty input, or sets both to the same
        // value.
        if (value.equals(""))
        {
            // すべての属性を削除
            for (int j=0; j<names.length; j++)
                findNode.removeAttribute(names[j]);
        }
        else
        {
            // ポイント値に変換
            double ptValue = DoubleUnitAttr.toPointValue(value);
            // DoubleUnitAttr.toPointValue does the unit conversion, and the double is written in
            // String.valueOf form, for example "12.0".
            String ptStr = String.valueOf(ptValue);
            // すべての属性をセット
            for (int j=0; j<names.length; j++)
                findNode.setAttribute(names[j], ptStr);
        }
    }

}
