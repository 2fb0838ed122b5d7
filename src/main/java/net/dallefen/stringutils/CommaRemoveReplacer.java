/*
 * Replacer returning the match with every comma deleted: "1,234" becomes "1234".
 */
package net.dallefen.stringutils;

import java.util.regex.MatchResult;

public class CommaRemoveReplacer implements MatchReplacer {
	@Override
	public String replace(MatchResult result) {
		String s = result.group();

		return s.replace(",", "");
	}
}
