/*
 * Gives every object that ObjectAttr.getTargetObjectList finds a reference to a stroke style, or
 * removes the attribute when the value is empty. A non-empty value is mapped by
 * StrokeTypeProperty.tagToIdmsValue and looked up in the document's stroke style manager. The
 * style is created there if it is absent, and its Self id is what each object receives.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.StrokeStyleManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectStrokeTypeAttr implements CharacterAttr {
    private final String name;

    public ObjectStrokeTypeAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        List<Node> findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
        if (value.equals("")) {
            for (int i = 0; i < findNodeList.size(); i++) {
                Element findNode = (Element)findNodeList.get(i);
                findNode.removeAttribute(name);
            }
        } else {
            String idmsValue = StrokeTypeProperty.tagToIdmsValue(value);
            StrokeStyleManager strokeStyleMgr = idmsDoc.getReferentManager().getStrokeStyleManager();
            // A missing style is created before Self is read, so the reference has a matching
            // stroke style element in the manager.
            Element strokeNd = strokeStyleMgr.get(idmsValue);
            if (strokeNd == null) {
                strokeNd = strokeStyleMgr.createStrokeStyle(idmsValue);
            }
            String strokeSelf = strokeNd.getAttribute("Self");
            for (int i = 0; i < findNodeList.size(); i++) {
                Element findNode = (Element)findNodeList.get(i);
                findNode.setAttribute(name, strokeSelf);
            }
        }
    }
}
