// Constant tables of the in-game view: the background tiles and the frames of kind-5 entities.
package MILE;

final class Board {
    // The background, 13 rows of 10 tiles of 16x16 px from "/b" (a sheet three tiles wide).
    // A cell is a 1-based tile number, plus 1024 to mirror it; numbers below 13 or above 93
    // animate through the next two tiles. Every cell is tile 1, which animates through tiles 1, 2
    // and 3 of the top row, so a blank 48x16 placeholder sheet holds every tile drawn.
    static final int[][] tiles = {
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    // Frames of the kind-5 entities, largest first: source x, source y, width, height, anchor x,
    // anchor y. The height is also the smallest projected size (AssetLoader.projectedSize) that
    // picks the row, so the heights fall from row to row; rows 14 and 15 are the distant dots.
    static final int[][] spriteTable = {
            {0, 0, 32, 32, 16, 16},
            {0, 0, 28, 28, 14, 14},
            {0, 0, 24, 24, 12, 12},
            {0, 0, 20, 20, 10, 10},
            {0, 0, 17, 17, 8, 8},
            {0, 0, 14, 14, 7, 7},
            {0, 0, 12, 12, 6, 6},
            {0, 0, 10, 10, 5, 5},
            {0, 0, 8, 8, 4, 4},
            {0, 0, 7, 7, 3, 3},
            {0, 0, 6, 6, 3, 3},
            {0, 0, 5, 5, 2, 2},
            {0, 0, 4, 4, 2, 2},
            {0, 0, 3, 3, 1, 1},
            {0, 0, 2, 2, 1, 1},
            {0, 0, 1, 1, 0, 0}
    };
}
