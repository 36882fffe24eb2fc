/*
 * Holds the shared static game state and runs one frame of enemy, crate and drone behaviour
 * against it. updateEnemies is the per-frame entry point. For each live enemy it picks a target,
 * then lets steerAtEdges, updateEnemyAI or moveEnemy steer it, then checks contact with the
 * player, and finally pushes overlapping enemies apart through updateEnemyPairs. Actor positions
 * are fixed-point with 14 fractional bits, so >> 14 gives whole units and 16384 is one unit;
 * angles wrap at 512. quantize stands apart: it maps a value to a bucket index using threshold
 * columns of the Level tables.
 */
package MILE;

final class GameWorld {

    static boolean stateFlag;
    static boolean optionFlag;
    static int frameCount = 0;
    /**
     * Fixed at 137 slots; as with any Java object array, entries start null until something fills
     * them.
     */
    static StringBuffer[] textLines = new StringBuffer[137];
    static byte[] data;
    static byte mode;
    static Sprite backgroundSprite;
    static Sprite titleSprite;
    static Sprite fontSprite;
    static Sprite hudSprite;
    static Sprite playerSprite;
    static Sprite enemySprite;
    static Sprite ballSprite;
    static Sprite crateSprite;
    static Sprite effectSprite;
    /**
     * Five boxes; both contact handlers show the one at index 1.
     */
    static DialogBox[] dialogBoxes = new DialogBox[5];
    static int level;
    /**
     * Five default name strings, fixed when the class loads.
     */
    static final String[] defaultNames = {("BEAGLE"), ("RAWLINGS"), ("BRIGGS"), ("TODDMAN"), ("DEWITT")};
    /**
     * Field extent in whole units: steerAtEdges measures the right margin back from centerX and
     * the bottom margin back from centerY.
     */
    static int centerX;
    static int centerY;
    /**
     * Loop bound for enemies in updateEnemies and updateEnemyPairs; ball2Count bounds balls2 in
     * updateDronePairs, so those arrays need at least 8 and 9 entries.
     */
    static int enemyCount = 8;
    static int ball2Count = 9;
    /**
     * Reference point for every contact, steering-cutoff and z-alignment test; targetType 0 means
     * chasing this actor.
     */
    static Actor player;
    static Actor[] enemies;
    static Actor[] balls;
    static Actor[] bulletList;
    static Actor[] balls2;
    static Actor[] enemies2;
    static int difficulty;
    static int bonusPoints;
    static int barCount;
    static int fieldLeft = 17;
    /**
     * Enemy speed while steerAtEdges reports an edge; steerAtEdges restores slowSpeed once the
     * enemy is clear of all margins.
     */
    static int fastSpeed = 15;
    static int slowSpeed = 8;
    /**
     * Speed given to a drone while it is still farther than scrollRange from its target.
     */
    static int baseSize = 2;
    /**
     * Heading for each of the eight indices returned by directionToTarget, 64 angle units apart on
     * the 512-unit circle; index 6 is angle 0.
     */
    static int[] angleTable = {384, 320, 256, 192, 128, 64, 0, 448};
    static int jumpHeight;
    /**
     * Base radius in whole units for most distance tests. It is halved (128) for contact veering
     * and moveEnemy's steering cutoff, quartered (64) for the second veer, and doubled (512) for
     * starting an attack. It is multiplied by eight (2048) for the wait timer and used as is (256)
     * for separation and drone arrival.
     */
    static int scrollRange = 256;
    static int waitMin = 8;
    static int waitMax = 20;
    static int animId;
    static int animNext;
    static int layoutRound = 1;
    /**
     * Set to 7 by both contact handlers, at the same moment jumpHeight is set to 4.
     */
    static int cooldown;
    /**
     * Entries 3 and 4 are the lower and upper clamps for enemy z in updateEnemyAI; startAttack
     * also compares entry 3 with an enemy's whole-unit z.
     */
    static int[] boundaryTable = {6586368, 6094848, 5603328, 6258688, 6914048, 8388608};
    /**
     * While this is 1, enemies in phase 1 or 2 turn by an extra 10 and drop four z units per AI
     * tick; updateEnemies resets it to 0.
     */
    static byte enraged;

