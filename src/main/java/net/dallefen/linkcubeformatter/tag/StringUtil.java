package net.dallefen.linkcubeformatter.tag;

import java.util.ArrayList;

/**
 * 文字列処理ユーティリティクラス。<br>
 * <br>
 */
public class StringUtil {
	
	/**
	 * 指定したテキストに含まれる復改文字を「&lt;000D&gt;」に置き換えた文字列を返す。<br>
	 * <br>
	 * @param value テキスト
	 * @return 置き換えたテキスト
	 */
	public static String replaceReturnCode(String value) {
		// Each CR, LF or CRLF pair becomes one "<000D>", e.g. "a\r\nb\nc" gives "a<000D>b<000D>c".
		// Without any line break the input object itself is returned and no builder is created.
		StringBuilder sb = null;
		int startIndex = 0;
		
		int len = value.length();
		for(int i=0; i<len; i++) {
			char ch = value.charAt(i);
			
			if (ch == '\r') {
				// 初期化
				if (sb == null) {
					sb = new StringBuilder();
				}
				
				// 復改文字までの文字列の追加
				sb.append(value.substring(startIndex, i));
				
				// 復改文字を追加
				sb.append("<000D>");
				
				// 次の処理開始位置の設定
				if (i + 1 < len) {
					char next = value.charAt(i + 1);
					// Skipping the LF after a CR keeps CRLF from producing two markers.
					if (next == '\n') {
						// \r\nの場合は\nは読み飛ばす。
						i++;
					}
				}
				startIndex = i + 1;
				
			} else if (ch == '\n') {
				// 初期化
				if (sb == null) {
					sb = new StringBuilder();
				}
				
				// 復改文字までの文字列の追加
				sb.append(value.substring(startIndex, i));
				
				// 復改文字を追加
				sb.append("<000D>");
				
				// 次の処理開始位置の設定
				startIndex = i + 1;
			}
		}
		
		if (sb == null) {
			return value;
			
		} else {
			// 文字列の追加
			sb.append(value.substring(startIndex, len));
			
			return new String(sb);
		}
	}
	
	
	/**
	 * 指定した文字列をエスケープ文字を考慮した上で分割する。<br>
	 * <br>
	 * テキストが「aa,b¥,c,d,e,f」の場合、StringUtil.split(value, ',', '¥')の実行結果は<br>
	 * ["aa", "b,c", "d", "e", "f"]となる。<br>
	 * <br>
	 * 
	 * @param value テキスト
	 * @param separator セパレーター文字
	 * @param escChr エスケープ文字
	 * @return 分割した文字列
	 */
	public static String[] split(String value, char separator, char escChr) {
		// The escape character makes the next character literal, including the separator or
		// itself. An escape at the very end is dropped. Empty fields are kept: "a,,b" gives ["a",
		// "", "b"], and an empty input gives [""].
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		
		int len = value.length();
		for(int i=0; i<len; i++) {
			char chr = value.charAt(i);
			if (chr == escChr) {
				if (i + 1 < len) {
					char next = value.charAt(i + 1);
					sb.append(next);
					i++;
				}
				
			} else if (chr == separator) {
				list.add(new String(sb));
				sb = new StringBuilder();
				
			} else {
				sb.append(chr);
			}
		}
		list.add(new String(sb));
		
		return list.toArray(new String[list.size()]);
	}
	
	
	/**
	 * テキストに含まれるエスケープ文字「¥」を処理下文字列を返す。<br>
	 * テキストに含まれる「¥¥」を「¥」に変換する。また単独の「¥」は取り除く。<br>
	 * ただし、正規表現内部の「¥」は考慮しない。<br>
	 * 
	 * @param value テキスト
	 * @return エスケープ文字を処理下テキスト
	 */
	public static String removeEscYen(String value) {
		// Only a backslash character is treated as the escape. A doubled one becomes a single one
		// and a lone one is removed, keeping the character after it: a\\b gives a\b, a\b gives ab,
		// and a trailing lone backslash disappears.
		StringBuilder sb = null;
		int startIndex = 0;
		
		// 全ての文字を検索
		int len = value.length();
		for(int i=0; i<len; i++) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				// 「¥」が見付かった場合は二重「¥¥」か、単独「¥」かを調べる。
				
				// 初期化
				if (sb == null) {
					sb = new StringBuilder();
				}
				
				// 「¥」の前までの文字列を追加
				sb.append(value.substring(startIndex, i));
				
				// 「¥¥」かを判定
				if (i + 1 < len) {
					char next = value.charAt(i + 1);
					if (next == '\\') {
						// 「¥」を追加
						sb.append('\\');
						
						// 一文字分、スキップする
						i++;
					}
				}
				
				// 次の開始位置の設定
				startIndex = i + 1;
			}
		}
		
		// エスケープ文字「¥」が無ければ、そのまま文字列を返す
		if (sb == null) {
			return value;
		}
		
		// 文字列の追加
		sb.append(value.substring(startIndex, len));
		
		return new String(sb);
	}
	
}
