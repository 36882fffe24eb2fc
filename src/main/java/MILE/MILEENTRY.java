package MILE;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the GameCanvas and starts its game thread. The thread ends the MIDlet when the
 * quit menu raises GameCanvas.quitRequested and destroyRequested.
 */
public final class MILEENTRY extends MIDlet {
    static MILEENTRY instance;
    private GameCanvas canvas;

    public MILEENTRY() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    // The game thread hands the interruption to GameState.setScreen(1) before its next frame.
    protected void pauseApp() {
        GameCanvas.pauseRequested = true;
    }

    protected void destroyApp(boolean unconditional) {
    }
}
