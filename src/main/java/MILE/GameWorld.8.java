/*
 * Holds the game's shared state in static fields and drives the menu, the pause menu, the
 * high-score table, text loading, image loading and release, and level start. startLevel loads the
 * level text and images through loadGameSprites and loadLevelSprites, then creates the player and
 * sizes the entity arrays through initLevelArrays. It then fills the collision, effect,
 * acceleration and block tables from centerX and centerY, which initLevelArrays has just set. The
 * menu handlers read bits of Draw.keys, clear them once acted on, and use elapsed as the selected
 * index; a confirm press sets loopMode or switches screens. loadText parses a numbered text file
 * into the parallel arrays charIndices and labelBuffers, which findLineIndex searches and
 * clearTextLines empties.
 */
package MILE;

final class GameWorld {

  static String emptyText = "";
  static byte   menuSelection = -1;
  static byte   lastSelection = -1;
  static byte   currentLevel = 0;
  static int    frameCount = 0;
  /**
   * charIndices and labelBuffers are parallel: entry i holds the number read before the '#' on
   * text line i and the text after it, with room for 137 lines.
   */
  static int[]  charIndices = new int[137];
  static StringBuffer[] labelBuffers = new StringBuffer[137];
  /**
   * After loadText, cursor is the index of the last parsed line, and clearTextLines nulls the
   * buffers below it.
   */
  static int    cursor = 0;
  static byte[] pixelBuffer;
  static int    loopMode = 0;
  static byte   mode = 0;

  static Channel shadowSprite;
  static Channel background2;
  static Channel flagImage;
  static Channel tileSheet;
  static Channel ballSprite;
  static Channel buttonImage;
  static Channel cursorImage;
  static Channel enemyShadowSprite;
  static Channel agentImage;
  static Channel fontImage;
  static Channel cannonImage;
  static Channel coinImage;
  static Channel fontRegular;
  static Channel arrowImage;
  static Channel doorImage;
  static Channel creditsImage;
  static Channel floorImage;
  static Channel backImage;
  static Channel fontSmall2;
  static Channel brickImage;
  static Channel arrowImage2;
  static Channel gsmImage;
  static Channel icon;
  static Channel bulletImage;
  static Channel barSprite;
  static Channel boardImage;
  static Channel catImage;
  static Channel flagSprite;
  static Channel bonusFrameImage;
  static Channel drawMenuContent;
  static Channel iconImage;
  static Channel advanceFrame;
  static Channel background;
  static Channel gridMarkImage;
  static Channel damageSprite;
  static Channel circlesImage;
  static Track   activeFont;
  static Track   menuFont;
  static Track   fontSmall;
  static Message bgMusic = null;
  static Message[] dialogBoxes = new Message[5];
  static boolean dialogShown = false;
  static int     elapsed = 0;
  /**
   * handlePauseMenu treats lastIndex as an exclusive upper bound on elapsed.
   */
  static byte   lastIndex = 0;
  static byte    screenId = 13;
  static int     menuCount = 0;
  static int     level = 0;

  static String defaultPlayerName = "PLAYER";
  /**
   * The five names pair by index with the five scores below, and recordHighScore assumes exactly
   * five of each.
   */
  static final String[] defaultNames = {
    "KESTREL" , "MARLOWE" , "PENDRY" , "QUILLON" , "VANTER" };
  static int[] defaultScores = { 60000, 50000, 40000, 30000, 10000 };
  static String[] highScoreNames  = defaultNames;
  /**
   * highScoreValues is the same array object as defaultScores, not a copy, so inserting a score
   * here also changes the table that recordHighScore compares against. The same holds for
   * highScoreNames and the defaultNames array.
   */
  static int[] highScoreValues    = defaultScores;

  static int centerX;
  static int centerY;

  static int ballCount  = 2;
  static int enemyCount = 8;
  static int bulletCount = 8;
  static int ball2Count  = 9;
  static int outfielderCount = 9;
  static int enemy2Count = 9;
  static int boardOffset = 0;
  static Actor    player; 
  static Actor[]  enemies;
  static Actor[]  balls;
  static Actor[]  bulletList;
  static Actor[]  outfielders;
  static Actor[]  balls2;
  static Actor[]  enemies2;
  
  static int[][] collisionMap;

  static int horizon   = -32;
  static int cameraX        = 0;
  static int cameraY        = 0;
  /**
   * cameraLimit is computed once when the class loads, so startLevel sets horizon and cameraLimit
   * together.
   */
  static int cameraLimit     = horizon+64;
  static int cellSize     = 16;
  static int angleSteps    = 64;
  static int blockCount   = 256;
  static int[][] effects; 
  static int[][] accelTable;
  static int[][] blocks;

