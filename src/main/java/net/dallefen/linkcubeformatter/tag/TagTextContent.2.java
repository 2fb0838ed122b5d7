package net.dallefen.linkcubeformatter.tag;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.DataService;
import net.dallefen.linkcubeformatter.IdmsDocument;
import net.dallefen.linkcubeformatter.ReferentManager;
import net.dallefen.linkcubeformatter.TextVariableManager;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Converts tagged text into DOM nodes in a story: the text-setting loop and the helpers that
// classify tags and walk the document tree.
public class TagTextContent {
  /**
   * One empty instance is shared by every error-free result, so callers must treat it as
   * read-only.
   */
  static
  final public Set<String> NO_ERROR_TAGSET = new LinkedHashSet<String>();

  private Node 	 		contentNode;	
  private Node   		lastNode;
  
  public TagTextContent(Node cndNd){
    this.contentNode = cndNd; 
  }

  public Node getContentNode(){
    return this.contentNode; 
  }    
  
  public Node getLastNode(){
    return this.lastNode; 
  }  
  /**
   * contentNode is an empty Content placeholder; each new node is inserted before it and it moves
   * as ranges, footnotes and stories are opened. It is removed at the end, and the set of tag
   * errors is returned.
   */
  public Set<String> setText(IdmsDocument idmsDoc, String text, Map<String, String> dataMap, DataService serviceMap){
    LinkedList<Node> ndStack = new LinkedList<Node>();

    Element styRangeNd = getAttrSrcNode(contentNode); 
    Element orgStyRangeNd = null; 

    boolean startFooter = false; 
    
    ReferentManager refMgr = idmsDoc.getReferentManager(); 

    Document doc = contentNode.getOwnerDocument(); 
    
    boolean textRun = false; 
    
    Set<String> errors = null; 

    for(TagTextTokenizer tt = new TagTextTokenizer(text); tt.hasNext();){  
      String txRange = tt.next();

      if(isAnchoredObjTag(txRange)){ // アンカー付きオブジェクト設定
        boolean verticalStory = isVerticalStory(contentNode); 

        AnchoredObject aobj = new AnchoredObject();
        Element ancNd = aobj.createAnchoredObject(idmsDoc, txRange, verticalStory, dataMap, serviceMap); 
        
        Set<String> err = aobj.getErrorSet();
        
        if(!err.isEmpty()) {
          if (errors == null) { 
            errors = new LinkedHashSet<String>(); 
          }
          errors.addAll(err); 
        } 

        // A null result moves insertion back to the content node saved on the stack. With an empty
        // stack, insertion stays where it is.
        if(ancNd == null){
          if(!ndStack.isEmpty()){
            contentNode = ndStack.removeLast();
            styRangeNd = getAttrSrcNode(contentNode); 
          }
        }else{
          Node parentNode = contentNode.getParentNode();
          parentNode.insertBefore(ancNd, contentNode);

          String aName = ancNd.getNodeName();
          // Only a TextFrame without a ParentStory gets a new Story, and the text that follows
          // goes into it.
          if(aName.equals("TextFrame") && !ancNd.hasAttribute("ParentStory")){ // テキストフレーム用のストーリーを作成

            Node parentStoryNd = getStoryNode(contentNode); 
            Node refNd = parentStoryNd.getNextSibling(); 

            Element storyNd = doc.createElement("Story");
            String storySelf = refMgr.nextSelf(); 
            storyNd.setAttribute("Self", storySelf);
            ancNd.setAttribute("ParentStory", storySelf);

            styRangeNd = doc.createElement("CharacterStyleRange");
            storyNd.appendChild(styRangeNd);

            // The outer content node is saved so that a later null anchored object can return
            // insertion to it.
            ndStack.add(contentNode); 
          
            contentNode = styRangeNd.appendChild(doc.createElement("Content"));
            
            Element rootNd = doc.getDocumentElement(); 
            // When the parent story is the last child, refNd is null and insertBefore appends the
            // new story at the end.
            rootNd.insertBefore(storyNd, refNd);
          }
        }
        // After an object, a following attribute tag must open a new range.
        textRun = true; 
      }else if(isIndexTag(txRange)){ // ページ参照設定
        PageReference pageRef = new PageReference(); 
        pageRef.createPageReference(idmsDoc, txRange, contentNode); 
        textRun = true; 
      }else if(isFooterStartTag(txRange)) { // 脚注開始
        orgStyRangeNd = styRangeNd;
        startFooter = true;

        Element footNd = doc.createElement("Footnote");
        
        styRangeNd = doc.createElement("ParagraphStyleRange");
        footNd.appendChild(styRangeNd); 
        
        Node parentNode = contentNode.getParentNode();
        parentNode.insertBefore(footNd, contentNode);

        contentNode.getParentNode().removeChild(contentNode);
        
        contentNode = styRangeNd.appendChild(doc.createElement("Content")); 
      }else if(isFooterEndTag(txRange)){ // 脚注終了
        // The saved range is restored only if a footnote start was seen first.
        if(orgStyRangeNd != null){
          styRangeNd = orgStyRangeNd; 
        }
        startFooter = false; 
        textRun = true; 
      }else if(isBookmarkTag(txRange)){ //ブックマーク設定
        int index = txRange.indexOf(":");
        String bmNames = txRange.substring(index + 1, txRange.length() - 1);
        if(!bmNames.equals("")){   
          Element bookmarkNd = refMgr.getBookmarkManager().createBookmark(bmNames);
          // The first 25 characters of Destination are dropped to get the name; a shorter value
          // throws StringIndexOutOfBoundsException.
          String name = bookmarkNd.getAttribute("Destination").substring(25);

          //<HyperlinkTextDestination>も合わせて作成
          refMgr.getHyperlinkTextDestManager().createHyperlinkTextDest(name, contentNode, true); 

          textRun = true; 
        }
      }else if(isHyperlinkTag(txRange)){ // ハイパーリンク設定
        // End tags also match isHyperlinkTag, so they must be told apart here before a new link is
        // created.
        if(isHyperlinkEndTag(txRange)){
          // The current range was appended inside the hyperlink element, so the new range goes
          // into the hyperlink's parent, right after the hyperlink.
          Node parentNode = styRangeNd.getParentNode().getParentNode();
          Node refNode = styRangeNd.getParentNode().getNextSibling();
          styRangeNd = createStyleRangeNode(doc, styRangeNd);
          parentNode.insertBefore(styRangeNd, refNode);
          
          contentNode.getParentNode().removeChild(contentNode);
          contentNode = RootChildren.getChildByTagName(styRangeNd, "Content");
        }else{        
          Hyperlink hpl = new Hyperlink(); 
          Element hplNd = hpl.createHyperlink(idmsDoc, txRange, contentNode); 
          
          if(hplNd != null){
            styRangeNd = createStyleRangeNode(doc, styRangeNd);
            String cSty = hplNd.getAttribute("AppliedCharacterStyle"); 
            // A value of "n" is treated the same as no character style.
            if(!cSty.equals("") && !cSty.equals("n")) { 
              styRangeNd.setAttribute("AppliedCharacterStyle", cSty);
            }
        
            hplNd.appendChild(styRangeNd); 
        
            contentNode.getParentNode().removeChild(contentNode);
            contentNode = RootChildren.getChildByTagName(styRangeNd, "Content");
          }
        }
      }else if(isHyperlinkDestTag(txRange)){ //ハイパーリンク先定義
        HyperlinkDestination hplDest = new HyperlinkDestination(); 
        hplDest.createHyperlinkDestination(idmsDoc, txRange, contentNode); 
      }else if(isTextVariableNameTag(txRange)){ // テキスト変数設定
        int index = txRange.indexOf(":");
        String txVarName = txRange.substring(index + 1, txRange.length() - 1); 
        
        TextVariableManager textVarManager = refMgr.getTextVariableManager(); 
        
        Element txVarNd = textVarManager.get(txVarName); 
        if(txVarNd == null) {
          txVarNd = textVarManager.createTextVariable(txVarName);
        }
        
        Element txVarInstance = doc.createElement("TextVariableInstance");
        txVarInstance.setAttribute("Self", refMgr.nextSelf()); 
        txVarInstance.setAttribute("Name", txVarNd.getAttribute("Name"));
        txVarInstance.setAttribute("AssociatedTextVariable", txVarNd.getAttribute("Self"));
        
        Node parentNode = contentNode.getParentNode();
        parentNode.insertBefore(txVarInstance, contentNode); 
        textRun = true; 
        
      }else if(isTag(txRange)){ // テキスト属性設定
        // An attribute tag that follows text opens a new range, so earlier text keeps its old
        // attributes. Tags with no text between them all add to one range.
        if(textRun){ // 文中に出てくるテキスト属性対策
          Node parentNode = styRangeNd.getParentNode(); 
          Node refNode = styRangeNd.getNextSibling(); 
          styRangeNd = createStyleRangeNode(doc, styRangeNd);
          parentNode.insertBefore(styRangeNd, refNode);
          
          if(txRange.startsWith("<cNextXChars:")){
            styRangeNd.appendChild(doc.createElement("Br"));
          }
          
          contentNode.getParentNode().removeChild(contentNode);
          contentNode = RootChildren.getChildByTagName(styRangeNd, "Content");
          textRun = false; 
        }

        int index = txRange.indexOf(":");
        // The name runs from after '<' up to the first ':', and the value from after that ':' up
        // to the final '>'; "<ab: 12 >" gives "ab" and "12".
        String tagName = txRange.substring(1, index).trim();

        CharacterAttr idmsAttr = tagToIdmsMap.get(tagName);
        if(idmsAttr == null){
          if (errors == null) {
            errors = new LinkedHashSet<String>();
          }
          errors.add(tagName + " 無効なタグです");
          // An unknown tag is only reported and changes nothing. textRun stays false, so a
          // following tag adds to the same range.
          continue; 
        }
        String value = txRange.substring(index + 1, txRange.length() - 1).trim();
        
        idmsAttr.buildDom(idmsDoc, styRangeNd, value);  
      }else if(isSpecialChar(txRange)){ // 特殊文字。4桁数字は制御文字 それ以外は基本的に絵文字
        String code = txRange.substring(1, txRange.length() - 1);
        Element cNd = doc.createElement("Content");
        
        // Four hex digits are written as an ACE processing instruction instead of a character.
        if(code.length() == 4){
          cNd.appendChild(doc.createProcessingInstruction("ACE", code));
        }else{
          // Five or six hex digits become one code point, so "<1F600>" yields a surrogate pair.
          // Six digits allow values above 0x10FFFF, which new String rejects with
          // IllegalArgumentException.
          int[] codePoints = { Integer.parseInt(code, 16) };
          String encText = new String(codePoints, 0, codePoints.length);
          
          cNd.appendChild(doc.createTextNode(encText));
        }

        Node parentNode = contentNode.getParentNode();
        parentNode.insertBefore(cNd, contentNode);
        textRun = true; 
      }else{ //普通のTextContent 
        String tx = StringUtil.removeEscYen(txRange);
        Element cNd = doc.createElement("Content");
        
        // Only the first text run after a footnote start gets the ACE 0004 instruction and an
        // ideographic space. The flag is cleared so later runs are untouched.
        if(startFooter){
          cNd.appendChild(doc.createProcessingInstruction("ACE", "0004"));
          tx = "\u3000" + tx;
          startFooter = false; 
        }

        cNd.appendChild(doc.createTextNode(tx));
        
        Node parentNode = contentNode.getParentNode();
        parentNode.insertBefore(cNd, contentNode);
        textRun = true; 
      }
    }
    
    // lastNode is the last node written before the placeholder. If the placeholder opens its
    // range, the Content of the previous range is used instead; with no previous range, it stays
    // null.
    lastNode = contentNode.getPreviousSibling(); 
    if(lastNode == null){
      Node parentNode = contentNode.getParentNode();
      Node styRangeNd1 = parentNode.getPreviousSibling(); 
      if(styRangeNd1 != null){
        lastNode = RootChildren.getChildByTagName(styRangeNd1, "Content");
      }
    }
    
    contentNode.getParentNode().removeChild(contentNode);
    if (errors == null) {
      return TagTextContent.NO_ERROR_TAGSET;
    }
    return errors;
  }

