/*
 * Holds a level's shared static state and builds its actors: an Actor pool for each kind, tuning
 * numbers, grid position tables and two slot tables. Each setup method fills one pool by creating
 * an Actor per slot and calling init. It then chooses a start cell by level and turns it into a
 * fixed-point position, and most also choose a health value from chosenDifficulty. resetLayout
 * re-inits those same Actor objects, giving init a first argument of 0 for each kind's first
 * counted slots and 1 for the rest, and then places the player. randomOffset supplies bounded
 * random numbers, and addPickup and addItem store timed entries in the first free row of blocks or
 * accelTable.
 */
package MILE;

import java.util.Random;

final class GameWorld {
	static byte mode = 0;
	static Channel ballSprite;
	/**
	 * Selects the case in each setup method's switch. resetLayout reads levelLayouts[level] and
	 * layoutTable[(level << 1) + 1], so it needs level 0 to 7.
	 */
	static int level = 0;
	final static String[] defaultNames = {
		"BEAGLE",
		"RAWLINGS",
		"BRIGGS",
		"TODDMAN",
		"DEWITT"
	};
	/**
	 * Pool sizes: each setup and reset loop runs from 0 up to its count, so the matching array
	 * must hold at least that many elements before the loop runs.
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
	static Actor[] outfielders;
	static Actor[] balls2;
	static Actor[] enemies2;
	static Actor[] bulletList;
	/**
	 * addItem scans this many rows of accelTable for a free slot.
	 */
	static int cellSize = 16;
	/**
	 * addPickup scans this many rows of blocks for a free slot.
	 */
	static int blockCount = 256;
	/**
	 * Rows of at least six ints written by addItem. The row layout is given in the comment above
	 * that method.
	 */
	static int[][] accelTable;
	/**
	 * Rows of at least four ints (x, y, type, timer), written by addPickup.
	 */
	static int[][] blocks;

	static Random random = new Random();

	/**
	 * resetLayout gives fastSpeed to the player's orientation, and setupEnemies gives slowSpeed to
	 * every enemy it places.
	 */
	static int fastSpeed = 15;
	static int slowSpeed = 8;
	/**
	 * resetLayout overwrites both of these with 4 and 8.
	 */
	static int waitMin = 8;
	static int waitMax = 20;
	static int layoutRound = 1;

	/**
	 * Becomes the power of the single rank-20 enemy, in setupEnemies on level 5 and in resetLayout
	 * on level 7.
	 */
	static int maxHeight = 240;
	/**
	 * Health fields are passed to init, then overwritten by the setup methods for the level and
	 * difficulty. The new value stays for later calls, and resetLayout passes the current field to
	 * init.
	 */
	static int enemyHealth = 80;

	/**
	 * These are bytes, so any value assigned must lie within -128 to 127. Every value the setup
	 * methods assign does.
	 */
	static byte bulletHealth = 70;
	static byte ball2Health = 34;
	static byte outfielderHealth = 30;

	static int enemy2Health = 60;
	/**
	 * depthE, coinRows and depthB are passed as init's fourth argument: depthE for balls2,
	 * coinRows for outfielders, and depthB for enemies and balls in resetLayout.
	 */
	static int depthE = 3;
	static int coinRows = 3;
	static int depthB = 3;
	/**
	 * addPickup uses this as the starting timer of each new pickup.
	 */
	static int fontHeight = 24;

	/**
	 * Picked by index as setPosition's second argument. Enemies, balls and the player use entry 0,
	 * while balls2, outfielders and enemies2 use entry 5. setupBullets takes index 0 to 2 from
	 * each crate row.
	 */
	static int[] boundaryTable = {
		6586368, 6094848, 5603328, 6258688, 6914048, 8388608
	};

	// grid start cell {x, y} of the player, two entries per level
	static byte[][] layoutTable = {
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
		{17, 2}
	};

	// per level, four rows of counts {enemies, bulletList, balls2, outfielders, enemies2, balls}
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

	static int fadeStep = 0;
	static int dropTimer = 0;
	static int lineTotal = 0;

	/**
	 * A value of 1, 2 or 3 picks the health in each setup case. Any other value leaves the health
	 * fields as they were.
	 */
	static int chosenDifficulty = 1;
	static int counterA = 0;
	static int counterB = 0;
	static int counterC;

