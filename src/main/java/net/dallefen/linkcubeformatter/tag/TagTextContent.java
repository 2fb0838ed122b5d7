/*
 * Writes tagged text into an XML DOM story by inserting nodes in front of a movable placeholder
 * Content node. setText checks each token of the text in a fixed order. Anchored objects, page
 * references, footnotes, bookmarks, hyperlinks, hyperlink destinations and text variables go to
 * helper classes; generic <name:value> tags go through a static table to CharacterAttr writers
 * that act on the current style range; everything else becomes Content elements. Opening a
 * footnote or an anchored text-frame story pushes the outer placeholder on a stack so writing can
 * return to it, and an attribute tag after written text first clones the range so the earlier text
 * keeps its attributes. setText ends by detaching the placeholder, so it can run once per instance
 * and getLastNode is meaningful only afterwards; createIndexEntryString reuses the same token
 * tests to flatten tagged text into plain characters.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.Collections;
import java.util.HashMap;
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

/**
 * Converts tagged text into DOM nodes in a story: the text-setting loop and the helpers that
 * classify tags and walk the document tree. The static tag table is fixed once class
 * initialization completes.
 */
public class TagTextContent {
    /**
     * Tag-name-to-writer table that setText consults for every generic attribute tag, after
     * trimming the name between '<' and the first colon. It is built by double-brace
     * initialization, an anonymous HashMap subclass whose instance initializer runs the puts, and
     * is then wrapped as unmodifiable, so a later put throws UnsupportedOperationException.
     * Lookups are exact and case-sensitive: cs and cS are different keys. Each value is one
     * CharacterAttr instance that every call shares. If a key were put twice, the later put would
     * silently replace the earlier value.
     */
    private static final Map<String, CharacterAttr> tagToIdmsMap = Collections.unmodifiableMap(new HashMap<String, CharacterAttr>() {{

        // CharacterStyleRange attributes
        put("cf",               new StringProperty("AppliedFont"));
        // Worked example for the short character keys: the token <ct:Bold> gives tag name ct and
        // value Bold, so the StringAttr built with FontStyle receives Bold through buildDom on the
        // current style range. setText only trims the value, so any conversion of a value to a
        // number or unit is left to the value class registered here.
        put("ct",               new StringAttr("FontStyle"));
        put("cs",               new DoubleUnitAttr("PointSize"));
        put("cl",               new LeadingProperty("Leading"));
        // capk reaches KerningMethod through IDStringAttr, while the Japanese key for the same
        // attribute name uses AutoKerningAttr. The two spellings therefore run different buildDom
        // code for one target, and a change to one class does not reach the other.
        put("capk",             new IDStringAttr("KerningMethod"));
        put("ck",               new DoubleAttr("KerningValue"));
        put("ctk",              new DoubleAttr("Tracking"));
        put("ccase",            new CapitalizationAttr("Capitalization"));
        put("cp",               new PositionAttr("Position"));
        put("cu",               new BooleanAttr("Underline"));
        put("clig",             new BooleanAttr("Ligatures"));
        put("cnb",              new BooleanAttr("NoBreak"));
        put("cstrike",          new BooleanAttr("StrikeThru"));
        put("ch",               new CharacterAlignmentAttr("CharacterAlignment"));
        // The scale keys use DoubleRateAttr rather than DoubleAttr or DoubleUnitAttr. The class
        // registered here, not the attribute name passed to it, decides which buildDom handles a
        // value such as 90.
        put("chs",              new DoubleRateAttr("HorizontalScale"));
        put("cvs",              new DoubleRateAttr("VerticalScale"));
        put("cbs",              new DoubleUnitAttr("BaselineShift"));
        put("csk",              new DoubleAttr("Skew"));
        put("cts",              new DoubleAttr("Tsume"));
        put("cbfs",             new DoubleAttr("LeadingAki"));
        put("cafs",             new DoubleAttr("TrailingAki"));
        put("cchr",             new DoubleAttr("CharacterRotation"));
        put("cgj",              new IntegerAttr("Jidori"));
        put("csclineh",         new BooleanAttr("ScaleAffectsLineHeight"));
        put("ccjkgtrk",         new BooleanAttr("CjkGridTracking"));
        put("calgf",            new GlyphFormAttr("GlyphForm"));
        put("clang",            new IDStringAttr("AppliedLanguage"));

        // ParagraphStyleRange attributes
        put("pta",              new JustificationAttr("Justification"));
        // Paragraph keys follow, starting with pta. Most use Para-prefixed classes, but plain
        // IntegerAttr and DoubleRateAttr entries also sit in this block. The group heading tells
        // where a key appears in the table, not which class handles it.
        put("pbl",              new BalanceRaggedLinesProperty("BalanceRaggedLines"));
        put("piea",             new ParaBooleanAttr("IgnoreEdgeAlignment"));
        put("pli",              new ParaDoubleUnitAttr("LeftIndent"));
        put("pri",              new ParaDoubleUnitAttr("RightIndent"));
        put("pfil",             new ParaDoubleUnitAttr("FirstLineIndent"));
        put("plri",             new ParaDoubleUnitAttr("LastLineIndent"));
        put("psb",              new ParaDoubleUnitAttr("SpaceBefore"));
        put("psa",              new ParaDoubleUnitAttr("SpaceAfter"));
        // TabListProperty receives the whole value as one string. Colons after the first one stay
        // in the value, because setText cuts the tag name at the first colon and drops only the
        // last character.
        put("ptr",              new TabListProperty("TabList"));

        put("praon",            new ParaBooleanAttr("RuleAbove"));
        put("pras",             new ParaDoubleUnitAttr("RuleAboveLineWeight"));
        put("prat",             new ParaDoubleAttr("RuleAboveTint"));
        put("prao",             new ParaDoubleUnitAttr("RuleAboveOffset"));
        put("prali",            new ParaDoubleUnitAttr("RuleAboveLeftIndent"));
        put("prari",            new ParaDoubleUnitAttr("RuleAboveRightIndent"));
        // The class named for the rule-below width is also used here for RuleAboveWidth, and again
        // for RuleBelowWidth, ParagraphBorderWidth and ParagraphShadingWidth. The entries differ
        // only in the attribute name passed to the constructor.
        put("pram",             new RuleBelowWidthAttr("RuleAboveWidth"));
        put("pragt",            new ParaDoubleAttr("RuleAboveGapTint"));
        put("praov",            new ParaBooleanAttr("RuleAboveOverprint"));
        put("prago",            new ParaBooleanAttr("RuleAboveGapOverprint"));
        put("prac",             new ParaColorProperty("RuleAboveColor"));
        put("pragc",            new ParaColorProperty("RuleAboveGapColor"));
        put("prastype",         new ParaStrokeTypeProperty("RuleAboveType"));
        put("prakif",           new ParaBooleanAttr("KeepRuleAboveInFrame"));

        // The rule-below keys largely repeat the rule-above keys with prb in place of pra, each
        // pointing at the matching RuleBelow attribute name.
        put("prbon",            new ParaBooleanAttr("RuleBelow"));
        put("prbs",             new ParaDoubleUnitAttr("RuleBelowLineWeight"));
        put("prbt",             new ParaDoubleAttr("RuleBelowTint"));
        put("prbo",             new ParaDoubleAttr("RuleBelowOffset"));
        put("prbli",            new ParaDoubleUnitAttr("RuleBelowLeftIndent"));
        put("prbri",            new ParaDoubleUnitAttr("RuleBelowRightIndent"));
        put("prbm",             new RuleBelowWidthAttr("RuleBelowWidth"));
        put("prbgt",            new ParaDoubleAttr("RuleBelowGapTint"));
        put("prbov",            new ParaBooleanAttr("RuleBelowOverprint"));
        put("prbgo",            new ParaBooleanAttr("RuleBelowGapOverprint"));
        put("prbc",             new ParaColorProperty("RuleBelowColor"));
        put("prbgc",            new ParaColorProperty("RuleBelowGapColor"));
        put("prbstype",         new ParaStrokeTypeProperty("RuleBelowType"));

        put("pBrdOn",           new ParaBooleanAttr("ParagraphBorderOn"));
        put("pbrdrTw",          new ParaDoubleUnitAttr("ParagraphBorderTopLineWeight"));
        put("pbrdrBw",          new ParaDoubleUnitAttr("ParagraphBorderBottomLineWeight"));
        put("pbrdrLw",          new ParaDoubleUnitAttr("ParagraphBorderLeftLineWeight"));
        put("pbrdrRw",          new ParaDoubleUnitAttr("ParagraphBorderRightLineWeight"));
        // This combined key's target string joins, with commas, the four per-side weight names
        // that the four keys above use one each. One tag therefore names all four sides, and the
        // target string reaches ParaDoubleUnitAttr unchanged.
        put("pbrdrw",           new ParaDoubleUnitAttr("ParagraphBorderTopLineWeight,ParagraphBorderBottomLineWeight,ParagraphBorderLeftLineWeight,ParagraphBorderRightLineWeight"));
        put("pbrdry",           new ParaStrokeTypeProperty("ParagraphBorderType"));
        put("pbrdrc",           new ParaColorProperty("ParagraphBorderColor"));
        put("pbrdrt",           new ParaDoubleAttr("ParagraphBorderTint"));
        put("pbrdro",           new ParaBooleanAttr("ParagraphBorderOverprint"));
        put("pgapc",            new ParaColorProperty("ParagraphBorderGapColor"));
        put("pgapt",            new ParaDoubleAttr("ParagraphBorderGapTint"));
        put("pgapo",            new ParaBooleanAttr("ParagraphBorderGapOverprint"));
        // End cap, end join and corner settings follow. Each corner block has one key per corner
        // plus a combined key whose target lists the four corner names separated by commas.
        put("pbCap",            new ParagraphBorderStrokeEndCapAttr("ParagraphBorderStrokeEndCap"));
        put("pbJoin",           new EndJoinAttr("ParagraphBorderStrokeEndJoin"));
        put("pbcorTypeTL",      new ParagraphCornerAttr("ParagraphBorderTopLeftCornerOption"));
        put("pbcorTypeTR",      new ParagraphCornerAttr("ParagraphBorderTopRightCornerOption"));
        put("pbcorTypeBL",      new ParagraphCornerAttr("ParagraphBorderBottomLeftCornerOption"));
        put("pbcorTypeBR",      new ParagraphCornerAttr("ParagraphBorderBottomRightCornerOption"));
        put("pbcorType",        new ParagraphCornerAttr("ParagraphBorderTopLeftCornerOption,ParagraphBorderTopRightCornerOption,ParagraphBorderBottomLeftCornerOption,ParagraphBorderBottomRightCornerOption"));
        put("pbcorradTL",       new ParaDoubleUnitAttr("ParagraphBorderTopLeftCornerRadius"));
        put("pbcorradTR",       new ParaDoubleUnitAttr("ParagraphBorderTopRightCornerRadius"));
        put("pbcorradBL",       new ParaDoubleUnitAttr("ParagraphBorderBottomLeftCornerRadius"));
        put("pbcorradBR",       new ParaDoubleUnitAttr("ParagraphBorderBottomRightCornerRadius"));
        put("pbcorrad",         new ParaDoubleUnitAttr("ParagraphBorderTopLeftCornerRadius,ParagraphBorderTopRightCornerRadius,ParagraphBorderBottomLeftCornerRadius,ParagraphBorderBottomRightCornerRadius"));
        put("pboft",            new ParaDoubleUnitAttr("ParagraphBorderTopOffset"));
        put("pbofb",            new ParaDoubleUnitAttr("ParagraphBorderBottomOffset"));
        put("pbofl",            new ParaDoubleUnitAttr("ParagraphBorderLeftOffset"));
        put("pbofr",            new ParaDoubleUnitAttr("ParagraphBorderRightOffset"));
        put("pbof",             new ParaDoubleUnitAttr("ParagraphBorderTopOffset,ParagraphBorderBottomOffset,ParagraphBorderLeftOffset,ParagraphBorderRightOffset"));
        // ParagraphShadingTopOriginAttr and ParagraphShadingBottomOriginAttr serve both the border
        // origins here and the shading origins below. The entries are told apart only by the
        // attribute name given to each instance.
        put("pbtop",            new ParagraphShadingTopOriginAttr("ParagraphBorderTopOrigin"));
        put("pbbot",            new ParagraphShadingBottomOriginAttr("ParagraphBorderBottomOrigin"));
        put("pbwid",            new RuleBelowWidthAttr("ParagraphBorderWidth"));
        put("pbdof",            new ParaBooleanAttr("ParagraphBorderDisplayIfSplits"));
        put("pbmcb",            new ParaBooleanAttr("MergeConsecutiveParaBorders"));

        // Shading keys use psha, psco and pbs spellings. Offsets and origins are pbsoft or pbstop,
        // one letter away from the border keys pboft and pbtop, which already point at border
        // attributes, so new keys must not reuse those spellings.
        put("pshaOn",           new ParaBooleanAttr("ParagraphShadingOn"));
        put("pshadc",           new ParaColorProperty("ParagraphShadingColor"));
        put("pshadt",           new ParaDoubleAttr("ParagraphShadingTint"));
        put("pshado",           new ParaBooleanAttr("ParagraphShadingOverprint"));
        put("pscorTypeTL",      new ParagraphCornerAttr("ParagraphShadingTopLeftCornerOption"));
        put("pscorTypeTR",      new ParagraphCornerAttr("ParagraphShadingTopRightCornerOption"));
        put("pscorTypeBL",      new ParagraphCornerAttr("ParagraphShadingBottomLeftCornerOption"));
        put("pscorTypeBR",      new ParagraphCornerAttr("ParagraphShadingBottomRightCornerOption"));
        put("pscorType",        new ParagraphCornerAttr("ParagraphShadingTopLeftCornerOption,ParagraphShadingTopRightCornerOption,ParagraphShadingBottomLeftCornerOption,ParagraphShadingBottomRightCornerOption"));
        put("pscorradTL",       new ParaDoubleUnitAttr("ParagraphShadingTopLeftCornerRadius"));
        put("pscorradTR",       new ParaDoubleUnitAttr("ParagraphShadingTopRightCornerRadius"));
        put("pscorradBL",       new ParaDoubleUnitAttr("ParagraphShadingBottomLeftCornerRadius"));
        put("pscorradBR",       new ParaDoubleUnitAttr("ParagraphShadingBottomRightCornerRadius"));
        put("pscorrad",         new ParaDoubleUnitAttr("ParagraphShadingTopLeftCornerRadius,ParagraphShadingTopRightCornerRadius,ParagraphShadingBottomLeftCornerRadius,ParagraphShadingBottomRightCornerRadius"));
        put("pbsoft",           new ParaDoubleUnitAttr("ParagraphShadingTopOffset"));
        put("pbsofb",           new ParaDoubleUnitAttr("ParagraphShadingBottomOffset"));
        put("pbsofl",           new ParaDoubleUnitAttr("ParagraphShadingLeftOffset"));
        put("pbsofr",           new ParaDoubleUnitAttr("ParagraphShadingRightOffset"));
        put("pbsof",            new ParaDoubleUnitAttr("ParagraphShadingTopOffset,ParagraphShadingBottomOffset,ParagraphShadingLeftOffset,ParagraphShadingRightOffset"));
        put("pbstop",           new ParagraphShadingTopOriginAttr("ParagraphShadingTopOrigin"));
        put("pbsbot",           new ParagraphShadingBottomOriginAttr("ParagraphShadingBottomOrigin"));
        put("pbswid",           new RuleBelowWidthAttr("ParagraphShadingWidth"));
        put("pbsclip",          new ParaBooleanAttr("ParagraphShadingClipToFrame"));
        put("pbssupprnt",       new ParaBooleanAttr("ParagraphShadingSuppressPrinting"));

        // Keep settings mix classes: pkwn, pkfnl and pknl go to IntegerAttr, while pskwp, pkl and
        // pkpt go to ParaBooleanAttr. A count tag such as <pkfnl:2> therefore runs a different
        // writer than the flag tags next to it.
        put("pskwp",            new ParaBooleanAttr("KeepWithPrevious"));
        put("pkwn",             new IntegerAttr("KeepWithNext"));
        put("pkl",              new ParaBooleanAttr("KeepLinesTogether"));
        put("pkpt",             new ParaBooleanAttr("KeepAllLinesTogether"));
        put("pkfnl",            new IntegerAttr("KeepFirstLines"));
        put("pknl",             new IntegerAttr("KeepLastLines"));
        // pbb maps StartParagraph to StartParagraphAttr. The same class serves ParagraphBreakType
        // under cnxc, whose tokens setText also singles out to append a Br when it splits a range.
        put("pbb",              new StartParagraphAttr("StartParagraph"));
        put("ph",               new ParaBooleanAttr("Hyphenation"));
        put("pswh",             new IntegerAttr("HyphenateWordsLongerThan"));
        put("pmcah",            new IntegerAttr("HyphenateAfterFirst"));
        put("pmcbh",            new IntegerAttr("HyphenateBeforeLast"));
        put("phll",             new IntegerAttr("HyphenateLadderLimit"));
        put("phz",              new ParaDoubleUnitAttr("HyphenationZone"));
        put("phwt",             new IntegerAttr("HyphenWeight"));
        put("phc",              new ParaBooleanAttr("HyphenateCapitalizedWords"));
        put("phlw",             new ParaBooleanAttr("HyphenateLastWord"));
        put("phcf",             new ParaBooleanAttr("HyphenateAcrossColumns"));
        // In this short-key block the word, letter and glyph spacing limits use DoubleRateAttr.
        // The Japanese keys for the same names use ParaDoubleAttr, so the spellings reach
        // different writers.
        put("pmiws",            new DoubleRateAttr("MinimumWordSpacing"));
        put("pmaws",            new DoubleRateAttr("MaximumWordSpacing"));
        put("pdws",             new DoubleRateAttr("DesiredWordSpacing"));
        put("pminl",            new DoubleRateAttr("MinimumLetterSpacing"));
        put("pmaxl",            new DoubleRateAttr("MaximumLetterSpacing"));
        put("pdl",              new DoubleRateAttr("DesiredLetterSpacing"));
        put("pmings",           new DoubleRateAttr("MinimumGlyphScaling"));
        put("pmaxgs",           new DoubleRateAttr("MaximumGlyphScaling"));
        put("pdgs",             new DoubleRateAttr("DesiredGlyphScaling"));
        put("palp",             new DoubleRateAttr("AutoLeading"));
        put("pswa",             new SingleWordJustificationAttr("SingleWordJustification"));
        put("ptc",              new StringAttr("Composer"));

        // Span and split column settings: the layout type and column count use their own classes,
        // and the spaces and gutters use ParaDoubleUnitAttr.
        put("pssct",            new SpanColumnTypeAttr("SpanColumnType"));
        put("psscc",            new SpanSplitColumnCountProperty("SpanSplitColumnCount"));
        put("psmsb",            new ParaDoubleUnitAttr("SpanColumnMinSpaceBefore"));
        put("psmsa",            new ParaDoubleUnitAttr("SpanColumnMinSpaceAfter"));
        put("psscig",           new ParaDoubleUnitAttr("SplitColumnInsideGutter"));
        put("psscog",           new ParaDoubleUnitAttr("SplitColumnOutsideGutter"));

        // Drop caps use ParaIntegerAttr for line and character counts, unlike the IntegerAttr used
        // by other paragraph counts such as pkwn.
        put("pdcl",             new ParaIntegerAttr("DropCapLines"));
        put("pdcc",             new ParaIntegerAttr("DropCapCharacters"));
        put("pdcdetail",        new DropcapDetailAttr("DropcapDetail"));
        // The nested, line and GREP style lists each have a dedicated Property class. The value
        // arrives as the raw text after the first colon, trimmed.
        put("prunin",           new AllNestedStylesProperty("AllNestedStyles"));
        put("pruninLine",       new AllLineStylesProperty("AllLineStyles"));
        put("pruninGrep",       new AllGREPStylesProperty("AllGREPStyles"));
        // Bullets and numbering keys, with short forms here and long forms under bn, bul and num
        // further down.
        put("bnlt",             new BulletsAndNumberingListTypeAttr("BulletsAndNumberingListType"));
        put("bnbc",             new BulletCharProperty("BulletChar"));
        put("blf",              new StringProperty("BulletsFont"));
        put("bltf",             new StringProperty("BulletsFontStyle"));
        put("blta",             new StringAttr("BulletsTextAfter"));
        put("blcs",             new CharacterStyleProperty("BulletsCharacterStyle"));
        put("nmll",             new IntegerAttr("NumberingLevel"));
        put("nmnum",            new StringAttr("NumberingExpression"));
        put("nmcfp",             new BooleanAttr("NumberingContinue"));
        put("nmcs",             new CharacterStyleProperty("NumberingCharacterStyle"));
        put("bnnsa",            new IntegerAttr("NumberingStartAt"));
        put("nmsr",             new ParaBooleanAttr("NumberingApplyRestartPolicy"));
        put("bla",              new ListAlignmentAttr("BulletsAlignment"));
        put("nma",              new ListAlignmentAttr("NumberingAlignment"));
        // NumberingContinue, AppliedNumberingList, NumberingFormat and NumberingRestartPolicies
        // can be reached from the short and long keys, but the Japanese key set has no entry for
        // them.
        put("nmln",             new AppliedNumberingListProperty("AppliedNumberingList"));
        put("bnns",             new StringProperty("NumberingFormat"));
        put("nmrp",             new NumberingRestartPoliciesProperty("NumberingRestartPolicies"));

        // CharacterStyleRange attributes
        put("cc",               new ColorAttr("FillColor"));
        // The second character block covers fill and stroke. Here FillColor goes through
        // ColorAttr, while the object and cell blocks register the same name with ObjectColorAttr
        // and CellColorAttr, so the tag key alone decides which of the three writers runs.
        put("csc",              new ColorAttr("StrokeColor"));
        put("cct",              new DoubleAttr("FillTint"));
        put("cst",              new DoubleAttr("StrokeTint"));
        put("csw",              new DoubleUnitAttr("StrokeWeight"));
        put("cso",              new BooleanAttr("OverprintStroke"));
        put("co",               new BooleanAttr("OverprintFill"));
        put("csml",             new DoubleAttr("MiterLimit"));
        put("cssa",             new StrokeAlignmentAttr("StrokeAlignment"));
        put("csoj",             new EndJoinAttr("EndJoin"));

        // The OpenType feature flags use BooleanAttr. Figure style and positional form have their
        // own classes.
        put("cotfttlt",         new BooleanAttr("OTFTitling"));
        put("cotfcalt",         new BooleanAttr("OTFContextualAlternate"));
        put("cotfsalt",         new BooleanAttr("OTFSwash"));
        put("cotfo",            new BooleanAttr("OTFOrdinal"));
        put("cotfdl",           new BooleanAttr("OTFDiscretionaryLigature"));
        put("cotff",            new BooleanAttr("OTFFraction"));
        put("cotfsz",           new BooleanAttr("OTFSlashedZero"));
        put("cfs",              new OTFFigureStyleAttr("OTFFigureStyle"));
        put("cotfposform",      new PositionalFormAttr("PositionalForm"));
        put("cotfuhvk",         new BooleanAttr("OTFHVKana"));
        put("cotfri",           new BooleanAttr("OTFRomanItalics"));
        put("cotfupm",          new BooleanAttr("OTFProportionalMetrics"));

        // In the underline and strike-through blocks, weights and offsets use DoubleUnitAttr,
        // colors use ColorProperty rather than ColorAttr, and tints use DoubleAttr.
        put("cuwoff",           new DoubleUnitAttr("UnderlineWeight"));
        put("cutype",           new StrokeTypeProperty("UnderlineType"));
        put("cuoff",            new DoubleUnitAttr("UnderlineOffset"));
        put("cuc",              new ColorProperty("UnderlineColor"));
        put("cut",              new DoubleAttr("UnderlineTint"));
        put("cuo",              new BooleanAttr("UnderlineOverprint"));
        put("cugc",             new ColorProperty("UnderlineGapColor"));
        put("cugt",             new DoubleAttr("UnderlineGapTint"));
        put("cugo",             new BooleanAttr("UnderlineGapOverprint"));

        put("cstrikewoff",      new DoubleUnitAttr("StrikeThroughWeight"));
        put("cstriketype",      new StrokeTypeProperty("StrikeThroughType"));
        put("cstrikeoff",       new DoubleUnitAttr("StrikeThroughOffset"));
        put("cstrikec",         new ColorProperty("StrikeThroughColor"));
        put("cstriket",         new DoubleAttr("StrikeThroughTint"));
        put("cstrikeo",         new BooleanAttr("StrikeThroughOverprint"));
        put("cstrikegc",        new ColorProperty("StrikeThroughGapColor"));
        put("cstrikegt",        new DoubleAttr("StrikeThroughGapTint"));
        put("cstrikego",        new BooleanAttr("StrikeThroughGapOverprint"));

        // Tatechuyoko and ruby settings. Counts such as RubyFlag and RubyAutoTcyDigits use
        // IntegerAttr, and the ruby scales use DoubleRateAttr.
        put("pkno",             new IntegerAttr("AutoTcy"));
        put("pknowr",           new BooleanAttr("AutoTcyIncludeRoman"));
        put("ctcy",             new BooleanAttr("Tatechuyoko"));
        put("ctcyxo",           new DoubleUnitAttr("TatechuyokoXOffset"));
        put("ctcyyo",           new DoubleUnitAttr("TatechuyokoYOffset"));
        put("cr",               new IntegerAttr("RubyFlag"));
        // Only crstr uses RubyStringAttr for RubyString. cRubyString and the Japanese key for the
        // same attribute use StringAttr.
        put("crstr",            new RubyStringAttr("RubyString"));
        put("cmojir",           new RubyTypeAttr("RubyType"));
        put("cralign",          new RubyAlignmentAttr("RubyAlignment"));
        put("crpos",            new RubyKentenPositionAttr("RubyPosition"));
        put("crxos",            new DoubleUnitAttr("RubyXOffset"));
        put("cryos",            new DoubleUnitAttr("RubyYOffset"));
        put("crfuid",           new StringProperty("RubyFont"));
        put("crfs",             new StringProperty("RubyFontStyle"));
        put("crpts",            new DoubleUnitAttr("RubyFontSize"));
        put("crxsc",            new DoubleRateAttr("RubyXScale"));
        put("crysc",            new DoubleRateAttr("RubyYScale"));
        put("ruotpg",           new BooleanAttr("RubyOpenTypePro"));
        put("ctcynd",           new IntegerAttr("RubyAutoTcyDigits"));
        put("ctcyir",           new BooleanAttr("RubyAutoTcyIncludeRoman"));
        put("ctcyas",           new BooleanAttr("RubyAutoTcyAutoScale"));
        put("croh",             new RubyParentOverhangAmountAttr("RubyParentOverhangAmount"));
        put("crajp",            new RubyParentSpacingAttr("RubyParentSpacing"));
        put("cras",             new BooleanAttr("RubyAutoScaling"));
        put("crasm",            new DoubleRateAttr("RubyParentScalingPercent"));
        put("cres",             new BooleanAttr("RubyAutoAlign"));
        put("crohf",            new BooleanAttr("RubyOverhang"));
        put("crc",              new ColorProperty("RubyFill"));
        put("crsc",             new ColorProperty("RubyStroke"));
        put("crt",              new DoubleAttr("RubyTint"));
        put("crst",             new DoubleAttr("RubyStrokeTint"));
        put("croln",            new DoubleUnitAttr("RubyWeight"));
        // The ruby overprint settings use AdornmentOverprintAttr instead of BooleanAttr, as do the
        // kenten overprint settings below.
        put("crop",             new AdornmentOverprintAttr("RubyOverprintFill"));
        put("crso",             new AdornmentOverprintAttr("RubyOverprintStroke"));

        // Kenten settings. The position shares RubyKentenPositionAttr with RubyPosition, and the
        // remaining classes follow the ruby pattern.
        put("ckyos",            new DoubleUnitAttr("KentenPlacement"));
        put("ckpos",            new RubyKentenPositionAttr("KentenPosition"));
        put("cks",              new DoubleUnitAttr("KentenFontSize"));
        put("ckalign",          new KentenAlignmentAttr("KentenAlignment"));
        put("ckxsc",            new DoubleRateAttr("KentenXScale"));
        put("ckysc",            new DoubleRateAttr("KentenYScale"));
        put("ckknd",            new KentenKindAttr("KentenKind"));
        put("ckf",              new StringProperty("KentenFont"));
        put("cbfv",             new StringProperty("KentenFontStyle"));
        put("cbt",              new KentenCustomCharacterAttr("KentenCustomCharacter"));
        put("cKenChSet",        new KentenCharSetAttr("KentenCharacterSet"));
        put("cbc",              new ColorProperty("KentenFillColor"));
        put("cksc",             new ColorProperty("KentenStrokeColor"));
        put("ckt",              new DoubleAttr("KentenTint"));
        put("ckst",             new DoubleAttr("KentenStrokeTint"));
        put("ckoln",            new DoubleUnitAttr("KentenWeight"));
        put("ckop",             new AdornmentOverprintAttr("KentenOverprintFill"));
        put("cksop",            new AdornmentOverprintAttr("KentenOverprintStroke"));

        // The Shatai settings take a magnification and an angle as DoubleAttr and two flags as
        // BooleanAttr.
        put("csm",              new DoubleAttr("ShataiMagnification"));
        put("csang",            new DoubleAttr("ShataiDegreeAngle"));
        put("csr",              new BooleanAttr("ShataiAdjustRotation"));
        put("cshtsm",           new BooleanAttr("ShataiAdjustTsume"));

        // Kinsoku, mojikumi and grid settings. The p or c first letter is not a rule for the
        // class: pbk, pmr and pgfl all go to plain BooleanAttr, not ParaBooleanAttr.
        put("pktbl",            new KinsokuSetProperty("KinsokuSet"));
        put("pkt",              new KinsokuTypeAttr("KinsokuType"));
        put("pcjkh",            new KinsokuHangTypeAttr("KinsokuHangType"));
        put("pbk",              new BooleanAttr("BunriKinshi"));
        put("cm",               new MojikumiProperty("Mojikumi"));
        put("cleadmod",         new LeadingModelAttr("LeadingModel"));
        put("pmr",              new BooleanAttr("Rensuuji"));
        put("prr",              new BooleanAttr("RotateSingleByteCharacters"));
        put("pideosp",          new BooleanAttr("TreatIdeographicSpaceAsSpace"));
        put("pwwroff",          new BooleanAttr("AllowArbitraryHyphenation"));
        put("pga",              new CharacterAlignmentAttr("GridAlignment"));
        put("pgfl",             new BooleanAttr("GridAlignFirstLineOnly"));
        put("pgg",              new IntegerAttr("GridGyoudori"));
        put("ppgd",             new BooleanAttr("ParagraphGyoudori"));
        put("cwc",              new BooleanAttr("Warichu"));
        put("cwl",              new IntegerAttr("WarichuLines"));
        put("cwrs",             new DoubleRateAttr("WarichuSize"));
        put("cwls",             new DoubleUnitAttr("WarichuLineSpacing"));
        put("pwa",              new WarichuAlignmentAttr("WarichuAlignment"));
        put("cwmcbb",           new IntegerAttr("WarichuCharsBeforeBreak"));
        put("cwmcab",           new IntegerAttr("WarichuCharsAfterBreak"));

        // These keys apply named styles, not single attributes. The paragraph and character style
        // keys have long forms ParaStyle and CharStyle later in the table.
        put("pstyle",           new AppliedParagraphStyleAttr("AppliedParagraphStyle"));
        put("cstyle",           new AppliedCharacterStyleAttr("AppliedCharacterStyle"));
        put("pSG",              new IntegerProperty("CustomGlyph"));

        // Applied conditions have a single class, shared by the ccondtxt, cConditionalText and
        // Japanese keys.
        put("ccondtxt",         new AppliedConditionsAttr("AppliedConditions"));

        // Gradient lengths and angles use DoubleAttr, and the start points use GradientStartAttr.
        put("cgl",              new DoubleAttr("GradientFillLength"));
        put("cga",              new DoubleAttr("GradientFillAngle"));
        put("csgl",             new DoubleAttr("GradientStrokeLength"));
        put("csga",             new DoubleAttr("GradientStrokeAngle"));
        put("cgc",              new GradientStartAttr("GradientFillStart"));
        put("csgs",             new GradientStartAttr("GradientStrokeStart"));

        put("cotfmark",         new BooleanAttr("OTFMark"));
        put("cotflocl",         new BooleanAttr("OTFLocale"));
        put("cotfss",           new IntegerAttr("OTFStylisticSets"));
        // cnxc is one of the three break-type keys that setText matches by prefix. When such a tag
        // causes a split, a Br is appended to the cloned range before this writer runs.
        put("cnxc",             new StartParagraphAttr("ParagraphBreakType"));
        put("cpnt",             new PageNumberTypeAttr("PageNumberType"));
        // OpenType feature lists can be reached only from cotfl and cOTFeatureList; the Japanese
        // keys have no form for them.
        put("cotfl",            new OpenTypeFeaturesProperty("OpenTypeFeatures"));

        // ObjectStyleRange attributes
        put("ostyle",           new AppliedObjectStyleAttr("AppliedObjectStyle"));
        // Object keys register FillColor, StrokeColor and similar names under Object-prefixed
        // classes. The same names also appear under character and cell keys with other classes.
        put("ofc",              new ObjectColorAttr("FillColor"));
        put("osc",              new ObjectColorAttr("StrokeColor"));
        put("osgc",             new ObjectColorAttr("GapColor"));
        put("oft",              new ObjectDoubleAttr("FillTint"));
        put("oast",              new ObjectDoubleAttr("StrokeTint"));
        put("osgt",             new ObjectDoubleAttr("GapTint"));
        put("osw",              new ObjectDoubleUnitAttr("StrokeWeight"));
        put("ost",              new ObjectStrokeTypeAttr("StrokeType"));
        put("ofo",              new ObjectBooleanAttr("OverprintFill"));
        put("oso",              new ObjectBooleanAttr("OverprintStroke"));
        put("osgo",             new ObjectBooleanAttr("OverprintGap"));
        // vc targets StoryOrientation, the attribute name that isVerticalStory compares with
        // Vertical on a StoryPreference child.
        put("vc",               new StoryOrientationAttr("StoryOrientation"));

        put("otlc",             new ObjectCornerAttr("TopLeftCornerOption"));
        put("otrc",             new ObjectCornerAttr("TopRightCornerOption"));
        put("oblc",             new ObjectCornerAttr("BottomLeftCornerOption"));
        put("obrc",             new ObjectCornerAttr("BottomRightCornerOption"));
        // The combined corner key joins the four corner option names with commas, matching the
        // four single-corner keys above it.
        put("oac",              new ObjectCornerAttr("TopLeftCornerOption,TopRightCornerOption,BottomLeftCornerOption,BottomRightCornerOption"));
        put("otlr",             new ObjectDoubleUnitAttr("TopLeftCornerRadius"));
        put("otrr",             new ObjectDoubleUnitAttr("TopRightCornerRadius"));
        put("oblr",             new ObjectDoubleUnitAttr("BottomLeftCornerRadius"));
        put("obrr",             new ObjectDoubleUnitAttr("BottomRightCornerRadius"));
        put("oar",              new ObjectDoubleUnitAttr("TopLeftCornerRadius,TopRightCornerRadius,BottomLeftCornerRadius,BottomRightCornerRadius"));

        // CellStyleRange attributes
        put("estyle",             new AppliedCellStyleAttr("AppliedCellStyle"));
        // Cell keys use Cell-prefixed classes. Edge stroke settings come in top, bottom, left and
        // right forms for color, gap color, tint, weight, type and overprint.
        put("tcfc",              new CellColorAttr("FillColor"));
        put("tctsc",             new CellColorAttr("TopEdgeStrokeColor"));
        put("tcbsc",             new CellColorAttr("BottomEdgeStrokeColor"));
        put("tclsc",             new CellColorAttr("LeftEdgeStrokeColor"));
        put("tcrsc",             new CellColorAttr("RightEdgeStrokeColor"));
        put("tctsgc",            new CellColorAttr("TopEdgeStrokeGapColor"));
        put("tcbsgc",            new CellColorAttr("BottomEdgeStrokeGapColor"));
        put("tclsgc",            new CellColorAttr("LeftEdgeStrokeGapColor"));
        put("tcrsgc",            new CellColorAttr("RightEdgeStrokeGapColor"));

        put("tcaft",             new CellDoubleAttr("FillTint"));
        put("tcatst",            new CellDoubleAttr("TopEdgeStrokeTint"));
        put("tcabst",            new CellDoubleAttr("BottomEdgeStrokeTint"));
        put("tcalst",            new CellDoubleAttr("LeftEdgeStrokeTint"));
        put("tcarst",            new CellDoubleAttr("RightEdgeStrokeTint"));
        put("tctsgt",            new CellDoubleAttr("TopEdgeStrokeGapTint"));
        put("tcbsgt",            new CellDoubleAttr("BottomEdgeStrokeGapTint"));
        put("tclsgt",            new CellDoubleAttr("LeftEdgeStrokeGapTint"));
        put("tcrsgt",            new CellDoubleAttr("RightEdgeStrokeGapTint"));

        put("tcatsw",             new CellDoubleUnitAttr("TopEdgeStrokeWeight"));
        put("tcabsw",             new CellDoubleUnitAttr("BottomEdgeStrokeWeight"));
        put("tcalsw",             new CellDoubleUnitAttr("LeftEdgeStrokeWeight"));
        put("tcarsw",             new CellDoubleUnitAttr("RightEdgeStrokeWeight"));

        put("tctst",             new CellStrokeTypeAttr("TopEdgeStrokeType"));
        put("tcbst",             new CellStrokeTypeAttr("BottomEdgeStrokeType"));
        put("tclst",             new CellStrokeTypeAttr("LeftEdgeStrokeType"));
        put("tcrst",             new CellStrokeTypeAttr("RightEdgeStrokeType"));

        put("tcfo",              new CellBooleanAttr("OverprintFill"));
        put("tctso",             new CellBooleanAttr("TopEdgeStrokeOverprint"));
        put("tcbso",             new CellBooleanAttr("BottomEdgeStrokeOverprint"));
        put("tclso",             new CellBooleanAttr("LeftEdgeStrokeOverprint"));
        put("tcrso",             new CellBooleanAttr("RightEdgeStrokeOverprint"));
        put("tctsgo",            new CellBooleanAttr("TopEdgeStrokeGapOverprint"));
        put("tcbsgo",            new CellBooleanAttr("BottomEdgeStrokeGapOverprint"));
        put("tclsgo",            new CellBooleanAttr("LeftEdgeStrokeGapOverprint"));
        put("tcrsgo",            new CellBooleanAttr("RightEdgeStrokeGapOverprint"));

        put("tcdc",             new CellColorAttr("DiagonalLineStrokeColor"));
        put("tcdgc",            new CellColorAttr("DiagonalLineStrokeGapColor"));
        put("tcdt",             new CellDoubleAttr("DiagonalLineStrokeTint"));
        put("tcdgt",            new CellDoubleAttr("DiagonalLineStrokeGapTint"));
        put("tcdw",             new CellDoubleUnitAttr("DiagonalLineStrokeWeight"));
        put("tcdst",            new CellStrokeTypeAttr("DiagonalLineStrokeType"));
        put("tcdo",              new CellBooleanAttr("DiagonalLineStrokeOverprint"));
        put("tcdgo",             new CellBooleanAttr("DiagonalLineStrokeGapOverprint"));
        put("tdont",             new CellBooleanAttr("DiagonalLineInFront"));
        put("tcltl",             new CellBooleanAttr("TopLeftDiagonalLine"));
        put("tcrtl",             new CellBooleanAttr("TopRightDiagonalLine"));
        // tcvc targets WritingDirection, the same attribute that isVerticalStory reads on a Cell
        // element, where the string false counts as vertical.
        put("tcvc",          new CellBooleanAttr("WritingDirection"));

        put("tcati",             new CellDoubleUnitAttr("TopInset"));
        put("tcabi",             new CellDoubleUnitAttr("BottomInset"));
        put("tcali",             new CellDoubleUnitAttr("LeftInset"));
        put("tcari",             new CellDoubleUnitAttr("RightInset"));
        put("tcvj",              new CellVerticalJustificationAttr("VerticalJustification"));
        put("ttcamvjips",        new CellDoubleUnitAttr("ParagraphSpacingLimit"));
        // The first baseline offset has a dedicated class. Its minimum uses the generic
        // CellDoubleUnitAttr.
        put("tcflo",             new CellFirstBaselineOffsetAttr("FirstBaselineOffset"));
        put("tcmflo",            new CellDoubleUnitAttr("MinimumFirstBaselineOffset"));
        put("tcclip",           new CellBooleanAttr("ClipContentToCell"));
        put("tcar",             new CellDoubleAttr("RotationAngle"));

        // Column width has one class, ColumnWidthAttr. The row keys below share RowHeightAttr for
        // single, minimum and maximum height.
        put("tcaw",             new ColumnWidthAttr("SingleColumnWidth"));

        put("trah",             new RowHeightAttr("SingleRowHeight"));
        put("tramirs",          new RowHeightAttr("MinimumHeight"));
        put("tramars",          new RowHeightAttr("MaximumHeight"));
        put("trag",             new RowBooleanAttr("AutoGrow"));
        put("trk",              new RowBooleanAttr("KeepWithNextRow"));
        // tstyle applies a table style through AppliedTableStyleAttr; the long form is TableStyle.
        put("tstyle",              new AppliedTableStyleAttr("AppliedTableStyle"));

        // Fuchi
        put("cf1f",          new BooleanAttr("Fuchi1Flag"));
        // The Fuchi and Shadow keys come in five numbered sets that differ only in the digit:
        // <cf3c:…> reaches Fuchi3Color, and <cs3c:…> reaches Shadow3Color.
        put("cf2f",          new BooleanAttr("Fuchi2Flag"));
        put("cf3f",          new BooleanAttr("Fuchi3Flag"));
        put("cf4f",          new BooleanAttr("Fuchi4Flag"));
        put("cf5f",          new BooleanAttr("Fuchi5Flag"));

        // FuchiDesignDoubleUnitAttr is used for the fuchi weights and for the shadow offsets.
        put("cf1w",          new FuchiDesignDoubleUnitAttr("Fuchi1Weight"));
        put("cf2w",          new FuchiDesignDoubleUnitAttr("Fuchi2Weight"));
        put("cf3w",          new FuchiDesignDoubleUnitAttr("Fuchi3Weight"));
        put("cf4w",          new FuchiDesignDoubleUnitAttr("Fuchi4Weight"));
        put("cf5w",          new FuchiDesignDoubleUnitAttr("Fuchi5Weight"));

        put("cf1c",          new ColorAttr("Fuchi1Color"));
        put("cf2c",          new ColorAttr("Fuchi2Color"));
        put("cf3c",          new ColorAttr("Fuchi3Color"));
        put("cf4c",          new ColorAttr("Fuchi4Color"));
        put("cf5c",          new ColorAttr("Fuchi5Color"));

        put("cf1t",          new DoubleAttr("Fuchi1Tint"));
        put("cf2t",          new DoubleAttr("Fuchi2Tint"));
        put("cf3t",          new DoubleAttr("Fuchi3Tint"));
        put("cf4t",          new DoubleAttr("Fuchi4Tint"));
        put("cf5t",          new DoubleAttr("Fuchi5Tint"));

        put("cf1o",          new BooleanAttr("Fuchi1Overprint"));
        put("cf2o",          new BooleanAttr("Fuchi2Overprint"));
        put("cf3o",          new BooleanAttr("Fuchi3Overprint"));
        put("cf4o",          new BooleanAttr("Fuchi4Overprint"));
        put("cf5o",          new BooleanAttr("Fuchi5Overprint"));

        put("cs1f",          new BooleanAttr("Shadow1Flag"));
        put("cs2f",          new BooleanAttr("Shadow2Flag"));
        put("cs3f",          new BooleanAttr("Shadow3Flag"));
        put("cs4f",          new BooleanAttr("Shadow4Flag"));
        put("cs5f",          new BooleanAttr("Shadow5Flag"));

        put("cs1s",          new FuchiDesignDoubleUnitAttr("Shadow1Offset"));
        put("cs2s",          new FuchiDesignDoubleUnitAttr("Shadow2Offset"));
        put("cs3s",          new FuchiDesignDoubleUnitAttr("Shadow3Offset"));
        put("cs4s",          new FuchiDesignDoubleUnitAttr("Shadow4Offset"));
        put("cs5s",          new FuchiDesignDoubleUnitAttr("Shadow5Offset"));

        put("cs1c",          new ColorAttr("Shadow1Color"));
        put("cs2c",          new ColorAttr("Shadow2Color"));
        put("cs3c",          new ColorAttr("Shadow3Color"));
        put("cs4c",          new ColorAttr("Shadow4Color"));
        put("cs5c",          new ColorAttr("Shadow5Color"));

        put("cs1t",          new DoubleAttr("Shadow1Tint"));
        put("cs2t",          new DoubleAttr("Shadow2Tint"));
        put("cs3t",          new DoubleAttr("Shadow3Tint"));
        put("cs4t",          new DoubleAttr("Shadow4Tint"));
        put("cs5t",          new DoubleAttr("Shadow5Tint"));

        put("cs1o",          new BooleanAttr("Shadow1Overprint"));
        put("cs2o",          new BooleanAttr("Shadow2Overprint"));
        put("cs3o",          new BooleanAttr("Shadow3Overprint"));
        put("cs4o",          new BooleanAttr("Shadow4Overprint"));
        put("cs5o",          new BooleanAttr("Shadow5Overprint"));

        // The global fuchi options end the short keys. FuchiSelectiveOverlap, FuchiShape and
        // FuchiAmikake use IntegerAttr, and the Japanese keys have no form for those three.
        put("cfsd",          new DoubleAttr("ShadowDirection"));
        put("cfio",          new BooleanAttr("FuchiImageOnly"));
        put("cfac",          new BooleanAttr("FuchiAutoColor"));
        put("cfol",          new BooleanAttr("FuchiOverlap"));
        put("cfos",          new IntegerAttr("FuchiSelectiveOverlap"));
        put("cfsp",          new IntegerAttr("FuchiShape"));
        put("cfam",          new IntegerAttr("FuchiAmikake"));
        put("cffh",          new BooleanAttr("FuchiFillHoles"));
        put("cfca",          new BooleanAttr("FuchiCircularAmikake"));
        put("cfta",          new BooleanAttr("FuchiTransformAmikake"));

        // CharacterStyleRange attributes
        put("cFont",               new StringProperty("AppliedFont"));
        // The long English keys start here. They use the same classes and targets as the short
        // ones: <cSize:12> and <cs:12> both reach a DoubleUnitAttr for PointSize, though as
        // separate instances. AppliedLanguage has only the short key clang.
        put("cTypeface",           new StringAttr("FontStyle"));
        put("cSize",               new DoubleUnitAttr("PointSize"));
        put("cLeading",            new LeadingProperty("Leading"));
        put("cAutoPairKern",       new IDStringAttr("KerningMethod"));
        put("cKerning",            new DoubleAttr("KerningValue"));
        put("cTracking",           new DoubleAttr("Tracking"));
        put("cCase",               new CapitalizationAttr("Capitalization"));
        put("cPosition",           new PositionAttr("Position"));
        put("cUnderline",          new BooleanAttr("Underline"));
        put("cLigatures",          new BooleanAttr("Ligatures"));
        put("cNoBreak",            new BooleanAttr("NoBreak"));
        put("cStrikethru",         new BooleanAttr("StrikeThru"));
        put("cHang",               new CharacterAlignmentAttr("CharacterAlignment"));
        put("cHorizontalScale",    new DoubleRateAttr("HorizontalScale"));
        put("cVerticalScale",      new DoubleRateAttr("VerticalScale"));
        put("cBaselineShift",      new DoubleUnitAttr("BaselineShift"));
        put("cSkew",               new DoubleAttr("Skew"));
        put("cTsume",              new DoubleAttr("Tsume"));
        put("cBeforeSpace",        new DoubleAttr("LeadingAki"));
        put("cAfterSpace",         new DoubleAttr("TrailingAki"));
        put("cCharRotate",         new DoubleAttr("CharacterRotation"));
        put("cGridJidori",         new IntegerAttr("Jidori"));
        put("cScaleAffectsLineHeight", new BooleanAttr("ScaleAffectsLineHeight"));
        put("cCjkGridTracking",    new BooleanAttr("CjkGridTracking"));
        put("cGlyphForm",          new GlyphFormAttr("GlyphForm"));

        // ParagraphStyleRange attributes
        put("pTextAlignment",       new JustificationAttr("Justification"));
        // The long paragraph keys repeat the short paragraph block's classes and targets under
        // descriptive names.
        put("pBalanceLines",        new BalanceRaggedLinesProperty("BalanceRaggedLines"));
        put("pIgnoreEdgeAlign",     new ParaBooleanAttr("IgnoreEdgeAlignment"));
        put("pLeftIndent",          new ParaDoubleUnitAttr("LeftIndent"));
        put("pRightIndent",         new ParaDoubleUnitAttr("RightIndent"));
        put("pFirstLineIndent",     new ParaDoubleUnitAttr("FirstLineIndent"));
        put("pLastRightIndent",     new ParaDoubleUnitAttr("LastLineIndent"));
        put("pSpaceBefore",         new ParaDoubleUnitAttr("SpaceBefore"));
        put("pSpaceAfter",          new ParaDoubleUnitAttr("SpaceAfter"));
        put("pTabRuler",            new TabListProperty("TabList"));

        put("pRuleAboveOn",             new ParaBooleanAttr("RuleAbove"));
        put("pRuleAboveStroke",         new ParaDoubleUnitAttr("RuleAboveLineWeight"));
        put("pRuleAboveTint",           new ParaDoubleAttr("RuleAboveTint"));
        put("pRuleAboveOffset",         new ParaDoubleUnitAttr("RuleAboveOffset"));
        put("pRuleAboveLeftIndent",     new ParaDoubleUnitAttr("RuleAboveLeftIndent"));
        put("pRuleAboveRightIndent",    new ParaDoubleUnitAttr("RuleAboveRightIndent"));
        put("pRuleAboveMode",           new RuleBelowWidthAttr("RuleAboveWidth"));
        put("pRuleAboveGapTint",        new ParaDoubleAttr("RuleAboveGapTint"));
        put("pRuleAboveOverprint",      new ParaBooleanAttr("RuleAboveOverprint"));
        put("pRuleAboveGapOverprint",   new ParaBooleanAttr("RuleAboveGapOverprint"));
        put("pRuleAboveColor",          new ParaColorProperty("RuleAboveColor"));
        put("pRuleAboveGapColor",       new ParaColorProperty("RuleAboveGapColor"));
        put("pRuleAboveStrokeType",     new ParaStrokeTypeProperty("RuleAboveType"));
        put("pRuleAboveKeepInFrame",    new ParaBooleanAttr("KeepRuleAboveInFrame"));

        put("pRuleBelowOn",             new ParaBooleanAttr("RuleBelow"));
        put("pRuleBelowStroke",         new ParaDoubleUnitAttr("RuleBelowLineWeight"));
        put("pRuleBelowTint",           new ParaDoubleAttr("RuleBelowTint"));
        put("pRuleBelowOffset",         new ParaDoubleAttr("RuleBelowOffset"));
        put("pRuleBelowLeftIndent",     new ParaDoubleUnitAttr("RuleBelowLeftIndent"));
        put("pRuleBelowRightIndent",    new ParaDoubleUnitAttr("RuleBelowRightIndent"));
        put("pRuleBelowMode",           new RuleBelowWidthAttr("RuleBelowWidth"));
        put("pRuleBelowGapTint",        new ParaDoubleAttr("RuleBelowGapTint"));
        put("pRuleBelowOverprint",      new ParaBooleanAttr("RuleBelowOverprint"));
        put("pRuleBelowGapOverprint",   new ParaBooleanAttr("RuleBelowGapOverprint"));
        put("pRuleBelowColor",          new ParaColorProperty("RuleBelowColor"));
        put("pRuleBelowGapColor",       new ParaColorProperty("RuleBelowGapColor"));
        put("pRuleBelowStrokeType",     new ParaStrokeTypeProperty("RuleBelowType"));

        put("pBorderOn",                        new ParaBooleanAttr("ParagraphBorderOn"));
        put("pBorderTopWeight",                 new ParaDoubleUnitAttr("ParagraphBorderTopLineWeight"));
        put("pBorderBottomWeight",              new ParaDoubleUnitAttr("ParagraphBorderBottomLineWeight"));
        put("pBorderLeftWeight",                new ParaDoubleUnitAttr("ParagraphBorderLeftLineWeight"));
        put("pBorderRightWeight",               new ParaDoubleUnitAttr("ParagraphBorderRightLineWeight"));
        // The combined weight key: its target string lists the four side weights separated by
        // commas, matching pbrdrw.
        put("pBorderWeight",                    new ParaDoubleUnitAttr("ParagraphBorderTopLineWeight,ParagraphBorderBottomLineWeight,ParagraphBorderLeftLineWeight,ParagraphBorderRightLineWeight"));
        put("pBorderType",                      new ParaStrokeTypeProperty("ParagraphBorderType"));
        put("pBorderColor",                     new ParaColorProperty("ParagraphBorderColor"));
        put("pBorderTint",                      new ParaDoubleAttr("ParagraphBorderTint"));
        put("pBorderOverprint",                 new ParaBooleanAttr("ParagraphBorderOverprint"));
        put("pBorderGapColor",                  new ParaColorProperty("ParagraphBorderGapColor"));
        put("pBorderGapTint",                   new ParaDoubleAttr("ParagraphBorderGapTint"));
        put("pBorderGapOverprint",              new ParaBooleanAttr("ParagraphBorderGapOverprint"));
        put("pBorderCap",                       new ParagraphBorderStrokeEndCapAttr("ParagraphBorderStrokeEndCap"));
        put("pBorderJoin",                      new EndJoinAttr("ParagraphBorderStrokeEndJoin"));
        put("pBorderCornerTLType",              new ParagraphCornerAttr("ParagraphBorderTopLeftCornerOption"));
        put("pBorderCornerTRType",              new ParagraphCornerAttr("ParagraphBorderTopRightCornerOption"));
        put("pBorderCornerBLType",              new ParagraphCornerAttr("ParagraphBorderBottomLeftCornerOption"));
        put("pBorderCornerBRType",              new ParagraphCornerAttr("ParagraphBorderBottomRightCornerOption"));
        put("pBorderCornerType",                new ParagraphCornerAttr("ParagraphBorderTopLeftCornerOption,ParagraphBorderTopRightCornerOption,ParagraphBorderBottomLeftCornerOption,ParagraphBorderBottomRightCornerOption"));
        put("pBorderCornerTLRadius",            new ParaDoubleUnitAttr("ParagraphBorderTopLeftCornerRadius"));
        put("pBorderCornerTRRadius",            new ParaDoubleUnitAttr("ParagraphBorderTopRightCornerRadius"));
        put("pBorderCornerBLRadius",            new ParaDoubleUnitAttr("ParagraphBorderBottomLeftCornerRadius"));
        put("pBorderCornerBRRadius",            new ParaDoubleUnitAttr("ParagraphBorderBottomRightCornerRadius"));
        put("pBorderCornerRadius",              new ParaDoubleUnitAttr("ParagraphBorderTopLeftCornerRadius,ParagraphBorderTopRightCornerRadius,ParagraphBorderBottomLeftCornerRadius,ParagraphBorderBottomRightCornerRadius"));
        put("pBorderOffsetTop",                 new ParaDoubleUnitAttr("ParagraphBorderTopOffset"));
        put("pBorderOffsetBottom",              new ParaDoubleUnitAttr("ParagraphBorderBottomOffset"));
        put("pBorderOffsetLeft",                new ParaDoubleUnitAttr("ParagraphBorderLeftOffset"));
        put("pBorderOffsetRight",               new ParaDoubleUnitAttr("ParagraphBorderRightOffset"));
        put("pBorderOffset",                    new ParaDoubleUnitAttr("ParagraphBorderTopOffset,ParagraphBorderBottomOffset,ParagraphBorderLeftOffset,ParagraphBorderRightOffset"));
        put("pBorderTopOrigin",                 new ParagraphShadingTopOriginAttr("ParagraphBorderTopOrigin"));
        put("pBorderBottomOrigin",              new ParagraphShadingBottomOriginAttr("ParagraphBorderBottomOrigin"));
        put("pBorderWidth",                     new RuleBelowWidthAttr("ParagraphBorderWidth"));
        put("pBorderDisplayOnFlow",             new ParaBooleanAttr("ParagraphBorderDisplayIfSplits"));
        put("pMergeConsecutiveBorders",       new ParaBooleanAttr("MergeConsecutiveParaBorders"));

        put("pShadingOn",                               new ParaBooleanAttr("ParagraphShadingOn"));
        put("pShadingColor",                            new ParaColorProperty("ParagraphShadingColor"));
        put("pShadingTint",                             new ParaDoubleAttr("ParagraphShadingTint"));
        put("pShadingOverprint",                        new ParaBooleanAttr("ParagraphShadingOverprint"));
        put("pShadeCornerTLType",                       new ParagraphCornerAttr("ParagraphShadingTopLeftCornerOption"));
        put("pShadeCornerTRType",                       new ParagraphCornerAttr("ParagraphShadingTopRightCornerOption"));
        put("pShadeCornerBLType",                       new ParagraphCornerAttr("ParagraphShadingBottomLeftCornerOption"));
        put("pShadeCornerBRType",                       new ParagraphCornerAttr("ParagraphShadingBottomRightCornerOption"));
        put("pShadeCornerType",                         new ParagraphCornerAttr("ParagraphShadingTopLeftCornerOption,ParagraphShadingTopRightCornerOption,ParagraphShadingBottomLeftCornerOption,ParagraphShadingBottomRightCornerOption"));
        put("pShadeCornerTLRadius",                     new ParaDoubleUnitAttr("ParagraphShadingTopLeftCornerRadius"));
        put("pShadeCornerTRRadius",                     new ParaDoubleUnitAttr("ParagraphShadingTopRightCornerRadius"));
        put("pShadeCornerBLRadius",                     new ParaDoubleUnitAttr("ParagraphShadingBottomLeftCornerRadius"));
        put("pShadeCornerBRRadius",                     new ParaDoubleUnitAttr("ParagraphShadingBottomRightCornerRadius"));
        put("pShadeCornerRadius",                       new ParaDoubleUnitAttr("ParagraphShadingTopLeftCornerRadius,ParagraphShadingTopRightCornerRadius,ParagraphShadingBottomLeftCornerRadius,ParagraphShadingBottomRightCornerRadius"));
        put("pBorderShadingOffsetTop",                  new ParaDoubleUnitAttr("ParagraphShadingTopOffset"));
        put("pBorderShadingOffsetBottom",               new ParaDoubleUnitAttr("ParagraphShadingBottomOffset"));
        put("pBorderShadingOffsetLeft",                 new ParaDoubleUnitAttr("ParagraphShadingLeftOffset"));
        put("pBorderShadingOffsetRight",                new ParaDoubleUnitAttr("ParagraphShadingRightOffset"));
        put("pBorderShadingOffset",                     new ParaDoubleUnitAttr("ParagraphShadingTopOffset,ParagraphShadingBottomOffset,ParagraphShadingLeftOffset,ParagraphShadingRightOffset"));
        put("pBorderShadingTopOrigin",                  new ParagraphShadingTopOriginAttr("ParagraphShadingTopOrigin"));
        put("pBorderShadingBottomOrigin",               new ParagraphShadingBottomOriginAttr("ParagraphShadingBottomOrigin"));
        put("pBorderShadingWidth",                      new RuleBelowWidthAttr("ParagraphShadingWidth"));
        put("pBorderShadingClipToFrame",                new ParaBooleanAttr("ParagraphShadingClipToFrame"));
        put("pBorderShadingSuppressPrinting",           new ParaBooleanAttr("ParagraphShadingSuppressPrinting"));
        // The long keep and hyphenation keys use the same mix of IntegerAttr and ParaBooleanAttr
        // as their short forms.
        put("pKeepWithPrev",        new ParaBooleanAttr("KeepWithPrevious"));
        put("pKeepWithNext",        new IntegerAttr("KeepWithNext"));
        put("pKeepLines",           new ParaBooleanAttr("KeepLinesTogether"));
        put("pKeepParaTogether",    new ParaBooleanAttr("KeepAllLinesTogether"));
        put("pKeepFirstNLines",     new IntegerAttr("KeepFirstLines"));
        put("pKeepLastNLines",      new IntegerAttr("KeepLastLines"));
        put("pBreakBefore",         new StartParagraphAttr("StartParagraph"));
        put("pHyphenation",         new ParaBooleanAttr("Hyphenation"));
        put("pShortestWordHyphenated", new IntegerAttr("HyphenateWordsLongerThan"));
        put("pMinCharAfterHyphen",  new IntegerAttr("HyphenateAfterFirst"));
        put("pMinCharBeforeHyphen", new IntegerAttr("HyphenateBeforeLast"));
        put("pHyphenationLadderLimit",  new IntegerAttr("HyphenateLadderLimit"));
        put("pHyphenationZone",     new ParaDoubleUnitAttr("HyphenationZone"));
        put("pHyphenationWeight",   new IntegerAttr("HyphenWeight"));
        put("pHyphenateCapitals",   new ParaBooleanAttr("HyphenateCapitalizedWords"));
        put("pHyphenateLastWord",   new ParaBooleanAttr("HyphenateLastWord"));
        put("pHyphenateCrossFrame", new ParaBooleanAttr("HyphenateAcrossColumns"));
        put("pMinWordSpace",        new DoubleRateAttr("MinimumWordSpacing"));
        put("pMaxWordSpace",        new DoubleRateAttr("MaximumWordSpacing"));
        put("pDesiredWordSpace",    new DoubleRateAttr("DesiredWordSpacing"));
        put("pMinLetterspace",      new DoubleRateAttr("MinimumLetterSpacing"));
        put("pMaxLetterspace",      new DoubleRateAttr("MaximumLetterSpacing"));
        put("pDesiredLetterspace",  new DoubleRateAttr("DesiredLetterSpacing"));
        put("pMinGlyphScale",       new DoubleRateAttr("MinimumGlyphScaling"));
        put("pMaxGlyphScale",       new DoubleRateAttr("MaximumGlyphScaling"));
        put("pDesiredGlyphScale",   new DoubleRateAttr("DesiredGlyphScaling"));
        put("pAutoLeadPercent",     new DoubleRateAttr("AutoLeading"));
        put("pSingleWordAlignment", new SingleWordJustificationAttr("SingleWordJustification"));
        put("pTextComposer",        new StringAttr("Composer"));

        put("pSpancolumnType",           new SpanColumnTypeAttr("SpanColumnType"));
        put("pSpanColumnCount",          new SpanSplitColumnCountProperty("SpanSplitColumnCount"));
        put("pSpancolumnMinSpaceBefore", new ParaDoubleUnitAttr("SpanColumnMinSpaceBefore"));
        put("pSpanColumnMinSpaceAfter",  new ParaDoubleUnitAttr("SpanColumnMinSpaceAfter"));
        put("pSplitColumnInsideGutter",  new ParaDoubleUnitAttr("SplitColumnInsideGutter"));
        put("pSplitColumnOutsideGutter", new ParaDoubleUnitAttr("SplitColumnOutsideGutter"));

        put("pDropCapLines",        new ParaIntegerAttr("DropCapLines"));
        put("pDropCapCharacters",   new ParaIntegerAttr("DropCapCharacters"));
        put("pDropCapDetail",       new DropcapDetailAttr("DropcapDetail"));
        put("pRunInStyles",         new AllNestedStylesProperty("AllNestedStyles"));
        put("pRunInLineStyles",     new AllLineStylesProperty("AllLineStyles"));
        put("pRunInGrepStyles",     new AllGREPStylesProperty("AllGREPStyles"));
        put("bnListType",           new BulletsAndNumberingListTypeAttr("BulletsAndNumberingListType"));
        put("bnBulletCharacter",    new BulletCharProperty("BulletChar"));
        put("bulFont",              new StringProperty("BulletsFont"));
        put("bulTypeFace",          new StringProperty("BulletsFontStyle"));
        put("bulTextAfter",         new StringAttr("BulletsTextAfter"));
        put("bulCharStyle",         new CharacterStyleProperty("BulletsCharacterStyle"));
        put("numListLevel",         new IntegerAttr("NumberingLevel"));
        put("numNumber",            new StringAttr("NumberingExpression"));
        put("numCFPrevious",        new BooleanAttr("NumberingContinue"));
        put("numCharStyle",         new CharacterStyleProperty("NumberingCharacterStyle"));
        put("bnNumberStartAt",      new IntegerAttr("NumberingStartAt"));
        put("numShouldRestart",     new ParaBooleanAttr("NumberingApplyRestartPolicy"));
        put("bulAlignment",         new ListAlignmentAttr("BulletsAlignment"));
        put("numAlignment",         new ListAlignmentAttr("NumberingAlignment"));
        put("numListName",          new AppliedNumberingListProperty("AppliedNumberingList"));
        put("bnNumberingStyle",     new StringProperty("NumberingFormat"));
        put("numRestartPolicy",     new NumberingRestartPoliciesProperty("NumberingRestartPolicies"));

        // CharacterStyleRange attributes
        put("cColor",               new ColorAttr("FillColor"));
        // Long forms of the fill and stroke block. The key spellings must appear in tag text
        // exactly as written here.
        put("cStrokeColor",         new ColorAttr("StrokeColor"));
        put("cColorTint",           new DoubleAttr("FillTint"));
        put("cStrokeTint",          new DoubleAttr("StrokeTint"));
        put("cStokeWeight",         new DoubleUnitAttr("StrokeWeight"));
        put("cStrokeOverprint",     new BooleanAttr("OverprintStroke"));
        put("cOverprint",           new BooleanAttr("OverprintFill"));
        put("cMiterLimit",          new DoubleAttr("MiterLimit"));
        put("cStrokeAlign",         new StrokeAlignmentAttr("StrokeAlignment"));
        put("cOutlineJoin",         new EndJoinAttr("EndJoin"));

        put("cOTFTitlAlt",          new BooleanAttr("OTFTitling"));
        put("cOTFContAlt",          new BooleanAttr("OTFContextualAlternate"));
        put("cOTFSwaAlt",           new BooleanAttr("OTFSwash"));
        put("cOTFOrdinal",          new BooleanAttr("OTFOrdinal"));
        put("cOTFDiscLig",          new BooleanAttr("OTFDiscretionaryLigature"));
        put("cOTFFractions",        new BooleanAttr("OTFFraction"));
        put("cOTFSlashZero",        new BooleanAttr("OTFSlashedZero"));
        put("cFigureStyle",         new OTFFigureStyleAttr("OTFFigureStyle"));
        put("cOTFPositionForm",     new PositionalFormAttr("PositionalForm"));
        put("cOTFUseHVKana",        new BooleanAttr("OTFHVKana"));
        put("cOTFRomanItalics",     new BooleanAttr("OTFRomanItalics"));
        put("cOTFUseProportionalMetrics", new BooleanAttr("OTFProportionalMetrics"));

        put("cUnderlineWeightOffset",       new DoubleUnitAttr("UnderlineWeight"));
        put("cUnderlineType",               new StrokeTypeProperty("UnderlineType"));
        put("cUnderlineOffset",             new DoubleUnitAttr("UnderlineOffset"));
        put("cUnderlineColor",              new ColorProperty("UnderlineColor"));
        put("cUnderlineTint",               new DoubleAttr("UnderlineTint"));
        put("cUnderlineOverprint",          new BooleanAttr("UnderlineOverprint"));
        put("cUnderlineGapColor",           new ColorProperty("UnderlineGapColor"));
        put("cUnderlineGapTint",            new DoubleAttr("UnderlineGapTint"));
        put("cUnderlineGapOverprint",       new BooleanAttr("UnderlineGapOverprint"));

        put("cStrikeThroughWeightOffset",   new DoubleUnitAttr("StrikeThroughWeight"));
        put("cStrikeThroughType",           new StrokeTypeProperty("StrikeThroughType"));
        put("cStrikeThroughOffset",         new DoubleUnitAttr("StrikeThroughOffset"));
        put("cStrikeThroughColor",          new ColorProperty("StrikeThroughColor"));
        put("cStrikeThroughTint",           new DoubleAttr("StrikeThroughTint"));
        put("cStrikeThroughOverprint",      new BooleanAttr("StrikeThroughOverprint"));
        put("cStrikeThroughGapColor",       new ColorProperty("StrikeThroughGapColor"));
        put("cStrikeThroughGapTint",        new DoubleAttr("StrikeThroughGapTint"));
        put("cStrikeThroughGapOverprint",   new BooleanAttr("StrikeThroughGapOverprint"));

        // Long forms of the tatechuyoko and ruby block, with the same classes as the short keys,
        // including AdornmentOverprintAttr for the overprint settings.
        put("pKumiNumber",          new IntegerAttr("AutoTcy"));
        put("pKumiNumberWithRoman", new BooleanAttr("AutoTcyIncludeRoman"));
        put("cTCY",                 new BooleanAttr("Tatechuyoko"));
        put("cTCYXOffset",          new DoubleUnitAttr("TatechuyokoXOffset"));
        put("cTCYYOffset",          new DoubleUnitAttr("TatechuyokoYOffset"));
        put("cRuby",                new IntegerAttr("RubyFlag"));
        put("cRubyString",          new StringAttr("RubyString"));
        put("cMojiRuby",            new RubyTypeAttr("RubyType"));
        put("cRubyAlignment",       new RubyAlignmentAttr("RubyAlignment"));
        put("cRubyPosition",        new RubyKentenPositionAttr("RubyPosition"));
        put("cRubyXOffset",         new DoubleUnitAttr("RubyXOffset"));
        put("cRubyYOffset",         new DoubleUnitAttr("RubyYOffset"));
        put("cRubyFontUID",         new StringProperty("RubyFont"));
        put("cRubyFontStyle",       new StringProperty("RubyFontStyle"));
        put("cRubyPointSize",       new DoubleUnitAttr("RubyFontSize"));
        put("cRubyXScale",          new DoubleRateAttr("RubyXScale"));
        put("cRubyYScale",          new DoubleRateAttr("RubyYScale"));
        put("rUseOTProGlyph",       new BooleanAttr("RubyOpenTypePro"));
        put("cTCYNumDigits",        new IntegerAttr("RubyAutoTcyDigits"));
        put("cTCYIncludeRoman",     new BooleanAttr("RubyAutoTcyIncludeRoman"));
        put("cTCYAutoScale",        new BooleanAttr("RubyAutoTcyAutoScale"));
        put("cRubyOverhang",        new RubyParentOverhangAmountAttr("RubyParentOverhangAmount"));
        put("cRubyAdjustParent",    new RubyParentSpacingAttr("RubyParentSpacing"));
        put("cRubyAutoScaling",     new BooleanAttr("RubyAutoScaling"));
        put("cRubyAutoScaleMin",    new DoubleRateAttr("RubyParentScalingPercent"));
        put("cRubyEdgeSpace",       new BooleanAttr("RubyAutoAlign"));
        put("cRubyOvHngFlag",       new BooleanAttr("RubyOverhang"));
        put("cRubyColor",           new ColorProperty("RubyFill"));
        put("cRubyStrokeColor",     new ColorProperty("RubyStroke"));
        put("cRubyTint",            new DoubleAttr("RubyTint"));
        put("cRubyStrokeTint",      new DoubleAttr("RubyStrokeTint"));
        put("cRubyOutline",         new DoubleUnitAttr("RubyWeight"));
        put("cRubyOverPrint",       new AdornmentOverprintAttr("RubyOverprintFill"));
        put("cRubyStrokeOverprint", new AdornmentOverprintAttr("RubyOverprintStroke"));

        put("cKentenYOffset",       new DoubleUnitAttr("KentenPlacement"));
        put("cKentenPosition",      new RubyKentenPositionAttr("KentenPosition"));
        put("cKentenSize",          new DoubleUnitAttr("KentenFontSize"));
        put("cKentenAlignment",     new KentenAlignmentAttr("KentenAlignment"));
        put("cKentenXScale",        new DoubleRateAttr("KentenXScale"));
        put("cKentenYScale",        new DoubleRateAttr("KentenYScale"));
        put("cKentenKind",          new KentenKindAttr("KentenKind"));
        put("cKentenFont",          new StringProperty("KentenFont"));
        put("cBoutenFontVariant",   new StringProperty("KentenFontStyle"));
        put("cBoutenText",          new KentenCustomCharacterAttr("KentenCustomCharacter"));
        put("cKentCharSet",         new KentenCharSetAttr("KentenCharacterSet"));
        put("cBoutenColor",         new ColorProperty("KentenFillColor"));
        put("cKenteStrokeColor",    new ColorProperty("KentenStrokeColor"));
        put("cKentenTint",          new DoubleAttr("KentenTint"));
        put("cKentenStokeTint",     new DoubleAttr("KentenStrokeTint"));
        put("cKentenOutline",       new DoubleUnitAttr("KentenWeight"));
        put("cKentenOverprint",     new AdornmentOverprintAttr("KentenOverprintFill"));
        put("cKentenStrokeOverprint", new AdornmentOverprintAttr("KentenOverprintStroke"));

        put("cShataiMagnification", new DoubleAttr("ShataiMagnification"));
        put("cShataiAngle",         new DoubleAttr("ShataiDegreeAngle"));
        put("cShataiRotation",      new BooleanAttr("ShataiAdjustRotation"));
        put("cShataiTsume",         new BooleanAttr("ShataiAdjustTsume"));

        put("pKinsokuTable",        new KinsokuSetProperty("KinsokuSet"));
        put("pKinsokuType",         new KinsokuTypeAttr("KinsokuType"));
        put("pCJKHang",             new KinsokuHangTypeAttr("KinsokuHangType"));
        put("pBunriKinshi",         new BooleanAttr("BunriKinshi"));
        put("cMojikumi",            new MojikumiProperty("Mojikumi"));
        put("cLeadingModel",        new LeadingModelAttr("LeadingModel"));
        put("pMojikumiRensuuji",    new BooleanAttr("Rensuuji"));
        put("pRotateRoman",         new BooleanAttr("RotateSingleByteCharacters"));
        put("pAbsorbIdeoSpace",     new BooleanAttr("TreatIdeographicSpaceAsSpace"));
        put("pWordWrapOff",         new BooleanAttr("AllowArbitraryHyphenation"));
        put("pGridAlign",           new CharacterAlignmentAttr("GridAlignment"));
        put("pGridFirstLine",       new BooleanAttr("GridAlignFirstLineOnly"));
        put("pGridGyoudori",        new IntegerAttr("GridGyoudori"));
        put("pParaGyoudori",        new BooleanAttr("ParagraphGyoudori"));
        put("cWarichu",             new BooleanAttr("Warichu"));
        put("cWariLines",           new IntegerAttr("WarichuLines"));
        put("cWariRelSize",         new DoubleRateAttr("WarichuSize"));
        put("cWariLineSpace",       new DoubleUnitAttr("WarichuLineSpacing"));
        put("pWarichuAlignment",    new WarichuAlignmentAttr("WarichuAlignment"));
        put("cWariMinCharsBefBreak",    new IntegerAttr("WarichuCharsBeforeBreak"));
        put("cWariMinCharsAftBreak",    new IntegerAttr("WarichuCharsAfterBreak"));

        // Capitalized keys without a prefix: ParaStyle, CharStyle, ObjStyle, CellStyle and
        // TableStyle apply named styles.
        put("ParaStyle",            new AppliedParagraphStyleAttr("AppliedParagraphStyle"));
        put("CharStyle",            new AppliedCharacterStyleAttr("AppliedCharacterStyle"));
        put("cSpecialGlyph",        new IntegerProperty("CustomGlyph"));

        put("cConditionalText",     new AppliedConditionsAttr("AppliedConditions"));

        put("cGradientLength",      new DoubleAttr("GradientFillLength"));
        put("cGradientAngle",       new DoubleAttr("GradientFillAngle"));
        put("cStrokeGradientLength",new DoubleAttr("GradientStrokeLength"));
        put("cStrokeGradientAngle", new DoubleAttr("GradientStrokeAngle"));
        put("cGradientCenter",      new GradientStartAttr("GradientFillStart"));
        put("cStrokeGradientCenter",    new GradientStartAttr("GradientStrokeStart"));

        // cNextXChars is one of the three break-type keys that setText checks by prefix when it
        // splits a range.
        put("cNextXChars",          new StartParagraphAttr("ParagraphBreakType"));
        put("cPageNumType",         new PageNumberTypeAttr("PageNumberType"));
        put("cOTFeatureList",       new OpenTypeFeaturesProperty("OpenTypeFeatures"));

        // Long object keys, ending with verticalComposition for StoryOrientation.
        put("ObjStyle",             new AppliedObjectStyleAttr("AppliedObjectStyle"));
        put("oFillColor",           new ObjectColorAttr("FillColor"));
        put("oStrokeColor",         new ObjectColorAttr("StrokeColor"));
        put("oStrokeGapColor",      new ObjectColorAttr("GapColor"));
        put("oFillTint",            new ObjectDoubleAttr("FillTint"));
        put("oAttrStrokeTint",      new ObjectDoubleAttr("StrokeTint"));
        put("oStrokeGapTint",       new ObjectDoubleAttr("GapTint"));
        put("oStrokeWeight",        new ObjectDoubleUnitAttr("StrokeWeight"));
        put("oStrokeType",          new ObjectStrokeTypeAttr("StrokeType"));
        put("oFillOverprint",       new ObjectBooleanAttr("OverprintFill"));
        put("oStrokeOverprint",     new ObjectBooleanAttr("OverprintStroke"));
        put("oStrokeGapOverprint",  new ObjectBooleanAttr("OverprintGap"));
        put("verticalComposition",  new StoryOrientationAttr("StoryOrientation"));

        put("oTLCorner",            new ObjectCornerAttr("TopLeftCornerOption"));
        put("oTRCorner",            new ObjectCornerAttr("TopRightCornerOption"));
        put("oBLCorner",            new ObjectCornerAttr("BottomLeftCornerOption"));
        put("oBRCorner",            new ObjectCornerAttr("BottomRightCornerOption"));
        put("oAllCorner",           new ObjectCornerAttr("TopLeftCornerOption,TopRightCornerOption,BottomLeftCornerOption,BottomRightCornerOption"));
        put("oTLRadius",            new ObjectDoubleUnitAttr("TopLeftCornerRadius"));
        put("oTRRadius",            new ObjectDoubleUnitAttr("TopRightCornerRadius"));
        put("oBLRadius",            new ObjectDoubleUnitAttr("BottomLeftCornerRadius"));
        put("oBRRadius",            new ObjectDoubleUnitAttr("BottomRightCornerRadius"));
        put("oAllRadius",           new ObjectDoubleUnitAttr("TopLeftCornerRadius,TopRightCornerRadius,BottomLeftCornerRadius,BottomRightCornerRadius"));

        // Long cell keys. tCellAttr… and tCell… spellings are mixed, so each key must be matched
        // exactly.
        put("CellStyle",                       new AppliedCellStyleAttr("AppliedCellStyle"));
        put("tCellFillColor",           new CellColorAttr("FillColor"));
        put("tCellTopStrokeColor",      new CellColorAttr("TopEdgeStrokeColor"));
        put("tCellBottomStrokeColor",   new CellColorAttr("BottomEdgeStrokeColor"));
        put("tCellLeftStrokeColor",     new CellColorAttr("LeftEdgeStrokeColor"));
        put("tCellRightStrokeColor",    new CellColorAttr("RightEdgeStrokeColor"));
        put("tCellTopStrokeGapColor",   new CellColorAttr("TopEdgeStrokeGapColor"));
        put("tCellBottomStrokeGapColor",new CellColorAttr("BottomEdgeStrokeGapColor"));
        put("tCellLeftStrokeGapColor",  new CellColorAttr("LeftEdgeStrokeGapColor"));
        put("tCellRightStrokeGapColor", new CellColorAttr("RightEdgeStrokeGapColor"));

        put("tCellAttrFillTint",                new CellDoubleAttr("FillTint"));
        put("tCellAttrTopStrokeTint",           new CellDoubleAttr("TopEdgeStrokeTint"));
        put("tCellAttrBottomStrokeTint",        new CellDoubleAttr("BottomEdgeStrokeTint"));
        put("tCellAttrLeftStrokeTint",          new CellDoubleAttr("LeftEdgeStrokeTint"));
        put("tCellAttrRightStrokeTint",         new CellDoubleAttr("RightEdgeStrokeTint"));
        put("tCellTopStrokeGapTint",            new CellDoubleAttr("TopEdgeStrokeGapTint"));
        put("tCellBottomStrokeGapTint",         new CellDoubleAttr("BottomEdgeStrokeGapTint"));
        put("tCellLeftStrokeGapTint",           new CellDoubleAttr("LeftEdgeStrokeGapTint"));
        put("tCellRightStrokeGapTint",          new CellDoubleAttr("RightEdgeStrokeGapTint"));

        put("tCellAttrTopStrokeWeight",         new CellDoubleUnitAttr("TopEdgeStrokeWeight"));
        put("tCellAttrBottomStrokeWeight",      new CellDoubleUnitAttr("BottomEdgeStrokeWeight"));
        put("tCellAttrLeftStrokeWeight",        new CellDoubleUnitAttr("LeftEdgeStrokeWeight"));
        put("tCellAttrRightStrokeWeight",       new CellDoubleUnitAttr("RightEdgeStrokeWeight"));

        put("tcTopStrokeType",                  new CellStrokeTypeAttr("TopEdgeStrokeType"));
        put("tcBottomStrokeType",               new CellStrokeTypeAttr("BottomEdgeStrokeType"));
        put("tcLeftStrokeType",                 new CellStrokeTypeAttr("LeftEdgeStrokeType"));
        put("tcRightStrokeType",                new CellStrokeTypeAttr("RightEdgeStrokeType"));

        put("tCellFillOverprint",               new CellBooleanAttr("OverprintFill"));
        put("tCellTopStrokeOverprint",          new CellBooleanAttr("TopEdgeStrokeOverprint"));
        put("tCellBottomStrokeOverprint",       new CellBooleanAttr("BottomEdgeStrokeOverprint"));
        put("tCellLeftStrokeOverprint",         new CellBooleanAttr("LeftEdgeStrokeOverprint"));
        put("tCellRightStrokeOverprint",        new CellBooleanAttr("RightEdgeStrokeOverprint"));
        put("tCellTopStrokeGapOverprint",       new CellBooleanAttr("TopEdgeStrokeGapOverprint"));
        put("tCellBottomStrokeGapOverprint",    new CellBooleanAttr("BottomEdgeStrokeGapOverprint"));
        put("tCellLeftStrokeGapOverprint",      new CellBooleanAttr("LeftEdgeStrokeGapOverprint"));
        put("tCellRightStrokeGapOverprint",     new CellBooleanAttr("RightEdgeStrokeGapOverprint"));

        put("tCellDiagonalColor",               new CellColorAttr("DiagonalLineStrokeColor"));
        put("tCellDiagonalGapColor",            new CellColorAttr("DiagonalLineStrokeGapColor"));
        put("tCellDiagonalTint",                new CellDoubleAttr("DiagonalLineStrokeTint"));
        put("tCellDiagonalGapTint",             new CellDoubleAttr("DiagonalLineStrokeGapTint"));
        put("tCellDiagonalWeight",              new CellDoubleUnitAttr("DiagonalLineStrokeWeight"));
        put("tCellDiagonalStrokeType",          new CellStrokeTypeAttr("DiagonalLineStrokeType"));
        put("tCellDiagonalOverprint",           new CellBooleanAttr("DiagonalLineStrokeOverprint"));
        put("tCellDiagonalGapOverprint",        new CellBooleanAttr("DiagonalLineStrokeGapOverprint"));
        put("tCellDiagonalsOnTop",              new CellBooleanAttr("DiagonalLineInFront"));
        put("tCellLeftTopLine",                 new CellBooleanAttr("TopLeftDiagonalLine"));
        put("tCellRightTopLine",                new CellBooleanAttr("TopRightDiagonalLine"));
        put("tTextCellVerticalComposition",     new CellBooleanAttr("WritingDirection"));

        put("tCellAttrTopInset",                new CellDoubleUnitAttr("TopInset"));
        put("tCellAttrBottomInset",             new CellDoubleUnitAttr("BottomInset"));
        put("tCellAttrLeftInset",               new CellDoubleUnitAttr("LeftInset"));
        put("tCellAttrRightInset",              new CellDoubleUnitAttr("RightInset"));
        put("tTextCellVerticalJustification",   new CellVerticalJustificationAttr("VerticalJustification"));
        put("tTextCellAttrMaxVJInterParaSpace", new CellDoubleUnitAttr("ParagraphSpacingLimit"));
        put("tTextCellFirstLineOffset",         new CellFirstBaselineOffsetAttr("FirstBaselineOffset"));
        put("tCellMinFirstLineOffset",          new CellDoubleUnitAttr("MinimumFirstBaselineOffset"));
        put("tCellClip",                        new CellBooleanAttr("ClipContentToCell"));
        put("tCellAttrRotation",                new CellDoubleAttr("RotationAngle"));

        // The long column width key and the row keys below use the same classes as tcaw and the
        // tra… keys.
        put("tColAttrWidth",                    new ColumnWidthAttr("SingleColumnWidth"));

        put("tRowAttrHeight",                   new RowHeightAttr("SingleRowHeight"));
        put("tRowAttrMinRowSize",               new RowHeightAttr("MinimumHeight"));
        put("tRowAttrMaxRowSize",               new RowHeightAttr("MaximumHeight"));
        put("tRowAutoGrow",                     new RowBooleanAttr("AutoGrow"));
        put("tRowKeeps",                        new RowBooleanAttr("KeepWithNextRow"));

        // TableStyle mirrors tstyle.
        put("TableStyle",                       new AppliedTableStyleAttr("AppliedTableStyle"));

        // Long fuchi keys. Shadow offsets are spelled Shift here, and the overprint keys are
        // spelled OverPrint with a capital P.
        put("cFuchi1Flag",                      new BooleanAttr("Fuchi1Flag"));
        put("cFuchi2Flag",                      new BooleanAttr("Fuchi2Flag"));
        put("cFuchi3Flag",                      new BooleanAttr("Fuchi3Flag"));
        put("cFuchi4Flag",                      new BooleanAttr("Fuchi4Flag"));
        put("cFuchi5Flag",                      new BooleanAttr("Fuchi5Flag"));
        put("cFuchi1Weight",                    new FuchiDesignDoubleUnitAttr("Fuchi1Weight"));
        put("cFuchi2Weight",                    new FuchiDesignDoubleUnitAttr("Fuchi2Weight"));
        put("cFuchi3Weight",                    new FuchiDesignDoubleUnitAttr("Fuchi3Weight"));
        put("cFuchi4Weight",                    new FuchiDesignDoubleUnitAttr("Fuchi4Weight"));
        put("cFuchi5Weight",                    new FuchiDesignDoubleUnitAttr("Fuchi5Weight"));
        put("cFuchi1Color",                     new ColorAttr("Fuchi1Color"));
        put("cFuchi2Color",                     new ColorAttr("Fuchi2Color"));
        put("cFuchi3Color",                     new ColorAttr("Fuchi3Color"));
        put("cFuchi4Color",                     new ColorAttr("Fuchi4Color"));
        put("cFuchi5Color",                     new ColorAttr("Fuchi5Color"));
        put("cFuchi1Tint",                      new DoubleAttr("Fuchi1Tint"));
        put("cFuchi2Tint",                      new DoubleAttr("Fuchi2Tint"));
        put("cFuchi3Tint",                      new DoubleAttr("Fuchi3Tint"));
        put("cFuchi4Tint",                      new DoubleAttr("Fuchi4Tint"));
        put("cFuchi5Tint",                      new DoubleAttr("Fuchi5Tint"));
        put("cFuchi1OverPrint",                 new BooleanAttr("Fuchi1Overprint"));
        put("cFuchi2OverPrint",                 new BooleanAttr("Fuchi2Overprint"));
        put("cFuchi3OverPrint",                 new BooleanAttr("Fuchi3Overprint"));
        put("cFuchi4OverPrint",                 new BooleanAttr("Fuchi4Overprint"));
        put("cFuchi5OverPrint",                 new BooleanAttr("Fuchi5Overprint"));
        put("cShadow1Flag",                     new BooleanAttr("Shadow1Flag"));
        put("cShadow2Flag",                     new BooleanAttr("Shadow2Flag"));
        put("cShadow3Flag",                     new BooleanAttr("Shadow3Flag"));
        put("cShadow4Flag",                     new BooleanAttr("Shadow4Flag"));
        put("cShadow5Flag",                     new BooleanAttr("Shadow5Flag"));
        put("cShadow1Shift",                    new FuchiDesignDoubleUnitAttr("Shadow1Offset"));
        put("cShadow2Shift",                    new FuchiDesignDoubleUnitAttr("Shadow2Offset"));
        put("cShadow3Shift",                    new FuchiDesignDoubleUnitAttr("Shadow3Offset"));
        put("cShadow4Shift",                    new FuchiDesignDoubleUnitAttr("Shadow4Offset"));
        put("cShadow5Shift",                    new FuchiDesignDoubleUnitAttr("Shadow5Offset"));
        put("cShadow1Color",                    new ColorAttr("Shadow1Color"));
        put("cShadow2Color",                    new ColorAttr("Shadow2Color"));
        put("cShadow3Color",                    new ColorAttr("Shadow3Color"));
        put("cShadow4Color",                    new ColorAttr("Shadow4Color"));
        put("cShadow5Color",                    new ColorAttr("Shadow5Color"));
        put("cShadow1Tint",                     new DoubleAttr("Shadow1Tint"));
        put("cShadow2Tint",                     new DoubleAttr("Shadow2Tint"));
        put("cShadow3Tint",                     new DoubleAttr("Shadow3Tint"));
        put("cShadow4Tint",                     new DoubleAttr("Shadow4Tint"));
        put("cShadow5Tint",                     new DoubleAttr("Shadow5Tint"));
        put("cShadow1OverPrint",                new BooleanAttr("Shadow1Overprint"));
        put("cShadow2OverPrint",                new BooleanAttr("Shadow2Overprint"));
        put("cShadow3OverPrint",                new BooleanAttr("Shadow3Overprint"));
        put("cShadow4OverPrint",                new BooleanAttr("Shadow4Overprint"));
        put("cShadow5OverPrint",                new BooleanAttr("Shadow5Overprint"));
        put("cShadowDir",                       new DoubleAttr("ShadowDirection"));
        put("cFuchiImageOnly",                  new BooleanAttr("FuchiImageOnly"));
        put("cFuchiAutoColor",                  new BooleanAttr("FuchiAutoColor"));
        put("cFuchiOverlap",                    new BooleanAttr("FuchiOverlap"));
        put("cFuchiOverlapSelect",              new IntegerAttr("FuchiSelectiveOverlap"));
        put("cFuchiShape",                      new IntegerAttr("FuchiShape"));
        put("cFuchiAmikake",                    new IntegerAttr("FuchiAmikake"));
        put("cFuchiFillHoles",                  new BooleanAttr("FuchiFillHoles"));
        put("cFuchiCircularAmikake",            new BooleanAttr("FuchiCircularAmikake"));
        put("cFuchiTransformAmikake",           new BooleanAttr("FuchiTransformAmikake"));

        // The Japanese keys start here. They go through the same exact HashMap comparison, so a
        // key must match code unit for code unit; composed and decomposed kana, or full-width and
        // half-width forms, count as different tags.
        put("フォント",                         new StringProperty("AppliedFont"));
        put("フォントスタイル",                  new StringAttr("FontStyle"));
        put("フォントサイズ",                  new DoubleUnitAttr("PointSize"));
        put("行送り",                          new LeadingProperty("Leading"));
        // The Japanese automatic kerning key reaches KerningMethod through AutoKerningAttr, not
        // the IDStringAttr used by capk and cAutoPairKern.
        put("自動カーニング",                   new AutoKerningAttr("KerningMethod"));
        put("カーニング",                      new DoubleAttr("KerningValue"));
        put("字送り",                          new DoubleAttr("Tracking"));
        put("大文字と小文字",                   new CapitalizationAttr("Capitalization"));
        put("位置",                           new PositionAttr("Position"));
        put("下線",                           new BooleanAttr("Underline"));
        put("欧文合字",                       new BooleanAttr("Ligatures"));
        put("分割禁止",                       new BooleanAttr("NoBreak"));
        put("打ち消し線",                     new BooleanAttr("StrikeThru"));
        put("文字揃え",                        new CharacterAlignmentAttr("CharacterAlignment"));
        put("水平比率",                       new DoubleAttr("HorizontalScale"));
        put("垂直比率",                       new DoubleAttr("VerticalScale"));
        put("ベースラインシフト",              new DoubleUnitAttr("BaselineShift"));
        put("歪み",                            new DoubleAttr("Skew"));
        put("文字ツメ",                       new DoubleAttr("Tsume"));
        put("文字前のアキ量",                 new DoubleAttr("LeadingAki"));
        put("文字後のアキ量",                 new DoubleAttr("TrailingAki"));
        put("文字回転",                       new DoubleAttr("CharacterRotation"));
        put("字取り",                         new IntegerAttr("Jidori"));
        put("文字の比率を基準に行の高さを調整",        new BooleanAttr("ScaleAffectsLineHeight"));
        put("グリッドの字間を基準に字送りを調整",      new BooleanAttr("CjkGridTracking"));
        put("異体字",                        new GlyphFormAttr("GlyphForm"));

        put("揃え",                          new JustificationAttr("Justification"));
        put("行末を揃える",                   new BalanceRaggedLinesProperty("BalanceRaggedLines"));
        put("オプティカルマージンを無視", new ParaBooleanAttr("IgnoreEdgeAlignment"));
        // Keys may contain '/' or other punctuation, because setText takes the tag name up to the
        // first colon. A key containing a colon could never be reached.
        put("左/上インデント",                 new ParaDoubleUnitAttr("LeftIndent"));
        put("右/下インデント",                 new ParaDoubleUnitAttr("RightIndent"));
        put("1行目インデント",                 new ParaDoubleUnitAttr("FirstLineIndent"));
        put("最終行のインデント",                 new ParaDoubleUnitAttr("LastLineIndent"));
        put("段落前のアキ",                     new ParaDoubleUnitAttr("SpaceBefore"));
        put("段落後のアキ",                     new ParaDoubleUnitAttr("SpaceAfter"));
        put("タブ",                          new TabListProperty("TabList"));
        put("前境界線",                      new ParaBooleanAttr("RuleAbove"));
        put("前境界線線幅",                      new ParaDoubleUnitAttr("RuleAboveLineWeight"));
        put("前境界線濃淡",                      new ParaDoubleAttr("RuleAboveTint"));
        put("前境界線オフセット",                new ParaDoubleUnitAttr("RuleAboveOffset"));
        put("前境界線左インデント",              new ParaDoubleUnitAttr("RuleAboveLeftIndent"));
        put("前境界線右インデント",              new ParaDoubleUnitAttr("RuleAboveRightIndent"));
        put("前境界線幅",                     new RuleBelowWidthAttr("RuleAboveWidth"));

        put("前境界線間隔の濃淡",                new ParaDoubleAttr("RuleAboveGapTint"));
        put("前境界線線オーバープリント",        new ParaBooleanAttr("RuleAboveOverprint"));
        put("前境界線間隔オーバープリント",      new ParaBooleanAttr("RuleAboveGapOverprint"));
        put("前境界線カラー",                new ParaColorProperty("RuleAboveColor"));
        put("前境界線間隔のカラー",          new ParaColorProperty("RuleAboveGapColor"));
        put("前境界線種類",                new ParaStrokeTypeProperty("RuleAboveType"));
        put("前境界線フレームに収める",          new ParaBooleanAttr("KeepRuleAboveInFrame"));

        put("後境界線",                      new ParaBooleanAttr("RuleBelow"));
        put("後境界線線幅",                      new ParaDoubleUnitAttr("RuleBelowLineWeight"));
        put("後境界線濃淡",                      new ParaDoubleAttr("RuleBelowTint"));
        put("後境界線オフセット",                new ParaDoubleAttr("RuleBelowOffset"));
        put("後境界線左インデント",              new ParaDoubleUnitAttr("RuleBelowLeftIndent"));
        put("後境界線右インデント",              new ParaDoubleUnitAttr("RuleBelowRightIndent"));
        put("後境界線幅",                     new RuleBelowWidthAttr("RuleBelowWidth"));

        put("後境界線間隔の濃淡",                new ParaDoubleAttr("RuleBelowGapTint"));
        put("後境界線線オーバープリント",        new ParaBooleanAttr("RuleBelowOverprint"));
        put("後境界線間隔オーバープリント",      new ParaBooleanAttr("RuleBelowGapOverprint"));
        put("後境界線カラー",           new ParaColorProperty("RuleBelowColor"));
        put("後境界線間隔のカラー",         new ParaColorProperty("RuleBelowGapColor"));
        put("後境界線種類",                new ParaStrokeTypeProperty("RuleBelowType"));
        put("段落囲み罫",                      new ParaBooleanAttr("ParagraphBorderOn"));
        put("段落囲み罫上線",                 new ParaDoubleUnitAttr("ParagraphBorderTopLineWeight"));
        put("段落囲み罫下線",                 new ParaDoubleUnitAttr("ParagraphBorderBottomLineWeight"));
        put("段落囲み罫左線",                 new ParaDoubleUnitAttr("ParagraphBorderLeftLineWeight"));
        put("段落囲み罫右線",                 new ParaDoubleUnitAttr("ParagraphBorderRightLineWeight"));
        // The Japanese combined border weight key joins the four side names with commas, like
        // pbrdrw and pBorderWeight.
        put("段落囲み罫線",                 new ParaDoubleUnitAttr("ParagraphBorderTopLineWeight,ParagraphBorderBottomLineWeight,ParagraphBorderLeftLineWeight,ParagraphBorderRightLineWeight"));
        put("段落囲み罫タイプ",           new ParaStrokeTypeProperty("ParagraphBorderType"));
        put("段落囲み罫カラー",            new ParaColorProperty("ParagraphBorderColor"));
        put("段落囲み罫濃淡",                new ParaDoubleAttr("ParagraphBorderTint"));
        put("段落囲み罫オーバープリント",        new ParaBooleanAttr("ParagraphBorderOverprint"));
        put("段落囲み罫間隔のカラー",      new ParaColorProperty("ParagraphBorderGapColor"));
        put("段落囲み罫間隔濃淡",           new ParaDoubleAttr("ParagraphBorderGapTint"));
        put("段落囲み罫間隔オーバープリント",      new ParaBooleanAttr("ParagraphBorderGapOverprint"));
        put("段落囲み罫線端",              new ParagraphBorderStrokeEndCapAttr("ParagraphBorderStrokeEndCap"));
        put("段落囲み罫角の形状",                new EndJoinAttr("ParagraphBorderStrokeEndJoin"));
        put("段落囲み罫左上角のシェイプ",            new ParagraphCornerAttr("ParagraphBorderTopLeftCornerOption"));
        put("段落囲み罫右上角のシェイプ",            new ParagraphCornerAttr("ParagraphBorderTopRightCornerOption"));
        put("段落囲み罫左下角のシェイプ",            new ParagraphCornerAttr("ParagraphBorderBottomLeftCornerOption"));
        put("段落囲み罫右下角のシェイプ",            new ParagraphCornerAttr("ParagraphBorderBottomRightCornerOption"));
        put("段落囲み罫角のシェイプ",                  new ParagraphCornerAttr("ParagraphBorderTopLeftCornerOption,ParagraphBorderTopRightCornerOption,ParagraphBorderBottomLeftCornerOption,ParagraphBorderBottomRightCornerOption"));
        put("段落囲み罫左上角のサイズ",            new ParaDoubleUnitAttr("ParagraphBorderTopLeftCornerRadius"));
        put("段落囲み罫右上角のサイズ",            new ParaDoubleUnitAttr("ParagraphBorderTopRightCornerRadius"));
        put("段落囲み罫左下角のサイズ",            new ParaDoubleUnitAttr("ParagraphBorderBottomLeftCornerRadius"));
        put("段落囲み罫右下角のサイズ",            new ParaDoubleUnitAttr("ParagraphBorderBottomRightCornerRadius"));
        put("段落囲み罫角のサイズ",                  new ParaDoubleUnitAttr("ParagraphBorderTopLeftCornerRadius,ParagraphBorderTopRightCornerRadius,ParagraphBorderBottomLeftCornerRadius,ParagraphBorderBottomRightCornerRadius"));
        put("段落囲み罫上オフセット",                new ParaDoubleUnitAttr("ParagraphBorderTopOffset"));
        put("段落囲み罫下オフセット",                new ParaDoubleUnitAttr("ParagraphBorderBottomOffset"));
        put("段落囲み罫左オフセット",                 new ParaDoubleUnitAttr("ParagraphBorderLeftOffset"));
        put("段落囲み罫右オフセット",                 new ParaDoubleUnitAttr("ParagraphBorderRightOffset"));
        put("段落囲み罫オフセット",                       new ParaDoubleUnitAttr("ParagraphBorderTopOffset,ParagraphBorderBottomOffset,ParagraphBorderLeftOffset,ParagraphBorderRightOffset"));
        put("段落囲み罫上端",                        new ParagraphShadingTopOriginAttr("ParagraphBorderTopOrigin"));
        put("段落囲み罫下端",                 new ParagraphShadingBottomOriginAttr("ParagraphBorderBottomOrigin"));
        put("段落囲み罫幅",      new RuleBelowWidthAttr("ParagraphBorderWidth"));
        // Long Japanese keys work like short ones; the whole string between '<' and the first
        // colon must equal the key after trimming.
        put("段落囲み罫フレーム間/列間で段落が分割される場合は囲み罫を表示",new ParaBooleanAttr("ParagraphBorderDisplayIfSplits"));
        put("段落囲み罫連続する囲み罫と背景色を同じ設定で結合",           new ParaBooleanAttr("MergeConsecutiveParaBorders"));

        put("段落の背景色",               new ParaBooleanAttr("ParagraphShadingOn"));
        put("段落の背景色カラー",       new ParaColorProperty("ParagraphShadingColor"));
        put("段落の背景色濃淡",         new ParaDoubleAttr("ParagraphShadingTint"));
        put("段落の背景色オーバープリント",    new ParaBooleanAttr("ParagraphShadingOverprint"));
        put("段落の背景色左上角のシェイプ",             new ParagraphCornerAttr("ParagraphShadingTopLeftCornerOption"));
        put("段落の背景色右上角のシェイプ",             new ParagraphCornerAttr("ParagraphShadingTopRightCornerOption"));
        put("段落の背景色左下角のシェイプ",             new ParagraphCornerAttr("ParagraphShadingBottomLeftCornerOption"));
        put("段落の背景色右下角のシェイプ",             new ParagraphCornerAttr("ParagraphShadingBottomRightCornerOption"));
        put("段落の背景色角のシェイプ",                   new ParagraphCornerAttr("ParagraphShadingTopLeftCornerOption,ParagraphShadingTopRightCornerOption,ParagraphShadingBottomLeftCornerOption,ParagraphShadingBottomRightCornerOption"));
        put("段落の背景色左上角のサイズ",             new ParaDoubleUnitAttr("ParagraphShadingTopLeftCornerRadius"));
        put("段落の背景色右上角のサイズ",             new ParaDoubleUnitAttr("ParagraphShadingTopRightCornerRadius"));
        put("段落の背景色左下角のサイズ",             new ParaDoubleUnitAttr("ParagraphShadingBottomLeftCornerRadius"));
        put("段落の背景色右下角のサイズ",             new ParaDoubleUnitAttr("ParagraphShadingBottomRightCornerRadius"));
        put("段落の背景色角のサイズ",                   new ParaDoubleUnitAttr("ParagraphShadingTopLeftCornerRadius,ParagraphShadingTopRightCornerRadius,ParagraphShadingBottomLeftCornerRadius,ParagraphShadingBottomRightCornerRadius"));
        put("段落の背景色上オフセット",                new ParaDoubleUnitAttr("ParagraphShadingTopOffset"));
        put("段落の背景色下オフセット",                new ParaDoubleUnitAttr("ParagraphShadingBottomOffset"));
        put("段落の背景色左オフセット",                new ParaDoubleUnitAttr("ParagraphShadingLeftOffset"));
        put("段落の背景色右オフセット",                 new ParaDoubleUnitAttr("ParagraphShadingRightOffset"));
        put("段落の背景色オフセット",                         new ParaDoubleUnitAttr("ParagraphShadingTopOffset,ParagraphShadingBottomOffset,ParagraphShadingLeftOffset,ParagraphShadingRightOffset"));
        put("段落の背景色上端",                  new ParagraphShadingTopOriginAttr("ParagraphShadingTopOrigin"));
        put("段落の背景色下端",                    new ParagraphShadingBottomOriginAttr("ParagraphShadingBottomOrigin"));
        put("段落の背景色幅",             new RuleBelowWidthAttr("ParagraphShadingWidth"));
        put("段落の背景色フレームの形に合わせる",                new ParaBooleanAttr("ParagraphShadingClipToFrame"));
        put("段落の背景色プリントまたは書き出ししない",                new ParaBooleanAttr("ParagraphShadingSuppressPrinting"));
        put("段落分離禁止前と連動",                          new ParaBooleanAttr("KeepWithPrevious"));
        put("段落分離禁止次の行数を保持",                      new IntegerAttr("KeepWithNext"));
        put("段落の分離禁止",                             new ParaBooleanAttr("KeepLinesTogether"));
        put("段落中のすべての行を分離禁止",                    new ParaBooleanAttr("KeepAllLinesTogether"));
        put("段落分離禁止先頭から",                           new IntegerAttr("KeepFirstLines"));
        put("段落分離禁止段落末まで",                            new IntegerAttr("KeepLastLines"));
        put("段落の開始位置",                                 new StartParagraphAttr("StartParagraph"));
        put("ハイフネーション",                                             new ParaBooleanAttr("Hyphenation"));
        put("ハイフネーション単語の最小文字数",                                new IntegerAttr("HyphenateWordsLongerThan"));
        put("ハイフネーション先頭の後",                                    new IntegerAttr("HyphenateAfterFirst"));
        put("ハイフネーション最後の前",                                   new IntegerAttr("HyphenateBeforeLast"));
        put("ハイフネーション最大のハイフン数",                                   new IntegerAttr("HyphenateLadderLimit"));
        put("ハイフネーション領域",                                              new ParaDoubleUnitAttr("HyphenationZone"));
        put("ハイフネーション多く少なく",                              new IntegerAttr("HyphenWeight"));
        put("ハイフネーション大文字の単語をハイフンで区切る",                            new ParaBooleanAttr("HyphenateCapitalizedWords"));
        put("ハイフネーション段落末尾の単語をハイフンで区切る",                          new ParaBooleanAttr("HyphenateLastWord"));
        put("段間、フレームにわたる単語をハイフンで区切る",                  new ParaBooleanAttr("HyphenateAcrossColumns"));

        put("単語間隔最小",                      new ParaDoubleAttr("MinimumWordSpacing"));
        put("単語間隔最大",                      new ParaDoubleAttr("MaximumWordSpacing"));
        put("単語間隔最適",                    new ParaDoubleAttr("DesiredWordSpacing"));
        put("文字間隔最小",                        new ParaDoubleAttr("MinimumLetterSpacing"));
        put("文字間隔最大",                        new ParaDoubleAttr("MaximumLetterSpacing"));
        put("文字間隔最適",                      new ParaDoubleAttr("DesiredLetterSpacing"));
        put("グリフ幅拡大/縮小最小",                  new ParaDoubleAttr("MinimumGlyphScaling"));
        put("グリフ幅拡大/縮小最大",                new ParaDoubleAttr("MaximumGlyphScaling"));
        put("グリフ幅拡大/縮小最適",               new ParaDoubleAttr("DesiredGlyphScaling"));
        put("自動行送り",                        new ParaDoubleAttr("AutoLeading"));
        put("1単語揃え",               new SingleWordJustificationAttr("SingleWordJustification"));
        put("コンポーザー",                            new StringAttr("Composer"));

        put("段抜きと段分割段落レイアウト",          new SpanColumnTypeAttr("SpanColumnType"));
        put("段抜きと段分割段数",               new SpanSplitColumnCountProperty("SpanSplitColumnCount"));
        put("段抜きと段分割段落前のアキ",  new ParaDoubleUnitAttr("SpanColumnMinSpaceBefore"));
        put("段抜きと段分割段落後のアキ",  new ParaDoubleUnitAttr("SpanColumnMinSpaceAfter"));
        put("段抜きと段分割段落間の間隔",  new ParaDoubleUnitAttr("SplitColumnInsideGutter"));
        put("段抜きと段分割フレームとの間隔", new ParaDoubleUnitAttr("SplitColumnOutsideGutter"));

        put("ドロップキャップ行数",                    new ParaIntegerAttr("DropCapLines"));
        put("ドロップキャップ文字数",                        new ParaIntegerAttr("DropCapCharacters"));
        put("ドロップキャップ詳細",                           new DropcapDetailAttr("DropcapDetail"));
        put("先頭文字スタイル",                        new AllNestedStylesProperty("AllNestedStyles"));
        put("先頭行スタイル",                   new AllLineStylesProperty("AllLineStyles"));
        put("正規表現スタイル",                    new AllGREPStylesProperty("AllGREPStyles"));
        put("箇条書きリストタイプ",                      new BulletsAndNumberingListTypeAttr("BulletsAndNumberingListType"));
        put("箇条書き記号文字",                           new BulletCharProperty("BulletChar"));
        put("箇条書き記号フォント",                           new StringProperty("BulletsFont"));
        put("箇条書き記号フォントスタイル",                          new StringProperty("BulletsFontStyle"));
        put("箇条書き記号後続テキスト",                 new StringAttr("BulletsTextAfter"));
        put("箇条書き記号文字スタイル",                        new CharacterStyleProperty("BulletsCharacterStyle"));
        put("箇条書きレベル",                             new IntegerAttr("NumberingLevel"));
        put("箇条書き自動番号",                           new StringAttr("NumberingExpression"));
        put("箇条書き自動番号文字スタイル",                          new CharacterStyleProperty("NumberingCharacterStyle"));
        put("箇条書き開始番号",                             new IntegerAttr("NumberingStartAt"));
        put("箇条書き指定レベル以降で番号をふり直し",          new ParaBooleanAttr("NumberingApplyRestartPolicy"));
        put("箇条書き記号揃え",                             new ListAlignmentAttr("BulletsAlignment"));
        put("箇条書き自動番号揃え",                             new ListAlignmentAttr("NumberingAlignment"));
        put("文字カラー",                                    new ColorAttr("FillColor"));
        put("文字カラー線",                              new ColorAttr("StrokeColor"));
        put("文字カラー濃淡",                             new DoubleAttr("FillTint"));
        put("文字カラー線濃淡",                       new DoubleAttr("StrokeTint"));
        put("文字カラー線幅",                       new DoubleUnitAttr("StrokeWeight"));
        put("文字カラー線オーバープリント",          new BooleanAttr("OverprintStroke"));
        put("文字カラー塗りオーバープリント",                  new BooleanAttr("OverprintFill"));
        put("文字カラー線角の比率",                           new DoubleAttr("MiterLimit"));
        put("文字カラー線線の位置",            new StrokeAlignmentAttr("StrokeAlignment"));
        put("文字カラー線結合",                         new EndJoinAttr("EndJoin"));

        put("OpenTypeタイトル用字形",                       new BooleanAttr("OTFTitling"));
        put("OpenType前後関係に依存する字形",        new BooleanAttr("OTFContextualAlternate"));
        put("OpenTypeスワッシュ字形",             new BooleanAttr("OTFSwash"));
        put("OpenType上付き序数表記",                       new BooleanAttr("OTFOrdinal"));
        put("OpenType任意の合字",             new BooleanAttr("OTFDiscretionaryLigature"));
        put("OpenType分数",                       new BooleanAttr("OTFFraction"));
        put("OpenTypeスラッシュ付きゼロ",                    new BooleanAttr("OTFSlashedZero"));
        put("OpenType数字のスタイル",                     new OTFFigureStyleAttr("OTFFigureStyle"));
        put("OpenType位置依存形",                   new PositionalFormAttr("PositionalForm"));
        put("OpenType横または縦組み用かな",                  new BooleanAttr("OTFHVKana"));
        put("OpenType欧文イタリック",                   new BooleanAttr("OTFRomanItalics"));
        put("OpenTypeプロポーショナルメトリクス",                  new BooleanAttr("OTFProportionalMetrics"));

        put("下線線幅",                  new DoubleUnitAttr("UnderlineWeight"));
        put("下線種類",                new StrokeTypeProperty("UnderlineType"));
        put("下線オフセット",                  new DoubleUnitAttr("UnderlineOffset"));
        put("下線カラー",                    new ColorProperty("UnderlineColor"));
        put("下線濃淡",                     new DoubleAttr("UnderlineTint"));
        put("下線線オーバープリント",        new BooleanAttr("UnderlineOverprint"));
        put("下線間隔のカラー",                new ColorProperty("UnderlineGapColor"));
        put("下線間隔の濃淡",                 new DoubleAttr("UnderlineGapTint"));
        put("下線間隔オーバープリント",                new BooleanAttr("UnderlineGapOverprint"));
        put("打ち消し線線幅",           new DoubleUnitAttr("StrikeThroughWeight"));
        put("打ち消し線種類",     new StrokeTypeProperty("StrikeThroughType"));
        put("打ち消し線オフセット",           new DoubleUnitAttr("StrikeThroughOffset"));
        put("打ち消し線カラー",             new ColorProperty("StrikeThroughColor"));
        put("打ち消し線濃淡",              new DoubleAttr("StrikeThroughTint"));
        put("打ち消し線線オーバープリント",           new BooleanAttr("StrikeThroughOverprint"));
        put("打ち消し線間隔のカラー",         new ColorProperty("StrikeThroughGapColor"));
        put("打ち消し線間隔の濃淡",          new DoubleAttr("StrikeThroughGapTint"));
        put("打ち消し線間隔オーバープリント",         new BooleanAttr("StrikeThroughGapOverprint"));

        put("自動縦中横組数字桁まで",                new IntegerAttr("AutoTcy"));
        put("自動縦中横欧文も含める",         new BooleanAttr("AutoTcyIncludeRoman"));
        put("縦中横",                         new BooleanAttr("Tatechuyoko"));
        put("縦中横左右位置",               new DoubleUnitAttr("TatechuyokoXOffset"));
        put("縦中横上下位置",               new DoubleUnitAttr("TatechuyokoYOffset"));
        put("ルビ",                            new IntegerAttr("RubyFlag"));
        put("ルビ文字",                       new StringAttr("RubyString"));
        put("ルビ種類",                       new RubyTypeAttr("RubyType"));
        put("ルビ揃え",                      new RubyAlignmentAttr("RubyAlignment"));
        put("ルビ位置",                       new RubyKentenPositionAttr("RubyPosition"));
        // Insertion order has no effect on lookup. RubyYOffset is put before RubyXOffset here, the
        // reverse of the other blocks.
        put("ルビ横組み上下/縦組み左右",   new DoubleUnitAttr("RubyYOffset"));
        put("ルビ横組み左右/縦組み上下",   new DoubleUnitAttr("RubyXOffset"));
        put("ルビフォント",                    new StringProperty("RubyFont"));
        put("ルビフォントスタイル",                   new StringProperty("RubyFontStyle"));
        put("ルビサイズ",                     new DoubleUnitAttr("RubyFontSize"));
        put("ルビ水平比率",                    new DoubleAttr("RubyXScale"));
        put("ルビ垂直比率",                    new DoubleAttr("RubyYScale"));
        put("OpenTypeProのルビ字形を使用",                 new BooleanAttr("RubyOpenTypePro"));
        put("ルビ組数字",                 new IntegerAttr("RubyAutoTcyDigits"));
        put("ルビ欧文も含める",          new BooleanAttr("RubyAutoTcyIncludeRoman"));
        put("ルビ幅に合わせる",              new BooleanAttr("RubyAutoTcyAutoScale"));
        put("ルビ文字かけ処理",           new RubyParentOverhangAmountAttr("RubyParentOverhangAmount"));
        put("ルビ親文字間の調整",                new RubyParentSpacingAttr("RubyParentSpacing"));
        put("ルビの文字幅を自動的に詰める",           new BooleanAttr("RubyAutoScaling"));
        put("ルビの文字幅を自動的に詰めるまで",new DoubleAttr("RubyParentScalingPercent"));
        put("ルビ自動行頭/行末揃え",      new BooleanAttr("RubyAutoAlign"));
        put("ルビカラー",          new ColorProperty("RubyFill"));
        put("ルビカラー線",        new ColorProperty("RubyStroke"));
        put("ルビカラー濃淡",              new DoubleAttr("RubyTint"));
        put("ルビカラー線濃淡",         new DoubleAttr("RubyStrokeTint"));
        put("ルビカラー線幅",             new DoubleUnitAttr("RubyWeight"));
        put("ルビカラー塗りオーバープリント",        new AdornmentOverprintAttr("RubyOverprintFill"));
        put("ルビカラー線オーバープリント",         new AdornmentOverprintAttr("RubyOverprintStroke"));
        put("圏点親文字からの間隔",             new DoubleUnitAttr("KentenPlacement"));
        put("圏点位置",                   new RubyKentenPositionAttr("KentenPosition"));
        put("圏点サイズ",                        new DoubleUnitAttr("KentenFontSize"));
        put("圏点揃え",                       new KentenAlignmentAttr("KentenAlignment"));
        put("圏点水平比率", new DoubleAttr("KentenXScale"));
        put("圏点垂直比率", new DoubleAttr("KentenYScale"));
        put("圏点種類",                          new KentenKindAttr("KentenKind"));
        put("圏点フォント", new StringProperty("KentenFont"));
        put("圏点フォントスタイル",                   new StringProperty("KentenFontStyle"));
        put("圏点文字",                 new KentenCustomCharacterAttr("KentenCustomCharacter"));
        put("圏点文字コード",               new KentenCharSetAttr("KentenCharacterSet"));
        put("圏点カラー",                   new ColorProperty("KentenFillColor"));
        put("圏点カラー線",             new ColorProperty("KentenStrokeColor"));
        put("圏点カラー濃淡",                 new DoubleAttr("KentenTint"));
        put("圏点カラー線濃淡",          new DoubleAttr("KentenStrokeTint"));
        put("圏点カラー線幅",              new DoubleUnitAttr("KentenWeight"));
        put("圏点カラー塗りオーバープリント",     new AdornmentOverprintAttr("KentenOverprintFill"));
        put("圏点カラー線オーバープリント",       new AdornmentOverprintAttr("KentenOverprintStroke"));
        put("斜体縮小率",                 new DoubleAttr("ShataiMagnification"));
        put("斜体角度",                    new DoubleAttr("ShataiDegreeAngle"));
        put("斜体ライン揃え",               new BooleanAttr("ShataiAdjustRotation"));
        put("斜体ツメの調整",              new BooleanAttr("ShataiAdjustTsume"));
        put("禁則処理セット",                 new KinsokuSetProperty("KinsokuSet"));
        put("禁則調整方式",                 new KinsokuTypeAttr("KinsokuType"));
        put("ぶら下がり方法",               new KinsokuHangTypeAttr("KinsokuHangType"));
        put("分離禁止処理",                         new BooleanAttr("BunriKinshi"));
        put("文字組み",                        new MojikumiProperty("Mojikumi"));
        put("行送りの基準位置",                         new LeadingModelAttr("LeadingModel"));
        put("連数字処理",                           new BooleanAttr("Rensuuji"));
        put("縦組み中の欧文回転",             new BooleanAttr("RotateSingleByteCharacters"));
        put("全角スペースを行末吸収",          new BooleanAttr("TreatIdeographicSpaceAsSpace"));
        put("欧文泣き別れ",                          new BooleanAttr("AllowArbitraryHyphenation"));
        put("グリッド揃え",                             new CharacterAlignmentAttr("GridAlignment"));
        put("1行目のみグリッドに揃える",            new BooleanAttr("GridAlignFirstLineOnly"));
        put("グリッド行取り",                          new IntegerAttr("GridGyoudori"));
        put("段落行取りを使用",                           new BooleanAttr("ParagraphGyoudori"));
        put("割注",                            new BooleanAttr("Warichu"));
        put("割注行数",                          new IntegerAttr("WarichuLines"));
        put("割注サイズ",                        new DoubleAttr("WarichuSize"));
        put("割注行の間隔",                  new DoubleUnitAttr("WarichuLineSpacing"));
        put("割注揃え",                         new WarichuAlignmentAttr("WarichuAlignment"));
        put("割注1行目の最小文字数",                  new IntegerAttr("WarichuCharsBeforeBreak"));
        put("割注最終行の最小文字数",                 new IntegerAttr("WarichuCharsAfterBreak"));
        // The Japanese style keys reach the same Applied…Attr classes as pstyle or ParaStyle and
        // cstyle or CharStyle.
        put("段落スタイル",                         new AppliedParagraphStyleAttr("AppliedParagraphStyle"));
        put("文字スタイル",                         new AppliedCharacterStyleAttr("AppliedCharacterStyle"));
        put("特殊字形",                           new IntegerProperty("CustomGlyph"));
        put("条件テキスト",                   new AppliedConditionsAttr("AppliedConditions"));
        put("グラデーション長さ",            new DoubleAttr("GradientFillLength"));
        put("グラデーション角度",             new DoubleAttr("GradientFillAngle"));
        put("グラデーション線長さ",     new DoubleAttr("GradientStrokeLength"));
        put("グラデーション線角度",      new DoubleAttr("GradientStrokeAngle"));
        put("グラデーション開始位置",          new GradientStartAttr("GradientFillStart"));
        put("グラデーション線開始位置",    new GradientStartAttr("GradientStrokeStart"));
        put("分割文字",                         new StartParagraphAttr("ParagraphBreakType"));
        put("ページ番号",                             new PageNumberTypeAttr("PageNumberType"));
        // Japanese object keys, using the Object-prefixed classes of the ostyle block.
        put("オブジェクトスタイル",            new AppliedObjectStyleAttr("AppliedObjectStyle"));
        put("オブジェクト塗りカラー", new ObjectColorAttr("FillColor"));
        put("オブジェクト線カラー", new ObjectColorAttr("StrokeColor"));
        put("オブジェクト線間隔のカラー", new ObjectColorAttr("GapColor"));
        put("オブジェクト塗り濃淡", new ObjectDoubleAttr("FillTint"));
        put("オブジェクト線濃淡", new ObjectDoubleAttr("StrokeTint"));
        put("オブジェクト線間隔の濃淡", new ObjectDoubleAttr("GapTint"));
        put("オブジェクト線線幅", new ObjectDoubleUnitAttr("StrokeWeight"));
        put("オブジェクト線タイプ", new ObjectStrokeTypeAttr("StrokeType"));
        put("オブジェクト塗りオーバープリント", new ObjectBooleanAttr("OverprintFill"));
        put("オブジェクト線オーバープリント", new ObjectBooleanAttr("OverprintStroke"));
        put("オブジェクト線間隔オーバープリント", new ObjectBooleanAttr("OverprintGap"));
        put("組み方向",                      new StoryOrientationAttr("StoryOrientation"));
        put("オブジェクト左上角のシェイプ",            new ObjectCornerAttr("TopLeftCornerOption"));
        put("オブジェクト右上角のシェイプ",            new ObjectCornerAttr("TopRightCornerOption"));
        put("オブジェクト左下角のシェイプ",            new ObjectCornerAttr("BottomLeftCornerOption"));
        put("オブジェクト右下角のシェイプ",            new ObjectCornerAttr("BottomRightCornerOption"));
        put("オブジェクト角のシェイプ",            new ObjectCornerAttr("TopLeftCornerOption,TopRightCornerOption,BottomLeftCornerOption,BottomRightCornerOption"));
        put("オブジェクト左上角のサイズ",     new ObjectDoubleUnitAttr("TopLeftCornerRadius"));
        put("オブジェクト右上角のサイズ",     new ObjectDoubleUnitAttr("TopRightCornerRadius"));
        put("オブジェクト左下角のサイズ",     new ObjectDoubleUnitAttr("BottomLeftCornerRadius"));
        put("オブジェクト右下角のサイズ",     new ObjectDoubleUnitAttr("BottomRightCornerRadius"));
        put("オブジェクト角のサイズ",            new ObjectDoubleUnitAttr("TopLeftCornerRadius,TopRightCornerRadius,BottomLeftCornerRadius,BottomRightCornerRadius"));
        // Japanese cell keys, using the Cell-prefixed classes, plus the row and column classes
        // further down.
        put("セルスタイル",                     new AppliedCellStyleAttr("AppliedCellStyle"));
        put("セルの塗りカラー",            new CellColorAttr("FillColor"));
        put("セルの線上カラー",       new CellColorAttr("TopEdgeStrokeColor"));
        put("セルの線下カラー",    new CellColorAttr("BottomEdgeStrokeColor"));
        put("セルの線左カラー",      new CellColorAttr("LeftEdgeStrokeColor"));
        put("セルの線右カラー",     new CellColorAttr("RightEdgeStrokeColor"));
        put("セルの線上間隔のカラー",new CellColorAttr("TopEdgeStrokeGapColor"));
        put("セルの線下間隔のカラー",new CellColorAttr("BottomEdgeStrokeGapColor"));
        put("セルの線左間隔のカラー",  new CellColorAttr("LeftEdgeStrokeGapColor"));
        put("セルの線右間隔のカラー", new CellColorAttr("RightEdgeStrokeGapColor"));
        put("セルの塗り濃淡",            new CellDoubleAttr("FillTint"));
        put("セルの線上濃淡",       new CellDoubleAttr("TopEdgeStrokeTint"));
        put("セルの線下濃淡",    new CellDoubleAttr("BottomEdgeStrokeTint"));
        put("セルの線左濃淡",      new CellDoubleAttr("LeftEdgeStrokeTint"));
        put("セルの線右濃淡",     new CellDoubleAttr("RightEdgeStrokeTint"));
        put("セルの線上間隔の濃淡",new CellDoubleAttr("TopEdgeStrokeGapTint"));
        put("セルの線下間隔の濃淡", new CellDoubleAttr("BottomEdgeStrokeGapTint"));
        put("セルの線左間隔の濃淡", new CellDoubleAttr("LeftEdgeStrokeGapTint"));
        put("セルの線右間隔の濃淡",  new CellDoubleAttr("RightEdgeStrokeGapTint"));
        put("セルの線上線幅",new CellDoubleUnitAttr("TopEdgeStrokeWeight"));
        put("セルの線下線幅", new CellDoubleUnitAttr("BottomEdgeStrokeWeight"));
        put("セルの線左線幅",   new CellDoubleUnitAttr("LeftEdgeStrokeWeight"));
        put("セルの線右線幅",  new CellDoubleUnitAttr("RightEdgeStrokeWeight"));
        put("セルの線上種類", new CellStrokeTypeAttr("TopEdgeStrokeType"));
        put("セルの線下種類",new CellStrokeTypeAttr("BottomEdgeStrokeType"));
        put("セルの線左種類",  new CellStrokeTypeAttr("LeftEdgeStrokeType"));
        put("セルの線右種類", new CellStrokeTypeAttr("RightEdgeStrokeType"));
        put("セルの塗りオーバープリント", new CellBooleanAttr("OverprintFill"));
        put("セルの線上線オーバープリント", new CellBooleanAttr("TopEdgeStrokeOverprint"));
        put("セルの線下線オーバープリント", new CellBooleanAttr("BottomEdgeStrokeOverprint"));
        put("セルの線左線オーバープリント", new CellBooleanAttr("LeftEdgeStrokeOverprint"));
        put("セルの線右線オーバープリント", new CellBooleanAttr("RightEdgeStrokeOverprint"));
        put("セルの線上間隔オーバープリント",new CellBooleanAttr("TopEdgeStrokeGapOverprint"));
        put("セルの線下間隔オーバープリント", new CellBooleanAttr("BottomEdgeStrokeGapOverprint"));
        put("セルの線左間隔オーバープリント", new CellBooleanAttr("LeftEdgeStrokeGapOverprint"));
        put("セルの線右間隔オーバープリント", new CellBooleanAttr("RightEdgeStrokeGapOverprint"));
        put("セルの斜線カラー",      new CellColorAttr("DiagonalLineStrokeColor"));
        put("セルの斜線間隔のカラー",   new CellColorAttr("DiagonalLineStrokeGapColor"));
        put("セルの斜線濃淡",        new CellDoubleAttr("DiagonalLineStrokeTint"));
        put("セルの斜線間隔の濃淡",    new CellDoubleAttr("DiagonalLineStrokeGapTint"));
        put("セルの斜線線幅",     new CellDoubleUnitAttr("DiagonalLineStrokeWeight"));
        put("セルの斜線種類",     new CellStrokeTypeAttr("DiagonalLineStrokeType"));
        put("セルの斜線オーバープリント",    new CellBooleanAttr("DiagonalLineStrokeOverprint"));
        put("セルの斜線間隔オーバープリント", new CellBooleanAttr("DiagonalLineStrokeGapOverprint"));
        put("セルの斜線前面に斜線",  new CellBooleanAttr("DiagonalLineInFront"));
        put("左上から右下の斜線",  new CellBooleanAttr("TopLeftDiagonalLine"));
        put("右上から左下の斜線",  new CellBooleanAttr("TopRightDiagonalLine"));
        put("セル方向と組方向を逆にする", new CellBooleanAttr("WritingDirection"));
        put("セルの余白上",                   new CellDoubleUnitAttr("TopInset"));
        put("セルの余白下",                  new CellDoubleUnitAttr("BottomInset"));
        put("セルの余白左",                    new CellDoubleUnitAttr("LeftInset"));
        put("セルの余白右",                    new CellDoubleUnitAttr("RightInset"));
        put("セルテキストの配置", new CellVerticalJustificationAttr("VerticalJustification"));
        put("セルテキスト段落スペース最大値", new CellDoubleUnitAttr("ParagraphSpacingLimit"));
        put("セルテキスト先頭ベースライン位置オフセット", new CellFirstBaselineOffsetAttr("FirstBaselineOffset"));
        put("セルテキスト先頭ベースライン位置最小値",  new CellDoubleUnitAttr("MinimumFirstBaselineOffset"));
        put("セルテキストクリッピング",             new CellBooleanAttr("ClipContentToCell"));
        put("セルの内容を回転",            new CellDoubleAttr("RotationAngle"));
        put("列の幅",                         new ColumnWidthAttr("SingleColumnWidth"));
        put("行の高さ",                          new RowHeightAttr("SingleRowHeight"));
        put("行の高さ最小限度",                      new RowHeightAttr("MinimumHeight"));
        put("行の高さ最大限度",                      new RowHeightAttr("MaximumHeight"));
        put("行の高さ最小限度を使用",                    new RowBooleanAttr("AutoGrow"));
        put("セル次の行と連動", new RowBooleanAttr("KeepWithNextRow"));
        put("表スタイル",                         new AppliedTableStyleAttr("AppliedTableStyle"));
        // Japanese fuchi keys, five numbered sets. The global options that follow cover six of the
        // nine global fuchi settings.
        put("ふち1",                       new BooleanAttr("Fuchi1Flag"));
        put("ふち2",                       new BooleanAttr("Fuchi2Flag"));
        put("ふち3",                       new BooleanAttr("Fuchi3Flag"));
        put("ふち4",                       new BooleanAttr("Fuchi4Flag"));
        put("ふち5",                       new BooleanAttr("Fuchi5Flag"));
        put("ふち1幅",                     new FuchiDesignDoubleUnitAttr("Fuchi1Weight"));
        put("ふち2幅",                     new FuchiDesignDoubleUnitAttr("Fuchi2Weight"));
        put("ふち3幅",                     new FuchiDesignDoubleUnitAttr("Fuchi3Weight"));
        put("ふち4幅",                     new FuchiDesignDoubleUnitAttr("Fuchi4Weight"));
        put("ふち5幅",                     new FuchiDesignDoubleUnitAttr("Fuchi5Weight"));
        put("ふち1カラー",                   new ColorAttr("Fuchi1Color"));
        put("ふち2カラー",                   new ColorAttr("Fuchi2Color"));
        put("ふち3カラー",                   new ColorAttr("Fuchi3Color"));
        put("ふち4カラー",                   new ColorAttr("Fuchi4Color"));
        put("ふち5カラー",                   new ColorAttr("Fuchi5Color"));
        put("ふち1濃淡",                     new DoubleAttr("Fuchi1Tint"));
        put("ふち2濃淡",                     new DoubleAttr("Fuchi2Tint"));
        put("ふち3濃淡",                     new DoubleAttr("Fuchi3Tint"));
        put("ふち4濃淡",                     new DoubleAttr("Fuchi4Tint"));
        put("ふち5濃淡",                     new DoubleAttr("Fuchi5Tint"));
        put("ふち1オーバープリント",      new BooleanAttr("Fuchi1Overprint"));
        put("ふち2オーバープリント",      new BooleanAttr("Fuchi2Overprint"));
        put("ふち3オーバープリント",     new BooleanAttr("Fuchi3Overprint"));
        put("ふち4オーバープリント",      new BooleanAttr("Fuchi4Overprint"));
        put("ふち5オーバープリント",     new BooleanAttr("Fuchi5Overprint"));
        put("ふち1影",                     new BooleanAttr("Shadow1Flag"));
        put("ふち2影",                     new BooleanAttr("Shadow2Flag"));
        put("ふち3影",                     new BooleanAttr("Shadow3Flag"));
        put("ふち4影",                     new BooleanAttr("Shadow4Flag"));
        put("ふち5影",                     new BooleanAttr("Shadow5Flag"));
        put("ふち1影オフセット",               new FuchiDesignDoubleUnitAttr("Shadow1Offset"));
        put("ふち2影オフセット",               new FuchiDesignDoubleUnitAttr("Shadow2Offset"));
        put("ふち3影オフセット",              new FuchiDesignDoubleUnitAttr("Shadow3Offset"));
        put("ふち4影オフセット",               new FuchiDesignDoubleUnitAttr("Shadow4Offset"));
        put("ふち5影オフセット",              new FuchiDesignDoubleUnitAttr("Shadow5Offset"));
        put("ふち1影カラー",                 new ColorAttr("Shadow1Color"));
        put("ふち2影カラー",                 new ColorAttr("Shadow2Color"));
        put("ふち3影カラー",                new ColorAttr("Shadow3Color"));
        put("ふち4影カラー",                 new ColorAttr("Shadow4Color"));
        put("ふち5影カラー",                new ColorAttr("Shadow5Color"));
        put("ふち1影濃淡",                   new DoubleAttr("Shadow1Tint"));
        put("ふち2影濃淡",                   new DoubleAttr("Shadow2Tint"));
        put("ふち3影濃淡",                  new DoubleAttr("Shadow3Tint"));
        put("ふち4影濃淡",                   new DoubleAttr("Shadow4Tint"));
        put("ふち5影濃淡",                  new DoubleAttr("Shadow5Tint"));
        put("ふち1影オーバープリント",       new BooleanAttr("Shadow1Overprint"));
        put("ふち2影オーバープリント",       new BooleanAttr("Shadow2Overprint"));
        put("ふち3影オーバープリント",      new BooleanAttr("Shadow3Overprint"));
        put("ふち4影オーバープリント",       new BooleanAttr("Shadow4Overprint"));
        put("ふち5影オーバープリント",      new BooleanAttr("Shadow5Overprint"));
        put("ふち影の方向",                              new DoubleAttr("ShadowDirection"));
        put("外側のふちを画像部分のみに適用",        new BooleanAttr("FuchiImageOnly"));
        put("外側のふちを背後の塗りと同じカラーに",  new BooleanAttr("FuchiAutoColor"));
        put("重ね文字を制御",                      new BooleanAttr("FuchiOverlap"));
        put("閉領域をふちで塗りつぶす",           new BooleanAttr("FuchiFillHoles"));
        put("網を円に",                  new BooleanAttr("FuchiCircularAmikake"));
        // This is the last entry. These keys are the whole vocabulary of generic attribute tags;
        // any other name in a <name:value> token that no earlier test claims is reported as an
        // invalid tag.
        put("囲み文字を変形",        new BooleanAttr("FuchiTransformAmikake"));
    }});

