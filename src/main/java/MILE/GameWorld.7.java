/*
 * Projects the shared scene (camera-relative actors, obstacles, effects and collectibles) and
 * paints one frame from back to front. sortAndDraw must run first in each frame: it resets
 * visibleCount, then placeEntity, projectEffects and projectCollectibles store screen position,
 * depth and frame on each object and give every visible one a unique draw id. The ids and depths
 * are gathered into one array, sorted by depth and replayed through the per-family draw methods.
 * Each draw method scans its own list for the id and draws a sprite when the object is near, a
 * small dot when it is farther away, or nothing. Static fields hold the object lists, their
 * counts, the sprite channels and the camera position that these methods share.
 */
package MILE;

final class GameWorld {
    static String              message            = "";
    static boolean             stateFlag          = false;
    static byte                mode               = 0;
    static int                 frameCounter       = 0;
    static byte                subMode            = 0;
    /**
     * Each channel is passed to Draw.drawRegion as the image source for one sprite family,
     * alongside a row from the matching Level frame table.
     */
    static Channel             backdropChannel    = null;
    static Channel             unitChannel        = null;
    static Channel             unitSideChannel    = null;
    static Channel             markerChannel      = null;
    static Channel             hudChannel         = null;
    static Channel             blipChannel        = null;
    static Channel             fontChannel        = null;
    static Channel             menuChannel        = null;
    static Channel             panelChannel       = null;
    static Channel             iconChannel        = null;
    static Channel             overlayChannel     = null;
    static Channel             terrainChannel     = null;
    static Channel             skyChannel         = null;
    static Channel             animChannel        = null;
    static Channel             collectibleChannel = null;
    static Channel             countChannel       = null;
    static Channel             badgeChannel       = null;
    static Track               track              = null;
    /**
     * These counts bound every loop over the matching arrays below, so each array must hold at
     * least that many entries; effectCount starts at 0, so no effect rows are read until it is
     * raised.
     */
    static int                 leaderCount        = 2;
    static int                 squadCount         = 8;
    static int                 markerCount        = 8;
    static int                 groundCount        = 9;
    static int                 airCount           = 9;
    static int                 propCount          = 9;
    static int                 effectCount        = 0;
    static Actor               player             = null;
    static Actor[]             squadUnits         = null;
    static Actor[]             leaderUnits        = null;
    static Actor[]             markerUnits        = null;
    static Actor[]             airUnits           = null;
    static Actor[]             groundUnits        = null;
    static Actor[]             propUnits          = null;
    /**
     * Effect rows use columns 0 to 2 for world position, 4 and 5 for screen position, 6 for depth,
     * 7 for frame, 8 for the visible flag and 9 for the draw id (-1 when hidden).
     */
    static int[][]             effects            = null;
    /**
     * With the default -32, kinds 2, 3 and 6 and collectibles get screen y = projected y - 32 +
     * 32, which leaves the projected y unchanged.
     */
    static int                 screenYOffset      = -32;
    /**
     * Computed once at class initialisation as -32 + 64 = 32; assigning screenYOffset later does
     * not update it. It is also the lowest y allowed for dots and blips, since any smaller y is
     * raised to it.
     */
    static int                 minScreenY         = GameWorld.screenYOffset + 64;
    static int                 obstacleCount      = 16;
    static int                 collectibleCount   = 256;
    /**
     * Obstacle rows are read with column 4 as a type code, 6 and 7 as screen position, 8 as depth,
     * 9 as an extra value for the draw helper and 11 as the draw id.
     */
    static int[][]             obstacles          = null;
    static int[][]             collectibles       = null;
    /**
     * Subtracted from every world position before the angle and projection are computed, so the
     * camera sits at the origin of the projected space.
     */
    static int[]               cameraPosition     = {0, 0, 0};
    /**
     * Angle-step counts go to Camera.relativeAngle; the resulting angle is combined with a
     * per-family frame base in quantize.
     */
    static int                 unitAngleSteps     = 17;
    static int                 markerAngleSteps   = 26;
    static int                 propAngleSteps     = 86;
    static int                 groundAngleSteps   = 86;
    static int                 airAngleSteps      = 44;
    static int                 effectAngleSteps   = 55;
    static int                 animFrame          = 0;
    static int                 screenWidth        = 240;
    static int                 viewMargin         = 80;
    static int                 viewInset          = 60;
    /**
     * Packed colour ints passed to Draw.fillRect and Draw.plot for the dots drawn in place of
     * distant sprites.
     */
    static int                 markerDotColor     = -11179695;
    static int                 unitDotColor       = -13218248;
    static int                 airDotColor        = -12956625;
    static int                 groundDotColor     = -11707586;
    static int                 nearBlipColor      = -12430022;
    static int                 farBlipColor       = -12030897;
    /**
     * Set to 1 by drawMarkerUnit when a near marker is drawn; nothing here clears it.
     */
    static int                 markerSeen         = 0;
    /**
     * Next draw id to hand out. Each visible object takes the current value and then increments
     * it, so ids are 0 to visibleCount - 1 and never repeat within a frame.
     */
    static int                 visibleCount       = 0;

