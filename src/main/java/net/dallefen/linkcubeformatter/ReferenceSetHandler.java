/*
 * Sorts the elements of a document's design part into ReferenceSet collections, one per element
 * name, so referenced items can be reached quickly by id. The constructor fixes which names are
 * collected and which ReferenceSet kind holds each. startNode then adds every matching element to
 * its set. getReferenceMap exposes the filled map once the traversal is done.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;
import java.util.Map;

import net.dallefen.linkcubeformatter.dom.NodeHandler;
import net.dallefen.linkcubeformatter.refset.BookmarkSet;
import net.dallefen.linkcubeformatter.refset.ColorGroupSet;
import net.dallefen.linkcubeformatter.refset.HyperlinkSet;
import net.dallefen.linkcubeformatter.refset.IndexSet;
import net.dallefen.linkcubeformatter.refset.LayerSet;
import net.dallefen.linkcubeformatter.refset.ReferenceSet;
import net.dallefen.linkcubeformatter.refset.SelfNameSet;
import net.dallefen.linkcubeformatter.refset.StorySet;
import net.dallefen.linkcubeformatter.refset.StyleSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 参照をしているアイテムのリンクIDからそのアイテムを効率的にアクセスするために
 * デザイン部分のDOMを走査して参照アイテムのElementを要素種別ごとに保持する。
 *
 */
public class ReferenceSetHandler implements NodeHandler {
	
	/**
	 * Keyed by DOM node name; the map holds the only ReferenceSet for each collected name.
	 */
	private final HashMap<String, ReferenceSet> map;
	
	public ReferenceSetHandler(Document doc) {
		super();
		this.map = new HashMap<>();
		// Color, Tint, Swatch and Gradient each get their own set, unlike the shared color manager
		// in ReferenceHandler.
		map.put("Color", new SelfNameSet(doc, "Color"));
		map.put("Tint", new SelfNameSet(doc, "Tint"));
		map.put("Swatch", new SelfNameSet(doc, "Swatch"));
		map.put("Gradient", new SelfNameSet(doc, "Gradient"));
		
		map.put("StrokeStyle", new SelfNameSet(doc, "StrokeStyle"));
		map.put("DashedStrokeStyle", new SelfNameSet(doc, "DashedStrokeStyle"));
		map.put("DottedStrokeStyle", new SelfNameSet(doc, "DottedStrokeStyle"));
		map.put("StripedStrokeStyle", new SelfNameSet(doc, "StripedStrokeStyle"));

		map.put("CompositeFont", new SelfNameSet(doc, "CompositeFont"));
		map.put("KinsokuTable", new SelfNameSet(doc, "KinsokuTable"));
		map.put("MojikumiTable", new SelfNameSet(doc, "MojikumiTable"));
		// The four root style groups use StyleSet, while the other style-like entries use
		// SelfNameSet.
		map.put("RootCharacterStyleGroup", new StyleSet(doc, "RootCharacterStyleGroup"));
		map.put("NumberingList", new SelfNameSet(doc, "NumberingList"));
		map.put("RootParagraphStyleGroup", new StyleSet(doc, "RootParagraphStyleGroup"));
		map.put("TOCStyle", new SelfNameSet(doc, "TOCStyle"));
		map.put("RootCellStyleGroup", new StyleSet(doc, "RootCellStyleGroup"));
		map.put("RootTableStyleGroup", new StyleSet(doc, "RootTableStyleGroup"));

		map.put("NamedGrid", new SelfNameSet(doc, "NamedGrid"));
		map.put("RootObjectStyleGroup", new StyleSet(doc, "RootObjectStyleGroup"));
		map.put("TrapPreset", new SelfNameSet(doc, "TrapPreset"));
		
		map.put("Condition", new SelfNameSet(doc, "Condition"));
		map.put("ConditionSet", new SelfNameSet(doc, "ConditionSet"));
		
		// LayerSet is built from the document alone, with no name argument.
		map.put("Layer", new LayerSet(doc));
		map.put("TextVariable", new SelfNameSet(doc, "TextVariable"));
		map.put("XMLTag", new SelfNameSet(doc, "XMLTag"));
		
		map.put("Index", new IndexSet(doc, "Index"));
		
		// XmlStory and Story are two separate StorySet instances.
		map.put("XmlStory", new StorySet(doc, "XmlStory"));
		map.put("Story", new StorySet(doc, "Story"));
		
		map.put("HyperlinkURLDestination", new SelfNameSet(doc, "HyperlinkURLDestination"));
		map.put("Hyperlink", new HyperlinkSet(doc, "Hyperlink"));
		map.put("Bookmark", new BookmarkSet(doc, "Bookmark"));
		
		map.put("ColorGroup", new ColorGroupSet(doc, "ColorGroup"));
		
	}
	
	@Override
	public void startNode(Node node) {
			String name = node.getNodeName();
			// Nodes whose name is not a key are skipped; text nodes are named "#text", so they
			// never reach the Element cast.
			ReferenceSet refSet = map.get(name);
			if (refSet != null) {
				refSet.add((Element)node);
			}
	}

	@Override
	public void endNode(Node node) {
		// nothing
	}

	@Override
	public boolean isStopTraverse() {
		// Always false, so the whole tree is visited.
		return false;
	}

	/**
	 * Returns the live map, so sets filled by later startNode calls show through it.
	 */
	public Map<String, ReferenceSet> getReferenceMap() {
		return map;
	}

}
