/*
 * Converts a length with an optional unit suffix into points and writes it onto one or more
 * attributes. The static toPointValue does the parsing and is also used by other handlers, such as
 * the column-width one.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

public class DoubleUnitAttr implements CharacterAttr {
    /**
     * Length of one point in millimetres; dividing by it turns millimetres into points.
     */
    private static final double ONE_PT = 0.35277777777777775;
    /**
     * Each constant converts a number already in its unit into points. Q first multiplies by 0.25,
     * so 8 in Q becomes 2 mm, about 5.67 pt.
     */
    public enum Unit {
        Point {
            @Override
            public double toPoint(double value) { return value; }
        }, Mm {
            @Override
            public double toPoint(double value) { return (value) / ONE_PT; }
        }, Q {
            @Override
            public double toPoint(double value) { return (value * 0.25) / ONE_PT; }
        };
        abstract public double toPoint(double value);
    };

    private final String name;

    public DoubleUnitAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        // The name may list several attributes separated by commas, such as "A,B"; every listed
        // attribute gets the same point value, or all are removed together.
        String[] names = name.split(",");
        if (value.equals("")) {
            for(String part : names)
                element.removeAttribute(part);
        } else {
            // Unparsable text yields 0.0, which is still written, unlike handlers that skip bad
            // input.
            double ptValue = toPointValue(value);
            String ptStr = String.valueOf(ptValue);
            for(String part : names)
                element.setAttribute(part, ptStr);
        }
    }

    /**
     * Lowercases the value, strips one suffix ("q" or "h" for Q, "mm", or "pt") and parses the
     * rest; no suffix means points. "10mm" gives about 28.35 and "12pt" gives 12.0, while "abc" or
     * "" gives 0.0.
     */
    public static double toPointValue(String value) {
        Unit unit = Unit.Point;
        value = value.toLowerCase();
        int len = value.length();
        if (value.endsWith("q") || value.endsWith("h")) {
            value = value.substring(0, len - 1);
            unit = Unit.Q;
        } else if (value.endsWith("mm")) {
            value = value.substring(0, len - 2);
            unit = Unit.Mm;
        } else if (value.endsWith("pt")) {
            value = value.substring(0, len - 2);
            unit = Unit.Point;
        }
        try {
            double doubleVal = Double.parseDouble(value);
            return unit.toPoint(doubleVal);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
