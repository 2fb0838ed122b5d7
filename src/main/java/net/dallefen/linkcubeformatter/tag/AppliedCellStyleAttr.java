/*
 * Sets a cell's applied cell style from a tag value. It finds the cell node from the element, then
 * looks up or creates the named style through the document's cell style manager. The style's Self
 * id is written to the cell, and nothing happens when no cell node is found.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.CellStyleManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

public class AppliedCellStyleAttr implements CharacterAttr {
  private final String name;

  public AppliedCellStyleAttr(String name) {
    this.name = name;
  }

  @Override
  public void buildDom(IdmsDocument idmsDoc, Element element, String value) {
    Element findNode = CellAttr.getCellNode(element);
    if (findNode == null)
      return;
    // An empty value clears the attribute; [なし] and [None] both become $ID/[None], and other names
    // are used as removeEscYen returns them.
    if (value.equals(""))
      findNode.removeAttribute(name);
    else {
      String cName = StringUtil.removeEscYen(value);
      if (cName.equals("[なし]"))
        cName = "[None]";
      if (cName.equals("[None]"))
        cName = "$ID/" + cName;
      CellStyleManager cellStyleManager = idmsDoc.getReferentManager().getCellStyleManager();
      Element cellStyleNd = cellStyleManager.get(cName);
      if (cellStyleNd == null)
        cellStyleNd = cellStyleManager.createStyle(cName);
      String cellStyleSelf = cellStyleNd.getAttribute("Self");
      findNode.setAttribute(name, cellStyleSelf);
    }
  }
}
