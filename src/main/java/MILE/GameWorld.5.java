/*
 * Holds the shared static state of a game world and the per-frame routines that advance and draw
 * it. The state covers actor arrays with their counts, camera and panel geometry, timers and level
 * settings. updateWorld moves the horizon and panel, updates the active actors and stores each
 * actor's squared distance to the player. updateEntities runs the group behaviour, and
 * updateAttackTimer reads those stored distances, so updateWorld must run first in a frame for the
 * distances to be current. drawHud draws the lower panel, whose top edge is 320 - baseHeight, and
 * it also plays the screen flash that a player hit starts through cooldown.
 */
package MILE;

final class GameWorld {
  static boolean finished = false;
  static String emptyText = "";
  static boolean active = false;
  static int frameCount = 0;
  static int[] charIndices = new int[137];
  static int loopMode = 0;
  static byte mode = 0;
  static Channel background2;
  static Channel ballSprite;
  static Channel agentImage;
  static Channel cannonImage;
  static Channel coinImage;
  static Channel fontRegular;
  static Channel arrowImage;
  static Channel backImage;
  static Channel arrowImage2;
  static Channel bulletImage;
  static Channel barSprite;
  static Channel boardImage;
  static Channel catImage;
  static Channel flagSprite;
  static Channel background;
  static Channel circlesImage;
  static byte lockFlag = 0;
  static int level = 0;
  static final String[] defaultNames = new String[] { "BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT" };
  static int centerX = 0;
  static int centerY = 0;
  /**
   * Evaluated once when the class loads, so it stays fixed for the whole run and sets how far
   * below -32 the horizon may be slid back.
   */
  static final int maxScroll = 80 + Draw.random(16);
  static byte aiDirection = 0;
  /**
   * These counts bound every loop over the matching actor array, so each array must hold at least
   * this many elements before any update or draw method runs.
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
  /**
   * slideHorizonOut and slideHorizonTimed keep cameraLimit equal to horizon + 64 whenever they
   * move the horizon, and both settle it at -32.
   */
  static int horizon = -32;
  static int cameraLimit = horizon + 64;
  /**
   * Written by setTarget; holds the x, y and z offsets in that order.
   */
  static int[] cameraOffset = new int[] { 0, 0, 0 };
  /**
   * drawRadar reads this table in pairs, entries i << 1 and (i << 1) + 1, where i is the player
   * heading divided by 14.
   */
  static final byte[] sinTable = new byte[] { 0, 100, 17, 98, 34, 93, 50, 86, 64, 76, 76, 64, 86, 50, 93, 34, 98, 17, 100, 0, 98, -17,
    93, -34, 86, -50, 76, -64, 64, -76, 50, -86, 34, -93, 17, -98, 0, -100, -17, -98, -34, -93, -50, -86, -64,
    -76, -76, -64, -86, -50, -93, -34, -98, -17, -100, 0, -98, 17, -93, 34, -86, 50, -76, 64, -64, 76, -50, 86,
    -34, 93, -17, 98, 0, 100 };
  static int difficulty = 0;
  static byte facing = 0;
  static boolean timerFrozen = false;
  static byte blinkTimer = 0;
  static int totalScore = 0;
  static boolean autoPanel = true;
  static int slowSpeed = 8;
  static int baseSize = 2;
  static int drawCrosshair = 8;
  static int decayTimers = 256;
  static int aimFlashFrames = 0;
  static int releasedFrames = 0;
  static int panelState = 0;
  static int scrollStep = 0;
  static int scrollDirection = 0;
  static int jumpHeight = 0;
  static int baseHeight = 135;
  static int scrollRange = 256;
  static int aiCooldown = 0;
  static boolean gameOver = false;
  static int waitMin = 8;
  static int waitMax = 20;
  static int strikeCooldown = 30;
  static int animationFrame = 0;
  static int loadProgress = 0;
  static int animId = 0;
  static int layoutRound = 1;
  static int enemyHealth = 80;
  static int depthB = 3;
  static int attackIndex = -1;
  static int cooldown = 0;
  /**
   * drawHud indexes this table with cooldown after decrementing it, so a cooldown of 2 shows entry
   * 1 and then entry 0 on the next frame.
   */
  static final int[] flashColors = new int[] { 0xff000000, 0xffdedede, 0xffb6b6b6, 0xff8a8a8a, 0xff606060, 0xff3c3c3c, 0xffffffff };
  static int catchX = 120;
  /**
   * Computed once at class load from the baseHeight value at that moment, so later panel height
   * changes do not move it.
   */
  static int catchY = 160 - (baseHeight - 135);
  /**
   * releaseAttacker reads entry 0 as the spawn y coordinate.
   */
  static int[] boundaryTable = new int[] { 6586368, 6094848, 5603328, 6258688, 6914048, 8388608 };
  static int bossCellX = 0;
  static int bossCellZ = 0;
  static int fadeStep = 0;

