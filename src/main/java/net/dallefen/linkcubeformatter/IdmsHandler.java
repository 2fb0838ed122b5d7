/*
 * Receives start and end events from a document traversal and forwards each one to one of three
 * link-node handlers. These fill a shared map of LinkNodes keyed by string, with ReferentManager
 * as context. Spread and MasterSpread nodes switch to the spread handler, and Story nodes to the
 * story handler, until that same node ends; other nodes go to the reference handler. getLinkMap
 * then trims Character links.
 */
package net.dallefen.linkcubeformatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.linkcubeformatter.dom.NodeHandler;

import org.w3c.dom.Node;

public class IdmsHandler implements NodeHandler{
	private final ReferentManager refMgr;
	private final Map<String, LinkNodes> linkMap = new HashMap<>();
	private Node endCheckNode;
	private final List<Node> spreadNodeList = new ArrayList<>(); // docのSpreadとMasterSpreadの両ルートノードリスト
	private final ReferenceHandler refHandler = new ReferenceHandler();
	private final SpreadHandler spreadHandler = new SpreadHandler();
	private final StoryHandler storyHandler = new StoryHandler();
	private LinkNodeHandler handler = refHandler;

	public IdmsHandler(ReferentManager refMgr){
		this.refMgr=refMgr;
	}
	public Map<String, LinkNodes> getLinkMap(){
		// ParagraphまたはObjectのリンクに含まれるノードは、Characterのリンクから除外する
		Set<Node> linkObjParaNdSet = new HashSet<>();
		Collection<LinkNodes> values = linkMap.values();
		for(LinkNodes linkNds : values){
			for(int i = 0 ; i < linkNds.size() ; i++){
				LinkNode linkNd = linkNds.get(i);
				String type = linkNd.getType();
				if(type.equals("Paragraph") || type.equals("Object")){
					for(int j = 0 ; j < linkNd.size() ; j++){
						linkObjParaNdSet.add(linkNd.get(j));
					}
				}
			}
			for(int i = 0 ; i < linkNds.sizeOfAttachNode() ; i++){
				AttachNode attachNd = linkNds.getAttachNode(i);
				String type = attachNd.getType();
				if(type.equals("Paragraph") || type.equals("Object")){
					linkObjParaNdSet.add(attachNd.getNode());
				}
			}
		}
		for(LinkNodes linkNds : values){
			for(int i = 0 ; i < linkNds.size() ; i++){
				LinkNode linkNd = linkNds.get(i);
				String type = linkNd.getType();
				if(type.equals("Character")){
					linkNd.removeBySet(linkObjParaNdSet);
				}
			}
			// Attach nodes are scanned from the end, so removing index i leaves the lower indices
			// still to visit in place.
			for(int i = linkNds.sizeOfAttachNode()-1;-1 < i;i--){
				AttachNode attachNd = linkNds.getAttachNode(i);
				if(attachNd.getType().equals("Character")){
					if(linkObjParaNdSet.contains(attachNd.getNode())){
						linkNds.removeAttachNode(i);
					}
				}
			}
		}
		return linkMap;
	}
	public List<Node> getSpreadNodeList(){
		return spreadNodeList;
	}
	@Override
	public void startNode(Node node){
		String name = node.getNodeName();
		switch(name){
			case "Spread":
			case "MasterSpread":
				handler = spreadHandler;
				endCheckNode = node;
				spreadNodeList.add(node); // MasterSpread要素を含む
				break;
			case "Story":
				handler = storyHandler;
				endCheckNode = node;
				break;
		}
		// The switch happens before delegation, so the Spread or Story node itself reaches its new
		// handler.
		handler.startNode(node,refMgr,linkMap);
	}
	@Override
	public void endNode(Node node){
		// The closing node still goes to the current handler before control returns to the
		// reference handler.
		handler.endNode(node);
		if(node == endCheckNode){
			handler = refHandler;
		}
	}
	@Override
	public boolean isStopTraverse(){
		return handler.isStopTraverse();
	}
}
