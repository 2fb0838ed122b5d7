/*
 * Builds the DOM element for one anchored-object tag. parseTag first reads the options after ":="
 * into this instance's content type, link path, size and data map. createAnchoredObject then
 * builds a text frame, a nested template, or a graphic rectangle from those fields. setTags
 * finally applies the styling options through the attribute table. The fields are never reset, so
 * a later call on the same instance keeps any value its tag omits. Cycles and template failures
 * are recorded as messages in an ordered error set instead of being thrown.
 */
package net.dallefen.linkcubeformatter.tag;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.DataService;
import net.dallefen.linkcubeformatter.Formatter;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.IdmsTemplate;
import net.dallefen.linkcubeformatter.ObjectStyleManager;
import net.dallefen.linkcubeformatter.ReferentManager;
import net.dallefen.stringutils.StringReplacer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Anchored Object tag.
 */
public class AnchoredObject {
  /**
   * Maps each option name to the writer that sets that attribute on the frame; every attribute has
   * a short, a long English and a Japanese alias, each with an equal writer. Lookups are
   * case-sensitive, and names missing here, such as the content-type, link-path and size options,
   * are skipped by setTag.
   */
  private static final Map<String, CharacterAttr> tagToIdmsMap
    = Collections.unmodifiableMap(new HashMap<String, CharacterAttr>() {{
        put("ostyle", new AppliedObjectStyleAttr("AppliedObjectStyle"));
        put("ofc", new ObjectColorAttr("FillColor"));
        put("osc", new ObjectColorAttr("StrokeColor"));
        put("osgc", new ObjectColorAttr("GapColor"));
        put("oft", new ObjectDoubleAttr("FillTint"));
        put("oast", new ObjectDoubleAttr("StrokeTint"));
        put("osgt", new ObjectDoubleAttr("GapTint"));
        put("osw", new ObjectDoubleUnitAttr("StrokeWeight"));
        put("ost", new ObjectStrokeTypeAttr("StrokeType"));
        put("ofo", new ObjectBooleanAttr("OverprintFill"));
        put("oso", new ObjectBooleanAttr("OverprintStroke"));
        put("osgo", new ObjectBooleanAttr("OverprintGap"));
        put("otlc", new ObjectCornerAttr("TopLeftCornerOption"));
        put("otrc", new ObjectCornerAttr("TopRightCornerOption"));
        put("oblc", new ObjectCornerAttr("BottomLeftCornerOption"));
        put("obrc", new ObjectCornerAttr("BottomRightCornerOption"));
        // The all-corner entries give one writer the four corner attribute names as a single
        // comma-joined string.
        put("oac", new ObjectCornerAttr("TopLeftCornerOption,TopRightCornerOption,BottomLeftCornerOption,BottomRightCornerOption"));
        put("otlr", new ObjectDoubleUnitAttr("TopLeftCornerRadius"));
        put("otrr", new ObjectDoubleUnitAttr("TopRightCornerRadius"));
        put("oblr", new ObjectDoubleUnitAttr("BottomLeftCornerRadius"));
        put("obrr", new ObjectDoubleUnitAttr("BottomRightCornerRadius"));
        put("oar", new ObjectDoubleUnitAttr("TopLeftCornerRadius,TopRightCornerRadius,BottomLeftCornerRadius,BottomRightCornerRadius"));
        put("os", new ObjectScaleAttr("ItemTransform", false));
        put("ObjStyle", new AppliedObjectStyleAttr("AppliedObjectStyle"));
        put("oFillColor", new ObjectColorAttr("FillColor"));
        put("oStrokeColor", new ObjectColorAttr("StrokeColor"));
        put("oStrokeGapColor", new ObjectColorAttr("GapColor"));
        put("oFillTint", new ObjectDoubleAttr("FillTint"));
        put("oAttrStrokeTint", new ObjectDoubleAttr("StrokeTint"));
        put("oStrokeGapTint", new ObjectDoubleAttr("GapTint"));
        put("oStrokeWeight", new ObjectDoubleUnitAttr("StrokeWeight"));
        put("oStrokeType", new ObjectStrokeTypeAttr("StrokeType"));
        put("oFillOverprint", new ObjectBooleanAttr("OverprintFill"));
        put("oStrokeOverprint", new ObjectBooleanAttr("OverprintStroke"));
        put("oStrokeGapOverprint", new ObjectBooleanAttr("OverprintGap"));
        put("oTLCorner", new ObjectCornerAttr("TopLeftCornerOption"));
        put("oTRCorner", new ObjectCornerAttr("TopRightCornerOption"));
        put("oBLCorner", new ObjectCornerAttr("BottomLeftCornerOption"));
        put("oBRCorner", new ObjectCornerAttr("BottomRightCornerOption"));
        put("oAllCorner", new ObjectCornerAttr("TopLeftCornerOption,TopRightCornerOption,BottomLeftCornerOption,BottomRightCornerOption"));
        put("oTLRadius", new ObjectDoubleUnitAttr("TopLeftCornerRadius"));
        put("oTRRadius", new ObjectDoubleUnitAttr("TopRightCornerRadius"));
        put("oBLRadius", new ObjectDoubleUnitAttr("BottomLeftCornerRadius"));
        put("oBRRadius", new ObjectDoubleUnitAttr("BottomRightCornerRadius"));
        put("oAllRadius", new ObjectDoubleUnitAttr("TopLeftCornerRadius,TopRightCornerRadius,BottomLeftCornerRadius,BottomRightCornerRadius"));
        put("oScale", new ObjectScaleAttr("ItemTransform", false));
        put("オブジェクトスタイル", new AppliedObjectStyleAttr("AppliedObjectStyle"));
        put("オブジェクト塗りカラー", new ObjectColorAttr("FillColor"));
        put("オブジェクト線カラー", new ObjectColorAttr("StrokeColor"));
        put("オブジェクト線間隔のカラー", new ObjectColorAttr("GapColor"));
        put("オブジェクト塗り濃淡", new ObjectDoubleAttr("FillTint"));
        put("オブジェクト線濃淡", new ObjectDoubleAttr("StrokeTint"));
        put("オブジェクト線間隔の濃淡", new ObjectDoubleAttr("GapTint"));
        put("オブジェクト線線幅", new ObjectDoubleUnitAttr("StrokeWeight"));
        put("オブジェクト線タイプ", new ObjectStrokeTypeAttr("StrokeType"));
        put("オブジェクト塗りオーバープリント", new ObjectBooleanAttr("OverprintFill"));
        put("オブジェクト線オーバープリント", new ObjectBooleanAttr("OverprintStroke"));
        put("オブジェクト線間隔オーバープリント", new ObjectBooleanAttr("OverprintGap"));
        put("オブジェクト左上角のシェイプ", new ObjectCornerAttr("TopLeftCornerOption"));
        put("オブジェクト右上角のシェイプ", new ObjectCornerAttr("TopRightCornerOption"));
        put("オブジェクト左下角のシェイプ", new ObjectCornerAttr("BottomLeftCornerOption"));
        put("オブジェクト右下角のシェイプ", new ObjectCornerAttr("BottomRightCornerOption"));
        put("オブジェクト角のシェイプ", new ObjectCornerAttr("TopLeftCornerOption,TopRightCornerOption,BottomLeftCornerOption,BottomRightCornerOption"));
        put("オブジェクト左上角のサイズ", new ObjectDoubleUnitAttr("TopLeftCornerRadius"));
        put("オブジェクト右上角のサイズ", new ObjectDoubleUnitAttr("TopRightCornerRadius"));
        put("オブジェクト左下角のサイズ", new ObjectDoubleUnitAttr("BottomLeftCornerRadius"));
        put("オブジェクト右下角のサイズ", new ObjectDoubleUnitAttr("BottomRightCornerRadius"));
        put("オブジェクト角のサイズ", new ObjectDoubleUnitAttr("TopLeftCornerRadius,TopRightCornerRadius,BottomLeftCornerRadius,BottomRightCornerRadius"));
        // Only this Japanese scale alias passes true to ObjectScaleAttr; its short and long
        // English forms pass false.
        put("拡大/縮小", new ObjectScaleAttr("ItemTransform", true));
    }});