  static final void drawRadar() {
    int i = 0;
    int x1 = 0;
    int y1 = 0;
    int x2 = 0;
    int y2 = 0;
    // With baseHeight 135 the radar box spans x 78 to 162 and y 270 to 318, centred at (120, 294).
    int radarTop = 320 - baseHeight + 85;
    int radarCenterX = 120;
    int radarCenterY = radarTop + 24;
    int radarRight = radarCenterX + 42;
    int radarX = radarCenterX - 42;
    int radarBottom = radarTop + 48;
    int radarY = radarTop;
    int dotColor = 0xffff0000;
    int enemyColor = 0xff0000ff;
    int playerColor = 0xff00ff00;
    int diffX = 0;
    int diffY = 0;
    // positions are fixed point; shifting by 14 and then 8 gives radar pixels
    int playerXInt = player.posX >> 14 >> 8;
    int playerYInt = player.posZ >> 14 >> 8;
    // Each group is placed relative to the player, with x mirrored, so a dot drawn right of centre
    // has a smaller x than the player. A dot is drawn only when inRect returns 1 for the box.
    for (i = 0; i < enemy2Count; i += 1) {
      if (enemies2[i].active == 1) {
        diffX = playerXInt - (enemies2[i].posX >> 14 >> 8);
        diffY = playerYInt - (enemies2[i].posZ >> 14 >> 8);
        x1 = radarCenterX - diffX;
        y1 = radarCenterY + diffY;
        if (inRect(x1, y1, radarX, radarY, radarRight, radarBottom) == 1) {
          // Actors that are still hit are drawn in orange on even frames only, so they blink until
          // decayHitTimers brings hitTimer to zero.
          if (enemies2[i].hitTimer > 0) {
            if (frameCount % 2 == 0) {
              Draw.drawRect(x1, y1, 2, 2, 0xffff8000);
            }
          } else {
            Draw.drawRect(x1, y1, 2, 2, 0xffffffff);
          }
        }
      }
    }
    for (i = 0; i < ball2Count; i += 1) {
      if (balls2[i].active == 1) {
        diffX = playerXInt - (balls2[i].posX >> 14 >> 8);
        diffY = playerYInt - (balls2[i].posZ >> 14 >> 8);
        x2 = radarCenterX - diffX;
        y2 = radarCenterY + diffY;
        if (inRect(x2, y2, radarX, radarY, radarRight, radarBottom) == 1) {
          Draw.drawRect(x2, y2, 2, 2, enemyColor);
        }
      }
    }
    for (i = 0; i < outfielderCount; i += 1) {
      if (outfielders[i].active == 1) {
        diffX = playerXInt - (outfielders[i].posX >> 14 >> 8);
        diffY = playerYInt - (outfielders[i].posZ >> 14 >> 8);
        x2 = radarCenterX - diffX;
        y2 = radarCenterY + diffY;
        if (inRect(x2, y2, radarX, radarY, radarRight, radarBottom) == 1) {
          Draw.drawRect(x2, y2, 2, 2, enemyColor);
        }
      }
    }
    for (i = 0; i < enemyCount; i += 1) {
      if (enemies[i].active == 1) {
        diffX = playerXInt - (enemies[i].posX >> 14 >> 8);
        diffY = playerYInt - (enemies[i].posZ >> 14 >> 8);
        x2 = radarCenterX - diffX;
        y2 = radarCenterY + diffY;
        if (inRect(x2, y2, radarX, radarY, radarRight, radarBottom) == 1) {
          Draw.drawRect(x2, y2, 2, 2, 0xffff0000);
        }
      }
    }
    for (i = 0; i < ballCount; i += 1) {
      if (balls[i].active == 1) {
        diffX = playerXInt - (balls[i].posX >> 14 >> 8);
        diffY = playerYInt - (balls[i].posZ >> 14 >> 8);
        x2 = radarCenterX - diffX;
        y2 = radarCenterY + diffY;
        if (inRect(x2, y2, radarX, radarY, radarRight, radarBottom) == 1) {
          if (balls[i].hitTimer > 0) {
            if (frameCount % 2 == 0) {
              Draw.drawRect(x2, y2, 2, 2, 0xffff8000);
            }
          } else {
            Draw.drawRect(x2, y2, 2, 2, playerColor);
          }
        }
      }
    }
    for (i = 0; i < bulletCount; i += 1) {
      if (bulletList[i].active == 1) {
        diffX = playerXInt - (bulletList[i].posX >> 14 >> 8);
        diffY = playerYInt - (bulletList[i].posZ >> 14 >> 8);
        x2 = radarCenterX - diffX;
        y2 = radarCenterY + diffY;
        if (inRect(x2, y2, radarX, radarY, radarRight, radarBottom) == 1) {
          Draw.drawRect(x2, y2, 2, 2, dotColor);
        }
      }
    }
    x1 = radarCenterX;
    y1 = radarCenterY;
    x2 = radarCenterX;
    y2 = radarCenterY;
    i = player.heading / 14;
    x2 += sinTable[i << 1] / 10;
    y2 -= sinTable[(i << 1) + 1] / 10;
    Draw.drawLine(x1, y1, x2, y2, 0xffdddddd);
    if (frameCount % 2 == 0) {
      Draw.drawRect(radarCenterX - 1, radarCenterY - 1, 3, 3, 0xffffff00);
    }
  }

