/*
 * Orders frames top to bottom by minimum Y and, when those are equal, left to right by minimum X;
 * frames equal in both compare as 0.
 */
package net.dallefen.linkcubeformatter;

import java.util.Comparator;

public class LRBSorter implements Comparator<CopySrcFrame> {

    @Override
    public int compare(CopySrcFrame o1, CopySrcFrame o2) {
        // y を優先して比較する
        double n1 = o1.getMinY() - o2.getMinY();
        if (n1 == 0) {
            double n2 = o1.getMinX() - o2.getMinX();
            if (n2 == 0) {
                // ページ跨ぎだと起きるけどまあどっちでもいいかと
                return 0;
            }
            return (0 < n2) ? 1 : -1;
        } else {
            return (0 < n1) ? 1 : -1;
        }
    }

}
