/*
 * Holds the game's shared static state and the per-frame routines that read and change it.
 * updateGame dispatches on loopMode: in play it runs the tick, AI, animation, draw, HUD and timer
 * steps in a fixed order, and otherwise it hands off to the pause menu, the menu or image loading.
 * Menu and help screens draw text slots from labelBuffers through findLineIndex. They read the
 * Draw.keys bitmask, clear the bits they consume, and switch screenId. drawWrappedText splits a
 * slot into lineBuffers once, while cursorDirection is 0, and then shows eight lines per page,
 * with elapsed as the page index. Elapsed time builds up in accumulatedMillis from startMillis,
 * and -1 in startMillis means no start has been recorded yet.
 */
package MILE;

import javax.microedition.midlet.MIDlet;

/**
 * Every member is static, so values persist across frames and screens, and most methods
 * communicate by writing these fields rather than by returning values.
 */
final class GameWorld {

    // Gameplay state
    static ScoreRequest scoreRequest;
    static boolean finished;
    static String emptyText = "";
    static boolean active;
    static byte menuSelection = -1;
    static byte lastSelection = -1;
    static byte selectionState = 0;

    /**
     * drawStringSlot and drawWrappedSlot read labelBuffers at findLineIndex(slot) plus a line
     * offset, so that sum must stay below 137.
     */
    static int textCount = 0;
    static int[] charIndices = new int[137];
    static StringBuffer[] labelBuffers = new StringBuffer[137];

    /**
     * Read by updateGame: 0 plays, 1 pause menu, 2 menu, 3 image loading; drawMenuItem also
     * switches suffix mode when it is 2.
     */
    static int loopMode = 0;
    static byte mode = 0;

    static Channel catImage;
    static Channel doorImage;
    static Channel menuImage;
    static Channel circlesImage;
    static Channel panelImage;
    static Channel titleImage;
    static Channel logoImage;
    static Channel iconImage;
    static Channel advanceFrame;
    static Channel hudImage;
    static Channel arrowImage;
    static Channel barImage;
    static Channel digitImage;

    static Track activeFont;
    static Track menuFont;
    static Track fontSmall;

    static Message[] dialogBoxes = new Message[5];

    static int elapsed = 0;
    static byte lastIndex = 0;
    /**
     * drawBackdrop paints nothing while this is 19; the screens below move between values such as
     * 1, 9 and 16.
     */
    static byte screenId = 13;
    static int menuCount = 0;

    // Level tracking
    static int level = 0;

    /**
     * Five names and five scores, the scores in descending order.
     */
    static final String[] defaultNames = {"ALDEN", "MARLOW", "HOLLIS", "FENWICK", "CARVER"};
    static int[] defaultScores = {60000, 50000, 40000, 30000, 10000};

    static byte aiDirection = 0;
    /**
     * Upper bound for the enemies loop in findNearestIndex, so enemies must hold at least this
     * many entries.
     */
    static int enemyCount = 8;

    // Actor (moving sprites)
    static Actor player;
    static Actor[] enemies;
    static Actor[] balls;
    static Actor[] enemies2;

    static int difficulty = 0;
    static boolean exiting = false;
    static int pauseCount = 0;

    /**
     * Timer fields: resetTimers puts -1 in startMillis and elapsedMillis, and getElapsedSeconds
     * adds time only once startMillis is not -1.
     */
    static long elapsedMillis = 0L;
    static long startMillis = 0L;
    static long accumulatedMillis = 0L;
    static boolean timerFrozen = false;
    static long elapsedSeconds = 0L;
    static long bestMillis = 0L;
    static long delayStep = 0L;
    static byte blinkTimer = 0;
    static long guardMillisLeft = 0L;
    static long lastFrameTime = 0L;

    static int bonusPoints = 0;
    static int baseScore = 0;
    static int levelNumber = 0;
    static int bonusCount = 0;
    static int bonusTotal = 0;
    static int extraLives = 0;
    static int roundScore = 0;
    static int totalScore = 0;
    static int bestScore = 0;

