package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ItemServiceTest {

    @Test
    void condAddTextCountsCharactersAndFilledItemsAndSkipsBadRegex() {
        ItemService is = new ItemService("a");
        // a bad pattern matches nothing
        is.addCondAddText(new CondAddText("", "([", Cond1.Cond.REGEX, new AddTexts("R", "")));
        // tags do not count: "x<cColor:Red>y" + "z" is 3 characters
        is.addCondAddText(new CondAddText("p,q", "3", Cond1.Cond.CHR_COUNT_EQ, new AddTexts("C", "")));
        // "m|p" counts once when either is filled
        is.addCondAddText(new CondAddText("m|p,n", "2", Cond1.Cond.ITEMS_COUNT_MORE, new AddTexts("I", "")));
        assertEquals("Ct", is.convertText("t", Map.of("p", "x<cColor:Red>y", "q", "z"), null));
        // an anchored object counts as one character, whichever name its tag has
        assertEquals("Ct", is.convertText("t", Map.of("p", "x<AnchoredObj:=<olp:a.jpg>>", "q", "z"), null));
        assertEquals("It", is.convertText("t", Map.of("p", "x", "n", "y"), null));
        assertEquals("t", is.convertText("t", Map.of("m", "x", "p", "y"), null));
    }

    @Test
    void itemsReferringToEachOtherAreExpandedOnce() {
        DataService ds = new DataService(null, null, "", null);
        ItemService a = new ItemService("a");
        ds.add(a);
        ds.add(new ItemService("b"));
        assertEquals("xyx<@b>", a.convertText("x<@b>", Map.of("a", "x<@b>", "b", "y<@a>"), ds));
    }
}
