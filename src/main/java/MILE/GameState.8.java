package MILE;

final class GameState
{
    static String message;
    static byte state;                        // -1 = assets not loaded, 1 = menu, 2 = in game, 3 = loading
    static byte nextScreenState;
    static byte dayPhase;
    static int frameCount;

    static int[] bufferWidths;                    // parallel array to labelBuffers: number before '#' of each text line
    static StringBuffer[] labelBuffers;           // text lines of the loaded text file ("NNN#text")
    static int frameCount2;
    static byte[] fileBytes;
    static int mode;                          // in-game sub-mode, 0 while playing
    static byte phase;
    static Sprite logoImage;
    static Sprite titleImage;
    static Sprite flagImage;
    static Sprite boardImage;
    static Sprite buttonImage;
    static Sprite backgroundImage;
    static Sprite balloonSprite;
    static Sprite bannerImage;
    static Sprite courseImage;
    static Sprite cannonImage;
    static Sprite arrowSprite;
    static Sprite carSprite;
    static Sprite checkImage;
    static Sprite bannerImage2;
    static Sprite backgroundImage2;
    static Sprite ballImage;
    static Sprite arrowImage2;
    static Sprite brickImage;
    static Sprite shadowImage;
    static Sprite textImage;
    static Font currentFont;
    static Font backgroundA;
    static Font backgroundB;

    static Dialog activeItem;

    static Dialog[] buttons;
    static boolean hasDialog;
    static int selection;
    static byte ammoState;
    static byte screen;
    static int elapsedFrames;
    static int levelIndex;
    static String playerName;
    static final String[] brandNames;
    static int[] brandScores;
    static String[] highScoreNames;
    static int[] highScoreValues;
    static int gameTimer;
    static int holeHeight;
    static boolean controlsSwapped;
    static final int maxLift;
    static int baseCount;
    static int ballRadius;
    static int archerCount;
    static int barrierCount;
    static int ballCount;
    static int flagCount;
    static int objectCount;
    static Engine player;
    static int[][] objectPositions;

    static int cameraX;                  // vertical offset of the background tile rows
    static int scrollX;                  // horizontal offset of the lower tile rows
    static int cameraZ;                  // horizontal offset of the upper tile rows
    static int groundY;                  // computed: cameraX + 32
    static byte frameIndex;              // rolling tile animation frame 0..2
    static int effectCount;
    static int columnSize;
    static int blockCount;
    static int[][] gridA;
    static int[][] effects;
    static int bonusThreshold;
    static long elapsedSec;
    static long elapsedSum;
    static long bestTime;
    static long lastTick;
    static byte blinkTick;
    static long lastInputTime;
    static long inputDelay;
    static int birdies;

    static int lastDirection;
    static int comboCount;
    static int bottomPadding;
    static int distanceBonus;
    static int combos;
    static int hitsLeft;
    static int bestScore;
    static int badQuality;
    static int objectSize;
    static int activeFlag;
    static int angle;
    static int holdFrames;

    static int frameDelay;
    static int idleTimer;
    static int detectRange;
    static boolean isActive;

    static int cursorY2;

    static int lastScore;

    static boolean finishedA;
    static boolean finishedB;

    static boolean hasWind;
    static int aiMode;
    static int screenHeight;
    static int screenWidth2;
    static int maxRounds;
    static int maxLives;
    static int bonusLevel;
    static int initialLives;
    static int lastSelection;
    static int alarmLevel;
    static int aimRound;
    static int dragZ;
    static int animFrame;
    static int colorDark;
    static int colorMid;
    static int colorA;
    static int cannonColor;
    static int colorB;
    static int colorBorder;
    static int cellSize;
    static int centerY;
    static int[] colors;
    static int fullHeight;
    static byte[][] buttonSizes;
    static int dyingFlag;
    static byte flagState;
    static int idleCount;

    static int[][] ammoFrames;
    static short[][] playerFrames;
    static short[][] collisionMap;
    static byte[][] tileFlags;
    static byte[][] doorTable;
    static byte[][] enemyTable;
    static int[][] colorMap;
    static short[][] depthMap;
    static byte[][] alphaMap;
    static byte[][] bonusTable;
    static byte[][] maskData;
    static byte[][] cueOffsets;
    static byte[][] cueSizes;
    static short[][] bufferHeights;
    static byte menuIndex;
    static byte inputLatch;
    static int drawnCount;
    static int pendingLoad;


