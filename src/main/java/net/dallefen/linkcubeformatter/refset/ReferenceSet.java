/*
 * Declares the add, get and importNode operations that every reference set in this package
 * implements.
 */
package net.dallefen.linkcubeformatter.refset;

import org.w3c.dom.Element;

public interface ReferenceSet {
    Element add(Element node);
    Element get(String key);
    Element importNode(Element node);
}