  /**
   * Millimetres in one point (25.4 / 72); parseTag divides sizes by it to get points.
   */
  private static final double ONE_PT = 0.35277777777777775;

  /** コンテントタイプ */
  private String type = "Graphic";

  /** リンクパス */
  private String src = "";

  /** 幅(pt) */
  private double width = 9.212598425196852;

  /** 高さ(pt) */
  private double height = 9.212598425196852;

  /** アンカー付きオブジェクト内で使われるデータマップ */
  private final Map<String, String> aobjDataMap = new HashMap<>();

  /**
   * Keeps messages in insertion order and drops repeats; it is never cleared, so it gathers
   * messages from every call on this instance.
   */
  private final Set<String> errors = new LinkedHashSet<>();

  /**
   * コンストラクタ
   */
  public AnchoredObject() {
  }

  /**
   * アンカー付きオブジェクトを作成します。
   * @param idmsDoc ドキュメント
   * @param tag アンカ付きオブジェクトタグ
   * @param verticalStory 縦組みストーリーの場合真
   * @param dataMap データマップ
   * @param serviceMap データサービスマップ
   * @return エラーで終了した場合nullを返します。
   */
  public Element createAnchoredObject(IdmsDocument idmsDoc, String tag,
      boolean verticalStory, Map<String, String> dataMap, DataService serviceMap) {
    // An empty option list yields no element and adds no error message.
    if (tag.equals("<aobj:>") || tag.equals("<AnchoredObj:>") || tag.equals("<アンカー付オブジェクト:>"))
      return null;

    ReferentManager refMgr = idmsDoc.getReferentManager();
    Document doc = idmsDoc.getDocument();
    ObjectStyleManager objStyleMgr = refMgr.getObjectStyleManager();
    // The [None] object style is ensured before parsing, so it exists in the document even if this
    // call later returns null.
    Element styNoneNd = objStyleMgr.get("$ID/[None]");
    if (styNoneNd == null)
      styNoneNd = objStyleMgr.createStyle("$ID/[None]");
    // Matrix prefix without translation; vertical stories get a quarter-turn rotation instead of
    // the identity.
    String tf = "1 0 0 1 ";
    if (verticalStory)
      tf = "0 -1 1 0 ";
    // parseTag fails only when the tag has no ":="; nothing is built then.
    if (!parseTag(tag, verticalStory))
      return null;
    // The frame is translated by half its width and minus half its height: with width 20 and
    // height 10, a horizontal story gets ItemTransform "1 0 0 1 10.0 -5.0".
    String w = String.valueOf(width / 2.0);
    String h = String.valueOf(height / -2.0);

    Element rectNd = null;
    // Only the exact type "Text" (or テキスト, mapped in parseTag) gives a text frame; any other
    // value, including the default, falls through to the link-path checks.
    if (type.equals("Text")) {
      rectNd = doc.createElement("TextFrame");
      rectNd.setAttribute("Self", refMgr.nextSelf());
      rectNd.setAttribute("ItemTransform", tf + w + " " + h);
      Node propNd = rectNd.appendChild(doc.createElement("Properties"));
      propNd.appendChild(createRectPath(doc, width, height));
    } else if (src.toLowerCase().endsWith(".idms")) {
      src = StringReplacer.replaceDakuhan(src);
      Path idmsFile = Paths.get(serviceMap.getTemplateFolder().toString(), src);
      // A template already in the chain would be formatted again without end, so the cycle is
      // reported as the chain plus this file, and rectNd stays null.
      if (idmsDoc.containsCycleTemplate(idmsFile)) {
        String s = idmsDoc.toCycleTemplateString() + "→" + idmsFile.getFileName();
        errors.add(s + " ファイル参照が循環しています。");
      } else {
        List<Path> cycleTemplateFiles = idmsDoc.getCycleTemplateFiles();
        cycleTemplateFiles.add(idmsFile);
        Map<String, String> newDataMap;
        // Options starting with @ override the caller's values of the same name for the nested
        // template only; with none, the caller's map is passed as is.
        if (aobjDataMap.isEmpty())
          newDataMap = dataMap;
        else {
          newDataMap = new HashMap<>(dataMap);
          newDataMap.putAll(aobjDataMap);
        }
        try {
          // The template is looked up by file name alone, so folders in the link path take no part
          // in the lookup. The found file joins the chain last, so the template loads it.
          idmsFile = serviceMap.getTemplateFile(idmsFile.getFileName().toString());
          cycleTemplateFiles.add(idmsFile);
          IdmsTemplate template = new IdmsTemplate(cycleTemplateFiles);
          IdmsDocument partsDoc = Formatter.format(template, newDataMap, serviceMap);
          // The nested run's messages join this object's set, and its content is grouped before
          // being imported as the returned element.
          errors.addAll(partsDoc.getErrorSet());
          partsDoc.doGroup();
          rectNd = idmsDoc.importAnchorParts(partsDoc);
        } catch(SAXException ex) {
          errors.add(idmsFile.getFileName() + " が不正です。");
        } catch(IOException ex) {
          errors.add(idmsFile.getFileName() + " が見つからないか、読み込みに失敗しました。");
        }
      }
    } else {
      // Default branch: a graphic rectangle, which stays empty when no link path was given.
      rectNd = doc.createElement("Rectangle");
      rectNd.setAttribute("Self", refMgr.nextSelf());
      rectNd.setAttribute("ContentType", "GraphicType");
      rectNd.setAttribute("ItemTransform", tf + w + " " + h);
      Node propNd = rectNd.appendChild(doc.createElement("Properties"));
      propNd.appendChild(createRectPath(doc, width, height));
      if (!src.equals("")) {
        // An extension in none of the lists gives "" and, like an image, gets an Image element.
        String resType = getResourceDataType(src);
        Element resourceNd;
        if (!resType.equals("Sound") && !resType.equals("Movie")) {
          resourceNd = doc.createElement("Image");
          w = String.valueOf(width / 2.0);
          h = String.valueOf(height / -2.0);
        } else {
          resourceNd = doc.createElement(resType);
          w = String.valueOf(width / 2.0);
          h = String.valueOf(0);
        }
        resourceNd.setAttribute("Self", refMgr.nextSelf());
        // With width 20 and height 10, an image gets "1 0 0 1 -10.0 -5.0" and a sound or movie
        // gets "1 0 0 1 -10.0 0".
        resourceNd.setAttribute("ItemTransform", "1 0 0 1 -" + w + " " + h);
        Element linkNd = doc.createElement("Link");
        linkNd.setAttribute("Self", refMgr.nextSelf());
        // The link holds the file: URI that parseTag encoded.
        linkNd.setAttribute("LinkResourceURI", src);
        rectNd.appendChild(resourceNd);
        resourceNd.appendChild(linkNd);
      }
    }
    // Styling options are applied last, to whichever element was built or imported; on every error
    // path rectNd is null and they are skipped.
    if (rectNd != null)
      setTags(idmsDoc, rectNd, tag);

    return rectNd;
  }

