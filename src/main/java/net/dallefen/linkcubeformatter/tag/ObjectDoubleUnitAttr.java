/*
 * Writes one length, converted to points by DoubleUnitAttr.toPointValue, into one or more
 * attributes of every object that ObjectAttr.getTargetObjectList finds for the tag element. An
 * empty value removes those attributes instead.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectDoubleUnitAttr implements CharacterAttr {
    private final String name;
    
    public ObjectDoubleUnitAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        List<Node> findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
        // The name may list several attributes separated by commas, so one tag value sets all of
        // them. Nothing is trimmed, so a space after a comma stays part of the next name.
        String[] names = name.split(",");
        if (value.equals("")) {
            for (int i = 0; i < findNodeList.size(); i++) {
                Element findNode = (Element)findNodeList.get(i);
                for (int j = 0; j < names.length; j++) {
                    findNode.removeAttribute(names[j]);
                }
            }
        } else {
            double ptValue = DoubleUnitAttr.toPointValue(value);
            String ptStr = String.valueOf(ptValue);
            for (int i = 0; i < findNodeList.size(); i++) {
                Element findNode = (Element)findNodeList.get(i);
                for (int j = 0; j < names.length; j++) {
                    findNode.setAttribute(names[j], ptStr);
                }
            }
        }
    }
}
