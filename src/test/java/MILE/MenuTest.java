package MILE;

import static MILE.Harness.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 14, 17 and 18: the menus, each test from the main menu back to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void launch() {
        startToMainMenu("memory");
    }

    @Before
    public void onMainMenu() {
        assertEquals("each test starts on the main menu", 0, GameState.screen);
    }

    /** Job 4: the four rows of the main menu open their screens, and back returns to the row. */
    @Test
    public void job04_mainMenu() {
        awaitDrawn(text(32));
        awaitDrawn(text(9));
        int[] downs = {0, 1, 1, 3};
        int[] rowAfterBack = {0, 1, 0, 3};
        for (int row = 0; row < 4; row++) {
            for (int i = 0; i < downs[row]; i++) {
                press(DOWN);
            }
            assertEquals(row, GameState.selection);
            press(FIRE);
            assertEquals("row " + row, row + 1, GameState.screen);
            press(SOFT_RIGHT);
            assertEquals(0, GameState.screen);
            assertEquals("the cursor after coming back from row " + row, rowAfterBack[row], GameState.selection);
        }
        press(DOWN);
        assertEquals("the cursor stops at the last row", 3, GameState.selection);
        press(UP, UP, UP, UP);
        assertEquals("the cursor stops at the first row", 0, GameState.selection);
    }

    /** Job 14: the five rows and "NAME best"; the score played so far is entered on the way in; the cheat code. */
    @Test
    public void job14_localHighScores() {
        // Stands for the points of a game played: the one field play would have raised.
        GameState.totalScore = 45000;
        press(DOWN, DOWN, FIRE);
        assertEquals(3, GameState.screen);
        assertEquals(Arrays.asList("BEAGLE", "RAWLINGS", "PLAYER", "BRIGGS", "TODDMAN"), Arrays.asList(GameState.highScoreNames));
        assertArrayEquals(new int[] {60000, 50000, 45000, 40000, 30000}, GameState.highScoreValues);
        drawn();
        awaitDrawn("3 PLAYER");
        awaitDrawn("PLAYER 45000");
        assertFalse(GameState.cheatUnlocked);
        press(digit(4), digit(3), digit(3), digit(2), digit(4), digit(1), digit(2), digit(3), digit(4), digit(3),
                digit(2));
        assertTrue("the cheat code sets its flag", GameState.cheatUnlocked);
        assertEquals(3, GameState.screen);
        press(SOFT_RIGHT);
    }

    /** Job 17: sound on/off swaps the label; reset progress asks first and clears levels and name only; about shows the version. */
    @Test
    public void job17_options() throws Exception {
        press(DOWN, FIRE);
        assertEquals(2, GameState.screen);
        boolean sound = GameCanvas.soundEnabled;
        press(FIRE);
        assertEquals(!sound, GameCanvas.soundEnabled);
        assertEquals(!sound, GameState.soundOn);
        drawn();
        awaitDrawn(text(sound ? 22 : 21));
        press(FIRE);
        assertEquals(sound, GameCanvas.soundEnabled);
        drawn();
        awaitDrawn(text(sound ? 21 : 22));

        // Stands for a game in progress (levels won, a name typed, points scored).
        GameState.levelIndex = 2;
        GameState.unlockedLevels[1] = 1;
        GameState.unlockedLevels[2] = 1;
        GameState.playerName = "ACE";
        GameState.totalScore = 7000;
        GameState.bestScore = 9000;
        String[] scores = GameState.highScoreNames.clone();
        press(DOWN, FIRE);
        assertEquals(6, GameState.screen);
        press(FIRE);
        assertEquals("NO keeps everything", 2, GameState.screen);
        assertEquals(2, GameState.levelIndex);
        press(FIRE);
        assertEquals(6, GameState.screen);
        press(DOWN, FIRE);
        assertEquals(2, GameState.screen);
        assertEquals(0, GameState.levelIndex);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, GameState.unlockedLevels);
        assertEquals("PLAYER", GameState.playerName);
        assertEquals(0, GameState.totalScore);
        assertEquals("the best score stays", 9000, GameState.bestScore);
        assertArrayEquals("the high scores stay", scores, GameState.highScoreNames);
        Saved saved = record();
        assertEquals(0, saved.level);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, saved.unlocked);
        assertEquals("PLAYER", saved.name);
        assertEquals(0, saved.total);

        press(DOWN, FIRE);
        assertEquals(5, GameState.screen);
        drawn();
        String version = null;
        for (String l : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/resources/META-INF/MANIFEST.MF"))) {
            version = l.startsWith("MIDlet-Version:") ? l.substring(15).trim() : version;
        }
        awaitDrawn("VERSION " + version);
        press(SOFT_RIGHT);
        assertEquals(2, GameState.screen);
        assertEquals(2, GameState.selection);
        press(SOFT_RIGHT);
        assertEquals(0, GameState.screen);
    }

    /** Job 18: the help text pages with "n / m"; back returns to its row. */
    @Test
    public void job18_help() {
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, GameState.screen);
        frames(1);
        int pages = GameState.maxSelection + 1;
        assertTrue("the help text has more than one page", pages > 1);
        drawn();
        awaitDrawn("1 / " + pages);
        for (int i = 0; i < pages; i++) {
            press(DOWN);
        }
        assertEquals("paging stops at the last page", pages - 1, GameState.selection);
        drawn();
        awaitDrawn(pages + " / " + pages);
        press(UP);
        drawn();
        awaitDrawn((pages - 1) + " / " + pages);
        press(FIRE);
        assertEquals(0, GameState.screen);
        assertEquals(3, GameState.selection);
        press(UP, UP, UP);
    }
}