    static
    {
        message = "";
        GameState.state = -1;
        GameState.nextScreenState = -1;
        GameState.dayPhase = 0;
        GameState.frameCount = 0;
        GameState.bufferWidths = new int[137];
        GameState.labelBuffers = new StringBuffer[137];
        GameState.frameCount2 = 0;
        GameState.mode = 0;
        GameState.phase = 0;
        GameState.activeItem = null;
        GameState.buttons = new Dialog[5];
        GameState.hasDialog = false;
        GameState.selection = 0;
        GameState.ammoState = 0;
        GameState.screen = 13;
        GameState.elapsedFrames = 0;
        GameState.levelIndex = 0;
        GameState.playerName = "PLAYER";
        brandNames = new String[] {"ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO"};
        GameState.brandScores = new int[] {60000, 50000, 40000, 30000, 10000};
        // highScoreNames and highScoreValues are the same arrays as brandNames and brandScores.
        // recordScore reads brandScores, so it sees its own earlier inserts, and the starting
        // names are overwritten in place.
        GameState.highScoreNames = GameState.brandNames;
        GameState.highScoreValues = GameState.brandScores;
        GameState.gameTimer = 0;
        GameState.holeHeight = 0;
        // maxLift is picked once when the class loads, so the lowest cameraX stays the same for
        // the whole run.
        maxLift = 40 + Util.random(8);
        GameState.baseCount = 2;
        GameState.ballRadius = 8;
        GameState.archerCount = 8;
        GameState.barrierCount = 9;
        GameState.ballCount = 9;
        GameState.flagCount = 9;
        GameState.objectCount = 0;
        GameState.cameraX = -16;
        GameState.scrollX = 0;
        GameState.cameraZ = 0;
        // groundY starts at 16.
        GameState.groundY = GameState.cameraX + 32;
        GameState.frameIndex = 0;
        GameState.effectCount = 16;
        GameState.columnSize = 64;
        GameState.blockCount = 256;
        GameState.bonusThreshold = 0;
        GameState.elapsedSec = 0L;
        GameState.elapsedSum = 0L;
        GameState.bestTime = 0L;
        GameState.lastTick = 0L;
        GameState.blinkTick = 0;
        GameState.lastInputTime = 0L;
        GameState.inputDelay = 0L;
        GameState.birdies = 0;
        GameState.lastDirection = 0;
        GameState.comboCount = 0;
        GameState.bottomPadding = 0;
        GameState.distanceBonus = 0;
        GameState.combos = 0;
        GameState.hitsLeft = 0;
        GameState.bestScore = 0;
        GameState.badQuality = 15;
        GameState.objectSize = 8;
        GameState.activeFlag = 256;
        GameState.angle = 0;
        GameState.holdFrames = 0;
        GameState.frameDelay = 0;
        GameState.idleTimer = 0;
        GameState.detectRange = 256;
        GameState.isActive = false;
        GameState.cursorY2 = 0;
        GameState.lastScore = 0;
        GameState.finishedA = false;
        GameState.finishedB = false;
        GameState.hasWind = false;
        GameState.aiMode = 1;
        GameState.screenHeight = 80;
        GameState.screenWidth2 = 60;
        GameState.maxRounds = 5;
        GameState.maxLives = 3;
        GameState.bonusLevel = 3;
        GameState.initialLives = 3;
        GameState.lastSelection = -1;
        GameState.alarmLevel = 0;
        GameState.aimRound = 0;
        GameState.dragZ = 0;
        GameState.animFrame = 0;
        GameState.colorDark = -11179695;
        GameState.colorMid = -13218248;
        GameState.colorA = -12956625;
        GameState.cannonColor = -11707586;
        GameState.colorB = -12430022;
        GameState.colorBorder = -12030897;
        GameState.cellSize = 64;
        GameState.centerY = 80 - (GameState.width1 - 37);
        GameState.colors = new int[] {6586368, 6094848, 5603328, 6258688, 6914048, 8388608};
        GameState.fullHeight = 768;
        GameState.buttonSizes = new byte[][] {{16, 2}, {31, 16}, {2, 16}, {16, 1}, {30, 26}, {31, 17}, {30, 10}, {30, 10}, {16, 2}, {16, 2}, {16, 2}, {16, 2}, {16, 30}, {16, 30}, {16, 2}, {17, 2}};
        GameState.dyingFlag = 0;
        GameState.flagState = 0;
        GameState.idleCount = 0;
        GameState.menuIndex = 0;
        GameState.inputLatch = 0;
        GameState.drawnCount = 0;
        GameState.pendingLoad = 0;
    }

