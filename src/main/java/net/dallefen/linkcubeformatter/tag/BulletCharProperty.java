/*
 * Sets a node's bullet character type and code from a "type,code" value after removing all
 * backslashes.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 段落番号リストの記号設定<br>
 */
public class BulletCharProperty extends AbstractProperty
{
    public BulletCharProperty(String name)
    {
        super(name);
    }
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value)
    {
        value = value.replace("\\", "");
        int index = value.indexOf(",");
        // These defaults, UnicodeOnly with code 8226, stay in place unless a comma appears after
        // the first character.
        String bulletCharacterType = "UnicodeOnly";
        String bulletCharacterValue = "8226";
        // The index must be above zero, so a value that starts with a comma, or has none, keeps
        // both defaults.
        if (0 < index)
        {
            bulletCharacterType = value.substring(0, index);
            bulletCharacterValue = value.substring(index+1);
        }
        // Any type other than the two font-based names becomes UnicodeOnly.
        if (bulletCharacterType.equals("UnicodeWithFont"))
            bulletCharacterType = "UnicodeWithFont";
        else if (bulletCharacterType.equals("GlyphWithFont"))
            bulletCharacterType = "GlyphWithFont";
        else
            bulletCharacterType = "UnicodeOnly";
        // The code is only checked as an integer; for example, "GlyphWithFont,abc" keeps
        // GlyphWithFont but falls back to 8226.
        try
        {
            Integer.parseInt(bulletCharacterValue);
        }
        catch (NumberFormatException ex) { bulletCharacterValue = "8226"; }

        node.setAttribute("BulletCharacterType", bulletCharacterType);
        node.setAttribute("BulletCharacterValue", bulletCharacterValue);
    }
}
