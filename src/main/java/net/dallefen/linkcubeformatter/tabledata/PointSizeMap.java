/*
 * Maps keys to point sizes, either by exact key or by an inclusive numeric range written as
 * "min-max". put converts each value with DoubleUnitAttr.toPointValue and files it by whether the
 * key contains a hyphen. get tries the exact key first, then parses the key as a number and
 * returns the first range containing it, or null.
 */
package net.dallefen.linkcubeformatter.tabledata;

import java.util.ArrayList;
import java.util.HashMap;

import net.dallefen.linkcubeformatter.tag.DoubleUnitAttr;

public class PointSizeMap {
	
	private final HashMap<String, Double> map = new HashMap<>();
	private final ArrayList<PointSizeRange> ranges = new ArrayList<>();
	
	
	// 設定データ
	public void put(String key, String value) {
		
		double pValue = DoubleUnitAttr.toPointValue(value);
		
		if (key.contains("-")) {
			PointSizeRange range = new PointSizeRange(key, pValue);
			ranges.add(range);
		} else {
			map.put(key, pValue);
		}
	}
	
	
	// 取得
	public Double get(String key) {
		Double ptSize = map.get(key);
		
		if (ptSize == null) {
			
			// A key that is neither stored nor numeric makes Double.parseDouble throw
			// NumberFormatException. For example, with range "10-20" stored, get("15") returns
			// that range's size.
			double ps = Double.parseDouble(key);
			for (int i=0; i<ranges.size(); i++) {
				PointSizeRange psRange = ranges.get(i);
				if (psRange.isRange(ps)) {
					return psRange.getPointSize();
				}
			}
			return null;
			
		} else {
			return ptSize;
		}
	}
	
	
	public int size() {
		// A range added twice is counted twice, while a repeated exact key replaces its earlier
		// value.
		return map.size() + ranges.size();
	}
	
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	
	private class PointSizeRange {
		
		private final double min, max, pointSize;
		
		PointSizeRange(String range, double pointSize) {
			// Splits at the first hyphen, so "8-12" gives min 8 and max 12.
			int index = range.indexOf("-");
			this.min = Double.parseDouble(range.substring(0, index));
			this.max = Double.parseDouble(range.substring(index+1));
			this.pointSize = pointSize;
		}
		
		/**
		 * 口数が範囲内かどうかの判定を行う
		 */
		boolean isRange(double ps) {
			return min <= ps && ps <= max;
		}
		
		/**
		 * ポイント値を返す
		 * @return 
		 */
		public double getPointSize() {
			return pointSize;
		}
	}
}
