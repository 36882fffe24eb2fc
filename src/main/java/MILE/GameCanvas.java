package MILE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The screen of the game (a javax.microedition.lcdui.Canvas, not the MIDP GameCanvas) and the
 * helpers GameState draws, loads, plays and saves through. Its thread runs the game: the variant
 * set-up, the start-up load, then one GameState.updateState() a frame into a 128x160 buffer.
 */
final class GameCanvas extends Canvas implements Runnable {
    static Graphics graphics;
    // One-shot key bits: set by a press, seen for one frame, then cleared.
    static int keyState;
    // Bits of the keys that are down.
    static int keysHeld;
    static final StringBuffer textBuffer = new StringBuffer();
    static boolean soundEnabled;
    // Frames a second; set by the variant set-up.
    static int framesPerSecond;
    static boolean quitRequested;
    static boolean destroyRequested;
    // Frames per unit of the enemies' idle and chase times.
    static int unit = 1;
    // Set by pauseApp and hideNotify; the game thread hands it to GameState.setScreen(1).
    static boolean pauseRequested;
    static String gameId;
    static final Random random = new Random();
    static GameCanvas instance;

    private static int keysPending;
    private final Image buffer = Image.createImage(128, 160);

    GameCanvas() {
        setFullScreenMode(true);
        graphics = buffer.getGraphics();
        instance = this;
    }

    public void run() {
        GameState.initFlyboyzVariant();
        GameState.pauseBriefly();
        while (!quitRequested) {
            long start = System.currentTimeMillis();
            if (pauseRequested) {
                pauseRequested = false;
                GameState.setScreen(1);
            }
            keyState |= keysPending;
            keysPending = 0;
            GameState.updateState();
            show();
            keyState = 0;
            long wait = 1000 / framesPerSecond - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        if (destroyRequested) {
            MILEENTRY.instance.notifyDestroyed();
        }
    }

    private void show() {
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(buffer, (getWidth() - 128) / 2, (getHeight() - 160) / 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysPending |= bit;
        keysHeld |= bit;
    }

    protected void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    protected void hideNotify() {
        pauseRequested = true;
    }

    // Digits, *, # and 0 by key code; soft keys and clear by the usual device codes; the rest by
    // game action.
    int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            return 0x1000 << (keyCode - KEY_NUM1);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 0x200000;
            case KEY_POUND:
                return 0x400000;
            case KEY_NUM0:
                return 0x800000;
            case -6:
                return 0x20;
            case -7:
                return 0x40;
            case -8:
                return 0x100;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 0x1;
            case DOWN:
                return 0x2;
            case LEFT:
                return 0x4;
            case RIGHT:
                return 0x8;
            case FIRE:
                return 0x10;
        }
        return 0;
    }

    static void fillRect(int x, int y, int w, int h, int argb) {
        graphics.setColor(argb & 0xFFFFFF);
        graphics.fillRect(x, y, w, h);
    }

    // The outline covers exactly w x h pixels.
    static void drawRect(int x, int y, int w, int h, int argb) {
        graphics.setColor(argb & 0xFFFFFF);
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    static void drawLine(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(argb & 0xFFFFFF);
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void drawPixel(int x, int y, int argb) {
        drawLine(x, y, x, y, argb);
    }

    static void drawImage(Picture img, int x, int y) {
        graphics.drawImage(img.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // flip: bit 0 mirrors in x, bit 1 mirrors in y.
    static void drawRegion(Picture img, int x, int y, int w, int h, int srcX, int srcY, int flip) {
        if (img == null) {
            return;
        }
        int[] transforms = {0, 2, 1, 3};
        graphics.drawRegion(img.image, srcX, srcY, w, h, transforms[flip & 3], x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Draws textBuffer at (x, y), y being the top of the text, aligned by Font.alignment: black
    // on a light background, white on a dark one (the name box).
    static void drawText(Font font, int x, int y) {
        int[] under = new int[1];
        instance.buffer.getRGB(under, 0, 1, Math.min(Math.max(x, 0), 127), Math.min(Math.max(y, 0), 159), 1, 1);
        int light = (under[0] >> 16 & 0xFF) + (under[0] >> 8 & 0xFF) + (under[0] & 0xFF);
        graphics.setFont(font.font);
        graphics.setColor(light < 384 ? 0xFFFFFF : 0);
        int anchor = Font.alignment == 1 ? Graphics.HCENTER : Font.alignment == 2 ? Graphics.RIGHT : Graphics.LEFT;
        graphics.drawString(textBuffer.toString(), x, y, Graphics.TOP | anchor);
    }

    static int textWidth(Font font) {
        return font.font.stringWidth(textBuffer.toString());
    }

    // Shows one frame at once; the loaders call it under state 3 to draw the loading bar.
    static void redraw() {
        GameState.updateState();
        instance.show();
    }

    static void clearKeys() {
        keyState = 0;
        keysHeld = 0;
    }

    static Picture loadSprite(String path) {
        try {
            Picture picture = new Picture();
            picture.image = Image.createImage(path);
            picture.width = picture.image.getWidth();
            picture.height = picture.image.getHeight();
            return picture;
        } catch (Exception e) {
            return null;
        }
    }

    static Picture releaseSprite(Picture img) {
        return null;
    }

    static Font loadFont(String path) {
        Font font = new Font();
        font.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        // The texts are in capitals: a line needs the font's ascent only.
        font.height = font.font.getBaselinePosition();
        return font;
    }

    static Font releaseFont(Font font) {
        return null;
    }

    // Reads the resource into buffer; returns the number of bytes read, 0 when it is missing.
    static int readResource(String path, byte[] buffer) {
        int n = 0;
        try {
            InputStream in = GameCanvas.class.getResourceAsStream(path);
            int r;
            while (n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0) {
                n += r;
            }
            in.close();
        } catch (Exception e) {
        }
        return n;
    }

    static Sound loadSound(String path) {
        try {
            Sound sound = new Sound();
            sound.player = Manager.createPlayer(GameCanvas.class.getResourceAsStream(path), "audio/midi");
            sound.player.realize();
            return sound;
        } catch (Exception e) {
            return null;
        }
    }

    // loopCount -1 loops until stopped. Silent while sound is off.
    static void playSound(Sound sound, int loopCount) {
        if (!soundEnabled || sound == null) {
            return;
        }
        try {
            Player player = sound.player;
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
        }
    }

    static void stopSound(Sound sound) {
        if (sound == null) {
            return;
        }
        try {
            sound.player.stop();
        } catch (Exception e) {
        }
    }

    static Sound releaseSound(Sound sound) {
        if (sound != null) {
            sound.player.close();
        }
        return null;
    }

    static void cleanUp() {
        System.gc();
    }

    static void setGameId(String recordStore) {
        gameId = recordStore;
    }

    // Writes GameState.save() as the store's one record.
    static void saveRecord(String recordStore) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GameState.save(new DataOutputStream(bytes));
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(recordStore, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // The record saveRecord wrote under the name of setGameId, or null when there is none.
    static DataInputStream readRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(gameId, true);
            byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            return record == null ? null : new DataInputStream(new ByteArrayInputStream(record));
        } catch (Exception e) {
            return null;
        }
    }

    static int randomInt(int n) {
        return random.nextInt(n);
    }

    static int abs(int value) {
        return value < 0 ? -value : value;
    }
}
