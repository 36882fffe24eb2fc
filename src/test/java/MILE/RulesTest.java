/*
 * The tests share one process-wide set of GameState and GameCanvas statics. Each test writes the
 * fields a routine reads, calls that routine directly, and asserts on the fields it leaves behind.
 * The order of those writes matters, because the game thread is stopped before any test runs and
 * nothing else advances the state. Test data such as /MILE/texts.txt, /TPAGE.txt and the
 * per-language text files come from the class path. Values a test replaces, such as the random
 * source and the request flags, are put back in finally blocks, so an exception cannot carry them
 * into the next test.
 */
package MILE;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called in GameState directly: the text and TPAGE parsers, name
 * entry, the hit tests, the record, the score reply, the unlock guard and reset, and the clock
 * across a pause and an interruption. The program is started (device, fonts, canvas) and its game
 * thread then stopped, so that each test alone drives GameState.
 */
public class RulesTest {

    @BeforeClass
    public static void launch() {
        Harness.startToMainMenu("memory");
        // Without this stop, a frame of the game loop could change the screen or a key field
        // between a test's writes and its asserts.
        Harness.stopLoop();
    }

    /**
     * Both key fields are cleared before every test, so bits such as the 0x40 or 0x10 set by an
     * earlier test cannot reach the next one.
     */
    @Before
    public void noKeys() {
        GameCanvas.keyState = 0;
        GameCanvas.keysHeld = 0;
    }

    /** Lines "NNN#text": ids, lines sharing an id read by offset, bytes as ISO-8859-1, CR dropped, a missing id gives line 0. */
    @Test
    public void textFileParser() {
        GameState.loadRecordFile("/MILE/texts.txt");
        assertEquals(4, GameState.textCount);
        assertEquals("ZERO", Harness.text(0));
        assertEquals("ONE", Harness.text(1));
        // findRecordIndex gives the index of the first line of an id, so a continuation line of
        // that id sits at the next index.
        assertEquals("ONE, SECOND LINE", GameState.texts[GameState.findRecordIndex(1) + 1].toString());
        // Each of these two letters is one byte in ISO-8859-1, so this line only matches if the
        // file's bytes are read in that charset.
        assertEquals("\u00c4PFEL \u00dcBER", Harness.text(42));
        assertEquals("LAST", Harness.text(123));
        // No line in the file has id 77, so the lookup falls back to the first line.
        assertEquals("ZERO", Harness.text(77));
    }

    /** Every id the screens look up is in each language's FE.txt and M1..M8.txt, with its continuation lines. */
    @Test
    public void languageFilesHoldTheIdsTheScreensUse() {
        // These ids are checked in every FE.txt, and the ids in level and missions[n] in every M
        // file. missions[n] belongs to file M(n + 1), so index 0 is for M1.txt.
        int[] menus = {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 30, 31, 32, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 56, 57, 65, 66, 74, 75, 82, 83, 84, 85, 86, 87, 88, 89, 90,
            91, 97, 98, 99, 100, 101, 110, 111, 117, 118, 126, 127, 128, 129, 130, 131, 132, 133, 134, 136};
        int[] level = {0, 6, 12, 14, 15, 20, 28, 29, 30, 126};
        int[][] missions = {{51, 52, 53, 54, 55}, {57, 58, 59, 60, 61, 62, 63, 64}, {66, 67, 68, 69, 70, 71, 72, 73},
            {75, 76, 77, 78, 79, 80, 81}, {91, 92, 93, 94, 95, 96}, {101, 102, 103, 104, 105}, {111, 112, 113, 114, 115, 116},
            {118, 119, 120, 121, 122, 123, 124, 125}};
        // Five languages, each with FE.txt and eight M files, give 45 loads. Each load replaces
        // the table that the previous asserts read.
        for (String language : new String[] {"EN", "FR", "IT", "GE", "SP"}) {
            String file = "/" + language + "/FE.txt";
            GameState.loadRecordFile(file);
            for (int id : menus) {
                // The number of consecutive lines expected per id: for example, id 38 needs 2, id
                // 24 needs 3, id 99 needs 4 and id 50 needs 1.
                int lines = id == 1 || (id >= 35 && id <= 42) ? 2 : id == 24 ? 3 : id == 99 ? 4 : 1;
                assertLines(file, id, lines);
            }
            for (int n = 0; n < 8; n++) {
                file = "/" + language + "/M" + (n + 1) + ".txt";
                GameState.loadRecordFile(file);
                for (int id : level) {
                    assertLines(file, id, 1);
                }
                for (int id : missions[n]) {
                    assertLines(file, id, 1);
                }
            }
        }
    }