  /**
   * @return エラーメッセージを取得します。
   */
  public Set<String> getErrorSet() {
    // Returns the live set, so the caller sees later additions and can change it.
    return errors;
  }

  private boolean isTag(String txt) {
    int len = txt.length();
    // A candidate counts only with at least five characters, angle brackets at both ends and a
    // colon: "<a:b>" passes, "<a:>" does not.
    return 4 < len && txt.charAt(0) == '<' && txt.charAt(len - 1) == '>' && txt.contains(":");
  }

  private void setTag(IdmsDocument idmsDoc, Element rectNd, String tag) {
    // The name runs from after '<' to the first colon, and the value from after that colon to the
    // closing '>', so a value may contain colons; "<osw:0.5>" gives name osw and value 0.5.
    int index = tag.indexOf(":");
    String tagName = tag.substring(1, index);
    CharacterAttr idmsAttr = tagToIdmsMap.get(tagName);
    if (idmsAttr != null) {
      String value = tag.substring(index + 1, tag.length() - 1);
      idmsAttr.buildDom(idmsDoc, rectNd, value);
    }
  }

  private void setTags(IdmsDocument idmsDoc, Element rectNd, String tag) {
    // Relies on ":=" being present, which parseTag checked earlier in the same call; the final
    // character, the closing '>', is cut off.
    int index = tag.indexOf(":=");
    String tagStr = tag.substring(index + 2, tag.length() - 1);
    TagTextTokenizer tt = new TagTextTokenizer(tagStr);
    while (tt.hasNext()) {
      String tagOpt = tt.next(); // タグ候補
      if (isTag(tagOpt))
        setTag(idmsDoc, rectNd, tagOpt);
    }
  }

