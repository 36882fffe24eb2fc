package MILE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static game state: the object and effect tables, target sets, menu and pause state, and the save
 * format.
 */
final class GameState {
    static boolean storedFlag;
    static String message = "";
    static byte state = -1;
    static int frameCount = 0;
    static int menuPending = 0;
    static byte gameMode = 0;
    static Sprite2 buttonImage;
    static Sprite2 panelImage;
    static Sprite2 arrowImage;
    static Sprite2 frameImage;
    static Layer backgroundA;
    static Layer backgroundB;
    static Bonus activeItem = null;
    static Bonus[] buttons = new Bonus[5];
    static int pauseCounter = 0;
    static byte pauseStage = 0;
    static byte previousScreen;
    static byte screen = 13;
    static int levelIndex = 0;
    static String defaultName = "PLAYER";
    static String playerName = "PLAYER";
    static final String[] brandNames = {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
    static int[] brandScores = {60000, 50000, 40000, 30000, 10000};
    /**
     * Same array as brandNames, not a copy: writing through either name changes both.
     */
    static String[] highScoreNames = GameState.brandNames;
    static int[] highScoreValues = GameState.brandScores;
    static int lastScore = 0;
    static StringBuffer nameBuffer = new StringBuffer(12);
    static long inputTimestamp = -1L;
    static int baseCount = 2;
    static int ballCount = 8;
    static int archerCount = 8;
    static int balloonCount = 9;
    static int activeEntityCount = 9;
    static int dartTargetCount = 9;
    static Sprite player;
    static Sprite[] balls;
    static Sprite[] bases;
    static Sprite[] archers;
    static Sprite[] activeEntities;
    static Sprite[] balloonEntities;
    static Sprite[] dartTargets;
    static int viewTop = -16;
    static int viewOffsetX = 0;
    static int viewOffsetY = 0;
    static int viewLimit = GameState.viewTop + 32;
    static int effectCount = 16;
    static int objectCapacity = 64;
    static int tableSize = 256;
    /**
     * Each gridA row: [0..2] position in 18.14 fixed point, [3] frames left (0 means free), [5]
     * type, [6] pitch, [7] step, [8] yaw.
     */
    static int[][] gridA;
    static int[][] effects;
    static int subStage = 0;
    static long pauseTime = 0L;
    static int progress = 0;
    static int extraProgress = 0;
    static int objectSize = 8;
    static int activeFlag = 256;
    static int[] bitMask = {1, 0, 0, 0, 0, 0, 0, 0};
    static int livesLeft = 3;
    static int targetIndex = -1;
    static int hitFlash = 0;
    static int cursorEffectTimer = 0;
    static int hitEffectTimer = 0;
    static int backgroundColor = -12956625;
    static int horizonColor = -12430022;
    static int groundColor = -12030897;
    static int cursorX = 64;
    static int cursorY = 80 - (GameState.aimHeight - 37);
    static byte specialHit = 0;
    static byte pauseRecorded = 0;
    static int unlockedStages = 1;
    static int menuCursor = 0;
    static int menuScroll = 0;
    static int menuSize;
    static int menuTimer = 0;
    static int soundsLoaded = 0;

    /**
     * Takes the first slot whose [3] is 0. When all objectCapacity slots are busy, the object is
     * dropped. Type 99 gets 1, a single-frame probe; other types get activeFlag frames of life.
     * The per-frame step is objectSize + 2 * speed, e.g. 8 + 2*3 = 14.
     */
    static final void addObject(int type, int posX, int posY, int posZ, int pitch, int speed, int yaw) {
        for (int slot = 0; slot < objectCapacity; slot++) {
            if (gridA[slot][3] == 0) {
                gridA[slot][0] = posX;
                gridA[slot][1] = posY;
                gridA[slot][2] = posZ;
                if (type == 99) {
                    gridA[slot][3] = 1;
                } else {
                    gridA[slot][3] = activeFlag;
                }
                gridA[slot][4] = 20;
                gridA[slot][6] = pitch;
                gridA[slot][7] = objectSize + (speed << 1);
                gridA[slot][8] = yaw;
                gridA[slot][5] = type;
                return;
            }
        }
    }

    /**
     * Counts each effect's timer down. Types outside the one-shot list (0, 35–37, 40–44) restart
     * at 8 on reaching 0, so they repeat until cleared. Listed types stay at 0.
     */
    static final void updateEffects() {
        int counter = 0;
        for (int effect = 0; effect < effectCount; effect++) {
            if (effects[effect][3] > 0) {
                effects[effect][3]--;
            }
            if (effects[effect][4] != 40 && effects[effect][4] != 41 && effects[effect][4] != 42 && effects[effect][4] != 43 && effects[effect][4] != 44
                    && effects[effect][4] != 35 && effects[effect][4] != 36 && effects[effect][4] != 37 && effects[effect][4] != 0
                    && effects[effect][3] == 0) {
                effects[effect][3] = 8;
            }
        }
    }

    static final void updateGroundSprites(int index) {
        int counter = 0;
        int object = index;
        if (gridA[object][3] > 0) {
            // The slot check sits outside this loop. One probe therefore damages every overlapping
            // sprite in this set, and the later sets are skipped once the slot is cleared.
            for (int n = 0; n < ballCount; n++) {
                // Requiring distanceSq below 6250000 (2500 squared) limits hits to nearby sprites.
                if (balls[n].visible == 1 && balls[n].distanceSq < 6250000 && hitsBall(balls[n].screenX, balls[n].screenY, balls[n].screenWidth, balls[n].screenHeight)) {
                    if (levelIndex == 5 && balls[n].kind == 20) {
                        if (nextRandom() < 10) {
                            specialHit = 1;
                            balls[n].damage(0);
                        } else {
                            balls[n].damage(1);
                        }
                    } else {
                        balls[n].damage(1);
                    }
                    // This runs apart from the level test above, so a kind 20 ball can take two
                    // points from one probe.
                    if (balls[n].kind == 20 && nextRandom() % 10 == 1) {
                        specialHit = 1;
                        balls[n].damage(1);
                    }
                    // Throttles hit sparks across all targets: one spawns only once hitEffectTimer
                    // exceeds 3, then the timer restarts.
                    if (hitEffectTimer > 3) {
                        addEffect(balls[n].posX, balls[n].posY, balls[n].posZ, 35, n);
                        hitEffectTimer = 0;
                    }
                    // On reaching half health (maxHealth >> 1, e.g. 5 of 10 or 3 of 7), a
                    // lingering damage effect starts. One more point is then taken, moving health
                    // past the half mark.
                    if (balls[n].health == balls[n].maxHealth >> 1) {
                        addEffect(balls[n].posX, balls[n].posY, balls[n].posZ, 31, n);
                        balls[n].damage(1);
                    }
                    // On death the lingering half-health effects for this index are removed and a
                    // death effect is added.
                    if (balls[n].alive == 0) {
                        clearEffects(n, 31);
                        addEffect(balls[n].posX, balls[n].posY, balls[n].posZ, 40, n);
                        // && binds tighter than ||, so this covers levels 4 and 5 always, and
                        // level 7 only on subStage 2.
                        if (levelIndex == 4 || levelIndex == 5 || levelIndex == 7 && subStage == 2) {
                            targetIndex = n;
                        }
                        Util.playSound(buttons[1], 1);
                    }
                    gridA[object][3] = 0;
                }
            }
        }
    }

    static final void updateWaterSprites(int index) {
        int counter = 0;
        int object = index;
        if (gridA[object][3] > 0) {
            for (int n = 0; n < archerCount; n++) {
                if (archers[n].visible == 1 && archers[n].distanceSq < 6250000 && hitsArcher(archers[n].screenX, archers[n].screenY, archers[n].screenWidth)) {
                    archers[n].damage(1);
                    if (hitEffectTimer > 3) {
                        addEffect(archers[n].posX, archers[n].posY, archers[n].posZ, 35, n);
                        hitEffectTimer = 0;
                    }
                    if (archers[n].alive == 0) {
                        clearEffects(n, 31);
                        addEffect(archers[n].posX, archers[n].posY, archers[n].posZ, 41, n);
                        Util.playSound(buttons[1], 1);
                    }
                    gridA[object][3] = 0;
                }
            }
        }
    }

    static final void updateTreeSprites(int index) {
        int counter = 0;
        int object = index;
        if (gridA[object][3] > 0) {
            for (int n = 0; n < balloonCount; n++) {
                if (balloonEntities[n].visible == 1 && balloonEntities[n].distanceSq < 6250000 && hitsBalloon(balloonEntities[n].screenX, balloonEntities[n].screenY, balloonEntities[n].screenWidth)) {
                    balloonEntities[n].damage(1);
                    if (hitEffectTimer > 3) {
                        addEffect(balloonEntities[n].posX, balloonEntities[n].posY, balloonEntities[n].posZ, 36, n);
                        hitEffectTimer = 0;
                    }
                    if (balloonEntities[n].health == balloonEntities[n].maxHealth >> 1) {
                        addEffect(balloonEntities[n].posX, balloonEntities[n].posY, balloonEntities[n].posZ, 33, n);
                        balloonEntities[n].damage(1);
                    }
                    if (balloonEntities[n].alive == 0) {
                        clearEffects(n, 33);
                        addEffect(balloonEntities[n].posX, balloonEntities[n].posY, balloonEntities[n].posZ, 42, n);
                        Util.playSound(buttons[1], 1);
                    }
                    gridA[object][3] = 0;
                }
            }
        }
    }

    static final void updateRockSprites(int index) {
        int counter = 0;
        int object = index;
        if (gridA[object][3] > 0) {
            for (int n = 0; n < activeEntityCount; n++) {
                if (activeEntities[n].visible == 1 && activeEntities[n].distanceSq < 6250000 && hitsActiveEntity(activeEntities[n].screenX, activeEntities[n].screenY, activeEntities[n].screenWidth)) {
                    activeEntities[n].damage(1);
                    if (hitEffectTimer > 3) {
                        addEffect(activeEntities[n].posX, activeEntities[n].posY, activeEntities[n].posZ, 36, n);
                        hitEffectTimer = 0;
                    }
                    if (activeEntities[n].health == activeEntities[n].maxHealth >> 1) {
                        addEffect(activeEntities[n].posX, activeEntities[n].posY, activeEntities[n].posZ, 34, n);
                        activeEntities[n].damage(1);
                    }
                    if (activeEntities[n].alive == 0) {
                        clearEffects(n, 34);
                        addEffect(activeEntities[n].posX, activeEntities[n].posY, activeEntities[n].posZ, 43, n);
                        Util.playSound(buttons[1], 1);
                    }
                    gridA[object][3] = 0;
                }
            }
        }
    }

    static final void updateSandSprites(int index) {
        int counter = 0;
        int object = index;
        if (gridA[object][3] > 0) {
            for (int n = 0; n < dartTargetCount; n++) {
                if (dartTargets[n].visible == 1 && dartTargets[n].distanceSq < 6250000 && hitsDartTarget(dartTargets[n].screenX, dartTargets[n].screenY, dartTargets[n].screenWidth)) {
                    dartTargets[n].damage(1);
                    if (hitEffectTimer > 3) {
                        addEffect(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, 36, n);
                        hitEffectTimer = 0;
                    }
                    if (dartTargets[n].health == dartTargets[n].maxHealth >> 1) {
                        addEffect(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, 32, n);
                        dartTargets[n].damage(1);
                    }
                    if (dartTargets[n].alive == 0) {
                        clearEffects(n, 32);
                        addEffect(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, 44, n);
                        Util.playSound(buttons[1], 1);
                    }
                    gridA[object][3] = 0;
                }
            }
        }
    }

    /**
     * Type 99 entries are probes tested against on-screen sprites instead of being moved. A probe
     * that hits nothing, while cursorY is past viewLimit + 80, spawns a ground effect at the
     * cursor. Either way the probe is freed at the end of the frame.
     */
    static final void updateAllObjects() {
        for (int i = 0; i < objectCapacity; i++) {
            if (gridA[i][5] == 99) {
                updateGroundSprites(i);
                updateWaterSprites(i);
                updateTreeSprites(i);
                updateRockSprites(i);
                if (levelIndex == 3 || levelIndex == 7) {
                    updateSandSprites(i);
                }
                updateCursorEffect(i);
                gridA[i][3] = 0;
            }
        }
    }

    static final void updateCursorEffect(int index) {
        if (gridA[index][3] == 1 && cursorY > viewLimit + 80) {
            if (cursorEffectTimer > 5) {
                addEffect(cursorX, cursorY, 0, 37, index);
                cursorEffectTimer = 0;
            }
            gridA[index][3] = 0;
        }
    }

    static final void updateObjects() {
        for (int i = 0; i < objectCapacity; i++) {
            if (gridA[i][3] > 0 && gridA[i][5] != 99) {
                updateObject(i);
            }
        }
    }

    /**
     * Advances a moving object one step. [3] counts down, so the object frees itself after its
     * lifetime.
     */
    static final void updateObject(int index) {
        int[] offset = {0, 0, 0};
        Object firstUnused = null;
        Object secondUnused = null;
        Object thirdUnused = null;
        int counter = 0;
        gridA[index][3]--;
        // Angles wrap to 0..511.
        gridA[index][6] = gridA[index][6] & 0x1ff;
        gridA[index][8] = gridA[index][8] & 0x1ff;
        int[] yawMatrix;
        int[] rotation = AssetLoader.rotatePitch(yawMatrix = AssetLoader.rotateYaw(AssetLoader.IDENTITY, gridA[index][8]), gridA[index][6]);
        offset[0] = 0;
        offset[1] = 0;
        // Shifting by 14 turns the step into fixed point, e.g. 14 becomes 229376.
        offset[2] = gridA[index][7] << 14;
        int[] transposed;
        int[] step = AssetLoader.transform(transposed = transpose3x3(rotation), offset);
        gridA[index][0] += step[0];
        gridA[index][1] += step[1];
        gridA[index][2] += step[2];
        // Each check runs only while [3] is still positive. The first hit, tried in the order
        // player, bases, then dart targets, ends the object.
        checkBallHit(index);
        checkBonusHits(index);
        checkSandHits(index);
    }

    static final void checkBallHit(int index) {
        if (gridA[index][3] > 0 && gridA[index][5] != 99 && player.alive == 1
                && isNearby(player.posX, player.posY, player.posZ, gridA[index][0], gridA[index][1], gridA[index][2], 20)) {
            player.damage(1);
            hitFlash = 2;
            gridA[index][3] = 0;
        }
    }

    static final void checkBonusHits(int index) {
        if (gridA[index][3] > 0 && gridA[index][5] != 99) {
            for (int n = 0; n < baseCount; n++) {
                if (bases[n].alive == 1 && isNearby(bases[n].posX, bases[n].posY, bases[n].posZ, gridA[index][0], gridA[index][1], gridA[index][2], 32)) {
                    bases[n].damage(1);
                    if (hitEffectTimer > 3) {
                        addEffect(bases[n].posX, bases[n].posY, bases[n].posZ, 35, n);
                        hitEffectTimer = 0;
                    }
                    if (bases[n].health == bases[n].maxHealth >> 1) {
                        addEffect(bases[n].posX, bases[n].posY, bases[n].posZ, 30, n);
                        bases[n].damage(1);
                    }
                    if (bases[n].alive == 0) {
                        clearEffects(n, 30);
                        addEffect(bases[n].posX, bases[n].posY, bases[n].posZ, 40, n);
                    }
                    gridA[index][3] = 0;
                }
            }
        }
    }

    static final void checkSandHits(int index) {
        if (gridA[index][3] > 0 && gridA[index][5] != 99) {
            for (int n = 0; n < dartTargetCount; n++) {
                if (dartTargets[n].alive == 1 && isNearby(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, gridA[index][0], gridA[index][1], gridA[index][2], 30)) {
                    dartTargets[n].damage(1);
                    if (hitEffectTimer > 3) {
                        addEffect(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, 36, n);
                        hitEffectTimer = 0;
                    }
                    if (dartTargets[n].health == dartTargets[n].maxHealth >> 1) {
                        addEffect(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, 32, n);
                        dartTargets[n].damage(1);
                    }
                    if (dartTargets[n].alive == 0) {
                        clearEffects(n, 32);
                        addEffect(dartTargets[n].posX, dartTargets[n].posY, dartTargets[n].posZ, 44, n);
                    }
                    gridA[index][3] = 0;
                }
            }
        }
    }

    /**
     * Clears every effect of types 30–34 whose owner equals the index; the type argument is not
     * consulted. The owner is only an index within a set, so same-numbered entities in other sets
     * lose theirs too. Effect rows hold the countdown at [3], the type at [4] and the owner index
     * at [5].
     */
    static final void clearEffects(int owner, int type) {
        for (int i = 0; i < effectCount; i++) {
            if (effects[i][5] == owner && effects[i][4] == 32 || effects[i][5] == owner && effects[i][4] == 30
                    || effects[i][5] == owner && effects[i][4] == 31 || effects[i][5] == owner && effects[i][4] == 33
                    || effects[i][5] == owner && effects[i][4] == 34) {
                effects[i][4] = 0;
                effects[i][3] = 0;
            }
        }
    }

    // Coordinates are 18.14 fixed point; compares the horizontal and vertical distances to the range.
    static final boolean isNearby(int x1, int y1, int z1, int x2, int y2, int z2, int range) {
        // A hit needs both distances strictly below range.
        boolean near = false;
        int dx = x1 - x2 >> 14;
        int dz = z1 - z2 >> 14;
        int dy = y1 - y2 >> 14;
        // The differences are whole units after the shift. Each sum of squares must fit in an int,
        // which holds while every difference stays under 32768.
        int horizontal = integerSqrt(dx * dx + dz * dz);
        // The vertical distance combines dy with dx, not dz, so both tests include the x
        // difference.
        int vertical = integerSqrt(dy * dy + dx * dx);
        if (horizontal < range && vertical < range) {
            near = true;
        }
        return near;
    }

    static final void resetColors() {
        releaseSprites();
        resetTitle();
        reloadFonts();
    }

    /**
     * Screen 21 ignores every request and screen 19 ignores request 1. Only request 1 has any
     * effect.
     */
    static final void setScreen(int request) {
        if (screen == 21) {
            return;
        }
        if (request == 1) {
            if (screen == 19) {
                return;
            }
            stopSounds();
            Thread.yield();
            // Releases both sounds and clears soundsLoaded, so the next loadSounds call loads them
            // again.
            reloadSounds();
            Util.cleanUp();
            // pauseRecorded makes the pause time and stage get recorded once; later requests keep
            // the first values.
            if (pauseRecorded == 0) {
                pauseCounter = 0;
                pauseStage = 3;
                pauseTime = pauseTimer();
                pauseRecorded = 1;
            }
            Util.cleanUp();
            if (state == 2) {
                menuPending = 1;
                updateMenu();
            }
            if (state == 1) {
                // Skipped when already on screen 20, so previousScreen keeps the screen to return
                // to.
                if (screen != 20) {
                    previousScreen = screen;
                }
                screen = 20;
            }
        }
    }

    /**
     * Loads once; reloadSounds resets the flag.
     */
    static final void loadSounds() {
        if (soundsLoaded == 0) {
            activeItem = Util.loadSound("/t.mid");
            buttons[1] = Util.loadSound("/s1.mid");
            soundsLoaded = 1;
        }
    }

    static final void stopSounds() {
        if (buttons[1] != null) {
            Util.stopSound(buttons[1]);
        }
        if (activeItem != null) {
            Util.stopSound(activeItem);
        }
    }

    static final void reloadSounds() {
        soundsLoaded = 0;
        if (buttons[1] != null) {
            buttons[1] = Util.releaseSound(buttons[1]);
        }
        if (activeItem != null) {
            activeItem = Util.releaseSound(activeItem);
        }
    }

    static final void resetSettings() {
        defaultName = "PLAYER";
        playerName = "PLAYER";
        // Re-points to brandNames and brandScores. These are the same arrays load writes into, so
        // any loaded scores stay.
        highScoreNames = brandNames;
        highScoreValues = brandScores;
        bitMask[0] = 1;
        bitMask[1] = 0;
        bitMask[2] = 0;
        bitMask[3] = 0;
        bitMask[4] = 0;
        bitMask[5] = 0;
        bitMask[6] = 0;
        bitMask[7] = 0;
        levelIndex = 0;
        progress = 0;
    }

    // Strings are stored as a length followed by their chars.
    static final void load(DataInputStream stream) throws IOException {
        Util.soundEnabled = stream.readBoolean();
        int messageLength = stream.readInt();
        Util.textBuffer.setLength(0);
        for (int i = 0; i < messageLength; i++) {
            Util.textBuffer.append(stream.readChar());
        }
        message = Util.textBuffer.toString();
        storedFlag = stream.readBoolean();
        levelIndex = stream.readInt();
        unlockedStages = stream.readInt();
        bitMask[0] = stream.readInt();
        bitMask[1] = stream.readInt();
        bitMask[2] = stream.readInt();
        bitMask[3] = stream.readInt();
        bitMask[4] = stream.readInt();
        bitMask[5] = stream.readInt();
        bitMask[6] = stream.readInt();
        bitMask[7] = stream.readInt();
        progress = stream.readInt();
        extraProgress = stream.readInt();
        int defaultNameLength = stream.readInt();
        Util.textBuffer.setLength(0);
        for (int i = 0; i < defaultNameLength; i++) {
            Util.textBuffer.append(stream.readChar());
        }
        defaultName = Util.textBuffer.toString();
        int playerNameLength = stream.readInt();
        Util.textBuffer.setLength(0);
        for (int i = 0; i < playerNameLength; i++) {
            Util.textBuffer.append(stream.readChar());
        }
        playerName = Util.textBuffer.toString();
        lastScore = stream.readInt();
        // highScoreNames and highScoreValues start as the same arrays as brandNames and
        // brandScores, so loading overwrites those as well. save writes five entries, while this
        // reads highScoreNames.length; the two match only while the arrays hold five.
        for (int i = 0; i < highScoreNames.length; i++) {
            int nameLength = stream.readInt();
            Util.textBuffer.setLength(0);
            for (int j = 0; j < nameLength; j++) {
                Util.textBuffer.append(stream.readChar());
            }
            highScoreNames[i] = Util.textBuffer.toString();
        }
        for (int i = 0; i < highScoreNames.length; i++) {
            highScoreValues[i] = stream.readInt();
        }
    }

    /**
     * writeChars writes two bytes per char, matching readChar in load.
     */
    static final void save(DataOutputStream stream) throws IOException {
        stream.writeBoolean(Util.soundEnabled);
        stream.writeInt(message.length());
        stream.writeChars(message);
        stream.writeBoolean(storedFlag);
        stream.writeInt(levelIndex);
        stream.writeInt(unlockedStages);
        stream.writeInt(bitMask[0]);
        stream.writeInt(bitMask[1]);
        stream.writeInt(bitMask[2]);
        stream.writeInt(bitMask[3]);
        stream.writeInt(bitMask[4]);
        stream.writeInt(bitMask[5]);
        stream.writeInt(bitMask[6]);
        stream.writeInt(bitMask[7]);
        stream.writeInt(progress);
        stream.writeInt(extraProgress);
        stream.writeInt(defaultName.length());
        stream.writeChars(defaultName);
        stream.writeInt(playerName.length());
        stream.writeChars(playerName);
        stream.writeInt(lastScore);
        for (int i = 0; i < 5; i++) {
            stream.writeInt(highScoreNames[i].length());
            stream.writeChars(highScoreNames[i]);
        }
        for (int i = 0; i < 5; i++) {
            stream.writeInt(highScoreValues[i]);
        }
    }

    // Integer square root by the bitwise digit-by-digit method.
    static final int integerSqrt(int value) {
        int remainder = value;
        int root = 0;
        int bit;
        // Expects a non-negative value: for a negative one this loop never ends. Otherwise it
        // leaves bit at the largest power of four not above value, or at 0 when value is 0.
        for (bit = 1073741824; bit > remainder; bit >>= 2) {}
        for (; bit != 0; bit >>= 2) {
            if (remainder >= root + bit) {
                remainder -= root + bit;
                root += bit << 1;
            }
            root >>= 1;
        }
        return root;
    }

    // Replaces \\uXXXX escapes with the characters they stand for.
    static final String unescapeUnicode(String s) {
        int n = 0;
        int length = s.length();
        StringBuffer sb = new StringBuffer();
        while (n < length) {
            char current;
            // A backslash-u with fewer than four chars after it is copied as is. Non-hex digits
            // make parseInt throw NumberFormatException.
            if ((current = s.charAt(n)) == '\\' && n + 6 <= length && s.charAt(n + 1) == 'u') {
                String hex;
                sb.append((char) Integer.parseInt(hex = s.substring(n + 2, n + 6), 16));
                n += 6;
                continue;
            }
            sb.append(current);
            n++;
        }
        return sb.toString();
    }
}
