/*
 * Plays level 1 as one game, with the four tests run in name order and each starting from the game
 * state the previous one left. The opening message is closed in the first test so the second can
 * turn, aim and shoot. The third quits to the main menu, where the fourth starts. Keys go in
 * through the Harness helpers or straight to GameCanvas, and results are read from GameState
 * fields and the text the game has drawn.
 */
package MILE;

import static MILE.Harness.*;
import static org.junit.Assert.*;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7, 6, 8 and 19 on level 1, in the order of one game: the opening message first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void launch() {
        // Runs once for the whole class, so every test shares one launch and one level 1 that
        // opens on its stage-1 message.
        startToMainMenu("memory");
        playFirstLevel();
    }

    /** Job 7: the stage-1 message slides in with keys frozen and the clock held, pages on fire, then closes. */
    @Test
    public void t1_job07_missionMessage() {
        assertEquals("stage 1 starts at once", 1, GameState.missionState);
        assertEquals(1, GameState.messagePanelPhase);
        assertEquals(52, GameState.currentLabel);
        await("the panel fully open", () -> GameState.messagePanelOffset == 31);
        awaitDrawn(text(52));
        // The heading is kept so the check after holding right can show that keys are ignored
        // while the panel is open.
        int heading = GameState.player.heading;
        hold(RIGHT, 3);
        assertEquals("no turning while the message is open", heading, GameState.player.heading);
        // The clock still reads 0 ms here, so it is held from the start of the level until the
        // message closes.
        assertEquals("the clock is held", 0, GameState.elapsedMillis);
        closeMessage();
        assertEquals(1, GameState.missionState);
        await("the clock running", () -> GameState.elapsedMillis > 0);
    }

    /** Job 6: turn, aim (inverted by default), fire; keep the nearest target in the crosshair until it is hit and destroyed; the clock runs. */
    @Test
    public void t2_job06_play() {
        int heading = GameState.player.heading;
        int scroll = GameState.lowerBoardScrollX;
        hold(RIGHT, 4);
        assertTrue("turned right", GameState.player.heading > heading);
        assertTrue("the background scrolled", GameState.lowerBoardScrollX != scroll);
        hold(LEFT, 4);
        int aim = GameState.cameraOffsetY;
        hold(DOWN, 2);
        assertTrue("down moves the view up (aim inverted by default)", GameState.cameraOffsetY > aim);
        hold(UP, 2);
        assertTrue(GameState.cameraOffsetY <= aim);

        Entity target = null;
        // Picks the live archer with the smallest distanceSq; because of the strict <, the first
        // one met wins a tie.
        for (Entity e : GameState.archers) {
            target = e.alive == 1 && (target == null || e.distanceSq < target.distanceSq) ? e : target;
        }
        assertNotNull(target);
        boolean[] held = new boolean[5];
        int[] keys = {LEFT, RIGHT, DOWN, UP, FIRE};
        long end = System.currentTimeMillis() + 60000;
        boolean flash = false;
        boolean shot = false;
        // Steers until the target takes any damage, giving up after 60 s of wall-clock time so the
        // assertions below can fail.
        while (target.damage == 0 && System.currentTimeMillis() < end) {
            int x = target.screenX;
            // y moves screenY by two entries of the archer frame table for the target's current
            // frame.
            int y = target.screenY - GameState.archerFrames[target.frame][5] + GameState.archerFrames[target.frame][3] / 2;
            boolean seen = target.visible == 1;
            // There is a ±2 dead zone on each axis, vertical keys are used only while the target
            // is visible, and fire needs |x| < 6 and distanceSq < 6250000. For example, x = -4
            // with the target near holds LEFT and FIRE together.
            boolean[] want = {x < -2, x > 2, seen && y < -2, seen && y > 2, seen && Math.abs(x) < 6 && target.distanceSq < 6250000};
            for (int k = 0; k < 5; k++) {
                // Only changes are sent, so each keyPressed is paired with a later keyReleased and
                // a held key is not pressed twice.
                if (want[k] != held[k]) {
                    if (want[k]) {
                        GameCanvas.instance.keyPressed(keys[k]);
                    } else {
                        GameCanvas.instance.keyReleased(keys[k]);
                    }
                    held[k] = want[k];
                }
            }
            frames(1);
            // Latches to true if blinkTick was positive on any frame of the loop.
            flash |= GameState.blinkTick > 0;
            for (int[] object : GameState.shots) {
                // Latches to true once any entry of shots has 99 as its sixth value.
                shot |= object[5] == 99;
            }
        }
        // Releases all five keys so none stays down for the steps and tests that follow.
        for (int k = 0; k < 5; k++) {
            GameCanvas.instance.keyReleased(keys[k]);
        }
        assertTrue("the fire flash", flash);
        assertTrue("shots", shot);
        assertTrue("a shot hit the target in the crosshair", target.damage > 0);
        // Stands for the rest of the shots: the target one hit from destroyed.
        int destroyed = GameState.killCount;
        // With damage at maxHealth - 1, one more hit destroys the target, and six frames of fire
        // are held to land it.
        target.damage = target.maxHealth - 1;
        hold(FIRE, 6);
        assertEquals("destroyed", 0, target.alive);
        boolean wreck = false;
        for (int[] effect : GameState.effects) {
            wreck |= effect[4] == 41;
        }
        assertTrue("a wreck effect where it was", wreck);

        long seconds = GameState.elapsedSeconds;
        assertTrue(seconds > 0);
        drawn();
        frames(2);
        List<String> hud = drawn();
        int colon = hud.lastIndexOf(":");
        assertTrue("the clock is drawn", colon >= 2 && colon + 2 < hud.size());
        // The clock is read from single drawn items around the last ":", so "0","1",":","0","5"
        // gives 1 × 60 + 5 = 65 s. The check allows one extra second for a tick during the two
        // frames.
        int drawnSeconds = Integer.parseInt(hud.get(colon - 2) + hud.get(colon - 1)) * 60
                + Integer.parseInt(hud.get(colon + 1) + hud.get(colon + 2));
        assertTrue("the clock shows " + drawnSeconds + " s, the game counted " + seconds,
                drawnSeconds >= seconds && drawnSeconds <= seconds + 1);
        assertEquals("the target shot down counts as destroyed (destroy score, kill bonus)", destroyed + 1, GameState.killCount);
    }

    /** Job 8: pause with the right soft key (clock held), read the objectives, resume (clock goes on), then quit to the main menu, recording the score. */
    @Test
    public void t3_job08_pauseResumeQuit() throws Exception {
        press(SOFT_RIGHT);
        assertEquals(1, GameState.screenState);
        long held = GameState.elapsedMillis;
        awaitDrawn(text(15));
        // Waits 1.5 s so that an unchanged elapsedMillis shows the pause really stops the clock.
        Thread.sleep(1500);
        assertEquals("the clock is held", held, GameState.elapsedMillis);
        press(DOWN, FIRE);
        assertEquals(2, GameState.screenState);
        awaitDrawn(text(14));
        press(SOFT_RIGHT);
        assertEquals(1, GameState.screenState);
        press(UP, FIRE);
        assertEquals(0, GameState.screenState);
        frames(3);
        long resumed = GameState.elapsedMillis;
        // A resumed clock under held + 1000 shows that the paused time was not added on resume.
        assertTrue("the clock goes on from " + held + " ms, not " + resumed, resumed >= held && resumed < held + 1000);

        // Stands for the points scored in this game.
        GameState.totalScore = 35000;
        press(SOFT_RIGHT, DOWN, DOWN, FIRE);
        assertEquals(1, GameState.state);
        assertEquals(0, GameState.screen);
        assertEquals("PLAYER", GameState.highScoreNames[3]);
        assertEquals(35000, GameState.highScoreValues[3]);
        assertEquals(35000, GameState.bestScore);
    }

    /** Job 19: an interruption shows screen 20 in the menus and back returns; in play it opens the pause menu, from which play resumes. */
    @Test
    public void t4_job19_interruption() {
        // Moves the cursor off the first row so the return can be checked against the screen that
        // was interrupted.
        press(DOWN);
        GameCanvas.instance.hideNotify();
        await("the interruption screen", () -> GameState.screen == 20);
        awaitDrawn(text(15));
        press(SOFT_RIGHT);
        assertEquals("back to the screen that was interrupted", 0, GameState.screen);

        // Undoes the earlier DOWN so the cursor is back on the first row before the level is
        // started again.
        press(UP);
        playFirstLevel();
        closeMessage();
        frames(3);
        GameCanvas.instance.hideNotify();
        await("the pause menu", () -> GameState.screenState == 1);
        long held = GameState.elapsedMillis;
        press(FIRE);
        assertEquals("continue on the pause menu resumes play", 0, GameState.screenState);
        frames(3);
        // Play resumed from the pause menu, and the clock still stays within a second of where the
        // interruption held it.
        assertTrue(GameState.elapsedMillis < held + 1000);
    }
}
