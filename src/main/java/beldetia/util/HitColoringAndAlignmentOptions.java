package beldetia.util;

import java.awt.Color;

/**
 * Options for showing a substructure hit: whether to colour it, and the colours.
 */
public class HitColoringAndAlignmentOptions {
    /**
     * Whether the hit is coloured; off by default.
     */
    public boolean coloring = false;

    /**
     * The colour of the hit atoms; red by default.
     */
    public Color hitColor = Color.RED;

    /**
     * The colour of the atoms and bonds outside the hit; black by default.
     */
    public Color nonHitColor = Color.BLACK;

    /**
     * The colour of the bonds outside the hit in a 3D molecule; gray by default.
     */
    public Color nonHitColor3D = Color.GRAY;
}
