/*
 * Holds the anchor and both direction points of a path point; isEqual3Value is true when both
 * directions coincide with the anchor, and throws if anchor is null.
 */
package net.dallefen.linkcubeformatter;

import java.awt.geom.Point2D;

/**
 * 既存のPathPointType要素のある位置
 * アンカー、左方向、右方向の位置情報を保持する。
 * 3つの値で同一性を確認する。
 *
 */
public class PathPointType {
	Point2D anchor;
	Point2D leftDirection;
	Point2D rightDirection;

	/**
	 * Pointが3つとも、一致Equalの場合にtrueを返す。
	 * @return 3つのPointが一致する場合true
	 */
	public boolean isEqual3Value() {
		return (anchor.equals(leftDirection) && anchor.equals(rightDirection));
	}
}
