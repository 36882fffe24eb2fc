package MILE;

import javax.microedition.midlet.MIDlet;

/**
 * All members are static, so every screen and update step shares the same fields.
 */
final class GameState {
    static Screen screen;
    static boolean running;
    static String message = "";
    static boolean paused;
    static byte stageResult = -1;
    static byte lastResult = -1;
    static byte resultFlag = 0;
    static int counter = 0;
    static StringBuffer[] texts = new StringBuffer[137];
    static int loadedTexts = 0;
    static int mode = 0;
    static byte overlay = 0;
    static int cursor;
    static Picture hudImage;
    static Picture tileImage;
    static Picture panelImage;
    static Picture iconImage;
    static Picture spriteImage;
    static Picture arrowImage;
    static Font font;
    static Font textFont;
    static Entry[] entries = new Entry[5];
    static int page = 0;
    static byte screenId = 13;
    static int pageCount = 0;
    static int level = 0;
    static final String[] topNames = {"ASHFORD", "KELLERMAN", "PRYOR", "WINSLOW", "HALLORAN"};
    static int[] topScores = {60000, 50000, 40000, 30000, 10000};
    static int cameraX = 0;
    static int targetIndex = -1;
    static int cameraY = 0;
    static int mapWidth = 0;
    static int mapHeight = 0;
    static byte goalDirection = 0;
    static int enemyCount = 8;
    static Entity player;
    static Entity[] enemies;
    static Entity[] allies;
    static Entity[] objects;
    static int missionStage = 0;
    static boolean late = false;
    static int panelY = 0;
    static byte leavingArea = 0;
    /**
     * Par times in seconds, one per level, compared with elapsedSeconds.
     */
    static int[] parTimes = {600, 600, 600, 360, 360, 600, 600, 600};
    static long now = 0L;
    static long lastTick = 0L;
    static long elapsedMillis = 0L;
    static boolean timerPaused = false;
    static long elapsedSeconds = 0L;
    static long totalTime = 0L;
    static long lapTime = 0L;
    static byte delayFrames = 0;
    static long remainingDelay = 0L;
    static long endTime = 0L;
    static int targetsDestroyed = 0;
    static int hits = 0;
    static int missionBonus = 0;
    static int timeBonus = 0;
    static int killBonus = 0;
    static int destroyScore = 0;
    static int healthScore = 0;
    static int stageScore = 0;
    static int totalScore = 0;
    static int bestScore = 0;
    static int barX = 17;
    static int barY = 26;
    static int barWidth = 86;
    static int barHeight = 44;
    static int barGap = 55;
    static int normalSpeed = 15;
    static int closeSpeed = 8;
    static int turnStep = 8;
    // Maps a 3x3 grid of (dy, dx) signs to one of eight directions
    static byte[] directionTable = {5, 6, 7, 4, 0, 0, 3, 2, 1};
    static int tick = 0;
    static int hudHeight = 37;
    static int approachRadius = 256;
    static int speedLocked = 0;
    static int messageId = 0;
    static boolean spotted = false;
    static boolean alarm = false;
    static boolean failed = false;
    static int label = 0;
    static int lives = 3;
    static int bombs = 3;
    static int missiles = 3;
    static int selectedItem = -1;
    static int warmup = 0;
    static int frameCount = 0;
    static int arrowFrame = 0;
    static int skyColor = -11707586;
    static int groundColor = -12030897;
    static int borderMargin = 768;
    /**
     * Two rows per level, indexed by level << 1.
     */
    static byte[][] goalPositions = {{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
            {16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
    static int updateCount = 0;
    static byte textWrapped = 0;
    static int lineIndex = 0;
    static int lineCount = 0;
    static StringBuffer[] lines = new StringBuffer[64];
    static int difficulty = 1;
    static int menuIndex = 0;
    static int menuTop = 0;
    static int loadStep;

    static final void drawString(int textId, int offset, int x, int y) {
        if (textId < 0) return;
        int column = 0;
        int row = 0;
        String text = texts[findRecordIndex(textId) + offset].toString();
        Util.textBuffer.setLength(0);
        Util.textBuffer.append(text);
        Util.drawText(font, x, y);
    }

    static final void drawMenuItem(int textId, int offset, int x, int y, int highlight, boolean leftAligned) {
        if (textId < 0) return;
        int column = 0;
        int row = 0;
        String text = texts[findRecordIndex(textId) + offset].toString();
        Util.textBuffer.setLength(0);
        Util.textBuffer.append(text);
        if (highlight == 1 && leftAligned) {
            Util.fillRect(x - 1, y - 1, Util.textWidth(font) + 2, font.height + 2, -1);
        }
        if (highlight == 1 && !leftAligned) {
            // When not left aligned, x is the text's right edge, so the box starts one text width
            // to its left.
            Util.fillRect(x - 1 - Util.textWidth(font), y - 1, Util.textWidth(font) + 2, font.height + 2, -1);
        }
        Util.drawText(font, x, y);
    }

    static final void drawAnimFrame(int item, int top, int spacing, int row) {
        // The same frame is drawn centred on x 10 and x 118 and on the row's y plus 3; each call
        // advances the frame, cycling 0 to 3.
        Util.drawRegion(arrowImage, 10 - (SpriteData.frames[arrowFrame][2] >> 1), top + (spacing * row + 3) - (SpriteData.frames[arrowFrame][3] >> 1), SpriteData.frames[arrowFrame][2], SpriteData.frames[arrowFrame][3], SpriteData.frames[arrowFrame][0], SpriteData.frames[arrowFrame][1], 0);
        Util.drawRegion(arrowImage, 118 - (SpriteData.frames[arrowFrame][2] >> 1), top + (spacing * row + 3) - (SpriteData.frames[arrowFrame][3] >> 1), SpriteData.frames[arrowFrame][2], SpriteData.frames[arrowFrame][3], SpriteData.frames[arrowFrame][0], SpriteData.frames[arrowFrame][1], 0);
        ++arrowFrame;
        if (arrowFrame > 3) {
            arrowFrame = 0;
        }
    }

    static final void drawWrappedText(int textId, int x, int y, int paged, int suffix) {
        int firstLine = 0;
        int unused = 0;
        // Alignment and the font are changed globally and stay set after this call.
        Font.align = 1;
        font = textFont;
        font.maxWidth = 120;
        // Lines are wrapped once and reused until textWrapped is set back to 0, as startGame does.
        if (textWrapped == 0) {
            lineIndex = 0;
            char ch = ' ';
            int wordStart = 0;

            for (int index = 0; index < 64; ++index) {
                lines[index] = new StringBuffer(1);
            }

            lines[lineIndex].setLength(0);
            // Both suffix modes rebuild text record 0 as the requested text, a '}' break and a
            // tail, so record 0 is overwritten and read as the text from here on.
            if (suffix == 1) {
                String text = texts[findRecordIndex(textId)].toString();
                textId = 0;
                texts[findRecordIndex(0)].setLength(0);
                texts[findRecordIndex(0)].append(text + "}");
                String tail;
                if (killBonus > 0) {
                    tail = texts[findRecordIndex(82 + level)].toString();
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

                    lines[lineIndex].append(ch);
                }

                if (ch == '}' || ch == ' ' || index == texts[findRecordIndex(textId)].length()) {
                    Util.textBuffer.setLength(0);
                    Util.textBuffer.append(lines[lineIndex]);
                    // A '}' forces a break only while the line still fits; the '}' itself is
                    // trimmed from the line.
                    if (ch == '}' && Util.textWidth(font) < font.maxWidth) {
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

                    if (Util.textWidth(font) >= font.maxWidth) {
                        try {
                            // On overflow the last word is cut off along with the separator before
                            // it, and index rewinds to wordStart so the loop's increment re-reads
                            // that word onto the new line. On the final pass one less character is
                            // cut because nothing was appended.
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

                    wordStart = index;
                }
            }

            textWrapped = 1;
        }

        lineCount = lineIndex;
        // Seven lines per page, pages numbered 0 to pageCount; 15 lines give pageCount 2 and the
        // label "1 / 3".
        pageCount = lineCount / 7;

        for (int line = 0; line < 7; ++line) {
            if (paged == 0) {
                firstLine = 0;
            }

            if (paged == 1) {
                firstLine = page * 7;
            }

            try {
                int lineY = y + (font.height + 2) * line;
                drawTextLine(lines[firstLine + line], x, lineY);
            } catch (Exception ex) {
            }
        }

        if (paged == 1) {
            // The page label is only left in Util.textBuffer; drawHeader draws it at y 137 after
            // this returns.
            Util.textBuffer.setLength(0);
            Util.textBuffer.append(page + 1);
            Util.textBuffer.append(" / ");
            Util.textBuffer.append(pageCount + 1);
        }
    }

    static final void drawHeader(int textId) {
        int unused = 0;
        int top = 54;
        // Screens 9, 14, 15 and 16 start the text one pixel lower.
        if (screenId == 9 || screenId == 16 || screenId == 14 || screenId == 15) {
            top = 55;
        }

        if (mode == 2) {
            drawWrappedText(textId, 64, top, 1, 2);
        } else if (screenId == 14 || screenId == 15) {
            drawWrappedText(textId, 64, top, 1, 1);
        } else if (screenId == 9) {
            drawWrappedText(textId, 64, top, 1, 2);
        } else {
            drawWrappedText(textId, 64, top, 1, 0);
        }

        Util.drawText(font, 64, 137);
    }

    static final void drawMenuScreen() {
        int textId = 3;
        if (screenId == 4) {
            drawHeader(3);
            drawMenuOptions(-1, 6);
        }

        if (screenId == 5) {
            textId = 2;
            drawHeader(2);
            drawMenuOptions(-1, 6);
            // A missing property concatenates as "VERSION null".
            String version = "VERSION " + ((MIDlet) MILEENTRY.instance).getAppProperty("MIDlet-Version");
            Util.textBuffer.setLength(0);
            Util.textBuffer.append(version);
            Font.align = 1;
            int unused = 0;
            Util.drawText(font, 64, 40);
        }

        // Screens 9 and 14 use the same per-level ids and screen 16 one lower; a level above 7
        // keeps the default 3.
        if (screenId == 9) {
            if (level == 0) {
                textId = 51;
            } else if (level == 1) {
                textId = 57;
            } else if (level == 2) {
                textId = 66;
            } else if (level == 3) {
                textId = 75;
            } else if (level == 4) {
                textId = 91;
            } else if (level == 5) {
                textId = 101;
            } else if (level == 6) {
                textId = 111;
            } else if (level == 7) {
                textId = 118;
            }

            drawHeader(textId);
            drawMenuOptions(20, 6);
        }

        if (screenId == 16) {
            if (level == 0) {
                textId = 50;
            } else if (level == 1) {
                textId = 56;
            } else if (level == 2) {
                textId = 65;
            } else if (level == 3) {
                textId = 74;
            } else if (level == 4) {
                textId = 90;
            } else if (level == 5) {
                textId = 100;
            } else if (level == 6) {
                textId = 110;
            } else if (level == 7) {
                textId = 117;
            }

            drawHeader(textId);
            drawMenuOptions(20, 98);
        }

        if (screenId == 14) {
            if (level == 0) {
                textId = 51;
            } else if (level == 1) {
                textId = 57;
            } else if (level == 2) {
                textId = 66;
            } else if (level == 3) {
                textId = 75;
            } else if (level == 4) {
                textId = 91;
            } else if (level == 5) {
                textId = 101;
            } else if (level == 6) {
                textId = 111;
            } else if (level == 7) {
                textId = 118;
            }

            drawHeader(textId);
            drawMenuOptions(12, -1);
        }

        if (screenId == 15) {
            drawMenuOptions(12, 6);
        }

    }

    static final void updateGame() {
        if (mode == 0) {
            updateEffects();
            // A nonzero overlay freezes input, camera, AI and entities, while objects, timers and
            // rendering keep running.
            if (overlay == 0) {
                handlePlayerInput();
                updateCamera();
                updateAi();
            }

            updateObjects();
            if (overlay == 0) {
                updateEntities();
                updateAimHint();
                // Precedence makes each argument (offset + goal << 8) << 14, a tile value turned
                // into fixed point; row {16, 24} gives x (8192 + 4096) << 14 and y (6144 + 6144)
                // << 14. Only the even row of each level's pair is read here.
                goalDirection = computeDirection(8192 + (goalPositions[level << 1][0] << 8) << 14, 6144 + (goalPositions[level << 1][1] << 8) << 14);
                updateBallSide();
                drawCourseHud();
                incrementShotCount();
                ++updateCount;
            }

            decrementTimers();
            // setCamera takes z before y.
            setCamera(player.angle, player.x, player.z, player.y);
            renderFrame();
            updateAllObjects();
            handleInput();
            drawTimer();
            if (delayFrames > 0) {
                --delayFrames;
                return;
            }
        } else if (mode == 1) {
            updateMenu();
        } else if (mode == 2) {
            drawLevelMenu();
        } else if (mode == 3) {
            startGame();
        }

    }

    static final void incrementShotCount() {
        ++frameCount;
        ++warmup;
        if (warmup > 5) {
            // warmup saturates at 6 while frameCount keeps counting.
            warmup = 6;
        }
    }

    static final void updateAimHint() {
        int nearest;
        if ((nearest = findNearestBall()) >= 0) {
            // randomRange is drawn twice, so the two factors of the squared radius can differ and
            // the threshold varies each frame. A nonzero speedLocked keeps the current speed; with
            // no active enemy the speed is left as is.
            if (squaredDistance(player.x >> 14, player.y >> 14, enemies[nearest].x >> 14, enemies[nearest].y >> 14) < (randomRange(4, 20) + approachRadius) * (randomRange(4, 20) + approachRadius)) {
                if (speedLocked == 0) {
                    player.speed = closeSpeed;
                }
            } else if (speedLocked == 0) {
                player.speed = normalSpeed;
            }
        }

    }

    static final byte computeDirection(int targetX, int targetY) {
        int playerX = player.x;
        int playerY = player.y;
        // Subtraction binds tighter than the shift, so the whole difference is shifted. The vector
        // runs from the target to the player, the reverse of computeDirectionTo.
        int dx = playerX - targetX >> 14;
        int dy = playerY - targetY >> 14;
        int distance;
        // A zero distance returns 0, the value the table also holds for its centre cell.
        if ((distance = integerSqrt(dx * dx + dy * dy)) == 0) {
            return 0;
        } else {
            // Integer division truncates, so a component below half the distance becomes 0 and
            // only a component equal to the distance reaches ±2. With dx 3, dy 4 and a distance of
            // 5 both steps are 1, giving table index 8.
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
        int toX = targetX;
        int toY = targetY;
        if (source == 0) {
            fromX = player.x;
            fromY = player.y;
        }

        if (source == 1) {
            fromX = allies[index].x;
            fromY = allies[index].y;
        }

        if (source == 2) {
            fromX = objects[index].x;
            fromY = objects[index].y;
        }

        // Here the vector runs from the source to the target, so the result points the opposite
        // way from computeDirection for the same pair. A source other than 0, 1 or 2 measures from
        // the origin.
        int dx = toX - fromX >> 14;
        int dy = toY - fromY >> 14;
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
        int unused = 0;
        int best = 0;
        int result = -1;
        int found = 0;

        for (int index = 0; index < enemyCount; ++index) {
            if (enemies[index].status != 0) {
                int distance = squaredDistance(player.x >> 14, player.y >> 14, enemies[index].x >> 14, enemies[index].y >> 14);
                if (found == 0) {
                    best = distance;
                }

                // The first active enemy seeds best; <= lets a later enemy at equal distance win.
                // Returns -1 when no enemy has a nonzero status.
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

    static final void computeHoleScore() {
        int unusedA = 0;
        int unusedB = 0;
        // With 20 targets, maxArmor 10 and damage 3 this gives 20000 and 700 before the three
        // bonuses. bestScore follows totalScore when equal or higher.
        destroyScore = 1000 * targetsDestroyed;
        healthScore = 100 * (player.maxArmor - player.damage);
        stageScore = missionBonus + timeBonus + killBonus + destroyScore + healthScore;
        totalScore += stageScore;
        if (totalScore >= bestScore) {
            bestScore = totalScore;
        }

    }

    static final void drawTimer() {
        // Minutes and seconds are drawn digit by digit at y 149 while hudHeight is 37; 754 seconds
        // shows 12:34. Past 99 minutes the tens slot holds more than one digit.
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

    static final void handleInput() {
        try {
            if (overlay == 1) {
                drawTextPanel();
                // Restarting the timer every overlay frame keeps lastTick current, so time spent
                // in the overlay is never added to elapsedMillis.
                startTimer();
                // Confirm advances only once panelY equals the panel width plus 10; paging past
                // the last page calls onTimeUp, which clears the confirm bits.
                if ((Util.keys & 0x10010) != 0 && panelY == panelImage.width + 10) {
                    ++page;
                    if (page > pageCount) {
                        onTimeUp();
                        page = pageCount;
                    }
                }

                if ((Util.keys & 0x2001) != 0 || (Util.keys & 0x8004) != 0) {
                    // The previous and next bits are cleared so one press moves one page.
                    Util.keys &= ~0x2001;
                    Util.keys &= ~0x8004;
                    --page;
                    if (page < 0) {
                        page = 0;
                    }
                }

                if ((Util.keys & 0x80002) != 0 || (Util.keys & 0x20008) != 0) {
                    Util.keys &= ~0x80002;
                    Util.keys &= ~0x20008;
                    ++page;
                    if (page >= pageCount) {
                        page = pageCount;
                    }
                }
            } else {
                elapsedSeconds = updateElapsedTime();
            }
        } catch (Exception ex) {
        }

    }

    static final void resetTimer() {
        // With lastTick at -1 the first updateElapsedTime only records the time and adds nothing.
        lastTick = -1L;
        now = -1L;
        elapsedMillis = 0L;
        timerPaused = false;
    }

    static final long pauseTimer() {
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
        // Truncates to whole seconds; 1999 ms reads as 1.
        return elapsedMillis / 1000L;
    }

    static final void onTimeUp() {
        Util.keys &= ~0x10010;
        // Sprites are reset only for these levels in stage 2, and for levels 1 and 2 only under
        // the extra message or alert conditions.
        if (level == 0 && missionStage == 2) {
            resetSprites();
        }

        if (level == 1 && missionStage == 2 && messageId == 0) {
            resetSprites();
        }

        if (level == 2 && missionStage == 2 && !spotted && !alarm && !failed) {
            resetSprites();
        }

        if (level == 6 && missionStage == 2) {
            resetSprites();
        }

        if (level == 7 && missionStage == 2) {
            resetSprites();
        }

        // endTime is set at the end of startGame; each call made more than a second after it adds
        // lapTime to totalTime.
        remainingDelay = 1000L - (System.currentTimeMillis() - endTime);
        if (remainingDelay < 0L) {
            late = true;
            totalTime += lapTime;
        }

    }

    /**
     * Stage 2 has no labels for levels 4 and 5, which return 0; stages 10 and 11 reuse messageId.
     */
    static final int computeLabel() {
        label = 0;
        if (missionStage == 1) {
            if (level == 0) {
                label = 52;
            } else if (level == 1) {
                label = 58;
            } else if (level == 2) {
                label = 67;
            } else if (level == 3) {
                label = 76;
            } else if (level == 4) {
                label = 92;
            } else if (level == 5) {
                label = 102;
            } else if (level == 6) {
                label = 112;
            } else if (level == 7) {
                label = 119;
            }
        } else if (missionStage == 2) {
            if (level == 0) {
                label = 53;
            } else if (level == 1) {
                label = 59;
            } else if (level == 2) {
                label = 68;
            } else if (level == 3) {
                label = 77;
            } else if (level == 6) {
                label = 113;
            } else if (level == 7) {
                label = 120;
            }
        } else if (missionStage == 11) {
            label = messageId;
        } else if (missionStage == 10) {
            label = messageId;
        }

        return label;
    }

    static final void startGame() {
        stageResult = 1;
        // recordScore runs before computeHoleScore adds this stage to totalScore.
        recordScore();
        screenId = 14;
        textWrapped = 0;
        label = 0;
        label = 8;
        page = 0;
        // computeHoleScore adds to totalScore on every call, so it must run once per stage.
        computeHoleScore();
        releaseSprites();
        loadTitleAssets();
        // Captured after the assets load, so onTimeUp's one-second window starts here.
        endTime = System.currentTimeMillis();
    }

    /**
     * Sets leavingArea when the player is outside the inner band and the angle points further out;
     * only the first matching edge is checked, in the order high x, low x, high y, low y. With
     * borderMargin 768 the low x edge is 7424. Angles 0 and 256 fall outside (0, 256).
     */
    static final void updateBallSide() {
        // Coordinates are fixed point with 14 fractional bits
        if (player.x >> 14 > mapWidth - 8192 + borderMargin) {
            if (player.angle > 0 && player.angle < 256) {
                leavingArea = 1;
            } else {
                leavingArea = 0;
            }
        } else if (player.x >> 14 < 8192 - borderMargin) {
            if (player.angle > 0 && player.angle < 256) {
                leavingArea = 0;
            } else {
                leavingArea = 1;
            }
        } else if (player.y >> 14 > mapHeight - 6144 + borderMargin) {
            if (player.angle > 128 && player.angle < 384) {
                leavingArea = 0;
            } else {
                leavingArea = 1;
            }
        } else if (player.y >> 14 < 6144 - borderMargin) {
            if (player.angle > 128 && player.angle < 384) {
                leavingArea = 1;
            } else {
                leavingArea = 0;
            }
        } else {
            leavingArea = 0;
        }
    }

    static final void drawCourseHud() {
        if (player.status == 0) {
            if (level == 0) {
                messageId = 54;
            }

            if (level == 1) {
                messageId = 61;
            }

            if (level == 2) {
                messageId = 70;
            }

            if (level == 3) {
                messageId = 81;
            }

            if (level == 4) {
                messageId = 95;
            }

            if (level == 5) {
                messageId = 105;
            }

            if (level == 6) {
                messageId = 115;
            }

            if (level == 7) {
                messageId = 124;
            }

            missionBonus = 0;
            killBonus = 0;
            timeBonus = 0;
            // All bonuses are zeroed before state 11, and the confirm and 0x20 bits are cleared so
            // the held press does not act on the next screen.
            startState(11);
            Util.keys &= ~0x10010;
            Util.keys &= ~0x20;
        } else {
            // All six counts are taken every frame, whichever ones the level uses.
            int rivals = countActiveRivals();
            int pylons = countActivePylons();
            int flags = countActiveFlags();
            int barriers = countActiveBarriers();
            int markers = countActiveMarkers();
            int players = countActivePlayers();
            if (level == 0) {
                updateMenuState(pylons, markers, barriers);
            } else if (level == 1) {
                updateRaceState(rivals, barriers, players);
            } else if (level == 2) {
                handleBattle(rivals, flags, barriers);
            } else if (level == 3) {
                handleOvertake(rivals, pylons, markers, flags, barriers);
            } else if (level == 4) {
                handleCrash(rivals, barriers, players);
            } else if (level == 5) {
                handleFinish(rivals, players);
            } else if (level == 6) {
                handlePit(rivals, flags, barriers);
            } else if (level == 7) {
                handleCheckpoint(rivals, flags, markers, players, barriers);
            }
        }

    }

    static final void updateMenuState(int pylons, int markers, int barriers) {
        // Stage 0 moves to 1 at once; 1 goes to 2 when no pylons remain; 2 ends in state 10 when
        // no barriers remain.
        if (missionStage == 0) {
            startState(1);
        } else if (pylons == 0 && missionStage == 1) {
            startState(2);
        } else if (barriers == 0 && missionStage == 2) {
            messageId = 55;
            startState(10);
            missionBonus = 5000;
            if (targetsDestroyed >= 24) {
                killBonus = 5000;
            } else {
                killBonus = 0;
            }

            // Strictly under par: level 0 at exactly 600 seconds gets no time bonus. The kill
            // bonus needs 24 or more targets.
            if (elapsedSeconds < parTimes[level]) {
                timeBonus = 5000;
            } else {
                timeBonus = 0;
            }
        }

    }
}