  static final void drawAimMarker() {
    // These locals hide the static centerX and centerY, which pickBossCell reads. The marker sits
    // at catchX and catchY instead.
    int centerX = catchX;
    int centerY = catchY;
    int color = 0xff444444;
    if (aimFlashFrames > 0) {
      color = 0xffff0000;
    }
    Draw.drawRect(centerX - 1, centerY - 1, 2, 2, color);
    Draw.drawRect(centerX - 5, centerY - 5, 10, 10, color);
    Draw.drawLine(centerX - 15, centerY, centerX + 15, centerY, color);
    Draw.drawLine(centerX, centerY - 15, centerX, centerY + 15, color);
    // aimFlashFrames counts the remaining frames of red marker and stops at 0.
    aimFlashFrames -= 1;
    if (aimFlashFrames < 0) {
      aimFlashFrames = 0;
    }
  }

  static final void decayHitTimers() {
    if (player.hitTimer > 0) {
      player.hitTimer -= 1;
    }
    for (int i = 0; i < bulletCount; i += 1) {
      if (bulletList[i].hitTimer > 0) {
        bulletList[i].hitTimer -= 1;
      }
    }
    for (int i = 0; i < enemyCount; i += 1) {
      if (enemies[i].hitTimer > 0) {
        enemies[i].hitTimer -= 1;
      }
    }
    for (int i = 0; i < ballCount; i += 1) {
      if (balls[i].hitTimer > 0) {
        balls[i].hitTimer -= 1;
      }
    }
    for (int i = 0; i < enemy2Count; i += 1) {
      if (enemies2[i].hitTimer > 0) {
        enemies2[i].hitTimer -= 1;
      }
    }
    for (int i = 0; i < ball2Count; i += 1) {
      if (balls2[i].hitTimer > 0) {
        balls2[i].hitTimer -= 1;
      }
    }
    for (int i = 0; i < outfielderCount; i += 1) {
      if (outfielders[i].hitTimer > 0) {
        outfielders[i].hitTimer -= 1;
      }
    }
  }

  static final void drawCenteredImage() {
    int imageX = 0;
    int imageY = 0;
    if (facing > 0) {
      // Centres the image on x 120, half of the 240-pixel width that drawHud fills, and places it
      // 12 pixels below the height of bar frame 0.
      imageX = 120 - (fontRegular.width >> 1);
      imageY = Level.barFrames[0][3] + 6 + 6;
      Draw.drawImage(fontRegular, imageX, imageY, fontRegular.width, fontRegular.height, 0, 0, 0);
    }
  }

