package MILE;

import java.util.Random;

// Sets up and lays out the game's sprites for each level, and adds entries to the effects table.
final class GameState
{
    static byte phase = 0;
    static Graphic buttonImage;
    static int levelIndex = 0;
    
    static final String[] brandNames  = { "BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT" };

    static int gameTimer = 0;
    static int holeHeight = 0;
    static int baseCount = 2;
    static int ballRadius = 8;
    static int archerCount = 8;
    static int barrierCount = 9;
    static int ballCount = 9;
    static int flagCount = 9;
    
    static Sprite player;
    static Sprite[] balls;
    static Sprite bases[];
    static Sprite archers[];
    static Sprite[] activeEntities;
    static Sprite[] balloonEntities;
    static Sprite[] dartTargets;
    
    static int effectCount = 16;
    /**
     * This table has effectCount rows. Columns 0 to 5 hold x, y, attr, the slot state (0 means
     * free), the type and the extra value.
     */
    static int[][] effects;
    
    static Random random = new Random();
    
    static int badQuality = 15;
    static int goodQuality = 8;
    
    static int cellSize2 = 8;
    static int maxDelay = 20;
    static int aiMode = 1;

    static int screenWidth = 240;
    static int screenHeight = 80;
    static byte speedB = 70;
    static byte lineSpacing = 34;
    static byte charSpacing = 30;
    static int screenWidth2 = 60;
    
    static int maxLives = 3;
    static int bonusLevel = 3;
    static int initialLives = 3;
    
    static int[] colors =
    {
        0x648000,
        0x5d0000,
        0x558000,
        0x5f8000,
        0x698000,
        0x800000,
    };
    
    /**
     * resetSprites reads only the odd rows, row (level * 2) + 1, as the player's start cell.
     */
    static byte[][] buttonSizes =
    {
        {16, 2},
        {31, 16},
        {2, 16},
        {16, 1},
        {30, 26},
        {31, 17},
        {30, 10},
        {30, 10},
        {16, 2},
        {16, 2},
        {16, 2},
        {16, 2},
        {16, 30},
        {16, 30},
        {16, 2},
        {17, 2},
    };

    static int dyingFlag = 0;
    
    static int flagL = 0;
    static int flagM = 0;
    static int bestScore2 = 0;
    static int flagO = 0;
    static int flagP = 0;
    static int flagQ = 0;
    static int cursorVisible = 1;
    
    // Sums the per-layer counts of the level, allocates the sprite arrays and lays them out.
    static final void initStage()
    {
        final int LAYER_BALLS           = 0;
        final int LAYER_ARCHERS         = 1;
        final int LAYER_BALLOONS        = 2;
        final int LAYER_ACTIVEBALLS     = 3;
        final int LAYER_DARTTARGETS     = 4;
        final int LAYER_BASES           = 5;
        
        aiMode = 1;
        // The level's per-layer counts for all four layers are added to the current totals. The
        // arrays below are sized from those totals.
        for(int layerIndex = 0; layerIndex < 4; ++layerIndex)
        {
            ballRadius += animationFrames[levelIndex][layerIndex][LAYER_BALLS];
            archerCount += animationFrames[levelIndex][layerIndex][LAYER_ARCHERS];
            barrierCount += animationFrames[levelIndex][layerIndex][LAYER_BALLOONS];
            ballCount += animationFrames[levelIndex][layerIndex][LAYER_ACTIVEBALLS];
            flagCount += animationFrames[levelIndex][layerIndex][LAYER_DARTTARGETS];
            baseCount += animationFrames[levelIndex][layerIndex][LAYER_BASES];
        }
        
        int spriteCount = 0;
        
        spriteCount = ballRadius;
        balls = new Sprite[spriteCount];
        
        spriteCount = archerCount;
        archers = new Sprite[spriteCount];
        
        spriteCount = barrierCount;
        balloonEntities = new Sprite[spriteCount];
        
        spriteCount = ballCount;
        activeEntities = new Sprite[spriteCount];
        
        spriteCount = flagCount;
        dartTargets = new Sprite[spriteCount];
        
        spriteCount = baseCount;
        bases = new Sprite[spriteCount];
        
        layoutSpritesGroup0();
        layoutSpritesGroup1();
        layoutSpritesGroup2();
        layoutSpritesGroup4();
        layoutSpritesGroup5Bonus();
        // This must run after the five layout calls above. It only calls init on existing
        // elements, and the layout calls are what create the ball, archer, balloon, dart-target
        // and base sprites.
        layoutSpritesGroup5();
        
        // dyingFlag is cleared only when level 3 is set up. Every other level keeps its current
        // value.
        if (levelIndex == 3)
        {
            dyingFlag = 0;
        }
        
        gameTimer = 24576;
        holeHeight = 20480;
        cellSize2 = 8;
        maxDelay = 20;
    }
    
