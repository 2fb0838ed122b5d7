/*
 * Visits nodes during a traversal and collects Rectangle, Oval and Polygon elements whose object
 * style names a data-connection item that is a variable image frame. getCopySrcItems then packages
 * these frames as CopySrcItems.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.List;

import net.dallefen.linkcubeformatter.dom.NodeHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Copy元のフレームハンドラー
 *
 */
public class CopyFrameHandler implements NodeHandler {

  private final DataService dataSv;
  private final List<Element> imageFrames = new ArrayList<>();

  public CopyFrameHandler(DataService dataSv) {
    this.dataSv = dataSv;
  }

  private String getItemName(String styName) {
    styName = styName.replace("\\%3a", ":");
    // Escaped "\%3a" is first turned into ':', then the text after the last "%3a" is taken, so
    // "ObjectStyle/データ接続%3aa\%3ab" gives "a:b".
    return styName.substring(styName.lastIndexOf("%3a") + 3);
  }

  @Override
  public void startNode(Node node) {
    String name = node.getNodeName();
    switch (name) {
      case "Rectangle":
      case "Oval":
      case "Polygon": {
        Element elem = (Element) node;
        String objStyle = elem.getAttribute("AppliedObjectStyle");
        if (objStyle.startsWith("ObjectStyle/データ接続%3a")) {
          String itemName = getItemName(objStyle);

          ItemService itemSv = dataSv.getByName(itemName);
          if (itemSv.isVariableImageFrame()) {

            // Only frames whose item reports a variable image frame are kept, in traversal order.
            imageFrames.add(elem);
          }
        }

        break;
      }
    }
  }

  @Override
  public void endNode(Node node) {
  }

  @Override
  public boolean isStopTraverse() {
    // Never asks to stop, so the whole tree is visited.
    return false;
  }

  public CopySrcItems getCopySrcItems() {
    CopySrcItems copySrcItems = new CopySrcItems();
    for (int i = 0; i < imageFrames.size(); i++) {
      Element elem = imageFrames.get(i);
      copySrcItems.addFrame(elem, false);
    }
    return copySrcItems;
  }
}