  /**
   * A single shared empty set that every error-free setText call returns. Because all callers get
   * this one instance, identity comparison with it detects the no-error case, and its contents are
   * seen by every later error-free result.
   */
  static
  final public Set<String> NO_ERROR_TAGSET = new LinkedHashSet<String>();

  /**
   * Placeholder that marks the write position. setText inserts each new Content, anchored object,
   * footnote or variable instance before it. The field is reassigned when writing moves into a
   * footnote, an anchored frame's story or a freshly cloned range, and setText detaches the final
   * one, so afterwards this field holds a node with no parent.
   */
  private Node 	 		contentNode;	
  /**
   * Null until setText finishes, then the node chosen at the end of setText as the end of the
   * written text.
   */
  private Node   		lastNode;
  
  /**
   * Stores the placeholder without checking it. setText later needs it below a
   * CharacterStyleRange, ParagraphStyleRange or Story; otherwise the climb in getAttrSrcNode
   * reaches the document node, whose parent is null, and fails with a NullPointerException.
   */
  public TagTextContent(Node cndNd){
    this.contentNode = cndNd; 
  }

  /**
   * Returns the current placeholder. After setText this is the last one used, which may differ
   * from the constructor's node, for example when a hyperlink or attribute tag replaced it with
   * the Content of a cloned range.
   */
  public Node getContentNode(){
    return this.contentNode; 
  }    
  
