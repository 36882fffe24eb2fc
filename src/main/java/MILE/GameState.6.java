package MILE;

/**
 * All state is static, so the class holds exactly one game's state at a time.
 */
final class GameState {

    static String message = "";
    static boolean soldierMoveFlag;
    static byte riderMoveFlag = 0;
    static byte displayMode = 0;

    // --- images ---
    static Sprite menuRenderer;
    static Sprite hudImage;
    static Sprite backgroundImage;
    static Sprite backgroundImage2;
    static Sprite fontImage;
    static Sprite iconImage;
    static Sprite panelImage;
    static Sprite titleImage;
    static Sprite tileImage;
    static Sprite skyImage;
    static Sprite arrowImage2;
    static Sprite carSprite;

    static int key2 = 0;
    static final String[] brandNames = {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};

    // --- entity counts ---
    static int baseCount = 2;
    static int ballCount = 8;
    static int archerCount = 8;
    static int barrierCount = 9;
    static int activeCount = 9;
    static int flagCount = 9;
    static int objectCount = 0;

    // --- entity instances (player + enemies) ---
    static Engine player;
    static Engine[] balls;          // soldier entities
    static Engine[] bases;          // rider entities
    static Engine[] archers;        // archer entities
    static Engine[] activeEntities; // active-mode objects
    static Engine[] balloonEntities; // balloon entities
    static Engine[] dartTargets;    // wall target entities

    // --- position tables ---
    static int[][] objectPositions;

    // lowest screen row a marker is drawn at
    static int groundY = GameState.cameraX + 32;
    static int effectCount = 16;
    static int blockCount = 256;
    static int[][] effects;
    static int[][] bulletSlots;

    // --- frame index limits per entity type ---
    static int headerHeight = 17;
    static int catapultRow = 26;
    static int buttonWidth = 86;
    static int balloonRange = 86;
    static int activeRow = 44;
    /**
     * tickUnit doubles this before squaring it against a squared distance.
     */
    static int detectRange = 256;
    static int startIndex = 0;
    static int stepSize = 1;

    // --- HUD / layout ---
    static int screenWidth = 240;

    // --- colors ---
    static int colorDark = -11179695;
    static int colorMid = -13218248;
    static int cannonColor = -11707586;
    static int colorB = -12430022;
    static int colorBorder = -12030897;
    /**
     * Entries 3 and 4 also serve as the soldier angle floor and ceiling in tickUnit.
     */
    static int[] colors = {6586368, 6094848, 5603328, 6258688, 6914048, 8388608};

    // --- state ---
    static int dyingFlag = 0;
    static byte flagState = 0;
    static int bestScore2 = 0;

    // --- frame tables ---
    static int[][] ammoFrames;
    static short[][] playerFrames;
    static byte[][] tileFlags;
    static byte[][] doorTable;
    static byte[][] enemyTable;
    static int[][] colorMap;
    static short[][] bulletFrames;

    /** Per-tick update of one soldier: starts a new patrol when idle near the player, otherwise
     * advances its move counter, turns it and eases its angle within the allowed range. */
    static final boolean tickUnit(int idx) {
        boolean r = false;

        // Positions are shifted down by 14 bits before comparing. With detectRange at 256, the
        // unit must be within 512, a squared distance under 262144.
        if (balls[idx].moveCounter >= balls[idx].moveLimit
                && squaredDistance(player.x >> 14, player.y >> 14, balls[idx].x >> 14, balls[idx].y >> 14) < detectRange * 2 * (detectRange * 2)
                && balls[idx].alive == 1 && balls[idx].hitTimer == 0) {
            setPatrolTarget(randomRange(8, 16), randomRange(0, 2), idx);
            r = true;
        }

        // Not an else. When the call above leaves the counter below the limit, the unit also takes
        // its first step in the same tick.
        if (balls[idx].moveCounter < balls[idx].moveLimit) {
            r = true;
            balls[idx].moveCounter++;
            if (balls[idx].mode == 0) {
                balls[idx].mode = 0;
                balls[idx].lastState = 0;

                // Mode 0 follows the player along x only while key2 is below 4.
                if (GameState.key2 < 4) {
                    moveTowardPlayerX(idx);
                }
            } else {
                if (balls[idx].mode == 1) {
                    balls[idx].turnLeft(2);
                }
                if (balls[idx].mode == 2) {
                    balls[idx].turnRight(2);
                }
                // The angle is held between colors[3] and colors[4]. 16384 is 1 << 14, and the
                // flagState step below of 65536 is four of them, clamped to the same floor.
                if (balls[idx].angle < balls[idx].targetAngle) {
                    balls[idx].angle -= 16384;
                    if (balls[idx].angle < colors[3]) {
                        balls[idx].angle = colors[3];
                    }
                }
                if (balls[idx].angle > balls[idx].targetAngle) {
                    balls[idx].angle += 16384;
                    if (balls[idx].angle > colors[4]) {
                        balls[idx].angle = colors[4];
                    }
                }
                // With flagState 1 the turn is five times stronger than the normal step of 2.
                if (flagState == 1) {
                    if (balls[idx].mode == 1) {
                        balls[idx].turnLeft(10);
                    }
                    if (balls[idx].mode == 2) {
                        balls[idx].turnRight(10);
                    }
                    balls[idx].angle -= 65536;
                    if (balls[idx].angle < colors[3]) {
                        balls[idx].angle = colors[3];
                    }
                }
            }
        }

        // True when a patrol started or a step was taken this tick.
        return r;
    }