    static final void drawBoard()
    {
        // The tile animation only advances while phase is 0.
        if (phase == 0)
        {
            ++frameIndex;
            if (frameIndex >= 3)
            {
                frameIndex = 0;
            }
        }
        // Rows start 24 px above cameraX and step down by 16 px. With the starting cameraX of -16,
        // the first row is at y = -40. Only tiles with -16 < y < 160 and -16 < x < 128 are drawn.
        int n = -24 + cameraX;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        drawnCount = 0;
        for (int i = 0; i < 13; ++i)
        {
            int n11;
            // Rows 0–7 scroll with cameraZ and rows 8–12 with scrollX.
            if (i < 8)
            {
                n11 = cameraZ;
            }
            else
            {
                n11 = scrollX;
            }
            for (int j = 0; j < 10; ++j)
            {
                int n12 = 0;
                int n13;
                // Values above 1023 carry a 1024 bit that goes to drawTile as its last argument.
                // The low 10 bits are a 1-based tile index.
                if ((n13 = Board.tiles[i][j]) > 1023)
                {
                    n12 = 1;
                }
                // Indexes below 13 or above 93 are animated: frameIndex 0..2 picks one of three
                // consecutive tiles.
                if ((n13 & 0x3FF) < 13 || (n13 & 0x3FF) > 93)
                {
                    n13 += frameIndex;
                }
                // The sheet is three 16 px tiles wide. Index 8 gives source x = (7 % 3) * 16 = 16
                // and y = (7 / 3) * 16 = 32.
                int n14 = ((n13 & 0x3FF) - 1) % 3 * 16;
                int n15 = ((n13 & 0x3FF) - 1) / 3 * 16;
                // each row is drawn at three horizontal offsets so the scrolling strip wraps around
                if (n > -16 && n < 160 && n11 - 160 > -16 && n11 - 160 < 128)
                {
                    Util.drawTile(boardImage, n11 - 160, n, 16, 16, n14, n15, n12);
                    ++drawnCount;
                }
                if (n > -16 && n < 160 && n11 > -16 && n11 < 128)
                {
                    Util.drawTile(boardImage, n11, n, 16, 16, n14, n15, n12);
                    ++drawnCount;
                }
                if (n > -16 && n < 160 && n11 + 160 > -16 && n11 + 160 < 128)
                {
                    Util.drawTile(boardImage, n11 + 160, n, 16, 16, n14, n15, n12);
                    ++drawnCount;
                }
                n11 += 16;
            }
            n += 16;
        }
    }

    static final void scrollUp()
    {
        idleTimer = 0;
        holdFrames = 0;
        // Each call moves 2 px while blinkTick is set, otherwise 8 px.
        if (blinkTick > 0)
        {
            cameraX += 2;
        }
        else
        {
            cameraX += 8;
        }
        // cameraX never goes above 24, which puts groundY at 56.
        if (cameraX >= 24)
        {
            cameraX = 24;
        }
        // groundY is kept at cameraX + 32 after every change of cameraX.
        groundY = cameraX + 32;
    }

    static final void scrollDown()
    {
        idleTimer = 0;
        holdFrames = 0;
        if (blinkTick > 0)
        {
            cameraX -= 2;
        }
        else
        {
            cameraX -= 8;
        }
        // The lower bound is -maxLift, which is fixed when the class loads.
        if (cameraX <= 0 - maxLift)
        {
            cameraX = 0 - maxLift;
        }
        groundY = cameraX + 32;
    }

    static final void handleInput2()
    {
        if ((Util.keysPressed & 0x1000) != 0x0)
        {
            Util.keysPressed &= 0xFFFFEFFF;
        }
        if ((Util.keysHeld & 0x10010) != 0x0)
        {
            player.power = 0;
            // blinkTick is only set to 7 when it is zero, so holding the key does not restart a
            // running count.
            if (blinkTick == 0)
            {
                blinkTick = 7;
            }
            holdFrames = 0;
        }
        if ((Util.keysPressed & 0x400000) != 0x0)
        {
            isActive = true;
        }
        if ((Util.keysPressed & 0x800000) != 0x0)
        {
            controlsSwapped = !controlsSwapped;
        }
        // angle counts frames with none of the five key groups held. It is cleared as soon as one
        // is held.
        if ((Util.keysHeld & 0x8004) == 0x0 && (Util.keysHeld & 0x20008) == 0x0 && (Util.keysHeld & 0x10010) == 0x0 && (Util.keysHeld & 0x2001) == 0x0 && (Util.keysHeld & 0x80002) == 0x0)
        {
            ++angle;
        }
        else
        {
            // The fire group and the scroll calls below reset holdFrames. Only the side keys held
            // on their own build it past 12, which doubles the step from 4 to 8.
            ++holdFrames;
            angle = 0;
        }
        if (holdFrames > 12)
        {
            frameDelay = 8;
        }
        else
        {
            frameDelay = 4;
        }
        // If both side groups are held, the two shifts cancel out in yaw, scrollX and cameraZ, and
        // turnDirection ends at 1.
        if ((Util.keysHeld & 0x8004) != 0x0)
        {
            idleTimer = 1;
            shiftView(frameDelay, idleTimer);
        }
        if ((Util.keysHeld & 0x20008) != 0x0)
        {
            idleTimer = 2;
            shiftView(frameDelay, idleTimer);
        }
        // controlsSwapped swaps which key group scrolls up. It is toggled by the 0x800000 press
        // above.
        if ((Util.keysHeld & 0x80002) != 0x0)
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
        if ((Util.keysHeld & 0x2001) != 0x0)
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
        // Clearing the bit opens the menu once per press. ammoState 3 gives that menu three
        // entries, because updateMenu keeps selection below ammoState.
        if ((Util.keysPressed & 0x40) != 0x0)
        {
            Util.keysPressed &= 0xFFFFFFBF;
            mode = 1;
            selection = 0;
            ammoState = 3;
            elapsedSec = pauseTimer();
        }
    }