  /**
   * Returns null before setText has run.
   */
  public Node getLastNode(){
    return this.lastNode; 
  }  
  /**
   * Returns the errors in the order first reported, with duplicates collapsed by the set: unknown
   * tag names plus the error strings of anchored objects. With no errors it returns the shared
   * NO_ERROR_TAGSET. The placeholder is consumed, being removed from the tree before the method
   * returns.
   */
  public Set<String> setText(IdmsDocument idmsDoc, String text, Map<String, String> dataMap, DataService serviceMap){
    // Stack of outer placeholders. A footnote start or a new anchored text-frame story pushes the
    // current one; a footnote end, or an anchored-object tag that yields no element, pops the
    // latest. Both kinds of nesting share one last-in, first-out order.
    LinkedList<Node> ndStack = new LinkedList<Node>();

    // Element that attribute tags write into through buildDom, and that createStyleRangeNode
    // clones when text needs a new range. It starts as the nearest CharacterStyleRange,
    // ParagraphStyleRange or Story above the placeholder.
    Element styRangeNd = getAttrSrcNode(contentNode); 
    // Outer range saved while a footnote is open; a non-null value lets a footnote end tag restore
    // it. The single slot holds the range of the latest footnote start.
    Element orgStyRangeNd = null; 

    // Set by a footnote start and cleared by the first plain-text token after it or by the
    // footnote end. Attribute tags and special characters in between leave it set.
    boolean startFootnote = false; 
    
    // Source of fresh Self identifiers and of the bookmark, hyperlink-destination and
    // text-variable managers used below.
    ReferentManager refMgr = idmsDoc.getReferentManager(); 

    Document doc = contentNode.getOwnerDocument(); 
    
    // True once something has been written into the current range since it was opened. Trace for
    // abc<cs:12>def, starting false: abc sets the flag, so <cs:12> clones the range, writes 12 to
    // the clone and resets the flag; def then lands in the clone and abc keeps its old size.
    // Several attribute tags in a row share one clone because the flag is already false after the
    // first.
    boolean textRun = false; 
    
    // Created on the first error only, so an error-free run allocates nothing and returns the
    // shared empty set.
    Set<String> errors = null; 

    // Tokens are tested in a fixed order. isTag accepts any <name:value> token, so each specific
    // tag test must stay ahead of it; if moved below, a token such as <Bm:Intro> would be looked
    // up in the table and reported as invalid.
    for(TagTextTokenizer tt = new TagTextTokenizer(text); tt.hasNext();){  
      String txRange = tt.next();

      if(isAnchoredObjTag(txRange)){ // アンカー付きオブジェクト設定
        // Computed from the current placeholder. Inside a footnote the enclosing story decides;
        // inside an anchored frame's story, the Story created below has no StoryPreference child
        // here, so it counts as horizontal unless one is added.
        boolean verticalStory = isVerticalStory(contentNode); 

        // A new helper for each tag, so its error set holds only this tag's problems.
        AnchoredObject aobj = new AnchoredObject();
        Element ancNd = aobj.createAnchoredObject(idmsDoc, txRange, verticalStory, dataMap, serviceMap); 
        
        Set<String> err = aobj.getErrorSet();
        
        // This tag's errors are merged into the run's set; an empty set leaves the result
        // untouched.
        if(!err.isEmpty()) {
          if (errors == null) { 
            errors = new LinkedHashSet<String>(); 
          }
          errors.addAll(err); 
        } 

        // No element came back. If an outer placeholder was saved, writing returns to it and the
        // attribute target is recomputed from its position; with an empty stack nothing changes.
        if(ancNd == null){
          if(!ndStack.isEmpty()){
            contentNode = ndStack.removeLast();
            styRangeNd = getAttrSrcNode(contentNode); 
          }
        }else{
          Node parentNode = contentNode.getParentNode();
          // The anchored element goes before the placeholder, so it sits in text order between
          // what came before the tag and what follows.
          parentNode.insertBefore(ancNd, contentNode);

          String aName = ancNd.getNodeName();
          // Only a text frame that does not already name a story gets a new one. Other anchored
          // elements, and frames whose ParentStory the helper already set, are inserted as they
          // are.
          if(aName.equals("TextFrame") && !ancNd.hasAttribute("ParentStory")){ // テキストフレーム用のストーリーを作成

            Node parentStoryNd = getStoryNode(contentNode); 
            // The new Story goes right after the story holding the placeholder. If that story is
            // the last child, refNd is null and insertBefore appends at the end.
            Node refNd = parentStoryNd.getNextSibling(); 

            Element storyNd = doc.createElement("Story");
            // One fresh identifier links the two: it becomes both the Story's Self and the frame's
            // ParentStory.
            String storySelf = refMgr.nextSelf(); 
            storyNd.setAttribute("Self", storySelf);
            ancNd.setAttribute("ParentStory", storySelf);

            // From here, attribute tags write to the new story's range. The previous range is not
            // saved; it is found again from the outer placeholder when that is popped.
            styRangeNd = doc.createElement("CharacterStyleRange");
            storyNd.appendChild(styRangeNd);

            // The outer placeholder is kept so writing can return to it later.
            ndStack.add(contentNode); 
          
            // appendChild returns the appended node, so contentNode becomes the empty Content of
            // the new story's range.
            contentNode = styRangeNd.appendChild(doc.createElement("Content"));
            
            Element rootNd = doc.getDocumentElement(); 
            // Inserting under the document element requires the enclosing Story to be a direct
            // child of it; DOM insertBefore throws a NOT_FOUND_ERR DOMException when the reference
            // node is not a child.
            rootNd.insertBefore(storyNd, refNd);
          }
        }
        // Marks content as written, so the next attribute tag clones styRangeNd before writing.
        textRun = true; 
      }else if(isIndexTag(txRange)){ // ページ参照設定
        PageReference pageRef = new PageReference(); 
        // The page reference is created at the placeholder. Marking content as written means an
        // attribute tag right after it opens a new range.
        pageRef.createPageReference(idmsDoc, txRange, contentNode); 
        textRun = true; 
      }else if(isFootnoteStartTag(txRange)) { // 脚注開始
        // The outer range is kept aside, so attribute tags inside the footnote cannot change it,
        // and it is restored at the end.
        orgStyRangeNd = styRangeNd;
        startFootnote = true;

        Element footNd = doc.createElement("Footnote");
        
        // The Footnote holds one empty ParagraphStyleRange, which becomes the target of attribute
        // tags inside the footnote.
        styRangeNd = doc.createElement("ParagraphStyleRange");
        footNd.appendChild(styRangeNd); 
        
        Node parentNode = contentNode.getParentNode();
        parentNode.insertBefore(footNd, contentNode);

        // The outer content node stays after the footnote and is taken back at the footnote end.
        ndStack.add(contentNode);
        
        // Writing continues in the footnote until its end tag. Trace for
        // abc<fnStart:>note<fnEnd:>def: abc goes before the outer placeholder, the Footnote
        // follows it, note is written into the footnote, and def lands after the Footnote.
        contentNode = styRangeNd.appendChild(doc.createElement("Content")); 
      }else if(isFootnoteEndTag(txRange)){ // 脚注終了
        // The saved range and content node are restored only if a footnote start was seen first.
        if(orgStyRangeNd != null){
          // Restores the outer range, drops the footnote's own placeholder (possibly the Content
          // of a range cloned inside the footnote) and resumes at the saved outer placeholder.
          styRangeNd = orgStyRangeNd; 
          contentNode.getParentNode().removeChild(contentNode);
          contentNode = ndStack.removeLast();
          orgStyRangeNd = null;
        }
        // Cleared even without a matching start, so the prefix for footnote text is never carried
        // past an end tag.
        startFootnote = false; 
        textRun = true; 
      }else if(isBookmarkTag(txRange)){ //ブックマーク設定
        int index = txRange.indexOf(":");
        // The name is everything between the first colon and the last character. For <Bm:Intro>,
        // the colon is at index 3 and substring(4, 9) gives Intro.
        String bmNames = txRange.substring(index + 1, txRange.length() - 1);
        // An empty name such as <Bm:> creates nothing and leaves textRun as it was.
        if(!bmNames.equals("")){   
          Element bookmarkNd = refMgr.getBookmarkManager().createBookmark(bmNames);
          // The text after the first 25 characters of the new bookmark's Destination becomes the
          // destination name. A shorter value would make substring throw
          // StringIndexOutOfBoundsException.
          String name = bookmarkNd.getAttribute("Destination").substring(25);

          //<HyperlinkTextDestination>も合わせて作成
          refMgr.getHyperlinkTextDestManager().createHyperlinkTextDest(name, contentNode, true); 

          textRun = true; 
        }
      }else if(isHyperlinkTag(txRange)){ // ハイパーリンク設定
        // End tags are tested inside this branch because they also pass isHyperlinkTag: <Hpl:>
        // starts with <Hpl: and ends with >.
        if(isHyperlinkEndTag(txRange)){
          // Assumes styRangeNd is the range a hyperlink start placed inside its hyperlink element,
          // so its parent is that element and the grandparent is where text continues.
          Node parentNode = styRangeNd.getParentNode().getParentNode();
          Node refNode = styRangeNd.getParentNode().getNextSibling();
          styRangeNd = createStyleRangeNode(doc, styRangeNd);
          // The clone of the range inside the hyperlink goes right after the hyperlink element and
          // carries the same attributes and Properties out of it. A null refNode appends it at the
          // end.
          parentNode.insertBefore(styRangeNd, refNode);
          
          contentNode.getParentNode().removeChild(contentNode);
          // The placeholder inside the hyperlink is dropped and the clone's fresh Content takes
          // its place, so text after the end tag is no longer inside the hyperlink.
          contentNode = RootChildren.getChildByTagName(styRangeNd, "Content");
        }else{        
          Hyperlink hpl = new Hyperlink(); 
          // The whole token goes to the helper. If it returns null, nothing below runs and text
          // continues in the current range.
          Element hplNd = hpl.createHyperlink(idmsDoc, txRange, contentNode); 
          
          if(hplNd != null){
            // A clone of the current range becomes the hyperlink's text range and keeps its
            // attributes and Properties.
            styRangeNd = createStyleRangeNode(doc, styRangeNd);
            String cSty = hplNd.getAttribute("AppliedCharacterStyle"); 
            // getAttribute returns an empty string for a missing attribute, so the clone keeps its
            // own character style unless the hyperlink element names one other than n.
            if(!cSty.equals("") && !cSty.equals("n")) { 
              styRangeNd.setAttribute("AppliedCharacterStyle", cSty);
            }
        
            // The clone goes inside the hyperlink element, so text written until the end tag
            // becomes its content.
            hplNd.appendChild(styRangeNd); 
        
            contentNode.getParentNode().removeChild(contentNode);
            // The old placeholder is removed, and the clone's Content becomes the write position.
            contentNode = RootChildren.getChildByTagName(styRangeNd, "Content");
          }
        }
      }else if(isHyperlinkDestTag(txRange)){ //ハイパーリンク先定義
        HyperlinkDestination hplDest = new HyperlinkDestination(); 
        // The destination is created at the placeholder. textRun is not set, so an attribute tag
        // right after it still writes into the current range without a split.
        hplDest.createHyperlinkDestination(idmsDoc, txRange, contentNode); 
      }else if(isTextVariableNameTag(txRange)){ // テキスト変数設定
        int index = txRange.indexOf(":");
        // Parsed the same way as bookmarks: <tvn:Chapter> gives Chapter, and <tvn:> gives an empty
        // name that is still looked up.
        String txVarName = txRange.substring(index + 1, txRange.length() - 1); 
        
        TextVariableManager textVarManager = refMgr.getTextVariableManager(); 
        
        // Looked up first, so repeated uses of one name share a single definition; only an unknown
        // name creates one.
        Element txVarNd = textVarManager.get(txVarName); 
        if(txVarNd == null) {
          txVarNd = textVarManager.createTextVariable(txVarName);
        }
        
        Element txVarInstance = doc.createElement("TextVariableInstance");
        txVarInstance.setAttribute("Self", refMgr.nextSelf()); 
        // The instance copies Name from the definition rather than from the token, and links to
        // the definition through its Self.
        txVarInstance.setAttribute("Name", txVarNd.getAttribute("Name"));
        txVarInstance.setAttribute("AssociatedTextVariable", txVarNd.getAttribute("Self"));
        
        Node parentNode = contentNode.getParentNode();
        // Inserted before the placeholder like text, and counted as written content.
        parentNode.insertBefore(txVarInstance, contentNode); 
        textRun = true; 
        
      }else if(isTag(txRange)){ // テキスト属性設定
        if(textRun){ // 文中に出てくるテキスト属性対策
          // Text was already written into this range, so the new attributes must not reach it. A
          // clone with the same attributes and Properties is inserted right after the current
          // range and becomes the target. The split happens even when the tag name later proves
          // unknown.
          Node parentNode = styRangeNd.getParentNode(); 
          Node refNode = styRangeNd.getNextSibling(); 
          styRangeNd = createStyleRangeNode(doc, styRangeNd);
          parentNode.insertBefore(styRangeNd, refNode);
          
          // Break-type tags (cNextXChars, cnxc and the Japanese alias) also append a Br after the
          // clone's Content. Text is inserted before that Content, so the Br ends up after the
          // text written in this range.
          if(txRange.startsWith("<cNextXChars:") || txRange.startsWith("<cnxc:") || txRange.startsWith("<分割文字:")){
            styRangeNd.appendChild(doc.createElement("Br"));
          }
          
          // The old placeholder is dropped, and the clone's Content becomes the write position.
          contentNode.getParentNode().removeChild(contentNode);
          contentNode = RootChildren.getChildByTagName(styRangeNd, "Content");
          textRun = false; 
        }

        int index = txRange.indexOf(":");
        // The tag name lies between '<' and the first colon, trimmed: <cFont:A:B> gives cFont with
        // value A:B, so colons inside values are kept.
        String tagName = txRange.substring(1, index).trim();

        CharacterAttr idmsAttr = tagToIdmsMap.get(tagName);
        // An unknown name adds an error made of the tag name and a fixed Japanese message, then
        // skips the token. Any split done above stays in place.
        if(idmsAttr == null){
          if (errors == null) {
            errors = new LinkedHashSet<String>();
          }
          errors.add(tagName + " 無効なタグです");
          continue; 
        }
        // The value lies between the first colon and the final character, trimmed: <cs: 12 > gives
        // 12, and <cs:> passes an empty string to buildDom.
        String value = txRange.substring(index + 1, txRange.length() - 1).trim();
        
        // Written on the range current at this point: the outer range, a clone from a split, a
        // footnote's range or an anchored frame's range.
        idmsAttr.buildDom(idmsDoc, styRangeNd, value);  
      }else if(isSpecialChar(txRange)){ // 特殊文字。4桁数字は制御文字 それ以外は基本的に絵文字
        // Strips the brackets: <00AD> gives 00AD.
        String code = txRange.substring(1, txRange.length() - 1);
        Element cNd = doc.createElement("Content");
        
        // Four-digit codes become an ACE processing instruction carrying the code, not a
        // character: <0004> yields <?ACE 0004?> in its own Content.
        if(code.length() == 4){
          cNd.appendChild(doc.createProcessingInstruction("ACE", code));
        }else{
          // Five or six digits are read as a hexadecimal code point: <1F600> gives 0x1F600, stored
          // as a surrogate pair. A value beyond 0x10FFFF, such as <110000>, makes the String
          // constructor throw IllegalArgumentException.
          int[] codePoints = { Integer.parseInt(code, 16) };
          String encText = new String(codePoints, 0, codePoints.length);
          
          cNd.appendChild(doc.createTextNode(encText));
        }

        Node parentNode = contentNode.getParentNode();
        // Each special character gets its own Content before the placeholder and counts as
        // written.
        parentNode.insertBefore(cNd, contentNode);
        textRun = true; 
      }else{ //普通のTextContent 
        // Plain text is unescaped and gets a new Content for each token rather than being appended
        // to an earlier Content.
        String tx = StringUtil.removeEscYen(txRange);
        Element cNd = doc.createElement("Content");
        
        // The first plain text after a footnote start is prefixed with an ACE 0004 instruction and
        // an ideographic space (U+3000). The flag is then cleared, so later tokens are not
        // prefixed.
        if(startFootnote){
          cNd.appendChild(doc.createProcessingInstruction("ACE", "0004"));
          tx = "\u3000" + tx;
          startFootnote = false; 
        }

        cNd.appendChild(doc.createTextNode(tx));
        
        Node parentNode = contentNode.getParentNode();
        parentNode.insertBefore(cNd, contentNode);
        textRun = true; 
      }
    }
    
    // lastNode is the last node written before the placeholder. If the placeholder opens its
    // range, the first Content in the previous sibling (a range, or a hyperlink source after
    // <Hpl:>) is used instead. With neither (nothing written, a failed anchored object alone, say),
    // an empty Content takes the placeholder's place, so a Br can still follow it.
    lastNode = contentNode.getPreviousSibling(); 
    if(lastNode == null){
      Node parentNode = contentNode.getParentNode();
      Node prevStyRangeNd = parentNode.getPreviousSibling(); 
      if(prevStyRangeNd != null){
        lastNode = RootChildren.getFirstElementByTagName(prevStyRangeNd, "Content");
      }
    }
    
    if(lastNode == null){
      // insertBefore returns the inserted node, so lastNode becomes the new empty Content standing
      // where the placeholder was.
      lastNode = contentNode.getParentNode().insertBefore(doc.createElement("Content"), contentNode);
    }
    // Detaches the final placeholder. After this the instance cannot run setText again, because
    // getAttrSrcNode would start from a node with no parent.
    contentNode.getParentNode().removeChild(contentNode);
    if (errors == null) {
      // The shared set is returned by identity for each error-free call.
      return TagTextContent.NO_ERROR_TAGSET;
    }
    return errors;
  }