    // Projects every object, then draws the visible ones from the farthest to the nearest.
    static final void sortAndDraw() {
        int index = 0;
        // Reset before any projection so that this frame's draw ids start at 0 and stale ids from
        // the last frame are not reused.
        GameWorld.visibleCount = 0;
        // Each actor list is placed with its own angle-step count and frame base; the bytes 80 to
        // 89 go to quantize unchanged.
        for (index = 0; index < GameWorld.squadCount; ++index)
            GameWorld.placeEntity(GameWorld.squadUnits[index], GameWorld.unitAngleSteps, (byte) 80);
        for (index = 0; index < GameWorld.leaderCount; ++index)
            GameWorld.placeEntity(GameWorld.leaderUnits[index], GameWorld.unitAngleSteps, (byte) 81);
        for (index = 0; index < GameWorld.markerCount; ++index)
            GameWorld.placeEntity(GameWorld.markerUnits[index], GameWorld.markerAngleSteps, (byte) 82);
        for (index = 0; index < GameWorld.propCount; ++index)
            GameWorld.placeEntity(GameWorld.propUnits[index], GameWorld.propAngleSteps, (byte) 87);
        for (index = 0; index < GameWorld.groundCount; ++index)
            GameWorld.placeEntity(GameWorld.groundUnits[index], GameWorld.groundAngleSteps, (byte) 89);
        for (index = 0; index < GameWorld.airCount; ++index)
            GameWorld.placeEntity(GameWorld.airUnits[index], GameWorld.airAngleSteps, (byte) 88);
        GameWorld.updateEntities();
        // Effects and collectibles are projected after the actors, so their draw ids come after
        // the ids handed out above.
        GameWorld.projectEffects(1);
        GameWorld.projectCollectibles();
        // Each row holds a draw id and its depth.
        int[][] order = new int[GameWorld.visibleCount][2];
        // A negative drawOrder, which placeEntity sets for inactive, culled or off-screen actors,
        // keeps an object out. The array has exactly visibleCount rows, and the sort and draw
        // loops run to visibleCount, so the non-negative ids gathered here must add up to that
        // number.
        int count = 0;
        for (index = 0; index < GameWorld.squadCount; ++index)
            if (GameWorld.squadUnits[index].drawOrder >= 0) {
                order[count][0] = GameWorld.squadUnits[index].drawOrder;
                order[count][1] = GameWorld.squadUnits[index].depth;
                ++count;
            }
        for (index = 0; index < GameWorld.leaderCount; ++index)
            if (GameWorld.leaderUnits[index].drawOrder >= 0) {
                order[count][0] = GameWorld.leaderUnits[index].drawOrder;
                order[count][1] = GameWorld.leaderUnits[index].depth;
                ++count;
            }
        for (index = 0; index < GameWorld.markerCount; ++index)
            if (GameWorld.markerUnits[index].drawOrder >= 0) {
                order[count][0] = GameWorld.markerUnits[index].drawOrder;
                order[count][1] = GameWorld.markerUnits[index].depth;
                ++count;
            }
        for (index = 0; index < GameWorld.propCount; ++index)
            if (GameWorld.propUnits[index].drawOrder >= 0) {
                order[count][0] = GameWorld.propUnits[index].drawOrder;
                order[count][1] = GameWorld.propUnits[index].depth;
                ++count;
            }
        for (index = 0; index < GameWorld.groundCount; ++index)
            if (GameWorld.groundUnits[index].drawOrder >= 0) {
                order[count][0] = GameWorld.groundUnits[index].drawOrder;
                order[count][1] = GameWorld.groundUnits[index].depth;
                ++count;
            }
        for (index = 0; index < GameWorld.airCount; ++index)
            if (GameWorld.airUnits[index].drawOrder >= 0) {
                order[count][0] = GameWorld.airUnits[index].drawOrder;
                order[count][1] = GameWorld.airUnits[index].depth;
                ++count;
            }
        // Obstacles use column 11 as draw id and column 8 as depth.
        for (index = 0; index < GameWorld.obstacleCount; ++index)
            if (GameWorld.obstacles[index][11] >= 0) {
                order[count][0] = GameWorld.obstacles[index][11];
                order[count][1] = GameWorld.obstacles[index][8];
                ++count;
            }
        // Effects use column 9 as draw id and column 6 as depth.
        for (index = 0; index < GameWorld.effectCount; ++index)
            if (GameWorld.effects[index][9] >= 0) {
                order[count][0] = GameWorld.effects[index][9];
                order[count][1] = GameWorld.effects[index][6];
                ++count;
            }
        // Collectibles use column 11 as draw id and column 8 as depth.
        for (index = 0; index < GameWorld.collectibleCount; ++index)
            if (GameWorld.collectibles[index][11] >= 0) {
                order[count][0] = GameWorld.collectibles[index][11];
                order[count][1] = GameWorld.collectibles[index][8];
                ++count;
            }
        int inner = 0;
        int swapId = 0;
        int swapDepth = 0;
        // Bubble sort by depth, largest first, so farther objects are painted earlier and nearer
        // ones cover them. The strict > keeps equal depths in the order they were gathered.
        // Example: depths 20000, 50000, 30000 end as 50000, 30000, 20000. The cost grows with the
        // square of visibleCount.
        for (index = 0; index < GameWorld.visibleCount - 1; ++index)
            for (inner = 0; inner < GameWorld.visibleCount - 1 - index; ++inner)
                if (order[inner + 1][1] > order[inner][1]) {
                    swapId = order[inner][0];
                    swapDepth = order[inner][1];
                    order[inner][0] = order[inner + 1][0];
                    order[inner][1] = order[inner + 1][1];
                    order[inner + 1][0] = swapId;
                    order[inner + 1][1] = swapDepth;
                }
        for (index = 0; index < GameWorld.visibleCount; ++index) {
            // Every draw method is offered each id; because ids are unique, only the one object
            // holding it draws, and the others scan their list and return without drawing.
            GameWorld.drawSquadUnit(order[index][0]);
            GameWorld.drawLeaderUnit(order[index][0]);
            GameWorld.drawMarkerUnit(order[index][0]);
            GameWorld.drawPropUnit(order[index][0]);
            GameWorld.drawGroundUnit(order[index][0]);
            GameWorld.drawAirUnit(order[index][0]);
            GameWorld.drawObstacle(order[index][0]);
            GameWorld.drawEffect(order[index][0]);
            GameWorld.drawCollectible(order[index][0]);
        }
    }

