/*
 * Holds the game's shared static state (sprites, fonts, entity arrays, camera and scroll values)
 * and the routines that turn it into each frame. updateEntities reads positions from the balls,
 * enemies and balls2 arrays into rows of accelTable, projects them through ViewTransform relative
 * to cameraOffset, and numbers the rows it keeps through pieceX. The hit tests and draw routines
 * treat 120,160 as the screen origin of a 240 by 320 view and read rectangles from FrameData
 * tables. handleInput turns Renderer key bits into scroll steps, and scrollLeft and scrollRight
 * move horizon, always keeping cameraLimit at horizon + 64.
 */
package MILE;

final class Game
{
    static boolean active;

    static int frameCount= 0;

    static int loopMode= 0;

    static byte mode= 0;

    static int lastHitIndex;

    static Bitmap shadowSprite;

    /** the tile sheet of the playing field */
    static Bitmap tileSheet;

    static Bitmap ballSprite;

    static Bitmap enemyShadowSprite;

    static Bitmap agentImage;

    static Bitmap creditsImage;

    static Bitmap floorImage;

    static Bitmap backImage;

    static Bitmap arrowImage2;

    static Bitmap gsmImage;

    static Bitmap icon;

    static Bitmap boardImage;

    static Bitmap catImage;

    static Bitmap flagSprite;

    static Bitmap damageSprite;

    static BitmapFont activeFont;

    static BitmapFont menuFont;

    static BitmapFont fontSmall;

    static Music bgMusic= null;

    static int elapsed= 0;

    static byte lastIndex= 0;

    static int level= 0;

    /** the default player name */
    static String defaultPlayerName= "PLAYER";

    /**
     * Five fixed names.
     */
    static final String[] defaultNames= {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};

    /** the invert controls flag */
    static boolean invertControls;

    /** the map max scroll value */
    static final int maxScroll= 80 + Renderer.random(16);

    /** the player */
    static Entity player;

    static Entity[] enemies;

    static Entity[] balls;

    static Entity[] outfielders;

    static Entity[] balls2;

    /**
     * Vertical scroll value. It starts at -32, and scrollLeft and scrollRight keep it between
     * -maxScroll and 80.
     */
    static int horizon= -32;

    static int cameraX= 0, cameraY= 0;

    /**
     * Computed once from the initial horizon, giving 32. Both scroll methods recompute it as
     * horizon + 64, and the draw routines clamp sprite y to at least this value.
     */
    static int cameraLimit= Game.horizon + 64;

    static byte tileAnimFrame= 0;

    /**
     * updateEntities walks this many accelTable rows, so accelTable needs at least 16 rows.
     */
    static int cellSize= 16;

    /**
     * Row layout as updateEntities uses it: 0 to 2 world position, 3 an activity value (rows at 0
     * or below are skipped), 4 kind, 5 index into the entity array for that kind, 6 and 7 screen x
     * and y, 8 depth, 9 frame code, 10 visible flag, 11 draw order or -1.
     */
    static int[][] accelTable;

    /** the camera offset */
    static int[] cameraOffset= {0, 0, 0};

    static long elapsedSeconds= 0L;

    /**
     * handleInput sets it to 7. While it is above zero, each scroll call moves horizon by 2
     * instead of 8.
     */
    static byte blinkTimer= 0;

    /**
     * Passed as the third argument to ViewTransform.animate: fieldLeft for most kinds, buttonY for
     * kinds 32 to 34.
     */
    static int fieldLeft= 17, buttonY= 86;

    static int releasedFrames= 0;

    static int heldFrames= 0;

    static int scrollStep= 0;

    /**
     * 0 after any left or right move, 1 or 2 after the matching scroll key. A value above zero
     * when all keys are up makes handleInput call updateSlide.
     */
    static int scrollDirection= 0;

    static boolean gameOver= false;

    static int enemy2Health= 60;

    static int maxPlayers= 5;

    static int depthE= 3;

    static int coinRows= 3;

    static int depthB= 3;

    static int attackIndex= -1;

    static int viewHeight= 135;

    /**
     * The fixed point that every hit test checks. catchY is evaluated once when the class
     * initializes, so at viewHeight 135 it is 160, and later changes to viewHeight do not move it.
     */
    static int catchX= 120, catchY= 160 - (Game.viewHeight - 135);