    /**
     * Advances every enemy by one frame. Target selection comes first, so the steering helpers see
     * this frame's choice. Edge avoidance then takes priority over the attack AI, and the attack
     * AI takes priority over plain chasing. Contact is tested after movement, so it uses the new
     * position.
     */
    static final void updateEnemies() {

        for (int enemy = 0; enemy < enemyCount; enemy++) {
            if (enemies[enemy].alive == 1) {
                // && binds tighter than ||, so level 7 only counts on difficulty 2, while levels
                // 1, 4 and 5 count on any difficulty.
                if (level == 1 || level == 4 || level == 5 || level == 7 && difficulty == 2) {
                    if (balls[0].alive == 0) {
                        enemies[enemy].targetIndex = 1;
                    }
                    // Both checks run in turn, so when both balls are dead the second write wins
                    // and targetIndex ends as 0.
                    if (balls[1].alive == 0) {
                        enemies[enemy].targetIndex = 0;
                    }
                }
                // On these levels enemies chase a ball while at least one is alive, and fall back
                // to the player (type 0) once both are gone.
                if (level == 4 || level == 5 || level == 7 && difficulty == 2) {
                    if (balls[0].alive == 1 || balls[1].alive == 1) {
                        enemies[enemy].targetType = 1;
                    } else {
                        enemies[enemy].targetType = 0;
                    }
                }
                handleTimed(enemy, 0);
                // A true result means the enemy is inside an edge margin and was already turned
                // away; it then only gets fastSpeed, skipping the AI and chasing this frame.
                if (!steerAtEdges(enemy)) {
                    // A false result means no attack is running, so the enemy levels its z with
                    // the player and steers toward its target instead.
                    if (!updateEnemyAI(enemy)) {
                        alignToPlayerRow(enemy);
                        moveEnemy(enemy);
                    }
                } else {
                    enemies[enemy].speed = fastSpeed;
                }
                handleEnemyContact(enemy);
            }
            // Checked for every slot, dead or alive: an enemy whose timer stands at 20 with burst
            // 0 ends the enraged state for everyone.
            if (enemies[enemy].timer == 20 && enraged == 1 && enemies[enemy].burst == 0) {
                enraged = 0;
            }
        }
        // Separation runs once, after every enemy has moved, so each pair is compared at its final
        // position for the frame.
        updateEnemyPairs();
    }

