/*
 * Converts Japanese text between full-width and half-width forms (digits, Latin letters, ASCII
 * symbols, katakana), turns digits into kanji numerals, inserts thousands separators, and composes
 * kana with combining voicing marks. Most conversions are char-by-char loops, several of them
 * through the shift helper with the fixed 0xFEE0 offset between ASCII and full-width forms. The
 * regex-based conversions go through replace, which hands each match to a MatchReplacer. The
 * katakana table is filled once in the static block from NFKC and NFC normalization, and after
 * that it is only read.
 */
package net.dallefen.stringutils;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列の置換・全角半角変換.
 */
public class StringReplacer {

    /** 半角カナ(U+FF61-U+FF9F)の連続 */
    private static final Pattern HALF_KANA = Pattern.compile("[\\uFF61-\\uFF9F]+");
    /** 小数点の後ろでない数字(半角・全角)の連続 */
    private static final Pattern NUMBER = Pattern.compile("(?<![0-9０-９.．])[0-9０-９]+");
    /**
     * Indexed by digit value: charAt(0) is 〇 and charAt(7) is 七, so both '7' and '７' become 七.
     */
    private static final String KANJI_DIGITS = "〇一二三四五六七八九";

    /** 全角カナ → 半角カナ(濁音・半濁音は2文字) */
    private static final Map<Character, String> WIDE_TO_HALF_KANA = new HashMap<>();

    static {
        // Walks the half-width kana and punctuation from U+FF61 to U+FF9D. NFKC gives each one's
        // full-width form (U+FF76 ｶ becomes カ), and that form is mapped back to the single
        // half-width char. The half-width marks U+FF9E and U+FF9F lie outside the loop and are
        // used only as suffixes.
        for (char h = '\uFF61'; h <= '\uFF9D'; h++) {
            char w = Normalizer.normalize(String.valueOf(h), Normalizer.Form.NFKC).charAt(0);
            WIDE_TO_HALF_KANA.put(w, String.valueOf(h));
            // ガ, パ, ヴ など合成済みの文字があれば ﾞ/ﾟ 付きの2文字にする
            String voiced = Normalizer.normalize(w + "\u3099", Normalizer.Form.NFC);
            // NFC yields one char only when a precomposed form exists. ア plus U+3099 stays two
            // chars, so no entry is made for it.
            if (voiced.length() == 1) {
                WIDE_TO_HALF_KANA.put(voiced.charAt(0), h + "\uFF9E");
            }
            String semiVoiced = Normalizer.normalize(w + "\u309A", Normalizer.Form.NFC);
            if (semiVoiced.length() == 1) {
                WIDE_TO_HALF_KANA.put(semiVoiced.charAt(0), h + "\uFF9F");
            }
        }
        // The spacing marks ゛ and ゜ are never produced by the loop, so they get their own entries.
        WIDE_TO_HALF_KANA.put('\u309B', "\uFF9E"); // ゛
        WIDE_TO_HALF_KANA.put('\u309C', "\uFF9F"); // ゜
    }

    private StringReplacer() {
    }

    /**
     * Replaces each match by its value in map (see MapReplacer).
     */
    public static String replace(Pattern pattern, Map<String, String> map, String target) {
        return replace(pattern, new MapReplacer(map), target);
    }