    static final void shiftView(final int n, final int n2)
    {
        if (n2 == 2)
        {
            // Lower rows move by the full step and upper rows by half of it. For example, a step
            // of 8 moves scrollX by 8 and cameraZ by 4. player.yaw is not wrapped here.
            player.yaw += n;
            scrollX -= n;
            cameraZ -= n >> 1;
            idleCount = 0;
            player.turnDirection = 1;
        }
        if (n2 == 1)
        {
            player.yaw -= n;
            scrollX += n;
            cameraZ += n >> 1;
            idleCount = 0;
            player.turnDirection = 2;
        }
        // Resetting to 0 instead of subtracting 160 only works because the steps divide 160.
        // scrollX moves by 4 or 8 and cameraZ by 2 or 4, so each lands exactly on ±160, one strip
        // width of 10 tiles at 16 px. Any other step size would make the strip jump.
        if (scrollX >= 160)
        {
            scrollX = 0;
        }
        if (scrollX <= -160)
        {
            scrollX = 0;
        }
        if (cameraZ >= 160)
        {
            cameraZ = 0;
        }
        if (cameraZ <= -160)
        {
            cameraZ = 0;
        }
    }

    static final void drawLevelMenu()
    {
        int n = 0;
        clearScreen();
        int n2 = 0;
        int n3 = 0;
        Font.style = 1;
        currentFont = backgroundA;
        drawString(14, 0, 64, 34);
        // A levelIndex outside 0..7 leaves the header id at 0.
        if (levelIndex == 0)
        {
            n = 51;
        }
        else if (levelIndex == 1)
        {
            n = 57;
        }
        else if (levelIndex == 2)
        {
            n = 66;
        }
        else if (levelIndex == 3)
        {
            n = 75;
        }
        else if (levelIndex == 4)
        {
            n = 91;
        }
        else if (levelIndex == 5)
        {
            n = 101;
        }
        else if (levelIndex == 6)
        {
            n = 111;
        }
        else if (levelIndex == 7)
        {
            n = 118;
        }
        drawHeader(n);
        drawMenuOptions(-1, 6);
        // Both bits of each group are cleared, so one press moves the selection by one step.
        if ((Util.keysPressed & 0x2001) != 0x0 || (Util.keysPressed & 0x8004) != 0x0)
        {
            Util.keysPressed &= 0xFFFFDFFE;
            Util.keysPressed &= 0xFFFF7FFB;
            --selection;
            if (selection < 0)
            {
                selection = 0;
            }
        }
        if ((Util.keysPressed & 0x80002) != 0x0 || (Util.keysPressed & 0x20008) != 0x0)
        {
            Util.keysPressed &= 0xFFF7FFFD;
            Util.keysPressed &= 0xFFFDFFF7;
            ++selection;
            // selection may equal elapsedFrames, so the list has elapsedFrames + 1 entries.
            if (selection >= elapsedFrames)
            {
                selection = elapsedFrames;
            }
        }
        if ((Util.keysPressed & 0x10010) != 0x0 || (Util.keysPressed & 0x40) != 0x0)
        {
            Util.keysPressed &= 0xFFFEFFEF;
            Util.keysPressed &= 0xFFFFFFBF;
            mode = 1;
        }
    }