    /**
     * Finds the collectible with drawId and draws its sprite centred on the projected point by
     * subtracting half the frame's width (column 2) and height (column 3); the frame row comes
     * from column 9. As in every draw method here, 120 and 160 shift projected coordinates into
     * drawing coordinates.
     */
    static final void drawCollectible(int drawId) {
        for (int i = 0; i < GameWorld.collectibleCount; ++i)
            if (GameWorld.collectibles[i][11] == drawId) {
                Draw.drawRegion(GameWorld.collectibleChannel, GameWorld.collectibles[i][6] + 120 - (Level.collectibleFrames[GameWorld.collectibles[i][9]][2] >> 1), GameWorld.collectibles[i][7] + 160 - (Level.collectibleFrames[GameWorld.collectibles[i][9]][3] >> 1), Level.collectibleFrames[GameWorld.collectibles[i][9]][2], Level.collectibleFrames[GameWorld.collectibles[i][9]][3], Level.collectibleFrames[GameWorld.collectibles[i][9]][0], Level.collectibleFrames[GameWorld.collectibles[i][9]][1], 0);
                return;
            }
    }

    /**
     * Only the first effect holding drawId is drawn; the search ends with the return below.
     */
    static final void drawEffect(int drawId) {
        int i = 0;
        for (i = 0; i < GameWorld.effectCount; ++i)
            if (GameWorld.effects[i][9] == drawId) {
                GameWorld.drawBlip(i, GameWorld.effects[i][4], GameWorld.effects[i][5], GameWorld.effects[i][7]);
                // Every effect whose index divides by 3 also gets a second blip to the right,
                // offset by ((15 - frame) << 1) + 3. Shift binds looser than subtraction, so for
                // frame 5 the offset is (10 << 1) + 3 = 23 pixels.
                if (i % 3 == 0)
                    GameWorld.drawBlip(i, GameWorld.effects[i][4] + (15 - GameWorld.effects[i][7] << 1) + 3, GameWorld.effects[i][5], GameWorld.effects[i][7]);
                if (i % 3 == 7) {
                    GameWorld.drawBlip(i, GameWorld.effects[i][4] + (15 - GameWorld.effects[i][7] << 1) + 3, GameWorld.effects[i][5], GameWorld.effects[i][7]);
                    GameWorld.drawBlip(i, GameWorld.effects[i][4] - (15 - GameWorld.effects[i][7] << 1) - 3, GameWorld.effects[i][5], GameWorld.effects[i][7]);
                }
                return;
            }
    }

