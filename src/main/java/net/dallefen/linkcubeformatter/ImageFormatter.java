/*
 * Fills shape nodes of an IDMS DOM with the value of one data item, either by pointing an image or
 * media resource at a file or by placing a separately formatted parts document. format converts
 * the item's text through its ItemService and sends values ending in .idms, in any letter case, to
 * formatParts and everything else to formatImage. formatParts checks the document's template chain
 * for loops, formats the parts template through Formatter.format and returns that document's
 * errors. formatImage strips hyperlink tags from the value, builds one encoded URI and then
 * updates, creates or removes the resource and Link nodes under every shape in list.
 */
package net.dallefen.linkcubeformatter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.tag.Hyperlink;
import net.dallefen.linkcubeformatter.tag.HyperlinkDestination;
import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.linkcubeformatter.tag.TagTextTokenizer;
import net.dallefen.linkcubeformatter.util.RootChildren;
import net.dallefen.stringutils.StringReplacer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 画像の差込、削除、ハイパーリンク付与
 */
public class ImageFormatter implements NodeFormatter {
    
    // 空のエラーセット
    private static final Set<String> NO_ERROR_TAGSET = new LinkedHashSet<String>();

    @Override
    public Set<String> format(IdmsDocument idmsDoc, ArrayList<Node> list, String itemName, Map<String, String> dataMap, DataService serviceMap) {
        // Conversion runs before the dispatch, so the .idms test sees the converted text rather
        // than the raw map value.
        String data = dataMap.get(itemName);
        ItemService itemService = serviceMap.getByName(itemName);
        data = itemService.convertText(data, dataMap, serviceMap);        
        // Lower-casing makes the test case-insensitive, so both parts.idms and Parts.IDMS go to
        // formatParts; an empty value does not match and goes to formatImage.
        if (data.toLowerCase().endsWith(".idms")) {
            // idmsファイルの場合
            return formatParts(idmsDoc, list, data, itemService, dataMap, serviceMap);
        }
        formatImage(idmsDoc, list, data, itemService);     
        return NO_ERROR_TAGSET;
    }
    

    @Override
    public String getType() {
        return "Object";
    }

    /**
     * 画像を部品idmsに切り替え
     * @param idmsDoc idmsDocument
     * @param list shape node list
     * @param data data
     * @param itemService item service
     */
    private Set<String> formatParts(IdmsDocument idmsDoc, ArrayList<Node> list, 
            String data, ItemService itemService, Map<String, String> dataMap, DataService dataSv) {
        if(data.equals("")) {
            // idms置換なしの場合
            for(int i = 0; i < list.size(); ++i) {
                Node shapeNd = list.get(i);
                if (itemService.isFrameRemoveByNoImage()) {
                    // 画像が空の時、枠を削除する
                    Node parentNd = shapeNd.getParentNode();
                    if (parentNd != null) {
                        parentNd.removeChild(shapeNd);
                        if(Group.isEmptyGroupNode(parentNd)) {
                            Node ppNd = parentNd.getParentNode();
                            if(ppNd != null) ppNd.removeChild(parentNd);
                        }
                    }
                }
            }
            return NO_ERROR_TAGSET; // エラー無し
        }
        // The value passes through StringReplacer.replaceDakuhan before it is joined to the
        // template folder, so both the path and the loop check use the replaced text.
        data = StringReplacer.replaceDakuhan(data);
        Path idmsFile = Paths.get(dataSv.getTemplateFolder().toString(), data);
        // A file already in this document's template chain would be nested inside itself, so an
        // error naming the chain plus the new file is returned and nothing is placed.
        if(idmsDoc.containsCycleTemplate(idmsFile)) {
            String s = idmsDoc.toCycleTemplateString() + "→" + idmsFile.getFileName();
            Set<String> err = new LinkedHashSet<String>();
            err.add(s + " ファイル参照が循環しています。");
            return err;
        } else {
            // The list returned by getCycleTemplateFiles is itself modified by the adds below and
            // is then given to IdmsTemplate.
            List<Path> cycleTemplateFiles = idmsDoc.getCycleTemplateFiles();
            cycleTemplateFiles.add(idmsFile);
            try {
                // Only the file name is passed on. The resolved file joins the chain last, so the
                // template loads it, and from here the error messages show its name.
                idmsFile = dataSv.getTemplateFile(idmsFile.getFileName().toString());
                cycleTemplateFiles.add(idmsFile);
                IdmsTemplate template = new IdmsTemplate(cycleTemplateFiles);
                // The parts template is formatted with the same data map and service as this
                // document, and its error set becomes this call's result.
                IdmsDocument partsDoc = Formatter.format(template, dataMap, dataSv);
                for(int i = 0; i < list.size(); ++i) {
                    Node shapeNd = list.get(i);
                    idmsDoc.placeParts(shapeNd, partsDoc);
                }
                return partsDoc.getErrorSet();
            } catch (SAXException ex) {
                Set<String> err = new LinkedHashSet<String>();
                err.add(idmsFile.getFileName()+" が不正なファイルです。");
                return err;
            } catch (IOException ex) {
                Set<String> err = new LinkedHashSet<String>();
                err.add(idmsFile.getFileName()+" が見つからないか、読み込みに失敗しました。");
                return err;
            }
        }
    }