  private boolean parseTag(String tag, boolean verticalStory) {
    // Fills the instance fields from the options; unknown names are ignored, and fields for
    // options not given keep their current values.
    int index = tag.indexOf(":=");
    if (index == -1)
      return false;

    String tagStr = tag.substring(index + 2, tag.length() - 1);
    TagTextTokenizer tt = new TagTextTokenizer(tagStr);
    while (tt.hasNext()) {
      String tagOpt = tt.next(); // タグ候補
      // Unlike setTags, tokens are not checked for brackets: the first and last characters are
      // simply dropped, and a token whose colon is absent or at index 0 is skipped.
      int sep = tagOpt.indexOf(":");
      if (0 < sep) {
        String name = tagOpt.substring(1, sep);
        String value = tagOpt.substring(sep + 1, tagOpt.length() - 1);
        if (name.equals("oct") || name.equals("oContentType") || name.equals("アンカー付オブジェクト内容")) {
          if (value.equals("テキスト"))
            value = "Text";
          type = value;
        } else if (name.equals("olp") || name.equals("oLinkPath") || name.equals("アンカー付オブジェクトリンクパス")) {
          // The first replace turns each doubled backslash into '/', and the second drops any
          // single backslash left, so a\\b.png gives a/b.png and a\_b gives a_b.
          String path = value.replace("\\\\", "/").replace("\\", "");
          if (!path.toLowerCase().endsWith(".idms")) {
            try {
              // Non-idms paths become file: URIs. URLEncoder writes spaces as "+" and "/" as
              // "%2F"; they become "%20" and "/" again, so "img/a b.png" becomes
              // "file:img/a%20b.png". The extension survives for getResourceDataType. UTF-8 is
              // always supported, so the catch never runs.
              path = "file:" + URLEncoder.encode(path, "UTF-8").replace("+", "%20").replace("%2F", "/");
            } catch(UnsupportedEncodingException ex) { }
          }
          src = path;
        } else if (name.equals("osz") || name.equals("oSize") || name.equals("アンカー付オブジェクトサイズ")) {
          // A size without a comma is ignored, and so is an unparsable number; if only the second
          // number fails, the first has already been stored.
          int cIndex = value.indexOf(",");
          if (-1 < cIndex) {
            try {
              // In vertical stories the first number is the height: "10,20" in mm gives width ≈
              // 28.35 pt and height ≈ 56.69 pt horizontally, and the reverse vertically.
              if (verticalStory) {
                height = Double.parseDouble(value.substring(0, cIndex)) / ONE_PT;
                width = Double.parseDouble(value.substring(cIndex + 1)) / ONE_PT;
              } else {
                width = Double.parseDouble(value.substring(0, cIndex)) / ONE_PT;
                height = Double.parseDouble(value.substring(cIndex + 1)) / ONE_PT;
              }
            } catch(NumberFormatException e) { }
          }
        } else if (name.startsWith("@")) {
          // The name is stored without its @, and a later entry with the same name replaces an
          // earlier one; the map feeds only a nested template.
          aobjDataMap.put(name.substring(1), value);
        }
      }
    }
    return true;
  }