    // Deactivates every sprite that lies beyond the first two layers of the level.
    static final void layoutSpritesGroup5()
    {
        final int LAYER_BALLS           = 0;
        final int LAYER_ARCHERS         = 1;
        final int LAYER_BALLOONS        = 2;
        final int LAYER_ACTIVEBALLS     = 3;
        final int LAYER_DARTTARGETS     = 4;
        final int LAYER_BASES           = 5;
        
        int active_ball = 0;
        int active_arrow = 0;
        int active_balloon = 0;
        int active_atarget = 0;
        int active_dtarget = 0;
        int active_base = 0;
        
        // Only the first two layers are summed. Sprites at or past that index count get 0 as their
        // first init argument, and the rest keep the value the layout calls gave them.
        for(int layer_index = 0; layer_index < 2; ++layer_index)
        {
            active_ball += animationFrames[levelIndex][layer_index][LAYER_BALLS];
            active_arrow += animationFrames[levelIndex][layer_index][LAYER_ARCHERS];
            active_balloon += animationFrames[levelIndex][layer_index][LAYER_BALLOONS];
            active_atarget += animationFrames[levelIndex][layer_index][LAYER_ACTIVEBALLS];
            active_dtarget += animationFrames[levelIndex][layer_index][LAYER_DARTTARGETS];
            active_base += animationFrames[levelIndex][layer_index][LAYER_BASES];
        }
        
        for(int i = active_ball; i < ballRadius; ++i)
        {
            balls[i].init(0, i, 0, initialLives, 3);
        }
        
        for(int i = active_arrow; i < archerCount; ++i)
        {
            archers[i].init(0, i, 0, 0, 6);
        }
        
        for(int i = active_balloon; i < barrierCount; ++i)
        {
            balloonEntities[i].init(0, i, 0, maxLives, 4);
        }
        
        for(int i = active_atarget; i < ballCount; ++i)
        {
            activeEntities[i].init(0, i, 0, bonusLevel, 5);
        }
        
        for(int i = active_dtarget; i < flagCount; ++i)
        {
            dartTargets[i].init(0, i, screenWidth2, 0, 1);
        }
        
        for(int i = active_base; i < baseCount; ++i)
        {
            bases[i].init(0, i, 0, 2, 2);
        }
    }