    /**
     * 画像ノードを更新する
     *
     * @param idmsDoc idmsDocument
     * @param list shape node list
     * @param data data value
     * @param itemService item service
     */
    private void formatImage(IdmsDocument idmsDoc, ArrayList<Node> list, String data, ItemService itemService) {
        data = StringReplacer.replaceDakuhan(data);
        // Tags are only processed when there is at least one shape, and hyperlinks attach to the
        // first shape only; with an empty list data keeps its tags, but the later loop then has no
        // shape to update.
        if(!list.isEmpty()) {
            Element shapeNd = (Element)list.get(0);
            TagTextTokenizer tt = new TagTextTokenizer(data);
            while(tt.hasNext()) {
                String txRange = tt.next();
                if(TagTextContent.isHyperlinkTag(txRange)) {
                    Hyperlink hpl = new Hyperlink();
                    hpl.createHyperlink(idmsDoc, txRange, shapeNd);
                } else if(TagTextContent.isHyperlinkDestTag(txRange)) {
                    HyperlinkDestination hplDest = new HyperlinkDestination();
                    hplDest.createHyperlinkDestination(idmsDoc, txRange, null);
                } else {
                    // A token that is neither kind of tag replaces data, so after the loop data
                    // holds the last plain-text token; with no such token it keeps the whole
                    // original string.
                    data = txRange;
                }
            }
        }
        // Backslashes become slashes, so a backslash path is treated as a folder path by the slash
        // check below.
        String data1 = data.replace("\\", "/");

        // URLをエンコード
        String urlPath = "";
        try {
            // URLEncoder also encodes "/", which is put back so the folders stay URI segments.
            // Example: "img\my pic.jpg" becomes "img/my pic.jpg", then "img%2Fmy+pic.jpg", then
            // "img/my%20pic.jpg", and finally "file:img/my%20pic.jpg". A literal "+" in the input
            // is encoded as "%2B" first, so the replace only touches spaces.
            urlPath = URLEncoder.encode(data1, "UTF-8");
            urlPath = urlPath.replace("+", "%20").replace("%2F", "/");
        } catch (UnsupportedEncodingException ex) {
        }
 
        // スラッシュを含むときは "file:" で始まるファイル・パスにする
        if(data1.contains("/")) {
            // Example: "photo" has no slash and stays a bare name, later joined to the current
            // link's folder; "img/photo.jpg" becomes "file:img/photo.jpg" and replaces the whole
            // URI.
            urlPath = "file:" + urlPath;
        }

        // The type comes from the unencoded path's extension and decides both the element name of
        // a new resource node and how the link URI is rebuilt.
        String resType = getResourceDataType(data1);
        for(int i = 0; i < list.size(); ++i) {
            Node shapeNd = list.get(i);
            Element resourceNd = (Element)getImageOrMediaNode(shapeNd);
            if(resourceNd == null) {
                // イメージノードがなければ作成する
                Rectangle2D bounds = PageItem.getBounds((Element)shapeNd, new AffineTransform());
                StringBuilder sb = new StringBuilder();
                sb.append("1 0 0 1 ");
                double minX = bounds.getMinX();
                double minY = bounds.getMinY();
                if(resType.equals("Sound") || resType.equals("Movie")) {
                    // SOUND/MOVIEの場合、フレームの中心座標指定とする
                    minX = minX + bounds.getWidth()/2;
                    minY = minY + bounds.getHeight()/2;
                }
                sb.append(minX);
                sb.append(" ");
                sb.append(minY);
                String tr = new String(sb);

                ReferentManager refMgr = idmsDoc.getReferentManager();
                Document doc = shapeNd.getOwnerDocument();
                // リソースタイプに応じたノードを作成する（不明な場合は Image）
                if(!resType.equals("")) {
                    resourceNd = doc.createElement(resType);
                } else {
                    resourceNd = doc.createElement("Image");
                }
                resourceNd.setAttribute("Self", refMgr.nextSelf());
                resourceNd.setAttribute("ItemTransform", tr);
                shapeNd.appendChild(resourceNd);

                Element linkNd = doc.createElement("Link");
                linkNd.setAttribute("Self", refMgr.nextSelf());
                resourceNd.appendChild(linkNd);
            } 
            // A found resource node may lack a Link; only its direct children are searched for
            // one.
            Element linkNd = (Element)getLinkNode(resourceNd);
            if(linkNd == null) {
                // 埋め込み画像などリンクノードがなければ作成する
                linkNd = shapeNd.getOwnerDocument().createElement("Link");
                linkNd.setAttribute("Self", idmsDoc.getReferentManager().nextSelf());
                resourceNd.appendChild(linkNd);
            }
                
            // A value with a slash sets the whole URI as given; otherwise an empty value removes
            // the resource node and a bare name keeps the folder of the current URI.
            if(urlPath.startsWith("file:")) {
                linkNd.setAttribute("LinkResourceURI", urlPath);
            } else {
                if(urlPath.equals("")) {
                    // 画像ファイルが空の場合、画像ノードを削除する
                    resourceNd.getParentNode().removeChild(resourceNd); // 画像ノードの削除
                    if(itemService.isFrameRemoveByNoImage()) {
                        // 画像が空の時、枠を削除する
                        Node parentNd = shapeNd.getParentNode();
                        if (parentNd != null) {
                            parentNd.removeChild(shapeNd);
                            // Only one level is checked: if Group.isEmptyGroupNode reports the
                            // parent as empty after the shape is removed, that parent is removed
                            // from its own parent as well.
                            if(Group.isEmptyGroupNode(parentNd)) {
                                Node ppNd = parentNd.getParentNode();
                                if(ppNd != null) ppNd.removeChild(parentNd);
                            }
                        }
                    }
                } else {
                    String resUri = linkNd.getAttribute("LinkResourceURI");
                    // Keeps everything up to and including the last slash. Example:
                    // "file:/a/b/old.jpg" gives "file:/a/b/"; a new Link has no URI, getAttribute
                    // returns "", lastIndexOf gives -1 and the substring is "".
                    String folderPath = resUri.substring(0, resUri.lastIndexOf("/") + 1);
                    if(folderPath.equals("")) {
                        // 相対指定の場合、プロトコルは file:
                        folderPath = "file:";
                    }
                    if (!resType.equals("")) {
                        linkNd.setAttribute("LinkResourceURI", folderPath + urlPath);
                    } else {
                        // Without a known extension in the new value, the old one is kept.
                        // Example: folder "file:/a/b/", value "photo1" and old URI ending ".jpg"
                        // give "file:/a/b/photo1.jpg".
                        String orgResType = getResourceDataType(resUri);
                        if (!orgResType.equals("")) { //元の拡張子を引き継ぐ場合
                            // A non-empty type means resUri ends with a listed extension, so
                            // lastIndexOf finds a dot and the substring cannot fail.
                            String extStr = resUri.substring(resUri.lastIndexOf("."));

                            linkNd.setAttribute("LinkResourceURI", folderPath + urlPath + extStr);

                        } else { //通常の画像置換の場合
                            linkNd.setAttribute("LinkResourceURI", folderPath + urlPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * グラフィックのリソースタイプを取得する
     * @param path リソースのパス
     * @return グラフィックのリソースのタグ名
     */
    private String getResourceDataType(String path) {
        // Only the lower-cased suffix is tested, with the groups checked in order Image, Movie,
        // Sound; a path with no listed extension returns "", which callers treat as an unknown
        // type.
        String lc = path.toLowerCase();
        if(lc.endsWith(".tiff") || lc.endsWith(".tif") || lc.endsWith(".gif") || lc.endsWith(".jpg") 
                || lc.endsWith(".jpeg") || lc.endsWith(".bmp") || lc.endsWith(".eps") || lc.endsWith(".dcs") 
                || lc.endsWith(".pict") || lc.endsWith(".pct") || lc.endsWith(".wmf") || lc.endsWith(".emf") 
                || lc.endsWith(".pcx") || lc.endsWith(".png") || lc.endsWith(".sct") || lc.endsWith(".swf") 
                || lc.endsWith(".ai") || lc.endsWith(".psd") || lc.endsWith(".pdf") || lc.endsWith(".indd")) {
                return "Image";
        } else if(lc.endsWith(".f4v") || lc.endsWith(".mp4") || lc.endsWith(".flv") || lc.endsWith(".swf") || lc.endsWith(".mpg") 
                || lc.endsWith(".m15") || lc.endsWith(".m1v") || lc.endsWith(".m64") || lc.endsWith(".mpm") || lc.endsWith(".mpv") 
                || lc.endsWith(".m1s") || lc.endsWith(".m75") || lc.endsWith(".mpeg") || lc.endsWith(".avi") || lc.endsWith(".mov") 
                || lc.endsWith(".au")) {
            return "Movie";
        } else if(lc.endsWith(".m1a") || lc.endsWith(".mp2") || lc.endsWith(".mpa") || lc.endsWith(".mp3") || lc.endsWith(".wav")
                || lc.endsWith(".wave") || lc.endsWith(".aif") || lc.endsWith(".aiff")) {
            return "Sound";
        } else {
            return "";
        }
    }
    /**
     * コンテントノードを取得する
     * @param shapeNd node
     * @return the image node, or null if not found
     */
    private Node getImageOrMediaNode(Node shapeNd) {
        // Delegates the search to RootChildren.findNode with a condition that accepts only element
        // nodes whose names pass isImage or isMedia.
        return RootChildren.findNode(shapeNd, new NodeCondition() {
            public boolean isMatch(Node node) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String ndName = node.getNodeName();
                    return isImage(ndName) || isMedia(ndName);
                }
                return false;
            }
        }, true);
    }

    /**
     * リンクノードを取得する
     * @param shapeNd resource node
     * @return the Link node, or null if not found
     */
    private Node getLinkNode(Node shapeNd) {
        // Returns the first direct child element named Link; deeper descendants are not searched.
        NodeList childNodes = shapeNd.getChildNodes();
        for(int i = 0; i < childNodes.getLength(); ++i) {
            Node nd = childNodes.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("Link")) {
                return nd;
            }
        }
        return null;
    }

    /**
     * 画像ノードか判定する
     * @param name node name
     * @return true if image node
     */
    private boolean isImage(String name) {
        return name.equals("Graphic") || name.equals("EPS") 
                || name.equals("PDF") || name.equals("Image") 
                || name.equals("ImportedPage") || name.equals("WMF") 
                || name.equals("PICT");
    }

    /**
     * メディアノードか判定する
     * 
     * @param name node name
     * @return true if media node
     */
    private boolean isMedia(String name) {
        return name.equals("Movie") || name.equals("Sound");
    }

}