  /**
   * Builds a closed four-point path centred on the origin; each point's direction handles equal
   * its anchor, so the edges are straight. With width 20 and height 10 the points are "-10.0
   * -5.0", "-10.0 5.0", "10.0 5.0" and "10.0 -5.0".
   */
  private Element createRectPath(Document doc, double width, double height) {
    Element pgeoNd = doc.createElement("PathGeometry");
    Element geoTypeNd = doc.createElement("GeometryPathType");
    geoTypeNd.setAttribute("PathOpen", "false");
    pgeoNd.appendChild(geoTypeNd);
    Node ppArrayNd = geoTypeNd.appendChild(doc.createElement("PathPointArray"));
    String w1 = String.valueOf(width / 2.0);
    String h1 = String.valueOf(height / 2.0);
    ppArrayNd.appendChild(createPathPointType(doc, "-" + w1 + " -" + h1));
    ppArrayNd.appendChild(createPathPointType(doc, "-" + w1 + " " + h1));
    ppArrayNd.appendChild(createPathPointType(doc, w1 + " " + h1));
    ppArrayNd.appendChild(createPathPointType(doc, w1 + " -" + h1));
    return pgeoNd;
  }

  private Element createPathPointType(Document doc, String value) {
    Element ppNd = doc.createElement("PathPointType");
    ppNd.setAttribute("Anchor", value);
    ppNd.setAttribute("LeftDirection", value);
    ppNd.setAttribute("RightDirection", value);
    return ppNd;
  }

