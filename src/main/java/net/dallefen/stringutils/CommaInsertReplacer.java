/*
 * Replacer that puts a comma between groups of three characters, counting from the right; matches
 * of three or fewer characters come back unchanged.
 */
package net.dallefen.stringutils;

import java.util.regex.MatchResult;

public class CommaInsertReplacer implements MatchReplacer {

	@Override
	public String replace(MatchResult result) {
		return insertComma(result.group());
	}

	private String insertComma(String s) {
		String res = s;

		if (3 < s.length()) {
			// For "1234567", md=1 and cnt=2 give ",234,567", and the prefix then yields
			// "1,234,567". For "123456", md=0 and the leading comma is dropped, giving "123,456".
			int md = s.length() % 3;

			StringBuilder sb = new StringBuilder();
			int cnt = (int) Math.floor(s.length() / 3);
			for (int i = 0; i < cnt; i++) {
				sb = sb.append(',');

				int start = md + i * 3;
				sb = sb.append(s.substring(start, start + 3));
			}

			if (0 < md) {
				res = sb.insert(0, s.substring(0, md)).toString();

			} else {
				res = sb.substring(1);
			}
		}
		return res;
	}
}
