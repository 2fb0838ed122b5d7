/*
 * Wraps a page object element together with its bounding box in the coordinates left after
 * applying the ItemTransform of the element and of its ancestors, up to the enclosing Spread,
 * Story or MasterSpread. Bounds come from rebuilding each GeometryPathType as a GeneralPath and
 * iterating it through that transform. The box spans the extremes of its line end points and of
 * sampled points on its cubic curves. createPageItems walks a spread subtree and wraps every
 * TextFrame, Rectangle, Oval, Polygon or GraphicLine element found; the static getBounds(List)
 * then unites their boxes.
 */
package net.dallefen.linkcubeformatter;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeHandler;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ページ上のオブジェクトを表すクラスです。<br>
 * オブジェクトのDOMノードと、座標変換を行ったBounds(Rectangle2D)を保持しま
 * す。<br>
 * 対象とするオブジェクトは以下の5つです。<br>
 * TextFrame, Rectangle, Oval, Polygon, GraphicLine<br>
 *<p>
 * BoundsはPathGeometry以下のGeometryPathTypeのPathPointTypeから
 * GeneralPathを作成し、曲線部分は細かく点を求めて計算します。
 *</p>
 */
public class PageItem {

	private final Element itemNode;
	/**
	 * Computed once in the constructor; later changes to the element's geometry or transforms are
	 * not reflected.
	 */
	private final Rectangle2D rect;

	public PageItem(Element itemNode) {
		this.itemNode = itemNode;
		this.rect = getBounds(itemNode);
	}

	public Element getItemNode() {
		return itemNode;
	}

	public double getCenterX() {
		return rect.getCenterX();
	}

	public double getCenterY() {
		return rect.getCenterY();
	}

	public double getWidth() {
		return rect.getWidth();
	}

	public double getHeight() {
		return rect.getHeight();
	}

	/**
	 * The handler never stops the walk, so every matching element that NodeTraversal reaches under
	 * the node is collected in visit order.
	 */
	public static List<PageItem> createPageItems(Node spreadNd) {
		PageItemHandler handler = new PageItemHandler();
		NodeTraversal.traverse(spreadNd, ElementFilter.ELEMENT_FILTER, handler);
		return handler.pageItems;
	}

	/**
	 * Unites the cached boxes; an empty list leaves the infinite start values, giving a rectangle
	 * at positive infinity with negative infinite size.
	 */
	public static Rectangle2D getBounds(List<PageItem> pageItems) {
		double miny = Double.POSITIVE_INFINITY;
		double minx = Double.POSITIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		for(int i=0; i<pageItems.size(); i++) {
			PageItem pgItem = pageItems.get(i);
			// Rectangle2Dはこのクラスが座標変換して保持しているものを使います。
			Rectangle2D bounds = pgItem.rect;
			minx = Math.min(minx, bounds.getMinX());
			miny = Math.min(miny, bounds.getMinY());
			maxx = Math.max(maxx, bounds.getMaxX());
			maxy = Math.max(maxy, bounds.getMaxY());
		}
		return new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
	}

	/**
	 * 座標変換を行い、Boundsを求めます。
	 * @param itemNode
	 * @param trans
	 */
	public static Rectangle2D getBounds(Element itemNode, AffineTransform trans) {
		double miny = Double.POSITIVE_INFINITY;
		double minx = Double.POSITIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		// Only the first PathGeometry element is read, and only its direct GeometryPathType
		// children; each one's box is merged into the running extremes.
		Node pathGeoNd = RootChildren.getFirstElementByTagName(itemNode, "PathGeometry");
		NodeList ndList = pathGeoNd.getChildNodes();
		for (int i = 0; i < ndList.getLength(); i++) {
			Node nd = ndList.item(i);
			if(nd.getNodeType()!=Node.ELEMENT_NODE) {
				continue;
			}
			if (nd.getNodeName().equals("GeometryPathType")) {
				Element elem = (Element) nd;
				// Boolean.valueOf is true only for "true", ignoring case, so a missing PathOpen
				// attribute yields a closed path.
				boolean pathOpen = Boolean.valueOf(elem.getAttribute("PathOpen"));
				NodeList ppNdList = elem.getElementsByTagName("PathPointType");
				List<PathPointType> ppList = createPathPointList(ppNdList);
				GeneralPath gPath = createGeneralPath(pathOpen, ppList);
				// The transform is applied by the iterator, so the points measured are already in
				// the outer coordinate space.
				PathIterator pItr = gPath.getPathIterator(trans);
				Rectangle2D bounds = getBounds(pItr);
				minx = Math.min(minx, bounds.getMinX());
				miny = Math.min(miny, bounds.getMinY());
				maxx = Math.max(maxx, bounds.getMaxX());
				maxy = Math.max(maxy, bounds.getMaxY());
			}
		}
		return new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
	}

