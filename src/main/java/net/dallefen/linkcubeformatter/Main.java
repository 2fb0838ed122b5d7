/*
 * Builds formatter configurations. Each factory method creates a DataService rooted at the parent
 * folders of the template and data files, then adds ItemService rules keyed by field name. The
 * rules are text replacements and conditional prefix and suffix additions. Some methods also add
 * template selectors, and each sets the output folder, and sometimes a name pattern, on the
 * service's NameMaker. The rules turn plain cell values into tagged text carrying styles, CMYK
 * colors, ruby and anchored objects. main builds its own service, runs Formatter.format on a
 * template and a CSV file and prints the errors; no factory shares state with another, and each
 * returns a new service.
 */
package net.dallefen.linkcubeformatter;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import net.dallefen.cloudbridge.CloudBridge;

public class Main {
	
	/**
	 * Flyer setup: feature headings become anchored frames, maker names become image paths, and
	 * prices pick a digit-count image.
	 */
	private static DataService createDenkiChirashiDataService(Path templateFile, Path dataFile) {
		CloudBridge cb = null;
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", cb);
		ItemService itemSv000 = new ItemService("特長");
		// The opening and closing replacements must both be present to balance the tags: "（省エネ）"
		// becomes "<AnchoredObj:=<oLinkPath:特長枠.idms><@特長見出し:省エネ>>", while the ［…］ pair does the
		// same with 特長青枠.idms.
		itemSv000.addReplace("（", "<AnchoredObj:=<oLinkPath:特長枠.idms><@特長見出し:", false);
		itemSv000.addReplace("）", ">>", false);
		itemSv000.addReplace("［", "<AnchoredObj:=<oLinkPath:特長青枠.idms><@特長見出し:", false);
		itemSv000.addReplace("］", ">>", false);
		dataSv.add(itemSv000);
		ItemService itemSv001 = new ItemService("メーカー");
		// An empty field, an empty value and Cond.NONE carry no test value, and the two AddTexts
		// parts are a folder path and a ".png" extension placed around the maker value.
		itemSv001.addCondAddText(new CondAddText("", "", Cond1.Cond.NONE,
				new AddTexts("/LCサンプル画像/LC電機チラシ/", ".png")));
		dataSv.add(itemSv001);
		ItemService itemSv002 = new ItemService("価格");
		// As a Java regex, (.+?)(.+?) takes the shortest two-character pieces, so "1980" is
		// handled as "19" and "80", with each second character wrapped in the 0.999 and 1.0
		// horizontal scale tags.
		itemSv002.addReplace("(.+?)(.+?)", "$1<cHorizontalScale:0.999>$2<cHorizontalScale:1.0>", true);
		dataSv.add(itemSv002);
		ItemService itemSv003 = new ItemService("価格バクダン");
		// The regexes test the 価格 field, where "." is any character: "12,800" fits "..,..." (5桁),
		// "9,800" fits ".,..." (4桁) and "980" fits "...".
		itemSv003.addCondAddText(new CondAddText("価格", "..,...", Cond1.Cond.REGEX, new AddTexts("", "5桁.png")));
		itemSv003.addCondAddText(new CondAddText("価格", ".,...", Cond1.Cond.REGEX, new AddTexts("", "4桁.png")));
		itemSv003.addCondAddText(new CondAddText("価格", "...", Cond1.Cond.REGEX, new AddTexts("", "3桁.png")));
		dataSv.add(itemSv003);
		dataSv.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/LC電機/組版済み"));
		return dataSv;
	}
	