    /**
     * Draws the obstacle holding drawId through a helper chosen by its type code in column 4.
     * Codes not listed draw nothing, but they still end the search.
     */
    static final void drawObstacle(int drawId) {
        for (int i = 0; i < GameWorld.obstacleCount; ++i)
            if (GameWorld.obstacles[i][11] == drawId) {
                // Codes 30 and 31 use drawPowerUp with base 84, and codes 32 to 34 use base 85;
                // codes 40 to 44 use the unit frame, 35 and 36 the flag and 37 the beacon.
                if (GameWorld.obstacles[i][4] == 31 || GameWorld.obstacles[i][4] == 30)
                    GameWorld.drawPowerUp(GameWorld.obstacles[i][6], GameWorld.obstacles[i][7], i, GameWorld.obstacles[i][9], 84);
                else if (GameWorld.obstacles[i][4] == 33 || GameWorld.obstacles[i][4] == 32 || GameWorld.obstacles[i][4] == 34)
                    GameWorld.drawPowerUp(GameWorld.obstacles[i][6], GameWorld.obstacles[i][7], i, GameWorld.obstacles[i][9], 85);
                else if (GameWorld.obstacles[i][4] == 40 || GameWorld.obstacles[i][4] == 41 || GameWorld.obstacles[i][4] == 44 || GameWorld.obstacles[i][4] == 42 || GameWorld.obstacles[i][4] == 43)
                    GameWorld.drawUnitFrame(GameWorld.obstacles[i][6], GameWorld.obstacles[i][7], i, GameWorld.obstacles[i][9]);
                else if (GameWorld.obstacles[i][4] == 35 || GameWorld.obstacles[i][4] == 36)
                    GameWorld.drawFlag(GameWorld.obstacles[i][6], GameWorld.obstacles[i][7], i, GameWorld.obstacles[i][9]);
                else if (GameWorld.obstacles[i][4] == 37)
                    GameWorld.drawBeacon(GameWorld.obstacles[i][6], GameWorld.obstacles[i][7], i);
                return;
            }
    }

    /**
     * The frame's anchor (columns 4 and 5) is subtracted so that the anchor point, not the corner,
     * lands on x and y.
     */
    static final void drawMarker(int x, int y, int frame) {
        Draw.drawRegion(GameWorld.markerChannel, x + 120 - Level.markerFrames[frame][4], y + 160 - Level.markerFrames[frame][5], Level.markerFrames[frame][2], Level.markerFrames[frame][3], Level.markerFrames[frame][0], Level.markerFrames[frame][1], 0);
    }

    /**
     * Within squared distance 6250000 (2500 squared) the full sprite is drawn with the charge
     * counter enabled (last argument 1). Farther away a 2x2 dot centred on the point is drawn;
     * there is no outer cut-off here, but placeEntity only gives ids to actors under 10562500.
     */
    static final void drawSquadUnit(int drawId) {
        int j = 0;
        for (j = 0; j < GameWorld.squadCount; ++j)
            if (GameWorld.squadUnits[j].drawOrder == drawId) {
                if (GameWorld.squadUnits[j].distanceSq < 6250000) {
                    GameWorld.drawUnitSprite(GameWorld.squadUnits[j].screenX, GameWorld.squadUnits[j].screenY, j, GameWorld.squadUnits[j].frame, GameWorld.squadUnits[j].facing, GameWorld.squadUnits[j].pose, 1);
                    // Status 20 adds a badge centred horizontally and placed 11 pixels above the
                    // sprite's top edge, which is found from the unit frame's anchor y.
                    if (GameWorld.squadUnits[j].status == 20)
                        Draw.drawRegion(GameWorld.badgeChannel, GameWorld.squadUnits[j].screenX + 120 - (Level.badgeFrames[GameWorld.squadUnits[j].frame][2] >> 1), GameWorld.squadUnits[j].screenY + 160 - Level.unitFrames[GameWorld.squadUnits[j].frame][5] - 11, Level.badgeFrames[GameWorld.squadUnits[j].frame][2], Level.badgeFrames[GameWorld.squadUnits[j].frame][3], Level.badgeFrames[GameWorld.squadUnits[j].frame][0], Level.badgeFrames[GameWorld.squadUnits[j].frame][1], 0);
                } else
                    Draw.fillRect(GameWorld.squadUnits[j].screenX + 120 - 1, GameWorld.squadUnits[j].screenY + 160 - 1, 2, 2, GameWorld.unitDotColor);
                return;
            }
    }

