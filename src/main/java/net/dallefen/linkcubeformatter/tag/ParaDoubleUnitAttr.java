/*
 * Converts a length with a unit to points through DoubleUnitAttr.toPointValue and writes it to
 * each comma-separated attribute name. It does this on a character range and on following
 * CharacterStyleRange siblings through the first one holding a Br. An empty value removes every
 * named attribute.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParaDoubleUnitAttr implements CharacterAttr {
    private static final double ONE_PT = 0.35277777777777775;

    /**
     * Each constant converts a number in its unit to points. Point returns it unchanged. Mm
     * divides by ONE_PT, so 10 gives about 28.35. Q first multiplies by 0.25, so 4 gives about
     * 2.83.
     */
    public static enum Unit {
        Point {
            @Override
            public double toPoint(double value) {
                return value;
            }
        },
        Mm {
            @Override
            public double toPoint(double value) {
                return value / ONE_PT;
            }
        },
        Q {
            @Override
            public double toPoint(double value) {
                return value * 0.25 / ONE_PT;
            }
        },
        ;

        public abstract double toPoint(double value);
    }

    private final String name;
    
    public ParaDoubleUnitAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
        // Names are split once per call and reused for every element visited.
        String[] names = name.split(",");
        setAttr(names, element, value);
        // A Br in the starting element limits the change to that element alone.
        Node nextNd = hasBrNode(element) ? null : element.getNextSibling();
        while (nextNd != null) {
            if (nextNd.getNodeType() == Node.ELEMENT_NODE) {
                if (nextNd.getNodeName().equals("CharacterStyleRange")) {
                    setAttr(names, (Element)nextNd, value);
                    if (hasBrNode(nextNd)) {
                        break;
                    }
                }
            }
            nextNd = nextNd.getNextSibling();
        }
    }

    private boolean hasBrNode(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node cnd = nodes.item(i);
            if (cnd.getNodeType() == Node.ELEMENT_NODE) {
                if (cnd.getNodeName().equals("Br")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setAttr(String[] names, Element element, String value) {
        if (value.equals("")) {
            for (String attrName : names) {
                element.removeAttribute(attrName);
            }
        } else {
            double ptValue = DoubleUnitAttr.toPointValue(value);
            // String.valueOf gives a decimal form, so a value of 12 points is written as 12.0.
            String ptStr = String.valueOf(ptValue);
            for (String attrName : names) {
                element.setAttribute(attrName, ptStr);
            }
        }
    }
}