    /**
     * Replaces each match by the replacer's text, taken literally ($ and \ have no special meaning).
     */
    public static String replace(Pattern pattern, MatchReplacer replacer, String target) {
        Matcher m = pattern.matcher(target);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Without quoteReplacement, appendReplacement would read "$1" in the replacer's text
            // as a group reference, or fail on a lone backslash.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacer.replace(m.toMatchResult())));
        }
        // Copies the text after the last match, or the whole target when nothing matched.
        m.appendTail(sb);
        return sb.toString();
    }

    /** ０-９ → 0-9 */
    public static String replaceNumberNarrow(String s) {
        // 0xFEE0 is the distance from ASCII to full-width forms: '５' (U+FF15) minus 0xFEE0 is '5'
        // (U+0035).
        return shift(s, '０', '９', -0xFEE0);
    }

    /** 0-9 → ０-９ */
    public static String replaceNumberWide(String s) {
        return shift(s, '0', '9', 0xFEE0);
    }

    /** 数字(半角・全角)を一桁ずつ 〇一二三四五六七八九 にする */
    public static String replaceNumberKanji(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('0' <= c && c <= '9') {
                c = KANJI_DIGITS.charAt(c - '0');
            } else if ('０' <= c && c <= '９') {
                c = KANJI_DIGITS.charAt(c - '０');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** 全角カナ → 半角カナ. 濁音・半濁音は ﾞ ﾟ を付けた2文字になる. ひらがなはそのまま. */
    public static String replaceKanaNarrow(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String h = WIDE_TO_HALF_KANA.get(c);
            if (h == null) {
                sb.append(c);
            } else {
                sb.append(h);
            }
        }
        return sb.toString();
    }

    /** 半角カナ → 全角カナ. ｶﾞ は ガ に結合し, 結合できない ﾞ ﾟ は ゛ ゜ になる. */
    public static String replaceKanaWide(String s) {
        // Normalizing each whole run, rather than single chars, is what lets ｶ and a following ﾞ
        // compose into ガ. A mark with nothing to join stays as combining U+3099 or U+309A until
        // the two replace calls run.
        return replace(HALF_KANA, result -> Normalizer.normalize(result.group(), Normalizer.Form.NFKC)
                .replace('\u3099', '\u309B').replace('\u309A', '\u309C'), s);
    }

    /** Ａ-Ｚ ａ-ｚ → A-Z a-z */
    public static String replaceLetterNarrow(String s) {
        // Upper and lower case are shifted in separate passes over ranges that do not overlap, so
        // their order does not affect the result.
        return shift(shift(s, 'Ａ', 'Ｚ', -0xFEE0), 'ａ', 'ｚ', -0xFEE0);
    }

    /** A-Z a-z → Ａ-Ｚ ａ-ｚ */
    public static String replaceLetterWide(String s) {
        return shift(shift(s, 'A', 'Z', 0xFEE0), 'a', 'z', 0xFEE0);
    }

    /** 全角記号(！-～ のうち英数字以外) → ASCII 記号 */
    public static String replaceSymbolNarrow(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // isLetterOrDigit excludes the full-width letters and digits in this block, so only
            // symbols change: ＃ (U+FF03) becomes # (U+0023), and ～ (U+FF5E) becomes ~.
            if ('！' <= c && c <= '～' && !Character.isLetterOrDigit(c)) {
                c = (char) (c - 0xFEE0);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** ASCII 記号(! - ~ のうち英数字以外) → 全角記号 */
    public static String replaceSymbolWide(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('!' <= c && c <= '~' && !Character.isLetterOrDigit(c)) {
                c = (char) (c + 0xFEE0);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** 半角数字の連続に3桁ごとのカンマを入れる. 小数点の後ろの数字には入れない. */
    public static String insertNumberComma(String s) {
        // NUMBER's lookbehind stops a match from starting right after a digit or a half- or
        // full-width point. In "1234.5678", "5678" and its tails are skipped, so only "1234"
        // reaches CommaInsertReplacer.
        return replace(NUMBER, new CommaInsertReplacer(), s);
    }

    /**
     * カナ + 結合用濁点/半濁点(U+3099/U+309A) を合成済みの1文字にする (Mac のファイル名対策).
     * 合成できない組み合わせと他の文字はそのまま.
     */
    public static String replaceDakuhan(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A mark is composed with the last char already written to sb, so a leading mark is
            // copied as is. When NFC gives two chars, as with ア plus U+3099, the mark is appended
            // unchanged, while カ plus U+3099 becomes ガ.
            if (0 < sb.length() && (c == '\u3099' || c == '\u309A')) {
                int last = sb.length() - 1;
                String composed = Normalizer.normalize(sb.charAt(last) + String.valueOf(c), Normalizer.Form.NFC);
                if (composed.length() == 1) {
                    sb.setCharAt(last, composed.charAt(0));
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Adds offset to each char in [from, to] and copies all other chars unchanged. Callers pass
     * digit or letter ranges with plus or minus 0xFEE0, so the results stay valid chars.
     */
    private static String shift(String s, char from, char to, int offset) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (from <= c && c <= to) {
                c = (char) (c + offset);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