  static final void drawArrow() {
    int width = 0;
    int x = 0;
    int sourceX = 0;
    int sourceY = 0;
    int height = 0;
    int y = 0;
    // An aiDirection of -1 means no arrow. Any other value indexes both the frame rectangle and
    // the screen position, with y measured from the panel top.
    if (aiDirection != -1) {
      width = Level.arrowFrames[aiDirection][2];
      height = Level.arrowFrames[aiDirection][3];
      sourceX = Level.arrowFrames[aiDirection][0];
      sourceY = Level.arrowFrames[aiDirection][1];
      x = Level.arrowPositions[aiDirection][0];
      y = 320 - baseHeight + Level.arrowPositions[aiDirection][1];
      Draw.drawImage(arrowImage, x, y, width, height, sourceX, sourceY, 0);
    }
  }

  static final void drawBackground() {
    Draw.drawImage(cannonImage, 0, 320 - baseHeight, 240, baseHeight, 0, 0, 0);
  }

  /**
   * Three blue lines grow downward from y - 10 by frameCount % 10 pixels, with the middle one a
   * pixel longer, so the mark repeats every 10 frames.
   */
  static final void drawCursorMark(int x, int y) {
    int i = 0;
    i = frameCount % 10;
    Draw.drawLine(x - 1, y - 10, x - 1, y - 10 + i, 0xff0000ff);
    Draw.drawLine(x, y - 10, x, y - 10 + i + 1, 0xff0000ff);
    Draw.drawLine(x + 1, y - 10, x + 1, y - 10 + i, 0xff0000ff);
  }

  static final void drawHud() {
    int barX = 0;
    // cooldown counts the flash frames that remain. It is decremented before indexing, so it must
    // not be set above the seven entries of flashColors.
    if (cooldown > 0) {
      cooldown -= 1;
      Draw.fillRect(0, 0, 240, 320, flashColors[cooldown]);
    }
    if ((mode != 1) && (blinkTimer % 2 == 1)) { Draw.drawImage(coinImage, 182 - (coinImage.width >> 1), 320 - baseHeight + 54 - (coinImage.height >> 1), coinImage.width, coinImage.height, 0, 0, 0); }
    drawBackground();
    drawPanel();
    drawAimMarker();
    if (mode == 0) { drawRadar(); }
    drawBar(player.damage, player.maxHealth, 15, 320 - baseHeight + 118, 101, 99);
    // Centres the enemies2 bars on x 120. With two bars of width W the first starts at 120 - W - 2
    // and the next W + 4 further right, leaving a 4-pixel gap around the centre.
    barX = 120 - (Level.barFrames[0][2] >> 1);
    if (enemy2Count == 2) { barX -= Level.barFrames[0][2] >> 1; }
    if (enemy2Count == 3) { barX -= Level.barFrames[0][2]; }
    if (enemy2Count == 2) { barX -= 2; }
    if (enemy2Count == 3) { barX -= 6; }
    if (mode == 0) {
      for (int i = 0; i < enemyCount; i += 1) {
        // Only active enemies in state 20 get the top bar, and they are all drawn at the same
        // centred spot.
        if ((enemies[i].state == 20) && (enemies[i].active == 1)) { drawBar(enemies[i].damage, enemies[i].maxHealth, 120 - (Level.barFrames[0][2] >> 1), 2, 100, i); }
      }
    }
    if (mode == 0) {
      if (level != 6) {
        for (int i = 0; i < enemy2Count; i += 1) {
          if (enemies2[i].active == 1) {
            drawBar(enemies2[i].damage, enemies2[i].maxHealth, barX, 2, 87, i);
            barX += 4;
            barX += Level.barFrames[0][2];
          }
        }
      }
      // With two balls their bars sit at the top-left and top-right corners. With one ball the
      // single bar takes the left corner.
      if (ballCount == 2) {
        if (balls[0].active == 1) { drawBar(balls[0].damage, balls[0].maxHealth, 2, 2, 81, 0); }
        if (balls[1].active == 1) { drawBar(balls[1].damage, balls[1].maxHealth, 238 - Level.barFrames[0][2], 2, 81, 1); }
      }
      if ((ballCount == 1) && (balls[0].active == 1)) { drawBar(balls[0].damage, balls[0].maxHealth, 2, 2, 81, 0); }
    }
    if (timerFrozen) { drawBanner(); }
  }

