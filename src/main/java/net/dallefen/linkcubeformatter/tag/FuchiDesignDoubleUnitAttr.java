/*
 * Converts a length with an optional unit suffix into points for a single attribute, except that
 * negative numbers are written without conversion. The enum and the static toPointValue repeat
 * those of DoubleUnitAttr, and toPointValue here converts negatives like any other value.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

//値が負の場合はそのまま出力
public class FuchiDesignDoubleUnitAttr implements CharacterAttr {
    /**
     * Length of one point in millimetres, used as the divisor for millimetre and Q conversions.
     */
    private static final double ONE_PT = 0.35277777777777775;
    /**
     * Per-unit conversions into points; for example, 4 in Q is 1 mm, about 2.83 pt.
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

    /**
     * Unlike DoubleUnitAttr, the name is used as one attribute and is not split on commas.
     */
    private final String name;

    public FuchiDesignDoubleUnitAttr(String name) {
        this.name = name;
    }

    @Override
    public void buildDom(IdmsDocument idmsDoc, org.w3c.dom.Element element, String value) {
        if (value.equals("")) {
            element.removeAttribute(name);
        } else {
            Unit unit = Unit.Point;
            value = value.toLowerCase();
            int len = value.length();
            // The suffix is stripped before the sign check, so "-2mm" is written as "-2.0" and not
            // converted to points.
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
                // Non-negative values are converted, so "3mm" becomes about 8.50. Unparsable text
                // leaves the attribute unchanged.
                if (doubleVal < 0.0) {
                    element.setAttribute(name, String.valueOf(doubleVal));
                } else {
                    element.setAttribute(name, String.valueOf(unit.toPoint(doubleVal)));
                }
            } catch (NumberFormatException e) { }
        }
    }

    /**
     * Parses the same way as buildDom, but returns 0.0 for unparsable text and converts negative
     * values too.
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