    /**
     * Running draw-order counter. updateEntities hands out its value and increments it, and
     * nothing in this class resets it.
     */
    static int pieceX= 0;

    /**
     * Eight entries per set, indexed by drawPowerUp with slot 8 - accelTable[unit][3]. Valid
     * indices therefore need column 3 between 1 and 8.
     */
    static final byte[] frameSetA= {0, 1, 2, 3, 4, 5, 6, 7};

    static final byte[] frameSetB= {8, 9, 10, 11, 12, 13, 14, 15};

    static final byte[] frameSetC= {16, 17, 18, 19, 20, 21, 22, 23};

    /** the number of field tiles drawn in the last frame */
    static int tilesDrawn= 0;

	static final void updateEntities() {

		// delta is replaced by the array that project returns, so later rows write into that
		// returned array.
		int[] delta= new int[3];
		for (int index= 0; index < cellSize; index++) {
			// Cleared for every row first, so inactive rows never keep an old draw order.
			accelTable[index][11] = -1;
			if (accelTable[index][3] > 0) {
				// column 4 holds the kind, column 5 the index into the matching entity array
				if (accelTable[index][4] == 30) {
					accelTable[index][0]= balls[accelTable[index][5]].x;
					accelTable[index][1]= balls[accelTable[index][5]].y;
					accelTable[index][2]= balls[accelTable[index][5]].z;
				}
				if (accelTable[index][4] == 31) {
					accelTable[index][0]= enemies[accelTable[index][5]].x;
					accelTable[index][1]= enemies[accelTable[index][5]].y;
					accelTable[index][2]= enemies[accelTable[index][5]].z;
				}
				if (accelTable[index][4] == 33) {
					accelTable[index][0]= balls2[accelTable[index][5]].x;
					accelTable[index][1]= balls2[accelTable[index][5]].y;
					accelTable[index][2]= balls2[accelTable[index][5]].z;
				}
				// Position relative to the camera, as needed by both animate and project.
				delta[0]= accelTable[index][0] - cameraOffset[0];
				delta[1]= accelTable[index][1] - cameraOffset[1];
				delta[2]= accelTable[index][2] - cameraOffset[2];
				byte angleCode;
				// Kinds 32, 33 and 34 use base 89 and buttonY. Every other kind uses base 80 and
				// fieldLeft.
				if (accelTable[index][4] != 33 && accelTable[index][4] != 34 && accelTable[index][4] != 32) {
					angleCode= frameForAngle((byte) 80, ViewTransform.animate(ViewTransform.view, delta, fieldLeft));
				} else {
					angleCode= frameForAngle((byte) 89, ViewTransform.animate(ViewTransform.view, delta, buttonY));
				}
				delta= ViewTransform.project(ViewTransform.view, delta);
				// Screen y is the projected y + horizon + 32. With projected y 10 and horizon -32
				// this gives 10.
				if (accelTable[index][4] == 31 || accelTable[index][4] == 30 || accelTable[index][4] == 40 || accelTable[index][4] == 41 || accelTable[index][4] == 35) {
					accelTable[index][7]= delta[1] + horizon + 32;
				}
				if (accelTable[index][4] == 33 || accelTable[index][4] == 42 || accelTable[index][4] == 32 || accelTable[index][4] == 44 || accelTable[index][4] == 34 || accelTable[index][4] == 43 || accelTable[index][4] == 36) {
					// Example with projected y 10 and horizon -32, so cameraLimit is 32: 10 + 32 +
					// (-16) + 32 = 58. A kind in neither group keeps its previous column 7.
					int projectedY= delta[1] + cameraLimit;
					accelTable[index][7]= projectedY + (horizon >> 1) + 32;
				}
				// Kind 37 skips projection: world x and y are used as screen x and y, depth is 0,
				// the row is always visible and always gets a draw order.
				if (accelTable[index][4] == 37) {
					accelTable[index][6]= accelTable[index][0];
					accelTable[index][7]= accelTable[index][1];
					accelTable[index][8]= 0;
					accelTable[index][9]= 1;
					accelTable[index][10]= 1;
					accelTable[index][11]= pieceX;
					pieceX++;
				} else {
					accelTable[index][6]= delta[0];
					accelTable[index][8]= delta[2];
					accelTable[index][9]= angleCode;
					accelTable[index][10]= 0;
					accelTable[index][11]= -1;

					// A row is tested for visibility only when its depth exceeds 16384 and
					// squaredDistance, on positions shifted right by 14 bits, is below 10562500,
					// which is 3250 squared. Otherwise column 10 stays 0.
					if (accelTable[index][8] > 16384 && squaredDistance(player.x >> 14, player.z >> 14, accelTable[index][0] >> 14, accelTable[index][2] >> 14) < 10562500) {
						// Checks a 3 by 3 box whose corner sits one pixel up and left of the
						// projected point, shifted to the 120,160 screen origin.
						accelTable[index][10]= isOnScreen(accelTable[index][6] + 120 - 1, accelTable[index][7] + 160 - 1, 3, 3, 0);
						if (accelTable[index][10] == 1) {
							accelTable[index][11]= pieceX;
							pieceX++;
						}
					}
				}
			} else {
				// Inactive rows are marked not visible, and their other columns are left as they
				// were.
				accelTable[index][10]= 0;
			}
		}
	}