  // 索引用のインデックステキスト文字列を作成。タグは除き、特殊文字は文字に変換する。
  public static String createIndexEntryString(String idxStr){
    // Unlike setText, four-digit codes become characters here rather than processing instructions.
    // Footnote, hyperlink and other special tags are dropped along with attribute tags, because
    // all of them pass isTag.
    StringBuilder sb = new StringBuilder();
    
    for(TagTextTokenizer tt = new TagTextTokenizer(idxStr); tt.hasNext();){  
      String txRange = tt.next();
      // isTag runs first. Hex codes contain no colon, so they fall through to isSpecialChar.
      if(isTag(txRange)){
        continue;  
      }else if(isSpecialChar(txRange)){
        String code = txRange.substring(1, txRange.length() - 1);
        
        // isSpecialChar limits the code to four to six hex digits, at most FFFFFF, so parseInt
        // always fits in an int here.
        int charCode = Integer.parseInt(code, 16);
        // Valid code points are appended whole, so <1F600> becomes a surrogate pair. Beyond
        // 0x10FFFF, as with <110000>, the cast keeps the low 16 bits, which gives U+0000.
        if(Character.isValidCodePoint(charCode)){
          sb.appendCodePoint(charCode);
        }else{
          sb.append((char)charCode);
        }
      }else{
        // Plain text is unescaped the same way setText unescapes it.
        String tx = StringUtil.removeEscYen(txRange); 
        sb.append(tx);
      }
    }
    return new String(sb); 
  }
  
