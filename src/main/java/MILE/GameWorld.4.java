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
static int phase = 0;
static boolean slideClosing = false;
static int slideOffset = 0;
static byte direction = 0;
// Time limit of each level, compared with elapsedSeconds
static int[] timeLimits = {600, 600, 600, 360, 360, 600, 600, 600};
static long elapsedSeconds = 0L;
static long phaseStartTime = 0L;
static int hitCount = 0;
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
static int nextMessageId = 0;
static boolean firstWarningShown = false;
static boolean secondWarningShown = false;
static int messageId = 0;
static int screenWidth = 240;
static int stepSize = 5;
static int animFrame = 0;
static int edgeMargin = 768;
/**
 * Read as levelSizes[level * 2], so the 16 rows cover the 8 levels.
 */
static byte[][] levelSizes = {{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
		{16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
static int triggerFlag = 0;
static byte messageStep = 0;

/**
 * Phases 1 and 2 take their message from the per-level table and phases 10 and 11 take
 * nextMessageId, so callers must set nextMessageId before calling setPhase(10) or setPhase(11).
 * Any unlisted level or phase gives 0, as with levels 4 and 5 in phase 2.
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

static final void enterResults()
{
	loadMode = 1;
	recordHighScore();

	screenId = 17;

	// Drops the play background before the two result images are loaded.
	backgroundImage = null;

	resultBackground = Draw.loadImage("/bb");
	resultOverlay = Draw.loadImage("/cx");
}
	
static final void setDirection()
{
	// Positions are shifted right by 14 to leave fixed point, and the playfield is offset by 8192
	// in x and 6144 in z. Past an edge by more than edgeMargin, direction depends on which
	// half-range of angle the player faces: (0,256) for the x edges, (128,384) for the z edges.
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
 * A dead player ends the level before anything is counted; the bonuses are zeroed so the result
 * screen awards nothing.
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

		// Clears these key bits so input held at death does not act on the failure message.
		Draw.keyFlags &= ~0x10010;
		Draw.keyFlags &= ~0x20;

		return;
	}

	int var_enemies = countEnemies();
	int var_guards = countGuards();
	int var_bases = countBases();
	int var_units = countUnits();
	int var_obstacles = countObstacles();
	int var_balls = countBalls();

	if(level == 0) handleIdle(var_guards, var_obstacles, var_units);
	else if(level == 1) handleHit(var_enemies, var_units, var_balls);
	else if(level == 2) handleFire(var_enemies, var_bases, var_units);
	else if(level == 3) handleSpecial(var_enemies, var_guards, var_obstacles, var_bases, var_units);
	else if(level == 4) handleRecover(var_enemies, var_units, var_balls);
	else if(level == 5) handleTimed(var_enemies, var_balls);
	else if(level == 6) handleSafe(var_enemies, var_bases, var_units);
	else if(level == 7) handleSwitch(var_enemies, var_bases, var_obstacles, var_balls, var_units);
}

static final void handleIdle(int var_guards, int var_obstacles, int var_units)
{
	if(phase == 0) setPhase(1);
	else if(var_guards == 0 && phase == 1) setPhase(2);
	else if(var_obstacles == 0)
	{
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

static final void handleHit(int var_enemies, int var_units, int var_balls)
{
	if(phase == 0) setPhase(1);
	else if(var_enemies == 0 && phase == 1)
	{
		nextMessageId = 0;

		setPhase(2);

		if(var_units == 0) skillBonus = 5000;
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

		// This check comes before the clear check, so if both happen in one tick the later
		// setPhase(10) is the one that stays.
		if(balls[0].alive == 0 && balls[1].alive == 0)
		{
			nextMessageId = 64;

			setPhase(11);
		}

		if(var_enemies == 0)
		{
			if(var_balls == 2) nextMessageId = 60;
			else if(var_balls == 1) nextMessageId = 63; 

			setPhase(10);

			clearBonus = 5000;

			if(balls[0].alive == 1 && balls[1].alive == 1) speedBonus = 5000;
			else speedBonus = 0;
		}
	}
}

static final void handleFire(int var_enemies, int var_bases, int var_units)
{
	int var_t = 0;

	int var_i = 0;
	int var_j = 0;

	if(phase == 0) setPhase(1);
	else if(var_enemies == 0 && phase == 1) setPhase(2);
	else if(phase == 2)
	{
		if(!firstWarningShown && var_bases == 2)
		{
			nextMessageId = 72;
			firstWarningShown = true;

			showPendingMessage();

			// var_t ends as the highest index of a base still alive.
			for(var_i = 0; var_i < baseCount; var_i++)
			{
				if(bases[var_i].alive == 1) var_t = var_i;
			}

			// Units of a lost base move to the last base still standing
			for(var_i = 0; var_i < baseCount; var_i++)
			{
				for(var_j = 0; var_j < unitCount; var_j++)
				{
					if(units[var_j].alive == 1)
					{
						if(bases[var_i].alive == 0 && units[var_j].target == var_i)
						{
							units[var_j].target = var_t;
							units[var_j].behavior = reassignState;
						}
					}
				}
			}
		}

		if(!secondWarningShown && var_bases == 1)
		{
			nextMessageId = 73;
			secondWarningShown = true;

			showPendingMessage();

			for(var_i = 0; var_i < baseCount; var_i++)
			{
				if(bases[var_i].alive == 1) var_t = var_i;
			}

			for(var_i = 0; var_i < baseCount; var_i++)
			{
				for(var_j = 0; var_j < unitCount; var_j++)
				{
					if(units[var_j].alive == 1)
					{
						if(bases[var_i].alive == 0 && units[var_j].target == var_i)
						{
							units[var_j].target = var_t;
							units[var_j].behavior = reassignState;
						}
					}
				}
			}
		}

		if(var_bases == 0)
		{
			nextMessageId = 71;

			setPhase(11);
		}

		if(var_units == 0)
		{
			nextMessageId = 69;

			setPhase(10);

			clearBonus = 5000;

			if(var_bases == 3) skillBonus = 5000;
			else skillBonus = 0;

			if(var_units == 0) speedBonus = 5000;
			else speedBonus = 0;
		}
	}
}

static final void handleSpecial(int var_enemies, int var_guards, int var_obstacles, int var_bases, int var_units)
{
	if(phase == 0) setPhase(1);
	else if(var_enemies == 0 && phase == 1)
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

		if(var_guards == 0 && var_obstacles == 0)
		{
			nextMessageId = 79;

			clearBonus = 5000;

			if(elapsedSeconds < timeLimits[level]) speedBonus = 5000;
	
			if(var_bases == 0)
			{
				skillBonus = 5000;

				nextMessageId = 80;
			}
			else skillBonus = 0;

			setPhase(10);
		}
	}
}

static final void handleRecover(int var_enemies, int var_units, int var_balls)
{
	if(phase == 0) setPhase(1);
	else if(phase == 1)
	{
		if(var_balls == 0)
		{
			nextMessageId = 96;

			setPhase(11);
		}

		if(elapsedSeconds > timeLimits[level])
		{
			nextMessageId = 93;

			if(hitCount >= 15) skillBonus = 5000;
			else skillBonus = 0;

			clearBonus = 5000;

			if(var_balls == 2)
			{
				speedBonus = 5000;
				nextMessageId = 94;
			}
			else speedBonus = 0;

			setPhase(10);
		}
	}
}

static final void handleTimed(int var_enemies, int var_balls)
{
	if(phase == 0) setPhase(1);
	else if(phase == 1 && targetHealthPercent() < 10 && targetFlag() == 0)
	{
		nextMessageId = 103;

		if(var_balls == 2)
		{
			nextMessageId = 104;
			skillBonus = 5000;
		}
		else skillBonus = 0;

		clearBonus = 5000;

		if(var_balls >= 1) speedBonus = 5000;
		else speedBonus = 0;

		setPhase(10);
	}
}

static final void handleSafe(int var_enemies, int var_bases, int var_units)
{
	try
	{
		if(phase == 0) setPhase(1);
		else if(var_enemies == 0 && phase == 1) setPhase(2);
		else if(phase == 2)
		{
			if(var_bases == 0)
			{
				nextMessageId = 116;

				setPhase(11);
			}

			if(var_units == 0)
			{
				nextMessageId = 114;

				clearBonus = 5000;

				if(var_enemies == 0) speedBonus = 5000;
				else speedBonus = 0;

				if(elapsedSeconds < timeLimits[level]) skillBonus = 5000;
				else skillBonus = 0;

				setPhase(10);
			}
		}

		return;
	}
	catch(Exception var_e)
	{
		return;
	}
}

static final void handleSwitch(int var_enemies, int var_bases, int var_obstacles, int var_balls, int var_units)
{
	if(phase == 0) setPhase(1);
	else if(phase == 1)
	{
		if(elapsedSeconds > timeLimits[level])
		{
			nextMessageId = 125;

			setPhase(11);
		}

		if(var_enemies == 0) setPhase(2);
	}
	else if(phase == 2 && targetAliveFlag() == 0)
	{
		if(var_balls == 2) nextMessageId = 121;
		if(var_balls == 1) nextMessageId = 122;
		if(var_balls == 0) nextMessageId = 123;

		if(var_bases == 2) skillBonus = 5000;
		else skillBonus = 0;

		clearBonus = 5000;

		if(var_obstacles != 0) speedBonus = 0;
		else speedBonus = 5000;

		setPhase(10);
	}
}

/**
 * Counts down from ballCount, so balls must hold at least ballCount entries. The other count
 * methods follow the same rule for their own arrays.
 */
static final int countBalls()
{
	int var_i = 0;
	int var_num = ballCount;

	for(var_i = 0; var_i < ballCount; var_i++)
	{
		if(balls[var_i].alive == 0) var_num--;
	}

	return var_num;
}

static final int countEnemies()
{
	int var_i = 0;
	int var_num = enemyCount;

	for(var_i = 0; var_i < enemyCount; var_i++)
	{
		if(enemies[var_i].alive == 0) var_num--;
	}

	return var_num;
}

/**
 * Returns 0 as soon as any type-20 enemy is dead.
 */
static final int targetAliveFlag()
{
	int var_h = 0;
	int var_i = 0;

	for(var_i = 0; var_i < enemyCount; var_i++)
	{
		if(enemies[var_i].type == 20 && enemies[var_i].alive == 0) return 0;
	}

	return 1;
}

/**
 * Only the last type-20 enemy counts, and the result is 100 when there is none. With integer
 * division, damage 46 of maxHealth 50 gives 100 - 92 = 8.
 */
static final int targetHealthPercent()
{
	int var_h = 0;
	int var_i = 0;

	int var_rate = 100;

	for(var_i = 0; var_i < enemyCount; var_i++)
	{
		if(enemies[var_i].type == 20)
		{
			if(enemies[var_i].damage == 0) var_rate = 100;
			else var_rate = 100 - enemies[var_i].damage * 100 / enemies[var_i].maxHealth;
		}
	}

	return var_rate;
}

/**
 * The first live type-20 enemy decides the result; 0 when none is alive.
 */
static final int targetFlag()
{
	int var_h = 0;
	int var_i = 0;

	for(var_i = 0; var_i < enemyCount; var_i++)
	{
		if(enemies[var_i].alive == 1 && enemies[var_i].type == 20)
		{
			if(enemies[var_i].specialFlag == 1) return 1;
			else return 0;
		}
	}

	return 0;
}

static final int countGuards()
{
	int var_i = 0;
	int var_num = guardCount;

	for(var_i = 0; var_i < guardCount; var_i++)
	{
		if(guards[var_i].alive == 0) var_num--;
	}

	return var_num;
}

static final int countBases()
{
	int var_i = 0;
	int var_num = baseCount;

	for(var_i = 0; var_i < baseCount; var_i++)
	{
		if(bases[var_i].alive == 0) var_num--;
	}

	return var_num;
}

static final int countUnits()
{
	int var_i = 0;
	int var_num = unitCount;

	for(var_i = 0; var_i < unitCount; var_i++)
	{
		if(units[var_i].alive == 0) var_num--;
	}

	return var_num;
}

static final int countObstacles()
{
	int var_i = 0;
	int var_num = obstacleCount;

	for(var_i = 0; var_i < obstacleCount; var_i++)
	{
		if(obstacles[var_i].alive == 0) var_num--;
	}

	return var_num;
}
		
/**
 * Starting a phase restarts the message from its first step and resets the phase timer;
 * elapsedSeconds is sampled again at the same moment.
 */
static final void setPhase(int var_phase)
{
	phase = var_phase;

	messageActive = 1;

	messageStep = 0;

	messageTimer = 0;

	messageId = messageForPhase();

	messageScroll = 0;

	phaseStartTime = System.currentTimeMillis();

	elapsedSeconds = freezeAndGetSeconds();
}

/**
 * Same reset as setPhase but keeps the current phase, for warnings shown during play.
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

static final void updateEffects()
{
	int var_i = 0;

	// Player effects use index 99 so they stay apart from enemy indices. Every frame counter stops
	// at effectLength.
	if(player.effectFrame < player.effectLength)
	{
		addEffect(99, player.x, player.y, player.z, player.angle, player.effectFrame, player.effectType);

		player.effectFrame++;
	}
	else player.effectFrame = player.effectLength;

	for(var_i = 0; var_i < enemyCount; var_i++)
	{
		if(enemies[var_i].effectFrame < enemies[var_i].effectLength)
		{
			addEffect(var_i, enemies[var_i].x, enemies[var_i].y, enemies[var_i].z, enemies[var_i].angle, enemies[var_i].effectFrame, enemies[var_i].effectType);

			enemies[var_i].effectFrame++;
		}
		else enemies[var_i].effectFrame = enemies[var_i].effectLength;
	}

	for(var_i = 0; var_i < unitCount; var_i++)
	{
		if(units[var_i].effectFrame < units[var_i].effectLength)
		{
			addEffect(var_i, units[var_i].x, units[var_i].y, units[var_i].z, units[var_i].angle, units[var_i].effectFrame, units[var_i].effectType);

			units[var_i].effectFrame++;
		}
		else units[var_i].effectFrame = units[var_i].effectLength;

		if(units[var_i].fadeFrame < units[var_i].effectLength) units[var_i].fadeFrame++;
		else units[var_i].fadeFrame = units[var_i].effectLength;
	}

	// Obstacles only advance their fade; they add no effect.
	for(var_i = 0; var_i < obstacleCount; var_i++)
	{
		if(obstacles[var_i].fadeFrame < obstacles[var_i].effectLength) obstacles[var_i].fadeFrame++;
		else obstacles[var_i].fadeFrame = obstacles[var_i].effectLength;
	}
}
	
static final void drawFrame()
{
	drawTileField();

	if(messageActive == 0) sortAndDraw();
	
	drawOverlay();

	drawTitle();

	// levelSizes holds two rows per level and only row level * 2 is read here. For a size of {16,
	// 24} the point is (8192 + 4096, 6144 + 6144). The selector shows only past 1048576, which is
	// 1024 * 1024.
	if(squaredDistance(player.x >> 14, player.z >> 14,
						8192 + (levelSizes[level * 2][0] << 8),
						6144 + (levelSizes[level * 2][1] << 8)) > 1048576)
		drawSelector();

	// Red frame while the player is hit
	if(player.hitFlash > 0)
	{
		// Colours are ARGB: -65536 is 0xFFFF0000, -32768 is 0xFFFF8000 and -256 is 0xFFFFFF00,
		// drawn on a 240 by 320 screen.
		Draw.drawRect(0, 0, 240, 320, -65536);
		Draw.drawRect(1, 1, 238, 318, -32768);
		Draw.drawRect(2, 2, 236, 316, -256);
	}
}

static final void drawPopup(int anim)
{
	int var_item = 0;
	int var_i = 0;

	// Subtraction binds before the shift, so this centres the popup: a width of 200 gives x = 20.
	Draw.drawImage(popupImage, 240 - popupImage.width >> 1, 320 - popupImage.height >> 1, popupImage.width, popupImage.height, 0, 0, 0);

	drawWrappedText(anim, 120, 123, 1, 0);

	Draw.drawFont(activeFont, 120, 222);
}

/**
 * The slide moves 4 pixels a frame and stops at width + 50. The popup is drawn only on frames when
 * it is fully out.
 */
static final void drawSlide()
{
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

			if(phase >= 10) nextAction = 3;
		}
	}

	// At offset 0 the image sits width + 20 pixels left of the screen; fully open it is drawn at x
	// = 30.
	Draw.drawImage(slideImage, slideOffset - slideImage.width - 20, 50, slideImage.width, slideImage.height, 0, 0, 0);
}

static final int inRect(int var_x, int var_y, int var_x0, int var_y0, int var_x1, int var_y1)
{
	// Both bounds are inclusive; returns 1 or 0 rather than a boolean.
	return var_x >= var_x0 && var_x <= var_x1 && var_y >= var_y0 && var_y <= var_y1 ? 1 : 0;
}

static final void drawPanel()
{
	int var_i = 0;
	// With panelHeight 135 this is 320 - 135 + 85 = 270.
	int var_y = 320 - panelHeight + 85;

	Draw.drawImage(panelImage, 78, var_y, panelImage.width, panelImage.height, 0, 0, 0);
}

}
