/*
 * Helpers for searching and editing a DOM tree. The two ordered tag lists say where a new child of
 * the root element belongs. getInsertReferenceNode picks a list and finds the sibling to insert
 * before, and insertRootChild then inserts the new element at that point. The other methods walk
 * the tree depth-first with a caller-supplied NodeCondition or NodeAttrSetter. The only state
 * shared between calls is the two unmodifiable lists.
 */
package net.dallefen.linkcubeformatter.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.dallefen.linkcubeformatter.NodeAttrSetter;
import net.dallefen.linkcubeformatter.NodeCondition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class RootChildren {
  /**
   * Sibling order used when the document's first node is a processing instruction whose data
   * contains type="document". Position matters, because getInsertReferenceNode treats every name
   * after a given one as a later sibling. It starts with "Language", and some entries sit
   * differently than in the other list, e.g. NumberingList follows TrapPreset here but follows
   * RootCharacterStyleGroup there.
   */
  private static final List<String> IDML_CHILDREN_TAG = Collections.unmodifiableList(new ArrayList<String>() {
    {
      add("Language");
      add("Color");
      add("Ink");
      add("MixedInkGroup");
      add("MixedInk");
      add("PastedSmoothShade");
      add("Tint");
      add("Swatch");
      add("Gradient");
      add("StrokeStyle");
      add("DashedStrokeStyle");
      add("DottedStrokeStyle");
      add("StripedStrokeStyle");
      add("FontFamily");
      add("CompositeFont");
      add("KinsokuTable");
      add("MojikumiTable");
      add("RootCharacterStyleGroup");
      add("RootParagraphStyleGroup");
      add("TOCStyle");
      add("RootCellStyleGroup");
      add("RootTableStyleGroup");
      add("RootObjectStyleGroup");
      add("TrapPreset");
      add("NumberingList");
      add("NamedGrid");
      add("MotionPreset");
      add("Condition");
      add("ConditionSet");
      add("DataMerge");
      add("DataMergeOption");
      add("LayoutAdjustmentPreference");
      add("EPubFixedLayoutExportPreference");
      add("EPubExportPreference");
      add("HTMLExportPreference");
      add("XMLPreference");
      add("XMLImportPreference");
      add("XMLExportPreference");
      add("ExportForWebPreference");
      add("TransparencyPreference");
      add("TransparencyDefaultContainerObject");
      add("TextFramePreference");
      add("TextPreference");
      add("TextDefault");
      add("DictionaryPreference");
      add("StoryPreference");
      add("AnchoredObjectDefault");
      add("AnchoredObjectSetting");
      add("BaselineFrameGridOption");
      add("FootnoteOption");
      add("TextWrapPreference");
      add("DocumentPreference");
      add("GridPreference");
      add("GuidePreference");
      add("MarginPreference");
      add("PasteboardPreference");
      add("ViewPreference");
      add("PrintPreference");
      add("PrintBookletOption");
      add("PrintBookletPrintPreference");
      add("IndexOptions");
      add("IndexHeaderSetting");
      add("PageItemDefault");
      add("FrameFittingOption");
      add("ButtonPreference");
      add("TinDocumentDataObject");
      add("LayoutGridDataInformation");
      add("StoryGridDataInformation");
      add("CjkGridPreference");
      add("MojikumiUiPreference");
      add("ChapterNumberPreference");
      add("HTMLFXLExportPreference");
      add("LinkedStoryOption");
      add("LinkedPageItemOption");
      add("TaggedPDFPreference");
      add("MetadataPacketPreference");
      add("WatermarkPreference");
      add("ConditionalTextPreference");
      add("TextVariable");
      add("XMLTag");
      add("Layer");
      add("MasterSpread");
      add("Spread");
      add("Section");
      add("DocumentUser");
      add("CrossReferenceFormat");
      add("Index");
      add("XmlStory");
      add("Story");
      add("HyperlinkPageDestination");
      add("HyperlinkURLDestination");
      add("HyperlinkExternalPageDestination");
      add("HyperlinkPageItemSource");
      add("Hyperlink");
      add("XMLExportMap");
      add("XMLImportMap");
      add("Bookmark");
      add("PreflightProfile");
      add("DataMergeImagePlaceholder");
      add("DataMergeQrcodePlaceholder");
      add("HyphenationException");
      add("ParaStyleMapping");
      add("CharStyleMapping");
      add("TableStyleMapping");
      add("CellStyleMapping");
      add("IndexingSortOption");
      add("ColorGroup");
      add("ABullet");
      add("Assignment");
      add("Article");
    }
  });

  /**
   * Default sibling order, kept unless the processing-instruction check in getInsertReferenceNode
   * switches to IDML_CHILDREN_TAG.
   */
  private static final List<String> IDMS_CHILDREN_TAG = Collections.unmodifiableList(new ArrayList<String>() {
    {
      add("Color");
      add("Ink");
      add("MixedInkGroup");
      add("MixedInk");
      add("PastedSmoothShade");
      add("Tint");
      add("Swatch");
      add("Gradient");
      add("StrokeStyle");
      add("DashedStrokeStyle");
      add("DottedStrokeStyle");
      add("StripedStrokeStyle");
      add("FontFamily");
      add("CompositeFont");
      add("KinsokuTable");
      add("MojikumiTable");
      add("RootCharacterStyleGroup");
      add("NumberingList");
      add("RootParagraphStyleGroup");
      add("TOCStyle");
      add("RootCellStyleGroup");
      add("RootTableStyleGroup");
      add("NamedGrid");
      add("RootObjectStyleGroup");
      add("TrapPreset");
      add("MotionPreset");
      add("Condition");
      add("ConditionSet");
      add("DataMerge");
      add("DataMergeOption");
      add("LayoutAdjustmentPreference");
      add("EPubFixedLayoutExportPreference");
      add("HTMLFXLExportPreference");
      add("EPubExportPreference");
      add("HTMLExportPreference");
      add("XMLPreference");
      add("XMLImportPreference");
      add("XMLExportPreference");
      add("ExportForWebPreference");
      add("TransparencyPreference");
      add("TransparencyDefaultContainerObject");
      add("TextFramePreference");
      add("TextPreference");
      add("TextDefault");
      add("DictionaryPreference");
      add("StoryPreference");
      add("AnchoredObjectDefault");
      add("AnchoredObjectSetting");
      add("BaselineFrameGridOption");
      add("FootnoteOption");
      add("TextWrapPreference");
      add("DocumentPreference");
      add("GridPreference");
      add("GuidePreference");
      add("MarginPreference");
      add("PasteboardPreference");
      add("ViewPreference");
      add("LinkedStoryOption");
      add("LinkedPageItemOption");
      add("PrintPreference");
      add("PrintBookletOption");
      add("PrintBookletPrintPreference");
      add("TaggedPDFPreference");
      add("MetadataPacketPreference");
      add("IndexOptions");
      add("IndexHeaderSetting");
      add("PageItemDefault");
      add("FrameFittingOption");
      add("ButtonPreference");
      add("TinDocumentDataObject");
      add("WatermarkPreference");
      add("ConditionalTextPreference");
      add("LayoutGridDataInformation");
      add("StoryGridDataInformation");
      add("CjkGridPreference");
      add("MojikumiUiPreference");
      add("ChapterNumberPreference");
      add("TextVariable");
      add("XMLTag");
      add("Layer");
      add("MasterSpread");
      add("Spread");
      add("Section");
      add("DocumentUser");
      add("CrossReferenceFormat");
      add("Index");
      add("XmlStory");
      add("Story");
      add("HyperlinkPageDestination");
      add("HyperlinkURLDestination");
      add("HyperlinkExternalPageDestination");
      add("HyperlinkPageItemSource");
      add("Hyperlink");
      add("XMLExportMap");
      add("XMLImportMap");
      add("Bookmark");
      add("PreflightProfile");
      add("DataMergeImagePlaceholder");
      add("DataMergeQrcodePlaceholder");
      add("HyphenationException");
      add("ParaStyleMapping");
      add("CharStyleMapping");
      add("TableStyleMapping");
      add("CellStyleMapping");
      add("IndexingSortOption");
      add("ColorGroup");
      add("ABullet");
      add("Assignment");
      add("Article");
    }
  });

  /**
   * Returns the first node in pre-order for which cond matches, so a child is tested before its
   * descendants and those before the next sibling. Parent itself is never tested, and nodes of
   * every type, text included, reach cond. With deep false only direct children are examined. Null
   * when nothing matches.
   */
  public static Node findNode(Node parent, NodeCondition cond, boolean deep) {
    return _findNode(parent, cond, deep);
  }

  private static Node _findNode(Node parent, NodeCondition cond, boolean deep) {
    NodeList childNodes = parent.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);

      if (cond.isMatch(node)) {
        return node;

      } else {
        // Only non-matching children are descended into, and the first non-null result from a
        // subtree ends the whole search.
        if (deep) {
          Node resNd = _findNode(node, cond, deep);

          if (resNd != null) {
            return resNd;
          }
        }
      }
    }

    return null;
  }

  /**
   * Like the three-argument overload, but with parentContains, parent itself comes first in the
   * result when it matches.
   */
  public static List<Node> findNodeList(Node parent, NodeCondition cond, boolean deep, boolean parentContains) {
    // Parent is tested before any child is visited, so when it matches it sits at index 0.
    List<Node> ndList = new ArrayList<Node>();

    if (parentContains && cond.isMatch(parent)) {
      ndList.add(parent);
    }
    return _findNodeList(ndList, parent, cond, deep);
  }

  /**
   * Parent is never tested; the result holds only matching descendants, or direct children when
   * deep is false, possibly empty.
   */
  public static List<Node> findNodeList(Node parent, NodeCondition cond, boolean deep) {
    List<Node> ndList = new ArrayList<Node>();

    return _findNodeList(ndList, parent, cond, deep);
  }

  /**
   * Unlike _findNode, a matching node is still searched, so nested matches both appear, ancestor
   * first. Every level appends to the same ndList, and the returned list is that object.
   */
  private static List<Node> _findNodeList(List<Node> ndList, Node parent, NodeCondition cond, boolean deep) {
    NodeList childNodes = parent.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);

      if (cond.isMatch(node)) {
        ndList.add(node);
      }

      if (deep) {
        ndList = _findNodeList(ndList, node, cond, deep);
      }
    }
    return ndList;
  }

  /**
   * Applies the setter to parent, then in pre-order to every descendant of any node type. With
   * deep false, only parent is updated and its children are left alone.
   */
  public static void updateNodeAttribute(Node parent, NodeAttrSetter attrSetter, boolean deep) {
    attrSetter.updateAttr(parent);

    if (deep) {
      NodeList childNodes = parent.getChildNodes();

      // getChildNodes is a live DOM list, so children added or removed by the setter during the
      // walk change what this loop visits.
      for (int i = 0; i < childNodes.getLength(); i++) {
        Node node = childNodes.item(i);

        updateNodeAttribute(node, attrSetter, deep);
      }
    }
  }

  /**
   * parent의 바로 하위 element 중에서 name과 태그명이 일치하는 가장 첫번째 node를 리턴한다.
   *
   * @param parent parent
   * @param name tag name
   * @return matched node.
   */
  public static Node getChildByTagName(Node parent, String name) {
    NodeList childNodes = parent.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);

      // Matching uses the exact node name, so a prefixed name such as "x:Foo" is not found by
      // "Foo". Returns null when nothing matches.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        if (node.getNodeName().equals(name)) {
          return node;
        }
      }
    }
    return null;
  }

  /**
   * parent 하위의 element 중에서 태그명이 name과 일치하는 가장 첫번째 element를 리턴한다. 깊이 우선 탐색을 수행하므로 하위
   * 레벨의 desendant도 포함한다.
   *
   * @param parent parent
   * @param name tag name
   * @return matched node.
   */
  public static Node getFirstElementByTagName(Node parent, String name) {
    NodeList childNodes = parent.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);

      // Non-element children are skipped without descending. An element is searched only when its
      // own name does not match.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        if (node.getNodeName().equals(name)) {
          return node;

        } else {
          Node result = getFirstElementByTagName(node, name);

          if (result != null) {
            return result;
          }
        }
      }
    }
    return null;
  }

  /**
   * The new element is created by root's owner document, so it can be inserted directly. With a
   * null refNode, DOM insertBefore appends it as root's last child, which matches the null that
   * getInsertReferenceNode gives when there is no later sibling.
   */
  public static Node insertRootChild(Element root, String name, Node refNode) {
    Document doc = root.getOwnerDocument();
    Element newNode = doc.createElement(name);

    return root.insertBefore(newNode, refNode);
  }

  /**
   * Returns the first child of root that is either an element named later than name in the chosen
   * list or an xpacket processing instruction, whichever comes first; null means append.
   */
  public static Node getInsertReferenceNode(Element root, String name) {
    List<String> childrenTag = IDMS_CHILDREN_TAG;

    Document doc = root.getOwnerDocument();
    Node firstNd = doc.getFirstChild();

    // Only the document's very first node is inspected. If it is not a processing instruction, or
    // lacks type="document", the IDMS_CHILDREN_TAG order stays.
    if (firstNd.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {

      String value = firstNd.getNodeValue();

      if (value.contains("type=\"document\"")) {
        childrenTag = IDML_CHILDREN_TAG;
      }
    }

    // Example with the IDMS_CHILDREN_TAG order: "Tint" is at index 5, so the set holds "Swatch"
    // onward, and for root children Color, Swatch this returns Swatch. A name not in the list
    // gives -1, so every listed name counts as later.
    int index = childrenTag.indexOf(name);
    HashSet<String> set = new HashSet<String>();
    for (int i = index + 1; i < childrenTag.size(); i++) {
      set.add(childrenTag.get(i));
    }

    NodeList childNodes = root.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);

      // Elements whose names are not in the set, either unlisted or at or before name, are passed
      // over.
      if (node.getNodeType() == Node.ELEMENT_NODE && set.contains(node.getNodeName())) {
        return node;

      } else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
        ProcessingInstruction pi = (ProcessingInstruction) node;

        // An xpacket instruction stops the scan, so a new element lands before it even when no
        // later listed element comes first.
        if (pi.getTarget().equals("xpacket")) {
          return node;
        }
      }
    }
    return null;
  }
}