  /**
   * Returns a detached node for the caller to insert: a shallow clone keeping the element name and
   * attributes (cloneNode(false) copies attributes but no children), a deep copy of its Properties
   * child if present, and one empty Content appended last. Text and other children of the original
   * are not copied.
   */
  private Element createStyleRangeNode(Document doc, Element styRangeNd){
    Node newStyRangeNd = styRangeNd.cloneNode(false);     
    
    // AppliedParagraphStyle is removed only from CharacterStyleRange clones; a ParagraphStyleRange
    // clone keeps it.
    if(styRangeNd.getNodeName().equals("CharacterStyleRange") && styRangeNd.hasAttribute("AppliedParagraphStyle")){
      newStyRangeNd.getAttributes().removeNamedItem("AppliedParagraphStyle");
    }
    
    Node propsNode = RootChildren.getChildByTagName(styRangeNd, "Properties"); 
    if(propsNode != null){
      // Copied deeply, so later attribute writes into the clone's Properties do not touch the
      // original's.
      Node propsCloneNode = propsNode.cloneNode(true);
      newStyRangeNd.appendChild(propsCloneNode); 
    }
  
    // Content comes last, after Properties, so everything inserted before it follows the
    // Properties child.
    newStyRangeNd.appendChild(doc.createElement("Content"));

    return (Element)newStyRangeNd;
  }