    /**
     * Draws one effect marker in three tiers by the player-to-effect distance. Under 2250000 (1500
     * squared) the blip sprite is drawn centred; under 4000000 (2000 squared) a 2x2 dot is drawn
     * with two pixels 2 and 3 rows above it; otherwise only a dot in farBlipColor. Only x and z
     * are compared, each shifted right 14 bits, so height is ignored.
     */
    static final void drawBlip(int effectIndex, int x, int y, int frame) {
        if (y < GameWorld.minScreenY)
            y = GameWorld.minScreenY;
        // effectIndex must be a valid row of effects, since it is used here only for that row's
        // world position.
        int distance = GameWorld.squaredDistance(GameWorld.player.worldX >> 14, GameWorld.player.worldZ >> 14, GameWorld.effects[effectIndex][0] >> 14, GameWorld.effects[effectIndex][2] >> 14);
        if (distance < 2250000)
            Draw.drawRegion(GameWorld.blipChannel, x + 120 - (Level.blipFrames[frame][2] >> 1), y + 160 - (Level.blipFrames[frame][3] >> 1), Level.blipFrames[frame][2], Level.blipFrames[frame][3], Level.blipFrames[frame][0], Level.blipFrames[frame][1], 0);
        else if (distance < 4000000) {
            Draw.fillRect(x + 120 - 1, y + 160 - 1, 2, 2, GameWorld.nearBlipColor);
            Draw.plot(x + 120 - 1, y + 160 - 3, GameWorld.nearBlipColor);
            Draw.plot(x + 120 - 1, y + 160 - 4, GameWorld.nearBlipColor);
        } else
            Draw.fillRect(x + 120 - 1, y + 160 - 1, 2, 2, GameWorld.farBlipColor);
    }

    /**
     * Like drawSquadUnit, but the counter is off (last argument 0), so drawUnitSprite never
     * indexes squadUnits with a leader index. The badge is always drawn, and its source y is
     * shifted down by the height of badge frame 0 to use a second badge row. Dots stop at 10562500
     * (3250 squared); beyond that nothing is drawn.
     */
    static final void drawLeaderUnit(int drawId) {
        int j = 0;
        for (j = 0; j < GameWorld.leaderCount; ++j)
            if (GameWorld.leaderUnits[j].drawOrder == drawId) {
                if (GameWorld.leaderUnits[j].distanceSq < 6250000) {
                    GameWorld.drawUnitSprite(GameWorld.leaderUnits[j].screenX, GameWorld.leaderUnits[j].screenY, j, GameWorld.leaderUnits[j].frame, GameWorld.leaderUnits[j].facing, GameWorld.leaderUnits[j].pose, 0);
                    Draw.drawRegion(GameWorld.badgeChannel, GameWorld.leaderUnits[j].screenX + 120 - (Level.badgeFrames[GameWorld.leaderUnits[j].frame][2] >> 1), GameWorld.leaderUnits[j].screenY + 160 - Level.unitFrames[GameWorld.leaderUnits[j].frame][5] - 11, Level.badgeFrames[GameWorld.leaderUnits[j].frame][2], Level.badgeFrames[GameWorld.leaderUnits[j].frame][3], Level.badgeFrames[GameWorld.leaderUnits[j].frame][0], Level.badgeFrames[GameWorld.leaderUnits[j].frame][1] + Level.badgeFrames[0][3], 0);
                } else if (GameWorld.leaderUnits[j].distanceSq < 10562500)
                    Draw.fillRect(GameWorld.leaderUnits[j].screenX + 120 - 1, GameWorld.leaderUnits[j].screenY + 160 - 1, 2, 2, GameWorld.unitDotColor);
                return;
            }
    }

    /**
     * Near markers use drawMarker with their own frame table, and mid-range markers become dots in
     * markerDotColor.
     */
    static final void drawMarkerUnit(int drawId) {
        int j = 0;
        for (j = 0; j < GameWorld.markerCount; ++j)
            if (GameWorld.markerUnits[j].drawOrder == drawId) {
                if (GameWorld.markerUnits[j].distanceSq < 6250000) {
                    GameWorld.markerSeen = 1;
                    GameWorld.drawMarker(GameWorld.markerUnits[j].screenX, GameWorld.markerUnits[j].screenY, GameWorld.markerUnits[j].frame);
                } else if (GameWorld.markerUnits[j].distanceSq < 10562500)
                    Draw.fillRect(GameWorld.markerUnits[j].screenX + 120 - 1, GameWorld.markerUnits[j].screenY + 160 - 1, 2, 2, GameWorld.markerDotColor);
                return;
            }
    }

    /**
     * Props are drawn only when near; at any greater distance they draw nothing, even though they
     * still took a draw id.
     */
    static final void drawPropUnit(int drawId) {
        int j = 0;
        for (j = 0; j < GameWorld.propCount; ++j)
            if (GameWorld.propUnits[j].drawOrder == drawId) {
                if (GameWorld.propUnits[j].distanceSq < 6250000)
                    GameWorld.drawShadowSet(GameWorld.propUnits[j].screenX, GameWorld.propUnits[j].screenY, GameWorld.propUnits[j].frame);
                return;
            }
    }