    static final void updateMenu()
    {
        clearScreen();
        Font.style = 1;
        Object currentFont = null;
        int n = 0;
        int n2 = 0;
        Font.style = 1;
        GameState.currentFont = backgroundA;
        drawString(15, n, 64, 34);
        drawAnimFrame(25, 14 << 2, selection, 11);
        drawString(28, n, 64, 14 << 2);
        drawString(14, n, 64, 67);
        drawString(29, n, 64, 78);
        drawMenuOptions(20, -1);
        if ((Util.keysPressed & 0x2001) != 0x0)
        {
            --selection;
        }
        if ((Util.keysPressed & 0x80002) != 0x0)
        {
            ++selection;
        }
        if (selection < 0)
        {
            selection = 0;
        }
        // Only equality is checked. This holds because selection moves at most one step per call,
        // which keeps it in 0..ammoState-1.
        if (selection == ammoState)
        {
            selection = ammoState - 1;
        }
        if ((Util.keysPressed & 0x10010) != 0x0 || (Util.keysPressed & 0x20) != 0x0)
        {
            Util.keysPressed &= 0xFFFEFFEF;
            Util.keysPressed &= 0xFFFFFFDF;
            menuIndex = 0;
            loadSounds();
            // 0 resumes play. 1 enters mode 2 with inputLatch cleared. 2 records the score and
            // returns to the title, releasing the level sprites before the title sprites are
            // loaded.
            if (selection == 0)
            {
                mode = 0;
                resumeGame();
                return;
            }
            if (selection == 1)
            {
                mode = 2;
                inputLatch = 0;
                selection = 0;
                return;
            }
            if (selection == 2)
            {
                mode = 0;
                recordScore();
                state = 1;
                screen = 0;
                selection = 0;
                releaseSprites();
                loadTitleAssets();
                if (hasDialog)
                {
                    Util.play(activeItem, -1);
                }
            }
        }
    }

    static final void recordScore()
    {
        // bestScore keeps the highest hitsLeft seen, whether or not it enters the table.
        if (hitsLeft >= bestScore)
        {
            bestScore = hitsLeft;
        }
        int n = 0;
        // The table is sorted high to low, and n becomes the first slot whose score hitsLeft
        // reaches. For example, with 60000, 50000, 40000, 30000, 10000 and a hitsLeft of 45000, n
        // is 2. The entries at 2 and 3 move to 3 and 4, and 10000 drops out.
        while (n < 5)
        {
            if (hitsLeft < brandScores[n])
            {
                ++n;
                continue;
            }
            // A score equal to the slot's score, or a slot already holding playerName, leaves the
            // table unchanged. No lower slot is tried.
            if (hitsLeft != brandScores[n] && !highScoreNames[n].equals(playerName))
            {
                for (int i = 4; i > n; --i)
                {
                    if (i > 0)
                    {
                        highScoreNames[i] = highScoreNames[i - 1];
                        highScoreValues[i] = highScoreValues[i - 1];
                    }
                }
                highScoreNames[n] = playerName;
                highScoreValues[n] = hitsLeft;
                return;
            }
            break;
        }
    }

    static final void drawHud2()
    {
        int n = 0;
        int n2 = 0;
        currentFont = backgroundA;
        Font.style = 1;
        drawString(30, n, 64, 69);
        // cursorY2 is a percentage, and the bar is cursorY2 * 128 / 100 px wide, e.g. 50 gives 64.
        Util.fillRect(0, 152, cursorY2 * 128 / 100, 8, -261628);
    }

    static final void pauseBriefly()
    {
        state = nextScreenState;
        frameCount = 0;
        // State -1 loads sprites and fonts, and initAssets then sets state 0. State 1 loads the
        // title assets.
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
            // An interrupt during the one-second pause is ignored.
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
        logoImage = Util.loadSprite("/s8");
        titleImage = Util.loadSprite("/s3");
        flagImage = Util.loadSprite("/flag");
    }

    static final int findRecordIndex(final int n)
    {
        int n2 = 0;
        int i = 0;
        while (i < 137)
        {
            if (bufferWidths[i] == n)
            {
                return i;
            }
            ++i;
        }
        // 0 is returned both when nothing matches and when index 0 matches.
        return 0;
    }

    static final void clearRecords()
    {
        // Only the first frameCount2 entries are cleared. loadRecordFile clears all 137.
        for (int i = 0; i < frameCount2; ++i)
        {
            labelBuffers[i] = null;
        }
        frameCount2 = 0;
    }