  private static boolean isAnchoredObjTag(String txt){
    // Accepts three prefixes, each including its colon, and also requires the closing bracket.
    return (txt.startsWith("<aobj:") || txt.startsWith("<AnchoredObj:") || txt.startsWith("<アンカー付オブジェクト:")) && txt.endsWith(">");
  }

  private static boolean isIndexTag(String txt){
    // Accepts two prefixes; no Japanese form is recognized for page references.
    return (txt.startsWith("<Idx:") || txt.startsWith("<IndexEntry:")) && txt.endsWith(">");
  }
  private static boolean isFootnoteStartTag(String txt){
    // Exact match only. <fnStart: > with a space falls through to isTag, where fnStart is not a
    // table key, so it is reported as invalid.
    return txt.equals("<fnStart:>") || txt.equals("<FootnoteStart:>");
  }
  private static boolean isFootnoteEndTag(String txt){
    // The same exact-match rule as the start tag.
    return txt.equals("<fnEnd:>") || txt.equals("<FootnoteEnd:>");
  }
  
  private static boolean isBookmarkTag(String txt){
    // A bookmark token needs one of three prefixes and a closing bracket; the name is parsed later
    // in setText.
    return (txt.startsWith("<Bm:") || txt.startsWith("<Bookmark:") || txt.startsWith("<ブックマーク:")) && txt.endsWith(">");
  }
  
