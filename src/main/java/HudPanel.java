/*
 * Runs the game's menu, shop and HUD screens through three hooks that each switch on a numeric
 * screen id. updateScreen advances timers and animations, drawScreen paints, and handleInput
 * reacts to key masks. handleInput moves between ids by writing game.state or by calling
 * game.pushState and game.popState. All three hooks share this object's fields, so a flag set by a
 * key press, such as a prompt, a notice or a cursor, is exactly what the next draw shows. The card
 * reward runs reset, then prepareRewardWeapon, then dealNextCard until the state becomes 1005.
 * Paid items pass through screen 1012, which ends in payForItem or applyChoice.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Image;

/**
 * Screen state plus fixed layout tables. Most table rows hold four shorts and some hold six, so
 * anything reading indices 4 and 5 must check the row length first.
 * <p>
 * Holds the HUD's fixed tables, such as card, weapon, gate and purchase text. At construction it
 * also sets up the SMS sender and the download menu.
 * <p>
 * Draws the HUD, menus, card and shop screens for a numeric screen id, on a 640x360 canvas
 * centred at 320,180. Handles keys for the in-game menus: pause, chapter and stage select, the
 * weapon menu, shop, revive, purchase pages, help and volume. All of their state is kept in these
 * fields between calls, so every exit from a sub-prompt must clear its own flag, or the prompt
 * shows again on the next visit.
 */
