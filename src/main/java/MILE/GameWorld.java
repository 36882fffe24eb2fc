/*
 * Holds the game's shared state as static fields and drives the front end once per frame. update()
 * dispatches on appState to the splash, menu, in-game or results handler, and updateMenus() then
 * dispatches on screen to the per-screen methods before moving the menu cursor. configure()
 * applies alternative level times, layout values and wave-table entries, makes the language screen
 * the first menu screen, and then calls initialise(). The online-score screen is a small state
 * machine: it submits the score through HttpRequest, polls that class's static state each frame,
 * parses the reply into the high-score arrays, and can lead on to a marketing text screen.
 */
package MILE;

import java.util.Random;

final class GameWorld {
	static String		infoText;
	static HttpRequest	scoreRequest;
	static boolean		marketingAvailable;
	static String		marketingText		= "";
	static boolean		paused;
	static byte			appState			= -1;
	static byte			previousAppState	= -1;
	static byte			subState			= 0;
	static int			frameCounter		= 0;
	/**
	 * Both arrays hold 137 slots, and the online-score code writes the marketing text into texts
	 * at textIndex(136).
	 */
	static int[]		textOffsets			= new int[137];
	static StringBuffer[] texts				= new StringBuffer[137];
	static int			textCount			= 0;
	static byte[]		textData;
	static int			dataOffset			= 0;
	static byte			loadStep			= 0;
	static int			onlineState;
	static GameImage	logoImage;
	static GameImage	splashImage;
	static GameImage	flagsImage;
	static GameImage	backgroundImage;
	static GameImage	titleImage;
	static GameImage	menuImage;
	static GameImage	arrowImage;
	static GameImage	cursorImage;
	static GameImage	iconsImage;
	static GameImage	buttonsImage;
	static GameImage	panelImage;
	static GameImage	planeImage;
	static GameImage	enemyImage;
	static GameImage	bulletImage;
	static GameImage	explosionImage;
	static GameImage	cloudImage;
	static GameImage	groundImage;
	static GameImage	hudImage;
	static GameImage	digitsImage;
	static GameImage	livesImage;
	static GameImage	bombImage;
	static GameImage	bonusImage;
	static GameImage	smokeImage;
	static GameImage	skyImage;
	static GameImage	treeImage;
	static GameImage	houseImage;
	static GameImage	tankImage;
	static GameImage	boatImage;
	static GameImage	bossImage;
	static GameImage	shadowImage;
	static GameImage	flashImage;
	static GameImage	medalImage;
	static GameImage	starImage;
	static GameImage	gaugeImage;
	static GameImage	mapImage;
	static GameImage	pilotImage;
	static BitmapFont	font;
	static BitmapFont	menuFont;
	static BitmapFont	smallFont;
	static Sound		music				= null;
	static Sound[]		sounds				= new Sound[5];
	static boolean		soundOn				= false;
	static int			cursor				= 0;
	static byte			menuItemCount		= 0;
	static byte			lastScreen;
	static byte			screen				= 13;
	static int			maxCursor			= 0;
	static int			scrollOffset		= 0;
	static String		playerName			= "PLAYER";
	static String		onlineName			= "PLAYER";
	static final String[] defaultNames		= {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
	static int[]		defaultScores		= {60000, 50000, 40000, 30000, 10000};
	/**
	 * Starts as the same array object as defaultNames, just as highScores starts as defaultScores,
	 * so the System.arraycopy after a successful online fetch overwrites the defaults as well.
	 */
	static String[]		highScoreNames		= MILE.GameWorld.defaultNames;
	static int[]		highScores			= MILE.GameWorld.defaultScores;
	static int			stage				= 0;
	static StringBuffer	nameBuffer			= new StringBuffer(12);
	static long			lastKeyTime			= -1L;
	static int			lastKey				= -1;
	static int			keyRepeat			= 0;
	static boolean		editing				= false;
	static int			charIndex			= 0;
	static int			charPosition		= 0;
	static boolean		gameOver;
	static final int	startOffset			= 80 + Engine.random(16);
	static byte			difficulty			= 0;
	static int			lives				= 2;
	static int			ammo				= 8;
	static int			maxAmmo				= 8;
	static int			fuel				= 9;
	static int			maxFuel				= 9;
	static int			armour				= 9;
	static int			bonus				= 0;
	static Sprite		player;
	static Sprite[]		enemies;
	static Sprite[]		bullets;
	static Sprite[]		bombs;
	static Sprite[]		explosions;
	static Sprite[]		pickups;
	static Sprite[]		clouds;
	static int[][]		spawnTable;
	static int			scrollY				= -32;
	static int			scrollX				= 0;
	static int			scrollSpeed			= 0;
	/**
	 * Computed once at class initialisation from scrollY's initial value, -32 + 64 = 32, so later
	 * changes to scrollY do not move it.
	 */
	static int			scrollLimit			= MILE.GameWorld.scrollY + 64;
	static byte			frameIndex			= 0;
	// Unit direction vectors scaled by 100, one (x, y) pair per 10 degrees.
	static final byte[]	directionVectors	= {0, 100, 17, 98, 34, 93, 50, 86, 64, 76, 76, 64, 86, 50, 93, 34, 98, 17, 100, 0, 98, -17,
			93, -34, 86, -50, 76, -64, 64, -76, 50, -86, 34, -93, 17, -98, 0, -100, -17, -98, -34, -93, -50, -86, -64,
			-76, -76, -64, -86, -50, -93, -34, -98, -17, -100, 0, -98, 17, -93, 34, -86, 50, -76, 64, -64, 76, -50, 86,
			-34, 93, -17, 98, 0, 100};
	static int			tileSize			= 16;
	static int			segmentLength		= 64;
	static int			worldWidth			= 256;
	static int[][]		map;
	static int[][]		collisionMap;
	static int[][]		objectMap;
	static int[]		counters			= {0, 0, 0};
	static Random		random				= new Random();
	static int			timer				= 0;
	static boolean		timerRunning		= false;
	static int			timerValue			= 0;
	static byte			timerState			= 0;
	static int[]		levelTimes			= {600, 600, 600, 360, 360, 600, 600, 600};
	static long			startTime			= 0L;
	static long			pauseTime			= 0L;
	static long			elapsedTime			= 0L;
	static boolean		timing				= false;
	static long			lastFrameTime		= 0L;
	static long			frameTime			= 0L;
	static long			lastUpdateTime		= 0L;
	static long			lastDrawTime		= 0L;
	static byte			fps					= 0;
	static long			bestTime			= 0L;
	static long			totalTime			= 0L;
	static int			bonusScore			= 0;
	static int			kills				= 0;
	static int			shots				= 0;
	static int			hits				= 0;
	static int			combo				= 0;
	static int			maxCombo			= 0;
	static int			distance			= 0;
	static int			wave				= 0;
	static int			lastScore			= 0;
	static int			score				= 0;
	static int			layoutLeft			= 17;
	static int			layoutTop			= 26;
	static int			layoutRight			= 86;
	static int			boxWidth			= 86;
	static int			boxHeight			= 44;
	static int			lineHeight			= 55;
	static boolean		firstRun			= true;
	static int			spawnDelay			= 15;
	static int			maxEnemies			= 8;
	static int			enemySpeed			= 2;
	static int			bulletSpeed			= 8;
	static int			maxDistance			= 256;
	static int			spawnTimer			= 0;
	static byte[]		keyDirections		= {5, 6, 7, 4, 0, 0, 3, 2, 1};
	static int[]		directionAngles		= {384, 320, 256, 192, 128, 64, 0, 448};
	static int			targetX				= 0;
	static int			targetY				= 0;
	static int			aimX				= 0;
	static int			aimY				= 0;
	/**
	 * One entry per level, in step with the eight levelTimes, and only the first starts at 1.
	 */
	static int[]		unlockedLevels		= {1, 0, 0, 0, 0, 0, 0, 0};
	static int			selectedLevel		= 0;
	static int			horizonY			= 135;
	static int			zoom				= 256;
	static int			angle				= 0;
	static boolean		turning				= false;
	static int			minSpeed			= 8;
	static int			cruiseSpeed			= 20;
	static int			maxSpeed			= 30;
	static int			speed				= 0;
	static int			altitude			= 0;
	static int			heading				= 0;
	static boolean		firing				= false;
	static boolean		bombing				= false;
	static boolean		boosting			= false;
	static int			weapon				= 0;
	static int			weaponLevel			= 1;
	static int			viewWidth			= 240;
	static int			viewHeight			= 80;
	static byte			radarX				= 70;
	static byte			radarY				= 34;
	static byte			radarSize			= 30;
	static int			missionTime			= 60;
	static int			targetCount			= 5;
	static int			bombCount			= 3;
	static int			rocketCount			= 3;
	static int			shieldCount			= 3;
	static int			selectedTarget		= -1;
	static int			targetDistance		= 0;
	static int			targetAngle			= 0;
	static int			targetIndex			= 0;
	static final int[]	greyPalette			= {-16777216, -2171170, -4802890, -7697782, -10461088, -12829636, -1};
	static int			fadeLevel			= 0;
	static int			fadeSteps			= 24;
	static int			groundColor			= -11179695;
	static int			groundShadeColor	= -13218248;
	static int			fieldColor			= -12956625;
	static int			fieldShadeColor		= -11707586;
	static int			grassColor			= -12430022;
	static int			grassShadeColor		= -12030897;
	static int			centerX				= 120;
	/**
	 * Evaluated once at class initialisation as 160 - (135 - 135) = 160, so a later change to
	 * horizonY does not update it.
	 */
	static int			centerY				= 160 - (MILE.GameWorld.horizonY - 135);
	/**
	 * Eight rows of six bytes, one row per level, and configure() sets the first byte of row 3.
	 */
	static byte[][]		levelFeatures		= {{0, 1, 0, 1, 0, 0}, {1, 0, 1, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {0, 1, 0, 1, 1, 0},
			{1, 0, 0, 0, 0, 1}, {1, 0, 0, 0, 0, 1}, {1, 0, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 1}};
	static int[]		levelColors			= {6586368, 6094848, 5603328, 6258688, 6914048, 8388608};
	static int			worldSize			= 768;
	/**
	 * Sixteen (x, y) pairs, indexed in step with the sixteen rows of spriteSizes.
	 */
	static byte[][]		spriteHotspots		= {{16, 2}, {31, 16}, {2, 16}, {16, 1}, {30, 26}, {31, 17}, {30, 10}, {30, 10}, {16, 2},
			{16, 2}, {16, 2}, {16, 2}, {16, 30}, {16, 30}, {16, 2}, {17, 2}};
	static byte[][]		spriteSizes			= {{16, 24}, {8, 16}, {24, 16}, {16, 24}, {8, 16}, {8, 8}, {8, 16}, {8, 16}, {16, 24},
			{16, 24}, {16, 24}, {16, 24}, {16, 8}, {16, 8}, {16, 24}, {16, 24}};
	/**
	 * Indexed [level][wave][slot] as 8 by 4 by 6 bytes, and configure() rewrites several entries.
	 */
	static byte[][][]	waveTable			= {{{0, 4, 0, 0, 0, 0}, {0, 0, 0, 2, 0, 0}, {0, 0, 0, 4, 0, 0}, {0, 2, 0, 0, 0, 0}},
			{{6, 0, 0, 0, 0, 0}, {0, 0, 2, 0, 0, 0}, {6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}},
			{{6, 0, 3, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 9, 0, 0, 0}, {0, 0, 0, 0, 3, 0}},
			{{0, 3, 0, 6, 0, 0}, {0, 0, 0, 0, 3, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
			{{6, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
			{{8, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}},
			{{0, 0, 0, 0, 0, 0}, {5, 0, 0, 0, 0, 0}, {4, 0, 12, 0, 1, 0}, {0, 0, 0, 0, 0, 0}},
			{{4, 0, 0, 4, 0, 0}, {0, 0, 0, 0, 2, 0}, {4, 0, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0}}};
	static int			waveIndex			= 0;
	static int			waveTimer			= 0;
	static int			enemiesLeft			= 0;
	static byte			waveState			= 0;
	static int			bossHealth			= 0;
	static int			bossTimer			= 0;
	static final byte[]	planeFrames			= {0, 1, 2, 3, 4, 5, 6, 7};
	static final byte[]	enemyFrames			= {8, 9, 10, 11, 12, 13, 14, 15};
	static final byte[]	explosionFrames		= {16, 17, 18, 19, 20, 21, 22, 23};
	static byte			textPage			= 0;
	static byte			textScroll			= 0;
	static int			textLines			= 0;
	static int			textTop				= 0;
	static StringBuffer[] lines				= new StringBuffer[64];
	static int			pageCount			= 1;
	static int			languageIndex		= 0;
	static int			languageScroll		= 0;
	static int			requestTimer;
	static boolean		blink;
	static String[]		onlineEntries		= new String[5];
	static String		response			= "";
	static String		onlinePosition		= "";
	static int			touchX				= 0;
	static int			touchY				= 0;

	// Alternative tuning: shorter level times, other layout values and wave tables.
	static final void configure() {
		// Screen 19 dispatches to languageScreen in updateMenus, so the menus open on language
		// selection.
		screen = 19;
		levelTimes[0] = 480;
		levelTimes[1] = 300;
		levelTimes[2] = 300;
		levelTimes[3] = 300;
		levelTimes[4] = 480;
		levelTimes[5] = 300;
		levelTimes[6] = 300;
		levelTimes[7] = 300;
		boxWidth = 55;
		boxHeight = 59;
		levelFeatures[3][0] = 1;
		waveTable[0][0][1] = 6;
		waveTable[0][1][3] = 3;
		waveTable[0][2][3] = 6;
		waveTable[0][3][1] = 3;
		waveTable[1][1][2] = 4;
		waveTable[2][2][2] = 12;
		waveTable[3][0][0] = 8;
		waveTable[3][0][1] = 0;
		waveTable[3][0][3] = 0;
		waveTable[3][1][4] = 0;
		waveTable[3][2][1] = 6;
		waveTable[3][2][3] = 9;
		waveTable[3][3][4] = 3;
		waveTable[7][0][0] = 8;
		waveTable[7][0][3] = 0;
		Setup.apply();
		Engine.lineHeight = 14;
		Engine.setStoreName("flyboyz");
		// A stage of 0 is raised to 1 before initialise() runs, and any other stage is kept.
		if (stage == 0) {
			stage = 1;
		}
		// initialise() runs last, after Setup.apply() and the Engine settings above.
		initialise();
	}

	/**
	 * The state checks are plain ifs rather than else-if, so when updateSplash switches appState
	 * to 1, updateMenus runs in the same call and draws the first menu frame without a gap.
	 * frameCounter counts every call whatever the state.
	 */
	static final void update() {
		if (appState == 0) {
			updateSplash();
		}
		if (appState == 1) {
			updateMenus();
		}
		if (appState == 2) {
			updateGame();
		}
		if (appState == 3) {
			updateResults();
		}
		frameCounter++;
	}

	/**
	 * Moves languageIndex by one for each frame in which the 0x2001 or 0x80002 bits are set,
	 * clamped to 0..4 to match the five flags, codes and labels.
	 */
	static final void handleLanguageInput() {
		if ((Engine.keys & 0x2001) != 0) {
			languageIndex--;
		}
		if ((Engine.keys & 0x80002) != 0) {
			languageIndex++;
		}
		if (languageIndex < 0) {
			languageIndex = 0;
		}
		if (languageIndex > 4) {
			languageIndex = 4;
		}
		// Confirm clears its own bits so the next screen does not act on the same press. It resets
		// frameCounter, stores the code matching the index, returns to screen 13 with the cursor
		// at the top, frees the flag strip and reloads the texts.
		if ((Engine.keys & 0x10010) != 0 || (Engine.keys & 0x20) != 0) {
			Engine.keys &= ~0x10010;
			Engine.keys &= ~0x20;
			frameCounter = 0;
			if (languageIndex == 0) {
				Language.code = "EN";
			}
			if (languageIndex == 1) {
				Language.code = "FR";
			}
			if (languageIndex == 2) {
				Language.code = "IT";
			}
			if (languageIndex == 3) {
				Language.code = "GE";
			}
			if (languageIndex == 4) {
				Language.code = "SP";
			}
			screen = 13;
			cursor = 0;
			flagsImage = Engine.freeImage(flagsImage);
			loadTexts();
		}
	}

	/**
	 * Driven by frameCounter. Frames 0 to 13 show the logo on black, because the logo block runs
	 * after the splash block and overdraws it; frames 14 to 41 show the splash on its own fill;
	 * frame 42 draws nothing; from 43 on, both images are freed and appState becomes 1. The form
	 * 240 - w >> 1 centres the image because subtraction binds tighter than shift, so a
	 * 100-pixel-wide image lands at x 70.
	 */
	static final void updateSplash() {
		if (frameCounter < 42) {
			Engine.fillRect(0, 0, 240, 320, -532574);
			Engine.drawImage(splashImage, 240 - splashImage.width >> 1, 320 - splashImage.height >> 1);
		}
		if (frameCounter < 14) {
			Engine.fillRect(0, 0, 240, 320, -16777216);
			Engine.drawRegion(logoImage, 240 - logoImage.width >> 1, 320 - logoImage.height >> 1, logoImage.width, logoImage.height, 0, 0, 0);
		}
		if (frameCounter > 42) {
			logoImage = Engine.freeImage(logoImage);
			splashImage = Engine.freeImage(splashImage);
			appState = 1;
		}
	}

	static final void languageScreen() {
		Engine.fillRect(0, 0, 240, 320, -16777216);
		// Flag i sits at y = 190 + 30i + languageScroll. With the target -((i+1)*30), the selected
		// flag ends at 190 + 30i - 30i - 30 = 160, the vertical middle of the 320-pixel screen.
		// languageScroll eases toward the target one pixel per frame.
		int targetScroll = -((languageIndex + 1) * 30);
		if (languageScroll < targetScroll) {
			languageScroll++;
		}
		if (languageScroll > targetScroll) {
			languageScroll--;
		}
		for (int flag = 0; flag < 5; flag++) {
			// A grey box of 33x22 sits one pixel outside each 31x20 flag frame, which is cut from
			// the strip at x = flag*31.
			Engine.fillRect(103, 160 + flag * 30 + 30 + languageScroll - 1, 33, 22, -8421505);
			Engine.drawRegion(flagsImage, 104, 160 + flag * 30 + 30 + languageScroll, 31, 20, flag * 31, 0, 0);
			if (flag == languageIndex) {
				// Four one-pixel lines form a 42x30 frame running from 5 pixels above the flag's
				// top to 24 below it.
				Engine.fillRect(99, 160 + languageScroll + flag * 30 + 30 - 5, 42, 1, -65536);
				Engine.fillRect(99, 160 + languageScroll + flag * 30 + 30 + 24, 42, 1, -65536);
				Engine.fillRect(99, 160 + languageScroll + flag * 30 + 30 - 5, 1, 30, -65536);
				Engine.fillRect(140, 160 + languageScroll + flag * 30 + 30 - 5, 1, 30, -65536);
			}
		}
		// Input is handled after the flags are drawn, so a confirm frees flagsImage only once this
		// frame's flags are on screen. The label below still indexes safely, because languageIndex
		// stays within 0..4.
		handleLanguageInput();
		// Ordered like the language codes assigned in handleLanguageInput.
		String[] selectLabels = {"SELECT", "CHOISIR", "SELEZ.", "AUSW\u00c4HLEN", "ELEGIR"};
		Engine.text.setLength(0);
		Engine.text.append(selectLabels[languageIndex]);
		// Draws a white strip at the bottom-left, text width + 2 wide and font height + 2 tall,
		// behind the label that is drawn 1 pixel in.
		Engine.fillRect(0, 320 - (font.height + 2), Engine.textWidth(font) + 2, font.height + 2, -1);
		Engine.drawText(font, 1, 320 - (font.height + 1));
	}

	static final void updateMenus() {
		Engine.graphics.setClip(0, 0, 240, 320);
		drawBackground();
		switch (screen) {
			case 0:
				screen0();
				break;
			case 1:
				screen1();
				break;
			case 2:
				screen2();
				break;
			case 3:
				screen3();
				break;
			case 4:
			case 5:
				screen4();
				break;
			case 6:
				screen6();
				break;
			case 7:
			case 9:
				screen7();
				break;
			case 8:
				screen8();
				break;
			case 10:
				screen10();
				break;
			case 11:
				screen11();
				break;
			case 12:
				screen12();
				break;
			case 13:
				screen13();
				break;
			case 14:
				screen14();
				break;
			case 15:
				screen15();
				break;
			case 16:
				screen16();
				break;
			case 17:
				screen17();
				break;
			case 18:
				screen18();
				break;
			case 19:
				languageScreen();
				break;
			case 20:
				screen20();
				break;
			case 21:
				onlineScoreScreen();
				break;
			case 22:
				marketingScreen();
				break;
			default:
				break;
		}
		// Screen 8 skips cursor handling entirely.
		if (screen == 8) {
			return;
		}
		// The listed screens move cursor against maxCursor and consume the key bits, while all
		// other screens move it against menuItemCount.
		if (screen != 4 && screen != 5 && screen != 22 && screen != 21 && screen != 7 && screen != 14 && screen != 15 && screen != 17
				&& screen != 9 && screen != 16) {
			// Unlike the branch below, these bits are not cleared here.
			if ((Engine.keys & 0x2001) != 0) {
				cursor--;
			}
			if ((Engine.keys & 0x80002) != 0) {
				cursor++;
			}
			if (cursor < 0) {
				cursor = 0;
			}
			// Only the exact overflow is corrected. With menuItemCount 4, a cursor of 4 drops back
			// to 3 and the method returns.
			if (cursor == menuItemCount) {
				cursor = menuItemCount - 1;
				return;
			}
		} else {
			// Each matched mask is cleared after one step, so one set of bits moves cursor once.
			// cursor stays within 0..maxCursor, with maxCursor itself allowed.
			if ((Engine.keys & 0x2001) != 0 || (Engine.keys & 0x8004) != 0) {
				Engine.keys &= ~0x2001;
				Engine.keys &= ~0x8004;
				cursor--;
				if (cursor < 0) {
					cursor = 0;
				}
			}
			if ((Engine.keys & 0x80002) != 0 || (Engine.keys & 0x20008) != 0) {
				Engine.keys &= ~0x80002;
				Engine.keys &= ~0x20008;
				cursor++;
				if (cursor >= maxCursor) {
					cursor = maxCursor;
				}
			}
		}
	}

	/**
	 * Shows text 136, which the online-score code fills with marketingText before switching here,
	 * and returns to screen 0 on confirm.
	 */
	static final void marketingScreen() {
		font = menuFont;
		BitmapFont.align = 1;
		drawBackground();
		menuItemCount = 0;
		font = menuFont;
		BitmapFont.align = 1;
		drawTextBlock(136, 120, 122, 1, 0);
		Engine.drawText(font, 120, 212);
		drawSoftKeys(12, -1);
		if ((Engine.keys & 0x10010) != 0 || (Engine.keys & 0x20) != 0) {
			cursor = 0;
			screen = 0;
			Engine.clearKeys();
		}
	}

	// States: 0 prompt, 1 waiting for the server, 2 failed, 3 results.
	static final void onlineScoreScreen() {
		font = menuFont;
		BitmapFont.align = 1;
		drawBackground();
		menuItemCount = 0;
		// State 3 lists the fetched entries numbered from 1 and spaced 21 pixels apart, skipping
		// null slots and any entry containing "-1". It then draws text 132 and the player's
		// position.
		if (onlineState == 3) {
			int y = 80;
			font = menuFont;
			BitmapFont.align = 0;
			textScroll = 0;
			for (int entry = 0; entry < onlineEntries.length; entry++) {
				if (onlineEntries[entry] != null && onlineEntries[entry].indexOf("-1") < 0) {
					Engine.text.setLength(0);
					Engine.text.append("" + (entry + 1) + " " + onlineEntries[entry]);
					Engine.drawText(font, 32, y);
					y += 21;
				}
			}
			y += 10;
			BitmapFont.align = 1;
			drawString(132, 0, 120, y);
			y += 21;
			Engine.text.setLength(0);
			Engine.text.append(onlinePosition);
			Engine.drawText(font, 120, y);
			drawSoftKeys(12, -1);
			// Confirm goes to the marketing screen when marketing text was received. Otherwise it
			// restarts the music if sound is on and returns to screen 0.
			if ((Engine.keys & 0x10010) != 0 || (Engine.keys & 0x20) != 0) {
				Engine.clearKeys();
				cursor = 0;
				if (marketingAvailable) {
					screen = 22;
				} else {
					if (soundOn) {
						Engine.playSound(music, -1);
					}
					screen = 0;
				}
				textScroll = 0;
			}
		}
		if (onlineState == 2) {
			textScroll = 0;
			font = menuFont;
			BitmapFont.align = 1;
			drawTextBlock(130, 120, 122, 0, 0);
			drawSoftKeys(12, -1);
			if ((Engine.keys & 0x10010) != 0 || (Engine.keys & 0x20) != 0) {
				Engine.keys &= ~0x40;
				Engine.clearKeys();
				cursor = 0;
				if (marketingAvailable) {
					// The marketing text is copied into text 136 again because marketingScreen
					// draws that text id.
					texts[textIndex(136)] = new StringBuffer(marketingText);
					screen = 22;
				} else {
					if (soundOn) {
						Engine.playSound(music, -1);
					}
					screen = 0;
				}
				textScroll = 0;
			}
		}
		if (onlineState == 1) {
			// requestTimer counts the frames spent waiting. After 400 frames, or when
			// HttpRequest.state is 4, the screen marks failure and stops the request.
			requestTimer++;
			blink = !blink;
			BitmapFont.align = 1;
			drawString(131, 0, 120, 160);
			if (requestTimer >= 400 || HttpRequest.state == 4) {
				onlineState = 2;
				scoreRequest.running = false;
			}
			// HttpRequest.state 3 means a reply is in HttpRequest.response. Every slot is reset to
			// "" first, so entries from an earlier fetch do not survive a partial parse.
			if (HttpRequest.state == 3) {
				for (int index = 0; index < onlineEntries.length; index++) {
					onlineEntries[index] = "";
				}
				// The entries are parsed into new arrays and copied into the live highScores and
				// highScoreNames arrays (at first defaultScores and defaultNames themselves) only
				// once success ends 1.
				int[] scores = new int[highScores.length];
				String[] names = new String[highScoreNames.length];
				// Any parse step that throws sets success to 0. A missing position or marketing
				// field also counts as failure, so scores are adopted only from a complete reply.
				int success = 1;
				response = cleanResponse(HttpRequest.response.trim());
				if (response.indexOf("SUCCESFULL RESPONSE") >= 0) {
					try {
						// The +20 skips the 19-character marker and one more character.
						response = response.substring(response.indexOf("SUCCESFULL RESPONSE") + 20).trim();
						for (int entry = 0; entry < onlineEntries.length; entry++) {
							try {
								// Each entry runs up to the next "}", and parsing of the rest of
								// the reply continues after it. For "ACE 1200" the split lands at
								// index 3, giving score 1200 and name "ACE".
								onlineEntries[entry] = response.substring(0, response.indexOf("}")).trim();
								response = response.substring(response.indexOf("}") + 1);
								// split ends on the last space. If an entry has no space, the scan
								// reaches index -1 and charAt throws, which marks only this entry
								// as failed while the loop goes on.
								int split;
								// The score follows the last space of the entry.
								for (split = onlineEntries[entry].length() - 1; onlineEntries[entry].charAt(split) != ' '; split--) {}
								scores[entry] = Integer.parseInt(onlineEntries[entry].substring(split).trim());
								names[entry] = onlineEntries[entry].substring(0, split).trim();
							} catch (Exception ex) {
								success = 0;
							}
						}
						try {
							if (response.indexOf("{position}") < 0) {
								throw new Exception();
							}
							// The +10 skips "{position}", and the value runs up to the next "}".
							onlinePosition = response.substring(response.indexOf("{position}") + 10).trim();
							onlinePosition = onlinePosition.substring(0, onlinePosition.indexOf("}"));
						} catch (Exception ex) {
							success = 0;
						}
						try {
							if (response.indexOf("{marketing}") < 0) {
								throw new Exception();
							}
							// The +11 skips "{marketing}". The text is upper-cased, flagged as
							// available and stored as text 136.
							marketingText = response.substring(response.indexOf("{marketing}") + 11).trim();
							marketingText = marketingText.substring(0, marketingText.indexOf("}"));
							marketingText = marketingText.toUpperCase();
							marketingAvailable = true;
							texts[textIndex(136)] = new StringBuffer(marketingText);
						} catch (Exception ex) {
							success = 0;
							marketingAvailable = false;
						}
						// Marketing text shorter than five characters is never offered.
						if (marketingText.length() < 5) {
							marketingAvailable = false;
						}
					} catch (Exception ex) {
						success = 0;
					}
				} else {
					success = 0;
				}
				textScroll = 0;
				scoreRequest.running = false;
				if (success != 0) {
					// Copies in place, so any array that aliases highScores or highScoreNames,
					// such as the defaults at start-up, changes too.
					System.arraycopy(scores, 0, highScores, 0, scores.length);
					System.arraycopy(names, 0, highScoreNames, 0, names.length);
					onlineState = 3;
				} else {
					onlineState = 2;
				}
			}
		}
		// State 0 waits for a choice. Confirm starts a request with the online name, current score
		// and language index and moves to state 1, while the 0x40 bit skips submission.
		if (onlineState == 0) {
			BitmapFont.align = 0;
			font = menuFont;
			BitmapFont.align = 1;
			drawTextBlock(129, 120, 122, 1, 0);
			Engine.drawText(font, 120, 212);
			drawSoftKeys(133, 134);
			if ((Engine.keys & 0x10010) != 0 || (Engine.keys & 0x20) != 0) {
				Engine.clearKeys();
				requestTimer = 0;
				// HttpRequest's name, score, language and state are static, so they are set after
				// construction and read from the class rather than from this instance.
				scoreRequest = new HttpRequest("http://scores.example:8080/fb/HS");
				HttpRequest.name = onlineName;
				HttpRequest.score = score;
				HttpRequest.language = languageIndex;
				HttpRequest.state = 1;
				onlineState = 1;
			}
			if ((Engine.keys & 0x40) != 0) {
				Engine.clearKeys();
				cursor = 0;
				textScroll = 0;
				// Skipping still shows marketing text kept from an earlier successful fetch.
				if (marketingAvailable) {
					texts[textIndex(136)] = new StringBuffer(marketingText);
					screen = 22;
					return;
				}
				if (soundOn) {
					Engine.playSound(music, -1);
				}
				screen = 0;
			}
		}
	}
}
