/*
 * Holds the built-in color palettes, each an ordered list of three-byte colors, and looks one up
 * by its COLOR_MAPPER index or by its display name. The constants, paletteStrings and
 * builtInPalettes share one order, so index i names and selects the same palette.
 */
package beldetia.marvin.util;

public class ColorPaletteUtil {

    /**
     * Each value is the index of its palette in builtInPalettes and of its name in paletteStrings,
     * so the three must be kept in the same order.
     */
    public static final int COLOR_MAPPER_RED_TO_BLUE = 0;
    public static final int COLOR_MAPPER_BLUE_TO_RED = 1;
    public static final int COLOR_MAPPER_RAINBOW = 2;
    public static final int COLOR_MAPPER_REVERSE_RAINBOW = 3;
    public static final int COLOR_MAPPER_BLUE_TO_GREEN = 4;
    public static final int COLOR_MAPPER_GREEN_TO_BLUE = 5;
    public static final int COLOR_MAPPER_FIRE = 6;
    public static final int COLOR_MAPPER_BLUE = 7;
    public static final int COLOR_MAPPER_GREEN = 8;
    public static final int COLOR_MAPPER_YELLOW = 9;

    /**
     * Channel bytes run from 0 to 127, in the order the names show, for example red is {127, 0,
     * 0}.
     */
    public static final byte[] white = new byte[]{ 127, 127, 127 };
    public static final byte[] black = new byte[]{ 0, 0, 0 };
    public static final byte[] blue = new byte[]{ 0, 0, 127 };
    public static final byte[] green = new byte[]{ 0, 127, 0 };
    public static final byte[] red = new byte[]{ 127, 0, 0 };
    public static final byte[] yellow = new byte[]{ 127, 127, 0 };
    public static final byte[] cyan = new byte[]{ 0, 109, 109 };
    public static final byte[] lightgray = new byte[]{ 89, 89, 89 };

    /**
     * Colors run from the first stop to the last; rainbow has five stops, while the gradient
     * palettes below have two.
     */
    private static final byte[][] rainbowPalette = new byte[][]{
        blue, cyan, green, yellow, red
    };

    private static final byte[][] reverseRainbowPalette = new byte[][]{
        red, yellow, green, cyan, blue
    };

    private static final byte[][] redToBluePalette = new byte[][]{
        red, lightgray, blue
    };

    private static final byte[][] blueToRedPalette = new byte[][]{
        blue, lightgray, red
    };

    private static final byte[][] greenToBluePalette = new byte[][]{
        green, cyan, blue
    };

    private static final byte[][] blueToGreenPalette = new byte[][]{
        blue, cyan, green
    };

    /**
     * Steps from white through two intermediate stops and dark red down to black.
     */
    private static final byte[][] firePalette = new byte[][]{
        white, new byte[]{ 127, 127, 63 }, new byte[]{ 127, 63, 0 }, new byte[]{ 63, 0, 0 }, black
    };

    private static final byte[][] blueGradientPalette = new byte[][]{
        lightgray, blue
    };

    private static final byte[][] greenGradientPalette = new byte[][]{
        lightgray, green
    };

    private static final byte[][] yellowGradientPalette = new byte[][]{
        lightgray, yellow
    };

    protected static final String[] paletteStrings = new String[]{
        "Red to Blue", "Blue to Red", "Rainbow", "Reverse Rainbow", "Blue to Green", "Green to Blue", "Fire", "Blue", "Green", "Yellow",
    };

    private static final byte[][][] builtInPalettes = new byte[][][]{
        redToBluePalette,
        blueToRedPalette,
        rainbowPalette,
        reverseRainbowPalette,
        blueToGreenPalette,
        greenToBluePalette,
        firePalette,
        blueGradientPalette,
        greenGradientPalette,
        yellowGradientPalette,
    };

    /**
     * Returns the shared name array itself, indexed like the COLOR_MAPPER constants.
     */
    public static String[] getBuiltInPalettes(){
        return paletteStrings;
    }

    public static byte[][] getBuiltInPalette(final int type){
        // An index outside 0 to 9 throws ArrayIndexOutOfBoundsException rather than returning
        // null.
        return builtInPalettes[type];
    }

    public static String getBuiltInPaletteString(final int type){
        return paletteStrings[type];
    }

    public static byte[][] getBuiltInPalette(final Object name){
        final int id = getBuiltInPaletteId(name);
        // Unknown names give null instead of an exception.
        return id != -1 ? builtInPalettes[id] : null;
    }

    public static int getBuiltInPaletteId(final Object name){
        for(int i=0; i<paletteStrings.length; i++){
            // Comparison is exact and case-sensitive; a null or non-String name never matches, so
            // the result is -1.
            if (paletteStrings[i].equals(name)){
                return i;
            }
        }
        return -1;
    }
}
