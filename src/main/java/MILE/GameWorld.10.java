/*
 * Keeps the game's shared static state and the per-frame rules for shots, particle and block
 * timers, music and the save record. spawnShot fills a free row of the shots table; updateShots
 * then moves each travelling shot through moveShot, which tests it in world space against the
 * player, balls and second enemies, while processInstantShots runs each type 99 shot once through
 * the screen-space hit checks and the ground check. Hits change actor health and call addItem for
 * particles, which updateParticles counts down and clearMarks removes when their owner dies. save
 * and load read and write one fixed sequence of fields, so both must change together.
 */
package MILE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Game state: shots and their hit checks, particle timers, music, and the save data.
// Other members of this class live in its other parts.
final class GameWorld {
    static boolean finished;
    /**
     * Stored by save as a char count followed by the chars and rebuilt by load from the same pair.
     */
    static String savedText = "";
    /**
     * pauseGame acts on 2 (pause menu) and 1 (screen 20); the starting value of -1 matches neither
     * branch.
     */
    static byte menuSelection = (byte) -1;
    static int frameCount = 0;
    static int loopMode = 0;
    static byte mode = (byte) 0;
    static Canvas2 ballSprite;
    static Canvas2 backImage;
    static Canvas2 fontSmall2;
    static Canvas2 brickImage;
    static Canvas2 arrowImage2;
    static Canvas2 gsmImage;
    static Canvas2 icon;
    static Canvas2 bulletImage;
    static Canvas2 barSprite;
    static Canvas2 boardImage;
    static Canvas2 catImage;
    static Canvas2 flagSprite;
    static Icon menuFont;
    static Icon fontSmall;
    static Sound bgMusic = null;
    static Sound[] sounds = new Sound[5];
    static int elapsed = 0;
    static byte lastIndex = 0;
    /**
     * Set by pauseGame to the screen that was showing before it switched to screen 20.
     */
    static byte previousScreenId;
    static byte screenId = (byte) 13;
    static int level = 0;
    static String defaultName = "PLAYER";
    static String defaultPlayerName = "PLAYER";
    static final String[] defaultHighScoreNames = {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
    static int[] defaultHighScores = {60000, 50000, 40000, 30000, 10000};
    /**
     * These start as the very same array objects as the defaults, so any in-place write through
     * them, as load does, also changes the default arrays.
     */
    static String[] highScoreNames = GameWorld.defaultHighScoreNames;
    static int[] highScoreValues = GameWorld.defaultHighScores;
    static int initialized = 0;
    static StringBuffer buffer = new StringBuffer(12);
    static long lastKeyTime = -1L;

    /**
     * Loop bounds for the hit checks over balls, enemies, bulletList, balls2, outfielders and
     * enemies2, in that order.
     */
    static int ballCount = 2;
    static int enemyCount = 8;
    static int bulletCount = 8;
    static int ball2Count = 9;
    static int outfielderCount = 9;
    static int enemy2Count = 9;

    static Actor player;
    static Actor[] enemies;
    static Actor[] balls;
    static Actor[] bulletList;
    static Actor[] outfielders;
    static Actor[] balls2;
    static Actor[] enemies2;
    static int horizon = -32;
    /**
     * Computed once when the class loads, from horizon -32 to 32; a later change to horizon does
     * not update it.
     */
    static int cameraLimit = GameWorld.horizon + 64;
    static int particleCount = 16;
    static int shotCount = 64;
    static int blockCount = 256;
    /**
     * Each shot row holds x, y, z in fixed point shifted by 14 at 0 to 2, remaining lifetime at 3
     * (0 means the slot is free), type at 5, yaw at 6, speed at 7 and pitch at 8.
     */
    static int[][] shots;
    /**
     * Each particle row holds a countdown timer at 3, a kind at 4 and an owner index at 5.
     */
    static int[][] particles;
    static int[][] blocks;

    static int difficulty = 0;
    static long elapsedSeconds = 0L;
    static int totalScore = 0;
    static int score = 0;
    /**
     * spawnShot stores baseShotSpeed plus twice the requested speed, so a speed of 3 gives 8 + 6 =
     * 14.
     */
    static int baseShotSpeed = 8;
    /**
     * Each moveShot call removes one from this, so a travelling shot lasts at most 256 moves.
     */
    static int shotLifetime = 256;
    /**
     * One flag per level, eight in all, with only the first set at the start; save and load move
     * all eight as ints.
     */
    static int[] unlockedLevels = {1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Receives the index of a killed enemy on level 4, level 5, or level 7 at difficulty 2.
     */
    static int attackIndex = -1;
    /**
     * Set to 2 each time a travelling shot hits the player.
     */
    static int cooldown = 0;
    /**
     * checkGroundHit adds its particle only when this is above 5 and then resets it to 0.
     */
    static int animFrame = 0;
    /**
     * Shared by every hit check here, so a spark from any actor list resets the wait for all the
     * lists.
     */
    static int sparkCounter = 0;
    static int bgColor = -12430022;

    static int baseHeight = 135;
    static int catchX = 120;
    /**
     * Computed once at class load; with baseHeight 135 this is 160 - 0 = 160.
     */
    static int catchY = 160 - (GameWorld.baseHeight - 135);
    /**
     * Set to 1 by some hits on enemies of kind 20.
     */
    static byte enraged = (byte) 0;
    /**
     * Makes pauseGame reset the timers only on its first pause.
     */
    static byte initFlag = (byte) 0;
    static int chosenDifficulty = 1;
    static int auxCounter = 0;
    /**
     * loadMusic loads only while this is 0; reloadMusic sets it back to 0.
     */
    static int musicLoaded = 0;

    // Puts a shot into the first free slot; type 99 marks a shot that hits at once instead of travelling.
    static final void spawnShot(int type, int x, int y, int z, int yaw, int speed, int pitch) {
        // Rows are scanned from 0, so the lowest free slot is used; when all 64 are busy the shot
        // is dropped with no signal.
        for (int shot = 0; shot < shotCount; shot++) {
            if (shots[shot][3] == 0) {
                shots[shot][0] = x;
                shots[shot][1] = y;
                shots[shot][2] = z;
                if (type == 99) {
                    // A lifetime of exactly 1 is what checkGroundHit looks for, and updateShots
                    // never moves type 99, so the slot stays put until processInstantShots frees
                    // it.
                    shots[shot][3] = 1;
                } else {
                    shots[shot][3] = shotLifetime;
                }
                // Slot 4 is set to 20 here and is not read by any method shown.
                shots[shot][4] = 20;
                shots[shot][6] = yaw;
                shots[shot][7] = baseShotSpeed + (speed << 1);
                shots[shot][8] = pitch;
                // The type is written last.
                shots[shot][5] = type;
                return;
            }
        }
    }

    /**
     * Counts each block timer down by one per call and stops at 0.
     */
    static final void updateBlocks() {
        int block = 0;
        while (block < blockCount) {
            if (blocks[block][3] > 0) {
                blocks[block][3]--;
            }
            block++;
        }
    }

    /**
     * Counts each particle timer down; when it reaches 0, kinds other than 0, 35 to 37 and 40 to
     * 44 start again at 8, so the marks of kinds 30 to 34 loop until clearMarks sets them to kind
     * 0, while the listed kinds stay at 0.
     */
    static final void updateParticles() {
        int particle = 0;
        for (particle = 0; particle < particleCount; particle++) {
            if (particles[particle][3] > 0) {
                particles[particle][3]--;
            }
            if ((particles[particle][4] != 40) && (particles[particle][4] != 41) && (particles[particle][4] != 42) && (particles[particle][4] != 43) &&
                    (particles[particle][4] != 44) && (particles[particle][4] != 35) && (particles[particle][4] != 36) && (particles[particle][4] != 37) &&
                    (particles[particle][4] != 0) && ((particles[particle][3] == 0))) {
                particles[particle][3] = 8;
            }
        }
    }

    /**
     * Tests one shot against each visible enemy using the screen rectangle from hitTestEnemy, and
     * only enemies whose distanceSq is under 6250000.
     */
    static final void checkEnemyHit(int shotIndex) {
        int enemy = 0;
        int shot = shotIndex;
        // The lifetime is checked once before the loop, so clearing it on a hit does not stop
        // later enemies in the same pass from being tested and hit.
        if (shots[shot][3] > 0) {
            for (enemy = 0; enemy < enemyCount; enemy++) {
                if (enemies[enemy].visible == 1) {
                    if ((enemies[enemy].distanceSq < 6250000) &&
                            (hitTestEnemy(enemies[enemy].screenX,
                                    enemies[enemy].screenY,
                                    enemies[enemy].screenSize,
                                    enemies[enemy].screenHeight))) {
                        // On level 5 a kind 20 enemy takes hit(0) and sets enraged when random()
                        // returns below 10; otherwise it takes hit(1).
                        if (level == 5 && (enemies[enemy]).kind == 20) {
                            if (random() < 10) {
                                enraged = (byte) 1;
                                (enemies[enemy]).hit(0);
                            } else {
                                (enemies[enemy]).hit(1);
                            }
                        } else {
                            (enemies[enemy]).hit(1);
                        }
                        // On any level a kind 20 enemy also takes one more hit(1) and sets enraged
                        // when random() % 10 is 1.
                        if ((enemies[enemy]).kind == 20 && random() % 10 == 1) {
                            enraged = (byte) 1;
                            (enemies[enemy]).hit(1);
                        }
                        // The spark item needs sparkCounter above 3. It is reset to 0 here, so the
                        // next spark waits until sparkCounter is above 3 again.
                        if (sparkCounter > 3) {
                            addItem((enemies[enemy]).x, (enemies[enemy]).y,
                                    (enemies[enemy]).z, 35, enemy);
                            sparkCounter = 0;
                        }
                        // The half mark fires when health equals maxHealth shifted right once,
                        // rounding down: a maxHealth of 7 fires at health 3. It adds a kind 31
                        // mark and applies one more hit.
                        if ((enemies[enemy]).health == (enemies[enemy]).maxHealth >> 1) {
                            addItem((enemies[enemy]).x, (enemies[enemy]).y,
                                    (enemies[enemy]).z, 31, enemy);
                            (enemies[enemy]).hit(1);
                        }
                        // On death the enemy's kind 31 marks are removed before the kind 40
                        // particle is added and the sound plays.
                        if ((enemies[enemy]).alive == 0) {
                            clearMarks(enemy, 31);
                            addItem((enemies[enemy]).x, (enemies[enemy]).y,
                                    (enemies[enemy]).z, 40, enemy);
                            // && binds tighter than ||, so this is level 4, level 5, or level 7
                            // with difficulty 2.
                            if (level == 4 || level == 5
                                    || level == 7 && difficulty == 2) {
                                attackIndex = enemy;
                            }
                            GameCore.playSound(sounds[1], 1);
                        }
                        // Marks the shot as spent; processInstantShots relies on this so that the
                        // ground check is skipped.
                        shots[shot][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * Like checkEnemyHit without the kind 20 rolls and the half-health mark: a hit may add a spark
     * of kind 35, and a death clears kind 31 marks at this index and adds kind 41.
     */
    static final void checkBulletHit(int shotIndex) {
        int bullet = 0;
        int shot = shotIndex;
        if (shots[shot][3] > 0) {
            for (bullet = 0; bullet < bulletCount; bullet++) {
                if (bulletList[bullet].visible == 1) {
                    if ((bulletList[bullet].distanceSq < 6250000) &&
                            (hitTestBullet(bulletList[bullet].screenX, bulletList[bullet].screenY,
                                    bulletList[bullet].screenSize))) {
                        (bulletList[bullet]).hit(1);
                        if (sparkCounter > 3) {
                            addItem((bulletList[bullet]).x, (bulletList[bullet]).y, (bulletList[bullet]).z, 35, bullet);
                            sparkCounter = 0;
                        }
                        if ((bulletList[bullet]).alive == 0) {
                            clearMarks(bullet, 31);
                            addItem((bulletList[bullet]).x, (bulletList[bullet]).y, (bulletList[bullet]).z, 41, bullet);
                            GameCore.playSound(sounds[1], 1);
                        }
                        shots[shot][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * The same screen-space pattern for balls2: spark kind 36, half-health mark kind 33, death
     * particle kind 42.
     */
    static final void checkBall2Hit(int shotIndex) {
        int ball = 0;
        int shot = shotIndex;
        if (shots[shot][3] > 0) {
            for (ball = 0; ball < ball2Count; ball++) {
                if (balls2[ball].visible == 1) {
                    if ((balls2[ball].distanceSq < 6250000) &&
                            (hitTestBall2(balls2[ball].screenX, balls2[ball].screenY,
                                    balls2[ball].screenSize))) {
                        (balls2[ball]).hit(1);
                        if (sparkCounter > 3) {
                            addItem((balls2[ball]).x,
                                    (balls2[ball]).y,
                                    (balls2[ball]).z, 36, ball);
                            sparkCounter = 0;
                        }
                        if ((balls2[ball]).health == (balls2[ball]).maxHealth >> 1) {
                            addItem((balls2[ball]).x, (balls2[ball]).y, (balls2[ball]).z, 33, ball);
                            (balls2[ball]).hit(1);
                        }
                        if ((balls2[ball]).alive == 0) {
                            clearMarks(ball, 33);
                            addItem((balls2[ball]).x,
                                    (balls2[ball]).y,
                                    (balls2[ball]).z, 42, ball);
                            GameCore.playSound(sounds[1], 1);
                        }
                        shots[shot][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * The same screen-space pattern for outfielders: spark kind 36, half-health mark kind 34,
     * death particle kind 43.
     */
    static final void checkOutfielderHit(int shotIndex) {
        int outfielder = 0;
        int shot = shotIndex;
        if (shots[shot][3] > 0) {
            for (outfielder = 0; outfielder < outfielderCount; outfielder++) {
                if (outfielders[outfielder].visible == 1) {
                    if ((outfielders[outfielder].distanceSq < 6250000) &&
                            (hitTestOutfielder(outfielders[outfielder].screenX, outfielders[outfielder].screenY, outfielders[outfielder].screenSize))) {
                        (outfielders[outfielder]).hit(1);
                        if (sparkCounter > 3) {
                            addItem((outfielders[outfielder]).x, (outfielders[outfielder]).y, (outfielders[outfielder]).z, 36, outfielder);
                            sparkCounter = 0;
                        }
                        if ((outfielders[outfielder]).health == (outfielders[outfielder]).maxHealth >> 1) {
                            addItem((outfielders[outfielder]).x, (outfielders[outfielder]).y, (outfielders[outfielder]).z, 34, outfielder);
                            (outfielders[outfielder]).hit(1);
                        }
                        if ((outfielders[outfielder]).alive == 0) {
                            clearMarks(outfielder, 34);
                            addItem((outfielders[outfielder]).x, (outfielders[outfielder]).y, (outfielders[outfielder]).z, 43, outfielder);
                            GameCore.playSound(sounds[1], 1);
                        }
                        shots[shot][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * The same screen-space pattern for enemies2: spark kind 36, half-health mark kind 32, death
     * particle kind 44.
     */
    static final void checkEnemy2Hit(int shotIndex) {
        int enemy = 0;
        int shot = shotIndex;
        if (shots[shot][3] > 0) {
            for (enemy = 0; enemy < enemy2Count; enemy++) {
                if (enemies2[enemy].visible == 1) {
                    if ((enemies2[enemy].distanceSq < 6250000) &&
                            (hitTestEnemy2(enemies2[enemy].screenX, enemies2[enemy].screenY,
                                    enemies2[enemy].screenSize))) {
                        (enemies2[enemy]).hit(1);
                        if (sparkCounter > 3) {
                            addItem((enemies2[enemy]).x,
                                    (enemies2[enemy]).y,
                                    (enemies2[enemy]).z, 36, enemy);
                            sparkCounter = 0;
                        }
                        if ((enemies2[enemy]).health == (enemies2[enemy]).maxHealth >> 1) {
                            addItem((enemies2[enemy]).x, (enemies2[enemy]).y, (enemies2[enemy]).z, 32, enemy);
                            (enemies2[enemy]).hit(1);
                        }
                        if ((enemies2[enemy]).alive == 0) {
                            clearMarks(enemy, 32);
                            addItem((enemies2[enemy]).x, (enemies2[enemy]).y, (enemies2[enemy]).z, 44, enemy);
                            GameCore.playSound(sounds[1], 1);
                        }
                        shots[shot][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * The type stays 99 after a shot is freed, so spent rows are visited again on later calls, but
     * every check skips them because slot 3 is 0.
     */
    static final void processInstantShots() {
        for (int shot = 0; shot < shotCount; shot++) {
            if (shots[shot][5] == 99) {
                checkEnemyHit(shot);
                checkBulletHit(shot);
                checkBall2Hit(shot);
                checkOutfielderHit(shot);
                // The second enemy list is tested for instant shots only on levels 3 and 7.
                if (level == 3 || level == 7) {
                    checkEnemy2Hit(shot);
                }
                // Runs last, so it acts only when no actor list cleared the shot.
                checkGroundHit(shot);
                // Frees the slot whether or not anything was hit, so an instant shot lives for a
                // single call.
                shots[shot][3] = 0;
            }
        }
    }

    /**
     * Needs a lifetime of exactly 1, which only an untouched instant shot has. With the defaults
     * catchY is 160 and cameraLimit + 160 is 192, so nothing happens until one of those values
     * changes.
     */
    static final void checkGroundHit(int shot) {
        if (shots[shot][3] == 1 && catchY > cameraLimit + 160) {
            if (animFrame > 5) {
                addItem(catchX, catchY, 0, 37, shot);
                animFrame = 0;
            }
            shots[shot][3] = 0;
        }
    }

    /**
     * Type 99 shots are left to processInstantShots and never move here.
     */
    static final void updateShots() {
        for (int shot = 0; shot < shotCount; shot++) {
            if (shots[shot][3] > 0 && shots[shot][5] != 99) {
                moveShot(shot);
            }
        }
    }

    /**
     * Takes one step along the shot's heading and then runs the world-space hit checks on its new
     * position.
     */
    static final void moveShot(int shot) {
        int[] offset = {0, 0, 0};
        int[] rotation = null;
        int[] pitched = null;
        int[] turned = null;
        // Runs before the hit checks, so a shot with lifetime 1 still moves but then fails every
        // check's lifetime test.
        shots[shot][3] -= 1;
        // Masking with 511 keeps the angle in 0 to 511 and wraps negatives too: 520 becomes 8 and
        // -1 becomes 511.
        shots[shot][6] = shots[shot][6] & 511;
        shots[shot][8] = shots[shot][8] & 511;
        // The rotation is built as baseMatrix turned by pitch and then by yaw, and is transposed
        // before use.
        pitched = FixedMath.rotateX(FixedMath.baseMatrix, shots[shot][8]);
        turned = FixedMath.rotateY(pitched, shots[shot][6]);
        rotation = transpose(turned);
        offset[0] = 0;
        offset[1] = 0;
        // The step is the speed in fixed point along z: a speed of 14 gives 14 << 14 = 229376
        // before rotation.
        offset[2] = shots[shot][7] << 14;
        offset = FixedMath.transform(rotation, offset);
        shots[shot][0] += offset[0];
        shots[shot][1] += offset[1];
        shots[shot][2] += offset[2];
        // The player is checked first; each later check needs lifetime above 0, so a shot that
        // hits the player cannot also hit a ball or an enemy.
        checkPlayerHit(shot);
        checkBallCollision(shot);
        checkEnemy2Collision(shot);
    }

    /**
     * Uses isNear with range 20 on world positions and applies only to travelling shots and a
     * living player.
     */
    static final void checkPlayerHit(int shot) {
        if (shots[shot][3] > 0 && shots[shot][5] != 99 && (player).alive == 1 && isNear((player).x, (player).y, (player).z, shots[shot][0], shots[shot][1], shots[shot][2], 20)) {
            (player).hit(1);
            cooldown = 2;
            shots[shot][3] = 0;
        }
    }

    /**
     * A world-space check on alive balls with range 32, so it does not depend on visibility;
     * unlike the screen-space checks it plays no sound.
     */
    static final void checkBallCollision(int shot) {
        if (shots[shot][3] > 0 && shots[shot][5] != 99) {
            for (int ball = 0; ball < ballCount; ball++) {
                if (balls[ball].alive == 1 &&
                        isNear(balls[ball].x, balls[ball].y, balls[ball].z, shots[shot][0], shots[shot][1], shots[shot][2], 32)) {
                    (balls[ball]).hit(1);
                    if (sparkCounter > 3) {
                        addItem((balls[ball]).x, (balls[ball]).y, (balls[ball]).z, 35, ball);
                        sparkCounter = 0;
                    }
                    // Same half-health rule as the screen checks, here adding mark kind 30; a
                    // maxHealth of 4 fires at health 2.
                    if ((balls[ball]).health == (balls[ball]).maxHealth >> 1) {
                        addItem((balls[ball]).x, (balls[ball]).y, (balls[ball]).z, 30, ball);
                        (balls[ball]).hit(1);
                    }
                    if ((balls[ball]).alive == 0) {
                        clearMarks(ball, 30);
                        addItem((balls[ball]).x, (balls[ball]).y, (balls[ball]).z, 40, ball);
                    }
                    // Spending the shot inside the loop does not stop later balls in this pass,
                    // because the lifetime test comes before the loop.
                    shots[shot][3] = 0;
                }
            }
        }
    }

    /**
     * A world-space check on alive second enemies with range 30, using the same marks and death
     * particle as checkEnemy2Hit.
     */
    static final void checkEnemy2Collision(int shot) {
        if (shots[shot][3] > 0 && shots[shot][5] != 99) {
            for (int enemy = 0; enemy < enemy2Count; enemy++) {
                if (enemies2[enemy].alive == 1 &&
                        isNear(enemies2[enemy].x, enemies2[enemy].y, enemies2[enemy].z, shots[shot][0], shots[shot][1], shots[shot][2], 30)) {
                    (enemies2[enemy]).hit(1);
                    if (sparkCounter > 3) {
                        addItem((enemies2[enemy]).x, (enemies2[enemy]).y, (enemies2[enemy]).z, 36, enemy);
                        sparkCounter = 0;
                    }
                    if ((enemies2[enemy]).health == (enemies2[enemy]).maxHealth >> 1) {
                        addItem((enemies2[enemy]).x, (enemies2[enemy]).y, (enemies2[enemy]).z, 32, enemy);
                        (enemies2[enemy]).hit(1);
                    }
                    if ((enemies2[enemy]).alive == 0) {
                        clearMarks(enemy, 32);
                        addItem((enemies2[enemy]).x, (enemies2[enemy]).y, (enemies2[enemy]).z, 44, enemy);
                    }
                    shots[shot][3] = 0;
                }
            }
        }
    }

    // Clears the smoke particles of the given kind (30 to 34) that belong to the given owner.
    static final void clearMarks(int owner, int kind) {
        for (int particle = 0; particle < particleCount; particle++) {
            // The owner is an index within whichever actor list added the mark, and each list
            // uses its own kind, so both must match.
            if (particles[particle][4] == kind && ((particles[particle][5] == owner && particles[particle][4] == 32) ||
                    (particles[particle][5] == owner && particles[particle][4] == 30) ||
                    (particles[particle][5] == owner && particles[particle][4] == 31) ||
                    (particles[particle][5] == owner && particles[particle][4] == 33) ||
                    (particles[particle][5] == owner && particles[particle][4] == 34))) {
                // Kind 0 is one of the kinds updateParticles leaves at 0, so the slot stays idle.
                particles[particle][4] = 0;
                particles[particle][3] = 0;
            }
        }
    }

    // True when both projected distances between the two fixed-point points are below the range.
    static final boolean isNear(int x1, int y1, int z1,
                                int x2, int y2, int z2,
                                int range) {
        boolean near = false;
        // Subtraction binds tighter than the shift, so the difference is taken first and then
        // shifted down to whole units.
        int dx = x1 - x2 >> 14;
        int dz = z1 - z2 >> 14;
        int dy = y1 - y2 >> 14;
        // Only the XZ and XY pairs are tested, never YZ. With dx 3, dy 4 and dz 0 the XZ distance
        // is 3 and the XY distance is 5, so a range of 5 fails on XY.
        int distanceXZ = isqrt(dx * dx + dz * dz);
        int distanceXY = isqrt(dy * dy + dx * dx);
        if (distanceXZ < range && distanceXY < range) {
            near = true;
        }
        return near;
    }

    /**
     * Reloads the fonts, then the font set, then every sprite.
     */
    static final void reloadGraphics() {
        reloadFonts();
        reloadFontSet();
        reloadAllSprites();
    }

    static final void pauseGame(int state) {
        // Screen 21 blocks any pause, and screen 19 blocks the state 1 path below.
        if (screenId == 21) {
            return;
        }
        if (state == 1) {
            if (screenId == 19) {
                return;
            }
            // The sounds are stopped and then rebuilt through reloadMusic, and musicLoaded is
            // cleared so a later loadMusic loads them again.
            stopMusic();
            Thread.yield();
            reloadMusic();
            GameCore.sync();
            // Only the first pause resets elapsed, sets lastIndex to 3 and stores the seconds from
            // freezeAndGetSeconds; initFlag keeps later pauses from doing it again.
            if (initFlag == 0) {
                elapsed = 0;
                lastIndex = 3;
                elapsedSeconds = freezeAndGetSeconds();
                initFlag = 1;
            }
            GameCore.sync();
            if (menuSelection == 2) {
                loopMode = 1;
                handlePauseMenu();
            }
            if (menuSelection == 1) {
                // previousScreenId is not overwritten when screen 20 is already showing, so it
                // keeps the earlier screen.
                if (screenId != 20) {
                    previousScreenId = screenId;
                }
                screenId = 20;
            }
        }
    }

    static final void loadMusic() {
        // Guarded by musicLoaded so that repeated calls do not load the files again.
        if (musicLoaded == 0) {
            bgMusic = GameCore.loadSound("/t.mid");
            sounds[1] = GameCore.loadSound("/s1.mid");
            musicLoaded = 1;
        }
    }

    static final void stopMusic() {
        // Each sound is stopped only if it was loaded.
        if (sounds[1] != null) {
            GameCore.stopSound(sounds[1]);
        }
        if (bgMusic != null) {
            GameCore.stopSound(bgMusic);
        }
    }

    /**
     * Replaces each loaded sound with GameCore.reloadSound's result and clears musicLoaded.
     */
    static final void reloadMusic() {
        musicLoaded = 0;
        if (sounds[1] != null) {
            sounds[1] = GameCore.reloadSound(sounds[1]);
        }
        if (bgMusic != null) {
            bgMusic = GameCore.reloadSound(bgMusic);
        }
    }

    /**
     * Resets the names, high scores, unlocks, level and totalScore to their starting values,
     * pointing the score arrays back at the default arrays; score, chosenDifficulty, savedText and
     * finished stay as they are.
     */
    static final void resetState() {
        defaultName = "PLAYER";
        defaultPlayerName = "PLAYER";
        highScoreNames = defaultHighScoreNames;
        highScoreValues = defaultHighScores;
        unlockedLevels[0] = 1;
        unlockedLevels[1] = 0;
        unlockedLevels[2] = 0;
        unlockedLevels[3] = 0;
        unlockedLevels[4] = 0;
        unlockedLevels[5] = 0;
        unlockedLevels[6] = 0;
        unlockedLevels[7] = 0;
        level = 0;
        totalScore = 0;
    }

    /**
     * Reads fields in exactly the order save writes them; each string is an int char count
     * followed by that many two-byte chars, built in the shared GameCore.textBuffer, which is
     * emptied before each string.
     */
    static final void load(DataInputStream stream) throws IOException {
        GameCore.soundOn = stream.readBoolean();
        int textLength = stream.readInt();
        GameCore.textBuffer.setLength(0);
        for (int i = 0; i < textLength; i++) {
            GameCore.textBuffer.append(stream.readChar());
        }
        savedText = GameCore.textBuffer.toString();
        finished = stream.readBoolean();
        level = stream.readInt();
        chosenDifficulty = stream.readInt();
        unlockedLevels[0] = stream.readInt();
        unlockedLevels[1] = stream.readInt();
        unlockedLevels[2] = stream.readInt();
        unlockedLevels[3] = stream.readInt();
        unlockedLevels[4] = stream.readInt();
        unlockedLevels[5] = stream.readInt();
        unlockedLevels[6] = stream.readInt();
        unlockedLevels[7] = stream.readInt();
        totalScore = stream.readInt();
        score = stream.readInt();
        int nameLength = stream.readInt();
        GameCore.textBuffer.setLength(0);
        for (int i = 0; i < nameLength; i++) {
            GameCore.textBuffer.append(stream.readChar());
        }
        defaultName = GameCore.textBuffer.toString();
        int playerNameLength = stream.readInt();
        GameCore.textBuffer.setLength(0);
        for (int i = 0; i < playerNameLength; i++) {
            GameCore.textBuffer.append(stream.readChar());
        }
        defaultPlayerName = GameCore.textBuffer.toString();
        initialized = stream.readInt();
        // The high-score arrays are filled in place, so whichever arrays they currently point to
        // are overwritten.
        for (int entry = 0; entry < highScoreNames.length; entry++) {
            int entryLength = stream.readInt();
            GameCore.textBuffer.setLength(0);
            for (int i = 0; i < entryLength; i++) {
                GameCore.textBuffer.append(stream.readChar());
            }
            highScoreNames[entry] = GameCore.textBuffer.toString();
        }
        for (int entry = 0; entry < highScoreNames.length; entry++) {
            highScoreValues[entry] = stream.readInt();
        }
    }

    /**
     * Writes the record that load reads back; changing the order or count of fields here breaks
     * reading older records unless load changes the same way.
     */
    static final void save(DataOutputStream outputstream)
            throws IOException {
        {
            outputstream.writeBoolean(GameCore.soundOn);
            outputstream.writeInt(savedText.length());
            // writeChars writes two bytes per char, matching the readChar loop in load, and the
            // count before it is in chars, not bytes.
            outputstream.writeChars(savedText);
            outputstream.writeBoolean(finished);
            outputstream.writeInt(level);
            outputstream.writeInt(chosenDifficulty);
            outputstream.writeInt(unlockedLevels[0]);
            outputstream.writeInt(unlockedLevels[1]);
            outputstream.writeInt(unlockedLevels[2]);
            outputstream.writeInt(unlockedLevels[3]);
            outputstream.writeInt(unlockedLevels[4]);
            outputstream.writeInt(unlockedLevels[5]);
            outputstream.writeInt(unlockedLevels[6]);
            outputstream.writeInt(unlockedLevels[7]);
            outputstream.writeInt(totalScore);
            outputstream.writeInt(score);
            outputstream.writeInt(defaultName.length());
            outputstream.writeChars(defaultName);
            outputstream.writeInt(defaultPlayerName.length());
            outputstream.writeChars(defaultPlayerName);
            outputstream.writeInt(initialized);
            // Exactly five names and then five scores are written.
            for (int i = 0; i < 5; i++) {
                outputstream.writeInt(highScoreNames[i].length());
                outputstream.writeChars(highScoreNames[i]);
            }
            for (int i = 0; i < 5; i++) {
                outputstream.writeInt(highScoreValues[i]);
            }
        }
    }

    // Integer square root.
    static final int isqrt(int value) {
        // Finds the integer square root one bit at a time and rounds down. For 10 the start bit
        // falls from 16 to 4, giving remainder 6 and root 4, then remainder 1 and root 6, shifted
        // to 3, so the result is 3. An input of 0 returns 0.
        int remainder = value;
        int root = 0;
        // The start bit is 1 << 30, the largest power of four an int holds; the loop lowers it to
        // the highest power of four not above the value.
        int bit = 1073741824;
        while (bit > remainder) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (remainder >= root + bit) {
                remainder -= root + bit;
                root += bit << 1;
            }
            root >>= 1;
            bit >>= 2;
        }
        return root;
    }

    // Replaces \\uXXXX escapes in the text with the characters they stand for.
    static final String unescape(String text) {
        int index = 0;
        int length = text.length();
        StringBuffer stringbuffer = new StringBuffer();
        while (index < length) {
            char ch;
            // An escape needs six chars in total, so a shorter one at the end of the text is
            // copied unchanged, char by char.
            if ((ch = text.charAt(index)) == '\\'
                    && index + 6 <= length && text.charAt(index + 1) == 'u') {
                String hex;
                // The four chars after the u are read as a base-16 number; chars that are not hex
                // digits make Integer.parseInt throw NumberFormatException.
                ch = (char) Integer.parseInt(hex = text.substring(
                        index + 2, index + 6), 16);
                index += 6;
            } else {
                index++;
            }
            stringbuffer.append(ch);
        }
        return stringbuffer.toString();
    }
}
