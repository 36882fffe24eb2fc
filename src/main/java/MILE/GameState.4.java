package MILE;

final class GameState {
    static String message = "";
    static boolean paused;
    static byte dayPhase = 0;
    static int frameCount = 0;
    static int[] bufferWidths = new int[137];
    static int frameCount2 = 0;
    static int screenState = 0;
    static byte phase = 0;
    static int frameCounter;
    static Sprite buttonImage;
    static Sprite backgroundImage2;
    static Sprite arrowImage;
    static Sprite arrowSprite;
    static Sprite carSprite;
    static Sprite bannerImage2;
    static Layer currentFont;
    static int selection = 0;
    static byte lastDir;
    static byte progress = 13;
    static int elapsedFrames = 0;
    static int activeFeatures = 0;
    static int stateMachine = 0;
    static int lastKey = -1;
    static int repeatCount = 0;
    static int gameTimer = 0;
    static byte cueIndex = 0;
    static int furnitureCount = 2;
    static int armyCount = 8;
    static int archerCount = 8;
    static int itemCount = 9;
    static int ballCount = 9;
    static int heroCount = 9;
    static Entity hero;
    static Entity[] army;
    static Entity[] furniture;
    static Entity[] enemies;
    static Entity[] all;
    static Entity[] items;
    static Entity[] towers;
    static int dying = 0;
    static int mode = 0;
    static boolean bad = false;
    static int gameQuality = 0;
    static byte animationMode = 0;
    /**
     * Indexed by activeFeatures, so activeFeatures must be 0 to 7. Entries are compared against
     * elapsedSec by the stage handlers.
     */
    static int[] qualities = new int[]{600, 600, 600, 360, 360, 600, 600, 600};
    static boolean debugMode = false;
    static long elapsedSec = 0L;
    static byte blinkTick = 0;
    static long inputDelay = 0L;
    static int hitCount = 0;
    static int gameQuality4 = 0;
    static int isGood2 = 0;
    static int gameQuality3 = 0;
    static int bonusScore = 0;
    static int size = 0;
    static int speed = 86;
    static int turnSpeed = 44;
    static int soundTimer = 55;
    static int panStep = 15;
    static int range = 8;
    static int archerRange = 2;
    static int spacing = 8;
    static int maxRange = 256;
    static int shakeFrames = 0;
    static int score = 0;
    static int bestScore = 0;
    static int alertCountdown = 37;
    static int lastScore = 0;
    static boolean deleteText = false;
    static boolean deletedVillains = false;
    static int messageId = 0;
    static int baseY = 80;
    static int alarmLevel = 0;
    static final int[] flashColors = {-16777216, -2171170, -4802890, -7697782, -10461088, -12829636, -1};
    static int centerX = 64;
    /**
     * Reads alertCountdown, so it must stay declared below alertCountdown; with alertCountdown at
     * 37 this gives 80, and each extra pixel of panel height moves the target up one pixel.
     */
    static int centerY = 80 - (MILE.GameState.alertCountdown - 37);
    /**
     * Read at row activeFeatures << 1, so only even rows are used by renderFrame. The values are
     * shifted left by 8 there.
     */
    static byte[][] buttonOffsets = {{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
            {16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
    static int dyingFlag = 0;
    static byte[][] cueOffsets;
    static byte[][] cueSizes;
    static byte inputLatch = 0;

    /**
     * These checks run in order with no early return, so when several hold in one call the last
     * startState wins. With countdown 0 and both furniture inactive, the mode ends at 10, not 11.
     */
    static final void updateRaceState(int countdown, int bonusFlag, int outcome) {
        if (mode == 0) {
            startState(1);
        } else {
            if (countdown == 0 && mode == 1) {
                lastScore = 0;
                startState(2);
                if (bonusFlag == 0) {
                    gameQuality3 = 5000;
                } else {
                    gameQuality3 = 0;
                }
            } else if (mode == 2) {
                if (!deleteText && (furniture[0].active == 0 || furniture[1].active == 0)) {
                    lastScore = 62;
                    deleteText = true;
                    // beginEvent copies lastScore into messageId, so lastScore must be assigned
                    // before the call. deleteText makes this event fire only once.
                    beginEvent();
                }

                if (furniture[0].active == 0 && furniture[1].active == 0) {
                    lastScore = 64;
                    startState(11);
                }

                if (countdown == 0) {
                    if (outcome == 2) {
                        lastScore = 60;
                    } else if (outcome == 1) {
                        lastScore = 63;
                    }

                    startState(10);
                    gameQuality4 = 5000;
                    if (furniture[0].active == 1 && furniture[1].active == 1) {
                        isGood2 = 5000;
                    } else {
                        isGood2 = 0;
                    }
                }
            }

        }
    }

    static final void handleBattle(int countdown, int outcome, int timeLeft) {
        int towerIndex = 0;
        int count = 0;
        int offset = 0;
        if (mode == 0) {
            startState(1);
        } else {
            if (countdown == 0 && mode == 1) {
                startState(2);
            } else if (mode == 2) {
                if (!deleteText && outcome == 2) {
                    lastScore = 72;
                    deleteText = true;
                    beginEvent();

                    int tower;
                    for(tower = 0; tower < heroCount; ++tower) {
                        // Leaves towerIndex at the highest-numbered active tower, or 0 if none is
                        // active.
                        if (towers[tower].active == 1) {
                            towerIndex = tower;
                        }
                    }

                    // Items bound to a destroyed tower move to the last standing one.
                    for(tower = 0; tower < heroCount; ++tower) {
                        for(int item = 0; item < itemCount; ++item) {
                            if (items[item].active == 1 && towers[tower].active == 0 && items[item].targetIndex == tower) {
                                items[item].targetIndex = towerIndex;
                                items[item].range = archerRange;
                            }
                        }
                    }
                }

                if (!deletedVillains && outcome == 1) {
                    lastScore = 73;
                    deletedVillains = true;
                    beginEvent();
                    for(int tower = 0; tower < heroCount; ++tower) {
                        if (towers[tower].active == 1) {
                            towerIndex = tower;
                        }
                    }

                    for(int tower = 0; tower < heroCount; ++tower) {
                        for(int item = 0; item < itemCount; ++item) {
                            if (items[item].active == 1 && towers[tower].active == 0 && items[item].targetIndex == tower) {
                                items[item].targetIndex = towerIndex;
                                items[item].range = archerRange;
                            }
                        }
                    }
                }

                if (outcome == 0) {
                    lastScore = 71;
                    startState(11);
                }

                if (timeLeft == 0) {
                    lastScore = 69;
                    startState(10);
                    gameQuality4 = 5000;
                    if (outcome == 3) {
                        gameQuality3 = 5000;
                    } else {
                        gameQuality3 = 0;
                    }

                    if (timeLeft == 0) {
                        isGood2 = 5000;
                    } else {
                        isGood2 = 0;
                    }
                }
            }

        }
    }

    static final void handleOvertake(int lap, int remaining, int place, int hits, int penalties) {
        if (mode == 0) {
            startState(1);
        } else if (mode == 1) {
            if (!deleteText && dyingFlag == 1) {
                lastScore = 78;
                deleteText = true;
                beginEvent();
            }

            // When hits is 0, the 79 message is replaced by 80.
            if (remaining == 0 && penalties == 0) {
                lastScore = 79;
                gameQuality4 = 5000;
                if (elapsedSec < qualities[activeFeatures]) {
                    isGood2 = 5000;
                }

                if (hits == 0) {
                    gameQuality3 = 5000;
                    lastScore = 80;
                } else {
                    gameQuality3 = 0;
                }

                startState(10);
            }
        }

    }

    static final void handleCrash(int lap, int place, int result) {
        if (mode == 0) {
            startState(1);
        } else if (mode == 1) {
            if (result == 0) {
                lastScore = 96;
                startState(11);
            }

            if (elapsedSec > qualities[activeFeatures]) {
                lastScore = 93;
                // Sets the reward fields for the timed-out case: gameQuality3 needs at least 15
                // hits, and the message changes from 93 to 94 when result is 2.
                if (hitCount >= 15) {
                    gameQuality3 = 5000;
                } else {
                    gameQuality3 = 0;
                }

                gameQuality4 = 5000;
                if (result == 2) {
                    isGood2 = 5000;
                    lastScore = 94;
                } else {
                    isGood2 = 0;
                }

                startState(10);
            }
        }

    }

    static final void handleFinish(int lap, int rank) {
        if (mode == 0) {
            startState(1);
        } else if (mode == 1 && getSpeedPercent() < 10 && isLeaderFinished() == 0) {
            lastScore = 103;
            if (rank == 2) {
                lastScore = 104;
                gameQuality3 = 5000;
            } else {
                gameQuality3 = 0;
            }

            gameQuality4 = 5000;
            if (rank >= 1) {
                isGood2 = 5000;
            } else {
                isGood2 = 0;
            }

            startState(10);
        }

    }

    static final void handlePit(int countdown, int remaining, int timeLeft) {
        try {
            if (mode == 0) {
                startState(1);
            } else if (countdown == 0 && mode == 1) {
                startState(2);
            } else if (mode == 2) {
                if (remaining == 0) {
                    lastScore = 116;
                    startState(11);
                }

                if (timeLeft == 0) {
                    lastScore = 114;
                    gameQuality4 = 5000;
                    if (countdown == 0) {
                        isGood2 = 5000;
                    } else {
                        isGood2 = 0;
                    }

                    if (elapsedSec < qualities[activeFeatures]) {
                        gameQuality3 = 5000;
                    } else {
                        gameQuality3 = 0;
                    }

                    startState(10);
                }
            }
        } catch (Exception exception) {
        }

    }

    static final void handleCheckpoint(int countdown, int rank, int place, int result, int penalties) {
        if (mode == 0) {
            startState(1);
        } else {
            if (mode == 1) {
                if (elapsedSec > qualities[activeFeatures]) {
                    lastScore = 125;
                    startState(11);
                }

                // Runs after the time check, so countdown 0 overrides a switch to state 11 made in
                // the same call.
                if (countdown == 0) {
                    startState(2);
                    return;
                }
            } else if (mode == 2 && allRivalsDone() == 0) {
                if (result == 2) {
                    lastScore = 121;
                }

                if (result == 1) {
                    lastScore = 122;
                }

                if (result == 0) {
                    lastScore = 123;
                }

                if (rank == 2) {
                    gameQuality3 = 5000;
                } else {
                    gameQuality3 = 0;
                }

                gameQuality4 = 5000;
                if (penalties == 0) {
                    isGood2 = 5000;
                } else {
                    isGood2 = 0;
                }

                startState(10);
            }

        }
    }

    /**
     * Starts from the full count and subtracts inactive entries, so the result is between 0 and
     * furnitureCount. The other count methods follow the same rule.
     */
    static final int countActivePlayers() {
        int total = 0;
        int count = furnitureCount;

        for(int index = 0; index < furnitureCount; ++index) {
            if (furniture[index].active == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countActiveRivals() {
        int total = 0;
        int count = armyCount;

        for(int index = 0; index < armyCount; ++index) {
            if (army[index].active == 0) {
                --count;
            }
        }

        return count;
    }

    /**
     * Returns 0 as soon as any entry of kind 20 is inactive. Returns 1 otherwise, including when
     * there is no kind-20 entry at all.
     */
    static final int allRivalsDone() {
        int total = 0;
        int count = 0;

        for(int index = 0; index < armyCount; ++index) {
            if (army[index].kind == 20 && army[index].active == 0) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Remaining health of the last kind-20 entry as a whole percent: damage 30 of maxDamage 120
     * gives 100 - 25 = 75. Returns 100 when there is no such entry or it has no damage.
     */
    static final int getSpeedPercent() {
        int total = 0;
        int percent = 100;

        for(int index = 0; index < armyCount; ++index) {
            if (army[index].kind == 20) {
                if (army[index].damage == 0) {
                    percent = 100;
                } else {
                    percent = 100 - army[index].damage * 100 / army[index].maxDamage;
                }
            }
        }

        return percent;
    }

    /**
     * Only the first active kind-20 entry is checked. Returns 0 when none is active.
     */
    static final int isLeaderFinished() {
        int total = 0;

        for(int index = 0; index < armyCount; ++index) {
            if (army[index].active == 1 && army[index].kind == 20) {
                return army[index].finished == 1 ? 1 : 0;
            }
        }

        return 0;
    }

    static final int countActivePylons() {
        int total = 0;
        int count = archerCount;

        for(int index = 0; index < archerCount; ++index) {
            if (enemies[index].active == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countActiveFlags() {
        int total = 0;
        int count = heroCount;

        for(int index = 0; index < heroCount; ++index) {
            if (towers[index].active == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countActiveBarriers() {
        int total = 0;
        int count = itemCount;

        for(int index = 0; index < itemCount; ++index) {
            if (items[index].active == 0) {
                --count;
            }
        }

        return count;
    }

    static final int countActiveMarkers() {
        int total = 0;
        int count = ballCount;

        for(int index = 0; index < ballCount; ++index) {
            if (all[index].active == 0) {
                --count;
            }
        }

        return count;
    }

    /**
     * Changes mode and takes its message from computeLabel. beginEvent keeps the mode and shows
     * lastScore instead. Both reset phase, input, selection, frame count and both timestamps.
     */
    static final void startState(int newMode) {
        mode = newMode;
        phase = 1;
        inputLatch = 0;
        selection = 0;
        messageId = computeLabel();
        elapsedFrames = 0;
        inputDelay = System.currentTimeMillis();
        elapsedSec = pauseTimer();
    }

    static final void beginEvent() {
        phase = 1;
        inputLatch = 0;
        messageId = lastScore;
        selection = 0;
        elapsedFrames = 0;
        inputDelay = System.currentTimeMillis();
        elapsedSec = pauseTimer();
    }

    /**
     * Trail and fade frames advance once per call and are clamped to trailLength. The hero passes
     * 99 as its id, while army and items both pass their own array index.
     */
    static final void updateAnimations() {
        int index;
        if (hero.trailFrame < hero.trailLength) {
            addObject(99, hero.x, hero.y, hero.z, hero.angle, hero.trailFrame, hero.trailStyle);
            ++hero.trailFrame;
        } else {
            hero.trailFrame = hero.trailLength;
        }

        for(index = 0; index < armyCount; ++index) {
            if (army[index].trailFrame < army[index].trailLength) {
                addObject(index, army[index].x, army[index].y, army[index].z, army[index].angle, army[index].trailFrame, army[index].trailStyle);
                ++army[index].trailFrame;
            } else {
                army[index].trailFrame = army[index].trailLength;
            }
        }

        for(index = 0; index < itemCount; ++index) {
            if (items[index].trailFrame < items[index].trailLength) {
                addObject(index, items[index].x, items[index].y, items[index].z, items[index].angle, items[index].trailFrame, items[index].trailStyle);
                ++items[index].trailFrame;
            } else {
                items[index].trailFrame = items[index].trailLength;
            }

            if (items[index].fadeFrame < items[index].trailLength) {
                ++items[index].fadeFrame;
            } else {
                items[index].fadeFrame = items[index].trailLength;
            }
        }

        for(index = 0; index < ballCount; ++index) {
            if (all[index].fadeFrame < all[index].trailLength) {
                ++all[index].fadeFrame;
            } else {
                all[index].fadeFrame = all[index].trailLength;
            }
        }

    }

    static final void renderFrame() {
        drawBoard();
        if (phase == 0) {
            drawSortedSprites();
        }

        drawGameScreen();
        drawHintSprite();
        // The threshold 1048576 is 1024 squared, and the cue is drawn while the result is above
        // it. With offsets {16, 24} the reference point is 8192 + 4096 = 12288 and 6144 + 6144 =
        // 12288.
        if (squaredDistance(hero.x >> 14, hero.z >> 14, 8192 + (buttonOffsets[activeFeatures << 1][0] << 8), 6144 + (buttonOffsets[activeFeatures << 1][1] << 8)) > 1048576) {
            drawCue();
        }

        // Three nested outlines, each inset one pixel, frame the whole 128x160 screen.
        if (hero.flashTimer > 0) {
            Util.drawRect(0, 0, 128, 160, -65536);
            Util.drawRect(1, 1, 126, 158, -32768);
            Util.drawRect(2, 2, 124, 156, -256);
        }

    }

    /**
     * Fills a 128x110 panel from row 31 and wraps the text centred on column 64.
     */
    static final void renderMessage(int messageIndex) {
        int left = 0;
        int top = 0;
        Util.fillRect(0, 31, 128, 110, -532574);
        drawWrappedText(messageIndex, 64, 34, 1, 0);
        Util.drawLayer(currentFont, 64, 120);

    }

    /**
     * Opens in steps of 4 up to a cap of 31 (0, 4, ... 28, then 32 clamped to 31) and closes in
     * steps of 4 until the value is no longer positive. The two blocks are separate ifs, so the
     * frame that clears bad does not also start reopening.
     */
    static final void updateFade() {
        // The message is drawn only at exactly 31, so it appears only once fully open.
        if (gameQuality == 31) {
            renderMessage(messageId);
        }

        if (!bad) {
            gameQuality += 4;
            if (gameQuality > 31) {
                gameQuality = 31;
            }
        }

        if (bad) {
            if (gameQuality > 0) {
                gameQuality -= 4;
            } else {
                bad = false;
                phase = 0;
                if (mode >= 10) {
                    screenState = 3;
                }
            }
        }

        // The sprite slides from x = -21 when closed to x = 10 when fully open.
        Util.drawRegion(carSprite, gameQuality - 21, 10, 21, 21, 0, 40, 0);
    }

    /**
     * Edges are inclusive on all four sides. Returns 1 or 0 rather than a boolean.
     */
    static final int isInside(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom ? 1 : 0;
    }

    static final void drawMinimap() {
        int cursor = 0;
        // With alertCountdown at 37 the panel top is 131, the map centre row is 144, and the
        // visible box runs from row 131 to 157.
        int panelTop = 160 - alertCountdown + 8;
        int screenX = 0;
        int screenY = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        int mapY = panelTop + 13;
        int width = 0;
        int viewTop = 160 - alertCountdown + 8;
        int height = 0;
        int step = 0;
        int itemColor = -16776961;
        int enemyColor = -65536;
        int allyColor = -16711936;
        int offset = 0;
        int heading = 0;
        int limit = 0;
        // Fixed-point world positions reduced to map pixels.
        int heroX = hero.x >> 14 >> 8;
        int heroZ = hero.z >> 14 >> 8;

        for(int tower = 0; tower < heroCount; ++tower) {
            if (towers[tower].active == 1) {
                // Positions are relative to the hero at column 64. The z term is reversed, so a
                // larger z is drawn higher. Dots outside columns 42 to 86 are skipped.
                screenX = 64 - (heroX - (towers[tower].x >> 14 >> 8));
                screenY = mapY + (heroZ - (towers[tower].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    if (towers[tower].flashTimer > 0) {
                        // Flashing entries are drawn only on even frames, so they blink.
                        if (frameCount % 2 == 0) {
                            Util.drawRect(screenX, screenY, 2, 2, -32768);
                        }
                    } else {
                        Util.drawRect(screenX, screenY, 2, 2, -1);
                    }
                }
            }
        }

        for(int item = 0; item < itemCount; ++item) {
            if (items[item].active == 1) {
                screenX = 64 - (heroX - (items[item].x >> 14 >> 8));
                screenY = mapY + (heroZ - (items[item].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    Util.drawRect(screenX, screenY, 2, 2, itemColor);
                }
            }
        }

        for(int ball = 0; ball < ballCount; ++ball) {
            if (all[ball].active == 1) {
                screenX = 64 - (heroX - (all[ball].x >> 14 >> 8));
                screenY = mapY + (heroZ - (all[ball].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    Util.drawRect(screenX, screenY, 2, 2, itemColor);
                }
            }
        }

        for(int soldier = 0; soldier < armyCount; ++soldier) {
            if (army[soldier].active == 1) {
                screenX = 64 - (heroX - (army[soldier].x >> 14 >> 8));
                screenY = mapY + (heroZ - (army[soldier].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    Util.drawRect(screenX, screenY, 2, 2, enemyColor);
                }
            }
        }

        for(int piece = 0; piece < furnitureCount; ++piece) {
            if (furniture[piece].active == 1) {
                screenX = 64 - (heroX - (furniture[piece].x >> 14 >> 8));
                screenY = mapY + (heroZ - (furniture[piece].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    if (furniture[piece].flashTimer > 0) {
                        if (frameCount % 2 == 0) {
                            Util.drawRect(screenX, screenY, 2, 2, -32768);
                        }
                    } else {
                        Util.drawRect(screenX, screenY, 2, 2, allyColor);
                    }
                }
            }
        }

        for(int enemy = 0; enemy < archerCount; ++enemy) {
            if (enemies[enemy].active == 1) {
                screenX = 64 - (heroX - (enemies[enemy].x >> 14 >> 8));
                screenY = mapY + (heroZ - (enemies[enemy].z >> 14 >> 8));
                if (isInside(screenX, screenY, 42, viewTop, 86, viewTop + 26) == 1) {
                    Util.drawRect(screenX, screenY, 2, 2, enemyColor);
                }
            }
        }

        screenX = 64;
        screenY = mapY;
        // sineTable is read in pairs, x at heading << 1 and y at the next index. The line is
        // divided by 10 for length, and y is subtracted so that positive points up.
        heading = hero.angle / 14;
        Util.drawLine(64, mapY, 64 + sineTable[heading << 1] / 10, mapY - sineTable[(heading << 1) + 1] / 10, -2236963);
        if (frameCount % 2 == 0) {
            Util.drawRect(63, mapY - 1, 3, 3, -256);
        }

    }

    static final void drawShakeTarget() {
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
        // Red while shakeFrames is positive. The counter drops after drawing and never goes below
        // 0.
        if (shakeFrames > 0) {
            color = -65536;
        }

        // Draws a 2x2 dot, a 10x10 box and 30-pixel cross lines around the centre.
        Util.drawRect(dotX, dotY, 2, 2, color);
        Util.drawRect(boxX, boxY, 10, 10, color);
        Util.drawLine(lineLeft, y, lineRight, y, color);
        Util.drawLine(x, lineTop, x, lineBottom, color);
        --shakeFrames;
        if (shakeFrames < 0) {
            shakeFrames = 0;
        }

    }

    /**
     * Each flash timer drops by one per call and never goes below 0.
     */
    static final void decrementTimers() {
        int index;
        if (hero.flashTimer > 0) {
            --hero.flashTimer;
        }

        for(index = 0; index < archerCount; ++index) {
            if (enemies[index].flashTimer > 0) {
                --enemies[index].flashTimer;
            }
        }

        for(index = 0; index < armyCount; ++index) {
            if (army[index].flashTimer > 0) {
                --army[index].flashTimer;
            }
        }

        for(index = 0; index < furnitureCount; ++index) {
            if (furniture[index].flashTimer > 0) {
                --furniture[index].flashTimer;
            }
        }

        for(index = 0; index < heroCount; ++index) {
            if (towers[index].flashTimer > 0) {
                --towers[index].flashTimer;
            }
        }

        for(index = 0; index < itemCount; ++index) {
            if (items[index].flashTimer > 0) {
                --items[index].flashTimer;
            }
        }

        for(index = 0; index < ballCount; ++index) {
            if (all[index].flashTimer > 0) {
                --all[index].flashTimer;
            }
        }

    }

    static final void drawHintSprite() {
        int offsetX = 0;
        int offsetY = 0;
        int width = 0;
        int height = 0;
        int srcX = 0;
        int srcY = 0;
        int transform = 0;
        if (animationMode > 0) {
            int left = 64 - (arrowSprite.width >> 1);
            Util.drawRegion(arrowSprite, left, 22, arrowSprite.width, arrowSprite.height, 0, 0, 0);
        }

    }

    static final void drawCue() {
        int offsetX = 0;
        int offsetY = 0;
        int spanX = 0;
        int spanY = 0;
        int sourceX = 0;
        int sourceY = 0;
        int mirror = 0;
        // A cueIndex of -1 draws nothing. cueSizes rows are {srcX, srcY, width, height}, and
        // cueOffsets rows hold x and a y offset from the panel top.
        if (cueIndex != -1) {
            byte width = cueSizes[cueIndex][2];
            byte height = cueSizes[cueIndex][3];
            byte srcX = cueSizes[cueIndex][0];
            byte srcY = cueSizes[cueIndex][1];
            byte drawX = cueOffsets[cueIndex][0];
            int drawY = 160 - alertCountdown + cueOffsets[cueIndex][1];
            int transform = 0;
            // Indices 0 and 1 use transform 1, indices 2 and 5 use transform 2, index 7 uses
            // transform 3, and all others use 0.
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

            Util.drawRegion(carSprite, drawX, drawY, width, height, srcX, srcY, transform);
        }

    }

    /**
     * The same 65-pixel strip is drawn again at x = 65 with transform 1. All three parts are
     * anchored to the panel top, 160 - alertCountdown.
     */
    static final void drawHud() {
        Util.drawRegion(arrowImage, 0, 160 - alertCountdown, 65, alertCountdown, 0, 0, 0);
        Util.drawRegion(bannerImage2, 107, 160 - alertCountdown, 21, 23, 0, 0, 0);
        Util.drawRegion(arrowImage, 65, 160 - alertCountdown, 65, alertCountdown, 0, 0, 1);
    }

    /**
     * The pointer length cycles from 0 to 9 with frameCount. The middle line is always one pixel
     * longer than the outer two.
     */
    static final void drawPointer(int x, int y) {
        int length = 0;
        length = frameCount % 10;
        Util.drawLine(x - 1, y - 10, x - 1, y - 10 + length, -16776961);
        Util.drawLine(x, y - 10, x, y - 10 + length + 1, -16776961);
        Util.drawLine(x + 1, y - 10, x + 1, y - 10 + length, -16776961);
    }

    static final void drawGameScreen() {
        int x = 0;
        int y = 0;
        int slot = 0;
        int icon = 0;
        if (alarmLevel > 0) {
            --alarmLevel;
            // Decrements before indexing, so alarmLevel must stay within 0 to 7: a value of 7
            // shows flashColors[6] first and ends on flashColors[0].
            Util.fillRect(0, 0, 128, 160, flashColors[alarmLevel]);
        }

        int iconTop = 160 - alertCountdown + 4;
        if (phase != 1 && blinkTick % 2 == 1) {
            Util.drawRegion(carSprite, 98, iconTop - 10, 20, 20, 0, 20, 0);
        }

        drawHud();
        drawShakeTarget();
        if (phase == 0) {
            drawMinimap();
        }

        x = 5;
        y = 160 - alertCountdown + 27;
        icon = 101;
        slot = 99;
        drawHealthBar(hero.damage, hero.maxDamage, x, y, icon, slot);
        int barX = 0;
        // Bars start at 51 and move left for more towers. Two towers sit at 36 and 66, three at
        // 19, 49 and 79, because each bar advances 30.
        barX = 51;
        byte barY = 2;
        if (heroCount == 2) {
            barX -= 13;
        }

        if (heroCount == 3) {
            barX -= 26;
        }

        if (heroCount == 2) {
            barX -= 2;
        }

        if (heroCount == 3) {
            barX -= 6;
        }

        if (phase == 0) {
            for(int index = 0; index < armyCount; ++index) {
                if (army[index].kind == 20 && army[index].active == 1) {
                    x = 51;
                    y = barY;
                    icon = 100;
                    slot = index;
                    drawHealthBar(army[index].damage, army[index].maxDamage, x, y, icon, slot);
                }
            }
        }

        if (phase == 0) {
            // When activeFeatures is 6, no tower bars are drawn.
            if (activeFeatures != 6) {
                for(int index = 0; index < heroCount; ++index) {
                    if (towers[index].active != 1) {
                        continue;
                    }

                    x = barX;
                    y = barY;
                    icon = 87;
                    slot = index;
                    drawHealthBar(towers[index].damage, towers[index].maxDamage, x, y, icon, slot);
                    barX += 4;
                    barX += 26;
                }
            }

            // With two furniture pieces, their bars sit at the left and right edges, x = 2 and x =
            // 100.
            if (furnitureCount == 2) {
                if (furniture[0].active == 1) {
                    x = 2;
                    y = barY;
                    icon = 81;
                    slot = 0;
                    drawHealthBar(furniture[0].damage, furniture[0].maxDamage, x, y, icon, slot);
                }

                if (furniture[1].active == 1) {
                    x = 100;
                    y = barY;
                    icon = 81;
                    slot = 1;
                    drawHealthBar(furniture[1].damage, furniture[1].maxDamage, x, y, icon, slot);
                }
            }

            if (furnitureCount == 1 && furniture[0].active == 1) {
                x = 2;
                y = barY;
                icon = 81;
                slot = 0;
                drawHealthBar(furniture[0].damage, furniture[0].maxDamage, x, y, icon, slot);
            }
        }

        if (debugMode) {
            startTimer();
        }
    }
}