  static int       difficulty  = 0;
  static long elapsedSeconds = 0;
  static long bestMillis  = 0;
  static long delayStep  = 0;
  static long frameStart    = 0;
  static long guardMillisLeft    = 0;
  static long lastFrameTime    = 0;
  static int  bonusPoints      = 0;
  static int  barCount     = 0;
  static int  baseScore    = 0;
  static int  levelNumber    = 0;
  static int  bonusCount    = 0;
  static int  roundScore   = 0;
  static int  totalScore      = 0;
  static int  bestScore = 0;
  static int  fastSpeed   = 15;
  static int  drawCrosshair = 8;
  static int  decayTimers   = 256;
  static int  heldFrames = 0;
  static int  scrollStep   = 0;
  static int  scrollDirection   = 0;
  static int  scrollRange  = 256;
  static int  waitMin = 8;
  static int  waitMax = 20;
  static int  loadProgress = 0;
  static int  animId       = 0;

  static boolean hasRunner1 = false;
  static boolean hasRunner2 = false;
  static boolean hasRunner3 = false;

  static int  layoutRound = 1;
  static int  enemy2Health    = 60;
  static int  maxPlayers   = 5;
  static int  depthE = 3;
  static int  coinRows   = 3;
  static int  depthB    = 3;

  static int  attackIndex    = -1;
  static int  cooldown   = 0;
  static int  animFrame  = 0;
  static int  sparkCounter    = 0;
  static int  iconIndex    = 0;

  static int  fontHeight     = 24;
  static int  colorMarker  = -11179695;
  static int  colorDark    = -13218248;
  static int  colorMenuHighlight    = -12956625;
  static int  colorLight   = -11707586;
  static int  bgColor = -12430022;
  static int  colorAccent   = -12030897;
  static int  screenHeight = 135;
  static int  catchX = 120;
  /**
   * With screenHeight 135, catchY is 160; it is computed once, so a later change to screenHeight
   * does not move it.
   */
  static int  catchY = 160 - (screenHeight - 135);

