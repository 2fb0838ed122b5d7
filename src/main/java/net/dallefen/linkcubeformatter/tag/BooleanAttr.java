/*
 * Writes a boolean attribute from a flag value. An empty value removes the attribute, only "1"
 * gives true, and any other text, such as "0" or "yes", gives false.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * ブール値を設定<br>
 */
public class BooleanAttr implements CharacterAttr
{
    private final String name;
    
    public BooleanAttr(String name)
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
            if(value.equals("1"))
                element.setAttribute(name, "true");
            else
                element.setAttribute(name, "false");
        }
    }
}
