package MILE;

final class GameState {
    static boolean paused;
    static int frameCount = 0;
    static byte phase = 0;

    static Sprite2 logoImage;
    static Sprite2 buttonImage;
    static Sprite2 balloonSprite;
    static Sprite2 bannerImage;
    static Sprite2 backgroundImage2;

    static Sprite2 checkImage;
    static Sprite2 buttonImage2;
    static Sprite2 ballImage;
    static Sprite2 arrowImage2;
    static Sprite2 brickImage;
    static Sprite2 shadowImage;

    static Layer currentFont;

    static Layer backgroundA;
    static Layer backgroundB;

    static Bonus activeItem = null;
    static byte ammoState = 0;
    static int levelIndex = 0;
    static String playerName = "PLAYER";

    static final String[] brandNames
            = {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};

    static int ballCount = 9;

    static int objectCount = 0;

    static Sprite player;

    static Sprite[] balls;
    static Sprite[] bases;

    static Sprite[] activeEntities;

    static Sprite[] balloonEntities;

    static int[][] objectPositions;

    static int cameraX = -16;
    /**
     * Evaluated once when the class initialises, from cameraX's starting value: -16 + 32 = 16. It
     * does not follow later changes to cameraX.
     */
    static int groundY = cameraX + 32;
    /**
     * Loop bound for effects in updateSprites; effects needs at least this many rows.
     */
    static int effectCount = 16;
    /**
     * Loop bound for bulletSlots in updateDrones; bulletSlots needs at least this many rows.
     */
    static int blockCount = 256;
    static int[][] effects;
    static int[][] bulletSlots;
    static int[] cameraOrigin = {0, 0, 0};
    static int headerHeight = 17;
    static int balloonRange = 86;
    static int cursorY = 55;
    static int cursorX = 0;
    static int aiMode = 1;
    static int screenWidth = 240;
    static int colorA = 0xFF3A4C2F;
    static int cellSize = 64;
    static int centerY = 80 - (alertCountdown - 37);
    static int bestScore2 = 0;

    static int[][] ammoFrames;
    static short[][] playerFrames;
    static short[][] collisionMap;
    static byte[][] tileFlags;
    static byte[][] enemyTable;
    static int[][] colorMap;
    static short[][] depthMap;
    static byte[][] alphaMap;

    static final byte[] frameIndexA = {0, 1, 2, 3, 4, 5, 6, 7};

    static final byte[] columnIndexes = {8, 9, 10, 11, 12, 13, 14, 15};

    static final byte[] frameIndexC = {16, 17, 18, 19, 20, 21, 22, 23};
    static byte[][] bonusTable;

    static byte[][] maskData;

    /**
     * Only the first ballCount entries of activeEntities are searched. The loop stops at the first
     * match because draw orders are unique within a frame. Within 2500 (6,250,000 squared) the
     * full sprite is drawn; up to 3250 only a dot; beyond that nothing.
     */
    static final void drawTarget(int id) {
// id is the draw order assigned to a visible entity
        for (int idx = 0; idx < ballCount; idx++) {
            if (activeEntities[idx].drawOrder == id) {
                if (activeEntities[idx].distanceSq < 2500 * 2500) {
                    // near entities get their full sprite (squared distance check)
                    drawPlane(activeEntities[idx].screenX, activeEntities[idx].screenY,
                            idx, activeEntities[idx].direction);
                } else if (activeEntities[idx].distanceSq < 3250 * 3250) {
                    // The dot's y is clamped to groundY like the sprites. The -1 centres the 2x2
                    // dot on the position.
                    int top = activeEntities[idx].screenY;
                    if (top < groundY) {
                        top = groundY;
                    }
                    GameCanvas.fillRect(activeEntities[idx].screenX + 64 - 1,
                            top + 80 - 1, 2, 2, colorA);

                }
                return;
            }
        }
    }