	/**
	 * 座標変換を行い、Boundsを求めます。
	 *
	 * @param itemNode
	 */
	public static Rectangle2D getBounds(Element itemNode) {
		AffineTransform trans = createAffineTransform(itemNode);
		return getBounds(itemNode, trans);
	}


	/**
	 * Writes the six matrix values in the same order createAffineTransform(String) reads them, so
	 * the output parses back; the identity gives "1.0 0.0 0.0 1.0 0.0 0.0".
	 */
	public static String affineTransformToString(AffineTransform at) {
		StringBuffer sb = new StringBuffer();
		sb.append(at.getScaleX());
		sb.append(" ");
		sb.append(at.getShearY());
		sb.append(" ");
		sb.append(at.getShearX());
		sb.append(" ");
		sb.append(at.getScaleY());
		sb.append(" ");
		sb.append(at.getTranslateX());
		sb.append(" ");
		sb.append(at.getTranslateY());
		return new String(sb);
	}

	/**
	 * ItemTransformに設定された行列からAffineTransformを構築します。<br>
	 * ItemTransformはスペース区切りの6つの数値をもったアトリビュートとして定
	 * 義されています。<br>
	 * 数値はscaleX、shearY、shearX、scaleY、translateX、translateYの順で
	 * AffineTransformのコンストラクタに渡されます。
	 *
	 * <li>raw1/col1 = scaleX</li>
	 * <li>raw1/col2 = shearX</li>
	 * <li>raw1/col3 = translateX</li>
	 * <li>raw2/col1 = shearY</li>
	 * <li>raw2/col2 = scaleY</li>
	 * <li>raw2/col3 = translateY</li>
	 *
	 * @param atStr ItemTransformに設定された文字列
	 * @return 生成されたAffineTransform
	 */
	public static AffineTransform createAffineTransform(String atStr) {
		String[] sa = atStr.split(" ");
		// Any token count other than six, including the single token from an empty string, gives
		// the identity; a non-numeric token among six makes parseDouble throw
		// NumberFormatException.
		if(sa.length!=6) {
			// 変換メトリクスが設定されていないときは無変換のAffineTransformを返します。
			return new AffineTransform();
		}
		double d0 = Double.parseDouble(sa[0]);
		double d1 = Double.parseDouble(sa[1]);
		double d2 = Double.parseDouble(sa[2]);
		double d3 = Double.parseDouble(sa[3]);
		double d4 = Double.parseDouble(sa[4]);
		double d5 = Double.parseDouble(sa[5]);
		return new AffineTransform(d0, d1, d2, d3, d4, d5);
	}

	/**
	 * 対象ノードからSpread、Story、MasterSpreadまでの親ノードのItemTransform
	 * を順番に解析し、外側から順にAffineTransformのconcatenateを連鎖させ、最
	 * 終のAffineTransformを生成します。
	 *
	 * @param cnd 変換が必要なDOMノード
	 * @return 生成されたAffineTransform
	 */
	public static AffineTransform createAffineTransform(Element cnd) {
		// Transforms are queued innermost first: the item's own, then each ancestor's, up to and
		// including the first Spread, Story or MasterSpread, or until the parent is null.
		ArrayDeque<String> dq = new ArrayDeque<>();
		String itemTf = cnd.getAttribute("ItemTransform");
		if(!itemTf.equals("")) {
			dq.add(itemTf);
		}
		Node node = cnd;
		String nm = node.getNodeName();
		while(!nm.equals("Spread") && !nm.equals("Story")&&
				!nm.equals("MasterSpread")) {
			node = node.getParentNode();
			if(node==null) {
				break;
			}
			String tf = ((Element)node).getAttribute("ItemTransform");
			if(!tf.equals("")) {
				dq.add(tf);
			}
			nm = node.getNodeName();
		}
		AffineTransform at0 = new AffineTransform();
		// Taking from the tail concatenates outermost first, so the result applies the innermost
		// matrix to a point first. Example: an item translated by 10 in x inside a parent scaled
		// by 2 maps x=5 to 2*(5+10)=30.
		while(!dq.isEmpty()) {
			AffineTransform at = createAffineTransform(dq.removeLast());
			at0.concatenate(at);
		}
		return at0;
	}

