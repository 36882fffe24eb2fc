package MILE;

final class GameState {

    static boolean blinkFlag;
    static boolean paused;
    static int frameCount = 0;
    static int[] bufferWidths = new int[137];
    static StringBuffer[] labelBuffers = new StringBuffer[137];
    static byte[] fileBytes;
    static int mode = 0;
    static byte phase = 0;
    static Sprite2 titleImage;
    static Sprite2 flagImage;
    static Sprite2 boardImage;
    static Sprite2 buttonImage;
    static Sprite2 backgroundImage2;
    static Sprite2 buttonImage2;
    static Sprite2 arrowImage2;
    static Sprite2 brickImage;
    static Bonus buttons[] = new Bonus[5];
    static int levelIndex = 0;
    static final String brandNames[] = {
        "BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"
    };
    static int gameTimer = 0;
    static int holeHeight = 0;
    static final int maxLift = 40 + GameCanvas.randomInt(8);
    static int baseCount = 2;
    static int ballRadius = 8;
    static int archerCount = 8;
    static int barrierCount = 9;
    static int ballCount = 9;
    static int flagCount = 9;
    static Sprite player;
    static Sprite balls[];
    static Sprite bases[];
    static Sprite archers[];
    static Sprite activeEntities[];
    static Sprite balloonEntities[];
    static Sprite dartTargets[];
    static int cameraX = -16;
    static int groundY = cameraX + 32;
    static int effectCount = 16;
    static int columnSize = 64;
    static int maxRange = 256;
    static int cameraOrigin[] = {
        0, 0, 0
    };
    static int bonusThreshold = 0;
    static int birdies = 0;
    static int lastDirection = 0;
    static int bottomPadding = 0;
    static int shots = 0;
    static int headerHeight = 17;
    static boolean scrollEnabled = true;
    static int badQuality = 15;
    static int goodQuality = 8;
    static int angleStep = 2;
    /**
     * Eight directions, 64 steps apart on the 512 circle. Any index used here must be 0 to 7.
     */
    static int angleTable[] = {
        384, 320, 256, 192, 128, 64, 0, 448
    };
    static int angle = 0;
    static int frameDelay = 0;
    static int idleTimer = 0;
    static int alertTimer = 0;
    static int alertCountdown = 37;
    static int detectRange = 256;
    static int aimState = 0;
    static boolean isActive = false;
    static int cellSize2 = 8;
    static int maxDelay = 20;
    static int panelHeight = 30;
    static int cursorX = 0;
    static int cursorY2 = 0;
    static int lastScore = 0;
    static int aiMode = 1;
    static int screenHeight = 80;
    static int initialLives = 3;
    static int lastSelection = -1;
    static int alarmLevel = 0;
    static int colors[] = {
        6586368, 6094848, 5603328, 6258688, 6914048, 8388608
    };
    static int flagL = 0;
    static int flagM = 0;
    static byte flagState = 0;
    static int flagO = 0;

    static final void drawHealthBar(int current, int max, int x, int y, int style, int extra) {
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int spare4 = 0;
        int percent;
        // max must be nonzero unless current is 0. For example, current 30 of max 100 gives
        // percent 70: green, with a bar of 23 for style 101 or 14 otherwise.
        if (current == 0) {
            percent = 100;
        } else {
            percent = 100 - (current * 100) / max;
        }
        int barLength;
        if (style == 101) {
            barLength = percent / 3;
            // At 100 percent, 100 / 3 = 33 would overrun the 29-pixel bar.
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
            GameCanvas.drawArc(x, y, barLength, 7, color);
            return;
        }
        if (style == 87) {
            if (levelIndex == 3 || levelIndex == 7) {
                return;
            }
        }
        GameCanvas.drawSprite(buttonImage2, x, y, 26, 10, 0, 27, 0);
        GameCanvas.drawArc(x + 3, y + 3, barLength, 4, color);
    }