	/**
	 * User-guide setup: chapter titles choose colors, bookmarks and mark objects, body markers
	 * become paragraph styles, and step lines become anchored callouts and images.
	 */
	private static DataService createUserGuideDataService(Path templateFile, Path dataFile) {
		CloudBridge cb = null;
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", cb);
		
		ItemService itemSv2 = new ItemService("章タイトル");
		// Cond.EQUAL compares the whole value, so each chapter title here must be spelled exactly
		// as in the data and as in the 章タイトル conditions of the Section番号 and 帯見出し services below.
		itemSv2.addCondAddText(new CondAddText("", "LinkCubeの基本", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=55 M=27 Y=0 K=0>", "")));
		itemSv2.addCondAddText(new CondAddText("", "テンプレートの機能", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=0 M=50 Y=0 K=0>", "")));
		itemSv2.addCondAddText(new CondAddText("", "組版設定の機能", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=75 M=0 Y=60 K=0>", "")));
		itemSv2.addCondAddText(new CondAddText("", "メンテナンス", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=0 M=55 Y=100 K=0>", "")));
		itemSv2.addCondAddText(new CondAddText("", "無料ツール", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=53 M=80 Y=10 K=0>", "")));
		dataSv.add(itemSv2);
		
		ItemService itemSv3 = new ItemService("Section番号");
		// Unlike the conditions above, these name the 章タイトル field, so the section number takes a
		// darker shade chosen by the chapter of the same row.
		itemSv3.addCondAddText(new CondAddText("章タイトル", "LinkCubeの基本", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=75 M=45 Y=0 K=0>", "")));
		itemSv3.addCondAddText(new CondAddText("章タイトル", "テンプレートの機能", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=0 M=95 Y=0 K=0>", "")));
		itemSv3.addCondAddText(new CondAddText("章タイトル", "組版設定の機能", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=90 M=5 Y=70 K=0>", "")));
		itemSv3.addCondAddText(new CondAddText("章タイトル", "メンテナンス", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=0 M=70 Y=100 K=0>", "")));
		itemSv3.addCondAddText(new CondAddText("章タイトル", "無料ツール", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=63 M=100 Y=10 K=0>", "")));
		dataSv.add(itemSv3);
		
		ItemService itemSv = new ItemService("本文");
		// Literal markers inside the body text are swapped for paragraph style tags, so "【見出し】" in
		// a cell starts a 見出し1 paragraph.
		itemSv.addReplace("【見出し】", "<pstyle:見出し1>", false);
		itemSv.addReplace("【本文】", "<pstyle:データ接続:本文>", false);
		dataSv.add(itemSv);
		
		ItemService itemSv0 = new ItemService("帯見出し");
		itemSv0.addCondAddText(new CondAddText("章タイトル", "LinkCubeの基本", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク1.idms>><oFillColor:C=75 M=45 Y=0 K=0>", "")));
		itemSv0.addCondAddText(new CondAddText("章タイトル", "テンプレートの機能", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク2.idms>><oFillColor:C=0 M=95 Y=0 K=0>", "")));
		itemSv0.addCondAddText(new CondAddText("章タイトル", "組版設定の機能", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク3.idms>><oFillColor:C=90 M=5 Y=70 K=0>", "")));
		itemSv0.addCondAddText(new CondAddText("章タイトル", "メンテナンス", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク4.idms>><oFillColor:C=0 M=70 Y=100 K=0>", "")));
		itemSv0.addCondAddText(new CondAddText("章タイトル", "無料ツール", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク5.idms>><oFillColor:C=63 M=100 Y=10 K=0>", "")));
		dataSv.add(itemSv0);
		
		ItemService itemSv1 = new ItemService("操作手順");
		// A "◎" line keeps only its text ($2) as a figure heading; the trailing newline ($3) is
		// not reused and <000D> is emitted in its place.
		itemSv1.addReplace("(◎)(.+)(\n)", "<AnchoredObj:=<oLinkPath:図タイトル.idms><@図見出し:$2>><000D>", true);
		// Only the markers ❶ to ❺ match; the marker ($1) is set in DB type with a rule and the
		// text ($2) in L type, and the newline is dropped.
		itemSv1.addReplace("(❶|❷|❸|❹|❺)(.+)(\n)", "<AnchoredObj:=<oLinkPath:手順説明.idms><@操作手順コメント:<cc:紫罫><cTypeface:DB>$1<cc:><cTypeface:L>$2>>", true);
		// A "★" line becomes a result comment callout, again without its newline.
		itemSv1.addReplace("(★)(.+)(\n)", "<AnchoredObj:=<oLinkPath:結果説明.idms><@操作結果コメント:$2>>", true);
		// $2 is everything after ■ up to a name ending in digits and ".jpg", e.g. "■手順01.jpg"
		// gives "手順01.jpg", linked inside the folder path carrying the <@章タイトル> placeholder, after
		// three <000D> breaks.
		itemSv1.addReplace("(■)(.*\\d+\\.jpg)", 
			"<000D><000D><000D><AnchoredObj:=<oLinkPath:/LCユーザーガイド画像/<@章タイトル>/$2><ostyle:手順画像><oSize:120,55>>", 
				true);
		// Matched literally as the four-character sequence ↑↓←→, which is replaced by one inline
		// cursor icon.
		itemSv1.addReplace("↑↓←→", "<AnchoredObj:=<oSize:2.75,2.75><ObjStyle:インラインアイコン><oLinkPath:/LCユーザーガイド画像/移動カーソル.png>>", false);
		dataSv.add(itemSv1);
		
		dataSv.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/LCユーザーガイド/LinkCubeの基本"));
		return dataSv;
	}

	/**
	 * The same pattern as the user guide, for two chapters, which use marks 1 and 3 and the colors
	 * of the first and third chapters above.
	 */
	private static DataService createIdtoDataUserGuideDataService(Path templateFile, Path dataFile) {
		CloudBridge cb = null;
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", cb);
		
		ItemService itemSv2 = new ItemService("章タイトル");
		itemSv2.addCondAddText(new CondAddText("", "LinkCube組版データ書き出しの基本", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=55 M=27 Y=0 K=0>", "")));
		itemSv2.addCondAddText(new CondAddText("", "LinkCube組版データ書き出しの詳細", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=75 M=0 Y=60 K=0>", "")));
		dataSv.add(itemSv2);
		
		ItemService itemSv3 = new ItemService("Section番号");
		itemSv3.addCondAddText(new CondAddText("章タイトル", "LinkCube組版データ書き出しの基本", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=75 M=45 Y=0 K=0>", "")));
		itemSv3.addCondAddText(new CondAddText("章タイトル", "LinkCube組版データ書き出しの詳細", Cond1.Cond.EQUAL,
				new AddTexts("<oFillColor:C=90 M=5 Y=70 K=0>", "")));
		dataSv.add(itemSv3);
		
		ItemService itemSv = new ItemService("本文");
		itemSv.addReplace("【見出し】", "<pstyle:見出し1>", false);
		itemSv.addReplace("【本文】", "<pstyle:データ接続:本文>", false);
		dataSv.add(itemSv);
		
		ItemService itemSv0 = new ItemService("帯見出し");
		itemSv0.addCondAddText(new CondAddText("章タイトル", "LinkCube組版データ書き出しの基本", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク1.idms>><oFillColor:C=75 M=45 Y=0 K=0>", "")));
		itemSv0.addCondAddText(new CondAddText("章タイトル", "LinkCube組版データ書き出しの詳細", Cond1.Cond.EQUAL,
				new AddTexts("<Bookmark:<@帯見出し>><AnchoredObj:=<oLinkPath:帯見出しマーク3.idms>><oFillColor:C=90 M=5 Y=70 K=0>", "")));
		dataSv.add(itemSv0);
		
		ItemService itemSv1 = new ItemService("操作手順");
		itemSv1.addReplace("(◎)(.+)(\n)", "<AnchoredObj:=<oLinkPath:図タイトル.idms><@図見出し:$2>><000D>", true);
		itemSv1.addReplace("(❶|❷|❸|❹|❺)(.+)(\n)", "<AnchoredObj:=<oLinkPath:手順説明.idms><@操作手順コメント:<cc:紫罫><cTypeface:DB>$1<cc:><cTypeface:L>$2>>", true);
		// Here the image folder is written out in full for one chapter instead of using the
		// <@章タイトル> placeholder.
		itemSv1.addReplace("(■)(.*\\d+\\.jpg)", 
			"<000D><000D><000D><AnchoredObj:=<oLinkPath:/LC組版データ書き出しユーザーガイド画像/LinkCube組版データ書き出しの詳細/$2><ostyle:手順画像><oSize:120,55>>", 
				true);
		dataSv.add(itemSv1);
		
		NameMaker nameMaker = dataSv.getNameMaker();
		nameMaker.setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/LinkCube組版データ書き出しの詳細"));
		// The output name joins the [連番] and [章タイトル] placeholders with a hyphen.
		nameMaker.setSaveName("[連番]-[章タイトル]");
		return dataSv;
	}

	private static DataService createChiriYougoDataService(Path templateFile, Path dataFile) {
		CloudBridge cb = null;
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", null);
		ItemService itemSv99 = new ItemService("用語");
		// For "｛札幌：さっぽろ｝", $1 is "札幌" (the base text) and $2 is "さっぽろ" (the ruby string); the lazy
		// groups keep each pair to its own braces when a value holds several.
		itemSv99.addReplace("｛(.+?)：(.*?)｝", "<cRuby:1><cRubyString:$2><cRubyPointSize:7Q><cRubyYScale:0.9>$1<cRuby:>", true);

		
		// 重要度 1 adds a two-line drop cap sized by the <@用語文字数+2> placeholder; the suffix resets
		// baseline, color, typeface and size to 12.5Q.
		itemSv99.addCondAddText(new CondAddText("重要度", "1", Cond1.Cond.EQUAL,
				new AddTexts(
						"<pDropCapCharacters:<@用語文字数+2>><pDropCapLines:2>" + 
						"<cColor:C=0 M=100 Y=0 K=0>" + 
						"<cSize:8Q><cTypeface:B><cBaselineShift:5H>" + 
						"<cHorizontalScale:0.3>■<cHorizontalScale:1.0>", 
						"　<cBaselineShift:0H><cColor:><cTypeface:><cSize:12.5Q>")));
		// Levels 2 to 4 drop the drop cap and then the color, bold and size change one by one; a
		// 重要度 outside 1 to 4 matches none of these four conditions.
		itemSv99.addCondAddText(new CondAddText("重要度", "2", Cond1.Cond.EQUAL,
				new AddTexts(
						"<cColor:C=0 M=100 Y=0 K=0>" + 
						"<cSize:15Q><cTypeface:B><cHorizontalScale:0.3>■<cHorizontalScale:1.0>", 
						"　<cColor:><cTypeface:><cSize:12.5Q>")));
		itemSv99.addCondAddText(new CondAddText("重要度", "3", Cond1.Cond.EQUAL,
				new AddTexts("<cColor:C=0 M=100 Y=0 K=0><cHorizontalScale:0.3>■<cHorizontalScale:1.0>", 
						"　<cColor:><cSize:12.5Q>")));
		itemSv99.addCondAddText(new CondAddText("重要度", "4", Cond1.Cond.EQUAL,
				new AddTexts("<cHorizontalScale:0.3>■<cHorizontalScale:1.0>", 
						"　<cSize:12.5Q>")));
		dataSv.add(itemSv99);
		ItemService itemSv999 = new ItemService("解説");
		// Cond.NONE with empty field and value, so each 解説 is prefixed with a hyperlink
		// destination named by the <@用語> placeholder.
		itemSv999.addCondAddText(new CondAddText("", "", Cond1.Cond.NONE,
				new AddTexts("<HplDestDfn:=<HplDestName:<@用語>><IsPara:0>>", "")));

		// <0008> の後ろに文字書式タグを追加
		itemSv999.addReplace("<0008>", "<0008><cFont:小塚ゴシック Pro><cc:C=100 M=50 Y=0 K=20><cTypeface:B><cNoBreak:1>", false);
		
		// Same ruby rule as 用語, so ruby markup also works inside 解説 text.
		itemSv999.addReplace("｛(.+?)：(.*?)｝", "<cRuby:1><cRubyString:$2><cRubyPointSize:7Q><cRubyYScale:0.9>$1<cRuby:>", true);

		// (.) needs a character after <000D>, which $1 puts back, so every paragraph break
		// followed by text also resets the first-line indent to 0mm; a break at the very end is
		// left alone.
		itemSv999.addReplace("<000D>(.)", "<000D><pFirstLineIndent:0mm>$1", true);
		dataSv.add(itemSv999);

		// Two conditions, each using Cond.CHANGED with Operation.END, on 大見出し and on 中見出し, and
		// each sets its own template file.
		VariableDataTemplateSelector vts = new VariableDataTemplateSelector("増減テキストテンプレート");
		CondTemplate cdTemp1 = new CondTemplate();
		cdTemp1.addCond("大見出し", "", CondTemplate.Cond.CHANGED, CondTemplate.Operation.END);
		cdTemp1.setTemplateName("大見出しテンプレート.idms");
		vts.add(cdTemp1);
		CondTemplate cdTemp2 = new CondTemplate();
		cdTemp2.addCond("中見出し", "", CondTemplate.Cond.CHANGED, CondTemplate.Operation.END);
		cdTemp2.setTemplateName("中見出しテンプレート.idms");
		vts.add(cdTemp2);
		dataSv.addTemplateSelector(vts);

		dataSv.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/地理用語/組版済み"));
		return dataSv;
	}
	
	private static DataService createToutetuDataService(Path templateFile, Path dataFile) {
		CloudBridge cb = null;
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", null);
		ItemService itemSv99 = new ItemService("料金表");
		// Comma insertion is on, and a value ending in digits ("\d+$") gets a 7Q "円" suffix set on
		// the Latin baseline.
		itemSv99.setCommaInsert(true);
		itemSv99.addCondAddText(new CondAddText("", "\\d+$", Cond1.Cond.REGEX, new AddTexts("", 
				"<文字揃え:欧文ベースライン><フォントサイズ:7Q>円")));

		itemSv99.getTableDataService().setFitTableWidth(false);
		dataSv.add(itemSv99);		
		ItemService itemSv999 = new ItemService("出発日");
		// The red and blue forms come before the plain （n） form because the plain pattern also
		// matches the parentheses inside "赤（12）" and would leave the 赤 prefix standing.
		itemSv999.addReplace("赤（(\\d+)）", "<アンカー付オブジェクト:=<oLinkPath:赤丸.idms>><文字スタイル:赤日>$1<文字スタイル:>", true);
		itemSv999.addReplace("青（(\\d+)）", "<アンカー付オブジェクト:=<oLinkPath:青丸.idms>><文字スタイル:青日>$1<文字スタイル:>", true);
		itemSv999.addReplace("（(\\d+)）", "<アンカー付オブジェクト:=<oLinkPath:黒丸.idms>>$1", true);
		itemSv999.addReplace("赤［(\\d+)］", "<アンカー付オブジェクト:=<oLinkPath:赤四角.idms>><文字スタイル:赤日>$1<文字スタイル:>", true);
		itemSv999.addReplace("青［(\\d+)］", "<アンカー付オブジェクト:=<oLinkPath:青四角.idms>><文字スタイル:青日>$1<文字スタイル:>", true);
		itemSv999.addReplace("［(\\d+)］", "<アンカー付オブジェクト:=<oLinkPath:黒四角.idms>>$1", true);
		// Bare colored days are handled after the circled and boxed forms, so "赤（5）" has already
		// lost its 赤 before this rule runs.
		itemSv999.addReplace("赤(\\d+)", "<文字スタイル:赤日>$1<文字スタイル:>", true);
		itemSv999.addReplace("青(\\d+)", "<文字スタイル:青日>$1<文字スタイル:>", true);
		itemSv999.addReplace("赤ルート", "<文字スタイル:赤日>赤ルート<文字スタイル:>", false);
		itemSv999.addReplace("青ルート", "<文字スタイル:青日>青ルート<文字スタイル:>", false);
		dataSv.add(itemSv999);
		
		ItemService itemSv000 = new ItemService("マーク類");
		// Passed with false like the other bracketed names; read as a regex, the square brackets
		// would form a character class instead of literal text.
		itemSv000.addReplace("[スタンプ2倍]", "<アンカー付オブジェクト:=<オブジェクトスタイル:マークスタイル><osz:4.5,4.5>"
				+ "<oLinkPath:/users/sampleuser/desktop/案件A/スタンプ2倍.jpg>>", false);
		itemSv000.addReplace("[露天]", "<アンカー付オブジェクト:=<オブジェクトスタイル:マークスタイル><osz:4.5,4.5>"
				+ "<oLinkPath:/users/sampleuser/desktop/案件A/露天.jpg>>", false);
		itemSv000.addReplace("[お酒]", "<アンカー付オブジェクト:=<オブジェクトスタイル:マークスタイル><osz:4.5,4.5>"
				+ "<oLinkPath:/users/sampleuser/desktop/案件A/お酒.jpg>>", false);
		dataSv.add(itemSv000);
		ItemService itemSv01 = new ItemService("コース1日目");
		// The parentheses are part of the literal text "(船マーク)"; both course days use the same
		// ship icon.
		itemSv01.addReplace("(船マーク)", "<アンカー付オブジェクト:=<"
				+ "オブジェクトスタイル:マークスタイル><osz:2.75><oLinkPath:/users/sampleuser/desktop/案件A/船マーク.jpg>>", false);
		dataSv.add(itemSv01);
		ItemService itemSv02 = new ItemService("コース2日目");
		itemSv02.addReplace("(船マーク)", "<アンカー付オブジェクト:=<"
				+ "オブジェクトスタイル:マークスタイル><osz:2.75><oLinkPath:/users/sampleuser/desktop/案件A/船マーク.jpg>>", false);
		dataSv.add(itemSv02);
		ItemService itemSv11 = new ItemService("日帰り料金");
		itemSv11.setCommaInsert(true);
		// A literal "[" opens an inline text frame at 8Q and "]" closes it, so the pair must
		// appear together in a value.
		itemSv11.addReplace("[", "<aobj:=<osz:5,2.5><oct:Text>><フォントサイズ:8Q>", false);
		itemSv11.addReplace("]", "<aobj:>", false);
		// $1 keeps the digits at 16Q in red, then "円" is written again at 7Q and the color is
		// reset.
		itemSv11.addReplace("(\\d+)円", "<フォントサイズ:16Q><文字カラー:C=15 M=100 Y=100 K=0>$1"
				+ "<フォントサイズ:7Q>円<文字カラー:>", true);
		dataSv.add(itemSv11);
		dataSv.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/"));
		return dataSv;
	}

	/**
	 * Carries no item rules; only the output folder is set.
	 */
	private static DataService test1(Path templateFile, Path dataFile) {
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", null);
		dataSv.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/result"));
		return dataSv;
	}

	/**
	 * Tour setup: calendar cells are colored by weekday and letter code, and the tables keep their
	 * column width.
	 */
	private static DataService createJRDataService(Path templateFile, Path dataFile) {
		CloudBridge cb = null;
		DataService dataSv = new DataService(templateFile.getParent(), dataFile.getParent(), "", null);
		ItemService itemSv99 = new ItemService("カレンダー");
		itemSv99.getTableDataService().setFitTableWidth(false);
		// The anchors mean only a cell holding exactly "土" matches, not text that contains it.
		itemSv99.addReplace("^土$", "<文字カラー:C=100 M=0 Y=0 K=50>土", true);
		itemSv99.addReplace("^日$", "<文字カラー:C=0 M=100 Y=100 K=0>日", true);
		itemSv99.addReplace("^([月火水木金])$", "<文字カラー:Black>$1", true);
		// "12月" matches with $1 = "2", so the result is "12<フォントサイズ:4.5pt>月" and the "1" is kept
		// in front.
		itemSv99.addReplace("(\\d)(月)$", "$1<フォントサイズ:4.5pt>$2", true);
		
		// A trailing capital letter names the cell fill swatch, e.g. "A" fills with "A-1" and
		// keeps "A" at 80% width; "＊" uses a zero-ink fill instead.
		itemSv99.addReplace("([A-Z])$", "<セルの塗りカラー:$1-1><水平比率:80>$1", true);
		itemSv99.addReplace("([＊])$", "<セルの塗りカラー:C=0 M=0 Y=0 K=0><水平比率:80>$1", true);
		dataSv.add(itemSv99);		

		ItemService itemSv999 = new ItemService("基本代金");
		itemSv999.getTableDataService().setFitTableWidth(false);
		// "（3" becomes "<フォントサイズ:4.5pt>（3", shrinking the bracketed figure from its opening
		// bracket on.
		itemSv999.addReplace("(（\\d+)", "<フォントサイズ:4.5pt>$1", true);
		dataSv.add(itemSv999);
		
		ItemService itemSv000 = new ItemService("部屋差額");
		// "［B］" becomes a departure-day anchored object filled with swatch "B-1" and showing "B",
		// with tracking around it set and then reset.
		itemSv000.addReplace("［([A-Z])］", "<文字後のアキ量:0.125><アンカー付オブジェクト:=<oLinkPath:出発日.idms>"
				+ "<@出発日:<oFillColor:$1-1>$1>><文字後のアキ量:>", true);
		dataSv.add(itemSv000);
		
		ItemService itemSv01 = new ItemService("商品番号表");
		// The group is greedy, so a value holding two bracket pairs yields one match from the
		// first ［ to the last ］; the room file name takes the <@泊数> placeholder.
		itemSv01.addReplace("［(.+)］", "<アンカー付オブジェクト:=<oLinkPath:部屋<@泊数>.idms>"
				+ "<@部屋名:$1>>", true);
		itemSv01.addReplace("（手）", "<アンカー付オブジェクト:=<oLinkPath:手締.idms>>"
				+ "<水平比率:103>", false);
		itemSv01.addReplace("★", "<文字カラー:C=0 M=100 Y=100 K=0>"
				+ "★<文字カラー:>", false);
		itemSv01.getTableDataService().setVariableColumnNumber(4);
		itemSv01.getTableDataService().setFitTableWidth(false);
		dataSv.add(itemSv01);
		
		ItemService itemSv02 = new ItemService("施設");
		// The negative lookahead matches any non-empty value that does not end in "。", so "駅徒歩5分"
		// gets "。" added while "駅徒歩5分。" is left as is.
		itemSv02.addCondAddText(new CondAddText("", "^(?!(.*。$)).+$", Cond1.Cond.REGEX,
				new AddTexts("", "。")));
		dataSv.add(itemSv02);

		ItemService itemSvImg = new ItemService("画像|画像2");
		itemSvImg.setVariableImageFrame(true);
		itemSvImg.setVariableImageBack(true);
		dataSv.add(itemSvImg);
		
		dataSv.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/"));
		return dataSv;
	}

	/**
	 * Formats TEST1.idms with TEST.csv using desktop folders and prints each error message; since
	 * errors is a Set, the same message appears once.
	 */
	public static void main(String[] args) {
		DataService ds = new DataService(Paths.get("C:/users/sampleuser/desktop"), Paths.get("C:/users/sampleuser/desktop"), null);
		ds.getNameMaker().setSaveFolder(Paths.get("C:/Users/sampleuser/desktop/"));
		FormatResult result = Formatter.format("TEST1.idms", "TEST.csv", ds);

		Set<String> errors = result.getErrors();
		for (String err : errors) {
			System.out.println(err);
		}

		result.getFiles();
	}

	/**
	 * Sets only the output name "A-[連番]" and the given folder, with no item rules.
	 */
	private static DataService normalDataService(Path template, Path data, Path saveFolder) {
		DataService dataSv = new DataService(template.getParent(), data.getParent(), "", null);
		NameMaker nmMaker = dataSv.getNameMaker();
		nmMaker.setSaveName("A-[連番]");
		nmMaker.setSaveFolder(saveFolder);
		return dataSv;
	}
	
	/**
	 * Adds a template selector on 分類 changes and builds each 求人コマファイル value into a path to an
	 * .indd file in a fixed folder.
	 */
	private static DataService cosmosDataService2(Path template, Path data, Path saveFolder) {
		DataService dataSv = new DataService(template.getParent(), data.getParent(), "", null);
		VariableDataTemplateSelector vts = new VariableDataTemplateSelector("増減テキスト");
		CondTemplate ct = new CondTemplate();
		ct.addCond("分類", "", CondTemplate.Cond.CHANGED, CondTemplate.Operation.END);
		ct.setTemplateName("分類変更.idms");
		vts.add(ct);
		dataSv.addTemplateSelector(vts);
		File komaInddFolder = new File("/Users/sampleuser/desktop/顧客B/求人資料/20170822求人/求人コマ");
		ItemService komaImg = new ItemService("求人コマファイル");
		// File.getPath uses the platform separator, so backslashes are turned into "/" and a
		// trailing "/" is ensured; a value "K001" then lies between ".../求人コマ/" and ".indd".
		String path = komaInddFolder.getPath().replace("\\", "/");
		if (!path.endsWith("/")) {
			path += "/";
		}
		komaImg.addCondAddText(new CondAddText("", "", Cond1.Cond.NONE, new AddTexts(path, ".indd")));
		dataSv.add(komaImg);
		NameMaker nmMaker = dataSv.getNameMaker();
		nmMaker.setSaveName("A-[連番]");
		nmMaker.setSaveFolder(saveFolder);
		return dataSv;
	}
	
	private static DataService cosmosDataService(Path template, Path data, Path saveFolder) {
		DataService dataSv = new DataService(template.getParent(), data.getParent(), "", null);
		ItemService photoItem = new ItemService("JAN.eps");
		photoItem.setVariableImageFrame(true);
		photoItem.setVariableImageBack(true);
		dataSv.add(photoItem);
		ItemService pNameItem = new ItemService("商品名");
		// Full-width spaces become half-width before the digit, alphabet and kana width settings
		// below.
		pNameItem.addReplace("　", " ", false);
		pNameItem.setDigit(ItemService.ConvertNW.NARROW);
		pNameItem.setAlphabet(ItemService.ConvertNW.NARROW);
		pNameItem.setKana(ItemService.ConvertNW.WIDE);
		dataSv.add(pNameItem);
		ItemService specItem = new ItemService("容量");
		// Each unit spelling needs its own rule because matching is literal in width and case;
		// these rules fire only after a full-width digit, so "500ml" with ASCII digits is not
		// changed, while "５００ｍｌ" becomes "５００㎖".
		specItem.addReplace("([０-９])ｍｌ", "$1㎖", true);
		specItem.addReplace("([０-９])ml", "$1㎖", true);
		specItem.addReplace("([０-９])ｋｇ", "$1㎏", true);
		specItem.addReplace("([０-９])kg", "$1㎏", true);
		specItem.addReplace("([０-９])Ｋｇ", "$1㎏", true);
		specItem.addReplace("([０-９])Kg", "$1㎏", true);
		specItem.addReplace("　", " ", false);
		specItem.setDigit(ItemService.ConvertNW.NARROW);
		specItem.setAlphabet(ItemService.ConvertNW.NARROW);
		specItem.setKana(ItemService.ConvertNW.WIDE);
		dataSv.add(specItem);
		ItemService priceItem = new ItemService("売価");
		priceItem.setCommaInsert(true);
		dataSv.add(priceItem);
		ItemService etc = new ItemService("*");
		etc.setDigit(ItemService.ConvertNW.NARROW);
		etc.setAlphabet(ItemService.ConvertNW.NARROW);
		etc.setKana(ItemService.ConvertNW.WIDE);
		dataSv.add(etc);
		NameMaker nmMaker = dataSv.getNameMaker();
		// The output name is the [連番] placeholder alone, in the given folder.
		nmMaker.setSaveName("[連番]");
		nmMaker.setSaveFolder(saveFolder);
		return dataSv;
	}
}