	/**
	 * Requires at least one point, since the first anchor is read unconditionally. Consecutive
	 * points make a straight line when both report isEqual3Value. Otherwise they make a cubic from
	 * the current point's RightDirection and the next point's LeftDirection to the next anchor.
	 */
	private static GeneralPath createGeneralPath(boolean pathOpen, List<PathPointType> ppList) {
		GeneralPath path = new GeneralPath();
		PathPointType pp = ppList.get(0);
		path.moveTo(pp.anchor.getX(), pp.anchor.getY());
		for(int i=0; i<ppList.size()-1; i++) {
			PathPointType currentPt = ppList.get(i);
			PathPointType nextPt = ppList.get(i+1);
			Point2D na = nextPt.anchor;
			if(currentPt.isEqual3Value() && nextPt.isEqual3Value()) {
				// 現ポイントと次ポイントがともに方向線を持たない場合は直線です。
				path.lineTo(na.getX(), na.getY());
			} else {
				// 曲線の場合、現ポイントの右方向線と次ポイントの左方向線と次ポイントのアンカーをセットします。
				Point2D rd = currentPt.rightDirection;
				Point2D ld = nextPt.leftDirection;
				path.curveTo(rd.getX(), rd.getY(), ld.getX(), ld.getY(), na.getX(), na.getY());
			}
		}
		// A closed path gets an explicit final segment from the last point back to the first
		// anchor, using the same line-or-curve rule instead of closePath, so
		// getBounds(PathIterator) also measures a closing curve.
		if(!pathOpen && 0<ppList.size()) {
			int lastIndex = ppList.size()-1;
			PathPointType lastPt = ppList.get(lastIndex);
			PathPointType startPt = ppList.get(0);
			Point2D na = startPt.anchor;
			if(lastPt.isEqual3Value() && startPt.isEqual3Value()) {
				path.lineTo(na.getX(), na.getY());
			} else {
				Point2D rd = lastPt.rightDirection;
				Point2D ld = startPt.leftDirection;
				path.curveTo(rd.getX(), rd.getY(), ld.getX(), ld.getY(), na.getX(), na.getY());
			}
		}
		return path;
	}

