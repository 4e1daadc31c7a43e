/*
 * Holds constants for reading PaletteImageView's styled attributes: an array of attribute ids and
 * each attribute's index into it.
 */
package com.velteno.paletteimageview;

/**
 * Styleable attribute indices and attribute ids used by PaletteImageView.
 */

public final class PaletteImageViewIds {

    /**
     * The index constants follow the array's order, not their declaration order.
     */
    public static final class Styleable{
        public static final int PaletteImageView_paletteOffsetX = 0x00000003;
        public static final int PaletteImageView_paletteOffsetY = 0x00000004;
        public static final int PaletteImageView_palettePadding = 0x00000002;
        public static final int PaletteImageView_paletteRadius = 0x00000000;
        public static final int PaletteImageView_paletteShadowRadius = 0x00000005;
        public static final int PaletteImageView_paletteSrc = 0x00000001;


        /**
         * Each index above selects its id here, so index 0 is the radius attribute and 5 the
         * shadow radius.
         */
        public static final int[] PaletteImageView = {
                2130772219, 2130772220, 2130772221, 2130772222, 2130772223, 2130772224
        };
    }
}