  // 索引用のインデックステキスト文字列を作成。タグは除き、特殊文字は文字に変換する。
  public static String createIndexEntryString(String idxStr){
    StringBuilder sb = new StringBuilder();
    
    for(TagTextTokenizer tt = new TagTextTokenizer(idxStr); tt.hasNext();){  
      String txRange = tt.next();
      // Special-character tokens hold no ':', so isTag never takes them first.
      if(isTag(txRange)){
        continue;  
      }else if(isSpecialChar(txRange)){
        String code = txRange.substring(1, txRange.length() - 1);
        
        int charCode = Integer.parseInt(code, 16);
        // A value above 0x10FFFF is cut to its low 16 bits, so 0x110041 becomes 0x0041, 'A'.
        // Four-digit codes become plain characters here, unlike in setText, which writes them as
        // processing instructions.
        if(Character.isValidCodePoint(charCode)){
          sb.appendCodePoint(charCode);
        }else{
          sb.append((char)charCode);
        }
      }else{
        String tx = StringUtil.removeEscYen(txRange); 
        sb.append(tx);
      }
    }
    return new String(sb); 
  }
  
  private Element createStyleRangeNode(Document doc, Element styRangeNd){
    // The shallow clone copies only attributes. Properties are deep-copied, and a fresh Content
    // placeholder is appended for the caller to use.
    Node newStyRangeNd = styRangeNd.cloneNode(false);     
    
    // A paragraph style is not carried over to a new character range.
    if(styRangeNd.getNodeName().equals("CharacterStyleRange") && styRangeNd.hasAttribute("AppliedParagraphStyle")){
      newStyRangeNd.getAttributes().removeNamedItem("AppliedParagraphStyle");
    }
    
    Node propsNode = RootChildren.getChildByTagName(styRangeNd, "Properties"); 
    if(propsNode != null){
      Node propsCloneNode = propsNode.cloneNode(true);
      newStyRangeNd.appendChild(propsCloneNode); 
    }
  
    newStyRangeNd.appendChild(doc.createElement("Content"));

    return (Element)newStyRangeNd;
  }

