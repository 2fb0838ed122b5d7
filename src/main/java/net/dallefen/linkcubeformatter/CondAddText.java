package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * テキストの付加に条件分岐を追加
 *
 */
public class CondAddText {

  // 条件リスト
  private final List<Cond1> condList = new ArrayList<>();
  // 条件に従って付加するテキスト
  private AddTexts addTexts;
  /**
   * One shared empty instance serves as the default and is returned for every non-match.
   */
  private static final AddTexts nullTexts = new AddTexts("", "");

  public CondAddText() {
    // With no conditions, isMatch always returns false until addCond is called.
    addTexts = nullTexts;
  }

  /**
   * 単一条件でのコンストラクタ。生成後に条件追加は可能だが、その場合の動作は未保証。
   *
   * @param itemName アイテム名。指定しない場合はマッチング対象のテキストそのものが対象になる
   * @param condText 比較用の値
   * @param cond マッチング条件を示す列挙型
   * @param addTexts 条件に合致した場合に付加するテキスト
   */
  public CondAddText(String itemName, String condText, Cond1.Cond cond, AddTexts addTexts) {
    // END appends no operator, so this form only suits a single condition.
    this(itemName, condText, cond, Cond1.Operation.END, addTexts);
  }

  /**
   * 単一条件でのコンストラクタ。生成後に条件追加は可能だが、その場合の動作は未保証。
   *
   * @param itemName アイテム名。指定しない場合はマッチング対象のテキストそのものが対象になる
   * @param condText 比較用の値
   * @param cond マッチング条件を示す列挙型
   * @param operation マッチング条件を組み合わせる場合の演算子
   * @param addTexts 条件に合致した場合に付加するテキスト
   */
  public CondAddText(String itemName, String condText, Cond1.Cond cond, Cond1.Operation operation,
      AddTexts addTexts) {
    condList.add(new Cond1(itemName, condText, cond, operation));
    this.addTexts = addTexts;
  }

  /**
   * 比較に追加する条件
   *
   * @param itemName アイテム名。指定しない場合はマッチング対象のテキストそのものが対象になる
   * @param condText 比較用の値
   * @param cond マッチング条件を示す列挙型
   * @param operation マッチング条件を組み合わせる場合の演算子
   */
  public void addCond(String itemName, String condText, Cond1.Cond cond, Cond1.Operation operation) {
    condList.add(new Cond1(itemName, condText, cond, operation));
  }

  /**
   * 条件に従って付加するテキスト
   *
   * @param addTexts 付加するテキスト前方・後方のセパレーター付pair
   */
  public void setAddTexts(AddTexts addTexts) {
    this.addTexts = addTexts;
  }

  /**
   * 条件に合致するかチェック
   *
   * @param target 条件に未指定の場合はここが対象になる
   * @param dataMap 条件に使用する値をもつマップ
   * @return マッチング結果
   */
  public boolean isMatch(String target, Map<String, String> dataMap) {
    // The results are encoded as a string such as "T&F|T" and then reduced.
    StringBuilder sb = new StringBuilder();

    // 各条件のマッチングを単純にAND、ORで結合して、計算。
    for (int i = 0; i < condList.size(); i++) {
      Cond1 cond1 = condList.get(i);
      if (cond1.isMatch(target, dataMap)) {
        sb.append("T");
      } else {
        sb.append("F");
      }
      // The operator is stored on the left condition and joins it to the next one. END appends
      // nothing.
      if (cond1.getOperation() == Cond1.Operation.AND) {
        sb.append("&");
      } else if (cond1.getOperation() == Cond1.Operation.OR) {
        sb.append("|");
      }
    }
    String s = sb.toString();
    // A trailing operator on the last condition has no right operand and is dropped.
    if (s.endsWith("&") || s.endsWith("|")) {
      s = s.substring(0, s.length() - 1);
    }
    // All "&" are reduced before any "|", so AND binds tighter than OR. Example: "T|F&T&F|T"
    // becomes "T|F|T", then "T".
    while (s.contains("&")) {
      s = s.replace("T&T", "T");
      s = s.replace("T&F", "F");
      s = s.replace("F&T", "F");
      s = s.replace("F&F", "F");
    }
    // If END sits mid-list, two letters end up adjacent, the string never reduces to exactly "T",
    // and the result is false.
    while (s.contains("|")) {
      s = s.replace("T|T", "T");
      s = s.replace("T|F", "T");
      s = s.replace("F|T", "T");
      s = s.replace("F|F", "F");
    }

    // An empty condition list gives "", which yields false.
    return s.equals("T");
  }

  /**
   * 条件に従って付加するテキストを取得
   *
   * @param target 条件に未指定の場合はここが対象になる
   * @param dataMap 条件に使用する値をもつマップ
   * @return 条件に合致する場合は付加するテキスト。合致しない場合は空文字のテキスト。
   */
  public AddTexts getAddText(String target, Map<String, String> dataMap) {
    if (isMatch(target, dataMap)) {
      return addTexts;
    }
    return nullTexts;
  }

  public static void main(String args[]) {
    String s = "T|F&T&F|T";
    System.out.println(s);
  }
}
