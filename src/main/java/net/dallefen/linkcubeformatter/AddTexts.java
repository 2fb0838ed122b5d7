/*
 * Holds a fixed pair of texts, one to put before and one to put after something, set once in the
 * constructor and only read afterwards.
 */
package net.dallefen.linkcubeformatter;

public class AddTexts {
	// 前に付け加えるテキスト
	private final String startAddText;
	// 後に付け足すテキスト
	private final String endAddText;

	public AddTexts(String startAddText, String endAddText) {
		this.startAddText = startAddText;
		this.endAddText = endAddText;
	}

	/**
	 * @return the startAddText
	 */
	public String getStartAddText() {
		return startAddText;
	}

	/**
	 * @return the endAddText
	 */
	public String getEndAddText() {
		return endAddText;
	}
}
