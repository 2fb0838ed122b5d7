/*
 * Common entry point: each handler writes or clears one setting on an element from a string value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public interface CharacterAttr {
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value);
}
