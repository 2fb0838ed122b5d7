/*
 * Keeps cross-reference format elements by name for one document and creates missing ones on
 * demand. createCrossRefFormat passes the requested name through StringUtil.removeEscYen and looks
 * the result up. If nothing is found, it builds a CrossReferenceFormat element whose BuildingBlock
 * children follow a fixed layout chosen by that name. The new element is inserted under the root
 * before a reference node found once, then registered. put lets callers seed the map with existing
 * formats so that they are reused instead of created again.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;

import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CrossReferenceFormatManager {
    private final Document doc;
    /**
     * put, get and containsName use names as given, without removeEscYen, so seeded entries must
     * use the processed form for createCrossRefFormat to find them.
     */
    private final HashMap<String,Element> crossRefFormatMap = new HashMap<>();
    /**
     * Insertion point for new formats. Because it stays fixed, each new format lands just before
     * it and so after the formats created earlier.
     */
    private Node insertRefNode;
    /**
     * Source of generated Self ids xref0, xref1 and so on. It advances only when an element is
     * actually created, so looking up an existing name uses no id.
     */
    private int selfCount ;

    public CrossReferenceFormatManager(Document doc) {
        this.doc = doc;
    }
    
    public Element put(String name, Element crossRefFormatNd){
        return crossRefFormatMap.put(name, crossRefFormatNd);
    }
    
    public Element get(String name){
        return crossRefFormatMap.get(name);
    }
    
    public boolean containsName(String name){
        return crossRefFormatMap.containsKey(name);
    }
    
    public Element createCrossRefFormat(String name){
        // Resolved once on first use; later changes to the root's children do not move the
        // insertion point.
        if (insertRefNode == null) {
            Element rootNd = doc.getDocumentElement();
            insertRefNode = RootChildren.getInsertReferenceNode(rootNd, "CrossReferenceFormat");
        }
        String sName = StringUtil.removeEscYen(name);
        Element crossRefFormatNd = get(sName);
        
        if (crossRefFormatNd == null){
            // Block ids extend the format id with a position suffix. The third block of format
            // xref2 is xref2BuildingBlock2.
            String xrefSelf = "xref" + selfCount;
            crossRefFormatNd = doc.createElement("CrossReferenceFormat");
            crossRefFormatNd.setAttribute("Self", xrefSelf);
            crossRefFormatNd.setAttribute("Name", sName);
            crossRefFormatNd.setAttribute("AppliedCharacterStyle", "n");

            // Each recognised name maps to a fixed sequence of predefined blocks and literal text
            // blocks. The block numbering restarts at 0 for each format.
            if (sName.equals("段落全体とページ番号")){
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "PageNumberBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock1", " ページの「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock2", "FullParagraphBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock3", "」"));

            } else if (sName.equals("段落全体")) {
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock0", "「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock1", "FullParagraphBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock2", "」"));

            } else if (sName.equals("段落テキストとページ番号")) {
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "PageNumberBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock1", " ページの「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock2", "ParagraphTextBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock3", "」"));

            } else if (sName.equals("段落テキスト")) {
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock0", "「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock1", "ParagraphTextBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock2", "」"));

            } else if (sName.equals("段落番号とページ番号")) {
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "PageNumberBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock1", " ページの "));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock2", "ParagraphNumberBuildingBlock"));

            } else if (sName.equals("段落番号")) {
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "ParagraphNumberBuildingBlock"));
                
            } else if (sName.equals("テキストアンカー名とページ番号")) {
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "PageNumberBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock1", " ページの「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock2", "BookmarkNameBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock3", "」"));

            } else if (sName.equals("テキストアンカー名")) {
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock0", "「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock1", "BookmarkNameBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock2", "」"));

            } else if (sName.equals("ページ番号")) {
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "PageNumberBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock1", " ページ"));
            
            } else {
                // An unrecognised name gets the same four blocks as the first branch (page number,
                // text, full paragraph, text) but keeps its own Name attribute.
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock0", "PageNumberBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock1", " ページの「"));
                crossRefFormatNd.appendChild(
                        createBuildingBlock(xrefSelf + "BuildingBlock2", "FullParagraphBuildingBlock"));
                crossRefFormatNd.appendChild(
                        createCustomStringBuildingBlock(xrefSelf + "BuildingBlock3", "」"));
            }

            // If the reference node is null, DOM insertBefore appends to the end of the root.
            doc.getDocumentElement().insertBefore(crossRefFormatNd, insertRefNode);
            // Registering under the processed name makes later calls with the same name return
            // this element instead of building another.
            put(sName,crossRefFormatNd);
            selfCount++;
        }
        return crossRefFormatNd;
    }

    /**
     * Sets every attribute that createCustomStringBuildingBlock sets; only BlockType and
     * CustomText differ. Here the caller chooses the type and CustomText is fixed to $ID/. The
     * element is returned detached, and the caller appends it.
     */
    private Element createBuildingBlock(
            String self, String blockType){
        Element bbNd = doc.createElement("BuildingBlock");
        bbNd.setAttribute("Self", self);
        bbNd.setAttribute("BlockType", blockType);
        bbNd.setAttribute("AppliedCharacterStyle", "n");
        bbNd.setAttribute("CustomText", "$ID/");
        bbNd.setAttribute("AppliedDelimiter", "$ID/");
        bbNd.setAttribute("IncludeDelimiter", "false");
        return bbNd;
    }
    
    /**
     * Literal text block: the given text becomes CustomText under the fixed
     * CustomStringBuildingBlock type.
     */
    private Element createCustomStringBuildingBlock(
            String self, String customText){
        Element bbNd = doc.createElement("BuildingBlock");
        bbNd.setAttribute("Self", self);
        bbNd.setAttribute("BlockType", "CustomStringBuildingBlock");
        bbNd.setAttribute("AppliedCharacterStyle", "n");
        bbNd.setAttribute("CustomText", customText);
        bbNd.setAttribute("AppliedDelimiter", "$ID/");
        bbNd.setAttribute("IncludeDelimiter", "false");
        return bbNd;
    }

}
