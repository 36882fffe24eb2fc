package MILE;

import static MILE.Harness.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5, 9, 13, 20 and 21: one game from the first start to a second start, with MicroEmulator's
 * file record store in a home of its own, so that the second start (a child JVM) reads it back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
    static File home;

    @BeforeClass
    public static void launch() throws Exception {
        home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        startToMainMenu("file");
    }

    @AfterClass
    public static void removeHome() throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(home.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Job 5: new game: a name typed by multi-tap, a difficulty, the record saved, the briefing pages, the level loaded and started. */
    @Test
    public void t1_job05_newGame() throws Exception {
        press(FIRE);
        assertEquals("no game in progress: new game, level select", 2, GameState.menuItemCount);
        press(FIRE);
        assertEquals(12, GameState.screen);
        assertEquals("PLAYER", GameState.nameBuffer.toString());
        press(digit(2));
        assertEquals("the first letter replaces the default name", "A", GameState.nameBuffer.toString());
        Thread.sleep(2100);
        press(digit(2), digit(2), digit(2), digit(3), digit(3));
        assertEquals("ACE", GameState.nameBuffer.toString());
        press(SOFT_LEFT);
        assertEquals(18, GameState.screen);
        assertEquals("ACE", GameState.playerName);
        press(DOWN, DOWN, FIRE);
        assertEquals(16, GameState.screen);
        assertEquals(3, GameState.difficulty);
        Saved saved = record();
        assertEquals(0, saved.level);
        assertEquals(3, saved.difficulty);
        assertEquals("ACE", saved.name);
        awaitDrawn(text(35));
        frames(1);
        int pages = GameState.maxSelection + 1;
        awaitDrawn("1 / " + pages);
        press(FIRE);
        assertEquals(9, GameState.screen);
        awaitDrawn(text(51));
        press(FIRE);
        await("play", () -> GameState.state == 2);
        assertEquals("the loading bar reached its end", 100, GameState.loadProgress);
        assertEquals(0, GameState.levelIndex);
        assertEquals(text(52), LaunchTest.line("/EN/M1.txt", "052#"));
        await("the first message", () -> GameState.missionState == 1);
    }

    /** Job 9: a won mission: screens 14 and 15, then the next level unlocked, saved and briefed. */
    @Test
    public void t2_job09_winLevel() throws Exception {
        // Stands for the mission won while its first message is shown.
        GameState.missionState = 10;
        closeMessage();
        await("the mission result", () -> GameState.state == 1 && GameState.screen == 14);
        awaitDrawn(text(49));
        awaitDrawn("ACE");
        Thread.sleep(1000);
        press(FIRE);
        assertEquals(15, GameState.screen);
        assertEquals(2000, GameState.healthScore);
        assertEquals(GameState.stageScore, GameState.totalScore);
        awaitDrawn(text(48));
        awaitDrawn("" + GameState.totalScore);
        press(FIRE);
        assertEquals(16, GameState.screen);
        assertEquals(1, GameState.levelIndex);
        assertEquals(1, GameState.unlockedLevels[1]);
        awaitDrawn(text(36));
        Saved saved = record();
        assertEquals(1, saved.level);
        assertEquals(1, saved.unlocked[1]);
        assertEquals(GameState.totalScore, saved.total);
    }

    /** Job 13: level select opens on the current level; a locked level says so and refuses; an unlocked one opens its briefing. */
    @Test
    public void t3_job13_levelSelect() {
        press(SOFT_RIGHT);
        assertEquals(1, GameState.screen);
        assertEquals("continue, new game, level select", 3, GameState.menuItemCount);
        press(DOWN, DOWN, FIRE);
        assertEquals(8, GameState.screen);
        assertEquals(1, GameState.selection);
        press(DOWN);
        assertEquals(2, GameState.selection);
        drawn();
        awaitDrawn(text(34));
        press(FIRE);
        assertEquals("locked", 8, GameState.screen);
        press(UP);
        press(FIRE);
        assertEquals(16, GameState.screen);
        assertEquals(1, GameState.levelIndex);
        press(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(0, GameState.screen);
    }

    /** Job 20: quit asks first; YES saves the record (with the sound now on), stops the game and ends the MIDlet. */
    @Test
    public void t4_job20_quit() throws Exception {
        press(DOWN, FIRE, FIRE, SOFT_RIGHT);
        assertTrue(GameCanvas.soundEnabled);
        assertFalse("sound is stored only at the next save", record().sound);
        press(SOFT_RIGHT);
        assertEquals(11, GameState.screen);
        press(FIRE);
        assertEquals("NO", 0, GameState.screen);
        press(SOFT_RIGHT, DOWN, FIRE);
        await("the quit", () -> GameCanvas.quitRequested && GameCanvas.destroyRequested);
        await("the MIDlet ended", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != MILEENTRY.instance);
        int frame = GameState.frameCount;
        Thread.sleep(500);
        assertEquals("the game thread stopped", frame, GameState.frameCount);
        Saved saved = record();
        assertTrue(saved.sound);
        assertEquals(1, saved.level);
        assertEquals("ACE", saved.name);
    }

    /** Job 21: a second start of the program reads the game back: levels, name, difficulty, scores, "continue". */
    @Test
    public void t5_job21_restart() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home.getAbsolutePath(), "-cp", System.getProperty("java.class.path"), "MILE.Harness", "file")
                .redirectErrorStream(true).start();
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                if (l.startsWith("loaded ")) {
                    out.add(l.substring(7));
                }
            }
            assertTrue("the second start ended", p.waitFor(60, TimeUnit.SECONDS));
        } finally {
            p.destroyForcibly();
        }
        assertEquals(out.toString(), 3, out.size());
        assertEquals("level=1 unlocked=[1, 1, 0, 0, 0, 0, 0, 0] name=ACE difficulty=3 total=" + GameState.totalScore + " best="
                + GameState.bestScore + " sound=true", out.get(0));
        assertEquals("scores=[BEAGLE, RAWLINGS, BRIGGS, TODDMAN, DEWITT][60000, 50000, 40000, 30000, 10000]", out.get(1));
        assertEquals("\"continue\" is offered", "playMenuRows=3", out.get(2));
    }
}
