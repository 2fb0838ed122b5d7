/*
 * Registers named resource elements met during a DOM traversal into the matching manager of a
 * ReferentManager. Most are keyed by their Name attribute, a Topic by its Self attribute, and a
 * Bookmark is added without a key. Meeting an x:xmpmeta element sets a flag that isStopTraverse
 * reports. The flag is never cleared, so one instance serves a single traversal.
 */
package net.dallefen.linkcubeformatter;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReferenceHandler implements LinkNodeHandler {

	/**
	 * False until an x:xmpmeta element is seen, then true for the rest of this instance's life.
	 */
	private boolean stopTraverse;

	@Override
	public void startNode(Node node, ReferentManager refMgr, Map<String, LinkNodes> linkMap) {
		String name = node.getNodeName();
		switch (name) {
		// Any node name not listed below, including non-element nodes, is ignored.
		default:
			break;
		case "x:xmpmeta":
			stopTraverse = true;
			break;
		case "TableStyle":
			{
				// The cast holds because only element nodes carry these names.
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				// A second style with the same Name is put under the same key as the first.
				refMgr.getTableStyleManager().put(cName, element);
			}
			break;
		case "CellStyle":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getCellStyleManager().put(cName, element);
			}
			break;
		case "ParagraphStyle":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getParaStyleManager().put(cName, element);
			}			
			break;
		case "CharacterStyle":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getCharStyleManager().put(cName, element);
			}
			break;
		case "ObjectStyle":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getObjectStyleManager().put(cName, element);
			}
			break;
		// Color and Gradient fall through to one shared color manager.
		case "Color":
			// break through
		case "Gradient":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getColorManager().put(cName, element);
			}
			break;		
		// All four stroke style kinds fall through to the one stroke style manager.
		case "StrokeStyle":
			// break through
		case "DashedStrokeStyle":
			// break through
		case "DottedStrokeStyle":
			// break through
		case "StripedStrokeStyle":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getStrokeStyleManager().put(cName, element);
			}
			break;
		case "Condition":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getConditionManager().put(cName, element);
			}
			break;
		case "Topic":
			{
				Element element = (Element) node;
				// Topics are keyed by Self rather than Name.
				String self = element.getAttribute("Self");
				refMgr.getTopicManager().put(self, element);
			}
			break;
		case "Bookmark":
		{
			Element element = (Element) node;
			// Bookmarks are added as a collection entry with no key.
			refMgr.getBookmarkManager().add(element);
		}
		break;
		case "HyperlinkURLDestination":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getHyperlinkURLDestManager().put(cName, element);
			}
			break;
		case "CrossReferenceFormat":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getCrossRefFormatManager().put(cName, element);				
			}
			break;
		case "Hyperlink":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");	
				refMgr.getHyperlinkManager().put(cName, element);
			}
			break;
		case "TextVariable":
			{
				Element element = (Element) node;
				String cName = element.getAttribute("Name");
				refMgr.getTextVariableManager().put(cName, element);
			}
			break;
		}	

	}

	@Override
	public void endNode(Node node) {
		// nothing
	}

	@Override
	public boolean isStopTraverse() {
		return stopTraverse;
	}

}