    /** Maps a distance value to a frame index using the threshold table of the given entity type. */
    static final byte indexFor(byte var, int dist) {
        int changeState = 0;

        // Each chain returns the first row whose threshold dist exceeds, so the threshold column
        // must fall from row to row. Row 0 is the largest distance and gives index 0. A type not
        // listed here gives 0.
        if (var == 80 || var == 81) {
            // Rows 0 to 13 are tested. Below those, a dist of 2 or more gives 14 and anything
            // smaller gives 15, so row 14 is never read here.
            changeState = dist > playerFrames[0][3] ? 0 : (dist > playerFrames[1][3] ? 1 : (dist > playerFrames[2][3] ? 2 : (dist > playerFrames[3][3] ? 3 : (dist > playerFrames[4][3] ? 4 : (dist > playerFrames[5][3] ? 5 : (dist > playerFrames[6][3] ? 6 : (dist > playerFrames[7][3] ? 7 : (dist > playerFrames[8][3] ? 8 : (dist > playerFrames[9][3] ? 9 : (dist > playerFrames[10][3] ? 10 : (dist > playerFrames[11][3] ? 11 : (dist > playerFrames[12][3] ? 12 : (dist > playerFrames[13][3] ? 13 : (dist >= 2 ? 14 : 15))))))))))))));
        } else if (var == 82) {
            changeState = dist > ammoFrames[0][3] ? 0 : (dist > ammoFrames[1][3] ? 1 : (dist > ammoFrames[2][3] ? 2 : (dist > ammoFrames[3][3] ? 3 : (dist > ammoFrames[4][3] ? 4 : (dist > ammoFrames[5][3] ? 5 : (dist > ammoFrames[6][3] ? 6 : (dist > ammoFrames[7][3] ? 7 : (dist > ammoFrames[8][3] ? 8 : (dist > ammoFrames[9][3] ? 9 : (dist > ammoFrames[10][3] ? 10 : (dist > ammoFrames[11][3] ? 11 : (dist > ammoFrames[12][3] ? 12 : (dist > ammoFrames[13][3] ? 13 : (dist > ammoFrames[14][3] ? 14 : 15))))))))))))));
        } else if (var == 87) {
            // This type has no index 15: anything at or under row 13's threshold gives 14.
            changeState = dist > colorMap[0][2] ? 0 : (dist > colorMap[1][2] ? 1 : (dist > colorMap[2][2] ? 2 : (dist > colorMap[3][2] ? 3 : (dist > colorMap[4][2] ? 4 : (dist > colorMap[5][2] ? 5 : (dist > colorMap[6][2] ? 6 : (dist > colorMap[7][2] ? 7 : (dist > colorMap[8][2] ? 8 : (dist > colorMap[9][2] ? 9 : (dist > colorMap[10][2] ? 10 : (dist > colorMap[11][2] ? 11 : (dist > colorMap[12][2] ? 12 : (dist > colorMap[13][2] ? 13 : 14)))))))))))));
        } else if (var == 89) {
            changeState = dist > tileFlags[0][2] ? 0 : (dist > tileFlags[1][2] ? 1 : (dist > tileFlags[2][2] ? 2 : (dist > tileFlags[3][2] ? 3 : (dist > tileFlags[4][2] ? 4 : (dist > tileFlags[5][2] ? 5 : (dist > tileFlags[6][2] ? 6 : (dist > tileFlags[7][2] ? 7 : (dist > tileFlags[8][2] ? 8 : (dist > tileFlags[9][2] ? 9 : (dist > tileFlags[10][2] ? 10 : (dist > tileFlags[11][2] ? 11 : (dist > tileFlags[12][2] ? 12 : (dist > tileFlags[13][2] ? 13 : (dist > tileFlags[14][2] ? 14 : 15))))))))))))));
        } else if (var == 88) {
            changeState = dist > Board.spriteTable[0][3] ? 0 : (dist > Board.spriteTable[1][3] ? 1 : (dist > Board.spriteTable[2][3] ? 2 : (dist > Board.spriteTable[3][3] ? 3 : (dist > Board.spriteTable[4][3] ? 4 : (dist > Board.spriteTable[5][3] ? 5 : (dist > Board.spriteTable[6][3] ? 6 : (dist > Board.spriteTable[7][3] ? 7 : (dist > Board.spriteTable[8][3] ? 8 : (dist > Board.spriteTable[9][3] ? 9 : (dist > Board.spriteTable[10][3] ? 10 : (dist > Board.spriteTable[11][3] ? 11 : (dist > Board.spriteTable[12][3] ? 12 : (dist > Board.spriteTable[13][3] ? 13 : (dist > Board.spriteTable[14][3] ? 14 : 15))))))))))))));
        } else if (var == 90) {
            changeState = dist > enemyTable[0][3] ? 0 : (dist > enemyTable[1][3] ? 1 : (dist > enemyTable[2][3] ? 2 : (dist > enemyTable[3][3] ? 3 : (dist > enemyTable[4][3] ? 4 : (dist > enemyTable[5][3] ? 5 : (dist > enemyTable[6][3] ? 6 : (dist > enemyTable[7][3] ? 7 : (dist > enemyTable[8][3] ? 8 : (dist > enemyTable[9][3] ? 9 : (dist > enemyTable[10][3] ? 10 : (dist > enemyTable[11][3] ? 11 : (dist > enemyTable[12][3] ? 12 : (dist > enemyTable[13][3] ? 13 : (dist > enemyTable[14][3] ? 14 : 15))))))))))))));
        } else if (var == 92) {
            // Same thresholds as soldiers and riders, merged into seven steps from 0 to 6. For
            // example, a dist over row 4's threshold but not over row 3's gives 2.
            changeState = dist > playerFrames[0][3] ? 0 : (dist > playerFrames[1][3] ? 1 : (dist > playerFrames[2][3] ? 1 : (dist > playerFrames[3][3] ? 2 : (dist > playerFrames[4][3] ? 2 : (dist > playerFrames[5][3] ? 3 : (dist > playerFrames[6][3] ? 3 : (dist > playerFrames[7][3] ? 4 : (dist > playerFrames[8][3] ? 4 : (dist > playerFrames[9][3] ? 4 : (dist > playerFrames[10][3] ? 5 : (dist > playerFrames[11][3] ? 5 : (dist > playerFrames[12][3] ? 5 : (dist > playerFrames[13][3] ? 6 : (dist >= 2 ? 6 : 6))))))))))))));
        }

        return (byte) changeState;
    }

