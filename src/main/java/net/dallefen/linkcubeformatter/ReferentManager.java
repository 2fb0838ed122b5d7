/*
 * Holds one manager per kind of referenced resource, each built from the same Document, plus a map
 * from master spread name to Self. Traversal handlers fill it: ReferenceHandler fills the style,
 * color and link managers, and SpreadHandler fills the master page map. Every getter returns the
 * same held instance, so all callers share that state. nextSelf issues ids for new elements from a
 * per-instance counter.
 */
package net.dallefen.linkcubeformatter;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class ReferentManager {

	/**
	 * Starts at 0 and only grows through nextSelf; ids are unique only within one ReferentManager.
	 */
	private int selfCount;
	private final ColorManager colorManager;
	private final StrokeStyleManager strokeStyleManager;
	private final CharStyleManager charStyleManager;
	private final ParaStyleManager paraStyleManager;
	private final CellStyleManager cellStyleManager;
	private final TableStyleManager tableStyleManager;
	private final ObjectStyleManager objectStyleManager;
	private final ConditionManager condManager;
	private final TopicManager topicManager;
	private final BookmarkManager bookmarkManager;
	private final HyperlinkURLDestinationManager hlURLDestManager;
	private final HyperlinkTextDestinationManager hlTextDestManager;
	private final ParagraphDestinationManager paraDestManager;
	private final HyperlinkPageItemSourceManager hlPgItemSrcManager;
	private final HyperlinkManager hlManager;
	private final CrossReferenceFormatManager xRefFormatManager;
	private final TextVariableManager textVarManager;
	/**
	 * Maps master spread Name to Self; a repeated Name overwrites the earlier Self.
	 */
	private final Map<String, String> masterPageManager;

	/**
	 * All managers are built eagerly here and are final, so none is ever null or replaced.
	 */
	public ReferentManager(Document doc) {
		this.colorManager = new ColorManager(doc);
		this.strokeStyleManager = new StrokeStyleManager(doc);
		this.charStyleManager = new CharStyleManager(doc);
		this.paraStyleManager = new ParaStyleManager(doc);
		this.cellStyleManager = new CellStyleManager(doc);
		this.tableStyleManager = new TableStyleManager(doc);
		this.objectStyleManager = new ObjectStyleManager(doc);
		this.condManager = new ConditionManager(doc);
		this.topicManager = new TopicManager(doc);
		this.bookmarkManager = new BookmarkManager(doc);
		
		this.hlURLDestManager = new HyperlinkURLDestinationManager(doc);
		this.hlTextDestManager = new HyperlinkTextDestinationManager(doc);
		this.paraDestManager = new ParagraphDestinationManager(doc);
		this.hlPgItemSrcManager = new HyperlinkPageItemSourceManager(doc);
		this.hlManager = new HyperlinkManager(doc);
		this.xRefFormatManager = new CrossReferenceFormatManager(doc);
		this.textVarManager = new TextVariableManager(doc);
		
		this.masterPageManager = new HashMap<>();
	}
	
  	/**
  	 * Returns "xyzzz" plus the counter, then increments it: the first call gives "xyzzz0", the
  	 * next "xyzzz1"; past Integer.MAX_VALUE the counter wraps to negative values.
  	 */
  	public String nextSelf() {
  		String self = "xyzzz" + selfCount;
  		selfCount++;
  		return self;
  	}
	
	/**
	 * The getters below hand out the held manager objects themselves, not copies.
	 */
	public ColorManager getColorManager() {
		return colorManager;
	}

	public StrokeStyleManager getStrokeStyleManager() {
		return strokeStyleManager;
	}

	public CharStyleManager getCharStyleManager() {
		return charStyleManager;
	}

	public ParaStyleManager getParaStyleManager() {
		return paraStyleManager;
	}

	public CellStyleManager getCellStyleManager() {
		return cellStyleManager;
	}

	public TableStyleManager getTableStyleManager() {
		return tableStyleManager;
	}

	public ObjectStyleManager getObjectStyleManager() {
		return objectStyleManager;
	}

	public ConditionManager getConditionManager() {
		return condManager;
	}
	
	public TopicManager getTopicManager() {
		return topicManager;
	}
	
	public BookmarkManager getBookmarkManager() {
		return bookmarkManager;
	}
	
	public HyperlinkURLDestinationManager getHyperlinkURLDestManager() {
		return hlURLDestManager;
	}

	public HyperlinkTextDestinationManager getHyperlinkTextDestManager() {
		return hlTextDestManager;
	}
	
	public ParagraphDestinationManager getParagraphDestManager() {
		return paraDestManager;
	}

	public HyperlinkPageItemSourceManager getHyperlinkPageItemSourceManager() {
		return hlPgItemSrcManager;
	}
	
	public HyperlinkManager getHyperlinkManager() {
		return hlManager;
	}
	
	public CrossReferenceFormatManager getCrossRefFormatManager() {
		return xRefFormatManager;
	}
	
	public TextVariableManager getTextVariableManager() {
		return textVarManager;
	}
	
	/**
	 * Returns the mutable map itself; SpreadHandler writes into it through this getter.
	 */
	public Map<String, String> getMasterPageManager() {
		return masterPageManager;
	}
}
