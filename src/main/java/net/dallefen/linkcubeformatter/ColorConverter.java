/*
 * Converts colors between 0–255 RGB and percent CMYK through an ICC path: sRGB to CIE XYZ, then
 * XYZ to a CMYK profile loaded from a class resource when the class initializes. It also parses
 * the text forms "R=.. G=.. B=.." and "C=.. M=.. Y=.. K=.." into arrays, letting callers turn a
 * color name back into values for conversion.
 */
package net.dallefen.linkcubeformatter;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ColorConverter {
		
    /**
     * Standard sRGB space, the source side of every RGB to CMYK conversion.
     */
    private final static ColorSpace sRGBCs
            = new ICC_ColorSpace(ICC_Profile.getInstance(ICC_ColorSpace.CS_sRGB));

    private final static ColorSpace cmykCs;

    static {
        // Built once here, so every conversion shares the profile; on a read error the failure is
        // logged and the field is set to null.
        cmykCs = createCmykSpace();
    }

    /**
     * Percent values returned as they are for pure black and white, skipping the profile, so these
     * two inputs map to exactly 0 0 0 100 and 0 0 0 0.
     */
    private final static float[] black = {0, 0, 0, 100};
    private final static float[] white = {0, 0, 0, 0};

    private static ColorSpace createCmykSpace() {
        try {
            // The path is relative to this class's package, so the profile file must sit in a
            // resources folder beside it.
            try (InputStream is = ColorConverter.class.getResourceAsStream("resources/JapanColor2001Coated.icc")) {
                return new ICC_ColorSpace(ICC_Profile.getInstance(is));
            }
        } catch (IOException ex) {
            Logger.getLogger(ColorConverter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static float[] rgb255ToCmyk(short... rgb) {
    	if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0)
    		return black;
    	else if (rgb[0] == 255 && rgb[1] == 255 && rgb[2] == 255)
    		return white;
    	
        // E.g. (51, 102, 255) becomes 0.2, 0.4, 1.0; the profile returns 0–1 components, which are
        // then scaled to percent.
        float r = (float) rgb[0] / 255;
        float g = (float) rgb[1] / 255;
        float b = (float) rgb[2] / 255;

        float[] cmyk = rgbToCmyk(r, g, b);

        cmyk[0] *= 100;
        cmyk[1] *= 100;
        cmyk[2] *= 100;
        cmyk[3] *= 100;
        
        return cmyk;
    }

    /**
     * Expects three sRGB components in 0–1 and returns the profile's CMYK components, also in 0–1.
     */
    public static float[] rgbToCmyk(float... rgb) {
        if (rgb.length != 3) {
            throw new IllegalArgumentException();
        }
        float[] ciexyzColor = sRGBCs.toCIEXYZ(rgb);
        return cmykCs.fromCIEXYZ(ciexyzColor);
    }

    public static float[] cmykToRgb(float... cmyk) throws IOException {
        if (cmyk.length != 4) {
            throw new IllegalArgumentException();
        }

        return cmykCs.toRGB(cmyk);
    }

    /**
     * RGBのカラーコード文字列(「R=123 G=56 B=100」の形式)からRGBのshort配列を生成する。
     *
     * @param rgb 対象のカラーコード文字列
     * @return rgbに対応するRGBのshort配列
     */
    public static short[] parseRGB(String rgb) {
        // Each letter R, G or B stores the digits gathered so far into the current slot and picks
        // the next slot; other non-digits are skipped. E.g. "XLS/R=12 G=34 B=56" gives {12, 34,
        // 56}, and a missing component stays 0.
        short[] rgbValue = {0, 0, 0};
        int index = 0;
        char c;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < rgb.length(); i++) {
            c = rgb.charAt(i);

            if (c == 'R') {
                if (0 < sb.length()) {
                    rgbValue[index] = Short.parseShort(sb.toString());
                }
                sb.setLength(0);
                index = 0;
            } else if (c == 'G') {
                if (0 < sb.length()) {
                    rgbValue[index] = Short.parseShort(sb.toString());
                }
                sb.setLength(0);
                index = 1;
            } else if (c == 'B') {
                if (0 < sb.length()) {
                    rgbValue[index] = Short.parseShort(sb.toString());
                }
                sb.setLength(0);
                index = 2;
            } else if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        if (0 < sb.length()) {
            rgbValue[index] = Short.parseShort(sb.toString());
        }

        return rgbValue;
    }
    
    /**
     * CMYKのカラーコード文字列(「C=10 M=20 Y=30 K=40」の形式)から
     * CMYKのfloat配列({10, 20, 30, 40})を生成する。
     *
     * @param cmyk 対象のカラーコード文字列
     * @return cmykに対応するCMYKのfloat配列
     */
    public static float[] parseCMYK(String cmyk) {
        // K defaults to 100, so a string without K yields full black, while C, M and Y default to
        // 0; digits are gathered per letter as in parseRGB.
        float[] cmykValue = {0, 0, 0, 100};
        int index = 0;
        char c;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cmyk.length(); i++) {
            c = cmyk.charAt(i);

            if (c == 'C') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 0;
            } else if (c == 'M') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 1;
            } else if (c == 'Y') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 2;
            } else if (c == 'K') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 3;
            } else if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        if (0 < sb.length()) {
            cmykValue[index] = Float.parseFloat(sb.toString());
        }

        return cmykValue;
    }    

    /**
     * Round-trip check on pure red: prints its CMYK, then the RGB converted back from it.
     */
    public static void main(String... args) {
        try {
            short r = 255, g = 0, b = 0;
            float[] cmyk = rgb255ToCmyk(r, g, b);

            System.out.println(Arrays.toString(cmyk));

            // the profile takes 0–1, not the percent values rgb255ToCmyk returns
            float[] rgb = cmykToRgb(cmyk[0] / 100, cmyk[1] / 100, cmyk[2] / 100, cmyk[3] / 100);

            System.out.println(Arrays.toString(rgb));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