    /**
     * Treats src as a row-major 3x3 matrix (at least 9 entries) and returns a new array with
     * result[r*3+c] = src[c*3+r].
     */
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
        if (isActive) {
            scrollOffset();
        }
        scrollOffsetSlow();
        updateTimers();
        for (int index = 0; index < ballRadius; index++) {
            if (balls[index].state == 1) {
                balls[index].move();
                balls[index].distanceSq = squaredDistance(player.x >> 14, player.y >> 14, balls[index].x >> 14, balls[index].y >> 14);
            }
        }
        for (int index = 0; index < baseCount; index++) {
            if (bases[index].state == 1) {
                bases[index].move();
                bases[index].distanceSq = squaredDistance(player.x >> 14, player.y >> 14, bases[index].x >> 14, bases[index].y >> 14);
            }
        }
        for (int index = 0; index < barrierCount; index++) {
            // Balloons move only while reload is above 0, but their distance is refreshed every
            // frame; activeEntities and dartTargets are refreshed whatever their state.
            if (balloonEntities[index].state == 1) {
                if (balloonEntities[index].reload > 0) {
                    balloonEntities[index].move();
                }
                balloonEntities[index].distanceSq = squaredDistance(player.x >> 14, player.y >> 14, balloonEntities[index].x >> 14, balloonEntities[index].y >> 14);
            }
        }
        for (int index = 0; index < ballCount; index++) {
            activeEntities[index].distanceSq = squaredDistance(player.x >> 14, player.y >> 14, activeEntities[index].x >> 14, activeEntities[index].y >> 14);
        }
        for (int index = 0; index < flagCount; index++) {
            dartTargets[index].distanceSq = squaredDistance(player.x >> 14, player.y >> 14, dartTargets[index].x >> 14, dartTargets[index].y >> 14);
        }
        for (int index = 0; index < archerCount; index++) {
            if (archers[index].state == 1) {
                archers[index].move();
                archers[index].distanceSq = squaredDistance(player.x >> 14, player.y >> 14, archers[index].x >> 14, archers[index].y >> 14);
            }
        }
        player.move();
    }

    static final void updateTimers() {
        // alertCountdown falls with alertTimer and both are reset together. For example,
        // alertTimer 4 takes the countdown to 33, then it snaps back to 37 on the frame the timer
        // reaches 0.
        if (alertTimer > 0) {
            alertCountdown--;
            alertTimer--;
        }
        if (alertTimer <= 0) {
            alertCountdown = 37;
            alertTimer = 0;
        }
    }

    static final void scrollOffset() {
        // Eases cameraX back toward -16 by 8 from anywhere between -maxLift and 24, clamping at
        // -16; values outside that range are left alone. groundY always stays cameraX + 32. For
        // example, -40 goes to -32, then -24, then -16, and then isActive clears.
        if (cameraX >= 0 - maxLift && cameraX < -16) {
            cameraX += 8;
            groundY = cameraX + 32;
            if (cameraX > -16) {
                cameraX = -16;
                groundY = cameraX + 32;
            }
        } else if (cameraX <= 24 && cameraX > -16) {
            cameraX -= 8;
            groundY = cameraX + 32;
            if (cameraX < -16) {
                cameraX = -16;
                groundY = cameraX + 32;
            }
        }
        if (cameraX == -16) {
            isActive = false;
        }
    }

    static final void scrollOffsetSlow() {
        // Half-speed version of scrollOffset that runs only while angle exceeds four times the
        // frame counter.
        if (scrollEnabled && angle > GameCanvas.frameCounter * 4) {
            if (cameraX >= 0 - maxLift && cameraX < -16) {
                cameraX += 4;
                if (cameraX > -16) {
                    cameraX = -16;
                }
                groundY = cameraX + 32;
            } else if (cameraX <= 24 && cameraX > -16) {
                cameraX -= 4;
                if (cameraX < -16) {
                    cameraX = -16;
                }
                groundY = cameraX + 32;
            }
            if (cameraX == -16) {
                isActive = false;
            }
        }
    }

    static final void setCamera(int x, int y, int z, int kind) {
        // x is not stored; it only selects AssetLoader.current.
        cameraOrigin[0] = y;
        cameraOrigin[1] = z;
        cameraOrigin[2] = kind;
        AssetLoader.current = AssetLoader.find(AssetLoader.table, x);
    }

    /**
     * launchPending runs last, so a newly launched ball is first processed on the next frame.
     */
    static final void updateAi() {
        updateUnits();
        updateHunters();
        separateHunters();
        launchPending();
    }

    static final void computeSpawnCell() {
        // Compares the player's pixel position against half of gameTimer and holeHeight as the
        // field's centre. The spawn column goes to the side opposite the player's horizontal half,
        // and the row goes to the same vertical half. Ties fall to the earlier branch.
        if ((player.x >> 14) <= (gameTimer >> 1) && (player.y >> 14) <= (holeHeight >> 1)) {
            flagL = 31;
            flagM = 1;
        } else if ((player.x >> 14) >= (gameTimer >> 1) && (player.y >> 14) <= (holeHeight >> 1)) {
            flagL = 1;
            flagM = 1;
        } else if ((player.x >> 14) <= (gameTimer >> 1) && (player.y >> 14) >= (holeHeight >> 1)) {
            flagL = 31;
            flagM = 31;
        } else if ((player.x >> 14) >= (gameTimer >> 1) && (player.y >> 14) >= (holeHeight >> 1)) {
            flagL = 1;
            flagM = 31;
        } else {
            flagL = 16;
            flagM = 0;
        }
    }

    static final void launchPending() {
        if (lastSelection >= 0) {
            if (balls[lastSelection].action == 20) {
                lastSelection = -1;
                return;
            }
            balls[lastSelection].init(1, lastSelection, screenHeight, initialLives, 3);
            computeSpawnCell();
            // The cell becomes a pixel coordinate and is then shifted into 14-bit fixed point. For
            // example, flagL 31 gives 8192 + 7936 = 16128 pixels.
            balls[lastSelection].setPosition((8192 + (flagL << 8)) << 14, colors[0], (6144 + (flagM << 8)) << 14);
            balls[lastSelection].setVelocity(0, goodQuality, 0);
            balls[lastSelection].maxValue = screenHeight;
            balls[lastSelection].currentValue = 0;
            if (aiMode == 1) {
                balls[lastSelection].targetType = 0;
            }
            if (aiMode == 2) {
                balls[lastSelection].targetType = 1;
            }
            // && binds tighter than ||, so the bonusThreshold check applies only to level 7;
            // levels 4 and 5 always take this branch.
            if (levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && bonusThreshold == 2) {
                if (countActivePlayers() > 0) {
                    balls[lastSelection].targetType = 1;
                    // Alternates launched balls between bases 0 and 1 by selection parity.
                    balls[lastSelection].targetIndex = lastSelection % 2;
                } else {
                    balls[lastSelection].targetType = 0;
                }
            }
            // The selection is always consumed, so each selection launches at most one ball.
            lastSelection = -1;
        }
    }

    static final void tickSpawnCounter(int index, int kind) {
        if (kind == 0) {
            balls[index].flipCounter++;
            if (!balls[index].flipped) {
                // The test is strict, so a delay of d keeps each phase for d + 1 calls.
                if (balls[index].flipCounter > balls[index].flipDelay) {
                    balls[index].flipCounter = 0;
                    balls[index].flipped = true;
                }
            } else if (balls[index].flipCounter > balls[index].unflipDelay) {
                balls[index].flipCounter = 0;
                balls[index].flipped = false;
            }
        }
        if (kind == 2) {
            balloonEntities[index].flipCounter++;
            if (!balloonEntities[index].flipped) {
                if (balloonEntities[index].flipCounter > balloonEntities[index].flipDelay) {
                    balloonEntities[index].flipCounter = 0;
                    balloonEntities[index].flipped = true;
                    return;
                }
            } else if (balloonEntities[index].flipCounter > balloonEntities[index].unflipDelay) {
                balloonEntities[index].flipCounter = 0;
                balloonEntities[index].flipped = false;
            }
        }
    }

    static final void updateHunters() {
        for (int index = 0; index < barrierCount; index++) {
            if (balloonEntities[index].state == 1) {
                tickSpawnCounter(index, 2);
                if ((levelIndex == 2 && aiMode == 2) || (levelIndex == 6 && aiMode == 2)) {
                    balloonEntities[index].decay = 0;
                    if (avoidOrSteer(index)) {
                        updateFollowState(index);
                    }
                }
                updateCooldown(balloonEntities[index], index, 4);
            }
        }
        separateHunters2();
    }

    static final void tryFire(int index, int kind) {
        int tier = 0;
        int spare = 0;
        int distance = 0;
        if (kind == 4) {
            distance = balloonEntities[index].distanceSq;
        }
        if (kind == 5) {
            distance = activeEntities[index].distanceSq;
        }
        // Distances are squared pixels: 147456 is 384², 409600 is 640² and 1048576 is 1024². Only
        // tiers 2 and 3 (384 to 1024 pixels) can hit, so targets that are very close or beyond
        // 1024 pixels are never shot at.
        if (distance < 147456) {
            tier = 1;
        } else if (distance < 409600) {
            tier = 2;
        } else if (distance < 1048576) {
            tier = 3;
        }
        // The cooldown is reset only on a tier 2 or 3 shot. At other tiers it stays 0, so
        // updateCooldown calls this again every frame.
        if (tier > 1) {
            if (kind == 4) {
                balloonEntities[index].timer = 0;
                balloonEntities[index].cooldown = randomRange(cellSize2 << 1, maxDelay << 1);
            }
            if (kind == 5) {
                activeEntities[index].timer = 0;
                activeEntities[index].cooldown = randomRange(cellSize2, maxDelay);
            }
            // The three tests are not chained with else, so the last true one wins. Any ratio
            // below 9 ends at 2, and 9 or more leaves 0. The ratio uses integer division and needs
            // GameCanvas.frameCounter to be nonzero.
            int shootChance = 0;
            if (flagO / GameCanvas.frameCounter < 3) {
                shootChance = 6;
            }
            if (flagO / GameCanvas.frameCounter < 6) {
                shootChance = 4;
            }
            if (flagO / GameCanvas.frameCounter < 9) {
                shootChance = 2;
            }
            int roll;
            if ((roll = randomRange(1, 7 * tier + 6 * shootChance)) < 4) {
                player.damage(1);
                alarmLevel = 2;
            }
        }
    }

    static final void updateCooldown(Sprite sprite, int index, int kind) {
        // Fires only once the cooldown is already 0; otherwise it counts down and is clamped at 0.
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
        if (balloonEntities[index].targetType == 2 && dartTargets[balloonEntities[index].targetIndex].state == 1) {
            if (balloonEntities[index].cooldown == 0) {
                balloonEntities[index].phase = 0;
                balloonEntities[index].cooldown = randomRange(panelHeight, panelHeight);
                return;
            }
            balloonEntities[index].cooldown--;
            if (balloonEntities[index].cooldown < 0) {
                balloonEntities[index].cooldown = 0;
            }
        }
    }

    static final void separateHunters() {
        for (int index = 0; index < archerCount; index++) {
            if (archers[index].state == 1) {
                checkTurretKill(index);
            }
        }
    }

    static final void updateUnits() {
        for (int index = 0; index < ballRadius; index++) {
            if (balls[index].state == 1) {
                // Same precedence as in launchPending: bonusThreshold matters only for level 7. If
                // both bases are down, the second test wins and targetIndex ends as 0.
                if (levelIndex == 1 || levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && bonusThreshold == 2) {
                    if (bases[0].state == 0) {
                        balls[index].targetIndex = 1;
                    }
                    if (bases[1].state == 0) {
                        balls[index].targetIndex = 0;
                    }
                }
                if (levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && bonusThreshold == 2) {
                    if (bases[0].state != 1 && bases[1].state != 1) {
                        balls[index].targetType = 0;
                    } else {
                        balls[index].targetType = 1;
                    }
                }
                tickSpawnCounter(index, 0);
                // Edge avoidance takes priority over chasing the target.
                if (!steerAtEdges(index)) {
                    if (!tickUnit2(index)) {
                        moveTowardPlayerX(index);
                        updateChasing(index);
                    }
                } else {
                    balls[index].reload = badQuality;
                }
                handleEnemyProximity(index);
            }
            // Checked for every ball whatever its state, so flagState clears once a ball in action
            // 20 finishes its timer.
            if (balls[index].action == 20 && flagState == 1 && balls[index].actionTimer == 0) {
                flagState = 0;
            }
        }
        separateEnemies();
    }

    static final boolean isInPlayerRange(int x, int y, int zone) {
        // 100 is 10², so contact means within 10 pixels and in the same whole zone unit.
        if (squaredDistance(player.x >> 14, player.y >> 14, x >> 14, y >> 14) < 100) {
            if (player.zone >> 14 == zone >> 14) {
                return true;
            }
            return false;
        }
        return false;
    }

    static final void handleEnemyProximity(int index) {
        // With detectRange 256, balls within 128 pixels veer and move an extra step, and those
        // within 64 pixels do so twice.
        if (squaredDistance(player.x >> 14, player.y >> 14, balls[index].x >> 14, balls[index].y >> 14) < (detectRange >> 1) * (detectRange >> 1)) {
            balls[index].turnRight(4);
            balls[index].move();
            if (squaredDistance(player.x >> 14, player.y >> 14, balls[index].x >> 14, balls[index].y >> 14) < (detectRange >> 2) * (detectRange >> 2)) {
                balls[index].turnRight(4);
                balls[index].move();
            }
        }
        if (isInPlayerRange(balls[index].x, balls[index].y, balls[index].zone)) {
            // Only a ball in action 0 is removed and counted, but the player takes 3 damage on any
            // contact.
            if (balls[index].action == 0) {
                balls[index].state = 0;
                birdies++;
                lastDirection++;
                clearEffects(index, 31);
                addEntry(balls[index].cellX, balls[index].cellY, balls[index].cellZ, 40, index);
                GameCanvas.playSound(buttons[1], 1);
            }
            player.damage(1);
            player.damage(1);
            player.damage(1);
            alarmLevel = 7;
            alertTimer = 4;
        }
    }

    static final void checkTurretKill(int index) {
        if (isInPlayerRange(archers[index].x, archers[index].y, archers[index].zone)) {
            archers[index].state = 0;
            birdies++;
            addEntry(archers[index].cellX, archers[index].cellY, archers[index].cellZ, 41, index);
            GameCanvas.playSound(buttons[1], 1);
            player.damage(1);
            player.damage(1);
            player.damage(1);
            player.damage(1);
            player.damage(1);
            player.damage(1);
            alarmLevel = 7;
            alertTimer = 4;
        }
    }

    static final boolean updateChasing(int index) {
        if (balls[index].flipped) {
            int targetX = 0;
            int targetY = 0;
            int direction = computeDirectionTo(balls[index].x, balls[index].y, balls[index].targetType, balls[index].targetIndex);
            // Heading is steered toward the target only when more than detectRange / 2 from the
            // player; closer in, handleEnemyProximity does the steering.
            if (squaredDistance(player.x >> 14, player.y >> 14, balls[index].x >> 14, balls[index].y >> 14) > (detectRange >> 1) * (detectRange >> 1)) {
                setSteering(angleTable[direction], balls[index]);
            }
            if (balls[index].targetType == 0) {
                targetX = player.x >> 14;
                targetY = player.y >> 14;
            }
            if (balls[index].targetType == 1) {
                targetX = bases[balls[index].targetIndex].x >> 14;
                targetY = bases[balls[index].targetIndex].y >> 14;
            }
            if (balls[index].targetType == 2) {
                targetX = dartTargets[balls[index].targetIndex].x >> 14;
                targetY = dartTargets[balls[index].targetIndex].y >> 14;
            }
            // (detectRange << 3)² is 2048² = 4194304 at the default range, which still fits in an
            // int. A targetType outside 0 to 2 leaves the target at (0, 0).
            if (balls[index].steerResult == 0 && squaredDistance(targetX, targetY, balls[index].x >> 14, balls[index].y >> 14) < (detectRange << 3) * (detectRange << 3)) {
                if (balls[index].cooldown == 0) {
                    balls[index].phase = 0;
                    balls[index].cooldown = randomRange(cellSize2, maxDelay);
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
        // balloon stops moving (reload 0) and the caller goes on to updateFollowState.
        if (squaredDistance(dartTargets[balloonEntities[index].targetIndex].x >> 14, dartTargets[balloonEntities[index].targetIndex].y >> 14, balloonEntities[index].x >> 14, balloonEntities[index].y >> 14) < detectRange * detectRange) {
            balloonEntities[index].reload = 0;
            return true;
        }
        int direction = computeDirectionTo(balloonEntities[index].x, balloonEntities[index].y, balloonEntities[index].targetType, balloonEntities[index].targetIndex);
        setSteering(angleTable[direction], balloonEntities[index]);
        balloonEntities[index].reload = angleStep;
        return false;
    }

    /**
     * Headings run on a 512-step circle, so every sum is masked with 511. Within 8 steps either
     * side of the wanted heading counts as aligned (result 0), which also clears turnCount and
     * pending; otherwise result 1 turns left when the sprite's heading lies in the half circle
     * from the target round to its opposite, and 2 turns right. The last value is left in
     * steerResult for the caller.
     */
    static final void setSteering(int heading, Sprite sprite) {
        int result = 2;
        int target = heading;
        int opposite = (heading + 256) & 511;
        int lowEdge = (heading - 8) & 511;
        int highEdge = (heading + 8) & 511;
        // Below 8 the low edge wraps past 511, so the aligned window is split in two. For example,
        // heading 4 gives a low edge of 508 and a high edge of 12, so 510 and 10 both count as
        // aligned.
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
            sprite.turnCount = 0;
            sprite.pending = 0;
        }
        sprite.steerResult = result;
    }

    static final void separateEnemies() {
        for (int index = 0; index < ballRadius; index++) {
            if (balls[index].state == 1) {
                for (int other = 0; other < ballRadius; other++) {
                    // index < other visits each pair once, and only the lower-indexed sprite is
                    // moved.
                    if (balls[other].state == 1 && index < other) {
                        pushApart(balls[index], balls[other], detectRange, 2);
                    }
                }
            }
        }
    }

    static final void separateHunters2() {
        for (int index = 0; index < barrierCount; index++) {
            if (balloonEntities[index].state == 1) {
                for (int other = 0; other < barrierCount; other++) {
                    if (balloonEntities[other].state == 1 && index < other) {
                        pushApart(balloonEntities[index], balloonEntities[other], detectRange, 2);
                    }
                }
            }
        }
    }

    /**
     * Nudges only the mover, with its reload halved and its heading offset by push. Both are
     * restored afterwards, so the only lasting change is the mover's position. Returns 1 when the
     * pair was closer than minDist.
     */
    static final int pushApart(Sprite mover, Sprite other, int minDist, int push) {
        if (squaredDistance(other.x >> 14, other.y >> 14, mover.x >> 14, mover.y >> 14) < minDist * minDist) {
            int savedHeading = mover.heading;
            int savedReload = mover.reload;
            mover.reload = mover.reload >> 1;
            mover.heading += push;
            mover.move();
            mover.heading = savedHeading;
            mover.reload = savedReload;
            return 1;
        }
        return 0;
    }

    /**
     * Margins are 8192 pixels from the left and right edges (gameTimer wide) and 6144 from the top
     * and bottom (holeHeight high). Only the first edge matched is handled each frame. reload is
     * set to goodQuality only when no edge applies; the caller sets badQuality otherwise.
     */
    static final boolean steerAtEdges(int index) {
        int spare = 0;
        if (balls[index].x >> 14 > gameTimer - 8192) {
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
        if (balls[index].y >> 14 < 6144) {
            if (balls[index].heading >= 0 && balls[index].heading <= 256) {
                if (balls[index].heading >= 64) {
                    balls[index].turnLeft(4);
                }
            } else if (balls[index].heading > 256 && balls[index].heading < 512 && balls[index].heading <= 448) {
                balls[index].turnRight(4);
            }
            return true;
        }
        if (balls[index].y >> 14 > holeHeight - 6144) {
            if (balls[index].heading >= 0 && balls[index].heading <= 256) {
                if (balls[index].heading <= 192) {
                    balls[index].turnRight(4);
                }
            } else if (balls[index].heading > 256 && balls[index].heading < 512 && balls[index].heading >= 320) {
                balls[index].turnLeft(4);
            }
            return true;
        }
        balls[index].reload = goodQuality;
        return false;
    }

    static final void setPatrolTarget(int target, int mode, int index) {
        balls[index].patrolTarget = target;
        balls[index].patrolState = 0;
        if (mode == 1) {
            balls[index].turnRight(4);
            if (frameCount % 2 == 0) {
                if (balls[index].zone >> 14 == colors[3]) {
                    // 81920 is 5 << 14, which is five whole units. Frame parity chooses which side
                    // of the zone to aim at.
                    balls[index].targetX = balls[index].zone + 81920;
                    return;
                } else {
                    balls[index].targetX = balls[index].zone - 81920;
                    return;
                }
            }
            if (balls[index].zone >> 14 == colors[3]) {
                balls[index].targetX = balls[index].zone - 81920;
                return;
            } else {
                balls[index].targetX = balls[index].zone + 81920;
                return;
            }
        }
        if (mode == 2) {
            balls[index].turnLeft(4);
            if (frameCount % 2 == 0) {
                if (balls[index].zone >> 14 == colors[3]) {
                    balls[index].targetX = balls[index].zone + 81920;
                    return;
                } else {
                    balls[index].targetX = balls[index].zone - 81920;
                    return;
                }
            }
            if (balls[index].zone >> 14 == colors[3]) {
                balls[index].targetX = balls[index].zone - 81920;
                return;
            } else {
                balls[index].targetX = balls[index].zone + 81920;
                return;
            }
        }
        // Mode 0 keeps the heading and only resets turnCount.
        if (mode == 0) {
            balls[index].turnCount = 0;
            balls[index].patrolTarget = target;
        }
    }

    static final void moveTowardPlayerX(int index) {
        int spare = 0;
        // Steps one whole unit (16384) per call, so zone matches player.zone only when their
        // difference is a multiple of 16384.
        if (balls[index].zone > player.zone) {
            balls[index].zone -= 16384;
            return;
        }
        if (balls[index].zone < player.zone) {
            balls[index].zone += 16384;
        }
    }

}