    /**
     * Touch test against the player. The arguments are raw fixed-point values. squaredDistance on
     * whole units must be under 100, which is under 10 units apart if it returns the true squared
     * distance. The whole-unit z must also be equal, so an enemy at another height never touches.
     */
    static final boolean isInRange(int x, int y, int z) {
        if (squaredDistance(player.x >> 14, player.y >> 14, x >> 14, y >> 14) < 100) {
            if (player.z >> 14 == z >> 14) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Makes a nearby enemy veer off and resolves a touch with the player. Killing depends on the
     * enemy's timer, but the score calls and the cooldown and jumpHeight updates happen on every
     * touch.
     */
    static final void handleEnemyContact(int index) {
        // Within 128 units (128 * 128 = 16384 squared) the enemy turns left by 4 and steps once.
        // If it is then still within 64 units, it repeats this, so enemies right beside the player
        // swerve twice as hard.
        if (squaredDistance(player.x >> 14, player.y >> 14, enemies[index].x >> 14, enemies[index].y >> 14) < (scrollRange >> 1) * (scrollRange >> 1)) {
            enemies[index].turnLeft(4);
            enemies[index].move();
            if (squaredDistance(player.x >> 14, player.y >> 14, enemies[index].x >> 14, enemies[index].y >> 14) < (scrollRange >> 2) * (scrollRange >> 2)) {
                enemies[index].turnLeft(4);
                enemies[index].move();
            }

        }
        if (isInRange(enemies[index].x, enemies[index].y, enemies[index].z)) {
            // Only an enemy whose timer is 0 dies. It then adds to bonusPoints and barCount,
            // clears marks with 31, and drops item kind 40 at its stored drop point.
            if (enemies[index].timer == 0) {
                enemies[index].alive = 0;
                bonusPoints++;
                barCount++;
                clearMarks(index, 31);
                addItem(enemies[index].dropX, enemies[index].dropY, enemies[index].dropZ, 40, index);
                Draw.show(dialogBoxes[1], 1);

            }
            // These run even when the enemy survives because its timer is nonzero, so a touching
            // enemy gives three addPoints(1) calls on every frame it stays in range.
            player.addPoints(1);
            player.addPoints(1);
            player.addPoints(1);
            cooldown = 7;
            jumpHeight = 4;
        }
    }

    /**
     * Collects a bulletList entry the player touches. The entry is always removed, drops item kind
     * 41 and makes six addPoints(1) calls against the enemy's three. It sets the same cooldown and
     * jumpHeight as enemy contact. The alive flag is not tested here, so the caller decides which
     * entries are checked.
     */
    static final void handleCrateContact(int index) {
        if (isInRange(bulletList[index].x, bulletList[index].y, bulletList[index].z)) {
            bulletList[index].alive = 0;
            bonusPoints++;
            addItem(bulletList[index].dropX, bulletList[index].dropY, bulletList[index].dropZ, 41, index);
            Draw.show(dialogBoxes[1], 1);
            player.addPoints(1);
            player.addPoints(1);
            player.addPoints(1);
            player.addPoints(1);
            player.addPoints(1);
            player.addPoints(1);
            cooldown = 7;
            jumpHeight = 4;
        }
    }

    /**
     * Steers an enabled enemy toward its target direction and runs its wait timer; the position
     * itself changes elsewhere. It returns whether the enemy was enabled.
     */
    static final boolean moveEnemy(int index) {
        if (enemies[index].enabled) {
            int targetX = 0;
            int targetY = 0;
            int dir = directionToTarget(enemies[index].x, enemies[index].y, enemies[index].targetType, enemies[index].targetIndex);
            // The enemy turns toward the target direction only while it is farther than 128 units
            // from the player. Closer in, the veering in handleEnemyContact controls the heading,
            // and state keeps whatever value steerEnemy last set.
            if (squaredDistance(player.x >> 14, player.y >> 14, enemies[index].x >> 14, enemies[index].y >> 14) > (scrollRange >> 1) * (scrollRange >> 1)) {
                steerEnemy(angleTable[dir], enemies[index]);
            }
            // Type 0 is the player, type 1 a balls entry and type 2 an enemies2 entry. Any other
            // type leaves the target at (0, 0).
            if (enemies[index].targetType == 0) {
                targetX = player.x >> 14;
                targetY = player.y >> 14;
            }
            if (enemies[index].targetType == 1) {
                targetX = balls[enemies[index].targetIndex].x >> 14;
                targetY = balls[enemies[index].targetIndex].y >> 14;
            }
            if (enemies[index].targetType == 2) {
                targetX = enemies2[enemies[index].targetIndex].x >> 14;
                targetY = enemies2[enemies[index].targetIndex].y >> 14;
            }
            // State 0 is what steerEnemy stores once the heading is within 8 of the wanted angle,
            // so the wait timer only runs for an enemy already facing its goal.
            if (enemies[index].state == 0) {
                // Inside scrollRange << 3 (2048 units) the wait timer counts down. At 0 it clears
                // aimed and draws a new wait from randomOffset(waitMin, waitMax),
                // which is 8 and 20 by default.
                if (squaredDistance(targetX, targetY, enemies[index].x >> 14, enemies[index].y >> 14) < (scrollRange << 3) * (scrollRange << 3)) {
                    if (enemies[index].waitTimer == 0) {
                        enemies[index].aimed = 0;
                        enemies[index].waitTimer = randomOffset(waitMin, waitMax);
                    } else {
                        enemies[index].waitTimer--;
                        if (enemies[index].waitTimer < 0) {
                            enemies[index].waitTimer = 0;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Moves a balls2 drone toward its enemies2 target. Within 256 units it stops (speed 0) and
     * returns true. Otherwise it turns toward the target direction at speed baseSize and returns
     * false.
     */
    static final boolean updateDrone(int index) {
        if (squaredDistance(enemies2[balls2[index].targetIndex].x >> 14, enemies2[balls2[index].targetIndex].y >> 14, balls2[index].x >> 14, balls2[index].y >> 14) < scrollRange * scrollRange) {
            balls2[index].speed = 0;
            return true;
        }
        // The arrival test always reads enemies2[targetIndex], whereas directionToTarget also
        // receives targetType, so the heading can follow another kind of target than the one the
        // stop test uses.
        int dir = directionToTarget(balls2[index].x, balls2[index].y, balls2[index].targetType, balls2[index].targetIndex);
        steerEnemy(angleTable[dir], balls2[index]);
        balls2[index].speed = baseSize;
        return false;
    }

    // Angles run from 0 to 511; the resulting state is 0 when already facing the
    // wanted angle, 1 when turning right and 2 when turning left.
    static final void steerEnemy(int angle, Actor enemy) {
        // Example: wanted angle 0 gives low 504 and high 8, so a heading of 506 counts as facing.
        // A heading of 20 is outside the window and, lying between 0 and 256, turns right by 2.
        int turn = 2;
        int target = angle;
        int opposite = angle + 256 & 511;
        int low = angle - 8 & 511;
        int high = angle + 8 & 511;
        // Near 0 the window wraps: for angle 3, low is 507 and high 11, so headings 507 to 511 or
        // 0 to 11 count as facing.
        if (angle < 8) {
            if (enemy.angle >= low && enemy.angle > 0 || enemy.angle <= high) {
                turn = 0;
            }
        } else if (enemy.angle >= low && enemy.angle <= high) {
            turn = 0;
        }
        if (turn > 0) {
            // For targets above 255 the opposite angle wraps below the target. For target 384 the
            // opposite is 128, so headings from 384 to 511 or 0 to 128 turn right and 129 to 383
            // turn left.
            if (target > 255) {
                if (enemy.angle >= target && enemy.angle > 0 || enemy.angle <= opposite) {
                    turn = 1;
                }
            } else if (enemy.angle >= target && enemy.angle <= opposite) {
                turn = 1;
            }
            if (turn == 1) {
                enemy.turnRight(2);
            } else {
                enemy.turnLeft(2);
            }
        } else {
            // Facing the goal resets phase and phaseTimer, which also ends any phased turning
            // updateEnemyAI would apply.
            enemy.phase = 0;
            enemy.phaseTimer = 0;
        }
        enemy.state = turn;
    }

    /**
     * Each unordered pair of live enemies is tested once, because only enemy < other passes; with
     * 8 enemies that is at most 28 tests per frame.
     */
    static final void updateEnemyPairs() {
        for (int enemy = 0; enemy < enemyCount; enemy++) {
            if (enemies[enemy].alive == 1) {
                for (int other = 0; other < enemyCount; other++) {
                    if (enemies[other].alive == 1 && enemy < other) {
                        separateSprites(enemies[enemy], enemies[other], scrollRange, 2);
                    }
                }
            }
        }
    }

    /**
     * The same pairwise pass as updateEnemyPairs, applied to the balls2 drones up to ball2Count.
     */
    static final void updateDronePairs() {
        for (int enemy = 0; enemy < ball2Count; enemy++) {
            if (balls2[enemy].alive == 1) {
                for (int other = 0; other < ball2Count; other++) {
                    if (balls2[other].alive == 1 && enemy < other) {
                        separateSprites(balls2[enemy], balls2[other], scrollRange, 2);
                    }
                }
            }
        }
    }

    /**
     * Nudges only the first actor, taking one move at half speed with its angle turned by push. It
     * then restores angle and speed, so the nudge shifts only the position. It returns 1 when the
     * two are closer than dist whole units, and 0 with nothing moved otherwise.
     */
    static final int separateSprites(Actor first, Actor second, int dist, int push) {
        if (squaredDistance(second.x >> 14, second.y >> 14, first.x >> 14, first.y >> 14) >= dist * dist) {
            return 0;
        }
        int savedAngle = first.angle;
        int savedSpeed = first.speed;
        first.speed >>= 1;
        first.angle += push;
        first.move();
        first.angle = savedAngle;
        first.speed = savedSpeed;
        return 1;
    }

    /**
     * Only the first edge that matches is handled in a call. Margins are 8192 units from the left
     * and right and 6144 from the top and bottom. Returning true makes updateEnemies set speed to
     * fastSpeed (15) instead of chasing; otherwise speed is reset to slowSpeed (8) here.
     */
    static final boolean steerAtEdges(int index) {
        // Right margin. Headings 448 to 511 or 0 to 127 turn right, headings 128 to 320 turn left,
        // and 321 to 447 get no turn, though true is still returned.
        if (enemies[index].x >> 14 > centerX - 8192) {
            if (enemies[index].angle < 128 || enemies[index].angle > 384) {
                if (enemies[index].angle >= 448 || enemies[index].angle < 128) {
                    enemies[index].turnRight(4);
                }
            } else if (enemies[index].angle <= 320) {
                enemies[index].turnLeft(4);
            }
            return true;
        }
        // Left margin. Headings 384 to 511 or 0 to 64 turn left and 192 to 383 turn right; 65 to
        // 191 get no turn.
        if (enemies[index].x >> 14 < 8192) {
            if (enemies[index].angle >= 384 && enemies[index].angle <= 512 || enemies[index].angle >= 0 && enemies[index].angle <= 128) {
                if (enemies[index].angle >= 384 || enemies[index].angle <= 64) {
                    enemies[index].turnLeft(4);
                }
            } else if ((enemies[index].angle < 384 || enemies[index].angle > 128) && enemies[index].angle >= 192) {
                enemies[index].turnRight(4);
            }
            return true;
        }
        // Top margin. Headings 257 to 448 turn left and 64 to 256 turn right; 0 to 63 and 449 to
        // 511 get no turn.
        if (enemies[index].y >> 14 < 6144) {
            if (enemies[index].angle < 0 || enemies[index].angle > 256) {
                if (enemies[index].angle > 256 && enemies[index].angle < 512 && enemies[index].angle <= 448) {
                    enemies[index].turnLeft(4);
                }
            } else if (enemies[index].angle >= 64) {
                enemies[index].turnRight(4);
            }
            return true;
        }
        // Bottom margin. Headings 320 to 511 turn right and 0 to 192 turn left; 193 to 319 get no
        // turn.
        if (enemies[index].y >> 14 > centerY - 6144) {
            if (enemies[index].angle < 0 || enemies[index].angle > 256) {
                if (enemies[index].angle > 256 && enemies[index].angle < 512 && enemies[index].angle >= 320) {
                    enemies[index].turnRight(4);
                }
            } else if (enemies[index].angle <= 192) {
                enemies[index].turnLeft(4);
            }
            return true;
        }
        // Reached only when no margin matched, so leaving an edge drops the fastSpeed that
        // updateEnemies gave back to slowSpeed.
        enemies[index].speed = slowSpeed;
        return false;
    }

    /**
     * Arms an attack lasting limit AI ticks. Kind 1 turns left by 4 and kind 2 right by 4, and
     * both pick a z goal five whole units (81920) above or below the current z. Kind 0 instead
     * sets phase 0, so the attack only levels z with the player.
     */
    static final void startAttack(int limit, int kind, int index) {
        enemies[index].tickLimit = limit;
        enemies[index].tick = 0;
        if (kind == 1) {
            enemies[index].turnLeft(4);
            if (frameCount % 2 == 0) {
                // The sign of the z goal alternates on frame parity. On even frames an enemy whose
                // whole-unit z equals boundaryTable[3] aims up and any other aims down; odd frames
                // reverse this.
                if (enemies[index].z >> 14 == boundaryTable[3]) {
                    enemies[index].targetZ = enemies[index].z + 81920;
                } else {
                    enemies[index].targetZ = enemies[index].z - 81920;
                }
            } else if (enemies[index].z >> 14 == boundaryTable[3]) {
                enemies[index].targetZ = enemies[index].z - 81920;
            } else {
                enemies[index].targetZ = enemies[index].z + 81920;
            }
        } else {
            if (kind == 2) {
                enemies[index].turnRight(4);
                if (frameCount % 2 == 0) {
                    if (enemies[index].z >> 14 == boundaryTable[3]) {
                        enemies[index].targetZ = enemies[index].z + 81920;
                    } else {
                        enemies[index].targetZ = enemies[index].z - 81920;
                    }
                } else if (enemies[index].z >> 14 == boundaryTable[3]) {
                    enemies[index].targetZ = enemies[index].z - 81920;
                } else {
                    enemies[index].targetZ = enemies[index].z + 81920;
                }
            }
            if (kind == 0) {
                enemies[index].phase = 0;
                enemies[index].tickLimit = limit;
            }
        }
    }

    /**
     * Steps z one whole unit (16384) toward the player's z each call and leaves it unchanged when
     * they are equal.
     */
    static final void alignToPlayerRow(int index) {
        if (enemies[index].z > player.z) {
            enemies[index].z -= 16384;
        } else {
            if (enemies[index].z < player.z) {
                enemies[index].z += 16384;
            }
        }
    }

    /**
     * Runs an enemy's attack and returns true while one is starting or in progress. A false result
     * hands the enemy to plain chasing in updateEnemies.
     */
    static final boolean updateEnemyAI(int index) {
        boolean acted = false;
        // A new attack needs the previous one finished (tick at tickLimit), the player within 512
        // units, ready set to 1 and stunned 0. It lasts 8 to 16 ticks and picks kind 0 to 2
        // through randomOffset.
        if (enemies[index].tick >= enemies[index].tickLimit && squaredDistance(player.x >> 14, player.y >> 14, enemies[index].x >> 14, enemies[index].y >> 14) < (scrollRange << 1) * (scrollRange << 1) && enemies[index].ready == 1 && enemies[index].stunned == 0) {
            startAttack(randomOffset(8, 16), randomOffset(0, 2), index);
            acted = true;
        }
        // startAttack resets tick to 0, so a freshly armed attack also runs its first tick in this
        // same call.
        if (enemies[index].tick < enemies[index].tickLimit) {
            acted = true;
            enemies[index].tick++;
            // Phase 0 only levels z with the player, and only on levels below 4; from level 4 up a
            // phase-0 attack just counts ticks.
            if (enemies[index].phase == 0) {
                enemies[index].phase = 0;
                enemies[index].phaseTimer = 0;
                if (level < 4) {
                    alignToPlayerRow(index);
                }
            } else {
                if (enemies[index].phase == 1) {
                    enemies[index].turnLeft(2);
                }
                if (enemies[index].phase == 2) {
                    enemies[index].turnRight(2);
                }
                // z moves one unit per tick toward targetZ, clamped to boundaryTable[3] below and
                // boundaryTable[4] above. A five-unit goal from startAttack is therefore reached
                // after five ticks unless a clamp stops it first.
                if (enemies[index].targetZ < enemies[index].z) {
                    enemies[index].z -= 16384;
                    if (enemies[index].z < boundaryTable[3]) {
                        enemies[index].z = boundaryTable[3];
                    }
                }
                if (enemies[index].z < enemies[index].targetZ) {
                    enemies[index].z += 16384;
                    if (enemies[index].z > boundaryTable[4]) {
                        enemies[index].z = boundaryTable[4];
                    }
                }
                // Enraged enemies add a sharper turn of 10 and sink four units per tick. Only the
                // lower clamp is applied, so they can be pinned at boundaryTable[3].
                if (enraged == 1) {
                    if (enemies[index].phase == 1) {
                        enemies[index].turnLeft(10);
                    }
                    if (enemies[index].phase == 2) {
                        enemies[index].turnRight(10);
                    }
                    enemies[index].z -= 65536;
                    if (enemies[index].z < boundaryTable[3]) {
                        enemies[index].z = boundaryTable[3];
                    }
                }
            }
        }
        return acted;
    }

    // Maps a value to the index of the first threshold row of the table chosen by kind that it exceeds.
    static final byte quantize(byte kind, int value) {
        // Rows are tested from 0 upward and the first threshold the value exceeds wins. A row
        // whose threshold is not below the one before it can never be chosen. Kinds not listed
        // return 0.
        int result = 0;
        // Kinds 80 and 81 share pqTable column 3 over rows 0 to 13. Below those, a value of 2 or
        // more gives 14 and anything smaller gives 15.
        if (kind == 80 || kind == 81) {
            if (value > Level.pqTable[0][3]) {
                result = 0;
            } else if (value > Level.pqTable[1][3]) {
                result = 1;
            } else if (value > Level.pqTable[2][3]) {
                result = 2;
            } else if (value > Level.pqTable[3][3]) {
                result = 3;
            } else if (value > Level.pqTable[4][3]) {
                result = 4;
            } else if (value > Level.pqTable[5][3]) {
                result = 5;
            } else if (value > Level.pqTable[6][3]) {
                result = 6;
            } else if (value > Level.pqTable[7][3]) {
                result = 7;
            } else if (value > Level.pqTable[8][3]) {
                result = 8;
            } else if (value > Level.pqTable[9][3]) {
                result = 9;
            } else if (value > Level.pqTable[10][3]) {
                result = 10;
            } else if (value > Level.pqTable[11][3]) {
                result = 11;
            } else if (value > Level.pqTable[12][3]) {
                result = 12;
            } else if (value > Level.pqTable[13][3]) {
                result = 13;
            } else if (value >= 2) {
                result = 14;
            } else {
                result = 15;
            }
        } else if (kind == 82) {
            if (value > Level.rTable[0][3]) {
                result = 0;
            } else if (value > Level.rTable[1][3]) {
                result = 1;
            } else if (value > Level.rTable[2][3]) {
                result = 2;
            } else if (value > Level.rTable[3][3]) {
                result = 3;
            } else if (value > Level.rTable[4][3]) {
                result = 4;
            } else if (value > Level.rTable[5][3]) {
                result = 5;
            } else if (value > Level.rTable[6][3]) {
                result = 6;
            } else if (value > Level.rTable[7][3]) {
                result = 7;
            } else if (value > Level.rTable[8][3]) {
                result = 8;
            } else if (value > Level.rTable[9][3]) {
                result = 9;
            } else if (value > Level.rTable[10][3]) {
                result = 10;
            } else if (value > Level.rTable[11][3]) {
                result = 11;
            } else if (value > Level.rTable[12][3]) {
                result = 12;
            } else if (value > Level.rTable[13][3]) {
                result = 13;
            } else if (value > Level.rTable[14][3]) {
                result = 14;
            } else {
                result = 15;
            }
        } else if (kind == 87) {
            // Kind 87 reads column 2 of wTable and stops after row 13, so its largest result is 14
            // rather than 15.
            if (value > Level.wTable[0][2]) {
                result = 0;
            } else if (value > Level.wTable[1][2]) {
                result = 1;
            } else if (value > Level.wTable[2][2]) {
                result = 2;
            } else if (value > Level.wTable[3][2]) {
                result = 3;
            } else if (value > Level.wTable[4][2]) {
                result = 4;
            } else if (value > Level.wTable[5][2]) {
                result = 5;
            } else if (value > Level.wTable[6][2]) {
                result = 6;
            } else if (value > Level.wTable[7][2]) {
                result = 7;
            } else if (value > Level.wTable[8][2]) {
                result = 8;
            } else if (value > Level.wTable[9][2]) {
                result = 9;
            } else if (value > Level.wTable[10][2]) {
                result = 10;
            } else if (value > Level.wTable[11][2]) {
                result = 11;
            } else if (value > Level.wTable[12][2]) {
                result = 12;
            } else if (value > Level.wTable[13][2]) {
                result = 13;
            } else {
                result = 14;
            }
        } else if (kind == 89) {
            if (value > Level.yTable[0][2]) {
                result = 0;
            } else if (value > Level.yTable[1][2]) {
                result = 1;
            } else if (value > Level.yTable[2][2]) {
                result = 2;
            } else if (value > Level.yTable[3][2]) {
                result = 3;
            } else if (value > Level.yTable[4][2]) {
                result = 4;
            } else if (value > Level.yTable[5][2]) {
                result = 5;
            } else if (value > Level.yTable[6][2]) {
                result = 6;
            } else if (value > Level.yTable[7][2]) {
                result = 7;
            } else if (value > Level.yTable[8][2]) {
                result = 8;
            } else if (value > Level.yTable[9][2]) {
                result = 9;
            } else if (value > Level.yTable[10][2]) {
                result = 10;
            } else if (value > Level.yTable[11][2]) {
                result = 11;
            } else if (value > Level.yTable[12][2]) {
                result = 12;
            } else if (value > Level.yTable[13][2]) {
                result = 13;
            } else if (value > Level.yTable[14][2]) {
                result = 14;
            } else {
                result = 15;
            }
        } else if (kind == 88) {
            if (value > Level.xTable[0][3]) {
                result = 0;
            } else if (value > Level.xTable[1][3]) {
                result = 1;
            } else if (value > Level.xTable[2][3]) {
                result = 2;
            } else if (value > Level.xTable[3][3]) {
                result = 3;
            } else if (value > Level.xTable[4][3]) {
                result = 4;
            } else if (value > Level.xTable[5][3]) {
                result = 5;
            } else if (value > Level.xTable[6][3]) {
                result = 6;
            } else if (value > Level.xTable[7][3]) {
                result = 7;
            } else if (value > Level.xTable[8][3]) {
                result = 8;
            } else if (value > Level.xTable[9][3]) {
                result = 9;
            } else if (value > Level.xTable[10][3]) {
                result = 10;
            } else if (value > Level.xTable[11][3]) {
                result = 11;
            } else if (value > Level.xTable[12][3]) {
                result = 12;
            } else if (value > Level.xTable[13][3]) {
                result = 13;
            } else if (value > Level.xTable[14][3]) {
                result = 14;
            } else {
                result = 15;
            }
        } else {
            // Kind 90 uses zTable column 3 with 15 rows. Any kind matching no branch keeps result
            // 0.
            if (kind == 90) {
                if (value > Level.zTable[0][3]) {
                    result = 0;
                } else if (value > Level.zTable[1][3]) {
                    result = 1;
                } else if (value > Level.zTable[2][3]) {
                    result = 2;
                } else if (value > Level.zTable[3][3]) {
                    result = 3;
                } else if (value > Level.zTable[4][3]) {
                    result = 4;
                } else if (value > Level.zTable[5][3]) {
                    result = 5;
                } else if (value > Level.zTable[6][3]) {
                    result = 6;
                } else if (value > Level.zTable[7][3]) {
                    result = 7;
                } else if (value > Level.zTable[8][3]) {
                    result = 8;
                } else if (value > Level.zTable[9][3]) {
                    result = 9;
                } else if (value > Level.zTable[10][3]) {
                    result = 10;
                } else if (value > Level.zTable[11][3]) {
                    result = 11;
                } else if (value > Level.zTable[12][3]) {
                    result = 12;
                } else if (value > Level.zTable[13][3]) {
                    result = 13;
                } else if (value > Level.zTable[14][3]) {
                    result = 14;
                } else {
                    result = 15;
                }
            }
            // Kind 92 reuses the pqTable thresholds but merges rows into seven coarse buckets: row
            // 0 gives 0, rows 1 to 2 give 1, rows 3 to 4 give 2 and rows 5 to 6 give 3. Rows 7 to
            // 9 give 4, rows 10 to 12 give 5, and everything from row 13 down gives 6.
            if (kind == 92) {
                if (value > Level.pqTable[0][3]) {
                    result = 0;
                } else if (value > Level.pqTable[1][3]) {
                    result = 1;
                } else if (value > Level.pqTable[2][3]) {
                    result = 1;
                } else if (value > Level.pqTable[3][3]) {
                    result = 2;
                } else if (value > Level.pqTable[4][3]) {
                    result = 2;
                } else if (value > Level.pqTable[5][3]) {
                    result = 3;
                } else if (value > Level.pqTable[6][3]) {
                    result = 3;
                } else if (value > Level.pqTable[7][3]) {
                    result = 4;
                } else if (value > Level.pqTable[8][3]) {
                    result = 4;
                } else if (value > Level.pqTable[9][3]) {
                    result = 4;
                } else if (value > Level.pqTable[10][3]) {
                    result = 5;
                } else if (value > Level.pqTable[11][3]) {
                    result = 5;
                } else if (value > Level.pqTable[12][3]) {
                    result = 5;
                } else if (value > Level.pqTable[13][3]) {
                    result = 6;
                } else if (value >= 2) {
                    result = 6;
                } else {
                    result = 6;
                }
            }
        }
        return ((byte) result);
    }

}