    /**
     * Returns true when angle lies outside the 256-wide window centred on heading, on a 0 to 511
     * scale. The subtraction and addition bind before the mask. Angles equal to either bound are
     * not blocked.
     */
    static final boolean isAngleBlocked(int angle, int heading) {
        int lowBound = heading - 128 & 0x1ff;
        int highBound = heading + 128 & 0x1ff;
        // If the window does not wrap, blocked angles lie below lowBound or above highBound. For
        // heading 200 the bounds are 72 and 328, so angle 50 is blocked. Negative angles pass this
        // branch.
        if (lowBound < 256) {
	        if (angle < lowBound && angle >= 0 || angle > highBound) {
	            return true;
	        }
        } else
        if (angle < lowBound && angle > highBound) {
            return true;
        }
       return false;
    }
    
    /**
     * Returns 1 if the rectangle overlaps the 240 by 320 screen, with inclusive edges, and 0
     * otherwise. centered 1 treats x,y as the centre with half extents, and any other value treats
     * x,y as the top-left corner.
     */
    static final int isOnScreen(int x, int y, int w, int h, int centered) {
        // Anything wider than the screen counts as visible without checking position.
        if (w > 240) {
            return 1;
        }
        if (centered == 1) {
            if (x + (w >> 1) >= 0
            && y + (h >> 1) >= 0
            && x - (w >> 1) <= 240
            && y - (h >> 1) <= 320) {
                return 1;
            }
        } else if (x + w >= 0 && y + h >= 0 && x <= 240 && y <= 320) {
            return 1;
        }
       return 0;
    }