    /** Classifies every entity, collects all drawables with their depth score, sorts them by
     * descending score and paints them in that order. */
    static final void drawSortedSprites() {
        int i = 0;
        int j = 0;
        byte b0 = 0;
        int m = 0;
        bestScore2 = 0;

        for (i = 0; i < ballCount; i++) {
            classifyEntity(balls[i], headerHeight, (byte) 80);
        }

        for (i = 0; i < baseCount; i++) {
            classifyEntity(bases[i], headerHeight, (byte) 81);
        }

        for (i = 0; i < archerCount; i++) {
            classifyEntity(archers[i], catapultRow, (byte) 82);
        }

        for (i = 0; i < flagCount; i++) {
            classifyEntity(dartTargets[i], buttonWidth, (byte) 87);
        }

        for (i = 0; i < barrierCount; i++) {
            classifyEntity(balloonEntities[i], balloonRange, (byte) 89);
        }

        for (i = 0; i < activeCount; i++) {
            classifyEntity(activeEntities[i], activeRow, (byte) 88);
        }

        updateSprites();
        updateShots(1);
        updateDrones();

        // The array is sized by bestScore2, which is zeroed above and read only after the classify
        // and update calls. The collection loops below must find no more non-negative ids than
        // that count, or their writes run past the end.
        int[][] loc2 = new int[bestScore2][2];
        int p = 0;
        for (i = 0; i < ballCount; i++) {
            // A negative id marks an entry that is not drawn this frame. The same rule holds for
            // the id columns of the tables below.
            if (balls[i].id >= 0) {
                loc2[p][0] = balls[i].id;
                loc2[p][1] = balls[i].score;
                p++;
            }
        }
        for (i = 0; i < baseCount; i++) {
            if (bases[i].id >= 0) {
                loc2[p][0] = bases[i].id;
                loc2[p][1] = bases[i].score;
                p++;
            }
        }
        for (i = 0; i < archerCount; i++) {
            if (archers[i].id >= 0) {
                loc2[p][0] = archers[i].id;
                loc2[p][1] = archers[i].score;
                p++;
            }
        }
        for (i = 0; i < flagCount; i++) {
            if (dartTargets[i].id >= 0) {
                loc2[p][0] = dartTargets[i].id;
                loc2[p][1] = dartTargets[i].score;
                p++;
            }
        }

        for (i = 0; i < barrierCount; i++) {
            if (balloonEntities[i].id >= 0) {
                loc2[p][0] = balloonEntities[i].id;
                loc2[p][1] = balloonEntities[i].score;
                p++;
            }
        }

        for (i = 0; i < activeCount; i++) {
            if (activeEntities[i].id >= 0) {
                loc2[p][0] = activeEntities[i].id;
                loc2[p][1] = activeEntities[i].score;
                p++;
            }
        }

        // In effects and bulletSlots, column 11 holds the draw id and column 8 the score. In
        // objectPositions they are columns 9 and 6.
        for (i = 0; i < effectCount; i++) {
            if (effects[i][11] >= 0) {
                loc2[p][0] = effects[i][11];
                loc2[p][1] = effects[i][8];
                p++;
            }
        }

        for (i = 0; i < objectCount; i++) {
            if (objectPositions[i][9] >= 0) {
                loc2[p][0] = objectPositions[i][9];
                loc2[p][1] = objectPositions[i][6];
                p++;
            }
        }

        for (i = 0; i < blockCount; i++) {
            if (bulletSlots[i][11] >= 0) {
                loc2[p][0] = bulletSlots[i][11];
                loc2[p][1] = bulletSlots[i][8];
                p++;
            }
        }

        m = 0;
        i = 0;

        // Bubble sort by score, highest first, so high scores are painted first and lower scores
        // end up on top. The strict comparison keeps equal scores in collection order.
        for (i = 0; i < bestScore2 - 1; i++) {
            for (j = 0; j < bestScore2 - 1 - i; j++) {
                if ((loc2[j + 1][1]) > loc2[j][1]) {
                    // swap entries at j and j+1
                    int tmpId = loc2[j][0];
                    int tmpScore = loc2[j][1];
                    loc2[j][0] = loc2[j + 1][0];
                    loc2[j][1] = loc2[j + 1][1];
                    loc2[j + 1][0] = tmpId;
                    loc2[j + 1][1] = tmpScore;
                }
            }
        }

        // Each id is offered to every drawer, and each drawer scans its own pool and draws only
        // the first match. An id must therefore be unique across all pools, or one id paints
        // several things.
        for (i = 0; i < bestScore2; i++) {
            {
                drawSoldier(loc2[i][0]);
                drawRider(loc2[i][0]);
                drawArcher(loc2[i][0]);
                drawWallSegment(loc2[i][0]);
                drawCannon(loc2[i][0]);
                drawTarget(loc2[i][0]);
                drawTowerOf(loc2[i][0]);
                drawTrailOf(loc2[i][0]);
                drawBullet(loc2[i][0]);
            }
        }
    }

