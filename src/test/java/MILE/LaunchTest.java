package MILE;

import static MILE.Harness.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-3, in the order a user meets them on one start of the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {

    @BeforeClass
    public static void launch() {
        start("memory");
    }

    /** Job 1: the splash (logo, then title) for 22 frames, then the language menu. */
    @Test
    public void job01_splashThenLanguageMenu() {
        await("the splash", () -> GameState.state == 0);
        long splashStart = System.currentTimeMillis();
        assertNotNull("logo", GameState.logoImage);
        assertNotNull("title", GameState.titleImage);
        assertNotNull("flags", GameState.flagImage);
        await("the end of the splash", () -> GameState.state == 1);
        long splash = System.currentTimeMillis() - splashStart;
        assertTrue("the splash lasted " + splash + " ms, not about 22 frames", splash > 2500 && splash < 6000);
        assertNull("the logo is freed after the splash", GameState.logoImage);
        assertEquals(19, GameState.screen);
        assertEquals(0, GameState.languageIndex);
        awaitDrawn("SELECT");
    }

    /** Job 2: the flag cursor and its label follow up/down (clamped to the five flags); the menus then come from that language's FE.txt. */
    @Test
    public void job02_chooseLanguage() throws Exception {
        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals("clamped to the last flag", 4, GameState.languageIndex);
        drawn();
        awaitDrawn("ELEGIR");
        press(UP, UP);
        assertEquals(2, GameState.languageIndex);
        drawn();
        awaitDrawn("SELEZ.");
        press(FIRE);
        await("the sound question", () -> GameState.screen == 13);
        assertEquals("IT", LanguageSettings.language);
        assertNull("the flag strip is freed", GameState.flagImage);
        String question = line("/IT/FE.txt", "024#");
        assertEquals(question, text(24));
        drawn();
        awaitDrawn(question);
    }

    /** Job 3: the first row of the sound question turns sound on, and the title music is there to play. */
    @Test
    public void job03_soundQuestion() {
        frames(1);
        assertEquals("the cursor starts on the first answer", 0, GameState.selection);
        press(FIRE);
        await("the main menu", () -> GameState.screen == 0);
        assertTrue(GameCanvas.soundEnabled);
        assertTrue(GameState.soundOn);
        assertNotNull("sound is on, but the title music was never loaded, so nothing plays", GameState.music);
    }

    /** The text of the first line of a language file that starts with prefix, read as ISO-8859-1. */
    static String line(String file, String prefix) throws Exception {
        try (InputStream in = LaunchTest.class.getResourceAsStream(file)) {
            for (String l : new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().split("\n")) {
                if (l.startsWith(prefix)) {
                    return l.substring(prefix.length()).trim();
                }
            }
        }
        throw new AssertionError(prefix + " not in " + file);
    }
}
