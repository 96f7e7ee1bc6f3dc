import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Handles keys for the in-game menus: pause, chapter and stage select, the weapon menu, shop,
 * revive, purchase pages, help and volume. All of their state is kept in these fields between
 * calls, so every exit from a sub-prompt must clear its own flag, or the prompt shows again on the
 * next visit.
 */
public final class HudPanel implements GameScreen {
   int volumeLevel;
   private short rewardWeaponIndex;
   short shopConfirmState;
   private String[] hintLines;
   private String[] limitMessageLines;
   private short introFrame;
   private short lockedPromptState;
   private short weaponMenuState;
   private short tutorialTextIndex;
   private short shopMode;
   boolean chapterRewardPending;
   short shopExitPrompt;
   short shopTutorialState;
   private short shopMessageState;
   private boolean storyPlaying;
   private int unlockedChapter;
   private boolean featureLockedShown;
   private int featureOpenState;
   private boolean shopChanged;
   private int shopOffsetX;
   private int shopOffsetY;
   private int shopFrame;
   private int upgradeResultState;
   private int weaponMenuMode;
   private int weaponOptionIndex;
   private boolean shopStoryPlaying;
   private int shopTick;
   int reviveState;
   private int smsItemIndex;
   private int smsPageIndex;
   private int smsPageCount;
   short chapterExitPrompt;
   short pauseExitPrompt;
   short stageConfirmState;
   short chapterIntroShown;
   int reviveActorIndex;
   private int weaponSelectMode;
   private int weaponActionType;
   private int challengeCostIndex;
   int premiumState;
   int smsUiLevel;
   int smsItemId;
   boolean challengeFailed;
   int chapterIndex;
   private int helpPageIndex;
   private int helpPageCount;
   private int aboutPageIndex;
   byte[] keyBuffer = new byte[2];
   /**
    * Challenge fees, read through challengeCostIndex. The prompt, the funds check and the
    * deduction all read the same entry.
    */
   private int[] challengeCosts = {500, 1000, 1500, 2000, 2500};
   /**
    * Cursor use by screen: slot 2 is the pause list and slot 3 the 1124 list. Slots 4 and 5 are
    * the weapon grid column and row, with 6 the resulting weapon index. Slots 7 and 8 are the shop
    * column and row, and slot 9 is the stage list. handleInput does not touch slots 0 and 1.
    */
   private int[] cursors = new int[10];
   short[] chapterRewards = new short[5];
   private int pauseMenuMax = 4;
   private int shopMenuMax = 4;
   int volumeSteps = 10;
   private short helpPageStep = 9;
   private short aboutPageStep = 9;
   private String[] weaponNames;
   private String[] tutorialTexts;
   /**
    * Holds a purchase between the shop prompt and its confirmation. [1] is the reward type. [0]
    * picks the price source: 0 means cardPrices, or the prepared weapon's stats[9] when [1] is 7;
    * 1 means upgradePrices.
    */
   private int[] pendingPurchase;
   /**
    * Every shop price is divided by this. It is 1 by default, becomes 2 after the type 9 card, and
    * goes back to 1 only when the shop is left. Integer division rounds down: 1500 / 2 = 750 and
    * 999 / 2 = 499.
    */
   private int priceDivisor;
   private String[] cardEffects;
   private short[] cardPrices;
   private int[] rewardTypes;
   /**
    * Progress per slot: -1 means taken, 1 means paid for but not yet applied to a weapon, and any
    * other non-negative value means still open.
    */
   private int[] rewardStates;
   private String[] upgradeEffects;
   private int[] upgradePrices;
   short reviveSelection;
   private short[] reviveTypes;
   short[] reviveCosts;
   String[] reviveNames;
   short[] stageUnlocks;
   private short[][] chapterStages;
   private String[] smsItemNames;
   private int bonusAvailable;
   String[] smsTexts;
   int textWidth;
   private int smsPageStep;
   private long skillStartTime;
   private long skillElapsed;
   private GameView game;
   DownloadMenu downloadMenu;

