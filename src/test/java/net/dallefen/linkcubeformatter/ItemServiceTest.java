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
}
