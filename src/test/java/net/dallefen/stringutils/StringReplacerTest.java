package net.dallefen.stringutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class StringReplacerTest {

    @Test
    void replacementTextIsTakenLiterally() {
        // the map holds "\$" and "\\" as ItemService's metaMap does; data itself holds $ and \
        Map<String, String> map = Map.of("$", "\\$", "\\", "\\\\");
        assertEquals("a\\$1\\\\b", StringReplacer.replace(Pattern.compile("\\$|\\\\"), map, "a$1\\b"));
        // text from a MatchReplacer (user data) is not read as a group reference
        assertEquals("[$1 C:\\dir]", StringReplacer.replace(Pattern.compile("<x>"),
                result -> "$1 C:\\dir", "[<x>]"));
    }

    @Test
    void kanaWidthJoinsAndSplitsVoicedMarks() {
        assertEquals("ｶﾞｯﾎﾟｳﾞｧｰ｡かﾞ", StringReplacer.replaceKanaNarrow("ガッポヴァー。か゛"));
        assertEquals("ガッポヴァー。ア゛", StringReplacer.replaceKanaWide("ｶﾞｯﾎﾟｳﾞｧｰ｡ｱﾞ"));
    }

    @Test
    void commasGoIntoDigitRunsButNotAfterDecimalPoint() {
        assertEquals("1,234,567.12345円 123 1,000 １,２００", StringReplacer.insertNumberComma("1234567.12345円 123 1000 １２００"));
    }

    @Test
    void dakuhanComposesCombiningMarks() {
        // カ + U+3099, ハ + U+309A, a lone combining mark after a letter it cannot join stays
        assertEquals("ガパa\u3099.png", StringReplacer.replaceDakuhan("カ\u3099ハ\u309Aa\u3099.png"));
    }
}
