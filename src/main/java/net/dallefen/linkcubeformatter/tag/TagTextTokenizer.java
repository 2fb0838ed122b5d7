/*
 * Splits a string into tokens that are either plain text or a complete <...> tag. Nested brackets
 * are counted, so a tag ends only at its matching '>', and brackets preceded by a backslash are
 * ignored. next resumes from startIndex, the shared cursor, and moves it past each token. hasNext
 * just compares that cursor with the length. length() resets the cursor and consumes every token
 * to count characters. Calling it during an iteration therefore restarts the iterator and leaves
 * it exhausted.
 */
package net.dallefen.linkcubeformatter.tag;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <>タグで囲まれたテキストを分割するクラス。<br>
 * 開始「<」と終了「>」がエスケープされている場合「\<」、「\>」も処理する。<br>
 * ※ここでの「¥」は半角円マークで換算されるものとする。<br>
 * <br>
 *
 */
public class TagTextTokenizer implements Iterator<String> {
	
	/** 対象文字 */
	private final String target;
	
	/** 次の抜き出し開始位置 */
	private int startIndex;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param target 対象文字
	 */
	public TagTextTokenizer(String target) {
		this.target = target;
	}
	
	
	@Override
	public boolean hasNext() {
		return (startIndex < target.length());
	}

	@Override
	public String next() {
		int startCount = 0;
		char preChr = '\0';
		int index = startIndex;
		
		for(int i=index; i<target.length(); i++) {
			char chr = target.charAt(i);
			
			if (chr == '<') {
				// 開始のタグ
				if (preChr != '\\') {
					// 直前がエスケープ文字「\」でなければ処理する。
					if ((index < i) && (startCount == 0)) {
						startIndex = i;
						return target.substring(index, i);
					}
					
					// 開始タグ数を加算
					startCount++;
				}
				
			} else if (chr == '>') {
				// 終了のタグ
				if (preChr != '\\') {
					// 直前がエスケープ文字「\」でなければ処理する。
					if (0 < startCount) {
						// The depth check lets a tag hold inner tags. For "<a<b>>", the first '>'
						// drops the count from 2 to 1, and only the second ends the token.
						startCount--;
						if (startCount == 0) {
							// 終了
							startIndex = i + 1;
							// The returned tag token includes both of its brackets.
							return target.substring(index, i + 1);
						}
					}
				}
			}
			
			preChr = chr;
		}
		
		startIndex = target.length();
		// This is reached when no tag closes, so the remainder is returned. For example, an
		// unclosed "<x" comes back as one token.
		if (index == 0) {
			return target;
			
		} else if (index < target.length()) {
			return target.substring(index);
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	

	/**
	 * 文字列の文字数を返す。<br>
	 * 文字コードタグとアンカー付オブジェクトタグは1文字、それ以外の「:」を含むタグは0文字として処理される。<br>
	 * 「改丁」などの複数文字で1文字として扱われるものは、未対応。<br>
	 * 
	 * @return 文字数
	 */
	public int length() {
		// データを初期化する。
		startIndex = 0;
		
		// 文字数をカウント
		int cnt = 0;
		while(this.hasNext()) {
			String cStr = this.next();
			
			int len = cStr.length();
			// A token counts as a tag only if it starts with '<' and ends with '>'.
			if ((cStr.charAt(0) == '<') && (cStr.charAt(len - 1) == '>')) {
				// タグの処理
				if (cStr.startsWith("<アンカー付オブジェクト:") || cStr.startsWith("<aobj:") || cStr.startsWith("<AnchoredObj:")) {
					// 挿絵タグを含むものは1文字としてカウントする。
					cnt++;
				} else if (!cStr.contains(":")) {
					// 文字コードが、<0001>ならば1文字として処理する。
					if (cStr.matches("<[\\dA-Fa-f]{4,6}>")) {
						cnt++;
					} else {
						// "<3042>" counts as 1. Tags containing ':' count as 0 unless they are
						// anchored objects. Other colonless tags count their full length, so
						// "<abc>" adds 5.
						cnt += len;
					}
				}
				
			} else {
				// 文字はそのまま文字列の長さを加算する
				cnt += len;
			}
		}
		
		return cnt;
	}
	
	
	/**
	 * Prints each token of a sample string, one per line.
	 */
	public static void main(String[] args) {
		String s = "てす<cColor:グラデ><cGradientAngle:45.000000><cGradientLength:125.485492><cGradientCenter:17.571186511594043,71.15322293722484>とああああああああ";
		
		TagTextTokenizer tt = new TagTextTokenizer(s);
		
		while(tt.hasNext()) {
			System.out.println(tt.next());
		}
			
	}

	
}
