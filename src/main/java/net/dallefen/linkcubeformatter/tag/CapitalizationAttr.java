/*
 * Maps a capitalization choice, given in English or Japanese, to the element's attribute,
 * defaulting to Normal.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 大文字・小文字の変換を設定<br>
 */
public class CapitalizationAttr implements CharacterAttr
{
    private final String name;
    
    public CapitalizationAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        if (value.equals(""))
        {
            element.removeAttribute(name);
        }
        else
        {
            // Spaces are stripped before matching, so "Small Caps" matches SmallCaps, and "All
            // Caps" and "Caps To Small Caps" match likewise.
            value = value.replace(" ", "");
            switch (value)
            {
                case "Normal":
                    element.setAttribute(name, "Normal");
                    break;
                case "SmallCaps":
                case "スモールキャップス":
                    element.setAttribute(name, "SmallCaps");
                    break;
                case "AllCaps":
                case "オールキャップス":
                    element.setAttribute(name, "AllCaps");
                    break;
                // Both the English and the OpenType Japanese names write CapToSmallCap, whose
                // spelling differs from the accepted input CapsToSmallCaps.
                case "CapsToSmallCaps":
                case "OpenTypeすべてスモールキャップス":
                    element.setAttribute(name, "CapToSmallCap");
                    break;
                // A non-empty value not listed above writes Normal rather than removing the
                // attribute.
                default:
                    element.setAttribute(name, "Normal");
                    break;
            }
        }
    }
}