  /**
   * Indexed by level in loadLevelSprites, so there must be a row for every level 0..7; each of the
   * six columns is a 0/1 flag that selects an image group to load.
   */
  static byte[][] pieceShapes = {
    {0, 1, 0, 1, 0, 0}, {1, 0, 1, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {0, 1, 0, 1, 1, 0},
    {1, 0, 0, 0, 0, 1}, {1, 0, 0, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 1}
  };

  /**
   * startLevel passes entry 0 as the player's starting y coordinate.
   */
  static int  boundaryTable[]       = {
    6586368, 6094848, 5603328, 6258688, 6914048, 8388608 
  };

  static int  bgHeight   = 768;

  /**
   * startLevel reads row level*2, giving start cell x and z; each is shifted left 8, offset, then
   * shifted left 14.
   */
  static byte[][] layoutTable = {
    { 16, 2 }, {31,16}, { 2,16}, {16, 1}, {30,26}, 
    {31,17}, {30,10}, {30,10}, { 16, 2}, {16, 2}, {16, 2}, {16, 2},
    {16,30}, {16,30}, {16, 2}, {17, 2}
  };

  /**
   * Indexed [level][row 0..3][column 0..5]; the columns count entries for enemies, bulletList,
   * balls2, outfielders, enemies2 and balls in that order, summed over the rows.
   */
  static byte[][][] levelLayouts = {
    {{0, 4, 0, 0, 0, 0}, {0, 0, 0, 2, 0, 0}, {0, 0, 0, 4, 0, 0}, {0, 2, 0, 0, 0, 0}},
    {{6, 0, 0, 0, 0, 0}, {0, 0, 2, 0, 0, 0}, {6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}},
    {{6, 0, 3, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 9, 0, 0, 0}, {0, 0, 0, 0, 3, 0}},
    {{0, 3, 0, 6, 0, 0}, {0, 0, 0, 0, 3, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
    {{6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
    {{8, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
    {{0, 0, 0, 0, 0, 0}, {5, 0, 0, 0, 0, 0}, {4, 0, 12, 0, 1, 0}, {0, 0, 0, 0, 0, 0}},
    {{4, 0, 0, 4, 0, 0}, {0, 0, 0, 0, 2, 0}, {4, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}}
  };

  static int  bossHealth    = 0;
  static int  bossCellX  = 0;
  static int  bossCellZ    = 0;
  static byte  enraged        = 0;  
  static int  pieceX    = 0;
  static int  fadeStep    = 0;

  static byte initFlag = 0;

  static byte cursorDirection = 0;

  static int  dropTimer = 0;

  static int  lineTotal = 0;
  static int  chosenDifficulty = 1;
  static int  counterA  = 0;
  static int  counterB  = 0;

  /**
   * Direction 2 moves the player right and the camera left, direction 1 does the reverse, and the
   * camera's y moves half as far; for amount 8 and direction 2, worldX gains 8, cameraX loses 8
   * and cameraY loses 4. Other direction values move nothing and only apply the reset checks.
   */
  static final void scroll( int amount, int direction) {

    if (direction == 2) {
      player.worldX += amount;
      cameraX -= amount;
      cameraY -= amount >> 1;
      fadeStep = 0;
      player.facing = 1;      
    }

    if (direction == 1) {
      player.worldX -= amount;
      cameraX += amount;
      cameraY += amount >> 1;
      fadeStep = 0;
      player.facing = 2; 
    }

    // An offset that reaches ±320 resets to 0 without carrying the excess, so cameraX -316 minus 8
    // gives 0, not -4.
    if (cameraX >= 320) cameraX = 0;
    if (cameraX <= -320) cameraX = 0;
    if (cameraY >= 320) cameraY = 0;
    if (cameraY <= -320) cameraY = 0;
  }

  /**
   * This slows the slide in steps. Starting from heldFrames=20 and scrollStep=8, the first frame
   * clamps to 8 and switches to step 4. Frames 1..5 scroll 4 and frame 6 scrolls 2. On frame 7
   * scrollDirection becomes 0, so the scroll call moves nothing. scrollStep stays at 2 afterwards, so a
   * new slide must set both counters.
   */
  static final void updateSlide() {

    if (heldFrames > 0) {

      if (heldFrames > 12) {
        if (scrollStep == 8) heldFrames = 8;
        if (scrollStep == 4) heldFrames = 4;
      } 

      if (scrollStep == 8) {
        heldFrames--;
        if (heldFrames > 4) scrollStep = 4;
      } 

      else {
        if (scrollStep == 4) {
          if (heldFrames < 4) scrollStep = 2;
          heldFrames -= 1;          
        }
        else {
          if (scrollStep == 2) {
            heldFrames = 0;
            scrollDirection = 0;
          }
        }
      }

      // This runs even after the step-2 branch clears scrollDirection, in which case scroll only
      // applies its camera reset checks.
      scroll( scrollStep, scrollDirection);
    }
  }

  static final void updateMenu() {

    // menuY stays 0 for any level outside 0..7, so the marker is drawn at the top.
    int menuY = 0;
    drawLoadingFrame();
    Track.anchor = 1;
    activeFont = menuFont;
    drawStringSlot( 14, 0, 120, 79);
    if (level == 0) menuY = 51;
    else 
    if (level == 1) menuY = 57;
    else
    if (level == 2) menuY = 66;
    else
    if (level == 3) menuY = 75;
    else
    if (level == 4) menuY = 91;    
    else 
    if (level == 5) menuY = 101;
    else
    if (level == 6) menuY = 111;
    else 
    if (level == 7) menuY = 118;
    drawMenuItem( menuY);
    drawPrompt(-1, 6);
  
    // Each key group is tested through two masks, and its bits are cleared once handled, so one
    // press is consumed by this call and acts again only if Draw sets those bits again.
    if ((Draw.keys & 0x2001)  != 0 || (Draw.keys & 0x8004) != 0){
      Draw.keys &= ~0x2001; Draw.keys &= ~0x8004;
      elapsed--;
      if (elapsed < 0) elapsed = 0;
    }

    if ((Draw.keys & 0x80002) != 0 || (Draw.keys & 0x20008) != 0){
      Draw.keys &= ~0x80002;  Draw.keys &= ~0x20008;
      elapsed++;
      // The cap is inclusive, so with menuCount 3, elapsed ranges over 0..3.
      if (elapsed >= menuCount) elapsed = menuCount;
    }

    if ((Draw.keys & 0x10010) != 0 || (Draw.keys & 0x40) != 0) {
      Draw.keys &= ~0x10010; Draw.keys &= ~0x40; 
      loopMode  = 1;
    }
  }

  /**
   * Draws a title and three options at y 121, 142 and 163, moves elapsed with up and down, and
   * acts on confirm. The arrow bits are cleared whether or not they were set.
   */
  static final void handlePauseMenu() {
    drawLoadingFrame();
    Track.anchor = 1;
    Track.anchor = 1;
    activeFont = menuFont;
    drawStringSlot( 15, 0, 120, 79);
    drawAnimatedIcon( 32, 121, elapsed, 21);
    drawStringSlot( 28, 0, 120, 121);
    drawStringSlot( 14, 0, 120, 142);
    drawStringSlot( 29, 0, 120, 163);
    drawPrompt( 20, -1);
    if ((Draw.keys & 0x2001) != 0)  elapsed--;
    if ((Draw.keys & 0x80002) != 0)  elapsed++;
    Draw.keys &= ~0x2001; Draw.keys &= ~0x80002;
    if (elapsed < 0) elapsed = 0;
    // Keeps elapsed below lastIndex: with lastIndex 3, stepping down from 2 gives 3, which is set
    // back to 2.
    if (elapsed == lastIndex)  elapsed = lastIndex - 1; 
    if ((Draw.keys & 0x10010) != 0 || (Draw.keys & 0x20) != 0) {
      Draw.keys &= ~0x10010; Draw.keys &= ~0x20;
      initFlag = 0;
      loadMusic();
      // Option 0 goes back to the menu, option 1 switches to loopMode 2 with the cursor reset, and
      // option 2 records the score and rebuilds the front-end screen. Any other value only resets
      // initFlag and calls loadMusic.
      if (elapsed == 0) {
        loopMode = 0;
        returnToMenu();
        return;
      }
      if (elapsed == 1) {
        loopMode = 2;
        cursorDirection = 0;
        elapsed = 0;
        return;
      }
      if (elapsed == 2) {
        loopMode  = 0;
        recordHighScore();
        menuSelection = 1;
        screenId = 0;
        elapsed = 0;
        // Option 2 releases every in-game image before loading the menu images, so the two sets
        // are not held together.
        reloadAllSprites();
        loadMenuResources();
        if (dialogShown) Draw.playMusic( bgMusic, -1);
      }
    }

  }

  /**
   * The rank is found against defaultScores. A score equal to an entry, or landing on a slot
   * already named defaultPlayerName, is not inserted. For totalScore = 45000, rank stops at 2, entries
   * 2..3 move down one slot and the old last entry is dropped. Below the last entry, rank reaches
   * 5 and nothing changes.
   */
  static final void recordHighScore() {
    // bestScore keeps the largest totalScore seen by any call.
    if (totalScore >= bestScore) bestScore = totalScore;    
    int rank = 0;
  
    while (rank < 5) {
      if (totalScore < defaultScores[rank]) rank++;
      else {
        if (totalScore == defaultScores[rank] || 
            highScoreNames[rank].equals( defaultPlayerName) ) break;
        // Copies run from the bottom slot upward, so each entry is moved before its source is
        // overwritten; for rank 2, slot 4 takes slot 3 and then slot 3 takes slot 2.
        for (int shift = 4; shift > rank; shift--) {
          if (shift > 0) {
            highScoreNames[shift]   = highScoreNames[shift-1];
            highScoreValues[shift] = highScoreValues[shift-1];
          }
        }
  
        highScoreNames[rank] = defaultPlayerName;
        highScoreValues[rank] = totalScore;
        break;
      }
    }
  }

  static final void drawHealthBar() {
    activeFont = menuFont;
    Track.anchor = 1;
    drawStringSlot( 30, 0, 120, 139);
    // loadProgress is used as a 0..100 percentage here: 50 gives a bar 120 pixels wide.
    Draw.fillRect( 0, 312, loadProgress * 240 / 100, 8, 0xFFFC0204);
  }

  /**
   * Restores menuSelection from lastSelection, then reloads what that value calls for: -1 loads
   * the fonts and persistent images, and 1 loads the menu images. It then blocks the calling
   * thread for one second and ignores any exception from the sleep.
   */
  static final void waitAndRestore() {
    int frame = 0;
    menuSelection = lastSelection; frameCount = frame;
    if (menuSelection == -1) loadAllAssets();
    if (menuSelection == 1) loadMenuResources();
    try { Thread.sleep(1000); } catch (Exception ex) { }
  }

  static final void loadAllAssets() {
    loadPersistentImages();
    loadFonts();
    // Setting menuSelection to 0 afterwards replaces the -1 that led waitAndRestore to call this.
    menuSelection    = 0;
  }

  static final void loadPersistentImages() {
    shadowSprite = Draw.loadImage("/s8");
    background2 = Draw.loadImage("/s3");
    flagImage = Draw.loadImage("/flag");
  }

  /**
   * Scans all 137 entries and returns the first whose number matches. Because a miss also returns
   * 0, a caller cannot tell a miss from a match at index 0.
   */
  static final int findLineIndex( int lineNumber) {
    for (int index = 0; index < 137; index++) 
      if (charIndices[index] == lineNumber)
        return index;
    return 0;
  }

  static final void clearTextLines() {
    for (int index = 0; index < cursor; index++)   labelBuffers[index] = null;
    cursor = 0;
  }

  /**
   * Reads up to 4996 bytes and parses lines shaped as digits, '#', then text. The first line reads
   * tens then units because state starts at 1; later lines start at state 2, so "012#HELLO" gives
   * number 12 and text HELLO. A line needs at least one digit before '#', because its buffer is
   * created only when a digit is read.
   */
  static final void loadText( String path) {
    pixelBuffer = new byte[4996];
    int count = Draw.readFile( path, pixelBuffer);
    int state = 1;
    cursor = 0;
    for (int index = 0; index < 137; index++) labelBuffers[index] = null;
    int lineIdx = cursor;    System.gc(); // clear unused refs
    charIndices[lineIdx] = 0;
    for (int index = 0; index < count; index++) {
      byte rawByte = pixelBuffer[index];
      byte rawCopy = rawByte;
      int code = rawCopy;

      // Maps a negative byte to 0..255, and each byte then becomes one char, so the text is read
      // one byte per character.
      if (rawCopy < 0) code += 256;

      if (state < 3) {
        if (code == 35) state = 3;
        else {
          // state counts down from 2 to 0 as hundreds, tens and units digits arrive, and code - 48
          // converts an ASCII digit to its value.
          if (state == 2) charIndices[lineIdx] += (code - 48) * 100;
          else if (state == 1) charIndices[lineIdx] += (code - 48) * 10;
          else charIndices[lineIdx] += (code - 48);

          state--;
          // A new empty buffer is made for every digit, so the line keeps the one created at its
          // last digit.
          labelBuffers[lineIdx] = new StringBuffer(1);
          labelBuffers[lineIdx].setLength(0);
        }
      } else {
        if (code == 13) continue;
        // A line feed starts the next line and zeroes its number; a file with more than 136 line
        // feeds would index past the 137-entry arrays.
        if (code == 10) {
          lineIdx++;  state = 2;
          charIndices[lineIdx] = 0;
        } else labelBuffers[lineIdx].append( (char) code );
      }
    }

    // If the file ends with a line feed, cursor points at an empty trailing entry.
    cursor = lineIdx;
    pixelBuffer = null;
  }

  static final void loadFonts() {
    menuFont = Draw.loadFont("/fb");
    fontSmall   = Draw.loadFont("/fs");
    activeFont     = menuFont;
  }

  static final void reloadFonts() {
    menuFont = Draw.releaseFont( menuFont);
    fontSmall   = Draw.releaseFont( fontSmall);
  }

  /**
   * Sets menuSelection to 3 while the text and three images load, refreshing the screen after each
   * step so progress 3, 5 and 9 is shown. Tracing the assignments, currentLevel ends at 3 and
   * menuSelection at 1, whatever menuSelection was on entry.
   */
  static final void loadMenuResources() {
    currentLevel    = menuSelection;    menuSelection = 3;
    loadText( "/" + Settings.language + "/FE.txt");
    currentLevel      = menuSelection;    menuSelection     = 3;
    drawMenuContent = Draw.loadImage("/np");
    drawLoadingFrame();
    loadProgress = 3;
    Draw.refresh();
    iconImage = Draw.loadImage("/sp");
    loadProgress = 5;
    Draw.refresh();
    advanceFrame = Draw.loadImage("/pr");
    loadProgress = 9;
    Draw.refresh();
    menuSelection    = currentLevel;
    currentLevel      = menuSelection;
    menuSelection     = currentLevel;
    menuSelection    = 1;
  }

  /**
   * Empties the text lines and releases only advanceFrame, leaving the other images loaded.
   */
  static final void reloadFontSet() {
    clearTextLines();
    advanceFrame = Draw.releaseImage( advanceFrame);
  }

  /**
   * Each handle is replaced by releaseImage's return value. The three images from
   * loadPersistentImages are not released here, so they stay across screens.
   */
  static final void reloadAllSprites() {
    drawMenuContent = Draw.releaseImage( drawMenuContent);
    iconImage = Draw.releaseImage( iconImage);
    advanceFrame = Draw.releaseImage( advanceFrame);
    gsmImage = Draw.releaseImage( gsmImage); creditsImage = Draw.releaseImage( creditsImage);
    backImage = Draw.releaseImage( backImage); bulletImage = Draw.releaseImage( bulletImage);
    ballSprite = Draw.releaseImage( ballSprite); buttonImage = Draw.releaseImage( buttonImage);
    cursorImage = Draw.releaseImage( cursorImage); enemyShadowSprite = Draw.releaseImage( enemyShadowSprite);
    agentImage = Draw.releaseImage( agentImage); fontImage = Draw.releaseImage( fontImage);
    tileSheet = Draw.releaseImage( tileSheet); cannonImage = Draw.releaseImage( cannonImage);
    fontRegular = Draw.releaseImage( fontRegular); arrowImage = Draw.releaseImage( arrowImage);
    doorImage = Draw.releaseImage( doorImage); coinImage = Draw.releaseImage( coinImage);
    arrowImage2 = Draw.releaseImage( arrowImage2); icon = Draw.releaseImage( icon);
    barSprite = Draw.releaseImage( barSprite); floorImage = Draw.releaseImage( floorImage);
    fontSmall2 = Draw.releaseImage( fontSmall2); brickImage = Draw.releaseImage( brickImage);
    boardImage = Draw.releaseImage( boardImage); catImage = Draw.releaseImage( catImage);
    flagSprite = Draw.releaseImage( flagSprite); bonusFrameImage = Draw.releaseImage( bonusFrameImage);
    background = Draw.releaseImage( background); gridMarkImage = Draw.releaseImage( gridMarkImage);
    damageSprite = Draw.releaseImage( damageSprite); circlesImage = Draw.releaseImage( circlesImage);
  }

  /**
   * Resets the per-level state, loads the level text and images, and builds the player, entity
   * arrays and tables. The order matters: initLevelArrays must run before the collision map
   * because it sets centerX and centerY.
   */
  static final void startLevel() {
    layoutRound  = 1;
    if (dialogShown) Draw.stopMusic(bgMusic);
    clearTextLines();
    // The text file is named from level + 1, so level 0 reads M1.txt.
    loadText("/" + Settings.language + "/M" + (level + 1) + ".txt");
    // scrollRange follows drawCrosshair: 64 * 4 gives 256.
    drawCrosshair = 64; decayTimers = 32; scrollRange = drawCrosshair * 4;
    maxPlayers = 1;
    depthE = 3; coinRows = 3; depthB = 3;
    // menuSelection reads 3 while loadGameSprites runs and is then restored from currentLevel.
    currentLevel = menuSelection; menuSelection = 3;
    loadGameSprites();
    menuSelection = currentLevel;
    loadText("/" + Settings.language + "/M" + (level + 1) + ".txt");
    enraged = 0; 
    cameraX = 0;
    horizon = -32; cameraLimit = horizon + 64;
    // The counts must be zero here because initLevelArrays adds the layout rows onto them.
    enemyCount = 0; ballCount = 0; bulletCount = 0;
    ball2Count = 0; outfielderCount = 0; enemy2Count = 0;
    loopMode = 0; mode = 0; difficulty = 0;
    hasRunner1 = false; hasRunner2 = false; hasRunner3 = false;
    bonusPoints = 0; barCount = 0;
    animId = 0;
    player = new Actor();
    player.init( 1, 99, 20, maxPlayers, 0);
    initLevelArrays();
    // For level 0, layoutTable row 0 is {16, 2}, so x = ((16<<8)+8192)<<14 = 12288<<14 = 201326592
    // and z = ((2<<8)+6144)<<14 = 6656<<14 = 109051904.
    player.setPosition( ( ( (layoutTable[level << 1][0]) << 8) + 8192) << 14,
      boundaryTable[0], ( ( (layoutTable[(level << 1)][1]) << 8) + 6144) << 14);
    player.setVelocity( 0, fastSpeed, 0);
    boardOffset = 400;
    
    // Builds 400 rows of 10 ints; columns 0 and 2 take the random offsets shifted left 14, and
    // column 1 takes a fixed value.
    collisionMap = new int[ boardOffset][10];
    for (int index = 0; index < boardOffset; index++) {
      int offsetX = randomOffset( 512, centerX - 512);
      int offsetY = randomOffset( 512, centerY - 512);
      collisionMap[index][0] = offsetX << 14;
      collisionMap[index][1] = 8388608;
      collisionMap[index][2] = offsetY << 14;
      collisionMap[index][4] = 0;
    }
    // The tables are sized from angleSteps (9 columns), cellSize (12) and blockCount (12), each
    // filled with zeros.
    effects = new int[angleSteps][9];
    for (int index = 0; index < angleSteps; index++)
      for (int column = 0; column < 9; column++)
        effects[index][column] = 0;
    accelTable = new int[cellSize][12];
    for (int index = 0; index < cellSize; index++)
      for (int column = 0; column < 12; column++)
        accelTable[index][column] = 0;
    blocks = new int[blockCount][12];
    for (int index = 0; index < blockCount; index++)
      for (int column = 0; column < 12; column++)
        blocks[index][column] = 0;
    baseScore = 0; levelNumber = 0; bonusCount = 0;
    System.currentTimeMillis();
    elapsedSeconds = 0;
    resetRun();
    frameStart     = System.currentTimeMillis();
    // Whole seconds since frameStart, read right after setting it, so it is 0 unless a second
    // passes between the two calls.
    delayStep = (( (System.currentTimeMillis() - frameStart) / 1000L));
    bestMillis = 0;
    lastFrameTime    = System.currentTimeMillis();
    guardMillisLeft  = 1000L;
    attackIndex  = -1;
    // menuSelection ends at 2, unlike the 1 left by loadMenuResources and the 0 left by
    // loadAllAssets.
    menuSelection     = 2;
    Draw.onLevelStart();
    // Clears the confirm bits so the press that started the level is not acted on again.
    Draw.keys &= ~0x10010;
  }

  /**
   * Loads image groups chosen by the flags in pieceShapes[level], and sets loadProgress and
   * refreshes even when a group is skipped. For level 4 ({1,0,0,0,0,1}), it loads e2, e1 and p,
   * then fg because column 5 is set, then releases p and loads ph in its place.
   */
  static final void loadLevelSprites() {
    if (pieceShapes[level][1] == 1) cursorImage = Draw.loadImage("/bn");
    loadProgress = 35;
    Draw.refresh();
    if (pieceShapes[level][0] == 1) {
      buttonImage = Draw.loadImage("/e2");
      loadProgress = 40;
      Draw.refresh();
      ballSprite = Draw.loadImage("/e1");
      loadProgress = 45;
      Draw.refresh();
      brickImage = Draw.loadImage("/p");
      loadProgress = 50;
      Draw.refresh();
    }
    if (pieceShapes[level][4] == 1) catImage = Draw.loadImage("/ct");
    loadProgress = 55;
    Draw.refresh();
    if (pieceShapes[level][4] == 1) boardImage = Draw.loadImage("/br");
    loadProgress = 60;
    Draw.refresh();
    if (pieceShapes[level][4] == 1 || pieceShapes[level][5] == 1) {
      flagSprite = Draw.loadImage("/fg");
      loadProgress = 65;
      Draw.refresh();
      // On level 3 the brick image is not replaced; level 3's column 0 is 0, so no brick image is
      // loaded for it.
      if (level != 3) {
        brickImage = Draw.releaseImage( brickImage);
        brickImage = Draw.loadImage("/ph");
        loadProgress = 67;
        Draw.refresh();
      }
    }
    if (pieceShapes[level][2] == 1) enemyShadowSprite = Draw.loadImage("/tk");
    loadProgress = 70;
    Draw.refresh();
    if (pieceShapes[level][3] == 1) agentImage = Draw.loadImage("/ag");
    loadProgress = 75;
    Draw.refresh();
  }

  static final void loadGameSprites() {
    drawMenuContent = Draw.loadImage("/np");
    loadProgress = 5;      Draw.refresh();      drawLoadingFrame();
    loadProgress = 5;      Draw.refresh();      iconImage = Draw.loadImage("/sp");
    loadProgress = 10;      Draw.refresh();      advanceFrame = Draw.loadImage("/pr");
    drawLoadingFrame();
    loadProgress = 5;      Draw.refresh();      gsmImage = Draw.loadImage("/gsm");
    loadProgress = 12;      Draw.refresh();      creditsImage = Draw.loadImage("/k");
    backImage = Draw.loadImage("/gk");
    loadProgress = 14;      Draw.refresh();      bulletImage = Draw.loadImage("/rbg");
    loadProgress = 15;      Draw.refresh();      tileSheet = Draw.loadImage("/b");
    loadProgress = 30;      Draw.refresh();
    // loadLevelSprites moves the progress through 35..75 before this method continues at 80.
    loadLevelSprites();
    cannonImage = Draw.loadImage("/c");
    loadProgress = 80;      Draw.refresh();      arrowImage2 = Draw.loadImage("/nx");
    fontImage = Draw.loadImage("/tr");
    loadProgress = 87;      Draw.refresh();      icon = Draw.loadImage("/ssm");
    loadProgress = 90;      Draw.refresh();
    // bonusFrameImage is loaded only for levels 5 and 7.
    if (level == 5 || level == 7) bonusFrameImage = Draw.loadImage("/bf");
    loadProgress = 91;      Draw.refresh();      arrowImage = Draw.loadImage("/a");
    loadProgress = 92;      Draw.refresh();      doorImage = Draw.loadImage("/j");
    loadProgress = 93;      Draw.refresh();      coinImage = Draw.loadImage("/g");
    loadProgress = 94;      Draw.refresh();      barSprite = Draw.loadImage("/h");
    loadProgress = 93;      Draw.refresh();      floorImage = Draw.loadImage("/k2");
    loadProgress = 94;      Draw.refresh();      fontSmall2 = Draw.loadImage("/gk2");
    loadProgress = 95;      Draw.refresh();      fontRegular = Draw.loadImage("/u");
    loadProgress = 96;      Draw.refresh();      damageSprite = Draw.loadImage("/lgf");
    loadProgress = 99;      Draw.refresh();      circlesImage = Draw.loadImage("/circles");
    loadProgress = 99;
    Draw.refresh();      loadProgress = 100;      Draw.refresh();
  }

  /**
   * Each total is the sum of the four layout rows for the level. The arrays are sized from these
   * totals, and initEntities runs after the setup calls because it calls init on existing
   * entries.
   */
  static final void initLevelArrays() {
    layoutRound = 1;
    // Level 0 gives bulletCount 4+0+0+2 = 6 and outfielderCount 0+2+4+0 = 6, while enemyCount
    // stays 0.
    for (int index = 0; index < 4; index++) {
      enemyCount += levelLayouts[level][index][0];
      bulletCount += levelLayouts[level][index][1];
      ball2Count += levelLayouts[level][index][2];
      outfielderCount += levelLayouts[level][index][3];
      enemy2Count += levelLayouts[level][index][4];
      ballCount += levelLayouts[level][index][5];
    }
    enemies = new Actor[enemyCount];
    bulletList = new Actor[bulletCount];
    balls2 = new Actor[ball2Count];
    outfielders = new Actor[outfielderCount];
    enemies2 = new Actor[enemy2Count];
    balls = new Actor[ballCount];
    setupEnemies();
    setupBullets();
    setupBalls2();
    setupOutfielders();
    setupEnemies2();
    setupBalls();
    initEntities();
    // bossHealth is reset only on level 3 and otherwise keeps its earlier value.
    if (level == 3) bossHealth = 0;
    // startLevel reads these two centres right after this call to place the collision map entries.
    centerX = 24576;
    centerY = 20480;
    waitMin = 8;
    waitMax = 20;
  }

  /**
   * Only entries from the sum of the first two layout rows up to the total are initialised here.
   * If column 0 rows give 2,1,3,0, then enemyStart is 3 and indices 3..5 are set.
   */
  static final void initEntities() {
    int enemyStart = 0, bulletStart = 0, ball2Start = 0, outfielderStart = 0, enemy2Start = 0, ballStart = 0;
    for (int index = 0; index < 2; index++) {
      enemyStart += levelLayouts[level][index][0];
      bulletStart += levelLayouts[level][index][1];
      ball2Start += levelLayouts[level][index][2];
      outfielderStart += levelLayouts[level][index][3];
      enemy2Start += levelLayouts[level][index][4];
      ballStart += levelLayouts[level][index][5];
    }
    for (int index = enemyStart; index < enemyCount; index++) {
      // The entries from the start index up to the count must be non-null when this runs; the last
      // init argument differs per array (3, 6, 4, 5, 1, 2), and only enemies2 passes enemy2Health
      // in the third position.
      enemies[index].init( 0, index, 0, depthB, 3);
    }
    for (int index = bulletStart; index < bulletCount; index++) {
      bulletList[index].init( 0, index, 0, 0, 6);
    }
    for (int index = ball2Start; index < ball2Count; index++) {
      balls2[index].init( 0, index, 0, depthE, 4);
    }
    for (int index = outfielderStart; index < outfielderCount; index++) {
      outfielders[index].init( 0, index, 0, coinRows, 5);
    }
    for (int index = enemy2Start; index < enemy2Count; index++) {
      enemies2[index].init( 0, index, enemy2Health, 0, 1);
    }
    for (int index = ballStart; index < ballCount; index++) {
      balls[index].init( 0, index, 0, 2, 2);
    }
  }
}