    /**
     * Near ground units pass their list index j along to drawBall2. Mid-range dots have y raised
     * to minScreenY, so with the default a dot projected above y = 32 is pinned at 32.
     */
    static final void drawGroundUnit(int drawId) {
        int j = 0;
        for (j = 0; j < GameWorld.groundCount; ++j)
            if (GameWorld.groundUnits[j].drawOrder == drawId) {
                if (GameWorld.groundUnits[j].distanceSq < 6250000)
                    GameWorld.drawBall2(GameWorld.groundUnits[j].screenX, GameWorld.groundUnits[j].screenY, j, GameWorld.groundUnits[j].frame);
                else if (GameWorld.groundUnits[j].distanceSq < 10562500) {
                    int y = GameWorld.groundUnits[j].screenY;
                    if (y < GameWorld.minScreenY)
                        y = GameWorld.minScreenY;
                    Draw.fillRect(GameWorld.groundUnits[j].screenX + 120 - 1, y + 160 - 1, 2, 2, GameWorld.groundDotColor);
                }
                return;
            }
    }

    /**
     * Same tiers as ground units, with drawOutfielder for near units and airDotColor for the dot.
     */
    static final void drawAirUnit(int drawId) {
        int j = 0;
        for (j = 0; j < GameWorld.airCount; ++j)
            if (GameWorld.airUnits[j].drawOrder == drawId) {
                if (GameWorld.airUnits[j].distanceSq < 6250000)
                    GameWorld.drawOutfielder(GameWorld.airUnits[j].screenX, GameWorld.airUnits[j].screenY, j, GameWorld.airUnits[j].frame);
                else if (GameWorld.airUnits[j].distanceSq < 10562500) {
                    int y = GameWorld.airUnits[j].screenY;
                    if (y < GameWorld.minScreenY)
                        y = GameWorld.minScreenY;
                    Draw.fillRect(GameWorld.airUnits[j].screenX + 120 - 1, y + 160 - 1, 2, 2, GameWorld.airDotColor);
                }
                return;
            }
    }

    /**
     * Pose 0 draws the front sprite from unitFrames; any other pose draws the side sprite from
     * unitSideFrames and may mirror it. Facing 1 then adds an animated overlay and, for squad
     * units, a charge counter.
     */
    static final void drawUnitSprite(int x, int y, int unitIndex, int frame, int facing, int pose, int withCounter) {
        if (pose == 0) {
            Draw.drawRegion(GameWorld.unitChannel, x + 120 - Level.unitFrames[frame][4], y + 160 - Level.unitFrames[frame][5], Level.unitFrames[frame][2], Level.unitFrames[frame][3], Level.unitFrames[frame][0], Level.unitFrames[frame][1], 0);
        } else {
            int flip = 0;
            // Mirroring happens for pose 1 facing 1 and for pose 2 facing 0; the other pose 1 and
            // pose 2 cases draw unmirrored.
            if ((pose == 1 && facing == 1) || (pose == 2 && facing == 0))
                flip = 1;
            int anchorX = Level.unitSideFrames[frame][4];
            // The anchor is measured from the opposite edge when mirrored: with width 20 and
            // anchor 6 it becomes 14, so the same sprite point stays over x.
            if (flip == 1)
                anchorX = Level.unitSideFrames[frame][2] - Level.unitSideFrames[frame][4];
            Draw.drawRegion(GameWorld.unitSideChannel, x + 120 - anchorX, y + 160 - Level.unitSideFrames[frame][5], Level.unitSideFrames[frame][2], Level.unitSideFrames[frame][3], Level.unitSideFrames[frame][0], Level.unitSideFrames[frame][1], flip);
        }
        if (facing == 1) {
            // Frames 0 and 1 map to overlay rows 0 and 1, 2 and 3 to rows 2 and 3, and 4 to 6 to
            // rows 4 and 5; any other frame keeps -2, so no overlay is drawn.
            int offset = -2;
            if (frame == 0 || frame == 1)
                offset = 0;
            else if (frame == 2 || frame == 3)
                offset = 2;
            else if (frame == 4 || frame == 5 || frame == 6)
                offset = 4;
            // Alternates the overlay row on even and odd values of frameCounter.
            if (GameWorld.frameCounter % 2 == 0)
                GameWorld.animFrame = 0;
            else
                GameWorld.animFrame = 1;
            int hidden = 0;
            // For frame 0 the overlay is skipped while the sprite's left edge lies between -33 and
            // -1, which is when it is partly off the left side. The edge is always worked out from
            // unitFrames, even for side poses.
            if (frame == 0 && x + 120 - Level.unitFrames[frame][4] < 0 && x + 120 - Level.unitFrames[frame][4] > -34)
                hidden = 1;
            if (hidden == 0 && offset >= 0) {
                int row = offset + GameWorld.animFrame;
                Draw.drawRegion(GameWorld.animChannel, x + 120 - Level.animFrames[row][4], y + 160 - Level.animFrames[row][5], Level.animFrames[row][2], Level.animFrames[row][3], Level.animFrames[row][0], Level.animFrames[row][1], 0);
                // withCounter is tested first, so squadUnits is indexed only on squad calls. The
                // counter shows only for frames below 6 while charge is under maxCharge.
                if (withCounter == 1 && frame < 6 && GameWorld.squadUnits[unitIndex].charge < GameWorld.squadUnits[unitIndex].maxCharge) {
                    int columnIndex = GameWorld.squadUnits[unitIndex].charge;
                    // The counter column is capped at 2, so a charge of 5 uses column 2.
                    if (columnIndex > 2)
                        columnIndex = 2;
                    Draw.drawRegion(GameWorld.countChannel, x + 120 - (Level.countFrames[columnIndex][2] >> 1), y + 160 - (Level.countFrames[columnIndex][3] >> 1), Level.countFrames[columnIndex][2], Level.countFrames[columnIndex][3], Level.countFrames[columnIndex][0], Level.countFrames[columnIndex][1], 0);
                }
            }
        }
    }

