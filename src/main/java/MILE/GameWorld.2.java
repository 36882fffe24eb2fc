/*
 * Drives the game's menus and between-level screens from shared static state. Most methods draw
 * one screen through Canvas and Icon, then read the key bits in Canvas.keys and move to another
 * screen by writing screenId. elapsed serves as the highlighted row on menus and as the level
 * index in the picker, so a transition usually sets screenId and elapsed together to place the
 * cursor on arrival. Handled key bits are cleared from Canvas.keys so the same press is not acted
 * on again in a later frame. Level, unlocks and scores are saved through Canvas.persist after
 * changes that must survive.
 */
package MILE;

final class GameWorld {
   /**
    * Digits typed on the high-score screen build up here; the main menu empties it just before
    * opening that screen.
    */
   static String cheatCode;
   static String emptyText = "";
   /**
    * Set by drawHighScores once the typed digits begin with its sequence; nothing in this class
    * clears it.
    */
   static boolean active;
   static byte mode = 0;
   static int lastHitIndex;
   static Sprite agentImage;
   static Sprite cannonImage;
   static Sprite coinImage;
   static Sprite fontRegular;
   static Sprite arrowImage;
   static Sprite doorImage;
   static Sprite creditsImage;
   static Sprite floorImage;
   static Sprite backImage;
   static Sprite fontSmall2;
   static Sprite brickImage;
   static Sprite arrowImage2;
   static Sprite gsmImage;
   static Sprite icon;
   static Sprite bulletImage;
   static Sprite barSprite;
   static Sprite boardImage;
   static Sprite catImage;
   static Sprite dotImage;
   static Sprite background;
   static Sprite gridMarkImage;
   static Icon activeFont;
   static Icon menuFont;
   static Icon fontSmall;
   static Sound bgMusic = null;
   static boolean dialogShown = false;
   /**
    * Highlighted row on menu screens and the level index 0..7 in updateLevelPicker; transitions
    * set it together with screenId.
    */
   static int elapsed = 0;
   /**
    * On the row menus it matches the number of rows drawn, for example 4 on the main menu and 3 or
    * 2 on level select.
    */
   static byte lastIndex = 0;
   /**
    * Screen id that updateBackPrompt returns to.
    */
   static byte lockFlag;
   static byte screenId = 13;
   static int level = 0;
   static String defaultName = "PLAYER";
   static String defaultPlayerName = "PLAYER";
   static final String[] defaultNames = {"BEAGLE", "RAWLINGS", "BRIGGS", "TODDMAN", "DEWITT"};
   static int[] defaultScores = {60000, 50000, 40000, 30000, 10000};
   /**
    * This is an array reference, not a copy. Writing a high score through highScoreNames or
    * highScoreValues also changes defaultNames and defaultScores.
    */
   static String[] highScoreNames = GameWorld.defaultNames;
   static int[] highScoreValues = GameWorld.defaultScores;
   /**
    * Name being typed; updateNameEntry stops appending at 7 characters.
    */
   static StringBuffer buffer = new StringBuffer(12);
   /**
    * Time of the last multi-tap press, or -1 when no letter is being cycled.
    */
   static long lastKeyTime = -1L;
   /**
    * Key group of the letter being cycled. Neither -1 at start nor -2 after a break matches a real
    * group index 0..11, so the next press appends a new letter.
    */
   static int lastKeyIndex = -1;
   /**
    * Counts repeat taps on the same key within updateNameEntry and indexes that key's character
    * group.
    */
   static int idleFrames = 0;
   /**
    * True while buffer still holds the prefilled default name; the first letter or delete key
    * wipes it whole instead of editing it.
    */
   static boolean inputLocked = false;
   static boolean invertControls;
   static int difficulty = 0;
   static long guardMillisLeft = 0L;
   /**
    * Start of the one-second input guard in updateStatsScreen and updateTimedScreen; drawBoardGrid
    * sets it as it leaves.
    */
   static long lastFrameTime = 0L;
   /**
    * Number of grid cells drawBoardGrid marks, filled row by row.
    */
   static int barCount = 0;
   static int baseScore = 0;
   static int levelNumber = 0;
   static int bonusCount = 0;
   static int bonusTotal = 0;
   static int extraLives = 0;
   static int roundScore = 0;
   static int totalScore = 0;
   static int bestScore = 0;
   // Unlock flags for the level picker (level 0 starts unlocked)
   static int[] keyStates = new int[] { 1, 0, 0, 0, 0, 0, 0, 0 };
   static int animNext = 0;
   static int sparkCounter = 0;
   static int colorAccent = -12030897;
   static int layoutBase = 135;
   /**
    * Computed once at class load: with layoutBase 135 it is 160, and each unit above 135 lowers it
    * by one. Later changes to layoutBase do not update it.
    */
   static int catchY = 160 - (GameWorld.layoutBase - 135);
   static byte cursorDirection = 0;
   /**
    * Holds 1..3 as picked in updateDifficultyMenu.
    */
   static int chosenDifficulty = 1;