    static int fieldLeft = 17;
    static int fieldTop = 26;
    static int buttonX = 86;
    static int buttonOffset = 44;
    static int buttonHeight = 55;
    static int fastSpeed = 15;
    static int slowSpeed = 8;
    static int decayTimers = 256;
    /**
     * Indexed by (sy + 1) * 3 + (sx + 1) with sx and sy in -1..1; the centre entry, index 4, is 0,
     * the same value returned for zero distance.
     */
    static byte[] directionTable = {5, 6, 7, 4, 0, 0, 3, 2, 1};

    // Game state
    static int scrollDirection = 0;
    /**
     * drawTimer draws at y 320 - 135 + 119 = 304.
     */
    static int baseHeight = 135;
    /**
     * Base radius for the near/far speed test in aimAtNearest.
     */
    static int scrollRange = 256;
    static int aiCooldown = 0;
    static int targetsLeft = 0;
    static boolean hasRunner1 = false;
    static boolean hasRunner2 = false;
    static boolean hasRunner3 = false;
    static int attemptsLeft = 3;
    static int animTimer = 0;
    static int animId = 0;
    static int animFrame = 0;
    static int iconIndex = 0;   // per-frame animation cycle (0..3)
    static int catchX = 120;
    static int scrollLimit = 768;
    /**
     * updateGame reads the pair at index level << 1, so the 16 rows cover levels 0 to 7; for level
     * 0 that is {16, 24}.
     */
    static byte[][] frameSizes = {{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
            {16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
    static int frameCount = 0;
    /**
     * Used as a flag by drawWrappedText: 0 forces the text to be split again, and 1 reuses
     * lineBuffers; screens set it to 0 before showing new text.
     */
    static byte cursorDirection = 0;
    static int lineTotal = 0;
    static int lineCount = 0;
    /**
     * Holds the wrapped lines; splitting stops after 63 lines.
     */
    static StringBuffer[] lineBuffers = new StringBuffer[64];
    static int selectedItem;
    static int scrollX = 0;
    static int scrollY = 0;

    /**
     * Subtraction binds tighter than the shift, so the icon is centred: a 100 pixel wide icon gets
     * x (240 - 100) >> 1 = 70.
     */
    static final void drawBackdrop() {
        if (screenId != 19) {
            Draw.fillRect(0, 0, 240, 320, -12045798);
            if (iconImage != null) {
                Draw.drawRegion(iconImage, 240 - iconImage.width >> 1, 320 - iconImage.height >> 1, iconImage.width, iconImage.height, 0, 0, 0);
            }
        }
    }

    static final void drawHelpScreen() {
        drawBackdrop();
        lastIndex = 0;
        Track.kind = 1;
        activeFont = menuFont;
        drawStringSlot(35 + level, 0, 120, 80);
        drawStringSlot(35 + level, 1, 120, 101);
        drawMenuLabels();
        if ((Draw.keys & 0x10010) != 0 || (Draw.keys & 0x20) != 0) {
            // Bits are cleared once handled, so a held or repeated read in the next frame does not
            // trigger the action again.
            Draw.keys &= ~0x10010;
            Draw.keys &= ~0x20;
            reloadFontSet();
            startLevel();
            elapsed = 0;
        }
        if ((Draw.keys & 0x40) != 0) {
            Draw.keys &= ~0x40;
            screenId = 16;
            cursorDirection = 0;
            elapsed = 0;
        }
    }

    /**
     * Uses the same layout as drawHelpScreen, but confirm goes to screen 9 with cursorDirection 0,
     * and 0x40 goes back to screen 1.
     */
    static final void drawConfirmScreen() {
        drawBackdrop();
        lastIndex = 0;
        Track.kind = 1;
        activeFont = menuFont;
        drawStringSlot(35 + level, 0, 120, 80);
        drawStringSlot(35 + level, 1, 120, 101);
        drawMenuLabels();
        if ((Draw.keys & 0x10010) != 0 || (Draw.keys & 0x20) != 0) {
            Draw.keys &= ~0x10010;
            Draw.keys &= ~0x20;
            elapsed = 0;
            screenId = 9;
            cursorDirection = 0;
        }
        if ((Draw.keys & 0x40) != 0) {
            Draw.keys &= ~0x40;
            screenId = 1;
            elapsed = 0;
        }
    }

    /**
     * Draws on the bottom line at y 320 - lineHeight - 1: the left slot starts at x 2, and the
     * right slot ends at x 238 with its white box extending leftward. A negative slot is skipped.
     */
    static final void drawPrompt(int leftSlot, int rightSlot) {
        Track.kind = 0;
        activeFont = menuFont;
        if (leftSlot >= 0) {
            drawWrappedSlot(leftSlot, 0, 2, 320 - menuFont.lineHeight - 1, 1, true);
        }
        Track.kind = 2;
        if (rightSlot >= 0) {
            drawWrappedSlot(rightSlot, 0, 238, 320 - menuFont.lineHeight - 1, 1, false);
        }
    }

    /**
     * Draw.text is one shared buffer, so each of these three helpers overwrites it before drawing;
     * they differ only in Track.kind and font.
     */
    static final void drawHeader(String text, int x, int y) {
        Track.kind = 0;
        Draw.text.setLength(0);
        Draw.text.append(text);
        activeFont = fontSmall;
        Draw.drawText(activeFont, x, y);
    }

    static final void drawFooter(String text, int x, int y) {
        Track.kind = 2;
        Draw.text.setLength(0);
        Draw.text.append(text);
        activeFont = fontSmall;
        Draw.drawText(activeFont, x, y);
    }

    static final void drawNote(String text, int x, int y) {
        Track.kind = 2;
        Draw.text.setLength(0);
        Draw.text.append(text);
        activeFont = menuFont;
        Draw.drawText(activeFont, x, y);
    }

    /* =========================================================
     *  String helpers
     *  ========================================================= */

    static final void drawStringSlot(int slot, int line, int x, int y) {
        // A negative slot draws nothing. line picks the buffer that many entries after the slot's
        // first one.
        if (slot < 0) {
            return;
        }
        // findLineIndex(slot) gives the slot's first buffer, and line counts onward from it.
        String text = labelBuffers[findLineIndex(slot) + line].toString();
        Draw.text.setLength(0);
        Draw.text.append(text);
        Draw.drawText(activeFont, x, y);
    }

    /**
     * boxed 1 paints a white box one pixel larger than the text on each side behind it; any other
     * value draws the text alone.
     */
    static final void drawWrappedSlot(int slot, int line, int x, int y, int boxed, boolean leftAligned) {
        if (slot < 0) {
            return;
        }
        String text = labelBuffers[findLineIndex(slot) + line].toString();
        Draw.text.setLength(0);
        Draw.text.append(text);
        // -1 sets every colour bit, giving white. With leftAligned false the box extends left from x, for
        // text that ends at x.
        if (boxed == 1 && leftAligned) {
            Draw.fillRect(x - 1, y - 1, Draw.textWidth(activeFont) + 2, activeFont.lineHeight + 2, -1);
        }
        if (boxed == 1 && !leftAligned) {
            Draw.fillRect(x - 1 - Draw.textWidth(activeFont), y - 1, Draw.textWidth(activeFont) + 2, activeFont.lineHeight + 2, -1);
        }
        Draw.drawText(activeFont, x, y);
    }

    /* =========================================================
     *  Menus
     *  ========================================================= */

    static final void drawAnimatedIcon(int ignored, int top, int row, int rowHeight) {
        // Draws the current frame rectangle from advanceFrame twice, centred on x 44 and x 196 and
        // vertically on top + row * rowHeight + 3, then steps iconIndex through 0..3, one frame
        // per call.
        Draw.drawRegion(advanceFrame, 44 - (Frames.frameRects[iconIndex][2] >> 1), top + (row * rowHeight + 3) - (Frames.frameRects[iconIndex][3] >> 1), Frames.frameRects[iconIndex][2], Frames.frameRects[iconIndex][3], Frames.frameRects[iconIndex][0], Frames.frameRects[iconIndex][1], 0);
        Draw.drawRegion(advanceFrame, 196 - (Frames.frameRects[iconIndex][2] >> 1), top + (row * rowHeight + 3) - (Frames.frameRects[iconIndex][3] >> 1), Frames.frameRects[iconIndex][2], Frames.frameRects[iconIndex][3], Frames.frameRects[iconIndex][0], Frames.frameRects[iconIndex][1], 0);
        iconIndex++;
        if (iconIndex > 3) {
            iconIndex = 0;
        }
    }

    // Splits a text slot into lines of at most maxWidth ('}' forces a break) once, then draws one page of 8 lines.
    static final void drawWrappedText(int slot, int x, int top, int paged, int suffixMode) {
        int lineOffset = 0;
        Track.kind = 1;
        activeFont = fontSmall;
        activeFont.maxWidth = 130;
        // Splitting runs only on the first call for a given text; the paging below reuses
        // lineBuffers until cursorDirection returns to 0.
        if (cursorDirection == 0) {
            lineTotal = 0;
            char ch = ' ';
            int lineStart = 0;
            // Fresh buffers are made for all 64 lines, so no text from the previous split carries
            // over.
            for (int k = 0; k < 64; k++) {
                lineBuffers[k] = new StringBuffer(1);
            }
            lineBuffers[lineTotal].setLength(0);
            // Mode 1 rewrites label slot 0 as the slot's text plus '}' plus a suffix, slot 82 +
            // level when bonusCount is positive and slot 127 otherwise, then splits slot 0; the
            // original contents of slot 0 are replaced.
            if (suffixMode == 1) {
                String text = labelBuffers[findLineIndex(slot)].toString();
                slot = 0;
                labelBuffers[findLineIndex(0)].setLength(0);
                labelBuffers[findLineIndex(0)].append(new StringBuffer().append(text).append("}").toString());
                String suffix;
                if (bonusCount > 0) {
                    suffix = labelBuffers[findLineIndex(82 + level)].toString();
                } else {
                    suffix = labelBuffers[findLineIndex(127)].toString();
                }
                labelBuffers[findLineIndex(0)].append(suffix);
            }
            // Mode 2 builds the same composite text but always appends slot 126.
            if (suffixMode == 2) {
                String text = labelBuffers[findLineIndex(slot)].toString();
                slot = 0;
                labelBuffers[findLineIndex(0)].setLength(0);
                labelBuffers[findLineIndex(0)].append(new StringBuffer().append(text).append("}").toString());
                String suffix = labelBuffers[findLineIndex(126)].toString();
                labelBuffers[findLineIndex(0)].append(suffix);
            }
            // The loop runs one step past the last character so that the final iteration, with k
            // equal to the length, flushes the last partial line; on that step ch still holds the
            // previous character.
            for (int k = 0; k <= labelBuffers[findLineIndex(slot)].length(); k++) {
                if (k < labelBuffers[findLineIndex(slot)].length()) {
                    try {
                        ch = labelBuffers[findLineIndex(slot)].charAt(k);
                    } catch (Exception ex) {}
                    lineBuffers[lineTotal].append(ch);
                }
                // A line can break only at a '}', at a space or at the end of the text, and
                // Draw.text is loaded with the line so far to measure its width.
                if (ch == '}' || ch == ' ' || k == labelBuffers[findLineIndex(slot)].length()) {
                    Draw.text.setLength(0);
                    Draw.text.append((Object) lineBuffers[lineTotal]);
                    // A '}' forces a break when the line still fits; the '}' itself is removed by
                    // trimming one character.
                    if (ch == '}' && Draw.textWidth(activeFont) < activeFont.maxWidth) {
                        try {
                            if (lineBuffers[lineTotal].length() > 0) {
                                lineBuffers[lineTotal].setLength(lineBuffers[lineTotal].length() - 1);
                            }
                            lineTotal++;
                            // When the 63rd line would start, the method returns at once, skipping
                            // the cursorDirection and lineCount updates below.
                            if (lineTotal != 63) {
                                lineBuffers[lineTotal].setLength(0);
                                lineStart = k + 1;
                                continue;
                            }
                            return;
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                    // When the line is too wide, the characters added since lineStart (the last
                    // word) are trimmed off, and k rewinds to lineStart; the loop's k++ then
                    // resumes just after that break character, so the word begins the next line.
                    if (Draw.textWidth(activeFont) >= activeFont.maxWidth) {
                        try {
                            // At the end step no character was appended, so one fewer character is
                            // removed than in the mid-text case.
                            if (k == labelBuffers[findLineIndex(slot)].length()) {
                                if (k - lineStart >= 0) {
                                    lineBuffers[lineTotal].setLength(lineBuffers[lineTotal].length() - (k - lineStart));
                                }
                            } else if (k - lineStart + 1 >= 0) {
                                lineBuffers[lineTotal].setLength(lineBuffers[lineTotal].length() - (k - lineStart + 1));
                            }
                            lineTotal++;
                            if (lineTotal != 63) {
                                lineBuffers[lineTotal].setLength(0);
                                k = lineStart;
                                continue;
                            }
                            return;
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                    // Records where the last acceptable break was, so a later overflow knows how
                    // far to cut back.
                    lineStart = k;
                }
            }
            cursorDirection = 1;
        }
        // Pages are zero-based: 17 lines give menuCount 2, so pages 0 to 2, and the indicator
        // reads "1 / 3" on the first.
        lineCount = lineTotal;
        menuCount = lineCount / 8;
        for (int row = 0; row < 8; row++) {
            if (paged == 0) {
                lineOffset = 0;
            }
            if (paged == 1) {
                // elapsed acts as the page number here, so each page starts at line elapsed * 8.
                lineOffset = elapsed * 8;
            }
            try {
                int y = top + (activeFont.lineHeight + 2) * row;
                drawText(lineBuffers[lineOffset + row], x, y);
            } catch (Exception ex) {}
        }
        // The page indicator is only written into Draw.text here; drawMenuItem draws it afterwards
        // at y 212.
        if (paged == 1) {
            Draw.text.setLength(0);
            Draw.text.append(elapsed + 1);
            Draw.text.append(" / ");
            Draw.text.append(menuCount + 1);
        }
    }

    /* =========================================================
     *  UI screens
     *  ========================================================= */

    static final void drawMenuItem(int slot) {
        int y = 120;
        if (screenId == 9 || screenId == 16 || screenId == 14 || screenId == 15) {
            y = 126;
        }
        if (loopMode == 2) {
            drawWrappedText(slot, 120, y, 1, 2);
        } else if (screenId != 14 && screenId != 15) {
            if (screenId == 9) {
                drawWrappedText(slot, 120, y, 1, 2);
            } else {
                drawWrappedText(slot, 120, y, 1, 0);
            }
        } else {
            drawWrappedText(slot, 120, y, 1, 1);
        }
        // Draws the page indicator left in Draw.text by drawWrappedText.
        Draw.drawText(activeFont, 120, 212);
    }

    /**
     * Picks a text slot per screenId and level: screens 9 and 14 share one table, screen 16 uses
     * the slot one lower for each level, and a level outside 0..7 keeps the default slot 3.
     */
    static final void drawMenuLabels() {
        int slot = 3;
        if (screenId == 4) {
            drawMenuItem(3);
            drawPrompt(-1, 6);
        }
        if (screenId == 5) {
            slot = 2;
            drawMenuItem(2);
            drawPrompt(-1, 6);
            // The version string comes from the MIDlet-Version application property of the running
            // MIDlet.
            String version = new StringBuffer().append("VERSION ").append(((MIDlet) MILEENTRY.app).getAppProperty("MIDlet-Version")).toString();
            Draw.text.setLength(0);
            Draw.text.append(version);
            Track.kind = 1;
            Draw.drawText(activeFont, 120, 80);
        }
        if (screenId == 9) {
            if (level == 0) {
                slot = 51;
            } else if (level == 1) {
                slot = 57;
            } else if (level == 2) {
                slot = 66;
            } else if (level == 3) {
                slot = 75;
            } else if (level == 4) {
                slot = 91;
            } else if (level == 5) {
                slot = 101;
            } else if (level == 6) {
                slot = 111;
            } else if (level == 7) {
                slot = 118;
            }
            drawMenuItem(slot);
            drawPrompt(20, 6);
        }
        if (screenId == 16) {
            if (level == 0) {
                slot = 50;
            } else if (level == 1) {
                slot = 56;
            } else if (level == 2) {
                slot = 65;
            } else if (level == 3) {
                slot = 74;
            } else if (level == 4) {
                slot = 90;
            } else if (level == 5) {
                slot = 100;
            } else if (level == 6) {
                slot = 110;
            } else if (level == 7) {
                slot = 117;
            }
            drawMenuItem(slot);
            drawPrompt(20, 98);
        }
        if (screenId == 14) {
            if (level == 0) {
                slot = 51;
            } else if (level == 1) {
                slot = 57;
            } else if (level == 2) {
                slot = 66;
            } else if (level == 3) {
                slot = 75;
            } else if (level == 4) {
                slot = 91;
            } else if (level == 5) {
                slot = 101;
            } else if (level == 6) {
                slot = 111;
            } else if (level == 7) {
                slot = 118;
            }
            drawMenuItem(slot);
            drawPrompt(12, -1);
        }
        if (screenId == 15) {
            drawPrompt(12, 6);
        }
    }

    /**
     * Order matters: decay and blocks tick every frame, input, rows and AI only when mode is 0,
     * and drawing, HUD, playing and timer always run in play. Blinking counts down one per frame.
     */
    static final void updateGame() {
        // loopMode selects the loop: 0 plays, 1 runs the pause menu, 2 the menu and 3 loads
        // images.
        if (loopMode == 0) {
            tickDecay();
            tickBlocks();
            if (mode == 0) {
                handleInput();
                tickRows();
                tickAi();
            }
            updateActiveEffects();
            if (mode == 0) {
                resetActions();
                aimAtNearest();
                // + binds tighter than <<, so for level 0 the point is (8192 + 16 * 256) << 14 =
                // 12288 units and (6144 + 24 * 256) << 14 = 12288 units, in the same 14-bit fixed
                // point as actor positions.
                aiDirection = computeDirection(8192 + (frameSizes[level << 1][0] << 8) << 14, 6144 + (frameSizes[level << 1][1] << 8) << 14);
                updateFacing();
                dispatchAction();
                advanceAnimation();
                frameCount++;
            }
            drawFrame();
            setTarget(player.kind, player.x, player.y, player.z);
            updateEffects();
            drawHud();
            updatePlaying();
            drawTimer();
            if (blinkTimer > 0) {
                blinkTimer--;
                return;
            }
        } else {
            if (loopMode == 1) {
                handlePauseMenu();
                return;
            }
            if (loopMode == 2) {
                updateMenu();
                return;
            }
            if (loopMode == 3) {
                loadImages();
            }
        }
    }

    /**
     * animFrame counts up without limit, while animId stops at 6 once it passes 5.
     */
    static final void advanceAnimation() {
        animFrame++;
        animId++;
        if (animId > 5) {
            animId = 6;
        }
    }

    /* =========================================================
     *  Movement / pathing
     *  ========================================================= */

    static final void aimAtNearest() {
        int nearest;
        if ((nearest = findNearestIndex()) >= 0) {
            // The radius is scrollRange plus randomOffset(4, 20), evaluated separately for each
            // factor. Inside the radius speed becomes slowSpeed, outside it fastSpeed, but
            // only while aiCooldown is 0. Nothing changes when no enemy is alive.
            if (squaredDistance(player.x >> 14, player.z >> 14, enemies[nearest].x >> 14, enemies[nearest].z >> 14) < (randomOffset(4, 20) + scrollRange) * (randomOffset(4, 20) + scrollRange)) {
                if (aiCooldown == 0) {
                    player.speed = slowSpeed;
                    return;
                }
            } else if (aiCooldown == 0) {
                player.speed = fastSpeed;
            }
        }
    }

    // Maps the sign of the offset between the player and the point to one of eight directions.
    static final byte computeDirection(int pointX, int pointY) {
        int playerX = player.x;
        int playerY = player.z;
        int dx = playerX - pointX >> 14;
        int dy = playerY - pointY >> 14;
        int dist;
        if ((dist = isqrt(dx * dx + dy * dy)) == 0) {
            return 0;
        }
        // sx and sy are 2 * component / dist, truncated toward zero, in -2..2, then clamped to
        // -1..1. With dx 3, dy 4 and dist 5: sx = 6 / 5 = 1 and sy = 8 / 5 = 1, giving index 2 * 3
        // + 2 = 8 and direction 1. A component under half of dist gives 0 on that axis.
        int sx = (dx << 1) / dist;
        int sy = (dy << 1) / dist;
        if (sx == -2) {
            sx = -1;
        }
        if (sx == 2) {
            sx = 1;
        }
        if (sy == -2) {
            sy = -1;
        }
        if (sy == 2) {
            sy = 1;
        }
        sx++;
        sy++;
        return directionTable[sy * 3 + sx];
    }

    /**
     * Source 0 uses the player, 1 balls[sourceIndex] and 2 enemies2[sourceIndex]; any other source
     * leaves the origin at 0. The offset here is target minus source, the reverse of
     * computeDirection.
     */
    static final int directionToTarget(int targetX, int targetY, int source, int sourceIndex) {
        int px = 0;
        int py = 0;
        int tx = targetX;
        int ty = targetY;
        if (source == 0) {
            px = player.x;
            py = player.z;
        }
        if (source == 1) {
            px = balls[sourceIndex].x;
            py = balls[sourceIndex].z;
        }
        if (source == 2) {
            px = enemies2[sourceIndex].x;
            py = enemies2[sourceIndex].z;
        }
        int dx = tx - px >> 14;
        int dy = ty - py >> 14;
        int dist;
        if ((dist = isqrt(dx * dx + dy * dy)) == 0) {
            return 0;
        }
        int sx = (dx << 1) / dist;
        int sy = (dy << 1) / dist;
        if (sx == -2) {
            sx = -1;
        }
        if (sx == 2) {
            sx = 1;
        }
        if (sy == -2) {
            sy = -1;
        }
        if (sy == 2) {
            sy = 1;
        }
        sx++;
        sy++;
        return directionTable[sy * 3 + sx];
    }

    /**
     * Squares in long, then narrows to int: points (0, 0) and (3, 4) give 25.
     */
    static final int squaredDistance(int x1, int y1, int x2, int y2) {
        long dx = (long)x1 - x2;
        long dy = (long)y1 - y2;
        if (dx == 0L && dy == 0L) {
            return 0;
        }
        return (int)(dx * dx + dy * dy);
    }

    /**
     * Returns -1 when no enemy is alive. With <=, a later enemy at the same distance wins the tie.
     */
    static final int findNearestIndex() {
        int bestIndex = 0;
        int bestDist = 0;
        int result = -1;
        int found = 0;
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].alive != 0) {
                int dist = squaredDistance(player.x >> 14, player.z >> 14, enemies[i].x >> 14, enemies[i].z >> 14);
                // The first live enemy seeds bestDist, so it is always accepted.
                if (found == 0) {
                    bestDist = dist;
                }
                if (dist <= bestDist) {
                    bestIndex = i;
                    bestDist = dist;
                }
                found++;
                result = bestIndex;
            }
        }
        return result;
    }

    static final void updateScore() {
        // For example, bonusPoints 2, lives 3 and hits 1 give bonusTotal 2000 and extraLives 200,
        // which are added into this round's roundScore.
        bonusTotal = 1000 * bonusPoints;
        // Negative when hits exceed lives, which lowers roundScore.
        extraLives = 100 * (player.lives - player.hits);
        roundScore = baseScore + levelNumber + bonusCount + bonusTotal + extraLives;
        // totalScore keeps a running total across calls, and bestScore follows it whenever totalScore ties
        // or passes it.
        totalScore += roundScore;
        if (totalScore >= bestScore) {
            bestScore = totalScore;
        }
    }

    /* =========================================================
     *  Timer
     *  ========================================================= */

    static final void drawTimer() {
        if (elapsedSeconds / 60L < 10L) {
            drawNote("0", 192, 320 - baseHeight + 119);
            drawNote(new StringBuffer().append("").append(elapsedSeconds / 60L).toString(), 201, 320 - baseHeight + 119);
        } else {
            drawNote(new StringBuffer().append("").append(elapsedSeconds / 60L / 10L).toString(), 192, 320 - baseHeight + 119);
            drawNote(new StringBuffer().append("").append(elapsedSeconds / 60L % 10L).toString(), 201, 320 - baseHeight + 119);
        }
        drawNote(":", 205, 320 - baseHeight + 119);
        if (elapsedSeconds % 60L < 10L) {
            drawNote("0", 214, 320 - baseHeight + 119);
            drawNote(new StringBuffer().append("").append(elapsedSeconds % 60L).append("").toString(), 223, 320 - baseHeight + 119);
            return;
        }
        drawNote(new StringBuffer().append("").append(elapsedSeconds % 60L / 10L).toString(), 214, 320 - baseHeight + 119);
        drawNote(new StringBuffer().append("").append(elapsedSeconds % 60L % 10L).toString(), 223, 320 - baseHeight + 119);
    }

    static final void updatePlaying() {
        // Any exception in paging or timing ends the frame's update quietly.
        try {
            if (mode == 1) {
                // Restarting the timer each frame in mode 1 moves startMillis forward, so time
                // spent paging is not added to accumulatedMillis.
                tickSlide();
                startTimer();
                // Paging forward waits until pauseCount equals doorImage.width + 50. The confirm
                // bits are cleared once read, so one press moves one page; going past the last
                // page calls freezeLevel.
                if ((Draw.keys & 0x10010) != 0 && pauseCount == doorImage.width + 50) {
                    Draw.keys &= ~0x10010;
                    elapsed++;
                    if (elapsed > menuCount) {
                        freezeLevel();
                        elapsed = menuCount;
                    }
                }
                // Back keys step one page back, stopping at page 0.
                if ((Draw.keys & 0x2001) != 0 || (Draw.keys & 0x8004) != 0) {
                    Draw.keys &= ~0x2001;
                    Draw.keys &= ~0x8004;
                    elapsed--;
                    if (elapsed < 0) {
                        elapsed = 0;
                    }
                }
                // These keys step forward without the pauseCount wait and stop at menuCount
                // instead of calling freezeLevel.
                if ((Draw.keys & 0x80002) != 0 || (Draw.keys & 0x20008) != 0) {
                    Draw.keys &= ~0x80002;
                    Draw.keys &= ~0x20008;
                    elapsed++;
                    if (elapsed >= menuCount) {
                        elapsed = menuCount;
                    }
                }
            } else {
                // Outside mode 1 the shown seconds follow the running timer.
                elapsedSeconds = getElapsedSeconds();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    static final void resetTimers() {
        // -1 marks that no start time exists, so the next getElapsedSeconds call only records the
        // time and adds nothing.
        startMillis = -1L;
        elapsedMillis = -1L;
        accumulatedMillis = 0L;
        timerFrozen = false;
    }

    /**
     * Sets timerFrozen before reading, and the read still adds the time since the last start.
     */
    static final long freezeAndGetSeconds() {
        timerFrozen = true;
        return getElapsedSeconds();
    }

    static final void startTimer() {
        timerFrozen = false;
        startMillis = elapsedMillis = System.currentTimeMillis();
    }

    /**
     * Adds the time since startMillis, then moves startMillis to now so the next call counts from
     * here. With accumulatedMillis 4500, startMillis 10000 and now 10800, the total becomes 5300,
     * and the call returns 5.
     */
    static final long getElapsedSeconds() {
        elapsedMillis = System.currentTimeMillis();
        if (startMillis != -1L) {
            accumulatedMillis += elapsedMillis - startMillis;
        }
        startMillis = elapsedMillis;
        return accumulatedMillis / 1000L;
    }

    /**
     * Clears the confirm bits first. On difficulty 2 it calls resetLayout for levels 0, 6 and 7
     * always, for levels 1 and 3 when targetsLeft is 0, and for level 2 when no runner flag is
     * set; levels 4 and 5 never reset.
     */
    static final void freezeLevel() {
        Draw.keys &= ~0x10010;
        if (level == 0 && difficulty == 2) resetLayout();
        if (level == 1 && difficulty == 2 && targetsLeft == 0) resetLayout();
        if (level == 2 && difficulty == 2 && !hasRunner1 && !hasRunner2 && !hasRunner3) resetLayout();
        if (level == 3 && difficulty == 2 && targetsLeft == 0) resetLayout();
        if (level == 6 && difficulty == 2) resetLayout();
        if (level == 7 && difficulty == 2) resetLayout();
        // guardMillisLeft is what is left of one second since lastFrameTime. For example, lastFrameTime
        // 5000 and now 6200 give -200, which sets exiting.
        guardMillisLeft = 1000L - (System.currentTimeMillis() - lastFrameTime);
        if (guardMillisLeft < 0L) {
            exiting = true;
            // Each time the one-second window has passed, bestMillis grows by delayStep.
            bestMillis += delayStep;
        }
    }
}