  /**
   * value is the damage taken, not the health left. max must be non-zero whenever value is
   * non-zero, or the percentage divides by zero.
   */
  static final void drawBar(int value, int max, int x, int y, int kind, int slot) {
    int color = 0;
    int image = 0;
    int tickHeight = 0;
    int percent = 0;
    tickHeight = 9;
    // percentage of health left; the colour follows the percentage, the bar length is a fifth of it
    if (value == 0) {
      // Example: damage 30 of 80 gives 100 - 3000 / 80 = 63 percent, which is yellow, and a fill
      // 12 pixels long.
      percent = 100;
    } else {
      percent = 100 - value * 100 / max;
    }
    int barLength = percent / 5;
    if (percent >= 70) {
      color = 0xff00ff00;
    } else { if (percent >= 40) { color = 0xffffff00; } else { color = 0xffff0000; } }
    // Kind 101 draws one 9-pixel tick per remaining point, 2 pixels apart. The other kinds draw a
    // frame from barSprite and fill it, and kinds 100, 81 and 87 choose the frame.
    if (kind == 101) {
      for (int i = 0; i < max - value; i += 1) {
        Draw.drawLine(x, y, x, y + tickHeight, color);
        x += 2;
      }
    } else {
      if (kind == 100) { image = 0; }
      if (kind == 81) {
        if (level == 4) { image = 2; } else { image = 1; }
      }
      if (kind == 87) {
        image = 3;
        // On levels 3 and 7 the enemies2 bars are skipped entirely.
        if ((level == 3) || (level == 7)) { return; }
      }
      Draw.drawImage(barSprite, x, y, Level.barFrames[image][2], barSprite.height, image * Level.barFrames[image][2], 0, 0);
      Draw.fillRect(x + Level.barFrames[0][0], y + Level.barFrames[0][1], barLength, 4, color);
    }
  }