    // Lines look like "NNN#text": the number before '#' goes to bufferWidths, the text to labelBuffers.
    static final void loadRecordFile(final String s)
    {
        GameState.fileBytes = new byte[4996];
        int n = Util.readResource(s, GameState.fileBytes);
        int n2 = 1;
        frameCount2 = 0;
        for (int i = 0; i < 137; ++i)
        {
            labelBuffers[i] = null;
        }
        // Parsing uses a local copy of the count, which is written back to the field only at the
        // end.
        int frameCount2 = GameState.frameCount2;
        System.gc();
        bufferWidths[frameCount2] = 0;
        for (int j = 0; j < n; ++j)
        {
            byte b;
            // Bytes are mapped to 0..255, so bytes above 127 are appended as chars 128..255 rather
            // than negative values.
            int n3 = b = GameState.fileBytes[j];
            if (n3 < 0)
            {
                n3 += 256;
            }
            // n2 is the digit place before '#': 2 for hundreds, 1 for tens, 0 or less for units.
            // It becomes 3 for the text up to the end of the line. Lines after a newline start at
            // 2, so "042#Hi" gives 42 and "Hi". The first line starts at tens.
            if (n2 < 3)
            {
                if (n3 == 35)
                {
                    n2 = 3;
                }
                else
                {
                    if (n2 == 2)
                    {
                        final int[] bufferWidths = GameState.bufferWidths;
                        final int n4 = frameCount2;
                        bufferWidths[n4] += (n3 - 48) * 100;
                    }
                    else if (n2 == 1)
                    {
                        final int[] bufferWidths2 = GameState.bufferWidths;
                        final int n5 = frameCount2;
                        bufferWidths2[n5] += (n3 - 48) * 10;
                    }
                    else
                    {
                        final int[] bufferWidths3 = GameState.bufferWidths;
                        final int n6 = frameCount2;
                        bufferWidths3[n6] += n3 - 48;
                    }
                    --n2;
                    // Each digit replaces the line's StringBuffer with an empty one, so text only
                    // collects after '#'.
                    labelBuffers[frameCount2] = new StringBuffer(1);
                    labelBuffers[frameCount2].setLength(0);
                }
            }
            else if (n3 != 13)
            {
                if (n3 == 10)
                {
                    // Each newline starts the next record. The arrays hold 137 records, so the
                    // file must stay within that.
                    ++frameCount2;
                    n2 = 2;
                    bufferWidths[frameCount2] = 0;
                }
                else
                {
                    labelBuffers[frameCount2].append((char)n3);
                }
            }
        }
        GameState.frameCount2 = frameCount2;
        GameState.fileBytes = null;
    }

    static final void loadFonts()
    {
        // Both font fields point to the same loaded font.
        backgroundB = (backgroundA = Util.loadFont("/fs"));
        GameState.currentFont = backgroundA;
    }

    static final void reloadFonts()
    {
        backgroundA = Util.releaseFont(backgroundA);
        backgroundB = Util.releaseFont(backgroundB);
    }

    static final void loadTitleAssets()
    {
        // state is parked in dayPhase and set to 3 while loading. Whatever it was before, the
        // method leaves state at 1.
        dayPhase = state;
        state = 3;
        loadRecordFile("/" + LanguageSettings.language + "/FE.txt");
        dayPhase = state;
        state = 3;
        titleImage = Util.loadSprite("/s3");
        textImage = Util.loadSprite("/pr");
        cursorY2 = 9;
        Util.redraw();
        state = dayPhase;
        dayPhase = state;
        state = dayPhase;
        state = 1;
    }

    static final void resetTitle()
    {
        clearRecords();
        textImage = Util.releaseSprite(textImage);
        titleImage = Util.releaseSprite(titleImage);
    }

    static final void releaseSprites()
    {
        textImage = Util.releaseSprite(textImage);
        buttonImage = Util.releaseSprite(buttonImage);
        backgroundImage = Util.releaseSprite(backgroundImage);
        balloonSprite = Util.releaseSprite(balloonSprite);
        bannerImage = Util.releaseSprite(bannerImage);
        courseImage = Util.releaseSprite(courseImage);
        boardImage = Util.releaseSprite(boardImage);
        cannonImage = Util.releaseSprite(cannonImage);
        checkImage = Util.releaseSprite(checkImage);
        arrowSprite = Util.releaseSprite(arrowSprite);
        carSprite = Util.releaseSprite(carSprite);
        bannerImage2 = Util.releaseSprite(bannerImage2);
        ballImage = Util.releaseSprite(ballImage);
        arrowImage2 = Util.releaseSprite(arrowImage2);
        backgroundImage2 = Util.releaseSprite(backgroundImage2);
        brickImage = Util.releaseSprite(brickImage);
        shadowImage = Util.releaseSprite(shadowImage);
    }