public final class HudPanel implements GameScreen {
    // Horizontal and vertical offsets of the side menu layouts below
    private static int offsetX = 200;
    /**
     * Shifts every side-menu row vertically. With 18, the leftItems and rightItems background rows
     * sit at y 9, 38, 67, 96 and 125 from the centre (offsetY - 9, then +20, +49, +78 and +107).
     * Those rows are 29 px apart, the same step as menuSpacing, so a cursor moved by menuSpacing *
     * index lands on each row in turn.
     */
    private static int offsetY = 18;
    /**
     * Volume step from 0 to volumeSteps. Screen 2222 clamps it and sets musicPlayer.volume to
     * volumeLevel * (100 / volumeSteps), so step 7 of 10 gives 70. It also sets the fill of the
     * volume bar.
     */
    int volumeLevel;
    /**
     * Index into game.mapBattle.weapons for the weapon a type-7 card stands for. The same index
     * picks armsImages, armsNameImages and weaponDisplayNames, which have eight entries each, so
     * it must stay within 0..7. prepareRewardWeapon sets it from the stage, and reset and leaving
     * the shop put it back to 0.
     */
    private short rewardWeaponIndex;
    /**
     * Becomes 1 after dealNextCard has forced one deal to type 9. reset does not clear it, so that
     * forced draw happens only while this field is still 0.
     */
    short firstCardDrawn;
    /**
     * Becomes 1 once dealNextCard has shown promptTexts[3] on stage 4. It is not cleared by reset,
     * so that tip appears only on the first visit.
     */
    short weaponTipShown;
    /**
     * 0 means nothing is waiting. 1 means a priced card waits for confirmation, and 2 means a
     * granted weapon waits for the equip prompt. While it is nonzero, the shop's grid keys are
     * ignored and drawScreen shows the yes/no panel over the chosen card.
     */
    short shopPendingAction;
    private Image[] armsNameImages;
    private Image copyrightImage;
    /**
     * Lines drawn by drawTextPanel and drawYesNoPanel. Every prompt shares this one array, so each
     * prompt must set it again through setHintTexts before it shows, or the previous prompt's text
     * appears.
     */
    private String[] hintTexts;
    /**
     * Text for shop notice 5. It is already passed through game.wrapText at width 120 and is drawn
     * by game.drawMenu line by line.
     */
    private String[] infoLines;
    private short battleSubState;
    /**
     * 1 while the 'not open' panel covers the chapter map. Chapter keys are ignored until the
     * 327712 mask clears it.
     */
    private short chapterLockedHint;
    /**
     * 0 means the weapon grid is being browsed. 1 shows a text notice from game.textParts, and 2
     * shows the three-entry option list for the weapon at cursorIndices[6].
     */
    private short weaponMenuState;
    /**
     * Index into promptTexts for the shop dialog. It is 0 for the first deal, 1 after the shuffle
     * and 2 after the first free pick.
     */
    private short shopPromptIndex;
    /**
     * Shop phase: 0 waits, 1 spreads the cards, 2 shuffles, 3 gathers them, 4 is the free pick and
     * 5 is paid buying. Cards are drawn face up only in phases 0 and 5, and keys work only in 4
     * and 5.
     */
    private short shopPhase;
    /**
     * While true, the chapter map (1001) shows the new-gate dialog and ignores map keys. It is
     * cleared when the dialog text runs out, or by showGateOpenedMessage when the chapter's notice
     * has already been shown.
     */
    boolean gateNoticePending;
    /**
     * 1 replaces the shop screen with the exit confirmation. Back clears it again, and confirm
     * leaves the shop.
     */
    short shopExitPrompt;
    /**
     * Set to 1 when the shop is left by confirming exit. While it is 0, the shop tutorial dialogs
     * open at deal end, after the shuffle and on the first free pick.
     */
    short shopTutorialSeen;
    /**
     * Shop notice: 0 none, 2 'already taken', 3 a notice with the card drawn, 4 a notice that
     * leads into the weapon menu, 5 the wrapped infoLines. Any other nonzero value draws a plain
     * text panel. Confirm closes it, and value 3 also marks the slot used.
     */
    private short shopNoticeState;
    private Image[] flashImages;
    private Image[] gateMapImages;
    /**
     * True while the stage-list tutorial dialog plays. Screens 1001 and 1007 both test it, and it
     * is cleared when the dialog's lines run out.
     */
    private boolean stageTutorialShowing;
    /**
     * Highest chapter index the player may enter. Screen 1001 recomputes it on every tick from
     * findLastOpenChapter, so a rise in storyStep unlocks a chapter at once.
     */
    private int lastOpenChapter;
    private short[][] gateMapModules;
    boolean lockedHintShown;
    /**
     * 1 while the 'already active' notice covers the right menu (1124). Confirm clears it.
     */
    private int unlockedNoticeShown;
    private int scrollOffset;
    private short[][] flashModules;
    /**
     * True while the reward flash animation plays. updateRewardFlash clears it when flashPlayer
     * reports finished.
     */
    private boolean rewardFlashPlaying;
    /**
     * Next cardTypes slot that dealNextCard fills. After six calls it equals cardTypes.length, and
     * the next call switches to state 1005.
     */
    private int dealtCardCount;
    /**
     * Ticks counted in shop phase 0. When it reaches shuffleDelay (30), phase 1 starts and the
     * count goes back to 0.
     */
    private int shuffleWaitTicks;
    /**
     * Number of swaps done in shop phase 2. It is reset when the phase ends, so each shuffle
     * starts from the last grid position.
     */
    private int shuffleSwapCount;
    /**
     * Ticks spent in banner phase 2. It passes 50 on the 51st tick, and the banner then hides.
     */
    private int bannerHoldTicks;
    /**
     * Banner phase: 0 hidden, 1 rising, 2 holding. locateStage sets it to 1 when the stage is
     * found in chapterStageIds.
     */
    private int bannerPhase;
    /**
     * Vertical offset of the banner text in pixels. It goes down from its current value to minus
     * the font height. reset sets it to 0, and locateStage does not change it.
     */
    private int bannerTextOffset;
    /**
     * Upgrade and enchant screens: 0 waits for a choice, 1 shows 'not open', 2 shows the limit
     * text, 3 shows success. Confirm on 3 returns to the shop.
     */
    private int upgradeState;
    /**
     * 0 lists owned weapons and 1 is the buy list. It changes the grid title image, the ownership
     * marks and what confirm does on a weapon.
     */
    private int weaponListMode;
    private Image[] armsImages;
    /**
     * Row of the weapon option list, from 0 to 2, wrapping in both directions. It moves the
     * highlight and cursor 30 px per row.
     */
    private int weaponOptionIndex;
    /**
     * True while a shop tutorial dialog plays. The shuffle ticks, the grid keys and the card hint
     * text all wait until it is cleared.
     */
    private boolean shopDialogShowing;
    /**
     * Index into shuffleLayouts for the card stack layer being drawn. It runs 0..2, rising in
     * phase 1 and falling in phase 3.
     */
    private int shuffleFrame;
    private Image badgeImage;
    private Image ownedMark;
    private Image equippedMark;
    private Image[] soulImages;
    private Image[] soulNameImages;
    private Image addSmallSprite;
    private Image addBigSprite;
    private Image soulIcon;
    /**
     * Revive screen (1006) step: 0 asks yes/no, 1 reports success and then resumes play, 2 shows
     * text and then leaves the stage.
     */
    int reviveState;
    /**
     * Row of the coin option list on purchase mode 1. It has two rows and wraps. Each move
     * rewrites game.textParts with menuItems at the same index.
     */
    private int coinOptionIndex;
    /**
     * Zero-based page shown on purchase mode 2, drawn as purchasePageNo + 1 over pageCount. It
     * wraps to 0 past the last page.
     */
    private int purchasePageNo;
    /**
     * Page count for purchase mode 2. Screen 1012 recomputes it on each tick from
     * game.textLineCount, and leaving the page sets it to 0.
     */
    private int pageCount;
    int hCounter;
    short bossX;
    /**
     * 1 replaces the chapter map with the exit yes/no panel. While it is set, the map animation is
     * not advanced.
     */
    short chapterExitPrompt;
    /**
     * 1 replaces the pause list with the exit yes/no panel. Confirm leaves through state 999, and
     * back returns to the list.
     */
    short pauseExitPrompt;
    private short[][][] flashFrames;
    /**
     * HUD image table with 67 entries. Layout rows reach it through spriteImageIds, and a few
     * screens index it directly, up to entry 66.
     */
    Image[] hudImages;
    /**
     * Stage list (1007) prompt: 0 none, 1 fee yes/no for a challenge gate, 2 a text notice that
     * confirm closes.
     */
    short stageFeePrompt;
    /**
     * Becomes 1 the first time a chapter is entered from the map, so the stage-list tutorial plays
     * once. reset does not clear it.
     */
    short stageTutorialSeen;
    private short[][][] flashAnimations;
    /**
     * Player for the reward flash. It is created once by loadImages along with its images and
     * tables, and it is drawn centred at 320,180.
     */
    private AnimationPlayer flashPlayer;
    private short[][][] gateMapFrames;
    private short[][][] gateMapAnimations;
    /**
     * Player for the chapter map animation. Its animIndex is kept equal to selectedChapter, so
     * each chapter shows its own animation.
     */
    private AnimationPlayer gateMapPlayer;
    /**
     * Index into mapBattle.actors of the actor that the revive screen and purchase id 12 act on.
     * Index 0 is the player.
     */
    int fallenActorIndex;
    /**
     * 1 after a weapon has just been granted in the shop. The weapon grid's confirm then opens the
     * option list for an owned weapon instead of the upgrade or enchant screen.
     */
    private int equipAfterGrant;
    /**
     * Set by the shop before it opens the weapon grid. 0 routes the grid's confirm to the enchant
     * screen 1016, and 1 routes it to the level upgrade screen 1015.
     */
    private int upgradeMode;
    /**
     * Position of the current or chosen gate in challengeStageIds, from 0 to 4. isChallengeStage
     * writes it, and challengeCosts and challengeTimeLeft are read with it.
     */
    private int challengeIndex;
    /**
     * Set to 1 when purchase id 2 is granted. After that, right-menu entry 2 shows a notice
     * instead of opening the purchase again.
     */
    int bonusFlag;
    /**
     * Set to 1 when purchase id 11 is granted. showIntroMessage opens the id-11 page on stage 1
     * only while it is still 0.
     */
    int entryCount;
    /**
     * Purchase page (1012) mode: 1 coin list, 2 item text with confirm, 3 sending, 4 success, 5
     * failure or cancel. Other screens set it when they open 1012, and each exit sets it back.
     */
    int dialogMode;
    /**
     * Purchase id, which indexes both menuItems and buttonLabels (13 entries each, 0..12). Ids
     * 3..8 are weapons 0..5, and handleMenuChoice maps the SMS ids to amounts.
     */
    int messageIndex;
    /**
     * Set when the challenge timer falls below 10. It stops the countdown and shows the retry
     * prompt on screen 555. reset clears it.
     */
    boolean challengeFailed;
    /**
     * Weapon hint: 0 not yet shown, 1 showing on screen 555, 2 closed. showWeaponHint acts only at
     * 0, so the hint appears once per stage.
     */
    int weaponHintState;
    /**
     * Actor whose life and energy bars are drawn on screen 555. 0 hides the target bars, so the
     * player can never be shown as the target.
     */
    int targetActorIndex;
    /**
     * Chapter shown on the map and the stage list, clamped to 0..4. It indexes gateTitles,
     * chapterStageIds, gateNoticeShown and the per-chapter row tables.
     */
    int selectedChapter;
    private int pageNo;
    private int pageTotal;
    private int aboutPageNo;
    /**
     * Five names read as bossNames[weaponIndex - 1] in showWeaponHint, where weaponIndex runs 1..5
     * for the five boss gates.
     */
    private String[] bossNames = {"巴尔贝雷斯", "萨瑞尔", "都玛", "鲁西弗格", "撒旦"};
    /**
     * A one-line array for drawTextPanel when the panel frame is needed but its text is drawn
     * separately from game.textParts.
     */
    private String[] emptyLines = {""};
    /**
     * Two flags read on purchase mode 2 for ids 9 and 10, at keyBuffer[messageIndex - 9], and only
     * while animator.counter is 0.
     */
    byte[] keyBuffer = new byte[2];
    /**
     * challengeTimeLeft, challengeCosts, bossNames, sceneNames, chapterOpenProgress and gateNoticeShown all
     * have five entries. Keep their lengths equal when adding or removing an entry.
     */
    private int[] challengeTimeLeft = {2010, 3010, 3010, 3510, 3510};
    /**
     * Challenge fees, read through challengeIndex. The prompt, the funds check and the deduction all
     * read the same entry.
     */
    private int[] challengeCosts = {500, 1000, 1500, 2000, 2500};
    boolean isBoss = false;
    boolean isBonus = false;
    /**
     * The close button sits at x 320. Buttons 1 and 2 (225 and 415) and the left and right buttons
     * (25 and 615) are placed symmetrically around it, so keep each pair summing to 640.
     * Layout rows are {sprite id, dx, dy, transform, width, height}. The id indexes spriteImageIds, dx
     * and dy are offsets from the 320,180 centre, and width and height feed the bar clips.
     */
    private short[] titlePos = {320, 43};
    private short[] button1Pos = {225, 328};
    private short[] button2Pos = {415, 328};
    private short[] leftButtonPos = {25, 348};
    private short[] rightButtonPos = {615, 348};
    /**
     * Maps a layout row's first entry to a hudImages index. For example, layout id 9 reads entry
     * 9, which is 8, so hudImages[8] is drawn. The table is not constant: drawScreen 1003 writes
     * entry 45 (statPanelPos[3][0]) as 59 or 53 by weaponListMode, and every row that uses id 45
     * changes with it.
     */
    private short[] spriteImageIds = {1, 11, 12, 0, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 2, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 43, 44, 46, 36, 37, 38, 39, 33, 48, 49, 50, 51, 53, 54, 55, 56, 57, 58, 63};
    /**
     * Side frames for most full screens. framePanelAlt uses the same rows with the two side pieces
     * moved outwards, at -320 and 259 instead of -120 and 59.
     */
    private short[][] framePanel = {{9, -120, 135, 0}, {9, 59, 135, 4}, {10, -67, -150, 0}};
    private short[][] framePanelAlt = {{9, -320, 155, 0}, {9, 259, 155, 4}, {10, -67, -150, 0}};
    /**
     * Panel background drawn behind the yes/no and text prompts, the loading screen and the
     * purchase page.
     */
    private short[][] platformLayout = {{0, -120, -160, 0}, {4, -72, -160, 5}, {4, -120, -113, 0}, {4, 0, -160, 5}, {4, 115, -113, 4}, {1, -120, -160, 0}, {1, 72, -160, 4}, {4, -120, -44, 0}, {4, -120, 27, 0}, {4, -120, 85, 0}, {4, 115, -44, 4}, {4, 115, 27, 4}, {4, 115, 85, 4}, {1, 71, 112, 2}, {4, 0, 155, 3}, {4, -72, 155, 3}, {1, -120, 112, 6}};
    /**
     * Frame of the message box. Its y of -100 also sets the continue line: -100 + 180 + 200 - 40 -
     * 10 = 230.
     */
    private short[] messagePos = {3, -100, -100, 0};
    private short[] panelLayoutA = {3, -70, -100, 0};
    private short[] panelLayoutB = {3, 250, -100, 0};
    private short[][] cardPanelPos = {{19, -43, -74, 0}, {19, -2, -74, 2}};
    private short[][] armsLayouts = {{20, -43, -74, 0}, {20, -2, -74, 2}};
    /**
     * Rows 0..2 are the three option backgrounds at y -12, 18 and 48, which is 30 px apart to
     * match weaponOptionIndex * 30. Rows 3..5 are their labels, and row 3 uses id 45, which
     * drawScreen rewrites.
     */
    private short[][] statPanelPos = {{6, -66, -12, 0}, {6, -66, 18, 0}, {6, -66, 48, 0}, {45, -26, -7, 0}, {46, -31, 24, 0}, {47, -31, 54, 0}};
    private short[][] statusPanel = {{24, -281, -179, 0}, {8, -313, -169, 0}, {1, -320, -179, 0}, {9, -320, 155, 0}, {9, 259, 155, 4}};
    private short[][] loadingPanel = {{13, -117, 79, 0}};
    /**
     * Three dialog frames, indexed by game.storyScene.dialogFrame. Dialog text is drawn, and
     * confirm pages it, only on the last frame, index 2.
     */
    short[][][] dialogBoxFrames = {{{22, -36, 96, 4}, {22, -39, 96, 0}, {4, -36, 155, 7}, {31, -39, 100, 0}, {18, -38, 97, 0}, {31, 33, 100, 4}, {18, 17, 97, 4}}, {{22, -6, 95, 4}, {22, -71, 95, 0}, {4, -9, 155, 7}, {4, -66, 155, 7}, {31, -71, 100, 0}, {18, -70, 96, 0}, {31, 63, 100, 4}, {18, 47, 96, 4}}, {{5, -120, 100, 0}, {22, 45, 95, 4}, {22, -120, 95, 0}, {4, 41, 155, 7}, {4, -9, 155, 7}, {4, -69, 155, 7}, {4, -119, 155, 7}, {31, -120, 100, 0}, {18, -119, 96, 0}, {31, 114, 100, 4}, {18, 98, 96, 4}, {31, -26, 95, 1}, {31, 34, 95, 1}, {31, -86, 95, 1}}};
    /**
     * Ten pause-menu rows: five backgrounds (id 6) and five labels. All x values are computed from
     * offsetX, so -119 - 200 puts the backgrounds at -319.
     */
    private short[][] leftItems = {{6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 107), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 78), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 49), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY - 9), 0}, {36, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY - 4), 0}, {37, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY + 112), 0}, {38, (short) (-90 - HudPanel.offsetX), (short) (HudPanel.offsetY + 54), 0}, {39, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY + 83), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 20), 0}, {42, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY + 25), 0}};
    private short[][] rightItems = {{6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 107), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 78), 0}, {35, (short) (HudPanel.offsetX + 18), (short) (HudPanel.offsetY + 83), 0}, {40, (short) (HudPanel.offsetX + 19), (short) (HudPanel.offsetY + 112), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 49), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 20), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY - 9), 0}, {48, (short) (HudPanel.offsetX + 17), (short) (HudPanel.offsetY - 4), 0}, {49, (short) (HudPanel.offsetX + 17), (short) (HudPanel.offsetY + 25), 0}, {50, (short) (HudPanel.offsetX + 18), (short) (HudPanel.offsetY + 54), 0}};
    private short[][] volumePanel = {{12, -112, -13, 0}, {21, -5, -9, 2}, {21, -85, -10, 0}, {12, 91, -13, 4}};
    /**
     * Eight grid cells in two halves each, 16 rows. Columns are 104 px apart (-94 and 10) and rows
     * 62 px apart (-112, -50, 12, 74), matching columnWidth and gridRowHeight.
     */
    private short[][] weaponGridLayout = {{19, -94, -112, 0}, {19, -54, -112, 2}, {19, -94, -50, 0}, {19, -54, -50, 2}, {19, -94, 12, 0}, {19, -54, 12, 2}, {19, -94, 74, 0}, {19, -54, 74, 2}, {19, 10, -112, 0}, {19, 50, -112, 4}, {19, 10, -50, 0}, {19, 50, -50, 2}, {19, 10, 12, 0}, {19, 50, 12, 2}, {19, 10, 74, 0}, {19, 50, 74, 2}};
    private short[][] upgradePanel = {{19, -42, -112, 0}, {19, -2, -112, 2}};
    /**
     * Backs and frames for shop slots 4 and 5, at the grid's third row (y 12). It is drawn only in
     * shop phase 5 with no notice open.
     */
    private short[][] premiumSlotsLayout = {{41, 10, 12, 0}, {41, -93, 12, 0}, {20, -94, 12, 0}, {20, 10, 12, 0}, {20, -54, 12, 2}, {20, 50, 12, 2}};
    /**
     * Its ten entries match the ten rows in leftItems and rightItems.
     * Slot use in drawScreen: 0 fade frame, 2 and 3 menu rows, 4 and 5 card grid cell, 6 chosen
     * card, 7 and 8 slot cell, 9 gate row. In handleInput: slot 2 is the pause list and slot 3 the
     * 1124 list; slots 4 and 5 are the weapon grid column and row, with 6 the resulting weapon index;
     * slots 7 and 8 are the shop column and row, and slot 9 is the stage list.
     */
    private int[] cursorIndices = new int[10];
    /**
     * The six-entry rows hold a width and a height for clipping, but drawLayouts reads only the
     * first four entries, so here the extra two do nothing.
     */
    private short[][] targetEnergyBack = {{30, -63, 143, 0, 127, 17}, {44, -50, 145, 0}};
    private short[][] targetLifeBack = {{30, -65, 129, 0, 127, 17}, {43, -50, 131, 0}};
    /**
     * Player life bar. The clip width is taken from entry 4 (223 px) and the clip height from
     * entry 5. The experience and rage bars below work the same way.
     */
    private short[] lifeBar = {26, -228, -174, 0, 223, 10};
    private short[] expBar = {25, -228, -144, 0, 223, 7};
    private short[] rageBar = {51, -228, -158, 0, 223, 7};
    private short[] targetLifeBar = {27, -59, 130, 0, 118, 15};
    private short[][] targetBarsFrame = {{11, -81, 129, 4}, {11, 58, 129, 0}};
    private short[] targetEnergyBar = {28, -59, 144, 0, 118, 15};
    private String[] tutorialText = {"<5>此处是关卡列表，上下拖拽移动光标选择进入关卡，黄色表示已经通过的关卡，绿色表示新开启的关卡，红色表示首领关卡，褐色表示未解锁关卡，每个场景最后一关为挑战关，挑战关全部挑战成功后将有机会抽取“上帝之手”终极武器！"};
    /**
     * One flag per chapter. It is set to 1 and saved through game.saveGateNotices when a chapter's
     * new-gate dialog has been read, so the dialog does not come back.
     */
    short[] gateNoticeShown = new short[5];
    /**
     * Read as sceneNames[selectedChapter] only when selectedChapter is at least 1, so entry 0 is
     * never shown.
     */
    private String[] sceneNames = {"", "岩壁", "垃圾场", "下水道", "地狱"};
    private int[] chapterOpenProgress = {5, 10, 17, 23, 28};
    /**
     * Frames cycled by updateScreen 444. These values are passed directly as the transform
     * argument, while layout rows pass their fourth entry through game.transforms[0].
     */
    private int[] loadingIconTransforms = {0, 5, 6, 0};
    /**
     * Loading icon, placed from barWidth + -121 so that it rides the end of the bar. Its transform
     * comes from loadingIconTransforms, not from entry 3.
     */
    private int[] loadingIconPos = {15, -121, 77, 0, 19, 21};
    /**
     * Loading bar. Its full width is 232 px, and the drawn clip is 232 * loadStep / loadSteps
     * wide.
     */
    private short[] loadingBarPos = {14, -117, 82, 0, 232, 12};
    /**
     * With the default offsets, x = -116 - 200 = -316 and y = 18 - 6 = 12.
     * The button positions are computed once when the object is built from offsetX and offsetY, so
     * later changes to those values do not move the buttons.
     */
    private short[] leftMenuHighlight = {7, (short) (-116 - HudPanel.offsetX), (short) (HudPanel.offsetY - 6), 0, 125, 22};
    /**
     * With offsetX 200 the cursor sits at x -199, to the right of the highlight bar that starts at
     * -316. drawScreen moves both down by menuSpacing * cursorIndices[2].
     */
    private short[] leftMenuCursor = {2, (short) (1 - HudPanel.offsetX), (short) (HudPanel.offsetY + 3), 4, 31, 31};
    /**
     * Pixels between side-menu rows. It multiplies the cursor index, so row 3 is 87 px below row
     * 0.
     */
    private short menuSpacing = 29;
    /**
     * Last index of the pause list. handleInput 666 handles cases 0..4, so the list has five
     * entries that can be used.
     */
    private int maxMenuIndex = 4;
    /**
     * With the default offsets, x = 200 - 9 = 191. That is the mirror of leftMenuHighlight at -316,
     * offset by its own constant.
     */
    private short[] rightMenuHighlight = {7, (short) (HudPanel.offsetX - 9), (short) (HudPanel.offsetY - 6), 0, 125, 22};
    /**
     * Right-menu cursor at x 170, moved by menuSpacing * cursorIndices[3] like the left one.
     */
    private short[] rightMenuCursor = {2, (short) (HudPanel.offsetX - 30), (short) (HudPanel.offsetY + 1), 0, 31, 31};
    /**
     * Last index of the right menu (1124). Confirm handles entries 0..4.
     */
    private int rightMenuMaxIndex = 4;
    /**
     * Number of volume steps. It divides 100 when the music volume is set, so it must be nonzero.
     * With 10, each step adds 10.
     */
    int volumeSteps = 10;
    /**
     * Volume bar. Its full width is 144 px, filled in proportion to volumeLevel.
     */
    private short[] volumeBarPos = {23, -71, -6, 0, 144, 12};
    /**
     * Help text, parsed at width 560 when pause entry 3 opens screen 1115.
     */
    String helpText = "<0>左右拖拽左右移动；向上拖拽向上跳；右上拖拽右上斜跳；左上拖拽左上斜跳；斜下拖拽向后滚动；向下拖拽蹲下；点击屏幕攻击和抓起投掷物；点击暴怒按钮进入暴怒状态，再次点击解除暴怒状态注释：滚动可躲避攻击，掌握时机，会对战斗有很大的帮助；暴怒时每秒消耗5点怒值，怒值过低自动解除暴怒状态。<回>本游戏只支持横屏游戏。";
    /**
     * Lines per help page. It sets both how far a page moves game.lineIndex and the page count
     * worked out by updateScreen 1115.
     */
    private short pageSize = 9;
    private String[] aboutText = {"游戏名称：超热血天神", "本产品android版本由星河互娱提供开发技术支持并代理发行。", "客服邮箱：service@publisher.example"};
    /**
     * Lines per page step on the about screen (1117).
     */
    private short aboutLinesPerPage = 9;
    /**
     * Eight notices, indexed by weapon, shown when a weapon at 0 or below in values[3] is chosen
     * on the grid.
     */
    private String[] weaponUnlockTexts = {"初始武器", "武器未获得，击败巴尔贝雷斯的关卡奖励。", "武器未获得，击败萨瑞尔的关卡奖励。", "武器未获得，击败都玛的关卡奖励。", "武器未获得，击败鲁西弗格的关卡奖励。", "武器未获得，击败撒旦的关卡奖励。", "武器未获得，通过全部挑战关的奖励。", "武器未获得，每次都成功保护菲尔莱斯的奖励"};
    /**
     * Cursor for the weapon grid, moved by 104 px per column and 62 px per row.
     */
    private short[] weaponCursor = {2, -115, -90, 0, 31, 31};
    /**
     * Lock cover drawn over a grid cell, with the cell's offset added to the anchor.
     */
    private short[][] lockedWeaponOverlay;
    /**
     * Horizontal distance between grid columns. Cell i is drawn at x 104 * (i % 2) + 268 and y 62
     * * (i / 2) + 96, so weapon 5 lands at 372, 220.
     */
    private int columnWidth;
    private int gridRowHeight;
    private String[] weaponDisplayNames;
    /**
     * Four element descriptions, indexed by a weapon's values[2] on screens 1013 and 1015, so
     * values[2] must be 0..3.
     */
    private String[] elementNames;
    /**
     * Option highlight and cursor on the weapon menu. They move down 30 px per weaponOptionIndex.
     */
    private short[] optionHighlight;
    private short[] optionCursor;
    /**
     * Base x and y of the stat lines on screens 1013 to 1016. Each line adds a multiple of
     * lineHeight to the y.
     */
    private short[] weaponStatsPos;
    private short[] playerStatsPos;
    /**
     * Four shop and tip dialog texts. shopPromptIndex selects 0..2, and dealNextCard uses 3 for
     * the boss weapon tip.
     */
    private String[] promptTexts;
    /**
     * Holds a purchase between the shop prompt and its confirmation. [1] is the reward type. [0]
     * picks the price source: 0 means cardPrices, or the prepared weapon's values[9] when [1] is 7;
     * 1 means premiumCardPrices.
     */
    private int[] pendingPurchase;
    private short[] cardCursor;
    private short[] bossStageIds;
    /**
     * Parallel to bossStageIds. On stage 19 the match is at index 2, so weapon 3 is prepared.
     */
    private short[] bossWeaponIndices;
    /**
     * 1 normally and 2 after a half-price card. Every shop price shown or charged is divided by
     * it, so 1000 becomes 500 and 45000 becomes 22500. reset and leaving the shop set it back to
     * 1.
     */
    private int priceDivisor;
    private String[] cardNames;
    private String[] cardEffects;
    private String[] cardHints;
    private String[] weaponDescriptions;
    private short[] cardPrices;
    /**
     * Card kind per slot. With six entries, slots 0..3 form the shuffled grid and hold cardNames
     * indices 0..9. Slots 4 and 5 are the premium row and hold premiumCard indices 0..7.
     */
    private int[] cardTypes;
    /**
     * State per slot: 0 open, 1 bought but not yet applied to a weapon, -1 used or hidden. A
     * negative value hides the slot, and 1 counts for the 'cards will be lost' exit warning.
     */
    private int[] cardFlags;
    private String[] premiumCardNames;
    private String[] premiumCardEffects;
    private String[] premiumCardHints;
    private String[] statLabels;
    private int[] premiumCardPrices;
    /**
     * Three stack layers for the shuffle animation: four cards spread out, four cards drawn
     * closer, and one stacked card. shuffleFrame picks the layer.
     */
    private short[][][] shuffleLayouts;
    /**
     * Ticks that shop phase 0 waits before the shuffle animation starts.
     */
    private int shuffleDelay;
    short[] challengeStageIds;
    /**
     * Set to 1 at the matching index by markChallengeCleared. It is never cleared by reset.
     */
    short[] challengeStagesCleared;
    short[] trackedStageIds;
    /**
     * One flag per trackedStageIds entry, set by markGateCleared. allStagesCleared needs them all.
     */
    short[] trackedStagesMarked;
    short mode;
    /**
     * Values of an actor's state[50] that can be revived. reviveCosts and reviveNames share the
     * same index, so a state[50] of 25 costs reviveCosts[1].
     */
    private short[] reviveTypes;
    short[] reviveCosts;
    String[] reviveNames;
    private String[][] gateTitles;
    private short[] bossRowIndices;
    private short[] challengeRowIndices;
    /**
     * Gate state: 0 locked, 1 opened and new, 2 played. The stage list colours and labels each row
     * from it, and confirm enters a gate only when it is above 0.
     */
    short[] stageStatus;
    /**
     * Gate ids per chapter in play order. Row lengths are 5, 8, 7, 7 and 9, and the ids run from 1
     * to 36 without gaps.
     */
    private short[][] chapterStageIds;
    /**
     * Chapter and row of the current stage's banner title. -1 means the stage was not found, and
     * then no banner is drawn.
     */
    private int bannerChapter;
    private int bannerStageRow;
    /**
     * Two coin list rows. Row 0 confirms purchase id 0, and row 1 confirms the id in paidItemId,
     * which is 1.
     */
    private String[] coinOptions;
    /**
     * Count of coin purchases. Each coin grant adds 1 and each 50000 bonus claim subtracts 4, so
     * with six purchases a claim leaves 2.
     */
    int pendingIndex;
    /**
     * 0 or 1. It picks the variant of the bonus texts, and 1 means pendingIndex has reached 4 so
     * the claim is allowed. It is updated on each coin grant or claim.
     */
    private int lastIndex;
    /**
     * Entry 0 starts empty and is rebuilt with the current purchase count by refreshPurchaseText.
     * Entry 1 is fixed. menuKeys works the same way for the longer wording.
     */
    private String[] confirmMessages;
    private String[] menuKeys;
    /**
     * Purchase page texts, indexed by messageIndex. refreshPurchaseText rewrites entry 1 from the
     * bonus texts on each call, and the constructor can rewrite entries 9 and 10.
     */
    String[] menuItems;
    /**
     * Success texts, indexed by messageIndex. applyChoice wraps one at textWidth when a grant is
     * confirmed.
     */
    private String[] buttonLabels;
    private String sendingText;
    private String cancelText;
    /**
     * Wrap width of the purchase texts. Text is drawn from x (640 - 200) / 2 = 220, which centres
     * a 200 px column.
     */
    int textWidth;
    private short[][] chapterLayouts;
    /**
     * Lines per purchase page. It drives the page count, the paging step and the drawTextLines
     * limit on mode 2.
     */
    private int purchaseLinesPerPage;
    /**
     * Time, from System.currentTimeMillis, of the last 5-point rage drain. It is 0 after the skill
     * is cancelled, so the first drain check after a restart uses the new start time.
     */
    private long rageDrainTime;
    private long currentMillis;
    /**
     * Scratch state for loadImageSet. Both are set back to 0 after each set, so the next set
     * writes from slot 0 again.
     */
    private int chunkLength;
    private int imageSlot;
    /**
     * SMS payment sender. It stays null if its constructor throws, in which case payForItem cannot
     * be used.
     */
    private SmsSender payment;
    /**
     * Amount strings for payForItem, one per paid item. handleMenuChoice maps purchase ids 0, 2,
     * 9, 10, 11 and 12 onto indices 0..5.
     */
    private String[] amounts;
    private GameView game;
    /**
     * Menu drawn and driven on screen 1017. Its timers and selected item are ticked by
     * updateScreen 1017, and reset clears its images and advanceTimer.
     */
    DownloadMenu animator;

    /**
     * Builds the tables, then loads every HUD image set through loadImages, whose IOException
     * reaches the caller. It then opens the SMS sender and sets up the DownloadMenu. Exceptions in
     * those last two steps are swallowed, so payment or some menu fields may keep their default
     * values.
     */
    public HudPanel(GameView gameView) throws IOException {
        short[] shorts00 = {17, -93, -111, 0, 23, 18};
        short[] shorts01 = {17, -93, -111, 0, 23, 18};
        // Lock cover drawn over grid cells whose weapon has values[3] of 0 or below. Its rows
        // carry six entries, but only four are read.
        this.lockedWeaponOverlay = new short[][]{{32, -83, -105, 0, 62, 42}, {16, -89, -86, 0, 27, 27}};
        this.columnWidth = 104;
        this.gridRowHeight = 62;
        // Has 8 entries in the same order as weaponDescriptions.
        this.weaponDisplayNames = new String[]{"\u5723\u5b50\u62f3\u5203", "\u706b\u820c\u62f3\u5957", "\u6b7b\u4ea1\u9570\u5203", "\u90fd\u96f7\u65af\u739b\u62f3\u5957", "\u96f7\u9706\u6076\u9b54\u62f3\u5251", "\u5723\u5149\u9a91\u58eb\u62f3\u5957", "\u8981\u4f60\u547d3000", "\u4e0a\u5e1d\u4e4b\u624b"};
        this.elementNames = new String[]{"\u96f7(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u9ebb\u75f9)", "\u706b(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5723\u706b\u70e7\u707c)", "\u6697(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u9ed1\u6d1e\u4f24\u5bb3)", "\u5149(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5723\u5149\u65a9)"};
        // Anchors for the three-row option list on screen 1003. The y grows by weaponOptionIndex *
        // 30.
        this.optionHighlight = new short[]{7, -63, -9, 0};
        this.optionCursor = new short[]{2, -76, -4, 0};
        // Base x and y of the weapon stat texts. playerStatsPos serves the same purpose for the
        // player stats on screen 1002.
        this.weaponStatsPos = new short[]{210, 105};
        this.playerStatsPos = new short[]{220, 90};
        this.promptTexts = new String[]{"<5>\u6bcf\u901a\u8fc7\u4e00\u4e2a\u5c0f\u5173\uff0c\u90fd\u6709\u4e00\u6b21\u5173\u5361\u5956\u52b1\uff0c\u4f60\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u5176\u4e2d\u4e00\u5f20\u5361\u7247\u3002\u8fd9\u4e9b\u5361\u7247\u53ef\u4ee5\u7528\u6765\u5f3a\u5316\u4e3b\u89d2\u7684\u6b66\u5668\u3002", "<5>\u6d17\u724c\u540e\uff0c\u987a\u5e8f\u5df2\u7ecf\u6253\u4e71\uff0c\u8bf7\u4ece\u4e0a\u97624\u5f20\u5956\u52b1\u5361\u7247\u4e2d\u62bd\u53d6\u4e00\u5f20\u6210\u4e3a\u514d\u8d39\u5956\u52b1\u3002", "<5>\u5df2\u62bd\u53d6\u5956\u52b1\u5361\u7247\uff01\u5176\u4f59\u5361\u7247\u53ef\u4ee5\u7528\u91d1\u5e01\u8d2d\u4e70\u3002\u7a00\u6709\u5361\u7247\u201c\u534a\u4ef7\u5361\u201d\u53ef\u4ee5\u4f7f\u672c\u6b21\u5173\u5361\u5956\u52b1\u7684\u5176\u4ed6\u5361\u7247\u4ef7\u683c\u51cf\u534a\uff01", "<5>\u9996\u9886\u6218\u80dc\u5229\u540e\u53ef\u83b7\u5f97\u65b0\u6b66\u5668\uff0c\u6b66\u5668\u54c1\u8d28\u8d8a\u9ad8\uff0c\u4f7f\u7528\u6b66\u5668\u5361\u5347\u7ea7\u540e\u63d0\u5347\u5c5e\u6027\u8d8a\u591a\uff01\uff01"};
        // Two entries, reset to a new array on each reset and on shop exit, so no purchase carries
        // into the next visit.
        this.pendingPurchase = new int[2];
        // Shop cursor, moved 104 px per column and 62 px per row from the centre.
        this.cardCursor = new short[]{2, -115, -90, 0, 31, 31};
        // Each entry is the second-to-last gate id of a chapter in chapterStageIds, and has one
        // entry per chapter.
        this.bossStageIds = new short[]{4, 12, 19, 26, 35};
        this.bossWeaponIndices = new short[]{1, 2, 3, 4, 5};
        this.priceDivisor = 1;
        // cardNames, cardEffects, cardHints and cardPrices are parallel, with 10 entries
        // each. They share one index per card kind.
        this.cardNames = new String[]{"\u8d2a\u98df", "\u8d2a\u5a6a", "\u66b4\u6012", "\u61d2\u60f0", "\u50b2\u6162", "\u8272\u6b32", "\u5992\u5fcc", "\u6b66\u5668", "\u6b66\u5668\u7b49\u7ea7", "\u534a\u4ef7\u5361"};
        this.cardEffects = new String[]{"\u653b\u51fb\u5438\u8840+5", "\u91d1\u94b1\u83b7\u5f97+1", "\u66b4\u51fb\u7387+2%", "\u751f\u547d\u4e0a\u9650+10%", "\u666e\u901a\u653b\u51fb+2%", "\u9b54\u6cd5\u653b\u51fb+2%", "\u7ecf\u9a8c\u83b7\u5f97+5%", "\u6b66\u5668", "\u6b66\u5668\u653b\u51fb+30%", "\u5361\u7247\u534a\u4ef7"};
        this.cardHints = new String[]{"\u653b\u51fb\u5438\u8840+5", "\u88c5\u5907\u65f6\u91d1\u94b1\u83b7\u5f97+1", "\u66b4\u51fb\u7387+2%", "\u88c5\u5907\u65f6\u751f\u547d\u4e0a\u9650+10%", "\u666e\u901a\u653b\u51fb\u529b+2%", "\u9b54\u6cd5\u653b\u51fb\u529b+2%", "\u88c5\u5907\u65f6\u7ecf\u9a8c\u83b7\u5f97\u91cf+5%", "", "\u6b66\u5668\u653b\u51fb\u529b+30%,\u9644\u9b42\u6b21\u6570\u4e0a\u9650+3", "\u5f53\u524d\u9875\u6240\u6709\u5361\u534a\u4ef7\u8d2d\u4e70\u3002"};
        this.weaponDescriptions = new String[]{"\u521d\u59cb\u6b66\u5668", "\u653b\u51fb\u529b180\uff0c\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u9644\u5e26\u7206\u70b8\u6548\u679c\u3002", "\u653b\u51fb\u529b270\uff0c\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u89e6\u53d1\u9ed1\u6d1e\u6548\u679c\u3002", "\u653b\u51fb\u529b405\uff0c\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u63b7\u89e6\u53d1\u9ebb\u75f9\u6548\u679c\u3002", "\u653b\u51fb\u529b607\uff0c\u96f7\u5c5e\u6027\uff0c\u66b4\u6012\u89e6\u53d1\u9ebb\u75f9\u6548\u679c\u3002", "\u653b\u51fb\u529b911\uff0c\u5149\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5149\u6ce2\u6548\u679c\u3002", "\u653b\u51fb\u529b1367\uff0c\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u89e6\u53d1\u9ed1\u6d1e\u6548\u679c\u3002", "\u653b\u51fb\u529b2050\uff0c\u5149\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5149\u6ce2\u6548\u679c\u3002"};
        // Seven entries at 1000, then 450 and two at 5000. Order follows cardNames.
        this.cardPrices = new short[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 450, 5000, 5000};
        // Six slots. dealNextCard fills them, and reset replaces both arrays with new zeroed ones
        // before each deal.
        this.cardTypes = new int[6];
        this.cardFlags = new int[6];
        // premiumCardNames, premiumCardEffects, premiumCardHints and premiumCardPrices are parallel, with 8
        // entries each. statLabels has only 7, so its index must stay below 7.
        this.premiumCardNames = new String[]{"\u8d2a\u98df", "\u8d2a\u5a6a", "\u66b4\u6012", "\u61d2\u60f0", "\u50b2\u6162", "\u8272\u6b32", "\u5992\u5fcc", "\u6b66\u5668\u7b49\u7ea7"};
        this.premiumCardEffects = new String[]{"\u653b\u51fb\u5438\u8840+45", "\u91d1\u94b1\u83b7\u5f97\u91cf+9", "\u66b4\u51fb\u7387+18%", "\u751f\u547d\u4e0a\u9650+90%", "\u653b\u51fb\u529b+18%", "\u9b54\u6cd5\u653b\u51fb\u529b+18%", "\u7ecf\u9a8c\u83b7\u5f97\u91cf+45%", "\u6b66\u5668\u653b\u51fb\u529b+270%"};
        this.premiumCardHints = new String[]{"\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u8d2a\u98df\uff0c\u653b\u51fb\u5438\u8840+45", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u8d2a\u5a6a\uff0c\u88c5\u5907\u65f6\u91d1\u94b1\u83b7\u5f97\u91cf+9", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u66b4\u6012\uff0c\u66b4\u51fb\u7387+18%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u61d2\u60f0\uff0c\u88c5\u5907\u65f6\u751f\u547d\u4e0a\u9650+90%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u50b2\u6162\uff0c\u666e\u901a\u653b\u51fb\u529b+18%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u8272\u6b32\uff0c\u9b54\u6cd5\u653b\u51fb\u529b+18%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u5992\u5fcc\uff0c\u88c5\u5907\u65f6\u7ecf\u9a8c\u83b7\u5f97\u91cf+45%", "\u6b66\u5668\u653b\u51fb\u529b+270%\uff0c\u9644\u9b42\u6700\u5927\u6b21\u6570+27"};
        this.statLabels = new String[]{"\u5438\u8840\u503c", "\u91d1\u94b1\u83b7\u5f97\u91cf", "\u66b4\u51fb\u7387", "\u751f\u547d\u4e0a\u9650", "\u653b\u51fb\u529b", "\u9b54\u653b", "\u7ecf\u9a8c\u83b7\u5f97"};
        this.premiumCardPrices = new int[]{8000, 8000, 8000, 8000, 8000, 8000, 8000, 45000};
        // Each layer's rows are offsets from the centre. Layer 0 matches the four grid cells at x
        // -94 and 10 and y -112 and -49.
        this.shuffleLayouts = new short[][][]{{{41, 10, -112, 0}, {41, 10, -49, 0}, {41, -94, -112, 0}, {41, -94, -49, 0}}, {{41, -68, -100, 0}, {41, -16, -100, 0}, {41, -68, -68, 0}, {41, -16, -68, 0}}, {{41, -42, -81, 0}}};
        this.shuffleDelay = 30;
        // Each entry is the last gate id of a chapter and is one more than the matching bossStageIds
        // entry (5 = 4 + 1). Edit it together with chapterStageIds.
        this.challengeStageIds = new short[]{5, 13, 20, 27, 36};
        short[] shorts02 = {4, 9, 12, 19, 26, 35, 39};
        // Allocated after challengeStageIds so the two lengths always match; entries start at 0.
        this.challengeStagesCleared = new short[this.challengeStageIds.length];
        this.trackedStageIds = new short[]{7, 15, 24, 31};
        // Sized from trackedStageIds, so adding a column offset adds a width slot.
        this.trackedStagesMarked = new short[this.trackedStageIds.length];
        // Starts at 1. The decline paths for an actor whose state[50] is 26 set it to 0.
        this.mode = 1;
        this.reviveTypes = new short[]{0, 25, 26};
        this.reviveCosts = new short[]{5000, 5000, 5000};
        this.reviveNames = new String[]{"\u5f25\u8d5b\u4e9a", "\u6885\u4e3d\u7433", "\u83f2\u5c14\u83b1\u65af"};
        // Five chapters. The row count must match chapterStageIds and the five-entry per-chapter
        // tables such as bossStageIds, challengeStageIds and bossWeaponIndices.
        this.gateTitles = new String[][]{{"1-1 \u9ec4\u660f\u5927\u8857", "1-2 \u4e4c\u9e26\u5927\u9053", "1-3 \u7eff\u836b\u8def", "1-4 \u5df4\u5c14\u8d1d\u96f7\u65af\uff01", "\u6311\u6218\u4e4b\u8857\u5e02"}, {"2-1 \u4e03\u6865\u5927\u8857", "2-2 \u57ce\u4e2d\u4e4b\u5c71", "2-3 \u795e\u8ff9\u5c71\u811a", "2-4 \u597d\u8272\u7684\u8718\u86db\uff01", "2-5 \u795e\u8ff9\u5c71\u8170", "2-6 \u795e\u8ff9\u5c71\u9876", "2-7 \u8428\u745e\u5c14\uff01", "\u6311\u6218\u4e4b\u5c71\u58c1"}, {"3-1 \u67af\u6728\u5927\u8857", "3-2 \u6cb3\u6ee8\u8def", "3-3 \u5783\u573e\u573a\u897f\u533a", "3-4 \u5783\u573e\u573a\u5357\u533a", "3-5 \u5783\u573e\u573a\u4e2d\u533a", "3-6 \u90fd\u739b\uff01", "\u6311\u6218\u4e4b\u5783\u573e\u573a"}, {"4-1 \u5783\u573e\u573a\u5317\u533a", "4-2 \u706b\u7130\u4e4b\u6cb3", "4-3 \u71c3\u70e7\u7684\u5730\u4e0b", "4-4 \u6cb8\u817e\u4e0b\u6c34\u9053", "4-5 \u706b\u7130\u4e2d\u524d\u884c", "4-6 \u9c81\u897f\u5f17\u683c\uff01", "\u6311\u6218\u4e4b\u4e0b\u6c34\u9053"}, {"5-1 \u57ce\u5e02\u4e4b\u4e0b", "5-2 \u8fd4\u56de\u5730\u9762\u4e4b\u8def", "5-3 \u521d\u4e34\u5730\u72f1", "5-4 \u6f2b\u957f\u5f81\u9014-1", "5-5 \u6f2b\u957f\u5f81\u9014-2", "5-6 \u6f2b\u957f\u5f81\u9014-3", "5-7 \u6f2b\u957f\u5f81\u9014-4", "5-7 \u9b54\u795e\u6492\u65e6\uff01", "\u6311\u6218\u4e4b\u5730\u72f1"}};
        // For each chapter this is the row length minus two, a zero-based index into
        // chapterStageIds. For example, chapterStageIds[1][6] is 12, which equals bossStageIds[1].
        this.bossRowIndices = new short[]{3, 6, 5, 5, 7};
        // Always one more than bossRowIndices, so it is the last index of each chapterStageIds
        // row. For example, chapterStageIds[4][8] is 36, which equals challengeStageIds[4].
        this.challengeRowIndices = new short[]{4, 7, 6, 6, 8};
        // Sized 37 so the gate ids 1 to 36 in chapterStageIds can index it directly; index 0 is
        // never named by a gate. Adding gates means growing this array too.
        this.stageStatus = new short[37];
        this.chapterStageIds = new short[][]{{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10, 11, 12, 13}, {14, 15, 16, 17, 18, 19, 20}, {21, 22, 23, 24, 25, 26, 27}, {28, 29, 30, 31, 32, 33, 34, 35, 36}};
        // -1 means no banner. drawTitleBanner and updateBannerAnim skip the banner while it is
        // negative.
        this.bannerChapter = -1;
        // Shares the -1 starting value with bannerChapter.
        this.bannerStageRow = -1;
        // Two rows of the coin list, drawn 5 px plus the font height apart from y 70.
        this.coinOptions = new String[]{"10000\u91d1\u5e01", "\u514d\u8d39\u9886\u53d6\u793c\u5305"};
        this.pendingIndex = 0;
        this.lastIndex = 0;
        this.confirmMessages = new String[]{"", "\u83b7\u5f9750000\u91d1\u5e01\uff01\u7d2f\u8ba1\u6b21\u6570\u51cf4\uff0c\u8d2d\u4e70\u7d2f\u79ef4\u6b21\u5373\u53ef\u518d\u6b21\u9886\u53d6\u3002"};
        this.menuKeys = new String[]{"", "\u60a8\u5df2\u7d2f\u8ba1\u8d2d\u4e704\u6b21\uff0c\u662f\u5426\u7acb\u5373\u9886\u53d650000\u91d1\u5e01\uff1f"};
        this.menuItems = new String[]{"\u8d2d\u4e70\u91d1\u94b1\u529f\u80fd\uff0c\u4e13\u6cbb\u5404\u79cd\u6ca1\u94b1\uff0c\u7acb\u5373\u83b7\u5f9710000\u91d1\u5e01\uff01\u53ea\u9700\u652f\u4ed83.9\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "", "\u8d2d\u4e70\u5feb\u901f\u5347\u7ea7\uff0c\u83b7\u5f97\u6062\u590d\u9b42\u3001\u7ecf\u9a8c\u9b42\u3001\u91d1\u5e01\u9b42\u7684\u6570\u91cf\u52a0\u500d\u3002\u53ea\u9700\u652f\u4ed85\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70\u521d\u7ea7\u7eff\u8272\u6b66\u5668\uff0c\u9700\u82b1\u8d39\u91d1\u5e0120000\u3002", "\u8d2d\u4e70\u521d\u7ea7\u7eff\u8272\u62f3\u5957\uff1a\u706b\u820c\u62f3\u5957\uff08\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u7206\u70b8\uff0c\u9020\u6210\u706b\u5c5e\u6027\u4f24\u5bb3\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e019000\u3002", "\u8d2d\u4e70\u4e2d\u7ea7\u84dd\u8272\u62f3\u5203\uff1a\u6b7b\u4ea1\u9570\u5200\uff08\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u9ed1\u6d1e\uff0c\u9020\u6210\u6697\u5c5e\u6027\u4f24\u5bb3\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0113500\u3002", "\u8d2d\u4e70\u4e2d\u7ea7\u84dd\u8272\u62f3\u5957\uff1a\u90fd\u96f7\u65af\u739b\u62f3\u5957\uff08\u96f7\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u96f7\u7535\uff0c\u9020\u6210\u865a\u5f31\u9ebb\u75f9\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0120200\u3002", "\u8d2d\u4e70\u9ad8\u7ea7\u7d2b\u8272\u62f3\u5203\uff1a\u96f7\u9706\u6076\u9b54\u62f3\u5251\uff08\u96f7\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u96f7\u7535\uff0c\u9020\u6210\u865a\u5f31\u9ebb\u75f9\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0130400\u3002", "\u8d2d\u4e70\u9ad8\u7ea7\u7d2b\u8272\u62f3\u5957\uff1a\u5723\u5149\u9a91\u58eb\u62f3\u5957\uff08\u5149\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5723\u5149\u65a9\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0145600\u3002", " \u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u8981\u4f60\u547d3000\uff08\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u9ed1\u6d1e\uff0c\u9020\u6210\u6697\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed810\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957\uff08\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u7206\u70b8\uff0c\u9020\u6210\u706b\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed810\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70\u5173\u5361\u529f\u80fd\uff0c\u5f00\u542f\u5168\u90e8\u5173\u5361\u3002\u5f25\u8d5b\u4e9a\u6218\u6597\u5728\u50f5\u5c38\u8086\u8650\u7684\u57ce\u5e02\u3001\u5e7d\u6697\u6df1\u9083\u7684\u5730\u72f1\u3002\u4e3a\u4e86\u62ef\u6551\u4e16\u754c\uff0c\u4e5f\u4e3a\u4e86\u6551\u56de\u7231\u4eba\uff01\u53ea\u9700\u652f\u4ed84\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u4ed8\u8d39\uff1f", "\u5f25\u8d5b\u4e9a\u6b7b\u4ea1\uff01\u7acb\u5373\u6ee1\u8840\u6ee1\u72b6\u6001\u590d\u6d3b\u3002\u53ea\u9700\u652f\u4ed82\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f"};
        this.buttonLabels = new String[]{"\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f9710000\u4e2a\u91d1\u5e01\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u606d\u559c\u60a8\uff0c\u83b7\u5f9750000\u91d1\u5e01\u3002", "\u8d2d\u4e70\u6210\u529f\uff01\u5438\u9b42\u7684\u6570\u91cf\u75313\u4e2a\u53d8\u62106\u4e2a\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u5723\u5b50\u62f3\u5203\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u706b\u820c\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u6b7b\u4ea1\u9570\u5203\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u90fd\u96f7\u65af\u739b\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u96f7\u9706\u6076\u9b54\u62f3\u5251\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u5723\u5149\u9a91\u58eb\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u8981\u4f60\u547d3000\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u5df2\u6fc0\u6d3b\u6fc0\u6d3b\u540e\u7eed\u5168\u90e8\u5267\u60c5\u548c\u6240\u6709\u5173\u5361\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u539f\u5730\u6ee1\u8840\u590d\u6d3b\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01"};
        this.sendingText = "\u53d1\u9001\u4e2d......";
        this.cancelText = "\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001";
        // The width passed to parseText for all purchase texts and the success and cancel texts.
        this.textWidth = 200;
        this.chapterLayouts = new short[][]{{9, -120, 135, 0}, {9, 59, 135, 4}};
        this.purchaseLinesPerPage = 9;
        this.rageDrainTime = 0;
        this.currentMillis = 0;
        this.chunkLength = 0;
        this.imageSlot = 0;
        this.payment = null;
        String[][] strings = {{"\u8d2d\u4e7010000\u91d1\u5e01 \uff0c\u4ec5\u97002\u5143\u3002", "70", "161", "01", "01"}, {"\u8d2d\u4e70\u5feb\u901f\u5347\u7ea7\u529f\u80fd\uff0c\u83b7\u5f97\u6062\u590d\u9b42\u3001\u7ecf\u9a8c\u9b42\u3001\u91d1\u5e01\u9b42\u7684\u6570\u91cf\u52a0\u500d\uff0c\u4ec5\u97002\u5143\u3002", "70", "161", "02", "01"}, {"\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\u529f\u80fd\uff0c\u8981\u4f60\u547d3000\uff0c\u4ec5\u97004\u5143\u3002", "70", "161", "03", "01"}, {"\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\u529f\u80fd\uff0c\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957,\u4ec5\u97004\u5143\u3002", "70", "161", "04", "01"}, {"\u8d2d\u4e70\u5173\u5361\u529f\u80fd\uff0c\u5f00\u542f\u5168\u90e8\u5173\u5361\u3002,\u4ec5\u97002\u5143\u3002", "70", "161", "05", "01"}, {"\u539f\u5730\u590d\u6d3b\uff0c\u4ec5\u97002\u5143\u3002", "70", "161", "06", "01"}};
        int[] ints = {20, 20, 40, 40, 20, 20};
        // Amounts sent with the payment request. Entry order matches payForItem's index, not
        // messageIndex.
        this.amounts = new String[]{"390", "500", "900", "1000", "400", "200"};
        this.game = gameView;
        
            // Loads every image set in the constructor. A failing resource inside loadImageSet is
            // caught there and leaves nulls in that set.
            this.loadImages();
        
        try {
            // The sender gets this panel at creation. If open throws, payment stays set but may
            // not be usable, because the exception is swallowed.
            this.payment = new SmsSender(this);
            this.payment.open("sms://");
        } catch (Exception e) {
        }
        // Created even when the SMS sender failed, because it sits outside that try block.
        this.animator = new DownloadMenu(gameView);
        DownloadMenu menu = this.animator;
        // Any exception here is swallowed, and the fields after the failing line keep whatever
        // DownloadMenu gave them. The counter check below then works on that value.
        try {
            menu.platformInfo = new PlatformInfo(menu.gameCanvas.midlet);
            menu.counter = PlatformInfo.getType();
            // Scrolling text starts fully off screen to the left
            menu.tipEndX = -menu.tipText.length() * menu.gameCanvas.font.charWidth('\u6211');
            menu.gameCanvas.font.charWidth('\u6211');
            // Line height of the menu's font, taken from the game canvas font.
            menu.lineHeight = menu.gameCanvas.font.getHeight();
        } catch (Exception e) {
        }
        // This platform type shows a different price for the first special weapon
        if (this.animator.counter == 0) {
            this.menuItems[9] = null;
            this.menuItems[10] = null;
        	// Entry 9 is replaced only when counter is 0. drawScreen 1012 also tests counter 0 for
        	// ids 9 and 10 when it reads keyBuffer.
        	this.menuItems[9] = " \u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u8981\u4f60\u547d3000\uff08\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u9ed1\u6d1e\uff0c\u9020\u6210\u6697\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed89\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
            this.menuItems[10] = "\u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957\uff08\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u7206\u70b8\uff0c\u9020\u6210\u706b\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed810\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
        }
        
    }

    /**
     * Draws the message box and then text in one of four placements, chosen by flag and
     * drawWrapped. textColor is not read: the graphics colour is set to 16768512, and each string
     * is drawn with its own fixed colour.
     */
    private void drawTextPanel(String[] str, int xOffset, int yOffset, int lineHeight, int textColor, boolean flag, boolean drawWrapped) {
        drawSprite(messagePos, 320, 180);
        game.graphics.setColor(16768512);
        if (flag) {
            // When drawWrapped is set, the wrapped game.textParts are drawn and str is ignored.
            // Otherwise each str line is spaced lineHeight pixels apart.
            if (drawWrapped) {
                // The wrapped form ignores str and draws game.textParts from x -70 + xOffset - 60.
                // For example, xOffset 270 places it at x 140.
                game.drawTextLines(panelLayoutA[1] + xOffset - 60, panelLayoutA[2] + yOffset + 180, 100, false,
                        game.textParts);
            } else {
                for (int k = 0; k < str.length; k++) {
                    // With xOffset 72 the line is anchored at x -70 + 72 + 320 = 322. With yOffset
                    // 100 the first line sits at y -100 + 100 + 180 - 10 = 170, and each further
                    // line lies lineHeight lower.
                    game.drawString(str[k], panelLayoutA[1] + xOffset + 320, panelLayoutA[2] + yOffset + 180 + (lineHeight * k) - 10, 11696282, 17);
                }
            }
        } else if (drawWrapped) {
            game.drawTextLines(panelLayoutA[1] + xOffset - 60, panelLayoutA[2] + yOffset - 60 + 180 - 15, 100, false,
                    game.textParts);
        } else {
            for (int k = 0; k < str.length; k++) {
                // This branch does not add 320, so callers pass the absolute-minded offset. For
                // example, 350 gives x 280 and 395 gives x 325. The first line sits at y 150 when
                // yOffset is 100.
                game.drawString(str[k], panelLayoutA[1] + xOffset, panelLayoutA[2] + yOffset + 180 + (lineHeight * k) - 30,
                        11696282, 17);
            }
        }
        // The continue line is always drawn under the panel, at y -100 + 180 + 200 - 40 - 10 =
        // 230.
        game.drawString("点击屏幕继续", 320, messagePos[2] + 180 + 200 - 40 - 10, 10272975, 17);
    }

    /**
     * anchorX and anchorY shift the whole layout. The side menus pass y = menuSpacing * cursor +
     * 180, so the cursor sprite moves down one row for each step.
     */
    private void drawSprite(short[] layout, int anchorX, int anchorY) {
        // A layout is {image slot, x, y, frame-order index}. The slot goes through spriteImageIds
        // before hudImages is indexed.
        game.drawImage(hudImages[spriteImageIds[layout[0]]], layout[1], layout[2], 0, game.transforms[0][layout[3]], anchorX, anchorY);
    }

    /**
     * Searches only the first cardTypes.length - 2 entries, the four grid cards, so slots 4 and 5
     * never count. Unfilled slots hold 0, so asking about type 0 during a deal would match.
     * dealNextCard only asks about 7, 8 and 9.
     */
    private boolean hasCardType(int cardType) {
        boolean found;
        found = false;
        for (int i = 0; i < cardTypes.length - 2; i++) {
            if (cardTypes[i] == cardType) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Same layout rules as drawTextPanel, but anchored from panelLayoutB at x 250 + 72 = 322, with
     * fixed yes and no labels at 235,235 and 405,235. Here xOffset is read by none of the
     * branches.
     */
    private void drawYesNoPanel(String[] str, int xOffset, int yOffset, int lineHeight, int textColor, boolean flag, boolean drawWrapped) {
        drawSprite(messagePos, 320, 180);
        game.graphics.setColor(16768512);
        if (flag) {
            if (drawWrapped) {
                // The wrapped text starts at x 250 + 72 - 60 + 200 = 462. With flag false and
                // yOffset 100, as for the challenge retry prompt, it starts at y 105.
                game.drawTextLines(panelLayoutB[1] + 72 - 60 + 200, panelLayoutB[2] + yOffset + 180 - 15, 100, false,
                        game.textParts);
            } else {
                for (int k = 0; k < str.length; k++) {
                    game.drawString(str[k], panelLayoutB[1] + 72, panelLayoutB[2] + yOffset + 180 + (lineHeight * k) - 10, 11696282, 17);
                }
            }
        } else if (drawWrapped) {
            game.drawTextLines(panelLayoutB[1] + 72 - 60 + 200, panelLayoutB[2] + yOffset - 60 + 180 - 15, 100, false,
                    game.textParts);
        } else {
            for (int k = 0; k < str.length; k++) {
                game.drawString(str[k], panelLayoutB[1] + 72, panelLayoutB[2] + yOffset + 180 + (lineHeight * k) - 30,
                        11696282, 17);
            }
        }
        game.drawString("是", 235, 235, 15641615, 0);
        game.drawString("否", 405, 235, 15641615, 24);
    }

    /**
     * Linear search over the five challenge gates. When nothing matches, challengeIndex keeps its
     * previous value, so it is valid only after a true result.
     */
    private boolean isChallengeStage(int selectedStage) {
        boolean result;
        result = false;
        for (int k = 0; k < challengeStageIds.length; k++) {
            if (selectedStage == challengeStageIds[k]) {
                // Sets challengeIndex as a side effect. drawChallengeTimer reads it right after this
                // returns true.
                challengeIndex = k;
                return true;
            }
        }
        return result;
    }

    // picks a slot by weighted random choice and swaps it with the entry at index
    private void swapInWeightedCard(int index) {
        int[] cumulativeWeights;
        int totalPrice;
        int totalWeight;
        int pick;
        cumulativeWeights = new int[4];
        // Weights favour cheap cards: each card gets (totalPrice - its price) / 1000. For three
        // type-0 cards at 1000 and one type 8 at 5000, the total is 8000, the weights are 7, 7, 7
        // and 3, and the running totals are 7, 14, 21 and 24.
        totalPrice = 0;
        for (int i = 0; i < cardTypes.length - 2; i++) {
            // Type 7 stands for the current arm, so its price is read from that arm's values[9]
            // instead of cardPrices.
            if (cardTypes[i] == 7) {
                totalPrice += game.mapBattle.weapons[rewardWeaponIndex].values[9];
            } else {
                totalPrice += cardPrices[cardTypes[i]];
            }
        }

        // totalWeight ends as the last running total, which is the total of all the weights.
        totalWeight = 0;
        for (int i = 0; i < cardTypes.length - 2; i++) {
            if (cardTypes[i] == 7) {
                if (i > 0) {
                    cumulativeWeights[i] = (totalPrice - game.mapBattle.weapons[rewardWeaponIndex].values[9]) / 1000 + cumulativeWeights[i - 1];
                } else {
                    cumulativeWeights[i] = (totalPrice - game.mapBattle.weapons[rewardWeaponIndex].values[9]) / 1000;
                }
                totalWeight = cumulativeWeights[i];
            } else {
                if (i > 0) {
                    cumulativeWeights[i] = (totalPrice - cardPrices[cardTypes[i]]) / 1000 + cumulativeWeights[i - 1];
                } else {
                    cumulativeWeights[i] = (totalPrice - cardPrices[cardTypes[i]]) / 1000;

                }
                totalWeight = cumulativeWeights[i];
            }
        }
        // The pick picks a grid slot, and that slot's type is swapped into slot index. The free
        // card the player receives therefore follows this weighting, not the slot that was tapped.
        pick = game.randomInt(totalWeight) + 1;
        // pick is at most the last running total, so the first total it does not exceed is swapped.
        for (int i = 0; i < cumulativeWeights.length; i++) {
            if (pick <= cumulativeWeights[i]) {
                int tmp = cardTypes[index];
                cardTypes[index] = cardTypes[i];
                cardTypes[i] = tmp;
                break;
            }
        }
    }

    /**
     * Sends amounts[index] through payment.requestPayment with a null third argument. payment must
     * be non-null, because the println reads it first. The result of the payment is handled
     * outside this method.
     */
    private void payForItem(int index) {
        System.out.println("计费===" + this.payment.toString());
        /* 发送计费请求 */
        String s1 = amounts[index];
        String s2 = null;
        payment.requestPayment("YOUR_BILLING_ID", s1, s2);
    }

    private void refreshPurchaseText() {
        // The remaining count in both messages is clamped at 0, so pendingIndex 5 shows 0.
        confirmMessages[0] = new StringBuffer().append("您已累计购买").append(pendingIndex).append("次，只需再购买").append(4 - pendingIndex < 0 ? 0 : 4 - pendingIndex).append("次即可领取50000金币。").toString();
        menuKeys[0] = new StringBuffer().append("在本游戏中，每累计购买4次金币，即可免费领取50000金币。您已累计购买").append(pendingIndex).append("次，只需再购买").append(4 - pendingIndex < 0 ? 0 : 4 - pendingIndex).append("次即可领取50000金币。").toString();
        // Mode 2 shows the short claim text and the other modes show the long explanation. Both
        // pick variant lastIndex, where 0 counts the purchases still needed and 1 is the fixed
        // text for a claim that is ready.
        if (dialogMode == 2) {
            menuItems[1] = confirmMessages[lastIndex];
        } else {
            menuItems[1] = menuKeys[lastIndex];
        }
    }

    private void loadImages() throws IOException {
        copyrightImage = GameView.loadImage("/copyright.png");
        if (hudImages == null) {
            hudImages = new Image[67];
            loadImageSet(hudImages, "/UiImage/UiImage.bin", 0);
        }
        if (armsImages == null) {
            armsImages = new Image[8];
            loadImageSet(armsImages, "/ArmsImage/armsImg.bin", 0);
        }
        if (armsNameImages == null) {
            armsNameImages = new Image[8];
            loadImageSet(armsNameImages, "/ArmsImage/armsName.bin", 0);
        }
        if (soulImages == null) {
            soulImages = new Image[10];
            loadImageSet(soulImages, "/ArmsImage/soulImg.bin", 0);
        }
        if (soulNameImages == null) {
            soulNameImages = new Image[9];
            loadImageSet(soulNameImages, "/ArmsImage/soulName.bin", 0);
        }
        if (badgeImage == null) {
            badgeImage = GameView.loadImage("/ArmsImage/yin.xml");
        }
        if (ownedMark == null) {
            ownedMark = GameView.loadImage("/ArmsImage/get.xml");
        }
        if (equippedMark == null) {
            equippedMark = GameView.loadImage("/ArmsImage/zhuang.xml");
        }
        if (addSmallSprite == null) {
            addSmallSprite = GameView.loadImage("/ArmsImage/AddS.xml");
        }
        if (addBigSprite == null) {
            addBigSprite = GameView.loadImage("/ArmsImage/AddB.xml");
        }
        if (soulIcon == null) {
            soulIcon = GameView.loadImage("/ArmsImage/soul.xml");
        }
        // The flash resources are all loaded together, and the check is keyed on flashPlayer
        // alone.
        if (flashPlayer == null) {
            flashImages = new Image[1];
            flashImages[0] = GameView.loadImage("/flash.xml");
            flashPlayer = new AnimationPlayer();
            flashPlayer.tileIndexMap = new short[]{0};
            flashModules = game.readShortTable("/flash.mou", 5);
            flashFrames = game.readShortTable3D("/flash.frm", 4);
            flashAnimations = game.readShortTable3D("/flash.act", 2);
        }
    }

    /**
     * The slot index is column + 2 * row, with cursorIndices[7] in 0..1 and cursorIndices[8] in
     * 0..2, so row 2 column 1 is slot 5. A hidden slot (flag -1) leaves game.textParts as it was.
     */
    private void updateCardHint() {
        int slotIndex = cursorIndices[7] + (cursorIndices[8] << 1);
        if (cardFlags[slotIndex] >= 0) {
            // The last two entries of cardTypes use premiumCardHints and a narrower wrap width.
            // The other entries use arms or hint text.
            if (slotIndex < cardTypes.length - 2) {
                if (cardTypes[slotIndex] == 7) {
                    // A weapon card shows the prepared weapon's description, wrapped at 600,
                    // instead of a soul hint.
                    game.textParts = game.parseText(weaponDescriptions[rewardWeaponIndex], 600);
                } else {
                    game.textParts = game.parseText(cardHints[cardTypes[slotIndex]], 600);
                }
            } else {
                game.textParts = game.parseText(premiumCardHints[cardTypes[slotIndex]], 280);
            }
        }
    }

    /**
     * Reads game.stageEvents.storyStep against the five thresholds and returns the chapter index
     * that storyStep has reached.
     */
    private int findLastOpenChapter() {
        int tier;
        tier = 0;
        // chapterOpenProgress ascends, so this keeps the last tier reached. Level 20 gives 2, level
        // 28 or higher gives 4, and anything below 10 gives 0.
        for (int j = 0; j < chapterOpenProgress.length; j++) {
            if (game.stageEvents.storyStep >= chapterOpenProgress[j]) {
                tier = j;
            }
        }
        return tier;
    }

    private boolean allEnchantsFull() {
        boolean flag;
        flag = false;
        for (int j = 0; j < game.mapBattle.weapons.length; j++) {
            // Returns true only when every weapon has values[17] of at least values[3] * values[8]. An
            // empty weapons array also gives true.
            if (game.mapBattle.weapons[j].values[17] < game.mapBattle.weapons[j].values[3] * game.mapBattle.weapons[j].values[8]) {
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    private boolean noWeaponUpgradable() {
        boolean flag = false;
        for (int i = 0; i < game.mapBattle.weapons.length; i++) {
            // Returns false as soon as one weapon has values[3] strictly between 0 and 99. Otherwise,
            // including when there are no weapons, it returns true.
            if (game.mapBattle.weapons[i].values[3] < 99) {
                if (game.mapBattle.weapons[i].values[3] > 0) {
                    return flag;
                }
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Flags the current stage in challengeStagesCleared when it is a challenge gate.
     * prepareRewardWeapon and dealNextCard both call it, so the flag is set as soon as the reward
     * screen starts.
     */
    private boolean markChallengeCleared() {
        boolean flag;
        flag = false;
        for (int i = 0; i < challengeStageIds.length; i++) {
            if (challengeStageIds[i] == game.stageId) {
                challengeStagesCleared[i] = 1;
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Draws the card under the shop cursor inside the notice panel. The card image is at 320,133,
     * and a row of soul icon, name and plus sprite starts at x 296. Grid slots use cardPanelPos
     * and the small plus sprite, and slots 4 and 5 use armsLayouts and the big plus.
     */
    private void drawSelectedCard() {
        int slotIndex = cursorIndices[7] + (cursorIndices[8] << 1);
        int plusX = 0;
        int nameX = 0;
        int bannerX = 0;
        if (slotIndex < cardTypes.length - 2) {
            drawLayouts(cardPanelPos, 320, 180);
            if (cardTypes[slotIndex] == 7) {
                game.drawImageAt(armsImages[rewardWeaponIndex], 320, 133, 3, 0, 0);
                game.drawImageAt(armsNameImages[rewardWeaponIndex], 320, 150, 3, 0, 0);
            } else {
                game.drawImageAt(soulImages[cardTypes[slotIndex]], 320, 133, 3, 0, 0);
                // Types above 6 other than 9 show only the name and plus sprite, starting at x
                // 296. Types 0..6 add the soul icon first, so their name starts at 296 + the icon
                // width. Type 9 shows the card image alone.
                if (cardTypes[slotIndex] > 6 && cardTypes[slotIndex] != 9) {
                    nameX = 296;
                    plusX = 296 + soulNameImages[cardTypes[slotIndex]].getWidth();
                    bannerX = 0;
                } else if (cardTypes[slotIndex] != 9) {
                    bannerX = 296;
                    nameX = bannerX + soulIcon.getWidth();
                    plusX = nameX + soulNameImages[cardTypes[slotIndex]].getWidth();
                }
                if (cardTypes[slotIndex] != 9) {
                    game.drawImageAt(soulNameImages[cardTypes[slotIndex]], nameX, 156, 36, 0, 0);
                    game.drawImageAt(addSmallSprite, plusX, 156, 36, 0, 0);
                }
                if (cardTypes[slotIndex] <= 6) {
                    game.drawImageAt(soulIcon, bannerX, 156, 36, 0, 0);
                }
            }
        } else {
            drawLayouts(armsLayouts, 320, 180);
            // In the premium slots, types above 6 take the name from 296 with no icon. With
            // premium indices 0..7, only type 7 takes that path.
            if (cardTypes[slotIndex] > 6) {
                plusX = 296 + soulNameImages[cardTypes[slotIndex]].getWidth();
                nameX = 296;
                bannerX = 0;
            } else {
                nameX = soulIcon.getWidth() + 296;
                plusX = nameX + soulNameImages[cardTypes[slotIndex]].getWidth();
                bannerX = 296;
            }
            game.drawImageAt(soulImages[cardTypes[slotIndex]], 320, 133, 3, 0, 0);
            game.drawImageAt(soulNameImages[cardTypes[slotIndex]], nameX, 156, 36, 0, 0);
            game.drawImageAt(addBigSprite, plusX, 156, 36, 0, 0);
            if (cardTypes[slotIndex] <= 6) {
                game.drawImageAt(soulIcon, bannerX, 156, 36, 0, 0);
            }
        }
    }


    /**
     * Draws the same two images as drawButtons (41 and 42), but as a bottom pair at 225 and 415, y
     * 328, centred on the 320 axis.
     */
    private void drawButtons2() {
        game.drawImageAt(hudImages[41], button1Pos[0], button1Pos[1], 3, 0, 0);
        game.drawImageAt(hudImages[42], button2Pos[0], button2Pos[1], 3, 0, 0);
    }

    private void drawChallengeTimer() {
        if (isChallengeStage(game.stageId)) {
            game.drawImageAt(game.mapBattle.uiImages[15], 290, 340, 0, 0, 0);
            // challengeTimeLeft is indexed by the position in challengeStageIds, so that array must have no
            // more than 5 entries. The value is shown divided by 10, so 2010 displays as 201.
            game.drawDigits(challengeTimeLeft[challengeIndex] / 10, 325, 343, 8, 12, game.mapBattle.uiImages[7], 0);
        }
    }

    /**
     * Scans all six flags, including the premium slots, for 1, which means bought but not applied.
     * When one is found, the shop exit prompt adds two warning lines.
     */
    private boolean hasUnusedCard() {
        boolean flag;
        flag = false;
        for (int i = 0; i < cardFlags.length; i++) {
            if (cardFlags[i] == 1) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Paid ids go to payForItem with their amounts index: 0 to 0, 2 to 1, 9 to 2, 10 to 3, 11 to 4
     * and 12 to 5. Any other id is granted at once through applyChoice(true).
     */
    private void handleMenuChoice() {
        switch (messageIndex) {
            case 0:
                payForItem(0);
                break;
            case 2:
                payForItem(1);
                break;
            case 9:
                payForItem(2);
                break;
            case 10:
                payForItem(3);
                break;
            case 11:
                payForItem(4);
                break;
            case 12:
                payForItem(5);
                break;
            default:
                applyChoice(true);
                break;
        }
    }


    /**
     * Replaces the cursor array, so every cursor goes back to 0: the loading icon frame, both side
     * menus, the weapon grid, the shop and the stage list.
     */
    public final void resetSelection() {
        cursorIndices = new int[10];
    }

    /**
     * Grants or refuses the item for messageIndex and switches the purchase page to mode 4
     * (success text from buttonLabels) or mode 5 (cancel text). Every confirmed grant ends with
     * game.saveGame, so it is stored at once.
     */
    @Override
    public final void applyChoice(boolean bConfirm) {
        if (bConfirm) {
            dialogMode = 4;
            game.textParts = game.parseText(buttonLabels[messageIndex], textWidth);
            switch (messageIndex) {
                default:
                    break;
                case 0:
                    // Each coin purchase adds 1. lastIndex becomes 1 at four or more, which makes
                    // the bonus claim available on the next refresh.
                    pendingIndex++;
                    if (pendingIndex >= 4) {
                        lastIndex = 1;
                    } else {
                        lastIndex = 0;
                    }
                    // Gold (state[10]) is capped at 999999 after each grant.
                    game.mapBattle.actors[0].state[10] += 10000;
                    if (game.mapBattle.actors[0].state[10] >= 999999) {
                        game.mapBattle.actors[0].state[10] = 999999;
                    }
                    break;
                case 1:
                    // A claim subtracts 4, so extra purchases carry over: with five purchases a
                    // claim leaves 1, and lastIndex drops back to 0.
                    pendingIndex -= 4;
                    if (pendingIndex >= 4) {
                        lastIndex = 1;
                    } else {
                        lastIndex = 0;
                    }
                    game.mapBattle.actors[0].state[10] += 50000;
                    if (game.mapBattle.actors[0].state[10] >= 999999) {
                        game.mapBattle.actors[0].state[10] = 999999;
                    }
                    break;
                case 2:
                    // Marks item 2 as owned. Right-menu entry 2 then shows a notice instead of
                    // offering the purchase again.
                    bonusFlag = 1;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // pay the price, then fall through to the upgrade
                    game.mapBattle.actors[0].state[10] -= game.mapBattle.weapons[messageIndex - 3].values[9];
                case 9:
                case 10:
                    // cursorIndices[6] is the weapon chosen on the grid. For ids 3..8 it matches
                    // messageIndex - 3, because the grid set messageIndex to weapon + 3, so weapon
                    // 2 is both charged for and raised. Ids 9 and 10 raise the level without a
                    // coin charge.
                    game.mapBattle.weapons[cursorIndices[6]].values[3]++;
                    game.mapBattle.refreshWeapon(cursorIndices[6]);
                    rewardFlashPlaying = true;
                    weaponMenuState = 0;
                    break;
                case 11:
                    // Purchase id 11 sets entryCount, which stops showIntroMessage from opening
                    // that page again on stage 1.
                    entryCount = 1;
                    break;
                case 12:
                    // The revive grant restores state[8] from state[7] and sets state[56] for the
                    // fallen actor, and reviveState 1 then resumes play.
                    for (int i = 0; i < reviveTypes.length; i++) {
                        // Only the first reviveTypes entry that matches the actor's state[50] is applied.
                        if (game.mapBattle.actors[fallenActorIndex].state[50] == reviveTypes[i]) {
                            reviveState = 1;
                            game.mapBattle.actors[fallenActorIndex].state[8] = game.mapBattle.actors[fallenActorIndex].state[7];
                            game.mapBattle.setAction(game.mapBattle.actors[fallenActorIndex], 1, 0, 0, 0, -1, -1);
                            game.mapBattle.actors[fallenActorIndex].state[56] = 1;
                            break;
                        }
                    }
                    break;
            }
            game.saveGame();
        } else {
            // A refusal shows the cancel text. drawScreen 1012 mode 5 draws cancelText directly
            // for ids 0 and 9..12, and game.textParts for ids 1..8.
            dialogMode = 5;
            game.textParts = game.parseText(cancelText, textWidth);
        }
    }

    /**
     * Reads a resource made of length-prefixed image blobs into images, starting at slot 0.
     * typeEnum is not read. On any exception the images loaded so far stay, and the remaining
     * slots keep their old values.
     */
    public final void loadImageSet(Image[] images, String path, int typeEnum) {
        try {
            DataInputStream stream = new DataInputStream(MIDPHelper.d(getClass(), path));
            // each entry: a 4-byte big-endian length, then that many image bytes; a length <= 0 ends the list
            chunkLength = stream.read() & 0xFF;
            chunkLength <<= 8;
            chunkLength |= stream.read() & 0xFF;
            chunkLength <<= 8;
            chunkLength |= stream.read() & 0xFF;
            chunkLength <<= 8;
            chunkLength |= stream.read() & 0xFF;
            // At the end of the stream read() returns -1, and -1 & 0xFF is 255, so four such bytes
            // make 0xFFFFFFFF. That is -1 as an int, and it also ends the loop. A file of bytes 00
            // 00 01 2C gives a length of 300.
            int length = chunkLength;
            while (length > 0) {
                byte[] imageBytes = new byte[length];
                stream.readFully(imageBytes, 0, imageBytes.length);
                // imageSlot is the write position in the target array. The array must have room
                // for every entry in the file.
                images[imageSlot] = Image.createImage(imageBytes, 0, imageBytes.length);
                imageSlot++;
                chunkLength = stream.read() & 0xFF;
                chunkLength <<= 8;
                chunkLength |= stream.read() & 0xFF;
                chunkLength <<= 8;
                chunkLength |= stream.read() & 0xFF;
                chunkLength <<= 8;
                chunkLength |= stream.read() & 0xFF;
                length = chunkLength;
            }
            stream.close();

            // Clears the shared counters so that the next call writes from slot 0, because
            // imageSlot is a field, not a local.
            imageSlot = 0;
            chunkLength = 0;
        } catch (Exception error) {
            imageSlot = 0;
            chunkLength = 0;
            error.printStackTrace();
        } finally {
            // Runs after both success and failure, before the method returns.
            System.gc();
        }

    }

    /**
     * Keeps the given array itself. Every panel draws this same array until the next call replaces
     * it.
     */
    public final void setHintTexts(String[] messages) {
        hintTexts = messages;
    }

    /**
     * Draws every row of layouts like drawSprite does. Rows with six entries are drawn the same
     * way, and entries 4 and 5 are ignored.
     */
    public final void drawLayouts(short[][] layouts, int anchorX, int anchorY) {
        for (int i = 0; i < layouts.length; i++) {
            game.drawImage(hudImages[spriteImageIds[layouts[i][0]]], layouts[i][1], layouts[i][2], 0, game.transforms[0][layouts[i][3]], anchorX, anchorY);
        }
    }

    /**
     * Returns the chapter whose chapterStageIds row holds the lowest gate with status 1, leaving
     * out the challenge gates 5, 13, 20, 27 and 36. If no gate qualifies, it looks for gate 1, in
     * chapter 0. For example, status 1 on gates 5 and 15 gives gate 15, so the result is 2.
     */
    public final int findNewStageChapter() {
        for (int i = 0; i < chapterStageIds.length; i++) {
            for (int j = 0; j < chapterStageIds[i].length; j++) {
                short gateId = chapterStageIds[i][j];
                // first set entry outside the excluded slots, or 1 if there is none
                int firstClearedGate;
                // This result does not depend on gateId, so every entry compares against the same firstClearedGate.
                for (firstClearedGate = 0; firstClearedGate < stageStatus.length; firstClearedGate++) {
                    if (stageStatus[firstClearedGate] == 1 && firstClearedGate != 5 && firstClearedGate != 13 && firstClearedGate != 20 && firstClearedGate != 27 && firstClearedGate != 36) {
                        break;
                    }
                }
                if (firstClearedGate >= stageStatus.length) {
                    firstClearedGate = 1;
                }

                if (gateId == firstClearedGate) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * 依次为每个卡片位选择卡片类型，选满后进入结算状态
     */
    public final void dealNextCard() {
        // Fills cardTypes one slot per call, with dealtCardCount as the slot index. Once all slots
        // are filled, the screen moves to state 1005, and shopDialogShowing makes sure the prompt text is
        // parsed only once.
        if (dealtCardCount < cardTypes.length) {
            int cardType;
            label138:
            {
                // Slots 0..3 draw from cardNames. Slot 4 is fixed to 7, which is the premium
                // weapon-level card, and slot 5 draws a premium index.
                if (dealtCardCount < 4) {
                    cardType = game.randomInt(cardNames.length);
                    // The very first draw is forced to 9. Slot 3 is always 8, slot 4 is always 7,
                    // and later slots draw from premiumCardNames with length minus one as the bound.
                    if (firstCardDrawn == 0) {
                        cardType = 9;
                        firstCardDrawn = 1;
                    }

                    if (dealtCardCount == 3)
                        cardType = 8;

                    // The rerolls keep a second 7 or 9 out of the grid. Any 7 that remains is then
                    // settled by the stage rules below.
                    while (cardType == 7 && hasCardType(cardType))
                        cardType = game.randomInt(cardNames.length);

                    while (cardType == 9 && hasCardType(cardType))
                        cardType = game.randomInt(cardNames.length);

                    // On stages 4, 12, 19, 26 and 35, cardType value 7 is forced unless the reward
                    // weapon's values[3] is positive or 7 is already present. On other stages a 7 is
                    // downgraded to 8 unless every challengeStagesCleared entry is zero.
                    if (game.stageId != 4 && game.stageId != 12 && game.stageId != 19 && game.stageId != 26 && game.stageId != 35) {
                        if (markChallengeCleared()) {
                            if (game.mapBattle.weapons[rewardWeaponIndex].values[3] > 0 || hasCardType(7)) {
                                if (cardType == 7)
                                    cardType = 8;
                            } else {
                                boolean noneFlagged = true;

                                for (int i = 0; i < challengeStagesCleared.length; ++i) {
                                    if (challengeStagesCleared[i] != 0) {
                                        noneFlagged = false;
                                        break;
                                    }
                                }

                                if (noneFlagged) {
                                    cardType = 7;
                                    break label138;
                                }
                                if (cardType == 7)
                                    cardType = 8;
                            }
                        } else if (cardType == 7) {
                            cardType = 8;
                        }
                    } else if (game.mapBattle.weapons[rewardWeaponIndex].values[3] > 0 || hasCardType(7)) {
                        if (cardType == 7)
                            cardType = 8;
                    } else
                        cardType = 7;
                } else if (dealtCardCount == 4) {
                    cardType = 7;
                } else
                    cardType = game.randomInt(premiumCardNames.length - 1);
            }

            // Keeps at most one 8 among the grid cards. A duplicate is turned into type 6 rather
            // than drawn again.
            while (cardType == 8 && hasCardType(cardType))
                cardType = 6;

            // dealtCardCount advances only here, so six calls fill the six slots and the seventh
            // call moves to state 1005.
            cardTypes[dealtCardCount] = cardType;
            ++dealtCardCount;
        } else if (weaponTipShown == 0 && game.stageId == 4) {
            game.state = 1005;
            if (!shopDialogShowing) {
                shopDialogShowing = true;
                weaponTipShown = 1;
                game.textParts = game.parseText(promptTexts[3], game.storyScene.textWidth);
            }
        } else {
            game.state = 1005;
            // The first shop prompt is promptTexts[shopPromptIndex], which is 0 until the shuffle
            // or a pick moves it on.
            if (shopTutorialSeen == 0 && !shopDialogShowing) {
                shopDialogShowing = true;
                game.textParts = game.parseText(promptTexts[shopPromptIndex], game.storyScene.textWidth);
            }
        }
    }

    /**
     * Per-tick update for the given screen id. It advances timers and animations, and works out
     * page counts that drawScreen and handleInput read. Ids without a case do nothing.
     */
    public final void updateScreen(int event) {
        switch (event) {
            case 444:
                // Cycles cursorIndices[0] through 0..3, the index range of loadingIconTransforms.
                if (++cursorIndices[0] > loadingIconTransforms.length - 1) {
                    cursorIndices[0] = 0;
                }
                break;
            case 555:
                // The timer counts down only on challenge gates. isChallengeStage also sets
                // challengeIndex, which the countdown and the failure text read.
                if (isChallengeStage(game.stageId) && !challengeFailed) {
                    // Counts down every tick until the value drops below 10. Starting at 2010 that
                    // takes 2001 ticks. Setting challengeFailed then stops further countdown and shows the
                    // continue-for-coins message once.
                    challengeTimeLeft[challengeIndex]--;
                    if (challengeTimeLeft[challengeIndex] < 10) {
                        challengeFailed = true;
                        hintTexts = new String[]{"挑战失败，花费" + challengeCosts[challengeIndex] + "金币可继续挑战"};
                        game.textParts = game.parseText(hintTexts[0], 120);
                    }
                }
                // The rage drain uses wall-clock time, not ticks, so its rate does not depend on
                // the frame rate. From 30, it drains to 25, 20, 15, 10 and 5 about once a second.
                // Once below 10, the next tick turns the skill off.
                if (game.mapBattle.skillActive) {
                    // 每秒扣除5点，低于10时停止
                    if (game.mapBattle.actors[0].state[65] >= 10) {
                        currentMillis = System.currentTimeMillis();
                        if (currentMillis - rageDrainTime >= 1000L) {
                            game.mapBattle.actors[0].state[65] -= 5;
                            rageDrainTime = currentMillis;
                        }
                        break;
                    }
                    game.mapBattle.skillActive = false;
                }
                break;
            case 1001:
                // The map animation and lastOpenChapter refresh only while the exit prompt is
                // closed. animIndex follows selectedChapter every tick, so a chapter change shows
                // at once.
                if (chapterExitPrompt == 0) {
                    gateMapPlayer.advance(gateMapAnimations);
                    lastOpenChapter = findLastOpenChapter();
                    gateMapPlayer.animIndex = selectedChapter;
                }

                if (!stageTutorialShowing && !gateNoticePending) {
                    break;
                }
                game.storyScene.nextDialogFrame();
                game.mapBattle.reload();
                break;
            case 1005:
                // While a shop dialog is open, the shuffle phases are paused, because this branch
                // breaks before any phase step.
                if (shopDialogShowing) {
                    game.storyScene.nextDialogFrame();
                    game.mapBattle.reload();
                    break;
                }

                // The phases run in order: wait shuffleDelay ticks, raise shuffleFrame to the last
                // layer, shuffle, lower it back to 0, then show prompt 1 once.
                if (shopPhase == 0) {
                    ++shuffleWaitTicks;
                    if (shuffleWaitTicks >= shuffleDelay) {
                        shopPhase = 1;
                        shuffleWaitTicks = 0;
                    }
                } else if (shopPhase == 1) {
                    // shuffleFrame goes 0, 1, 2, then overshoots to 3 and is clamped to 2 on the
                    // third tick, when the shuffle phase begins. Phase 3 brings it down again over
                    // three ticks.
                    ++shuffleFrame;
                    if (shuffleFrame > shuffleLayouts.length - 1) {
                        shopPhase = 2;
                        shuffleFrame = shuffleLayouts.length - 1;
                    }
                } else if (shopPhase == 2) {
                    // 逐步打乱卡片顺序
                    int shuffledCount = cardTypes.length - 2;

                    // Partial shuffle of cardTypes, one swap per tick. With the six entries made
                    // by reset, shuffledCount is 4, the bound passed to randomInt shrinks 4, 3, 2, and
                    // positions 3, 2 and 1 are swapped in turn. After three swaps shuffleSwapCount
                    // reaches length - 3 and the phase ends, so indices 4 and 5 are never moved.
                    int swapIndex = game.randomInt(shuffledCount - shuffleSwapCount);
                    int t = cardTypes[shuffledCount - shuffleSwapCount - 1];
                    cardTypes[shuffledCount - shuffleSwapCount - 1] = cardTypes[swapIndex];
                    cardTypes[swapIndex] = t;
                    ++shuffleSwapCount;
                    if (shuffleSwapCount >= cardTypes.length - 3) {
                        shopPhase = 3;
                        shuffleSwapCount = 0;
                    }
                } else if (shopPhase == 3) {
                    --shuffleFrame;
                    if (shuffleFrame < 0) {
                        shuffleFrame = 0;
                        shopPhase = 4;
                        if (shopTutorialSeen == 0 && !shopDialogShowing) {
                            shopDialogShowing = true;
                            shopPromptIndex = 1;
                            game.textParts = game.parseText(promptTexts[shopPromptIndex], game.storyScene.textWidth);
                        }
                    }
                }
                break;
            case 1007:
                if (stageTutorialShowing) {
                    game.storyScene.nextDialogFrame();
                    game.mapBattle.reload();
                }
                break;
            case 1012:
                switch (dialogMode) {
                    case 2:
                        // Ceiling division for the page count. Any textLineCount up to
                        // purchaseLinesPerPage gives a single page.
                        pageCount = game.textLineCount > purchaseLinesPerPage
                                ? (game.textLineCount % purchaseLinesPerPage == 0
                                ? game.textLineCount / purchaseLinesPerPage
                                : game.textLineCount / purchaseLinesPerPage + 1) : 1;
                        return;
                    default:
                        return;
                }
            case 1017: {
                DownloadMenu menu = animator;
                ++menu.arrowTimer;
                if (menu.arrowTimer > 4) {
                    menu.arrowTimer = 0;
                }
                // advanceTimer climbs by itemCount - 1 per tick. Once it reaches maxTime,
                // selectedIndex advances, wrapping to 0 after the last item, and advanceTimer
                // restarts.
                if (menu.advanceTimer < menu.maxTime) {
                    menu.advanceTimer += menu.itemCount - 1;
                } else if (menu.advanceTimer >= menu.maxTime) {
                    if (menu.selectedIndex >= menu.itemCount - 1) {
                        menu.selectedIndex = 0;
                    } else {
                        menu.selectedIndex++;
                    }

                    menu.advanceTimer = 0;
                }

                // The width is compared before it is reduced, so it can sit below tipEndX for
                // one tick before jumping back to 640.
                if (menu.tipX < menu.tipEndX) {
                    menu.tipX = 640;
                    break;
                }
                menu.tipX -= menu.tipScrollStep;
                break;
            }
            case 1115:
                if (game.textLineCount <= pageSize) {
                    pageTotal = 1;
                    break;
                }
                // For example, 20 help lines with pageSize 9 give 20 / 9 + 1 = 3 pages, while 18
                // lines give exactly 2.
                pageTotal = game.textLineCount % pageSize == 0 ? game.textLineCount / pageSize : game.textLineCount / pageSize + 1;
                break;
            default:
                break;
        }
    }

    /**
     * Opens gate stageId when it is 1..36 and still 0. It then applies fixed extra openings keyed
     * on stageId 41..43 and on game.stageId 26, 46 and 40. Finally it marks the current
     * game.stageId as played (2). That step runs last, so a gate that is both opened and current
     * ends at 2.
     */
    public final void updateStageClearedStatus(int stageId) {
        if (stageId > 0 && stageId < 37 && stageStatus[stageId] == 0) {
            stageStatus[stageId] = 1;
        }
        // Stage ids above 36 open fixed gate pairs: 41 opens 5 and 6, 42 opens 13 and 14, and 43
        // opens 20 and 21. These writes set 1 without checking the old value.
        if (stageId == 41) {
            stageStatus[5] = 1;
            stageStatus[6] = 1;
        }
        if (stageId == 42) {
            stageStatus[13] = 1;
            stageStatus[14] = 1;
        }
        if (stageId == 43) {
            stageStatus[20] = 1;
            stageStatus[21] = 1;
        }

        if (game.stageId == 26) {
            // Only zero entries are raised to 1 here, so a gate already at 2 keeps its played
            // state.
            if (stageStatus[27] == 0) {
                stageStatus[27] = 1;
            }
            if (stageStatus[28] == 0) {
                stageStatus[28] = 1;
            }
        }

        if (game.stageId == 46) {
            stageStatus[36] = 1;
        }

        if (game.stageId == 40) {
            stageStatus[1] = 1;
        }

        if (game.stageId >= 0 && game.stageId <= 36) {
            stageStatus[game.stageId] = 2;
        }
    }

    /**
     * Chooses the weapon a type-7 card grants for this stage. On stage 19, for example, the match
     * is at index 2, so weapon 3 is prepared. On a challenge gate it is weapon 7.
     */
    public final void prepareRewardWeapon() {
        for (int i = 0; i < bossStageIds.length; ++i) {
            // If no bossStageIds entry matches, rewardWeaponIndex keeps its previous value.
            // markChallengeCleared overrides any match with 7.
            if (game.stageId == bossStageIds[i]) {
                rewardWeaponIndex = bossWeaponIndices[i];
                break;
            }
        }

        if (markChallengeCleared()) {
            rewardWeaponIndex = 7;
        }
    }

    /**
     * 从资源文件的指定偏移处读取一张带4字节长度头的图片
     */
    public final Image loadImage(String path, long offset) {
        Image image;
        try {
            DataInputStream is = new DataInputStream(MIDPHelper.d(this.getClass(), path));
            is.skipBytes((int) offset);

            // The four bytes form the length from most significant to least, so 00 00 01 2C gives
            // 300.
            int len = (is.read() & 0xFF) << 24 | (is.read() & 0xFF) << 16 | (is.read() & 0xFF) << 8 | is.read() & 0xFF;

            byte[] data = new byte[len];
            is.readFully(data, 0, data.length);
            is.close();

            image = Image.createImage(data, 0, data.length);
            System.gc();
            Thread.yield();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            System.gc();
        }
        return image;
    }

    /**
     * Flags the current stage in trackedStagesMarked. For example, stage 15 is index 1 of
     * trackedStageIds.
     */
    public final void markGateCleared() {
        int i;
        for (i = 0; i < trackedStageIds.length; ++i) {
            if (trackedStageIds[i] == game.stageId) {
                break;
            }
        }

        // If the stage is not in trackedStageIds, nothing is marked. allStagesCleared needs every
        // trackedStagesMarked entry to be nonzero.
        if (i < trackedStageIds.length) {
            trackedStagesMarked[i] = 1;
        }
    }

    /**
     * Clears the per-stage HUD state before a stage starts. Progress that lasts across stages is
     * left alone: stageStatus, gateNoticeShown, the challenge and tracked flags, the tutorial-seen
     * flags, pendingIndex, bonusFlag, entryCount and volumeLevel.
     */
    public final void reset() {
        lastOpenChapter = 0;
        dealtCardCount = 0;
        shuffleWaitTicks = 0;
        shuffleFrame = 0;
        shuffleSwapCount = 0;
        rewardWeaponIndex = 0;
        shopPendingAction = 0;
        shopNoticeState = 0;
        shopPhase = 0;
        pageNo = 0;
        pageTotal = 0;
        aboutPageNo = 0;
        scrollOffset = 0;
        purchasePageNo = 0;
        pageCount = 0;
        priceDivisor = 1;
        pendingPurchase = new int[2];
        reviveState = 0;
        targetActorIndex = 0;
        // Nulling these makes loadResources load the select-gate images and tables again on the
        // next entry to stage 0. gateMapPlayer is kept.
        gateMapImages = null;
        gateMapModules = null;
        gateMapFrames = null;
        gateMapAnimations = null;
        rewardFlashPlaying = false;
        bannerHoldTicks = 0;
        weaponMenuState = 0;
        bannerPhase = 0;
        bannerTextOffset = 0;
        // A new array restores all five challenge timers, so a timer run down on the previous
        // stage does not carry over.
        challengeTimeLeft = new int[]{2010, 3010, 3010, 3510, 3510};
        challengeFailed = false;
        bossX = 0;
        challengeIndex = 0;
        stageFeePrompt = 0;
        unlockedNoticeShown = 0;
        weaponOptionIndex = 0;
        weaponListMode = 0;
        // dealNextCard and the shuffle both assume these six entries.
        cardTypes = new int[6];
        cardFlags = new int[6];
        upgradeState = 0;
        upgradeMode = 0;
        weaponHintState = 0;
        equipAfterGrant = 0;
        hCounter = 0;
        messageIndex = 0;
        coinOptionIndex = 0;
        dialogMode = 0;
        lockedHintShown = false;
        // The DownloadMenu's images are dropped and its advance timer restarted.
        DownloadMenu menu = animator;
        menu.images = null;
        menu.advanceTimer = 0;
    }

    public final void loadResources() throws IOException {
        if (game.stageId == 0) {
            // Each group loads only while its field is null, so repeated calls cost nothing.
            // animIndex is still refreshed from selectedChapter every time.
            if (gateMapImages == null) {
                gateMapImages = new Image[9];
                loadImageSet(gateMapImages, "/SelectGateImg/SelectGateImg.bin", 0);
            }

            if (gateMapModules == null) {
                gateMapModules = game.readShortTable("/SelectGateData/SelectGate.mou", 5);
                gateMapFrames = game.readShortTable3D("/SelectGateData/SelectGate.frm", 4);
                gateMapAnimations = game.readShortTable3D("/SelectGateData/SelectGate.act", 2);
            }

            if (gateMapPlayer == null) {
                gateMapPlayer = new AnimationPlayer();
                gateMapPlayer.tileIndexMap = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
            }
            gateMapPlayer.animIndex = selectedChapter;
        }
    }

    /**
     * Draws the sliding title of the current gate from gateTitles[bannerChapter][bannerStageRow]
     * inside a clipped strip. The outline text is drawn twice, the second copy one pixel right and
     * down. The clip is set back to the full 640 by 360 afterwards.
     */
    public final void drawTitleBanner() {
        int fontHeight = game.font.getHeight();
        if (game.stageId > 0 && game.stageId < 37 && bannerPhase > 0) {
            if (bannerChapter >= 0) {
                game.setClip(0, 120, 640, fontHeight + 6);
                game.drawImageAt(hudImages[4], 320, 120, 17, 0, 0);
                // Text y is 123 + font height + bannerTextOffset inside a strip of font height + 6
                // starting at y 120. With bannerTextOffset 0 only the top 3 pixels show, and the text
                // rises fully into the strip as bannerTextOffset reaches minus the font height.
                game.drawOutlinedText(gateTitles[bannerChapter][bannerStageRow], 320, bannerTextOffset + 120 + 3 +
                        fontHeight, 16768512, 0, 17);
                game.drawOutlinedText(gateTitles[bannerChapter][bannerStageRow], 321, bannerTextOffset + 121 + 3 +
                        fontHeight, 0, 0, 17);
                game.setClip(0, 0, 640, 360);
            }
        }
    }

    /**
     * Ticks the banner only for gates 1..36 with a located chapter. With a font height of 16 and a
     * start offset of 0, phase 1 takes 16 ticks, and phase 2 then holds for 51.
     */
    public final void updateBannerAnim() {
        if (game.stageId > 0 && game.stageId < 37 && bannerPhase > 0) {
            if (bannerChapter >= 0) {
                switch (bannerPhase) {
                    case 1:
                        int height = game.font.getHeight();
                        // Phase 1 moves the text up one pixel per tick and clamps it at minus the
                        // font height. Phase 2 holds it for 51 ticks, then bannerPhase 0 hides the
                        // banner.
                        bannerTextOffset--;
                        if (bannerTextOffset <= -height) {
                            bannerTextOffset = -height;
                            bannerPhase = 2;
                        }
                        break;
                    case 2:
                        ++bannerHoldTicks;
                        if (bannerHoldTicks > 50) {
                            bannerHoldTicks = 0;
                            bannerPhase = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Draws images 41 and 42 at the bottom corners, at x 25 and 615 and y 348, on screens with
     * side menus or the map.
     */
    public final void drawButtons() {
        game.drawImageAt(hudImages[41], leftButtonPos[0], leftButtonPos[1], 3, 0, 0);
        game.drawImageAt(hudImages[42], rightButtonPos[0], rightButtonPos[1], 3, 0, 0);
    }


    /**
     * Finds the current stage in chapterStageIds and starts the title banner.
     */
    public final void locateStage() {
        bannerChapter = -1;
        bannerStageRow = -1;
        bannerHoldTicks = 0;
        // The break leaves only the inner loop, so if the stage appears in several rows, the last
        // match wins. If there is no match, both indices stay at -1 and bannerPhase is left alone.
        for (int i = 0; i < chapterStageIds.length; i++) {
            for (int j = 0; j < chapterStageIds[i].length; j++) {
                if (game.stageId == chapterStageIds[i][j]) {
                    bannerChapter = i;
                    bannerStageRow = j;
                    bannerPhase = 1;
                    break;
                }
            }
        }
    }


    /**
     * Handles the challenge retry prompt. Retrying reloads the same stage through state 999 with
     * nextStageId set to the current stage. The coin page opened on a shortfall shows
     * menuItems[messageIndex] with whatever messageIndex holds at that moment.
     */
    public final void answerContinuePrompt() {
        if (InputState.wasPressed(65536)) {
            // The cost is checked against state[10] and deducted only when the gate is entered. If
            // coins are short, dialog 1012 opens in mode 1 instead.
            if (game.mapBattle.actors[0].state[10] < challengeCosts[challengeIndex]) {
                game.pushState(1012, false);
                dialogMode = 1;
                game.textParts = game.parseText(menuItems[messageIndex], textWidth);

            } else {
                game.nextStageId = (game.stageId);
                game.state = (999);
                game.mapBattle.actors[0].state[10] -= challengeCosts[challengeIndex];
            }
        } else if (InputState.wasPressed(131072)) {
            // Leaving sets nextStageId 0 before switching to state 999.
            game.nextStageId = 0;
            game.state = (999);
        }
    }

    /**
     * Sets 2, which stops drawScreen 555 from drawing the hint. showWeaponHint also stays silent
     * while the value is not 0.
     */
    public final void closeWeaponHint() {
        if (InputState.wasPressed(65536)) {
            weaponHintState = 2;
        }
    }


    /**
     * Offers the weapon tip on a boss gate. On stage 12, the match at index 1 gives weaponIndex 2,
     * which names bossNames[1] and weaponDisplayNames[2], and checks whether weapons[2] is already
     * owned.
     */
    public final void showWeaponHint() {
        // weaponIndex为当前关卡在dropIds中的位置加一，未找到时为-1
        int weaponIndex = 0;
        while (true) {
            if (weaponIndex >= bossStageIds.length) {
                weaponIndex = -1;
                break;
            }
            if (game.stageId == bossStageIds[weaponIndex]) {
                ++weaponIndex;
                break;
            }
            ++weaponIndex;
        }

        // Shown once, because weaponHintState becomes 1, and only while the game is in state 555.
        if (weaponIndex <= 0 || game.mapBattle.weapons[weaponIndex].values[3] > 0 || weaponHintState != 0 || game.state != 555)
            return;
        weaponHintState = 1;
        game.textParts = game.parseText("<3>击败" + bossNames[weaponIndex - 1] + "后，过关抽奖将会出现"
                + "武器：<4>" + weaponDisplayNames[weaponIndex] + "<3>，祝您好运！", 180);
    }


    /**
     * Draws the current flash frame centred at 320,180 while a reward flash is playing.
     */
    public final void drawRewardFlash() {
        if (rewardFlashPlaying) {
            if (flashPlayer != null) {
                flashPlayer.drawFrame(game, flashImages, 320, 180, flashModules, flashFrames, flashAnimations, 0, 0);
            }
        }
    }


    /**
     * Moves the flash animation one step per call.
     */
    public final void updateRewardFlash() {
        if (rewardFlashPlaying && flashPlayer != null) {
            flashPlayer.advance(flashAnimations);
            // Once the animation finishes, rewardFlashPlaying is cleared, which also stops drawRewardFlash.
            if (flashPlayer.finished) {
                rewardFlashPlaying = false;
            }
        }
    }

    /**
     * Builds the new-gate dialog for selectedChapter. For chapter 2 it names sceneNames[2] and the
     * last title of gateTitles[1], the challenge gate of the chapter before.
     */
    public final void showGateOpenedMessage() {
        // A gate already marked in gateNoticeShown cancels the message. selectedChapter 0 announces the
        // last title of the last gateTitles row.
        if (gateNoticeShown[selectedChapter] == 1) {
            gateNoticePending = false;
        }

        if (!gateNoticePending) {
            return;
        }

        String gateMessage;
        if (selectedChapter - 1 >= 0) {
            gateMessage = "<0>新开启了<1>" + sceneNames[selectedChapter]
                    + "<0>，挑战关：<1>"
                    + gateTitles[selectedChapter - 1][gateTitles[selectedChapter - 1].length - 1];
        } else {
            gateMessage = "<0>新开启挑战关：<1>"
                    + gateTitles[gateTitles.length - 1][gateTitles[gateTitles.length - 1].length - 1];
        }
        game.textParts = game.parseText(gateMessage, game.storyScene.textWidth);
    }

    /**
     * On stage 1, opens purchase page 11 in mode 2 until that item has been granted, since
     * entryCount becomes 1 only then.
     */
    public final void showIntroMessage() {
        if (game.stageId == 1 && entryCount == 0) {
            game.pushState(1012, false);
            dialogMode = 2;
            messageIndex = 11;
            game.textParts = game.parseText(menuItems[messageIndex], textWidth);
        }
    }

    /**
     * Needs weapon 7 to be unowned (values[3] at 0 or below) and every tracked stage to be marked.
     */
    public final boolean allStagesCleared() {
        boolean cleared = false;
        // True only when weapons[7].values[3] is at most 0 and every trackedStagesMarked entry is nonzero. An
        // empty trackedStagesMarked passes the second test.
        if (game.mapBattle.weapons[7].values[3] <= 0) {
            int i = 0;
            while (true) {
                if (i >= trackedStagesMarked.length)
                    break;
                if (trackedStagesMarked[i] == 0) {
                    return cleared;
                }
                i++;
            }
            cleared = true;
        }
        return cleared;
    }

	// Draws the screen identified by the given screen id.
	public final void drawScreen(int screen) {
		// lineHeight adds 3 px of spacing to the font height. charSpacing is twice the width of
		// 'c', and values placed after labels use it.
		int lineHeight = game.font.getHeight() + 3;
		int charSpacing = game.font.charWidth('c') << 1;
		switch (screen) {
			case 444: {
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				// Multiply before dividing so integer division does not truncate the ratio to 0.
				// For example, 232 * 3 / 10 gives 69 px. A loadSteps of 0 throws
				// ArithmeticException.
				int barWidth = loadingBarPos[4] * game.loadStep / game.loadSteps;
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(loadingPanel, 320, 180);
				game.setClip(loadingBarPos[1] + 320, loadingBarPos[2] + 180, barWidth, loadingBarPos[5]);
				drawSprite(loadingBarPos, 320, 180);
				game.setClip(0, 0, 640, 360);
				// The fade sprite follows the leading edge of the bar (barWidth + loadingIconPos[1]). Its
				// frame comes from loadingIconTransforms[cursorIndices[0]], so cursorIndices[0] must stay in 0..3.
				game.drawImage(hudImages[spriteImageIds[loadingIconPos[0]]], barWidth + loadingIconPos[1], loadingIconPos[2], 0, loadingIconTransforms[cursorIndices[0]], 320, 180);
				String savedTag = "";
				// The saved tag also checks game.state, because drawScreen can be asked to draw
				// a screen that is not the current one. In that case this screen is only a
				// backdrop and must not show live status.
				if (game.stageEvents.storyStep >= 5 && game.state == 444) {
					savedTag = "(已保存)";
				}
				game.drawString("读取中......" + savedTag, 210, 250, 15900788, 36);
			break;
			}
			case 555: {
				drawLayouts(statusPanel, 320, 180);

				int barWidth;
				// Life bar width is full minus the missing share: width - width * (state[7] -
				// state[8]) / state[7]. With 223 px, max 100 and current 40, that is 223 - 133 =
				// 90. state[7] must not be 0.
				barWidth = lifeBar[4] - lifeBar[4] * (game.mapBattle.actors[0].state[7] - game.mapBattle.actors[0].state[8]) / game.mapBattle.actors[0].state[7];
				barWidth = barWidth < 0 ? 0 : barWidth;
				game.setClip(lifeBar[1] + 320, lifeBar[2] + 180, barWidth, lifeBar[5]);
				drawSprite(lifeBar, 320, 180);
				game.setClip(0, 0, 640, 360);
				String levelLabel = "等级 " + game.mapBattle.actors[0].state[18];
				game.drawString(levelLabel, 65, 51, 14629383, 0);
				// The coin text starts (label length - 1) * charSpacing past x 65. A level label
				// of four characters starts it 3 * charSpacing to the right.
				game.drawString("  金币 " + game.mapBattle.actors[0].state[10], (levelLabel.length() - 1) * charSpacing + 65, 51, 15641615, 0);

				// The experience needed is (level - 1) * expPerLevel + baseExp. At level 3 with
				// 100 and 200 that is 400, so 150 experience on 223 px gives 150 * 223 / 400 = 83
				// px. The product comes before the division so the width does not truncate to 0.
				barWidth = game.mapBattle.actors[0].state[21] * expBar[4] / ((game.mapBattle.actors[0].state[18] - 1) * game.mapBattle.expPerLevel + game.mapBattle.baseExp);
				barWidth = barWidth > expBar[4] ? expBar[4] : barWidth;
				game.setClip(expBar[1] + 320, expBar[2] + 180, barWidth, expBar[5]);
				drawSprite(expBar, 320, 180);
				game.setClip(0, 0, 640, 360);

				// Rage is drawn out of 100, so 50 fills 50 * 223 / 100 = 111 px. The width is
				// clamped at 223 for values above 100.
				barWidth = game.mapBattle.actors[0].state[65] * rageBar[4] / 100;
				barWidth = barWidth > rageBar[4] ? rageBar[4] : barWidth;
				game.setClip(rageBar[1] + 320, rageBar[2] + 180, barWidth, rageBar[5]);
				drawSprite(rageBar, 320, 180);
				game.setClip(0, 0, 640, 360);

				// The target's bars are drawn only when a target other than actor 0 is set. The
				// life bar uses the same missing-share formula as the player's, and energy is
				// drawn against game.mapBattle.energyMax.
				if (targetActorIndex > 0) {
					barWidth = targetLifeBar[4] - targetLifeBar[4] * (game.mapBattle.actors[targetActorIndex].state[7] - game.mapBattle.actors[targetActorIndex].state[8]) / game.mapBattle.actors[targetActorIndex].state[7];
					barWidth = barWidth < 0 ? 0 : barWidth;
					drawLayouts(targetEnergyBack, 320, 180);
					drawLayouts(targetLifeBack, 320, 180);

					game.setClip(targetLifeBar[1] + 320, targetLifeBar[2] + 180, barWidth, targetLifeBar[5]);
					drawSprite(targetLifeBar, 320, 180);
					game.setClip(0, 0, 640, 360);

					barWidth = game.mapBattle.actors[targetActorIndex].state[24] * targetEnergyBar[4] / game.mapBattle.energyMax;
					barWidth = barWidth > targetEnergyBar[4] ? targetEnergyBar[4] : barWidth;
					game.setClip(targetEnergyBar[1] + 320, targetEnergyBar[2] + 180, barWidth, targetEnergyBar[5]);
					drawSprite(targetEnergyBar, 320, 180);
					game.setClip(0, 0, 640, 360);

					drawLayouts(targetBarsFrame, 320, 180);
				}

				// Draws image 64 in the top right corner when flag 2 of the current stage's
				// stageFlags is 1, 3 or 4.
				if (game.mapView.stageFlags[game.stageId][2] == 1 || game.mapView.stageFlags[game.stageId][2] == 4 || game.mapView.stageFlags[game.stageId][2] == 3) {
					game.drawImageAt(hudImages[64], 640 - hudImages[64].getWidth(), 0, 0, 0, 0);
				}
				// These buttons are drawn only while the live state is 555, so this HUD drawn
				// under another screen shows without them.
				if (game.state == 555) {
					game.drawImageAt(hudImages[66], 585, 20, 0, 0, 0);
					game.drawImageAt(hudImages[43], leftButtonPos[0], leftButtonPos[1], 3, 0, 0);
					game.drawImageAt(hudImages[44], rightButtonPos[0], rightButtonPos[1], 3, 0, 0);
				}
				drawChallengeTimer();
				// The retry prompt draws the wrapped textParts that were parsed when the timer ran
				// out.
				if (challengeFailed) {
					drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, false, true);
				}
				if (weaponHintState == 1) {
					drawTextPanel(emptyLines, 72, 85, lineHeight, 16768512, false, false);
					game.drawTextLines(messagePos[1] + 20 + 320, messagePos[2] - 75 + 100 + 180, 100, true, game.textParts);
				}
			break;
			}
			case 666:
				// The pause list draws its rows, then the cursor and highlight moved by 29 px per
				// cursorIndices[2].
				if (pauseExitPrompt == 0) {
					drawLayouts(leftItems, 320, 180);
					drawSprite(leftMenuCursor, 320, menuSpacing * cursorIndices[2] + 180);
					drawSprite(leftMenuHighlight, 320, menuSpacing * cursorIndices[2] + 180);
					drawButtons();
				} else if (pauseExitPrompt == 1) {
					drawLayouts(platformLayout, 320, 180);
					drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
				}

			break;
			case 1001:
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				if (chapterExitPrompt == 0) {
					gateMapPlayer.drawFrame(game, gateMapImages, 320, 180, gateMapModules, gateMapFrames, gateMapAnimations, 0, 0);
					// The marker is drawn only when selectedChapter is past lastOpenChapter, 40 px apart
					// per step from x 205.
					if (selectedChapter > lastOpenChapter) {
						// With selectedChapter 3 the marker lands at x 3 * 40 + 5 + 200 = 325.
						game.drawImageAt(hudImages[17], selectedChapter * 40 + 5 + 200, 172, 36, 0, 0);
					}
					game.drawString("左右拖拽选关，点击确定进入关卡", 320, lineHeight + 75, 15608856, 33);

					drawLayouts(framePanelAlt, 320, 180);
					game.drawImageAt(hudImages[47], titlePos[0], titlePos[1], 3, 0, 0);
					drawButtons();
					if (chapterLockedHint == 1) {
						drawTextPanel(hintTexts, 350, 100, lineHeight, 16768512, false, false);
					}
				} else {
					drawLayouts(platformLayout, 320, 180);
					drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
				}
				// The tutorial or new-gate dialog is drawn over the map. Its text appears only on
				// the last dialog frame.
				if (stageTutorialShowing || gateNoticePending) {
					drawLayouts(dialogBoxFrames[game.storyScene.dialogFrame], 320, 180);
					if (game.storyScene.dialogFrame == dialogBoxFrames.length - 1) {
						game.drawTextLines(220, 290, game.dialogLinesPerPage, true, game.textParts);
					}
				}
			break;
			case 1002: {
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				game.drawImageAt(hudImages[33], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawString("等级:" + game.mapBattle.actors[0].state[18], playerStatsPos[0], playerStatsPos[1] + 0, 15641615, 0);
				game.drawString("生命:" + game.mapBattle.actors[0].state[8] + "/" + game.mapBattle.actors[0].state[7], playerStatsPos[0], playerStatsPos[1] + lineHeight, 15641615, 0);
				game.drawString("经验:" + game.mapBattle.actors[0].state[21] + "/" + ((game.mapBattle.actors[0].state[18] - 1) * game.mapBattle.expPerLevel + game.mapBattle.baseExp), playerStatsPos[0], playerStatsPos[1] + (lineHeight << 1), 15641615, 0);
				game.drawString("攻击:" + game.mapBattle.actors[0].state[5], playerStatsPos[0], playerStatsPos[1] + lineHeight * 3, 15641615, 0);
				String statLabel = "攻击:" + game.mapBattle.actors[0].state[5];
				// The weapon's attack bonus (values[15]) follows the attack label, offset by
				// (label length - 1) * charSpacing. The magic and critical bonuses below are
				// placed the same way.
				game.drawString(" +" + game.mapBattle.weapons[game.mapBattle.weaponIndex].values[15], (statLabel.length() - 1) * charSpacing + playerStatsPos[0], playerStatsPos[1] + lineHeight * 3, 14629383, 0);
				game.drawString("魔攻:" + game.mapBattle.actors[0].state[13], playerStatsPos[0], playerStatsPos[1] + (lineHeight << 2), 15641615, 0);
				statLabel = "魔攻:" + game.mapBattle.actors[0].state[13];
				game.drawString(" +" + game.mapBattle.weapons[game.mapBattle.weaponIndex].values[16], (statLabel.length() - 1) * charSpacing + playerStatsPos[0], playerStatsPos[1] + (lineHeight << 2), 14629383, 0);
				game.drawString("暴击:" + game.mapBattle.actors[0].state[6] + "%", playerStatsPos[0], playerStatsPos[1] + lineHeight * 5, 15641615, 0);
				statLabel = "暴击:" + game.mapBattle.actors[0].state[6] + "%";
				game.drawString("  +" + game.mapBattle.weapons[game.mapBattle.weaponIndex].values[13] + "%", (statLabel.length() - 1) * charSpacing + playerStatsPos[0], playerStatsPos[1] + lineHeight * 5, 14629383, 0);
				game.drawString("金钱:" + game.mapBattle.actors[0].state[10], playerStatsPos[0], playerStatsPos[1] + lineHeight * 6, 15641615, 0);

				drawButtons2();
			break;
			}
			case 1003:
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				drawLayouts(weaponGridLayout, 320, 180);

				// Loops over every weapon. Cells fill the 2 by 4 grid left to right and then down,
				// so the grid holds eight weapons.
				for (int card = 0; card < game.mapBattle.weapons.length; card++) {
					if (weaponListMode == 0) {
						game.drawImageAt(armsImages[game.mapBattle.weapons[card].values[0]], columnWidth * (card % 2) + 268, card / 2 * gridRowHeight + 96, 3, 0, 0);
					} else if (weaponListMode == 1) {
						game.drawImageAt(armsImages[game.mapBattle.weapons[card].values[0]], columnWidth * (card % 2) + 268, card / 2 * gridRowHeight + 96, 3, 0, 0);
						if (game.mapBattle.weapons[card].values[3] > 0) {
							if (game.mapBattle.weaponIndex == card) {
								game.drawImageAt(equippedMark, columnWidth * (card % 2) + 268, card / 2 * gridRowHeight + 96 - 15, 3, 0, 0);
							} else {
								game.drawImageAt(ownedMark, columnWidth * (card % 2) + 268, card / 2 * gridRowHeight + 96 - 15, 3, 0, 0);
							}
						}
					}
					// Cards whose values[3] is 0 or less get the lockedWeaponOverlay overlay.
					if (game.mapBattle.weapons[card].values[3] <= 0) {
						drawLayouts(lockedWeaponOverlay, columnWidth * (card % 2) + 320, card / 2 * gridRowHeight + 180);
					}
					if (weaponListMode == 0) {
						game.drawImageAt(armsNameImages[game.mapBattle.weapons[card].values[0]], columnWidth * (card % 2) + 268, card / 2 * gridRowHeight + 122, 33, 0, 0);
					} else if (weaponListMode == 1) {
						game.drawImageAt(armsNameImages[game.mapBattle.weapons[card].values[0]], columnWidth * (card % 2) + 268, card / 2 * gridRowHeight + 122, 33, 0, 0);
					}
				}

				// The equipped mark also sits at the top left corner of the equipped weapon's
				// cell, in both list modes.
				game.drawImageAt(equippedMark, columnWidth * (game.mapBattle.weaponIndex % 2) + 320 - 80, gridRowHeight * (game.mapBattle.weaponIndex / 2) + 180 - 110, 0, 0, 0);
				drawSprite(weaponCursor, columnWidth * cursorIndices[4] + 320, gridRowHeight * cursorIndices[5] + 180);
				if (weaponMenuState == 1) {
					drawSprite(messagePos, 320, 180);
					game.graphics.setColor(15652216);
					game.drawTextLines(panelLayoutA[1] + 320 + 20, panelLayoutA[2] + 35 + 180, 10, false, game.textParts);
					game.drawString("点击屏幕继续", 320, messagePos[2] + 180 + 200 - 40, 15652216, 17);
				} else if (weaponMenuState == 2) {
					if (weaponListMode == 1) {
						// Writes into the shared spriteImageIds table, so the label row of
						// statPanelPos draws image 59 in the buy list and 53 in the owned list.
						spriteImageIds[statPanelPos[3][0]] = 59;
					} else if (weaponListMode == 0) {
						spriteImageIds[statPanelPos[3][0]] = 53;
					}
					drawSprite(messagePos, 320, 180);
					drawLayouts(cardPanelPos, 320, 180);
					game.drawImageAt(armsImages[cursorIndices[6]], 320, 133, 3, 0, 0);
					game.drawImageAt(armsNameImages[cursorIndices[6]], 320, 155, 3, 0, 0);
					drawLayouts(statPanelPos, 320, 180);
					drawSprite(optionHighlight, 320, weaponOptionIndex * 30 + 180);
					drawSprite(optionCursor, 320, weaponOptionIndex * 30 + 180);
				}
				if (weaponListMode == 0) {
					game.drawImageAt(hudImages[46], titlePos[0], titlePos[1], 3, 0, 0);
				} else if (weaponListMode == 1) {
					game.drawImageAt(hudImages[59], titlePos[0], titlePos[1], 3, 0, 0);
				}
				drawButtons2();
			break;
			// Card draw and soul upgrade screen; shopExitPrompt 1 shows the confirm dialog instead.
			case 1005:
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				if (shopExitPrompt == 0) {
					drawLayouts(framePanel, 320, 180);
					// Slots 4 and 5 get their backs only in phase 5 with no notice open, the same
					// condition under which their cards are drawn below.
					if (shopPhase == 5 && shopNoticeState == 0) {
						drawLayouts(premiumSlotsLayout, 320, 180);
					}
					drawLayouts(shuffleLayouts[shuffleFrame], 320, 180);
					game.drawImageAt(hudImages[34], titlePos[0], titlePos[1], 3, 0, 0);
					if ((shopPhase == 5) || (shopPhase == 4)) {
						drawSprite(cardCursor, columnWidth * cursorIndices[7] + 320, gridRowHeight * cursorIndices[8] + 180);
					}
					// Cards are face up only before the shuffle (phase 0) and in paid buying
					// (phase 5). During the shuffle and the free pick only the backs from
					// shuffleLayouts show.
					if (shopPhase == 0 || shopPhase == 5) {
						for (int slot = 0; slot < cardTypes.length - 2; slot++) {

							// A negative flag hides the slot entirely. A flag of 1 adds the back
							// marker; otherwise, when priceDivisor is 2, the upgrade mark is drawn
							// instead.
							if (cardFlags[slot] >= 0) {
								if (cardTypes[slot] == 7) {
									game.drawImageAt(armsImages[rewardWeaponIndex], columnWidth * (slot % 2) + 268, slot / 2 * gridRowHeight + 96, 3, 0, 0);
									game.drawImageAt(armsNameImages[rewardWeaponIndex], columnWidth * (slot % 2) + 268, slot / 2 * gridRowHeight + 122, 33, 0, 0);
								} else {
									int nameX = 0, plusX = 0, iconX = 0;
									game.drawImageAt(soulImages[cardTypes[slot]], columnWidth * (slot % 2) + 268, slot / 2 * gridRowHeight + 96, 3, 0, 0);
									if (cardTypes[slot] > 6 && cardTypes[slot] != 9) {
										nameX = columnWidth * (slot % 2) + 238;
										plusX = nameX + soulNameImages[cardTypes[slot]].getWidth();
									} else if (cardTypes[slot] != 9) {
										iconX = columnWidth * (slot % 2) + 238;
										nameX = iconX + soulIcon.getWidth();
										plusX = nameX + soulNameImages[cardTypes[slot]].getWidth();
									}
									if (cardTypes[slot] != 9) {
										game.drawImageAt(soulNameImages[cardTypes[slot]], nameX, slot / 2 * gridRowHeight + 122, 36, 0, 0);
										game.drawImageAt(addSmallSprite, plusX, slot / 2 * gridRowHeight + 122, 36, 0, 0);
									}
									if (cardTypes[slot] <= 6) {
										game.drawImageAt(soulIcon, iconX, slot / 2 * gridRowHeight + 122, 36, 0, 0);
									}
								}
								if (cardFlags[slot] == 1) {
									game.drawImageAt(ownedMark, columnWidth * (slot % 2) + 250 + 15, slot / 2 * gridRowHeight + 90 - 6, 3, 0, 0);
								} else if (priceDivisor == 2) {
									game.drawImageAt(badgeImage, columnWidth * (slot % 2) + 268 + 15, slot / 2 * gridRowHeight + 96 - 6, 3, 0, 0);
								}
							}
						}
					}
					// The last two slots are only shown in this mode.
					if (shopPhase == 5 && shopNoticeState == 0) {
						for (int slot = cardTypes.length - 2; slot < cardTypes.length; slot++) {
							if (cardFlags[slot] >= 0) {
								int nameX, plusX, iconX = 0;
								if (cardTypes[slot] > 6) {
									nameX = columnWidth * (slot % 2) + 238;
									plusX = soulNameImages[cardTypes[slot]].getWidth() + nameX;
								} else {
									iconX = columnWidth * (slot % 2) + 238;
									nameX = iconX + soulIcon.getWidth();
									plusX = soulNameImages[cardTypes[slot]].getWidth() + nameX;
								}
								game.drawImageAt(soulImages[cardTypes[slot]], columnWidth * (slot % 2) + 268, slot / 2 * gridRowHeight + 96, 3, 0, 0);
								game.drawImageAt(soulNameImages[cardTypes[slot]], nameX, slot / 2 * gridRowHeight + 122, 36, 0, 0);
								game.drawImageAt(addBigSprite, plusX, slot / 2 * gridRowHeight + 122, 36, 0, 0);
								if (cardTypes[slot] <= 6) {
									game.drawImageAt(soulIcon, iconX, slot / 2 * gridRowHeight + 122, 36, 0, 0);
								}

								if (cardFlags[slot] == 1) {
									game.drawImageAt(ownedMark, columnWidth * (slot % 2) + 250 + 15, slot / 2 * gridRowHeight + 90 - 6, 3, 0, 0);
								} else if (priceDivisor == 2) {
									game.drawImageAt(badgeImage, columnWidth * (slot % 2) + 268 + 15, slot / 2 * gridRowHeight + 96 - 6, 3, 0, 0);
								}

							}
						}
					}

					// The hint text under the cards shows for grid slots in phase 5 and always for
					// slots 4 and 5. It is hidden while a dialog or notice is open and on used
					// slots.
					int selectedSlot = cursorIndices[7] + (cursorIndices[8] << 1);

					if (cardFlags[selectedSlot] >= 0) {
						if (!shopDialogShowing && shopNoticeState == 0) {
							if ((shopPhase == 5 && selectedSlot < cardTypes.length - 2) || selectedSlot >= cardTypes.length - 2) {
								game.graphics.setColor(11696282);
								game.drawTextLines(190, 252, 5, false, game.textParts);
							}
						}
					}

					if (shopNoticeState != 0) {
						if (shopNoticeState == 2) {
							drawTextPanel(hintTexts, 72, 100, lineHeight, 16768512, true, false);
						} else if (shopNoticeState == 3 || shopNoticeState == 4) {
							drawTextPanel(hintTexts, 72, 100, lineHeight, 16768512, true, false);
							drawSelectedCard();
						} else if (shopNoticeState == 5) {
							drawSprite(messagePos, 320, 180);
							game.drawMenu(infoLines, 0, infoLines.length, 55, 100, 16768512, 0);
							game.drawString("点击屏幕继续", 320, messagePos[2] + 180 + 200 - 40, 15641615, 17);
						} else {
							drawTextPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
						}
					}
					if (shopPendingAction != 0) {
						drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, true, false);
						drawSelectedCard();
					}

					game.drawString("金币：" + game.mapBattle.actors[0].state[10], 320, 300, 15900788, 17);

					// Phases 0 to 3 show the instruction line under the cards.
					if (shopPhase < 4) {
						game.drawString("洗牌后选择一张卡片", 320, 240, 11696282, 17);
					}

					drawButtons2();
					if (shopDialogShowing) {
						drawLayouts(dialogBoxFrames[game.storyScene.dialogFrame], 320, 180);
						if (game.storyScene.dialogFrame == dialogBoxFrames.length - 1) {
							game.drawTextLines(220, 290, game.dialogLinesPerPage, true, game.textParts);
						}
					}

				} else if (shopExitPrompt == 1) {
					drawLayouts(platformLayout, 320, 180);
					drawYesNoPanel(hintTexts, 72, 90, lineHeight, 16768512, false, false);
				}
			break;
			case 1006:
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				// Step 0 asks with the yes/no panel. Steps 1 and 2 show the result text at x 395 -
				// 70 = 325.
				if (reviveState == 0) {
					drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
				} else if (reviveState == 1 || reviveState == 2) {
					drawTextPanel(hintTexts, 395, 100, lineHeight, 16768512, false, false);
				}
			break;
			case 1007: {

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				// Rows are the font height plus 5 apart, starting at y 55, and the cursor image
				// sits at fontHeight / 2 + 50 + cursor * rowHeight.
				final int rowHeight = game.font.getHeight() + 5;
				drawLayouts(framePanel, 320, 180);
				game.drawImageAt(hudImages[47], titlePos[0], titlePos[1], 3, 0, 0);
				for (int row = 0; row < gateTitles[selectedChapter].length; row++) {
					int color = 16768512;
					String suffix = "";
					// Row state comes from stageStatus via chapterStageIds. 0 means not
					// opened, 1 means new, and other values fall through to the highlight and
					// passed checks.
					if (stageStatus[chapterStageIds[selectedChapter][row]] == 0) {
						color = 15369475;
						suffix = "(未开启)";
					} else if (stageStatus[chapterStageIds[selectedChapter][row]] == 1) {
						color = 512135;
						if (bossRowIndices[selectedChapter] == row) {
							color = 16711680;
							suffix = "(新！)";
						} else {
							suffix = "(新！)";
						}
					} else if (bossRowIndices[selectedChapter] == row) {
						color = 16711680;
						if (challengeRowIndices[selectedChapter] == row) {
							suffix = "(已通过)";
						}
					} else if (challengeRowIndices[selectedChapter] == row) {
						suffix = "(已通过)";
					}
					game.drawString(gateTitles[selectedChapter][row] + suffix, 220, rowHeight * row + 55, color, 0);
				}
				game.drawImageAt(hudImages[12], 190, game.font.getHeight() / 2 + 50 + cursorIndices[9] * rowHeight, 24, 0, 0);

				drawButtons2();
				if (stageTutorialShowing) {
					drawLayouts(dialogBoxFrames[game.storyScene.dialogFrame], 320, 180);
					if (game.storyScene.dialogFrame == dialogBoxFrames.length - 1) {
						game.drawTextLines(220, 290, game.dialogLinesPerPage, true, game.textParts);
					}
				}
				// A fee prompt or notice is drawn over the list, on top of any tutorial dialog.
				if (stageFeePrompt == 1) {
					drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
				} else if (stageFeePrompt == 2) {
					drawTextPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
				}

			break;
			}
			case 1008:
				drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, true, false);
				// The offer screen always shows weapon 6.
				game.drawImageAt(armsImages[6], 320, 133, 3, 0, 0);
				game.drawImageAt(armsNameImages[6], 320, 155, 3, 0, 0);
			break;
			case 1009:

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				drawYesNoPanel(hintTexts, 72, 100, lineHeight, 16768512, false, false);
			break;
			case 1012: {
				final int rowHeight = game.font.getHeight() + 5;
				game.graphics.setColor(16768512);
				drawLayouts(platformLayout, 320, 180);

				switch (dialogMode) {
					case 1:
						for (int row = 0; row < coinOptions.length; row++) {
							game.drawString(coinOptions[row], 250, rowHeight * row + 70, 16768512, 0);
						}
						// The coin cursor sits at fontHeight / 2 + 70 + coinOptionIndex *
						// rowHeight, level with its row.
						game.drawImageAt(hudImages[12], 258, game.font.getHeight() / 2 + 70 + coinOptionIndex * rowHeight, 24, 0, 0);
						// The wrapped description is drawn only for coin row 1. Row 0's text is
						// not drawn on this mode.
						if (coinOptionIndex != 0) {
							game.drawTextLines((640 - textWidth) / 2, 135, 100, false, game.textParts);
						}
						drawLayouts(chapterLayouts, 320, 180);
						// At the gold cap two fixed lines replace the choice, and handleInput 1012
						// then handles only back.
						if (game.mapBattle.actors[0].state[10] >= 999999) {
							game.drawString("金钱已达上限，", (640 - textWidth) / 2 + 10, 200, 16768512, 0);
							game.drawString("右软健返回！", (640 - textWidth) / 2 + 10, 230, 16768512, 0);
						}
						drawButtons2();
					break;
					case 2:
						if (animator.counter == 0 && (messageIndex == 9 || messageIndex == 10)) {
							if (keyBuffer[messageIndex - 9] == 0) {
								game.drawTextLines((640 - textWidth) / 2, 35, purchaseLinesPerPage, false, game.textParts);
								game.drawString(purchasePageNo + 1 + "/" + pageCount, 320, 320, 15369475, 0);
							} else if (keyBuffer[messageIndex - 9] == 1) {
								if (messageIndex == 9) {
									game.drawTextLines((640 - textWidth) / 2, 35, purchaseLinesPerPage, false, game.textParts);
									game.drawString(purchasePageNo + 1 + "/" + pageCount, 320, 320, 15369475, 0);
								} else {
									game.drawTextLines((640 - textWidth) / 2, 35, purchaseLinesPerPage, false, game.textParts);
									game.drawString(purchasePageNo + 1 + "/" + pageCount, 320, 320, 15369475, 0);
								}
							}
						} else {
							game.drawTextLines((640 - textWidth) / 2, 35, purchaseLinesPerPage, false, game.textParts);
							game.drawString(purchasePageNo + 1 + "/" + pageCount, 320, 320, 15369475, 0);
						}
						// The page mark is drawn only from the third page on, when purchasePageNo
						// is above 1.
						if (purchasePageNo > 1) {
							game.graphics.drawRegion(hudImages[62], 0, 0, hudImages[62].getWidth(), hudImages[62].getHeight(), game.transforms[0][1], 320 - hudImages[62].getWidth() - 3, 330, 0);
						}
						// Ids 3..8 show one prompt label, id 1 another, and every other id a
						// third.
						if (messageIndex > 2 && messageIndex < 9) {
							game.drawString("是否购买", 320, 320, 16768512, 33);
						} else if (messageIndex == 1) {
							game.drawString("是否领取", 320, 320, 16768512, 33);
						} else {
							game.drawString("是否发送", 320, 320, 16768512, 33);
						}
						drawLayouts(chapterLayouts, 320, 180);
						drawButtons2();
					break;
					case 3:
						game.drawString(sendingText, 320, 180, 16768512, 17);
					break;
					case 4:
						game.drawTextLines((640 - textWidth) / 2, 35, 100, false, game.textParts);
						drawLayouts(chapterLayouts, 320, 180);
						game.drawString("游戏已保存", 320, 330, 16768512, 33);
						drawButtons2();
					break;
					case 5:
						// Ids 0 and 9..12 show cancelText alone. Ids 1..8 show game.textParts,
						// which the handler filled with its own failure text.
						if (messageIndex == 0 || messageIndex > 8) {
							game.drawString(cancelText, 320, 180, 16768512, 17);
						} else {
							game.drawTextLines((640 - textWidth) / 2, 150, 100, false, game.textParts);
						}
						drawLayouts(chapterLayouts, 320, 180);
						drawButtons2();
					break;
					default:
					break;
				}
			break;
			}
			case 1013: {

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(hudImages[54], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[cursorIndices[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[cursorIndices[6]], 320, 122, 33, 0, 0);
				int level = game.mapBattle.weapons[cursorIndices[6]].values[3];
				// A level of 0 is shown as 1, and the soul cap and stats below use that shown
				// level.
				int shownLevel = level == 0 ? game.mapBattle.weapons[cursorIndices[6]].values[3] + 1 : level;
				game.drawString("等级:" + shownLevel, weaponStatsPos[0], weaponStatsPos[1] + 20, 16768512, 0);
				// The soul cap grows linearly with level. Level 3 with values[8] of 5 gives a cap
				// of 15.
				int soulCap = shownLevel * game.mapBattle.weapons[cursorIndices[6]].values[8];
				game.drawString("附魂:" + game.mapBattle.weapons[cursorIndices[6]].values[17] + "/" + soulCap, weaponStatsPos[0], weaponStatsPos[1] + 20 + lineHeight, 16768512, 0);
				// Attack is base + (level - 1) * (base * percent / 100). With base 180, percent 50
				// and level 3, that is 180 + 2 * 90 = 360. The step is divided before it is
				// multiplied by the level count.
				game.drawString("攻击:" + (game.mapBattle.weapons[cursorIndices[6]].values[4] + (shownLevel - 1) * (game.mapBattle.weapons[cursorIndices[6]].values[4] * game.mapBattle.weapons[cursorIndices[6]].values[5] / 100)), weaponStatsPos[0], weaponStatsPos[1] + 20 + (lineHeight << 1), 16768512, 0);
				game.drawString("魔攻:" + (game.mapBattle.weapons[cursorIndices[6]].values[6] + (shownLevel - 1) * (game.mapBattle.weapons[cursorIndices[6]].values[6] * game.mapBattle.weapons[cursorIndices[6]].values[7] / 100)), weaponStatsPos[0], weaponStatsPos[1] + 20 + lineHeight * 3, 16768512, 0);
				game.drawString("属性:" + elementNames[game.mapBattle.weapons[cursorIndices[6]].values[2]], weaponStatsPos[0], weaponStatsPos[1] + 20 + (lineHeight << 2), 16768512, 0);
				drawButtons2();
			break;
			}
			case 1014:

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(hudImages[55], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[cursorIndices[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[cursorIndices[6]], 320, 122, 33, 0, 0);
				// Each line shows a soul's level and the bonus it gives. Greed, gluttony, wrath,
				// sloth and envy read stored values, and pride and lust are worked out as
				// soulLevels * soulBonus.
				game.drawString("贪婪+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[1] + ":金钱获得量+" + game.mapBattle.weapons[cursorIndices[6]].values[11], weaponStatsPos[0], weaponStatsPos[1] + lineHeight, 15369475, 0);
				game.drawString("傲慢+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[4] + ":攻击力+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[4] * game.mapBattle.soulBonus[4] + "%", weaponStatsPos[0], weaponStatsPos[1] + (lineHeight << 1), 15369475, 0);
				game.drawString("色欲+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[5] + ":魔法攻击力+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[5] * game.mapBattle.soulBonus[5] + "%", weaponStatsPos[0], weaponStatsPos[1] + lineHeight * 3, 15369475, 0);
				game.drawString("贪食+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[0] + ":吸血值+" + game.mapBattle.weapons[cursorIndices[6]].values[10], weaponStatsPos[0], weaponStatsPos[1] + (lineHeight << 2), 15369475, 0);
				game.drawString("暴怒+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[2] + ":暴击率+" + game.mapBattle.weapons[cursorIndices[6]].values[13] + "%", weaponStatsPos[0], weaponStatsPos[1] + lineHeight * 5, 15369475, 0);
				game.drawString("懒惰+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[3] + ":生命上限+" + game.mapBattle.weapons[cursorIndices[6]].values[14] + "%", weaponStatsPos[0], weaponStatsPos[1] + lineHeight * 6, 15369475, 0);
				game.drawString("妒忌+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[6] + ":经验+" + game.mapBattle.weapons[cursorIndices[6]].values[12] + "%", weaponStatsPos[0], weaponStatsPos[1] + lineHeight * 7, 15369475, 0);
				drawButtons2();
			break;
			case 1015: {

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(hudImages[61], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[cursorIndices[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[cursorIndices[6]], 320, 122, 33, 0, 0);
				int level = game.mapBattle.weapons[cursorIndices[6]].values[3];
				int shownLevel = level == 0 ? game.mapBattle.weapons[cursorIndices[6]].values[3] + 1 : level;
				game.drawString("等级:" + shownLevel, weaponStatsPos[0], weaponStatsPos[1] + 15, 11696282, 0);
				int soulCap = shownLevel * game.mapBattle.weapons[cursorIndices[6]].values[8];
				game.drawString("附魂:" + game.mapBattle.weapons[cursorIndices[6]].values[17] + "/" + soulCap, weaponStatsPos[0], weaponStatsPos[1] + 20 + lineHeight, 11696282, 0);
				game.drawString("攻击:" + (game.mapBattle.weapons[cursorIndices[6]].values[4] + (shownLevel - 1) * (game.mapBattle.weapons[cursorIndices[6]].values[4] * game.mapBattle.weapons[cursorIndices[6]].values[5] / 100)), weaponStatsPos[0], weaponStatsPos[1] + 20 + (lineHeight << 1), 11696282, 0);
				game.drawString("魔攻:" + (game.mapBattle.weapons[cursorIndices[6]].values[6] + (shownLevel - 1) * (game.mapBattle.weapons[cursorIndices[6]].values[6] * game.mapBattle.weapons[cursorIndices[6]].values[7] / 100)), weaponStatsPos[0], weaponStatsPos[1] + 20 + lineHeight * 3, 11696282, 0);
				game.drawString("属性:" + elementNames[game.mapBattle.weapons[cursorIndices[6]].values[2]], weaponStatsPos[0], weaponStatsPos[1] + 20 + (lineHeight << 2), 11696282, 0);

				// Four marks at x 350 separate the current values from the previewed values.
				for (int row = 0; row < 4; row++) {
					game.drawImageAt(hudImages[62], 350, weaponStatsPos[1] + 20 + lineHeight * row, 0, 0, 0);
				}
				// Upgrading from one of the last two slots gives 9 levels instead of 1.
				int levelGain;
				if (cursorIndices[7] + (cursorIndices[8] << 1) >= cardTypes.length - 2) {
					levelGain = 9;
				} else {
					levelGain = 1;
				}
				game.drawString("" + (shownLevel + levelGain), hudImages[62].getWidth() + 350 + 5, weaponStatsPos[1] + 20, 12046488, 0);
				// The cap preview adds values[8] * levelGain to the current cap. For level 3 with
				// values[8] of 5 and a gain of 9, that is 15 + 45 = 60.
				game.drawString("附魂:" + game.mapBattle.weapons[cursorIndices[6]].values[17] + "/" + (game.mapBattle.weapons[cursorIndices[6]].values[8] * levelGain + soulCap), hudImages[62].getWidth() + 350 + 5, weaponStatsPos[1] + 15 + lineHeight, 12046488, 0);
				// The preview adds levelGain more steps of base * percent / 100. With base 180,
				// percent 50 and a gain of 1, attack at level 3 goes from 360 to 450.
				game.drawString("攻击:" + (game.mapBattle.weapons[cursorIndices[6]].values[4] + (shownLevel - 1) * (game.mapBattle.weapons[cursorIndices[6]].values[4] * game.mapBattle.weapons[cursorIndices[6]].values[5] / 100) + game.mapBattle.weapons[cursorIndices[6]].values[4] * game.mapBattle.weapons[cursorIndices[6]].values[5] / 100 * levelGain), hudImages[62].getWidth() + 350 + 5, weaponStatsPos[1] + 15 + (lineHeight << 1), 12046488, 0);
				game.drawString("魔攻:" + (game.mapBattle.weapons[cursorIndices[6]].values[6] + (shownLevel - 1) * (game.mapBattle.weapons[cursorIndices[6]].values[6] * game.mapBattle.weapons[cursorIndices[6]].values[7] / 100) + game.mapBattle.weapons[cursorIndices[6]].values[6] * game.mapBattle.weapons[cursorIndices[6]].values[7] / 100 * levelGain), hudImages[62].getWidth() + 350 + 5, weaponStatsPos[1] + 15 + lineHeight * 3, 12046488, 0);
				game.drawString("是否升级", 320, 280, 10272975, 17);
				drawButtons2();
				if ((upgradeState == 1) || (upgradeState == 2) || (upgradeState == 3)) {
					drawTextPanel(hintTexts, 360, 100, lineHeight, 16768512, false, false);
				}

			break;
			}
			case 1016: {

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				int slot = cursorIndices[7] + (cursorIndices[8] << 1);
				drawLayouts(framePanel, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(hudImages[61], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[cursorIndices[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[cursorIndices[6]], 320, 122, 33, 0, 0);

				String unit;
				int value;
				// Types 4 and 5 derive their bonus from tiles * soulBonus; the other types read a
				// stored stat. Any type outside 0..6 shows 0%.
				switch (cardTypes[slot]) {
					case 0:
						value = game.mapBattle.weapons[cursorIndices[6]].values[10];
						unit = "";
					break;
					case 1:
						value = game.mapBattle.weapons[cursorIndices[6]].values[11];
						unit = "";
					break;
					case 2:
						value = game.mapBattle.weapons[cursorIndices[6]].values[13];
						unit = "%";
					break;
					case 3:
						value = game.mapBattle.weapons[cursorIndices[6]].values[14];
						unit = "%";
					break;
					case 4:
						value = game.mapBattle.weapons[cursorIndices[6]].soulLevels[4] * game.mapBattle.soulBonus[4];
						unit = "%";
					break;
					case 5:
						value = game.mapBattle.weapons[cursorIndices[6]].soulLevels[5] * game.mapBattle.soulBonus[5];
						unit = "%";
					break;
					case 6:
						value = game.mapBattle.weapons[cursorIndices[6]].values[12];
						unit = "%";
					break;
					default:
						unit = "%";
						value = 0;
					break;
				}
				// statLabels has seven entries, so this line needs cardTypes[slot] in 0..6.
				game.drawString(cardNames[cardTypes[slot]] + "+" + game.mapBattle.weapons[cursorIndices[6]].soulLevels[cardTypes[slot]] + "：" + statLabels[cardTypes[slot]] + "+" + value + unit, weaponStatsPos[0], weaponStatsPos[1] + 20, 11696282, 0);

				game.drawImage(hudImages[62], 320, weaponStatsPos[1] + 25 + lineHeight, 0, 5, 0, 0);
				// The last two slots add 9 souls instead of 1.
				int soulGain;
				if (slot < cardTypes.length - 2) {
					soulGain = 1;
				} else {
					soulGain = 9;
				}
				// The preview adds soulGain * soulBonus to the current value. With a soulBonus of
				// 2 for a premium slot, the gain of 9 adds 18.
				game.drawString(cardNames[cardTypes[slot]] + "+" + (game.mapBattle.weapons[cursorIndices[6]].soulLevels[cardTypes[slot]] + soulGain) + "：" + statLabels[cardTypes[slot]] + "+" + (soulGain * game.mapBattle.soulBonus[cardTypes[slot]] + value) + unit, weaponStatsPos[0], weaponStatsPos[1] + 30 + hudImages[62].getWidth() + lineHeight, 12046488, 0);

				game.drawString("是否附魂", 320, 280, 10272975, 17);
				drawButtons2();
				// The limit message (state 2) is drawn from the wrapped textParts set when the
				// enchant was refused.
				if ((upgradeState == 1) || (upgradeState == 3)) {
					drawTextPanel(hintTexts, 352, 100, lineHeight, 16768512, false, false);
				} else if (upgradeState == 2) {
					drawTextPanel(hintTexts, 270, 100, lineHeight, 16768512, false, true);
				}
			break;
			}
			case 1017:
				animator.render(game.graphics);
			break;
			case 1115:
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				game.graphics.setColor(15369475);
				game.drawTextLines(50, 70, pageSize, false, game.textParts);
				game.drawString(pageNo + 1 + "/" + pageTotal, 320, 300, 15369475, 0);
				game.drawImageAt(hudImages[39], titlePos[0], titlePos[1], 3, 0, 0);
				drawButtons2();
				game.graphics.setColor(0xffffff);
				game.graphics.fillRect(640 - copyrightImage.getWidth() - 206, 360 - copyrightImage.getHeight() - 60, copyrightImage.getWidth(), copyrightImage.getHeight());
				game.drawImage(copyrightImage, 0, 0, 0, 0, 640 - copyrightImage.getWidth() - 206, 360 - copyrightImage.getHeight() - 60);

			break;
			case 1117: {

				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				drawLayouts(framePanel, 320, 180);
				game.graphics.setColor(15369475);
				int rowHeight = game.font.getHeight() + 3;
				// One aboutText line per row, rowHeight px apart from y 70.
				for (int row = 0; row < aboutText.length; row++) {
					game.drawString(aboutText[row], 220, rowHeight * row + 70, 15369475, 0);
				}
				game.drawString("1/1", 320, 320, 15369475, 0);
				game.drawImageAt(hudImages[40], titlePos[0], titlePos[1], 3, 0, 0);
				drawButtons2();
			break;
			}
			case 1124:
				drawLayouts(rightItems, 320, 180);
				drawSprite(rightMenuCursor, 320, menuSpacing * cursorIndices[3] + 180);
				drawSprite(rightMenuHighlight, 320, menuSpacing * cursorIndices[3] + 180);
				drawButtons();

				// Both panels can appear together when unlockedNoticeShown is 1 and lockedHintShown is set.
				if (unlockedNoticeShown == 1) drawTextPanel(hintTexts, 375, 100, lineHeight, 16768512, false, false);
				if (lockedHintShown) drawTextPanel(hintTexts, 390, 100, lineHeight, 16768512, false, false);
			break;
			case 2222: {
				game.drawImageAt(hudImages[65], 0, 0, 0, 0, 0);
				// Fill is volumeLevel * width * volumeSteps / 100. With volumeSteps at 10 and step 5, that is
				// 5 * 144 * 10 / 100 = 72 px, half the bar. Step 10 fills it.
				int fillWidth = volumeLevel * volumeBarPos[4] * volumeSteps / 100;
				fillWidth = fillWidth > volumeBarPos[4] ? volumeBarPos[4] : fillWidth;
				drawLayouts(framePanel, 320, 180);
				drawLayouts(volumePanel, 320, 180);
				game.setClip(volumeBarPos[1] + 320, volumeBarPos[2] + 180, fillWidth, volumeBarPos[5]);
				drawSprite(volumeBarPos, 320, 180);
				game.setClip(0, 0, 640, 360);
				game.drawImageAt(hudImages[38], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawString("向左拖拽减小音量", 320, 200, 15369475, 17);
				game.drawString("向右拖拽增大音量", 320, lineHeight + 200, 15369475, 17);
				drawButtons2();
			break;
			}
			default:
			break;
		}
	}

   // Key handling for the current screen state.
   public final void handleInput(int screen) throws IOException {
      // The purchase id confirmed from coin row 1, which is the bonus claim page.
      int paidItemId = 1;
      switch (screen) {
         case 555:
            // The 65536 mask opens the pause list (666) with its cursor at the top, and the 131072
            // mask opens the right menu (1124).
            if (InputState.wasPressed(65536)) {
               this.game.state = 666;
               this.cursorIndices[2] = 0;
               break;
            }
            if (InputState.wasPressed(131072)) {
               this.game.state = 1124;
               break;
            }
            // The skill toggle is ignored while actors[0].state[12] is 8 or in 20..30. Pressing it
            // while the skill is active cancels it; starting it needs at least 30 in state[65].
            if (InputState.wasPressed(128) && (this.game.mapBattle.actors[0].state[12] < 20 || this.game.mapBattle.actors[0].state[12] > 30) && this.game.mapBattle.actors[0].state[12] != 8) {
               if (this.game.mapBattle.skillActive) {
                  // Cancelling the skill clears both times, so the next start records a new
                  // rageDrainTime.
                  this.rageDrainTime = 0L;
                  this.currentMillis = 0L;
                  this.game.mapBattle.skillActive = false;
                  this.game.mapBattle.skillCasting = false;
                  break;
               }
               if (this.game.mapBattle.actors[0].state[65] >= 30) {
                  this.game.mapBattle.skillActive = true;
                  // The effect is placed at state[0] plus half of state[2]; for example, 100 and
                  // 40 give 120.
                  this.game.mapBattle.spawnEffect(0, 1, 1, this.game.mapBattle.actors[0].state[2] / 2 + this.game.mapBattle.actors[0].state[0], this.game.mapBattle.actors[0].state[1], this.game.mapBattle.actors[0].state[11], 0, 0);
                  // Starting the skill also puts the player in action 39 and sets skillPhase to 1.
                  // rageDrainTime starts the one-second drain clock.
                  this.game.mapBattle.effectMode = 1;
                  this.game.mapBattle.setAction(this.game.mapBattle.actors[0], 39, 0, 0, 0, 0, -1);
                  this.game.mapBattle.skillPhase = 1;
                  this.rageDrainTime = System.currentTimeMillis();
               }
            }
            break;
         case 666:
            if (this.pauseExitPrompt == 0) {
               if (InputState.wasPressed(131072)) {
                  this.game.state = 555;
                  this.cursorIndices[2] = 0;
                  break;
               }
               // Up and down wrap around the pause list 0..maxMenuIndex, which is five entries
               // with the default of 4.
               if (InputState.wasPressed(4100)) {
                  --this.cursorIndices[2];
                  if (this.cursorIndices[2] < 0) {
                     this.cursorIndices[2] = this.maxMenuIndex;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.cursorIndices[2];
                  if (this.cursorIndices[2] > this.maxMenuIndex) {
                     this.cursorIndices[2] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  // Entry 0 resumes, 1 goes through state 999 to stage 0 (where loadResources
                  // loads the gate map), 2 opens the volume screen, 3 opens help, and 4 asks
                  // whether to exit.
                  switch (this.cursorIndices[2]) {
                     case 0:
                        this.game.state = 555;
                        this.cursorIndices[2] = 0;
                        break;
                     case 1:
                        this.game.nextState = 0;
                        this.game.state = 999;
                        this.game.nextStageId = 0;
                        break;
                     case 2:
                        this.game.pushState(2222, false);
                        break;
                     case 3:
                        this.game.pushState(1115, false);
                        this.game.textParts = this.game.parseText(this.helpText, 560);
                        break;
                     case 4:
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
               // Confirm leaves through state 999 with nextState 1123 and closes the prompt, so
               // the pause list is clean on the next visit.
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
            if (!this.stageTutorialShowing && !this.gateNoticePending) {
               if (this.chapterExitPrompt == 0) {
                  if (this.chapterLockedHint == 0) {
                     if (InputState.wasPressed(16400)) {
                        // The chapter index stops at 0 and 4 instead of wrapping, which keeps it
                        // inside gateNoticeShown (five entries).
                        --this.selectedChapter;
                        if (this.selectedChapter < 0) {
                           this.selectedChapter = 0;
                        }
                        break;
                     }
                     if (InputState.wasPressed(32832)) {
                        ++this.selectedChapter;
                        if (this.selectedChapter > 4) {
                           this.selectedChapter = 4;
                        }
                        break;
                     }
                     if (InputState.wasPressed(327680)) {
                        // Only chapters up to lastOpenChapter can be entered. A higher one shows
                        // the locked hint, which closes on confirm.
                        if (this.selectedChapter <= this.lastOpenChapter) {
                           this.game.state = 1007;
                           this.chapterLockedHint = 0;
                           // The intro text plays only once, because stageTutorialSeen stays 1
                           // after the first entry.
                           if (this.stageTutorialSeen == 0 && !this.stageTutorialShowing) {
                              this.stageTutorialShowing = true;
                              this.battleSubState = 0;
                              this.stageTutorialSeen = 1;
                              this.game.textParts = this.game.parseText(this.tutorialText[0], this.game.storyScene.textWidth);
                           }
                           break;
                        }
                        this.chapterLockedHint = 1;
                        this.setHintTexts(new String[]{"\u5c1a\u672a\u5f00\u542f"});
                        break;
                     }
                     if (InputState.wasPressed(131072)) {
                        this.chapterExitPrompt = 1;
                        this.setHintTexts(new String[]{"\u662f\u5426\u9000\u51fa"});
                     }
                     break;
                  }
                  if (this.chapterLockedHint == 1 && InputState.wasPressed(327712)) {
                     this.chapterLockedHint = 0;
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
            // moves lineIndex by dialogLinesPerPage, and going past the last segment ends the
            // dialog.
            if (this.game.storyScene.dialogFrame == this.dialogBoxFrames.length - 1 && InputState.wasPressed(327712)) {
               this.game.lineIndex += this.game.dialogLinesPerPage;
               if (this.game.lineIndex > this.game.textLines.length - 1) {
                  if (this.gateNoticePending) {
                     // The notice is marked for the chapter and saved, so showGateOpenedMessage
                     // does not show it again.
                     this.gateNoticeShown[this.selectedChapter] = 1;
                     this.game.saveGateNotices();
                  }
                  this.game.lineIndex = 0;
                  this.stageTutorialShowing = false;
                  this.gateNoticePending = false;
                  this.game.storyScene.dialogFrame = 0;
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
               // The grid behaves by the bottom entry of game.stateStack. Opened from 1124 or 1008
               // it is the plain weapon list. Opened from the shop (1005) it routes confirm to
               // enchanting or upgrading. From any other state it handles no keys.
               if (this.game.stateStack[0] != 1124 && this.game.stateStack[0] != 1008) {
                  if (this.game.stateStack[0] == 1005) {
                     if (InputState.wasPressed(131072)) {
                        this.game.popState();
                        // Leaving clears the grid cursors and dialogMode, so the next visit starts
                        // at weapon 0.
                        this.cursorIndices[4] = 0;
                        this.cursorIndices[5] = 0;
                        this.cursorIndices[6] = 0;
                        this.dialogMode = 0;
                        this.equipAfterGrant = 0;
                        this.updateCardHint();
                        break;
                     }
                     if (InputState.wasPressed(327712)) {
                        // The weapon index is column + 2 * row, so column 1 of row 3 is weapon 7.
                        this.cursorIndices[6] = this.cursorIndices[4] + (this.cursorIndices[5] << 1);
                        this.weaponListMode = 0;
                        if (this.equipAfterGrant == 0) {
                           // A weapon counts as usable only when values[3] is above 0. At 0 or
                           // below, only its description is shown.
                           if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] <= 0) {
                              this.weaponMenuState = 1;
                              this.game.textParts = this.game.parseText(this.weaponUnlockTexts[this.cursorIndices[6]], 120);
                              break;
                           }
                           // upgradeMode was set by the shop: 0 opens 1016, which adds to
                           // tiles, and 1 opens 1015, which raises values[3].
                           if (this.upgradeMode == 0) {
                              this.game.pushState(1016, false);
                              break;
                           }
                           if (this.upgradeMode == 1) {
                              this.game.pushState(1015, false);
                           }
                           break;
                        }
                        if (this.equipAfterGrant == 1) {
                           if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] > 0) {
                              this.weaponMenuState = 2;
                              break;
                           }
                           this.weaponMenuState = 1;
                           this.game.textParts = this.game.parseText(this.weaponUnlockTexts[this.cursorIndices[6]], 120);
                        }
                        break;
                     }
                     // The column wraps within 0..1 and the row within 0..3, covering the eight
                     // cells of the grid.
                     if (InputState.wasPressed(16400)) {
                        --this.cursorIndices[4];
                        if (this.cursorIndices[4] < 0) {
                           this.cursorIndices[4] = 1;
                        }
                        break;
                     }
                     if (InputState.wasPressed(32832)) {
                        ++this.cursorIndices[4];
                        if (this.cursorIndices[4] > 1) {
                           this.cursorIndices[4] = 0;
                        }
                        break;
                     }
                     if (InputState.wasPressed(4100)) {
                        --this.cursorIndices[5];
                        if (this.cursorIndices[5] < 0) {
                           this.cursorIndices[5] = 3;
                        }
                        break;
                     }
                     if (InputState.wasPressed(8448)) {
                        ++this.cursorIndices[5];
                        if (this.cursorIndices[5] > 3) {
                           this.cursorIndices[5] = 0;
                        }
                     }
                  }
                  break;
               }
               // Back returns by popState when the grid came from the right menu. Otherwise it
               // calls pushState(555, true).
               if (InputState.wasPressed(131072)) {
                  if (this.game.stateStack[0] == 1124) {
                     this.game.popState();
                  } else {
                     this.game.pushState(555, true);
                  }
                  this.cursorIndices[4] = 0;
                  this.cursorIndices[5] = 0;
                  this.cursorIndices[6] = 0;
                  this.dialogMode = 0;
                  break;
               }
               if (InputState.wasPressed(16400)) {
                  --this.cursorIndices[4];
                  if (this.cursorIndices[4] < 0) {
                     this.cursorIndices[4] = 1;
                  }
                  break;
               }
               if (InputState.wasPressed(32832)) {
                  ++this.cursorIndices[4];
                  if (this.cursorIndices[4] > 1) {
                     this.cursorIndices[4] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(4100)) {
                  --this.cursorIndices[5];
                  if (this.cursorIndices[5] < 0) {
                     this.cursorIndices[5] = 3;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.cursorIndices[5];
                  if (this.cursorIndices[5] > 3) {
                     this.cursorIndices[5] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  this.cursorIndices[6] = this.cursorIndices[4] + (this.cursorIndices[5] << 1);
                  // Mode 0 lists owned weapons, and one with values[3] above 0 opens the options.
                  // Mode 1 is the buy list: an unowned weapon opens the options and an owned one
                  // shows a notice.
                  if (this.weaponListMode == 0) {
                     if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] > 0) {
                        this.weaponMenuState = 2;
                        break;
                     }
                     this.weaponMenuState = 1;
                     this.game.textParts = this.game.parseText(this.weaponUnlockTexts[this.cursorIndices[6]], 120);
                     break;
                  }
                  if (this.weaponListMode == 1) {
                     if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] <= 0) {
                        this.weaponMenuState = 2;
                        break;
                     }
                     this.weaponMenuState = 1;
                     this.game.textParts = this.game.parseText("\u8be5\u6b66\u5668\u5df2\u83b7\u5f97", 120);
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
                  // Option 0 buys in the buy list and equips in the owned list. Option 1 opens the
                  // details (1013), and option 2 opens the soul list (1014).
                  switch (this.weaponOptionIndex) {
                     case 0:
                        if (this.weaponListMode == 1) {
                           this.game.pushState(1012, false);
                           this.dialogMode = 2;
                           // Purchase page ids from 3 upward stand for weapons, with id = weapon
                           // index + 3; weapon 2 is id 5. Purchase level 2 reverses this with
                           // messageIndex - 3.
                           this.messageIndex = this.cursorIndices[6] + 3;
                           this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                           break;
                        }
                        if (this.weaponListMode == 0) {
                           // The weapon grid is replaced by a new 15 by 10 int array, zero-filled
                           // by Array.newInstance, before resetWeapons and refreshWeapon run for
                           // the new index.
                           this.game.mapBattle.weaponGrid = (int[][]) Array.newInstance(int.class, new int[]{15, 10});
                           this.game.mapBattle.weaponIndex = this.cursorIndices[6];
                           this.game.mapBattle.resetWeapons();
                           this.game.mapBattle.refreshWeapon(this.game.mapBattle.weaponIndex);
                           this.weaponMenuState = 0;
                        }
                        break;
                     case 1:
                        this.game.state = 1013;
                        this.game.mapBattle.refreshWeapon(this.cursorIndices[6]);
                        break;
                     case 2:
                        this.game.state = 1014;
                        this.game.mapBattle.refreshWeapon(this.cursorIndices[6]);
                        break;
                     default:
                        break;
                  }
                  // The option row returns to 0 after any choice, so the list opens on its first
                  // entry next time.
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
            if (!this.shopDialogShowing) {
               if (this.shopExitPrompt == 0) {
                  if (this.shopNoticeState == 0 && this.shopPendingAction == 0) {
                     // Keys are ignored during the deal and shuffle, phases 0 to 3.
                     if (this.shopPhase != 4 && this.shopPhase != 5) {
                        break;
                     }
                     // Back opens the exit confirmation. When a bought card is still unapplied,
                     // the text gains two warning lines in front of the question.
                     if (InputState.wasPressed(131072)) {
                        this.shopExitPrompt = 1;
                        if (this.hasUnusedCard()) {
                           this.setHintTexts(new String[]{"\u5c06\u5931\u53bb", "\u83b7\u5f97\u7684\u5361\u7247",
                                 "\u662f\u5426\u9000\u51fa"});
                           break;
                        }
                        this.setHintTexts(new String[]{"\u662f\u5426\u9000\u51fa"});
                        break;
                     }
                     if (InputState.wasPressed(16400)) {
                        --this.cursorIndices[7];
                        if (this.cursorIndices[7] < 0) {
                           this.cursorIndices[7] = 1;
                        }
                        this.updateCardHint();
                        break;
                     }
                     if (InputState.wasPressed(32832)) {
                        ++this.cursorIndices[7];
                        if (this.cursorIndices[7] > 1) {
                           this.cursorIndices[7] = 0;
                        }
                        this.updateCardHint();
                        break;
                     }
                     // Rows wrap within 0..1 during the free pick and within 0..2 in phase 5,
                     // where the third row holds slots 4 and 5.
                     if (InputState.wasPressed(4100)) {
                        --this.cursorIndices[8];
                        if (this.shopPhase == 5) {
                           if (this.cursorIndices[8] < 0) {
                              this.cursorIndices[8] = 2;
                           }
                        } else if (this.cursorIndices[8] < 0) {
                           this.cursorIndices[8] = 1;
                        }
                        this.updateCardHint();
                        break;
                     }
                     if (InputState.wasPressed(8448)) {
                        ++this.cursorIndices[8];
                        if (this.shopPhase == 5) {
                           if (this.cursorIndices[8] > 2) {
                              this.cursorIndices[8] = 0;
                           }
                        } else if (this.cursorIndices[8] > 1) {
                           this.cursorIndices[8] = 0;
                        }
                        this.updateCardHint();
                        break;
                     }
                     if (InputState.wasPressed(327712)) {
                        int slot = this.cursorIndices[7] + (this.cursorIndices[8] << 1);
                        // Mode 4 is the free pick: the chosen reward is granted without a charge
                        // and the shop moves to mode 5. In mode 5 every pick is paid for from
                        // actors[0].state[10].
                        if (this.shopPhase == 4) {
                           // The last two entries of cardTypes are never granted free in mode 4.
                           // They go through the cardFlags checks instead.
                           if (slot < this.cardTypes.length - 2) {
                              // The free card is decided here by weighted chance, and the phase
                              // moves to paid buying at once.
                              this.swapInWeightedCard(slot);
                              this.shopPhase = 5;
                              // Type 7 raises the prepared weapon by one level at once and sets
                              // shopPendingAction 2. The next confirm then opens the weapon menu
                              // with equipAfterGrant 1.
                              if (this.cardTypes[slot] == 7) {
                                 this.shopNoticeState = 3;
                                 this.setHintTexts(new String[]{"\u83b7\u5f97\u6b66\u5668",
                                       "" + this.weaponDisplayNames[this.rewardWeaponIndex],
                                       "\u662f\u5426\u88c5\u5907"});
                                 ++this.game.mapBattle.weapons[this.rewardWeaponIndex].values[3];
                                 this.game.mapBattle.refreshWeapon(this.rewardWeaponIndex);
                                 this.rewardFlashPlaying = true;
                                 this.cardFlags[slot] = -1;
                                 this.shopPendingAction = 2;
                                 this.shopNoticeState = 0;
                                 this.equipAfterGrant = 1;
                              } else if (this.cardTypes[slot] == 9) {
                                 this.shopNoticeState = 3;
                                 this.cardFlags[slot] = -1;
                                 this.priceDivisor = 2;
                                 this.setHintTexts(new String[]{"\u6548\u679c\uff1a", this.cardEffects[this.cardTypes[slot]]});
                                 this.rewardFlashPlaying = true;
                              } else if (this.cardTypes[slot] == 8) {
                                 // Type 8 is refused while noWeaponUpgradable() is true, and the
                                 // wrapped limit text is shown with shopNoticeState 5.
                                 if (this.noWeaponUpgradable()) {
                                    this.infoLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                    this.infoLines = this.game.wrapText(this.infoLines, 120);
                                    this.shopNoticeState = 5;
                                    this.shopPendingAction = 0;
                                 } else {
                                    this.shopNoticeState = 4;
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+3", this.cardEffects[this.cardTypes[slot]]});
                                    this.rewardFlashPlaying = true;
                                    // A free soul or level card is recorded and then opens the
                                    // weapon menu when the notice closes. No coins are charged on
                                    // this path.
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.cardTypes[slot];
                                 }
                              } else {
                                 this.shopNoticeState = 4;
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.cardEffects[this.cardTypes[slot]]});
                                 this.rewardFlashPlaying = true;
                                 this.pendingPurchase[0] = 0;
                                 this.pendingPurchase[1] = this.cardTypes[slot];
                              }
                           } else if (this.cardFlags[slot] >= 0) {
                              if (this.cardFlags[slot] == 1) {
                                 if (this.cardTypes[slot] == 7) {
                                    this.game.pushState(1003, false);
                                    this.upgradeMode = 1;
                                    this.weaponListMode = 0;
                                 } else {
                                    this.game.pushState(1003, false);
                                    this.upgradeMode = 0;
                                    this.weaponListMode = 0;
                                 }
                                 this.shopNoticeState = 0;
                                 this.shopPendingAction = 0;
                              } else {
                                 this.shopPendingAction = 1;
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.premiumCardEffects[this.cardTypes[slot]],
                                       "\u91d1\u5e01\uff1a" + this.premiumCardPrices[this.cardTypes[slot]] / this.priceDivisor});
                                 this.pendingPurchase[0] = 1;
                                 this.pendingPurchase[1] = this.cardTypes[slot];
                                 this.shopNoticeState = 0;
                              }
                           } else {
                              this.shopNoticeState = 2;
                              this.setHintTexts(new String[]{"\u8be5\u5956\u52b1\u5df2\u83b7\u5f97"});
                           }
                           // The shop tutorial dialog starts only on the first free pick while
                           // shopTutorialSeen is 0. Leaving the shop sets it to 1.
                           if (slot < this.cardTypes.length - 2 && this.shopTutorialSeen == 0 && !this.shopDialogShowing) {
                              this.shopDialogShowing = true;
                              this.shopPromptIndex = 2;
                              this.game.textParts = this.game.parseText(this.promptTexts[this.shopPromptIndex], this.game.storyScene.textWidth);
                              break;
                           }
                           this.updateCardHint();
                           break;
                        }
                        if (this.shopPhase == 5) {
                           if (this.cardFlags[slot] >= 0) {
                              this.shopPendingAction = 1;
                              // This is the same test as slot < cardTypes.length - 2. The
                              // earlier entries are priced from cardPrices and the last two from
                              // premiumCardPrices.
                              if (this.cursorIndices[7] + (this.cursorIndices[8] << 1) < this.cardTypes.length - 2) {
                                 if (this.cardTypes[slot] == 8) {
                                    if (this.noWeaponUpgradable()) {
                                       this.infoLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                       this.shopNoticeState = 5;
                                       this.shopPendingAction = 0;
                                       this.infoLines = this.game.wrapText(this.infoLines, 120);
                                       break;
                                    }
                                    if (this.cardFlags[slot] == 1) {
                                       this.game.pushState(1003, false);
                                       this.upgradeMode = 1;
                                       this.shopNoticeState = 0;
                                       this.shopPendingAction = 0;
                                       this.weaponListMode = 0;
                                       break;
                                    }
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+3", this.cardEffects[this.cardTypes[slot]],
                                          "\u91d1\u5e01\uff1a" + this.cardPrices[this.cardTypes[slot]] / this.priceDivisor});
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.cardTypes[slot];
                                    break;
                                 }
                                 // In the grid, a weapon card is priced by the prepared weapon's
                                 // values[9], divided by priceDivisor.
                                 if (this.cardTypes[slot] == 7) {
                                    this.setHintTexts(new String[]{"\u8d2d\u4e70",
                                          "\u91d1\u5e01\uff1a" + this.game.mapBattle.weapons[this.rewardWeaponIndex].values[9] / this.priceDivisor});
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.cardTypes[slot];
                                    break;
                                 }
                                 if (this.cardFlags[slot] == 1) {
                                    this.game.pushState(1003, false);
                                    this.upgradeMode = 0;
                                    this.shopNoticeState = 0;
                                    this.shopPendingAction = 0;
                                    this.weaponListMode = 0;
                                    break;
                                 }
                                 if (this.allEnchantsFull() && this.cardTypes[slot] <= 6) {
                                    this.infoLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                    this.shopNoticeState = 5;
                                    this.shopPendingAction = 0;
                                    this.infoLines = this.game.wrapText(this.infoLines, 120);
                                    break;
                                 }
                                 if (this.cardTypes[slot] == 9) {
                                    this.setHintTexts(new String[]{"\u6548\u679c\uff1a", this.cardEffects[this.cardTypes[slot]],
                                          "\u91d1\u5e01\uff1a" + this.cardPrices[this.cardTypes[slot]] / this.priceDivisor});
                                    this.pendingPurchase[0] = 0;
                                    this.pendingPurchase[1] = this.cardTypes[slot];
                                    break;
                                 }
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.cardEffects[this.cardTypes[slot]],
                                       "\u91d1\u5e01\uff1a" + this.cardPrices[this.cardTypes[slot]] / this.priceDivisor});
                                 this.pendingPurchase[0] = 0;
                                 this.pendingPurchase[1] = this.cardTypes[slot];
                                 break;
                              }
                              // Slot 4's premium type 7 adds levels, so it is refused while
                              // noWeaponUpgradable holds.
                              if (this.cardTypes[slot] == 7) {
                                 if (this.noWeaponUpgradable()) {
                                    this.infoLines = new String[]{"\u6240\u6709\u6b66\u5668\u7b49\u7ea7\u5230\u4e0a\u9650"};
                                    this.shopNoticeState = 5;
                                    this.shopPendingAction = 0;
                                    this.infoLines = this.game.wrapText(this.infoLines, 120);
                                    break;
                                 }
                                 if (this.cardFlags[slot] == 1) {
                                    this.game.pushState(1003, false);
                                    this.upgradeMode = 1;
                                    this.shopNoticeState = 0;
                                    this.shopPendingAction = 0;
                                    this.weaponListMode = 0;
                                    break;
                                 }
                                 // Its price is 45000 / priceDivisor, so 22500 after a half-price
                                 // card.
                                 this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+27", this.premiumCardEffects[this.cardTypes[slot]],
                                       "\u91d1\u5e01\uff1a" + this.premiumCardPrices[this.cardTypes[slot]] / this.priceDivisor});
                                 this.pendingPurchase[0] = 1;
                                 this.pendingPurchase[1] = this.cardTypes[slot];
                                 break;
                              }
                              if (this.cardFlags[slot] == 1) {
                                 this.game.pushState(1003, false);
                                 this.upgradeMode = 0;
                                 this.shopNoticeState = 0;
                                 this.shopPendingAction = 0;
                                 this.weaponListMode = 0;
                                 break;
                              }
                              if (this.allEnchantsFull() && this.cardTypes[slot] <= 6) {
                                 this.infoLines = new String[]{"\u6240\u6709\u6b66\u5668\u9644\u9b42\u5230\u4e0a\u9650\uff0c\u8bf7\u5347\u7ea7\u6b66\u5668\u589e\u52a0\u9644\u9b42\u6b21\u6570"};
                                 this.shopNoticeState = 5;
                                 this.shopPendingAction = 0;
                                 this.infoLines = this.game.wrapText(this.infoLines, 120);
                                 break;
                              }
                              this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.premiumCardEffects[this.cardTypes[slot]],
                                    "\u91d1\u5e01\uff1a" + this.premiumCardPrices[this.cardTypes[slot]] / this.priceDivisor});
                              this.pendingPurchase[0] = 1;
                              this.pendingPurchase[1] = this.cardTypes[slot];
                              break;
                           }
                           // A used or hidden slot gives only the 'already taken' notice.
                           this.shopNoticeState = 2;
                           this.setHintTexts(new String[]{"\u8be5\u5956\u52b1\u5df2\u83b7\u5f97"});
                        }
                     }
                     break;
                  }
                  // shopPendingAction 1 charges the pending purchase, and 2 opens the weapon menu
                  // after a weapon has been granted. Back cancels either one.
                  if (this.shopPendingAction != 0) {
                     if (InputState.wasPressed(327712)) {
                        switch (this.shopPendingAction) {
                           case 1:
                              this.shopPendingAction = 0;
                              if (this.pendingPurchase[0] == 0) {
                                 // Funds are checked before anything is deducted. If they are
                                 // short, the purchase page (1012) opens at level 1,
                                 // shopPendingAction is already 0 and the slot stays open.
                                 if (this.pendingPurchase[1] != 7 && this.game.mapBattle.actors[0].state[10] < this.cardPrices[this.pendingPurchase[1]] / this.priceDivisor
                                       || this.pendingPurchase[1] == 7 && this.game.mapBattle.actors[0].state[10] < this.game.mapBattle.weapons[this.rewardWeaponIndex].values[9] / this.priceDivisor) {
                                    this.game.pushState(1012, false);
                                    this.dialogMode = 1;
                                    this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                                    break;
                                 }
                                 int slot = this.cursorIndices[7] + (this.cursorIndices[8] << 1);
                                 if (this.pendingPurchase[1] == 7) {
                                    // The deduction uses the same price expression that was just
                                    // checked, so it never takes state[10] below zero as long as
                                    // prices are not negative.
                                    this.game.mapBattle.actors[0].state[10] -= this.game.mapBattle.weapons[this.rewardWeaponIndex].values[9] / this.priceDivisor;
                                    this.shopNoticeState = 3;
                                    this.setHintTexts(new String[]{"\u83b7\u5f97",
                                          "" + this.weaponDisplayNames[this.rewardWeaponIndex],
                                          "\u662f\u5426\u88c5\u5907"});
                                    ++this.game.mapBattle.weapons[this.rewardWeaponIndex].values[3];
                                    this.game.mapBattle.refreshWeapon(this.rewardWeaponIndex);
                                    this.shopPendingAction = 2;
                                    this.shopNoticeState = 0;
                                    this.cardFlags[slot] = -1;
                                    this.rewardFlashPlaying = true;
                                    this.equipAfterGrant = 1;
                                    break;
                                 }
                                 // The half-price card is paid at the current divisor before
                                 // priceDivisor becomes 2, so with a divisor of 1 it costs 5000 in
                                 // full.
                                 if (this.pendingPurchase[1] == 9) {
                                    this.game.mapBattle.actors[0].state[10] -= this.cardPrices[this.pendingPurchase[1]] / this.priceDivisor;
                                    this.shopNoticeState = 3;
                                    this.priceDivisor = 2;
                                    this.setHintTexts(new String[]{"\u83b7\u5f97\u534a\u4ef7\u5361"});
                                 } else {
                                    // Other grid cards are charged and then lead into the weapon
                                    // menu through notice 4, where the slot becomes 1 until the
                                    // card is applied.
                                    this.game.mapBattle.actors[0].state[10] -= this.cardPrices[this.pendingPurchase[1]] / this.priceDivisor;
                                    this.shopNoticeState = 4;
                                    if (this.pendingPurchase[1] == 8) {
                                       this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+3", this.cardEffects[this.pendingPurchase[1]]});
                                    } else {
                                       this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.cardEffects[this.pendingPurchase[1]]});
                                    }
                                 }
                                 this.rewardFlashPlaying = true;
                                 break;
                              }
                              // Premium purchases check funds against premiumCardPrices /
                              // priceDivisor and charge the same amount after the check.
                              if (this.pendingPurchase[0] == 1) {
                                 int slot = this.cursorIndices[7] + (this.cursorIndices[8] << 1);
                                 if (this.game.mapBattle.actors[0].state[10] < this.premiumCardPrices[this.pendingPurchase[1]] / this.priceDivisor) {
                                    this.game.pushState(1012, false);
                                    this.dialogMode = 1;
                                    this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                                    break;
                                 }
                                 this.game.mapBattle.actors[0].state[10] -= this.premiumCardPrices[this.pendingPurchase[1]] / this.priceDivisor;
                                 this.shopNoticeState = 4;
                                 if (this.cardTypes[slot] == 7) {
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6700\u5927\u6570+27", this.premiumCardEffects[this.cardTypes[slot]]});
                                 } else {
                                    this.setHintTexts(new String[]{"\u9644\u9b42\u6570+1", this.premiumCardEffects[this.cardTypes[slot]]});
                                 }
                                 this.rewardFlashPlaying = true;
                              }
                              break;
                           case 2:
                              // Opens the owned weapon list right after a weapon grant.
                              // equipAfterGrant 1 makes the grid offer the option list.
                              this.game.pushState(1003, false);
                              this.shopPendingAction = 0;
                              this.weaponListMode = 0;
                              break;
                           default:
                              break;
                        }
                     }
                     // Back clears the pending action without charging. pendingPurchase keeps its
                     // values until the next prompt overwrites them.
                     if (InputState.wasPressed(131072)) {
                        this.shopPendingAction = 0;
                     }
                     break;
                  }
                  if (this.shopNoticeState != 0) {
                     // On confirm, message 3 marks the slot as taken. Message 4 marks it as paid
                     // (1) and opens the weapon menu, with upgradeMode 0 for types 0..6 and 1
                     // for the others.
                     int slot = this.cursorIndices[7] + (this.cursorIndices[8] << 1);
                     if (InputState.wasPressed(327712)) {
                        switch (this.shopNoticeState) {
                           case 1:
                           case 2:
                           case 3:
                           case 5:
                              if (this.shopNoticeState == 3) {
                                 this.cardFlags[slot] = -1;
                              }
                              this.shopNoticeState = 0;
                              break;
                           case 4:
                              this.shopNoticeState = 0;
                              if (this.cardTypes[slot] <= 6) {
                                 this.game.pushState(1003, false);
                                 this.upgradeMode = 0;
                                 this.weaponListMode = 0;
                              } else {
                                 this.game.pushState(1003, false);
                                 this.upgradeMode = 1;
                                 this.weaponListMode = 0;
                              }
                              this.cardFlags[slot] = 1;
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
                     // pendingPurchase array, so the next visit starts at mode 0.
                     this.game.state = 999;
                     this.game.nextState = 0;
                     this.shuffleSwapCount = 0;
                     this.shuffleWaitTicks = 0;
                     this.dealtCardCount = 0;
                     this.shuffleFrame = 0;
                     this.shopPhase = 0;
                     this.rewardWeaponIndex = 0;
                     this.shopNoticeState = 0;
                     this.shopPendingAction = 0;
                     this.cursorIndices[7] = 0;
                     this.cursorIndices[8] = 0;
                     this.priceDivisor = 1;
                     this.shopTutorialSeen = 1;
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
            // The dialog is paged by dialogLinesPerPage. When the lines run out, the dialog closes
            // and the shop keys work again.
            if (this.game.storyScene.dialogFrame == this.dialogBoxFrames.length - 1 && InputState.wasPressed(327712)) {
               this.game.lineIndex += this.game.dialogLinesPerPage;
               if (this.game.lineIndex > this.game.textLines.length - 1) {
                  this.game.lineIndex = 0;
                  this.shopDialogShowing = false;
                  this.game.storyScene.dialogFrame = 0;
               }
            }
            break;
         case 1006:
            switch (this.reviveState) {
               case 0:
                  if (InputState.wasPressed(131072)) {
                     this.game.state = 999;
                     this.game.nextState = 1123;
                     this.reviveState = 0;
                     // Declining when the fallen actor's state[50] is 0 refills the player's
                     // state[8] from state[7] before leaving. A state[50] of 26 goes back to play
                     // (555) instead and sets state[22].
                     if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == 0) {
                        this.game.mapBattle.actors[0].state[8] = this.game.mapBattle.actors[0].state[7];
                     }
                     if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == 26) {
                        this.game.state = 555;
                        this.game.mapBattle.actors[this.fallenActorIndex].state[22] = 1;
                        this.mode = 0;
                     }
                     break;
                  }
                  if (InputState.wasPressed(65536)) {
                     // The cost is the reviveCosts entry whose reviveTypes value matches
                     // state[50]. If nothing matches, the key does nothing. The inner breaks only
                     // end this loop.
                     for (int i = 0; i < this.reviveTypes.length; ++i) {
                        // Only the reviveTypes entry that matches state[50] applies, and its
                        // reviveCosts entry is checked and charged. Short funds open the coin page
                        // in mode 1.
                        if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == this.reviveTypes[i]) {
                           if (this.game.mapBattle.actors[0].state[10] < this.reviveCosts[i]) {
                              this.game.pushState(1012, false);
                              this.dialogMode = 1;
                              this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                              break;
                           }
                           this.reviveState = 1;
                           this.game.mapBattle.actors[this.fallenActorIndex].state[8] = this.game.mapBattle.actors[this.fallenActorIndex].state[7];
                           this.game.mapBattle.setAction(this.game.mapBattle.actors[this.fallenActorIndex], 1, 0, 0, 0, -1, -1);
                           // The player uses action 25 while state[12] is in 25..30 and action 1
                           // otherwise. The purchase page's revive path uses the same rule.
                           if (this.game.mapBattle.actors[0].state[12] >= 25 && this.game.mapBattle.actors[0].state[12] <= 30) {
                              this.game.mapBattle.setAction(this.game.mapBattle.actors[0], 25, 0, 0, 0, -1, -1);
                           } else {
                              this.game.mapBattle.setAction(this.game.mapBattle.actors[0], 1, 0, 0, 0, -1, -1);
                           }
                           this.game.mapBattle.actors[0].state[10] -= this.reviveCosts[i];
                           this.setHintTexts(new String[]{this.reviveNames[i] + "\u590d\u6d3b\u6210\u529f"});
                           if (this.fallenActorIndex == 0) {
                              // Reviving the player (index 0) also moves it back to the position
                              // held in state[51] and state[53].
                              this.game.mapBattle.actors[this.fallenActorIndex].state[0] = this.game.mapBattle.actors[this.fallenActorIndex].state[51];
                              this.game.mapBattle.actors[this.fallenActorIndex].state[1] = this.game.mapBattle.actors[this.fallenActorIndex].state[53];
                           }
                           break;
                        }
                     }
                  }
                  break;
               // Confirm resumes play and puts the revived actor in action 1 with state[56] set.
               // reviveState returns to 0 for the next death.
               case 1:
                  if (InputState.wasPressed(327712)) {
                     this.game.state = 555;
                     this.game.mapBattle.setAction(this.game.mapBattle.actors[this.fallenActorIndex], 1, 0, 0, 0, -1, -1);
                     this.game.mapBattle.actors[this.fallenActorIndex].state[56] = 1;
                     this.reviveState = 0;
                  }
                  break;
               case 2:
                  // Confirm leaves to stage 0 through state 999. For state[50] 0 it refills the
                  // player's life first, and for state[50] 26 it returns to play (555) instead.
                  if (InputState.wasPressed(327712)) {
                     this.game.nextState = 0;
                     this.game.state = 999;
                     this.game.nextStageId = 0;
                     this.reviveState = 0;
                     if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == 0) {
                        this.game.mapBattle.actors[0].state[8] = this.game.mapBattle.actors[0].state[7];
                     }
                     if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == 26) {
                        this.game.state = 555;
                        this.game.mapBattle.actors[this.fallenActorIndex].state[22] = 1;
                     }
                  }
                  break;
               default:
                  break;
            }
            break;
         case 1007:
            if (!this.stageTutorialShowing) {
               if (this.stageFeePrompt == 0) {
                  if (InputState.wasPressed(4100)) {
                     // The cursor wraps within the chapter's row, so in chapter 1 (eight gates) it
                     // runs 0..7.
                     --this.cursorIndices[9];
                     if (this.cursorIndices[9] < 0) {
                        this.cursorIndices[9] = this.chapterStageIds[this.selectedChapter].length - 1;
                     }
                     break;
                  }
                  if (InputState.wasPressed(8448)) {
                     ++this.cursorIndices[9];
                     if (this.cursorIndices[9] > this.chapterStageIds[this.selectedChapter].length - 1) {
                        this.cursorIndices[9] = 0;
                     }
                     break;
                  }
                  if (InputState.wasPressed(327680)) {
                     // Confirm does nothing on locked stages, where stageStatus is 0 or less.
                     if (this.stageStatus[this.chapterStageIds[this.selectedChapter][this.cursorIndices[9]]] > 0) {
                        // Stages with a fee go through stageFeePrompt 1. The fee is deducted
                        // only after the funds check there passes.
                        if (this.isChallengeStage(this.chapterStageIds[this.selectedChapter][this.cursorIndices[9]])) {
                           this.stageFeePrompt = 1;
                           this.setHintTexts(new String[]{"\u82b1\u8d39" + this.challengeCosts[this.challengeIndex]
                                 + "\u91d1\u5e01\u6311\u6218"});
                           break;
                        }
                        // A gate without a fee is entered at once, through state 999 with the gate
                        // id as nextStageId. The list cursor returns to the top.
                        this.game.state = 999;
                        this.game.nextStageId = this.chapterStageIds[this.selectedChapter][this.cursorIndices[9]];
                        this.cursorIndices[9] = 0;
                     }
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.game.state = 555;
                     this.cursorIndices[9] = 0;
                  }
                  break;
               }
               if (this.stageFeePrompt == 1) {
                  if (InputState.wasPressed(327712)) {
                     if (this.game.mapBattle.actors[0].state[10] < this.challengeCosts[this.challengeIndex]) {
                        this.game.pushState(1012, false);
                        this.dialogMode = 1;
                        this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                        break;
                     }
                     // The fee is charged only on this path, after the funds check, and the same
                     // challengeIndex that the prompt showed is used.
                     this.game.state = 999;
                     this.game.nextStageId = this.chapterStageIds[this.selectedChapter][this.cursorIndices[9]];
                     this.cursorIndices[9] = 0;
                     this.game.mapBattle.actors[0].state[10] -= this.challengeCosts[this.challengeIndex];
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.stageFeePrompt = 0;
                  }
                  break;
               }
               if (this.stageFeePrompt == 2 && InputState.wasPressed(327712)) {
                  this.stageFeePrompt = 0;
               }
               break;
            }
            if (this.game.storyScene.dialogFrame == this.dialogBoxFrames.length - 1 && InputState.wasPressed(327712)) {
               this.game.lineIndex += this.game.dialogLinesPerPage;
               if (this.game.lineIndex > this.game.textLines.length - 1) {
                  this.game.lineIndex = 0;
                  this.stageTutorialShowing = false;
                  this.game.storyScene.dialogFrame = 0;
               }
            }
            break;
         case 1008:
            // Confirm opens the weapon grid. Back returns to play without opening it.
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
               // The save file is opened, slot 0 is written and the store is closed before the
               // opening dialog (storyTexts[0], width 610) starts.
               SaveStore.open("yrd4", false);
               this.game.hasSave = 0;
               SaveStore.writeByte(this.game.hasSave, 1);
               SaveStore.close();
               this.game.stageId = 47;
               this.game.state = 1010;
               this.game.storyScene.introScrolling = true;
               this.game.textParts = this.game.parseText(this.game.storyScene.storyTexts[0], 610);
               break;
            }
            if (InputState.wasPressed(131072)) {
               this.game.state = 333;
            }
            break;
         case 1012:
            System.out.println("SmsUiLv=====" + this.dialogMode);
            switch (this.dialogMode) {
               case 1:
                  // The list can be browsed only while state[10] is below 999999. At or above that
                  // amount only back is handled.
                  if (this.game.mapBattle.actors[0].state[10] < 999999) {
                     // Moving the coin cursor rewrites game.textParts from menuItems at the cursor
                     // index, after refreshPurchaseText has rebuilt entry 1.
                     if (InputState.wasPressed(4100)) {
                        --this.coinOptionIndex;
                        if (this.coinOptionIndex < 0) {
                           this.coinOptionIndex = this.coinOptions.length - 1;
                        }
                        this.refreshPurchaseText();
                        this.game.textParts = this.game.parseText(this.menuItems[this.coinOptionIndex], this.textWidth);
                     } else if (InputState.wasPressed(8448)) {
                        ++this.coinOptionIndex;
                        if (this.coinOptionIndex > this.coinOptions.length - 1) {
                           this.coinOptionIndex = 0;
                        }
                        this.refreshPurchaseText();
                        this.game.textParts = this.game.parseText(this.menuItems[this.coinOptionIndex], this.textWidth);
                     } else if (InputState.wasPressed(65536)) {
                        this.dialogMode = 2;
                        this.messageIndex = this.coinOptionIndex == 0 ? 0 : paidItemId;
                        this.refreshPurchaseText();
                        this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                        this.coinOptionIndex = 0;
                     } else if (InputState.wasPressed(131072)) {
                        this.dialogMode = 0;
                        if (this.game.stateStack[0] == 555) {
                           if (this.challengeFailed) {
                              this.setHintTexts(new String[]{"\u6311\u6218\u5931\u8d25\uff0c\u82b1\u8d39" + this.challengeCosts[this.challengeIndex]
                                    + "\u91d1\u5e01\u53ef\u7ee7\u7eed\u6311\u6218"});
                              this.game.textParts = this.game.parseText(this.hintTexts[0], 120);
                           }
                        } else if (this.game.stateStack[0] == 1005) {
                           this.updateCardHint();
                        }
                        this.game.popState();
                        this.messageIndex = 0;
                        this.coinOptionIndex = 0;
                     }
                     this.refreshPurchaseText();
                     break;
                  }
                  if (InputState.wasPressed(131072)) {
                     this.game.popState();
                  }
                  break;
               case 2:
                  this.refreshPurchaseText();
                  if (InputState.wasPressed(65536)) {
                     // Ids 3..8 compare funds with weapons[id - 3].values[9] and show the level 5
                     // notice when short. Id 1 needs lastIndex to be 1. Any other id goes to
                     // level 3 through handleMenuChoice.
                     if (this.messageIndex >= 3 && this.messageIndex <= 8) {
                        if (this.game.mapBattle.actors[0].state[10] < this.game.mapBattle.weapons[this.messageIndex - 3].values[9]) {
                           this.dialogMode = 5;
                           this.game.textParts = this.game.parseText("\u91d1\u5e01\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8d2d\u4e70\u6b66\u5668\uff01",
                                 this.textWidth);
                        } else {
                           this.applyChoice(true);
                        }
                     } else if (this.messageIndex == 1) {
                        if (this.lastIndex == 1) {
                           this.applyChoice(true);
                           this.game.textParts = this.game.parseText("\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u5956\u52b150000\u91d1\u5e01\uff01",
                                 this.textWidth);
                        } else {
                           this.dialogMode = 5;
                           this.game.textParts = this.game.parseText("\u60a8\u73b0\u5728\u65e0\u6cd5\u83b7\u5f97\u5956\u52b1\u91d1\u5e01\uff01",
                                 this.textWidth);
                        }
                     } else {
                        // Any other id shows the sending text (mode 3) and goes through
                        // handleMenuChoice, which starts an SMS payment for paid ids.
                        this.dialogMode = 3;
                        this.handleMenuChoice();
                     }
                     this.purchasePageNo = 0;
                     this.pageCount = 0;
                  } else if (InputState.wasPressed(131072)) {
                     this.purchasePageNo = 0;
                     this.pageCount = 0;
                     switch (this.messageIndex) {
                        case 11:
                           this.game.nextState = 1123;
                           this.game.pushState(999, true);
                           break;
                        case 12:
                           this.game.pushState(999, true);
                           this.game.nextState = 1123;
                           if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == 0) {
                              this.game.mapBattle.actors[0].state[8] = this.game.mapBattle.actors[0].state[7];
                           }
                           if (this.game.mapBattle.actors[this.fallenActorIndex].state[50] == 26) {
                              this.game.pushState(555, true);
                              this.game.mapBattle.actors[this.fallenActorIndex].state[22] = 1;
                              this.mode = 0;
                           }
                           break;
                        default:
                           if (this.messageIndex <= 1) {
                              this.dialogMode = 1;
                              this.messageIndex = 0;
                              this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                              break;
                           }
                           this.dialogMode = 0;
                           this.messageIndex = 0;
                           this.game.popState();
                           break;
                     }
                  } else if (InputState.wasPressed(8448)) {
                     // Page down moves by purchaseLinesPerPage lines and wraps to the first line at
                     // textLineCount. purchasePageNo wraps at pageCount.
                     this.game.lineIndex += this.purchaseLinesPerPage;
                     ++this.purchasePageNo;
                     if (this.game.lineIndex >= this.game.textLineCount) {
                        this.game.lineIndex = 0;
                     }
                     if (this.purchasePageNo > this.pageCount - 1) {
                        this.purchasePageNo = 0;
                     }
                  }
                  this.refreshPurchaseText();
                  break;
               // After a success, ids 0 and 1 return to the coin list, and ids 2, 11 and the
               // others close the page. Id 12 returns to play and resets the player's action with
               // the same 25..30 rule as the revive screen.
               case 4:
                  switch (this.messageIndex) {
                     case 0:
                     case 1:
                        if (InputState.wasPressed(196608)) {
                           this.dialogMode = 1;
                           this.messageIndex = 0;
                           this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                        }
                        break;
                     case 2:
                        if (InputState.wasPressed(196608)) {
                           this.dialogMode = 0;
                           this.messageIndex = 0;
                           this.game.popState();
                        }
                        break;
                     case 11:
                        if (InputState.wasPressed(196608)) {
                           this.dialogMode = 0;
                           this.messageIndex = 0;
                           this.game.popState();
                        }
                        break;
                     case 12:
                        if (InputState.wasPressed(196608)) {
                           this.dialogMode = 0;
                           this.messageIndex = 0;
                           this.game.pushState(555, true);
                           if (this.game.mapBattle.actors[0].state[12] >= 25 && this.game.mapBattle.actors[0].state[12] <= 30) {
                              this.game.mapBattle.setAction(this.game.mapBattle.actors[0], 25, 0, 0, 0, -1, -1);
                           } else {
                              this.game.mapBattle.setAction(this.game.mapBattle.actors[0], 1, 0, 0, 0, -1, -1);
                           }
                        }
                        break;
                     default:
                        if (InputState.wasPressed(196608)) {
                           this.dialogMode = 0;
                           this.messageIndex = 0;
                           this.game.popState();
                        }
                        break;
                  }
                  break;
               case 5:
                  // The failure page returns to the item's own page (mode 2), with the text for
                  // the same id.
                  if (InputState.wasPressed(196608)) {
                     this.dialogMode = 2;
                     this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                  }
                  this.refreshPurchaseText();
                  break;
               default:
                  break;
            }
            break;
         case 1013:
         case 1014:
            if (InputState.wasPressed(131072)) {
               // Both masks return to the grid with the cursor on the weapon just shown. Weapon 5
               // puts the cursor at column 1, row 2.
               this.cursorIndices[4] = this.cursorIndices[6] % 2;
               this.cursorIndices[5] = this.cursorIndices[6] / 2;
               this.game.state = 1003;
               break;
            }
            if (InputState.wasPressed(327712)) {
               this.cursorIndices[4] = this.cursorIndices[6] % 2;
               this.cursorIndices[5] = this.cursorIndices[6] / 2;
               this.game.state = 1003;
            }
            break;
         case 1015:
            {
               int slot = this.cursorIndices[7] + (this.cursorIndices[8] << 1);
               if (this.upgradeState == 0) {
                  if (InputState.wasPressed(131072)) {
                     this.game.pushState(1005, true);
                     this.updateCardHint();
                     break;
                  }
                  if (InputState.wasPressed(327712)) {
                     // Upgrades apply only when values[3] is between 1 and 98. The last two reward
                     // slots add 9 levels instead of 1.
                     if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] > 0 && this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] < 99) {
                        if (slot < this.cardTypes.length - 2) {
                           ++this.game.mapBattle.weapons[this.cursorIndices[6]].values[3];
                        } else {
                           this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] += 9;
                        }
                        this.game.mapBattle.refreshWeapon(this.cursorIndices[6]);
                        // A successful upgrade uses up the card, so its slot is hidden from the
                        // shop.
                        this.cardFlags[slot] = -1;
                        this.setHintTexts(new String[]{"\u5347\u7ea7\u6210\u529f"});
                        this.upgradeState = 3;
                        break;
                     }
                     if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] >= 99) {
                        this.upgradeState = 2;
                        this.setHintTexts(new String[]{"\u6b64\u6b66\u5668\u7b49\u7ea7", "\u5df2\u5230\u4e0a\u9650"});
                        break;
                     }
                     this.upgradeState = 1;
                     this.setHintTexts(new String[]{"\u6b64\u6b66\u5668\u5c1a\u672a\u5f00\u542f"});
                  }
                  break;
               }
               // The 'not open' and limit notices (1 and 2) close on confirm and stay on this
               // screen. Success (3) returns to the shop and refreshes the hint.
               if (this.upgradeState != 1 && this.upgradeState != 2) {
                  if (this.upgradeState == 3 && InputState.wasPressed(327712)) {
                     this.upgradeState = 0;
                     this.game.pushState(1005, true);
                     this.updateCardHint();
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  this.upgradeState = 0;
               }
               break;
            }
         case 1016:
            {
               int slot = this.cursorIndices[7] + (this.cursorIndices[8] << 1);
               // The enchant cap is values[3] times values[8]; for example, level 3 with 2 per level
               // allows 6. values[17] counts the enchants applied so far.
               int enchantLimit = this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] * this.game.mapBattle.weapons[this.cursorIndices[6]].values[8];
               if (this.upgradeState == 0) {
                  if (InputState.wasPressed(131072)) {
                     this.game.pushState(1005, true);
                     this.updateCardHint();
                     break;
                  }
                  if (InputState.wasPressed(327712)) {
                     if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[3] > 0) {
                        if (this.game.mapBattle.weapons[this.cursorIndices[6]].values[17] >= enchantLimit) {
                           this.upgradeState = 2;
                           this.setHintTexts(new String[]{"\u9644\u9b42\u5931\u8d25\uff0c\u6b66\u5668\u9644\u9b42\u6570\u8fbe\u4e0a\u9650\uff0c\u5347\u7ea7\u6b66\u5668\u53ef\u589e\u52a0\u9644\u9b42\u4e0a\u9650"});
                           this.game.textParts = this.game.parseText(this.hintTexts[0], 120);
                           break;
                        }
                        if (slot < this.cardTypes.length - 2) {
                           // The last two slots add 9 to the enchant entry, but still count as a
                           // single enchant in values[17].
                           ++this.game.mapBattle.weapons[this.cursorIndices[6]].soulLevels[this.cardTypes[slot]];
                        } else {
                           this.game.mapBattle.weapons[this.cursorIndices[6]].soulLevels[this.cardTypes[slot]] += 9;
                        }
                        ++this.game.mapBattle.weapons[this.cursorIndices[6]].values[17];
                        this.game.mapBattle.refreshWeapon(this.cursorIndices[6]);
                        // An applied soul card is marked used, so it cannot be applied to a second
                        // weapon.
                        this.cardFlags[slot] = -1;
                        this.setHintTexts(new String[]{"\u9644\u9b42\u6210\u529f"});
                        this.upgradeState = 3;
                        break;
                     }
                     this.upgradeState = 1;
                     this.setHintTexts(new String[]{"\u6b64\u6b66\u5668\u5c1a\u672a\u5f00\u542f"});
                  }
                  break;
               }
               if (this.upgradeState != 1 && this.upgradeState != 2) {
                  if (this.upgradeState == 3 && InputState.wasPressed(327712)) {
                     this.upgradeState = 0;
                     this.game.pushState(1005, true);
                     this.updateCardHint();
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  this.upgradeState = 0;
               }
               break;
            }
         case 1017:
            this.animator.handleInput();
            break;
         case 1115:
            // Both masks close help and clear its page counters, so the next visit starts on page
            // 1.
            if (InputState.wasPressed(131072)) {
               this.game.popState();
               this.pageTotal = 0;
               this.pageNo = 0;
               break;
            }
            if (InputState.wasPressed(65536)) {
               this.game.popState();
               this.pageTotal = 0;
               this.pageNo = 0;
               break;
            }
            if (InputState.wasPressed(8448)) {
               this.game.lineIndex += this.pageSize;
               ++this.pageNo;
               // Paging wraps to the first line once lineIndex reaches textLineCount.
               if (this.game.lineIndex >= this.game.textLineCount) {
                  this.game.lineIndex = 0;
               }
               if (this.pageNo > this.pageTotal - 1) {
                  this.pageNo = 0;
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
               this.game.lineIndex += this.aboutLinesPerPage;
               ++this.aboutPageNo;
               if (this.game.lineIndex >= this.game.textLineCount) {
                  this.game.lineIndex = 0;
               }
               if (this.aboutPageNo >= 0) {
                  this.aboutPageNo = 0;
               }
            }
            break;
         case 1124:
            // While the locked hint shows, only the 327712 mask is read, and it closes the hint.
            if (this.lockedHintShown) {
               if (InputState.wasPressed(327712)) {
                  this.lockedHintShown = false;
               }
               break;
            }
            if (this.unlockedNoticeShown == 0) {
               if (InputState.wasPressed(131072)) {
                  this.game.state = 555;
                  this.cursorIndices[3] = 0;
                  break;
               }
               if (InputState.wasPressed(4100)) {
                  --this.cursorIndices[3];
                  if (this.cursorIndices[3] < 0) {
                     this.cursorIndices[3] = this.rightMenuMaxIndex;
                  }
                  break;
               }
               if (InputState.wasPressed(8448)) {
                  ++this.cursorIndices[3];
                  if (this.cursorIndices[3] > this.rightMenuMaxIndex) {
                     this.cursorIndices[3] = 0;
                  }
                  break;
               }
               if (InputState.wasPressed(327712)) {
                  // Entries 0..2 show the locked hint on stages 37, 38 and 39. Entry 3 opens the
                  // owned weapon list and entry 4 the player stats (1002).
                  switch (this.cursorIndices[3]) {
                     case 0:
                        // When stageId is 37, 38 or 39, the first three entries show the
                        // locked hint instead.
                        if (this.game.stageId != 37 && this.game.stageId != 38 && this.game.stageId != 39) {
                           // Entry 0 opens the grid as the buy list. It also parses
                           // menuItems[messageIndex] and sets dialogMode 1 for a later purchase
                           // page.
                           this.game.pushState(1003, false);
                           this.dialogMode = 1;
                           this.weaponListMode = 1;
                           this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                           break;
                        }
                        this.lockedHintShown = true;
                        this.setHintTexts(new String[]{"\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                        break;
                     case 1:
                        if (this.game.stageId != 37 && this.game.stageId != 38 && this.game.stageId != 39) {
                           this.game.pushState(1012, false);
                           this.dialogMode = 1;
                           this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                           break;
                        }
                        this.lockedHintShown = true;
                        this.setHintTexts(new String[]{"\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                        break;
                     case 2:
                        if (this.game.stageId != 37 && this.game.stageId != 38 && this.game.stageId != 39) {
                           // bonusFlag 0 opens purchase item 2. With 1, only a notice is shown
                           // until the next confirm.
                           if (this.bonusFlag == 0) {
                              this.game.pushState(1012, false);
                              this.dialogMode = 2;
                              this.messageIndex = 2;
                              this.game.textParts = this.game.parseText(this.menuItems[this.messageIndex], this.textWidth);
                              break;
                           }
                           if (this.bonusFlag == 1) {
                              this.unlockedNoticeShown = 1;
                              this.setHintTexts(new String[]{"\u6b64\u529f\u80fd\u5df2\u5f00\u542f"});
                           }
                           break;
                        }
                        this.lockedHintShown = true;
                        this.setHintTexts(new String[]{"\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                        break;
                     case 3:
                        this.game.pushState(1003, false);
                        this.weaponListMode = 0;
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
            if (this.unlockedNoticeShown == 1 && InputState.wasPressed(327712)) {
               this.unlockedNoticeShown = 0;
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
               --this.volumeLevel;
               if (this.volumeLevel < 0) {
                  this.volumeLevel = 0;
               }
               // The new level sets the music volume. At step 4 of 10 that is 4 * (100 / 10) = 40.
               this.game.musicPlayer.volume = this.volumeLevel * (100 / this.volumeSteps);
               this.game.musicPlayer.applyVolume();
               if (this.volumeLevel == 0) {
                  // Reaching step 0 pauses the music, and rising to step 1 starts it again.
                  this.game.musicPlayer.pause();
               }
               break;
            }
            if (InputState.wasPressed(32832)) {
               ++this.volumeLevel;
               if (this.volumeLevel > this.volumeSteps) {
                  this.volumeLevel = this.volumeSteps;
               }
               this.game.musicPlayer.volume = this.volumeLevel * (100 / this.volumeSteps);
               this.game.musicPlayer.applyVolume();
               // Only the step from 0 to 1 restarts playback, so raising the volume further only
               // changes the level.
               if (this.volumeLevel == 1) {
                  this.game.musicPlayer.playMusic(this.game.mapView);
                  this.game.musicPlayer.resume();
               }
            }
            break;
         default:
            break;
      }
   }
}