  public static boolean isHyperlinkTag(String txt){
    // The prefixes include the colon, so <HplDestDfn:…> and <HyperlinkDestDefn:…> do not match
    // here and reach isHyperlinkDestTag.
    return (txt.startsWith("<Hpl:") || txt.startsWith("<Hyperlink:") || txt.startsWith("<ハイパーリンク:")) && txt.endsWith(">");
  }
  
  private static boolean isHyperlinkEndTag(String txt){
    // An empty-value hyperlink tag such as <Hpl:> closes the current hyperlink, while a token with
    // a value opens one.
    return txt.equals("<Hpl:>") || txt.equals("<Hyperlink:>") || txt.startsWith("<ハイパーリンク:>");
  }

  public static boolean isHyperlinkDestTag(String txt){
    // Tested after isHyperlinkTag in setText. Its prefixes differ from the hyperlink ones at the
    // character where those have their colon, so the two tests never claim the same token.
    return (txt.startsWith("<HplDestDfn:") || txt.startsWith("<HyperlinkDestDefn:")  || txt.startsWith("<ハイパーリンク先:")) && txt.endsWith(">");
  }
  
  private static boolean isTextVariableNameTag(String txt){
    // Text variable tokens need one of two prefixes and a closing bracket.
    return (txt.startsWith("<tvn:") || txt.startsWith("<TextVarName:")) && txt.endsWith(">");
  }

  
  public static boolean isTag(String txt){
    int len = txt.length();
    // A generic <name:value> test: more than four characters, angle brackets at both ends and a
    // colon anywhere. <ab:> (five characters) passes; <a:> (four) does not.
    return (4 < len) && (txt.charAt(0) == '<') && (txt.charAt(len - 1) == '>') && txt.contains(":");
  }
  
