/*
 * Evaluates one text condition against a record. Each Cond constant resolves the named item to a
 * string and compares it with condText. For _Self_ that string is the caller's target text; for
 * any other name it comes from the data map. Cond1 ties one constant to its item name, comparison
 * value and the Operation that joins it to the next condition, which CondAddText reads to combine
 * results. Missing values become empty strings, so no comparison sees null. The count-based
 * constants split item names on commas, and for item counts also on pipes.
 */
package net.dallefen.linkcubeformatter;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.dallefen.linkcubeformatter.tag.TagTextTokenizer;

/**
 * 内容の条件分岐
 *
 */
public class Cond1 {

  // アイテム名
  private final String itemName;
  // 比較に使用する値
  private final String condText;
  // マッチング条件を示す列挙型
  private final Cond cond;
  // マッチング条件を組み合わせる場合の演算子
  private final Operation operation;

  /**
   * マッチング条件を示す列挙型
   *
   */
  public enum Cond {

    /**
     * 値がある場合にtrueを返す
     */
    NONE {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);

        // Only presence is tested and condText is ignored; a missing item or a null target both
        // read as "" and so give false.
        return !text.equals("");
      }
    },
    /**
     * =
     */
    EQUAL {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);
        // Exact, case-sensitive comparison; a missing item matches only an empty condText.
        return text.equals(condText);
      }
    },
    /**
     * 含む
     */
    CONTAINS {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);
        return text.contains(condText);
      }
    },
    /**
     * 含まない
     */
    NOT_CONTAINS {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);
        // A missing item reads as "", which contains only "", so NOT_CONTAINS is true for any
        // non-empty condText.
        return !text.contains(condText);
      }
    },
    /**
     * 先頭
     */
    STARTS_WITH {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);

        return text.startsWith(condText);
      }
    },
    /**
     * 末尾
     */
    ENDS_WITH {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);

        return text.endsWith(condText);
      }
    },
    /**
     * 先頭(ではない)
     */
    NOT_STARTS_WITH {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);

        return !text.startsWith(condText);
      }
    },
    /**
     * 末尾(ではない)
     */
    NOT_ENDS_WITH {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);

        return !text.endsWith(condText);
      }
    },
    /**
     * !=
     */
    NOT_EQUAL {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);
        return !text.equals(condText);
      }
    },
    /**
     * 文字列の文字数=
     */
    CHR_COUNT_EQ {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        int chrCnt = 0;
        // Comma-separated names are summed: for "a,b" with a of 3 characters and b missing, the
        // total is 3 + 0 = 3. The -1 limit keeps empty pieces, so "a," also looks up an empty
        // name.
        for (String item : itemName.split(",", -1)) {
          String text = getItemData(target, item, dataMap);
          TagTextTokenizer tt = new TagTextTokenizer(text);

          // Characters are counted through TagTextTokenizer rather than by String.length().
          chrCnt += tt.length();
        }
        int cnt = 0;
        try {
          // An unparseable or blank condText leaves the limit at 0, so CHR_COUNT_EQ then matches
          // only a total of 0.
          cnt = Integer.parseInt(condText);
        } catch (NumberFormatException ex) {
        }
        return chrCnt == cnt;
      }
    },
    /**
     * 文字列の文字数>=
     */
    CHR_COUNT_MORE {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        int chrCnt = 0;
        for (String item : itemName.split(",", -1)) {
          String text = getItemData(target, item, dataMap);
          TagTextTokenizer tt = new TagTextTokenizer(text);

          chrCnt += tt.length();
        }
        int cnt = 0;
        try {
          cnt = Integer.parseInt(condText);
        } catch (NumberFormatException ex) {
        }

        // Reads as total >= limit; for example, limit "5" with a total of 7 gives true.
        return cnt <= chrCnt;
      }
    },
    /**
     * 文字列の文字数<=
     */
    CHR_COUNT_LESS {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        int chrCnt = 0;
        StringBuilder sb = new StringBuilder();
        for (String item : itemName.split(",", -1)) {
          String text = getItemData(target, item, dataMap);
          TagTextTokenizer tt = new TagTextTokenizer(text);

          chrCnt += tt.length();
          sb.append(text);
        }
        // If every listed item is empty, the condition fails before the comparison, so empty data
        // never satisfies "at most N", even when N is 0.
        if (sb.length() == 0) {
          return false;
        }
        int cnt = 0;
        try {
          cnt = Integer.parseInt(condText);
        } catch (NumberFormatException ex) {
        }

        return chrCnt <= cnt;
      }
    },
    /**
     * 条件指定したItemの内入力されたItem数がxxx
     */
    ITEMS_COUNT_EQ {

      @Override
      public boolean isMatch(String target, String itemName, String condText, Map<String, String> dataMap) {
        int cnt = 0;
        try {
          cnt = Integer.parseInt(condText);
        } catch (NumberFormatException ex) {
        }
        // The count ignores target, so _Self_ is looked up here as an ordinary key.
        int dataCnt = getDataCount(itemName, dataMap);
        return dataCnt == cnt;
      }
    },
    /**
     * 条件指定したItemの内入力されたItem数が以上
     */
    ITEMS_COUNT_MORE {

      @Override
      public boolean isMatch(String target, String itemName, String condText, Map<String, String> dataMap) {
        int cnt = 0;
        try {
          cnt = Integer.parseInt(condText);
        } catch (NumberFormatException ex) {
        }
        int dataCnt = getDataCount(itemName, dataMap);

        return cnt <= dataCnt;
      }
    },
    /**
     * 条件指定したItemの内入力されたItem数が以下
     */
    ITEMS_COUNT_LESS {

      @Override
      public boolean isMatch(String target, String itemName, String condText, Map<String, String> dataMap) {
        int cnt = 0;
        try {
          cnt = Integer.parseInt(condText);
        } catch (NumberFormatException ex) {
        }
        int dataCnt = getDataCount(itemName, dataMap);

        return dataCnt <= cnt;
      }
    },
    /**
     * 正規表現
     */
    REGEX {

      @Override
      public boolean isMatch(String target, String itemName,
          String condText, Map<String, String> dataMap) {
        String text = getItemData(target, itemName, dataMap);
        try {
          Pattern p = Pattern.compile(condText);
          // find() accepts a match anywhere in the text, so anchors are needed for a whole-value
          // match; the pattern is compiled again on every call.
          return p.matcher(text).find();

        } catch (PatternSyntaxException ex) {
          // An invalid pattern is reported on standard error and treated as no match, so the
          // exception does not propagate.
          System.err.println("正規表現：「" + condText + "」が間違っています。");
          return false;
        }
      }
    };

    /**
     * マッチング処理演算
     *
     * @param target アイテム名が"_Self_"の場合に対象となる文字列
     * @param itemName 処理対象のアイテム名
     * @param condText 比較用の値
     * @param dataMap 対象item名とその値を持つマップ
     * @return マッチング結果
     */
    public abstract boolean isMatch(String target, String itemName,
        String condText, Map<String, String> dataMap);

    /**
     * Returns a non-null string for one item: _Self_ selects the caller's target, any other name
     * selects the data map, and a null from either becomes "".
     */
    String getItemData(String target, String itemName, Map<String, String> dataMap) {
      String data;
      if (itemName.equals("_Self_")) {
        data = target;
      } else {
        data = dataMap.get(itemName);
      }
      if (data == null) {
        data = "";
      }
      return data;
    }

    /**
     * 変数名が","区切りされているので，各名前の""以外の数を数える。
     * 各名前の中に"|"が含まれる場合は，どれか一つが入っていたら"True"とする
     *
     */
    int getDataCount(String itemName, Map<String, String> dataMap) {
      int dataCnt = 0;

      // Each comma piece is a group, and a group counts once if any of its pipe-separated names
      // has a non-empty value. Example: "a|b,c" with a="", b="x" and c missing gives 1.
      for (String item : itemName.split(",", -1)) {

        boolean inputFlag = false;
        for (String item1 : item.split("\\|", -1)) {

          // Names are trimmed here but not in the CHR_COUNT_* lookups, so "a, b" finds b here but
          // looks up " b" there.
          String data = dataMap.get(item1.trim());
          if (data != null && !data.equals("")) {
            inputFlag = true;
            break;
          }
        }
        if (inputFlag) {
          dataCnt++;
        }
      }

      return dataCnt;
    }
  }

  /**
   * マッチング条件を組み合わせる場合の演算子
   *
   */
  public enum Operation {
    /**
     * AND
     */
    AND,
    /**
     * OR
     */
    OR,
    /**
     * 条件演算の終了。リストの最後の要素の場合に使用する。
     */
    END
  };

  /**
   * 文字列マッチング条件
   *
   * @param itemName アイテム名。指定しない場合はマッチング対象のテキストそのものが対象になる
   * @param condText 比較用の値
   * @param cond マッチング条件を示す列挙型
   * @param operation マッチング条件を組み合わせる場合の演算子
   */
  public Cond1(String itemName, String condText, Cond cond, Operation operation) {
    // A null or empty item name is stored as _Self_, so a condition without a name tests the
    // target text passed to isMatch.
    if (itemName == null || itemName.equals("")) {
      itemName = "_Self_";
    }
    this.itemName = itemName;
    this.condText = condText;
    this.cond = cond;
    this.operation = operation;
  }

  /**
   * 演算処理実行
   *
   * @param target 対象とする文字列
   * @param dataMap 条件に使用する値をもつマップ
   * @return 演算結果
   */
  boolean isMatch(String target, Map<String, String> dataMap) {

    // Delegates to the constant; operation plays no part here and is read through getOperation
    // when results are combined.
    return cond.isMatch(target, itemName, condText, dataMap);
  }

  public Cond getCond() {
    return cond;
  }

  public String getCondText() {
    return condText;
  }

  public String getItemName() {
    return itemName;
  }

  public Operation getOperation() {
    return operation;
  }

  public static void main(String args[]) {
    String[] split = "".split(",", -1);
    System.out.println(split);
  }
}
