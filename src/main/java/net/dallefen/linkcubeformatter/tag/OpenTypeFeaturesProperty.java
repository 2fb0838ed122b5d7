/*
 * Turns a tag value of the form feature,count into a nested list under the property node. An outer
 * list ListItem holds a string item with the feature name prefixed by $ID/, and a long item with
 * the count.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenTypeFeaturesProperty extends AbstractProperty {

    public OpenTypeFeaturesProperty(String name) {
        super(name);
    }

    @Override
    public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
        Document doc = idmsDoc.getDocument();
        // The node is typed as a list even when the value has no comma; in that case no item is
        // appended.
        node.setAttribute("type", "list");
        value = StringUtil.removeEscYen(value);
        int index = value.indexOf(",");
        if (-1 < index) {
            String of = "$ID/" + value.substring(0, index);
            String num = value.substring(index + 1);
            try {
                // Only the parse check matters here. A non-integer count such as "x" is replaced
                // by 1, while a valid count such as 0 is kept as written.
                Integer.parseInt(num);
            } catch (NumberFormatException ex) {
                num = "1";
            }
            Element listItemNd = doc.createElement("ListItem");
            listItemNd.setAttribute("type", "list");
            node.appendChild(listItemNd);
            Element list1Nd = doc.createElement("ListItem");
            list1Nd.setAttribute("type", "string");
            listItemNd.appendChild(list1Nd);
            list1Nd.appendChild(doc.createTextNode(of));
            Element list2Nd = doc.createElement("ListItem");
            list2Nd.setAttribute("type", "long");
            listItemNd.appendChild(list2Nd);
            list2Nd.appendChild(doc.createTextNode(num));
        }
    }
}
