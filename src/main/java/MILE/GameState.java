package MILE;

import java.util.Random;

final class GameState {
    static String keySequence;
    static ScoreRequest highScoreRequest;
    static boolean blinkFlag;
    static String message = "";
    static boolean pendingAction;
    static byte state = -1;
    static byte nextState = -1;
    static byte subState = 0;
    static int frameCount = 0;
    static int[] textIds = new int[137];
    static StringBuffer[] buttons = new StringBuffer[137];
    static int textCount = 0;
    static byte[] textData;
    static int dataOffset = 0;
    static byte loadPhase = 0;
    static int frameCounter;
    static Sprite logoImage;
    static Sprite titleImage;
    static Sprite flagImage;
    static Sprite menuImage;
    static Sprite backgroundImage;
    static Sprite cloudImage;
    static Sprite groundImage;
    static Sprite planeImage;
    static Sprite enemyImage;
    static Sprite bulletImage;
    static Sprite explosionImage;
    static Sprite smokeImage;
    static Sprite bombImage;
    static Sprite iconImage;
    static Sprite hudImage;
    static Sprite digitImage;
    static Sprite arrowImage;
    static Sprite pickupImage;
    static Sprite shadowImage;
    static Sprite frameImage;
    static Font currentFont;
    static Font backgroundB;
    static Font smallFont;
    static Dialog activeItem = null;
    static Dialog[] dialogs = new Dialog[5];
    static boolean hasDialog = false;
    static int selection = 0;
    static byte ammoState = 0;
    static byte previousScreen;
    static byte screen = 13;
    static int elapsedFrames = 0;
    static int scrollOffset = 0;
    static String defaultPlayerName = "PLAYER";
    static String playerName = "PLAYER";
    static final String[] defaultNames = new String[]{"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
    static int[] defaultScores = new int[]{60000, 50000, 40000, 30000, 10000};
    /**
     * These start as the very same arrays as the defaults, so writing into them changes
     * defaultNames and defaultScores as well.
     */
    static String[] highScoreNames = GameState.defaultNames;
    static int[] highScoreValues = GameState.defaultScores;
    static int loadStep = 0;
    static StringBuffer nameBuffer = new StringBuffer(12);
    static long lastKeyTime = -1L;
    static int lastKey = -1;
    static int repeatCount = 0;
    static boolean clearName = false;
    static int gameTimer = 0;
    static int maxLift = 0;
    static boolean gameOver;
    /**
     * Fixed once when the class loads: 40 plus GameCanvas.randomInt(8).
     */
    static final int startDelay = 40 + GameCanvas.randomInt(8);
    static byte stage = 0;
    static int lives = 2;
    static int gridWidth = 8;
    static int gridHeight = 8;
    static int maxEnemies = 9;
    static int maxBullets = 9;
    static int maxEffects = 9;
    static int activeCount = 0;
    static Entity player;
    static Entity[] enemies;
    static Entity[] bullets;
    static Entity[] enemyBullets;
    static Entity[] explosions;
    static Entity[] pickups;
    static Entity[] clouds;
    static int[][] paths;
    static int viewTop = -16;
    static int viewLeft = 0;
    static int viewY = 0;
    /**
     * Computed only at class load. With viewTop = -16 this is 16, and later changes to viewTop do
     * not move it.
     */
    static int viewBottom = GameState.viewTop + 32;
    static byte angle = 0;
    static final byte[] sineTable = new byte[]{0, 100, 17, 98, 34, 93, 50, 86, 64, 76, 76, 64, 86, 50, 93, 34, 98, 17, 100, 0, 98, -17,
            93, -34, 86, -50, 76, -64, 64, -76, 50, -86, 34, -93, 17, -98, 0, -100, -17, -98, -34, -93, -50, -86, -64,
            -76, -76, -64, -86, -50, -93, -34, -98, -17, -100, 0, -98, 17, -93, 34, -86, 50, -76, 64, -64, 76, -50, 86,
            -34, 93, -17, 98, 0, 100};
    static int tileSize = 16;
    static int blockSize = 64;
    static int fixedScale = 256;
    static int[][] gridA;
    static int[][] effects;
    static int[][] bulletSlots;
    static int[] cameraOrigin = new int[]{0, 0, 0};
    static Random random = new Random();
    static int bonusThreshold = 0;
    static boolean bonusActive = false;
    static int bonusTimer = 0;
    static byte difficulty = 0;
    static int[] timeLimits = new int[]{600, 600, 600, 360, 360, 600, 600, 600};
    static long lastTimeMs = 0L;
    static long elapsedMs = 0L;
    static long pauseTime = 0L;
    static boolean timerRunning = false;
    static long bestTime = 0L;
    static long playerTime = 0L;
    static long lastInputTime = 0L;
    static long inputDelay = 0L;
    static byte lastDirection = 0;
    static long startTime = 0L;
    static long endTime = 0L;
    static int playerScore = 0;
    static int peakScore = 0;
    static int totalScore = 0;
    static int hitCount = 0;
    static int killCount = 0;
    static int shotCount = 0;
    static int bonusCount = 0;
    static int comboCount = 0;
    static int distance = 0;
    static int bestScore = 0;
    static int barX = 17;
    static int barY = 26;
    static int barWidth = 86;
    static int barMax = 86;
    static int panelX = 44;
    static int panelY = 55;
    static boolean showHud = true;
    static int spawnInterval = 15;
    static int enemySpeed = 8;
    static int bulletSpeed = 2;
    static int playerSpeed = 8;
    static int speedScale = 256;
    static int speedCounter = 0;
    static byte[] keyDirections = new byte[]{5, 6, 7, 4, 0, 0, 3, 2, 1};
    static int[] directionAngles = new int[]{384, 320, 256, 192, 128, 64, 0, 448};
    static int cursorX = 0;
    static int cursorY = 0;
    static int cursorDx = 0;
    static int cursorDy = 0;
    static int[] unlockedLevels = new int[]{1, 0, 0, 0, 0, 0, 0, 0};
    static int levelIndex = 0;
    static int baseHeight = 37;
    static int zoom = 256;
    static int scrollX = 0;
    static boolean scrolling = false;
    static int minSpeed = 8;
    static int maxSpeed = 20;
    static int stallSpeed = 30;
    static int speed = 0;
    static int throttle = 0;
    static int altitude = 0;
    static boolean firing = false;
    static boolean turning = false;
    static boolean landing = false;
    static int currentLabel = 0;
    static int labelStep = 1;
    static int runwayLength = 240;
    static int runwayStart = 80;
    static byte colorRed = 70;
    static byte colorGreen = 34;
    static byte colorBlue = 30;
    static int fuel = 60;
    static int bombs = 5;
    static int healthFront = 3;
    static int healthMid = 3;
    static int healthRear = 3;
    static int selectedItem = -1;
    static int itemCount = 0;
    static int itemTimer = 0;
    static int messageTimer = 0;
    /**
     * ARGB ints: -16777216 is opaque black (0xFF000000) and -1 is opaque white.
     */
    static final int[] greyPalette = new int[]{-16777216, -2171170, -4802890, -7697782, -10461088, -12829636, -1};
    static int paletteIndex = 0;
    static int skyColor = -11179695;
    static int groundColor = -13218248;
    static int hillColor = -12956625;
    static int treeColor = -11707586;
    static int roadColor = -12430022;
    static int shadowColor = -12030897;
    static int horizonY = 64;
    /**
     * At load baseHeight is 37, so this is 80. Every unit of baseHeight above 37 raises it by one.
     */
    static int groundY = 80 - (GameState.baseHeight - 37);
    static byte[][] levelFlags = new byte[][]{{0, 1, 0, 1, 0, 0}, {1, 0, 1, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {0, 1, 0, 1, 1, 0},
            {1, 0, 0, 0, 0, 1}, {1, 0, 0, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 1}};
    static int[] levelColors = new int[]{6586368, 6094848, 5603328, 6258688, 6914048, 8388608};
    static int worldWidth = 768;
    static byte[][] spriteOffsets = new byte[][]{{16, 2}, {31, 16}, {2, 16}, {16, 1}, {30, 26}, {31, 17}, {30, 10}, {30, 10}, {16, 2},
            {16, 2}, {16, 2}, {16, 2}, {16, 30}, {16, 30}, {16, 2}, {17, 2}};
    static byte[][] spriteSizes = new byte[][]{{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
            {16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
    static byte[][][] waveTable = new byte[][][]{{{0, 4, 0, 0, 0, 0}, {0, 0, 0, 2, 0, 0}, {0, 0, 0, 4, 0, 0}, {0, 2, 0, 0, 0, 0}},
            {{6, 0, 0, 0, 0, 0}, {0, 0, 2, 0, 0, 0}, {6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}},
            {{6, 0, 3, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 9, 0, 0, 0}, {0, 0, 0, 0, 3, 0}},
            {{0, 3, 0, 6, 0, 0}, {0, 0, 0, 0, 3, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
            {{6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
            {{8, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0}, {5, 0, 0, 0, 0, 0}, {4, 0, 12, 0, 1, 0}, {0, 0, 0, 0, 0, 0}},
            {{4, 0, 0, 4, 0, 0}, {0, 0, 0, 0, 2, 0}, {4, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}}};
    static int waveIndex = 0;
    static int waveTimer = 0;
    static int waveCount = 0;
    static byte waveState = 0;
    static int spawnX = 0;
    static int spawnY = 0;
    static int[][] tileMap;
    static short[][] tileX;
    static short[][] tileY;
    static byte[][] tileTypes;
    static byte[][] tileFlags;
    static byte[][] tileFrames;
    static int[][] tileColors;
    static short[][] tileWidths;
    static byte[][] tileLayers;
    static final byte[] framesLeft = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
    static final byte[] framesCenter = new byte[]{8, 9, 10, 11, 12, 13, 14, 15};
    static final byte[] framesRight = new byte[]{16, 17, 18, 19, 20, 21, 22, 23};
    static byte[][] animFrames;
    static byte[][] animDelays;
    static byte[][] animLoops;
    static byte[][] animTypes;
    static short[][] animOffsets;
    static byte animState = 0;
    static byte inputLatch = 0;
    static int menuX = 0;
    static int menuY = 0;
    static StringBuffer[] lines = new StringBuffer[64];
    static int pageCount = 1;
    static int effectTimer = 0;
    static int fadeOut = 0;
    static int menuTimer;
    static boolean blinkOn;
    static String[] scoreLines = new String[5];
    static String serverResponse = "";
    static String positionText = "";
    static int scrollPosition = 0;
    static int textScroll = 0;

    // Switches the tables and settings to the "flyboyz" variant and opens the language menu.
    final static void initFlyboyzVariant() {
        screen = 19;
        levelFlags[0][3] = 0;
        levelFlags[0][2] = 1;
        levelFlags[3][3] = 0;
        levelFlags[3][2] = 1;
        levelFlags[7][3] = 0;
        levelFlags[7][2] = 1;
        waveTable[0][1][2] = waveTable[0][1][3];
        waveTable[0][1][3] = 0;
        waveTable[0][2][2] = waveTable[0][2][3];
        waveTable[0][2][3] = 0;
        waveTable[3][0][2] = waveTable[3][0][3];
        waveTable[3][0][3] = 0;
        waveTable[7][0][2] = waveTable[7][0][3];
        waveTable[7][0][3] = 0;
        spawnInterval = 20;
        enemySpeed = 12;
        bulletSpeed = 3;
        runwayLength = 160;
        Config.apply();
        GameCanvas.variantId = 7;
        GameCanvas.setGameId("flyboyz");
        // loadStep only moves from 0 to 1, so a load that has already advanced keeps its step.
        if (loadStep == 0) {
            loadStep = 1;
        }

        refreshSettings();
    }

    /**
     * The checks are separate ifs, not else-ifs, so a handler that changes state lets the next
     * state's handler run in the same frame. For example, drawSplash switching to 1 makes
     * updateScreen run at once.
     */
    final static void updateState() {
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
            drawHud2();
        }

        ++frameCount;
    }

    final static void handleLanguageSelect() {
        // effectTimer is the language index here and is clamped to 0..4. It also indexes the
        // labels array in drawLanguageMenu and is sent as ScoreRequest.language.
        if ((GameCanvas.keys & 8193) != 0) {
            effectTimer--;
        }

        if ((GameCanvas.keys & 524290) != 0) {
            effectTimer++;
        }

        if (effectTimer < 0) {
            effectTimer = 0;
        }

        if (effectTimer > 4) {
            effectTimer = 4;
        }

        // Both confirm masks are cleared so the same press is not read again by screen 13 on the
        // next frame.
        if ((GameCanvas.keys & 65552) != 0 || (GameCanvas.keys & 32) != 0) {
            GameCanvas.keys &= ~65552;
            GameCanvas.keys &= ~32;
            frameCount = 0;
            if (effectTimer == 0) {
                LanguageSettings.language = "EN";
            }

            if (effectTimer == 1) {
                LanguageSettings.language = "FR";
            }

            if (effectTimer == 2) {
                LanguageSettings.language = "IT";
            }

            if (effectTimer == 3) {
                LanguageSettings.language = "GE";
            }

            if (effectTimer == 4) {
                LanguageSettings.language = "SP";
            }

            screen = 13;
            selection = 0;
            // The flag strip is freed before the title assets load, so the two are never held
            // together.
            flagImage = GameCanvas.freeImage(flagImage);
            loadTitleAssets();
        }

    }

    /**
     * The title is painted first and the logo over it, so frames 0-6 show the logo and frames 7-20
     * the title. Frame 21 draws nothing. At 22 the logo is freed and state moves to 1.
     */
    final static void drawSplash() {
        if (frameCount < 21) {
            GameCanvas.fillRect(0, 0, 128, 160, -532574);
            // Shift binds looser than minus, so this is (128 - width) / 2. A 100 px wide image
            // lands at x = 14.
            GameCanvas.drawImage(titleImage, 128 - titleImage.width >> 1, 160 - titleImage.height >> 1);
        }

        if (frameCount < 7) {
            GameCanvas.fillRect(0, 0, 128, 160, -16777216);
            GameCanvas.drawRegion(logoImage, 128 - logoImage.width >> 1, 160 - logoImage.height >> 1, logoImage.width, logoImage.height, 0, 0, 0);
        }

        if (frameCount > 21) {
            logoImage = GameCanvas.freeImage(logoImage);
            state = 1;
        }

    }

    final static void drawLanguageMenu() {
        int count = 0;
        GameCanvas.fillRect(0, 0, 128, 160, -16777216);
        // The list scrolls one pixel per frame toward target, which brings the chosen flag to y =
        // 80. With effectTimer = 2, target is -90 and flag 2 sits at 80 + 60 + 30 - 90 = 80.
        int target = -((effectTimer + 1) * 30);
        if (fadeOut < target) {
            ++fadeOut;
        }

        if (fadeOut > target) {
            --fadeOut;
        }

        for (int flag = 0; flag < 5; ++flag) {
            // A 33x22 grey backing sits one pixel outside the 31x20 flag. Each flag is cut from
            // the strip at x = flag * 31.
            GameCanvas.fillRect(47, 80 + flag * 30 + 30 + fadeOut - 1, 33, 22, -8421505);
            GameCanvas.drawRegion(flagImage, 48, 80 + flag * 30 + 30 + fadeOut, 31, 20, flag * 31, 0, 0);
            if (flag == effectTimer) {
                // These draw a one-pixel red 42x30 frame around the selected flag.
                GameCanvas.fillRect(43, 80 + fadeOut + flag * 30 + 30 - 5, 42, 1, -65536);
                GameCanvas.fillRect(43, 80 + fadeOut + flag * 30 + 30 + 24, 42, 1, -65536);
                GameCanvas.fillRect(43, 80 + fadeOut + flag * 30 + 30 - 5, 1, 30, -65536);
                GameCanvas.fillRect(84, 80 + fadeOut + flag * 30 + 30 - 5, 1, 30, -65536);
            }
        }

        // Input is handled after the flags are drawn, so the highlight catches up on the next
        // frame. The label below already uses the new index.
        handleLanguageSelect();
        String[] labels = new String[]{"SELECT", "CHOISIR", "SELEZ.", "AUSWÄHLEN", "ELEGIR"};
        GameCanvas.textBuffer.setLength(0);
        GameCanvas.textBuffer.append(labels[effectTimer]);
        // The white bar is sized from the text buffer just filled, one font height plus 2 px, at
        // the bottom of the 160 px screen.
        GameCanvas.fillRect(0, 160 - (currentFont.height + 2), GameCanvas.textWidth(currentFont) + 2, currentFont.height + 2, -1);
        GameCanvas.drawText(currentFont, 1, 160 - (currentFont.height + 1));
    }

    final static void updateScreen() {
        GameCanvas.graphics.setClip(0, 0, 128, 160);
        drawBackground();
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
            updateScores();
            break;
        case 4:
        case 5:
            updateTransition();
            break;
        case 6:
            updateTitleMenu();
            break;
        case 7:
        case 9:
            updateDifficultyMenu();
            break;
        case 8:
            updateLevelSelect();
            break;
        case 10:
            updateContinue();
            break;
        case 11:
            updateNewGame();
            break;
        case 12:
            updateNameEntry();
            break;
        case 13:
            updateSettings();
            break;
        case 14:
            updateScoreScreen();
            break;
        case 15:
            updateStatsScreen();
            break;
        case 16:
            updatePauseMenu();
            break;
        case 17:
            updateInfoScreen();
            break;
        case 18:
            updatePlayerMenu();
            break;
        case 19:
            drawLanguageMenu();
            break;
        case 20:
            updateMessage();
            break;
        case 21:
            updateHighScores();
            break;
        case 22:
            updateResults();
        }

        // Screen 8 does no list navigation here.
        if (screen != 8) {
            // List screens consume the up/down keys and keep selection within 0..elapsedFrames
            // inclusive.
            if (screen == 4 || screen == 5 || screen == 22 || screen == 21 || screen == 7 || screen == 14 || screen == 15 || screen == 17 || screen == 9 || screen == 16) {
                if ((GameCanvas.keys & 8193) != 0 || (GameCanvas.keys & 32772) != 0) {
                    GameCanvas.keys &= ~8193;
                    GameCanvas.keys &= ~32772;
                    --selection;
                    if (selection < 0) {
                        selection = 0;
                    }
                }

                if ((GameCanvas.keys & 524290) != 0 || (GameCanvas.keys & 131080) != 0) {
                    GameCanvas.keys &= ~524290;
                    GameCanvas.keys &= ~131080;
                    ++selection;
                    if (selection >= elapsedFrames) {
                        selection = elapsedFrames;
                    }
                }
            } else {
                // On the other screens the keys are not cleared here. ammoState holds the option
                // count, and reaching it steps selection back to ammoState - 1.
                if ((GameCanvas.keys & 8193) != 0) {
                    --selection;
                }

                if ((GameCanvas.keys & 524290) != 0) {
                    ++selection;
                }

                // The lower clamp runs before the ammoState check. With ammoState 0, a selection
                // of 0 becomes -1.
                if (selection < 0) {
                    selection = 0;
                }

                if (selection == ammoState) {
                    selection = ammoState - 1;
                }
            }

        }
    }

    final static void updateResults() {
        currentFont = backgroundB;
        Font.alignment = 1;
        drawBackground();
        ammoState = 0;
        int row = 0;
        currentFont = backgroundB;
        Font.alignment = 1;
        // Text record 136 holds the upper-cased marketing message stored by updateHighScores.
        drawWrappedText(136, 64, 56, 1, 0);
        GameCanvas.drawText(currentFont, 64, 137);
        drawMenuOptions(12, -1);
        if ((GameCanvas.keys & 65552) != 0 || (GameCanvas.keys & 32) != 0) {
            selection = 0;
            screen = 0;
            GameCanvas.clearKeys();
        }

    }

    final static void updateHighScores() {
        currentFont = backgroundB;
        Font.alignment = 1;
        drawBackground();
        ammoState = 0;
        // frameCounter is the upload sub-state: 0 prompt, 1 waiting, 2 failure, 3 table. The
        // blocks are tested from 3 down to 0, so a change made in a later block is drawn on the
        // next frame.
        if (frameCounter == 3) {
            int lineY = 34;
            currentFont = backgroundB;
            Font.alignment = 0;
            inputLatch = 0;

            for (int index = 0; index < scoreLines.length; ++index) {
                // Slots are numbered by array index, so a skipped slot leaves a gap in the ranks
                // shown. Null lines and lines containing "-1" are skipped.
                if (scoreLines[index] != null && scoreLines[index].indexOf("-1") < 0) {
                    GameCanvas.textBuffer.setLength(0);
                    GameCanvas.textBuffer.append(new StringBuffer().append("").append(index + 1).append(" ").append(scoreLines[index]).toString());
                    GameCanvas.drawText(currentFont, 25, lineY);
                    lineY += 11;
                }
            }

            lineY += 5;
            Font.alignment = 1;
            drawString(132, 0, 64, lineY);
            lineY += 11;
            GameCanvas.textBuffer.setLength(0);
            GameCanvas.textBuffer.append(positionText);
            GameCanvas.drawText(currentFont, 64, lineY);
            drawMenuOptions(12, -1);
            if ((GameCanvas.keys & 65552) != 0 || (GameCanvas.keys & 32) != 0) {
                GameCanvas.clearKeys();
                selection = 0;
                // blinkFlag is set only when a marketing message of 5 or more characters was
                // parsed. It routes to the results screen before the main menu.
                if (blinkFlag) {
                    screen = 22;
                } else {
                    if (hasDialog) {
                        GameCanvas.play(activeItem, -1);
                    }

                    screen = 0;
                }

                inputLatch = 0;
            }
        }

        String[] names;
        if (frameCounter == 2) {
            inputLatch = 0;
            currentFont = backgroundB;
            Font.alignment = 1;
            drawWrappedText(130, 64, 56, 0, 0);
            drawMenuOptions(12, -1);
            if ((GameCanvas.keys & 65552) != 0 || (GameCanvas.keys & 32) != 0) {
                // After a failure, the marketing text is still copied into record 136, so the
                // results screen shows the last one received.
                GameCanvas.keys &= ~64;
                GameCanvas.clearKeys();
                selection = 0;
                if (blinkFlag) {
                    buttons[findRecordIndex(136)] = new StringBuffer(message);
                    screen = 22;
                } else {
                    if (hasDialog) {
                        GameCanvas.play(activeItem, -1);
                    }

                    screen = 0;
                }

                inputLatch = 0;
            }
        }

        if (frameCounter == 1) {
            // menuTimer counts frames spent waiting. After 400 frames, or on status 4, the request
            // is stopped and the failure page is shown.
            ++menuTimer;
            blinkOn = !blinkOn;
            Font.alignment = 1;
            drawString(131, 0, 64, 80);
            if (menuTimer >= 400 || ScoreRequest.status == 4) {
                frameCounter = 2;
                highScoreRequest.running = false;
            }

            // Status 3 means a reply is ready. The old lines are blanked so entries that fail to
            // parse show as empty.
            if (ScoreRequest.status == 3) {
                for (int clearIndex = 0; clearIndex < scoreLines.length; ++clearIndex) {
                    scoreLines[clearIndex] = "";
                }

                // values and names are the live score arrays, which at first are defaultScores and
                // defaultNames themselves. Each parsed entry overwrites them at once, whether or
                // not parsedOk ends true.
                int[] values = highScoreValues;
                names = highScoreNames;
                boolean parsedOk = true;
                serverResponse = unescapeUnicode(ScoreRequest.response.trim());
                int line;
                int space;
                // Reply holds "name score}" entries, then {position} and {marketing} values.
                if (serverResponse.indexOf("SUCCESFULL RESPONSE") >= 0) {
                    try {
                        // The marker "SUCCESFULL RESPONSE" is 19 characters, so +20 skips it and
                        // one following character.
                        serverResponse = serverResponse.substring(serverResponse.indexOf("SUCCESFULL RESPONSE") + 20).trim();

                        for (line = 0; line < scoreLines.length; ++line) {
                            try {
                                // Each entry ends at the next "}". A missing "}" makes substring
                                // throw, and only that slot is marked as failed.
                                scoreLines[line] = serverResponse.substring(0, serverResponse.indexOf("}")).trim();
                                serverResponse = serverResponse.substring(serverResponse.indexOf("}") + 1);

                                // The score is the text after the last space. An entry with no
                                // space reaches charAt(-1), which throws and is caught below.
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
                            // start right after each tag. The value runs to the next "}".
                            positionText = serverResponse.substring(serverResponse.indexOf("{position}") + 10).trim();
                            positionText = positionText.substring(0, positionText.indexOf("}"));
                        } catch (Exception ex) {
                            parsedOk = false;
                        }

                        try {
                            message = serverResponse.substring(serverResponse.indexOf("{marketing}") + 11).trim();
                            message = message.substring(0, message.indexOf("}"));
                            message = message.toUpperCase();
                            blinkFlag = true;
                            buttons[findRecordIndex(136)] = new StringBuffer(message);
                        } catch (Exception ex) {
                            parsedOk = false;
                            blinkFlag = false;
                        }

                        // Messages shorter than 5 characters never trigger the results screen.
                        if (message.length() < 5) {
                            blinkFlag = false;
                        }
                    } catch (Exception ex) {
                        parsedOk = false;
                    }
                } else {
                    parsedOk = false;
                }

                inputLatch = 0;
                highScoreRequest.running = false;
                // Only a fully parsed reply swaps the arrays and shows the table. Any failure
                // shows page 2.
                if (parsedOk) {
                    highScoreValues = values;
                    highScoreNames = names;
                    frameCounter = 3;
                } else {
                    frameCounter = 2;
                }
            }
        }

        if (frameCounter == 0) {
            Font.alignment = 0;
            int row = 0;
            currentFont = backgroundB;
            Font.alignment = 1;
            drawWrappedText(129, 64, 56, 1, 0);
            GameCanvas.drawText(currentFont, 64, 137);
            drawMenuOptions(133, 134);
            if ((GameCanvas.keys & 65552) != 0 || (GameCanvas.keys & 32) != 0) {
                GameCanvas.clearKeys();
                menuTimer = 0;
                // The request carries the player name, bestScore and the language index chosen on
                // the language menu.
                highScoreRequest = new ScoreRequest("http://highscores.example:8080/fb/HS");
                ScoreRequest.playerName = playerName;
                ScoreRequest.score = bestScore;
                ScoreRequest.language = effectTimer;
                ScoreRequest.status = 1;
                frameCounter = 1;
            }

            // Key 64 leaves without sending and follows the same exit routing as the other pages.
            if ((GameCanvas.keys & 64) != 0) {
                GameCanvas.clearKeys();
                selection = 0;
                inputLatch = 0;
                if (blinkFlag) {
                    buttons[findRecordIndex(136)] = new StringBuffer(message);
                    screen = 22;
                } else {
                    if (hasDialog) {
                        GameCanvas.play(activeItem, -1);
                    }

                    screen = 0;
                }

            }
        }

    }

    final static void updateMainMenu() {
        currentFont = backgroundB;
        // Four entries, so the navigation in updateScreen keeps selection in 0..3.
        ammoState = 4;
        int row = 0;
        int col = 0;
        drawAnimFrame(25, 54, selection, 11);
        Font.alignment = 1;
        drawString(32, 0, 64, 54);
        drawString(13, 0, 64, 65);
        drawString(31, 0, 64, 76);
        drawString(9, 0, 64, 87);
        drawMenuOptions(20, 17);
        if ((GameCanvas.keys & 65552) != 0 || (GameCanvas.keys & 32) != 0) {
            GameCanvas.keys &= ~65552;
            GameCanvas.keys &= ~32;
            if (selection == 0) {
                screen = 1;
                selection = 0;
            }

            if (selection == 1) {
                screen = 2;
                selection = 0;
            }

            if (selection == 2) {
                // The score is recorded before the scores screen opens.
                recordScore();
                screen = 3;
                selection = 0;
                keySequence = "";
            }

            if (selection == 3) {
                screen = 4;
                inputLatch = 0;
                selection = 0;
                currentLabel = 3;
            }
        }

        // Key 64 opens screen 11 from the main menu.
        if ((GameCanvas.keys & 64) != 0) {
            GameCanvas.keys &= ~64;
            selection = 0;
            screen = 11;
        }

    }
}