	/**
	 * PathIteratorの点をたどりながらBoundsを作成します。
	 *
	 * @param pItr PathIterator
	 * @return 生成されたBounds
	 */
	private static Rectangle2D getBounds(PathIterator pItr) {
		double miny = Double.POSITIVE_INFINITY;
		double minx = Double.POSITIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		double[] xys = new double[6];
		double x=0;
		double y=0;
		// x and y hold the current point, which a cubic segment needs as its start because the
		// iterator supplies only its two control points and end point.
		while(!pItr.isDone()) {
			int segType = pItr.currentSegment(xys);
			// SEG_MOVETO = 0;
			// SEG_LINETO = 1;
			// SEG_QUADTO = 2;
			// SEG_CUBICTO = 3;
			// SEG_CLOSE = 4;
			switch(segType) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				x = xys[0];
				y = xys[1];
				minx = Math.min(minx, x);
				miny = Math.min(miny, y);
				maxx = Math.max(maxx, x);
				maxy = Math.max(maxy, y);
				break;
			// Nothing to measure: closed paths already end with an explicit segment back to the
			// start.
			case PathIterator.SEG_CLOSE:
				break;
			// Curve extents are sampled, so an extreme lying between two samples can fall slightly
			// outside the returned box.
			case PathIterator.SEG_CUBICTO:
				Rectangle2D cbs = getCurveBounds(x, y, xys[0], xys[1],
						xys[2], xys[3], xys[4], xys[5]);
				minx = Math.min(minx, cbs.getMinX());
				miny = Math.min(miny, cbs.getMinY());
				maxx = Math.max(maxx, cbs.getMaxX());
				maxy = Math.max(maxy, cbs.getMaxY());
				x = xys[4];
				y = xys[5];
				break;
			// createGeneralPath emits no quadratic segments, so paths built here never reach this
			// branch.
			default:
				// SEG_QUADTO = 2
				break;
			}
			pItr.next();
		}
		return new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
	}

	// 3次ベジェ曲線上の点を41点求め、そのBoundsを計算します。
	private static Rectangle2D getCurveBounds(double ax, double ay,
			double bx, double by, double cx, double cy,
			double dx, double dy) {
		double miny = Double.POSITIVE_INFINITY;
		double minx = Double.POSITIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		// Evaluates the curve by de Casteljau interpolation in steps of 0.025: p, q and r lie on
		// the three control legs, s and t between them, and the curve point between s and t.
		// Example at t=0.5 with a(0,0) b(0,10) c(10,10) d(10,0): p(0,5) q(5,10) r(10,5),
		// s(2.5,7.5) t(7.5,7.5), point (5,7.5).
		double tobx = bx - ax;
		double toby = by - ay;
		double tocx = cx - bx;
		double tocy = cy - by;
		double todx = dx - cx;
		double tody = dy - cy;
		double step = 0.025;
		for(int i=0; i<=40; i++) {
			double d = i*step;
			double px = ax + d*tobx;
			double py = ay + d*toby;
			double qx = bx + d*tocx;
			double qy = by + d*tocy;
			double rx = cx + d*todx;
			double ry = cy + d*tody;
			double toqx = qx - px;
			double toqy = qy - py;
			double torx = rx - qx;
			double tory = ry - qy;
			double sx = px + d*toqx;
			double sy = py + d*toqy;
			double tx = qx + d*torx;
			double ty = qy + d*tory;
			double totx = tx - sx;
			double toty = ty - sy;
			double x = sx + d*totx;
			double y = sy + d*toty;
			minx = Math.min(minx, x);
			miny = Math.min(miny, y);
			maxx = Math.max(maxx, x);
			maxy = Math.max(maxy, y);
		}
		return new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
	}

	/**
	 * Keeps all PathPointType descendants in document order, which fixes the order in which
	 * segments are drawn.
	 */
	private static List<PathPointType> createPathPointList(NodeList ppList) {
		ArrayList<PathPointType> list = new ArrayList<>();
		for (int j = 0; j < ppList.getLength(); j++) {
			PathPointType ppType = createPathPointType(ppList.item(j));
			list.add(ppType);
		}
		return list;
	}

	private static PathPointType createPathPointType(Node ppNd) {
		PathPointType ppt = new PathPointType();
		Element elem = (Element) ppNd;
		ppt.anchor = convertPoint(elem.getAttribute("Anchor"));
		ppt.leftDirection = convertPoint(elem.getAttribute("LeftDirection"));
		ppt.rightDirection = convertPoint(elem.getAttribute("RightDirection"));
		return ppt;
	}

	/**
	 * Splits "x y" at the first space, so "12.5 -3" becomes (12.5, -3); a value without a space
	 * makes substring throw.
	 */
	private static Point2D convertPoint(String xy) {
		int index = xy.indexOf(" ");
		double x = Double.parseDouble(xy.substring(0, index));
		double y = Double.parseDouble(xy.substring(index + 1));
		return new Point2D.Double(x, y);
	}

	/**
	 * NodeHandler that wraps each element with one of the five page-object names it meets and
	 * never asks to stop.
	 */
	private static class PageItemHandler implements NodeHandler {
		ArrayList<PageItem> pageItems = new ArrayList<>();

		@Override
		public void startNode(Node node) {
			String ndName = node.getNodeName();
			if(ndName.equals("TextFrame") ||
					ndName.equals("Rectangle") ||
					ndName.equals("Oval") ||
					ndName.equals("Polygon") ||
					ndName.equals("GraphicLine")
					) {
				pageItems.add(new PageItem((Element)node));
			}
		}

		@Override
		public void endNode(Node node) {
		}

		@Override
		public boolean isStopTraverse() {
			return false;
		}

	}
}