    /** Draws the projectile with the given draw id, centered on its position. */
    static final void drawBullet(int id) {
        for (int i = 0; i < blockCount; i++) {
            if (bulletSlots[i][11] == id) {
                // Every screen position in this class gets 64 and 80 added. Bullets are centered
                // by halving the frame width and height from columns 2 and 3.
                Util.drawRegion(arrowImage2, bulletSlots[i][6] + 64 - (bulletFrames[bulletSlots[i][9]][2] >> 1), bulletSlots[i][7] + 80 - (bulletFrames[bulletSlots[i][9]][3] >> 1), bulletFrames[bulletSlots[i][9]][2], bulletFrames[bulletSlots[i][9]][3], bulletFrames[bulletSlots[i][9]][0], bulletFrames[bulletSlots[i][9]][1], 0);
                return;
            }
        }
    }

    /** Draws the object with the given draw id; every third object also gets a second copy beside it. */
    static final void drawTrailOf(int id) {
        for (int i = 0; i < objectCount; i++) {
            if (objectPositions[i][9] == id) {
                drawBlip(i, objectPositions[i][4], objectPositions[i][5], objectPositions[i][7]);
                // Every third object gets a copy to the right with a gap of ((15 - state) << 1) +
                // 3. State 5 gives a gap of 23, and state 15 gives 3.
                if (i % 3 == 0) {
                    drawBlip(i, objectPositions[i][4] + ((15 - objectPositions[i][7]) << 1) + 3, objectPositions[i][5], objectPositions[i][7]);
                }
                if (i % 3 == 7) {
                    drawBlip(i, objectPositions[i][4] + ((15 - objectPositions[i][7]) << 1) + 3, objectPositions[i][5], objectPositions[i][7]);
                    drawBlip(i, objectPositions[i][4] - ((15 - objectPositions[i][7]) << 1) - 3, objectPositions[i][5], objectPositions[i][7]);
                }
                return;
            }
        }
    }