    /**
     * set 0 reads rectangles from hitFrames and any other value reads hitFramesAlt. Columns 4 and
     * 5 are the anchor offsets and columns 2 and 3 the width and height, placed at 120 + x, 160 +
     * y.
     */
    static final boolean hitsFrame(int x, int y, int frame, int set) {
        int tllx, tlly, slx, sly;
        tllx = tlly= slx= sly= 0;
        if (set == 0) {
            tllx= (120 + x) - (FrameData.hitFrames[frame][4]);
            tlly= (160 + y) - (FrameData.hitFrames[frame][5]);
            slx= (tllx + FrameData.hitFrames[frame][2]);
            sly= (tlly + FrameData.hitFrames[frame][3]);

            // larger frames get a slightly widened hit box
            if (frame >= 14) {
                tllx--;
                slx++;
                slx++;
                tlly--;
                tlly--;
                sly++;
                sly++;
                sly++;
                sly++;
            }

            if (inRect(catchX, catchY, tllx, tlly, slx, sly) == 1) {
                // For widened frames, a hit also requires randomOffset(1, 10) to return 6 or more,
                // so the result can differ between calls with equal arguments.
                if (frame >= 14) {
                    int rand= randomOffset(1, 10);
                    if (rand >= 6) {
                       return true;
                    } else {
                        return false;
                    }
                } else {
                   return true;
                }
            }
        } else {
            tllx= (120 + x) - (FrameData.hitFramesAlt[frame][4]);
            tlly= (160 + y) - (FrameData.hitFramesAlt[frame][5]);
            slx= (tllx + FrameData.hitFramesAlt[frame][2]);
            sly= (tlly + FrameData.hitFramesAlt[frame][3]);

            if (frame >= 14) {
                tllx--;
                slx++;
                slx++;

                tlly--;
                tlly--;
                sly++;
                sly++;
                sly++;
                sly++;
            }

            if (inRect(catchX, catchY, tllx, tlly, slx, sly) == 1) {
                if (frame >= 14) {
                    int rand= randomOffset(1, 10);
                    if (rand >= 6) {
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

    /**
     * Same test as set 0 of hitsFrame, but with rectangles from targetFrames.
     */
    static final boolean hitsFrameA(int x, int y, int frame) {
        int tllx, tlly, slx, sly;
        tllx= (120 + x) - (FrameData.targetFrames[frame][4]);
        tlly= (160 + y) - (FrameData.targetFrames[frame][5]);
        slx= (tllx + FrameData.targetFrames[frame][2]);
        sly= (tlly + FrameData.targetFrames[frame][3]);
        if (frame >= 14) {
            tllx--;
            slx++;
            slx++;
            tlly--;
            tlly--;
            sly++;
            sly++;
            sly++;
            sly++;
        }
        if (inRect(catchX, catchY, tllx, tlly, slx, sly) == 1) {
            if (frame >= 14) {
                int rand= randomOffset(1, 10);
                if (rand >= 6) {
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
     * The rectangle is centred on the point: half its width and height are subtracted instead of
     * anchor columns. Widening and the random check follow hitsFrameA.
     */
    static final boolean hitsFrameC(int x, int y, int frame) {
        int tllx, tlly, slx, sly;
        tllx= (120 + x) - (FrameData.enemyFrames[frame][2] >> 1);
        tlly= (160 + y) - (FrameData.enemyFrames[frame][3] >> 1);
        slx= (tllx + FrameData.enemyFrames[frame][2]);
        sly= (tlly + FrameData.enemyFrames[frame][3]);
        if (frame >= 14) {
            tllx--;
            slx++;
            slx++;
            tlly--;
            tlly--;
            sly++;
            sly++;
            sly++;
            sly++;
        }
        if (inRect(catchX, catchY, tllx, tlly, slx, sly) == 1) {
            if (frame >= 14) {
                int rand= randomOffset(1, 10);
                if (rand >= 6) {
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
     * Same as hitsFrameC, but with agentFrames.
     */
    static final boolean hitsFrameD(int x, int y, int frame) {
        int tllx, tlly, slx, sly;
        tllx= (120 + x) - (FrameData.agentFrames[frame][2] >> 1);
        tlly= (160 + y) - (FrameData.agentFrames[frame][3] >> 1);
        slx= (tllx + FrameData.agentFrames[frame][2]);
        sly= (tlly + FrameData.agentFrames[frame][3]);
        if (frame >= 14) {
            tllx--;
            slx++;
            slx++;
            tlly--;
            tlly--;
            sly++;
            sly++;
            sly++;
            sly++;
        }
        if (inRect(catchX, catchY, tllx, tlly, slx, sly) == 1) {
            if (frame >= 14) {
                int rand= randomOffset(1, 10);
                if (rand >= 6) {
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
     * Hits if the point lies in either of two rectangles of the cat frame's width: one ending at
     * 120 + x and one starting there. Both share the same top and height, matching where
     * drawShadowSet draws catImage and boardImage. There is no widening and no random check.
     */
    static final boolean hitsFrameE(int x, int y, int frame) {
        if ((inRect(catchX, catchY, (120 + x) - FrameData.catFrames[frame][2], (160 + y) - FrameData.catFrames[frame][5], ((120 + x) - FrameData.catFrames[frame][2]) + FrameData.catFrames[frame][2], (((160 + y) - FrameData.catFrames[frame][5]) + FrameData.catFrames[frame][3])) == 1) || (inRect(catchX, catchY, (120 + x), (160 + y) - FrameData.catFrames[frame][5], (120 + x) + FrameData.catFrames[frame][2], (((160 + y) - FrameData.catFrames[frame][5]) + FrameData.catFrames[frame][3])) == 1)) {
           return true;
        }
       return false;
    }
    
    /**
     * y is clamped to cameraLimit first. Then three regions for the same unit are drawn in order:
     * flag, the cat image ending at x, and the board image starting at x.
     */
    static final void drawShadowSet(int x, int y, int unit) {
        if (y < cameraLimit) {
            y= cameraLimit;
        }
        int yOffset= 0;
        // On levels 3 and 7 the flag is read from 35 pixels lower in its sheet.
        if (level == 3 || level == 7) {
            yOffset= 35;
        }
        Renderer.drawRegion(flagSprite, (120 + x) - FrameData.flagFrames[unit][4], (160 + y) - FrameData.flagFrames[unit][5], FrameData.flagFrames[unit][2], FrameData.flagFrames[unit][3], FrameData.flagFrames[unit][0], FrameData.flagFrames[unit][1] + yOffset, 0);
        Renderer.drawRegion(catImage, (120 + x) - FrameData.catFrames[unit][2], (160 + y) - FrameData.catFrames[unit][5], FrameData.catFrames[unit][2], FrameData.catFrames[unit][3], FrameData.catFrames[unit][0], FrameData.catFrames[unit][1], 0);
        Renderer.drawRegion(boardImage, (120 + x), (160 + y) - FrameData.boardFrames[unit][5], FrameData.boardFrames[unit][2], FrameData.boardFrames[unit][3], FrameData.boardFrames[unit][0], FrameData.boardFrames[unit][1], 0);
    }
    
    /**
     * Draws the enemy frame centred on the point, with y clamped to cameraLimit, and adds a cursor
     * mark at the top centre for unit 15.
     */
    static final void drawBall2(int x, int y, int ballIndex, int unit) {
        if (y < cameraLimit) {
            y= cameraLimit;
        }
        Renderer.drawRegion(enemyShadowSprite, (120 + x) - (FrameData.enemyFrames[unit][2] >> 1), (160 + y) - (FrameData.enemyFrames[unit][3] >> 1), FrameData.enemyFrames[unit][2], FrameData.enemyFrames[unit][3], FrameData.enemyFrames[unit][0], FrameData.enemyFrames[unit][1], 0);
        if (unit == 15) {
            drawCursorMark((120 + x), (160 + y) - (FrameData.enemyFrames[unit][3] >> 1));
        }
        // Overlays appear only for units below 8. hitTimer and fireTimer each add the damage frame
        // while below flashDuration, using the timer capped at 2 as the frame index, so both can
        // draw at once.
        if (unit < 8) {
            if (balls2[ballIndex].hitTimer < balls2[ballIndex].flashDuration) {
                int anim= balls2[ballIndex].hitTimer;
                if (anim > 2) {
                    anim= 2;
                }
                // Centres the damage frame on the point given by enemy frame columns 6 and 7,
                // measured from the enemy frame's top-left corner.
                Renderer.drawRegion(damageSprite, ((120 + x) - (FrameData.enemyFrames[unit][2] >> 1)) + FrameData.enemyFrames[unit][6] - (FrameData.damageFrames[anim][2] >> 1), ((160 + y) - (FrameData.enemyFrames[unit][3] >> 1)) + FrameData.enemyFrames[unit][7] - (FrameData.damageFrames[anim][3] >> 1), FrameData.damageFrames[anim][2], FrameData.damageFrames[anim][3], FrameData.damageFrames[anim][0], FrameData.damageFrames[anim][1], 0);
            }
            if (balls2[ballIndex].fireTimer < balls2[ballIndex].flashDuration) {
                int anim= balls2[ballIndex].fireTimer;
                if (anim > 2) {
                    anim= 2;
                }
                Renderer.drawRegion(damageSprite, (((120 + x) - (FrameData.enemyFrames[unit][2] >> 1)) + FrameData.enemyFrames[unit][6] - (FrameData.damageFrames[anim][2] >> 1)), (((160 + y) - (FrameData.enemyFrames[unit][3] >> 1)) + FrameData.enemyFrames[unit][7] - (FrameData.damageFrames[anim][3] >> 1)), FrameData.damageFrames[anim][2], FrameData.damageFrames[anim][3], FrameData.damageFrames[anim][0], FrameData.damageFrames[anim][1], 0);
            }
        }
    }
    
    /**
     * Same as drawBall2, but outfielderIndex selects the entry in outfielders, and overlays apply to
     * units below 12.
     */
    static final void drawOutfielder(int x, int y, int outfielderIndex, int unit) {
        if (y < cameraLimit) {
            y= cameraLimit;
        }
        Renderer.drawRegion(agentImage, (120 + x) - (FrameData.agentFrames[unit][2] >> 1), (160 + y) - (FrameData.agentFrames[unit][3] >> 1), FrameData.agentFrames[unit][2], FrameData.agentFrames[unit][3], FrameData.agentFrames[unit][0], FrameData.agentFrames[unit][1], 0);
        if (unit == 15) {
            drawCursorMark((120 + x), (160 + y) - (FrameData.agentFrames[unit][3] >> 1));
        }
        if (unit < 12) {
            if (outfielders[outfielderIndex].hitTimer < outfielders[outfielderIndex].flashDuration) {
                int anim= outfielders[outfielderIndex].hitTimer;
                if (anim > 2) {
                    anim= 2;
                }
                Renderer.drawRegion(damageSprite, (120 + x) - (FrameData.agentFrames[unit][2] >> 1) + FrameData.agentFrames[unit][6] - (FrameData.damageFrames[anim][2] >> 1), (160 + y) - (FrameData.agentFrames[unit][3] >> 1) + FrameData.agentFrames[unit][7] - (FrameData.damageFrames[anim][3] >> 1), FrameData.damageFrames[anim][2], FrameData.damageFrames[anim][3], FrameData.damageFrames[anim][0], FrameData.damageFrames[anim][1], 0);
            }
            if (outfielders[outfielderIndex].fireTimer < outfielders[outfielderIndex].flashDuration) {
                int anim= outfielders[outfielderIndex].fireTimer;
                if (anim > 2) {
                    anim= 2;
                }
                Renderer.drawRegion(damageSprite, ((120 + x) - (FrameData.agentFrames[unit][2] >> 1) + FrameData.agentFrames[unit][6] - (FrameData.damageFrames[anim][2] >> 1)), ((160 + y) - (FrameData.agentFrames[unit][3] >> 1) + FrameData.agentFrames[unit][7] - (FrameData.damageFrames[anim][3] >> 1)), FrameData.damageFrames[anim][2], FrameData.damageFrames[anim][3], FrameData.damageFrames[anim][0], FrameData.damageFrames[anim][1], 0);
            }
        }
    }
    
    /**
     * These local sets of seven entries hide the eight-entry fields, so slot 7 -
     * accelTable[unit][3] is valid only for column 3 values from 1 to 7.
     */
    static final void drawUnitFrame(int x, int y, int unit, int frame) {
        byte[] frameSetA= {0, 1, 2, 3, 4, 5, 6};
        byte[] frameSetB= {7, 8, 9, 10, 11, 12, 13};
        byte[] frameSetC= {14, 15, 16, 17, 18, 19, 20};
        int slot= 7 - accelTable[unit][3];

        byte frameId;
        // frame up to 7, including negatives, picks set A, 8 to 12 set B, anything else set C.
        // With column 3 at 5 and frame 10: slot 2, frame id 9.
        if (frame <= 7) {
            frameId= frameSetA[slot];
        } else if (frame <= 12 && frame >= 8) {
            frameId= frameSetB[slot];
        } else {
            frameId= frameSetC[slot];
        }
        Renderer.drawRegion(arrowImage2, (120 + x) - FrameData.arrowFrames[frameId][4], (160 + y) - FrameData.arrowFrames[frameId][5], FrameData.arrowFrames[frameId][2], FrameData.arrowFrames[frameId][3], FrameData.arrowFrames[frameId][0], FrameData.arrowFrames[frameId][1], 0);
    }
    
    /**
     * Only kinds 85 and 84 draw anything. Both read iconFrames, but they use different images and
     * angle thresholds. With column 3 at 3, angle 7 and kind 84: slot 5, frame id 13.
     */
    static final void drawPowerUp(int x, int y, int unit, int angle, int kind) {
        int slot= 8 - accelTable[unit][3];

        if (kind == 85) {
            byte frameId;
            // Angles 0 to 8 pick set A and 9 to 12 set B. Negative angles and angles above 12 pick
            // set C.
            if (angle >= 0 && angle <= 8) {
                frameId= frameSetA[slot];
            } else if (angle >= 9
            && angle <= 12) {
                frameId= frameSetB[slot];
            } else {
                frameId= frameSetC[slot];
            }
            Renderer.drawRegion(gsmImage, (120 + x) - FrameData.iconFrames[frameId][4], (160 + y) - FrameData.iconFrames[frameId][5], FrameData.iconFrames[frameId][2], FrameData.iconFrames[frameId][3], FrameData.iconFrames[frameId][0], FrameData.iconFrames[frameId][1], 0);
            return;
        }
        if (kind == 84) {
            byte frameId;
            if (angle >= 0 && angle <= 5) {
                frameId= frameSetA[slot];
            } else if (angle >= 6
            && angle <= 11) {
                frameId= frameSetB[slot];
            } else {
                frameId= frameSetC[slot];
            }
            Renderer.drawRegion(icon, (120 + x) - FrameData.iconFrames[frameId][4], (160 + y) - FrameData.iconFrames[frameId][5], FrameData.iconFrames[frameId][2], FrameData.iconFrames[frameId][3], FrameData.iconFrames[frameId][0], FrameData.iconFrames[frameId][1], 0);
        }
    }
    
    /**
     * dist 0 to 8 draws a 12 by 12 cell centred on the point, and 9 to 15 a 6 by 6 cell. Any other
     * dist draws nothing. The source column steps by cell width as column 3 falls. For example,
     * column 3 at 1 reads from x 24 in the large image.
     */
    static final void drawMarker(int x, int y, int unit, int dist) {
        if (dist >= 0 && dist <= 8) {
            Renderer.drawRegion(creditsImage, (120 + x) - 6, (160 + y) - 6, 12, 12, (3 - accelTable[unit][3]) * 12, 0, 0);
        }
        if (dist >= 9
        && dist <= 15) {
            Renderer.drawRegion(floorImage, (120 + x) - 3, (160 + y) - 3, 6, 6, (3 - accelTable[unit][3]) * 6, 0, 0);
        }
    }
    
    /**
     * Column 3 values 3, 2 and 1 pick cells 0, 1 and 2, and any other value falls back to cell 0.
     * x and y are used as screen coordinates directly, without the 120,160 origin the other draw
     * routines add.
     */
    static final void drawCursor(int x, int y, int unit) {
        int anim= 0;
        if (accelTable[unit][3] == 3) {
            anim= 0;
        }
        if (accelTable[unit][3] == 2) {
            anim= 1;
        }
        if (accelTable[unit][3] == 1) {
            anim= 2;
        }
        Renderer.drawRegion(backImage, (x - 6), (y - 6), 12, 12, anim * 12, 0, 0);
    }
    
    static final void drawTileField() {
        // The tile animation advances only in mode 0 and cycles through 0 to 14.
        if (mode == 0) {
            tileAnimFrame++;
            if (tileAnimFrame >= 15) {
                tileAnimFrame= 0;
            }
        }
        // Rows are 32 pixels tall and start 80 pixels above horizon, so scrolling horizon moves
        // the whole field vertically.
        int tileY= -80 + horizon;
        // tilesDrawn counts the tile draws of this frame.
        tilesDrawn= 0;
        for (int row= 0; row < 15; row++) {
            // the first eight rows use one horizontal offset, the others the second one
            int tileX= (row < 8 ? cameraY : cameraX);
            for (int col= 0; col < 10; col++) {
                int field= 0;
                int tile= FrameData.tileMap[row][col];
                // values above 1023 carry the flip flag, the low ten bits are the tile number
                if (tile > 1023) {
                    field= 1;
                }
                // Tiles numbered 64 to 92 stay fixed. Any other tile gets the animation frame
                // added, so an animated tile uses 15 consecutive sheet cells.
                if ((tile & 0x3ff) < 64 || (tile & 0x3ff) > 92) {
                    tile= tile + tileAnimFrame;
                }
                // The sheet is four 32-pixel cells wide, and tile numbers start at 1. Tile 6 reads
                // the cell at 32,32.
                int sx= ((tile & 0x3ff) - 1) % 4 * 32;
                int sy= ((tile & 0x3ff) - 1) / 4 * 32;
                // the field wraps around, so each tile is drawn at three horizontal positions
                if (tileY > -32 && tileY < 320
                && tileX - 320 > -32
                && tileX - 320 < 240) {
                    Renderer.drawRegion(tileSheet, tileX - 320, tileY, 32, 32, sx, sy, field);
                    tilesDrawn++;
                }
                if (tileY > -32 && tileY < 320
                && tileX > -32 && tileX < 240) {
                    Renderer.drawRegion(tileSheet, tileX, tileY, 32, 32, sx, sy, field);
                    tilesDrawn++;
                }
                if (tileY > -32 && tileY < 320
                && tileX + 320 > -32
                && tileX + 320 < 240) {
                    Renderer.drawRegion(tileSheet, tileX + 320, tileY, 32, 32, sx, sy, field);
                    tilesDrawn++;
                }

                tileX= tileX + 32;
            }
            tileY= tileY + 32;
        }
    }
    
    /**
     * Moving resets the held-key counter and scrollDirection, so scroll acceleration starts over.
     */
    static final void scrollRight() {
        // horizon stops at 80, and cameraLimit is recomputed so the clamp in the draw routines
        // follows the scroll.
        scrollDirection= 0;
        heldFrames= 0;
        if (blinkTimer > 0) {
            horizon= horizon + 2;
        } else {
            horizon= horizon + 8;
        }
        if (horizon >= 80) {
            horizon= 80;
        }

        cameraLimit= horizon + 64;
    }
    
    /**
     * Mirror of scrollRight, moving horizon down to a floor of -maxScroll.
     */
    static final void scrollLeft() {
        scrollDirection= 0;
        heldFrames= 0;
        if (blinkTimer > 0) {
            horizon= horizon - 2;
        } else {
            horizon= horizon - 8;
        }
        if (horizon <= 0 - maxScroll) {
            horizon= 0 - maxScroll;
        }

        cameraLimit= horizon + 64;
    }
    
    static final void handleInput() {
        // keysPressed holds one-shot key presses, keysHeld the keys currently down
        if ((Renderer.keysPressed & 0x1000) != 0) {
            Renderer.keysPressed= Renderer.keysPressed & ~0x1000;
        }
        // Holding these keys zeroes the player's fireTimer and starts blinkTimer if it is idle.
        // heldFrames is zeroed here, but the held-key check below then raises it to 1, so while
        // these keys are held scrollStep stays 2.
        if ((Renderer.keysHeld & 0x10010) != 0) {
            player.fireTimer= 0;
            if (blinkTimer == 0) {
                blinkTimer= 7;
            }
            heldFrames= 0;
        }
        // Neither this bit nor the toggle bit below is cleared here, so each one acts again on
        // every call while it stays set.
        if ((Renderer.keysPressed & 0x400000) != 0) {
            gameOver= true;
        }
        if ((Renderer.keysPressed & 0x800000) != 0) {
            invertControls= !invertControls;
        }
        // With none of the five keys held, a pending slide continues and releasedFrames counts idle
        // frames. Otherwise heldFrames counts held frames.
        if ((Renderer.keysHeld & 0x8004) == 0
        && (Renderer.keysHeld & 0x20008) == 0
        && (Renderer.keysHeld & 0x10010) == 0
        && (Renderer.keysHeld & 0x2001) == 0
        && (Renderer.keysHeld & 0x80002) == 0) {
            if (scrollDirection > 0) {
                updateSlide();
            }
            releasedFrames++;
        } else {
            heldFrames++;
            releasedFrames= 0;
        }
        // Step size by hold length: over 24 frames 8, over 12 frames 4, otherwise 2. At 0 scrollStep
        // keeps its last value.
        if (heldFrames > 24) {
            scrollStep= 8;
        } else if (heldFrames > 12) {
            scrollStep= 4;
        } else if (heldFrames > 0) {
            scrollStep= 2;
        }
        if ((Renderer.keysHeld & 0x8004) != 0) {
            scrollDirection= 1;
            scroll(scrollStep, scrollDirection);
        }
        if ((Renderer.keysHeld & 0x20008) != 0) {
            // If both keys are held, both scrolls run and scrollDirection ends as 2.
            scrollDirection= 2;
            scroll(scrollStep, scrollDirection);
        }
        // Left and right run after the scroll keys and reset scrollDirection and heldFrames, so
        // holding them stops the acceleration from building.
        if ((Renderer.keysHeld & 0x80002) != 0) {
            if (!invertControls) {
                scrollRight();
            } else {
                scrollLeft();
            }
        }
        if ((Renderer.keysHeld & 0x2001) != 0) {
            if (!invertControls) {
                scrollLeft();
            } else {
                scrollRight();
            }
        }
        // The bit is consumed so this runs once per press. It switches loopMode to 1, resets
        // elapsed, sets lastIndex to 3 and stores the seconds returned by freezeAndGetSeconds.
        if ((Renderer.keysPressed & 0x40) != 0) {
            Renderer.keysPressed= Renderer.keysPressed & ~0x40;
            loopMode= 1;
            elapsed= 0;
            lastIndex= 3;
            elapsedSeconds= freezeAndGetSeconds();
        }
    }
}
