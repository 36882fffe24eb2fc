package MILE;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The test harness: starts MILE.MILEENTRY in MicroEmulator's headless device (one program a JVM;
 * surefire gives every test class its own), presses keys through GameCanvas.keyPressed, waits
 * frames and polls GameState. The strings the game draws are recorded (see drawn()).
 */
final class Harness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    // The headless device's codes for the game actions, read from the canvas at start.
    static int UP, DOWN, LEFT, RIGHT, FIRE;
    private static final List<String> drawn = new ArrayList<>();
    // x, y, w, h of the regions drawn from images that have no pixels (the rules tests' pictures).
    static final List<int[]> regions = new ArrayList<>();

    /** Starts the MIDlet, like the README's run command but headless; rms is "memory" or "file". */
    static void start(String rms) {
        org.microemu.app.Headless.main(new String[] {"--rms", rms, "--resizableDevice", "128", "160",
                "--appclassloader", "system", "MILE.MILEENTRY", "--propertiesjad",
                "src/main/resources/META-INF/MANIFEST.MF"});
        await("the canvas", () -> GameCanvas.instance != null && GameCanvas.graphics != null);
        GameCanvas.graphics = new Recorder(GameCanvas.graphics);
        GameCanvas c = GameCanvas.instance;
        UP = c.getKeyCode(Canvas.UP);
        DOWN = c.getKeyCode(Canvas.DOWN);
        LEFT = c.getKeyCode(Canvas.LEFT);
        RIGHT = c.getKeyCode(Canvas.RIGHT);
        FIRE = c.getKeyCode(Canvas.FIRE);
    }

    /** Starts the program and answers the first questions: English, sound off; ends on screen 0. */
    static void startToMainMenu(String rms) {
        start(rms);
        await("the language menu", () -> GameState.state == 1 && GameState.screen == 19);
        press(FIRE);
        await("the sound question", () -> GameState.screen == 13);
        frames(1);
        // Row 1 is "off". Moved to by the selection the game reports, so a wrong start row does not
        // matter here (LaunchTest checks it).
        for (int i = 0; i < 3 && GameState.selection != 1; i++) {
            press(DOWN);
        }
        press(FIRE);
        await("the main menu", () -> GameState.screen == 0);
    }

    /** From the main menu with no game in progress: new game, default name, difficulty 1, play. */
    static void playFirstLevel() {
        press(FIRE);
        await("the play menu", () -> GameState.screen == 1);
        press(FIRE);
        await("name entry", () -> GameState.screen == 12);
        press(SOFT_LEFT);
        await("difficulty", () -> GameState.screen == 18);
        press(FIRE);
        await("briefing", () -> GameState.screen == 16);
        press(FIRE);
        await("objectives", () -> GameState.screen == 9);
        press(FIRE);
        await("play", () -> GameState.state == 2);
    }

    /** Pages through the open mission message (fire) until it closes. */
    static void closeMessage() {
        for (int i = 0; i < 10 && GameState.messagePanelPhase == 1; i++) {
            press(FIRE);
        }
        org.junit.Assert.assertEquals("the message closed", 0, GameState.messagePanelPhase);
    }

    /** Presses each key for two frames and lets one frame pass before the next, as a quick thumb. */
    static void press(int... codes) {
        for (int code : codes) {
            GameCanvas.instance.keyPressed(code);
            frames(2);
            GameCanvas.instance.keyReleased(code);
            frames(1);
        }
    }

    /** The key code of a keypad digit. */
    static int digit(int d) {
        return Canvas.KEY_NUM0 + d;
    }

    static void hold(int code, int frames) {
        GameCanvas.instance.keyPressed(code);
        frames(frames);
        GameCanvas.instance.keyReleased(code);
    }

    /** Waits until the game has run n more frames (GameState.frameCount moves once a frame). */
    static void frames(int n) {
        for (int i = 0; i < n && !GameCanvas.quitRequested; i++) {
            int f = GameState.frameCount;
            await("a frame", () -> GameState.frameCount != f || GameCanvas.quitRequested);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        await(what, condition, 15000);
    }

    static void await(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + GameState.state + ", screen " + GameState.screen
                        + ", in-game mode " + GameState.screenState + ", selection " + GameState.selection + ")");
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The strings drawn since the last call (a copy). */
    static List<String> drawn() {
        synchronized (drawn) {
            List<String> copy = new ArrayList<>(drawn);
            drawn.clear();
            return copy;
        }
    }

    /**
     * Waits until text has been drawn (after the last drawn() call). Wrapped texts are drawn line
     * by line, so the drawn strings are joined and spaces and '}' (a line break) count alike.
     */
    static void awaitDrawn(String text) {
        String wanted = text.replace('}', ' ').replaceAll(" +", " ").trim();
        StringBuilder seen = new StringBuilder();
        await("\"" + text + "\" on the screen", () -> {
            for (String s : drawn()) {
                seen.append(' ').append(s.replace('}', ' '));
            }
            return seen.toString().replaceAll(" +", " ").contains(wanted);
        }, 5000);
    }

    /** The text of record id in the text file loaded now. */
    static String text(int id) {
        return GameState.texts[GameState.findRecordIndex(id)].toString();
    }

    /** Ends the game thread without ending the MIDlet, so that a test can call GameState alone. */
    static void stopLoop() {
        GameCanvas.quitRequested = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("MILE.GameCanvas") && e.getMethodName().equals("run")) {
                    try {
                        t.join(5000);
                    } catch (InterruptedException x) {
                        throw new AssertionError(x);
                    }
                }
            }
        }
    }

    /** The "flyboyz" record decoded in the order of GameState.save, or null when there is none. */
    static Saved record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("flyboyz", true);
        byte[] bytes = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        return bytes == null ? null : new Saved(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    static final class Saved {
        final boolean sound, marketingHeld;
        final String marketing, defaultName, name;
        final int level, difficulty, total, best, initDone;
        final int[] unlocked = new int[8], scores = new int[5];
        final String[] names = new String[5];

        Saved(DataInputStream in) throws Exception {
            sound = in.readBoolean();
            marketing = string(in);
            marketingHeld = in.readBoolean();
            level = in.readInt();
            difficulty = in.readInt();
            for (int i = 0; i < 8; i++) {
                unlocked[i] = in.readInt();
            }
            total = in.readInt();
            best = in.readInt();
            defaultName = string(in);
            name = string(in);
            initDone = in.readInt();
            for (int i = 0; i < 5; i++) {
                names[i] = string(in);
            }
            for (int i = 0; i < 5; i++) {
                scores[i] = in.readInt();
            }
        }

        private static String string(DataInputStream in) throws Exception {
            StringBuilder s = new StringBuilder();
            for (int n = in.readInt(); n > 0; n--) {
                s.append(in.readChar());
            }
            return s.toString();
        }
    }

    /**
     * Draws through to the device's graphics (none in the rules tests) and keeps every string
     * drawn, and the place of every region cut from an image without pixels.
     */
    static final class Recorder extends Graphics {
        final Graphics g;

        Recorder(Graphics g) {
            this.g = g;
        }

        @Override
        public void drawString(String s, int x, int y, int anchor) {
            synchronized (drawn) {
                drawn.add(s);
            }
            if (g != null) {
                g.drawString(s, x, y, anchor);
            }
        }

        @Override
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
            if (img == null) {
                regions.add(new int[] {x, y, w, h});
            } else if (g != null) {
                g.drawRegion(img, sx, sy, w, h, t, x, y, anchor);
            }
        }

        @Override
        public void setClip(int x, int y, int w, int h) {
            if (g != null) {
                g.setClip(x, y, w, h);
            }
        }

        @Override
        public void setColor(int rgb) {
            if (g != null) {
                g.setColor(rgb);
            }
        }

        @Override
        public void setFont(Font font) {
            if (g != null) {
                g.setFont(font);
            }
        }

        @Override
        public void fillRect(int x, int y, int w, int h) {
            if (g != null) {
                g.fillRect(x, y, w, h);
            }
        }

        @Override
        public void drawRect(int x, int y, int w, int h) {
            if (g != null) {
                g.drawRect(x, y, w, h);
            }
        }

        @Override
        public void drawLine(int x1, int y1, int x2, int y2) {
            if (g != null) {
                g.drawLine(x1, y1, x2, y2);
            }
        }

        @Override
        public void drawImage(Image img, int x, int y, int anchor) {
            if (g != null) {
                g.drawImage(img, x, y, anchor);
            }
        }
    }

    /**
     * A second start of the program in a child JVM (ProgressTest): prints what the start-up load
     * read back from the record store, then the rows of the play menu, then ends.
     */
    public static void main(String[] args) {
        start(args[0]);
        await("the language menu", () -> GameState.state == 1 && GameState.screen == 19);
        System.out.println("loaded level=" + GameState.levelIndex + " unlocked=" + java.util.Arrays.toString(GameState.unlockedLevels)
                + " name=" + GameState.playerName + " difficulty=" + GameState.difficulty + " total=" + GameState.totalScore
                + " best=" + GameState.bestScore + " sound=" + GameCanvas.soundEnabled);
        System.out.println("loaded scores=" + java.util.Arrays.toString(GameState.highScoreNames)
                + java.util.Arrays.toString(GameState.highScoreValues));
        press(FIRE, FIRE);
        await("the main menu", () -> GameState.screen == 0);
        press(FIRE);
        await("the play menu", () -> GameState.screen == 1);
        frames(2);
        System.out.println("loaded playMenuRows=" + GameState.menuItemCount);
        System.exit(0);
    }
}
