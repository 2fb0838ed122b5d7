/*
 * Holds an inclusive pair of integer bounds, tests whether a value lies between them, and compares
 * by both bounds so that lists of ranges can be checked for equality.
 */
package net.dallefen.linkcubeformatter.util;

/**
 * min から max までの範囲 (両端を含む).
 */
public class Range {

    private final int min;
    private final int max;

    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * A range built with min above max, such as Range(5, 1), contains no value at all.
     */
    public boolean isRange(int value) {
        return min <= value && value <= max;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Range)) {
            return false;
        }
        Range r = (Range) obj;
        return min == r.min && max == r.max;
    }

    @Override
    public int hashCode() {
        return 31 * min + max;
    }
}