    /**
     * Frame table rows: 0-1 are passed as the source position, 2-3 are width and height, and 4-5
     * are the anchor subtracted from the position. Set 0 draws from playerFrames unflipped. Any
     * other set uses collisionMap and mirrors when set 1 has flag 1 or set 2 has flag 0.
     */
    static final void drawFrame(int posX, int posY, int spare, int frame,
            int flag, int set, int extra) {
        if (set == 0) {
            GameCanvas.drawRegion(buttonImage, posX + 64 - playerFrames[frame][4],
                    posY + 80 - playerFrames[frame][5],
                    playerFrames[frame][2], playerFrames[frame][3],
                    playerFrames[frame][0], playerFrames[frame][1], 0);

        } else {
            int flip = 0;
            if (set == 1 && flag == 1
                    || set == 2 && flag == 0) {
                flip = 1;
            }
            int pad = 0;
            GameCanvas.drawRegion(buttonImage, posX + 64 - collisionMap[frame][4],
                    posY + 80 - collisionMap[frame][5],
                    collisionMap[frame][2], collisionMap[frame][3],
                    collisionMap[frame][0], collisionMap[frame][1], flip);

        }

        if (flag == 1) {
            // -2 marks frames with no overlay. Frames 0-1, 2-3 and 4-6 each pick a pair of
            // maskData rows starting at sel.
            int sel = -0x02;
            if (frame == 0 || frame == 1) {
                sel = 0;

            } else if (frame == 2 || frame == 3) {
                sel = 2;

            } else if (frame == 4 || frame == 5
                    || frame == 6) {
                sel = 4;

            }
            // cursorX alternates 0 and 1 with frame parity, so the overlay switches between the
            // two rows of its pair every tick. It is a shared static overwritten on each call with
            // flag 1.
            if (frameCount % 2 == 0) {
                cursorX = 0;
            } else {
                cursorX = 1;
            }
            int inRange = 0;
            // For frame 0 the overlay is skipped when the left edge lies strictly between -34 and
            // 0. Example: posX -60 with anchor 10 gives an edge of -6, so there is no overlay.
            if (frame == 0 && posX + 64 - playerFrames[frame][4] < 0
                    && posX + 64 - playerFrames[frame][4]
                    > -34) {
                inRange = 1;
            }
            if (inRange == 0 && sel >= 0) {
                int frameAt = sel + cursorX;
                GameCanvas.drawRegion(buttonImage2, posX + 64 - maskData[frameAt][4],
                        posY + 80 - maskData[frameAt][5], maskData[frameAt][2],
                        maskData[frameAt][3], maskData[frameAt][0],
                        maskData[frameAt][1], 0);

            }
        }
    }

