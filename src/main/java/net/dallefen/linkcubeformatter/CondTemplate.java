/*
 * Decides per line whether a template applies by combining a list of conditions with AND and OR.
 * CHANGED, LINES and SKIP are decided from state in ItemTempName: the previous and current data
 * maps, a RangeList parsed from condText, or alternating blocks of lines. The other kinds compare
 * the current value with condText. Results become a T/F string that is reduced with AND before OR.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.dallefen.linkcubeformatter.util.RangeList;

/**
 * 下記条件で使用されるテンプレートチェッカー
 *
 * 1.条件直前の適用テンプレート
 * 2.直前にを条件分岐を行ったCondTemplate
 *
 */
public class CondTemplate {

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
   * マッチング条件を示す列挙型
   *
   */
  public enum Cond {
    /**
     * 指定したアイテムの値が直前の値と異なる場合にTRUE
     */
    CHANGED {
      // Always true here, because CHANGED, LINES and SKIP are decided inside ItemTempName and
      // never through this method.
      @Override
      public boolean isMatch(String text, String condText) {
        return true;
      }
    },
    /**
     * 指定した行
     */
    LINES {
      @Override
      public boolean isMatch(String text, String condText) {
        return true;
      }
    },
    /**
     * 指定した行ごとに
     */
    SKIP {
      @Override
      public boolean isMatch(String text, String condText) {
        return true;
      }
    },
    /**
     * =
     */
    EQUAL {

      @Override
      public boolean isMatch(String text, String condText) {
        return text.equals(condText);
      }
    },
    /**
     * 含む
     */
    CONTAINS {

      @Override
      public boolean isMatch(String text, String condText) {
        return text.contains(condText);
      }
    },
    /**
     * 含まない
     */
    NOT_CONTAINS {

      @Override
      public boolean isMatch(String text, String condText) {
        return !text.contains(condText);
      }
    },
    /**
     * 先頭
     */
    STARTS_WITH {

      @Override
      public boolean isMatch(String text, String condText) {
        return text.startsWith(condText);
      }
    },
    /**
     * 末尾
     */
    ENDS_WITH {

      @Override
      public boolean isMatch(String text, String condText) {
        return text.endsWith(condText);
      }
    },
    /**
     * 先頭(ではない)
     */
    NOT_STARTS_WITH {

      @Override
      public boolean isMatch(String text, String condText) {
        return !text.startsWith(condText);
      }
    },
    /**
     * 末尾(ではない)
     */
    NOT_ENDS_WITH {

      @Override
      public boolean isMatch(String text, String condText) {
        return !text.endsWith(condText);
      }
    },
    /**
     * !=
     */
    NOT_EQUAL {

      @Override
      public boolean isMatch(String text, String condText) {
        return !text.equals(condText);
      }
    },
    /**
     * 正規表現
     */
    REGEX {

      @Override
      public boolean isMatch(String text, String condText) {

        // find() matches anywhere in the text, and the pattern is compiled on each call.
        Pattern p = Pattern.compile(condText);
        return p.matcher(text).find();
      }
    };

    /**
     * マッチング処理演算
     *
     * @param text 対象の値
     * @param condText 比較用の値
     * @return マッチング結果
     */
    public abstract boolean isMatch(String text, String condText);

  }

  // 条件リスト
  private final List<ItemTempName> condList = new ArrayList<>();
  /**
   * Name of the template these conditions select; it is only stored and returned.
   */
  private String templateName;

  public CondTemplate() {

  }

  /**
   * Conditions are evaluated in the order they are added, and condAfter is the operator joining
   * this condition to the next.
   */
  public void addCond(String itemName, String condText, Cond cond, Operation condAfter) {
    condList.add(new ItemTempName(itemName, condText, cond, condAfter));
  }

  public String getTemplateName() {
    return templateName;
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }

  private class ItemTempName {