    /**
     * The check passes when `lines` entries from the first index of the id all carry that id and
     * hold non-empty text.
     */
    private static void assertLines(String file, int id, int lines) {
        int at = GameState.findRecordIndex(id);
        for (int i = 0; i < lines; i++) {
            // For every id except 0, an index of 0 counts as not found.
            assertTrue(file + " has no line " + i + " of id " + id, (id == 0 || at != 0) && GameState.textIds[at + i] == id
                    && GameState.texts[at + i] != null && GameState.texts[at + i].length() > 0);
        }
    }

    /** loadFrameTables reads /TPAGE.txt into the 14 frame tables exactly as the file says (rows of numbers, ';' between tables). */
    @Test
    public void tpageParser() throws Exception {
        Object[] tables = loadTables();
        String file;
        try (InputStream in = RulesTest.class.getResourceAsStream("/TPAGE.txt")) {
            // The "\\A" delimiter makes the first token the whole stream, so the file is read as
            // one string.
            file = new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
        // Parts are matched to tables by position, so the file's table order must follow the array
        // that loadTables returns.
        String[] parts = file.split(";");
        assertTrue("at most 14 tables", parts.length <= 14);
        Pattern row = Pattern.compile("\\{([^}]*)\\}");
        for (int t = 0; t < parts.length; t++) {
            Matcher m = row.matcher(parts[t]);
            // Each {...} group is one row. For example, in the part "{1,2}{3,4}" the value at row
            // 1, column 0 must be 3. Only the rows and columns the file lists are compared.
            for (int r = 0; m.find(); r++) {
                String[] values = m.group(1).split(",");
                // Reflection reads rows of int, short and byte tables alike, and Array.getInt
                // widens short and byte values for the compare.
                Object rowArray = Array.get(tables[t], r);
                for (int c = 0; c < values.length; c++) {
                    assertEquals("table " + t + " row " + r + " column " + c, Integer.parseInt(values[c].trim()),
                            Array.getInt(rowArray, c));
                }
            }
        }
    }

    /** The tables of startLevel, filled from /TPAGE.txt. */
    private static Object[] loadTables() {
        // Fresh arrays of the table sizes are created before each load, so values left by an
        // earlier load or test cannot pass for parsed ones.
        GameState.archerFrames = new int[16][6];
        GameState.ballFrames = new short[16][6];
        GameState.ballTurnFrames = new short[16][6];
        GameState.balloonFrames = new byte[16][6];
        GameState.ballBadgeFrames = new byte[16][4];
        GameState.sceneryFrames = new byte[16][6];
        GameState.dartTargetFrames = new int[16][6];
        GameState.effectFrames = new short[24][6];
        GameState.explosionFrames = new byte[21][6];
        GameState.dartTargetOverlayFrames = new byte[16][4];
        GameState.ballOverlayFrames = new byte[6][6];
        GameState.cueOffsets = new byte[8][2];
        GameState.cueFrames = new byte[8][4];
        GameState.unusedFrames = new short[7][6];
        GameState.loadFrameTables("/TPAGE.txt");
        return new Object[] {GameState.archerFrames, GameState.ballFrames, GameState.ballTurnFrames, GameState.balloonFrames,
            GameState.ballBadgeFrames, GameState.sceneryFrames, GameState.dartTargetFrames, GameState.effectFrames, GameState.explosionFrames,
            GameState.dartTargetOverlayFrames, GameState.ballOverlayFrames, GameState.cueOffsets, GameState.cueFrames, GameState.unusedFrames};
    }

    /** Multi-tap: the first letter replaces the default, a key again within 2 s cycles, later or after a delete it starts a letter; 0 space; delete; at most 7; left soft accepts. */
    @Test
    public void nameEntry() {
        // This sets up the name screen's opening state: the default name with clearName set, so
        // the next letter replaces it.
        GameState.nameBuffer.setLength(0);
        GameState.nameBuffer.append("PLAYER");
        GameState.clearName = true;
        // key 2 pressed just before the screen opened
        GameState.lastKey = 1;
        GameState.lastKeyTime = System.currentTimeMillis();
        // The asserts below show that bits 0x2000 cycle A, B, C and wrap, 0x4000 starts D, and
        // 0x40 deletes.
        key(0x2000);
        assertEquals("the first letter replaces the default, whatever key came before", "A", name());
        GameState.nameBuffer.setLength(0);
        GameState.nameBuffer.append("PLAYER");
        GameState.clearName = true;
        key(0x40);
        assertEquals("delete wipes the whole default name", "", name());
        key(0x2000);
        assertEquals("A", name());
        key(0x2000);
        key(0x2000);
        assertEquals("C", name());
        key(0x2000);
        assertEquals("the letters of a key wrap", "A", name());
        key(0x4000);
        assertEquals("AD", name());
        // Moving the last press back 2100 ms puts it outside the 2 s window, so the same key adds
        // a letter instead of cycling the last one.
        GameState.lastKeyTime -= 2100;
        key(0x4000);
        assertEquals("after 2 s the same key starts a letter", "ADD", name());
        key(0x800000);
        key(0x200000);
        key(0x400000);
        key(0x1000);
        key(0x1000);
        assertEquals("ADD ,", name());
        key(0x40);
        key(0x100);
        assertEquals("ADD", name());
        key(0x1000);
        assertEquals("after a delete the same key starts a letter", "ADD.", name());
        // After the delete the buffer is "ADD". Six letter keys would make 9 letters, but only 7
        // are kept, so the first four (G, J, M and one more) fit and the last two are dropped.
        key(0x40);
        key(0x8000);
        key(0x10000);
        key(0x20000);
        key(0x40000);
        key(0x80000);
        key(0x100000);
        assertEquals("at most 7 letters", 7, name().length());
        assertEquals("ADDGJM", name().substring(0, 6));
        // With difficulty 2, the difficulty screen opens on row 1, one below the stored value.
        GameState.difficulty = 2;
        key(0x20);
        assertEquals(18, GameState.screen);
        assertEquals(name(), GameState.playerName);
        assertEquals("the difficulty row last chosen", 1, GameState.selection);
    }

    /**
     * Each call replaces the whole key state with the given bits and runs the handler once.
     */
    private static void key(int bits) {
        GameCanvas.keyState = bits;
        GameState.handleNameEntryKeys();
    }

    private static String name() {
        return GameState.nameBuffer.toString();
    }

    /**
     * Draw and Hit share the (x, y, frame) shape, so each kind's draw routine and hit routine can
     * be paired by index in the arrays below.
     */
    interface Draw {
        void at(int x, int y, int frame);
    }

    interface Hit {
        boolean at(int x, int y, int frame);
    }

    /** A shot (the crosshair at 64,80) hits each kind of target where its frame is drawn, and only there; distant dots are hit by chance. */
    @Test
    public void hitTests() {
        loadTables();
        // One Picture stands for every sprite image. The boxes it draws are read back from
        // Harness.regions as x, y, width and height, as the distance math below uses them.
        GameState.archerImage = GameState.ballAndBaseImage = GameState.balloonSprite = new Picture();
        GameState.activeEntityImage = GameState.dartTargetImage = GameState.shadowImage = new Picture();
        // The horizon above every position tried, so no sprite is pushed down to it.
        GameState.groundY = -1000;
        String[] kinds = {"archer", "unit", "unit (turning)", "balloon", "plane", "dart target"};
        Draw[] draws = {GameState::drawArcherFrame, (x, y, f) -> GameState.drawFrame(x, y, 0, f, 0, 0, 1),
            (x, y, f) -> GameState.drawFrame(x, y, 0, f, 0, 1, 1), (x, y, f) -> GameState.drawBalloon(x, y, 0, f),
            (x, y, f) -> GameState.drawActiveEntity(x, y, 0, f), GameState::drawDartTarget};
        Hit[] hits = {GameState::hitTestArcher, (x, y, f) -> GameState.hitTestBall(x, y, f, 0),
            (x, y, f) -> GameState.hitTestBall(x, y, f, 1), GameState::hitTestBalloon, GameState::hitTestActiveEntity,
            GameState::hitTestDartTarget};
        for (int k = 0; k < kinds.length; k++) {
            for (int frame = 0; frame < 14; frame++) {
                Harness.regions.clear();
                draws[k].at(0, 0, frame);
                // The dart target's first two drawn regions count as its shape; every other kind
                // uses only its first region.
                List<int[]> boxes = new ArrayList<>(Harness.regions.subList(0, k == 5 ? 2 : 1));
                // Every offset from -40 to 40 on both axes is tried: 81 × 81 = 6561 positions per
                // frame and kind.
                for (int x = -40; x <= 40; x++) {
                    for (int y = -40; y <= 40; y++) {
                        int outside = Integer.MAX_VALUE;
                        for (int[] b : boxes) {
                            // dx is how far column 64 lies outside the box's span, and it is 0 or
                            // less when inside. For example, a box at x 60, width 8 and offset 0
                            // spans 60..67, giving dx = max(-4, -3) = -3. At offset 10 it spans
                            // 70..77, giving dx = max(6, -13) = 6.
                            int dx = Math.max(b[0] + x - 64, 64 - (b[0] + x + b[2] - 1));
                            int dy = Math.max(b[1] + y - 80, 80 - (b[1] + y + b[3] - 1));
                            // Each box's distance is the larger of dx and dy, and the nearest box
                            // decides, so `outside` ≤ 0 means the crosshair pixel is inside some
                            // drawn box.
                            outside = Math.min(outside, Math.max(dx, dy));
                        }
                        boolean hit = hits[k].at(x, y, frame);
                        String where = kinds[k] + " frame " + frame + " at " + x + "," + y;
                        assertTrue(where + ": drawn under the crosshair but missed", outside > 0 || hit);
                        // Inside a box a hit is required, and two or more pixels away it is
                        // forbidden. Exactly one pixel outside the edge may go either way.
                        assertTrue(where + ": drawn away from the crosshair but hit", outside < 2 || !hit);
                    }
                }
            }
        }
        int dotHits = 0;
        for (int i = 0; i < 400; i++) {
            // Frame 15 is tried 400 times at the same spot. The accepted band of 101 to 299 hits
            // leaves room for a random outcome while rejecting one that always or never hits.
            dotHits += GameState.hitTestArcher(0, 0, 15) ? 1 : 0;
        }
        assertTrue(dotHits + " of 400", dotHits > 100 && dotHits < 300);
    }

    /** Enemy fire within 3 s of the player's last turn rolls in its widest range (tier 6), not that of under 9 s (tier 2). */
    @Test
    public void enemyFireJustAfterATurn() {
        GameState.player = new Entity();
        GameState.balloonEntities = new Entity[] {new Entity()};
        GameState.balloonEntities[0].distanceSq = 500000;
        // A value of 0 stands for a turn made in this very frame, well inside the 3 s window.
        GameState.framesSinceTurn = 0;
        Random saved = GameState.random;
        // Distance tier 3: the roll 1 + 33 % n is 34 for n = 21 + 36 (a miss), 1 for n = 21 + 12 (a hit).
        GameState.random = new Random() {
            public int nextInt() {
                return 33;
            }
        };
        try {
            GameState.tryFire(0, 4);
        } finally {
            // The fixed source is put back even if tryFire throws, since later code reading
            // GameState.random would otherwise always get 33.
            GameState.random = saved;
        }
        assertEquals(0, GameState.player.damage);
    }

    /** An entity heading out over an edge of the world (24576 x 20480) stays inside it, so computeDirection from there gives a table entry. */
    @Test(timeout = 10000)
    public void entitiesStayInsideTheWorld() {
        // Positions are stored as fixed point shifted left by 14 bits. For example, 24576 << 14 =
        // 402653184, which is still below the int limit of 2147483647.
        GameState.mapWidth = 24576;
        GameState.mapHeight = 20480;
        // The starts lie near the far z edge, near the far x edge and near the origin, each with
        // its own first setVelocity argument.
        int[][] starts = {{12288, 20000, 0}, {24000, 10240, 128}, {100, 100, 320}};
        for (int[] start : starts) {
            GameState.player = new Entity();
            GameState.player.setPosition(start[0] << 14, 0, start[1] << 14);
            GameState.player.setVelocity(start[2], 20, 0);
            // 3000 moves carry the entity far past the edge it heads for. The 10 s timeout fails
            // the test if moving never returns.
            for (int i = 0; i < 3000; i++) {
                GameState.player.move();
            }
            String where = Arrays.toString(start) + " ended at " + (GameState.player.x >> 14) + "," + (GameState.player.z >> 14);
            // x must stay non-negative and its whole part may reach, but not pass, 24576.
            assertTrue(where, GameState.player.x >= 0 && GameState.player.x >> 14 <= 24576);
            assertTrue(where, GameState.player.z >= 0 && GameState.player.z >> 14 <= 20480);
            // The world centre, in the same 14-bit fixed point, goes to computeDirection, and the
            // result must equal one of directionTable's bytes.
            byte direction = GameState.computeDirection(12288 << 14, 10240 << 14);
            boolean inTable = false;
            for (byte entry : GameState.directionTable) {
                inTable |= entry == direction;
            }
            assertTrue(where + ": direction " + direction, inTable);
        }
    }

    /** GameState.save and load keep every field of the record, names and texts beyond ASCII included. */
    @Test
    public void saveLoadRoundTrip() throws Exception {
        // The names include non-ASCII, punctuation and an empty string, and the scores include -1
        // and 0, so each of these must survive the encoding.
        String[] names = {"TOP GUN", "\u00c4CE", "PLAYER", ".,", ""};
        int[] scores = {91000, 80000, 45000, -1, 0};
        GameCanvas.soundEnabled = true;
        GameState.marketingMessage = "NEUE FL\u00dcGE";
        GameState.hasMarketingMessage = true;
        GameState.levelIndex = 5;
        GameState.difficulty = 3;
        int[] unlocked = {1, 1, 1, 1, 1, 1, 0, 0};
        System.arraycopy(unlocked, 0, GameState.unlockedLevels, 0, 8);
        GameState.totalScore = 12345;
        GameState.bestScore = 54321;
        GameState.defaultName = "ACE";
        GameState.playerName = "ACE";
        GameState.loadStep = 1;
        System.arraycopy(names, 0, GameState.highScoreNames, 0, 5);
        System.arraycopy(scores, 0, GameState.highScoreValues, 0, 5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameState.save(new DataOutputStream(bytes));

        // Every saved field is overwritten with a different value before loading, so each assert
        // below can only pass if load itself restored that field.
        GameState.resetSettings();
        GameCanvas.soundEnabled = false;
        GameState.marketingMessage = "";
        GameState.hasMarketingMessage = false;
        GameState.difficulty = 1;
        GameState.bestScore = 0;
        GameState.loadStep = 0;
        Arrays.fill(GameState.highScoreNames, "X");
        Arrays.fill(GameState.highScoreValues, 7);
        GameState.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertTrue(GameCanvas.soundEnabled);
        assertEquals("NEUE FL\u00dcGE", GameState.marketingMessage);
        assertTrue(GameState.hasMarketingMessage);
        assertEquals(5, GameState.levelIndex);
        assertEquals(3, GameState.difficulty);
        assertArrayEquals(unlocked, GameState.unlockedLevels);
        assertEquals(12345, GameState.totalScore);
        assertEquals(54321, GameState.bestScore);
        assertEquals("ACE", GameState.defaultName);
        assertEquals("ACE", GameState.playerName);
        assertEquals(1, GameState.loadStep);
        assertArrayEquals(names, GameState.highScoreNames);
        assertArrayEquals(scores, GameState.highScoreValues);
    }

    /** The screen-21 reply parser: a full reply (entries, position and marketing in any order, \\u escapes) fills the table. */
    @Test
    public void scoreReplyParser() {
        GameState.loadRecordFile("/EN/FE.txt");
        String full = "  SUCCESFULL RESPONSE\nTOP GUN 91000}\n\\u00c4CE 80000}\nPLAYER 45000}\n- -1}\n- -1}\n"
                + "{marketing}new planes}\n{position}3}\n";
        reply(3, full);
        assertEquals(3, GameState.scoreUploadStep);
        assertFalse(GameState.highScoreRequest.running);
        assertEquals(Arrays.asList("TOP GUN", "\u00c4CE", "PLAYER", "-", "-"), Arrays.asList(GameState.highScoreNames));
        assertArrayEquals(new int[] {91000, 80000, 45000, -1, -1}, GameState.highScoreValues);
        assertEquals("3", GameState.positionText);
        // The marketing text is upper-cased, "new planes" becoming "NEW PLANES", and it also
        // replaces text id 136.
        assertEquals("NEW PLANES", GameState.marketingMessage);
        assertTrue(GameState.hasMarketingMessage);
        assertEquals("NEW PLANES", Harness.text(136));

        // Here position comes before marketing, and "hey" has 3 characters, below the 5 needed.
        reply(3, "SUCCESFULL RESPONSE\nA 1}\nB 2}\nC 3}\nD 4}\nE 5}\n{position}5}\n{marketing}hey}\n");
        assertEquals(3, GameState.scoreUploadStep);
        assertFalse("no marketing screen for a text under 5 characters", GameState.hasMarketingMessage);
    }

    /** A reply without the marker, an empty one, a failed request, 400 frames of waiting and a short reply (3 entries) or one without its position or marketing show page 2; the local table stays. */
    @Test
    public void failedScoreReplies() {
        GameState.loadRecordFile("/EN/FE.txt");
        Object[][] cases = {{3, "Internal error"}, {3, ""}, {4, null}, {2, null},
            {3, "SUCCESFULL RESPONSE\nACE 5000}\nBUZZ 4000}\nRED 3000}\n{position}1}\n{marketing}more planes}\n"},
            {3, "SUCCESFULL RESPONSE\nA 1}\nB 2}\nC 3}\nD 4}\nE 5}\n{marketing}more planes}\n"},
            {3, "SUCCESFULL RESPONSE\nA 1}\nB 2}\nC 3}\nD 4}\nE 5}\n{position}5}\n"}};
        for (Object[] c : cases) {
            // Starting each case at 399 lets the still-busy status 2 case reach the 400-frame
            // limit within the single frame that reply runs.
            GameState.requestTimer = 399;
            reply((Integer) c[0], (String) c[1]);
            String what = "status " + c[0] + ", reply \"" + c[1] + "\"";
            assertEquals("page 2 after " + what, 2, GameState.scoreUploadStep);
            assertFalse(GameState.highScoreRequest.running);
            assertEquals("the local table after " + what, Arrays.asList("BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"),
                    Arrays.asList(GameState.highScoreNames));
        }
    }

    /** One frame of screen 21 waiting for a reply (status 3 with body, 4 failed, 2 still busy), the local table reset first. */
    private static void reply(int status, String body) {
        GameState.state = 1;
        GameState.screen = 21;
        // The local table is reset first, so the assert after a failed reply can tell whether the
        // parser wrote into it.
        String[] names = {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
        System.arraycopy(names, 0, GameState.highScoreNames, 0, 5);
        // The status and body are static fields of ScoreRequest, so they are the values
        // updateOnlineScores sees for the request built next.
        ScoreRequest.status = status;
        ScoreRequest.response = body;
        GameState.highScoreRequest = new ScoreRequest("http://highscores.example:8080/fb/HS");
        // Step 1 is the waiting page. The asserts then expect 3 after a good reply and 2 after a
        // failure.
        GameState.scoreUploadStep = 1;
        GameCanvas.keyState = 0;
        try {
            GameState.updateOnlineScores();
        } finally {
            // Clearing running and the timer in finally keeps one case's request state out of the
            // next case, even when the update throws.
            GameState.highScoreRequest.running = false;
            GameState.requestTimer = 0;
        }
    }

    /** Screen 15 ignores confirm for 1 s after the level; reset clears the progress only (difficulty, sound, best, marketing stay). */
    @Test
    public void unlockGuardAndReset() {
        GameState.loadRecordFile("/EN/FE.txt");
        GameState.state = 1;
        GameState.screen = 15;
        GameState.missionState = 10;
        GameState.levelIndex = 2;
        // A guard start of now keeps the 0x10 confirm inside the 1 s window, so screen and level
        // stay. Moving it back 1100 ms lets the second confirm through.
        GameState.inputGuardStartTime = System.currentTimeMillis();
        GameCanvas.keyState = 0x10;
        GameState.updateStatsScreen();
        assertEquals(15, GameState.screen);
        assertEquals(2, GameState.levelIndex);
        GameState.inputGuardStartTime = System.currentTimeMillis() - 1100;
        GameCanvas.keyState = 0x10;
        GameState.updateStatsScreen();
        assertEquals(16, GameState.screen);
        // The confirm moves from level 2 to level 3 and marks index 3 unlocked.
        assertEquals(3, GameState.levelIndex);
        assertEquals(1, GameState.unlockedLevels[3]);

        // These fields get values unlike their defaults first, so the asserts can tell what
        // resetSettings clears from what it keeps.
        GameState.difficulty = 3;
        GameCanvas.soundEnabled = true;
        GameState.bestScore = 8000;
        GameState.marketingMessage = "MORE PLANES";
        GameState.playerName = GameState.defaultName = "ACE";
        GameState.totalScore = 8000;
        GameState.resetSettings();
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, GameState.unlockedLevels);
        assertEquals(0, GameState.levelIndex);
        assertEquals(0, GameState.totalScore);
        assertEquals("PLAYER", GameState.playerName);
        assertEquals("PLAYER", GameState.defaultName);
        assertEquals(3, GameState.difficulty);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(8000, GameState.bestScore);
        assertEquals("MORE PLANES", GameState.marketingMessage);
    }

    /** The clock stops at a pause and an interruption of that pause does not add the paused time; continue runs it from there. */
    @Test
    public void clockAcrossPauseAndInterruption() throws Exception {
        GameState.loadRecordFile("/EN/M1.txt");
        GameState.player = new Entity();
        GameState.state = 2;
        GameState.screen = 9;
        GameState.screenState = 0;
        GameState.messagePanelPhase = 0;
        GameState.pauseRecorded = 0;
        // Reset, then start, gives a clock counting from zero. updatePanelOrClock is what copies
        // the running time into elapsedMillis.
        GameState.resetTimer();
        GameState.startTimer();
        Thread.sleep(300);
        GameState.updatePanelOrClock();
        // In play, bits 0x40 open the pause, which is screenState 1.
        GameCanvas.keyState = 0x40;
        GameState.handlePlayerInput();
        assertEquals("paused", 1, GameState.screenState);
        long held = GameState.elapsedMillis;
        assertTrue(held >= 300);
        Thread.sleep(600);
        // An interruption of 600 ms during the pause may add under 100 ms, a margin for
        // scheduling, rather than the 600 ms slept.
        GameState.setScreen(1);
        assertEquals(1, GameState.screenState);
        assertTrue("an interruption during the pause added " + (GameState.elapsedMillis - held) + " ms to the clock",
                GameState.elapsedMillis < held + 100);
        // Confirm with row 0 selected picks continue and restarts the clock from the held value.
        GameCanvas.keyState = 0x10;
        GameState.selection = 0;
        GameState.updatePauseMenu();
        assertEquals("continue", 0, GameState.screenState);
        Thread.sleep(200);
        GameState.updatePanelOrClock();
        // After 200 ms of play the clock must read held + 200 to held + 400. If the 600 ms pause
        // had been counted, it would read at least held + 800.
        assertTrue(GameState.elapsedMillis >= held + 200 && GameState.elapsedMillis < held + 400);
    }
}
