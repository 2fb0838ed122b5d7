package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ItemServiceTest {

    @Test
    void convertTextAppliesReplacementWidthCommasAndCondAddText() {
        ItemService is = new ItemService("価格");
        // replacement value taken from data, with $ in it
        is.addReplace("円", "", false);
        is.setDigit(ItemService.ConvertNW.NARROW);
        is.setCommaInsert(true);
        is.addCondAddText(new CondAddText("区分", "税込", Cond1.Cond.EQUAL, new AddTexts("$", "-")));
        Map<String, String> data = Map.of("価格", "１２３４５円", "区分", "税込");
        assertEquals("$12,345-", is.convertText("１２３４５円", data, null));
        // the condition fails on other data: no added text
        assertEquals("12,345", is.convertText("１２３４５円", Map.of("区分", "税別"), null));
    }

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
        assertEquals("It", is.convertText("t", Map.of("p", "x", "n", "y"), null));
        assertEquals("t", is.convertText("t", Map.of("m", "x", "p", "y"), null));
    }
}
