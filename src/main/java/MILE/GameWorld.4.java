/*
 * Holds the shared static state of one game round and the rules that move it along. dispatchAction
 * checks the player, counts the surviving members of each entity array and hands the counts to one
 * handler per level; the handler moves phase from 0 to 1, sometimes to 2, and finally to 10
 * (cleared, with bonuses) or 11 (failed). Each phase change or extra message goes through setPhase
 * or showPendingMessage, which raise messageActive and restart the message timing. drawSlide later
 * lowers messageActive and, once phase is 10 or more, sets nextAction to 3, while drawFrame and
 * the other draw methods render from the same fields.
 */
package MILE;

final class GameWorld { 

static String messageText = "";
static boolean active;
static byte loadMode = -1;
static byte subMode = 0;
static int tickCount = 0;
static int frameIndex = 0;
static int nextAction = 0;
static byte messageActive = 0;
static int selection;
static Bitmap backgroundImage;
static Bitmap titleImage;
static Bitmap menuImage;
static Bitmap iconImage;
static Bitmap slideImage;
static Bitmap frameImage;
static Bitmap panelImage;
static Bitmap popupImage;
static Bitmap resultBackground;
static Bitmap resultOverlay;
static GameFont activeFont;
static int messageTimer = 0;
static byte menuIndex;
static byte screenId = 13;
static int messageScroll = 0;
static int level = 0;
static int cursor = 0;
static int selectedIndex = -1;
static int scrollOffset = 0;
static int mapWidth = 0;
static int mapHeight = 0;
/**
 * These counts bound every loop over the matching arrays, so each array must hold at least that
 * many entities.
 */
static int ballCount = 2;
static int enemyCount = 8;
static int guardCount = 8;
static int unitCount = 9;
static int obstacleCount = 9;
static int baseCount = 9;
static Entity player;
static Entity[] enemies;
static Entity[] balls;
static Entity[] guards;
static Entity[] obstacles;
static Entity[] units;
static Entity[] bases;
/**
 * 0 before the round starts, 1 and 2 for the playing stages, 10 after a clear and 11 after a
 * failure.
 */
static int phase = 0;
static boolean slideClosing = false;
static int slideOffset = 0;
static byte direction = 0;
// Time limit of each level, compared with elapsedSeconds
static int[] timeLimits = {600, 600, 600, 360, 360, 600, 600, 600};
/**
 * Refreshed from freezeAndGetSeconds at each setPhase and showPendingMessage, and compared with
 * timeLimits by the level handlers.
 */
static long elapsedSeconds = 0L;
static long phaseStartTime = 0L;
static int hitCount = 0;
/**
 * The three bonuses are each set to either 0 or 5000 by the handlers before they switch to phase
 * 10.
 */
static int clearBonus = 0;
static int speedBonus = 0;
static int skillBonus = 0;
static int boxX = 17;
static int boxY = 26;
static int boxWidth = 86;
static int boxHeight = 86;
static int lineHeight = 44;
static int lineWidth = 55;
static int padding = 15;
static int spacing = 8;
// Behaviour given to units whose base was lost
static int reassignState = 2;
static int viewX = 0;
static int viewY = 0;
static int viewZ = 0;
static int panelHeight = 135;
/**
 * Handlers store the message here before calling setPhase(10), setPhase(11) or showPendingMessage;
 * messageForPhase copies it for phases 10 and 11.
 */
static int nextMessageId = 0;
/**
 * These flags make each in-play warning fire only once.
 */
static boolean firstWarningShown = false;
static boolean secondWarningShown = false;
static int messageId = 0;
static int screenWidth = 240;
static int stepSize = 5;
static int animFrame = 0;
static int edgeMargin = 768;
/**
 * drawFrame reads row level * 2, so each level owns two rows and only the first is used here;
 * level 0 gives {16, 24}.
 */
static byte[][] levelSizes = {{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
		{16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
static int triggerFlag = 0;
static byte messageStep = 0;

/**
 * Picks the message for the current phase: phases 1 and 2 use a fixed id per level, phases 10 and
 * 11 take nextMessageId, and any other phase or unlisted level gives 0.
 */
static final int messageForPhase()
{
	messageId = 0;

	if(phase == 1)
	{
		if(level == 0) messageId = 52;
		else if(level == 1) messageId = 58;
		else if(level == 2) messageId = 67;
		else if(level == 3) messageId = 76;
		else if(level == 4) messageId = 92;
		else if(level == 5) messageId = 102;
		else if(level == 6) messageId = 112;
		else if(level == 7) messageId = 119;
	}
	else if(phase == 2)
	{
		if(level == 0) messageId = 53;
		else if(level == 1) messageId = 59;
		else if(level == 2) messageId = 68;
		else if(level == 3) messageId = 77;
		else if(level == 6) messageId = 113;
		else if(level == 7) messageId = 120;
	}
	else if(phase == 11)
	{
		messageId = nextMessageId;
	}
	else if(phase == 10)
	{
		messageId = nextMessageId;
	}

	return messageId;
}

/**
 * Switches to results screen 17, records the high score first, drops the play background and loads
 * the two result images.
 */
static final void enterResults()
{
	loadMode = 1;
	recordHighScore();

	screenId = 17;

	backgroundImage = null;

	resultBackground = Draw.loadImage("/bb");
	resultOverlay = Draw.loadImage("/cx");
}
	
/**
 * Player coordinates are shifted right by 14 to compare with map sizes; the four edge checks run
 * in order and the first match wins. Example: mapWidth 20000 and edgeMargin 768 give an east
 * threshold of 20000 - 8192 + 768 = 12576, so x >> 14 of 13000 takes the first branch.
 */
static final void setDirection()
{
	if(player.x >> 14 > mapWidth - 8192 + edgeMargin)
	{
		if(player.angle > 0 && player.angle < 256) direction = 1;
		else direction = 0;
	}
	else if(player.x >> 14 < 8192 - edgeMargin)
	{
		if(player.angle > 0 && player.angle < 256) direction = 0;
		else direction = 1;
	}
	else if(player.z >> 14 > mapHeight - 6144 + edgeMargin)
	{
		if(player.angle > 128 && player.angle < 384) direction = 0;
		else direction = 1;
	}
	else if(player.z >> 14 < 6144 - edgeMargin)
	{
		if(player.angle > 128 && player.angle < 384) direction = 1;
		else direction = 0;
	}
	else direction = 0;
}

/**
 * A dead player ends the round at once with the level's failure message, zero bonuses and phase
 * 11, and the key bits are cleared before returning so the counts below are skipped.
 */
static final void dispatchAction()
{
	if(player.alive == 0)
	{
		if(level == 0) nextMessageId = 54;
		if(level == 1) nextMessageId = 61;
		if(level == 2) nextMessageId = 70;
		if(level == 3) nextMessageId = 81;
		if(level == 4) nextMessageId = 95;
		if(level == 5) nextMessageId = 105;
		if(level == 6) nextMessageId = 115;
		if(level == 7) nextMessageId = 124;

		clearBonus = 0;
		skillBonus = 0;
		speedBonus = 0;

		setPhase(11);

		Draw.keyFlags &= ~0x10010;
		Draw.keyFlags &= ~0x20;

		return;
	}

	int enemiesLeft = countEnemies();
	int guardsLeft = countGuards();
	int basesLeft = countBases();
	int unitsLeft = countUnits();
	int obstaclesLeft = countObstacles();
	int ballsLeft = countBalls();

	if(level == 0) handleIdle(guardsLeft, obstaclesLeft, unitsLeft);
	else if(level == 1) handleHit(enemiesLeft, unitsLeft, ballsLeft);
	else if(level == 2) handleFire(enemiesLeft, basesLeft, unitsLeft);
	else if(level == 3) handleSpecial(enemiesLeft, guardsLeft, obstaclesLeft, basesLeft, unitsLeft);
	else if(level == 4) handleRecover(enemiesLeft, unitsLeft, ballsLeft);
	else if(level == 5) handleTimed(enemiesLeft, ballsLeft);
	else if(level == 6) handleSafe(enemiesLeft, basesLeft, unitsLeft);
	else if(level == 7) handleSwitch(enemiesLeft, basesLeft, obstaclesLeft, ballsLeft, unitsLeft);
}

/**
 * Level 0: phase 1 ends when all guards are gone, and phase 2 clears when all obstacles are gone;
 * skill needs 24 hits and speed needs under 600 seconds.
 */
static final void handleIdle(int guardsLeft, int obstaclesLeft, int unitsLeft)
{
	if(phase == 0) setPhase(1);
	else if(guardsLeft == 0 && phase == 1) setPhase(2);
	else if(obstaclesLeft == 0)
	{
		// The obstacle branch is reached in any phase after phase 0 whose guard test failed, so
		// only phase 2 may go on.
		if(phase != 2) return;

		nextMessageId = 55;

		setPhase(10);

		clearBonus = 5000;

		if(hitCount >= 24) skillBonus = 5000;
		else skillBonus = 0;

		if(elapsedSeconds < timeLimits[level]) speedBonus = 5000;
		else speedBonus = 0;
	}
}

/**
 * Level 1: clearing the enemies in phase 1 starts phase 2, and skill is awarded there only when no
 * units remain.
 */
static final void handleHit(int enemiesLeft, int unitsLeft, int ballsLeft)
{
	if(phase == 0) setPhase(1);
	else if(enemiesLeft == 0 && phase == 1)
	{
		nextMessageId = 0;

		setPhase(2);

		if(unitsLeft == 0) skillBonus = 5000;
		else skillBonus = 0;
	}
	else if(phase == 2)
	{
		if(!firstWarningShown && (balls[0].alive == 0 || balls[1].alive == 0))
		{
			nextMessageId = 62;
			firstWarningShown = true;

			showPendingMessage();
		}

		// If both balls are lost and the enemies are gone in the same call, the later setPhase(10)
		// replaces phase 11.
		if(balls[0].alive == 0 && balls[1].alive == 0)
		{
			nextMessageId = 64;

			setPhase(11);
		}

		if(enemiesLeft == 0)
		{
			if(ballsLeft == 2) nextMessageId = 60;
			else if(ballsLeft == 1) nextMessageId = 63; 

			setPhase(10);

			clearBonus = 5000;

			if(balls[0].alive == 1 && balls[1].alive == 1) speedBonus = 5000;
			else speedBonus = 0;
		}
	}
}

/**
 * Level 2: in phase 2 losing bases triggers warnings and retargets units, losing all bases fails
 * and losing all units clears.
 */
static final void handleFire(int enemiesLeft, int basesLeft, int unitsLeft)
{
	int lastBase = 0;

	int i = 0;
	int j = 0;

	if(phase == 0) setPhase(1);
	else if(enemiesLeft == 0 && phase == 1) setPhase(2);
	else if(phase == 2)
	{
		// Fires only when exactly two bases remain, so a drop from three to one skips this warning
		// and goes to the next one.
		if(!firstWarningShown && basesLeft == 2)
		{
			nextMessageId = 72;
			firstWarningShown = true;

			showPendingMessage();

			// lastBase ends as the highest index of a base still alive.
			for(i = 0; i < baseCount; i++)
			{
				if(bases[i].alive == 1) lastBase = i;
			}

			// Units of a lost base move to the last base still standing
			for(i = 0; i < baseCount; i++)
			{
				for(j = 0; j < unitCount; j++)
				{
					if(units[j].alive == 1)
					{
						if(bases[i].alive == 0 && units[j].target == i)
						{
							units[j].target = lastBase;
							units[j].behavior = reassignState;
						}
					}
				}
			}
		}

		if(!secondWarningShown && basesLeft == 1)
		{
			nextMessageId = 73;
			secondWarningShown = true;

			showPendingMessage();

			for(i = 0; i < baseCount; i++)
			{
				if(bases[i].alive == 1) lastBase = i;
			}

			for(i = 0; i < baseCount; i++)
			{
				for(j = 0; j < unitCount; j++)
				{
					if(units[j].alive == 1)
					{
						if(bases[i].alive == 0 && units[j].target == i)
						{
							units[j].target = lastBase;
							units[j].behavior = reassignState;
						}
					}
				}
			}
		}

		if(basesLeft == 0)
		{
			nextMessageId = 71;

			setPhase(11);
		}

		if(unitsLeft == 0)
		{
			nextMessageId = 69;

			setPhase(10);

			clearBonus = 5000;

			if(basesLeft == 3) skillBonus = 5000;
			else skillBonus = 0;

			if(unitsLeft == 0) speedBonus = 5000;
			else speedBonus = 0;
		}
	}
}

/**
 * Level 3: phase 2 shows warning 78 once triggerFlag is 1 and clears when guards and obstacles are
 * all gone; clearing with no bases left gives skill and message 80.
 */
static final void handleSpecial(int enemiesLeft, int guardsLeft, int obstaclesLeft, int basesLeft, int unitsLeft)
{
	if(phase == 0) setPhase(1);
	else if(enemiesLeft == 0 && phase == 1)
	{
		nextMessageId = 0;
		setPhase(2);
	}
	else if(phase == 2)
	{
		if(!firstWarningShown && triggerFlag == 1)
		{
			nextMessageId = 78;
			firstWarningShown = true;

			showPendingMessage();
		}

		if(guardsLeft == 0 && obstaclesLeft == 0)
		{
			nextMessageId = 79;

			clearBonus = 5000;

			if(elapsedSeconds < timeLimits[level]) speedBonus = 5000;
	
			if(basesLeft == 0)
			{
				skillBonus = 5000;

				nextMessageId = 80;
			}
			else skillBonus = 0;

			setPhase(10);
		}
	}
}

/**
 * Level 4 has no phase 2: in phase 1 losing both balls fails, and outlasting timeLimits[4] (360)
 * clears; if both happen in one call, phase 10 wins because it is set last.
 */
static final void handleRecover(int enemiesLeft, int unitsLeft, int ballsLeft)
{
	if(phase == 0) setPhase(1);
	else if(phase == 1)
	{
		if(ballsLeft == 0)
		{
			nextMessageId = 96;

			setPhase(11);
		}

		if(elapsedSeconds > timeLimits[level])
		{
			nextMessageId = 93;

			// Skill needs 15 hits, and keeping both balls gives the speed bonus and message 94.
			if(hitCount >= 15) skillBonus = 5000;
			else skillBonus = 0;

			clearBonus = 5000;

			if(ballsLeft == 2)
			{
				speedBonus = 5000;
				nextMessageId = 94;
			}
			else speedBonus = 0;

			setPhase(10);
		}
	}
}

/**
 * Level 5 clears in phase 1 once the type 20 enemy is below 10 percent health and its specialFlag
 * is 0.
 */
static final void handleTimed(int enemiesLeft, int ballsLeft)
{
	if(phase == 0) setPhase(1);
	else if(phase == 1 && targetHealthPercent() < 10 && targetFlag() == 0)
	{
		nextMessageId = 103;

		if(ballsLeft == 2)
		{
			nextMessageId = 104;
			skillBonus = 5000;
		}
		else skillBonus = 0;

		clearBonus = 5000;

		if(ballsLeft >= 1) speedBonus = 5000;
		else speedBonus = 0;

		setPhase(10);
	}
}

/**
 * Level 6: any exception thrown by a check is caught and the call simply ends without a phase
 * change.
 */
static final void handleSafe(int enemiesLeft, int basesLeft, int unitsLeft)
{
	try
	{
		if(phase == 0) setPhase(1);
		else if(enemiesLeft == 0 && phase == 1) setPhase(2);
		else if(phase == 2)
		{
			if(basesLeft == 0)
			{
				nextMessageId = 116;

				setPhase(11);
			}

			if(unitsLeft == 0)
			{
				nextMessageId = 114;

				clearBonus = 5000;

				if(enemiesLeft == 0) speedBonus = 5000;
				else speedBonus = 0;

				if(elapsedSeconds < timeLimits[level]) skillBonus = 5000;
				else skillBonus = 0;

				setPhase(10);
			}
		}

		return;
	}
	catch(Exception e)
	{
		return;
	}
}

/**
 * Level 7: in phase 1 running out of time fails, but if the enemies are also gone in that call the
 * later setPhase(2) replaces phase 11.
 */
static final void handleSwitch(int enemiesLeft, int basesLeft, int obstaclesLeft, int ballsLeft, int unitsLeft)
{
	if(phase == 0) setPhase(1);
	else if(phase == 1)
	{
		if(elapsedSeconds > timeLimits[level])
		{
			nextMessageId = 125;

			setPhase(11);
		}

		if(enemiesLeft == 0) setPhase(2);
	}
	else if(phase == 2 && targetAliveFlag() == 0)
	{
		if(ballsLeft == 2) nextMessageId = 121;
		if(ballsLeft == 1) nextMessageId = 122;
		if(ballsLeft == 0) nextMessageId = 123;

		if(basesLeft == 2) skillBonus = 5000;
		else skillBonus = 0;

		clearBonus = 5000;

		if(obstaclesLeft != 0) speedBonus = 0;
		else speedBonus = 5000;

		setPhase(10);
	}
}

/**
 * Starts from the full count and subtracts each entry whose alive is 0; the other counters below
 * work the same way.
 */
static final int countBalls()
{
	int i = 0;
	int aliveCount = ballCount;

	for(i = 0; i < ballCount; i++)
	{
		if(balls[i].alive == 0) aliveCount--;
	}

	return aliveCount;
}

static final int countEnemies()
{
	int i = 0;
	int aliveCount = enemyCount;

	for(i = 0; i < enemyCount; i++)
	{
		if(enemies[i].alive == 0) aliveCount--;
	}

	return aliveCount;
}

/**
 * Returns 0 as soon as a dead type 20 enemy is found, and 1 when none is dead, including when none
 * exists.
 */
static final int targetAliveFlag()
{
	int i = 0;

	for(i = 0; i < enemyCount; i++)
	{
		if(enemies[i].type == 20 && enemies[i].alive == 0) return 0;
	}

	return 1;
}

/**
 * The last type 20 enemy in the array decides; none gives 100. Integer division: damage 45 of
 * maxHealth 50 gives 100 - 90 = 10, while 46 gives 100 - 92 = 8.
 */
static final int targetHealthPercent()
{
	int i = 0;

	int percent = 100;

	for(i = 0; i < enemyCount; i++)
	{
		if(enemies[i].type == 20)
		{
			if(enemies[i].damage == 0) percent = 100;
			else percent = 100 - enemies[i].damage * 100 / enemies[i].maxHealth;
		}
	}

	return percent;
}

/**
 * Looks only at the first live type 20 enemy and returns 1 only when its specialFlag is 1.
 */
static final int targetFlag()
{
	int i = 0;

	for(i = 0; i < enemyCount; i++)
	{
		if(enemies[i].alive == 1 && enemies[i].type == 20)
		{
			if(enemies[i].specialFlag == 1) return 1;
			else return 0;
		}
	}

	return 0;
}

static final int countGuards()
{
	int i = 0;
	int aliveCount = guardCount;

	for(i = 0; i < guardCount; i++)
	{
		if(guards[i].alive == 0) aliveCount--;
	}

	return aliveCount;
}

static final int countBases()
{
	int i = 0;
	int aliveCount = baseCount;

	for(i = 0; i < baseCount; i++)
	{
		if(bases[i].alive == 0) aliveCount--;
	}

	return aliveCount;
}

static final int countUnits()
{
	int i = 0;
	int aliveCount = unitCount;

	for(i = 0; i < unitCount; i++)
	{
		if(units[i].alive == 0) aliveCount--;
	}

	return aliveCount;
}

static final int countObstacles()
{
	int i = 0;
	int aliveCount = obstacleCount;

	for(i = 0; i < obstacleCount; i++)
	{
		if(obstacles[i].alive == 0) aliveCount--;
	}

	return aliveCount;
}
		
/**
 * phase is set before messageForPhase because that method reads it; messageActive 1 also stops
 * drawFrame from drawing the sorted entities.
 */
static final void setPhase(int newPhase)
{
	phase = newPhase;

	messageActive = 1;

	messageStep = 0;

	messageTimer = 0;

	messageId = messageForPhase();

	messageScroll = 0;

	phaseStartTime = System.currentTimeMillis();

	elapsedSeconds = freezeAndGetSeconds();
}

/**
 * Like setPhase but keeps the current phase and shows nextMessageId directly.
 */
static final void showPendingMessage()
{
	messageActive = 1;

	messageStep = 0;

	messageId = nextMessageId;

	messageTimer = 0;

	messageScroll = 0;

	phaseStartTime = System.currentTimeMillis();

	elapsedSeconds = freezeAndGetSeconds();
}

/**
 * While effectFrame is below effectLength, one effect step is added and the frame advances,
 * otherwise it is clamped; the player uses index 99 and obstacles only advance fadeFrame.
 */
static final void updateEffects()
{
	int i = 0;

	if(player.effectFrame < player.effectLength)
	{
		addEffect(99, player.x, player.y, player.z, player.angle, player.effectFrame, player.effectType);

		player.effectFrame++;
	}
	else player.effectFrame = player.effectLength;

	for(i = 0; i < enemyCount; i++)
	{
		if(enemies[i].effectFrame < enemies[i].effectLength)
		{
			addEffect(i, enemies[i].x, enemies[i].y, enemies[i].z, enemies[i].angle, enemies[i].effectFrame, enemies[i].effectType);

			enemies[i].effectFrame++;
		}
		else enemies[i].effectFrame = enemies[i].effectLength;
	}

	for(i = 0; i < unitCount; i++)
	{
		if(units[i].effectFrame < units[i].effectLength)
		{
			addEffect(i, units[i].x, units[i].y, units[i].z, units[i].angle, units[i].effectFrame, units[i].effectType);

			units[i].effectFrame++;
		}
		else units[i].effectFrame = units[i].effectLength;

		if(units[i].fadeFrame < units[i].effectLength) units[i].fadeFrame++;
		else units[i].fadeFrame = units[i].effectLength;
	}

	for(i = 0; i < obstacleCount; i++)
	{
		if(obstacles[i].fadeFrame < obstacles[i].effectLength) obstacles[i].fadeFrame++;
		else obstacles[i].fadeFrame = obstacles[i].effectLength;
	}
}
	
static final void drawFrame()
{
	drawTileField();

	if(messageActive == 0) sortAndDraw();
	
	drawOverlay();

	drawTitle();

	// 1048576 is 1024 squared, so the selector appears when the player is more than 1024 units
	// from the level's point; level 0 gives 8192 + (16 << 8) = 12288 and 6144 + (24 << 8) = 12288.
	if(squaredDistance(player.x >> 14, player.z >> 14,
						8192 + (levelSizes[level * 2][0] << 8),
						6144 + (levelSizes[level * 2][1] << 8)) > 1048576)
		drawSelector();

	// Red frame while the player is hit
	if(player.hitFlash > 0)
	{
		Draw.drawRect(0, 0, 240, 320, -65536);
		Draw.drawRect(1, 1, 238, 318, -32768);
		Draw.drawRect(2, 2, 236, 316, -256);
	}
}

static final void drawPopup(int anim)
{

	// Shift binds looser than subtraction, so x is (240 - width) >> 1; a 200-wide popup sits at
	// 20.
	Draw.drawImage(popupImage, 240 - popupImage.width >> 1, 320 - popupImage.height >> 1, popupImage.width, popupImage.height, 0, 0, 0);

	// anim is passed on as the text id, and drawSlide supplies messageId.
	drawWrappedText(anim, 120, 123, 1, 0);

	Draw.drawFont(activeFont, 120, 222);
}

static final void drawSlide()
{
	// Tested before the offset moves, so the popup appears on the call after the slide fully opens
	// and disappears as soon as closing starts. Example: width 100 makes the open offset 150, and
	// the image x runs from -120 to 30.
	if(slideOffset == slideImage.width + 50) drawPopup(messageId);
	if(!slideClosing)
	{
		slideOffset += 4;

		if(slideOffset > slideImage.width + 50) slideOffset = slideImage.width + 50;
	}

	if(slideClosing)
	{
		if(slideOffset > 0) slideOffset -= 4;
		else
		{
			slideClosing = false;

			messageActive = 0;

			// After a clear or failure, closing the message sets nextAction to 3.
			if(phase >= 10) nextAction = 3;
		}
	}

	Draw.drawImage(slideImage, slideOffset - slideImage.width - 20, 50, slideImage.width, slideImage.height, 0, 0, 0);
}

static final int inRect(int x, int y, int x0, int y0, int x1, int y1)
{
	// Bounds are inclusive and the result is 1 or 0.
	return x >= x0 && x <= x1 && y >= y0 && y <= y1 ? 1 : 0;
}

static final void drawPanel()
{
	// With panelHeight 135 this gives y = 270.
	int y = 320 - panelHeight + 85;

	Draw.drawImage(panelImage, 78, y, panelImage.width, panelImage.height, 0, 0, 0);
}

}
