/*
 * Maps a list type given in English or Japanese to NumberedList, BulletList or NoList in the
 * element's attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 段落番号リストの種類を設定<br>
 */
public class BulletsAndNumberingListTypeAttr implements CharacterAttr
{
    private final String name;
    
    public BulletsAndNumberingListTypeAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        // Only an empty value removes the attribute; any other value not listed below is written
        // as NoList.
        if (value.equals(""))
        {
            element.removeAttribute(name);
        }
        else
        {
            switch (value)
            {
                case "Numbered":
                case "自動番号":
                    element.setAttribute(name, "NumberedList");
                    break;
                case "Bullet":
                case "記号":
                    element.setAttribute(name, "BulletList");
                    break;
                default:
                    element.setAttribute(name, "NoList");
                    break;
            }
        }
    }
}
