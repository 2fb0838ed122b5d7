/*
 * Parses comma-separated number lists such as "1-5,8" into ranges and answers whether a value
 * falls in any of them. An empty list matches every value, so a blank or unreadable specification
 * selects every row.
 */
package net.dallefen.linkcubeformatter.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 範囲のリスト. 空のリストはすべての値を含む.
 */
public class RangeList {

    private final List<Range> list = new ArrayList<>();

    public void add(Range range) {
        list.add(range);
    }

    /**
     * "1-5,8" のような範囲指定から作る.
     * null, 空文字, 数字として読めない部分は無視するので, 何も読めなければ空(すべての行)になる.
     */
    public static RangeList createRangeList(String text) {
        RangeList rList = new RangeList();
        if (text == null) {
            return rList;
        }
        // Each part is trimmed and parsed on its own, so one bad part drops only itself: "1-5, x
        // ,8" gives [1-5] and [8]. "-5" and "1-2-3" are also dropped, because "" and "2-3" fail
        // parseInt.
        for (String part : text.split(",")) {
            part = part.trim();
            try {
                int idx = part.indexOf('-');
                if (idx < 0) {
                    if (!part.isEmpty()) {
                        int n = Integer.parseInt(part);
                        rList.add(new Range(n, n));
                    }
                } else {
                    int min = Integer.parseInt(part.substring(0, idx).trim());
                    int max = Integer.parseInt(part.substring(idx + 1).trim());
                    rList.add(new Range(min, max));
                }
            } catch (NumberFormatException ex) {
                // 読めない部分は無視
            }
        }
        return rList;
    }

    /**
     * 値がどれかの範囲に入っていれば true. 範囲が一つもなければ常に true.
     */
    public boolean isRange(int value) {
        if (list.isEmpty()) {
            return true;
        }
        for (Range r : list) {
            if (r.isRange(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同じ範囲を同じ順に持っていれば true.
     */
    public boolean isAllRange(RangeList other) {
        // Order matters here, because List.equals compares element by element through
        // Range.equals: "1-5,8" and "8,1-5" are not equal.
        return list.equals(other.list);
    }
}