    static final void layoutSpritesGroup0()
    {
        // For each level, its table needs at least ballRadius rows. Levels without a case keep
        // every table null and never enter a branch that reads one.
        byte[][] layout1 = null;
        byte[][] layout2 = null;
        byte[][] layout3 = null;
        byte[][] layout4 = null;
        byte[][] layout5 = null;
        byte[][] layout6 = null;
        byte[][] layout7 = null;
        
        switch(levelIndex)
        {
            case 6:
                layout6 = new byte[][]
                {
                    {3, 2},{22, 6},{6, 8},{26, 9},{10, 6},
                    {28, 2},{4, 16},{24, 10},{8, 10},{28, 16},
                };
            break;

            case 3:
                layout3 = new byte[][]
                {
                    {4, 30},{0, 16},{1, 25},{4, 14},{0, 21},
                    {1, 7},{4, 18},{4, 2},
                };
            break;

            case 7:
                layout7 = new byte[][]
                {
                    {3, 22},{18, 24},{6, 28},{22, 26},{10, 26},
                    {26, 29},{14, 24},{28, 22},{3, 22},{22, 26},
                    {6, 28},{26, 29},{10, 26},{28, 22},
                };
            break;

            case 1:
                layout1 = new byte[][]
                {
                    {24, 4},{26, 26},{28, 18},{31, 11},{32, 23},
                    {31, 31},{2, 29},{6, 23},{10, 26},{22, 27},
                    {27, 23},{30, 29},
                };
            break;

            case 4:
                layout4 = new byte[][]
                {
                    {3, 22},{22, 26},{6, 28},{26, 29},{10, 26},
                    {28, 22},
                };
            break;

            case 2:
                layout2 = new byte[][]
                {
                    {1, 10},{8, 21},{9, 15},{10, 3},{10, 27},
                    {18, 15},
                };
            break;

            case 5:
                layout5 = new byte[][]
                {
                    {3, 22},{18, 24},{6, 28},{22, 26},{10, 26},
                    {26, 29},{14, 24},{28, 22},
                };
            break;

            default:
            break;
        }
    
        // cursorVisible picks one of three values per level. Any other value leaves screenHeight
        // as it was before.
        for(int i = 0; i < ballRadius; ++i)
        {
            balls[i] = new Sprite();
            // init receives screenHeight before this level's value is picked below. The health
            // assignment that follows then replaces it with the new value.
            balls[i].init(1, i, screenHeight, 5, 3);
            if(levelIndex == 1)
            {
                if(cursorVisible == 1) screenHeight = 30;
                if(cursorVisible == 2) screenHeight = 60;
                if(cursorVisible == 3) screenHeight = 80;
                balls[i].health = screenHeight;
                // Operator precedence makes this ((8192 + (v << 8)) << 14), not 8192 + ((v << 8)
                // << 14). For v = 24: 24 << 8 = 6144, plus 8192 is 14336, and << 14 gives
                // 234881024. The largest table value, 32, gives 16384 << 14 = 2^28, so the result
                // still fits in an int.
                balls[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[0], 6144 + (layout1[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
            }
            if(levelIndex == 2)
            {
                if(cursorVisible == 1) screenHeight = 34;
                if(cursorVisible == 2) screenHeight = 68;
                if(cursorVisible == 3) screenHeight = 88;
                balls[i].health = screenHeight;
                balls[i].setPosition(8192 + (layout2[i][0] << 8) << 14, colors[0], 6144 + (layout2[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
            }
            if(levelIndex == 3)
            {
                if(cursorVisible == 1) screenHeight = 38;
                if(cursorVisible == 2) screenHeight = 76;
                if(cursorVisible == 3) screenHeight = 96;
                balls[i].health = screenHeight;
                balls[i].setPosition(8192 + (layout3[i][0] << 8) << 14, colors[0], 6144 + (layout3[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
            }
            if(levelIndex == 4)
            {
                if(cursorVisible == 1) screenHeight = 42;
                if(cursorVisible == 2) screenHeight = 84;
                if(cursorVisible == 3) screenHeight = 104;
                balls[i].health = screenHeight;
                balls[i].setPosition(8192 + (layout4[i][0] << 8) << 14, colors[0], 6144 + (layout4[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
            }
            if(levelIndex == 5)
            {
                if(cursorVisible == 1) screenHeight = 46;
                if(cursorVisible == 2) screenHeight = 92;
                if(cursorVisible == 3) screenHeight = 112;
                // These assignments come after the three above and test the same conditions, so
                // level 5 ends up with 50, 100 or 120.
                if(cursorVisible == 1) screenHeight = 50;
                if(cursorVisible == 2) screenHeight = 100;
                if(cursorVisible == 3) screenHeight = 120;
                balls[i].health = screenHeight;
                balls[i].setPosition(8192 + (layout5[i][0] << 8) << 14, colors[0], 6144 + (layout5[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
                // On level 5 the first ball gets size 20 and health equal to screenWidth, 240,
                // instead of the per-level value.
                if(i == 0)
                {
                    balls[i].size = 20;
                    balls[i].health = screenWidth;
                }
            }
            if(levelIndex == 6)
            {
                if(cursorVisible == 1) screenHeight = 50;
                if(cursorVisible == 2) screenHeight = 100;
                if(cursorVisible == 3) screenHeight = 120;
                balls[i].health = screenHeight;
                balls[i].setPosition(8192 + (layout6[i][0] << 8) << 14, colors[0], 6144 + (layout6[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
            }
            if(levelIndex == 7)
            {
                if(cursorVisible == 1) screenHeight = 54;
                if(cursorVisible == 2) screenHeight = 108;
                if(cursorVisible == 3) screenHeight = 130;
                balls[i].health = screenHeight;
                balls[i].setPosition(8192 + (layout7[i][0] << 8) << 14, colors[0], 6144 + (layout7[i][1] << 8) << 14);
                balls[i].setRotation(256, goodQuality, 0);
            }
        }
    }

    static final void layoutSpritesGroup1()
    {
        // layout1 serves level 0 and layout2 serves level 3. On either level, the table needs at
        // least archerCount rows.
        byte[][] layout1 = new byte[][]{{1, 0, 31},{2, 0, 22},{8, 1, 27},{14, 2, 24},{16, 2, 30},{24, 2, 28},{30, 1, 22},{31, 1, 31},{1, 0, 31},{2, 1, 5},{5, 2, 23},{13, 2, 12}};
        byte[][] layout2 = new byte[][]{{6, 0, 26}, {4, 0, 16}, {6, 0, 6}, {0, 0, 16}, {2, 0, 26}, {2, 0, 6}};
        for(int i = 0; i < archerCount; ++i)
        {
            archers[i] = new Sprite();
            // speedB is updated only after this init call, so the first archer gets the value left
            // from before. Later archers, and resetSprites, see the value picked here.
            archers[i].init(1, i, speedB, 0, 6);
            if(levelIndex == 0)
            {
                if(cursorVisible == 1) speedB = 35;
                if(cursorVisible == 2) speedB = 70;
                if(cursorVisible == 3) speedB = 90;
                // The middle column of each row picks the colors entry passed as the second
                // setPosition argument. The outer columns are the x and z cells.
                archers[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[layout1[i][1]], 6144 + (layout1[i][2] << 8) << 14);
            }
            if(levelIndex == 3)
            {
                if(cursorVisible == 1) speedB = 45;
                if(cursorVisible == 2) speedB = 90;
                if(cursorVisible == 3) speedB = 110;
                archers[i].setPosition(8192 + (layout2[i][0] << 8) << 14, colors[layout2[i][1]], 6144 + (layout2[i][2] << 8) << 14);
            }
            archers[i].setRotation(256, 0, 0);
        }
    }

    static final void layoutSpritesGroup2()
    {
        byte[][] layout1 = null;
        byte[][] layout2 = null;
        byte[][] layout3 = null;
        byte[][] layout4 = null;
        byte[][] layout5 = null;
        byte[][] layout6 = null;
        switch(levelIndex)
        {
            case 0:
                layout1 = new byte[][]{{4, 29},{7, 24},{12, 30},{20, 20},{1, 24},{3, 18},{3, 11},{5, 14},{7, 21},{9, 29},{10, 16},{9, 10}};
            break;

            case 6:
                layout6 = new byte[][]{{0, 32}, {28, 32}, {0, 28}, {32, 32}, {4, 32}, {32, 28}, {0, 0}, {28, 0}, {0, 4}, {32, 4}, {4, 0}, {32, 0}};
            break;

            case 3:
                layout2 = new byte[][]{{8, 26}, {4, 24}, {6, 16}, {2, 14}, {4, 8}, {4, 4}, {4, 28}, {2, 18}, {8, 6}};
            break;

            case 7:
                layout3 = new byte[][]{{2, 18},{26, 18},{2, 14},{6, 18},{30, 18},{6, 14},{30, 14},{26, 14}};
            break;

            case 1:
                layout4 = new byte[][]{{25, 20},{26, 9},{30, 28},{31, 6}};
            break;

            case 2:
                layout5 = new byte[][]{{6, 18},{12, 12},{16, 25},{8, 28},{12, 29},{4, 28},{8, 32},{16, 23},{20, 22},{12, 24},{16, 28},{24, 19},{28, 20},{20, 19},{24, 24}};
            break;

            default:
            break;
        }
        // The loop bound is barrierCount, so the level's table must hold at least that many rows.
        int n = barrierCount;
        for(int i = 0; i < n; ++i)
        {
            balloonEntities[i] = new Sprite();
            balloonEntities[i].init(1, i, lineSpacing, maxLives, 4);
            if(levelIndex == 0)
            {
                if(cursorVisible == 1) lineSpacing = 20;
                if(cursorVisible == 2) lineSpacing = 24;
                if(cursorVisible == 3) lineSpacing = 32;
                balloonEntities[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[5], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 1)
            {
                if(cursorVisible == 1) lineSpacing = 20;
                if(cursorVisible == 2) lineSpacing = 24;
                if(cursorVisible == 3) lineSpacing = 32;
                balloonEntities[i].setPosition(8192 + (layout4[i][0] << 8) << 14, colors[5], 6144 + (layout4[i][1] << 8) << 14);
            }
            if(levelIndex == 2)
            {
                if(cursorVisible == 1) lineSpacing = 20;
                if(cursorVisible == 2) lineSpacing = 24;
                if(cursorVisible == 3) lineSpacing = 32;
                balloonEntities[i].setPosition(8192 + (layout5[i][0] << 8) << 14, colors[5], 6144 + (layout5[i][1] << 8) << 14);
            }
            if(levelIndex == 3)
            {
                if(cursorVisible == 1) lineSpacing = 22;
                if(cursorVisible == 2) lineSpacing = 26;
                if(cursorVisible == 3) lineSpacing = 34;
                balloonEntities[i].setPosition(8192 + (layout2[i][0] << 8) << 14, colors[5], 6144 + (layout2[i][1] << 8) << 14);
            }
            if(levelIndex == 6)
            {
                if(cursorVisible == 1) lineSpacing = 24;
                if(cursorVisible == 2) lineSpacing = 28;
                if(cursorVisible == 3) lineSpacing = 38;
                balloonEntities[i].setPosition(8192 + (layout6[i][0] << 8) << 14, colors[5], 6144 + (layout6[i][1] << 8) << 14);
            }
            if(levelIndex == 7)
            {
                if(cursorVisible == 1) lineSpacing = 26;
                if(cursorVisible == 2) lineSpacing = 30;
                if(cursorVisible == 3) lineSpacing = 40;
                balloonEntities[i].setPosition(8192 + (layout3[i][0] << 8) << 14, colors[5], 6144 + (layout3[i][1] << 8) << 14);
            }
            balloonEntities[i].setRotation(256, 0, 0);
            // Every balloon starts with behavior 0. resetSprites later switches levels 2 and 6 to
            // behavior 2.
            balloonEntities[i].behavior = 0;
        }
    }

    static final void layoutSpritesGroup4()
    {
        // layout1 to layout4 serve levels 2, 3, 6 and 7. Each one needs at least flagCount rows
        // when its level is active.
        byte[][] layout1 = new byte[][]{{8, 3},{16, 6},{24, 8}};
        byte[][] layout2 = new byte[][]{{4, 26},{2, 16},{4, 6}};
        byte[][] layout3 = new byte[][]{{16, 16}};
        byte[][] layout4 = new byte[][]{{4, 16},{18, 16}};
        for(int i = 0; i < flagCount; ++i)
        {
            dartTargets[i] = new Sprite();
            // As with the balls, health is overwritten below with the value picked for the current
            // level.
            dartTargets[i].init(1, i, screenWidth2, 0, 1);
            if(levelIndex == 2)
            {
                dartTargets[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[5], 6144 + (layout1[i][1] << 8) << 14);
                if(cursorVisible == 1) screenWidth2 = 200;
                if(cursorVisible == 2) screenWidth2 = 300;
                if(cursorVisible == 3) screenWidth2 = 400;
                dartTargets[i].health = screenWidth2;
            }
            if(levelIndex == 3)
            {
                dartTargets[i].setPosition(8192 + (layout2[i][0] << 8) << 14, colors[5], 6144 + (layout2[i][1] << 8) << 14);
                if(cursorVisible == 1) screenWidth2 = 30;
                if(cursorVisible == 2) screenWidth2 = 50;
                if(cursorVisible == 3) screenWidth2 = 100;
                dartTargets[i].health = screenWidth2;
            }
            if(levelIndex == 6)
            {
                dartTargets[i].setPosition(8192 + (layout3[i][0] << 8) << 14, colors[5], 6144 + (layout3[i][1] << 8) << 14);
                if(cursorVisible == 1) screenWidth2 = 200;
                if(cursorVisible == 2) screenWidth2 = 300;
                if(cursorVisible == 3) screenWidth2 = 400;
                dartTargets[i].health = screenWidth2;
            }
            if(levelIndex == 7)
            {
                dartTargets[i].setPosition(8192 + (layout4[i][0] << 8) << 14, colors[5], 6144 + (layout4[i][1] << 8) << 14);
                if(cursorVisible == 1) screenWidth2 = 30;
                if(cursorVisible == 2) screenWidth2 = 50;
                if(cursorVisible == 3) screenWidth2 = 100;
                dartTargets[i].health = screenWidth2;
            }
        }
    }

    static final void layoutSpritesGroup5Bonus()
    {
        // The one table serves levels 1, 4, 5 and 7, so on those levels baseCount may be at most
        // 2.
        byte[][] layout1 = new byte[][]{{12, 32},{20, 32}};
        for(int i = 0; i < baseCount; ++i)
        {
            bases[i] = new Sprite();
            bases[i].init(1, i, 20, 5, 2);
            // Bases start with a zero rotation. Other sprite groups use 256 as the first rotation
            // argument.
            bases[i].setRotation(0, 0, 0);
            if(levelIndex == 1)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[0], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 4)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[0], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 5)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[0], 6144 + (layout1[i][1] << 8) << 14);
            }
            if(levelIndex == 7)
            {
                bases[i].setPosition(8192 + (layout1[i][0] << 8) << 14, colors[0], 6144 + (layout1[i][1] << 8) << 14);
            }
        }
    }

    // Activates the sprites beyond the first two layers and places the player.
    static final void resetSprites()
    {
        final int LAYER_BALLS       = 0;
        final int LAYER_ARCHERS     = 1;
        final int LAYER_BALLOONS    = 2;
        final int LAYER_ACTIVEBALLS = 3;
        final int LAYER_DARTTARGETS = 4;
        final int LAYER_BASES       = 5;
        
        aiMode = 2;
        int n = 0;
        n = ballRadius;
        int active_ball = 0;
        int active_arrow = 0;
        int active_balloon = 0;
        int active_atarget = 0;
        int active_dtarget = 0;
        int active_base = 0;
        // This uses the same two-layer split as layoutSpritesGroup5, but with the first init
        // argument reversed: indices below the split get 0 and the rest get 1.
        for(int lIndex = 0; lIndex < 2; ++lIndex)
        {
            active_ball += animationFrames[levelIndex][lIndex][LAYER_BALLS];
            active_arrow += animationFrames[levelIndex][lIndex][LAYER_ARCHERS];
            active_balloon += animationFrames[levelIndex][lIndex][LAYER_BALLOONS];
            active_atarget += animationFrames[levelIndex][lIndex][LAYER_ACTIVEBALLS];
            active_dtarget += animationFrames[levelIndex][lIndex][LAYER_DARTTARGETS];
            active_base += animationFrames[levelIndex][lIndex][LAYER_BASES];
        }
        for(int bi = 0; bi < n; ++bi)
        {
            if(bi < active_ball)
            {
                balls[bi].init(0, bi, screenHeight, initialLives, 3);
            }
            else
            {
                balls[bi].init(1, bi, screenHeight, initialLives, 3);
                if(levelIndex == 1)
                {
                    balls[bi].behavior = 1;
                    // Level 1 balls past the first two layers alternate variant 0 and 1 by index
                    // parity.
                    balls[bi].variant = bi % 2;
                }
                if(levelIndex == 7)
                {
                    // On level 7 only the first ball past the first two layers becomes the large
                    // one, with size 20 and health screenWidth.
                    if(bi == active_ball)
                    {
                        balls[bi].size = 20;
                        balls[bi].health = screenWidth;
                    }
                }
                // Each ball past the first two layers restarts at a random x in 10..20 units and y
                // in 40..50 units, with step cleared.
                balls[bi].x = randomRange(10, 20) * Util.unit;
                balls[bi].y = randomRange(40, 50) * Util.unit;
                balls[bi].step = 0;
            }
        }
        int n2 = 0;
        n2 = archerCount;
        for(int i = 0; i < n2; ++i)
        {
            if(i < active_arrow)
            {
                archers[i].init(0, i, speedB, 0, 6);
            }
            else
            {
                archers[i].init(1, i, speedB, 0, 6);
            }
        }
        int balloonN = barrierCount;
        for(int i = 0; i < balloonN; ++i)
        {
            if(i < active_balloon)
            {
                balloonEntities[i].init(0, i, lineSpacing, maxLives, 4);
            }
            else
            {
                balloonEntities[i].init(1, i, lineSpacing, maxLives, 4);
            }
        }
        n = ballCount;
        for(int i = 0; i < n; ++i)
        {
            if(i < active_atarget)
            {
                activeEntities[i].init(0, i, charSpacing, bonusLevel, 5);
            }
            else
            {
                activeEntities[i].init(1, i, charSpacing, bonusLevel, 5);
            }
        }
        n = flagCount;
        for(int i = 0; i < n; ++i)
        {
            if(i < active_dtarget)
            {
                dartTargets[i].init(0, i, screenWidth2, 0, 1);
            }
            else
            {
                dartTargets[i].init(1, i, screenWidth2, 0, 1);
            }
        }
        int basesN = baseCount;
        for(int i = 0; i < basesN; ++i)
        {
            if(i < active_base)
            {
                bases[i].init(0, i, 20, initialLives, 2);
            }
            else
            {
                bases[i].init(1, i, 20, initialLives, 2);
            }
        }
        if(levelIndex == 2)
        {
            // Indices 3 through 11 are written, so level 2 needs barrierCount of at least 12.
            for(int i = 3; i <= 11; ++i)
            {
                balloonEntities[i].variant = 0;
                balloonEntities[i].behavior = 2;
            }
        }
        if(levelIndex == 6)
        {
            for(int i = 0; i < balloonEntities.length; ++i)
            {
                balloonEntities[i].variant = 0;
                balloonEntities[i].behavior = 2;
            }
        }
        // Each level owns two rows of buttonSizes, and row (level * 2) + 1 holds the player's
        // start cell. For level 3 that is row 7, {30, 10}, so x = (8192 + 7680) << 14 = 260046848.
        player.setPosition(8192 + (buttonSizes[(levelIndex << 1) + 1][0] << 8) << 14, colors[0], 6144 + (buttonSizes[(levelIndex << 1) + 1][1] << 8) << 14);
        player.setRotation(0, badQuality, 0);
        // These values replace the 8 and 20 that initStage sets. aiMode likewise changes from 1 to
        // 2 between the two.
        cellSize2 = 4;
        maxDelay = 8;
    }
    
    static final int randomRange(int a, int b)
    {
        if(a >= b)
        {
            return b;
        }
        // Java's % keeps the sign of nextInt(), so for a = 10 and b = 20 the remainder lies in
        // -10..10. Its absolute value added to 10 gives a result in 10..20, with both ends
        // included. When a >= b, b is returned without drawing a number.
        return a + Util.abs(random.nextInt() % (b - a + 1));
    }

    // Fills the first free slot of the effects table (column 3 is 0 when a slot is free);
    // the effect type decides what column 3 is set to.
    static final void addEntry(int x, int y, int attr, int type, int extra)
    {
        int attrInfo = 0;
        int index = 0;
        // When every row has a nonzero state, the entry is dropped without notice.
        for(int i = 0; i < effectCount; ++i)
        {
            if(effects[i][3] == 0)
            {
                effects[i][4] = type;
                effects[i][5] = extra;
                effects[i][0] = x;
                effects[i][1] = y;
                effects[i][2] = attr;
                
                // Column 3 marks the slot as taken. Types 40 to 44 set it to 7, types 30 to 34 set
                // it to 8, types 35 and 36 set it to 3, and type 37 sets it to 4. Any other type
                // leaves it 0, so the slot still counts as free and the next call overwrites it.
                if(type != 40 && type != 41 &&
                   type != 42 && type != 44 &&
                   type != 43)
                {
                    if(type == 31 || type == 30 ||
                       type == 32 || type == 33 ||
                       type == 34)
                    {
                        effects[i][3] = 8;
                    }
                    else if(type == 35 || type == 36)
                    {
                        effects[i][3] = 3;
                        // randomRange(0, 6) - 3 falls in -3..3, and shifting by 14 moves that into
                        // the position scale. For example, -3 becomes -49152 and 3 becomes 49152.
                        // The offset is added to the x and y already stored.
                        attrInfo = ((randomRange(0, 6) - 3) << 14);
                        index = ((randomRange(0, 6) - 3) << 14);
                        effects[i][0] += attrInfo;
                        effects[i][1] += index;
                    }
                    else if(type == 37)
                    {
                        effects[i][3] = 4;
                        // x and y are written again here. The values are the same ones stored
                        // above.
                        effects[i][0] = x;
                        effects[i][1] = y;
                    }
                }
                else
                {
                    effects[i][3] = 7;
                }
                break;
            }
        }
    }
}