    /**
     * Projects one actor and picks its frame from the camera-relative angle, using angleSteps
     * angle steps and base frameBase. It gives the actor the next draw id if the actor lands on screen.
     */
    static final void placeEntity(final Actor actor, final int angleSteps, final byte frameBase) {
        int[] array = new int[3];
        // Both are reset before anything else, so inactive, culled and off-screen actors keep
        // drawOrder -1 and are skipped by sortAndDraw.
        actor.visible = 0;
        actor.drawOrder = -1;
        if (actor.active == 1) {
            array[0] = actor.worldX - GameWorld.cameraPosition[0];
            array[1] = actor.worldY - GameWorld.cameraPosition[1];
            array[2] = actor.worldZ - GameWorld.cameraPosition[2];
            int angle = Camera.relativeAngle(Camera.view, array, angleSteps);
            int[] projected = Camera.project(Camera.view, array);
            // screenX, depth and frame are stored for every active actor, even one that is culled
            // afterwards.
            byte frame = GameWorld.quantize(frameBase, angle);
            actor.screenX = projected[0];
            actor.depth = projected[2];
            actor.frame = frame;
            // Only actors deeper than 16384 are considered. Nearer ones lose facing and tracked;
            // actors that are deep enough but past 10562500 keep their previous values.
            if (actor.depth > 16384) {
                if (actor.distanceSq < 10562500) {
                    // The frame table used for the on-screen test depends on kind, not on the list
                    // the actor came from. Kinds outside 1 to 6 keep visible 0 and get no id.
                    if (actor.kind == 3 || actor.kind == 2) {
                        actor.tracked = 1;
                        // facing becomes 1 exactly when isAngleBlocked returns true for the
                        // actor's and the player's headings; this choice later enables the overlay
                        // in drawUnitSprite.
                        if (GameWorld.isAngleBlocked(actor.heading, GameWorld.player.heading))
                            actor.facing = 1;
                        else
                            actor.facing = 0;
                        actor.screenY = projected[1] + GameWorld.screenYOffset + 32;
                        actor.visible = GameWorld.isOnScreen(actor.screenX + 120 - Level.unitFrames[frame][4], actor.screenY + 160 - Level.unitFrames[frame][5], Level.unitFrames[frame][2], Level.unitFrames[frame][3], 0);
                    } else if (actor.kind == 6) {
                        actor.screenY = projected[1] + GameWorld.screenYOffset + 32;
                        actor.visible = GameWorld.isOnScreen(actor.screenX + 120 - Level.markerFrames[frame][4], actor.screenY + 160 - Level.markerFrames[frame][5], Level.markerFrames[frame][2], Level.markerFrames[frame][3], 0);
                    } else if (actor.kind == 1) {
                        // For kinds 1, 4 and 5, y is projected y + 32 - 16 + 32, that is projected
                        // y + 48 with the defaults.
                        actor.screenY = projected[1] + GameWorld.minScreenY + (GameWorld.screenYOffset >> 1) + 32;
                        actor.visible = GameWorld.isOnScreen(actor.screenX + 120 - Level.kindOneFrames[frame][4], actor.screenY + 160 - Level.kindOneFrames[frame][5], Level.kindOneFrames[frame][2], Level.kindOneFrames[frame][3], 0);
                    } else if (actor.kind == 4) {
                        actor.screenY = projected[1] + GameWorld.minScreenY + (GameWorld.screenYOffset >> 1) + 32;
                        actor.visible = GameWorld.isOnScreen(actor.screenX + 120 - Level.kindFourFrames[frame][4], actor.screenY + 160 - Level.kindFourFrames[frame][5], Level.kindFourFrames[frame][2], Level.kindFourFrames[frame][3], 0);
                    } else if (actor.kind == 5) {
                        actor.screenY = projected[1] + GameWorld.minScreenY + (GameWorld.screenYOffset >> 1) + 32;
                        actor.visible = GameWorld.isOnScreen(actor.screenX + 120 - Level.kindFiveFrames[frame][4], actor.screenY + 160 - Level.kindFiveFrames[frame][5], Level.kindFiveFrames[frame][2], Level.kindFiveFrames[frame][3], 0);
                    }
                    // The actor takes the current visibleCount as its draw id, which matches the
                    // row order sortAndDraw expects.
                    if (actor.visible == 1) {
                        actor.drawOrder = GameWorld.visibleCount;
                        ++GameWorld.visibleCount;
                    }
                }
            } else {
                actor.facing = 0;
                actor.tracked = 0;
            }
        }
    }