    /** Draws the effect with the given draw id, choosing the drawer by the effect's type. */
    static final void drawTowerOf(int id) {
        for (int i = 0; i < effectCount; i++) {
            if (effects[i][11] == id) {
                // Types 38 and 39, and any other type not listed, draw nothing but still end the
                // search.
                if (effects[i][4] == 31 || effects[i][4] == 30) {
                    drawEffect(effects[i][6], effects[i][7], i, effects[i][9], 84);
                } else if (effects[i][4] == 33 || effects[i][4] == 32 || effects[i][4] == 34) {
                    drawEffect(effects[i][6], effects[i][7], i, effects[i][9], 85);
                } else if (effects[i][4] == 40 || effects[i][4] == 41 || effects[i][4] == 44 || effects[i][4] == 42 || effects[i][4] == 43) {
                    drawGlyph(effects[i][6], effects[i][7], i, effects[i][9]);
                } else if (effects[i][4] == 35 || effects[i][4] == 36) {
                    drawCursor(effects[i][6], effects[i][7], i, effects[i][9]);
                } else if (effects[i][4] == 37) {
                    drawSelector(effects[i][6], effects[i][7], i);
                }
                return;
            }
        }
    }

    /** Draws an archer frame anchored by the frame's own offset. */
    static final void drawTile(int xPos, int yPos, int state) {
        // Archer frames are anchored by the offsets in columns 4 and 5 instead of being centered.
        Util.drawRegion(backgroundImage, xPos + 64 - (ammoFrames[state][4]), yPos + 80 - (ammoFrames[state][5]), ammoFrames[state][2], ammoFrames[state][3], ammoFrames[state][0], ammoFrames[state][1], 0);
    }

    /** Draws the soldier with the given draw id: full sprite when near, a 2x2 dot otherwise. */
    static final void drawSoldier(int id) {
        for (int i = 0; i < ballCount; i++) {

            if (balls[i].id == id) {
                // 6250000 is 2500 squared. Soldiers farther away still get a dot at any distance.
                // Riders and archers vanish beyond 10562500, which is 3250 squared.
                if (balls[i].distSq < 6250000) {
                    drawFrame(balls[i].screenX, balls[i].screenY, i, balls[i].frame, balls[i].hitTimer, balls[i].mode, 1);
                    // Animation frame 20 adds an overlay from carSprite. It is centered
                    // horizontally, and its bottom edge sits at screenY + 80 minus playerFrames
                    // column 5.
                    if (balls[i].animFrame == 20) {
                        Util.drawRegion(carSprite, balls[i].screenX + 64 - (doorTable[balls[i].frame][2] >> 1), balls[i].screenY + 80 - (playerFrames[balls[i].frame][5]) - (doorTable[balls[i].frame][3]), doorTable[balls[i].frame][2], doorTable[balls[i].frame][3], doorTable[balls[i].frame][0], doorTable[balls[i].frame][1], 0);
                    }
                } else {
                    Util.fillRect(balls[i].screenX + 64 - 1, balls[i].screenY + 80 - 1, 2, 2, colorMid);
                }
                return;
            }
        }
    }

