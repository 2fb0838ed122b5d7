/*
 * Holds the conversion settings for one data item and applies them to its text in convertText.
 * Text outside tags first goes through the replace table, then through width conversion and comma
 * insertion. An index-entry tag is then put in front, and the first conditional add text that
 * yields anything wraps the result. Last, <@name> references are expanded by converting the named
 * item's data with that item's own ItemService, taken from the DataService. refConverting is the
 * state shared across those nested calls that stops a reference from converting an item already in
 * progress; the frame, image, join and cell-merge flags are only stored and read back here.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.linkcubeformatter.tag.TagTextTokenizer;
import net.dallefen.stringutils.MatchReplacer;
import net.dallefen.stringutils.StringReplacer;

/**
 * 項目に関わるサービスを提供する
 */
public class ItemService {
    /**
     * Choice of conversion for one character class in replaceText; KANJI_NUMBER is acted on only
     * for digits, while kana, alphabet and symbol react only to NARROW and WIDE.
     */
    public enum ConvertNW {
        NONE, NARROW, WIDE, KANJI_NUMBER;
    };

    /**
     * Built through the private constructor, so namePattern stays null; isNameMatch needs an
     * instance made with ItemService(String).
     */
    public static final ItemService DEFAULT = new ItemService();

    /**
     * Matches one regex metacharacter at a time; each of its 15 alternatives has a key in metaMap
     * giving the backslash-escaped form, and the constructor passes both to
     * StringReplacer.replace.
     */
    private static final Pattern metaPattern = Pattern.compile("(\\.|\\^|\\$|\\[|\\]|\\*|\\+|\\-|\\?|\\||\\(|\\)|\\{|\\}|\\\\)");
    /**
     * Read-only map filled by an anonymous HashMap subclass whose instance initializer does the
     * puts.
     */
    private static final Map<String, String> metaMap = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            // エスケープのちゃんとした方法はないとは思うが
            put(".", "\\.");
            put("^", "\\^");
            put("$", "\\$");
            put("[", "\\[");
            put("]", "\\]");
            put("*", "\\*");
            put("+", "\\+");
            put("-", "\\-");
            put("?", "\\?");
            put("|", "\\|");
            put("(", "\\(");
            put(")", "\\)");
            put("{", "\\{");
            put("}", "\\}");
            put("\\", "\\\\");
        }
    });

    /**
     * Compiled in the public constructor and matched against the whole item name.
     */
    private Pattern namePattern;
    /**
     * Replace entries in the order they were added; replaceRepTable applies each one to the output
     * of the one before.
     */
    private final ArrayList<RepParam> repList = new ArrayList<>();
    private ConvertNW digit = ConvertNW.NONE;
    private ConvertNW kana = ConvertNW.NONE;
    private ConvertNW alphabet = ConvertNW.NONE;
    private ConvertNW symbol = ConvertNW.NONE;
    private boolean commaInsert;
    private final List<CondAddText> condAddList = new ArrayList<>();
    private final TableDataService tbDataService = new TableDataService();
    private boolean frameRemoveByNoImage;
    private boolean variableImageFrame;
    private boolean variableImageBack;
    /** 目次フラグ */
    private boolean indexEntry;
    private String indexEntryItemName;
    private String indexSortItemName;
    private boolean copyTextJoin;
    private String joinText = "";
    private boolean cellMerge;
    /** 参照項目を変換している間 true */
    private boolean refConverting;

    // シングルトンっぽいやつなので
    private ItemService() {
    }

    /**
     * Turns the configured item name into namePattern. A name wrapped in < and > is used as a
     * regex as it stands, so "<abc.*>" gives "abc.*". Any other name is a literal with two
     * wildcards: "A[1]*|B" becomes "A(1)*|B", then, with each metacharacter mapped through
     * metaMap, "A\(1\)\*\|B", then "A\(1\).*|B". An empty name gives an empty pattern that matches
     * only an empty name.
     */
    public ItemService(String name) {
        // FIXME とりあえず正規表現を作ってる
        String s;
        int len = name.length();
        // The length check keeps charAt from running on an empty name; a single "<" fails the end
        // test and is treated as a literal.
        if (0 < len && name.charAt(0) == '<' && name.charAt(len - 1) == '>') {
            // 明示的に正規表現として書かれてる場合は delimiter をはずす
            s = name.substring(1, len - 1);
        } else {
            // 正規表現でない場合はメタ文字をエスケープする等
            name = name.replace("[", "(").replace("]", ")"); // [] は全部 () に置換する
            s = StringReplacer.replace(metaPattern, metaMap, name);

            // These run after escaping, so only the name's own * and | regain a meaning (any text
            // and alternation) and every other metacharacter stays literal.
            s = s.replace("\\*", ".*"); // * は .* になる
            s = s.replace("\\|", "|"); // | は選択として扱う
        }

        namePattern = Pattern.compile(s);
    }

    /**
     * matches() needs the whole name to fit, so a pattern from "A*" matches "AB" but one from "B"
     * does not.
     */
    public boolean isNameMatch(String sname) {
        Matcher matcher = namePattern.matcher(sname);
        return matcher.matches();
    }

    public ConvertNW getDigit() {
        return digit;
    }

    public void setDigit(ConvertNW digit) {
        this.digit = digit;
    }

    public ConvertNW getKana() {
        return kana;
    }

    public void setKana(ConvertNW kana) {
        this.kana = kana;
    }

    public ConvertNW getAlphabet() {
        return alphabet;
    }

    public void setAlphabet(ConvertNW alphabet) {
        this.alphabet = alphabet;
    }

    public ConvertNW getSymbol() {
        return symbol;
    }

    public void setSymbol(ConvertNW symbol) {
        this.symbol = symbol;
    }

    public void addReplace(String oldStr, String newStr, boolean regex) {
        repList.add(new RepParam(oldStr, newStr, regex));
    }

    public TableDataService getTableDataService() {
        return tbDataService;
    }

    // 英字変換とか数値変換とかの何か
    public String convertText(String target, Map<String, String> dataMap, DataService dataSv) {
        // A null target is treated as empty text from here on, including the later checks on
        // target.
        if (target == null) {
            target = "";
        }

        // With a non-empty replace table an empty target still goes on, so an entry with an empty
        // oldStr can supply text for an empty item.
        if (target.equals("") && repList.isEmpty()) {
            // 入力が空で置換リストも空ならば変換は必要ない
            return "";
        }

        // ★変換順序は MatchRepalcer のように複数の置換ができる形のほうがよい？
        // 置換テーブル
        String result = target;

        if (!repList.isEmpty()) {
            // The tokenizer splits the text into tags, special characters and plain runs; only
            // plain runs are changed and every piece is appended back in order, so tags pass
            // through untouched.
            if (result.contains("<")) { // タグ以外の部分だけ置換する
                StringBuilder sb = new StringBuilder();
                TagTextTokenizer tt = new TagTextTokenizer(result);
                while (tt.hasNext()) {
                    String txRange = tt.next();
                    if (TagTextContent.isTag(txRange) || TagTextContent.isSpecialChar(txRange)) {
                        ;
                    } else {
                        txRange = replaceRepTable(txRange);
                    }

                    sb.append(txRange);
                }

                result = new String(sb);
            } else {
                result = replaceRepTable(result);
            }
        }

        // そのほかのテキスト全角半角変換とか
        if (result.contains("<")) { // タグ以外の部分だけ変換する
            StringBuilder sb = new StringBuilder();
            TagTextTokenizer tt = new TagTextTokenizer(result);
            while (tt.hasNext()) {
                String txRange = tt.next();
                if (TagTextContent.isTag(txRange) || TagTextContent.isSpecialChar(txRange)) {
                    ;
                } else {
                    txRange = replaceText(txRange);
                }

                sb.append(txRange);
            }

            result = new String(sb);
        } else {
            result = replaceText(result);
        }

        // 目次
        if (isIndexEntry() && dataMap != null) {
            String indexEntryStr;
            if (indexEntryItemName == null || indexEntryItemName.equals("")) {
                indexEntryStr = target;
            } else {
                indexEntryStr = dataMap.get(indexEntryItemName);
            }
            if (indexEntryStr != null && !indexEntryStr.equals("")) {
                StringBuilder sb = new StringBuilder();
                sb.append("<IndexEntry:="); // IndexEntry

                // この決め打ちはどうかと
                sb.append("<IndexEntryType:IndexPageEntry>");
                sb.append("<IndexEntryRangeType:kCurrentPage>");

                sb.append("<IndexEntryDisplayString:").append(indexEntryStr).append(">");

                String sortStr;
                if (indexSortItemName == null || indexSortItemName.equals("")) {
                    sortStr = null;
                } else {
                    sortStr = dataMap.get(indexSortItemName);
                }

                if (sortStr != null && !sortStr.equals("")) {
                    sb.append("<IndexEntrySortString:");
                    // Sort data that holds tags is passed through
                    // TagTextContent.createIndexEntryString rather than put inside the tag as it
                    // stands.
                    if (sortStr.contains("<")) {
                        sb.append(TagTextContent.createIndexEntryString(sortStr));
                    } else {
                        sb.append(sortStr);
                    }

                    sb.append(">");
                }

                sb.append(">");

                result = sb + result;
            }
        }

        // 条件付追加テキスト
        if (!target.equals("")) { // ★空の場合は無視したほうがいい（再エクスポートの処理で必要な前後のリターンがついたりするのが...）
            for (int i = 0; i < condAddList.size(); i++) {
                CondAddText cond = condAddList.get(i);
                AddTexts addTexts = cond.getAddText(target, dataMap);
                String startAdd = addTexts.getStartAddText();
                String endAdd = addTexts.getEndAddText();

                if (!startAdd.equals("") || !endAdd.equals("")) {
                    result = startAdd + result + endAdd;
                    break;
                }
            }
        }

        // 参照項目
        result = replaceRefItem(result, dataMap, dataSv);

        return result;
    }

    public boolean isCommaInsert() {
        return commaInsert;
    }

    public void setCommaInsert(boolean commaInsert) {
        this.commaInsert = commaInsert;
    }

    public void addCondAddText(CondAddText condAdd) {
        condAddList.add(condAdd);
    }

    public boolean isFrameRemoveByNoImage() {
        return frameRemoveByNoImage;
    }

    public void setFrameRemoveByNoImage(boolean frameRemoveByNoImage) {
        this.frameRemoveByNoImage = frameRemoveByNoImage;
    }

    public boolean isVariableImageFrame() {
        return variableImageFrame;
    }

    public void setVariableImageFrame(boolean variableImageFrame) {
        this.variableImageFrame = variableImageFrame;
    }

    public boolean isVariableImageBack() {
        return variableImageBack;
    }

    public void setVariableImageBack(boolean variableImageBack) {
        this.variableImageBack = variableImageBack;
    }

    public boolean isCopyTextJoin() {
        return copyTextJoin;
    }

    public void setCopyTextJoin(boolean copyTextJoin) {
        this.copyTextJoin = copyTextJoin;
    }

    public String getJoinText() {
        return joinText;
    }

    public void setJoinText(String joinText) {
        this.joinText = joinText;
    }

    public boolean isCellMerge() {
        return cellMerge;
    }

    public void setCellMerge(boolean cellMerge) {
        this.cellMerge = cellMerge;
    }

    public boolean isIndexEntry() {
        return indexEntry;
    }

    public void setIndexEntry(boolean indexEntry) {
        this.indexEntry = indexEntry;
    }

    public String getIndexEntryItemName() {
        return indexEntryItemName;
    }

    public void setIndexEntryItemName(String indexEntryItemName) {
        this.indexEntryItemName = indexEntryItemName;
    }

    public String getIndexSortItemName() {
        return indexSortItemName;
    }

    public void setIndexSortItemName(String indexSortItemName) {
        this.indexSortItemName = indexSortItemName;
    }

    /**
     * Each entry works on the output of the previous one. An entry with an empty oldStr only fills
     * in text that is empty at that point, so the entries ("", "N/A") then ("N/A", "-") turn ""
     * into "-". Regex entries go through replaceAll, so newStr may use group references such as
     * $1; other entries replace every literal occurrence.
     */
    private String replaceRepTable(String result) {
        // 置換テーブル
        for (int i = 0; i < repList.size(); ++i) {
            RepParam repParam = repList.get(i);
            if (repParam.oldStr.equals("")) {
                if (result.equals("")) {
                    result = repParam.newStr;
                }
            } else {
                if (repParam.regex) {
                    result = result.replaceAll(repParam.oldStr, repParam.newStr);
                } else {
                    result = result.replace(repParam.oldStr, repParam.newStr);
                }
            }
        }

        return result;
    }

    /**
     * Applies the conversions in a fixed order: digits, kana, letters, symbols, then comma
     * insertion. Comma insertion therefore sees the digits already converted.
     */
    private String replaceText(String result) {
        // 数字
        if (getDigit() == ConvertNW.NARROW) {
            result = StringReplacer.replaceNumberNarrow(result);
        } else if (getDigit() == ConvertNW.WIDE) {
            result = StringReplacer.replaceNumberWide(result);
        } else if (getDigit() == ConvertNW.KANJI_NUMBER) {
            result = StringReplacer.replaceNumberKanji(result);
        }
        // カナ
        if (getKana() == ConvertNW.NARROW) {
            result = StringReplacer.replaceKanaNarrow(result);
        } else if (getKana() == ConvertNW.WIDE) {
            result = StringReplacer.replaceKanaWide(result);
        }
        // 英字
        if (getAlphabet() == ConvertNW.NARROW) {
            result = StringReplacer.replaceLetterNarrow(result);
        } else if (getAlphabet() == ConvertNW.WIDE) {
            result = StringReplacer.replaceLetterWide(result);
        }
        // 記号
        if (getSymbol() == ConvertNW.NARROW) {
            result = StringReplacer.replaceSymbolNarrow(result);
        } else if (getSymbol() == ConvertNW.WIDE) {
            result = StringReplacer.replaceSymbolWide(result);
        }

        if (isCommaInsert()) {
            result = StringReplacer.insertNumberComma(result);
        }

        return result;
    }

    private String replaceRefItem(String target, final Map<String, String> dataMap, final DataService dataSv) {
        if (target.contains("<@")) {
            // FIXME <@ラベル> のみを対象にする（<が残るので バックトラッキングするのだろうか）
            Pattern patt = Pattern.compile("<@.+?>");
            MatchReplacer mr = new MatchReplacer() {
                @Override
                public String replace(MatchResult result) {
                    String matchStr = result.group();
                    if (matchStr.contains(":")) {
                        // <@PageNumber> などは変換しない
                        return matchStr;
                    }

                    // <@...> の ... の部分だけ
                    String itemName = matchStr.substring(2, matchStr.length() - 1);

                    // そのアイテムのテキストを再変換
                    String data = dataMap.get(itemName);
                    if (data == null) { // ★項目が無い場合も空文字でいいのか
                        return "";
                    }

                    ItemService refItemSv = dataSv.getByName(itemName);
                    // 自分や変換中の項目を参照したら無限ループになってしまう
                    if (refItemSv == ItemService.this || refItemSv.refConverting) {
                        return data;
                    }

                    refConverting = true;
                    try {
                        return refItemSv.convertText(data, dataMap, dataSv);
                    } finally {
                        refConverting = false;
                    }
                }
            };

            return StringReplacer.replace(patt, mr, target);
        } else {
            return target;
        }
    }

    /**
     * One replace-table entry; regex selects replaceAll over a literal replace in replaceRepTable.
     */
    private class RepParam {
        String oldStr;
        String newStr;
        boolean regex;

        public RepParam(String oldStr, String newStr, boolean regex) {
            this.oldStr = oldStr;
            this.newStr = newStr;
            this.regex = regex;
        }
    }

    /* 関係ないやつ */
    public static void main(String... args) {
        System.out.println("（あーいうえお）"
                .replaceAll(".ー", "<分割禁止:1>$0<分割禁止:0>")
                .replaceAll("（\\D", "<分割禁止:1>$0<分割禁止:0>"));

    }

}
