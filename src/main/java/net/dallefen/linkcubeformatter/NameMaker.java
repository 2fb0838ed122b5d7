/*
 * Builds output file names from a template by replacing bracketed tags with item values, a running
 * number or the data name, then shortens, sanitizes and de-duplicates the result. setDataName and
 * setSaveName configure the instance before createName is called. count and nameSet persist across
 * calls, so numbers and suffixes keep growing for the lifetime of one instance. getIdmsFile joins
 * the generated name and an extension onto the save folder.
 */
package net.dallefen.linkcubeformatter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.dallefen.linkcubeformatter.tag.StringUtil;
import net.dallefen.linkcubeformatter.tag.TagTextContent;
import net.dallefen.linkcubeformatter.tag.TagTextTokenizer;
import net.dallefen.stringutils.MatchReplacer;
import net.dallefen.stringutils.StringReplacer;

/**
 * 出力ファイル名を作成するクラスです。
 *
 */
public class NameMaker {

	private Path saveFolder = Paths.get(System.getProperty("user.home"));
	private String saveName = "";
	private String dataName = "";
	/**
	 * Names already handed out; it starts with the empty string, so a template that resolves to
	 * nothing is returned as "_0001" rather than "".
	 */
	private final HashSet<String> nameSet = new HashSet<>();
	/**
	 * Next value for the running-number tag; it advances on each tag occurrence, so two such tags
	 * in one template get different numbers.
	 */
	private int count = 1;
	private final DecimalFormat df = new DecimalFormat("0000");
	/**
	 * コンストラクタです。
	 */
	public NameMaker() {
		nameSet.add("");
	}

	/**
	 * 保存先フォルダを返します。
	 * @return 保存先フォルダ
	 */
	public Path getSaveFolder() {
		return saveFolder;
	}

	/**
	 * 保存先フォルダを設定します。
	 * @param saveFolder 保存先フォルダ
	 */
	public void setSaveFolder(Path saveFolder) {
		this.saveFolder = saveFolder;
	}

	/**
	 * 保存ファイル名を返します。
	 * @return 保存ファイル名
	 * @see #setSaveName(String);
	 */
	public String getSaveName() {
		return saveName;
	}

	/**
	 * 保存ファイル名を設定します。
	 * <p>
	 * 置換タグ<br>
	 * [項目名] - 項目の値に置き換わります。<br>
	 * ex. [商品コード] -> ABC123<br>
	 * [連番] - 重複なしの数字に置き換わります。(1からのカウント)<br>
	 * ex. [連番] -> 0024<br>
	 * [組版データ名] - 組版データ名に置き換わります。
	 * </p>
	 *
	 * @param saveName 保存ファイル名
	 * @see #getSaveName()
	 */
	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	/**
	 * 組版データ名を返します。
	 * @return 組版データ名
	 * @see #setDataName(String)
	 */
	public String getDataName() {
		return dataName;
	}

	/**
	 * 組版データ名を設定します。
	 * <p>
	 * 組版データ名から拡張子は除かれ、「|」以降のシート名は「_」で連結されます。
	 * </p>
	 *
	 * @param dataName 組版データ名
	 * @see #getDataName()
	 */
	public void setDataName(String dataName) {
		String sheetName = "";
		// The sheet part after the last "|" is split off before the extension is cut, so
		// "list.xlsx|Sheet1" becomes "list_Sheet1", and a name without a dot keeps its whole text.
		int sheetIdx = dataName.lastIndexOf("|");
		if(-1 < sheetIdx){
			sheetName = "_" + dataName.substring(sheetIdx + 1);
			dataName = dataName.substring(0,sheetIdx);
		}

		int idx = dataName.lastIndexOf(".");
		if(idx==-1) {
			this.dataName = dataName + sheetName;
		} else {
			this.dataName = dataName.substring(0, idx) + sheetName;
		}
	}

	/**
	 * 設定された保存ファイル名からファイル名を生成します。
	 * @param dataMap
	 * @return 生成されたファイル名
	 */
	public String createName(Map<String,String> dataMap) {
		// Non-greedy, so "[a]_[b]" yields two tags rather than one spanning both.
		Pattern patt = Pattern.compile("\\[.+?\\]");
		MatchReplacer mr = new MatchReplacer(){
			@Override
			public String replace(MatchResult result) {
				String g = result.group();
				String nm = g.substring(1, g.length()-1);
				String value;
				switch(nm) {
				case "連番":
					value = df.format(count);
					count++;
					break;
				case "組版データ名":
					value = dataName;
					break;
				default:
					// Items absent from the map become empty; present values are stripped of tags
					// by createNormalText.
					String data = dataMap.get(nm);
					if(data==null) {
						value = "";
					} else {
						value = createNormalText(data);
					}
				}
				return value;
			}
		};
		String name = StringReplacer.replace(patt, mr, saveName);
		// 長すぎるファイル名を切りつめる
		if(100 < name.length()) {
			name = name.substring(0, 100);
		}
		// ファイル名にできない文字を置き換える
		String newName = name.replaceAll("[\"\'<>\\|:\\*\\?\\\\/\n\r\\{\\}\\[\\]\\^%`\\~#\\x80-\\xFF]", "_");

		// 重複を避ける
		int cnt = 1;
		String chkNm = newName;
		// Tries base, base_0001, base_0002 and so on until an unused name appears; cnt restarts at
		// 1 on every call.
		while(nameSet.contains(chkNm)){
			chkNm = newName + "_" + df.format(cnt);
			cnt++;
		}
		nameSet.add(chkNm);
		return chkNm;
	}

	/**
	 * 設定された保存ファイル名からファイル名を生成します。
	 * <p>
	 * データは複数渡されますが、最初のデータのみファイル名生成に使用しま
	 * す。
	 * </p>
	 *
	 * @param dataMapList
	 * @return 生成されたファイル名
	 */
	public String createName(List<Map<String,String>> dataMapList) {
		// An empty list still produces a name, with every item tag resolving to empty.
		if(dataMapList.isEmpty()) {
			return createName(new HashMap<>());
		}
		return createName(dataMapList.get(0));
	}

	/**
	 * 保存先フォルダと保存ファイル名からIDMSファイルを生成します。
	 * @param dataMap データマップ
	 * @param ext 拡張子
	 * @return 生成されたIDMSファイル
	 */
	public Path getIdmsFile(Map<String,String> dataMap, String ext) {
		return Paths.get(getSaveFolder().toString(), createName(dataMap) + ext);
	}

	/**
	 * 保存先フォルダと保存ファイル名からIDMSファイルを生成します。
	 * @param dataMapList データマップのリスト
	 * @param ext 拡張子
	 * @return 生成されたIDMSファイル
	 */
	public Path getIdmsFile(List<Map<String,String>> dataMapList, String ext) {
		return Paths.get(getSaveFolder().toString(), createName(dataMapList) + ext);
	}

	/**
	 * Keeps only the plain text tokens, dropping tags and special characters and passing each
	 * remaining token through StringUtil.removeEscYen.
	 */
	private String createNormalText(String data) {
		StringBuilder sb = new StringBuilder();
		TagTextTokenizer tt = new TagTextTokenizer(data);
		while(tt.hasNext()) {
			String txRange = tt.next();
			if(TagTextContent.isTag(txRange) ||
					TagTextContent.isSpecialChar(txRange)) {
				continue;
			}
			String tx = StringUtil.removeEscYen(txRange);
			sb.append(tx);
		}
		return new String(sb);
	}

}
