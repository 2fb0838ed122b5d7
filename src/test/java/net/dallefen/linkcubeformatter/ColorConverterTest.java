package net.dallefen.linkcubeformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColorConverterTest {

    @Test
    void midRedGivesCmykThroughTheProfile() {
        // needs the CMYK profile resource; without it the class fails to initialise
        float[] cmyk = ColorConverter.rgb255ToCmyk((short) 200, (short) 30, (short) 30);
        assertEquals(4, cmyk.length);
        for (float v : cmyk) {
            assertTrue(0 <= v && v <= 100, "out of range: " + v);
        }
        assertTrue(cmyk[1] > 50 && cmyk[2] > 50 && cmyk[0] < 50, "not a red: " + cmyk[0] + "," + cmyk[1] + "," + cmyk[2]);
    }
}