    static final void classifyEntity(Sprite entity, int scale, byte side) {
        final int[] rel = new int[3];
        int dir, dist;
        int pad=0,pad2=0;
        final int[] proj;
        // Cleared first so that an entity culled by any check below ends with visible 0 and
        // drawOrder -1, never a stale order from an earlier frame.
        entity.visible = 0;
        entity.drawOrder = -1;
        if (entity.active == 1) {
            // position relative to the camera
            rel[0] = entity.worldX - cameraOrigin[0];
            rel[1] = entity.worldY - cameraOrigin[1];
            rel[2] = entity.worldZ - cameraOrigin[2];
            dist = AssetLoader.relativeAngle(AssetLoader.viewMatrix, rel, scale);

            proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

            dir = indexFor(side, dist);

            entity.screenX = proj[0];
            entity.depth = proj[2];
            entity.direction = (byte) dir;
            // Depth must exceed 128 * 128 = 16384 to count as in front of the camera. Entities
            // closer or behind are skipped and their inFront and facingAway flags cleared.
            if (entity.depth > 128 * 128) {
                // distanceSq is read here, not computed, so it must already be current for this
                // frame. 3250 * 3250 = 10,562,500 is the same outer limit drawTarget uses.
                if (entity.distanceSq < 3250 * 3250) {
                    if (entity.kind == 3 || entity.kind == 2) {
                        entity.inFront = 1;
                        final boolean rel2=isAngleBehind(entity.heading, player.heading);
                        if (rel2) {
                            entity.facingAway = 1;
                        } else {
                            entity.facingAway = 0;
                        }
                        // Kinds 2, 3 and 6 are offset by cameraX alone. Kinds 1, 4 and 5 below add
                        // groundY plus half of cameraX, so the two groups move vertically at
                        // different rates.
                        entity.screenY = proj[1] + cameraX + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - playerFrames[dir][4], entity.screenY + 80
                                - playerFrames[dir][5], playerFrames[dir][2],
                                playerFrames[dir][3], 0);

                    } else if (entity.kind == 6) {
                        entity.screenY = proj[1] + cameraX + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - ammoFrames[dir][4], entity.screenY + 80
                                - ammoFrames[dir][5], ammoFrames[dir][2],
                                ammoFrames[dir][3], 0);

                    } else if (entity.kind == 1) {
                        entity.screenY = proj[1] + groundY
                                + (cameraX >> 1) + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - colorMap[dir][4], entity.screenY + 80
                                - colorMap[dir][5], colorMap[dir][2],
                                colorMap[dir][3], 0);

                    } else if (entity.kind == 4) {
                        entity.screenY = proj[1] + groundY
                                + (cameraX >> 1) + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - tileFlags[dir][4], entity.screenY + 80
                                - tileFlags[dir][5], tileFlags[dir][2],
                                tileFlags[dir][3], 0);

                    } else if (entity.kind == 5) {
                        entity.screenY = proj[1] + groundY
                                + (cameraX >> 1) + 16;
                        entity.visible = isOnScreen(entity.screenX + 64
                                - LevelTable.frameRects[dir][4], entity.screenY + 80
                                - LevelTable.frameRects[dir][5],
                                LevelTable.frameRects[dir][2],
                                LevelTable.frameRects[dir][3], 0);

                    }
                    if (entity.visible == 1) {
                        // bestScore2 is a running counter shared with updateDrones, updateShots
                        // and updateSprites. Each visible item takes the next value, so the order
                        // those methods run in within a frame fixes the draw order. drawTarget
                        // looks entities up by this number.
                        entity.drawOrder = bestScore2;
                        bestScore2++;
                    }
                }
            } else {
                entity.facingAway = 0;
                entity.inFront = 0;
            }
        }

    }

    /**
     * Projects all blockCount slots every frame, live or not. Slot columns: 0-2 world position, 3
     * alive when > 0, 6-7 screen position, 8 depth, 9 direction index, 10 visible, 11 draw order
     * or -1.
     */
    static final void updateDrones() {
        int[] rel = new int[3];
        int dir, dist;
        int pad=0,pad2=0;
        int[] proj;
        final byte dir2 = '\\';
        for (int idx = 0; idx < blockCount; idx++) {
            rel[0] = bulletSlots[idx][0] - cameraOrigin[0];
            rel[1] = bulletSlots[idx][1] - cameraOrigin[1];
            rel[2] = bulletSlots[idx][2] - cameraOrigin[2];
            dist = AssetLoader.relativeAngle(AssetLoader.viewMatrix, rel, headerHeight);
            proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

            dir = indexFor(dir2, dist);
            // From here rel refers to the array returned by project. The next iteration therefore
            // writes its camera-relative coordinates into that array, not the one allocated above.
            // The same holds in updateShots and updateSprites.
            rel = proj;
            bulletSlots[idx][6] = rel[0];
            bulletSlots[idx][7] = rel[1] + cameraX + 16;
            bulletSlots[idx][8] = rel[2];
            bulletSlots[idx][9] = dir;
            // Visibility and order are reset before the liveness check, so a dead slot never keeps
            // a draw order.
            bulletSlots[idx][10] = 0;
            bulletSlots[idx][11] = -1;
            if (bulletSlots[idx][3] > 0) {
                if (bulletSlots[idx][8] > 128 * 128) { // in front of the camera
                    bulletSlots[idx][10] = isOnScreen(bulletSlots[idx][6] + 64
                            - 1, bulletSlots[idx][7] + 80 - 1, 3, 3, 0);

                    if (bulletSlots[idx][10] == 1) {
                        bulletSlots[idx][11] = bestScore2;
                        bestScore2++;
                    }
                }
            }
        }
    }

    /**
     * Same pattern over the first objectCount rows. Columns: 0-2 world, 4-5 screen, 6 depth, 7
     * direction, 8 visible, 9 draw order or -1. mode is not read.
     */
    static final void updateShots(int mode) {
        int[] rel = new int[3];
        int pad=0,pad2=0;
        int dir, dist;
        int[] proj;
        final byte dir2 = 'Z';
        for (int idx = 0; idx < objectCount; idx++) {

            rel[0] = objectPositions[idx][0] - cameraOrigin[0];
            rel[1] = objectPositions[idx][1] - cameraOrigin[1];
            rel[2] = objectPositions[idx][2] - cameraOrigin[2];
            dist = AssetLoader.relativeAngle(AssetLoader.viewMatrix, rel, cursorY);
            proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

            dir = indexFor(dir2, dist);
            rel = proj;
            objectPositions[idx][4] = rel[0];
            objectPositions[idx][5] = rel[1] + groundY + (cameraX >> 1) + 16;
            objectPositions[idx][6] = rel[2];
            objectPositions[idx][7] = dir;
            objectPositions[idx][8] = 0;
            objectPositions[idx][9] = -1;

            if (objectPositions[idx][6] > 128 * 128) {

                // World coordinates are shifted right by 14 (divided by 16384) before
                // squaredDistance, so the 3250 * 3250 limit is in those units. Example: x
                // positions 0 and 3250 << 14 give exactly 3250 * 3250, which is not below the
                // limit, so the object is culled.
                if (squaredDistance(player.worldX >> 0xE, player.worldZ >> 0xE,
                        objectPositions[idx][0] >> 0xE, objectPositions[idx][2] >> 0xE) < 3250 * 3250) {
                    objectPositions[idx][8] = isOnScreen(objectPositions[idx][4] + 64
                            - enemyTable[dir][4], objectPositions[idx][5]
                            + 80 - enemyTable[dir][5], enemyTable[dir][2],
                            enemyTable[dir][3], 0);

                    if (objectPositions[idx][8] == 1) {
                        objectPositions[idx][9] = bestScore2;
                        bestScore2++;
                    }
                }
            }
        }
    }

    /**
     * Effect columns: 0-2 world, 3 life (active when > 0), 4 type, 5 owner index, 6-7 screen, 8
     * depth, 9 direction, 10 visible, 11 draw order or -1.
     */
    static final void updateSprites() {
        int[] rel = new int[3];
        int pad=0,pad2=0;
        byte dir;
        int dist;
        int[] proj;
        byte dir2 = 'P';
        for (int idx = 0; idx < effectCount; idx++) {
            effects[idx][11] = -0x01;
            if (effects[idx][3] > 0) {
                // effects attached to an entity follow its position
                if (effects[idx][4] == 0x1E) {
                    // Column 5 must be a valid index into bases, balls or balloonEntities,
                    // depending on type 0x1E, 0x1F or 0x21.
                    effects[idx][0] = bases[effects[idx][5]].worldX;
                    effects[idx][1] = bases[effects[idx][5]].worldY;
                    effects[idx][2] = bases[effects[idx][5]].worldZ;
                }
                if (effects[idx][4] == 0x1F) {
                    effects[idx][0] = balls[effects[idx][5]].worldX;
                    effects[idx][1] = balls[effects[idx][5]].worldY;
                    effects[idx][2] = balls[effects[idx][5]].worldZ;
                }
                if (effects[idx][4] == 0x21) {
                    effects[idx][0] = balloonEntities[effects[idx][5]].worldX;
                    effects[idx][1] = balloonEntities[effects[idx][5]].worldY;
                    effects[idx][2] = balloonEntities[effects[idx][5]].worldZ;
                }
                rel[0] = effects[idx][0] - cameraOrigin[0];
                rel[1] = effects[idx][1] - cameraOrigin[1];
                rel[2] = effects[idx][2] - cameraOrigin[2];

                if (effects[idx][4] == 0x21 || effects[idx][4] == 0x22
                        || effects[idx][4] == 0x20) {
                    dist = AssetLoader.relativeAngle(AssetLoader.viewMatrix, rel,
                            balloonRange);
                    dir = indexFor((byte) 'Y', dist);
                } else {
                    dist = AssetLoader.relativeAngle(AssetLoader.viewMatrix, rel, headerHeight);
                    dir = indexFor(dir2, dist);
                }
                proj = AssetLoader.project(AssetLoader.viewMatrix, rel);

                rel = proj;

                // Types in neither list leave column 7 at its previous value.
                if (effects[idx][4] == 0x1F || effects[idx][4] == 0x1E
                        || effects[idx][4] == 0x28
                        || effects[idx][4] == 0x29
                        || effects[idx][4] == 0x23) {
                    effects[idx][7] = rel[1] + cameraX + 16;

                }
                if (effects[idx][4] == 0x21 || effects[idx][4] == 0x2A
                        || effects[idx][4] == 0x20

                        || effects[idx][4] == 0x2C
                        || effects[idx][4] == 0x22
                        || effects[idx][4] == 0x2B
                        || effects[idx][4] == 0x24) {

                    effects[idx][7] = rel[1] + groundY
                            + (cameraX >> 1) + 16;
                }

                if (effects[idx][4] == 0x25) {
                    // screen-space effect: position is used as is
                    effects[idx][6] = effects[idx][0];
                    effects[idx][7] = effects[idx][1];
                    // Type 0x25 always gets a draw order, bypassing the depth and distance checks.
                    effects[idx][8] = 0;
                    effects[idx][9] = 1;
                    effects[idx][10] = 1;
                    effects[idx][11] = bestScore2;
                    bestScore2++;
                } else {
                    effects[idx][6] = rel[0];
                    effects[idx][8] = rel[2];
                    effects[idx][9] = dir;
                    effects[idx][10] = 0;
                    effects[idx][11] = -0x01;
                    if (effects[idx][8] > 128 * 128) { // in front of the camera

                        if (squaredDistance(player.worldX >> 0xE, player.worldZ >> 0xE,
                                effects[idx][0] >> 0xE, effects[idx][2] >> 0xE) < 3250 * 3250) {

                            effects[idx][10] = isOnScreen(effects[idx][6] + 64
                                    - 1, effects[idx][7] + 80 - 1, 3, 3, 0);

                            if (effects[idx][10] == 1) {
                                effects[idx][11] = bestScore2;
                                bestScore2++;
                            }
                        }
                    }

                }
            } else {
                effects[idx][10] = 0;
            }
        }
    }

    /**
     * Angles use 512 units per turn, and 128 is a quarter turn. `-` binds tighter than `&`, so low
     * and high are reference minus and plus 128, wrapped into 0..511. Angles strictly outside
     * [low, high] are behind; the bounds themselves are not. Example: reference 0 gives low 384
     * and high 128, so 129..383 are behind.
     */
    static final boolean isAngleBehind(int angle, int reference) {
        // returns true if angle is behind/opposite of reference

        final int low = reference - 128 & 511;
        final int high = reference + 128 & 511;
        // When low < 256 the front window does not wrap, so the behind region does and needs two
        // tests. Otherwise the front window wraps past 0 and behind is the single span between
        // high and low.
        if (low < 256) {
            if (angle < low && angle > 0 || angle > high) {
                return true;
            }
        } else if (angle < low && angle > high) {
            return true;
        }
        return false;
    }

    /**
     * Positions are screen pixels on a 128x160 view; callers add 64 and 80 to centre-relative
     * positions. Edges are inclusive, so a box touching x = 128 or y = 160 still counts. Returns 1
     * or 0.
     */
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

    static final boolean hitTestPlayer(int baseX, int baseY, int frame,
            int set) {
        int x1, y1, x2, y2;
        int roll;
        int pad=0,pad2=0,pad3=0,pad4=0,pad5=0,pad6=0,pad7=0;
        if (set == 0) {

            x1 = baseX + 64 - playerFrames[frame][4];
            y1 = baseY + 80 - playerFrames[frame][5];

            x2 = x1 + playerFrames[frame][2];
            y2 = y1 + playerFrames[frame][3];

            // Frames 14 and up get a box 3 wider and 6 taller (1 left, 2 right, 2 up, 4 down). A
            // hit on them counts only when randomRange(1, 10) returns 6 or more. The other hit
            // tests below do the same.
            if (frame >= 14) {
                x1--;
                x2 += 2;
                y1 -= 2;
                y2 += 4;
            }

            // cellSize and centerY go to isInside with the box corners; only a result of 1 counts
            // as a hit.
            if (isInside(cellSize, centerY, x1, y1, x2, y2) == 1) {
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

            x1 = baseX + 64 - collisionMap[frame][4];
            y1 = baseY + 80 - collisionMap[frame][5];

            x2 = x1 + collisionMap[frame][2];
            y2 = y1 + collisionMap[frame][3];

            if (frame >= 14) {
                x1--;
                x2 += 2;
                y1 -= 2;
                y2 += 4;
            }

            if (isInside(cellSize, centerY, x1, y1, x2, y2) == 1) {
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

    static final boolean hitTestAmmo(int baseX, int baseY, int frame) {
        int x1, y1, x2, y2, roll;
        int pad=0,pad2=0,pad3=0,pad4=0,pad5=0,pad6=0,pad7=0;

        x1 = baseX + 64 - ammoFrames[frame][4];
        y1 = baseY + 80 - ammoFrames[frame][5];

        x2 = x1 + ammoFrames[frame][2];
        y2 = y1 + ammoFrames[frame][3];
        if (frame >= 14) {
            x1--;
            x2 += 2;
            y1 -= 2;
            y2 += 4;
        }

        if (isInside(cellSize, centerY, x1, y1, x2, y2) == 1) {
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

    static final boolean hitTestDebris(int baseX, int baseY, int frame) {
        int x1, y1, x2, y2, roll;
        int pad=0,pad2=0,pad3=0,pad4=0,pad5=0,pad6=0,pad7=0;
        // The box is centred on the position using half the width and height, matching how
        // drawBalloon places tileFlags frames.
        x1 = baseX + 64 - (tileFlags[frame][2] >> 1);
        y1 = baseY + 80 - (tileFlags[frame][3] >> 1);

        x2 = x1 + tileFlags[frame][2];
        y2 = y1 + tileFlags[frame][3];
        if (frame >= 14) {
            x1--;
            x2 += 2;
            y1 -= 2;
            y2 += 4;
        }

        if (isInside(cellSize, centerY, x1, y1, x2, y2) == 1) {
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

    static final boolean hitTestTurret(int baseX, int baseY, int frame) {
        int x1, y1, x2, y2, roll;
        int pad=0,pad2=0,pad3=0;
        // Centred the same way drawPlane places frameRects frames.
        x1 = baseX + 64 - (LevelTable.frameRects[frame][2] >> 1);
        y1 = baseY + 80 - (LevelTable.frameRects[frame][3] >> 1);

        x2 = x1 + LevelTable.frameRects[frame][2];
        y2 = y1 + LevelTable.frameRects[frame][3];
        if (frame >= 14) {
            x1--;
            x2 += 2;
            y1 -= 2;
            y2 += 4;
        }

        if (isInside(cellSize, centerY, x1, y1, x2, y2) == 1) {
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
     * 64 + w. These are the places drawTurret draws its two colorMap copies; a hit in either
     * returns true.
     */
    static final boolean hitTestPair(int baseX, int baseY, int index) {
// tests the left and the mirrored right half of the sprite
        if (isInside(cellSize, centerY, baseX + 64 - colorMap[index][2],
                baseY + 80 - colorMap[index][5],
                baseX + 64 - colorMap[index][2] + colorMap[index][2],
                baseY + 80 - colorMap[index][5] + colorMap[index][3]) != 1
                && isInside(cellSize, centerY, baseX + 64, baseY + 80 - colorMap[index][5],
                        baseX + 64 + colorMap[index][2],
                        baseY + 80 - colorMap[index][5] + colorMap[index][3]) != 1) {
            return false;
        }
        return true;
    }

    static final void drawTurret(int posX, int posY, int index) {
        // y is clamped to groundY before drawing. The same clamp appears in drawBalloon and
        // drawPlane.
        if (posY < groundY) {
            posY = groundY;
        }
        // On levels 3 and 7, 5 is added to the shadow's column 1, which selects a different source
        // region.
        int shift = levelIndex == 3 || levelIndex == 7 ? 5 : 0;
        GameCanvas.drawRegion(brickImage, posX + 64 - colorMap[index][2],
                posY + 80 - colorMap[index][5], colorMap[index][2],
                colorMap[index][3], colorMap[index][0], colorMap[index][1], 0);

        GameCanvas.drawRegion(brickImage, posX + 64,
                posY + 80 - colorMap[index][5], colorMap[index][2],
                colorMap[index][3], colorMap[index][0], colorMap[index][1], 0);

        GameCanvas.drawRegion(shadowImage, posX + 64 - (bonusTable[index][2] >> 1),
                posY + 80 - (bonusTable[index][3] >> 1),
                bonusTable[index][2], bonusTable[index][3],
                bonusTable[index][0], bonusTable[index][1] + shift, 0);

    }

    static final void drawBalloon(int posX, int posY, int tier, int index) {

        int pad=0;
        if (posY < groundY) {
            posY = groundY;
        }
        GameCanvas.drawRegion(balloonSprite, posX + 64 - (tileFlags[index][2] >> 1),
                posY + 80 - (tileFlags[index][3] >> 1),
                tileFlags[index][2], tileFlags[index][3], tileFlags[index][0],
                tileFlags[index][1], 0);

        // Frame 9 also gets a pointer at the sprite's top centre. tier is not read.
        if (index == 9) {
            drawPointer(posX + 64,
                    posY + 80 - (tileFlags[index][3] >> 1));
        }
    }

    static final void drawPlane(int posX, int posY, int tier, int index) {

        int pad=0;
        if (posY < groundY) {
            posY = groundY;
        }
        GameCanvas.drawRegion(bannerImage, posX + 64 - (LevelTable.frameRects[index][2] >> 1),
                posY + 80 - (LevelTable.frameRects[index][3] >> 1),
                LevelTable.frameRects[index][2], LevelTable.frameRects[index][3], LevelTable.frameRects[index][0],
                LevelTable.frameRects[index][1], 0);

        // Frame 15 also gets a pointer at the sprite's top centre. tier is not read.
        if (index == 15) {
            drawPointer(posX + 64,
                    posY + 80 - (LevelTable.frameRects[index][3] >> 1));
        }
    }

    static final void drawGlyph(int baseX, int baseY, int index,
            int unusedIndex) {
        byte ball;
        byte[] balls = {0, 1, 2, 3, 4, 5, 6};
        final byte[] ballSparks = {7, 8, 9, 10, 11, 12, 13};
        final byte[] hits = {14, 15, 16, 17, 18, 19, 20};
        // effects[index][3] must be 1..7. Life 7 maps to entry 0 and life 1 to entry 6; 0 or 8
        // would index outside the 7-entry table.
        final int spell = 7 - effects[index][3];
        int shift3 = 0;
        ball = balls[spell];
        GameCanvas.drawRegion(ballImage, baseX + 64 - alphaMap[ball][4],
                baseY + 80 - alphaMap[ball][5],
                alphaMap[ball][2], alphaMap[ball][3],
                alphaMap[ball][0], alphaMap[ball][1], 0);

    }

    static final void drawEffect(int posX, int posY, int index, int seq,
            int kind) {
        // Life must be 1..8 for these 8-entry tables, and each table is the previous one plus 8.
        // Kind 85 uses the first block for seq 0-8, the second for 9-12, and the third for
        // anything else, including negatives. Kind 84 switches at 6 and 12. Other kinds draw
        // nothing.
        final int spell = 8 - effects[index][3];
        byte ball;
        int shift3 = 0;
        if (kind == 85) {
            if (seq >= 0 && seq <= 8) {
                ball = frameIndexA[spell];
            } else if (seq >= 9 && seq <= 12) {
                ball = columnIndexes[spell];
            } else {
                ball = frameIndexC[spell];
            }
            GameCanvas.drawRegion(arrowImage2, posX + 64 - depthMap[ball][4],
                    posY + 80 - depthMap[ball][5],
                    depthMap[ball][2], depthMap[ball][3],
                    depthMap[ball][0], depthMap[ball][1], 0);

        } else if (kind == 84) {
            if (seq >= 0 && seq <= 5) {
                ball = frameIndexA[spell];
            } else if (seq >= 6 && seq <= 11) {
                ball = columnIndexes[spell];

            } else {
                ball = frameIndexC[spell];
            }
            GameCanvas.drawRegion(arrowImage2, posX + 64 - depthMap[ball][4],
                    posY + 80 - depthMap[ball][5],
                    depthMap[ball][2], depthMap[ball][3],
                    depthMap[ball][0], depthMap[ball][1], 0);

        }
    }

    static final void drawCursor(int posX, int posY, int index, int unusedIndex) {
        int cs = 6;
        // Source x is (3 - life) * 6: life 3 gives 0, life 2 gives 6, life 1 gives 12. The -3 and
        // cs >> 1 centre the 6x6 cell.
        GameCanvas.drawRegion(checkImage, posX + 64 - 3, posY + 80 - (cs >> 1),
                cs, cs,
                (3 - effects[index][3]) * cs, 0, 0);

    }

    static final void drawSelector(int posX, int posY, int index) {
        int cs = 6;
        int row = 0;

        // Same life-to-column mapping as drawCursor, but from source y 6. Life outside 1..3 keeps
        // column 0. No 64/80 offset is added to the position here.
        if (effects[index][3] == 3) {
            row = 0;
        } if (effects[index][3] == 2) {
            row = 1;
        } if (effects[index][3] == 1) {
            row = 2;
        }
        GameCanvas.drawRegion(checkImage, posX - 3, posY - (cs >> 1), cs, cs, row * cs,
                6, 0);

    }
}