	// Grid cells {x, y} are turned into fixed-point world positions by (base + (cell << 8)) << 14.
	final static void setupEnemies() {

		// For row {24, 4}, x = (8192 + 6144) << 14 = 234881024 and z = (6144 + 1024) << 14 =
		// 117440512. Even cell 32 gives (8192 + 8192) << 14 = 268435456, well inside int range.
		final byte[][] 	initDooms 	= {
			{24, 4},
			{26, 26},
			{28, 18},
			{31, 11},
			{32, 23},
			{31, 31},
			{2, 29},
			{6, 23},
			{10, 26},
			{22, 27},
			{27, 23},
			{30, 29}
		};
		final byte[][] 	initKurippy 	= {
			{1, 10},
			{8, 21},
			{9, 15},
			{10, 3},
			{10, 27},
			{18, 15}
		};
		final byte[][] 	initFire = {
			{4, 30},
			{0, 16},
			{1, 25},
			{4, 14},
			{0, 21},
			{1, 7},
			{4, 18},
			{4, 2}
		};

		final byte[][] 	initNautilus= {
			{3, 22},
			{22, 26},
			{6, 28},
			{26, 29},
			{10, 26},
			{28, 22}
		};
		final byte[][] 	initAlice 	= {
			{3, 22},
			{18, 24},
			{6, 28},
			{22, 26},
			{10, 26},
			{26, 29},
			{14, 24},
			{28, 22}
		};

		final byte[][] 	initBirdman = {
			{3, 2},
			{22, 6},
			{6, 8},
			{26, 9},
			{10, 6},
			{28, 2},
			{4, 16},
			{24, 10},
			{8, 10},
			{28, 16},
		};
		final byte[][] 	initSuisui = {
			{3, 22},
			{18, 24},
			{6, 28},
			{22, 26},
			{10, 26},
			{26, 29},
			{14, 24},
			{28, 22},
			{3, 22},
			{22, 26},
			{6, 28},
			{26, 29},
			{10, 26},
			{28, 22}
		};

		// Each pass reads row index of the current level's table, so rows 0 to enemyCount - 1 are
		// read.
		for (int index = 0; index < enemyCount; ++index) {
			// A new Actor replaces whatever was in the slot, so calling this again discards the
			// earlier state of these actors.
			enemies[index] = new Actor();
			// init receives enemyHealth as it stood before this level's value is set below, so the
			// level value reaches the actor only through power.
			enemies[index].init(1, index, enemyHealth, 5, 3);
			// Level 0 and levels above 7 match no case, so those actors keep only what init gave
			// them and get no position or orientation.
			switch (level) {
				case 1:
					// A chosenDifficulty outside 1 to 3 leaves enemyHealth at its earlier value. The
					// value also stays in the static field for later calls.
					if (chosenDifficulty == 1) enemyHealth = 30;
					if (chosenDifficulty == 2) enemyHealth = 60;
					if (chosenDifficulty == 3) enemyHealth = 80;
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initDooms[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initDooms[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					break;
				case 2:
					if (chosenDifficulty == 1) enemyHealth = 35;
					if (chosenDifficulty == 2) enemyHealth = 70;
					if (chosenDifficulty == 3) enemyHealth = 90;
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initKurippy[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initKurippy[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					break;
				case 3:
					if (chosenDifficulty == 1) enemyHealth = 40;
					if (chosenDifficulty == 2) enemyHealth = 80;
					if (chosenDifficulty == 3) enemyHealth = 100;
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initFire[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initFire[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					break;
				case 4:
					if (chosenDifficulty == 1) enemyHealth = 45;
					if (chosenDifficulty == 2) enemyHealth = 90;
					if (chosenDifficulty == 3) enemyHealth = 110;
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initNautilus[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initNautilus[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					break;
				// Level 5 never sets enemyHealth, so its enemies take whatever value earlier setup
				// left there.
				case 5:
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initAlice[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initAlice[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					// Only the first enemy of level 5 becomes the rank-20 actor, and its power is
					// replaced by maxHeight.
					if (index == 0) {
						enemies[index].rank = 20;
						enemies[index].power = maxHeight;
					}
					break;
				case 6:
					if (chosenDifficulty == 1) enemyHealth = 55;
					if (chosenDifficulty == 2) enemyHealth = 110;
					if (chosenDifficulty == 3) enemyHealth = 130;
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initBirdman[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initBirdman[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					break;
				case 7:
					if (chosenDifficulty == 1) enemyHealth = 60;
					if (chosenDifficulty == 2) enemyHealth = 120;
					if (chosenDifficulty == 3) enemyHealth = 140;
					enemies[index].power = enemyHealth;
					enemies[index].setPosition((8192 + (initSuisui[index][0] << 8)) << 14, boundaryTable[0], (6144 + (initSuisui[index][1] << 8)) << 14);
					enemies[index].setOrientation(256, slowSpeed, 0);
					break;
			}
		}
	}

	final static void setupBullets() {
 		// Unlike the other setups, each row picks its own boundaryTable entry, so crates differ in
 		// that coordinate as well.
 		final byte[][] 	level0Crates = {
		{1, 0, 31},		// {x, boundaryTable index, y}
		{2, 0, 22},
		{8, 1, 27},
		{14, 2, 24},
		{16, 2, 30},
		{24, 2, 28},
		{30, 1, 22},
		{31, 1, 31},
		{1, 0, 31},
		{2, 1, 5},
		{5, 2, 23},
		{13, 2, 12}
	};

		int index;
		final byte[][] 	level3Crates = {
		{6, 0, 26},		// {x, boundaryTable index, y}
		{4, 0, 16},
		{6, 0, 6},
		{0, 0, 16},
		{2, 0, 26},
		{2, 0, 6}
	};
	for (index = 0; index < bulletCount; ++index) {
		bulletList[index] = new Actor();
		// As with the enemies, init receives bulletHealth before this level's value is set. No
		// power is assigned afterwards, so the new value only reaches later calls such as
		// resetLayout.
		bulletList[index].init(1, index, bulletHealth, 0, 6);
		// Only levels 0 and 3 get a position here. The orientation below still runs for every
		// level.
		switch (level) {
		case 0:
			if (chosenDifficulty == 1) bulletHealth = 35;
			if (chosenDifficulty == 2) bulletHealth = 70;
			if (chosenDifficulty == 3) bulletHealth = 90;
			bulletList[index].setPosition((8192 + (level0Crates[index][0] << 8)) << 14, boundaryTable[level0Crates[index][1]], (6144 + (level0Crates[index][2] << 8)) << 14);
			break;
		case 3:
			if (chosenDifficulty == 1) bulletHealth = 45;
			if (chosenDifficulty == 2) bulletHealth = 90;
			if (chosenDifficulty == 3) bulletHealth = 110;
			bulletList[index].setPosition((8192 + (level3Crates[index][0] << 8)) << 14, boundaryTable[level3Crates[index][1]],(6144 + (level3Crates[index][2] << 8)) << 14);
			break;
		}
		bulletList[index].setOrientation(256, 0, 0);
	}
	}

	final static void setupBalls2(){
		final byte[][] 	initNingyos1 = {
			{25, 20},
			{26, 9},
			{30, 28},
			{31, 6}
		};
		final byte[][] 	initNingyos2 = {
			{6, 18},
			{12, 12},
			{16, 25},
			{8, 28},
			{12, 29},
			{4, 28},
			{8, 32},
			{16, 23},
			{20, 22},
			{12, 24},
			{16, 28},
			{24, 19},
			{28, 20},
			{20, 19},
			{24, 24}
		};
		final byte[][] 	initNingyos3 = {
			{4, 29},
			{7, 24},
			{12, 30},
			{20, 20},
			{1, 24},
			{3, 18},
			{3, 11},
			{5, 14},
			{7, 21},
			{9, 29},
			{10, 16},
			{9, 10}
		};
		final byte[][] 	initNingyos4 = {
			{8, 26},
			{4, 24},
			{6, 16},
			{2, 14},
			{4, 8},
			{4, 4},
			{4, 28},
			{2, 18},
			{8, 6}
		};
		final byte[][] 	initNingyos5 = {
			{0, 32},
			{28, 32},
			{0, 28},
			{32, 32},
			{4, 32},
			{32, 28},
			{0, 0},
			{28, 0},
			{0, 4},
			{32, 4},
			{4, 0},
			{32, 0}
		};
		final byte[][] 	initNingyos6 = {
			{2, 18},
			{26, 18},
			{2, 14},
			{6, 18},
			{30, 18},
			{6, 14},
			{30, 14},
			{26, 14}
		};
		int index;
		int count;

		count = ball2Count;
		for (index = 0; index < count; ++index) {
			balls2[index] = new Actor();
			// init receives ball2Health before this level's value is assigned below.
			balls2[index].init(1, index, ball2Health, depthE, 4);
			// Level 1 reads initNingyos1, level 2 reads initNingyos2 and level 6 reads
			// initNingyos5. Other levels place no ball.
			switch (level) {
				case 1:
					if (chosenDifficulty == 1) ball2Health = 20;
					if (chosenDifficulty == 2) ball2Health = 24;
					if (chosenDifficulty == 3) ball2Health = 32;
					balls2[index].setPosition((8192 + (initNingyos1[index][0] << 8)) << 14, boundaryTable[5], (6144 + (initNingyos1[index][1] << 8)) << 14);
					break;
				case 2:
					if (chosenDifficulty == 1) ball2Health = 20;
					if (chosenDifficulty == 2) ball2Health = 24;
					if (chosenDifficulty == 3) ball2Health = 32;
					balls2[index].setPosition((8192 + (initNingyos2[index][0] << 8)) << 14, boundaryTable[5], (6144 + (initNingyos2[index][1] << 8)) << 14);
					break;
				case 6:
					if (chosenDifficulty == 1) ball2Health = 24;
					if (chosenDifficulty == 2) ball2Health = 28;
					if (chosenDifficulty == 3) ball2Health = 38;
					balls2[index].setPosition((8192 + (initNingyos5[index][0] << 8)) << 14, boundaryTable[5], (6144 + (initNingyos5[index][1] << 8)) << 14);
					break;
			}
			balls2[index].setOrientation(256, 0, 0);
			// Every ball starts with behavior 0 here. resetLayout later sets behavior 2 for the
			// level 2 and level 6 balls it handles.
			balls2[index].behavior = 0;
		}
	}

	final static void setupOutfielders(){
		final byte[][] 	initTrianglefishes = {
 			{4, 29},
			{7, 24},
			{12, 30},
			{20, 20},
			{1, 24},
			{3, 18},
			{3, 11},
			{5, 14},
			{7, 21},
			{9, 29},
			{10, 16},
			{9, 10}
		};
		final byte[][] 	initSquarefishes = {
			{8, 26},
			{4, 24},
			{6, 16},
			{2, 14},
			{4, 8},
			{4, 4},
			{4, 28},
			{2, 18},
			{8, 6}
		};
		final byte[][] 	initStarfishes = {
			{2, 18},
			{26, 18},
			{2, 14},
			{26, 14},
			{6, 18},
			{30, 18},
			{6, 14},
			{30, 14}
		};
		int index;
		int count;

		count = outfielderCount;
		for (index = 0; index < count; ++index) {
			outfielders[index] = new Actor();
			// Orientation is applied before the switch, with 36 as its third argument. The health
			// chosen below is never copied to power here, so it only reaches later init calls.
			outfielders[index].init(1, index, outfielderHealth, coinRows, 5);
			outfielders[index].setOrientation(256, 0, 36);
			// Levels 0, 3 and 7 take positions from initTrianglefishes, initSquarefishes and
			// initStarfishes respectively.
			switch (level) {
				case 0:
					if (chosenDifficulty == 1) outfielderHealth = 20;
					if (chosenDifficulty == 2) outfielderHealth = 34;
					if (chosenDifficulty == 3) outfielderHealth = 42;
					outfielders[index].setPosition(
					(8192 + (initTrianglefishes[index][0] << 8)) << 14,
					boundaryTable[5],
					(6144 + (initTrianglefishes[index][1] << 8)) << 14
					);
					break;
				case 3:
					if (chosenDifficulty == 1) outfielderHealth = 24;
					if (chosenDifficulty == 2) outfielderHealth = 38;
					if (chosenDifficulty == 3) outfielderHealth = 46;
					outfielders[index].setPosition(
					(8192 + (initSquarefishes[index][0] << 8)) << 14,
					boundaryTable[5],
					(6144 + (initSquarefishes[index][1] << 8)) << 14
					);
					break;
				case 7:
					if (chosenDifficulty == 1) outfielderHealth = 28;
					if (chosenDifficulty == 2) outfielderHealth = 42;
					if (chosenDifficulty == 3) outfielderHealth = 50;
					outfielders[index].setPosition(
					(8192 + (initStarfishes[index][0] << 8)) << 14,
					boundaryTable[5],
					(6144 + (initStarfishes[index][1] << 8)) << 14
					);
					break;
			}
		}
	}

	final static void setupEnemies2(){

 		final byte[][] 	initMigoros1 = {
		{8, 3},
		{16, 6},
		{24, 8}
		};

		final byte[][] 	initMigoros3 = {
		{4, 26},
		{2, 16},
		{4, 6}
		};

		final byte[][] 	initMigoros4 = {
		{16, 16}
		};

		final byte[][] 	initMigoros5= {
		{4, 16},
		{18, 16}
		};

		for (int i = 0; i < enemy2Count; ++i) {
			enemies2[i] = new Actor();
			// init takes enemy2Health before the switch updates it; the level value then reaches the
			// actor through power.
			enemies2[i].init(1, i, enemy2Health, 0, 1);
			switch (level) {
				case 2:
					// Levels 2 and 6 share one health set (300, 500, 600), and levels 3 and 7
					// share another (50, 100, 150).
					enemies2[i].setPosition((8192 + (initMigoros1[i][0] << 8)) << 14, boundaryTable[5], (6144 + (initMigoros1[i][1] << 8)) << 14);
					if (chosenDifficulty == 1) enemy2Health = 300;
					if (chosenDifficulty == 2) enemy2Health = 500;
					if (chosenDifficulty == 3) enemy2Health = 600;
					enemies2[i].power = enemy2Health;
					break;
				case 3:
					enemies2[i].setPosition((8192 + (initMigoros3[i][0] << 8)) << 14, boundaryTable[5], (6144 + (initMigoros3[i][1] << 8)) << 14);
					if (chosenDifficulty == 1) enemy2Health = 50;
					if (chosenDifficulty == 2) enemy2Health = 100;
					if (chosenDifficulty == 3) enemy2Health = 150;
					enemies2[i].power = enemy2Health;
					break;
				case 6:
					enemies2[i].setPosition((8192 + (initMigoros4[i][0] << 8)) << 14, boundaryTable[5], (6144 + (initMigoros4[i][1] << 8)) << 14);
					if (chosenDifficulty == 1) enemy2Health = 300;
					if (chosenDifficulty == 2) enemy2Health = 500;
					if (chosenDifficulty == 3) enemy2Health = 600;
					enemies2[i].power = enemy2Health;
					break;
				case 7:
					enemies2[i].setPosition((8192 + (initMigoros5[i][0] << 8)) << 14, boundaryTable[5], (6144 + (initMigoros5[i][1] << 8)) << 14);
					if (chosenDifficulty == 1) enemy2Health = 50;
					if (chosenDifficulty == 2) enemy2Health = 100;
					if (chosenDifficulty == 3) enemy2Health = 150;
					enemies2[i].power = enemy2Health;
					break;
				}
		}
	}

	final static void setupBalls(){

 		final byte[][] 	directlights = {
		{12, 32},
		{20, 32}
		};

		int index;
		int count;

		count = ballCount;
		for (index = 0; index < count; ++index) {
			balls[index] = new Actor();
			// Health is the literal 20 here, with no link to difficulty.
			balls[index].init(1, index, 20, 5, 2);
			balls[index].setOrientation(0, 0, 0);
			// Levels 1, 4, 5 and 7 place balls the same way from directlights. Row {12, 32} gives
			// x = (8192 + 3072) << 14 = 184549376 and z = (6144 + 8192) << 14 = 234881024.
			switch (level) {
				case 1:
					balls[index].setPosition((8192 + (directlights[index][0] << 8)) << 14, boundaryTable[0], (6144 + (directlights[index][1] << 8)) << 14);
					break;
				case 4:
				case 5:
				case 7:
					balls[index].setPosition((8192 + (directlights[index][0] << 8)) << 14, boundaryTable[0], (6144 + (directlights[index][1] << 8)) << 14);
					break;
			}
		}
	}


// ********************************************
// 		RESET
// ********************************************


	final static void resetLayout() {
		// inactiveEnemies .. inactiveBalls hold the summed layout counts of the first two rows, not
		// the pool sizes.
		int inactiveBullets;
		int inactiveEnemies;
		int inactiveOutfielders;
		int inactiveBalls2;
		int inactiveEnemies2;
		int inactiveBalls;
		int i;
		// Every element reached below is re-inited rather than created, so each pool must already
		// hold Actor objects from the setup methods.
		layoutRound = 2;

		inactiveEnemies = 0;
		inactiveBullets = 0;
		inactiveBalls2 = 0;
		inactiveOutfielders = 0;
		inactiveEnemies2 = 0;
		inactiveBalls = 0;

		// sum the per-level counts of inactive objects of each kind
		for(i = 0;i< 2;i++){
			// For level 2, rows 0 and 1 sum to enemies 6, balls2 3 and 0 for every other kind.
			inactiveEnemies += levelLayouts[level][i][0];
			inactiveBullets += levelLayouts[level][i][1];
			inactiveBalls2 += levelLayouts[level][i][2];
			inactiveOutfielders += levelLayouts[level][i][3];
			inactiveEnemies2 += levelLayouts[level][i][4];
			inactiveBalls += levelLayouts[level][i][5];
		}

		// GameWorld.enemyCount is the pool size. inactiveEnemies is the local sum from above.
		for (i = 0; i < GameWorld.enemyCount; ++i) {
			// With level 2's sum of 6, enemies 0 to 5 get init's first argument 0, and enemies 6
			// and 7 get 1.
			if(i < inactiveEnemies){
				enemies[i].init(0, i, enemyHealth, depthB, 3);
			} else {
				enemies[i].init(1, i, enemyHealth, depthB, 3);
				// On level 1 the remaining enemies alternate variant 0 and 1 by index parity.
				if (level == 1) {
					enemies[i].behavior = 1;
					enemies[i].variant = i % 2;
				}
				// On level 7 only the first enemy after the counted ones becomes the rank-20
				// actor. With level 7's sum of 4 that is enemies[4].
				if (level == 7 && i == inactiveEnemies) {
					enemies[i].rank = 20;
					enemies[i].power = maxHeight;
				}

				// x gets 10 to 20 and y gets 40 to 50, each multiplied by Draw.unit, both drawn
				// from randomOffset.
				enemies[i].x = randomOffset(10, 20) * Draw.unit;
				enemies[i].y = randomOffset(40, 50) * Draw.unit;
				enemies[i].phase = 0;
			}
		}

		for (i = 0; i < bulletCount; ++i) {
			if(i < inactiveBullets){
				bulletList[i].init(0, i, bulletHealth, 0, 6);
			} else {
				bulletList[i].init(1, i, bulletHealth, 0, 6);
			}
		}

		for (i = 0; i < GameWorld.ball2Count; ++i) {
			if (i < inactiveBalls2) {
				balls2[i].init(0, i, ball2Health, depthE, 4);
			} else {
				balls2[i].init(1, i, ball2Health, depthE, 4);
			}
		}

		for (i = 0; i < outfielderCount; ++i) {
			if (i < inactiveOutfielders) {
				outfielders[i].init(0, i, outfielderHealth, coinRows, 5);
			} else {
				outfielders[i].init(1, i, outfielderHealth, coinRows, 5);
			}
		}

		for (i = 0; i < enemy2Count; ++i) {
			if (i < inactiveEnemies2) {
				enemies2[i].init(0, i, enemy2Health, 0, 1);
			} else {
				enemies2[i].init(1, i, enemy2Health, 0, 1);
			}
		}

		for (i = 0; i < ballCount; ++i) {
			if (i < inactiveBalls) {
				balls[i].init(0, i, 20, depthB, 2);
			} else {
				balls[i].init(1, i, 20, depthB, 2);
			}
		}

		// Indexes up to 14 are used, so on level 2 balls2 must hold at least 15 actors. Slots 3 to
		// 14 get variants 0, 1 and 2 in groups of four, and each gets behavior 2.
		if (level == 2) {
			balls2[3].variant = 0;
			balls2[4].variant = 0;
			balls2[5].variant = 0;
			balls2[6].variant = 0;
			balls2[7].variant = 1;
			balls2[8].variant = 1;
			balls2[9].variant = 1;
			balls2[10].variant = 1;
			balls2[11].variant = 2;
			balls2[12].variant = 2;
			balls2[13].variant = 2;
			balls2[14].variant = 2;
			balls2[3].behavior = 2;
			balls2[4].behavior = 2;
			balls2[5].behavior = 2;
			balls2[6].behavior = 2;
			balls2[7].behavior = 2;
			balls2[8].behavior = 2;
			balls2[9].behavior = 2;
			balls2[10].behavior = 2;
			balls2[11].behavior = 2;
			balls2[12].behavior = 2;
			balls2[13].behavior = 2;
			balls2[14].behavior = 2;
		}

		// Bounded by balls2.length, not ball2Count, so every element of the array must be an
		// Actor.
		if (level == 6) {
			for (i = 0; i < balls2.length; ++i) {
				balls2[i].variant = 0;
				balls2[i].behavior = 2;
			}
		}

		// Level 2 reads row 5, {31, 17}, giving x = (8192 + 7936) << 14 = 264241152 and z = (6144
		// + 4352) << 14 = 171966464.
		player.setPosition((8192 + (layoutTable[(level << 1) + 1][0] << 8)) << 14, //x
	 		 boundaryTable[0] //y
	 		, (6144 + (layoutTable[(level << 1) + 1][1] << 8)) << 14);//z

		player.setOrientation(0, fastSpeed, 0);
		// These replace the starting values of 8 and 20 on each reset.
		waitMin = 4;
		waitMax = 8;
	}


	/**
	 * Returns max when min >= max. Otherwise the remainder of nextInt lies strictly between -(max - min + 1)
	 * and max - min + 1, so once made non-negative the result falls in min to max. For example, (10, 20)
	 * yields 10 to 20.
	 */
	final static int randomOffset(int min, int max) {
		if (min >= max) {
			return max;
		} else {
			return min + Draw.abs(random.nextInt() % (max - min + 1));
		}
	}

	// stores a pickup in the first free slot; [3] is its remaining time, 0 marks a free slot
	final static void addPickup(int x, int y, int type) {
		int index;

		index = 0;
		// When all blockCount rows are in use, the call returns without storing anything.
		while (index < blockCount) {
			if (blocks[index][3] == 0) {
				blocks[index][0] = x;
				blocks[index][1] = y;
				blocks[index][2] = type;
				blocks[index][3] = fontHeight;
				return;
			}
			index++;
		}
	}

// [n][0], [n][1], [n][2]: position
// [n][3]: remaining frames, 0 marks a free slot
// [n][4]: type
// [n][5]: mode
	final static void addItem(int x, int y, int z, int type, int mode) {
		int index;
		int jitter;

		jitter = 0;
		index = 0;
		// When all cellSize rows are in use, the item is dropped without notice.
		while (index < cellSize) {
			if (accelTable[index][3] == 0) {
				accelTable[index][4] = type;
				accelTable[index][5] = mode;
				accelTable[index][0] = x;
				accelTable[index][1] = y;
				accelTable[index][2] = z;
				// Types 40 to 44 get 7 frames and 30 to 34 get 8. Types 35 and 36 get 3 with
				// jitter, and 37 gets 4. Any other type leaves [3] at 0, so the row is written but
				// still counts as free.
				if (type == 40 || type == 41 || type == 42 || type == 44 || type == 43) {
					accelTable[index][3] = 7;
				} else if (type == 31 || type == 30 || type == 32 || type == 33 || type == 34) {
					accelTable[index][3] = 8;
				} else if (type == 35 || type == 36) {
					accelTable[index][3] = 3;
					// Subtraction binds before the shift, so this is (r - 3) << 14 with r from 0
					// to 6. That gives an offset of -49152 to 49152, added to x here and to y
					// below.
					jitter = randomOffset(0, 6) - 3 << 14;
					accelTable[index][0] += jitter;
					jitter = randomOffset(0, 6) - 3 << 14;
					accelTable[index][1] += jitter;
				} else if (type == 37) {
					accelTable[index][3] = 4;
					accelTable[index][0] = x;
					accelTable[index][1] = y;
				}
				return;
			}
			index++;
		}
	}
}