  /**
   * Compares the lowercase extension and checks the image list first, then movie, then sound, so
   * the first list that matches decides the type.
   */
  private String getResourceDataType(String path) {
    String lc = path.toLowerCase();
    if (lc.endsWith(".tiff") || lc.endsWith(".tif") || lc.endsWith(".gif") ||
        lc.endsWith(".jpg") || lc.endsWith(".jpeg") || lc.endsWith(".bmp") ||
        lc.endsWith(".eps") || lc.endsWith(".dcs") || lc.endsWith(".pict") ||
        lc.endsWith(".pct") || lc.endsWith(".wmf") || lc.endsWith(".emf") ||
        lc.endsWith(".pcx") || lc.endsWith(".png") || lc.endsWith(".sct") ||
        lc.endsWith(".swf") ||
        lc.endsWith(".ai") || lc.endsWith(".psd") || lc.endsWith(".pdf") ||
        lc.endsWith(".indd")) {
      return "Image";
    } else if (lc.endsWith(".f4v") || lc.endsWith(".mp4") || lc.endsWith(".flv") ||
        lc.endsWith(".swf") || lc.endsWith(".mpg") ||
        lc.endsWith(".m15") || lc.endsWith(".m1v") || lc.endsWith(".m64") ||
        lc.endsWith(".mpm") || lc.endsWith(".mpv") || lc.endsWith(".m1s") ||
        lc.endsWith(".m75") || lc.endsWith(".mpeg") || lc.endsWith(".avi") ||
        lc.endsWith(".mov") || lc.endsWith(".au")) {
      return "Movie";
    } else if (lc.endsWith(".m1a") || lc.endsWith(".mp2") || lc.endsWith(".mpa") ||
        lc.endsWith(".mp3") || lc.endsWith(".wav") || lc.endsWith(".wave") ||
        lc.endsWith(".aif") || lc.endsWith(".aiff")) {
      return "Sound";
    }
    return "";
  }
}