  public static boolean isSpecialChar(String txt){
    int len = txt.length();
    // Expects a non-empty string, since charAt(0) on an empty string throws
    // StringIndexOutOfBoundsException. The bracket check skips the regular expression for ordinary
    // text.
    if(txt.charAt(0) == '<' && txt.charAt(len - 1) == '>'){
      // Matches four to six hex digits of either case and nothing else: <00ad> and <1F600> match,
      // while <123>, <1234567> and anything with a colon do not.
      return txt.matches("^<[\\dA-Fa-f]{4,6}>$");
    }
    return false; 
  }
  
  /**
   * Starts at the parent, not the node itself, and climbs to the first CharacterStyleRange,
   * ParagraphStyleRange or Story. Inside a footnote it stops at the footnote's
   * ParagraphStyleRange. With none above, it reaches the document node, whose parent is null, and
   * throws a NullPointerException.
   */
  private Element getAttrSrcNode(Node cnd){
    Node node = cnd.getParentNode();
    String nm = node.getNodeName(); 

    while(true){
      if (nm.equals("CharacterStyleRange") || nm.equals("ParagraphStyleRange") || nm.equals("Story")) {
        break; 
      }
      node = node.getParentNode(); 
      nm = node.getNodeName(); 
    }
    return (Element)node; 
  }

  
  /**
   * Makes the same climb but stops only at Story, so ranges and footnotes are passed over. The
   * result is used to place a new story next to the one holding the placeholder.
   */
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

  
  /**
   * Climbs from the placeholder's parent to the first Story or the first element whose name
   * contains Cell. The result says whether the anchored object being created sits in vertical
   * text.
   */
  private boolean isVerticalStory(Node cnd){
    boolean result = false; 
    
    Node node = cnd.getParentNode();
    String nm = node.getNodeName(); 

    while(true){
      // contains rather than equals, so any ancestor whose name includes Cell ends the climb. Only
      // an element named exactly Cell takes the WritingDirection branch; others go to the
      // StoryPreference scan.
      if (nm.equals("Story") || nm.contains("Cell")) {
        break; 
      }
      node = node.getParentNode(); 
      nm = node.getNodeName(); 
    }

    Element snd = (Element)node;
    if(nm.equals("Cell")) {
      String value = snd.getAttribute("WritingDirection"); 
      // A Cell counts as vertical when WritingDirection is the string false. A missing attribute
      // gives an empty string, which counts as horizontal.
      result = value.equals("false");
    }else{
  
      // Only element children are examined, and the first StoryPreference decides; with none, the
      // result stays false.
      NodeList ndList = snd.getChildNodes();
      for(int i = 0; i < ndList.getLength(); i++){
        Node nd = ndList.item(i);
        if(nd.getNodeType() != Node.ELEMENT_NODE) {
          continue; 
        }
        if(nd.getNodeName().equals("StoryPreference")){
          // True only for the exact value Vertical; any other value or an absent attribute gives
          // false.
          result = ((Element)nd).getAttribute("StoryOrientation").equals("Vertical"); 
          break; 
        }    
      } 
    }
    return result ; 
  }
}
