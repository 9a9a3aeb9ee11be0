package beldetia.marvin.util;

import static beldetia.marvin.util.ColorPaletteUtil.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ColorPaletteUtilTest {

    // every id, name and palette agree with each other
    @Test
    public void idsNamesAndPalettesAgree() {
        String[] names = getBuiltInPalettes();
        assertEquals(10, names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], getBuiltInPaletteString(i));
            assertEquals(i, getBuiltInPaletteId(names[i]));
            // The cast to Object selects the by-name overload. assertSame shows both look-ups
            // return the same array.
            assertSame(getBuiltInPalette(i), getBuiltInPalette((Object) names[i]));
        }
    }

    // each palette runs from the colour its name starts with to the one it ends with
    @Test
    public void palettesRunInNamedDirection() {
        // Rows follow palette ids 0 to 9. Colours are compared by identity, so each palette's end
        // rows are the shared colour arrays.
        byte[][][] ends = {
            {red, blue}, {blue, red}, {blue, red}, {red, blue}, {blue, green},
            {green, blue}, {white, black}, {lightgray, blue}, {lightgray, green}, {lightgray, yellow}};
        for (int i = 0; i < ends.length; i++) {
            byte[][] p = getBuiltInPalette(i);
            assertSame(getBuiltInPaletteString(i), ends[i][0], p[0]);
            assertSame(getBuiltInPaletteString(i), ends[i][1], p[p.length - 1]);
        }
        assertArrayEquals(new byte[][]{blue, cyan, green, yellow, red}, getBuiltInPalette(COLOR_MAPPER_RAINBOW));
    }

    // unknown names give -1 or null, unknown ids throw
    @Test
    public void unknownPalettes() {
        assertEquals(-1, getBuiltInPaletteId("rainbow"));
        assertEquals(-1, getBuiltInPaletteId(null));
        assertNull(getBuiltInPalette((Object) "Purple"));
        try {
            // Only ids 0 to 9 exist. An id one past the end throws rather than returning null.
            getBuiltInPalette(10);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
