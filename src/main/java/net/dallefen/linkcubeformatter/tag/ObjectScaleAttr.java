/*
 * Scales the transform attribute named in the constructor. The target is the element itself for a
 * Group, or else the objects ObjectAttr.getTargetObjectList finds. The attribute string is parsed
 * by PageItem.createAffineTransform, scaled, and written back through
 * PageItem.affineTransformToString. An empty value changes nothing.
 */
package net.dallefen.linkcubeformatter.tag;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.PageItem;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectScaleAttr implements CharacterAttr {
    private final String name;
    /**
     * When true, each parsed factor is a percentage and is divided by 100.
     */
    private final boolean percent;

    public ObjectScaleAttr(String name, boolean percent) {
        this.name = name;
        this.percent = percent;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        List<Node> findNodeList;
        if (element.getNodeName().equals("Group")) {
            findNodeList = new ArrayList<Node>();
            findNodeList.add(element);
        } else {
            findNodeList = ObjectAttr.getTargetObjectList(idmsDoc, element);
        }
        if (!value.equals("")) {
            // A single number scales both axes. With percent set, "150" gives sx = sy = 1.5, while
            // "150,50" gives sx = 1.5 and sy = 0.5.
            String[] values = value.split(",");
            double sx = 1.0;
            double sy = 1.0;
            // If a number fails to parse, factors already read are kept and the rest stay 1.0, so
            // "abc" scales by 1.0 on both axes.
            try {
                sx = Double.parseDouble(values[0]);
                if (percent) {
                    sx /= 100.0;
                }
                if (1 < values.length) {
                    sy = Double.parseDouble(values[1]);
                    if (percent) {
                        sy /= 100.0;
                    }
                } else {
                    sy = sx;
                }
            } catch (NumberFormatException ex) {
            }
            for (int i = 0; i < findNodeList.size(); i++) {
                Element findNode = (Element)findNodeList.get(i);
                AffineTransform aft = PageItem.createAffineTransform(findNode.getAttribute(name));
                // The scale is concatenated, so the object's translation and rotation are kept.
                aft.scale(sx, sy);
                findNode.setAttribute(name, PageItem.affineTransformToString(aft));
            }
        }
    }
}
