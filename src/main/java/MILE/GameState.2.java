package MILE;

// Menu screens, name entry, score screens and the text drawing helpers they use.
final class GameState {

	static String keySequence;
	static String message = "";
	static boolean paused;
	static byte state = -1;
	static byte phase = 0;
	static int frameCounter;
	static Sprite2 titleImage;
	static Sprite2 arrowSprite;
	static Sprite2 carSprite;
	static Sprite2 checkImage;
	static Sprite2 bannerImage2;
	static Sprite2 buttonImage2;
	static Sprite2 ballImage;
	static Sprite2 arrowImage2;
	static Sprite2 brickImage;
	static Sprite2 shadowImage;
	static Sprite2 courseImage;
	static Layer currentFont;
	static Layer backgroundA;
	static Layer backgroundB;
	static Bonus activeItem = null;
	static boolean hasDialog = false;
	static int selection = 0;
	static byte ammoState = 0;
	static byte lastDir;
	static byte screen = 13;
	static int levelIndex = 0;
	static String defaultName = "PLAYER";
	static String playerName = "PLAYER";
	/**
	 * These share the same arrays as brandNames and brandScores; writing one writes the other.
	 */
	static String[] highScoreNames = GameState.brandNames;
	static int[] highScoreValues = GameState.brandScores;
	/**
	 * Room for 12 characters, though handleKeyInput stops appending at 7.
	 */
	static StringBuffer nameBuffer = new StringBuffer(12);
	static long lastKeyTime = -1L;
	static int lastKey = -1;
	static int repeatCount = 0;
	static boolean clearName = false;
	static boolean controlsSwapped;
	static int cameraX = -16;
	static int scrollX = 0;
	static int cameraZ = 0;
	/**
	 * Static fields start in textual order, so this is -16 + 32 = 16.
	 */
	static int groundY = cameraX + 32;
	static int effectCount = 16;
	static int columnSize = 64;
	static int blockCount = 256;
	static int bonusThreshold = 0;
	static int animationStep = 0;
	static long lastInputTime = 0L;
	static long inputDelay = 0L;
	static int birdies = 0;
	static int comboCount = 0;
	static int bottomPadding = 0;
	static int distanceBonus = 0;
	static int deaths = 0;
	static int shots = 0;
	static int combos = 0;
	static int hitsLeft = 0;
	static int bestScore = 0;
	/**
	 * Only level 0 starts unlocked.
	 */
	static int[] bitMask = {1, 0, 0, 0, 0, 0, 0, 0};
	static int currentLabel = 0;
	static int lastSelection = -1;
	static int cannonColor = -11707586;
	static int colorB = -12430022;
	static int colorBorder = -12030897;
	static int cellSize = 64;
	static byte inputLatch = 0;
	static int cursorVisible = 1;
	static int pendingLoad = 0;

	/**
	 * The start menu: continue (only with a level in progress), new game and level select, plus
	 * back to screen 0.
	 */
	static final void updateStartMenu() {
		currentLabel = 0;

		if (levelIndex > 0) {
			ammoState = 3;
		} else {
			ammoState = 2;
		}

		currentFont = backgroundA;

		// options start at y 54, 11 pixels apart
		int column = 0;
		int index = 54;
		drawAnimFrame(25, 54, selection, 11);

		// ------------ Menu Options

		Layer.index = 1;
		// With a level in progress an extra option is drawn first, so each selection number means
		// a different action depending on levelIndex.
		if (levelIndex > 0) {
			drawTextLine(7, column, 64, 54);
			index += 11;
		}
		drawTextLine(11, column, 64, index);

		index += 11;

		drawTextLine(33, column, 64, index);
		drawMenuOptions(20, 6);

		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (levelIndex > 0) {

				if (selection == 0) {

					screen = 16;
					inputLatch = 0;
					selection = 0;

					// Duplicates startLevel2's mapping; change both together.
					if (levelIndex == 1) {
						currentLabel = 56;
					} else if (levelIndex == 2) {
						currentLabel = 65;
					} else if (levelIndex == 3) {
						currentLabel = 74;
					} else if (levelIndex == 4) {
						currentLabel = 90;
					} else if (levelIndex == 5) {
						currentLabel = 100;
					} else if (levelIndex == 6) {
						currentLabel = 110;
					} else if (levelIndex == 7) {
						currentLabel = 117;
					}
				} else if (selection == 1) {
					screen = 10;
					inputLatch = 0;
					selection = 0;
					currentLabel = 23;

				} else if (selection == 2) {
					screen = 8;
					// Opens level select with the level in progress highlighted.
					selection = levelIndex;					// select the level being played
				}


			} else {

				// new game
				if (selection == 0) {
					screen = 12;
					nameBuffer.setLength(0);
					nameBuffer.append(defaultName);
					clearName = true;
					selection = 0;
				} else if (selection == 1) {
					screen = 8;
					selection = levelIndex;					// select the level being played
				}
			}
		}