    /**
     * Projects every collectible row each frame, hidden or not, using frame base 92 with
     * unitAngleSteps, and takes draw ids after the actors and effects.
     */
    static final void projectCollectibles() {
        int[] array = new int[3];
        for (int i = 0; i < GameWorld.collectibleCount; ++i) {
            array[0] = GameWorld.collectibles[i][0] - GameWorld.cameraPosition[0];
            array[1] = GameWorld.collectibles[i][1] - GameWorld.cameraPosition[1];
            array[2] = GameWorld.collectibles[i][2] - GameWorld.cameraPosition[2];
            int angle = Camera.relativeAngle(Camera.view, array, GameWorld.unitAngleSteps);
            // array is replaced by the projected result, and that array is then written into on
            // the next pass of the loop.
            array = Camera.project(Camera.view, array);
            byte frame = GameWorld.quantize((byte) 92, angle);
            GameWorld.collectibles[i][6] = array[0];
            GameWorld.collectibles[i][7] = array[1] + GameWorld.screenYOffset + 32;
            GameWorld.collectibles[i][8] = array[2];
            GameWorld.collectibles[i][9] = frame;
            // Cleared each frame so that a collectible hidden this frame cannot keep last frame's
            // draw id.
            GameWorld.collectibles[i][10] = 0;
            GameWorld.collectibles[i][11] = -1;
            // Only collectibles with ignored positive column 3 that are past the near depth are tested.
            // Visibility uses ignored 3 by 3 box around the centre point, not the sprite's size. Columns
            // 0 to 2 hold world position, 6 and 7 the screen position, 8 depth, 9 frame, 10 the
            // visible flag and 11 the draw id.
            if (GameWorld.collectibles[i][3] > 0 && GameWorld.collectibles[i][8] > 16384) {
                GameWorld.collectibles[i][10] = GameWorld.isOnScreen(GameWorld.collectibles[i][6] + 120 - 1, GameWorld.collectibles[i][7] + 160 - 1, 3, 3, 0);
                if (GameWorld.collectibles[i][10] == 1) {
                    GameWorld.collectibles[i][11] = GameWorld.visibleCount;
                    ++GameWorld.visibleCount;
                }
            }
        }
    }

    /**
     * Fills effect columns 4 to 9 for every effect, with screen y placed like kinds 1, 4 and 5
     * (projected y + 48 with the defaults).
     */
    static final void projectEffects(int ignored) {
        int[] array = new int[3];
        for (int i = 0; i < GameWorld.effectCount; ++i) {
            array[0] = GameWorld.effects[i][0] - GameWorld.cameraPosition[0];
            array[1] = GameWorld.effects[i][1] - GameWorld.cameraPosition[1];
            array[2] = GameWorld.effects[i][2] - GameWorld.cameraPosition[2];
            int angle = Camera.relativeAngle(Camera.view, array, GameWorld.effectAngleSteps);
            array = Camera.project(Camera.view, array);
            byte frame = GameWorld.quantize((byte) 90, angle);
            GameWorld.effects[i][4] = array[0];
            GameWorld.effects[i][5] = array[1] + GameWorld.minScreenY + (GameWorld.screenYOffset >> 1) + 32;
            GameWorld.effects[i][6] = array[2];
            GameWorld.effects[i][7] = frame;
            // Cleared first so an effect that fails either test below has no draw id.
            GameWorld.effects[i][8] = 0;
            GameWorld.effects[i][9] = -1;
            // An effect is tested only when deeper than 16384 and within 10562500 (3250 squared)
            // of the player on the 14-bit-shifted x and z. Effects between 2000 and 3250 pass here
            // but appear in drawBlip as far dots.
            if (GameWorld.effects[i][6] > 16384 && GameWorld.squaredDistance(GameWorld.player.worldX >> 14, GameWorld.player.worldZ >> 14, GameWorld.effects[i][0] >> 14, GameWorld.effects[i][2] >> 14) < 10562500) {
                // Unlike collectibles, effects are tested with the blip frame's full anchored box.
                GameWorld.effects[i][8] = GameWorld.isOnScreen(GameWorld.effects[i][4] + 120 - Level.blipFrames[frame][4], GameWorld.effects[i][5] + 160 - Level.blipFrames[frame][5], Level.blipFrames[frame][2], Level.blipFrames[frame][3], 0);
                if (GameWorld.effects[i][8] == 1) {
                    GameWorld.effects[i][9] = GameWorld.visibleCount;
                    ++GameWorld.visibleCount;
                }
            }
        }
    }
}
