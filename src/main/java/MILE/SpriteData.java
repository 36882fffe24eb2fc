// Constant frame table of the animated menu arrow.
package MILE;

final class SpriteData {
    // The four frames of the arrow drawn beside the selected menu row, cycled 0..3: source x,
    // source y, width, height on "/pr". They all lie in its top-left 8x8 cell, so a blank
    // placeholder sheet of 8x8 or more holds them.
    static final int[][] frames = {
            {0, 0, 8, 8},
            {0, 0, 8, 8},
            {0, 0, 8, 8},
            {0, 0, 8, 8}
    };
}