  private static boolean isAnchoredObjTag(String txt){
    return (txt.startsWith("<aobj:") || txt.startsWith("<AnchoredObj:") || txt.startsWith("<アンカー付オブジェクト:")) && txt.endsWith(">");
  }

  private static boolean isIndexTag(String txt){
    return (txt.startsWith("<Idx:") || txt.startsWith("<IndexEntry:")) && txt.endsWith(">");
  }
  private static boolean isFooterStartTag(String txt){
    return txt.equals("<fnStart:>") || txt.equals("<FootnoteStart:>");
  }
  private static boolean isFooterEndTag(String txt){
    return txt.equals("<fnEnd:>") || txt.equals("<FootnoteEnd:>");
  }
  
  private static boolean isBookmarkTag(String txt){
    return (txt.startsWith("<Bm:") || txt.startsWith("<Bookmark:") || txt.startsWith("<ブックマーク:")) && txt.endsWith(">");
  }
  
  public static boolean isHyperlinkTag(String txt){
    return (txt.startsWith("<Hpl:") || txt.startsWith("<Hyperlink:") || txt.startsWith("<ハイパーリンク:")) && txt.endsWith(">");
  }
  
  private static boolean isHyperlinkEndTag(String txt){
    return txt.equals("<Hpl:>") || txt.equals("<Hyperlink:>") || txt.startsWith("<ハイパーリンク:>");
  }

