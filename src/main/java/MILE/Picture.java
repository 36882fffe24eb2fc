package MILE;

import javax.microedition.lcdui.Image;

/**
 * An image loaded by GameCanvas.loadSprite. GameState reads only its size; the draw helpers use
 * the MIDP image.
 */
final class Picture {
    int width;
    int height;
    Image image;
}
