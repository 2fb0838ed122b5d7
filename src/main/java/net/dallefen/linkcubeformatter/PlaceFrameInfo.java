package net.dallefen.linkcubeformatter;

/**
 * フレームにアイテムを配置する際の指示情報を保持する。
 *
 */
public class PlaceFrameInfo {
	boolean replacePlaceFrame;
	int copyCount;
	double width;
	double height;

	/**
	 * 配置指示情報のコンストラクタ
	 * @param replacePlaceFrame フレーム差し替えの場合はtrue
	 * @param copyCount 複製の数
	 * @param width 貼込み後のWidth
	 * @param height 貼込み後のHeight
	 */
	public PlaceFrameInfo(boolean replacePlaceFrame, int copyCount, double width, double height) {
		// Values are stored as given, with no range check on copyCount, width or height.
		this.replacePlaceFrame = replacePlaceFrame;
		this.copyCount = copyCount;
		this.width = width;
		this.height = height;
	}
}