  public static boolean isHyperlinkDestTag(String txt){
    return (txt.startsWith("<HplDestDfn:") || txt.startsWith("<HyperlinkDestDefn:")  || txt.startsWith("<ハイパーリンク先:")) && txt.endsWith(">");
  }
  
  private static boolean isTextVariableNameTag(String txt){
    return (txt.startsWith("<tvn:") || txt.startsWith("<TextVarName:")) && txt.endsWith(">");
  }

  
  public static boolean isTag(String txt){
    int len = txt.length();
    // More than four characters are needed, so "<a:>" is not a tag and the shortest is like
    // "<ab:>".
    return (4 < len) && (txt.charAt(0) == '<') && (txt.charAt(len - 1) == '>') && txt.contains(":");
  }
  
  public static boolean isSpecialChar(String txt){
    int len = txt.length();
    // Expects a non-empty token; an empty one throws on charAt.
    if(txt.charAt(0) == '<' && txt.charAt(len - 1) == '>'){
      return txt.matches("^<[\\dA-Fa-f]{4,6}>$");
    }
    return false; 
  }
  
  private Element getAttrSrcNode(Node cnd){
    Node node = cnd.getParentNode();
    String nm = node.getNodeName(); 

    // The walk assumes cnd has a range or Story ancestor; reaching the document root throws
    // NullPointerException.
    while(true){
      if (nm.equals("CharacterStyleRange") || nm.equals("ParagraphStyleRange") || nm.equals("Story")) {
        break; 
      }
      node = node.getParentNode(); 
      nm = node.getNodeName(); 
    }
    return (Element)node; 
  }

  
  private Element getStoryNode(Node cnd){
    Node node = cnd.getParentNode();
    String nm = node.getNodeName(); 

    while(true){
      if(nm.equals("Story")){
        break; 
      }
      node = node.getParentNode(); 
      nm = node.getNodeName(); 
    }
    return (Element)node; 
  }

  
  private boolean isVerticalStory(Node cnd){
    boolean result = false; 
    
    Node node = cnd.getParentNode();
    String nm = node.getNodeName(); 

    while(true){
      // The walk stops at any name containing "Cell", but WritingDirection is read only from an
      // exact "Cell". Other names fall through to the StoryPreference scan.
      if (nm.equals("Story") || nm.contains("Cell")) {
        break; 
      }
      node = node.getParentNode(); 
      nm = node.getNodeName(); 
    }

    Element snd = (Element)node;
    if(nm.equals("Cell")) {
      String value = snd.getAttribute("WritingDirection"); 
      // Inside a cell, a WritingDirection of "false" counts as vertical.
      result = value.equals("false");
    }else{
  
      NodeList ndList = snd.getChildNodes();
      for(int i = 0; i < ndList.getLength(); i++){
        Node nd = ndList.item(i);
        if(nd.getNodeType() != Node.ELEMENT_NODE) {
          continue; 
        }
        if(nd.getNodeName().equals("StoryPreference")){
          result = ((Element)nd).getAttribute("StoryOrientation").equals("Vertical"); 
          break; 
        }    
      } 
    }
    return result ; 
  }
}
