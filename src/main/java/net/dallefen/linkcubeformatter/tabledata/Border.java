/*
 * Describes a cell border line as a width, a stroke Type and a swatch name, all set by the
 * constructor. Each Type constant prints, through toString, a "$ID/"-prefixed stroke name in which
 * the constant's underscores become spaces. For example, Triple_Stroke gives "$ID/Triple Stroke".
 * getPointWidth converts the stored width to points.
 */
package net.dallefen.linkcubeformatter.tabledata;

public class Border {
	
	public static enum Type {
		Solid {
			@Override
			public String toString() {
				return "$ID/Solid";
			}
		},
		ThickThick {
			@Override
			public String toString() {
				return "$ID/ThickThick";
			}
		},
		ThickThin {
			@Override
			public String toString() {
				return "$ID/ThickThin";
			}
		},
		ThickThinThick {
			@Override
			public String toString() {
				return "$ID/ThickThinThick";
			}
		},
		ThinThick {
			@Override
			public String toString() {
				return "$ID/ThinThick";
			}
		},
		ThinThickThin {
			@Override
			public String toString() {
				return "$ID/ThinThickThin";
			}
		},
		ThinThin {
			@Override
			public String toString() {
				return "$ID/ThinThin";
			}
		},
		Triple_Stroke {
			@Override
			public String toString() {
				return "$ID/Triple Stroke";
			}
		},
		Canned_Dashed_3x2 {
			@Override
			public String toString() {
				return "$ID/Canned Dashed 3x2";
			}
		},
		Canned_Dashed_4x4 {
			@Override
			public String toString() {
				return "$ID/Canned Dashed 4x4";
			}
		},
		Left_Slant_Hash {
			@Override
			public String toString() {
				return "$ID/Left Slant Hash";
			}
		},
		Right_Slant_Hash {
			@Override
			public String toString() {
				return "$ID/Right Slant Hash";
			}
		},
		Straight_Hash {
			@Override
			public String toString() {
				return "$ID/Straight Hash";
			}
		},
		Canned_Dotted {
			@Override
			public String toString() {
				return "$ID/Canned Dotted";
			}
		},
		Wavy {
			@Override
			public String toString() {
				return "$ID/Wavy";
			}
		},
		White_Diamond {
			@Override
			public String toString() {
				return "$ID/White Diamond";
			}
		},
		Japanese_Dots {
			@Override
			public String toString() {
				return "$ID/Japanese Dots";
			}
		},
		Dashed {
			@Override
			public String toString() {
				return "$ID/Dashed";
			}
		},
	}
	
	/**
	 * The Solid default is always replaced by the type passed to the constructor.
	 */
	private Type type = Type.Solid;
	private final double width;
	private String swatch = "";
	
	
	public Border(double width, Type type, String swatch) {
		this.type = type;
		this.width = width;
		this.swatch = swatch;
	}
	
	
	
	public Type getType() {
		return type;
	}
	
	
	public double getWidth() {
		return width;
	}
	
	
	/**
	 * 25.4/72 is the number of millimetres in one point (25.4 mm per inch, 72 points per inch), so
	 * width is read as millimetres.
	 */
	private static final double pt1 = 25.4/72;
	
	
	/**
	 * For example, a width of 1.0 gives 1.0 / 0.35278, which is about 2.83 points.
	 */
	public double getPointWidth() {
		return width / pt1;
	}

	
	public String getSwatch() {
		return swatch;
	}
}