    static final void startLevel()
    {
        aiMode = 1;
        if (hasDialog)
        {
            Util.stop(activeItem);
        }
        clearRecords();
        loadRecordFile("/" + LanguageSettings.language + "/M" + (levelIndex + 1) + ".txt");
        objectSize = 64;
        activeFlag = 32;
        detectRange = objectSize * 4;
        maxRounds = 1;
        maxLives = 3;
        bonusLevel = 3;
        initialLives = 3;
        // dayPhase holds the state while loadCommonSprites runs under state 3. state becomes 2 at
        // the end of this method.
        dayPhase = state;
        state = 3;
        loadCommonSprites();
        state = dayPhase;
        loadRecordFile("/" + LanguageSettings.language + "/M" + (levelIndex + 1) + ".txt");
        flagState = 0;
        scrollX = 0;
        cameraX = -16;
        groundY = cameraX + 32;
        ballRadius = 0;
        baseCount = 0;
        archerCount = 0;
        barrierCount = 0;
        ballCount = 0;
        flagCount = 0;
        mode = 0;
        phase = 0;
        bonusThreshold = 0;
        finishedA = false;
        finishedB = false;
        hasWind = false;
        birdies = 0;
        lastDirection = 0;
        lastScore = 0;
        player = new Engine();
        player.init(1, 99, 20, maxRounds, 0);
        initStage();
        // buttonSizes holds two entries per level and this uses the first, so its 16 entries cover
        // levels 0..7. The shift applies after the addition. Level 0 ({16, 2}) gives x = (8192 +
        // 4096) << 14 = 201326592 and z = (6144 + 512) << 14 = 109051904.
        player.setPosition(8192 + (buttonSizes[levelIndex << 1][0] << 8) << 14, colors[0], 6144 + (buttonSizes[levelIndex << 1][1] << 8) << 14);
        player.setAngles(0, badQuality, 0);
        objectCount = 400;
        int n = 0;
        int n2 = 0;
        objectPositions = new int[objectCount][10];
        for (int i = 0; i < objectCount; ++i)
        {
            // Objects keep a margin of 512 inside gameTimer and holeHeight.
            final int randomRange = randomRange(512, gameTimer - 512);
            final int randomRange2 = randomRange(512, holeHeight - 512);
            objectPositions[i][0] = randomRange << 14;
            // 8388608 is 512 << 14, the same shifted scale as x and z.
            objectPositions[i][1] = 8388608;
            objectPositions[i][2] = randomRange2 << 14;
            objectPositions[i][4] = 0;
        }
        effectCount = 8;
        columnSize = 16;
        blockCount = 0;
        gridA = new int[columnSize][9];
        for (int k = 0; k < columnSize; ++k)
        {
            for (int l = 0; l < 9; ++l)
            {
                gridA[k][l] = 0;
            }
        }
        effects = new int[effectCount][12];
        for (int n3 = 0; n3 < effectCount; ++n3)
        {
            for (int n4 = 0; n4 < 12; ++n4)
            {
                effects[n3][n4] = 0;
            }
        }
        comboCount = 0;
        bottomPadding = 0;
        distanceBonus = 0;
        System.currentTimeMillis();
        elapsedSec = 0L;
        resetTimer();
        lastTick = System.currentTimeMillis();
        bestTime = (System.currentTimeMillis() - lastTick) / 1000L;
        elapsedSum = 0L;
        inputDelay = System.currentTimeMillis();
        lastInputTime = 1000L;
        lastSelection = -1;
        state = 2;
        Util.resetInput();
        Util.keysPressed &= 0xFFFEFFEF;
        ammoFrames = null;
        playerFrames = null;
        collisionMap = null;
        tileFlags = null;
        doorTable = null;
        enemyTable = null;
        colorMap = null;
        depthMap = null;
        alphaMap = null;
        bonusTable = null;
        maskData = null;
        cueOffsets = null;
        cueSizes = null;
        bufferHeights = null;
        // loadLevelTable indexes these arrays directly. A TPAGE.txt row or column beyond these
        // sizes throws ArrayIndexOutOfBoundsException.
        ammoFrames = new int[16][6];
        playerFrames = new short[16][6];
        collisionMap = new short[16][6];
        tileFlags = new byte[16][6];
        doorTable = new byte[16][4];
        enemyTable = new byte[16][6];
        colorMap = new int[16][6];
        depthMap = new short[24][6];
        alphaMap = new byte[21][6];
        bonusTable = new byte[16][4];
        maskData = new byte[6][6];
        cueOffsets = new byte[8][2];
        cueSizes = new byte[8][4];
        bufferHeights = new short[7][6];
        loadLevelTable("/TPAGE.txt");
    }

    static final void loadLevelSprites()
    {
        // A 1 in the level's patternGrid column loads that sprite.
        if (patternGrid[levelIndex][1] == 1)
        {
            backgroundImage = Util.loadSprite("/bn");
        }
        // Progress values rise from 5 to 100 across loadCommonSprites and this method, and each is
        // followed by a redraw.
        cursorY2 = 35;
        Util.redraw();
        if (patternGrid[levelIndex][0] == 1)
        {
            buttonImage = Util.loadSprite("/e12");
            cursorY2 = 45;
            Util.redraw();
            backgroundImage2 = Util.loadSprite("/ph");
            cursorY2 = 50;
            Util.redraw();
        }
        if (patternGrid[levelIndex][4] == 1)
        {
            brickImage = Util.loadSprite("/br");
        }
        cursorY2 = 60;
        Util.redraw();
        if (patternGrid[levelIndex][4] == 1 || patternGrid[levelIndex][5] == 1)
        {
            shadowImage = Util.loadSprite("/fg");
            cursorY2 = 65;
            Util.redraw();
            if (levelIndex != 3)
            {
                // "/ph" may already be loaded by the column 0 branch, so it is released before
                // being loaded again.
                backgroundImage2 = Util.releaseSprite(backgroundImage2);
                backgroundImage2 = Util.loadSprite("/ph");
                cursorY2 = 67;
                Util.redraw();
            }
        }
        if (patternGrid[levelIndex][2] == 1)
        {
            balloonSprite = Util.loadSprite("/tk");
        }
        cursorY2 = 70;
        Util.redraw();
    }

