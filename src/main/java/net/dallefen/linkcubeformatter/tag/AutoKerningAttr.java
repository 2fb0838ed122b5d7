/*
 * Maps an auto-kerning choice, given in English or Japanese, to $ID/Optical or $ID/Metrics in the
 * element's attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 自動カーニングを設定<br>
 */
public class AutoKerningAttr implements CharacterAttr
{
    private final String name;
    
    public AutoKerningAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        // Both an empty value and any value not listed below remove the attribute, so only the two
        // $ID/ values are ever written.
        if (value.equals(""))
        {
            element.removeAttribute(name);
        }
        else
        {
            switch (value)
            {
                case "Optical":
                case "オプティカル":
                    element.setAttribute(name, "$ID/Optical");
                    break;
                case "Metrics":
                case "メトリクス":
                    element.setAttribute(name, "$ID/Metrics");
                    break;
                default:
                    element.removeAttribute(name);
                    break;
            }
        }
    }
}