		// ------------ BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 0;
		}
	}

	static final void updateOptionsMenu() {

		ammoState = 3;

		int column = 0;
		int index = 0;
		drawAnimFrame(25, 54, selection, 11);

		// -------- Menu Options

		currentFont = backgroundA;
		Layer.index = 1;
		if (GameCanvas.soundEnabled) {
			drawTextLine(21, column, 64, 54);
		} else {
			drawTextLine(22, column, 64, 54);
		}

		drawTextLine(19, column, 64, 65);
		drawTextLine(5, column, 64, 76);

		drawMenuOptions(20, 6);


		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (selection == 0) {
				// toggle sound
				if (!GameCanvas.soundEnabled) {
					GameCanvas.soundEnabled = true;
					// hasDialog follows soundEnabled so screens that resume music only do so when
					// sound is on.
					hasDialog = true;
					GameCanvas.playSound(activeItem, -1);
				} else {
					GameCanvas.soundEnabled = false;
					hasDialog = false;
					GameCanvas.stopSound(activeItem);
				}
			} else if (selection == 1) {
				screen = 6;
				inputLatch = 0;
				selection = 0;						// first option
				currentLabel = 4;
			} else if (selection == 2) {
				screen = 5;
				inputLatch = 0;
				selection = 0;						// first option
				currentLabel = 2;
			} else if (selection == 3) {
				// control swapping
				inputLatch = 0;
				controlsSwapped = !controlsSwapped;
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 1;
		}
	}

	static final void updatePlayerMenu() {
		ammoState = 3;

		int column = 0;
		int index = 0;

		// -------- Menu Options
		currentFont = backgroundA;
		Layer.index = 1;

		drawTextLine(99, 0, 64, 54);
		drawAnimFrame(64, 65, selection, 11);
		drawTextLine(99, 1, 64, 65);
		drawTextLine(99, 2, 64, 76);
		drawTextLine(99, 3, 64, 87);

		drawMenuOptions(20, -1);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// Selection 3 leaves cursorVisible unchanged; every choice restarts from level 0 and
			// saves before leaving.
			if (selection == 0) {
				cursorVisible = 1;
			} else if (selection == 1) {
				cursorVisible = 2;
			} else if (selection == 2) {
				cursorVisible = 3;
			}

			levelIndex = 0;
			// Saves right after levelIndex is reset, so the stored record restarts from level 0.
			GameCanvas.saveRecord("flyboyz");
			hitsLeft = 0;
			screen = 16;
			inputLatch = 0;
			selection = 0;						// first option
			currentLabel = 50;
		}
	}

	static final void updateScores() {
		ammoState = 0;

		// list starts at y 54
		int column = 0;
		int index = 54;

		// -------- Menu Options
		currentFont = backgroundA;
		Layer.index = 1;
		drawTextLine(31, column, 64, index);

		index += 11;

		// data
		currentFont = backgroundB;
		int i = 0;
		// Always reads five entries, so both score arrays must hold at least five.
		for (i = 0; i < 5; i++) {
			drawLabel((i + 1) + " " + highScoreNames[i], 5, index);
			drawValue("" + highScoreValues[i], 123, index);
			index += 8;
		}

		// player score, centered
		Layer.index = 1;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(playerName + " " + bestScore);
		GameCanvas.renderText(currentFont, 64, index);

		Layer.index = 0;
		drawMenuOptions(128, 6);

		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			selection = 0;
			inputLatch = 0;
			frameCounter = 0;
			screen = 21;
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 0;
		}

		// record number keys for the key sequence
		if ((GameCanvas.keyState & 0x1000) != 0) {
			keySequence += "1";
		} else if ((GameCanvas.keyState & 0x2000) != 0) {
			keySequence += "2";
		} else if ((GameCanvas.keyState & 0x4000) != 0) {
			keySequence += "3";
		} else if ((GameCanvas.keyState & 0x8000) != 0) {
			keySequence += "4";
		}

		if (keySequence.indexOf("43324123432") == 0) {
			paused = true;
		}
	}

	static final void updateTitleMenu() {
		ammoState = 2;

		int column = 0;
		int index = 0;

		currentFont = backgroundA;
		Layer.index = 1;
		drawTextLine(19, column, 64, 34);

		drawWrappedText(4, 64, 45, 0, 0);


		// -------- Menu Options
		currentFont = backgroundA;
		drawAnimFrame(25, 97, selection, 11);
		drawTextLine(1, 0, 64, 97);
		drawTextLine(1, 1, 64, 97 + 11);
		drawMenuOptions(20, 6);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (selection == 0) {
				screen = 2;
				selection = 1;
				ammoState = 4;

			} else if (selection == 1) {

				screen = 2;
				selection = 1;
				ammoState = 4;

				// Settings are reset before saving so the reset is what gets stored.
				resetSettings();

				GameCanvas.saveRecord("flyboyz");
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 2;
			selection = 1;

			ammoState = 4;
		}
	}

	static final void updateNewGame() {
		ammoState = 2;
		Layer.index = 1;

		int column = 0;
		int index = 0;

		// -------- Menu Options
		currentFont = backgroundA;
		drawTextLine(17, column, 64, 54);
		drawAnimFrame(25, 76, selection, 11);
		drawTextLine(1, 0, 64, 76);
		drawTextLine(1, 1, 64, 87);

		drawMenuOptions(20, 6);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (selection == 0) {
				screen = 0;
				selection = 0;											// first option
				ammoState = 4;

			} else if (selection == 1) {
				// The score and record are saved and sound stopped before the quit and destroy
				// flags are raised.
				recordScore();
				GameCanvas.saveRecord("flyboyz");
				GameCanvas.stopSound(activeItem);
				GameCanvas.quitRequested = true;
				GameCanvas.destroyRequested = true;
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 0;
			selection = 0;
			ammoState = 4;

		}
	}

	static final void updateContinue() {
		ammoState = 2;

		int column = 0;
		int index = 0;

		currentFont = backgroundA;
		Layer.index = 1;
		drawTextLine(11, column, 64, 34);

		drawWrappedText(23, 64, 45, 0, 0);


		// -------- Menu Options
		currentFont = backgroundA;
		drawAnimFrame(25, 98, selection, 11);
		drawTextLine(1, 0, 64, 98);
		drawTextLine(1, 1, 64, 109);
		drawMenuOptions(20, 6);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			if (selection == 0) {
				screen = 1;
				selection = 1;
				ammoState = 3;

			} else if (selection == 1) { // new game

				screen = 12;
				nameBuffer.setLength(0);
				nameBuffer.append(defaultName);
				clearName = true;
				selection = 0;
			}
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 1;

			selection = 1;
			ammoState = 3;

		}
	}

	static final void updateTransition() {

		drawBackground();
		ammoState = 0;

		Layer.index = 0;
		drawMenuScreen();

		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x40) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;
			GameCanvas.keyState &= ~0x40;

			// Only screens 4 and 5 leave here; any other screen stays put even though the keys
			// were consumed.
			if (screen == 4) {
				screen = 0;
				selection = 3;
				return;

			}
			if (screen == 5) {
				screen = 2;
				selection = 2;
			}


		}
	}

	static final void updateMessage() {
		int column = 0;

		Layer.index = 1;
		drawTextLine(15, 0, 64, 54);
		drawMenuOptions(-1, 6);

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;

			// Returns to the screen stored in lastDir, then reloads sounds and resumes music only
			// if sound is on.
			screen = lastDir;			// last screen
			selection = 0;
			loadSounds();
			if (hasDialog) {
				GameCanvas.playSound(activeItem, -1);
			}
		}
	}

	/**
	 * Multi-tap name entry: each number key cycles through its character codes, and repeat presses
	 * within two seconds change the last character.
	 */
	static final void handleKeyInput() {
		// letters for each key, cycled through by pressing the key again
		int[][] letters = {{46, 44},
			{65, 66, 67},
			{68, 69, 70},
			{71, 72, 73},
			{74, 75, 76},
			{77, 78, 79},
			{80, 81, 82, 83},
			{84, 85, 86},
			{87, 88, 89, 90},
			{},
			{},
			{32},
		};

		// forget the last key once it has been idle for two seconds
		int newKey = -1;
		int i = 0;
		// Both the idle reset and the key-repeat check rely on lastKey being -2, which no newKey
		// value can match, so the next press always starts a new letter instead of cycling the old
		// one.
		if ((lastKeyTime != -1) && ((lastKeyTime + 2000) < System.currentTimeMillis())) {
			newKey = -1;
			lastKey = -2;
			lastKeyTime = -1;
		}

		// exit if no key is pressed
		if (GameCanvas.keyState == 0) {
			return;
		}

		// accept the name
		if ((GameCanvas.keyState & 0x20) != 0) {
			playerName = nameBuffer.toString();
			GameCanvas.keyState = 0;
			screen = 18;
			inputLatch = 0;
			// cursorVisible holds 1 to 3, so this preselects the player menu row last chosen (0 to
			// 2).
			selection = cursorVisible - 1;
			currentLabel = 99;
			return;
		}

		// Back (0x40) and 0x100 both delete, so number keys are read only when neither is held;
		// holding delete and a number in the same frame deletes and adds nothing.
		if ((GameCanvas.keyState & 0x40) == 0 && (GameCanvas.keyState & 0x100) == 0) {
			// ----------- Number Pad keys
			if ((GameCanvas.keyState & 0x1000) != 0) {
				newKey = 0;
			} else if ((GameCanvas.keyState & 0x2000) != 0) {
				newKey = 1;
			} else if ((GameCanvas.keyState & 0x4000) != 0) {
				newKey = 2;
			} else if ((GameCanvas.keyState & 0x8000) != 0) {
				newKey = 3;
			} else if ((GameCanvas.keyState & 0x10000) != 0) {
				newKey = 4;
			} else if ((GameCanvas.keyState & 0x20000) != 0) {
				newKey = 5;
			} else if ((GameCanvas.keyState & 0x40000) != 0) {
				newKey = 6;
			} else if ((GameCanvas.keyState & 0x80000) != 0) {
				newKey = 7;
			} else if ((GameCanvas.keyState & 0x100000) != 0) {
				newKey = 8;
			} else if ((GameCanvas.keyState & 0x200000) != 0) {
				newKey = 9;
			} else if ((GameCanvas.keyState & 0x400000) != 0) {
				newKey = 10;
			} else if ((GameCanvas.keyState & 0x800000) != 0) {
				newKey = 11;
			}
		}

		// delete: clear the default name or remove the last letter
		else if (clearName) {
			nameBuffer.setLength(0);
			clearName = false;
		} else if (nameBuffer.length() > 0) {
			nameBuffer.setLength(nameBuffer.length() - 1);
		}

		// see if you can use the new key
		if ((newKey >= 0) && (newKey < letters.length)) {
			// While the default name is still shown, the first letter key wipes it, so typing
			// replaces "PLAYER" rather than extending it.
			if (clearName) {
				nameBuffer.setLength(0);
				clearName = false;
			}

			int size = letters[newKey].length;
			// Keys 9 and 10 have no letters and return here without clearing keyState.
			if (size == 0) {
				return;
			}

			//	is the key being used again
			if (newKey == lastKey) {
				repeatCount++;
			} else {
				// reset the repeat count and add the base letter
				repeatCount = 0;
				// The name is capped at 7 characters; once full, a new key appends nothing and the
				// setCharAt below overwrites the last letter instead.
				if (nameBuffer.length() < 7) {
					nameBuffer.append((char) letters[newKey][0]);
				}
			}

			// cycle through the letters
			lastKey = newKey;
			// Wraps the cycle, e.g. a three-letter key pressed a fourth time gives repeatCount 3,
			// reset to 0, back to its first letter.
			if (repeatCount >= size) {
				repeatCount = 0;
			}
			// On an empty buffer with a repeated key this index is -1 and StringBuffer throws;
			// updateNameEntry's catch ends that frame.
			nameBuffer.setCharAt(nameBuffer.length() - 1, (char) letters[newKey][repeatCount]);
			lastKeyTime = System.currentTimeMillis();
		}

		// reset the keypad bits
		GameCanvas.keyState = 0;
	}

	static final void updateSettings() {
		ammoState = 2;

		int column = 0;
		currentFont = backgroundA;
		Layer.index = 1;
		int index = 0;

		// ------------ Menu Options
		drawTextLine(24, column, 64, 54);
		int arrowX = 32 + backgroundA.spacing;
		int row = 0;
		drawAnimFrame(arrowX, 67, selection, 11);
		Layer.index = 1;
		drawTextLine(24, 1, 64, 67);
		drawTextLine(24, 2, 64, 78);
		drawMenuOptions(20, -1);


		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			if (selection == 0) {
				GameCanvas.soundEnabled = true;
				hasDialog = true;

			} else if (selection == 1) {
				GameCanvas.soundEnabled = false;
				hasDialog = false;
			}

			screen = 0;
			selection = 0;
			if (hasDialog) {
				GameCanvas.playSound(activeItem, -1);
			}
		}
	}

	static final void updateNameEntry() {
		// Any exception from handleKeyInput or the drawing below is swallowed, and the rest of
		// that frame's drawing is skipped.
		try {

			handleKeyInput();

			// title
			int column = 0;
			currentFont = backgroundA;
			Layer.index = 1;
			int index = 0;
			drawTextLine(16, column, 64, 54);

			// entry box
			int sx = 0;
			// A 100-pixel box at x 14 is centered on the 128-pixel screen (14 + 100 + 14).
			GameCanvas.fillBox(14, 66, 100, 11, 0xff000000);

			GameCanvas.textBuffer.setLength(0);
			GameCanvas.textBuffer.append(nameBuffer);
			GameCanvas.renderText(currentFont, 64, 67);		// player name

			int softKeyMode2 = -1;
			// Right soft key: label 18 while the default name can still be cleared, 10 while
			// letters remain to delete, hidden once empty.
			if (clearName) {
				softKeyMode2 = 18;
			} else if (nameBuffer.length() > 0) {
				softKeyMode2 = 10;
			}
			drawMenuOptions(12, softKeyMode2);

		}

		// errors while entering the name are ignored
		catch (Exception e) {
			return;
		}
	}

	static final void updateLevelSelect() {
		ammoState = 7;

		int column = 0;

		// draw the level name
		currentFont = backgroundA;
		Layer.index = 1;

		drawTextLine((35 + selection), 0, 64, 54);
		drawTextLine((35 + selection), 1, 64, 76);

		// Entries of 1 mark unlocked levels; locked ones get an extra line and cannot be started
		// below.
		if (bitMask[selection] == 0) {
			drawTextLine(34, 0, 64, 87);
		}

		drawMenuOptions(20, 6);

		// previous level
		if (((GameCanvas.keyState & 0x8004) != 0)
				|| ((GameCanvas.keyState & 0x2001) != 0)) {
			selection--;
			if (selection < 0) {
				selection = 0;
			}
		}

		// next level
		if (((GameCanvas.keyState & 0x20008) != 0)
				|| ((GameCanvas.keyState & 0x80002) != 0)) {
			selection++;
			// Clamped to 0..7 to match bitMask and the level text ids 35 to 42.
			if (selection > 7) {
				selection = 7;
			}
		}

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// only unlocked levels can be started
			if (bitMask[selection] == 1) {
				levelIndex = selection;

				startLevel2();
			}

		}

		// --------- BACK KEY
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 1;

			if (levelIndex > 0) {
				selection = 2;
				ammoState = 3;
				return;
			}
			selection = 1;
			ammoState = 2;
		}
	}

	/**
	 * Same level-to-label mapping as in updateStartMenu; the two must be kept in step. Level 0
	 * keeps label 0.
	 */
	static final void startLevel2() {
		screen = 16;
		inputLatch = 0;
		selection = 0;
		currentLabel = 0;

		if (levelIndex == 1) {
			currentLabel = 56;
			return;
		}
		if (levelIndex == 2) {
			currentLabel = 65;
			return;
		}
		if (levelIndex == 3) {
			currentLabel = 74;
			return;
		}
		if (levelIndex == 4) {
			currentLabel = 90;
			return;
		}
		if (levelIndex == 5) {
			currentLabel = 100;
			return;
		}
		if (levelIndex == 6) {
			currentLabel = 110;
			return;
		}
		if (levelIndex == 7) {
			currentLabel = 117;
		}

	}

	static final void drawBuffer(StringBuffer buff, int x, int y) {
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(buff);
		GameCanvas.renderText(currentFont, x, y);
	}

	static final void drawString(String text, int x, int y) {
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(text);
		GameCanvas.renderText(currentFont, x, y);
	}

	static final void updateStatsScreen() {

		ammoState = 0;

		int column = 0;
		int index = 0;
		drawBackground();

		Layer.index = 1;
		currentFont = backgroundA;

		drawTextLine(49, column, 64, 34);
		drawString(playerName, 64, 45);

		// data
		Layer.index = 0;
		currentFont = backgroundB;

		Layer.index = 0;
		drawTextLine(43, column, 0, 56);
		drawValue("" + comboCount, 128, 56);

		Layer.index = 0;
		drawTextLine(44, column, 0, 64);
		drawValue("" + bottomPadding, 128, 64);

		Layer.index = 0;
		drawTextLine(45, column, 0, 72);
		drawValue("" + distanceBonus, 128, 72);

		Layer.index = 0;
		drawTextLine(46, column, 0, 80);
		drawValue("" + deaths, 128, 80);

		Layer.index = 0;
		drawTextLine(47, column, 0, 88);
		drawValue("" + shots, 128, 88);

		Layer.index = 0;
		drawTextLine(97, column, 0, 96);
		drawValue("" + combos, 128, 96);

		Layer.index = 0;
		drawTextLine(48, column, 0, 104);
		drawValue("" + hitsLeft, 128, 104);

		drawMenuScreen();

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 14;
			inputLatch = 0;
			selection = 0;
		}

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {

			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// ignore the key during the first second on this screen
			lastInputTime = 1000 - (System.currentTimeMillis() - inputDelay);
			if (lastInputTime < 0) {

				// Only a bonusThreshold of exactly 10 advances; any other value goes to screen 21.
				if (bonusThreshold == 10) {
					// unlock the next level
					levelIndex++;
					// bitMask has 8 entries, so levels run 0 to 7; stepping past 7 ends the run
					// below instead of indexing out of range.
					if (levelIndex <= 7) {
						bitMask[levelIndex] = 1;
						GameCanvas.saveRecord("flyboyz");
					}


					// all levels done
					if (levelIndex > 7) {
						inputLatch = 0;
						frameCounter = 0;
						screen = 21;
						selection = 0;
						// levelIndex goes back to 0, so the start menu drops its continue option
						// after the last level.
						levelIndex = 0;
						GameCanvas.saveRecord("flyboyz");
						return;
					}

					startLevel2();
					return;

				}
				inputLatch = 0;
				frameCounter = 0;
				screen = 21;
				selection = 0;


				if (hasDialog) {
					GameCanvas.playSound(activeItem, -1);
				}
			}
		}
	}

	static final void updateScoreScreen() {

		ammoState = 0;

		int column = 0;
		int index = 0;
		drawBackground();

		Layer.index = 1;
		currentFont = backgroundA;

		drawTextLine(49, column, 64, 34);
		drawString(playerName, 64, 45);

		Layer.index = 0;
		currentFont = backgroundB;
		drawMenuScreen();

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			// ignore the key during the first second on this screen
			lastInputTime = 1000 - (System.currentTimeMillis() - inputDelay);
			if (lastInputTime < 0) {
				screen = 15;
				selection = 0;
			}
		}
	}

	static final void startGame2() {
		drawMenuOptions(12, -1);

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			screen = 14;
			inputLatch = 0;
			currentLabel = 0;

			currentLabel = 8;
			selection = 0;
			// The hole score is computed before the sprites are released and the title assets
			// loaded.
			computeHoleScore();

			releaseSprites();
			loadTitleAssets();
			// Starts the one-second input guard used by the stats and score screens.
			inputDelay = System.currentTimeMillis();

		}
	}

	static final void drawBackground() {
		// clear the screen
		GameCanvas.fillRect(0, 0, 128, 160, -532574);

		// the title image, centered
		if (state == 1 && screen != 17) {
			try {
				// The try leaves the screen without the title image when it cannot be drawn in
				// this state.
				GameCanvas.drawImageRegion(titleImage, (128 - titleImage.width) >> 1, 0, titleImage.width, titleImage.height, 0, 0, 0);
			} catch (Exception e) {}
		}

		if (screen == 21) {
			GameCanvas.drawImageRegion(titleImage, (128 - titleImage.width) >> 1, 0, titleImage.width, titleImage.height, 0, 0, 0);
		}
	}

	static final void updateDifficultyMenu() {


		drawBackground();
		ammoState = 0;
		int column = 0;
		int index = 0;

		// ------------ Menu Options
		Layer.index = 1;
		currentFont = backgroundA;
		drawTextLine(35 + levelIndex, 0, 64, 34);
		drawTextLine(35 + levelIndex, 1, 64, 45);

		drawMenuScreen();

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;
			resetTitle();
			startLevel();
			selection = 0;
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 16;
			inputLatch = 0;
			selection = 0;
		}
	}

	static final void updatePauseMenu() {

		drawBackground();
		ammoState = 0;
		int column = 0;
		int index = 0;

		// ------------ Menu Options
		Layer.index = 1;
		currentFont = backgroundA;
		drawTextLine(35 + levelIndex, 0, 64, 34);
		drawTextLine(35 + levelIndex, 1, 64, 45);

		drawMenuScreen();

		// --------- SELECT
		if (((GameCanvas.keyState & 0x10010) != 0)
				|| ((GameCanvas.keyState & 0x20) != 0)) {
			GameCanvas.keyState &= ~0x10010;
			GameCanvas.keyState &= ~0x20;

			selection = 0;
			screen = 9;
			inputLatch = 0;
		}

		// --------- BACK
		if ((GameCanvas.keyState & 0x40) != 0) {
			GameCanvas.keyState &= ~0x40;
			screen = 1;
			selection = 0;
		}
	}

	static final void drawMenuOptions(int softKeyLeft, int softKeyRight) {
		// ------- BOTTOM ROW SOFTKEYS
		Layer.index = 0;
		currentFont = backgroundA;

		if (softKeyLeft >= 0) {
			// The soft keys sit one pixel above the bottom of the 160-pixel screen; a negative id
			// hides that key.
			drawMenuItem(softKeyLeft, 0, 2, 160 - backgroundA.lineHeight - 1, 0, true);
		}

		Layer.index = 2;
		if (softKeyRight >= 0) {
			drawMenuItem(softKeyRight, 0, 126, 160 - backgroundA.lineHeight - 1, 0, false);
		}
	}

	static final void drawLabel(String label, int x, int y) {
		Layer.index = 0;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(label);
		currentFont = backgroundB;
		GameCanvas.renderText(currentFont, x, y);
	}

	static final void drawValue(String value, int x, int y) {
		Layer.index = 2;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(value);
		currentFont = backgroundB;
		GameCanvas.renderText(currentFont, x, y);
	}
}