    /** Draws an object at a position clamped to the ground row: sprite when near, a small mark
     * at middle distance and a 2x2 dot when far. */
    static final void drawBlip(int index, int x, int y, int state) {
        // y is never less than groundY here. groundY is computed once when the class initializes
        // and does not follow later changes to cameraX.
        y = y < groundY ? groundY : y;

        int drawX = x;
        int drawY = y;

        // Distance uses the stored world position in columns 0 and 2, not the draw position passed
        // in. 1500 squared is 2250000 and 2000 squared is 4000000.
        int dist = squaredDistance(player.x >> 14, player.y >> 14, objectPositions[index][0] >> 14, objectPositions[index][2] >> 14);
        if (dist < 1500 * 1500) {
            Util.drawRegion(backgroundImage2, drawX + 64 - (enemyTable[state][2] >> 1), drawY + 80 - (enemyTable[state][3] >> 1), enemyTable[state][2], enemyTable[state][3], enemyTable[state][0], enemyTable[state][1], 0);
        } else if (dist < 2000 * 2000) {
            Util.fillRect(drawX + 64 - 1, drawY + 80 - 1, 2, 2, colorB);
            // The middle-distance mark is a 2x2 dot with two single pixels stacked over it.
            Util.drawPixel(drawX + 64 - 1, drawY + 80 - 3, colorB);
            Util.drawPixel(drawX + 64 - 1, drawY + 80 - 4, colorB);
        } else {
            Util.fillRect(drawX + 64 - 1, drawY + 80 - 1, 2, 2, colorBorder);
        }
    }

    /** Draws the rider with the given draw id: full sprite when near, a 2x2 dot at middle distance. */
    static final void drawRider(int id) {
        for (int i = 0; i < baseCount; i++) {
            if (bases[i].id == id) {
                if (bases[i].distSq < 6250000) {
                    drawFrame(bases[i].screenX, bases[i].screenY, i, bases[i].frame, bases[i].hitTimer, bases[i].mode, 0);
                    int yy = 0;
                    // Same overlay as soldiers, but drawn whenever the rider is near, and taken
                    // from a source row 9 pixels lower.
                    Util.drawRegion(carSprite, bases[i].screenX + 64 - (doorTable[bases[i].frame][2] >> 1), bases[i].screenY + 80 - (playerFrames[bases[i].frame][5]) - (doorTable[bases[i].frame][3]), doorTable[bases[i].frame][2], doorTable[bases[i].frame][3], doorTable[bases[i].frame][0], doorTable[bases[i].frame][1] + 9, 0);
                    return;
                }
                if (bases[i].distSq < 10562500) {
                    Util.fillRect(bases[i].screenX + 64 - 1, bases[i].screenY + 80 - 1, 2, 2, colorMid);
                }
                return;
            }
        }
    }

    /** Draws the archer with the given draw id: full sprite when near, a 2x2 dot at middle distance. */
    static final void drawArcher(int id) {
        for (int i = 0; i < archerCount; i++) {
            if (archers[i].id == id) {
                if (archers[i].distSq < 6250000) {
                    // Set whenever an archer is drawn in full; nothing in this class clears it.
                    dyingFlag = 1;
                    drawTile(archers[i].screenX, archers[i].screenY, archers[i].frame);
                } else if (archers[i].distSq < 10562500) {
                    Util.fillRect(archers[i].screenX + 64 - 1, archers[i].screenY + 80 - 1, 2, 2, colorDark);
                }
                return;
            }
        }
    }

    /** Draws the wall target with the given draw id when near. */
    static final void drawWallSegment(int id) {
        for (int i = 0; i < flagCount; i++) {
            if (dartTargets[i].id == id) {
                if (dartTargets[i].distSq < 6250000) {
                    drawTargetSprite(dartTargets[i].screenX, dartTargets[i].screenY, dartTargets[i].frame);
                }
                return;
            }
        }
    }

    /** Draws the balloon with the given draw id: full sprite when near, a 2x2 dot clamped to the
     * ground row at middle distance. */
    static final void drawCannon(int id) {
        for (int i = 0; i < barrierCount; i++) {
            if (balloonEntities[i].id == id) {
                if (balloonEntities[i].distSq < 6250000) {
                    drawBalloon(balloonEntities[i].screenX, balloonEntities[i].screenY, i, balloonEntities[i].frame);
                    return;
                }
                if (balloonEntities[i].distSq < 10562500) {
                    int yy = balloonEntities[i].screenY;
                    // As in drawBlip, the dot's y is raised to at least groundY.
                    yy = yy < groundY ? groundY : yy;
                    Util.fillRect(balloonEntities[i].screenX + 64 - 1, yy + 80 - 1, 2, 2, cannonColor);
                }
                return;
            }
        }
    }
}
