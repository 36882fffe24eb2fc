package MILE;

/**
 * The game font. It wraps the MIDP system font; the draw helpers in GameCanvas measure and draw
 * GameCanvas.textBuffer with it.
 */
final class Font {
    // 0: x is the left edge, 1: x is the centre, 2: x is the right edge. Stays set after a call.
    static int alignment;
    int height;
    // The word wrapper in GameState sets and reads it.
    int maxWidth;
    int spacing;
    javax.microedition.lcdui.Font font;
}
