/*
 * Wraps one text-bearing node of the document's XML and replaces its text. setText removes a
 * RubyFlag of "1" from the nearest style range and normalizes return codes. Text containing '<'
 * then goes to TagTextContent, and the node it ends on is adopted. Other text is written into a
 * Content element, which replaces the node if that node is not a Content element. Static helpers
 * find a paragraph range and test whether it is empty or first.
 */
package net.dallefen.linkcubeformatter;

import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Indd xml テキストノード処理
 *
 */
public class Content {

  private Node nd;
  /**
   * Last node written by the tagged-text path; it stays null after plain text, so addBr then uses
   * nd.
   */
  private Node lastNd;

  public Content(Node cNode) {
    nd = cNode;
  }

  public void addBr() {
    Document doc = nd.getOwnerDocument();

    if (lastNd == null) {
      // Br is appended as the last child of the parent, not directly after the node.
      nd.getParentNode().appendChild(doc.createElement("Br"));
    } else {
      lastNd.getParentNode().appendChild(doc.createElement("Br"));
    }
  }

  /**
   * テキストノードにテキストを設定する。タグ記法時はタグテキストコンテンツ用クラスに委譲する。
   *
   * @param idmsDoc ドキュメントハンドル
   * @param text 変換対象テキスト
   * @param dataMap 変換に使用するデータマップ
   * @param dataSv 変換に使用するデータサービス
   *
   * @return エラー情報
   */
  public Set<String> setText(IdmsDocument idmsDoc, String text, Map<String, String> dataMap, DataService dataSv) {
    // The nearest CharacterStyleRange, ParagraphStyleRange or Story going up, whichever is met
    // first.
    Element styRangeNd = getAttrSrcNode(nd);
    String rubyflg = styRangeNd.getAttribute("RubyFlag");
    if (rubyflg.equals("1")) {
      // ルビフラグを削除
      styRangeNd.removeAttribute("RubyFlag");
    }

    String tx = StringUtil.replaceReturnCode(text);
    // Any '<' sends the text down the tag path, including a literal '<' in plain data.
    if (tx.contains("<")) {
      TagTextContent cs = new TagTextContent(nd);
      Set<String> errSet = cs.setText(idmsDoc, tx, dataMap, dataSv);
      nd = cs.getContentNode();
      lastNd = cs.getLastNode();
      return errSet;
    } else {
      Document doc = nd.getOwnerDocument();
      String ndName = nd.getNodeName();

      if (ndName.equals("Content")) {

        Node fc = nd.getFirstChild();
        if (fc != null) {
          nd.removeChild(fc);
        }

        nd.appendChild(doc.createTextNode(tx));
      } else {
        // Content以外のノードは新たなContentノードに置き換える
        Element cNd = doc.createElement("Content");
        cNd.appendChild(doc.createTextNode(tx));

        Node parentNode = nd.getParentNode();
        // The new Content takes the old node's place, and nd follows it so later calls and addBr
        // act on the replacement.
        parentNode.insertBefore(cNd, nd);
        parentNode.removeChild(nd);
        nd = cNd;
      }

      return TagTextContent.NO_ERROR_TAGSET;
    }
  }

  /**
   * Contentノードから根を辿り、ParagraphStyleRangeノードを見つける。ParagraphStyleRangeが存在しなければnull、
   * Storyに達したらnullを返す
   *
   * @param cnd nd
   * @return null or ParagraphStyleRangeノード
   */
  public static Element getParagraphStyleRangeNode(Node cnd) {
    Node node = cnd.getParentNode();
    if (node == null) {
      return null;
    }
    String nm = node.getNodeName();
    // The walk starts at the parent, so cnd itself is never returned, and reaching Story first
    // gives null.
    while (!nm.equals("ParagraphStyleRange")) {
      if (nm.equals("Story")) {
        return null;
      }
      node = node.getParentNode();
      nm = node.getNodeName();
    }
    return (Element) node;
  }

  public static boolean isEmptyParagraph(Node paraNd) {
    if (paraNd == null) {
      return false;
    }
    Node matchNd = RootChildren.findNode(paraNd, new NodeCondition() {
      @Override
      public boolean isMatch(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          String nn = node.getNodeName();
          if (nn.equals("Content")) {
            String text = node.getTextContent();
            return !text.equals("");
          } else {
            return StoryHandler.isStoryContent(nn);
          }
        }
        return false;
      }
    }, true);

    // True only when nothing matched, meaning no Content with text and no node StoryHandler counts
    // as story content; a null paragraph gives false.
    return matchNd == null;
  }

  public static boolean isFirstParagraph(Node paraNd) {
    Node parentNode = paraNd.getParentNode();
    if (parentNode == null) {
      return false;
    }
    NodeList childNodes = parentNode.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node childNd = childNodes.item(i);
      if (childNd.getNodeType() == Node.ELEMENT_NODE
          && childNd.getNodeName().equals("ParagraphStyleRange")) {
        // Only the first ParagraphStyleRange element among the siblings decides the result.
        return childNd == paraNd;
      }
    }
    return false;
  }

  private Element getAttrSrcNode(Node cnd) {
    Node node = cnd.getParentNode();
    String nm = node.getNodeName();
    while (!nm.equals("CharacterStyleRange")) {
      if (nm.equals("ParagraphStyleRange")) {
        break;
      }
      if (nm.equals("Story")) {
        break;
      }
      node = node.getParentNode();
      nm = node.getNodeName();
    }
    return (Element) node;
  }
}
