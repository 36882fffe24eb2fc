package MILE;

import static MILE.Harness.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 10, 11 and 12: losing a level, finishing the last one, and a game in progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    @BeforeClass
    public static void launch() {
        startToMainMenu("memory");
    }

    @Before
    public void onMainMenu() {
        assertEquals("each test starts on the main menu", 0, GameState.screen);
    }

    /** Job 10: shot down: the failure text, screens 14 (1 s guard) and 15, then the upload prompt; nothing unlocked. */
    @Test
    public void t1_job10_loseLevel() throws Exception {
        playFirstLevel();
        closeMessage();
        // Stands for the player's plane shot down.
        GameState.player.alive = 0;
        // A mission message that opened meanwhile (an alert) is closed first.
        for (int i = 0; i < 5 && GameState.missionState != 11; i++) {
            frames(2);
            if (GameState.messagePanelPhase == 1 && GameState.missionState != 11) {
                closeMessage();
            }
        }
        await("the failure message", () -> GameState.missionState == 11 && GameState.messagePanelPhase == 1);
        assertEquals(54, GameState.currentLabel);
        await("the panel fully open", () -> GameState.messagePanelOffset == 31);
        awaitDrawn(text(54));
        closeMessage();
        await("the mission result", () -> GameState.state == 1 && GameState.screen == 14);
        press(FIRE);
        assertEquals("confirm is ignored for a second", 14, GameState.screen);
        Thread.sleep(1000);
        press(FIRE);
        assertEquals(15, GameState.screen);
        press(FIRE);
        assertEquals("the upload prompt", 21, GameState.screen);
        assertEquals(0, GameState.scoreUploadStep);
        assertEquals(0, GameState.levelIndex);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, GameState.unlockedLevels);
        Saved saved = record();
        assertEquals(0, saved.level);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, saved.unlocked);
        press(SOFT_RIGHT);
        assertEquals(0, GameState.screen);
    }

    /** Job 11: winning level 8 ends on the upload prompt, saves level 0, and the play menu drops "continue". */
    @Test
    public void t2_job11_finishLastLevel() throws Exception {
        // Stands for levels 1-7 won in earlier games: the game in progress is level 8.
        GameState.levelIndex = 7;
        press(FIRE);
        assertEquals(3, GameState.menuItemCount);
        press(FIRE);
        assertEquals("continue opens the briefing of level 8", 16, GameState.screen);
        press(FIRE, FIRE);
        await("level 8", () -> GameState.state == 2 && GameState.messagePanelPhase == 1);
        assertEquals(119, GameState.currentLabel);
        // Stands for the mission won while its message is shown.
        GameState.missionState = 10;
        closeMessage();
        await("the mission result", () -> GameState.state == 1 && GameState.screen == 14);
        Thread.sleep(1000);
        press(FIRE, FIRE);
        assertEquals(21, GameState.screen);
        assertEquals(0, GameState.levelIndex);
        assertEquals(0, record().level);
        press(SOFT_RIGHT, FIRE);
        assertEquals(1, GameState.screen);
        assertEquals("no \"continue\" row", 2, GameState.menuItemCount);
        press(SOFT_RIGHT);
    }

    /** Job 12: "continue" opens the briefing of the stored level; "new game" asks first: NO returns, YES opens name entry. */
    @Test
    public void t3_job12_continueAndStartOver() {
        // Stands for a game in progress at level 4.
        GameState.levelIndex = 3;
        press(FIRE);
        awaitDrawn(text(7));
        press(FIRE);
        assertEquals(16, GameState.screen);
        assertEquals(3, GameState.levelIndex);
        awaitDrawn(text(35 + 3));
        press(SOFT_RIGHT);
        assertEquals(1, GameState.screen);
        press(DOWN, FIRE);
        assertEquals(10, GameState.screen);
        awaitDrawn(text(23));
        press(FIRE);
        assertEquals("NO", 1, GameState.screen);
        assertEquals(1, GameState.selection);
        press(FIRE, SOFT_RIGHT);
        assertEquals("back", 1, GameState.screen);
        press(FIRE, DOWN, FIRE);
        assertEquals("YES", 12, GameState.screen);
        assertEquals("PLAYER", GameState.nameBuffer.toString());
        assertEquals(3, GameState.levelIndex);
    }
}