    static final void loadCommonSprites()
    {
        clearScreen();
        cursorY2 = 5;
        Util.redraw();
        boardImage = Util.loadSprite("/b");
        cursorY2 = 30;
        Util.redraw();
        loadLevelSprites();
        cannonImage = Util.loadSprite("/cb");
        carSprite = Util.loadSprite("/ajg");
        cursorY2 = 83;
        Util.redraw();
        ballImage = Util.loadSprite("/nx");
        courseImage = Util.loadSprite("/tr");
        cursorY2 = 87;
        Util.redraw();
        arrowImage2 = Util.loadSprite("/ssm");
        cursorY2 = 90;
        Util.redraw();
        checkImage = Util.loadSprite("/ckg");
        bannerImage2 = Util.loadSprite("/mg");
        cursorY2 = 92;
        Util.redraw();
        textImage = Util.loadSprite("/pr");
        arrowSprite = Util.loadSprite("/u");
        cursorY2 = 96;
        Util.redraw();
        cursorY2 = 100;
        Util.redraw();
    }

    // Reads numbers between commas inside {...} rows; ';' moves on to the next table.
    static final void loadLevelTable(final String s)
    {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        int n10 = 0;
        final byte[] array = new byte[4096];
        final int length = Util.readResource(s, array);
        for (int i = 0; i < length; ++i)
        {
            byte b;
            if ((b = array[i]) == 123)
            {
                n2 = 1;
                n5 = 0;
            }
            else if (b == 125)
            {
                n2 = 0;
                ++n4;
            }
            else if (b == 44)
            {
                // A value is stored only at a comma, so the last value of a row needs a comma
                // before '}'. A field with no digits, or with more than three, stores the previous
                // value again.
                if (n6 == 3)
                {
                    n3 = n7 * 100 + n8 * 10 + n9;
                }
                else if (n6 == 2)
                {
                    n3 = n7 * 10 + n8;
                }
                else if (n6 == 1)
                {
                    n3 = n7;
                }
                // n counts the ';' seen so far and selects the table: 0 is ammoFrames and 13 is
                // bufferHeights, in the order of the branches below.
                if (n == 0)
                {
                    ammoFrames[n4][n5] = n3;
                }
                if (n == 1)
                {
                    playerFrames[n4][n5] = (short)n3;
                }
                if (n == 2)
                {
                    collisionMap[n4][n5] = (short)n3;
                }
                if (n == 3)
                {
                    tileFlags[n4][n5] = (byte)n3;
                }
                if (n == 4)
                {
                    doorTable[n4][n5] = (byte)n3;
                }
                if (n == 5)
                {
                    enemyTable[n4][n5] = (byte)n3;
                }
                if (n == 6)
                {
                    colorMap[n4][n5] = n3;
                }
                if (n == 7)
                {
                    depthMap[n4][n5] = (short)n3;
                }
                if (n == 8)
                {
                    alphaMap[n4][n5] = (byte)n3;
                }
                if (n == 9)
                {
                    bonusTable[n4][n5] = (byte)n3;
                }
                if (n == 10)
                {
                    maskData[n4][n5] = (byte)n3;
                }
                if (n == 11)
                {
                    cueOffsets[n4][n5] = (byte)n3;
                }
                if (n == 12)
                {
                    cueSizes[n4][n5] = (byte)n3;
                }
                if (n == 13)
                {
                    bufferHeights[n4][n5] = (short)n3;
                }
                n6 = 0;
                ++n5;
            }
            else if (b == 59)
            {
                ++n;
                n4 = 0;
                n5 = 0;
            }
            else if (n2 > 0)
            {
                // Every byte inside braces is taken as a digit, so rows must hold only digits and
                // commas, with no spaces, newlines or signs.
                if (n6 == 0)
                {
                    n7 = b - 48;
                }
                else if (n6 == 1)
                {
                    n8 = b - 48;
                }
                else if (n6 == 2)
                {
                    n9 = b - 48;
                }
                ++n6;
            }
        }
    }
}
