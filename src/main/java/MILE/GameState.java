/*
 * Holds the whole game as static fields and methods, and updateState, called once per frame,
 * dispatches on state to the splash, the menu screens chosen by screen, the in-game frame or the
 * loading bar. Menu screens share selection, menuItemCount and textWrapped, consume
 * GameCanvas.keyState bits, and draw text records looked up by id through findRecordIndex, so a
 * text file must be loaded before its screens draw. startLevel loads a level's text, sprites and
 * frame tables and builds the entity arrays from layerCounts; updateGame then runs input, AI,
 * shots, movement, mission checks, rendering and probe hits in a fixed order each frame.
 */
package MILE;

import java.util.Random;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class GameState {
    /**
     * Digits typed on the local score screen are appended here. The main menu resets it to an
     * empty string each time it opens that screen, and it only grows while the screen stays open.
     */
    static String keySequence;
    /**
     * Created when the player confirms an upload. updateOnlineScores then watches the static
     * ScoreRequest.status and response, and clears running once the reply is parsed or the wait
     * times out.
     */
    static ScoreRequest highScoreRequest;
    /**
     * Set only after a reply carried a marketing value, and cleared again when that text is
     * shorter than 5 characters. save and load keep the flag and the text across runs.
     */
    static boolean hasMarketingMessage;
    static String marketingMessage = "";
    /**
     * Set by updateLocalScores when keySequence starts with its fixed digit string; nothing in
     * this class sets it back to false.
     */
    static boolean cheatUnlocked;
    /**
     * Top-level mode read by updateState: 0 splash, 1 menus, 2 play, 3 loading bar. -1 is the
     * start value, and pauseBriefly runs initAssets when it copies -1 in from resumeState.
     */
    static byte state = -1;
    /**
     * Copied into state by pauseBriefly. Its start value of -1 makes that call load the splash
     * sprites and the font.
     */
    static byte resumeState = -1;
    /**
     * Holds state while a loader forces state to 3, so that GameCanvas.redraw shows the loading
     * bar in the meantime.
     */
    static byte savedState = 0;
    /**
     * Counted up once per updateState call. drawSplash times the logo and the title by it and
     * several blinks use its parity; it is zeroed on language confirm and in pauseBriefly.
     */
    static int frameCount = 0;
    /**
     * Parallel tables filled by loadRecordFile: textIds[i] is the number before '#' on a line and
     * texts[i] the text after it. Code looks records up by id through findRecordIndex, not by
     * slot, and 137 is the fixed capacity of both.
     */
    static int[] textIds = new int[137];
    static StringBuffer[] texts = new StringBuffer[137];
    /**
     * Number of records counted in the last file read; clearRecords nulls only that many slots.
     */
    static int textCount = 0;
    /**
     * Allocated at 4996 bytes by loadRecordFile for the resource being parsed, and set to null
     * when parsing ends.
     */
    static byte[] fileBytes;
    /**
     * In-game sub-screen read by updateGame: 0 play, 1 pause menu, 2 level text pages, 3 end of
     * level, which runs endLevel.
     */
    static int screenState = 0;
    /**
     * 1 while a mission message panel is open. startState and beginEvent set it, and
     * updateMessagePanel clears it once the panel has slid shut.
     */
    static byte messagePanelPhase = 0;
    /**
     * Stage of the online score flow; every screen that opens screen 21 resets it to 0 first.
     */
    static int scoreUploadStep;
    /**
     * Sprite slots filled by the loaders below and replaced by whatever GameCanvas.releaseSprite
     * returns; which ones are loaded for a level depends on its levelFlags row.
     */
    static Picture logoImage;
    static Picture titleImage;
    static Picture flagImage;
    static Picture boardImage;
    static Picture ballAndBaseImage;
    static Picture archerImage;
    static Picture balloonSprite;
    static Picture activeEntityImage;
    static Picture sceneryImage;
    static Picture hudPanelImage;
    static Picture arrowSprite;
    static Picture iconSheetImage;
    static Picture hitMarkImage;
    static Picture hudIconImage;
    static Picture overlayImage;
    static Picture deathEffectImage;
    static Picture effectImage;
    static Picture dartTargetImage;
    static Picture shadowImage;
    static Picture menuArrowImage;
    /**
     * loadFonts points menuFont and textFont at one loaded font, so a maxWidth set through either
     * applies to both. currentFont is whichever the last drawing helper chose.
     */
    static Font currentFont;
    static Font menuFont;
    static Font textFont;
    /**
     * In this class only music and soundEffects[1] are loaded, by loadSounds; the other slots of
     * the array stay null.
     */
    static Sound music = null;
    static Sound[] soundEffects = new Sound[5];
    /**
     * Kept equal to GameCanvas.soundEnabled by the sound prompt and the options menu; screens test
     * it before restarting the music.
     */
    static boolean soundOn = false;
    /**
     * Shared cursor for every menu and the page index for paged text. Each screen that takes over
     * resets it, usually to 0, and some return paths set the row of the menu they go back to.
     */
    static int selection = 0;
    /**
     * Row count of the current menu. updateScreen holds selection below it on the screens it does
     * not treat as lists, and 0 marks a screen without rows.
     */
    static byte menuItemCount = 0;
    /**
     * Screen to return to after the interruption message, screen 20. setScreen saves it only when
     * the current screen is not already 20.
     */
    static byte previousScreen;
    /**
     * The first menu screen is 13, the sound prompt; initFlyboyzVariant changes it to 19, the
     * language menu.
     */
    static byte screen = 13;
    /**
     * Last page index of the wrapped text, written by drawWrappedText as lineCount / 7 and used as
     * the upper stop for selection on paged screens.
     */
    static int maxSelection = 0;
    /**
     * Current level, 0 to 7. It indexes unlockedLevels, timeLimits, levelFlags and layerCounts
     * directly, and twice its value indexes startPositions and goalPositions.
     */
    static int levelIndex = 0;
    /**
     * defaultName seeds the name entry box and playerName is the name used by the score table and
     * the upload. Both are saved and loaded.
     */
    static String defaultName = "PLAYER";
    static String playerName = "PLAYER";
    /**
     * The live table starts as these very arrays, so recordScore, load and a parsed upload all
     * write into them. resetSettings points the live names back at the same arrays, which keeps
     * any loaded entries.
     */
    static final String[] defaultNames = new String[]{"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
    static int[] defaultScores = new int[]{60000, 50000, 40000, 30000, 10000};
    static String[] highScoreNames = GameState.defaultNames;
    static int[] highScoreValues = GameState.defaultScores;
    /**
     * Saved and loaded with the settings; initFlyboyzVariant only raises it from 0 to 1.
     */
    static int loadStep = 0;
    /**
     * Holds the name being typed. handleNameEntryKeys appends only while it has fewer than 7
     * characters.
     */
    static StringBuffer nameBuffer = new StringBuffer(12);
    /**
     * Multi-tap state: the time and key of the last letter typed, how many times that key has
     * repeated, and whether the default name still has to be wiped by the first key.
     */
    static long lastKeyTime = -1L;
    static int lastKey = -1;
    static int repeatCount = 0;
    static boolean clearName = false;
    /**
     * Field size in whole pixels, set to 24576 by 20480 in initStage. Edge checks, spawn cells and
     * scenery placement compare positions shifted right by 14 against these.
     */
    static int mapWidth = 0;
    static int mapHeight = 0;
    /**
     * Swaps which key group calls scrollUp and which calls scrollDown in handlePlayerInput; a key
     * there toggles it.
     */
    static boolean controlsSwapped;
    /**
     * Computed once at class load. scrollDown stops cameraOffsetY at -maxLift, and the recentering
     * code only eases values from -maxLift upward.
     */
    static final int maxLift = 40 + GameCanvas.randomInt(8);
    /**
     * Row of cueFrames and cueOffsets that drawCue uses, set each play frame by computeDirection
     * toward the goal cell.
     */
    static byte cueIndex = 0;
    /**
     * Starting values only. startLevel zeroes every one of these counts and initStage then adds
     * the level's layerCounts.
     */
    static int baseCount = 2;
    static int ballCount = 8;
    static int archerCount = 8;
    static int balloonCount = 9;
    static int activeEntityCount = 9;
    static int dartTargetCount = 9;
    static int objectCount = 0;
    /**
     * Entity sets rebuilt by initStage for each level. Indices line up with the layout tables, and
     * owner indices stored in effects and targetIndex point into these arrays.
     */
    static Entity player;
    static Entity[] balls;
    static Entity[] bases;
    static Entity[] archers;
    static Entity[] activeEntities;
    static Entity[] balloonEntities;
    static Entity[] dartTargets;
    /**
     * One row per scenery object: columns 0 to 2 world position, 4 and 5 screen position, 6 depth,
     * 7 frame, 8 visible and 9 draw id or -1.
     */
    static int[][] objectPositions;
    /**
     * Vertical view shift in pixels. scrollUp caps it at 24 and scrollDown at -maxLift; -16 is the
     * rest value the recentering code returns to.
     */
    static int cameraOffsetY = -16;
    /**
     * Horizontal offsets of the two board bands drawn by drawBoard. shiftView moves the lower band
     * by the full turn step and the upper one by half, resetting each at ±160.
     */
    static int lowerBoardScrollX = 0;
    static int upperBoardScrollX = 0;
    /**
     * Computed only at class load. With cameraOffsetY = -16 this is 16, and later changes to cameraOffsetY do
     * not move it.
     */
    static int groundY = GameState.cameraOffsetY + 32;
    /**
     * Animated tile offset 0 to 2, stepped by drawBoard while no message panel is open.
     */
    static byte boardTileFrame = 0;
    /**
     * Read in pairs by drawMinimap: pair heading / 14 gives the x and y ends of the heading line,
     * each divided by 10. For headings 0 to 511 the pair index runs 0 to 36, the last of the 37
     * pairs.
     */
    static final byte[] sineTable = new byte[]{0, 100, 17, 98, 34, 93, 50, 86, 64, 76, 76, 64, 86, 50, 93, 34, 98, 17, 100, 0, 98, -17,
            93, -34, 86, -50, 76, -64, 64, -76, 50, -86, 34, -93, 17, -98, 0, -100, -17, -98, -34, -93, -50, -86, -64,
            -76, -76, -64, -86, -50, -93, -34, -98, -17, -100, 0, -98, 17, -93, 34, -86, 50, -76, 64, -64, 76, -50, 86,
            -34, 93, -17, 98, 0, 100};
    /**
     * Default table sizes. startLevel replaces them with 8 effects, 16 shots and 0 bullet slots,
     * so the loops over bulletSlots run zero times during play.
     */
    static int effectCount = 16;
    static int shotCapacity = 64;
    static int bulletSlotCapacity = 256;
    /**
     * shots rows: 0 to 2 position, 3 remaining life, 5 owner index or 99 for a player probe, 6
     * heading, 7 step, 8 pitch. effects and bulletSlots columns are described at clearEffects and
     * updateDrones.
     */
    static int[][] shots;
    static int[][] effects;
    static int[][] bulletSlots;
    /**
     * World point of the camera, copied from the player by setCamera; every projection subtracts
     * it before rotating.
     */
    static int[] cameraOrigin = new int[]{0, 0, 0};
    static Random random = new Random();
    /**
     * Mission stage: 0 right after start, 1 and 2 play stages, 10 completed and 11 failed. The
     * level handlers change it through startState, and 10 or more ends the level when the message
     * panel closes.
     */
    static int missionState = 0;
    /**
     * Panel slide state: messagePanelOffset climbs to 31 while opening and falls back to 0 or
     * below once messagePanelClosing is set.
     */
    static boolean messagePanelClosing = false;
    static int messagePanelOffset = 0;
    /**
     * 1 while updateLeavingArea finds the player past the margin and heading further out;
     * drawHintSprite shows the arrow sprite then.
     */
    static byte leavingArea = 0;
    /**
     * Limits in seconds, indexed by levelIndex and compared with elapsedSeconds by the mission
     * handlers.
     */
    static int[] timeLimits = new int[]{600, 600, 600, 360, 360, 600, 600, 600};
    /**
     * Play clock: updateElapsedTime adds now - lastTick to elapsedMillis, and a lastTick of -1
     * makes the next update add nothing.
     */
    static long now = 0L;
    static long lastTick = 0L;
    static long elapsedMillis = 0L;
    /**
     * Set by pauseTimer. drawGameScreen calls startTimer at the end of any play frame that finds
     * it set.
     */
    static boolean timerPaused = false;
    static long elapsedSeconds = 0L;
    /**
     * totalTime gains levelTime in endMessagePanel; levelTime and levelStartTime are both set once
     * in startLevel.
     */
    static long totalTime = 0L;
    static long levelTime = 0L;
    static long levelStartTime = 0L;
    /**
     * Set to 7 when the fire group is held while it is 0, then counted down once per play frame.
     * While it is above 0, scrolling moves 2 pixels instead of 8 and the HUD icon blinks on odd
     * values.
     */
    static byte blinkTick = 0;
    /**
     * One-second confirm guard: screens compute 1000 - (now - inputGuardStartTime) into
     * inputGuardRemaining and act only when the result is negative.
     */
    static long inputGuardRemaining = 0L;
    static long inputGuardStartTime = 0L;
    /**
     * In this class killCount is raised by contact kills of rank-0 balls and of archers, and
     * ballKillCount by the ball ones only; startLevel zeroes both.
     */
    static int killCount = 0;
    static int ballKillCount = 0;
    /**
     * Stage score parts summed by computeStageScore. totalScore carries across levels and
     * bestScore keeps its highest value.
     */
    static int missionScore = 0;
    static int bonusScore = 0;
    static int extraBonusScore = 0;
    static int destroyScore = 0;
    static int healthScore = 0;
    static int stageScore = 0;
    static int totalScore = 0;
    static int bestScore = 0;
    /**
     * World sizes handed to AssetLoader.projectedSize; the projected size then selects a frame
     * through indexFor.
     */
    static int ballWorldSize = 17;
    static int archerWorldSize = 26;
    static int dartTargetWorldSize = 86;
    static int balloonWorldSize = 86;
    static int activeEntityWorldSize = 44;
    static int sceneryWorldSize = 55;
    /**
     * Allows the slow idle recentering in recenterViewSlowly.
     */
    static boolean scrollEnabled = true;
    /**
     * Movement speeds: fastSpeed for the player away from balls and for balls near edges,
     * slowSpeed near balls and for patrolling balls, balloonSpeed for steering balloons.
     * initFlyboyzVariant raises all three.
     */
    static int fastSpeed = 15;
    static int slowSpeed = 8;
    static int balloonSpeed = 2;
    /**
     * startLevel sets these to 64 and 32. addShot uses shotBaseSpeed plus twice the burst frame as
     * the step, and shotLifetime as the life of shots that are not player probes.
     */
    static int shotBaseSpeed = 8;
    static int shotLifetime = 256;
    /**
     * Frames left with the crosshair drawn red; drawCrosshair counts it down to 0.
     */
    static int crosshairRedFrames = 0;
    /**
     * Indexed by (stepY + 1) * 3 + (stepX + 1) with each step in -1..1, giving a direction 0 to 7
     * that angleTable turns into a heading.
     */
    static byte[] directionTable = new byte[]{5, 6, 7, 4, 0, 0, 3, 2, 1};
    /**
     * Headings on the 512-step circle, 64 apart, one eighth of a turn each, indexed by the
     * direction that directionTable returns.
     */
    static int[] angleTable = new int[]{384, 320, 256, 192, 128, 64, 0, 448};
    /**
     * noInputFrames counts frames with none of the move and fire groups held and drives
     * recenterViewSlowly; holdFrames counts held frames, and above 12 turnStep doubles from 4 to
     * 8.
     */
    static int noInputFrames = 0;
    static int holdFrames = 0;
    static int turnStep = 0;
    static int turnDirection = 0;
    /**
     * 1 marks a level the level select will start. updateStatsScreen unlocks the next level on
     * completion and resetSettings keeps only level 0.
     */
    static int[] unlockedLevels = new int[]{1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Frames of the HUD shake started by contact hits; updateTimers lowers hudHeight by one for
     * each frame it runs.
     */
    static int alertTimer = 0;
    /**
     * Height of the bottom panel in pixels. HUD, timer, cue and minimap positions are computed
     * from 160 - hudHeight, so they all move while alertTimer runs.
     */
    static int hudHeight = 37;
    /**
     * Base distance in pixels for the AI: the slow zone near balls, proximity turns, separation,
     * balloon stop range and patrol start. startLevel sets it to shotBaseSpeed * 4, which is 256.
     */
    static int detectRange = 256;
    static int overlayRowOffset = 0;
    /**
     * Set by a handlePlayerInput key; recenterView then runs each frame until cameraOffsetY is
     * back at -16.
     */
    static boolean cameraRecentering = false;
    /**
     * Random cooldown range in frames for ball and active-entity shots: 8 to 20 after initStage
     * and 4 to 8 after switchToLaterLayers. Balloon shots use twice these bounds.
     */
    static int minDelay = 8;
    static int maxDelay = 20;
    static int followFireDelay = 30;
    /**
     * While nonzero, updatePlayerSpeed leaves player.speed as it is.
     */
    static int speedLocked = 0;
    static int loadProgress = 0;
    /**
     * Text id of the next mission message, copied into currentLabel by beginEvent directly or by
     * computeLabel for stages 10 and 11.
     */
    static int pendingLabel = 0;
    /**
     * One-shot flags for mid-level events; startLevel clears all three.
     */
    static boolean firstEventShown = false;
    static boolean secondEventShown = false;
    static boolean thirdEventShown = false;
    /**
     * Text id of the page or message being shown; the menus set it and computeLabel and beginEvent
     * overwrite it for mission messages.
     */
    static int currentLabel = 0;
    /**
     * 1 for the opening layers and 2 after switchToLaterLayers; launchPending and updateBalloons
     * branch on it.
     */
    static int aiMode = 1;
    /**
     * Health values passed to init. The layout methods overwrite most of them per level and
     * difficulty, and being static the new value carries into later levels.
     */
    static int largeBallHealth = 240;
    static int ballHealth = 80;
    static byte archerHealth = 70;
    static byte balloonHealth = 34;
    static byte activeEntityHealth = 30;
    static int dartTargetHealth = 60;
    /**
     * Passed to init as its fourth argument for each kind; startLevel resets all four at every
     * level start.
     */
    static int playerBurstLength = 5;
    static int balloonBurstLength = 3;
    static int activeEntityBurstLength = 3;
    static int ballBurstLength = 3;
    /**
     * Index of a dead ball that launchPending should bring back, or -1 for none.
     */
    static int pendingBallIndex = -1;
    /**
     * Screen flash countdown: 7 after contact hits and 2 after shot hits. drawGameScreen lowers it
     * before indexing flashColors.
     */
    static int flashLevel = 0;
    /**
     * Counted up every play frame. addEffect calls are gated on groundEffectTimer above 5 and
     * hitEffectTimer above 3, and each gate resets its own timer.
     */
    static int groundEffectTimer = 0;
    static int hitEffectTimer = 0;
    static final int[] flashColors = new int[]{-16777216, -2171170, -4802890, -7697782, -10461088, -12829636, -1};
    /**
     * Frame of the menu arrow, cycled 0 to 3 by every drawSelectionArrows call.
     */
    static int arrowFrame = 0;
    /**
     * Colors of the small dots drawn in place of sprites at middle or far range, one per kind.
     */
    static int archerDotColor = -11179695;
    static int ballDotColor = -13218248;
    static int activeEntityDotColor = -12956625;
    static int balloonDotColor = -11707586;
    static int sceneryMarkColor = -12430022;
    static int sceneryDotColor = -12030897;
    /**
     * Crosshair point on the 128 x 160 screen. The hit tests ask whether this point lies inside a
     * sprite's box, and updateCursorEffect places ground marks here.
     */
    static int centerX = 64;
    /**
     * At load hudHeight is 37, so this is 80. Every unit of hudHeight above 37 raises it by one.
     */
    static int centerY = 80 - (GameState.hudHeight - 37);
    /**
     * Asset switches per level read by loadLevelSprites: column 0 loads the ball sprite and
     * overlay, 1 the archer sprite, 2 the balloon sprite, 4 the dart target sprite, and 4 or 5 the
     * shadow sprite.
     */
    static byte[][] levelFlags = new byte[][]{{0, 1, 0, 1, 0, 0}, {1, 0, 1, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {0, 1, 0, 1, 1, 0},
            {1, 0, 0, 0, 0, 1}, {1, 0, 0, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 1}};
    /**
     * Heights used as the y argument of setPosition: entry 0 for the player and balls, 5 for
     * balloons and dart targets, per layout row for archers, and 3 and 4 as the band tickUnit
     * keeps balls within.
     */
    static int[] heightTable = new int[]{6586368, 6094848, 5603328, 6258688, 6914048, 8388608};
    /**
     * Extra pixels beyond the 8192 and 6144 edge margins before updateLeavingArea treats the
     * player as outside.
     */
    static int borderMargin = 768;
    /**
     * Two rows per level in cells: row level * 2 is the start cell and row level * 2 + 1 the cell
     * switchToLaterLayers moves the player to. A cell becomes 8192 + cell * 256 pixels in x and
     * 6144 + cell * 256 in z.
     */
    static byte[][] startPositions = new byte[][]{{16, 2}, {31, 16}, {2, 16}, {16, 1}, {30, 26}, {31, 17}, {30, 10}, {30, 10}, {16, 2},
            {16, 2}, {16, 2}, {16, 2}, {16, 30}, {16, 30}, {16, 2}, {17, 2}};
    /**
     * Goal cell of each level at row level * 2, converted like startPositions; the cue points
     * toward it and is hidden within 1024 pixels.
     */
    static byte[][] goalPositions = new byte[][]{{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
            {16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
    /**
     * Entity counts by level, layer 0 to 3 and kind 0 to 5 (balls, archers, balloons, active
     * entities, dart targets, bases). initStage sums all four layers; layers 0 and 1 start active
     * and the others wait for switchToLaterLayers.
     */
    static byte[][][] layerCounts = new byte[][][]{{{0, 4, 0, 0, 0, 0}, {0, 0, 0, 2, 0, 0}, {0, 0, 0, 4, 0, 0}, {0, 2, 0, 0, 0, 0}},
            {{6, 0, 0, 0, 0, 0}, {0, 0, 2, 0, 0, 0}, {6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}},
            {{6, 0, 3, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 9, 0, 0, 0}, {0, 0, 0, 0, 3, 0}},
            {{0, 3, 0, 6, 0, 0}, {0, 0, 0, 0, 3, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
            {{6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
            {{8, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0}, {5, 0, 0, 0, 0, 0}, {4, 0, 12, 0, 1, 0}, {0, 0, 0, 0, 0, 0}},
            {{4, 0, 0, 4, 0, 0}, {0, 0, 0, 0, 2, 0}, {4, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}}};
    /**
     * Set by drawArcher once an archer is drawn at close range; level 3 shows its event message on
     * it and initStage clears it only for that level.
     */
    static int archerSighted = 0;
    /**
     * Cell chosen by computeSpawnCell for a respawning ball, 0 to 31 in each axis.
     */
    static int spawnCellX = 0;
    static int spawnCellY = 0;
    /**
     * Set when a rank-20 ball is hit. While it is 1, tickUnit turns patrolling balls five times
     * harder and lowers them, until that ball's actionTimer reaches 0.
     */
    static byte largeBallHit = 0;
    /**
     * Running count of draw ids handed out this frame; drawSortedSprites sizes its list by it.
     */
    static int drawOrderCount = 0;
    /**
     * Frames since the player last turned. tryFire's hit chance rises as it grows.
     */
    static int framesSinceTurn = 0;
    /**
     * Frame tables loaded from TPAGE.txt in this order. Where a table has six columns, drawing
     * reads them as source x, source y, width, height and the x and y anchor; startLevel
     * reallocates them before every load.
     */
    static int[][] archerFrames;
    static short[][] ballFrames;
    static short[][] ballTurnFrames;
    static byte[][] balloonFrames;
    static byte[][] ballBadgeFrames;
    static byte[][] sceneryFrames;
    static int[][] dartTargetFrames;
    static short[][] effectFrames;
    static byte[][] explosionFrames;
    /**
     * Each names one block of 8 rows in effectFrames; drawEffect picks the block by frame size and
     * the row within it by the effect countdown.
     */
    static final byte[] nearEffectRows = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
    static final byte[] midEffectRows = new byte[]{8, 9, 10, 11, 12, 13, 14, 15};
    static final byte[] farEffectRows = new byte[]{16, 17, 18, 19, 20, 21, 22, 23};
    static byte[][] dartTargetOverlayFrames;
    static byte[][] ballOverlayFrames;
    static byte[][] cueOffsets;
    static byte[][] cueFrames;
    static short[][] unusedFrames;
    /**
     * 1 once the play clock has been paused for an interruption or the pause menu, so setScreen
     * does not pause it again.
     */
    static byte pauseRecorded = 0;
    /**
     * 0 asks drawWrappedText to wrap afresh on its next call; screens reset it whenever the text
     * to show changes.
     */
    static byte textWrapped = 0;
    /**
     * Output of drawWrappedText: up to 64 line buffers, lineIndex the line being filled and
     * lineCount the last line index reached.
     */
    static int lineIndex = 0;
    static int lineCount = 0;
    static StringBuffer[] lines = new StringBuffer[64];
    /**
     * 1 to 3, chosen on screen 18 and used by the layout methods to pick health values.
     */
    static int difficulty = 1;
    /**
     * languageIndex is the language menu cursor and languageScroll the animated list offset that
     * follows it.
     */
    static int languageIndex = 0;
    static int languageScroll = 0;
    /**
     * Frames spent waiting for the upload reply; 400 ends the wait.
     */
    static int requestTimer;
    static boolean blinkOn;
    /**
     * Five ranked lines from the last upload reply, drawn on the table page.
     */
    static String[] scoreLines = new String[5];
    /**
     * Reply text being cut up while parsing; positionText keeps the player's rank string taken
     * from it.
     */
    static String serverResponse = "";
    static String positionText = "";
    static int scrollPosition = 0;
    /**
     * 1 after loadSounds has loaded the sounds; releaseSounds sets it back to 0 so the next call
     * loads them again.
     */
    static int soundsLoaded = 0;
    static int drawnCount; // the number of board tiles drawn in the last frame

    // Switches the tables and settings to the "flyboyz" variant and opens the language menu.
    final static void initFlyboyzVariant() {
        // Starts on the language menu instead of the sound prompt.
        screen = 19;
        // For levels 0, 3 and 7, column 3 is turned off and column 2 on, so loadLevelSprites loads
        // the balloon sprite for those levels.
        levelFlags[0][3] = 0;
        levelFlags[0][2] = 1;
        levelFlags[3][3] = 0;
        levelFlags[3][2] = 1;
        levelFlags[7][3] = 0;
        levelFlags[7][2] = 1;
        // Moves the same levels' active-entity counts (kind 3) into the balloon count (kind 2).
        // Level 0 layer 1, for example, goes from 2 active entities to 2 balloons, which
        // layoutBalloons places.
        layerCounts[0][1][2] = layerCounts[0][1][3];
        layerCounts[0][1][3] = 0;
        layerCounts[0][2][2] = layerCounts[0][2][3];
        layerCounts[0][2][3] = 0;
        layerCounts[3][0][2] = layerCounts[3][0][3];
        layerCounts[3][0][3] = 0;
        layerCounts[7][0][2] = layerCounts[7][0][3];
        layerCounts[7][0][3] = 0;
        // Faster player, ball and balloon movement and a weaker rank-20 ball for this set-up.
        fastSpeed = 20;
        slowSpeed = 12;
        balloonSpeed = 3;
        largeBallHealth = 160;
        Config.apply();
        // tryFire and recenterViewSlowly turn frame counts into seconds with this value.
        GameCanvas.framesPerSecond = 7;
        GameCanvas.setGameId("flyboyz");
        // Only a zero loadStep is raised to 1; refreshSettings below can still replace it with the
        // saved value.
        if (loadStep == 0) {
            loadStep = 1;
        }

        // Loads the sounds and reads back any saved record, which overwrites settings such as
        // levelIndex, difficulty, the names and the score table.
        refreshSettings();
    }

    final static void updateState() {
        // Separate ifs, not else-ifs: a block that changes state lets the matching later block run
        // in the same call, as when drawSplash sets state 1 and updateScreen then draws the first
        // menu frame.
        if (state == 0) {
            drawSplash();
        }

        if (state == 1) {
            updateScreen();
        }

        if (state == 2) {
            updateGame();
        }

        if (state == 3) {
            drawLoadingScreen();
        }

        // frameCount advances after the frame's work, so the first splash frame sees 0.
        ++frameCount;
    }

    final static void handleLanguageSelect() {
        // languageIndex is the language index here and is clamped to 0..4. It also indexes the
        // labels array in drawLanguageMenu and is sent as ScoreRequest.language.
        if ((GameCanvas.keyState & 8193) != 0) {
            languageIndex--;
        }

        if ((GameCanvas.keyState & 524290) != 0) {
            languageIndex++;
        }

        // Clamping after both moves keeps languageIndex a valid index into the five labels and
        // flag frames.
        if (languageIndex < 0) {
            languageIndex = 0;
        }

        if (languageIndex > 4) {
            languageIndex = 4;
        }

        // Both confirm bits are cleared so the next screen does not act on the same press.
        if ((GameCanvas.keyState & 65552) != 0 || (GameCanvas.keyState & 32) != 0) {
            GameCanvas.keyState &= ~65552;
            GameCanvas.keyState &= ~32;
            frameCount = 0;
            // Each index selects the folder name that loadTitleAssets and startLevel put in front
            // of the text file names.
            if (languageIndex == 0) {
                LanguageSettings.language = "EN";
            }

            if (languageIndex == 1) {
                LanguageSettings.language = "FR";
            }

            if (languageIndex == 2) {
                LanguageSettings.language = "IT";
            }

            if (languageIndex == 3) {
                LanguageSettings.language = "GE";
            }

            if (languageIndex == 4) {
                LanguageSettings.language = "SP";
            }

            // Goes on to the sound prompt with its first row selected; the flag sheet is released
            // because only this menu draws it.
            screen = 13;
            selection = 0;
            flagImage = GameCanvas.releaseSprite(flagImage);
            // Reads the text records for the chosen language and leaves state at 1.
            loadTitleAssets();
        }

    }

    final static void drawSplash() {
        // Frames 0 to 20 show the title on the light background, and frames 0 to 6 paint black and
        // the logo over it, so the logo shows first. Frame 21 matches none of the tests; from 22
        // the logo is released and the menus take over.
        if (frameCount < 21) {
            GameCanvas.fillRect(0, 0, 128, 160, -532574);
            // Shift binds looser than minus, so both offsets are (screen size - image size) / 2; a
            // 100-pixel-wide image starts at x 14.
            GameCanvas.drawImage(titleImage, 128 - titleImage.width >> 1, 160 - titleImage.height >> 1);
        }

        if (frameCount < 7) {
            GameCanvas.fillRect(0, 0, 128, 160, -16777216);
            GameCanvas.drawRegion(logoImage, 128 - logoImage.width >> 1, 160 - logoImage.height >> 1, logoImage.width, logoImage.height, 0, 0, 0);
        }

        if (frameCount > 21) {
            logoImage = GameCanvas.releaseSprite(logoImage);
            state = 1;
        }

    }

    final static void drawLanguageMenu() {
        GameCanvas.fillRect(0, 0, 128, 160, -16777216);
        // The list scrolls one pixel per frame toward target, which brings the chosen flag to y =
        // 80. With languageIndex = 2, target is -90 and flag 2 sits at 80 + 60 + 30 - 90 = 80.
        int target = -((languageIndex + 1) * 30);
        // One pixel per frame, so a move of one language takes 30 frames to finish sliding.
        if (languageScroll < target) {
            ++languageScroll;
        }

        if (languageScroll > target) {
            --languageScroll;
        }

        // Flag n is drawn at y 110 + 30n + languageScroll from column n * 31 of the flag sheet,
        // over a grey frame one pixel larger on each side.
        for (int flag = 0; flag < 5; ++flag) {
            GameCanvas.fillRect(47, 80 + flag * 30 + 30 + languageScroll - 1, 33, 22, -8421505);
            GameCanvas.drawRegion(flagImage, 48, 80 + flag * 30 + 30 + languageScroll, 31, 20, flag * 31, 0, 0);
            // Four one-pixel lines form a 42 x 30 box that starts five pixels above the selected
            // flag.
            if (flag == languageIndex) {
                GameCanvas.fillRect(43, 80 + languageScroll + flag * 30 + 30 - 5, 42, 1, -65536);
                GameCanvas.fillRect(43, 80 + languageScroll + flag * 30 + 30 + 24, 42, 1, -65536);
                GameCanvas.fillRect(43, 80 + languageScroll + flag * 30 + 30 - 5, 1, 30, -65536);
                GameCanvas.fillRect(84, 80 + languageScroll + flag * 30 + 30 - 5, 1, 30, -65536);
            }
        }

        // Input is handled after drawing, so a change of languageIndex shows on the next frame.
        handleLanguageSelect();
        String[] labels = new String[]{"SELECT", "CHOISIR", "SELEZ.", "AUSWÄHLEN", "ELEGIR"};
        GameCanvas.textBuffer.setLength(0);
        GameCanvas.textBuffer.append(labels[languageIndex]);
        // A white box as wide as the label plus 2 pixels sits behind it at the bottom left.
        GameCanvas.fillRect(0, 160 - (currentFont.height + 2), GameCanvas.textWidth(currentFont) + 2, currentFont.height + 2, -1);
        GameCanvas.drawText(currentFont, 1, 160 - (currentFont.height + 1));
    }

    final static void updateScreen() {
        // Resets the clip to the whole 128 x 160 screen before any menu drawing.
        GameCanvas.graphics.setClip(0, 0, 128, 160);
        drawBackground();
        // Screens 4 and 5 share one handler and branch on screen inside it, as do screens 7 and 9.
        switch(screen) {
        case 0:
            updateMainMenu();
            break;
        case 1:
            updateStartMenu();
            break;
        case 2:
            updateOptionsMenu();
            break;
        case 3:
            updateLocalScores();
            break;
        case 4:
        case 5:
            updateInfoPage();
            break;
        case 6:
            updateResetConfirm();
            break;
        case 7:
        case 9:
            updateObjectivesScreen();
            break;
        case 8:
            updateLevelSelect();
            break;
        case 10:
            updateNewGameConfirm();
            break;
        case 11:
            updateQuitConfirm();
            break;
        case 12:
            updateNameEntry();
            break;
        case 13:
            updateSoundPrompt();
            break;
        case 14:
            updateMissionResult();
            break;
        case 15:
            updateStatsScreen();
            break;
        case 16:
            updateBriefingScreen();
            break;
        case 17:
            updateLevelEndScreen();
            break;
        case 18:
            updateDifficultySelect();
            break;
        case 19:
            drawLanguageMenu();
            break;
        case 20:
            updateInterruptedMessage();
            break;
        case 21:
            updateOnlineScores();
            break;
        case 22:
            updateMarketingScreen();
        }

        if (screen != 8) {
            // List screens consume the up/down keys and keep selection within 0..maxSelection
            // inclusive.
            if (screen == 4 || screen == 5 || screen == 22 || screen == 21 || screen == 7 || screen == 14 || screen == 15 || screen == 17 || screen == 9 || screen == 16) {
                if ((GameCanvas.keyState & 8193) != 0 || (GameCanvas.keyState & 32772) != 0) {
                    GameCanvas.keyState &= ~8193;
                    GameCanvas.keyState &= ~32772;
                    --selection;
                    if (selection < 0) {
                        selection = 0;
                    }
                }

                if ((GameCanvas.keyState & 524290) != 0 || (GameCanvas.keyState & 131080) != 0) {
                    GameCanvas.keyState &= ~524290;
                    GameCanvas.keyState &= ~131080;
                    ++selection;
                    // selection may end equal to maxSelection itself, which is the index of the
                    // last page.
                    if (selection >= maxSelection) {
                        selection = maxSelection;
                    }
                }
            } else {
                // On the other screens the keys are not cleared here. menuItemCount holds the option
                // count, and reaching it steps selection back to menuItemCount - 1.
                if ((GameCanvas.keyState & 8193) != 0) {
                    --selection;
                }

                if ((GameCanvas.keyState & 524290) != 0) {
                    ++selection;
                }

                // The lower clamp runs before the menuItemCount check. With menuItemCount 0, a selection
                // of 0 becomes -1.
                if (selection < 0) {
                    selection = 0;
                }

                if (selection == menuItemCount) {
                    selection = menuItemCount - 1;
                }
            }

        }
    }

    final static void updateMarketingScreen() {
        currentFont = menuFont;
        Font.alignment = 1;
        drawBackground();
        // The text below is paged by selection, which the list code in updateScreen moves with the
        // up and down keys after this handler returns.
        menuItemCount = 0;
        currentFont = menuFont;
        Font.alignment = 1;
        // Text record 136 holds the upper-cased marketing message stored by updateOnlineScores.
        drawWrappedText(136, 64, 56, 1, 0);
        // drawWrappedText with paged 1 leaves the page label in GameCanvas.textBuffer, and this
        // draws it at y 137.
        GameCanvas.drawText(currentFont, 64, 137);
        drawSoftKeys(12, -1);
        // Confirm returns to the main menu and clears all keys so the menu does not act on the
        // same press.
        if ((GameCanvas.keyState & 65552) != 0 || (GameCanvas.keyState & 32) != 0) {
            selection = 0;
            screen = 0;
            GameCanvas.clearKeys();
        }

    }

    final static void updateOnlineScores() {
        currentFont = menuFont;
        Font.alignment = 1;
        drawBackground();
        menuItemCount = 0;
        // scoreUploadStep is the upload sub-state: 0 prompt, 1 waiting, 2 failure, 3 table. The
        // blocks are tested from 3 down to 0, so a change made in a later block is drawn on the
        // next frame.
        if (scoreUploadStep == 3) {
            // Table page: each kept line is drawn at x 25 with its 1-based rank in front, 11
            // pixels below the previous one.
            int lineY = 34;
            currentFont = menuFont;
            Font.alignment = 0;
            textWrapped = 0;

            for (int index = 0; index < scoreLines.length; ++index) {
                // Lines holding "-1" are skipped and do not use a row.
                if (scoreLines[index] != null && scoreLines[index].indexOf("-1") < 0) {
                    GameCanvas.textBuffer.setLength(0);
                    GameCanvas.textBuffer.append(new StringBuffer().append("").append(index + 1).append(" ").append(scoreLines[index]).toString());
                    GameCanvas.drawText(currentFont, 25, lineY);
                    lineY += 11;
                }
            }

            // After a 5-pixel gap come text record 132 and then the position text from the reply.
            lineY += 5;
            Font.alignment = 1;
            drawString(132, 0, 64, lineY);
            lineY += 11;
            GameCanvas.textBuffer.setLength(0);
            GameCanvas.textBuffer.append(positionText);
            GameCanvas.drawText(currentFont, 64, lineY);
            drawSoftKeys(12, -1);
            if ((GameCanvas.keyState & 65552) != 0 || (GameCanvas.keyState & 32) != 0) {
                GameCanvas.clearKeys();
                selection = 0;
                // hasMarketingMessage is set only when a marketing message of 5 or more characters was
                // parsed. It routes to the results screen before the main menu.
                if (hasMarketingMessage) {
                    screen = 22;
                } else {
                    if (soundOn) {
                        GameCanvas.playSound(music, -1);
                    }

                    screen = 0;
                }

                textWrapped = 0;
            }
        }

        String[] names;
        // Failure page: wrapped text record 130 and a single confirm soft key; confirm leaves by
        // the same route as the table page.
        if (scoreUploadStep == 2) {
            textWrapped = 0;
            currentFont = menuFont;
            Font.alignment = 1;
            drawWrappedText(130, 64, 56, 0, 0);
            drawSoftKeys(12, -1);
            if ((GameCanvas.keyState & 65552) != 0 || (GameCanvas.keyState & 32) != 0) {
                GameCanvas.keyState &= ~64;
                GameCanvas.clearKeys();
                selection = 0;
                if (hasMarketingMessage) {
                    // The marketing text is written back into record 136 before screen 22 draws
                    // it. If no record has that id, findRecordIndex returns 0 and slot 0 receives
                    // the text instead.
                    texts[findRecordIndex(136)] = new StringBuffer(marketingMessage);
                    screen = 22;
                } else {
                    if (soundOn) {
                        GameCanvas.playSound(music, -1);
                    }

                    screen = 0;
                }

                textWrapped = 0;
            }
        }

        if (scoreUploadStep == 1) {
            // requestTimer counts frames spent waiting. After 400 frames, or on status 4, the request
            // is stopped and the failure page is shown.
            ++requestTimer;
            // Toggled once per waiting frame while the request runs.
            blinkOn = !blinkOn;
            Font.alignment = 1;
            drawString(131, 0, 64, 80);
            if (requestTimer >= 400 || ScoreRequest.status == 4) {
                scoreUploadStep = 2;
                highScoreRequest.running = false;
            }

            if (ScoreRequest.status == 3) {
                // Old lines are blanked before parsing so a short reply leaves empty strings
                // rather than earlier entries.
                for (int clearIndex = 0; clearIndex < scoreLines.length; ++clearIndex) {
                    scoreLines[clearIndex] = "";
                }

                // The entries are parsed into new arrays, copied into the live score arrays (at
                // first defaultScores and defaultNames themselves) only once parsedOk ends true.
                int[] values = new int[highScoreValues.length];
                names = new String[highScoreNames.length];
                boolean parsedOk = true;
                serverResponse = unescapeUnicode(ScoreRequest.response.trim());
                int line;
                int space;
                // Reply holds "name score}" entries, then {position} and {marketing} values.
                if (serverResponse.indexOf("SUCCESFULL RESPONSE") >= 0) {
                    try {
                        // The marker is 19 characters, so adding 20 also skips the character after
                        // it before trimming.
                        serverResponse = serverResponse.substring(serverResponse.indexOf("SUCCESFULL RESPONSE") + 20).trim();

                        for (line = 0; line < scoreLines.length; ++line) {
                            try {
                                // Each entry runs to the next '}'. When none is left, indexOf
                                // gives -1, substring throws and the entry fails, which fails the
                                // whole reply.
                                scoreLines[line] = serverResponse.substring(0, serverResponse.indexOf("}")).trim();
                                serverResponse = serverResponse.substring(serverResponse.indexOf("}") + 1);

                                // Scans back from the end to the last space: the text after it is
                                // the score and the text before it the name, so "ACE 1200" gives
                                // 1200 and "ACE". An entry with no space drives the index below 0,
                                // throws and fails.
                                for (space = scoreLines[line].length() - 1; scoreLines[line].charAt(space) != ' '; --space) {
                                    ;
                                }

                                values[line] = Integer.parseInt(scoreLines[line].substring(space).trim());
                                names[line] = scoreLines[line].substring(0, space).trim();
                            } catch (Exception ex) {
                                parsedOk = false;
                            }
                        }

                        try {
                            // "{position}" is 10 characters and "{marketing}" 11, so these offsets
                            // start right after each tag. The value runs to the next "}". A missing
                            // tag fails the reply.
                            if (serverResponse.indexOf("{position}") < 0) {
                                throw new Exception();
                            }
                            positionText = serverResponse.substring(serverResponse.indexOf("{position}") + 10).trim();
                            positionText = positionText.substring(0, positionText.indexOf("}"));
                        } catch (Exception ex) {
                            parsedOk = false;
                        }

                        try {
                            if (serverResponse.indexOf("{marketing}") < 0) {
                                throw new Exception();
                            }
                            marketingMessage = serverResponse.substring(serverResponse.indexOf("{marketing}") + 11).trim();
                            marketingMessage = marketingMessage.substring(0, marketingMessage.indexOf("}"));
                            // Stored upper-case, and record 136 is updated at once so screen 22
                            // can show it.
                            marketingMessage = marketingMessage.toUpperCase();
                            hasMarketingMessage = true;
                            texts[findRecordIndex(136)] = new StringBuffer(marketingMessage);
                        } catch (Exception ex) {
                            parsedOk = false;
                            hasMarketingMessage = false;
                        }

                        if (marketingMessage.length() < 5) {
                            hasMarketingMessage = false;
                        }
                    } catch (Exception ex) {
                        parsedOk = false;
                    }
                } else {
                    parsedOk = false;
                }

                // The wait ends here whatever the result, and the next wrap starts afresh.
                textWrapped = 0;
                highScoreRequest.running = false;
                // Only a fully parsed reply fills the live arrays and shows the table. Any failure
                // shows page 2.
                if (parsedOk) {
                    System.arraycopy(values, 0, highScoreValues, 0, values.length);
                    System.arraycopy(names, 0, highScoreNames, 0, names.length);
                    scoreUploadStep = 3;
                } else {
                    scoreUploadStep = 2;
                }
            }
        }

        if (scoreUploadStep == 0) {
            Font.alignment = 0;
            currentFont = menuFont;
            Font.alignment = 1;
            // Prompt page: text 129, paged, with its page label at y 137 and soft keys 133 and
            // 134.
            drawWrappedText(129, 64, 56, 1, 0);
            GameCanvas.drawText(currentFont, 64, 137);
            drawSoftKeys(133, 134);
            if ((GameCanvas.keyState & 65552) != 0 || (GameCanvas.keyState & 32) != 0) {
                GameCanvas.clearKeys();
                requestTimer = 0;
                // The request object is built first; the player name, best score and language
                // index then go into ScoreRequest's static fields. status is set to 1, and step 1
                // then waits until it reads 3 or 4.
                highScoreRequest = new ScoreRequest("http://highscores.example:8080/fb/HS");
                ScoreRequest.playerName = playerName;
                ScoreRequest.score = bestScore;
                ScoreRequest.language = languageIndex;
                ScoreRequest.status = 1;
                scoreUploadStep = 1;
            }

            // The 0x40 bit skips the upload and leaves by the same route as the other pages, to
            // the marketing screen or the main menu.
            if ((GameCanvas.keyState & 64) != 0) {
                GameCanvas.clearKeys();
                selection = 0;
                textWrapped = 0;
                if (hasMarketingMessage) {
                    texts[findRecordIndex(136)] = new StringBuffer(marketingMessage);
                    screen = 22;
                } else {
                    if (soundOn) {
                        GameCanvas.playSound(music, -1);
                    }

                    screen = 0;
                }

            }
        }

    }

    final static void updateMainMenu() {
        currentFont = menuFont;
        // Four rows at y 54, 65, 76 and 87; rows 0 to 3 open screens 1, 2, 3 and 4.
        menuItemCount = 4;
        drawSelectionArrows(25, 54, selection, 11);
        Font.alignment = 1;
        drawString(32, 0, 64, 54);
        drawString(13, 0, 64, 65);
        drawString(31, 0, 64, 76);
        drawString(9, 0, 64, 87);
        drawSoftKeys(20, 17);
        if ((GameCanvas.keyState & 65552) != 0 || (GameCanvas.keyState & 32) != 0) {
            GameCanvas.keyState &= ~65552;
            GameCanvas.keyState &= ~32;
            if (selection == 0) {
                screen = 1;
                selection = 0;
            }

            if (selection == 1) {
                screen = 2;
                selection = 0;
            }

            if (selection == 2) {
                // Records the current total first so the table on screen 3 already includes it.
                recordScore();
                screen = 3;
                selection = 0;
                // The digit sequence starts empty each time the score screen is opened from here.
                keySequence = "";
            }

            if (selection == 3) {
                screen = 4;
                textWrapped = 0;
                selection = 0;
                // Label 3 is also the text id drawScreenText uses for screen 4.
                currentLabel = 3;
            }
        }

        // The 0x40 bit opens the quit confirmation with its first row selected.
        if ((GameCanvas.keyState & 64) != 0) {
            GameCanvas.keyState &= ~64;
            selection = 0;
            screen = 11;
        }

    }

    // Menu screens, name entry, score screens and the text drawing helpers they use.

	static final void updateStartMenu() {
		currentLabel = 0;

		// With a level in progress the menu gains a first row that continues it, pushing the other
		// two rows down by 11 pixels.
		if (levelIndex > 0) {
			menuItemCount = 3;
		} else {
			menuItemCount = 2;
		}

		currentFont = menuFont;

		// options start at y 54, 11 pixels apart
		int offset = 0;
		int rowY = 54;
		drawSelectionArrows(25, 54, selection, 11);

		// ------------ Menu Options

		Font.alignment = 1;
		if (levelIndex > 0) {
			drawString(7, offset, 64, 54);
			rowY += 11;
		}
		drawString(11, offset, 64, rowY);

		rowY += 11;

		drawString(33, offset, 64, rowY);
		drawSoftKeys(20, 6);

		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// With a level in progress: row 0 opens the current level's briefing, row 1 the
			// new-game confirmation with text 23 and row 2 the level select. Otherwise row 0
			// starts name entry and row 1 opens the level select.
			if (levelIndex > 0) {

				if (selection == 0) {

					screen = 16;
					textWrapped = 0;
					selection = 0;

					// Duplicates openLevelBriefing's mapping; change both together.
					if (levelIndex == 1) {
						currentLabel = 56;
					} else if (levelIndex == 2) {
						currentLabel = 65;
					} else if (levelIndex == 3) {
						currentLabel = 74;
					} else if (levelIndex == 4) {
						currentLabel = 90;
					} else if (levelIndex == 5) {
						currentLabel = 100;
					} else if (levelIndex == 6) {
						currentLabel = 110;
					} else if (levelIndex == 7) {
						currentLabel = 117;
					}
				} else if (selection == 1) {
					screen = 10;
					textWrapped = 0;
					selection = 0;
					currentLabel = 23;

				} else if (selection == 2) {
					screen = 8;
					selection = levelIndex;					// select the level being played
				}


			} else {

				// new game
				if (selection == 0) {
					// The default name is shown with clearName set, so the first key press wipes
					// it.
					screen = 12;
					nameBuffer.setLength(0);
					nameBuffer.append(defaultName);
					clearName = true;
					selection = 0;
				} else if (selection == 1) {
					screen = 8;
					selection = levelIndex;					// select the level being played
				}
			}
		}

		// ------------ BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			// Back returns to the main menu with the first row selected.
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 0;
		}
	}

	static final void updateOptionsMenu() {

		// Three rows: the sound toggle, reset (screen 6, text 4) and the info page (screen 5, text
		// 2).
		menuItemCount = 3;

		int offset = 0;
		drawSelectionArrows(25, 54, selection, 11);

		// -------- Menu Options

		currentFont = menuFont;
		Font.alignment = 1;
		// Text 21 or 22 shows which way the sound toggle stands.
		if (GameCanvas.soundEnabled) {
			drawString(21, offset, 64, 54);
		} else {
			drawString(22, offset, 64, 54);
		}

		drawString(19, offset, 64, 65);
		drawString(5, offset, 64, 76);

		drawSoftKeys(20, 6);


		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (selection == 0) {
				// toggle sound
				if (!GameCanvas.soundEnabled) {
					GameCanvas.soundEnabled = true;
					// soundOn follows soundEnabled so screens that resume music only do so when
					// sound is on.
					soundOn = true;
					GameCanvas.playSound(music, -1);
				} else {
					GameCanvas.soundEnabled = false;
					soundOn = false;
					// Turning sound off also stops the music at once.
					GameCanvas.stopSound(music);
				}
			} else if (selection == 1) {
				screen = 6;
				textWrapped = 0;
				selection = 0;						// first option
				currentLabel = 4;
			} else if (selection == 2) {
				screen = 5;
				textWrapped = 0;
				selection = 0;						// first option
				currentLabel = 2;
			} else if (selection == 3) {
				// control swapping
				textWrapped = 0;
				controlsSwapped = !controlsSwapped;
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			// Back returns to the main menu with row 1, options, selected.
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 1;
		}
	}

	static final void updateDifficultySelect() {
		menuItemCount = 3;


		// -------- Menu Options
		currentFont = menuFont;
		Font.alignment = 1;

		// Text 99 holds the title at offset 0 and the three choices at offsets 1 to 3; the arrows
		// start on the first choice at y 65.
		drawString(99, 0, 64, 54);
		drawSelectionArrows(64, 65, selection, 11);
		drawString(99, 1, 64, 65);
		drawString(99, 2, 64, 76);
		drawString(99, 3, 64, 87);

		drawSoftKeys(20, -1);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// Selection 3 leaves difficulty unchanged; every choice restarts from level 0 and
			// saves before leaving.
			if (selection == 0) {
				difficulty = 1;
			} else if (selection == 1) {
				difficulty = 2;
			} else if (selection == 2) {
				difficulty = 3;
			}

			// The run restarts from level 0 with a zero total.
			levelIndex = 0;
			GameCanvas.saveRecord("flyboyz");
			totalScore = 0;
			// Opens the briefing of level 0; label 50 is also the id drawScreenText uses for that
			// level.
			screen = 16;
			textWrapped = 0;
			selection = 0;						// first option
			currentLabel = 50;
		}
	}

	static final void updateLocalScores() {
		menuItemCount = 0;

		// list starts at y 54
		int offset = 0;
		int rowY = 54;

		// -------- Menu Options
		currentFont = menuFont;
		Font.alignment = 1;
		// Title, then five rows 8 pixels apart from y 65: rank and name left-aligned at x 5, score
		// right-aligned at x 123.
		drawString(31, offset, 64, rowY);

		rowY += 11;

		// data
		currentFont = textFont;
		int i = 0;
		for (i = 0; i < 5; i++) {
			drawLabel((i + 1) + " " + highScoreNames[i], 5, rowY);
			drawValue("" + highScoreValues[i], 123, rowY);
			rowY += 8;
		}

		// player score, centered
		Font.alignment = 1;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(playerName + " " + bestScore);
		// The player's name and best score are centred under the table.
		GameCanvas.drawText(currentFont, 64, rowY);

		Font.alignment = 0;
		drawSoftKeys(128, 6);

		// Confirm opens the upload flow at its prompt page; keys are not cleared here, and screen
		// 21 reads them on its next frame.
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			selection = 0;
			textWrapped = 0;
			scoreUploadStep = 0;
			screen = 21;
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 0;
		}

		// record number keys for the key sequence
		if ((GameCanvas.keyState & 0x1000) != 0) {
			// Only the digit bits 0x1000 to 0x8000 are recorded, at most one per frame, for as
			// long as a bit stays set.
			keySequence += "1";
		} else if ((GameCanvas.keyState & 0x2000) != 0) {
			keySequence += "2";
		} else if ((GameCanvas.keyState & 0x4000) != 0) {
			keySequence += "3";
		} else if ((GameCanvas.keyState & 0x8000) != 0) {
			keySequence += "4";
		}

		if (keySequence.indexOf("43324123432") == 0) {
			cheatUnlocked = true;
		}
	}

	static final void updateResetConfirm() {
		menuItemCount = 2;

		int offset = 0;

		currentFont = menuFont;
		Font.alignment = 1;
		// Title and wrapped text 4, then two choices from text 1 at y 97 and 108.
		drawString(19, offset, 64, 34);

		drawWrappedText(4, 64, 45, 0, 0);


		// -------- Menu Options
		currentFont = menuFont;
		drawSelectionArrows(25, 97, selection, 11);
		drawString(1, 0, 64, 97);
		drawString(1, 1, 64, 97 + 11);
		drawSoftKeys(20, 6);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// Both choices and back return to the options menu with the reset row selected; only
			// the second choice clears progress and saves.
			if (selection == 0) {
				screen = 2;
				selection = 1;
				menuItemCount = 4;

			} else if (selection == 1) {

				screen = 2;
				selection = 1;
				menuItemCount = 4;

				resetSettings();

				GameCanvas.saveRecord("flyboyz");
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 2;
			selection = 1;

			menuItemCount = 4;
		}
	}

	static final void updateQuitConfirm() {
		menuItemCount = 2;
		Font.alignment = 1;

		int offset = 0;

		// -------- Menu Options
		currentFont = menuFont;
		drawString(17, offset, 64, 54);
		drawSelectionArrows(25, 76, selection, 11);
		drawString(1, 0, 64, 76);
		drawString(1, 1, 64, 87);

		drawSoftKeys(20, 6);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (selection == 0) {
				screen = 0;
				selection = 0;											// first option
				menuItemCount = 4;

			} else if (selection == 1) {
				// Quitting records and saves the score, stops the music and asks GameCanvas to
				// close through its two flags.
				recordScore();
				GameCanvas.saveRecord("flyboyz");
				GameCanvas.stopSound(music);
				GameCanvas.quitRequested = true;
				GameCanvas.destroyRequested = true;
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 0;
			menuItemCount = 4;

		}
	}

	static final void updateNewGameConfirm() {
		menuItemCount = 2;

		int offset = 0;

		currentFont = menuFont;
		Font.alignment = 1;
		drawString(11, offset, 64, 34);

		drawWrappedText(23, 64, 45, 0, 0);


		// -------- Menu Options
		currentFont = menuFont;
		drawSelectionArrows(25, 98, selection, 11);
		drawString(1, 0, 64, 98);
		drawString(1, 1, 64, 109);
		drawSoftKeys(20, 6);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// The first choice keeps the current game and returns to the start menu with its
			// new-game row selected.
			if (selection == 0) {
				screen = 1;
				selection = 1;
				menuItemCount = 3;

			} else if (selection == 1) { // new game

				screen = 12;
				nameBuffer.setLength(0);
				nameBuffer.append(defaultName);
				clearName = true;
				selection = 0;
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 1;

			selection = 1;
			menuItemCount = 3;

		}
	}

	static final void updateInfoPage() {

		drawBackground();
		menuItemCount = 0;

		Font.alignment = 0;
		// drawScreenText picks the page text and soft keys by screen.
		drawScreenText();

		// Either confirm or back closes the page, returning to the row that opened it: screen 4 to
		// main menu row 3, screen 5 to options row 2.
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x40) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;
			GameCanvas.keyState &= ~0x40;

			if (screen == 4) {
				screen = 0;
				selection = 3;
				return;

			}
			if (screen == 5) {
				screen = 2;
				selection = 2;
			}


		}
	}

	static final void updateInterruptedMessage() {

		Font.alignment = 1;
		drawString(15, 0, 64, 54);
		drawSoftKeys(-1, 6);

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;

			// Returns to the screen stored in previousScreen, then reloads sounds and resumes music only
			// if sound is on.
			screen = previousScreen;			// last screen
			selection = 0;
			pauseRecorded = 0;
			loadSounds();
			if (soundOn) {
				GameCanvas.playSound(music, -1);
			}
		}
	}

	/**
	 * Multi-tap name entry. Each row of letters is the set of character codes one key cycles
	 * through, in order; rows 9 and 10 are empty, so those keys add nothing, and row 11 holds a
	 * single code.
	 */
	static final void handleNameEntryKeys() {
		// letters for each key, cycled through by pressing the key again
		int[][] letters = {{46, 44},
			{65, 66, 67},
			{68, 69, 70},
			{71, 72, 73},
			{74, 75, 76},
			{77, 78, 79},
			{80, 81, 82, 83},
			{84, 85, 86},
			{87, 88, 89, 90},
			{},
			{},
			{32},
		};

		// forget the last key once it has been idle for two seconds
		int newKey = -1;
		// The idle reset, a delete and wiping the default name set lastKey to -2, which no newKey
		// value can match, so the next press always starts a new letter instead of cycling the old
		// one.
		if ((lastKeyTime != -1) && ((lastKeyTime + 2000) < System.currentTimeMillis())) {
			newKey = -1;
			lastKey = -2;
			lastKeyTime = -1;
		}

		// exit if no key is pressed
		if (GameCanvas.keyState == 0) {
			// With no key down the idle timeout above still runs, so after two quiet seconds the
			// next press of the same key starts a new letter.
			return;
		}

		// accept the name
		if ((GameCanvas.keyState & 0x20) != 0) {
			// Accepting goes to the difficulty menu with text 99.
			playerName = nameBuffer.toString();
			GameCanvas.keyState = 0;
			screen = 18;
			textWrapped = 0;
			// difficulty holds 1 to 3, so this preselects the player menu row last chosen (0 to
			// 2).
			selection = difficulty - 1;
			currentLabel = 99;
			return;
		}

		// The digit keys are read only when neither 0x40 nor 0x100 is set; either of those deletes
		// instead.
		if ((GameCanvas.keyState & 0x40) == 0 && (GameCanvas.keyState & 0x100) == 0) {
			// ----------- Number Pad keys
			if ((GameCanvas.keyState & 0x1000) != 0) {
				newKey = 0;
			} else if ((GameCanvas.keyState & 0x2000) != 0) {
				newKey = 1;
			} else if ((GameCanvas.keyState & 0x4000) != 0) {
				newKey = 2;
			} else if ((GameCanvas.keyState & 0x8000) != 0) {
				newKey = 3;
			} else if ((GameCanvas.keyState & 0x10000) != 0) {
				newKey = 4;
			} else if ((GameCanvas.keyState & 0x20000) != 0) {
				newKey = 5;
			} else if ((GameCanvas.keyState & 0x40000) != 0) {
				newKey = 6;
			} else if ((GameCanvas.keyState & 0x80000) != 0) {
				newKey = 7;
			} else if ((GameCanvas.keyState & 0x100000) != 0) {
				newKey = 8;
			} else if ((GameCanvas.keyState & 0x200000) != 0) {
				newKey = 9;
			} else if ((GameCanvas.keyState & 0x400000) != 0) {
				newKey = 10;
			} else if ((GameCanvas.keyState & 0x800000) != 0) {
				newKey = 11;
			}
		}

		// delete: clear the default name or remove the last letter
		else if (clearName) {
			nameBuffer.setLength(0);
			clearName = false;
			lastKey = -2;
		} else if (nameBuffer.length() > 0) {
			nameBuffer.setLength(nameBuffer.length() - 1);
			lastKey = -2;
		}

		// see if you can use the new key
		if ((newKey >= 0) && (newKey < letters.length)) {
			if (clearName) {
				nameBuffer.setLength(0);
				clearName = false;
				lastKey = -2;
			}

			int size = letters[newKey].length;
			if (size == 0) {
				return;
			}

			//	is the key being used again
			if (newKey == lastKey) {
				repeatCount++;
			} else {
				// reset the repeat count and add the base letter
				repeatCount = 0;
				// At 7 characters a new key adds nothing, but setCharAt below still replaces the
				// last character with this key's first letter, so "ABCDEFG" then ends in that
				// letter instead of G.
				if (nameBuffer.length() < 7) {
					nameBuffer.append((char) letters[newKey][0]);
				}
			}

			// cycle through the letters
			lastKey = newKey;
			// Pressing a three-letter key a fourth time wraps back to its first letter.
			if (repeatCount >= size) {
				repeatCount = 0;
			}
			// The last character is always the one being cycled, so repeated presses change it in
			// place.
			nameBuffer.setCharAt(nameBuffer.length() - 1, (char) letters[newKey][repeatCount]);
			lastKeyTime = System.currentTimeMillis();
		}

		// reset the keypad bits
		GameCanvas.keyState = 0;
	}

	static final void updateSoundPrompt() {
		menuItemCount = 2;

		int offset = 0;
		currentFont = menuFont;
		Font.alignment = 1;

		// ------------ Menu Options
		drawString(24, offset, 64, 54);
		int arrowX = 32 + menuFont.spacing;
		drawSelectionArrows(arrowX, 67, selection, 11);
		Font.alignment = 1;
		// The two answers are offsets 1 and 2 of text 24, under the question at offset 0.
		drawString(24, 1, 64, 67);
		drawString(24, 2, 64, 78);
		drawSoftKeys(20, -1);


		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			// Either answer goes to the main menu; music starts only when sound was turned on.
			if (selection == 0) {
				GameCanvas.soundEnabled = true;
				soundOn = true;

			} else if (selection == 1) {
				GameCanvas.soundEnabled = false;
				soundOn = false;
			}

			screen = 0;
			selection = 0;
			if (soundOn) {
				GameCanvas.playSound(music, -1);
			}
		}
	}

	static final void updateNameEntry() {
		// Any exception from handleNameEntryKeys or the drawing below is swallowed, and the rest of
		// that frame's drawing is skipped.
		try {

			handleNameEntryKeys();

			// title
			int offset = 0;
			currentFont = menuFont;
			Font.alignment = 1;
			// Title text 16 above the entry box.
			drawString(16, offset, 64, 54);

			// entry box
			// A 100-pixel box at x 14 is centered on the 128-pixel screen (14 + 100 + 14).
			GameCanvas.fillRect(14, 66, 100, 11, 0xff000000);

			GameCanvas.textBuffer.setLength(0);
			GameCanvas.textBuffer.append(nameBuffer);
			GameCanvas.drawText(currentFont, 64, 67);		// player name

			// The right soft key shows text 18 while the default name is still to be wiped, text
			// 10 while there is a character to delete, and nothing for an empty name.
			int rightSoftKey = -1;
			if (clearName) {
				rightSoftKey = 18;
			} else if (nameBuffer.length() > 0) {
				rightSoftKey = 10;
			}
			drawSoftKeys(12, rightSoftKey);

		}

		// errors while entering the name are ignored
		catch (Exception e) {
			return;
		}
	}

	static final void updateLevelSelect() {
		menuItemCount = 7;


		// draw the level name
		currentFont = menuFont;
		Font.alignment = 1;

		// Level n's name and subtitle are text 35 + n at offsets 0 and 1; text 34 is added below
		// for a locked level.
		drawString((35 + selection), 0, 64, 54);
		drawString((35 + selection), 1, 64, 76);

		if (unlockedLevels[selection] == 0) {
			drawString(34, 0, 64, 87);
		}

		drawSoftKeys(20, 6);

		// previous level
		if (((GameCanvas.keyState & 0x8004) != 0)
				|| ((GameCanvas.keyState & 0x2001) != 0)) {
			selection--;
			if (selection < 0) {
				selection = 0;
			}
		}

		// next level
		if (((GameCanvas.keyState & 0x20008) != 0)
				|| ((GameCanvas.keyState & 0x80002) != 0)) {
			selection++;
			// Clamped to 0..7 to match unlockedLevels and the level text ids 35 to 42.
			if (selection > 7) {
				selection = 7;
			}
		}

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// only unlocked levels can be started
			if (unlockedLevels[selection] == 1) {
				levelIndex = selection;

				// A started level goes through its briefing and objectives pages before startLevel
				// runs.
				openLevelBriefing();
			}

		}

		// --------- BACK KEY
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 1;

			// Back returns to the start menu row that opened this screen, which depends on whether
			// the continue row exists.
			if (levelIndex > 0) {
				selection = 2;
				menuItemCount = 3;
				return;
			}
			selection = 1;
			menuItemCount = 2;
		}
	}

	static final void openLevelBriefing() {
		screen = 16;
		textWrapped = 0;
		selection = 0;
		// Level 0 keeps label 0. drawScreenText picks the page text from levelIndex, so the label
		// does not change what is drawn there.
		currentLabel = 0;

		if (levelIndex == 1) {
			currentLabel = 56;
			return;
		}
		if (levelIndex == 2) {
			currentLabel = 65;
			return;
		}
		if (levelIndex == 3) {
			currentLabel = 74;
			return;
		}
		if (levelIndex == 4) {
			currentLabel = 90;
			return;
		}
		if (levelIndex == 5) {
			currentLabel = 100;
			return;
		}
		if (levelIndex == 6) {
			currentLabel = 110;
			return;
		}
		if (levelIndex == 7) {
			currentLabel = 117;
		}

	}

	static final void drawBuffer(StringBuffer buff, int x, int y) {
		// GameCanvas.drawText draws whatever is in the shared textBuffer, so every drawing helper
		// fills it first.
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(buff);
		GameCanvas.drawText(currentFont, x, y);
	}

	static final void drawString(String text, int x, int y) {
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(text);
		GameCanvas.drawText(currentFont, x, y);
	}

	static final void updateStatsScreen() {

		menuItemCount = 0;

		int offset = 0;
		drawBackground();

		Font.alignment = 1;
		currentFont = menuFont;

		// Title and player name, then seven score rows 8 pixels apart from y 56, labels at x 0 and
		// values right-aligned at x 128.
		drawString(49, offset, 64, 34);
		drawString(playerName, 64, 45);

		// data
		Font.alignment = 0;
		currentFont = textFont;

		Font.alignment = 0;
		drawString(43, offset, 0, 56);
		drawValue("" + missionScore, 128, 56);

		Font.alignment = 0;
		drawString(44, offset, 0, 64);
		drawValue("" + bonusScore, 128, 64);

		Font.alignment = 0;
		drawString(45, offset, 0, 72);
		drawValue("" + extraBonusScore, 128, 72);

		Font.alignment = 0;
		drawString(46, offset, 0, 80);
		drawValue("" + destroyScore, 128, 80);

		Font.alignment = 0;
		drawString(47, offset, 0, 88);
		drawValue("" + healthScore, 128, 88);

		Font.alignment = 0;
		drawString(97, offset, 0, 96);
		drawValue("" + stageScore, 128, 96);

		Font.alignment = 0;
		drawString(48, offset, 0, 104);
		drawValue("" + totalScore, 128, 104);

		// For screen 15 this only draws the soft keys.
		drawScreenText();

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			// Back goes to the mission result page.
			screen = 14;
			textWrapped = 0;
			selection = 0;
		}

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {

			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// ignore the key during the first second on this screen
			inputGuardRemaining = 1000 - (System.currentTimeMillis() - inputGuardStartTime);
			if (inputGuardRemaining < 0) {

				// Only a missionState of exactly 10 advances; any other value goes to screen 21.
				if (missionState == 10) {
					// unlock the next level
					levelIndex++;
					// unlockedLevels has 8 entries, so levels run 0 to 7; stepping past 7 ends the run
					// below instead of indexing out of range.
					if (levelIndex <= 7) {
						unlockedLevels[levelIndex] = 1;
						GameCanvas.saveRecord("flyboyz");
					}


					// all levels done
					if (levelIndex > 7) {
						textWrapped = 0;
						scoreUploadStep = 0;
						screen = 21;
						selection = 0;
						levelIndex = 0;
						GameCanvas.saveRecord("flyboyz");
						return;
					}

					openLevelBriefing();
					return;

				}
				// A level not completed goes to the upload flow and restarts the music; levelIndex
				// and the unlocks stay as they were.
				textWrapped = 0;
				scoreUploadStep = 0;
				screen = 21;
				selection = 0;


				if (soundOn) {
					GameCanvas.playSound(music, -1);
				}
			}
		}
	}

	static final void updateMissionResult() {

		menuItemCount = 0;

		int offset = 0;
		drawBackground();

		Font.alignment = 1;
		currentFont = menuFont;

		drawString(49, offset, 64, 34);
		drawString(playerName, 64, 45);

		Font.alignment = 0;
		currentFont = textFont;
		// The page text is the current level's objective text with the bonus tail that
		// drawPagedText adds for screens 14 and 15.
		drawScreenText();

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// ignore the key during the first second on this screen
			inputGuardRemaining = 1000 - (System.currentTimeMillis() - inputGuardStartTime);
			if (inputGuardRemaining < 0) {
				// After the guard, confirm goes on to the score breakdown.
				screen = 15;
				selection = 0;
			}
		}
	}

	static final void updateLevelEndScreen() {
		// Confirm repeats endLevel's tail without setting state or recording the score: show the
		// result page, add the stage score, swap the level sprites for the title assets and start
		// the one-second guard.
		drawSoftKeys(12, -1);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			screen = 14;
			textWrapped = 0;
			currentLabel = 0;

			currentLabel = 8;
			selection = 0;
			computeStageScore();

			releaseSprites();
			loadTitleAssets();
			inputGuardStartTime = System.currentTimeMillis();

		}
	}

	static final void drawBackground() {
		// clear the screen
		GameCanvas.fillRect(0, 0, 128, 160, -532574);

		// the title image, centered
		if (state == 1 && screen != 17) {
			// Any error drawing the title is ignored, leaving the plain background.
			try {
				GameCanvas.drawRegion(titleImage, (128 - titleImage.width) >> 1, 0, titleImage.width, titleImage.height, 0, 0, 0);
			} catch (Exception e) {}
		}

		// The upload screen draws the title even outside state 1.
		if (screen == 21) {
			GameCanvas.drawRegion(titleImage, (128 - titleImage.width) >> 1, 0, titleImage.width, titleImage.height, 0, 0, 0);
		}
	}

	static final void updateObjectivesScreen() {


		drawBackground();
		menuItemCount = 0;

		// ------------ Menu Options
		Font.alignment = 1;
		currentFont = menuFont;
		drawString(35 + levelIndex, 0, 64, 34);
		drawString(35 + levelIndex, 1, 64, 45);

		drawScreenText();

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;
			// Confirm releases the title text and sprites and builds the level; startLevel ends in
			// state 2.
			releaseTitleAssets();
			startLevel();
			selection = 0;
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			// Back returns to the briefing pages.
			screen = 16;
			textWrapped = 0;
			selection = 0;
		}
	}

	static final void updateBriefingScreen() {

		drawBackground();
		menuItemCount = 0;

		// ------------ Menu Options
		Font.alignment = 1;
		currentFont = menuFont;
		drawString(35 + levelIndex, 0, 64, 34);
		drawString(35 + levelIndex, 1, 64, 45);

		drawScreenText();

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			selection = 0;
			// Confirm moves on to the objectives page.
			screen = 9;
			textWrapped = 0;
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 1;
			selection = 0;
		}
	}

	static final void drawSoftKeys(int softKeyLeft, int softKeyRight) {
		// ------- BOTTOM ROW SOFTKEYS
		Font.alignment = 0;
		currentFont = menuFont;

		// The left key is drawn left-aligned at x 2 and the right one right-aligned at x 126, both
		// one pixel above the font's bottom line; a key of -1 is left blank.
		if (softKeyLeft >= 0) {
			drawMenuItem(softKeyLeft, 0, 2, 160 - menuFont.height - 1, 0, true);
		}

		Font.alignment = 2;
		if (softKeyRight >= 0) {
			drawMenuItem(softKeyRight, 0, 126, 160 - menuFont.height - 1, 0, false);
		}
	}

	static final void drawLabel(String label, int x, int y) {
		// Both helpers also switch currentFont to textFont, which stays in effect for later
		// drawing.
		Font.alignment = 0;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(label);
		currentFont = textFont;
		GameCanvas.drawText(currentFont, x, y);
	}

	static final void drawValue(String value, int x, int y) {
		Font.alignment = 2;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(value);
		currentFont = textFont;
		GameCanvas.drawText(currentFont, x, y);
	}

    static final void drawString(int textId, int offset, int x, int y) {
        if (textId < 0) return;
        // offset picks the record that many slots after textId's, so related strings must sit on
        // consecutive lines of the text file. A missing id starts from slot 0.
        String text = texts[findRecordIndex(textId) + offset].toString();
        GameCanvas.textBuffer.setLength(0);
        GameCanvas.textBuffer.append(text);
        GameCanvas.drawText(currentFont, x, y);
    }

    static final void drawMenuItem(int textId, int offset, int x, int y, int highlight, boolean leftAligned) {
        if (textId < 0) return;
        String text = texts[findRecordIndex(textId) + offset].toString();
        GameCanvas.textBuffer.setLength(0);
        GameCanvas.textBuffer.append(text);
        // highlight 1 puts a white box behind the text, extending right of x for left-aligned text
        // and left of x otherwise; the callers here pass 0.
        if (highlight == 1 && leftAligned) {
            GameCanvas.fillRect(x - 1, y - 1, GameCanvas.textWidth(currentFont) + 2, currentFont.height + 2, -1);
        }
        if (highlight == 1 && !leftAligned) {
            GameCanvas.fillRect(x - 1 - GameCanvas.textWidth(currentFont), y - 1, GameCanvas.textWidth(currentFont) + 2, currentFont.height + 2, -1);
        }
        GameCanvas.drawText(currentFont, x, y);
    }

    static final void drawSelectionArrows(int unusedX, int top, int rowIndex, int rowHeight) {
        // SpriteData.frames rows give source x, y, width and height. Both arrows are centred on x
        // 10 and x 118 and vertically on the row's y + 3; the first parameter is not read.
        GameCanvas.drawRegion(menuArrowImage, 10 - (SpriteData.frames[arrowFrame][2] >> 1), top + (rowIndex * rowHeight + 3) - (SpriteData.frames[arrowFrame][3] >> 1), SpriteData.frames[arrowFrame][2], SpriteData.frames[arrowFrame][3], SpriteData.frames[arrowFrame][0], SpriteData.frames[arrowFrame][1], 0);
        GameCanvas.drawRegion(menuArrowImage, 118 - (SpriteData.frames[arrowFrame][2] >> 1), top + (rowIndex * rowHeight + 3) - (SpriteData.frames[arrowFrame][3] >> 1), SpriteData.frames[arrowFrame][2], SpriteData.frames[arrowFrame][3], SpriteData.frames[arrowFrame][0], SpriteData.frames[arrowFrame][1], 0);
        // The frame steps once per call, so a screen that draws the arrows once per frame cycles
        // its four frames in four frames.
        ++arrowFrame;
        if (arrowFrame > 3) {
            arrowFrame = 0;
        }
    }

    static final void drawWrappedText(int textId, int x, int y, int paged, int suffix) {
        int firstLine = 0;
        Font.alignment = 1;
        currentFont = textFont;
        // The shared font's wrap width is 120 of the 128 screen pixels.
        currentFont.maxWidth = 120;
        // Lines are wrapped once and reused until textWrapped is set back to 0, as endLevel does.
        if (textWrapped == 0) {
            lineIndex = 0;
            char ch = ' ';
            int wordStart = 0;

            // Sixty-four fresh buffers are made for each wrap.
            for (int index = 0; index < 64; ++index) {
                lines[index] = new StringBuffer(1);
            }

            lines[lineIndex].setLength(0);
            // suffix 1 and 2 build a combined text in the slot found for id 0: the original, a '}'
            // break and a tail record. suffix 1 takes record 82 + levelIndex when extraBonusScore
            // is positive and 127 otherwise; suffix 2 takes 126.
            if (suffix == 1) {
                String text = texts[findRecordIndex(textId)].toString();
                textId = 0;
                texts[findRecordIndex(0)].setLength(0);
                texts[findRecordIndex(0)].append(text + "}");
                String tail;
                if (extraBonusScore > 0) {
                    tail = texts[findRecordIndex(82 + levelIndex)].toString();
                } else {
                    tail = texts[findRecordIndex(127)].toString();
                }

                texts[findRecordIndex(0)].append(tail);
            }

            if (suffix == 2) {
                String text = texts[findRecordIndex(textId)].toString();
                textId = 0;
                texts[findRecordIndex(0)].setLength(0);
                texts[findRecordIndex(0)].append(text + "}");
                String tail = texts[findRecordIndex(126)].toString();
                texts[findRecordIndex(0)].append(tail);
            }

            // Split the text into lines at spaces and '}' so that each fits the font's width
            for (int index = 0; index <= texts[findRecordIndex(textId)].length(); ++index) {
                if (index < texts[findRecordIndex(textId)].length()) {
                    try {
                        ch = texts[findRecordIndex(textId)].charAt(index);
                    } catch (Exception ex) {
                    }

                    // On the final pass, where index equals the length, nothing is appended and ch
                    // keeps the last character read.
                    lines[lineIndex].append(ch);
                }

                if (ch == '}' || ch == ' ' || index == texts[findRecordIndex(textId)].length()) {
                    GameCanvas.textBuffer.setLength(0);
                    GameCanvas.textBuffer.append(lines[lineIndex]);
                    // '}' forces a break when the line still fits: the '}' is dropped and the next
                    // line starts after it.
                    if (ch == '}' && GameCanvas.textWidth(currentFont) < currentFont.maxWidth) {
                        try {
                            if (lines[lineIndex].length() > 0) {
                                lines[lineIndex].setLength(lines[lineIndex].length() - 1);
                            }

                            ++lineIndex;
                            if (lineIndex != 63) {
                                lines[lineIndex].setLength(0);
                                wordStart = index + 1;
                                continue;
                            }

                            return;
                        } catch (Exception ex) {
                            continue;
                        }
                    }

                    // A line that reached the width loses its last word: index - wordStart
                    // characters at the end of the text, one more in the middle to include the
                    // delimiter, and index steps back to wordStart so the word is read again onto
                    // the new line.
                    if (GameCanvas.textWidth(currentFont) >= currentFont.maxWidth) {
                        try {
                            if (index == texts[findRecordIndex(textId)].length()) {
                                if (index - wordStart >= 0) {
                                    lines[lineIndex].setLength(lines[lineIndex].length() - (index - wordStart));
                                }
                            } else if (index - wordStart + 1 >= 0) {
                                lines[lineIndex].setLength(lines[lineIndex].length() - (index - wordStart + 1));
                            }

                            ++lineIndex;
                            if (lineIndex != 63) {
                                lines[lineIndex].setLength(0);
                                index = wordStart;
                                continue;
                            }

                            return;
                        } catch (Exception ex) {
                            continue;
                        }
                    }

                    // wordStart marks the delimiter just read, the point a later overflow rewinds
                    // to.
                    wordStart = index;
                }
            }

            textWrapped = 1;
        }

        lineCount = lineIndex;
        // Seven lines per page, pages numbered 0 to maxSelection; 15 lines give maxSelection 2 and the
        // label "1 / 3".
        maxSelection = lineCount / 7;

        for (int line = 0; line < 7; ++line) {
            if (paged == 0) {
                firstLine = 0;
            }

            if (paged == 1) {
                firstLine = selection * 7;
            }

            try {
                int lineY = y + (currentFont.height + 2) * line;
                drawBuffer(lines[firstLine + line], x, lineY);
            } catch (Exception ex) {
            }
        }

        if (paged == 1) {
            // The page label is only left in GameCanvas.textBuffer; drawPagedText draws it at y 137 after
            // this returns.
            GameCanvas.textBuffer.setLength(0);
            GameCanvas.textBuffer.append(selection + 1);
            GameCanvas.textBuffer.append(" / ");
            GameCanvas.textBuffer.append(maxSelection + 1);
        }
    }

    static final void drawPagedText(int textId) {
        int top = 54;
        // These four screens start their text one pixel lower, under their two title lines.
        if (screen == 9 || screen == 16 || screen == 14 || screen == 15) {
            top = 55;
        }

        // In-game info pages and the objectives page append tail 126, the result pages append the
        // bonus tail chosen by extraBonusScore, and other screens append nothing.
        if (screenState == 2) {
            drawWrappedText(textId, 64, top, 1, 2);
        } else if (screen == 14 || screen == 15) {
            drawWrappedText(textId, 64, top, 1, 1);
        } else if (screen == 9) {
            drawWrappedText(textId, 64, top, 1, 2);
        } else {
            drawWrappedText(textId, 64, top, 1, 0);
        }

        // Draws the page label that drawWrappedText left in GameCanvas.textBuffer.
        GameCanvas.drawText(currentFont, 64, 137);
    }

    static final void drawScreenText() {
        int textId = 3;
        if (screen == 4) {
            drawPagedText(3);
            drawSoftKeys(-1, 6);
        }

        if (screen == 5) {
            textId = 2;
            drawPagedText(2);
            drawSoftKeys(-1, 6);
            // The info page also shows the MIDlet-Version application property at y 40.
            String version = "VERSION " + MILEENTRY.instance.getAppProperty("MIDlet-Version");
            GameCanvas.textBuffer.setLength(0);
            GameCanvas.textBuffer.append(version);
            Font.alignment = 1;
            GameCanvas.drawText(currentFont, 64, 40);
        }

        // Screens 9 and 14 use each level's objective text (51, 57, 66, 75, 91, 101, 111, 118) and
        // screen 16 the briefing text one id below each of those.
        if (screen == 9) {
            if (levelIndex == 0) {
                textId = 51;
            } else if (levelIndex == 1) {
                textId = 57;
            } else if (levelIndex == 2) {
                textId = 66;
            } else if (levelIndex == 3) {
                textId = 75;
            } else if (levelIndex == 4) {
                textId = 91;
            } else if (levelIndex == 5) {
                textId = 101;
            } else if (levelIndex == 6) {
                textId = 111;
            } else if (levelIndex == 7) {
                textId = 118;
            }

            drawPagedText(textId);
            drawSoftKeys(20, 6);
        }

        if (screen == 16) {
            if (levelIndex == 0) {
                textId = 50;
            } else if (levelIndex == 1) {
                textId = 56;
            } else if (levelIndex == 2) {
                textId = 65;
            } else if (levelIndex == 3) {
                textId = 74;
            } else if (levelIndex == 4) {
                textId = 90;
            } else if (levelIndex == 5) {
                textId = 100;
            } else if (levelIndex == 6) {
                textId = 110;
            } else if (levelIndex == 7) {
                textId = 117;
            }

            drawPagedText(textId);
            drawSoftKeys(20, 98);
        }

        if (screen == 14) {
            if (levelIndex == 0) {
                textId = 51;
            } else if (levelIndex == 1) {
                textId = 57;
            } else if (levelIndex == 2) {
                textId = 66;
            } else if (levelIndex == 3) {
                textId = 75;
            } else if (levelIndex == 4) {
                textId = 91;
            } else if (levelIndex == 5) {
                textId = 101;
            } else if (levelIndex == 6) {
                textId = 111;
            } else if (levelIndex == 7) {
                textId = 118;
            }

            drawPagedText(textId);
            drawSoftKeys(12, -1);
        }

        if (screen == 15) {
            drawSoftKeys(12, 6);
        }

    }

    static final void updateGame() {
        // Play frame order: age effects, read input, start fire bursts, run AI, move shots, move
        // entities and check the mission, then count down timers, set the camera, render and test
        // this frame's probes against the drawn sprites.
        if (screenState == 0) {
            updateEffects();
            // A nonzero messagePanelPhase freezes input, camera, AI and entities, while objects, timers and
            // rendering keep running.
            if (messagePanelPhase == 0) {
                handlePlayerInput();
                updateFireFrames();
                updateAi();
            }

            moveShots();
            if (messagePanelPhase == 0) {
                updateEntities();
                updatePlayerSpeed();
                // Goal cell of row levelIndex * 2 in fixed point: level 0's {16, 24} gives x (8192
                // + 4096) << 14 and z (6144 + 6144) << 14.
                cueIndex = computeDirection(8192 + (goalPositions[levelIndex << 1][0] << 8) << 14, 6144 + (goalPositions[levelIndex << 1][1] << 8) << 14);
                updateLeavingArea();
                updateMission();
                advanceEffectTimers();
                ++framesSinceTurn;
            }

            decrementTimers();
            // setCamera takes y before z.
            setCamera(player.heading, player.x, player.y, player.z);
            renderFrame();
            // Probes run after rendering, so they test against screen positions from this frame's
            // projection.
            updateProbes();
            updatePanelOrClock();
            drawTimer();
            if (blinkTick > 0) {
                --blinkTick;
                return;
            }
        } else if (screenState == 1) {
            // The pause menu, level text pages and level end each replace the whole play frame.
            updatePauseMenu();
        } else if (screenState == 2) {
            drawLevelMenu();
        } else if (screenState == 3) {
            endLevel();
        }

    }

    static final void advanceEffectTimers() {
        ++hitEffectTimer;
        ++groundEffectTimer;
        if (groundEffectTimer > 5) {
            // groundEffectTimer saturates at 6 while hitEffectTimer keeps counting.
            groundEffectTimer = 6;
        }
    }

    static final void updatePlayerSpeed() {
        int nearest;
        if ((nearest = findNearestBall()) >= 0) {
            // The slow zone is detectRange plus a random 4 to 20 pixels, drawn separately for each
            // factor of the square, so with detectRange 256 its radius lies between 260 and 276
            // pixels. With no live ball the speed is left as it was.
            if (squaredDistance(player.x >> 14, player.z >> 14, balls[nearest].x >> 14, balls[nearest].z >> 14) < (randomRange(4, 20) + detectRange) * (randomRange(4, 20) + detectRange)) {
                if (speedLocked == 0) {
                    player.speed = slowSpeed;
                }
            } else if (speedLocked == 0) {
                player.speed = fastSpeed;
            }
        }

    }

    static final byte computeDirection(int targetX, int targetY) {
        int playerX = player.x;
        int playerY = player.z;
        // The vector runs from the target to the player, in whole pixels.
        int dx = playerX - targetX >> 14;
        int dy = playerY - targetY >> 14;
        int distance;
        if ((distance = integerSqrt(dx * dx + dy * dy)) == 0) {
            return 0;
        } else {
            // Twice a component over the distance truncates to -2..2; 2 and -2 become 1 and -1,
            // and a component under half the distance becomes 0. dx 100, dy 0 gives steps (1, 0),
            // slot 5 and direction 0; dx 40, dy 92 (distance 100) gives (0, 1), slot 7 and
            // direction 2.
            int stepX = (dx << 1) / distance;
            int stepY = (dy << 1) / distance;
            if (stepX == -2) {
                stepX = -1;
            }

            if (stepX == 2) {
                stepX = 1;
            }

            if (stepY == -2) {
                stepY = -1;
            }

            if (stepY == 2) {
                stepY = 1;
            }

            return directionTable[(stepY + 1) * 3 + (stepX + 1)];
        }
    }

    static final int computeDirectionTo(int targetX, int targetY, int source, int index) {
        int fromX = 0;
        int fromY = 0;
        // source picks the start point: 0 the player, 1 bases[index], 2 dartTargets[index]; any
        // other value starts from 0, 0.
        if (source == 0) {
            fromX = player.x;
            fromY = player.z;
        }

        if (source == 1) {
            fromX = bases[index].x;
            fromY = bases[index].z;
        }

        if (source == 2) {
            fromX = dartTargets[index].x;
            fromY = dartTargets[index].z;
        }

        // Here the vector runs from the source to the target, the opposite sense of
        // computeDirection. updateChasing passes a ball's own position as the target, so its
        // result points from the ball's chosen object toward the ball.
        int dx = targetX - fromX >> 14;
        int dy = targetY - fromY >> 14;
        int distance;
        if ((distance = integerSqrt(dx * dx + dy * dy)) == 0) {
            return 0;
        } else {
            int stepX = (dx << 1) / distance;
            int stepY = (dy << 1) / distance;
            if (stepX == -2) {
                stepX = -1;
            }

            if (stepX == 2) {
                stepX = 1;
            }

            if (stepY == -2) {
                stepY = -1;
            }

            if (stepY == 2) {
                stepY = 1;
            }

            return directionTable[(stepY + 1) * 3 + (stepX + 1)];
        }
    }

    static final int squaredDistance(int x1, int y1, int x2, int y2) {
        // Differences and squares are formed in long and the sum narrowed to int; callers pass
        // whole pixels.
        long dx = (long) x1 - x2;
        long dy = (long) y1 - y2;
        if (dx == 0L && dy == 0L) {
            return 0;
        } else {
            return (int) (dx * dx + dy * dy);
        }
    }

    static final int findNearestBall() {
        int nearest = 0;
        int best = 0;
        int result = -1;
        int found = 0;

        for (int index = 0; index < ballCount; ++index) {
            if (balls[index].alive != 0) {
                int distance = squaredDistance(player.x >> 14, player.z >> 14, balls[index].x >> 14, balls[index].z >> 14);
                if (found == 0) {
                    best = distance;
                }

                // The first active enemy seeds best; <= lets a later enemy at equal distance win.
                // Returns -1 when no enemy has a nonzero alive.
                if (distance <= best) {
                    nearest = index;
                    best = distance;
                }

                ++found;
                result = nearest;
            }
        }

        return result;
    }

    static final void computeStageScore() {
        // With 20 targets, maxHealth 10 and damage 3 this gives 20000 and 700 before the three
        // bonuses. bestScore follows totalScore when equal or higher.
        destroyScore = 1000 * killCount;
        healthScore = 100 * (player.maxHealth - player.damage);
        stageScore = missionScore + bonusScore + extraBonusScore + destroyScore + healthScore;
        totalScore += stageScore;
        if (totalScore >= bestScore) {
            bestScore = totalScore;
        }

    }

    static final void drawTimer() {
        // Shows elapsedSeconds as mm:ss, one right-aligned digit every 6 pixels from x 101 to 125,
        // 26 pixels below the panel top. 125 seconds draws 0 2 : 0 5.
        if (elapsedSeconds / 60L < 10L) {
            drawValue("0", 101, 160 - hudHeight + 26);
            drawValue("" + elapsedSeconds / 60L, 107, 160 - hudHeight + 26);
        } else {
            drawValue("" + elapsedSeconds / 60L / 10L, 101, 160 - hudHeight + 26);
            drawValue("" + elapsedSeconds / 60L % 10L, 107, 160 - hudHeight + 26);
        }

        drawValue(":", 113, 160 - hudHeight + 26);
        if (elapsedSeconds % 60L < 10L) {
            drawValue("0", 119, 160 - hudHeight + 26);
            drawValue("" + elapsedSeconds % 60L + "", 125, 160 - hudHeight + 26);
        } else {
            drawValue("" + elapsedSeconds % 60L / 10L, 119, 160 - hudHeight + 26);
            drawValue("" + elapsedSeconds % 60L % 10L, 125, 160 - hudHeight + 26);
        }

    }

    static final void updatePanelOrClock() {
        try {
            if (messagePanelPhase == 1) {
                updateMessagePanel();
                // The clock restarts from now on every panel frame, so time spent reading a
                // message is not counted.
                startTimer();
                // Confirm advances only once messagePanelOffset equals the panel width plus 10; paging past
                // the last page calls endMessagePanel, which clears the confirm bits.
                if ((GameCanvas.keyState & 0x10010) != 0 && messagePanelOffset == iconSheetImage.width + 10) {
                    ++selection;
                    if (selection > maxSelection) {
                        endMessagePanel();
                        selection = maxSelection;
                    }
                }

                if ((GameCanvas.keyState & 0x2001) != 0 || (GameCanvas.keyState & 0x8004) != 0) {
                    GameCanvas.keyState &= ~0x2001;
                    GameCanvas.keyState &= ~0x8004;
                    --selection;
                    if (selection < 0) {
                        selection = 0;
                    }
                }

                if ((GameCanvas.keyState & 0x80002) != 0 || (GameCanvas.keyState & 0x20008) != 0) {
                    GameCanvas.keyState &= ~0x80002;
                    GameCanvas.keyState &= ~0x20008;
                    ++selection;
                    if (selection >= maxSelection) {
                        selection = maxSelection;
                    }
                }
            } else {
                // Outside a panel the clock advances and elapsedSeconds is refreshed once per
                // frame.
                elapsedSeconds = updateElapsedTime();
            }
        } catch (Exception ex) {
        }

    }

    static final void resetTimer() {
        // A lastTick of -1 makes the first updateElapsedTime add nothing.
        lastTick = -1L;
        now = -1L;
        elapsedMillis = 0L;
        timerPaused = false;
    }

    static final long pauseTimer() {
        // Adds the time up to now and returns whole seconds; drawGameScreen later calls startTimer
        // while timerPaused is set.
        timerPaused = true;
        return updateElapsedTime();
    }

    static final void startTimer() {
        timerPaused = false;
        lastTick = now = System.currentTimeMillis();
    }

    static final long updateElapsedTime() {
        now = System.currentTimeMillis();
        if (lastTick != -1L) {
            elapsedMillis += now - lastTick;
        }

        lastTick = now;
        // Whole seconds by integer division: 61,500 ms gives 61.
        return elapsedMillis / 1000L;
    }

    static final void endMessagePanel() {
        // Clears the confirm bits so the closing press does nothing else.
        GameCanvas.keyState &= ~0x10010;
        // Closing a stage-2 message brings in the later layers. Level 1 needs pendingLabel 0,
        // which its startState(2) sets, so the later base-loss message 62 does not switch again;
        // level 2 needs that no event has been shown yet.
        if (levelIndex == 0 && missionState == 2) {
            switchToLaterLayers();
        }

        if (levelIndex == 1 && missionState == 2 && pendingLabel == 0) {
            switchToLaterLayers();
        }

        if (levelIndex == 2 && missionState == 2 && !firstEventShown && !secondEventShown && !thirdEventShown) {
            switchToLaterLayers();
        }

        if (levelIndex == 6 && missionState == 2) {
            switchToLaterLayers();
        }

        if (levelIndex == 7 && missionState == 2) {
            switchToLaterLayers();
        }

        // inputGuardStartTime is set at the end of endLevel; each call made more than a second after it adds
        // levelTime to totalTime.
        inputGuardRemaining = 1000L - (System.currentTimeMillis() - inputGuardStartTime);
        // startState and beginEvent also set inputGuardStartTime, so a confirm within a second of
        // a panel opening leaves messagePanelClosing false and the panel open.
        if (inputGuardRemaining < 0L) {
            messagePanelClosing = true;
            totalTime += levelTime;
        }

    }

    /**
     * Stage 2 has no labels for levels 4 and 5, which return 0; stages 10 and 11 reuse pendingLabel.
     */
    static final int computeLabel() {
        currentLabel = 0;
        if (missionState == 1) {
            if (levelIndex == 0) {
                currentLabel = 52;
            } else if (levelIndex == 1) {
                currentLabel = 58;
            } else if (levelIndex == 2) {
                currentLabel = 67;
            } else if (levelIndex == 3) {
                currentLabel = 76;
            } else if (levelIndex == 4) {
                currentLabel = 92;
            } else if (levelIndex == 5) {
                currentLabel = 102;
            } else if (levelIndex == 6) {
                currentLabel = 112;
            } else if (levelIndex == 7) {
                currentLabel = 119;
            }
        } else if (missionState == 2) {
            if (levelIndex == 0) {
                currentLabel = 53;
            } else if (levelIndex == 1) {
                currentLabel = 59;
            } else if (levelIndex == 2) {
                currentLabel = 68;
            } else if (levelIndex == 3) {
                currentLabel = 77;
            } else if (levelIndex == 6) {
                currentLabel = 113;
            } else if (levelIndex == 7) {
                currentLabel = 120;
            }
        } else if (missionState == 11) {
            currentLabel = pendingLabel;
        } else if (missionState == 10) {
            currentLabel = pendingLabel;
        }

        return currentLabel;
    }

    static final void endLevel() {
        state = 1;
        // recordScore runs before computeStageScore adds this stage to totalScore.
        recordScore();
        screen = 14;
        textWrapped = 0;
        currentLabel = 0;
        currentLabel = 8;
        selection = 0;
        // computeStageScore adds to totalScore on every call, so it must run once per stage.
        computeStageScore();
        releaseSprites();
        loadTitleAssets();
        // Captured after the assets load, so endMessagePanel's one-second window starts here.
        inputGuardStartTime = System.currentTimeMillis();
    }

    /**
     * Sets leavingArea when the player is outside the inner band and the heading points further out;
     * only the first matching edge is checked, in the order high x, low x, high z, low z. With
     * borderMargin 768 the low x edge is 7424. Angles 0 and 256 fall outside (0, 256).
     */
    static final void updateLeavingArea() {
        // Coordinates are fixed point with 14 fractional bits
        if (player.x >> 14 > mapWidth - 8192 + borderMargin) {
            if (player.heading > 0 && player.heading < 256) {
                leavingArea = 1;
            } else {
                leavingArea = 0;
            }
        } else if (player.x >> 14 < 8192 - borderMargin) {
            if (player.heading > 0 && player.heading < 256) {
                leavingArea = 0;
            } else {
                leavingArea = 1;
            }
        } else if (player.z >> 14 > mapHeight - 6144 + borderMargin) {
            if (player.heading > 128 && player.heading < 384) {
                leavingArea = 0;
            } else {
                leavingArea = 1;
            }
        } else if (player.z >> 14 < 6144 - borderMargin) {
            if (player.heading > 128 && player.heading < 384) {
                leavingArea = 1;
            } else {
                leavingArea = 0;
            }
        } else {
            leavingArea = 0;
        }
    }

    static final void updateMission() {
        // A dead player fails the level: the death message for the level, zeroed stage bonuses and
        // stage 11. Confirm bits are cleared so the panel does not close on a held press.
        if (player.alive == 0) {
            if (levelIndex == 0) {
                pendingLabel = 54;
            }

            if (levelIndex == 1) {
                pendingLabel = 61;
            }

            if (levelIndex == 2) {
                pendingLabel = 70;
            }

            if (levelIndex == 3) {
                pendingLabel = 81;
            }

            if (levelIndex == 4) {
                pendingLabel = 95;
            }

            if (levelIndex == 5) {
                pendingLabel = 105;
            }

            if (levelIndex == 6) {
                pendingLabel = 115;
            }

            if (levelIndex == 7) {
                pendingLabel = 124;
            }

            missionScore = 0;
            extraBonusScore = 0;
            bonusScore = 0;
            startState(11);
            GameCanvas.keyState &= ~0x10010;
            GameCanvas.keyState &= ~0x20;
        } else {
            // Live counts are taken once and passed to the level's handler. Handlers only run
            // while no panel is open, because updateGame skips this method then.
            int liveBalls = countLiveBalls();
            int liveArchers = countLiveArchers();
            int liveDartTargets = countLiveDartTargets();
            int liveBalloons = countLiveBalloons();
            int liveActiveEntities = countLiveActiveEntities();
            int liveBases = countLiveBases();
            if (levelIndex == 0) {
                updateLevel0Mission(liveArchers, liveActiveEntities, liveBalloons);
            } else if (levelIndex == 1) {
                updateLevel1Mission(liveBalls, liveBalloons, liveBases);
            } else if (levelIndex == 2) {
                updateLevel2Mission(liveBalls, liveDartTargets, liveBalloons);
            } else if (levelIndex == 3) {
                updateLevel3Mission(liveBalls, liveArchers, liveActiveEntities, liveDartTargets, liveBalloons);
            } else if (levelIndex == 4) {
                updateLevel4Mission(liveBalls, liveBalloons, liveBases);
            } else if (levelIndex == 5) {
                updateLevel5Mission(liveBalls, liveBases);
            } else if (levelIndex == 6) {
                updateLevel6Mission(liveBalls, liveDartTargets, liveBalloons);
            } else if (levelIndex == 7) {
                updateLevel7Mission(liveBalls, liveDartTargets, liveActiveEntities, liveBases, liveBalloons);
            }
        }

    }

    static final void updateLevel0Mission(int liveArchers, int liveActiveEntities, int liveBalloons) {
        // Stage 0 moves to 1 at once; 1 goes to 2 when no archers remain; 2 ends in state 10 when
        // no balloons remain.
        if (missionState == 0) {
            startState(1);
        } else if (liveArchers == 0 && missionState == 1) {
            startState(2);
        } else if (liveBalloons == 0 && missionState == 2) {
            pendingLabel = 55;
            startState(10);
            missionScore = 5000;
            // The extra bonus needs at least 24 kills, and the time bonus finishing within
            // timeLimits[0], 600 seconds.
            if (killCount >= 24) {
                extraBonusScore = 5000;
            } else {
                extraBonusScore = 0;
            }

            if (elapsedSeconds < timeLimits[levelIndex]) {
                bonusScore = 5000;
            } else {
                bonusScore = 0;
            }
        }

    }


    /**
     * These checks run in order with no early return, so when several hold in one call the last
     * startState wins. With liveBalls 0 and both bases inactive, missionState ends at 10, not 11.
     */
    static final void updateLevel1Mission(int liveBalls, int liveBalloons, int liveBases) {
        if (missionState == 0) {
            startState(1);
        } else {
            if (liveBalls == 0 && missionState == 1) {
                pendingLabel = 0;
                startState(2);
                // The extra bonus is decided at the switch: 5000 when no balloon is left.
                if (liveBalloons == 0) {
                    extraBonusScore = 5000;
                } else {
                    extraBonusScore = 0;
                }
            } else if (missionState == 2) {
                if (!firstEventShown && (bases[0].alive == 0 || bases[1].alive == 0)) {
                    pendingLabel = 62;
                    firstEventShown = true;
                    // beginEvent copies pendingLabel into currentLabel, so pendingLabel must be assigned
                    // before the call. firstEventShown makes this event fire only once.
                    beginEvent();
                }

                if (bases[0].alive == 0 && bases[1].alive == 0) {
                    pendingLabel = 64;
                    startState(11);
                }

                if (liveBalls == 0) {
                    // With both bases standing the message is 60 and with one it is 63; with none,
                    // the 64 set just above stays.
                    if (liveBases == 2) {
                        pendingLabel = 60;
                    } else if (liveBases == 1) {
                        pendingLabel = 63;
                    }

                    startState(10);
                    missionScore = 5000;
                    // The bonus needs both bases still active.
                    if (bases[0].alive == 1 && bases[1].alive == 1) {
                        bonusScore = 5000;
                    } else {
                        bonusScore = 0;
                    }
                }
            }

        }
    }

    static final void updateLevel2Mission(int liveBalls, int liveDartTargets, int liveBalloons) {
        int towerIndex = 0;
        if (missionState == 0) {
            startState(1);
        } else {
            if (liveBalls == 0 && missionState == 1) {
                startState(2);
            } else if (missionState == 2) {
                // Once one of three towers has gone, balloons bound to a fallen tower are sent to
                // a live one.
                if (!firstEventShown && liveDartTargets == 2) {
                    pendingLabel = 72;
                    firstEventShown = true;
                    beginEvent();

                    int tower;
                    // Ends on the highest index of a live tower.
                    for(tower = 0; tower < dartTargetCount; ++tower) {
                        if (dartTargets[tower].alive == 1) {
                            towerIndex = tower;
                        }
                    }

                    // Items bound to a destroyed tower move to the last standing one.
                    for(tower = 0; tower < dartTargetCount; ++tower) {
                        for(int item = 0; item < balloonCount; ++item) {
                            if (balloonEntities[item].alive == 1 && dartTargets[tower].alive == 0 && balloonEntities[item].targetIndex == tower) {
                                balloonEntities[item].targetIndex = towerIndex;
                                // targetType takes balloonSpeed's value, 2 at its starting value,
                                // the same type switchToLaterLayers gives level 2 balloons.
                                balloonEntities[item].targetType = balloonSpeed;
                            }
                        }
                    }
                }

                if (!secondEventShown && liveDartTargets == 1) {
                    pendingLabel = 73;
                    secondEventShown = true;
                    beginEvent();
                    for(int tower = 0; tower < dartTargetCount; ++tower) {
                        if (dartTargets[tower].alive == 1) {
                            towerIndex = tower;
                        }
                    }

                    for(int tower = 0; tower < dartTargetCount; ++tower) {
                        for(int item = 0; item < balloonCount; ++item) {
                            if (balloonEntities[item].alive == 1 && dartTargets[tower].alive == 0 && balloonEntities[item].targetIndex == tower) {
                                balloonEntities[item].targetIndex = towerIndex;
                                balloonEntities[item].targetType = balloonSpeed;
                            }
                        }
                    }
                }

                // Losing all towers fails the level, but clearing the balloons in the same call
                // ends at stage 10, because that check runs later.
                if (liveDartTargets == 0) {
                    pendingLabel = 71;
                    startState(11);
                }

                if (liveBalloons == 0) {
                    pendingLabel = 69;
                    startState(10);
                    missionScore = 5000;
                    // The extra bonus needs all three towers standing.
                    if (liveDartTargets == 3) {
                        extraBonusScore = 5000;
                    } else {
                        extraBonusScore = 0;
                    }

                    if (liveBalloons == 0) {
                        bonusScore = 5000;
                    } else {
                        bonusScore = 0;
                    }
                }
            }

        }
    }

    static final void updateLevel3Mission(int liveBalls, int liveArchers, int liveActiveEntities, int liveDartTargets, int liveBalloons) {
        if (missionState == 0) {
            startState(1);
        } else if (missionState == 1) {
            // The event shows the first time an archer has been drawn at close range.
            if (!firstEventShown && archerSighted == 1) {
                pendingLabel = 78;
                firstEventShown = true;
                beginEvent();
            }

            // When liveDartTargets is 0, the 79 message is replaced by 80.
            if (liveArchers == 0 && liveBalloons == 0) {
                pendingLabel = 79;
                missionScore = 5000;
                // The time bonus is set only inside timeLimits[3], 360 seconds.
                if (elapsedSeconds < timeLimits[levelIndex]) {
                    bonusScore = 5000;
                }

                if (liveDartTargets == 0) {
                    extraBonusScore = 5000;
                    pendingLabel = 80;
                } else {
                    extraBonusScore = 0;
                }

                startState(10);
            }
        }

    }

    static final void updateLevel4Mission(int liveBalls, int liveBalloons, int liveBases) {
        if (missionState == 0) {
            startState(1);
        } else if (missionState == 1) {
            // Losing both bases fails the level and surviving past timeLimits[4], 360 seconds,
            // completes it; if both happen in one call the later completion wins.
            if (liveBases == 0) {
                pendingLabel = 96;
                startState(11);
            }

            if (elapsedSeconds > timeLimits[levelIndex]) {
                pendingLabel = 93;
                // Sets the reward fields for the timed-out case: extraBonusScore needs at least 15
                // hits, and the message changes from 93 to 94 when liveBases is 2.
                if (killCount >= 15) {
                    extraBonusScore = 5000;
                } else {
                    extraBonusScore = 0;
                }

                missionScore = 5000;
                if (liveBases == 2) {
                    bonusScore = 5000;
                    pendingLabel = 94;
                } else {
                    bonusScore = 0;
                }

                startState(10);
            }
        }

    }

    static final void updateLevel5Mission(int liveBalls, int liveBases) {
        if (missionState == 0) {
            startState(1);
        } else if (missionState == 1 && getBossHealthPercent() < 10 && isBossFinished() == 0) {
            pendingLabel = 103;
            if (liveBases == 2) {
                pendingLabel = 104;
                extraBonusScore = 5000;
            } else {
                extraBonusScore = 0;
            }

            missionScore = 5000;
            if (liveBases >= 1) {
                bonusScore = 5000;
            } else {
                bonusScore = 0;
            }

            startState(10);
        }

    }

    static final void updateLevel6Mission(int liveBalls, int liveDartTargets, int liveBalloons) {
        // Any exception in this handler is swallowed and the stage stays as it was.
        try {
            if (missionState == 0) {
                startState(1);
            } else if (liveBalls == 0 && missionState == 1) {
                startState(2);
            } else if (missionState == 2) {
                // Losing the dart target fails; clearing the balloons completes, with a bonus if
                // the later balls are also gone and an extra bonus inside 600 seconds.
                if (liveDartTargets == 0) {
                    pendingLabel = 116;
                    startState(11);
                }

                if (liveBalloons == 0) {
                    pendingLabel = 114;
                    missionScore = 5000;
                    if (liveBalls == 0) {
                        bonusScore = 5000;
                    } else {
                        bonusScore = 0;
                    }

                    if (elapsedSeconds < timeLimits[levelIndex]) {
                        extraBonusScore = 5000;
                    } else {
                        extraBonusScore = 0;
                    }

                    startState(10);
                }
            }
        } catch (Exception exception) {
        }

    }

    static final void updateLevel7Mission(int liveBalls, int liveDartTargets, int liveActiveEntities, int liveBases, int liveBalloons) {
        if (missionState == 0) {
            startState(1);
        } else {
            if (missionState == 1) {
                // Stage 1 fails after timeLimits[7], 600 seconds.
                if (elapsedSeconds > timeLimits[levelIndex]) {
                    pendingLabel = 125;
                    startState(11);
                }

                // Runs after the time check, so liveBalls 0 overrides a switch to state 11 made in
                // the same call.
                if (liveBalls == 0) {
                    startState(2);
                    return;
                }
            } else if (missionState == 2 && isBossAlive() == 0) {
                if (liveBases == 2) {
                    pendingLabel = 121;
                }

                if (liveBases == 1) {
                    pendingLabel = 122;
                }

                if (liveBases == 0) {
                    pendingLabel = 123;
                }

                if (liveDartTargets == 2) {
                    extraBonusScore = 5000;
                } else {
                    extraBonusScore = 0;
                }

                missionScore = 5000;
                if (liveBalloons == 0) {
                    bonusScore = 5000;
                } else {
                    bonusScore = 0;
                }

                startState(10);
            }

        }
    }

    /**
     * Starts from the full count and subtracts inactive entries, so the result is between 0 and
     * baseCount. The other count methods follow the same rule.
     */
    static final int countLiveBases() {
        int count = baseCount;

        for(int index = 0; index < baseCount; ++index) {
            if (bases[index].alive == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countLiveBalls() {
        int count = ballCount;

        for(int index = 0; index < ballCount; ++index) {
            if (balls[index].alive == 0) {
                --count;
            }
        }

        return count;
    }

    /**
     * Returns 0 as soon as any entry of rank 20 is inactive. Returns 1 otherwise, including when
     * there is no rank-20 entry at all.
     */
    static final int isBossAlive() {

        for(int index = 0; index < ballCount; ++index) {
            if (balls[index].rank == 20 && balls[index].alive == 0) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Remaining health of the last rank-20 entry as a whole percent: damage 30 of maxHealth 120
     * gives 100 - 25 = 75. Returns 100 when there is no such entry or it has no damage.
     */
    static final int getBossHealthPercent() {
        int percent = 100;

        for(int index = 0; index < ballCount; ++index) {
            if (balls[index].rank == 20) {
                if (balls[index].damage == 0) {
                    percent = 100;
                } else {
                    percent = 100 - balls[index].damage * 100 / balls[index].maxHealth;
                }
            }
        }

        return percent;
    }

    /**
     * Only the first active rank-20 entry is checked. Returns 0 when none is active.
     */
    static final int isBossFinished() {

        for(int index = 0; index < ballCount; ++index) {
            if (balls[index].alive == 1 && balls[index].rank == 20) {
                return balls[index].finished == 1 ? 1 : 0;
            }
        }

        return 0;
    }

    static final int countLiveArchers() {
        int count = archerCount;

        for(int index = 0; index < archerCount; ++index) {
            if (archers[index].alive == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countLiveDartTargets() {
        int count = dartTargetCount;

        for(int index = 0; index < dartTargetCount; ++index) {
            if (dartTargets[index].alive == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countLiveBalloons() {
        int count = balloonCount;

        for(int index = 0; index < balloonCount; ++index) {
            if (balloonEntities[index].alive == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countLiveActiveEntities() {
        int count = activeEntityCount;

        for(int index = 0; index < activeEntityCount; ++index) {
            if (activeEntities[index].alive == 0) {
                --count;
            }
        }

        return count;
    }

    /**
     * Changes missionState and takes its message from computeLabel. beginEvent keeps missionState and shows
     * pendingLabel instead. Both reset messagePanelPhase, input, selection, frame count and both timestamps.
     */
    static final void startState(int newMode) {
        missionState = newMode;
        messagePanelPhase = 1;
        textWrapped = 0;
        selection = 0;
        currentLabel = computeLabel();
        maxSelection = 0;
        inputGuardStartTime = System.currentTimeMillis();
        elapsedSeconds = pauseTimer();
    }

    static final void beginEvent() {
        messagePanelPhase = 1;
        textWrapped = 0;
        currentLabel = pendingLabel;
        selection = 0;
        maxSelection = 0;
        inputGuardStartTime = System.currentTimeMillis();
        elapsedSeconds = pauseTimer();
    }

    /**
     * Trail and fade frames advance once per call and are clamped to effectLength. The player passes
     * 99 as its id, while balls and balloonEntities both pass their own array index.
     */
    static final void updateFireFrames() {
        int index;
        if (player.fireFrame < player.effectLength) {
            addShot(99, player.x, player.y, player.z, player.heading, player.fireFrame, player.pitch);
            ++player.fireFrame;
        } else {
            player.fireFrame = player.effectLength;
        }

        for(index = 0; index < ballCount; ++index) {
            if (balls[index].fireFrame < balls[index].effectLength) {
                addShot(index, balls[index].x, balls[index].y, balls[index].z, balls[index].heading, balls[index].fireFrame, balls[index].pitch);
                ++balls[index].fireFrame;
            } else {
                balls[index].fireFrame = balls[index].effectLength;
            }
        }

        for(index = 0; index < balloonCount; ++index) {
            if (balloonEntities[index].fireFrame < balloonEntities[index].effectLength) {
                addShot(index, balloonEntities[index].x, balloonEntities[index].y, balloonEntities[index].z, balloonEntities[index].heading, balloonEntities[index].fireFrame, balloonEntities[index].pitch);
                ++balloonEntities[index].fireFrame;
            } else {
                balloonEntities[index].fireFrame = balloonEntities[index].effectLength;
            }

            if (balloonEntities[index].attackFrame < balloonEntities[index].effectLength) {
                ++balloonEntities[index].attackFrame;
            } else {
                balloonEntities[index].attackFrame = balloonEntities[index].effectLength;
            }
        }

        for(index = 0; index < activeEntityCount; ++index) {
            if (activeEntities[index].attackFrame < activeEntities[index].effectLength) {
                ++activeEntities[index].attackFrame;
            } else {
                activeEntities[index].attackFrame = activeEntities[index].effectLength;
            }
        }

    }

    static final void renderFrame() {
        drawBoard();
        if (messagePanelPhase == 0) {
            drawSortedSprites();
        }

        drawGameScreen();
        drawHintSprite();
        if (squaredDistance(player.x >> 14, player.z >> 14, 8192 + (goalPositions[levelIndex << 1][0] << 8), 6144 + (goalPositions[levelIndex << 1][1] << 8)) > 1048576) {
            drawCue();
        }

        if (player.flashTimer > 0) {
            GameCanvas.drawRect(0, 0, 128, 160, -65536);
            GameCanvas.drawRect(1, 1, 126, 158, -32768);
            GameCanvas.drawRect(2, 2, 124, 156, -256);
        }

    }

    static final void renderMessage(int messageIndex) {
        GameCanvas.fillRect(0, 31, 128, 110, -532574);
        drawWrappedText(messageIndex, 64, 34, 1, 0);
        GameCanvas.drawText(currentFont, 64, 120);

    }

    /**
     * Opens in steps of 4 up to a cap of 31 (0, 4, ... 28, then 32 clamped to 31) and closes in
     * steps of 4 until the value is no longer positive. The two blocks are separate ifs, so the
     * frame that clears messagePanelClosing does not also start reopening.
     */
    static final void updateMessagePanel() {
        if (messagePanelOffset == 31) {
            renderMessage(currentLabel);
        }

        if (!messagePanelClosing) {
            messagePanelOffset += 4;
            if (messagePanelOffset > 31) {
                messagePanelOffset = 31;
            }
        }

        if (messagePanelClosing) {
            if (messagePanelOffset > 0) {
                messagePanelOffset -= 4;
            } else {
                messagePanelClosing = false;
                messagePanelPhase = 0;
                if (missionState >= 10) {
                    screenState = 3;
                }
            }
        }

        GameCanvas.drawRegion(iconSheetImage, messagePanelOffset - 21, 10, 21, 21, 0, 40, 0);
    }

    static final int isInside(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom ? 1 : 0;
    }

    static final void drawMinimap() {
        // With hudHeight at 37 the panel top is 131, the map centre row is 144, and the
        // visible box runs from row 131 to 157.
        int panelTop = 160 - hudHeight + 8;
        int screenX = 0;
        int screenY = 0;
        int mapY = panelTop + 13;
        int viewTop = 160 - hudHeight + 8;
        int itemColor = -16776961;
        int enemyColor = -65536;
        int allyColor = -16711936;
        int heading = 0;
        // Fixed-point world positions reduced to map pixels.
        int heroX = player.x >> 14 >> 8;
        int heroZ = player.z >> 14 >> 8;

        for(int tower = 0; tower < dartTargetCount; ++tower) {
            if (dartTargets[tower].alive == 1) {
                // Positions are relative to the player at column 64. The z term is reversed, so a
                // larger z is drawn higher. Dots outside columns 42 to 86 are skipped.
                screenX = 64 - (heroX - (dartTargets[tower].x >> 14 >> 8));
                screenY = mapY + (heroZ - (dartTargets[tower].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    if (dartTargets[tower].flashTimer > 0) {
                        if (frameCount % 2 == 0) {
                            GameCanvas.drawRect(screenX, screenY, 2, 2, -32768);
                        }
                    } else {
                        GameCanvas.drawRect(screenX, screenY, 2, 2, -1);
                    }
                }
            }
        }

        for(int item = 0; item < balloonCount; ++item) {
            if (balloonEntities[item].alive == 1) {
                screenX = 64 - (heroX - (balloonEntities[item].x >> 14 >> 8));
                screenY = mapY + (heroZ - (balloonEntities[item].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    GameCanvas.drawRect(screenX, screenY, 2, 2, itemColor);
                }
            }
        }

        for(int entity = 0; entity < activeEntityCount; ++entity) {
            if (activeEntities[entity].alive == 1) {
                screenX = 64 - (heroX - (activeEntities[entity].x >> 14 >> 8));
                screenY = mapY + (heroZ - (activeEntities[entity].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    GameCanvas.drawRect(screenX, screenY, 2, 2, itemColor);
                }
            }
        }

        for(int soldier = 0; soldier < ballCount; ++soldier) {
            if (balls[soldier].alive == 1) {
                screenX = 64 - (heroX - (balls[soldier].x >> 14 >> 8));
                screenY = mapY + (heroZ - (balls[soldier].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    GameCanvas.drawRect(screenX, screenY, 2, 2, enemyColor);
                }
            }
        }

        for(int base = 0; base < baseCount; ++base) {
            if (bases[base].alive == 1) {
                screenX = 64 - (heroX - (bases[base].x >> 14 >> 8));
                screenY = mapY + (heroZ - (bases[base].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    if (bases[base].flashTimer > 0) {
                        if (frameCount % 2 == 0) {
                            GameCanvas.drawRect(screenX, screenY, 2, 2, -32768);
                        }
                    } else {
                        GameCanvas.drawRect(screenX, screenY, 2, 2, allyColor);
                    }
                }
            }
        }

        for(int enemy = 0; enemy < archerCount; ++enemy) {
            if (archers[enemy].alive == 1) {
                screenX = 64 - (heroX - (archers[enemy].x >> 14 >> 8));
                screenY = mapY + (heroZ - (archers[enemy].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    GameCanvas.drawRect(screenX, screenY, 2, 2, enemyColor);
                }
            }
        }

        screenX = 64;
        screenY = mapY;
        heading = player.heading / 14;
        GameCanvas.drawLine(64, mapY, 64 + sineTable[heading << 1] / 10, mapY - sineTable[(heading << 1) + 1] / 10, -2236963);
        if (frameCount % 2 == 0) {
            GameCanvas.drawRect(63, mapY - 1, 3, 3, -256);
        }

    }

    static final void drawCrosshair() {
        int x = centerX;
        int y = centerY;
        int dotX = x - 1;
        int dotY = y - 1;
        int boxX = x - 5;
        int boxY = y - 5;
        int lineLeft = x - 15;
        int lineRight = x + 15;
        int lineTop = y - 15;
        int lineBottom = y + 15;
        int color = -12303292;
        // Red while crosshairRedFrames is positive. The counter drops after drawing and never goes below
        // 0.
        if (crosshairRedFrames > 0) {
            color = -65536;
        }

        GameCanvas.drawRect(dotX, dotY, 2, 2, color);
        GameCanvas.drawRect(boxX, boxY, 10, 10, color);
        GameCanvas.drawLine(lineLeft, y, lineRight, y, color);
        GameCanvas.drawLine(x, lineTop, x, lineBottom, color);
        --crosshairRedFrames;
        if (crosshairRedFrames < 0) {
            crosshairRedFrames = 0;
        }

    }

    static final void decrementTimers() {
        int index;
        if (player.flashTimer > 0) {
            --player.flashTimer;
        }

        for(index = 0; index < archerCount; ++index) {
            if (archers[index].flashTimer > 0) {
                --archers[index].flashTimer;
            }
        }

        for(index = 0; index < ballCount; ++index) {
            if (balls[index].flashTimer > 0) {
                --balls[index].flashTimer;
            }
        }

        for(index = 0; index < baseCount; ++index) {
            if (bases[index].flashTimer > 0) {
                --bases[index].flashTimer;
            }
        }

        for(index = 0; index < dartTargetCount; ++index) {
            if (dartTargets[index].flashTimer > 0) {
                --dartTargets[index].flashTimer;
            }
        }

        for(index = 0; index < balloonCount; ++index) {
            if (balloonEntities[index].flashTimer > 0) {
                --balloonEntities[index].flashTimer;
            }
        }

        for(index = 0; index < activeEntityCount; ++index) {
            if (activeEntities[index].flashTimer > 0) {
                --activeEntities[index].flashTimer;
            }
        }

    }

    static final void drawHintSprite() {
        if (leavingArea > 0) {
            int left = 64 - (arrowSprite.width >> 1);
            GameCanvas.drawRegion(arrowSprite, left, 22, arrowSprite.width, arrowSprite.height, 0, 0, 0);
        }

    }

    static final void drawCue() {
        // A cueIndex of -1 draws nothing. cueFrames rows are {srcX, srcY, width, height}, and
        // cueOffsets rows hold x and a y offset from the panel top.
        if (cueIndex != -1) {
            byte width = cueFrames[cueIndex][2];
            byte height = cueFrames[cueIndex][3];
            byte srcX = cueFrames[cueIndex][0];
            byte srcY = cueFrames[cueIndex][1];
            byte drawX = cueOffsets[cueIndex][0];
            int drawY = 160 - hudHeight + cueOffsets[cueIndex][1];
            int transform = 0;
            if (cueIndex == 0) {
                transform = 1;
            }

            if (cueIndex == 1) {
                transform = 1;
            }

            if (cueIndex == 2) {
                transform = 2;
            }

            if (cueIndex == 5) {
                transform = 2;
            }

            if (cueIndex == 7) {
                transform = 3;
            }

            GameCanvas.drawRegion(iconSheetImage, drawX, drawY, width, height, srcX, srcY, transform);
        }

    }

    /**
     * The same 65-pixel strip is drawn again at x = 65 with transform 1. All three parts are
     * anchored to the panel top, 160 - hudHeight.
     */
    static final void drawHud() {
        GameCanvas.drawRegion(hudPanelImage, 0, 160 - hudHeight, 65, hudHeight, 0, 0, 0);
        GameCanvas.drawRegion(hudIconImage, 107, 160 - hudHeight, 21, 23, 0, 0, 0);
        GameCanvas.drawRegion(hudPanelImage, 65, 160 - hudHeight, 65, hudHeight, 0, 0, 1);
    }

    static final void drawPointer(int x, int y) {
        int length = 0;
        length = frameCount % 10;
        GameCanvas.drawLine(x - 1, y - 10, x - 1, y - 10 + length, -16776961);
        GameCanvas.drawLine(x, y - 10, x, y - 10 + length + 1, -16776961);
        GameCanvas.drawLine(x + 1, y - 10, x + 1, y - 10 + length, -16776961);
    }

    static final void drawGameScreen() {
        int x = 0;
        int y = 0;
        int slot = 0;
        int icon = 0;
        if (flashLevel > 0) {
            --flashLevel;
            // Decrements before indexing, so flashLevel must stay within 0 to 7: a value of 7
            // shows flashColors[6] first and ends on flashColors[0].
            GameCanvas.fillRect(0, 0, 128, 160, flashColors[flashLevel]);
        }

        int iconTop = 160 - hudHeight + 4;
        if (messagePanelPhase != 1 && blinkTick % 2 == 1) {
            GameCanvas.drawRegion(iconSheetImage, 98, iconTop - 10, 20, 20, 0, 20, 0);
        }

        drawHud();
        drawCrosshair();
        if (messagePanelPhase == 0) {
            drawMinimap();
        }

        x = 5;
        y = 160 - hudHeight + 27;
        icon = 101;
        slot = 99;
        drawHealthBar(player.damage, player.maxHealth, x, y, icon, slot);
        int barX = 0;
        barX = 51;
        byte barY = 2;
        if (dartTargetCount == 2) {
            barX -= 13;
        }

        if (dartTargetCount == 3) {
            barX -= 26;
        }

        if (dartTargetCount == 2) {
            barX -= 2;
        }

        if (dartTargetCount == 3) {
            barX -= 6;
        }

        if (messagePanelPhase == 0) {
            for(int index = 0; index < ballCount; ++index) {
                if (balls[index].rank == 20 && balls[index].alive == 1) {
                    x = 51;
                    y = barY;
                    icon = 100;
                    slot = index;
                    drawHealthBar(balls[index].damage, balls[index].maxHealth, x, y, icon, slot);
                }
            }
        }

        if (messagePanelPhase == 0) {
            // When levelIndex is 6, no tower bars are drawn.
            if (levelIndex != 6) {
                for(int index = 0; index < dartTargetCount; ++index) {
                    if (dartTargets[index].alive != 1) {
                        continue;
                    }

                    x = barX;
                    y = barY;
                    icon = 87;
                    slot = index;
                    drawHealthBar(dartTargets[index].damage, dartTargets[index].maxHealth, x, y, icon, slot);
                    barX += 4;
                    barX += 26;
                }
            }

            // With two bases, their bars sit at the left and right edges, x = 2 and x =
            // 100.
            if (baseCount == 2) {
                if (bases[0].alive == 1) {
                    x = 2;
                    y = barY;
                    icon = 81;
                    slot = 0;
                    drawHealthBar(bases[0].damage, bases[0].maxHealth, x, y, icon, slot);
                }

                if (bases[1].alive == 1) {
                    x = 100;
                    y = barY;
                    icon = 81;
                    slot = 1;
                    drawHealthBar(bases[1].damage, bases[1].maxHealth, x, y, icon, slot);
                }
            }

            if (baseCount == 1 && bases[0].alive == 1) {
                x = 2;
                y = barY;
                icon = 81;
                slot = 0;
                drawHealthBar(bases[0].damage, bases[0].maxHealth, x, y, icon, slot);
            }
        }

        if (timerPaused) {
            startTimer();
        }
    }


    static final void drawHealthBar(int damage, int max, int x, int y, int style, int extra) {
        int percent;
        // max must be nonzero unless damage is 0. For example, damage 30 of max 100 gives
        // percent 70: green, with a bar of 23 for style 101 or 14 otherwise.
        if (damage == 0) {
            percent = 100;
        } else {
            percent = 100 - (damage * 100) / max;
        }
        int barLength;
        if (style == 101) {
            barLength = percent / 3;
            if (barLength > 29) {
                barLength = 29;
            }
        } else {
            barLength = percent / 5;
        }
        int color;
        if (percent >= 70) {
            color = 0xff00ff00;
        } else if (percent >= 40) {
            color = 0xffffff00;
        } else {
            color = 0xffff0000;
        }
        if (style == 101) {
            GameCanvas.fillRect(x, y, barLength, 7, color);
            return;
        }
        if (style == 87) {
            if (levelIndex == 3 || levelIndex == 7) {
                return;
            }
        }
        GameCanvas.drawRegion(overlayImage, x, y, 26, 10, 0, 27, 0);
        GameCanvas.fillRect(x + 3, y + 3, barLength, 4, color);
    }

    static final int[] transpose3x3(int[] src) {
        int[] result;
        (result = new int[9])[0] = src[0];
        result[3] = src[1];
        result[6] = src[2];
        result[1] = src[3];
        result[4] = src[4];
        result[7] = src[5];
        result[2] = src[6];
        result[5] = src[7];
        result[8] = src[8];
        return result;
    }

    // Positions are fixed-point values with 14 fractional bits.
    static final void updateEntities() {
        if (cameraRecentering) {
            recenterView();
        }
        recenterViewSlowly();
        updateTimers();
        for (int index = 0; index < ballCount; index++) {
            if (balls[index].alive == 1) {
                balls[index].move();
                balls[index].distanceSq = squaredDistance(player.x >> 14, player.z >> 14, balls[index].x >> 14, balls[index].z >> 14);
            }
        }
        for (int index = 0; index < baseCount; index++) {
            if (bases[index].alive == 1) {
                bases[index].move();
                bases[index].distanceSq = squaredDistance(player.x >> 14, player.z >> 14, bases[index].x >> 14, bases[index].z >> 14);
            }
        }
        for (int index = 0; index < balloonCount; index++) {
            // Balloons move only while speed is above 0, but their distance is refreshed every
            // frame; activeEntities and dartTargets are refreshed whatever their state.
            if (balloonEntities[index].alive == 1) {
                if (balloonEntities[index].speed > 0) {
                    balloonEntities[index].move();
                }
                balloonEntities[index].distanceSq = squaredDistance(player.x >> 14, player.z >> 14, balloonEntities[index].x >> 14, balloonEntities[index].z >> 14);
            }
        }
        for (int index = 0; index < activeEntityCount; index++) {
            activeEntities[index].distanceSq = squaredDistance(player.x >> 14, player.z >> 14, activeEntities[index].x >> 14, activeEntities[index].z >> 14);
        }
        for (int index = 0; index < dartTargetCount; index++) {
            dartTargets[index].distanceSq = squaredDistance(player.x >> 14, player.z >> 14, dartTargets[index].x >> 14, dartTargets[index].z >> 14);
        }
        for (int index = 0; index < archerCount; index++) {
            if (archers[index].alive == 1) {
                archers[index].move();
                archers[index].distanceSq = squaredDistance(player.x >> 14, player.z >> 14, archers[index].x >> 14, archers[index].z >> 14);
            }
        }
        player.move();
    }

    static final void updateTimers() {
        // hudHeight falls with alertTimer and both are reset together. For example,
        // alertTimer 4 takes the countdown to 33, then it snaps back to 37 on the frame the timer
        // reaches 0.
        if (alertTimer > 0) {
            hudHeight--;
            alertTimer--;
        }
        if (alertTimer <= 0) {
            hudHeight = 37;
            alertTimer = 0;
        }
    }

    static final void recenterView() {
        // Eases cameraOffsetY back toward -16 by 8 from anywhere between -maxLift and 24, clamping at
        // -16; values outside that range are left alone. groundY always stays cameraOffsetY + 32. For
        // example, -40 goes to -32, then -24, then -16, and then cameraRecentering clears.
        if (cameraOffsetY >= 0 - maxLift && cameraOffsetY < -16) {
            cameraOffsetY += 8;
            groundY = cameraOffsetY + 32;
            if (cameraOffsetY > -16) {
                cameraOffsetY = -16;
                groundY = cameraOffsetY + 32;
            }
        } else if (cameraOffsetY <= 24 && cameraOffsetY > -16) {
            cameraOffsetY -= 8;
            groundY = cameraOffsetY + 32;
            if (cameraOffsetY < -16) {
                cameraOffsetY = -16;
                groundY = cameraOffsetY + 32;
            }
        }
        if (cameraOffsetY == -16) {
            cameraRecentering = false;
        }
    }

    static final void recenterViewSlowly() {
        // Half-speed version of recenterView that runs only while noInputFrames exceeds four times the
        // frames per second.
        if (scrollEnabled && noInputFrames > GameCanvas.framesPerSecond * 4) {
            if (cameraOffsetY >= 0 - maxLift && cameraOffsetY < -16) {
                cameraOffsetY += 4;
                if (cameraOffsetY > -16) {
                    cameraOffsetY = -16;
                }
                groundY = cameraOffsetY + 32;
            } else if (cameraOffsetY <= 24 && cameraOffsetY > -16) {
                cameraOffsetY -= 4;
                if (cameraOffsetY < -16) {
                    cameraOffsetY = -16;
                }
                groundY = cameraOffsetY + 32;
            }
            if (cameraOffsetY == -16) {
                cameraRecentering = false;
            }
        }
    }

    static final void setCamera(int heading, int originX, int originY, int originZ) {
        // heading is not stored; it only selects AssetLoader.viewMatrix.
        cameraOrigin[0] = originX;
        cameraOrigin[1] = originY;
        cameraOrigin[2] = originZ;
        AssetLoader.viewMatrix = AssetLoader.rotateYaw(AssetLoader.IDENTITY, heading);
    }

    static final void updateAi() {
        updateUnits();
        updateBalloons();
        updateArchers();
        launchPending();
    }

    static final void computeSpawnCell() {
        // Compares the player's pixel position against half of mapWidth and mapHeight as the
        // field's centre. The spawn column goes to the side opposite the player's horizontal half,
        // and the row goes to the same vertical half. Ties fall to the earlier branch.
        if ((player.x >> 14) <= (mapWidth >> 1) && (player.z >> 14) <= (mapHeight >> 1)) {
            spawnCellX = 31;
            spawnCellY = 1;
        } else if ((player.x >> 14) >= (mapWidth >> 1) && (player.z >> 14) <= (mapHeight >> 1)) {
            spawnCellX = 1;
            spawnCellY = 1;
        } else if ((player.x >> 14) <= (mapWidth >> 1) && (player.z >> 14) >= (mapHeight >> 1)) {
            spawnCellX = 31;
            spawnCellY = 31;
        } else if ((player.x >> 14) >= (mapWidth >> 1) && (player.z >> 14) >= (mapHeight >> 1)) {
            spawnCellX = 1;
            spawnCellY = 31;
        } else {
            spawnCellX = 16;
            spawnCellY = 0;
        }
    }

    static final void launchPending() {
        if (pendingBallIndex >= 0) {
            if (balls[pendingBallIndex].rank == 20) {
                pendingBallIndex = -1;
                return;
            }
            balls[pendingBallIndex].init(1, pendingBallIndex, ballHealth, ballBurstLength, 3);
            computeSpawnCell();
            // The cell becomes a pixel coordinate and is then shifted into 14-bit fixed point. For
            // example, spawnCellX 31 gives 8192 + 7936 = 16128 pixels.
            balls[pendingBallIndex].setPosition((8192 + (spawnCellX << 8)) << 14, heightTable[0], (6144 + (spawnCellY << 8)) << 14);
            balls[pendingBallIndex].setVelocity(0, slowSpeed, 0);
            balls[pendingBallIndex].maxHealth = ballHealth;
            balls[pendingBallIndex].damage = 0;
            if (aiMode == 1) {
                balls[pendingBallIndex].targetType = 0;
            }
            if (aiMode == 2) {
                balls[pendingBallIndex].targetType = 1;
            }
            // && binds tighter than ||, so the missionState check applies only to level 7;
            // levels 4 and 5 always take this branch.
            if (levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && missionState == 2) {
                if (countLiveBases() > 0) {
                    balls[pendingBallIndex].targetType = 1;
                    balls[pendingBallIndex].targetIndex = pendingBallIndex % 2;
                } else {
                    balls[pendingBallIndex].targetType = 0;
                }
            }
            pendingBallIndex = -1;
        }
    }

    static final void tickChasePhase(int index, int kind) {
        if (kind == 0) {
            balls[index].chaseCounter++;
            if (!balls[index].chasing) {
                if (balls[index].chaseCounter > balls[index].idleFrames) {
                    balls[index].chaseCounter = 0;
                    balls[index].chasing = true;
                }
            } else if (balls[index].chaseCounter > balls[index].chaseFrames) {
                balls[index].chaseCounter = 0;
                balls[index].chasing = false;
            }
        }
        if (kind == 2) {
            balloonEntities[index].chaseCounter++;
            if (!balloonEntities[index].chasing) {
                if (balloonEntities[index].chaseCounter > balloonEntities[index].idleFrames) {
                    balloonEntities[index].chaseCounter = 0;
                    balloonEntities[index].chasing = true;
                    return;
                }
            } else if (balloonEntities[index].chaseCounter > balloonEntities[index].chaseFrames) {
                balloonEntities[index].chaseCounter = 0;
                balloonEntities[index].chasing = false;
            }
        }
    }

    static final void updateBalloons() {
        for (int index = 0; index < balloonCount; index++) {
            if (balloonEntities[index].alive == 1) {
                tickChasePhase(index, 2);
                if ((levelIndex == 2 && aiMode == 2) || (levelIndex == 6 && aiMode == 2)) {
                    balloonEntities[index].decay = 0;
                    if (avoidOrSteer(index)) {
                        updateFollowState(index);
                    }
                }
                updateCooldown(balloonEntities[index], index, 4);
            }
        }
        separateBalloons();
    }

    static final void tryFire(int index, int kind) {
        int tier = 0;
        int distance = 0;
        if (kind == 4) {
            distance = balloonEntities[index].distanceSq;
        }
        if (kind == 5) {
            distance = activeEntities[index].distanceSq;
        }
        if (distance < 147456) {
            tier = 1;
        } else if (distance < 409600) {
            tier = 2;
        } else if (distance < 1048576) {
            tier = 3;
        }
        if (tier > 1) {
            if (kind == 4) {
                balloonEntities[index].attackFrame = 0;
                balloonEntities[index].cooldown = randomRange(minDelay << 1, maxDelay << 1);
            }
            if (kind == 5) {
                activeEntities[index].attackFrame = 0;
                activeEntities[index].cooldown = randomRange(minDelay, maxDelay);
            }
            // Seconds since the player last turned: under 3 gives 6, under 6 gives 4, under 9
            // gives 2, and 9 or more leaves 0. The ratio uses integer division and needs
            // GameCanvas.framesPerSecond to be nonzero.
            int shootChance = 0;
            if (framesSinceTurn / GameCanvas.framesPerSecond < 3) {
                shootChance = 6;
            } else if (framesSinceTurn / GameCanvas.framesPerSecond < 6) {
                shootChance = 4;
            } else if (framesSinceTurn / GameCanvas.framesPerSecond < 9) {
                shootChance = 2;
            }
            if (randomRange(1, 7 * tier + 6 * shootChance) < 4) {
                player.hit(1);
                flashLevel = 2;
            }
        }
    }

    static final void updateCooldown(Entity sprite, int index, int kind) {
        if (sprite.cooldown == 0) {
            tryFire(index, kind);
            return;
        }
        sprite.cooldown--;
        if (sprite.cooldown < 0) {
            sprite.cooldown = 0;
        }
    }

    static final void updateFollowState(int index) {
        if (balloonEntities[index].targetType == 2 && dartTargets[balloonEntities[index].targetIndex].alive == 1) {
            if (balloonEntities[index].cooldown == 0) {
                balloonEntities[index].fireFrame = 0;
                balloonEntities[index].cooldown = randomRange(followFireDelay, followFireDelay);
                return;
            }
            balloonEntities[index].cooldown--;
            if (balloonEntities[index].cooldown < 0) {
                balloonEntities[index].cooldown = 0;
            }
        }
    }

    static final void updateArchers() {
        for (int index = 0; index < archerCount; index++) {
            if (archers[index].alive == 1) {
                checkArcherCollision(index);
            }
        }
    }

    static final void updateUnits() {
        for (int index = 0; index < ballCount; index++) {
            if (balls[index].alive == 1) {
                // Same precedence as in launchPending: missionState matters only for level 7. If
                // both bases are down, the second test wins and targetIndex ends as 0.
                if (levelIndex == 1 || levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && missionState == 2) {
                    if (bases[0].alive == 0) {
                        balls[index].targetIndex = 1;
                    }
                    if (bases[1].alive == 0) {
                        balls[index].targetIndex = 0;
                    }
                }
                if (levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && missionState == 2) {
                    if (bases[0].alive != 1 && bases[1].alive != 1) {
                        balls[index].targetType = 0;
                    } else {
                        balls[index].targetType = 1;
                    }
                }
                tickChasePhase(index, 0);
                if (!steerAtEdges(index)) {
                    if (!tickUnit(index)) {
                        moveTowardPlayerHeight(index);
                        updateChasing(index);
                    }
                } else {
                    balls[index].speed = fastSpeed;
                }
                handleEnemyProximity(index);
            }
            // Checked for every ball whatever its state, so largeBallHit clears once a ball in rank
            // 20 finishes its timer.
            if (balls[index].rank == 20 && largeBallHit == 1 && balls[index].actionTimer == 0) {
                largeBallHit = 0;
            }
        }
        separateEnemies();
    }

    static final boolean isInPlayerRange(int x, int z, int height) {
        // 100 is 10², so contact means within 10 pixels and in the same whole height unit.
        if (squaredDistance(player.x >> 14, player.z >> 14, x >> 14, z >> 14) < 100) {
            if (player.y >> 14 == height >> 14) {
                return true;
            }
            return false;
        }
        return false;
    }

    static final void handleEnemyProximity(int index) {
        if (squaredDistance(player.x >> 14, player.z >> 14, balls[index].x >> 14, balls[index].z >> 14) < (detectRange >> 1) * (detectRange >> 1)) {
            balls[index].turnRight(4);
            balls[index].move();
            if (squaredDistance(player.x >> 14, player.z >> 14, balls[index].x >> 14, balls[index].z >> 14) < (detectRange >> 2) * (detectRange >> 2)) {
                balls[index].turnRight(4);
                balls[index].move();
            }
        }
        if (isInPlayerRange(balls[index].x, balls[index].z, balls[index].y)) {
            // Only a ball in rank 0 is removed and counted, but the player takes 3 damage on any
            // contact.
            if (balls[index].rank == 0) {
                balls[index].alive = 0;
                killCount++;
                ballKillCount++;
                clearEffects(index, 31);
                addEffect(balls[index].x, balls[index].y, balls[index].z, 40, index);
                GameCanvas.playSound(soundEffects[1], 1);
            }
            player.hit(1);
            player.hit(1);
            player.hit(1);
            flashLevel = 7;
            alertTimer = 4;
        }
    }

    static final void checkArcherCollision(int index) {
        if (isInPlayerRange(archers[index].x, archers[index].z, archers[index].y)) {
            archers[index].alive = 0;
            killCount++;
            addEffect(archers[index].x, archers[index].y, archers[index].z, 41, index);
            GameCanvas.playSound(soundEffects[1], 1);
            player.hit(1);
            player.hit(1);
            player.hit(1);
            player.hit(1);
            player.hit(1);
            player.hit(1);
            flashLevel = 7;
            alertTimer = 4;
        }
    }

    static final boolean updateChasing(int index) {
        if (balls[index].chasing) {
            int targetX = 0;
            int targetY = 0;
            int direction = computeDirectionTo(balls[index].x, balls[index].z, balls[index].targetType, balls[index].targetIndex);
            if (squaredDistance(player.x >> 14, player.z >> 14, balls[index].x >> 14, balls[index].z >> 14) > (detectRange >> 1) * (detectRange >> 1)) {
                setSteering(angleTable[direction], balls[index]);
            }
            if (balls[index].targetType == 0) {
                targetX = player.x >> 14;
                targetY = player.z >> 14;
            }
            if (balls[index].targetType == 1) {
                targetX = bases[balls[index].targetIndex].x >> 14;
                targetY = bases[balls[index].targetIndex].z >> 14;
            }
            if (balls[index].targetType == 2) {
                targetX = dartTargets[balls[index].targetIndex].x >> 14;
                targetY = dartTargets[balls[index].targetIndex].z >> 14;
            }
            if (balls[index].steerResult == 0 && squaredDistance(targetX, targetY, balls[index].x >> 14, balls[index].z >> 14) < (detectRange << 3) * (detectRange << 3)) {
                if (balls[index].cooldown == 0) {
                    balls[index].fireFrame = 0;
                    balls[index].cooldown = randomRange(minDelay, maxDelay);
                } else {
                    balls[index].cooldown--;
                    if (balls[index].cooldown < 0) {
                        balls[index].cooldown = 0;
                    }
                }
            }
            return true;
        }
        return false;
    }

    static final boolean avoidOrSteer(int index) {
        // Measures against the dart target whatever targetType holds. Within detectRange the
        // balloon stops moving (speed 0) and the caller goes on to updateFollowState.
        if (squaredDistance(dartTargets[balloonEntities[index].targetIndex].x >> 14, dartTargets[balloonEntities[index].targetIndex].z >> 14, balloonEntities[index].x >> 14, balloonEntities[index].z >> 14) < detectRange * detectRange) {
            balloonEntities[index].speed = 0;
            return true;
        }
        int direction = computeDirectionTo(balloonEntities[index].x, balloonEntities[index].z, balloonEntities[index].targetType, balloonEntities[index].targetIndex);
        setSteering(angleTable[direction], balloonEntities[index]);
        balloonEntities[index].speed = balloonSpeed;
        return false;
    }

    /**
     * Headings run on a 512-step circle, so every sum is masked with 511. Within 8 steps either
     * side of the wanted heading counts as aligned (result 0), which also clears turnMode and
     * turnTimer; otherwise result 1 turns left when the sprite's heading lies in the half circle
     * from the target round to its opposite, and 2 turns right. The last value is left in
     * steerResult for the caller.
     */
    static final void setSteering(int heading, Entity sprite) {
        int result = 2;
        int target = heading;
        int opposite = (heading + 256) & 511;
        int lowEdge = (heading - 8) & 511;
        int highEdge = (heading + 8) & 511;
        if (heading < 8) {
            if ((sprite.heading >= lowEdge && sprite.heading > 0) || sprite.heading <= highEdge) {
                result = 0;
            }
        } else if (sprite.heading >= lowEdge && sprite.heading <= highEdge) {
            result = 0;
        }
        if (result > 0) {
            if (target > 255) {
                if ((sprite.heading >= target && sprite.heading > 0) || sprite.heading <= opposite) {
                    result = 1;
                }
            } else if (sprite.heading >= target && sprite.heading <= opposite) {
                result = 1;
            }
            if (result == 1) {
                sprite.turnLeft(2);
            } else {
                sprite.turnRight(2);
            }
        } else {
            sprite.turnMode = 0;
            sprite.turnTimer = 0;
        }
        sprite.steerResult = result;
    }

    static final void separateEnemies() {
        for (int index = 0; index < ballCount; index++) {
            if (balls[index].alive == 1) {
                for (int other = 0; other < ballCount; other++) {
                    if (balls[other].alive == 1 && index < other) {
                        pushApart(balls[index], balls[other], detectRange, 2);
                    }
                }
            }
        }
    }

    static final void separateBalloons() {
        for (int index = 0; index < balloonCount; index++) {
            if (balloonEntities[index].alive == 1) {
                for (int other = 0; other < balloonCount; other++) {
                    if (balloonEntities[other].alive == 1 && index < other) {
                        pushApart(balloonEntities[index], balloonEntities[other], detectRange, 2);
                    }
                }
            }
        }
    }

    /**
     * Nudges only the mover, with its speed halved and its heading offset by push. Both are
     * restored afterwards, so the only lasting change is the mover's position. Returns 1 when the
     * pair was closer than minDist.
     */
    static final int pushApart(Entity mover, Entity other, int minDist, int push) {
        if (squaredDistance(other.x >> 14, other.z >> 14, mover.x >> 14, mover.z >> 14) < minDist * minDist) {
            int savedHeading = mover.heading;
            int savedSpeed = mover.speed;
            mover.speed = mover.speed >> 1;
            mover.heading += push;
            mover.move();
            mover.heading = savedHeading;
            mover.speed = savedSpeed;
            return 1;
        }
        return 0;
    }

    /**
     * Margins are 8192 pixels from the left and right edges (mapWidth wide) and 6144 from the top
     * and bottom (mapHeight high). Only the first edge matched is handled each frame. speed is
     * set to slowSpeed only when no edge applies; the caller sets fastSpeed otherwise.
     */
    static final boolean steerAtEdges(int index) {
        if (balls[index].x >> 14 > mapWidth - 8192) {
            if (balls[index].heading >= 128 && balls[index].heading <= 384) {
                if (balls[index].heading <= 320) {
                    balls[index].turnRight(4);
                }
            } else if ((balls[index].heading < 128 || balls[index].heading > 384) && (balls[index].heading >= 448 || balls[index].heading < 128)) {
                balls[index].turnLeft(4);
            }
            return true;
        }
        if (balls[index].x >> 14 < 8192) {
            if ((balls[index].heading >= 384 && balls[index].heading <= 512) || (balls[index].heading >= 0 && balls[index].heading <= 128)) {
                if (balls[index].heading >= 384 || balls[index].heading <= 64) {
                    balls[index].turnRight(4);
                }
            } else if ((balls[index].heading < 384 || balls[index].heading > 128) && balls[index].heading >= 192) {
                balls[index].turnLeft(4);
            }
            return true;
        }
        if (balls[index].z >> 14 < 6144) {
            if (balls[index].heading >= 0 && balls[index].heading <= 256) {
                if (balls[index].heading >= 64) {
                    balls[index].turnLeft(4);
                }
            } else if (balls[index].heading > 256 && balls[index].heading < 512 && balls[index].heading <= 448) {
                balls[index].turnRight(4);
            }
            return true;
        }
        if (balls[index].z >> 14 > mapHeight - 6144) {
            if (balls[index].heading >= 0 && balls[index].heading <= 256) {
                if (balls[index].heading <= 192) {
                    balls[index].turnRight(4);
                }
            } else if (balls[index].heading > 256 && balls[index].heading < 512 && balls[index].heading >= 320) {
                balls[index].turnLeft(4);
            }
            return true;
        }
        balls[index].speed = slowSpeed;
        return false;
    }

    static final void setPatrolTarget(int steps, int turnDirection, int index) {
        balls[index].patrolLength = steps;
        balls[index].patrolTick = 0;
        if (turnDirection == 1) {
            balls[index].turnRight(4);
            if (frameCount % 2 == 0) {
                if (balls[index].y >> 14 == heightTable[3]) {
                    balls[index].targetHeight = balls[index].y + 81920;
                    return;
                } else {
                    balls[index].targetHeight = balls[index].y - 81920;
                    return;
                }
            }
            if (balls[index].y >> 14 == heightTable[3]) {
                balls[index].targetHeight = balls[index].y - 81920;
                return;
            } else {
                balls[index].targetHeight = balls[index].y + 81920;
                return;
            }
        }
        if (turnDirection == 2) {
            balls[index].turnLeft(4);
            if (frameCount % 2 == 0) {
                if (balls[index].y >> 14 == heightTable[3]) {
                    balls[index].targetHeight = balls[index].y + 81920;
                    return;
                } else {
                    balls[index].targetHeight = balls[index].y - 81920;
                    return;
                }
            }
            if (balls[index].y >> 14 == heightTable[3]) {
                balls[index].targetHeight = balls[index].y - 81920;
                return;
            } else {
                balls[index].targetHeight = balls[index].y + 81920;
                return;
            }
        }
        // Mode 0 keeps the heading and only resets turnMode.
        if (turnDirection == 0) {
            balls[index].turnMode = 0;
            balls[index].patrolLength = steps;
        }
    }

    static final void moveTowardPlayerHeight(int index) {
        // Steps one whole unit (16384) per call, so y matches player.y only when their
        // difference is a multiple of 16384.
        if (balls[index].y > player.y) {
            balls[index].y -= 16384;
            return;
        }
        if (balls[index].y < player.y) {
            balls[index].y += 16384;
        }
    }


    /** Per-tick update of one soldier: starts a new patrol when idle near the player, otherwise
     * advances its move counter, turns it and eases its y within the allowed range. */
    static final boolean tickUnit(int idx) {
        boolean acted = false;

        if (balls[idx].patrolTick >= balls[idx].patrolLength
                && squaredDistance(player.x >> 14, player.z >> 14, balls[idx].x >> 14, balls[idx].z >> 14) < detectRange * 2 * (detectRange * 2)
                && balls[idx].inFront == 1 && balls[idx].facesCamera == 0) {
            setPatrolTarget(randomRange(8, 16), randomRange(0, 2), idx);
            acted = true;
        }

        if (balls[idx].patrolTick < balls[idx].patrolLength) {
            acted = true;
            balls[idx].patrolTick++;
            if (balls[idx].turnMode == 0) {
                balls[idx].turnMode = 0;
                balls[idx].turnTimer = 0;

                // Mode 0 follows the player along x only while levelIndex is below 4.
                if (GameState.levelIndex < 4) {
                    moveTowardPlayerHeight(idx);
                }
            } else {
                if (balls[idx].turnMode == 1) {
                    balls[idx].turnRight(2);
                }
                if (balls[idx].turnMode == 2) {
                    balls[idx].turnLeft(2);
                }
                // The y is held between heightTable[3] and heightTable[4]. 16384 is 1 << 14, and the
                // largeBallHit step below of 65536 is four of them, clamped to the same floor.
                if (balls[idx].y > balls[idx].targetHeight) {
                    balls[idx].y -= 16384;
                    if (balls[idx].y < heightTable[3]) {
                        balls[idx].y = heightTable[3];
                    }
                }
                if (balls[idx].y < balls[idx].targetHeight) {
                    balls[idx].y += 16384;
                    if (balls[idx].y > heightTable[4]) {
                        balls[idx].y = heightTable[4];
                    }
                }
                // With largeBallHit 1 the turn is five times stronger than the normal step of 2.
                if (largeBallHit == 1) {
                    if (balls[idx].turnMode == 1) {
                        balls[idx].turnRight(10);
                    }
                    if (balls[idx].turnMode == 2) {
                        balls[idx].turnLeft(10);
                    }
                    balls[idx].y -= 65536;
                    if (balls[idx].y < heightTable[3]) {
                        balls[idx].y = heightTable[3];
                    }
                }
            }
        }

        return acted;
    }

    /** Maps a distance value to a frame index using the threshold table of the given entity type. */
    static final byte indexFor(byte type, int size) {
        int frame = 0;

        // Each chain returns the first row whose threshold size exceeds, so the threshold column
        // must fall from row to row. Row 0 is the largest distance and gives index 0. A type not
        // listed here gives 0.
        if (type == 80 || type == 81) {
            // Rows 0 to 13 are tested. Below those, a size of 2 or more gives 14 and anything
            // smaller gives 15, so row 14 is never read here.
            frame = size > ballFrames[0][3] ? 0 : (size > ballFrames[1][3] ? 1 : (size > ballFrames[2][3] ? 2 : (size > ballFrames[3][3] ? 3 : (size > ballFrames[4][3] ? 4 : (size > ballFrames[5][3] ? 5 : (size > ballFrames[6][3] ? 6 : (size > ballFrames[7][3] ? 7 : (size > ballFrames[8][3] ? 8 : (size > ballFrames[9][3] ? 9 : (size > ballFrames[10][3] ? 10 : (size > ballFrames[11][3] ? 11 : (size > ballFrames[12][3] ? 12 : (size > ballFrames[13][3] ? 13 : (size >= 2 ? 14 : 15))))))))))))));
        } else if (type == 82) {
            frame = size > archerFrames[0][3] ? 0 : (size > archerFrames[1][3] ? 1 : (size > archerFrames[2][3] ? 2 : (size > archerFrames[3][3] ? 3 : (size > archerFrames[4][3] ? 4 : (size > archerFrames[5][3] ? 5 : (size > archerFrames[6][3] ? 6 : (size > archerFrames[7][3] ? 7 : (size > archerFrames[8][3] ? 8 : (size > archerFrames[9][3] ? 9 : (size > archerFrames[10][3] ? 10 : (size > archerFrames[11][3] ? 11 : (size > archerFrames[12][3] ? 12 : (size > archerFrames[13][3] ? 13 : (size > archerFrames[14][3] ? 14 : 15))))))))))))));
        } else if (type == 87) {
            frame = size > dartTargetFrames[0][2] ? 0 : (size > dartTargetFrames[1][2] ? 1 : (size > dartTargetFrames[2][2] ? 2 : (size > dartTargetFrames[3][2] ? 3 : (size > dartTargetFrames[4][2] ? 4 : (size > dartTargetFrames[5][2] ? 5 : (size > dartTargetFrames[6][2] ? 6 : (size > dartTargetFrames[7][2] ? 7 : (size > dartTargetFrames[8][2] ? 8 : (size > dartTargetFrames[9][2] ? 9 : (size > dartTargetFrames[10][2] ? 10 : (size > dartTargetFrames[11][2] ? 11 : (size > dartTargetFrames[12][2] ? 12 : (size > dartTargetFrames[13][2] ? 13 : 14)))))))))))));
        } else if (type == 89) {
            frame = size > balloonFrames[0][2] ? 0 : (size > balloonFrames[1][2] ? 1 : (size > balloonFrames[2][2] ? 2 : (size > balloonFrames[3][2] ? 3 : (size > balloonFrames[4][2] ? 4 : (size > balloonFrames[5][2] ? 5 : (size > balloonFrames[6][2] ? 6 : (size > balloonFrames[7][2] ? 7 : (size > balloonFrames[8][2] ? 8 : (size > balloonFrames[9][2] ? 9 : (size > balloonFrames[10][2] ? 10 : (size > balloonFrames[11][2] ? 11 : (size > balloonFrames[12][2] ? 12 : (size > balloonFrames[13][2] ? 13 : (size > balloonFrames[14][2] ? 14 : 15))))))))))))));
        } else if (type == 88) {
            frame = size > Board.spriteTable[0][3] ? 0 : (size > Board.spriteTable[1][3] ? 1 : (size > Board.spriteTable[2][3] ? 2 : (size > Board.spriteTable[3][3] ? 3 : (size > Board.spriteTable[4][3] ? 4 : (size > Board.spriteTable[5][3] ? 5 : (size > Board.spriteTable[6][3] ? 6 : (size > Board.spriteTable[7][3] ? 7 : (size > Board.spriteTable[8][3] ? 8 : (size > Board.spriteTable[9][3] ? 9 : (size > Board.spriteTable[10][3] ? 10 : (size > Board.spriteTable[11][3] ? 11 : (size > Board.spriteTable[12][3] ? 12 : (size > Board.spriteTable[13][3] ? 13 : (size > Board.spriteTable[14][3] ? 14 : 15))))))))))))));
        } else if (type == 90) {
            frame = size > sceneryFrames[0][3] ? 0 : (size > sceneryFrames[1][3] ? 1 : (size > sceneryFrames[2][3] ? 2 : (size > sceneryFrames[3][3] ? 3 : (size > sceneryFrames[4][3] ? 4 : (size > sceneryFrames[5][3] ? 5 : (size > sceneryFrames[6][3] ? 6 : (size > sceneryFrames[7][3] ? 7 : (size > sceneryFrames[8][3] ? 8 : (size > sceneryFrames[9][3] ? 9 : (size > sceneryFrames[10][3] ? 10 : (size > sceneryFrames[11][3] ? 11 : (size > sceneryFrames[12][3] ? 12 : (size > sceneryFrames[13][3] ? 13 : (size > sceneryFrames[14][3] ? 14 : 15))))))))))))));
        } else if (type == 92) {
            // Same thresholds as soldiers and riders, merged into seven steps from 0 to 6. For
            // example, a size over row 4's threshold but not over row 3's gives 2.
            frame = size > ballFrames[0][3] ? 0 : (size > ballFrames[1][3] ? 1 : (size > ballFrames[2][3] ? 1 : (size > ballFrames[3][3] ? 2 : (size > ballFrames[4][3] ? 2 : (size > ballFrames[5][3] ? 3 : (size > ballFrames[6][3] ? 3 : (size > ballFrames[7][3] ? 4 : (size > ballFrames[8][3] ? 4 : (size > ballFrames[9][3] ? 4 : (size > ballFrames[10][3] ? 5 : (size > ballFrames[11][3] ? 5 : (size > ballFrames[12][3] ? 5 : (size > ballFrames[13][3] ? 6 : (size >= 2 ? 6 : 6))))))))))))));
        }

        return (byte) frame;
    }

    /** Classifies every entity, collects all drawables with their depth score, sorts them by
     * descending score and paints them in that order. */
    static final void drawSortedSprites() {
        int i = 0;
        int j = 0;
        drawOrderCount = 0;

        for (i = 0; i < ballCount; i++) {
            classifyEntity(balls[i], ballWorldSize, (byte) 80);
        }

        for (i = 0; i < baseCount; i++) {
            classifyEntity(bases[i], ballWorldSize, (byte) 81);
        }

        for (i = 0; i < archerCount; i++) {
            classifyEntity(archers[i], archerWorldSize, (byte) 82);
        }

        for (i = 0; i < dartTargetCount; i++) {
            classifyEntity(dartTargets[i], dartTargetWorldSize, (byte) 87);
        }

        for (i = 0; i < balloonCount; i++) {
            classifyEntity(balloonEntities[i], balloonWorldSize, (byte) 89);
        }

        for (i = 0; i < activeEntityCount; i++) {
            classifyEntity(activeEntities[i], activeEntityWorldSize, (byte) 88);
        }

        updateSprites();
        updateScenery(1);
        updateDrones();

        // The array is sized by drawOrderCount, which is zeroed above and read only after the classify
        // and update calls. The collection loops below must find no more non-negative ids than
        // that count, or their writes run past the end.
        int[][] drawList = new int[drawOrderCount][2];
        int listSize = 0;
        for (i = 0; i < ballCount; i++) {
            if (balls[i].drawOrder >= 0) {
                drawList[listSize][0] = balls[i].drawOrder;
                drawList[listSize][1] = balls[i].depth;
                listSize++;
            }
        }
        for (i = 0; i < baseCount; i++) {
            if (bases[i].drawOrder >= 0) {
                drawList[listSize][0] = bases[i].drawOrder;
                drawList[listSize][1] = bases[i].depth;
                listSize++;
            }
        }
        for (i = 0; i < archerCount; i++) {
            if (archers[i].drawOrder >= 0) {
                drawList[listSize][0] = archers[i].drawOrder;
                drawList[listSize][1] = archers[i].depth;
                listSize++;
            }
        }
        for (i = 0; i < dartTargetCount; i++) {
            if (dartTargets[i].drawOrder >= 0) {
                drawList[listSize][0] = dartTargets[i].drawOrder;
                drawList[listSize][1] = dartTargets[i].depth;
                listSize++;
            }
        }

        for (i = 0; i < balloonCount; i++) {
            if (balloonEntities[i].drawOrder >= 0) {
                drawList[listSize][0] = balloonEntities[i].drawOrder;
                drawList[listSize][1] = balloonEntities[i].depth;
                listSize++;
            }
        }

        for (i = 0; i < activeEntityCount; i++) {
            if (activeEntities[i].drawOrder >= 0) {
                drawList[listSize][0] = activeEntities[i].drawOrder;
                drawList[listSize][1] = activeEntities[i].depth;
                listSize++;
            }
        }

        for (i = 0; i < effectCount; i++) {
            if (effects[i][11] >= 0) {
                drawList[listSize][0] = effects[i][11];
                drawList[listSize][1] = effects[i][8];
                listSize++;
            }
        }

        for (i = 0; i < objectCount; i++) {
            if (objectPositions[i][9] >= 0) {
                drawList[listSize][0] = objectPositions[i][9];
                drawList[listSize][1] = objectPositions[i][6];
                listSize++;
            }
        }

        for (i = 0; i < bulletSlotCapacity; i++) {
            if (bulletSlots[i][11] >= 0) {
                drawList[listSize][0] = bulletSlots[i][11];
                drawList[listSize][1] = bulletSlots[i][8];
                listSize++;
            }
        }

        i = 0;

        for (i = 0; i < drawOrderCount - 1; i++) {
            for (j = 0; j < drawOrderCount - 1 - i; j++) {
                if ((drawList[j + 1][1]) > drawList[j][1]) {
                    // swap entries at j and j+1
                    int tmpId = drawList[j][0];
                    int tmpScore = drawList[j][1];
                    drawList[j][0] = drawList[j + 1][0];
                    drawList[j][1] = drawList[j + 1][1];
                    drawList[j + 1][0] = tmpId;
                    drawList[j + 1][1] = tmpScore;
                }
            }
        }

        for (i = 0; i < drawOrderCount; i++) {
            {
                drawSoldier(drawList[i][0]);
                drawRider(drawList[i][0]);
                drawArcher(drawList[i][0]);
                drawDartTargetById(drawList[i][0]);
                drawBalloonById(drawList[i][0]);
                drawActiveEntityById(drawList[i][0]);
                drawEffectById(drawList[i][0]);
                drawSceneryById(drawList[i][0]);
                drawBullet(drawList[i][0]);
            }
        }
    }

    /** Draws the projectile with the given draw id, centered on its position. */
    static final void drawBullet(int id) {
        for (int i = 0; i < bulletSlotCapacity; i++) {
            if (bulletSlots[i][11] == id) {
                GameCanvas.drawRegion(effectImage, bulletSlots[i][6] + 64 - (effectFrames[bulletSlots[i][9]][2] >> 1), bulletSlots[i][7] + 80 - (effectFrames[bulletSlots[i][9]][3] >> 1), effectFrames[bulletSlots[i][9]][2], effectFrames[bulletSlots[i][9]][3], effectFrames[bulletSlots[i][9]][0], effectFrames[bulletSlots[i][9]][1], 0);
                return;
            }
        }
    }

    /** Draws the object with the given draw id; every third object also gets a second copy beside it. */
    static final void drawSceneryById(int id) {
        for (int i = 0; i < objectCount; i++) {
            if (objectPositions[i][9] == id) {
                drawSceneryAt(i, objectPositions[i][4], objectPositions[i][5], objectPositions[i][7]);
                if (i % 3 == 0) {
                    drawSceneryAt(i, objectPositions[i][4] + ((15 - objectPositions[i][7]) << 1) + 3, objectPositions[i][5], objectPositions[i][7]);
                }
                if (i % 3 == 7) {
                    drawSceneryAt(i, objectPositions[i][4] + ((15 - objectPositions[i][7]) << 1) + 3, objectPositions[i][5], objectPositions[i][7]);
                    drawSceneryAt(i, objectPositions[i][4] - ((15 - objectPositions[i][7]) << 1) - 3, objectPositions[i][5], objectPositions[i][7]);
                }
                return;
            }
        }
    }

    /** Draws the effect with the given draw id, choosing the drawer by the effect's type. */
    static final void drawEffectById(int id) {
        for (int i = 0; i < effectCount; i++) {
            if (effects[i][11] == id) {
                if (effects[i][4] == 31 || effects[i][4] == 30) {
                    drawEffect(effects[i][6], effects[i][7], i, effects[i][9], 84);
                } else if (effects[i][4] == 33 || effects[i][4] == 32 || effects[i][4] == 34) {
                    drawEffect(effects[i][6], effects[i][7], i, effects[i][9], 85);
                } else if (effects[i][4] == 40 || effects[i][4] == 41 || effects[i][4] == 44 || effects[i][4] == 42 || effects[i][4] == 43) {
                    drawGlyph(effects[i][6], effects[i][7], i, effects[i][9]);
                } else if (effects[i][4] == 35 || effects[i][4] == 36) {
                    drawHitSpark(effects[i][6], effects[i][7], i, effects[i][9]);
                } else if (effects[i][4] == 37) {
                    drawSelector(effects[i][6], effects[i][7], i);
                }
                return;
            }
        }
    }

    /** Draws an archer frame anchored by the frame's own offset. */
    static final void drawArcherFrame(int xPos, int yPos, int frame) {
        GameCanvas.drawRegion(archerImage, xPos + 64 - (archerFrames[frame][4]), yPos + 80 - (archerFrames[frame][5]), archerFrames[frame][2], archerFrames[frame][3], archerFrames[frame][0], archerFrames[frame][1], 0);
    }

    /** Draws the soldier with the given draw id: full sprite when near, a 2x2 dot otherwise. */
    static final void drawSoldier(int id) {
        for (int i = 0; i < ballCount; i++) {

            if (balls[i].drawOrder == id) {
                if (balls[i].distanceSq < 6250000) {
                    drawFrame(balls[i].screenX, balls[i].screenY, i, balls[i].frame, balls[i].facesCamera, balls[i].turnMode, 1);
                    // Animation frame 20 adds an overlay from shadowImage. It is centered
                    // horizontally, and its bottom edge sits at screenY + 80 minus ballFrames
                    // column 5.
                    if (balls[i].rank == 20) {
                        GameCanvas.drawRegion(shadowImage, balls[i].screenX + 64 - (ballBadgeFrames[balls[i].frame][2] >> 1), balls[i].screenY + 80 - (ballFrames[balls[i].frame][5]) - (ballBadgeFrames[balls[i].frame][3]), ballBadgeFrames[balls[i].frame][2], ballBadgeFrames[balls[i].frame][3], ballBadgeFrames[balls[i].frame][0], ballBadgeFrames[balls[i].frame][1], 0);
                    }
                } else {
                    GameCanvas.fillRect(balls[i].screenX + 64 - 1, balls[i].screenY + 80 - 1, 2, 2, ballDotColor);
                }
                return;
            }
        }
    }

    /** Draws an object at a position clamped to the ground row: sprite when near, a small mark
     * at middle distance and a 2x2 dot when far. */
    static final void drawSceneryAt(int index, int x, int y, int frame) {
        // y is never less than groundY here. groundY is computed once when the class initializes
        // and does not follow later changes to cameraOffsetY.
        y = y < groundY ? groundY : y;

        int drawX = x;
        int drawY = y;

        int dist = squaredDistance(player.x >> 14, player.z >> 14, objectPositions[index][0] >> 14, objectPositions[index][2] >> 14);
        if (dist < 1500 * 1500) {
            GameCanvas.drawRegion(sceneryImage, drawX + 64 - (sceneryFrames[frame][2] >> 1), drawY + 80 - (sceneryFrames[frame][3] >> 1), sceneryFrames[frame][2], sceneryFrames[frame][3], sceneryFrames[frame][0], sceneryFrames[frame][1], 0);
        } else if (dist < 2000 * 2000) {
            GameCanvas.fillRect(drawX + 64 - 1, drawY + 80 - 1, 2, 2, sceneryMarkColor);
            GameCanvas.drawPixel(drawX + 64 - 1, drawY + 80 - 3, sceneryMarkColor);
            GameCanvas.drawPixel(drawX + 64 - 1, drawY + 80 - 4, sceneryMarkColor);
        } else {
            GameCanvas.fillRect(drawX + 64 - 1, drawY + 80 - 1, 2, 2, sceneryDotColor);
        }
    }

    /** Draws the rider with the given draw id: full sprite when near, a 2x2 dot at middle distance. */
    static final void drawRider(int id) {
        for (int i = 0; i < baseCount; i++) {
            if (bases[i].drawOrder == id) {
                if (bases[i].distanceSq < 6250000) {
                    drawFrame(bases[i].screenX, bases[i].screenY, i, bases[i].frame, bases[i].facesCamera, bases[i].turnMode, 0);
                    GameCanvas.drawRegion(shadowImage, bases[i].screenX + 64 - (ballBadgeFrames[bases[i].frame][2] >> 1), bases[i].screenY + 80 - (ballFrames[bases[i].frame][5]) - (ballBadgeFrames[bases[i].frame][3]), ballBadgeFrames[bases[i].frame][2], ballBadgeFrames[bases[i].frame][3], ballBadgeFrames[bases[i].frame][0], ballBadgeFrames[bases[i].frame][1] + 9, 0);
                    return;
                }
                if (bases[i].distanceSq < 10562500) {
                    GameCanvas.fillRect(bases[i].screenX + 64 - 1, bases[i].screenY + 80 - 1, 2, 2, ballDotColor);
                }
                return;
            }
        }
    }

    /** Draws the archer with the given draw id: full sprite when near, a 2x2 dot at middle distance. */
    static final void drawArcher(int id) {
        for (int i = 0; i < archerCount; i++) {
            if (archers[i].drawOrder == id) {
                if (archers[i].distanceSq < 6250000) {
                    archerSighted = 1;
                    drawArcherFrame(archers[i].screenX, archers[i].screenY, archers[i].frame);
                } else if (archers[i].distanceSq < 10562500) {
                    GameCanvas.fillRect(archers[i].screenX + 64 - 1, archers[i].screenY + 80 - 1, 2, 2, archerDotColor);
                }
                return;
            }
        }
    }

    /** Draws the wall target with the given draw id when near. */
    static final void drawDartTargetById(int id) {
        for (int i = 0; i < dartTargetCount; i++) {
            if (dartTargets[i].drawOrder == id) {
                if (dartTargets[i].distanceSq < 6250000) {
                    drawDartTarget(dartTargets[i].screenX, dartTargets[i].screenY, dartTargets[i].frame);
                }
                return;
            }
        }
    }

    /** Draws the balloon with the given draw id: full sprite when near, a 2x2 dot clamped to the
     * ground row at middle distance. */
    static final void drawBalloonById(int id) {
        for (int i = 0; i < balloonCount; i++) {
            if (balloonEntities[i].drawOrder == id) {
                if (balloonEntities[i].distanceSq < 6250000) {
                    drawBalloon(balloonEntities[i].screenX, balloonEntities[i].screenY, i, balloonEntities[i].frame);
                    return;
                }
                if (balloonEntities[i].distanceSq < 10562500) {
                    int dotY = balloonEntities[i].screenY;
                    // As in drawSceneryAt, the dot's y is raised to at least groundY.
                    dotY = dotY < groundY ? groundY : dotY;
                    GameCanvas.fillRect(balloonEntities[i].screenX + 64 - 1, dotY + 80 - 1, 2, 2, balloonDotColor);
                }
                return;
            }
        }
    }


    /**
     * Only the first activeEntityCount entries of activeEntities are searched. The loop stops at the first
     * match because draw orders are unique within a frame. Within 2500 (6,250,000 squared) the
     * full sprite is drawn; up to 3250 only a dot; beyond that nothing.
     */
    static final void drawActiveEntityById(int id) {
// id is the draw order assigned to a visible entity
        for (int idx = 0; idx < activeEntityCount; idx++) {
            if (activeEntities[idx].drawOrder == id) {
                if (activeEntities[idx].distanceSq < 2500 * 2500) {
                    // near entities get their full sprite (squared distance check)
                    drawActiveEntity(activeEntities[idx].screenX, activeEntities[idx].screenY,
                            idx, activeEntities[idx].frame);
                } else if (activeEntities[idx].distanceSq < 3250 * 3250) {
                    int top = activeEntities[idx].screenY;
                    if (top < groundY) {
                        top = groundY;
                    }
                    GameCanvas.fillRect(activeEntities[idx].screenX + 64 - 1,
                            top + 80 - 1, 2, 2, activeEntityDotColor);

                }
                return;
            }
        }
    }

    /**
     * Frame table rows: 0-1 are passed as the source position, 2-3 are width and height, and 4-5
     * are the anchor subtracted from the position. Set 0 draws from ballFrames unflipped. Any
     * other set uses ballTurnFrames and mirrors when set 1 has facesCamera 1 or set 2 has facesCamera 0.
     */
    static final void drawFrame(int posX, int posY, int spare, int frame,
            int facesCamera, int set, int extra) {
        if (set == 0) {
            GameCanvas.drawRegion(ballAndBaseImage, posX + 64 - ballFrames[frame][4],
                    posY + 80 - ballFrames[frame][5],
                    ballFrames[frame][2], ballFrames[frame][3],
                    ballFrames[frame][0], ballFrames[frame][1], 0);

        } else {
            int flip = 0;
            if (set == 1 && facesCamera == 1
                    || set == 2 && facesCamera == 0) {
                flip = 1;
            }
            GameCanvas.drawRegion(ballAndBaseImage, posX + 64 - ballTurnFrames[frame][4],
                    posY + 80 - ballTurnFrames[frame][5],
                    ballTurnFrames[frame][2], ballTurnFrames[frame][3],
                    ballTurnFrames[frame][0], ballTurnFrames[frame][1], flip);

        }

        if (facesCamera == 1) {
            // -2 marks frames with no overlay. Frames 0-1, 2-3 and 4-6 each pick a pair of
            // ballOverlayFrames rows starting at sel.
            int sel = -0x02;
            if (frame == 0 || frame == 1) {
                sel = 0;

            } else if (frame == 2 || frame == 3) {
                sel = 2;

            } else if (frame == 4 || frame == 5
                    || frame == 6) {
                sel = 4;

            }
            // overlayRowOffset alternates 0 and 1 with frame parity, so the overlay switches between the
            // two rows of its pair every tick. It is a shared static overwritten on each call with
            // facesCamera 1.
            if (frameCount % 2 == 0) {
                overlayRowOffset = 0;
            } else {
                overlayRowOffset = 1;
            }
            int inRange = 0;
            if (frame == 0 && posX + 64 - ballFrames[frame][4] < 0
                    && posX + 64 - ballFrames[frame][4]
                    > -34) {
                inRange = 1;
            }
            if (inRange == 0 && sel >= 0) {
                int frameAt = sel + overlayRowOffset;
                GameCanvas.drawRegion(overlayImage, posX + 64 - ballOverlayFrames[frameAt][4],
                        posY + 80 - ballOverlayFrames[frameAt][5], ballOverlayFrames[frameAt][2],
                        ballOverlayFrames[frameAt][3], ballOverlayFrames[frameAt][0],
                        ballOverlayFrames[frameAt][1], 0);

            }
        }
    }

    static final void classifyEntity(Entity entity, int worldSize, byte type) {
        final int[] rel = new int[3];
        int frame, projectedSize;
        final int[] proj;
        entity.visible = 0;
        entity.drawOrder = -1;
        if (entity.alive == 1) {
            // position relative to the camera
            rel[0] = entity.x - cameraOrigin[0];
            rel[1] = entity.y - cameraOrigin[1];
            rel[2] = entity.z - cameraOrigin[2];
            projectedSize = AssetLoader.projectedSize(AssetLoader.viewMatrix, rel, worldSize);

            proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

            frame = indexFor(type, projectedSize);

            entity.screenX = proj[0];
            entity.depth = proj[2];
            entity.frame = frame;
            // Depth must exceed 128 * 128 = 16384 to count as in front of the camera. Entities
            // closer or behind are skipped and their inFront and facesCamera flags cleared.
            if (entity.depth > 128 * 128) {
                // distanceSq is read here, not computed, so it must already be current for this
                // frame. 3250 * 3250 = 10,562,500 is the same outer limit drawActiveEntityById uses.
                if (entity.distanceSq < 3250 * 3250) {
                    if (entity.category == 3 || entity.category == 2) {
                        entity.inFront = 1;
                        if (isAngleBehind(entity.heading, player.heading)) {
                            entity.facesCamera = 1;
                        } else {
                            entity.facesCamera = 0;
                        }
                        // Kinds 2, 3 and 6 are offset by cameraOffsetY alone. Kinds 1, 4 and 5 below add
                        // groundY plus half of cameraOffsetY, so the two groups move vertically at
                        // different rates.
                        entity.screenY = proj[1] + cameraOffsetY + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - ballFrames[frame][4], entity.screenY + 80
                                - ballFrames[frame][5], ballFrames[frame][2],
                                ballFrames[frame][3], 0);

                    } else if (entity.category == 6) {
                        entity.screenY = proj[1] + cameraOffsetY + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - archerFrames[frame][4], entity.screenY + 80
                                - archerFrames[frame][5], archerFrames[frame][2],
                                archerFrames[frame][3], 0);

                    } else if (entity.category == 1) {
                        entity.screenY = proj[1] + groundY
                                + (cameraOffsetY >> 1) + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - dartTargetFrames[frame][4], entity.screenY + 80
                                - dartTargetFrames[frame][5], dartTargetFrames[frame][2],
                                dartTargetFrames[frame][3], 0);

                    } else if (entity.category == 4) {
                        entity.screenY = proj[1] + groundY
                                + (cameraOffsetY >> 1) + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - balloonFrames[frame][4], entity.screenY + 80
                                - balloonFrames[frame][5], balloonFrames[frame][2],
                                balloonFrames[frame][3], 0);

                    } else if (entity.category == 5) {
                        entity.screenY = proj[1] + groundY
                                + (cameraOffsetY >> 1) + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - Board.spriteTable[frame][4], entity.screenY + 80
                                - Board.spriteTable[frame][5],
                                Board.spriteTable[frame][2],
                                Board.spriteTable[frame][3], 0);

                    }
                    if (entity.visible == 1) {
                        // drawOrderCount is a running counter shared with updateDrones, updateScenery
                        // and updateSprites. Each visible item takes the next value, so the order
                        // those methods run in within a frame fixes the draw order. drawActiveEntityById
                        // looks entities up by this number.
                        entity.drawOrder = drawOrderCount;
                        drawOrderCount++;
                    }
                }
            } else {
                entity.facesCamera = 0;
                entity.inFront = 0;
            }
        }

    }

    /**
     * Projects all bulletSlotCapacity slots every frame, live or not. Slot columns: 0-2 world position, 3
     * alive when > 0, 6-7 screen position, 8 depth, 9 direction index, 10 visible, 11 draw order
     * or -1.
     */
    static final void updateDrones() {
        int[] rel = new int[3];
        int frame, projectedSize;
        int[] proj;
        final byte type = '\\';
        for (int idx = 0; idx < bulletSlotCapacity; idx++) {
            rel[0] = bulletSlots[idx][0] - cameraOrigin[0];
            rel[1] = bulletSlots[idx][1] - cameraOrigin[1];
            rel[2] = bulletSlots[idx][2] - cameraOrigin[2];
            projectedSize = AssetLoader.projectedSize(AssetLoader.viewMatrix, rel, ballWorldSize);
            proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

            frame = indexFor(type, projectedSize);
            // From here rel refers to the array returned by project. The next iteration therefore
            // writes its camera-relative coordinates into that array, not the one allocated above.
            // The same holds in updateScenery and updateSprites.
            rel = proj;
            bulletSlots[idx][6] = rel[0];
            bulletSlots[idx][7] = rel[1] + cameraOffsetY + 16;
            bulletSlots[idx][8] = rel[2];
            bulletSlots[idx][9] = frame;
            bulletSlots[idx][10] = 0;
            bulletSlots[idx][11] = -1;
            if (bulletSlots[idx][3] > 0) {
                if (bulletSlots[idx][8] > 128 * 128) { // in front of the camera
                    bulletSlots[idx][10] = isOnScreen(bulletSlots[idx][6] + 64
                            - 1, bulletSlots[idx][7] + 80 - 1, 3, 3, 0);

                    if (bulletSlots[idx][10] == 1) {
                        bulletSlots[idx][11] = drawOrderCount;
                        drawOrderCount++;
                    }
                }
            }
        }
    }

    static final void updateScenery(int mode) {
        int[] rel = new int[3];
        int frame, projectedSize;
        int[] proj;
        final byte type = 'Z';
        for (int idx = 0; idx < objectCount; idx++) {

            rel[0] = objectPositions[idx][0] - cameraOrigin[0];
            rel[1] = objectPositions[idx][1] - cameraOrigin[1];
            rel[2] = objectPositions[idx][2] - cameraOrigin[2];
            projectedSize = AssetLoader.projectedSize(AssetLoader.viewMatrix, rel, sceneryWorldSize);
            proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

            frame = indexFor(type, projectedSize);
            rel = proj;
            objectPositions[idx][4] = rel[0];
            objectPositions[idx][5] = rel[1] + groundY + (cameraOffsetY >> 1) + 16;
            objectPositions[idx][6] = rel[2];
            objectPositions[idx][7] = frame;
            objectPositions[idx][8] = 0;
            objectPositions[idx][9] = -1;

            if (objectPositions[idx][6] > 128 * 128) {

                if (squaredDistance(player.x >> 0xE, player.z >> 0xE,
                        objectPositions[idx][0] >> 0xE, objectPositions[idx][2] >> 0xE) < 3250 * 3250) {
                    objectPositions[idx][8] = isOnScreen(objectPositions[idx][4] + 64
                            - sceneryFrames[frame][4], objectPositions[idx][5]
                            + 80 - sceneryFrames[frame][5], sceneryFrames[frame][2],
                            sceneryFrames[frame][3], 0);

                    if (objectPositions[idx][8] == 1) {
                        objectPositions[idx][9] = drawOrderCount;
                        drawOrderCount++;
                    }
                }
            }
        }
    }

    static final void updateSprites() {
        int[] rel = new int[3];
        byte frame;
        int projectedSize;
        int[] proj;
        byte type = 'P';
        for (int idx = 0; idx < effectCount; idx++) {
            effects[idx][11] = -0x01;
            if (effects[idx][3] > 0) {
                // effects attached to an entity follow its position
                if (effects[idx][4] == 0x1E) {
                    effects[idx][0] = bases[effects[idx][5]].x;
                    effects[idx][1] = bases[effects[idx][5]].y;
                    effects[idx][2] = bases[effects[idx][5]].z;
                }
                if (effects[idx][4] == 0x1F) {
                    effects[idx][0] = balls[effects[idx][5]].x;
                    effects[idx][1] = balls[effects[idx][5]].y;
                    effects[idx][2] = balls[effects[idx][5]].z;
                }
                if (effects[idx][4] == 0x21) {
                    effects[idx][0] = balloonEntities[effects[idx][5]].x;
                    effects[idx][1] = balloonEntities[effects[idx][5]].y;
                    effects[idx][2] = balloonEntities[effects[idx][5]].z;
                }
                rel[0] = effects[idx][0] - cameraOrigin[0];
                rel[1] = effects[idx][1] - cameraOrigin[1];
                rel[2] = effects[idx][2] - cameraOrigin[2];

                if (effects[idx][4] == 0x21 || effects[idx][4] == 0x22
                        || effects[idx][4] == 0x20) {
                    projectedSize = AssetLoader.projectedSize(AssetLoader.viewMatrix, rel,
                            balloonWorldSize);
                    frame = indexFor((byte) 'Y', projectedSize);
                } else {
                    projectedSize = AssetLoader.projectedSize(AssetLoader.viewMatrix, rel, ballWorldSize);
                    frame = indexFor(type, projectedSize);
                }
                proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

                rel = proj;

                if (effects[idx][4] == 0x1F || effects[idx][4] == 0x1E
                        || effects[idx][4] == 0x28
                        || effects[idx][4] == 0x29
                        || effects[idx][4] == 0x23) {
                    effects[idx][7] = rel[1] + cameraOffsetY + 16;

                }
                if (effects[idx][4] == 0x21 || effects[idx][4] == 0x2A
                        || effects[idx][4] == 0x20

                        || effects[idx][4] == 0x2C
                        || effects[idx][4] == 0x22
                        || effects[idx][4] == 0x2B
                        || effects[idx][4] == 0x24) {

                    effects[idx][7] = rel[1] + groundY
                            + (cameraOffsetY >> 1) + 16;
                }

                if (effects[idx][4] == 0x25) {
                    // screen-space effect: position is used as is
                    effects[idx][6] = effects[idx][0];
                    effects[idx][7] = effects[idx][1];
                    effects[idx][8] = 0;
                    effects[idx][9] = 1;
                    effects[idx][10] = 1;
                    effects[idx][11] = drawOrderCount;
                    drawOrderCount++;
                } else {
                    effects[idx][6] = rel[0];
                    effects[idx][8] = rel[2];
                    effects[idx][9] = frame;
                    effects[idx][10] = 0;
                    effects[idx][11] = -0x01;
                    if (effects[idx][8] > 128 * 128) { // in front of the camera

                        if (squaredDistance(player.x >> 0xE, player.z >> 0xE,
                                effects[idx][0] >> 0xE, effects[idx][2] >> 0xE) < 3250 * 3250) {

                            effects[idx][10] = isOnScreen(effects[idx][6] + 64
                                    - 1, effects[idx][7] + 80 - 1, 3, 3, 0);

                            if (effects[idx][10] == 1) {
                                effects[idx][11] = drawOrderCount;
                                drawOrderCount++;
                            }
                        }
                    }

                }
            } else {
                effects[idx][10] = 0;
            }
        }
    }

    static final boolean isAngleBehind(int angle, int reference) {
        // returns true if angle is behind/opposite of reference

        final int low = reference - 128 & 511;
        final int high = reference + 128 & 511;
        if (low < 256) {
            if (angle < low && angle >= 0 || angle > high) {
                return true;
            }
        } else if (angle < low && angle > high) {
            return true;
        }
        return false;
    }

    static final int isOnScreen(int left, int top, int w, int h, int centered) {
// x and y are either relative to left top or center
        if (w > 128) {
            return 1; // bypass - show all
        }
        if (centered == 1) {
            if (left + (w >> 1) >= 0 && top + (h >> 1) >= 0
                    && left - (w >> 1) <= 128
                    && top - (h >> 1) <= 160) {
                return 1;
            }
            return 0;
        } else {
            if (left + w >= 0 && top + h >= 0 && left <= 128 && top <= 160) {
                return 1;
            }
            return 0;
        }
    }

    static final boolean hitTestBall(int baseX, int baseY, int frame,
            int set) {
        int x1, y1, x2, y2;
        int roll;
        if (set == 0) {

            x1 = baseX + 64 - ballFrames[frame][4];
            y1 = baseY + 80 - ballFrames[frame][5];

            x2 = x1 + ballFrames[frame][2];
            y2 = y1 + ballFrames[frame][3];

            if (frame >= 14) {
                x1--;
                x2 += 2;
                y1 -= 2;
                y2 += 4;
            }

            // centerX and centerY go to isInside with the box corners; only a result of 1 counts
            // as a hit.
            if (isInside(centerX, centerY, x1, y1, x2, y2) == 1) {
                if (frame >= 14) {
                    roll = randomRange(1, 10);
                    if (roll >= 6) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } else {

            x1 = baseX + 64 - ballTurnFrames[frame][4];
            y1 = baseY + 80 - ballTurnFrames[frame][5];

            x2 = x1 + ballTurnFrames[frame][2];
            y2 = y1 + ballTurnFrames[frame][3];

            if (frame >= 14) {
                x1--;
                x2 += 2;
                y1 -= 2;
                y2 += 4;
            }

            if (isInside(centerX, centerY, x1, y1, x2, y2) == 1) {
                if (frame >= 14) {
                    roll = randomRange(1, 10);
                    if (roll >= 6) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    static final boolean hitTestArcher(int baseX, int baseY, int frame) {
        int x1, y1, x2, y2, roll;

        x1 = baseX + 64 - archerFrames[frame][4];
        y1 = baseY + 80 - archerFrames[frame][5];

        x2 = x1 + archerFrames[frame][2];
        y2 = y1 + archerFrames[frame][3];
        if (frame >= 14) {
            x1--;
            x2 += 2;
            y1 -= 2;
            y2 += 4;
        }

        if (isInside(centerX, centerY, x1, y1, x2, y2) == 1) {
            if (frame >= 14) {
                roll = randomRange(1, 10);
                if (roll >= 6) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    static final boolean hitTestBalloon(int baseX, int baseY, int frame) {
        int x1, y1, x2, y2, roll;
        // The box is centred on the position using half the width and height, matching how
        // drawBalloon places balloonFrames frames.
        x1 = baseX + 64 - (balloonFrames[frame][2] >> 1);
        y1 = baseY + 80 - (balloonFrames[frame][3] >> 1);

        x2 = x1 + balloonFrames[frame][2];
        y2 = y1 + balloonFrames[frame][3];
        if (frame >= 14) {
            x1--;
            x2 += 2;
            y1 -= 2;
            y2 += 4;
        }

        if (isInside(centerX, centerY, x1, y1, x2, y2) == 1) {
            if (frame >= 14) {
                roll = randomRange(1, 10);
                if (roll >= 6) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    static final boolean hitTestActiveEntity(int baseX, int baseY, int frame) {
        int x1, y1, x2, y2, roll;
        // Centred the same way drawActiveEntity places spriteTable frames.
        x1 = baseX + 64 - (Board.spriteTable[frame][2] >> 1);
        y1 = baseY + 80 - (Board.spriteTable[frame][3] >> 1);

        x2 = x1 + Board.spriteTable[frame][2];
        y2 = y1 + Board.spriteTable[frame][3];
        if (frame >= 14) {
            x1--;
            x2 += 2;
            y1 -= 2;
            y2 += 4;
        }

        if (isInside(centerX, centerY, x1, y1, x2, y2) == 1) {
            if (frame >= 14) {
                roll = randomRange(1, 10);
                if (roll >= 6) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * The first box runs from posX + 64 - w to posX + 64 and the second from posX + 64 to posX +
     * 64 + w. These are the places drawDartTarget draws its two dartTargetFrames copies; a hit in either
     * returns true.
     */
    static final boolean hitTestDartTarget(int baseX, int baseY, int frame) {
// tests the left and the mirrored right half of the sprite
        if (isInside(centerX, centerY, baseX + 64 - dartTargetFrames[frame][2],
                baseY + 80 - dartTargetFrames[frame][5],
                baseX + 64 - dartTargetFrames[frame][2] + dartTargetFrames[frame][2],
                baseY + 80 - dartTargetFrames[frame][5] + dartTargetFrames[frame][3]) != 1
                && isInside(centerX, centerY, baseX + 64, baseY + 80 - dartTargetFrames[frame][5],
                        baseX + 64 + dartTargetFrames[frame][2],
                        baseY + 80 - dartTargetFrames[frame][5] + dartTargetFrames[frame][3]) != 1) {
            return false;
        }
        return true;
    }

    static final void drawDartTarget(int posX, int posY, int frame) {
        // y is clamped to groundY before drawing. The same clamp appears in drawBalloon and
        // drawActiveEntity.
        if (posY < groundY) {
            posY = groundY;
        }
        int shift = levelIndex == 3 || levelIndex == 7 ? 5 : 0;
        GameCanvas.drawRegion(dartTargetImage, posX + 64 - dartTargetFrames[frame][2],
                posY + 80 - dartTargetFrames[frame][5], dartTargetFrames[frame][2],
                dartTargetFrames[frame][3], dartTargetFrames[frame][0], dartTargetFrames[frame][1], 0);

        GameCanvas.drawRegion(dartTargetImage, posX + 64,
                posY + 80 - dartTargetFrames[frame][5], dartTargetFrames[frame][2],
                dartTargetFrames[frame][3], dartTargetFrames[frame][0], dartTargetFrames[frame][1], 1);

        GameCanvas.drawRegion(shadowImage, posX + 64 - (dartTargetOverlayFrames[frame][2] >> 1),
                posY + 80 - (dartTargetOverlayFrames[frame][3] >> 1),
                dartTargetOverlayFrames[frame][2], dartTargetOverlayFrames[frame][3],
                dartTargetOverlayFrames[frame][0], dartTargetOverlayFrames[frame][1] + shift, 0);

    }

    static final void drawBalloon(int posX, int posY, int entityIndex, int frame) {

        if (posY < groundY) {
            posY = groundY;
        }
        GameCanvas.drawRegion(balloonSprite, posX + 64 - (balloonFrames[frame][2] >> 1),
                posY + 80 - (balloonFrames[frame][3] >> 1),
                balloonFrames[frame][2], balloonFrames[frame][3], balloonFrames[frame][0],
                balloonFrames[frame][1], 0);

        // Frame 9 also gets a pointer at the sprite's top centre. entityIndex is not read.
        if (frame == 9) {
            drawPointer(posX + 64,
                    posY + 80 - (balloonFrames[frame][3] >> 1));
        }
    }

    static final void drawActiveEntity(int posX, int posY, int entityIndex, int frame) {

        if (posY < groundY) {
            posY = groundY;
        }
        GameCanvas.drawRegion(activeEntityImage, posX + 64 - (Board.spriteTable[frame][2] >> 1),
                posY + 80 - (Board.spriteTable[frame][3] >> 1),
                Board.spriteTable[frame][2], Board.spriteTable[frame][3], Board.spriteTable[frame][0],
                Board.spriteTable[frame][1], 0);

        // Frame 15 also gets a pointer at the sprite's top centre. entityIndex is not read.
        if (frame == 15) {
            drawPointer(posX + 64,
                    posY + 80 - (Board.spriteTable[frame][3] >> 1));
        }
    }

    static final void drawGlyph(int baseX, int baseY, int index,
            int unusedIndex) {
        byte frame;
        byte[] frames = {0, 1, 2, 3, 4, 5, 6};
        final int step = 7 - effects[index][3];
        frame = frames[step];
        GameCanvas.drawRegion(deathEffectImage, baseX + 64 - explosionFrames[frame][4],
                baseY + 80 - explosionFrames[frame][5],
                explosionFrames[frame][2], explosionFrames[frame][3],
                explosionFrames[frame][0], explosionFrames[frame][1], 0);

    }

    static final void drawEffect(int posX, int posY, int index, int seq,
            int kind) {
        final int step = 8 - effects[index][3];
        byte frame;
        if (kind == 85) {
            if (seq >= 0 && seq <= 8) {
                frame = nearEffectRows[step];
            } else if (seq >= 9 && seq <= 12) {
                frame = midEffectRows[step];
            } else {
                frame = farEffectRows[step];
            }
            GameCanvas.drawRegion(effectImage, posX + 64 - effectFrames[frame][4],
                    posY + 80 - effectFrames[frame][5],
                    effectFrames[frame][2], effectFrames[frame][3],
                    effectFrames[frame][0], effectFrames[frame][1], 0);

        } else if (kind == 84) {
            if (seq >= 0 && seq <= 5) {
                frame = nearEffectRows[step];
            } else if (seq >= 6 && seq <= 11) {
                frame = midEffectRows[step];

            } else {
                frame = farEffectRows[step];
            }
            GameCanvas.drawRegion(effectImage, posX + 64 - effectFrames[frame][4],
                    posY + 80 - effectFrames[frame][5],
                    effectFrames[frame][2], effectFrames[frame][3],
                    effectFrames[frame][0], effectFrames[frame][1], 0);

        }
    }

    static final void drawHitSpark(int posX, int posY, int index, int unusedIndex) {
        int markSize = 6;
        // Source x is (3 - life) * 6: life 3 gives 0, life 2 gives 6, life 1 gives 12. The -3 and
        // markSize >> 1 centre the 6x6 cell.
        GameCanvas.drawRegion(hitMarkImage, posX + 64 - 3, posY + 80 - (markSize >> 1),
                markSize, markSize,
                (3 - effects[index][3]) * markSize, 0, 0);

    }

    static final void drawSelector(int posX, int posY, int index) {
        int markSize = 6;
        int row = 0;

        // Same life-to-column mapping as drawHitSpark, but from source y 6. Life outside 1..3 keeps
        // column 0. No 64/80 offset is added to the position here.
        if (effects[index][3] == 3) {
            row = 0;
        } if (effects[index][3] == 2) {
            row = 1;
        } if (effects[index][3] == 1) {
            row = 2;
        }
        GameCanvas.drawRegion(hitMarkImage, posX - 3, posY - (markSize >> 1), markSize, markSize, row * markSize,
                6, 0);

    }


    static final void drawBoard()
    {
        // The tile animation only advances while messagePanelPhase is 0.
        if (messagePanelPhase == 0)
        {
            ++boardTileFrame;
            if (boardTileFrame >= 3)
            {
                boardTileFrame = 0;
            }
        }
        // Rows start 24 px above cameraOffsetY and step down by 16 px. With the starting cameraOffsetY of -16,
        // the first row is at y = -40. Only tiles with -16 < y < 160 and -16 < x < 128 are drawn.
        int rowY = -24 + cameraOffsetY;
        drawnCount = 0;
        for (int i = 0; i < 13; ++i)
        {
            int tileX;
            // Rows 0–7 scroll with upperBoardScrollX and rows 8–12 with lowerBoardScrollX.
            if (i < 8)
            {
                tileX = upperBoardScrollX;
            }
            else
            {
                tileX = lowerBoardScrollX;
            }
            for (int j = 0; j < 10; ++j)
            {
                int flip = 0;
                int tile;
                // Values above 1023 carry a 1024 bit that goes to drawRegion as its last argument.
                // The low 10 bits are a 1-based tile index.
                if ((tile = Board.tiles[i][j]) > 1023)
                {
                    flip = 1;
                }
                // Indexes below 13 or above 93 are animated: boardTileFrame 0..2 picks one of three
                // consecutive tiles.
                if ((tile & 0x3FF) < 13 || (tile & 0x3FF) > 93)
                {
                    tile += boardTileFrame;
                }
                int srcX = ((tile & 0x3FF) - 1) % 3 * 16;
                int srcY = ((tile & 0x3FF) - 1) / 3 * 16;
                // each row is drawn at three horizontal offsets so the scrolling strip wraps around
                if (rowY > -16 && rowY < 160 && tileX - 160 > -16 && tileX - 160 < 128)
                {
                    GameCanvas.drawRegion(boardImage, tileX - 160, rowY, 16, 16, srcX, srcY, flip);
                    ++drawnCount;
                }
                if (rowY > -16 && rowY < 160 && tileX > -16 && tileX < 128)
                {
                    GameCanvas.drawRegion(boardImage, tileX, rowY, 16, 16, srcX, srcY, flip);
                    ++drawnCount;
                }
                if (rowY > -16 && rowY < 160 && tileX + 160 > -16 && tileX + 160 < 128)
                {
                    GameCanvas.drawRegion(boardImage, tileX + 160, rowY, 16, 16, srcX, srcY, flip);
                    ++drawnCount;
                }
                tileX += 16;
            }
            rowY += 16;
        }
    }

    static final void scrollUp()
    {
        turnDirection = 0;
        holdFrames = 0;
        if (blinkTick > 0)
        {
            cameraOffsetY += 2;
        }
        else
        {
            cameraOffsetY += 8;
        }
        // cameraOffsetY never goes above 24, which puts groundY at 56.
        if (cameraOffsetY >= 24)
        {
            cameraOffsetY = 24;
        }
        // groundY is kept at cameraOffsetY + 32 after every change of cameraOffsetY.
        groundY = cameraOffsetY + 32;
    }

    static final void scrollDown()
    {
        turnDirection = 0;
        holdFrames = 0;
        if (blinkTick > 0)
        {
            cameraOffsetY -= 2;
        }
        else
        {
            cameraOffsetY -= 8;
        }
        if (cameraOffsetY <= 0 - maxLift)
        {
            cameraOffsetY = 0 - maxLift;
        }
        groundY = cameraOffsetY + 32;
    }

    static final void handlePlayerInput()
    {
        if ((GameCanvas.keyState & 0x1000) != 0x0)
        {
            GameCanvas.keyState &= 0xFFFFEFFF;
        }
        if ((GameCanvas.keysHeld & 0x10010) != 0x0)
        {
            player.fireFrame = 0;
            if (blinkTick == 0)
            {
                blinkTick = 7;
            }
            holdFrames = 0;
        }
        if ((GameCanvas.keyState & 0x400000) != 0x0)
        {
            cameraRecentering = true;
        }
        if ((GameCanvas.keyState & 0x800000) != 0x0)
        {
            controlsSwapped = !controlsSwapped;
        }
        // noInputFrames counts frames with none of the five key groups held. It is cleared as soon as one
        // is held.
        if ((GameCanvas.keysHeld & 0x8004) == 0x0 && (GameCanvas.keysHeld & 0x20008) == 0x0 && (GameCanvas.keysHeld & 0x10010) == 0x0 && (GameCanvas.keysHeld & 0x2001) == 0x0 && (GameCanvas.keysHeld & 0x80002) == 0x0)
        {
            ++noInputFrames;
        }
        else
        {
            ++holdFrames;
            noInputFrames = 0;
        }
        if (holdFrames > 12)
        {
            turnStep = 8;
        }
        else
        {
            turnStep = 4;
        }
        // If both side groups are held, the two shifts cancel out in heading, lowerBoardScrollX and upperBoardScrollX, and
        // turnMode ends at 1.
        if ((GameCanvas.keysHeld & 0x8004) != 0x0)
        {
            turnDirection = 1;
            shiftView(turnStep, turnDirection);
        }
        if ((GameCanvas.keysHeld & 0x20008) != 0x0)
        {
            turnDirection = 2;
            shiftView(turnStep, turnDirection);
        }
        if ((GameCanvas.keysHeld & 0x80002) != 0x0)
        {
            if (!controlsSwapped)
            {
                scrollUp();
            }
            else
            {
                scrollDown();
            }
        }
        if ((GameCanvas.keysHeld & 0x2001) != 0x0)
        {
            if (!controlsSwapped)
            {
                scrollDown();
            }
            else
            {
                scrollUp();
            }
        }
        // Clearing the bit opens the menu once per press. menuItemCount 3 gives that menu three
        // entries, because updatePauseMenu keeps selection below menuItemCount.
        if ((GameCanvas.keyState & 0x40) != 0x0)
        {
            GameCanvas.keyState &= 0xFFFFFFBF;
            screenState = 1;
            selection = 0;
            menuItemCount = 3;
            elapsedSeconds = pauseTimer();
            pauseRecorded = 1;
        }
    }

    static final void shiftView(final int step, final int direction)
    {
        if (direction == 2)
        {
            // Lower rows move by the full step and upper rows by half of it. For example, a step
            // of 8 moves lowerBoardScrollX by 8 and upperBoardScrollX by 4. player.heading is not wrapped here.
            player.heading += step;
            lowerBoardScrollX -= step;
            upperBoardScrollX -= step >> 1;
            framesSinceTurn = 0;
            player.turnMode = 1;
        }
        if (direction == 1)
        {
            player.heading -= step;
            lowerBoardScrollX += step;
            upperBoardScrollX += step >> 1;
            framesSinceTurn = 0;
            player.turnMode = 2;
        }
        // Resetting to 0 instead of subtracting 160 only works because the steps divide 160.
        // lowerBoardScrollX moves by 4 or 8 and upperBoardScrollX by 2 or 4, so each lands exactly on ±160, one strip
        // width of 10 tiles at 16 px. Any other step size would make the strip jump.
        if (lowerBoardScrollX >= 160)
        {
            lowerBoardScrollX = 0;
        }
        if (lowerBoardScrollX <= -160)
        {
            lowerBoardScrollX = 0;
        }
        if (upperBoardScrollX >= 160)
        {
            upperBoardScrollX = 0;
        }
        if (upperBoardScrollX <= -160)
        {
            upperBoardScrollX = 0;
        }
    }

    static final void drawLevelMenu()
    {
        int textId = 0;
        drawBackground();
        Font.alignment = 1;
        currentFont = menuFont;
        drawString(14, 0, 64, 34);
        if (levelIndex == 0)
        {
            textId = 51;
        }
        else if (levelIndex == 1)
        {
            textId = 57;
        }
        else if (levelIndex == 2)
        {
            textId = 66;
        }
        else if (levelIndex == 3)
        {
            textId = 75;
        }
        else if (levelIndex == 4)
        {
            textId = 91;
        }
        else if (levelIndex == 5)
        {
            textId = 101;
        }
        else if (levelIndex == 6)
        {
            textId = 111;
        }
        else if (levelIndex == 7)
        {
            textId = 118;
        }
        drawPagedText(textId);
        drawSoftKeys(-1, 6);
        if ((GameCanvas.keyState & 0x2001) != 0x0 || (GameCanvas.keyState & 0x8004) != 0x0)
        {
            GameCanvas.keyState &= 0xFFFFDFFE;
            GameCanvas.keyState &= 0xFFFF7FFB;
            --selection;
            if (selection < 0)
            {
                selection = 0;
            }
        }
        if ((GameCanvas.keyState & 0x80002) != 0x0 || (GameCanvas.keyState & 0x20008) != 0x0)
        {
            GameCanvas.keyState &= 0xFFF7FFFD;
            GameCanvas.keyState &= 0xFFFDFFF7;
            ++selection;
            // selection may equal maxSelection, so the list has maxSelection + 1 entries.
            if (selection >= maxSelection)
            {
                selection = maxSelection;
            }
        }
        if ((GameCanvas.keyState & 0x10010) != 0x0 || (GameCanvas.keyState & 0x40) != 0x0)
        {
            GameCanvas.keyState &= 0xFFFEFFEF;
            GameCanvas.keyState &= 0xFFFFFFBF;
            screenState = 1;
        }
    }

    static final void updatePauseMenu()
    {
        drawBackground();
        Font.alignment = 1;
        Font.alignment = 1;
        GameState.currentFont = menuFont;
        drawString(15, 0, 64, 34);
        drawSelectionArrows(25, 14 << 2, selection, 11);
        drawString(28, 0, 64, 14 << 2);
        drawString(14, 0, 64, 67);
        drawString(29, 0, 64, 78);
        drawSoftKeys(20, -1);
        if ((GameCanvas.keyState & 0x2001) != 0x0)
        {
            --selection;
        }
        if ((GameCanvas.keyState & 0x80002) != 0x0)
        {
            ++selection;
        }
        if (selection < 0)
        {
            selection = 0;
        }
        // Only equality is checked. This holds because selection moves at most one step per call,
        // which keeps it in 0..menuItemCount-1.
        if (selection == menuItemCount)
        {
            selection = menuItemCount - 1;
        }
        if ((GameCanvas.keyState & 0x10010) != 0x0 || (GameCanvas.keyState & 0x20) != 0x0)
        {
            GameCanvas.keyState &= 0xFFFEFFEF;
            GameCanvas.keyState &= 0xFFFFFFDF;
            pauseRecorded = 0;
            loadSounds();
            // 0 resumes play. 1 enters screenState 2 with textWrapped cleared. 2 records the score and
            // returns to the title, releasing the level sprites before the title sprites are
            // loaded.
            if (selection == 0)
            {
                screenState = 0;
                resumeGame();
                return;
            }
            if (selection == 1)
            {
                screenState = 2;
                textWrapped = 0;
                selection = 0;
                return;
            }
            if (selection == 2)
            {
                screenState = 0;
                recordScore();
                state = 1;
                screen = 0;
                selection = 0;
                releaseSprites();
                loadTitleAssets();
                if (soundOn)
                {
                    GameCanvas.playSound(music, -1);
                }
            }
        }
    }

    static final void recordScore()
    {
        // bestScore keeps the highest totalScore seen, whether or not it enters the table.
        if (totalScore >= bestScore)
        {
            bestScore = totalScore;
        }
        int slot = 0;
        // The table is sorted high to low, and slot becomes the first slot whose score totalScore
        // reaches. For example, with 60000, 50000, 40000, 30000, 10000 and a totalScore of 45000, slot
        // is 2. The entries at 2 and 3 move to 3 and 4, and 10000 drops out.
        while (slot < 5)
        {
            if (totalScore < defaultScores[slot])
            {
                ++slot;
                continue;
            }
            if (totalScore != defaultScores[slot] && !highScoreNames[slot].equals(playerName))
            {
                for (int i = 4; i > slot; --i)
                {
                    if (i > 0)
                    {
                        highScoreNames[i] = highScoreNames[i - 1];
                        highScoreValues[i] = highScoreValues[i - 1];
                    }
                }
                highScoreNames[slot] = playerName;
                highScoreValues[slot] = totalScore;
                return;
            }
            break;
        }
    }

    static final void drawLoadingScreen()
    {
        currentFont = menuFont;
        Font.alignment = 1;
        drawString(30, 0, 64, 69);
        // loadProgress is a percentage, and the bar is loadProgress * 128 / 100 px wide, e.g. 50 gives 64.
        GameCanvas.fillRect(0, 152, loadProgress * 128 / 100, 8, -261628);
    }

    static final void pauseBriefly()
    {
        state = resumeState;
        frameCount = 0;
        if (state == -1)
        {
            initAssets();
        }
        if (state == 1)
        {
            loadTitleAssets();
        }
        try
        {
            Thread.sleep(1000L);
        }
        catch (Exception ex)
        {}
    }

    static final void initAssets()
    {
        loadSprites();
        loadFonts();
        state = 0;
    }

    static final void loadSprites()
    {
        logoImage = GameCanvas.loadSprite("/s8");
        titleImage = GameCanvas.loadSprite("/s3");
        flagImage = GameCanvas.loadSprite("/flag");
    }

    static final int findRecordIndex(final int textId)
    {
        int i = 0;
        while (i < 137)
        {
            if (textIds[i] == textId)
            {
                return i;
            }
            ++i;
        }
        return 0;
    }

    static final void clearRecords()
    {
        // Only the first textCount entries are cleared. loadRecordFile clears all 137.
        for (int i = 0; i < textCount; ++i)
        {
            texts[i] = null;
        }
        textCount = 0;
    }

    // Lines look like "NNN#text": the number before '#' goes to textIds, the text to texts.
    static final void loadRecordFile(final String path)
    {
        GameState.fileBytes = new byte[4996];
        int byteCount = GameCanvas.readResource(path, GameState.fileBytes);
        int digitPlace = 1;
        textCount = 0;
        for (int i = 0; i < 137; ++i)
        {
            texts[i] = null;
        }
        int recordCount = GameState.textCount;
        System.gc();
        textIds[recordCount] = 0;
        for (int j = 0; j < byteCount; ++j)
        {
            int ch = GameState.fileBytes[j];
            if (ch < 0)
            {
                ch += 256;
            }
            // digitPlace is the digit place before '#': 2 for hundreds, 1 for tens, 0 or less for units.
            // It becomes 3 for the text up to the end of the line. Lines after a newline start at
            // 2, so "042#Hi" gives 42 and "Hi". The first line starts at tens.
            if (digitPlace < 3)
            {
                if (ch == 35)
                {
                    digitPlace = 3;
                }
                else
                {
                    if (digitPlace == 2)
                    {
                        textIds[recordCount] += (ch - 48) * 100;
                    }
                    else if (digitPlace == 1)
                    {
                        textIds[recordCount] += (ch - 48) * 10;
                    }
                    else
                    {
                        textIds[recordCount] += ch - 48;
                    }
                    --digitPlace;
                    texts[recordCount] = new StringBuffer(1);
                    texts[recordCount].setLength(0);
                }
            }
            else if (ch != 13)
            {
                if (ch == 10)
                {
                    ++recordCount;
                    digitPlace = 2;
                    textIds[recordCount] = 0;
                }
                else
                {
                    texts[recordCount].append((char)ch);
                }
            }
        }
        GameState.textCount = recordCount;
        GameState.fileBytes = null;
    }

    static final void loadFonts()
    {
        textFont = (menuFont = GameCanvas.loadFont("/fs"));
        GameState.currentFont = menuFont;
    }

    static final void releaseFonts()
    {
        menuFont = GameCanvas.releaseFont(menuFont);
        textFont = GameCanvas.releaseFont(textFont);
    }

    static final void loadTitleAssets()
    {
        // state is parked in savedState and set to 3 while loading. Whatever it was before, the
        // method leaves state at 1.
        savedState = state;
        state = 3;
        loadRecordFile("/" + LanguageSettings.language + "/FE.txt");
        savedState = state;
        state = 3;
        titleImage = GameCanvas.loadSprite("/s3");
        menuArrowImage = GameCanvas.loadSprite("/pr");
        loadProgress = 9;
        GameCanvas.redraw();
        state = savedState;
        savedState = state;
        state = savedState;
        state = 1;
    }

    static final void releaseTitleAssets()
    {
        clearRecords();
        menuArrowImage = GameCanvas.releaseSprite(menuArrowImage);
        titleImage = GameCanvas.releaseSprite(titleImage);
    }

    static final void releaseSprites()
    {
        menuArrowImage = GameCanvas.releaseSprite(menuArrowImage);
        ballAndBaseImage = GameCanvas.releaseSprite(ballAndBaseImage);
        archerImage = GameCanvas.releaseSprite(archerImage);
        balloonSprite = GameCanvas.releaseSprite(balloonSprite);
        activeEntityImage = GameCanvas.releaseSprite(activeEntityImage);
        sceneryImage = GameCanvas.releaseSprite(sceneryImage);
        boardImage = GameCanvas.releaseSprite(boardImage);
        hudPanelImage = GameCanvas.releaseSprite(hudPanelImage);
        hitMarkImage = GameCanvas.releaseSprite(hitMarkImage);
        arrowSprite = GameCanvas.releaseSprite(arrowSprite);
        iconSheetImage = GameCanvas.releaseSprite(iconSheetImage);
        hudIconImage = GameCanvas.releaseSprite(hudIconImage);
        deathEffectImage = GameCanvas.releaseSprite(deathEffectImage);
        effectImage = GameCanvas.releaseSprite(effectImage);
        overlayImage = GameCanvas.releaseSprite(overlayImage);
        dartTargetImage = GameCanvas.releaseSprite(dartTargetImage);
        shadowImage = GameCanvas.releaseSprite(shadowImage);
    }

    static final void startLevel()
    {
        aiMode = 1;
        if (soundOn)
        {
            GameCanvas.stopSound(music);
        }
        clearRecords();
        loadRecordFile("/" + LanguageSettings.language + "/M" + (levelIndex + 1) + ".txt");
        shotBaseSpeed = 64;
        shotLifetime = 32;
        detectRange = shotBaseSpeed * 4;
        playerBurstLength = 1;
        balloonBurstLength = 3;
        activeEntityBurstLength = 3;
        ballBurstLength = 3;
        // savedState holds the state while loadCommonSprites runs under state 3. state becomes 2 at
        // the end of this method.
        savedState = state;
        state = 3;
        loadCommonSprites();
        state = savedState;
        loadRecordFile("/" + LanguageSettings.language + "/M" + (levelIndex + 1) + ".txt");
        largeBallHit = 0;
        lowerBoardScrollX = 0;
        cameraOffsetY = -16;
        groundY = cameraOffsetY + 32;
        ballCount = 0;
        baseCount = 0;
        archerCount = 0;
        balloonCount = 0;
        activeEntityCount = 0;
        dartTargetCount = 0;
        screenState = 0;
        messagePanelPhase = 0;
        missionState = 0;
        firstEventShown = false;
        secondEventShown = false;
        thirdEventShown = false;
        killCount = 0;
        ballKillCount = 0;
        pendingLabel = 0;
        player = new Entity();
        player.init(1, 99, 20, playerBurstLength, 0);
        initStage();
        // startPositions holds two entries per level and this uses the first, so its 16 entries cover
        // levels 0..7. The shift applies after the addition. Level 0 ({16, 2}) gives x = (8192 +
        // 4096) << 14 = 201326592 and z = (6144 + 512) << 14 = 109051904.
        player.setPosition(8192 + (startPositions[levelIndex << 1][0] << 8) << 14, heightTable[0], 6144 + (startPositions[levelIndex << 1][1] << 8) << 14);
        player.setVelocity(0, fastSpeed, 0);
        objectCount = 400;
        objectPositions = new int[objectCount][10];
        for (int i = 0; i < objectCount; ++i)
        {
            // Objects keep a margin of 512 inside mapWidth and mapHeight.
            final int x = randomRange(512, mapWidth - 512);
            final int z = randomRange(512, mapHeight - 512);
            objectPositions[i][0] = x << 14;
            objectPositions[i][1] = 8388608;
            objectPositions[i][2] = z << 14;
            objectPositions[i][4] = 0;
        }
        effectCount = 8;
        shotCapacity = 16;
        bulletSlotCapacity = 0;
        shots = new int[shotCapacity][9];
        for (int k = 0; k < shotCapacity; ++k)
        {
            for (int l = 0; l < 9; ++l)
            {
                shots[k][l] = 0;
            }
        }
        effects = new int[effectCount][12];
        for (int row = 0; row < effectCount; ++row)
        {
            for (int column = 0; column < 12; ++column)
            {
                effects[row][column] = 0;
            }
        }
        missionScore = 0;
        bonusScore = 0;
        extraBonusScore = 0;
        System.currentTimeMillis();
        elapsedSeconds = 0L;
        resetTimer();
        levelStartTime = System.currentTimeMillis();
        levelTime = (System.currentTimeMillis() - levelStartTime) / 1000L;
        totalTime = 0L;
        inputGuardStartTime = System.currentTimeMillis();
        inputGuardRemaining = 1000L;
        pendingBallIndex = -1;
        state = 2;
        GameCanvas.clearKeys();
        GameCanvas.keyState &= 0xFFFEFFEF;
        archerFrames = null;
        ballFrames = null;
        ballTurnFrames = null;
        balloonFrames = null;
        ballBadgeFrames = null;
        sceneryFrames = null;
        dartTargetFrames = null;
        effectFrames = null;
        explosionFrames = null;
        dartTargetOverlayFrames = null;
        ballOverlayFrames = null;
        cueOffsets = null;
        cueFrames = null;
        unusedFrames = null;
        // loadFrameTables indexes these arrays directly. A TPAGE.txt row or column beyond these
        // sizes throws ArrayIndexOutOfBoundsException.
        archerFrames = new int[16][6];
        ballFrames = new short[16][6];
        ballTurnFrames = new short[16][6];
        balloonFrames = new byte[16][6];
        ballBadgeFrames = new byte[16][4];
        sceneryFrames = new byte[16][6];
        dartTargetFrames = new int[16][6];
        effectFrames = new short[24][6];
        explosionFrames = new byte[21][6];
        dartTargetOverlayFrames = new byte[16][4];
        ballOverlayFrames = new byte[6][6];
        cueOffsets = new byte[8][2];
        cueFrames = new byte[8][4];
        unusedFrames = new short[7][6];
        loadFrameTables("/TPAGE.txt");
    }

    static final void loadLevelSprites()
    {
        // A 1 in the level's levelFlags column loads that sprite.
        if (levelFlags[levelIndex][1] == 1)
        {
            archerImage = GameCanvas.loadSprite("/bn");
        }
        loadProgress = 35;
        GameCanvas.redraw();
        if (levelFlags[levelIndex][0] == 1)
        {
            ballAndBaseImage = GameCanvas.loadSprite("/e12");
            loadProgress = 45;
            GameCanvas.redraw();
            overlayImage = GameCanvas.loadSprite("/ph");
            loadProgress = 50;
            GameCanvas.redraw();
        }
        if (levelFlags[levelIndex][4] == 1)
        {
            dartTargetImage = GameCanvas.loadSprite("/br");
        }
        loadProgress = 60;
        GameCanvas.redraw();
        if (levelFlags[levelIndex][4] == 1 || levelFlags[levelIndex][5] == 1)
        {
            shadowImage = GameCanvas.loadSprite("/fg");
            loadProgress = 65;
            GameCanvas.redraw();
            if (levelIndex != 3)
            {
                overlayImage = GameCanvas.releaseSprite(overlayImage);
                overlayImage = GameCanvas.loadSprite("/ph");
                loadProgress = 67;
                GameCanvas.redraw();
            }
        }
        if (levelFlags[levelIndex][2] == 1)
        {
            balloonSprite = GameCanvas.loadSprite("/tk");
        }
        loadProgress = 70;
        GameCanvas.redraw();
    }

    static final void loadCommonSprites()
    {
        drawBackground();
        loadProgress = 5;
        GameCanvas.redraw();
        boardImage = GameCanvas.loadSprite("/b");
        loadProgress = 30;
        GameCanvas.redraw();
        loadLevelSprites();
        hudPanelImage = GameCanvas.loadSprite("/cb");
        iconSheetImage = GameCanvas.loadSprite("/ajg");
        loadProgress = 83;
        GameCanvas.redraw();
        deathEffectImage = GameCanvas.loadSprite("/nx");
        sceneryImage = GameCanvas.loadSprite("/tr");
        loadProgress = 87;
        GameCanvas.redraw();
        effectImage = GameCanvas.loadSprite("/ssm");
        loadProgress = 90;
        GameCanvas.redraw();
        hitMarkImage = GameCanvas.loadSprite("/ckg");
        hudIconImage = GameCanvas.loadSprite("/mg");
        loadProgress = 92;
        GameCanvas.redraw();
        menuArrowImage = GameCanvas.loadSprite("/pr");
        arrowSprite = GameCanvas.loadSprite("/u");
        loadProgress = 96;
        GameCanvas.redraw();
        loadProgress = 100;
        GameCanvas.redraw();
    }

    // Reads numbers between commas inside {...} rows; ';' moves on to the next table.
    static final void loadFrameTables(final String path)
    {
        int tableIndex = 0;
        int inBraces = 0;
        int value = 0;
        int row = 0;
        int column = 0;
        int digitCount = 0;
        int digit1 = 0;
        int digit2 = 0;
        int digit3 = 0;
        final byte[] array = new byte[4096];
        final int length = GameCanvas.readResource(path, array);
        for (int i = 0; i < length; ++i)
        {
            byte ch;
            if ((ch = array[i]) == 123)
            {
                inBraces = 1;
                column = 0;
            }
            else if (ch == 125)
            {
                inBraces = 0;
                ++row;
            }
            else if (ch == 44)
            {
                if (digitCount == 3)
                {
                    value = digit1 * 100 + digit2 * 10 + digit3;
                }
                else if (digitCount == 2)
                {
                    value = digit1 * 10 + digit2;
                }
                else if (digitCount == 1)
                {
                    value = digit1;
                }
                // tableIndex counts the ';' seen so far and selects the table: 0 is archerFrames and 13 is
                // unusedFrames, in the order of the branches below.
                if (tableIndex == 0)
                {
                    archerFrames[row][column] = value;
                }
                if (tableIndex == 1)
                {
                    ballFrames[row][column] = (short)value;
                }
                if (tableIndex == 2)
                {
                    ballTurnFrames[row][column] = (short)value;
                }
                if (tableIndex == 3)
                {
                    balloonFrames[row][column] = (byte)value;
                }
                if (tableIndex == 4)
                {
                    ballBadgeFrames[row][column] = (byte)value;
                }
                if (tableIndex == 5)
                {
                    sceneryFrames[row][column] = (byte)value;
                }
                if (tableIndex == 6)
                {
                    dartTargetFrames[row][column] = value;
                }
                if (tableIndex == 7)
                {
                    effectFrames[row][column] = (short)value;
                }
                if (tableIndex == 8)
                {
                    explosionFrames[row][column] = (byte)value;
                }
                if (tableIndex == 9)
                {
                    dartTargetOverlayFrames[row][column] = (byte)value;
                }
                if (tableIndex == 10)
                {
                    ballOverlayFrames[row][column] = (byte)value;
                }
                if (tableIndex == 11)
                {
                    cueOffsets[row][column] = (byte)value;
                }
                if (tableIndex == 12)
                {
                    cueFrames[row][column] = (byte)value;
                }
                if (tableIndex == 13)
                {
                    unusedFrames[row][column] = (short)value;
                }
                digitCount = 0;
                ++column;
            }
            else if (ch == 59)
            {
                ++tableIndex;
                row = 0;
                column = 0;
            }
            else if (inBraces > 0)
            {
                if (digitCount == 0)
                {
                    digit1 = ch - 48;
                }
                else if (digitCount == 1)
                {
                    digit2 = ch - 48;
                }
                else if (digitCount == 2)
                {
                    digit3 = ch - 48;
                }
                ++digitCount;
            }
        }
    }

    // Sums the per-layer counts of the level, allocates the sprite arrays and lays them out.
    static final void initStage()
    {
        final int LAYER_BALLS           = 0;
        final int LAYER_ARCHERS         = 1;
        final int LAYER_BALLOONS        = 2;
        final int LAYER_ACTIVEBALLS     = 3;
        final int LAYER_DARTTARGETS     = 4;
        final int LAYER_BASES           = 5;
        
        aiMode = 1;
        for(int layerIndex = 0; layerIndex < 4; ++layerIndex)
        {
            ballCount += layerCounts[levelIndex][layerIndex][LAYER_BALLS];
            archerCount += layerCounts[levelIndex][layerIndex][LAYER_ARCHERS];
            balloonCount += layerCounts[levelIndex][layerIndex][LAYER_BALLOONS];
            activeEntityCount += layerCounts[levelIndex][layerIndex][LAYER_ACTIVEBALLS];
            dartTargetCount += layerCounts[levelIndex][layerIndex][LAYER_DARTTARGETS];
            baseCount += layerCounts[levelIndex][layerIndex][LAYER_BASES];
        }
        
        balls = new Entity[ballCount];
        
        archers = new Entity[archerCount];
        
        balloonEntities = new Entity[balloonCount];
        
        activeEntities = new Entity[activeEntityCount];
        
        dartTargets = new Entity[dartTargetCount];
        
        bases = new Entity[baseCount];
        
        layoutBalls();
        layoutArchers();
        layoutBalloons();
        layoutDartTargets();
        layoutBases();
        deactivateLaterLayers();
        
        // archerSighted is cleared only when level 3 is set up. Every other level keeps its current
        // value.
        if (levelIndex == 3)
        {
            archerSighted = 0;
        }
        
        mapWidth = 24576;
        mapHeight = 20480;
        minDelay = 8;
        maxDelay = 20;
    }
    
    // Deactivates every sprite that lies beyond the first two layers of the level.
    static final void deactivateLaterLayers()
    {
        final int LAYER_BALLS           = 0;
        final int LAYER_ARCHERS         = 1;
        final int LAYER_BALLOONS        = 2;
        final int LAYER_ACTIVEBALLS     = 3;
        final int LAYER_DARTTARGETS     = 4;
        final int LAYER_BASES           = 5;
        
        int active_ball = 0;
        int active_arrow = 0;
        int active_balloon = 0;
        int active_atarget = 0;
        int active_dtarget = 0;
        int active_base = 0;
        
        for(int layer_index = 0; layer_index < 2; ++layer_index)
        {
            active_ball += layerCounts[levelIndex][layer_index][LAYER_BALLS];
            active_arrow += layerCounts[levelIndex][layer_index][LAYER_ARCHERS];
            active_balloon += layerCounts[levelIndex][layer_index][LAYER_BALLOONS];
            active_atarget += layerCounts[levelIndex][layer_index][LAYER_ACTIVEBALLS];
            active_dtarget += layerCounts[levelIndex][layer_index][LAYER_DARTTARGETS];
            active_base += layerCounts[levelIndex][layer_index][LAYER_BASES];
        }
        
        for(int i = active_ball; i < ballCount; ++i)
        {
            balls[i].init(0, i, 0, ballBurstLength, 3);
        }
        
        for(int i = active_arrow; i < archerCount; ++i)
        {
            archers[i].init(0, i, 0, 0, 6);
        }
        
        for(int i = active_balloon; i < balloonCount; ++i)
        {
            balloonEntities[i].init(0, i, 0, balloonBurstLength, 4);
        }
        
        for(int i = active_atarget; i < activeEntityCount; ++i)
        {
            activeEntities[i].init(0, i, 0, activeEntityBurstLength, 5);
        }
        
        for(int i = active_dtarget; i < dartTargetCount; ++i)
        {
            dartTargets[i].init(0, i, dartTargetHealth, 0, 1);
        }
        
        for(int i = active_base; i < baseCount; ++i)
        {
            bases[i].init(0, i, 0, 2, 2);
        }
    }

    static final void layoutBalls()
    {
        // For each level, its table needs at least ballCount rows. Levels without a case keep
        // every table null and never enter a branch that reads one.
        byte[][] layout1 = null;
        byte[][] layout2 = null;
        byte[][] layout3 = null;
        byte[][] layout4 = null;
        byte[][] layout5 = null;
        byte[][] layout6 = null;
        byte[][] layout7 = null;
        
        switch(levelIndex)
        {
            case 6:
                layout6 = new byte[][]
                {
                    {3, 2},{22, 6},{6, 8},{26, 9},{10, 6},
                    {28, 2},{4, 16},{24, 10},{8, 10},{28, 16},
                };
            break;

            case 3:
                layout3 = new byte[][]
                {
                    {4, 30},{0, 16},{1, 25},{4, 14},{0, 21},
                    {1, 7},{4, 18},{4, 2},
                };
            break;

            case 7:
                layout7 = new byte[][]
                {
                    {3, 22},{18, 24},{6, 28},{22, 26},{10, 26},
                    {26, 29},{14, 24},{28, 22},{3, 22},{22, 26},
                    {6, 28},{26, 29},{10, 26},{28, 22},
                };
            break;

            case 1:
                layout1 = new byte[][]
                {
                    {24, 4},{26, 26},{28, 18},{31, 11},{32, 23},
                    {31, 31},{2, 29},{6, 23},{10, 26},{22, 27},
                    {27, 23},{30, 29},
                };
            break;

            case 4:
                layout4 = new byte[][]
                {
                    {3, 22},{22, 26},{6, 28},{26, 29},{10, 26},
                    {28, 22},
                };
            break;

            case 2:
                layout2 = new byte[][]
                {
                    {1, 10},{8, 21},{9, 15},{10, 3},{10, 27},
                    {18, 15},
                };
            break;

            case 5:
                layout5 = new byte[][]
                {
                    {3, 22},{18, 24},{6, 28},{22, 26},{10, 26},
                    {26, 29},{14, 24},{28, 22},
                };
            break;

            default:
            break;
        }
    
        // difficulty picks one of three values per level. Any other value leaves ballHealth
        // as it was before.
        for(int i = 0; i < ballCount; ++i)
        {
            balls[i] = new Entity();
            // init receives ballHealth before this level's value is picked below. The maxHealth
            // assignment that follows then replaces it with the new value.
            balls[i].init(1, i, ballHealth, 5, 3);
            if(levelIndex == 1)
            {
                if(difficulty == 1) ballHealth = 30;
                if(difficulty == 2) ballHealth = 60;
                if(difficulty == 3) ballHealth = 80;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[0], 6144 + (layout1[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
            }
            if(levelIndex == 2)
            {
                if(difficulty == 1) ballHealth = 34;
                if(difficulty == 2) ballHealth = 68;
                if(difficulty == 3) ballHealth = 88;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout2[i][0] << 8) << 14, heightTable[0], 6144 + (layout2[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
            }
            if(levelIndex == 3)
            {
                if(difficulty == 1) ballHealth = 38;
                if(difficulty == 2) ballHealth = 76;
                if(difficulty == 3) ballHealth = 96;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout3[i][0] << 8) << 14, heightTable[0], 6144 + (layout3[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
            }
            if(levelIndex == 4)
            {
                if(difficulty == 1) ballHealth = 42;
                if(difficulty == 2) ballHealth = 84;
                if(difficulty == 3) ballHealth = 104;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout4[i][0] << 8) << 14, heightTable[0], 6144 + (layout4[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
            }
            if(levelIndex == 5)
            {
                if(difficulty == 1) ballHealth = 46;
                if(difficulty == 2) ballHealth = 92;
                if(difficulty == 3) ballHealth = 112;
                if(difficulty == 1) ballHealth = 50;
                if(difficulty == 2) ballHealth = 100;
                if(difficulty == 3) ballHealth = 120;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout5[i][0] << 8) << 14, heightTable[0], 6144 + (layout5[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
                // On level 5 the first ball gets rank 20 and maxHealth equal to largeBallHealth, 240,
                // instead of the per-level value.
                if(i == 0)
                {
                    balls[i].rank = 20;
                    balls[i].maxHealth = largeBallHealth;
                }
            }
            if(levelIndex == 6)
            {
                if(difficulty == 1) ballHealth = 50;
                if(difficulty == 2) ballHealth = 100;
                if(difficulty == 3) ballHealth = 120;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout6[i][0] << 8) << 14, heightTable[0], 6144 + (layout6[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
            }
            if(levelIndex == 7)
            {
                if(difficulty == 1) ballHealth = 54;
                if(difficulty == 2) ballHealth = 108;
                if(difficulty == 3) ballHealth = 130;
                balls[i].maxHealth = ballHealth;
                balls[i].setPosition(8192 + (layout7[i][0] << 8) << 14, heightTable[0], 6144 + (layout7[i][1] << 8) << 14);
                balls[i].setVelocity(256, slowSpeed, 0);
            }
        }
    }

    static final void layoutArchers()
    {
        byte[][] layout1 = new byte[][]{{1, 0, 31},{2, 0, 22},{8, 1, 27},{14, 2, 24},{16, 2, 30},{24, 2, 28},{30, 1, 22},{31, 1, 31},{1, 0, 31},{2, 1, 5},{5, 2, 23},{13, 2, 12}};
        byte[][] layout2 = new byte[][]{{6, 0, 26}, {4, 0, 16}, {6, 0, 6}, {0, 0, 16}, {2, 0, 26}, {2, 0, 6}};
        for(int i = 0; i < archerCount; ++i)
        {
            archers[i] = new Entity();
            // archerHealth is updated only after this init call, so the first archer gets the value left
            // from before. Later archers, and switchToLaterLayers, see the value picked here.
            archers[i].init(1, i, archerHealth, 0, 6);
            if(levelIndex == 0)
            {
                if(difficulty == 1) archerHealth = 35;
                if(difficulty == 2) archerHealth = 70;
                if(difficulty == 3) archerHealth = 90;
                // The middle column of each row picks the heightTable entry passed as the second
                // setPosition argument. The outer columns are the x and z cells.
                archers[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[layout1[i][1]], 6144 + (layout1[i][2] << 8) << 14);
            }
            if(levelIndex == 3)
            {
                if(difficulty == 1) archerHealth = 45;
                if(difficulty == 2) archerHealth = 90;
                if(difficulty == 3) archerHealth = 110;
                archers[i].setPosition(8192 + (layout2[i][0] << 8) << 14, heightTable[layout2[i][1]], 6144 + (layout2[i][2] << 8) << 14);
            }
            archers[i].setVelocity(256, 0, 0);
        }
    }

    static final void layoutBalloons()
    {
        byte[][] layout1 = null;
        byte[][] layout2 = null;
        byte[][] layout3 = null;
        byte[][] layout4 = null;
        byte[][] layout5 = null;
        byte[][] layout6 = null;
        switch(levelIndex)
        {
            case 0:
                layout1 = new byte[][]{{4, 29},{7, 24},{12, 30},{20, 20},{1, 24},{3, 18},{3, 11},{5, 14},{7, 21},{9, 29},{10, 16},{9, 10}};
            break;

            case 6:
                layout6 = new byte[][]{{0, 32}, {28, 32}, {0, 28}, {32, 32}, {4, 32}, {32, 28}, {0, 0}, {28, 0}, {0, 4}, {32, 4}, {4, 0}, {32, 0}};
            break;

            case 3:
                layout2 = new byte[][]{{8, 26}, {4, 24}, {6, 16}, {2, 14}, {4, 8}, {4, 4}, {4, 28}, {2, 18}, {8, 6}};
            break;

            case 7:
                layout3 = new byte[][]{{2, 18},{26, 18},{2, 14},{6, 18},{30, 18},{6, 14},{30, 14},{26, 14}};
            break;

            case 1:
                layout4 = new byte[][]{{25, 20},{26, 9},{30, 28},{31, 6}};
            break;

            case 2:
                layout5 = new byte[][]{{6, 18},{12, 12},{16, 25},{8, 28},{12, 29},{4, 28},{8, 32},{16, 23},{20, 22},{12, 24},{16, 28},{24, 19},{28, 20},{20, 19},{24, 24}};
            break;

            default:
            break;
        }
        // The loop bound is balloonCount, so the level's table must hold at least that many rows.
        for(int i = 0; i < balloonCount; ++i)
        {
            balloonEntities[i] = new Entity();
            balloonEntities[i].init(1, i, balloonHealth, balloonBurstLength, 4);
            if(levelIndex == 0)
            {
                if(difficulty == 1) balloonHealth = 20;
                if(difficulty == 2) balloonHealth = 24;
                if(difficulty == 3) balloonHealth = 32;
                balloonEntities[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[5], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 1)
            {
                if(difficulty == 1) balloonHealth = 20;
                if(difficulty == 2) balloonHealth = 24;
                if(difficulty == 3) balloonHealth = 32;
                balloonEntities[i].setPosition(8192 + (layout4[i][0] << 8) << 14, heightTable[5], 6144 + (layout4[i][1] << 8) << 14);
            }
            if(levelIndex == 2)
            {
                if(difficulty == 1) balloonHealth = 20;
                if(difficulty == 2) balloonHealth = 24;
                if(difficulty == 3) balloonHealth = 32;
                balloonEntities[i].setPosition(8192 + (layout5[i][0] << 8) << 14, heightTable[5], 6144 + (layout5[i][1] << 8) << 14);
            }
            if(levelIndex == 3)
            {
                if(difficulty == 1) balloonHealth = 22;
                if(difficulty == 2) balloonHealth = 26;
                if(difficulty == 3) balloonHealth = 34;
                balloonEntities[i].setPosition(8192 + (layout2[i][0] << 8) << 14, heightTable[5], 6144 + (layout2[i][1] << 8) << 14);
            }
            if(levelIndex == 6)
            {
                if(difficulty == 1) balloonHealth = 24;
                if(difficulty == 2) balloonHealth = 28;
                if(difficulty == 3) balloonHealth = 38;
                balloonEntities[i].setPosition(8192 + (layout6[i][0] << 8) << 14, heightTable[5], 6144 + (layout6[i][1] << 8) << 14);
            }
            if(levelIndex == 7)
            {
                if(difficulty == 1) balloonHealth = 26;
                if(difficulty == 2) balloonHealth = 30;
                if(difficulty == 3) balloonHealth = 40;
                balloonEntities[i].setPosition(8192 + (layout3[i][0] << 8) << 14, heightTable[5], 6144 + (layout3[i][1] << 8) << 14);
            }
            balloonEntities[i].setVelocity(256, 0, 0);
            // Every balloon starts with targetType 0. switchToLaterLayers later switches levels 2 and 6 to
            // targetType 2.
            balloonEntities[i].targetType = 0;
        }
    }

    static final void layoutDartTargets()
    {
        // layout1 to layout4 serve levels 2, 3, 6 and 7. Each one needs at least dartTargetCount rows
        // when its level is active.
        byte[][] layout1 = new byte[][]{{8, 3},{16, 6},{24, 8}};
        byte[][] layout2 = new byte[][]{{4, 26},{2, 16},{4, 6}};
        byte[][] layout3 = new byte[][]{{16, 16}};
        byte[][] layout4 = new byte[][]{{4, 16},{18, 16}};
        for(int i = 0; i < dartTargetCount; ++i)
        {
            dartTargets[i] = new Entity();
            // As with the balls, maxHealth is overwritten below with the value picked for the current
            // level.
            dartTargets[i].init(1, i, dartTargetHealth, 0, 1);
            if(levelIndex == 2)
            {
                dartTargets[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[5], 6144 + (layout1[i][1] << 8) << 14);
                if(difficulty == 1) dartTargetHealth = 200;
                if(difficulty == 2) dartTargetHealth = 300;
                if(difficulty == 3) dartTargetHealth = 400;
                dartTargets[i].maxHealth = dartTargetHealth;
            }
            if(levelIndex == 3)
            {
                dartTargets[i].setPosition(8192 + (layout2[i][0] << 8) << 14, heightTable[5], 6144 + (layout2[i][1] << 8) << 14);
                if(difficulty == 1) dartTargetHealth = 30;
                if(difficulty == 2) dartTargetHealth = 50;
                if(difficulty == 3) dartTargetHealth = 100;
                dartTargets[i].maxHealth = dartTargetHealth;
            }
            if(levelIndex == 6)
            {
                dartTargets[i].setPosition(8192 + (layout3[i][0] << 8) << 14, heightTable[5], 6144 + (layout3[i][1] << 8) << 14);
                if(difficulty == 1) dartTargetHealth = 200;
                if(difficulty == 2) dartTargetHealth = 300;
                if(difficulty == 3) dartTargetHealth = 400;
                dartTargets[i].maxHealth = dartTargetHealth;
            }
            if(levelIndex == 7)
            {
                dartTargets[i].setPosition(8192 + (layout4[i][0] << 8) << 14, heightTable[5], 6144 + (layout4[i][1] << 8) << 14);
                if(difficulty == 1) dartTargetHealth = 30;
                if(difficulty == 2) dartTargetHealth = 50;
                if(difficulty == 3) dartTargetHealth = 100;
                dartTargets[i].maxHealth = dartTargetHealth;
            }
        }
    }

    static final void layoutBases()
    {
        byte[][] layout1 = new byte[][]{{12, 32},{20, 32}};
        for(int i = 0; i < baseCount; ++i)
        {
            bases[i] = new Entity();
            bases[i].init(1, i, 20, 5, 2);
            bases[i].setVelocity(0, 0, 0);
            if(levelIndex == 1)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[0], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 4)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[0], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 5)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[0], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 7)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, heightTable[0], 6144 + (layout1[i][1] << 8) << 14);
            }
        }
    }

    // Activates the sprites beyond the first two layers and places the player.
    static final void switchToLaterLayers()
    {
        final int LAYER_BALLS       = 0;
        final int LAYER_ARCHERS     = 1;
        final int LAYER_BALLOONS    = 2;
        final int LAYER_ACTIVEBALLS = 3;
        final int LAYER_DARTTARGETS = 4;
        final int LAYER_BASES       = 5;
        
        aiMode = 2;
        int active_ball = 0;
        int active_arrow = 0;
        int active_balloon = 0;
        int active_atarget = 0;
        int active_dtarget = 0;
        int active_base = 0;
        // This uses the same two-layer split as deactivateLaterLayers, but with the first init
        // argument reversed: indices below the split get 0 and the rest get 1.
        for(int lIndex = 0; lIndex < 2; ++lIndex)
        {
            active_ball += layerCounts[levelIndex][lIndex][LAYER_BALLS];
            active_arrow += layerCounts[levelIndex][lIndex][LAYER_ARCHERS];
            active_balloon += layerCounts[levelIndex][lIndex][LAYER_BALLOONS];
            active_atarget += layerCounts[levelIndex][lIndex][LAYER_ACTIVEBALLS];
            active_dtarget += layerCounts[levelIndex][lIndex][LAYER_DARTTARGETS];
            active_base += layerCounts[levelIndex][lIndex][LAYER_BASES];
        }
        for(int bi = 0; bi < ballCount; ++bi)
        {
            if(bi < active_ball)
            {
                balls[bi].init(0, bi, ballHealth, ballBurstLength, 3);
            }
            else
            {
                balls[bi].init(1, bi, ballHealth, ballBurstLength, 3);
                if(levelIndex == 1)
                {
                    balls[bi].targetType = 1;
                    // Level 1 balls past the first two layers alternate targetIndex 0 and 1 by index
                    // parity.
                    balls[bi].targetIndex = bi % 2;
                }
                if(levelIndex == 7)
                {
                    // On level 7 only the first ball past the first two layers becomes the large
                    // one, with rank 20 and maxHealth largeBallHealth.
                    if(bi == active_ball)
                    {
                        balls[bi].rank = 20;
                        balls[bi].maxHealth = largeBallHealth;
                    }
                }
                // Each ball past the first two layers restarts at a random idleFrames in 10..20 units and chaseFrames
                // in 40..50 units, with chaseCounter cleared.
                balls[bi].idleFrames = randomRange(10, 20) * GameCanvas.unit;
                balls[bi].chaseFrames = randomRange(40, 50) * GameCanvas.unit;
                balls[bi].chaseCounter = 0;
            }
        }
        for(int i = 0; i < archerCount; ++i)
        {
            if(i < active_arrow)
            {
                archers[i].init(0, i, archerHealth, 0, 6);
            }
            else
            {
                archers[i].init(1, i, archerHealth, 0, 6);
            }
        }
        for(int i = 0; i < balloonCount; ++i)
        {
            if(i < active_balloon)
            {
                balloonEntities[i].init(0, i, balloonHealth, balloonBurstLength, 4);
            }
            else
            {
                balloonEntities[i].init(1, i, balloonHealth, balloonBurstLength, 4);
            }
        }
        for(int i = 0; i < activeEntityCount; ++i)
        {
            if(i < active_atarget)
            {
                activeEntities[i].init(0, i, activeEntityHealth, activeEntityBurstLength, 5);
            }
            else
            {
                activeEntities[i].init(1, i, activeEntityHealth, activeEntityBurstLength, 5);
            }
        }
        for(int i = 0; i < dartTargetCount; ++i)
        {
            if(i < active_dtarget)
            {
                dartTargets[i].init(0, i, dartTargetHealth, 0, 1);
            }
            else
            {
                dartTargets[i].init(1, i, dartTargetHealth, 0, 1);
            }
        }
        for(int i = 0; i < baseCount; ++i)
        {
            if(i < active_base)
            {
                bases[i].init(0, i, 20, ballBurstLength, 2);
            }
            else
            {
                bases[i].init(1, i, 20, ballBurstLength, 2);
            }
        }
        if(levelIndex == 2)
        {
            // Indices 3 through 11 are written, so level 2 needs balloonCount of at least 12.
            for(int i = 3; i <= 11; ++i)
            {
                balloonEntities[i].targetIndex = 0;
                balloonEntities[i].targetType = 2;
            }
        }
        if(levelIndex == 6)
        {
            for(int i = 0; i < balloonEntities.length; ++i)
            {
                balloonEntities[i].targetIndex = 0;
                balloonEntities[i].targetType = 2;
            }
        }
        // Each level owns two rows of startPositions, and row (level * 2) + 1 holds the player's
        // start cell. For level 3 that is row 7, {30, 10}, so x = (8192 + 7680) << 14 = 260046848.
        player.setPosition(8192 + (startPositions[(levelIndex << 1) + 1][0] << 8) << 14, heightTable[0], 6144 + (startPositions[(levelIndex << 1) + 1][1] << 8) << 14);
        player.setVelocity(0, fastSpeed, 0);
        minDelay = 4;
        maxDelay = 8;
    }
    
    static final int randomRange(int a, int b)
    {
        if(a >= b)
        {
            return b;
        }
        return a + GameCanvas.abs(random.nextInt() % (b - a + 1));
    }

    // Fills the first free slot of the effects table (column 3 is 0 when a slot is free);
    // the effect type decides what column 3 is set to.
    static final void addEffect(int x, int y, int z, int type, int owner)
    {
        int jitterX = 0;
        int jitterY = 0;
        for(int i = 0; i < effectCount; ++i)
        {
            if(effects[i][3] == 0)
            {
                effects[i][4] = type;
                effects[i][5] = owner;
                effects[i][0] = x;
                effects[i][1] = y;
                effects[i][2] = z;
                
                if(type != 40 && type != 41 &&
                   type != 42 && type != 44 &&
                   type != 43)
                {
                    if(type == 31 || type == 30 ||
                       type == 32 || type == 33 ||
                       type == 34)
                    {
                        effects[i][3] = 8;
                    }
                    else if(type == 35 || type == 36)
                    {
                        effects[i][3] = 3;
                        jitterX = ((randomRange(0, 6) - 3) << 14);
                        jitterY = ((randomRange(0, 6) - 3) << 14);
                        effects[i][0] += jitterX;
                        effects[i][1] += jitterY;
                    }
                    else if(type == 37)
                    {
                        effects[i][3] = 4;
                        effects[i][0] = x;
                        effects[i][1] = y;
                    }
                }
                else
                {
                    effects[i][3] = 7;
                }
                break;
            }
        }
    }

    /**
     * Takes the first slot whose [3] is 0. When all shotCapacity slots are busy, the object is
     * dropped. Type 99 gets 1, a single-frame probe; other types get shotLifetime frames of life.
     * The per-frame step is shotBaseSpeed + 2 * speed, e.g. 8 + 2*3 = 14.
     */
    static final void addShot(int type, int posX, int posY, int posZ, int heading, int speed, int pitch) {
        for (int slot = 0; slot < shotCapacity; slot++) {
            if (shots[slot][3] == 0) {
                shots[slot][0] = posX;
                shots[slot][1] = posY;
                shots[slot][2] = posZ;
                if (type == 99) {
                    shots[slot][3] = 1;
                } else {
                    shots[slot][3] = shotLifetime;
                }
                shots[slot][4] = 20;
                shots[slot][6] = heading;
                shots[slot][7] = shotBaseSpeed + (speed << 1);
                shots[slot][8] = pitch;
                shots[slot][5] = type;
                return;
            }
        }
    }

    static final void updateEffects() {
        for (int effect = 0; effect < effectCount; effect++) {
            if (effects[effect][3] > 0) {
                effects[effect][3]--;
            }
            if (effects[effect][4] != 40 && effects[effect][4] != 41 && effects[effect][4] != 42 && effects[effect][4] != 43 && effects[effect][4] != 44
                    && effects[effect][4] != 35 && effects[effect][4] != 36 && effects[effect][4] != 37 && effects[effect][4] != 0
                    && effects[effect][3] == 0) {
                effects[effect][3] = 8;
            }
        }
    }

    static final void probeBalls(int index) {
        if (shots[index][3] > 0) {
            for (int i = 0; i < ballCount; i++) {
                if (balls[i].visible == 1 && balls[i].distanceSq < 6250000 && hitTestBall(balls[i].screenX, balls[i].screenY, balls[i].frame, balls[i].turnMode)) {
                    if (levelIndex == 5 && balls[i].rank == 20) {
                        if (nextRandom() < 10) {
                            largeBallHit = 1;
                            balls[i].hit(0);
                        } else {
                            balls[i].hit(1);
                        }
                    } else {
                        balls[i].hit(1);
                    }
                    // This runs apart from the level test above, so a rank 20 ball can take two
                    // points from one probe.
                    if (balls[i].rank == 20 && nextRandom() % 10 == 1) {
                        largeBallHit = 1;
                        balls[i].hit(1);
                    }
                    if (hitEffectTimer > 3) {
                        addEffect(balls[i].x, balls[i].y, balls[i].z, 35, i);
                        hitEffectTimer = 0;
                    }
                    // On reaching half health (maxHealth >> 1, e.g. 5 of 10 or 3 of 7), a
                    // lingering damage effect starts. One more point is then taken, moving damage
                    // past the half mark.
                    if (balls[i].damage == balls[i].maxHealth >> 1) {
                        addEffect(balls[i].x, balls[i].y, balls[i].z, 31, i);
                        balls[i].hit(1);
                    }
                    if (balls[i].alive == 0) {
                        clearEffects(i, 31);
                        addEffect(balls[i].x, balls[i].y, balls[i].z, 40, i);
                        // && binds tighter than ||, so this covers levels 4 and 5 always, and
                        // level 7 only on missionState 2.
                        if (levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && missionState == 2) {
                            pendingBallIndex = i;
                        }
                        GameCanvas.playSound(soundEffects[1], 1);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    static final void probeArchers(int index) {
        if (shots[index][3] > 0) {
            for (int i = 0; i < archerCount; i++) {
                if (archers[i].visible == 1 && archers[i].distanceSq < 6250000 && hitTestArcher(archers[i].screenX, archers[i].screenY, archers[i].frame)) {
                    archers[i].hit(1);
                    if (hitEffectTimer > 3) {
                        addEffect(archers[i].x, archers[i].y, archers[i].z, 35, i);
                        hitEffectTimer = 0;
                    }
                    if (archers[i].alive == 0) {
                        clearEffects(i, 31);
                        addEffect(archers[i].x, archers[i].y, archers[i].z, 41, i);
                        GameCanvas.playSound(soundEffects[1], 1);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    static final void probeBalloons(int index) {
        if (shots[index][3] > 0) {
            for (int i = 0; i < balloonCount; i++) {
                if (balloonEntities[i].visible == 1 && balloonEntities[i].distanceSq < 6250000 && hitTestBalloon(balloonEntities[i].screenX, balloonEntities[i].screenY, balloonEntities[i].frame)) {
                    balloonEntities[i].hit(1);
                    if (hitEffectTimer > 3) {
                        addEffect(balloonEntities[i].x, balloonEntities[i].y, balloonEntities[i].z, 36, i);
                        hitEffectTimer = 0;
                    }
                    if (balloonEntities[i].damage == balloonEntities[i].maxHealth >> 1) {
                        addEffect(balloonEntities[i].x, balloonEntities[i].y, balloonEntities[i].z, 33, i);
                        balloonEntities[i].hit(1);
                    }
                    if (balloonEntities[i].alive == 0) {
                        clearEffects(i, 33);
                        addEffect(balloonEntities[i].x, balloonEntities[i].y, balloonEntities[i].z, 42, i);
                        GameCanvas.playSound(soundEffects[1], 1);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    static final void probeActiveEntities(int index) {
        if (shots[index][3] > 0) {
            for (int i = 0; i < activeEntityCount; i++) {
                if (activeEntities[i].visible == 1 && activeEntities[i].distanceSq < 6250000 && hitTestActiveEntity(activeEntities[i].screenX, activeEntities[i].screenY, activeEntities[i].frame)) {
                    activeEntities[i].hit(1);
                    if (hitEffectTimer > 3) {
                        addEffect(activeEntities[i].x, activeEntities[i].y, activeEntities[i].z, 36, i);
                        hitEffectTimer = 0;
                    }
                    if (activeEntities[i].damage == activeEntities[i].maxHealth >> 1) {
                        addEffect(activeEntities[i].x, activeEntities[i].y, activeEntities[i].z, 34, i);
                        activeEntities[i].hit(1);
                    }
                    if (activeEntities[i].alive == 0) {
                        clearEffects(i, 34);
                        addEffect(activeEntities[i].x, activeEntities[i].y, activeEntities[i].z, 43, i);
                        GameCanvas.playSound(soundEffects[1], 1);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    static final void probeDartTargets(int index) {
        if (shots[index][3] > 0) {
            for (int i = 0; i < dartTargetCount; i++) {
                if (dartTargets[i].visible == 1 && dartTargets[i].distanceSq < 6250000 && hitTestDartTarget(dartTargets[i].screenX, dartTargets[i].screenY, dartTargets[i].frame)) {
                    dartTargets[i].hit(1);
                    if (hitEffectTimer > 3) {
                        addEffect(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, 36, i);
                        hitEffectTimer = 0;
                    }
                    if (dartTargets[i].damage == dartTargets[i].maxHealth >> 1) {
                        addEffect(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, 32, i);
                        dartTargets[i].hit(1);
                    }
                    if (dartTargets[i].alive == 0) {
                        clearEffects(i, 32);
                        addEffect(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, 44, i);
                        GameCanvas.playSound(soundEffects[1], 1);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    /**
     * Type 99 entries are probes tested against on-screen sprites instead of being moved. A probe
     * that hits nothing, while centerY is past groundY + 80, spawns a ground effect at the
     * cursor. Either way the probe is freed at the end of the frame.
     */
    static final void updateProbes() {
        for (int i = 0; i < shotCapacity; i++) {
            if (shots[i][5] == 99) {
                probeBalls(i);
                probeArchers(i);
                probeBalloons(i);
                probeActiveEntities(i);
                if (levelIndex == 3 || levelIndex == 7) {
                    probeDartTargets(i);
                }
                updateCursorEffect(i);
                shots[i][3] = 0;
            }
        }
    }

    static final void updateCursorEffect(int index) {
        if (shots[index][3] == 1 && centerY > groundY + 80) {
            if (groundEffectTimer > 5) {
                addEffect(centerX, centerY, 0, 37, index);
                groundEffectTimer = 0;
            }
            shots[index][3] = 0;
        }
    }

    static final void moveShots() {
        for (int i = 0; i < shotCapacity; i++) {
            if (shots[i][3] > 0 && shots[i][5] != 99) {
                moveShot(i);
            }
        }
    }

    static final void moveShot(int index) {
        int[] offset = {0, 0, 0};
        shots[index][3]--;
        shots[index][6] = shots[index][6] & 0x1ff;
        shots[index][8] = shots[index][8] & 0x1ff;
        int[] rotation = AssetLoader.rotateYaw(AssetLoader.rotatePitch(AssetLoader.IDENTITY, shots[index][8]), shots[index][6]);
        offset[0] = 0;
        offset[1] = 0;
        offset[2] = shots[index][7] << 14;
        int[] step = AssetLoader.transform(transpose3x3(rotation), offset);
        shots[index][0] += step[0];
        shots[index][1] += step[1];
        shots[index][2] += step[2];
        checkPlayerHit(index);
        checkBaseHits(index);
        checkDartTargetHits(index);
    }

    static final void checkPlayerHit(int index) {
        if (shots[index][3] > 0 && shots[index][5] != 99 && player.alive == 1
                && isNearby(player.x, player.y, player.z, shots[index][0], shots[index][1], shots[index][2], 20)) {
            player.hit(1);
            flashLevel = 2;
            shots[index][3] = 0;
        }
    }

    static final void checkBaseHits(int index) {
        if (shots[index][3] > 0 && shots[index][5] != 99) {
            for (int i = 0; i < baseCount; i++) {
                if (bases[i].alive == 1 && isNearby(bases[i].x, bases[i].y, bases[i].z, shots[index][0], shots[index][1], shots[index][2], 32)) {
                    bases[i].hit(1);
                    if (hitEffectTimer > 3) {
                        addEffect(bases[i].x, bases[i].y, bases[i].z, 35, i);
                        hitEffectTimer = 0;
                    }
                    if (bases[i].damage == bases[i].maxHealth >> 1) {
                        addEffect(bases[i].x, bases[i].y, bases[i].z, 30, i);
                        bases[i].hit(1);
                    }
                    if (bases[i].alive == 0) {
                        clearEffects(i, 30);
                        addEffect(bases[i].x, bases[i].y, bases[i].z, 40, i);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    static final void checkDartTargetHits(int index) {
        if (shots[index][3] > 0 && shots[index][5] != 99) {
            for (int i = 0; i < dartTargetCount; i++) {
                if (dartTargets[i].alive == 1 && isNearby(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, shots[index][0], shots[index][1], shots[index][2], 30)) {
                    dartTargets[i].hit(1);
                    if (hitEffectTimer > 3) {
                        addEffect(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, 36, i);
                        hitEffectTimer = 0;
                    }
                    if (dartTargets[i].damage == dartTargets[i].maxHealth >> 1) {
                        addEffect(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, 32, i);
                        dartTargets[i].hit(1);
                    }
                    if (dartTargets[i].alive == 0) {
                        clearEffects(i, 32);
                        addEffect(dartTargets[i].x, dartTargets[i].y, dartTargets[i].z, 44, i);
                    }
                    shots[index][3] = 0;
                }
            }
        }
    }

    /**
     * Clears every effect of the given type (30–34) whose owner equals the index. The owner is
     * only an index within a set, and each set marks its entities with its own type. Effect rows
     * hold the countdown at [3], the type at [4] and the owner index at [5].
     */
    static final void clearEffects(int owner, int type) {
        for (int i = 0; i < effectCount; i++) {
            if (effects[i][4] == type && (effects[i][5] == owner && effects[i][4] == 32 || effects[i][5] == owner && effects[i][4] == 30
                    || effects[i][5] == owner && effects[i][4] == 31 || effects[i][5] == owner && effects[i][4] == 33
                    || effects[i][5] == owner && effects[i][4] == 34)) {
                effects[i][4] = 0;
                effects[i][3] = 0;
            }
        }
    }

    // Coordinates are 18.14 fixed point; compares the horizontal and vertical distances to the range.
    static final boolean isNearby(int x1, int y1, int z1, int x2, int y2, int z2, int range) {
        boolean near = false;
        int dx = x1 - x2 >> 14;
        int dz = z1 - z2 >> 14;
        int dy = y1 - y2 >> 14;
        int horizontal = integerSqrt(dx * dx + dz * dz);
        int vertical = integerSqrt(dy * dy + dx * dx);
        if (horizontal < range && vertical < range) {
            near = true;
        }
        return near;
    }

    static final void releaseAllAssets() {
        releaseSprites();
        releaseTitleAssets();
        releaseFonts();
    }

    static final void setScreen(int request) {
        if (screen == 21) {
            return;
        }
        if (request == 1) {
            if (screen == 19) {
                return;
            }
            stopSounds();
            Thread.yield();
            releaseSounds();
            GameCanvas.cleanUp();
            if (pauseRecorded == 0) {
                selection = 0;
                menuItemCount = 3;
                elapsedSeconds = pauseTimer();
                pauseRecorded = 1;
            }
            GameCanvas.cleanUp();
            if (state == 2) {
                screenState = 1;
                updatePauseMenu();
            }
            if (state == 1) {
                if (screen != 20) {
                    previousScreen = screen;
                }
                screen = 20;
            }
        }
    }

    /**
     * Loads once; releaseSounds resets the flag.
     */
    static final void loadSounds() {
        if (soundsLoaded == 0) {
            music = GameCanvas.loadSound("/t.mid");
            soundEffects[1] = GameCanvas.loadSound("/s1.mid");
            soundsLoaded = 1;
        }
    }

    static final void stopSounds() {
        if (soundEffects[1] != null) {
            GameCanvas.stopSound(soundEffects[1]);
        }
        if (music != null) {
            GameCanvas.stopSound(music);
        }
    }

    static final void releaseSounds() {
        soundsLoaded = 0;
        if (soundEffects[1] != null) {
            soundEffects[1] = GameCanvas.releaseSound(soundEffects[1]);
        }
        if (music != null) {
            music = GameCanvas.releaseSound(music);
        }
    }

    static final void resetSettings() {
        defaultName = "PLAYER";
        playerName = "PLAYER";
        // Re-points to defaultNames and defaultScores. These are the same arrays load writes into, so
        // any loaded scores stay.
        highScoreNames = defaultNames;
        highScoreValues = defaultScores;
        unlockedLevels[0] = 1;
        unlockedLevels[1] = 0;
        unlockedLevels[2] = 0;
        unlockedLevels[3] = 0;
        unlockedLevels[4] = 0;
        unlockedLevels[5] = 0;
        unlockedLevels[6] = 0;
        unlockedLevels[7] = 0;
        levelIndex = 0;
        totalScore = 0;
    }

    // Strings are stored as a length followed by their chars.
    static final void load(DataInputStream stream) throws IOException {
        GameCanvas.soundEnabled = stream.readBoolean();
        int messageLength = stream.readInt();
        GameCanvas.textBuffer.setLength(0);
        for (int i = 0; i < messageLength; i++) {
            GameCanvas.textBuffer.append(stream.readChar());
        }
        marketingMessage = GameCanvas.textBuffer.toString();
        hasMarketingMessage = stream.readBoolean();
        levelIndex = stream.readInt();
        difficulty = stream.readInt();
        unlockedLevels[0] = stream.readInt();
        unlockedLevels[1] = stream.readInt();
        unlockedLevels[2] = stream.readInt();
        unlockedLevels[3] = stream.readInt();
        unlockedLevels[4] = stream.readInt();
        unlockedLevels[5] = stream.readInt();
        unlockedLevels[6] = stream.readInt();
        unlockedLevels[7] = stream.readInt();
        totalScore = stream.readInt();
        bestScore = stream.readInt();
        int defaultNameLength = stream.readInt();
        GameCanvas.textBuffer.setLength(0);
        for (int i = 0; i < defaultNameLength; i++) {
            GameCanvas.textBuffer.append(stream.readChar());
        }
        defaultName = GameCanvas.textBuffer.toString();
        int playerNameLength = stream.readInt();
        GameCanvas.textBuffer.setLength(0);
        for (int i = 0; i < playerNameLength; i++) {
            GameCanvas.textBuffer.append(stream.readChar());
        }
        playerName = GameCanvas.textBuffer.toString();
        loadStep = stream.readInt();
        // highScoreNames and highScoreValues start as the same arrays as defaultNames and
        // defaultScores, so loading overwrites those as well. save writes five entries, while this
        // reads highScoreNames.length; the two match only while the arrays hold five.
        for (int i = 0; i < highScoreNames.length; i++) {
            int nameLength = stream.readInt();
            GameCanvas.textBuffer.setLength(0);
            for (int j = 0; j < nameLength; j++) {
                GameCanvas.textBuffer.append(stream.readChar());
            }
            highScoreNames[i] = GameCanvas.textBuffer.toString();
        }
        for (int i = 0; i < highScoreNames.length; i++) {
            highScoreValues[i] = stream.readInt();
        }
    }

    static final void save(DataOutputStream stream) throws IOException {
        stream.writeBoolean(GameCanvas.soundEnabled);
        stream.writeInt(marketingMessage.length());
        stream.writeChars(marketingMessage);
        stream.writeBoolean(hasMarketingMessage);
        stream.writeInt(levelIndex);
        stream.writeInt(difficulty);
        stream.writeInt(unlockedLevels[0]);
        stream.writeInt(unlockedLevels[1]);
        stream.writeInt(unlockedLevels[2]);
        stream.writeInt(unlockedLevels[3]);
        stream.writeInt(unlockedLevels[4]);
        stream.writeInt(unlockedLevels[5]);
        stream.writeInt(unlockedLevels[6]);
        stream.writeInt(unlockedLevels[7]);
        stream.writeInt(totalScore);
        stream.writeInt(bestScore);
        stream.writeInt(defaultName.length());
        stream.writeChars(defaultName);
        stream.writeInt(playerName.length());
        stream.writeChars(playerName);
        stream.writeInt(loadStep);
        for (int i = 0; i < 5; i++) {
            stream.writeInt(highScoreNames[i].length());
            stream.writeChars(highScoreNames[i]);
        }
        for (int i = 0; i < 5; i++) {
            stream.writeInt(highScoreValues[i]);
        }
    }

    // Integer square root by the bitwise digit-by-digit method.
    static final int integerSqrt(int value) {
        int remainder = value;
        int root = 0;
        int bit;
        for (bit = 1073741824; bit > remainder; bit >>= 2) {}
        for (; bit != 0; bit >>= 2) {
            if (remainder >= root + bit) {
                remainder -= root + bit;
                root += bit << 1;
            }
            root >>= 1;
        }
        return root;
    }

    // Replaces \\uXXXX escapes with the characters they stand for.
    static final String unescapeUnicode(String text) {
        int pos = 0;
        int length = text.length();
        StringBuffer sb = new StringBuffer();
        while (pos < length) {
            char current;
            if ((current = text.charAt(pos)) == '\\' && pos + 6 <= length && text.charAt(pos + 1) == 'u') {
                sb.append((char) Integer.parseInt(text.substring(pos + 2, pos + 6), 16));
                pos += 6;
                continue;
            }
            sb.append(current);
            pos++;
        }
        return sb.toString();
    }

    // A non-negative random int; callers take it as a chance or by its remainder.
    static final int nextRandom() {
        return random.nextInt() >>> 1;
    }

    // The end of start-up: the sounds are loaded for the first music, and the record saved under
    // the set-up's game id is read back.
    static final void refreshSettings() {
        loadSounds();
        try {
            DataInputStream record = GameCanvas.readRecord();
            if (record != null) {
                load(record);
            }
        } catch (IOException e) {
        }
    }

    // Pause menu "continue": the clock runs again from now.
    static final void resumeGame() {
        startTimer();
    }
}