   /**
    * Main menu: confirm on row 0 opens level select (screen 1), row 1 the audio menu (2), row 2
    * the high scores (3), row 3 screen 4; key bit 64 opens screen 11.
    */
   static final void updateMainMenu() {
      activeFont = menuFont;
      lastIndex = 4;
      drawAnimatedIcon(32, 120, elapsed, 21);
      Icon.flags = 1;
      drawStringSlot(32, 0, 120, 120);
      drawStringSlot(13, 0, 120, 141);
      drawStringSlot(31, 0, 120, 162);
      drawStringSlot(9, 0, 120, 183);
      drawPrompt(20, 17);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         // 65552 is bits 65536 and 16, and -65553 and -33 are the complements of 65552 and 32, so
         // these two lines clear exactly the bits just tested.
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         // Tests run in ascending order and each matching branch resets elapsed to 0, so no later
         // test can match in the same frame. A test for row 0 placed after another branch would
         // chain two transitions.
         if (elapsed == 0) {
            screenId = 1;
            elapsed = 0;
         }

         if (elapsed == 1) {
            screenId = 2;
            elapsed = 0;
         }

         if (elapsed == 2) {
            // Scores are recorded before the table is shown, and cheatCode is emptied so
            // drawHighScores starts a fresh sequence.
            recordHighScore();
            screenId = 3;
            elapsed = 0;
            cheatCode = "";
         }

         if (elapsed == 3) {
            screenId = 4;
            cursorDirection = 0;
            elapsed = 0;
            animNext = 3;
         }
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         elapsed = 0;
         screenId = 11;
      }

   }

   static final void updateLevelSelect() {
      animNext = 0;
      // The continue row (slot 7) appears only once a level has been reached, shifting later rows
      // down: with level > 0 the rows are continue, slot 11, picker; at level 0 they are slot 11,
      // picker.
      if (level > 0) {
         lastIndex = 3;
      } else {
         lastIndex = 2;
      }

      activeFont = menuFont;
      int y = 120;
      drawAnimatedIcon(32, 120, elapsed, 21);
      Icon.flags = 1;
      if (level > 0) {
         drawStringSlot(7, 0, 120, 120);
         y += 21;
      }

      drawStringSlot(11, 0, 120, y);
      y += 21;
      drawStringSlot(33, 0, 120, y);
      drawPrompt(20, 6);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         if (level > 0) {
            // Continue uses the same level-to-animNext table as setLevelScreen, so the two must
            // stay in step. Example: level 3 opens screen 16 with animNext 74.
            if (elapsed == 0) {
               screenId = 16;
               cursorDirection = 0;
               elapsed = 0;
               if (level == 1) {
                  animNext = 56;
               } else if (level == 2) {
                  animNext = 65;
               } else if (level == 3) {
                  animNext = 74;
               } else if (level == 4) {
                  animNext = 90;
               } else if (level == 5) {
                  animNext = 100;
               } else if (level == 6) {
                  animNext = 110;
               } else if (level == 7) {
                  animNext = 117;
               }
            } else if (elapsed == 1) {
               screenId = 10;
               cursorDirection = 0;
               elapsed = 0;
               animNext = 23;
            } else if (elapsed == 2) {
               screenId = 8;
               // Opens the picker with its cursor on the current level.
               elapsed = level;
            }
         } else if (elapsed == 0) {
            // At level 0 the slot 11 row goes to name entry, prefilled with defaultName and locked
            // so the first key press replaces it.
            screenId = 12;
            buffer.setLength(0);
            buffer.append(defaultName);
            inputLocked = true;
            elapsed = 0;
         } else if (elapsed == 1) {
            screenId = 8;
            elapsed = level;
         }
      }

      // Back returns to main-menu row 0, the row that opens this screen.
      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 0;
         elapsed = 0;
      }

   }

   /**
    * Audio menu: row 0 toggles sound and starts or stops bgMusic, row 1 opens screen 6, row 2
    * opens screen 5.
    */
   static final void updateAudioMenu() {
      lastIndex = 3;
      drawAnimatedIcon(32, 120, elapsed, 21);
      activeFont = menuFont;
      Icon.flags = 1;
      // The first row's label follows the current sound state.
      if (Canvas.soundOn) {
         drawStringSlot(21, 0, 120, 120);
      } else {
         drawStringSlot(22, 0, 120, 120);
      }

      drawStringSlot(19, 0, 120, 141);
      drawStringSlot(5, 0, 120, 162);
      drawPrompt(20, 6);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         if (elapsed == 0) {
            // dialogShown mirrors soundOn; other screens read it to decide whether to restart
            // bgMusic.
            if (!Canvas.soundOn) {
               Canvas.soundOn = true;
               dialogShown = true;
               Canvas.playMusic(bgMusic, -1);
            } else {
               Canvas.soundOn = false;
               dialogShown = false;
               Canvas.stopMusic(bgMusic);
            }
         } else if (elapsed == 1) {
            screenId = 6;
            cursorDirection = 0;
            elapsed = 0;
            animNext = 4;
         } else if (elapsed == 2) {
            screenId = 5;
            cursorDirection = 0;
            elapsed = 0;
            animNext = 2;
         } else if (elapsed == 3) {
            cursorDirection = 0;
            invertControls = !invertControls;
         }
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 0;
         // Back lands on main-menu row 1, the row that opens this menu.
         elapsed = 1;
      }

   }

   /**
    * Reached from name entry with elapsed already set to chosenDifficulty - 1.
    */
   static final void updateDifficultyMenu() {
      lastIndex = 3;
      activeFont = menuFont;
      Icon.flags = 1;
      drawStringSlot(99, 0, 120, 120);
      drawAnimatedIcon(120, 141, elapsed, 21);
      drawStringSlot(99, 1, 120, 141);
      drawStringSlot(99, 2, 120, 162);
      drawStringSlot(99, 3, 120, 183);
      drawPrompt(20, -1);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         // Rows 0..2 map to chosenDifficulty 1..3. updateNameEntry relies on this mapping when it sets
         // the cursor to chosenDifficulty - 1.
         if (elapsed == 0) {
            chosenDifficulty = 1;
         } else if (elapsed == 1) {
            chosenDifficulty = 2;
         } else if (elapsed == 2) {
            chosenDifficulty = 3;
         }

         // A new game restarts at level 0 with totalScore 0, and this is saved before play begins.
         level = 0;
         Canvas.persist("flyboyz");
         totalScore = 0;
         screenId = 16;
         cursorDirection = 0;
         elapsed = 0;
         // Screen 16 opens here with animNext 50, not the 0 that setLevelScreen uses for level 0.
         animNext = 50;
      }

   }

   static final void drawHighScores() {
      lastIndex = 0;
      int y = 120;
      activeFont = menuFont;
      Icon.flags = 1;
      drawStringSlot(31, 0, 120, 120);
      y += 21;
      activeFont = fontSmall;

      // Five fixed ranks, so highScoreNames and highScoreValues need at least five entries. Names
      // go at x 75 and values at x 165, 14 pixels apart.
      for(int rank = 0; rank < 5; ++rank) {
         drawHeader(new StringBuffer().append(rank + 1).append(" ").append(highScoreNames[rank]).toString(), 75, y);
         drawFooter(new StringBuffer().append("").append(highScoreValues[rank]).toString(), 165, y);
         y += 14;
      }

      Icon.flags = 1;
      Canvas.textBuffer.setLength(0);
      // A sixth line shows the entered player name and bestScore.
      Canvas.textBuffer.append(new StringBuffer().append(defaultPlayerName).append(" ").append(bestScore).toString());
      Canvas.drawText(activeFont, 120, y);
      Icon.flags = 0;
      drawPrompt(128, 6);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         elapsed = 0;
         cursorDirection = 0;
         lastHitIndex = 0;
         screenId = 21;
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 0;
         elapsed = 0;
      }

      // Key bits 4096, 8192, 16384 and 32768 add the digits 1 to 4. Only one digit is taken per
      // frame, the lowest bit first.
      if ((Canvas.keys & 4096) != 0) {
         cheatCode = new StringBuffer().append(cheatCode).append("1").toString();
      } else if ((Canvas.keys & 8192) != 0) {
         cheatCode = new StringBuffer().append(cheatCode).append("2").toString();
      } else if ((Canvas.keys & 16384) != 0) {
         cheatCode = new StringBuffer().append(cheatCode).append("3").toString();
      } else if ((Canvas.keys & 32768) != 0) {
         cheatCode = new StringBuffer().append(cheatCode).append("4").toString();
      }

      // A secret key sequence entered on this screen turns the flag on
      if (cheatCode.indexOf("43324123432") == 0) {
         active = true;
      }

   }

   /**
    * Row 0 and the back key both return to audio-menu row 1 unchanged; row 1 also calls resetState
    * and saves.
    */
   static final void updateConfirmMenu() {
      lastIndex = 2;
      activeFont = menuFont;
      Icon.flags = 1;
      drawStringSlot(19, 0, 120, 120);
      drawWrappedText(4, 120, 141, 0, 0);
      activeFont = menuFont;
      drawAnimatedIcon(32, 193, elapsed, 21);
      drawStringSlot(1, 0, 120, 193);
      drawStringSlot(1, 1, 120, 214);
      drawPrompt(20, 6);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         if (elapsed == 0) {
            screenId = 2;
            elapsed = 1;
            lastIndex = 4;
         } else if (elapsed == 1) {
            screenId = 2;
            elapsed = 1;
            lastIndex = 4;
            resetState();
            Canvas.persist("flyboyz");
         }
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 2;
         elapsed = 1;
         lastIndex = 4;
      }

   }

   /**
    * Row 0 and the back key return to main-menu row 0. Row 1 records and saves scores, stops
    * bgMusic and sets Canvas.locked and Canvas.refresh.
    */
   static final void updateQuitMenu() {
      lastIndex = 2;
      Icon.flags = 1;
      activeFont = menuFont;
      drawStringSlot(17, 0, 120, 120);
      drawAnimatedIcon(32, 162, elapsed, 21);
      drawStringSlot(1, 0, 120, 162);
      drawStringSlot(1, 1, 120, 183);
      drawPrompt(20, 6);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         if (elapsed == 0) {
            screenId = 0;
            elapsed = 0;
            lastIndex = 4;
         } else if (elapsed == 1) {
            recordHighScore();
            Canvas.persist("flyboyz");
            Canvas.stopMusic(bgMusic);
            Canvas.locked = true;
            Canvas.refresh = true;
         }
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 0;
         elapsed = 0;
         lastIndex = 4;
      }

   }

   /**
    * Row 0 and the back key return to level select on row 1 of three. Row 1 opens name entry with
    * the locked default name, as the level 0 path does.
    */
   static final void updatePauseMenu() {
      lastIndex = 2;
      activeFont = menuFont;
      Icon.flags = 1;
      drawStringSlot(11, 0, 120, 120);
      drawWrappedText(23, 120, 141, 0, 0);
      activeFont = menuFont;
      drawAnimatedIcon(32, 193, elapsed, 21);
      drawStringSlot(1, 0, 120, 193);
      drawStringSlot(1, 1, 120, 214);
      drawPrompt(20, 6);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         if (elapsed == 0) {
            screenId = 1;
            elapsed = 1;
            lastIndex = 3;
         } else if (elapsed == 1) {
            screenId = 12;
            buffer.setLength(0);
            buffer.append(defaultName);
            inputLocked = true;
            elapsed = 0;
         }
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 1;
         elapsed = 1;
         lastIndex = 3;
      }

   }

   /**
    * Shared by screens 4 and 5. On leaving it puts the cursor back on the row that opened it:
    * screen 4 returns to main-menu row 3, screen 5 to audio-menu row 2.
    */
   static final void updateIntro() {
      drawFrame();
      lastIndex = 0;
      Icon.flags = 0;
      drawMenuContent();
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 64) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         Canvas.keys &= -65;
         if (screenId == 4) {
            screenId = 0;
            elapsed = 3;
         } else if (screenId == 5) {
            screenId = 2;
            elapsed = 2;
         }
      }

   }

   /**
    * Restores the screen saved in lockFlag and reloads bgMusic, restarting it only when sound was
    * on.
    */
   static final void updateBackPrompt() {
      Icon.flags = 1;
      drawStringSlot(15, 0, 120, 120);
      drawPrompt(-1, 6);
      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = lockFlag;
         elapsed = 0;
         loadMusic();
         if (dialogShown) {
            Canvas.playMusic(bgMusic, -1);
         }
      }
   }

   /**
    * Multi-tap text entry. Example with the key in bit 8192 (group A, B, C): the first press
    * appends A, presses within two seconds step to B, then C, then back to A, and a pause or
    * another key starts a new letter.
    */
   static final void updateNameEntry() {
      // Multi-tap character groups, one per key bit
      int[][] keyChars = new int[][]{{46, 44}, {65, 66, 67}, {68, 69, 70}, {71, 72, 73}, {74, 75, 76}, {77, 78, 79}, {80, 81, 82, 83}, {84, 85, 86}, {87, 88, 89, 90}, new int[0], new int[0], {32}};
      int keyIndex = -1;
      if (lastKeyTime != -1L) {
         // A pause of more than two seconds since the last tap ends the current letter. Setting
         // lastKeyIndex to -2 (never a valid index) makes the next press start a new letter even
         // on the same key; a delete and wiping the default name do the same.
         if (lastKeyTime + 2000L < System.currentTimeMillis()) {
            keyIndex = -1;
            lastKeyIndex = -2;
            lastKeyTime = -1L;
         }
      }

      // Confirm (bit 32) is tested first, so it wins over a letter pressed in the same frame.
      if (Canvas.keys != 0) {
         if ((Canvas.keys & 32) != 0) {
            defaultPlayerName = buffer.toString();
            Canvas.keys = 0;
            screenId = 18;
            cursorDirection = 0;
            // Puts the difficulty cursor on the current setting. Example: chosenDifficulty = 2 opens
            // with row 1 highlighted.
            elapsed = chosenDifficulty - 1;
            animNext = 99;
         } else if ((Canvas.keys & 64) == 0 && (Canvas.keys & 256) == 0) {
            // Bits 4096 up to 8388608 map to groups 0..11, with the lowest set bit winning.
            if ((Canvas.keys & 4096) != 0) {
               keyIndex = 0;
            } else if ((Canvas.keys & 8192) != 0) {
               keyIndex = 1;
            } else if ((Canvas.keys & 16384) != 0) {
               keyIndex = 2;
            } else if ((Canvas.keys & 32768) != 0) {
               keyIndex = 3;
            } else if ((Canvas.keys & 65536) != 0) {
               keyIndex = 4;
            } else if ((Canvas.keys & 131072) != 0) {
               keyIndex = 5;
            } else if ((Canvas.keys & 262144) != 0) {
               keyIndex = 6;
            } else if ((Canvas.keys & 524288) != 0) {
               keyIndex = 7;
            } else if ((Canvas.keys & 1048576) != 0) {
               keyIndex = 8;
            } else if ((Canvas.keys & 2097152) != 0) {
               keyIndex = 9;
            } else if ((Canvas.keys & 4194304) != 0) {
               keyIndex = 10;
            } else if ((Canvas.keys & 8388608) != 0) {
               keyIndex = 11;
            }
         } else {
            // Delete keys (64 or 256) wipe the locked default name whole, or else drop the last
            // character. An empty buffer is left as it is.
            if (inputLocked) {
               buffer.setLength(0);
               inputLocked = false;
               lastKeyIndex = -2;
            } else if (buffer.length() > 0) {
               buffer.setLength(buffer.length() - 1);
               lastKeyIndex = -2;
            }
         }

         if (keyIndex >= 0 && keyIndex < keyChars.length) {
            if (inputLocked) {
               buffer.setLength(0);
               inputLocked = false;
               lastKeyIndex = -2;
            }

            int[] chars;
            // Groups 9 and 10 are empty, so their keys enter nothing.
            if ((chars = keyChars[keyIndex]).length == 0) {
               return;
            }

            // A new key appends its first character unless buffer already holds 7, in which case
            // the setCharAt below rewrites the last character instead.
            if (keyIndex != lastKeyIndex) {
               idleFrames = 0;
               if (buffer.length() < 7) {
                  buffer.append((char)chars[0]);
               }
            } else {
               ++idleFrames;
            }

            lastKeyIndex = keyIndex;
            // Wraps the tap count: a fourth tap on a three-letter group gives index 3, which
            // resets to 0.
            if (idleFrames >= chars.length) {
               idleFrames = 0;
            }

            buffer.setCharAt(buffer.length() - 1, (char)chars[idleFrames]);
            lastKeyTime = System.currentTimeMillis();
         }

         // Clears every key bit so one press counts as one tap.
         Canvas.keys = 0;
      }
   }

   static final void updateSoundToggle() {
      lastIndex = 2;
      activeFont = menuFont;
      Icon.flags = 1;
      drawStringSlot(24, 0, 120, 120);
      // The cursor sits 60 plus the menu font width from the left edge.
      int cursorX = 60 + menuFont.width;
      drawAnimatedIcon(cursorX, 141, elapsed, 21);
      Icon.flags = 1;
      drawStringSlot(24, 1, 120, 141);
      drawStringSlot(24, 2, 120, 162);
      drawPrompt(20, -1);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         if (elapsed == 0) {
            Canvas.soundOn = true;
            dialogShown = true;
         } else if (elapsed == 1) {
            Canvas.soundOn = false;
            dialogShown = false;
         }

         // Both rows lead back to main-menu row 0, and music starts only if sound was chosen on.
         screenId = 0;
         elapsed = 0;
         if (dialogShown) {
            Canvas.playMusic(bgMusic, -1);
         }
      }

   }

   static final void drawNameInput() {
      try {
         // Input is handled before drawing, so the name drawn already includes this frame's key.
         updateNameEntry();
         activeFont = menuFont;
         Icon.flags = 1;
         drawStringSlot(16, 0, 120, 120);
         Canvas.fillRect(70, 137, 100, 21, -16777216);
         Canvas.textBuffer.setLength(0);
         Canvas.textBuffer.append((Object)buffer);
         Canvas.drawText(activeFont, 120, 141);
         // The right label is 18 while the default name is still locked, 10 once characters exist,
         // and -1 when buffer is empty.
         int rightLabel = -1;
         if (inputLocked) {
            rightLabel = 18;
         } else if (buffer.length() > 0) {
            rightLabel = 10;
         }

         drawPrompt(12, rightLabel);
      } catch (Exception e) {
         // A failed frame of name entry is skipped
      }

   }

   static final void updateLevelPicker() {
      lastIndex = 7;
      activeFont = menuFont;
      Icon.flags = 1;
      // Slot 35 + elapsed supplies both lines for the level shown, so levels 0..7 use slots
      // 35..42.
      drawStringSlot(35 + elapsed, 0, 120, 120);
      drawStringSlot(35 + elapsed, 1, 120, 162);
      // Slot 34 is drawn only for a level whose keyStates entry is 0.
      if (keyStates[elapsed] == 0) {
         drawStringSlot(34, 0, 120, 183);
      }

      drawPrompt(20, 6);
      // Bits 32768|4 or 8192|1 decrease the index and 131072|8 or 524288|2 increase it, clamped to
      // 0..7. These movement bits are not cleared here.
      if ((Canvas.keys & 32772) != 0 || (Canvas.keys & 8193) != 0) {
         --elapsed;
         if (elapsed < 0) {
            elapsed = 0;
         }
      }

      if ((Canvas.keys & 131080) != 0 || (Canvas.keys & 524290) != 0) {
         ++elapsed;
         if (elapsed > 7) {
            elapsed = 7;
         }
      }

      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         // Confirm on a level whose keyStates entry is not 1 does nothing.
         if (keyStates[elapsed] == 1) {
            level = elapsed;
            setLevelScreen();
         }
      }

      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         // Back returns to the picker row of level select: row 2 of three when level > 0, else row
         // 1 of two.
         screenId = 1;
         if (level > 0) {
            elapsed = 2;
            lastIndex = 3;
         } else {
            elapsed = 1;
            lastIndex = 2;
         }
      }

   }

   /**
    * Opens screen 16 for the current level. animNext by level: 1→56, 2→65, 3→74, 4→90, 5→100,
    * 6→110, 7→117; level 0 or any other value leaves it at 0.
    */
   static final void setLevelScreen() {
      screenId = 16;
      cursorDirection = 0;
      elapsed = 0;
      animNext = 0;
      if (level == 1) {
         animNext = 56;
      } else if (level == 2) {
         animNext = 65;
      } else if (level == 3) {
         animNext = 74;
      } else if (level == 4) {
         animNext = 90;
      } else if (level == 5) {
         animNext = 100;
      } else if (level == 6) {
         animNext = 110;
      } else {
         if (level == 7) {
            animNext = 117;
         }
      }
   }

   /**
    * Both helpers draw through the shared Canvas.textBuffer with activeFont, so set activeFont
    * first and keep nothing in textBuffer across calls.
    */
   static final void drawBufferText(StringBuffer text, int x, int y) {
      Canvas.textBuffer.setLength(0);
      Canvas.textBuffer.append((Object)text);
      Canvas.drawText(activeFont, x, y);
   }

   static final void drawText(String text, int x, int y) {
      Canvas.textBuffer.setLength(0);
      Canvas.textBuffer.append(text);
      Canvas.drawText(activeFont, x, y);
   }

   /**
    * Shows the round breakdown, with labels at x 50 and values at x 190 on 14-pixel lines. Back
    * opens screen 14, and confirm continues once the guard has passed.
    */
   static final void updateStatsScreen() {
      lastIndex = 0;
      drawFrame();
      Icon.flags = 1;
      activeFont = menuFont;
      drawStringSlot(49, 0, 120, 80);
      drawText(defaultPlayerName, 120, 101);
      Icon.flags = 0;
      activeFont = fontSmall;
      Icon.flags = 0;
      drawStringSlot(43, 0, 50, 122);
      drawFooter(new StringBuffer().append("").append(baseScore).toString(), 190, 122);
      Icon.flags = 0;
      drawStringSlot(44, 0, 50, 136);
      drawFooter(new StringBuffer().append("").append(levelNumber).toString(), 190, 136);
      Icon.flags = 0;
      drawStringSlot(45, 0, 50, 150);
      drawFooter(new StringBuffer().append("").append(bonusCount).toString(), 190, 150);
      Icon.flags = 0;
      drawStringSlot(46, 0, 50, 164);
      drawFooter(new StringBuffer().append("").append(bonusTotal).toString(), 190, 164);
      Icon.flags = 0;
      drawStringSlot(47, 0, 50, 178);
      drawFooter(new StringBuffer().append("").append(extraLives).toString(), 190, 178);
      Icon.flags = 0;
      drawStringSlot(97, 0, 50, 192);
      drawFooter(new StringBuffer().append("").append(roundScore).toString(), 190, 192);
      Icon.flags = 0;
      drawStringSlot(48, 0, 50, 206);
      drawFooter(new StringBuffer().append("").append(totalScore).toString(), 190, 206);
      drawMenuContent();
      if ((Canvas.keys & 64) != 0) {
         Canvas.keys &= -65;
         screenId = 14;
         cursorDirection = 0;
         elapsed = 0;
      }

      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         // Input is ignored until one second after the screen opened
         guardMillisLeft = 1000L - (System.currentTimeMillis() - lastFrameTime);
         // Example: 400 ms after lastFrameTime leaves 600 and the press is ignored, 1200 ms leaves
         // -200 and it is accepted, and exactly 1000 ms leaves 0, still ignored. Key bits are
         // cleared first, so an early press is dropped, not deferred.
         if (guardMillisLeft < 0L) {
            // When difficulty is 10 the next level is unlocked and saved; otherwise the run ends
            // at screen 21 and music resumes if sound is on.
            if (difficulty == 10) {
               ++level;
               // keyStates has eight entries, so only levels up to 7 are written. Example:
               // finishing level 7 makes level 8, which skips the unlock, goes to screen 21 and
               // saves level 0.
               if (level <= 7) {
                  keyStates[level] = 1;
                  Canvas.persist("flyboyz");
               }

               if (level > 7) {
                  cursorDirection = 0;
                  lastHitIndex = 0;
                  screenId = 21;
                  elapsed = 0;
                  level = 0;
                  Canvas.persist("flyboyz");
               } else {
                  setLevelScreen();
               }
            } else {
               cursorDirection = 0;
               lastHitIndex = 0;
               screenId = 21;
               elapsed = 0;
               if (dialogShown) {
                  Canvas.playMusic(bgMusic, -1);
               }
            }
         }
      }

   }

   /**
    * Same header and one-second guard as updateStatsScreen; an accepted confirm opens screen 15.
    */
   static final void updateTimedScreen() {
      lastIndex = 0;
      drawFrame();
      Icon.flags = 1;
      activeFont = menuFont;
      drawStringSlot(49, 0, 120, 80);
      drawText(defaultPlayerName, 120, 101);
      Icon.flags = 0;
      activeFont = fontSmall;
      drawMenuContent();
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         guardMillisLeft = 1000L - (System.currentTimeMillis() - lastFrameTime);
         if (guardMillisLeft < 0L) {
            screenId = 15;
            elapsed = 0;
         }
      }

   }

   /**
    * Marks the first barCount of 42 cells (7 rows of 6, 20×16 each, from x 30). Example: barCount
    * 8 fills the first row and two cells of the second; values above 42 still draw 42.
    */
   static final void drawBoardGrid() {
      int top = 60;
      Canvas.drawImage(background, 0, 0, background.width, background.height, 0, 0, 0);
      // A background taller than 220 moves the grid start from y 60 down to 100.
      if (background.height > 220) {
         top = 100;
      }

      int row = 0;
      int rowY = top;

      for(int rowIndex = 0; rowIndex < 7; ++rowIndex) {
         for(int col = 0; col < 6; ++col) {
            if (row < barCount) {
               Canvas.drawImage(gridMarkImage, 30 + col * 20, rowY, 20, 16, 0, 0, 0);
            }

            ++row;
         }

         rowY += 16;
      }

      drawPrompt(12, -1);
      if ((Canvas.keys & 65552) != 0 || (Canvas.keys & 32) != 0) {
         Canvas.keys &= -65553;
         Canvas.keys &= -33;
         screenId = 14;
         cursorDirection = 0;
         animNext = 0;
         // The second assignment wins, so screen 14 opens with animNext 8.
         animNext = 8;
         elapsed = 0;
         // The grid images are dropped before the board is reset and the sprites and menu
         // resources are reloaded.
         background = null;
         gridMarkImage = null;
         resetBoard();
         reloadAllSprites();
         loadMenuResources();
         // Starts the one-second input guard read by updateStatsScreen and updateTimedScreen.
         lastFrameTime = System.currentTimeMillis();
      }

   }

}
