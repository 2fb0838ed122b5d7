/*
 * Tells whether a Group element holds no page items. The answer is true only for a node named
 * "Group" in which RootChildren.findNodeList finds no TextFrame, Rectangle, Oval, Polygon, Group
 * or GraphicLine element, and any other node yields false.
 */
package net.dallefen.linkcubeformatter;

import java.util.List;

import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Node;

public class Group{
	public static boolean isEmptyGroupNode(Node elem){
		if(elem.getNodeName().equals("Group")){
			NodeCondition nc = new NodeCondition(){
				@Override
				public boolean isMatch(Node node){
					// Only elements are checked, so text and other node kinds never count as
					// content.
					if(node.getNodeType() == Node.ELEMENT_NODE){
						String nn = node.getNodeName();
						return nn.equals("TextFrame") || nn.equals("Rectangle") || nn.equals("Oval") || nn.equals("Polygon") || nn.equals("Group") || nn.equals("GraphicLine");
					}else{
						return false;
					}
				}
			};
			List<Node> findNodeList = RootChildren.findNodeList(elem, nc, false);
			return findNodeList.isEmpty();
		}else{
			return false;
		}
	}
}