    /**
     * アイテム名
     */
    final String itemName;
    /**
     * 条件文
     */
    final String condText;
    final Cond cond;
    final Operation operation;
    RangeList rangeList;
    /**
     * Block size for SKIP; it stays 1 when condText is not an integer.
     */
    int skip = 1;

    public ItemTempName(String itemName, String condText, Cond cond, Operation operation) {
      this.itemName = itemName;
      this.condText = condText;
      this.cond = cond;
      this.operation = operation;
      if (cond == Cond.LINES) {
        rangeList = RangeList.createRangeList(condText);
      } else if (cond == Cond.SKIP) {
        try {
          skip = Integer.parseInt(condText.trim());
        } catch (NumberFormatException ex) {
        }
      }
    }

    private boolean isChanged(Map<String, String> preDataMap, Map<String, String> currentDataMap) {
      String preData = preDataMap.get(itemName);
      String curData = currentDataMap.get(itemName);
      if (preData == null) {
        preData = "";
      }
      if (curData == null) {
        curData = "";
      }

      // True when the value differs from the previous record's; missing on both sides, or missing
      // against empty, counts as unchanged.
      return !preData.equals(curData);
    }

    private boolean isLine(int lineIndex) {
      if (rangeList == null) {
        return true;
      }
      return rangeList.isRange(lineIndex);
    }

    private boolean isSkip(int lineIndex) {
      // Lines fall into blocks of skip, and the condition holds when ceil(lineIndex / skip) is
      // even. With skip 2, index 0 gives 0 (true), 1 and 2 give 1 (false), 3 and 4 give 2 (true),
      // and 5 gives 3 (false).
      double n = Math.ceil((double)lineIndex / skip);
      return (n % 2) == 0;
    }

    public boolean isMatch(int lineIndex, Map<String, String> preDataMap, Map<String, String> currentDataMap) {
      if (cond == Cond.CHANGED) {
        return isChanged(preDataMap, currentDataMap);
      } else if (cond == Cond.LINES) {
        return isLine(lineIndex);
      } else if (cond == Cond.SKIP) {
        return isSkip(lineIndex);
      } else {

        String value = currentDataMap.get(itemName);
        // Unlike Cond1, a missing item makes the condition false, so even NOT_EQUAL and
        // NOT_CONTAINS fail when the current map lacks the item.
        if (value == null) {
          return false;
        }
        return cond.isMatch(value, condText);
      }
    }

  }

  public boolean isMatch(int lineIndex, Map<String, String> preDataMap, Map<String, String> dataMap) {
    StringBuilder sb = new StringBuilder();

    // 各条件のマッチングを単純にAND、ORで結合して、計算。
    for (int i = 0; i < condList.size(); i++) {
      ItemTempName cond1 = condList.get(i);
      if (cond1.isMatch(lineIndex, preDataMap, dataMap)) {
        sb.append("T");
      } else {
        sb.append("F");
      }
      if (cond1.operation == Operation.AND) {
        sb.append("&");
      } else if (cond1.operation == Operation.OR) {
        sb.append("|");
      }
    }
    String s = sb.toString();
    // A trailing operator from the last condition is cut off, because it would never be reduced
    // and the loops below would not finish.
    if (s.endsWith("&") || s.endsWith("|")) {
      s = s.substring(0, s.length() - 1);
    }
    // Every & is reduced before any |, which gives AND precedence: "T|F&T" becomes "T|F" after
    // this pass and "T" after the next.
    while (s.contains("&")) {
      s = s.replace("T&T", "T");
      s = s.replace("T&F", "F");
      s = s.replace("F&T", "F");
      s = s.replace("F&F", "F");
    }
    while (s.contains("|")) {
      s = s.replace("T|T", "T");
      s = s.replace("T|F", "T");
      s = s.replace("F|T", "T");
      s = s.replace("F|F", "F");
    }

    // An empty condition list yields "" and therefore false.
    return s.equals("T");
  }

}