   // Key handling for the current screen state.
   public final void handleInput(int keyCode) throws IOException {
      // Purchase item id used for every list entry except the first.
      int paidItemId = 1;
      // The argument is compared with the same numbers that are stored in game.state. It selects
      // which screen's keys are handled; it is not a key code.
      switch (keyCode) {
         case 555:
            if (InputState.wasPressed(65536)) {
               this.game.state = 666;
               this.cursors[2] = 0;
               break;
            }
            if (InputState.wasPressed(131072)) {
               this.game.state = 1124;
               break;
            }
            // The skill toggle is ignored while actors[0].stats[12] is 8 or in 20..30. Pressing it
            // while the skill is active cancels it; starting it needs at least 30 in stats[65].
            if (InputState.wasPressed(128) && (this.game.stageScene.actors[0].stats[12] < 20 || this.game.stageScene.actors[0].stats[12] > 30) && this.game.stageScene.actors[0].stats[12] != 8) {
               if (this.game.stageScene.skillActive) {
                  this.skillStartTime = 0L;
                  this.skillElapsed = 0L;
                  this.game.stageScene.skillActive = false;
                  this.game.stageScene.skillCasting = false;
                  break;
               }
               if (this.game.stageScene.actors[0].stats[65] >= 30) {
                  this.game.stageScene.skillActive = true;
                  Battle battle = this.game.stageScene;
                  int playerX = this.game.stageScene.actors[0].stats[0];
                  // The effect is placed at stats[0] plus half of stats[2]; for example, 100 and
                  // 40 give 120.
                  battle.spawnEffect(0, 1, 1, this.game.stageScene.actors[0].stats[2] / 2 + playerX, this.game.stageScene.actors[0].stats[1], this.game.stageScene.actors[0].stats[11], 0, 0);
                  this.game.stageScene.effectMode = 1;
                  this.game.stageScene.setAction(this.game.stageScene.actors[0], 39, 0, 0, 0, 0, -1);
                  this.game.stageScene.skillPhase = 1;
                  // The start time is recorded only when the skill starts. Cancelling sets both
                  // timers back to 0.
                  this.skillStartTime = System.currentTimeMillis();
               }
            }
            break;
         case 666:
            if (this.pauseExitPrompt == 0) {
               if (InputState.wasPressed(131072)) {
                  this.game.state = 555;
                  this.cursors[2] = 0;
                  break;
               }
               // Up and down wrap around the pause list 0..pauseMenuMax, which is five entries
               // with the default of 4.
               if (InputState.wasPressed(4100)) {
                  --this.cursors[2];
                  if (this.cursors[2] < 0) {
                     this.cursors[2] = this.pauseMenuMax;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.cursors[2];
                  if (this.cursors[2] > this.pauseMenuMax) {
                     this.cursors[2] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  switch (this.cursors[2]) {
                     case 0:
                        this.game.state = 555;
                        this.cursors[2] = 0;
                        break;
                     case 1:
                        this.game.nextState = 0;
                        this.game.state = 999;
                        this.game.pendingStage = 0;
                        break;
                     case 2:
                        this.game.pushState(2222, false);
                        break;
                     case 3:
                        this.game.pushState(1115, false);
                        this.game.textLines = this.game.parseText(this.helpText, 560);
                        break;
                     case 4:
                        // Exit does not happen at once. pauseExitPrompt 1 waits for a confirm or a
                        // back press.
                        this.pauseExitPrompt = 1;
                        this.setHintTexts(new String[]{"\u662f\u5426\u9000\u51fa"});
                        break;
                     default:
                        break;
                  }
               }
               break;
            }
            if (this.pauseExitPrompt == 1) {
               if (InputState.wasPressed(327712)) {
                  this.game.nextState = 1123;
                  this.game.state = 999;
                  this.pauseExitPrompt = 0;
                  break;
               }
               if (InputState.wasPressed(131072)) {
                  this.pauseExitPrompt = 0;
               }
            }
            break;
         case 1001:
            // Menu keys are ignored while the chapter story or the reward dialog is playing. The
            // branch at the end of this case pages the dialog instead.
            if (!this.storyPlaying && !this.chapterRewardPending) {
               if (this.chapterExitPrompt == 0) {
                  if (this.lockedPromptState == 0) {
                     if (InputState.wasPressed(16400)) {
                        // The chapter index stops at 0 and 4 instead of wrapping, which keeps it
                        // inside chapterRewards (five entries).
                        --this.chapterIndex;
                        if (this.chapterIndex < 0) {
                           this.chapterIndex = 0;
                        }
                        break;
                     }
                     if (InputState.wasPressed(32832)) {
                        ++this.chapterIndex;
                        if (this.chapterIndex > 4) {
                           this.chapterIndex = 4;
                        }
                        break;
                     }
                     if (InputState.wasPressed(327680)) {
                        // Only chapters up to unlockedChapter can be entered. A higher one shows
                        // the locked hint, which closes on confirm.
                        if (this.chapterIndex <= this.unlockedChapter) {
                           this.game.state = 1007;
                           this.lockedPromptState = 0;
                           // The intro text plays only once, because chapterIntroShown stays 1
                           // after the first entry.
                           if (this.chapterIntroShown == 0 && !this.storyPlaying) {
                              this.storyPlaying = true;
                              this.introFrame = 0;
                              this.chapterIntroShown = 1;
                              this.game.textLines = this.game.parseText(this.chapterIntroTexts[0], this.game.dialogPlayer.textWidth);
                           }
                           break;
                        }
                        this.lockedPromptState = 1;
                        this.setHintTexts(new String[]{"\u5c1a\u672a\u5f00\u542f"});
                        break;
                     }
                     if (InputState.wasPressed(131072)) {
                        this.chapterExitPrompt = 1;
                        this.setHintTexts(new String[]{"\u662f\u5426\u9000\u51fa"});
                     }
                     break;
                  }
                  if (this.lockedPromptState == 1 && InputState.wasPressed(327712)) {
                     this.lockedPromptState = 0;
                  }
                  break;
               }
               if (this.chapterExitPrompt == 1) {
                  if (InputState.wasPressed(327680)) {
                     this.chapterExitPrompt = 0;
                     this.game.nextState = 1123;
                     this.game.state = 999;
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.chapterExitPrompt = 0;
                  }
               }
               break;
            }
            // The dialog advances only while the dialog player is on its last frame. Each confirm
            // moves textLineIndex by textLineStep, and going past the last segment ends the
            // dialog.
            if (this.game.dialogPlayer.frame == this.dialogFrames.length - 1 && InputState.wasPressed(327712)) {
               this.game.textLineIndex += this.game.textLineStep;
               if (this.game.textLineIndex > this.game.textLineSegments.length - 1) {
                  // The chapter reward is stored and saved only after the dialog has been read to
                  // the end. The flag is then cleared so the save happens once.
                  if (this.chapterRewardPending) {
                     this.chapterRewards[this.chapterIndex] = 1;
                     this.game.saveProgress();
                  }
                  this.game.textLineIndex = 0;
                  this.storyPlaying = false;
                  this.chapterRewardPending = false;
                  this.game.dialogPlayer.frame = 0;
               }
            }
            break;
         case 1002:
            if (InputState.wasPressed(196608)) {
               this.game.state = 1124;
            }
            break;
         case 1003:
            if (this.weaponMenuState == 0) {
               // What this screen does depends on the state beneath it. From 1124 or 1008 the grid
               // is browsed directly; from 1005 a pick applies a shop reward; from any other state
               // no keys are handled.
               if (this.game.stateStack[0] != 1124 && this.game.stateStack[0] != 1008) {
                  if (this.game.stateStack[0] == 1005) {
                     if (InputState.wasPressed(131072)) {
                        this.game.popState();
                        // Leaving clears the grid cursors and smsUiLevel, so the next visit starts
                        // at weapon 0.
                        this.cursors[4] = 0;
                        this.cursors[5] = 0;
                        this.cursors[6] = 0;
                        this.smsUiLevel = 0;
                        this.weaponSelectMode = 0;
                        this.updateInfoText();
                        break;
                     }
                     if (InputState.wasPressed(327712)) {
                        // The weapon index is the column plus twice the row. Two columns by four
                        // rows gives 0..7; for example, column 1, row 2 is weapon 5.
                        this.cursors[6] = this.cursors[4] + (this.cursors[5] << 1);
                        this.weaponMenuMode = 0;
                        if (this.weaponSelectMode == 0) {
                           // A weapon counts as usable only when stats[3] is above 0. At 0 or
                           // below, only its description is shown.
                           if (this.game.stageScene.weapons[this.cursors[6]].stats[3] <= 0) {
                              this.weaponMenuState = 1;
                              this.game.textLines = this.game.parseText(this.weaponDescriptions[this.cursors[6]], 120);
                              break;
                           }
                           // weaponActionType was set by the shop: 0 opens 1016, which adds to
                           // enchants, and 1 opens 1015, which raises stats[3].
                           if (this.weaponActionType == 0) {
                              this.game.pushState(1016, false);
                              break;
                           }
                           if (this.weaponActionType == 1) {
                              this.game.pushState(1015, false);
                           }
                           break;
                        }
                        if (this.weaponSelectMode == 1) {
                           if (this.game.stageScene.weapons[this.cursors[6]].stats[3] > 0) {
                              this.weaponMenuState = 2;
                              break;
                           }
                           this.weaponMenuState = 1;
                           this.game.textLines = this.game.parseText(this.weaponDescriptions[this.cursors[6]], 120);
                        }
                        break;
                     }
                     if (InputState.wasPressed(16400)) {
                        --this.cursors[4];
                        if (this.cursors[4] < 0) {
                           this.cursors[4] = 1;
                        }
                        break;
                     }
                     if (InputState.wasPressed(32832)) {
                        ++this.cursors[4];
                        if (this.cursors[4] > 1) {
                           this.cursors[4] = 0;
                        }
                        break;
                     }
                     if (InputState.wasPressed(4100)) {
                        --this.cursors[5];
                        if (this.cursors[5] < 0) {
                           this.cursors[5] = 3;
                        }
                        break;
                     }
                     if (InputState.wasPressed(8448)) {
                        ++this.cursors[5];
                        if (this.cursors[5] > 3) {
                           this.cursors[5] = 0;
                        }
                     }
                  }
                  break;
               }
               if (InputState.wasPressed(131072)) {
                  if (this.game.stateStack[0] == 1124) {
                     this.game.popState();
                  } else {
                     this.game.pushState(555, true);
                  }
                  this.cursors[4] = 0;
                  this.cursors[5] = 0;
                  this.cursors[6] = 0;
                  this.smsUiLevel = 0;
                  break;
               }
               if (InputState.wasPressed(16400)) {
                  --this.cursors[4];
                  if (this.cursors[4] < 0) {
                     this.cursors[4] = 1;
                  }
                  break;
               }
               if (InputState.wasPressed(32832)) {
                  ++this.cursors[4];
                  if (this.cursors[4] > 1) {
                     this.cursors[4] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(4100)) {
                  --this.cursors[5];
                  if (this.cursors[5] < 0) {
                     this.cursors[5] = 3;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.cursors[5];
                  if (this.cursors[5] > 3) {
                     this.cursors[5] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  this.cursors[6] = this.cursors[4] + (this.cursors[5] << 1);
                  // Mode 0 lists owned weapons, and one with stats[3] above 0 opens the options.
                  // Mode 1 is the buy list: an unowned weapon opens the options and an owned one
                  // shows a notice.
                  if (this.weaponMenuMode == 0) {
                     if (this.game.stageScene.weapons[this.cursors[6]].stats[3] > 0) {
                        this.weaponMenuState = 2;
                        break;
                     }
                     this.weaponMenuState = 1;
                     this.game.textLines = this.game.parseText(this.weaponDescriptions[this.cursors[6]], 120);
                     break;
                  }
                  if (this.weaponMenuMode == 1) {
                     if (this.game.stageScene.weapons[this.cursors[6]].stats[3] <= 0) {
                        this.weaponMenuState = 2;
                        break;
                     }
                     this.weaponMenuState = 1;
                     this.game.textLines = this.game.parseText("\u8be5\u6b66\u5668\u5df2\u83b7\u5f97", 120);
                  }
               }
               break;
            }
            if (this.weaponMenuState == 1) {
               if (InputState.wasPressed(327712)) {
                  this.weaponMenuState = 0;
               }
               break;
            }
            if (this.weaponMenuState == 2) {
               if (InputState.wasPressed(4100)) {
                  --this.weaponOptionIndex;
                  if (this.weaponOptionIndex < 0) {
                     this.weaponOptionIndex = 2;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.weaponOptionIndex;
                  if (this.weaponOptionIndex > 2) {
                     this.weaponOptionIndex = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  switch (this.weaponOptionIndex) {
                     case 0:
                        if (this.weaponMenuMode == 1) {
                           this.game.pushState(1012, false);
                           this.smsUiLevel = 2;
                           // Purchase page ids from 3 upward stand for weapons, with id = weapon
                           // index + 3; weapon 2 is id 5. Purchase level 2 reverses this with
                           // smsItemId - 3.
                           this.smsItemId = this.cursors[6] + 3;
                           this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                           break;
                        }
                        if (this.weaponMenuMode == 0) {
                           Battle battle = this.game.stageScene;
                           // Picking a weapon replaces weaponGrid with a new zero-filled 15 by 10
                           // array before resetWeapons and refreshWeapon run, so no cells from the
                           // previous weapon carry over.
                           int[] gridSize = {15, 10};
                           battle.weaponGrid = (int[][]) Array.newInstance(int.class, gridSize);
                           this.game.stageScene.selectedWeapon = this.cursors[6];
                           this.game.stageScene.resetWeapons();
                           this.game.stageScene.refreshWeapon(this.game.stageScene.selectedWeapon);
                           this.weaponMenuState = 0;
                        }
                        break;
                     case 1:
                        this.game.state = 1013;
                        this.game.stageScene.refreshWeapon(this.cursors[6]);
                        break;
                     case 2:
                        this.game.state = 1014;
                        this.game.stageScene.refreshWeapon(this.cursors[6]);
                        break;
                     default:
                        break;
                  }
                  // After any confirm the option cursor goes back to the top, so the next weapon
                  // starts at option 0.
                  this.weaponOptionIndex = 0;
                  break;
               }
               if (InputState.wasPressed(131072)) {
                  this.weaponOptionIndex = 0;
                  this.weaponMenuState = 0;
               }
            }
            break;
         case 1005:
            if (!this.shopStoryPlaying) {
               if (this.shopExitPrompt == 0) {
                  if (this.shopMessageState == 0 && this.shopConfirmState == 0) {
                     // With no prompt showing, only shop modes 4 and 5 respond to keys.
                     if (this.shopMode != 4 && this.shopMode != 5) {
                        break;
                     }
                     if (InputState.wasPressed(131072)) {
                        this.shopExitPrompt = 1;
                        if (this.hasPendingState()) {
                           this.setHintTexts(new String[]{"\u5c06\u5931\u53bb", "\u83b7\u5f97\u7684\u5361\u7247",
                                 "\u662f\u5426\u9000\u51fa"});
                           break;
                        }
                        this.setHintTexts(new String[]{"\u662f\u5426\u9000\u51fa"});
                        break;
                     }
                     if (InputState.wasPressed(16400)) {
                        --this.cursors[7];
                        if (this.cursors[7] < 0) {
                           this.cursors[7] = 1;
                        }
                        this.updateInfoText();
                        break;
                     }
                     if (InputState.wasPressed(32832)) {
                        ++this.cursors[7];
                        if (this.cursors[7] > 1) {
                           this.cursors[7] = 0;
                        }
                        this.updateInfoText();
                        break;
                     }
                     if (InputState.wasPressed(4100)) {
                        --this.cursors[8];
                        // The row limit depends on the mode: two rows in mode 4 and three in mode
                        // 5. The column always wraps between 0 and 1.
                        if (this.shopMode == 5) {
                           if (this.cursors[8] < 0) {
                              this.cursors[8] = 2;
                           }
                        } else if (this.cursors[8] < 0) {
                           this.cursors[8] = 1;
                        }
                        this.updateInfoText();
                        break;
                     }
                     if (InputState.wasPressed(8448)) {
                        ++this.cursors[8];
                        if (this.shopMode == 5) {
                           if (this.cursors[8] > 2) {
                              this.cursors[8] = 0;
                           }
                        } else if (this.cursors[8] > 1) {
                           this.cursors[8] = 0;
                        }
                        this.updateInfoText();
                        break;
                     }
                     if (InputState.wasPressed(327712)) {
                        // A shop slot is the column plus twice the row, so column 0, row 2 is slot
                        // 4. In mode 4 the slots run 0..3 and in mode 5 they run 0..5.
                        int slot = this.cursors[7] + (this.cursors[8] << 1);
                        // Mode 4 is the free pick: the chosen reward is granted without a charge
                        // and the shop moves to mode 5. In mode 5 every pick is paid for from
                        // actors[0].stats[10].
                        if (this.shopMode == 4) {
                           // The last two entries of rewardTypes are never granted free in mode 4.
                           // They go through the rewardStates checks instead.
                           if (slot < this.rewardTypes.length - 2) {
                              this.prepareReward(slot);
                              this.shopMode = 5;
                              // Type 7 raises the prepared weapon by one level at once and sets
                              // shopConfirmState 2. The next confirm then opens the weapon menu
                              // with weaponSelectMode 1.
                              if (this.rewardTypes[slot] == 7) {
                                 this.shopMessageState = 3;
                                 this.setHintTexts(new String[]{"\u83b7\u5f97\u6b66\u5668",
                                       "" + this.weaponNames[this.rewardWeaponIndex],
                                       "\u662f\u5426\u88c5\u5907"});
                                 ++this.game.stageScene.weapons[this.rewardWeaponIndex].stats[3];
                                 this.game.stageScene.refreshWeapon(this.rewardWeaponIndex);
                                 this.shopChanged = true;
                                 this.rewardStates[slot] = -1;
                                 this.shopConfirmState = 2;
                                 this.shopMessageState = 0;
                                 this.weaponSelectMode = 1;
                              } else if (this.rewardTypes[slot] == 9) {
                                 this.shopMessageState = 3;
                                 this.rewardStates[slot] = -1;
                                 // Type 9 halves every later shop price through priceDivisor until
                                 // the shop is left.
                                 this.priceDivisor = 2;
                                 this.setHintTexts(new String[]{"\u6548\u679c\uff1a", this.cardEffects[this.rewardTypes[slot]]});
                                 this.shopChanged = true;
                              } else if (this.rewardTypes[slot] == 8) {
                                 // Type 8 is refused while allWeaponsMaxed() is true, and the
                                 // wrapped limit text is shown with shopMessageState 5.
                                 if (this.allWeaponsMaxed()) {
                                    this.limitMessageLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                    this.limitMessageLines = this.game.wrapText(this.limitMessageLines, 120);
                                    this.shopMessageState = 5;
                                    this.shopConfirmState = 0;
                                 } else {
                                    this.shopMessageState = 4;
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+3", this.cardEffects[this.rewardTypes[slot]]});
                                    this.shopChanged = true;
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.rewardTypes[slot];
                                 }
                              } else {
                                 this.shopMessageState = 4;
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.cardEffects[this.rewardTypes[slot]]});
                                 this.shopChanged = true;
                                 this.pendingPurchase[0] = 0;
                                 this.pendingPurchase[1] = this.rewardTypes[slot];
                              }
                           } else if (this.rewardStates[slot] >= 0) {
                              if (this.rewardStates[slot] == 1) {
                                 if (this.rewardTypes[slot] == 7) {
                                    this.game.pushState(1003, false);
                                    this.weaponActionType = 1;
                                    this.weaponMenuMode = 0;
                                 } else {
                                    this.game.pushState(1003, false);
                                    this.weaponActionType = 0;
                                    this.weaponMenuMode = 0;
                                 }
                                 this.shopMessageState = 0;
                                 this.shopConfirmState = 0;
                              } else {
                                 this.shopConfirmState = 1;
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.upgradeEffects[this.rewardTypes[slot]],
                                       "\u91d1\u5e01\uff1a" + this.upgradePrices[this.rewardTypes[slot]] / this.priceDivisor});
                                 this.pendingPurchase[0] = 1;
                                 this.pendingPurchase[1] = this.rewardTypes[slot];
                                 this.shopMessageState = 0;
                              }
                           } else {
                              this.shopMessageState = 2;
                              this.setHintTexts(new String[]{"\u8be5\u5956\u52b1\u5df2\u83b7\u5f97"});
                           }
                           // The shop tutorial dialog starts only on the first free pick while
                           // shopTutorialState is 0. Leaving the shop sets it to 1.
                           if (slot < this.rewardTypes.length - 2 && this.shopTutorialState == 0 && !this.shopStoryPlaying) {
                              this.shopStoryPlaying = true;
                              this.tutorialTextIndex = 2;
                              this.game.textLines = this.game.parseText(this.tutorialTexts[this.tutorialTextIndex], this.game.dialogPlayer.textWidth);
                              break;
                           }
                           this.updateInfoText();
                           break;
                        }
                        if (this.shopMode == 5) {
                           if (this.rewardStates[slot] >= 0) {
                              this.shopConfirmState = 1;
                              // This is the same test as slot < rewardTypes.length - 2. The
                              // earlier entries are priced from cardPrices and the last two from
                              // upgradePrices.
                              if (this.cursors[7] + (this.cursors[8] << 1) < this.rewardTypes.length - 2) {
                                 if (this.rewardTypes[slot] == 8) {
                                    if (this.allWeaponsMaxed()) {
                                       this.limitMessageLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                       this.shopMessageState = 5;
                                       this.shopConfirmState = 0;
                                       this.limitMessageLines = this.game.wrapText(this.limitMessageLines, 120);
                                       break;
                                    }
                                    if (this.rewardStates[slot] == 1) {
                                       this.game.pushState(1003, false);
                                       this.weaponActionType = 1;
                                       this.shopMessageState = 0;
                                       this.shopConfirmState = 0;
                                       this.weaponMenuMode = 0;
                                       break;
                                    }
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+3", this.cardEffects[this.rewardTypes[slot]],
                                          "\u91d1\u5e01\uff1a" + this.cardPrices[this.rewardTypes[slot]] / this.priceDivisor});
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.rewardTypes[slot];
                                    break;
                                 }
                                 if (this.rewardTypes[slot] == 7) {
                                    this.setHintTexts(new String[]{"\u8d2d\u4e70",
                                          "\u91d1\u5e01\uff1a" + this.game.stageScene.weapons[this.rewardWeaponIndex].stats[9] / this.priceDivisor});
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.rewardTypes[slot];
                                    break;
                                 }
                                 if (this.rewardStates[slot] == 1) {
                                    this.game.pushState(1003, false);
                                    this.weaponActionType = 0;
                                    this.shopMessageState = 0;
                                    this.shopConfirmState = 0;
                                    this.weaponMenuMode = 0;
                                    break;
                                 }
                                 // Types 0..6 are refused while allEnchantsFull() is true. Types 7
                                 // to 9 never reach this check.
                                 if (this.allEnchantsFull() && this.rewardTypes[slot] <= 6) {
                                    this.limitMessageLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                    this.shopMessageState = 5;
                                    this.shopConfirmState = 0;
                                    this.limitMessageLines = this.game.wrapText(this.limitMessageLines, 120);
                                    break;
                                 }
                                 if (this.rewardTypes[slot] == 9) {
                                    this.setHintTexts(new String[]{"\u6548\u679c\uff1a", this.cardEffects[this.rewardTypes[slot]],
                                          "\u91d1\u5e01\uff1a" + this.cardPrices[this.rewardTypes[slot]] / this.priceDivisor});
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.rewardTypes[slot];
                                    break;
                                 }
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.cardEffects[this.rewardTypes[slot]],
                                       "\u91d1\u5e01\uff1a" + this.cardPrices[this.rewardTypes[slot]] / this.priceDivisor});
                                 this.pendingPurchase[0] = 0;
                                 this.pendingPurchase[1] = this.rewardTypes[slot];
                                 break;
                              }
                              if (this.rewardTypes[slot] == 7) {
                                 if (this.allWeaponsMaxed()) {
                                    this.limitMessageLines = new String[]{"\u6240\u6709\u6b66\u5668\u7b49\u7ea7\u5230\u4e0a\u9650"};
                                    this.shopMessageState = 5;
                                    this.shopConfirmState = 0;
                                    this.limitMessageLines = this.game.wrapText(this.limitMessageLines, 120);
                                    break;
                                 }
                                 if (this.rewardStates[slot] == 1) {
                                    this.game.pushState(1003, false);
                                    this.weaponActionType = 1;
                                    this.shopMessageState = 0;
                                    this.shopConfirmState = 0;
                                    this.weaponMenuMode = 0;
                                    break;
                                 }
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+27", this.upgradeEffects[this.rewardTypes[slot]],
                                       "\u91d1\u5e01\uff1a" + this.upgradePrices[this.rewardTypes[slot]] / this.priceDivisor});
                                 this.pendingPurchase[0] = 1;
                                 this.pendingPurchase[1] = this.rewardTypes[slot];
                                 break;
                              }
                              if (this.rewardStates[slot] == 1) {
                                 this.game.pushState(1003, false);
                                 this.weaponActionType = 0;
                                 this.shopMessageState = 0;
                                 this.shopConfirmState = 0;
                                 this.weaponMenuMode = 0;
                                 break;
                              }
                              if (this.allEnchantsFull() && this.rewardTypes[slot] <= 6) {
                                 this.limitMessageLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                 this.shopMessageState = 5;
                                 this.shopConfirmState = 0;
                                 this.limitMessageLines = this.game.wrapText(this.limitMessageLines, 120);
                                 break;
                              }
                              this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.upgradeEffects[this.rewardTypes[slot]],
                                    "\u91d1\u5e01\uff1a" + this.upgradePrices[this.rewardTypes[slot]] / this.priceDivisor});
                              this.pendingPurchase[0] = 1;
                              this.pendingPurchase[1] = this.rewardTypes[slot];
                              break;
                           }
                           this.shopMessageState = 2;
                           this.setHintTexts(new String[]{"\u8be5\u5956\u52b1\u5df2\u83b7\u5f97"});
                        }
                     }
                     break;
                  }
                  // shopConfirmState 1 charges the pending purchase, and 2 opens the weapon menu
                  // after a weapon has been granted. Back cancels either one.
                  if (this.shopConfirmState != 0) {
                     if (InputState.wasPressed(327712)) {
                        switch (this.shopConfirmState) {
                           case 1:
                              this.shopConfirmState = 0;
                              if (this.pendingPurchase[0] == 0) {
                                 // Funds are checked before anything is deducted. If they are
                                 // short, the purchase page (1012) opens at level 1,
                                 // shopConfirmState is already 0 and the slot stays open.
                                 if (this.pendingPurchase[1] != 7 && this.game.stageScene.actors[0].stats[10] < this.cardPrices[this.pendingPurchase[1]] / this.priceDivisor
                                       || this.pendingPurchase[1] == 7 && this.game.stageScene.actors[0].stats[10] < this.game.stageScene.weapons[this.rewardWeaponIndex].stats[9] / this.priceDivisor) {
                                    this.game.pushState(1012, false);
                                    this.smsUiLevel = 1;
                                    this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                                    break;
                                 }
                                 int slot = this.cursors[7] + (this.cursors[8] << 1);
                                 if (this.pendingPurchase[1] == 7) {
                                    // The deduction uses the same price expression that was just
                                    // checked, so it never takes stats[10] below zero as long as
                                    // prices are not negative.
                                    this.game.stageScene.actors[0].stats[10] -= this.game.stageScene.weapons[this.rewardWeaponIndex].stats[9] / this.priceDivisor;
                                    this.shopMessageState = 3;
                                    this.setHintTexts(new String[]{"\u83b7\u5f97",
                                          "" + this.weaponNames[this.rewardWeaponIndex],
                                          "\u662f\u5426\u88c5\u5907"});
                                    ++this.game.stageScene.weapons[this.rewardWeaponIndex].stats[3];
                                    this.game.stageScene.refreshWeapon(this.rewardWeaponIndex);
                                    this.shopConfirmState = 2;
                                    this.shopMessageState = 0;
                                    this.rewardStates[slot] = -1;
                                    this.shopChanged = true;
                                    this.weaponSelectMode = 1;
                                    break;
                                 }
                                 if (this.pendingPurchase[1] == 9) {
                                    this.game.stageScene.actors[0].stats[10] -= this.cardPrices[this.pendingPurchase[1]] / this.priceDivisor;
                                    this.shopMessageState = 3;
                                    // The half-price card is paid for at the old divisor, and only
                                    // afterwards does priceDivisor become 2.
                                    this.priceDivisor = 2;
                                    this.setHintTexts(new String[]{"\u83b7\u5f97\u534a\u4ef7\u5361"});
                                 } else {
                                    this.game.stageScene.actors[0].stats[10] -= this.cardPrices[this.pendingPurchase[1]] / this.priceDivisor;
                                    this.shopMessageState = 4;
                                    if (this.pendingPurchase[1] == 8) {
                                       this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+3", this.cardEffects[this.pendingPurchase[1]]});
                                    } else {
                                       this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.cardEffects[this.pendingPurchase[1]]});
                                    }
                                 }
                                 this.shopChanged = true;
                                 break;
                              }
                              if (this.pendingPurchase[0] == 1) {
                                 int slot = this.cursors[7] + (this.cursors[8] << 1);
                                 if (this.game.stageScene.actors[0].stats[10] < this.upgradePrices[this.pendingPurchase[1]] / this.priceDivisor) {
                                    this.game.pushState(1012, false);
                                    this.smsUiLevel = 1;
                                    this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                                    break;
                                 }
                                 this.game.stageScene.actors[0].stats[10] -= this.upgradePrices[this.pendingPurchase[1]] / this.priceDivisor;
                                 this.shopMessageState = 4;
                                 if (this.rewardTypes[slot] == 7) {
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+27", this.upgradeEffects[this.rewardTypes[slot]]});
                                 } else {
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.upgradeEffects[this.rewardTypes[slot]]});
                                 }
                                 this.shopChanged = true;
                              }
                              break;
                           case 2:
                              this.game.pushState(1003, false);
                              this.shopConfirmState = 0;
                              this.weaponMenuMode = 0;
                              break;
                           default:
                              break;
                        }
                     }
                     if (InputState.wasPressed(131072)) {
                        this.shopConfirmState = 0;
                     }
                     break;
                  }
                  if (this.shopMessageState != 0) {
                     // On confirm, message 3 marks the slot as taken. Message 4 marks it as paid
                     // (1) and opens the weapon menu, with weaponActionType 0 for types 0..6 and 1
                     // for the others.
                     int slot = this.cursors[7] + (this.cursors[8] << 1);
                     if (InputState.wasPressed(327712)) {
                        switch (this.shopMessageState) {
                           case 1:
                           case 2:
                           case 3:
                           case 5:
                              if (this.shopMessageState == 3) {
                                 this.rewardStates[slot] = -1;
                              }
                              this.shopMessageState = 0;
                              break;
                           case 4:
                              this.shopMessageState = 0;
                              if (this.rewardTypes[slot] <= 6) {
                                 this.game.pushState(1003, false);
                                 this.weaponActionType = 0;
                                 this.weaponMenuMode = 0;
                              } else {
                                 this.game.pushState(1003, false);
                                 this.weaponActionType = 1;
                                 this.weaponMenuMode = 0;
                              }
                              this.rewardStates[slot] = 1;
                              break;
                           default:
                              break;
                        }
                     }
                  }
                  break;
               }
               if (this.shopExitPrompt == 1) {
                  if (InputState.wasPressed(327712)) {
                     // Leaving resets every shop field, including priceDivisor back to 1 and a new
                     // pendingPurchase, so the next visit starts at mode 0.
                     this.game.state = 999;
                     this.game.nextState = 0;
                     this.shopFrame = 0;
                     this.shopOffsetY = 0;
                     this.shopOffsetX = 0;
                     this.shopTick = 0;
                     this.shopMode = 0;
                     this.rewardWeaponIndex = 0;
                     this.shopMessageState = 0;
                     this.shopConfirmState = 0;
                     this.cursors[7] = 0;
                     this.cursors[8] = 0;
                     this.priceDivisor = 1;
                     this.shopTutorialState = 1;
                     this.shopExitPrompt = 0;
                     this.pendingPurchase = new int[2];
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.shopExitPrompt = 0;
                  }
               }
               break;
            }
            // Paged the same way as the chapter dialog. Shop keys come back once it ends.
            if (this.game.dialogPlayer.frame == this.dialogFrames.length - 1 && InputState.wasPressed(327712)) {
               this.game.textLineIndex += this.game.textLineStep;
               if (this.game.textLineIndex > this.game.textLineSegments.length - 1) {
                  this.game.textLineIndex = 0;
                  this.shopStoryPlaying = false;
                  this.game.dialogPlayer.frame = 0;
               }
            }
            break;
         case 1006:
            // reviveState 0 waits for a choice, 1 shows the result, and 2 leaves the stage on
            // confirm.
            switch (this.reviveState) {
               case 0:
                  if (InputState.wasPressed(131072)) {
                     this.game.state = 999;
                     this.game.nextState = 1123;
                     this.reviveState = 0;
                     // Declining when the fallen actor's stats[50] is 0 refills the player's
                     // stats[8] from stats[7] before leaving. A stats[50] of 26 goes back to play
                     // (555) instead and sets stats[22].
                     if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == 0) {
                        this.game.stageScene.actors[0].stats[8] = this.game.stageScene.actors[0].stats[7];
                     }
                     if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == 26) {
                        this.game.state = 555;
                        this.game.stageScene.actors[this.reviveActorIndex].stats[22] = 1;
                        this.reviveSelection = 0;
                     }
                     break;
                  }
                  if (InputState.wasPressed(65536)) {
                     // The cost is the reviveCosts entry whose reviveTypes value matches
                     // stats[50]. If nothing matches, the key does nothing. The inner breaks only
                     // end this loop.
                     for (int i = 0; i < this.reviveTypes.length; ++i) {
                        if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == this.reviveTypes[i]) {
                           // If funds are short, the purchase page opens and reviveState stays 0,
                           // so the choice is offered again afterwards.
                           if (this.game.stageScene.actors[0].stats[10] < this.reviveCosts[i]) {
                              this.game.pushState(1012, false);
                              this.smsUiLevel = 1;
                              this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                              break;
                           }
                           this.reviveState = 1;
                           this.game.stageScene.actors[this.reviveActorIndex].stats[8] = this.game.stageScene.actors[this.reviveActorIndex].stats[7];
                           this.game.stageScene.setAction(this.game.stageScene.actors[this.reviveActorIndex], 1, 0, 0, 0, -1, -1);
                           // The player uses action 25 while stats[12] is in 25..30 and action 1
                           // otherwise. The purchase page's revive path uses the same rule.
                           if (this.game.stageScene.actors[0].stats[12] >= 25 && this.game.stageScene.actors[0].stats[12] <= 30) {
                              this.game.stageScene.setAction(this.game.stageScene.actors[0], 25, 0, 0, 0, -1, -1);
                           } else {
                              this.game.stageScene.setAction(this.game.stageScene.actors[0], 1, 0, 0, 0, -1, -1);
                           }
                           this.game.stageScene.actors[0].stats[10] -= this.reviveCosts[i];
                           this.setHintTexts(new String[]{this.reviveNames[i] + "\u590d\u6d3b\u6210\u529f"});
                           if (this.reviveActorIndex == 0) {
                              // Reviving the player (index 0) also moves it back to the position
                              // held in stats[51] and stats[53].
                              this.game.stageScene.actors[this.reviveActorIndex].stats[0] = this.game.stageScene.actors[this.reviveActorIndex].stats[51];
                              this.game.stageScene.actors[this.reviveActorIndex].stats[1] = this.game.stageScene.actors[this.reviveActorIndex].stats[53];
                           }
                           break;
                        }
                     }
                  }
                  break;
               case 1:
                  if (InputState.wasPressed(327712)) {
                     this.game.state = 555;
                     this.game.stageScene.setAction(this.game.stageScene.actors[this.reviveActorIndex], 1, 0, 0, 0, -1, -1);
                     this.game.stageScene.actors[this.reviveActorIndex].stats[56] = 1;
                     this.reviveState = 0;
                  }
                  break;
               case 2:
                  if (InputState.wasPressed(327712)) {
                     this.game.nextState = 0;
                     this.game.state = 999;
                     this.game.pendingStage = 0;
                     this.reviveState = 0;
                     if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == 0) {
                        this.game.stageScene.actors[0].stats[8] = this.game.stageScene.actors[0].stats[7];
                     }
                     if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == 26) {
                        this.game.state = 555;
                        this.game.stageScene.actors[this.reviveActorIndex].stats[22] = 1;
                     }
                  }
                  break;
               default:
                  break;
            }
            break;
         case 1007:
            if (!this.storyPlaying) {
               if (this.stageConfirmState == 0) {
                  if (InputState.wasPressed(4100)) {
                     // The stage cursor wraps over the current chapter's stage list.
                     --this.cursors[9];
                     if (this.cursors[9] < 0) {
                        this.cursors[9] = this.chapterStages[this.chapterIndex].length - 1;
                     }
                     break;
                  }
                  if (InputState.wasPressed(8448)) {
                     ++this.cursors[9];
                     if (this.cursors[9] > this.chapterStages[this.chapterIndex].length - 1) {
                        this.cursors[9] = 0;
                     }
                     break;
                  }
                  if (InputState.wasPressed(327680)) {
                     // Confirm does nothing on locked stages, where stageUnlocks is 0 or less.
                     if (this.stageUnlocks[this.chapterStages[this.chapterIndex][this.cursors[9]]] > 0) {
                        // Stages with a fee go through stageConfirmState 1. The fee is deducted
                        // only after the funds check there passes.
                        if (this.needsChallengeFee(this.chapterStages[this.chapterIndex][this.cursors[9]])) {
                           this.stageConfirmState = 1;
                           this.setHintTexts(new String[]{"\u82b1\u8d39" + this.challengeCosts[this.challengeCostIndex]
                                 + "\u91d1\u5e01\u6311\u6218"});
                           break;
                        }
                        this.game.state = 999;
                        this.game.pendingStage = this.chapterStages[this.chapterIndex][this.cursors[9]];
                        this.cursors[9] = 0;
                     }
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.game.state = 555;
                     this.cursors[9] = 0;
                  }
                  break;
               }
               if (this.stageConfirmState == 1) {
                  if (InputState.wasPressed(327712)) {
                     if (this.game.stageScene.actors[0].stats[10] < this.challengeCosts[this.challengeCostIndex]) {
                        this.game.pushState(1012, false);
                        this.smsUiLevel = 1;
                        this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                        break;
                     }
                     this.game.state = 999;
                     this.game.pendingStage = this.chapterStages[this.chapterIndex][this.cursors[9]];
                     this.cursors[9] = 0;
                     this.game.stageScene.actors[0].stats[10] -= this.challengeCosts[this.challengeCostIndex];
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.stageConfirmState = 0;
                  }
                  break;
               }
               if (this.stageConfirmState == 2 && InputState.wasPressed(327712)) {
                  this.stageConfirmState = 0;
               }
               break;
            }
            if (this.game.dialogPlayer.frame == this.dialogFrames.length - 1 && InputState.wasPressed(327712)) {
               this.game.textLineIndex += this.game.textLineStep;
               if (this.game.textLineIndex > this.game.textLineSegments.length - 1) {
                  this.game.textLineIndex = 0;
                  this.storyPlaying = false;
                  this.game.dialogPlayer.frame = 0;
               }
            }
            break;
         case 1008:
            if (InputState.wasPressed(327712)) {
               this.game.pushState(1003, false);
               break;
            }
            if (InputState.wasPressed(131072)) {
               this.game.state = 555;
            }
            break;
         case 1009:
            if (InputState.wasPressed(327712)) {
               // The old record is deleted and slot 0 is written and committed before the opening
               // dialog (script 0, width 610) starts.
               SaveStore.deleteRecord("yrd4", false);
               this.game.saveSlot = 0;
               SaveStore.writeValue(this.game.saveSlot, 1);
               SaveStore.commit();
               this.game.selectedStage = 47;
               this.game.state = 1010;
               this.game.dialogPlayer.active = true;
               this.game.textLines = this.game.parseText(this.game.dialogPlayer.scripts[0], 610);
               break;
            }
            if (InputState.wasPressed(131072)) {
               this.game.state = 333;
            }
            break;
         case 1012:
            System.out.println("SmsUiLv=====" + this.smsUiLevel);
            switch (this.smsUiLevel) {
               case 1:
                  // The list can be browsed only while stats[10] is below 999999. At or above that
                  // amount only back is handled.
                  if (this.game.stageScene.actors[0].stats[10] < 999999) {
                     if (InputState.wasPressed(4100)) {
                        --this.smsItemIndex;
                        if (this.smsItemIndex < 0) {
                           this.smsItemIndex = this.smsItemNames.length - 1;
                        }
                        this.setPurchaseText();
                        this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemIndex], this.textWidth);
                     } else if (InputState.wasPressed(8448)) {
                        ++this.smsItemIndex;
                        if (this.smsItemIndex > this.smsItemNames.length - 1) {
                           this.smsItemIndex = 0;
                        }
                        this.setPurchaseText();
                        this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemIndex], this.textWidth);
                     } else if (InputState.wasPressed(65536)) {
                        this.smsUiLevel = 2;
                        // The first entry keeps id 0 and every other entry becomes paidItemId (1).
                        this.smsItemId = this.smsItemIndex == 0 ? 0 : paidItemId;
                        this.setPurchaseText();
                        this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                        this.smsItemIndex = 0;
                     } else if (InputState.wasPressed(131072)) {
                        // The state beneath is refreshed before popping. Over 555, a failed
                        // challenge shows the retry fee hint again; over the shop, the info text
                        // is rebuilt.
                        this.smsUiLevel = 0;
                        if (this.game.stateStack[0] == 555) {
                           if (this.challengeFailed) {
                              this.setHintTexts(new String[]{"\u6311\u6218\u5931\u8d25\uff0c\u82b1\u8d39" + this.challengeCosts[this.challengeCostIndex]
                                    + "\u91d1\u5e01\u53ef\u7ee7\u7eed\u6311\u6218"});
                              this.game.textLines = this.game.parseText(this.hintLines[0], 120);
                           }
                        } else if (this.game.stateStack[0] == 1005) {
                           this.updateInfoText();
                        }
                        this.game.popState();
                        this.smsItemId = 0;
                        this.smsItemIndex = 0;
                     }
                     this.setPurchaseText();
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.game.popState();
                  }
                  break;
               case 2:
                  this.setPurchaseText();
                  if (InputState.wasPressed(65536)) {
                     // Ids 3..8 compare funds with weapons[id - 3].stats[9] and show the level 5
                     // notice when short. Id 1 needs bonusAvailable to be 1. Any other id goes to
                     // level 3 through handleMenuChoice.
                     if (this.smsItemId >= 3 && this.smsItemId <= 8) {
                        if (this.game.stageScene.actors[0].stats[10] < this.game.stageScene.weapons[this.smsItemId - 3].stats[9]) {
                           this.smsUiLevel = 5;
                           this.game.textLines = this.game.parseText("\u91d1\u5e01\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8d2d\u4e70\u6b66\u5668\uff01",
                                 this.textWidth);
                        } else {
                           this.callReplyIfYOrNoPopUpMenu(true);
                        }
                     } else if (this.smsItemId == 1) {
                        if (this.bonusAvailable == 1) {
                           this.callReplyIfYOrNoPopUpMenu(true);
                           this.game.textLines = this.game.parseText("\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u5956\u52b150000\u91d1\u5e01\uff01",
                                 this.textWidth);
                        } else {
                           this.smsUiLevel = 5;
                           this.game.textLines = this.game.parseText("\u60a8\u73b0\u5728\u65e0\u6cd5\u83b7\u5f97\u5956\u52b1\u91d1\u5e01\uff01",
                                 this.textWidth);
                        }
                     } else {
                        this.smsUiLevel = 3;
                        this.handleMenuChoice();
                     }
                     this.smsPageIndex = 0;
                     this.smsPageCount = 0;
                  } else if (InputState.wasPressed(131072)) {
                     this.smsPageIndex = 0;
                     this.smsPageCount = 0;
                     // Back from level 2: ids 11 and 12 leave through 999 to 1123, and id 12
                     // follows the same decline rules as state 1006. Ids 0 and 1 return to the
                     // list, and all other ids close the page.
                     switch (this.smsItemId) {
                        case 11:
                           this.game.nextState = 1123;
                           this.game.pushState(999, true);
                           break;
                        case 12:
                           this.game.pushState(999, true);
                           this.game.nextState = 1123;
                           if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == 0) {
                              this.game.stageScene.actors[0].stats[8] = this.game.stageScene.actors[0].stats[7];
                           }
                           if (this.game.stageScene.actors[this.reviveActorIndex].stats[50] == 26) {
                              this.game.pushState(555, true);
                              this.game.stageScene.actors[this.reviveActorIndex].stats[22] = 1;
                              this.reviveSelection = 0;
                           }
                           break;
                        default:
                           if (this.smsItemId <= 1) {
                              this.smsUiLevel = 1;
                              this.smsItemId = 0;
                              this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                              break;
                           }
                           this.smsUiLevel = 0;
                           this.smsItemId = 0;
                           this.game.popState();
                           break;
                     }
                  } else if (InputState.wasPressed(8448)) {
                     // Page down moves by smsPageStep lines and wraps to the first line at
                     // segmentIndex. smsPageIndex wraps at smsPageCount.
                     this.game.textLineIndex += this.smsPageStep;
                     ++this.smsPageIndex;
                     if (this.game.textLineIndex >= this.game.segmentIndex) {
                        this.game.textLineIndex = 0;
                     }
                     if (this.smsPageIndex > this.smsPageCount - 1) {
                        this.smsPageIndex = 0;
                     }
                  }
                  this.setPurchaseText();
                  break;
               case 4:
                  switch (this.smsItemId) {
                     case 0:
                     case 1:
                        if (InputState.wasPressed(196608)) {
                           this.smsUiLevel = 1;
                           this.smsItemId = 0;
                           this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                        }
                        break;
                     case 2:
                        if (InputState.wasPressed(196608)) {
                           this.smsUiLevel = 0;
                           this.smsItemId = 0;
                           this.game.popState();
                        }
                        break;
                     case 11:
                        if (InputState.wasPressed(196608)) {
                           this.smsUiLevel = 0;
                           this.smsItemId = 0;
                           this.game.popState();
                        }
                        break;
                     case 12:
                        if (InputState.wasPressed(196608)) {
                           this.smsUiLevel = 0;
                           this.smsItemId = 0;
                           this.game.pushState(555, true);
                           if (this.game.stageScene.actors[0].stats[12] >= 25 && this.game.stageScene.actors[0].stats[12] <= 30) {
                              this.game.stageScene.setAction(this.game.stageScene.actors[0], 25, 0, 0, 0, -1, -1);
                           } else {
                              this.game.stageScene.setAction(this.game.stageScene.actors[0], 1, 0, 0, 0, -1, -1);
                           }
                        }
                        break;
                     default:
                        if (InputState.wasPressed(196608)) {
                           this.smsUiLevel = 0;
                           this.smsItemId = 0;
                           this.game.popState();
                        }
                        break;
                  }
                  break;
               case 5:
                  // The error notice returns to level 2 and parses the item's text again.
                  if (InputState.wasPressed(196608)) {
                     this.smsUiLevel = 2;
                     this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                  }
                  this.setPurchaseText();
                  break;
               default:
                  break;
            }
            break;
         case 1013:
         case 1014:
            if (InputState.wasPressed(131072)) {
               // This turns the chosen weapon index back into a column and row, so the weapon menu
               // reopens on the same cell. For example, 5 becomes column 1, row 2.
               this.cursors[4] = this.cursors[6] % 2;
               this.cursors[5] = this.cursors[6] / 2;
               this.game.state = 1003;
               break;
            }
            if (InputState.wasPressed(327712)) {
               this.cursors[4] = this.cursors[6] % 2;
               this.cursors[5] = this.cursors[6] / 2;
               this.game.state = 1003;
            }
            break;
         case 1015:
            {
               int slot = this.cursors[7] + (this.cursors[8] << 1);
               if (this.upgradeResultState == 0) {
                  if (InputState.wasPressed(131072)) {
                     this.game.pushState(1005, true);
                     this.updateInfoText();
                     break;
                  }
                  if (InputState.wasPressed(327712)) {
                     // Upgrades apply only when stats[3] is between 1 and 98. The last two reward
                     // slots add 9 levels instead of 1.
                     if (this.game.stageScene.weapons[this.cursors[6]].stats[3] > 0 && this.game.stageScene.weapons[this.cursors[6]].stats[3] < 99) {
                        if (slot < this.rewardTypes.length - 2) {
                           ++this.game.stageScene.weapons[this.cursors[6]].stats[3];
                        } else {
                           this.game.stageScene.weapons[this.cursors[6]].stats[3] += 9;
                        }
                        this.game.stageScene.refreshWeapon(this.cursors[6]);
                        // A reward is spent (-1) only when it succeeds. Result states 1 and 2
                        // return to 0 on confirm and leave the slot unchanged.
                        this.rewardStates[slot] = -1;
                        this.setHintTexts(new String[]{"\u5347\u7ea7\u6210\u529f"});
                        this.upgradeResultState = 3;
                        break;
                     }
                     if (this.game.stageScene.weapons[this.cursors[6]].stats[3] >= 99) {
                        this.upgradeResultState = 2;
                        this.setHintTexts(new String[]{"\u6b64\u6b66\u5668\u7b49\u7ea7", "\u5df2\u5230\u4e0a\u9650"});
                        break;
                     }
                     this.upgradeResultState = 1;
                     this.setHintTexts(new String[]{"\u6b64\u6b66\u5668\u5c1a\u672a\u5f00\u542f"});
                  }
                  break;
               }
               if (this.upgradeResultState != 1 && this.upgradeResultState != 2) {
                  if (this.upgradeResultState == 3 && InputState.wasPressed(327712)) {
                     this.upgradeResultState = 0;
                     this.game.pushState(1005, true);
                     this.updateInfoText();
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  this.upgradeResultState = 0;
               }
               break;
            }
         case 1016:
            {
               int slot = this.cursors[7] + (this.cursors[8] << 1);
               // The enchant cap is stats[3] times stats[8]; for example, level 3 with 2 per level
               // allows 6. stats[17] counts the enchants applied so far.
               int enchantLimit = this.game.stageScene.weapons[this.cursors[6]].stats[3] * this.game.stageScene.weapons[this.cursors[6]].stats[8];
               if (this.upgradeResultState == 0) {
                  if (InputState.wasPressed(131072)) {
                     this.game.pushState(1005, true);
                     this.updateInfoText();
                     break;
                  }
                  if (InputState.wasPressed(327712)) {
                     if (this.game.stageScene.weapons[this.cursors[6]].stats[3] > 0) {
                        if (this.game.stageScene.weapons[this.cursors[6]].stats[17] >= enchantLimit) {
                           this.upgradeResultState = 2;
                           this.setHintTexts(new String[]{"\u9644\u9b42\u5931\u8d25\uff0c\u6b66\u5668\u9644\u9b42\u6570\u8fbe\u4e0a\u9650\uff0c\u5347\u7ea7\u6b66\u5668\u53ef\u589e\u52a0\u9644\u9b42\u4e0a\u9650"});
                           this.game.textLines = this.game.parseText(this.hintLines[0], 120);
                           break;
                        }
                        if (slot < this.rewardTypes.length - 2) {
                           // The last two slots add 9 to the enchant entry, but still count as a
                           // single enchant in stats[17].
                           ++this.game.stageScene.weapons[this.cursors[6]].enchants[this.rewardTypes[slot]];
                        } else {
                           this.game.stageScene.weapons[this.cursors[6]].enchants[this.rewardTypes[slot]] += 9;
                        }
                        ++this.game.stageScene.weapons[this.cursors[6]].stats[17];
                        this.game.stageScene.refreshWeapon(this.cursors[6]);
                        this.rewardStates[slot] = -1;
                        this.setHintTexts(new String[]{"\u9644\u9b42\u6210\u529f"});
                        this.upgradeResultState = 3;
                        break;
                     }
                     this.upgradeResultState = 1;
                     this.setHintTexts(new String[]{"\u6b64\u6b66\u5668\u5c1a\u672a\u5f00\u542f"});
                  }
                  break;
               }
               if (this.upgradeResultState != 1 && this.upgradeResultState != 2) {
                  if (this.upgradeResultState == 3 && InputState.wasPressed(327712)) {
                     this.upgradeResultState = 0;
                     this.game.pushState(1005, true);
                     this.updateInfoText();
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  this.upgradeResultState = 0;
               }
               break;
            }
         case 1017:
            this.downloadMenu.handleInput();
            break;
         case 1115:
            if (InputState.wasPressed(131072)) {
               this.game.popState();
               this.helpPageCount = 0;
               this.helpPageIndex = 0;
               break;
            }
            if (InputState.wasPressed(65536)) {
               this.game.popState();
               this.helpPageCount = 0;
               this.helpPageIndex = 0;
               break;
            }
            if (InputState.wasPressed(8448)) {
               this.game.textLineIndex += this.helpPageStep;
               ++this.helpPageIndex;
               // Paging wraps to the first line once textLineIndex reaches segmentIndex.
               if (this.game.textLineIndex >= this.game.segmentIndex) {
                  this.game.textLineIndex = 0;
               }
               if (this.helpPageIndex > this.helpPageCount - 1) {
                  this.helpPageIndex = 0;
               }
            }
            break;
         case 1117:
            if (InputState.wasPressed(131072)) {
               this.game.state = 333;
               break;
            }
            if (InputState.wasPressed(65536)) {
               this.game.state = 333;
               break;
            }
            if (InputState.wasPressed(8448)) {
               this.game.textLineIndex += this.aboutPageStep;
               ++this.aboutPageIndex;
               if (this.game.textLineIndex >= this.game.segmentIndex) {
                  this.game.textLineIndex = 0;
               }
               if (this.aboutPageIndex >= 0) {
                  this.aboutPageIndex = 0;
               }
            }
            break;
         case 1124:
            if (this.featureLockedShown) {
               if (InputState.wasPressed(327712)) {
                  this.featureLockedShown = false;
               }
               break;
            }
            if (this.featureOpenState == 0) {
               if (InputState.wasPressed(131072)) {
                  this.game.state = 555;
                  this.cursors[3] = 0;
                  break;
               }
               if (InputState.wasPressed(4100)) {
                  --this.cursors[3];
                  if (this.cursors[3] < 0) {
                     this.cursors[3] = this.shopMenuMax;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.cursors[3];
                  if (this.cursors[3] > this.shopMenuMax) {
                     this.cursors[3] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  switch (this.cursors[3]) {
                     case 0:
                        // When selectedStage is 37, 38 or 39, the first three entries show the
                        // locked hint instead.
                        if (this.game.selectedStage != 37 && this.game.selectedStage != 38 && this.game.selectedStage != 39) {
                           this.game.pushState(1003, false);
                           this.smsUiLevel = 1;
                           this.weaponMenuMode = 1;
                           this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                           break;
                        }
                        this.featureLockedShown = true;
                        this.setHintTexts(new String[]{"\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                        break;
                     case 1:
                        if (this.game.selectedStage != 37 && this.game.selectedStage != 38 && this.game.selectedStage != 39) {
                           this.game.pushState(1012, false);
                           this.smsUiLevel = 1;
                           this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                           break;
                        }
                        this.featureLockedShown = true;
                        this.setHintTexts(new String[]{"\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                        break;
                     case 2:
                        if (this.game.selectedStage != 37 && this.game.selectedStage != 38 && this.game.selectedStage != 39) {
                           // premiumState 0 opens purchase item 2. With 1, only a notice is shown
                           // until the next confirm.
                           if (this.premiumState == 0) {
                              this.game.pushState(1012, false);
                              this.smsUiLevel = 2;
                              this.smsItemId = 2;
                              this.game.textLines = this.game.parseText(this.smsTexts[this.smsItemId], this.textWidth);
                              break;
                           }
                           if (this.premiumState == 1) {
                              this.featureOpenState = 1;
                              this.setHintTexts(new String[]{"\u6b64\u529f\u80fd\u5df2\u5f00\u542f"});
                           }
                           break;
                        }
                        this.featureLockedShown = true;
                        this.setHintTexts(new String[]{"\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                        break;
                     case 3:
                        this.game.pushState(1003, false);
                        this.weaponMenuMode = 0;
                        break;
                     case 4:
                        this.game.state = 1002;
                        break;
                     default:
                        break;
                  }
               }
               break;
            }
            if (this.featureOpenState == 1 && InputState.wasPressed(327712)) {
               this.featureOpenState = 0;
            }
            break;
         case 2222:
            if (InputState.wasPressed(65536)) {
               this.game.popState();
               break;
            }
            if (InputState.wasPressed(131072)) {
               this.game.popState();
               break;
            }
            if (InputState.wasPressed(16400)) {
               // The level is clamped to 0..volumeSteps rather than wrapped.
               --this.volumeLevel;
               if (this.volumeLevel < 0) {
                  this.volumeLevel = 0;
               }
               // The volume percent is level times (100 / volumeSteps) using integer division.
               // With 10 steps each step is 10, so level 7 gives 70. A step count that does not
               // divide 100 tops out below 100: 3 steps give 33 each and 99 at the top.
               // volumeSteps must not be 0.
               this.game.fadeEffect.volume = this.volumeLevel * (100 / this.volumeSteps);
               this.game.fadeEffect.applyVolume();
               if (this.volumeLevel == 0) {
                  // Playback stops at level 0, and the step back up to 1 reloads and restarts it.
                  // These two checks must stay paired.
                  this.game.fadeEffect.stop();
               }
               break;
            }
            if (InputState.wasPressed(32832)) {
               ++this.volumeLevel;
               if (this.volumeLevel > this.volumeSteps) {
                  this.volumeLevel = this.volumeSteps;
               }
               this.game.fadeEffect.volume = this.volumeLevel * (100 / this.volumeSteps);
               this.game.fadeEffect.applyVolume();
               // Only the step from 0 to 1 restarts playback; higher levels only change the
               // volume.
               if (this.volumeLevel == 1) {
                  this.game.fadeEffect.load(this.game.mapView);
                  this.game.fadeEffect.start();
               }
            }
            break;
         default:
            break;
      }
   }
}
