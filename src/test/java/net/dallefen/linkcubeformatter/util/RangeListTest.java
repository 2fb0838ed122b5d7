/*
 * Tests that RangeList reads text into inclusive ranges and single rows, that text it cannot read
 * admits every row, and that isAllRange compares lists range by range.
 */
package net.dallefen.linkcubeformatter.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RangeListTest {

    @Test
    void parsesRangesAndSingleRows() {
        RangeList rl = RangeList.createRangeList("1-3, 8");
        // Both ends of "1-3" count, and "8" stands for the single row 8.
        assertTrue(rl.isRange(1));
        assertTrue(rl.isRange(3));
        assertFalse(rl.isRange(4));
        assertTrue(rl.isRange(8));
        assertFalse(rl.isRange(9));
    }

    @Test
    void emptyOrUnreadableMeansEveryRow() {
        assertTrue(RangeList.createRangeList("").isRange(12345));
        assertTrue(RangeList.createRangeList(null).isRange(1));
        assertTrue(RangeList.createRangeList("abc").isRange(7));
    }

    @Test
    void isAllRangeComparesTheRanges() {
        RangeList a = new RangeList();
        a.add(new Range(0, 1));
        a.add(new Range(2, 2));
        // Both "0-1,2" and "0-2" cover rows 0 to 2, yet only the first matches, because only its
        // ranges are the same as those of a.
        assertTrue(a.isAllRange(RangeList.createRangeList("0-1,2")));
        assertFalse(a.isAllRange(RangeList.createRangeList("0-2")));
    }
}