  /**
   * Returns a new array holding the 3 by 3 row-major matrix in src with rows and columns swapped.
   * src must hold at least nine values and is left unchanged.
   */
  static final int[] transpose(int[] src) {
    int[] result = new int[9];
    result[0] = src[0];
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

  static final void updateWorld() {
    int i = 0;
    // The horizon slide and panel height step come first, so everything that reads them later in
    // this frame sees the new values.
    if (gameOver) { slideHorizonOut(); }
    slideHorizonTimed();
    stepBaseHeight();
    for (i = 0; i < enemyCount; i += 1) {
      if (enemies[i].active == 1) {
        enemies[i].update();
        // Distances are taken on positions shifted right by 14 and stored on the actor for
        // updateAttackTimer and other readers.
        enemies[i].distanceSq = squaredDistance(player.posX >> 14, player.posZ >> 14, enemies[i].posX >> 14, enemies[i].posZ >> 14);
        // Only armed, alerted enemies within a squared distance of 6250000, that is 2500 units,
        // call addPickup. They do so on frames where frameCount is a multiple of the
        // randomOffset(3, 6) result.
        if (enemies[i].distanceSq < 6250000) {
          if (enemies[i].armed == 1) {
            if (enemies[i].alerted == 1) {
              if (frameCount % randomOffset(3, 6) == 0) { addPickup(enemies[i].aimX, enemies[i].aimY, enemies[i].aimZ); }
            }
          }
        }
      }
    }
    for (i = 0; i < ballCount; i += 1) {
      if (balls[i].active == 1) {
        balls[i].update();
        balls[i].distanceSq = squaredDistance(player.posX >> 14, player.posZ >> 14, balls[i].posX >> 14, balls[i].posZ >> 14);
      }
    }
    for (i = 0; i < ball2Count; i += 1) {
      if (balls2[i].active == 1) {
        // balls2 move only while their speed is positive. Outfielders and enemies2 just get their
        // distance refreshed below.
        if (balls2[i].speed > 0) { balls2[i].update(); }
        balls2[i].distanceSq = squaredDistance(player.posX >> 14, player.posZ >> 14, balls2[i].posX >> 14, balls2[i].posZ >> 14);
      }
    }
    for (i = 0; i < outfielderCount; i += 1) { outfielders[i].distanceSq = squaredDistance(player.posX >> 14, player.posZ >> 14, outfielders[i].posX >> 14, outfielders[i].posZ >> 14); }
    for (i = 0; i < enemy2Count; i += 1) { enemies2[i].distanceSq = squaredDistance(player.posX >> 14, player.posZ >> 14, enemies2[i].posX >> 14, enemies2[i].posZ >> 14); }
    for (i = 0; i < bulletCount; i += 1) {
      if (bulletList[i].active == 1) {
        bulletList[i].update();
        bulletList[i].distanceSq = squaredDistance(player.posX >> 14, player.posZ >> 14, bulletList[i].posX >> 14, bulletList[i].posZ >> 14);
      }
    }
    // The player updates last, so this frame's distances use the player position from before its
    // move.
    player.update();
  }

  /**
   * Example: with jumpHeight 3, successive calls give baseHeight 134, then 133, then 132. The
   * third call also brings jumpHeight to 0, and the same call resets baseHeight to 135.
   */
  static final void stepBaseHeight() {
    if (jumpHeight > 0) {
      baseHeight -= 1;
      jumpHeight -= 1;
    }
    if (jumpHeight <= 0) {
      baseHeight = 135;
      jumpHeight = 0;
    }
  }

  /**
   * Moves the horizon 8 pixels per call toward -32 from either side and clamps it there. Values
   * below -maxScroll or above 80 are left untouched. For example, -36 becomes -28 and is clamped
   * to -32.
   */
  static final void slideHorizonOut() {
    if (horizon >= 0 - maxScroll && horizon < -32) {
      horizon += 8;
      cameraLimit = horizon + 64;
      if (horizon > -32) {
        horizon = -32;
        cameraLimit = horizon + 64;
      }
    } else {
      if (horizon <= 80 && horizon > -32) {
        horizon -= 8;
        cameraLimit = horizon + 64;
        if (horizon < -32) {
          horizon = -32;
          cameraLimit = horizon + 64;
        }
      }
    }
    // Reaching -32 ends the game-over slide, so updateWorld stops calling this method.
    if (horizon == -32) { gameOver = false; }
  }

  static final void slideHorizonTimed() {
    // This is the same slide at 4 pixels per call. It runs only after releasedFrames passes four
    // seconds' worth of frames.
    if ((autoPanel) && (releasedFrames > (Draw.frameRate * 4))) {
      if ((horizon >= 0 - maxScroll) && (horizon < -32)) {
        horizon += 4;
        if ((horizon > -32)) {
          horizon = -32;
        }
        cameraLimit = horizon + 64;
      } else if ((horizon <= 80 && horizon > -32)) {
        horizon -= 4;
        if ((horizon < -32)) {
          horizon = -32;
        }
        cameraLimit = horizon + 64;
      }
      if ((horizon == -32)) {
        gameOver = false;
      }
    }
  }

  /**
   * Stores the offsets and makes the camera entry found for index the active one.
   */
  static final void setTarget(int index, int offX, int offY, int offZ) {
    cameraOffset[0] = offX;
    cameraOffset[1] = offY;
    cameraOffset[2] = offZ;
    Camera.active = Camera.lookup(Camera.entries, index);
  }

  static final void updateEntities() {
    // Runs the group behaviour in a fixed order and ends with releaseAttacker, so an attacker
    // queued during this frame is spawned before the frame ends.
    updateEnemies();
    updateFielders();
    updateBulletList();
    updateOutfielders();
    releaseAttacker();
  }

  static final void pickBossCell() {
    // Picks the far cell from the player on each axis. A player at or left of half of centerX gets
    // cell 31, otherwise 1, and the same rule sets bossCellZ from z. A coordinate exactly on the
    // half line takes the first matching branch.
    if ((player.posX >> 14) <= (centerX >> 1) && (player.posZ >> 14) <= (centerY >> 1)) {
      bossCellX = 31;
      bossCellZ = 1;
    } else {
      if ((player.posX >> 14) >= (centerX >> 1) && (player.posZ >> 14) <= (centerY >> 1)) {
        bossCellX = 1;
        bossCellZ = 1;
      } else {
        if ((player.posX >> 14) <= (centerX >> 1) && (player.posZ >> 14) >= (centerY >> 1)) {
          bossCellX = 31;
          bossCellZ = 31;
        } else {
          if ((player.posX >> 14) >= (centerX >> 1) && (player.posZ >> 14) >= (centerY >> 1)) {
            bossCellX = 1;
            bossCellZ = 31;
          } else {
            bossCellX = 16;
            bossCellZ = 0;
          }
        }
      }
    }
  }

  static final void releaseAttacker() {
    // An attackIndex of -1 means no attacker is pending. Both branches reset it, so each request
    // is handled once.
    if (attackIndex >= 0) {
      if ((enemies[attackIndex].state == 20)) {
        attackIndex = -1;
      } else {
        enemies[attackIndex].init(1, attackIndex, enemyHealth, depthB, 3);
        pickBossCell();
        // Spawn coordinates are cell indices scaled by 256 and then shifted left by 14. With
        // bossCellX 31, x becomes (8192 + 7936) << 14, that is 16128 << 14. y is taken from
        // boundaryTable[0] without a shift.
        enemies[attackIndex].setPosition((8192 + (bossCellX << 8)) << 14, boundaryTable[0], ((6144 + (bossCellZ << 8)) << 14));
        // The attacker starts with slowSpeed on the y axis only and with zero damage, so its
        // health bar starts full.
        enemies[attackIndex].setVelocity(0, slowSpeed, 0);
        enemies[attackIndex].maxHealth = enemyHealth;
        enemies[attackIndex].damage = 0;
        if ((layoutRound == 1)) {
          enemies[attackIndex].behavior = 0;
        }
        if ((layoutRound == 2)) {
          enemies[attackIndex].behavior = 1;
        }
        // This level rule runs after the layoutRound rule, so on these levels it overrides it.
        // While cannons remain, attackers split targetIndex 0 and 1 by the parity of their slot.
        if (((level == 4) || (level == 5) || ((level == 7) && (difficulty == 2)))) {
          if ((countCannons() > 0)) {
            enemies[attackIndex].behavior = 1;
            enemies[attackIndex].targetIndex = attackIndex % 2;
          } else {
            enemies[attackIndex].behavior = 0;
          }
        }
        attackIndex = -1;
      }
    }
  }

  /**
   * Style 0 acts on enemies and style 2 on balls2. The counter rises each call, and the blinking
   * flag flips once the counter passes the current phase limit. Example: with blinkOffFrames 3 the
   * flag turns on at the fourth call, because the counter must reach 4.
   */
  static final void tickBlink(int index, int style) {
    if ((style == 0)) {
      enemies[index].blinkCounter += 1;
      if ((enemies[index].blinking != true)) {
        if ((enemies[index].blinkCounter > enemies[index].blinkOffFrames)) {
          enemies[index].blinkCounter = 0;
          enemies[index].blinking = true;
        }
      } else {
        if ((enemies[index].blinkCounter > enemies[index].blinkOnFrames)) {
          enemies[index].blinkCounter = 0;
          enemies[index].blinking = false;
        }
      }
    }
    if ((style == 2)) {
      balls2[index].blinkCounter += 1;
      if ((balls2[index].blinking != true)) {
        if ((balls2[index].blinkCounter > balls2[index].blinkOffFrames)) {
          balls2[index].blinkCounter = 0;
          balls2[index].blinking = true;
        }
      } else {
        if ((balls2[index].blinkCounter > balls2[index].blinkOnFrames)) {
          balls2[index].blinkCounter = 0;
          balls2[index].blinking = false;
        }
      }
    }
  }

  static final void updateFielders() {
    for (int index = 0; index < ball2Count; index += 1) {
      if ((balls2[index].active == 1)) {
        tickBlink(index, 2);
        // balls2 follow the drone path only on levels 2 and 6 at layoutRound 2, and routeState is
        // reset each frame first.
        if (((level == 2) && (layoutRound == 2)) || ((level == 6) && (layoutRound == 2))) {
          balls2[index].routeState = 0;
          if (updateDrone(index)) {
            tickStrike(index);
          }
        }
        // The cooldown runs for every active ball in balls2, whether or not it followed the drone
        // path above.
        tickCooldown(balls2[index], index, 4);
      }
    }
    updateDronePairs();
  }

  static final void updateOutfielders() {
    for (int index = 0; index < outfielderCount; index += 1) {
      if ((outfielders[index].active == 1)) {
        tickBlink(index, 3);
        tickCooldown(outfielders[index], index, 5);
      }
    }
  }

  /**
   * Only groups 4 and 5 read a distance. Any other group keeps dist at 0, which falls in band 1
   * and does nothing.
   */
  static final void updateAttackTimer(int index, int group) {
    int dist = 0;
    int band = 0;
    int roll = 0;
    int bonusDelay = 0;
    if ((group == 4)) {
      dist = balls2[index].distanceSq;
    }
    if ((group == 5)) {
      dist = outfielders[index].distanceSq;
    }
    band = 0;
    // The bands are squared-distance limits of 384, 640 and 1024 units. Band 1 is the closest and
    // band 0 is beyond 1024.
    if (dist < 147456) {
      band = 1;
    } else {
      if (dist < 409600) {
        band = 2;
      } else {
        if (dist < 1048576) {
          band = 3;
        }
      }
    }
    // Only bands 2 and 3 attack. Band 0 and band 1 set no new cooldown, so tickCooldown calls this
    // method again next frame.
    if (band > 1) {
      if ((group == 4)) {
        balls2[index].attackState = 0;
        // Group 4 waits twice as long as group 5, drawing from waitMin * 2 to waitMax * 2.
        balls2[index].cooldown = randomOffset(waitMin << 1, waitMax << 1);
      }
      if ((group == 5)) {
        outfielders[index].attackState = 0;
        outfielders[index].cooldown = randomOffset(waitMin, waitMax);
      }
      bonusDelay = 0;
      // fadeStep divided by the frame rate gives whole seconds. The extra range is 6 under 3
      // seconds, 4 under 6, 2 under 9 and 0 after that.
      if ((fadeStep / Draw.frameRate) < 3) {
        bonusDelay = 6;
      } else if ((fadeStep / Draw.frameRate) < 6) {
        bonusDelay = 4;
      } else if ((fadeStep / Draw.frameRate) < 9) {
        bonusDelay = 2;
      }
      // Example: band 2 after 9 seconds rolls randomOffset(1, 14), while band 3 in the first 3
      // seconds rolls randomOffset(1, 57). A roll below 4 hits the player.
      roll = randomOffset(1, 7 * band + 6 * bonusDelay);
      if (roll < 4) {
        player.hit(1);
        // Starts a two-frame screen flash that drawHud plays from flashColors.
        cooldown = 2;
      }
    }
  }

  /**
   * A cooldown of 0 means the actor may act now, and updateAttackTimer may then set a new wait.
   * Otherwise the count drops by one and never goes below zero.
   */
  static final void tickCooldown(Actor e, int index, int group) {
    if (e.cooldown == 0) {
      updateAttackTimer(index, group);
    } else {
      e.cooldown -= 1;
      if (e.cooldown < 0) {
        e.cooldown = 0;
      }
    }
  }

  static final void tickStrike(int i) {
    // Only balls2 with behavior 2 whose target in enemies2 is active take part. This is the same
    // cooldown field that tickCooldown counts later in updateFielders, so both may change it in
    // one frame.
    if (balls2[i].behavior == 2) {
      if (enemies2[balls2[i].targetIndex].active == 1) {
        if (balls2[i].cooldown == 0) {
          balls2[i].strikeState = 0;
          // Both bounds are strikeCooldown, so the wait depends on how randomOffset treats equal
          // bounds.
          balls2[i].cooldown = randomOffset(strikeCooldown, strikeCooldown);
        } else {
          balls2[i].cooldown -= 1;
          if (balls2[i].cooldown < 0) {
            balls2[i].cooldown = 0;
          }
        }
      }
    }
  }

  static final void updateBulletList() {
    // Only active bullets are checked. handleCrateContact receives the index into bulletList.
    for (int i = 0; i < bulletCount; i += 1) {
      if (bulletList[i].active == 1) {
        handleCrateContact(i);
      }
    }
  }

}
