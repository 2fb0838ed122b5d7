/*
 * Maps a positional-form label, in Japanese or English, onto the named attribute. An empty value
 * removes the attribute, and any other text is written as one of the fixed form keywords.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class PositionalFormAttr implements CharacterAttr{
    private final String name;
    public PositionalFormAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            // Labels are compared exactly as given, with no space or case normalisation, so
            // "automatic" falls to the default and writes None.
            switch (value) {
                case "自動形", "Automatic" ->     //Arabic文字
                        element.setAttribute(name, "Calculate");
                case "語頭形", "Initial" ->    //Arabic文字
                        element.setAttribute(name, "Initial");
                case "語中形","Medial" ->     //Arabic文字
                        element.setAttribute(name, "Medial");
                case "語尾形","Final" ->    //Arabic文字
                        element.setAttribute(name, "Final");
                case "独立形","Isolated" ->    //Arabic文字
                        element.setAttribute(name, "Isolated");
                // "Off" and every unrecognised label both write None.
                case "Off" ->    //次の文字と結合しない
                        element.setAttribute(name, "None");
                default ->
                        element.setAttribute(name, "None");
            }
        }

    }
}
