package MILE;

import javax.microedition.media.Player;

/**
 * A sound loaded by GameCanvas.loadSound (null when it could not be loaded: then silent).
 */
final class Sound {
    Player player;
}
