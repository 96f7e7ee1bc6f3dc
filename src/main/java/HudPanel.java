/**
 * Screen state plus fixed layout tables. Most table rows hold four shorts and some hold six, so
 * anything reading indices 4 and 5 must check the row length first.
 */
public final class HudPanel implements GameScreen {
    // Horizontal and vertical offsets of the side menu layouts below
    private static int offsetX = 200;
    private static int offsetY = 18;
    int progressStep;
    private short armsIndex;
    short initFlag;
    short moveDy;
    short jumpCount;
    private GameView[] armsNameImages;
    private GameView copyrightImage;
    private String[] challengeMessages;
    private String[] infoLines;
    private short battleSubState;
    private short maxHitPoints;
    private short comboTimer;
    private short menuIndex;
    private short animPhase;
    boolean battleEnded;
    short facing;
    short attackPower;
    private short defense;
    private GameView[] backgroundImages;
    private GameView[] backgroundImages2;
    private boolean inBattle;
    private int mapIndex;
    private short[][] levelLayout;
    private boolean closedFlag;
    private int bonusCounter;
    private int scrollOffset;
    private short[][] flashMouse;
    private boolean dragging;
    private int resetCounterA;
    private int endTick;
    private int lastLevel;
    private int coinCount;
    private int flashState;
    private int bonusCount;
    private int upgradeState;
    private int displayMode;
    private GameView[] armsImages;
    private int effectIndex;
    private boolean actionSent;
    private int backgroundIndex;
    private GameView badgeImage;
    private GameView backSprite;
    private GameView frameSprite;
    private GameView[] blockSprites;
    private GameView[] soulNameImages;
    private GameView addSmallSprite;
    private GameView addBigSprite;
    private GameView bannerSprite;
    int elapsedTicks;
    private int buttonIndex;
    private int cursorX;
    private int pageCount;
    int hCounter;
    short bossX;
    short bossY;
    short bossWidth;
    private short[][][] collisionMap;
    GameView[] iconImages;
    short challengeState;
    short battleStep;
    private short[][][] flashActions;
    private AnimationPlayer flashScript;
    private short[][][] frameLayers;
    private short[][][] actionLayers;
    private AnimationPlayer gateModel;
    int selectedIndex;
    private int needsRefresh;
    private int equipFlag;
    private int challengeIndex;
    int bonusFlag;
    int entryCount;
    int dialogMode;
    int messageIndex;
    boolean active;
    int frameCounter;
    int killCount;
    int coinsCollected;
    private int pageNo;
    private int pageTotal;
    private int idleTimer;
    private String[] cityNames = {"巴尔贝雷斯", "萨瑞尔", "都玛", "鲁西弗格", "撒旦"};
    private String[] emptyLines = {""};
    byte[] keyBuffer = new byte[2];
    /**
     * attemptsLeft, challengeCosts, cityNames, sceneNames, difficultyLevels and clearedStages all
     * have five entries. Keep their lengths equal when adding or removing an entry.
     */
    private int[] attemptsLeft = {2010, 3010, 3010, 3510, 3510};
    private int[] challengeCosts = {500, 1000, 1500, 2000, 2500};
    boolean isBoss = false;
    boolean isBonus = false;
    /**
     * The close button sits at x 320. Buttons 1 and 2 (225 and 415) and the left and right buttons
     * (25 and 615) are placed symmetrically around it, so keep each pair summing to 640.
     */
    private short[] closeButtonPos = {320, 43};
    private short[] button1Pos = {225, 328};
    private short[] button2Pos = {415, 328};
    private short[] leftButtonPos = {25, 348};
    private short[] rightButtonPos = {615, 348};
    /**
     * The values are not ascending; their sequence is the order itself. Inserting or removing an
     * entry shifts every position after it.
     */
    private short[] drawOrder = {1, 11, 12, 0, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 2, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 43, 44, 46, 36, 37, 38, 39, 33, 48, 49, 50, 51, 53, 54, 55, 56, 57, 58, 63};
    /**
     * framePanelAlt shifts these x values by 200 (-120 to -320, 59 to 259). The 200 is a literal
     * rather than offsetX, so editing offsetX leaves both tables where they are.
     */
    private short[][] framePanel = {{9, -120, 135, 0}, {9, 59, 135, 4}, {10, -67, -150, 0}};
    private short[][] framePanelAlt = {{9, -320, 155, 0}, {9, 259, 155, 4}, {10, -67, -150, 0}};
    private short[][] platformLayout = {{0, -120, -160, 0}, {4, -72, -160, 5}, {4, -120, -113, 0}, {4, 0, -160, 5}, {4, 115, -113, 4}, {1, -120, -160, 0}, {1, 72, -160, 4}, {4, -120, -44, 0}, {4, -120, 27, 0}, {4, -120, 85, 0}, {4, 115, -44, 4}, {4, 115, 27, 4}, {4, 115, 85, 4}, {1, 71, 112, 2}, {4, 0, 155, 3}, {4, -72, 155, 3}, {1, -120, 112, 6}};
    private short[] messagePos = {3, -100, -100, 0};
    private short[] panelLayoutA = {3, -70, -100, 0};
    private short[] panelLayoutB = {3, 250, -100, 0};
    /**
     * armsLayouts uses the same coordinates and differs only in the first value of each row.
     */
    private short[][] cardPanelPos = {{19, -43, -74, 0}, {19, -2, -74, 2}};
    private short[][] armsLayouts = {{20, -43, -74, 0}, {20, -2, -74, 2}};
    private short[][] statPanelPos = {{6, -66, -12, 0}, {6, -66, 18, 0}, {6, -66, 48, 0}, {45, -26, -7, 0}, {46, -31, 24, 0}, {47, -31, 54, 0}};
    /**
     * The last two rows repeat the first two rows of framePanelAlt. Edit both tables together to
     * keep them aligned.
     */
    private short[][] resultPanel = {{24, -281, -179, 0}, {8, -313, -169, 0}, {1, -320, -179, 0}, {9, -320, 155, 0}, {9, 259, 155, 4}};
    private short[][] loadingPanel = {{13, -117, 79, 0}};
    /**
     * This holds three layouts with 7, 8 and 14 rows. The rows differ in count, so no fixed row
     * count fits all three.
     */
    short[][][] stageLayouts = {{{22, -36, 96, 4}, {22, -39, 96, 0}, {4, -36, 155, 7}, {31, -39, 100, 0}, {18, -38, 97, 0}, {31, 33, 100, 4}, {18, 17, 97, 4}}, {{22, -6, 95, 4}, {22, -71, 95, 0}, {4, -9, 155, 7}, {4, -66, 155, 7}, {31, -71, 100, 0}, {18, -70, 96, 0}, {31, 63, 100, 4}, {18, 47, 96, 4}}, {{5, -120, 100, 0}, {22, 45, 95, 4}, {22, -120, 95, 0}, {4, 41, 155, 7}, {4, -9, 155, 7}, {4, -69, 155, 7}, {4, -119, 155, 7}, {31, -120, 100, 0}, {18, -119, 96, 0}, {31, 114, 100, 4}, {18, 98, 96, 4}, {31, -26, 95, 1}, {31, 34, 95, 1}, {31, -86, 95, 1}}};
    /**
     * Worked example for the first row: x = -119 - 200 = -319 and y = 18 + 107 = 125. The casts to
     * short only narrow these small sums, so they keep their values. The y steps of 107, 78, 49,
     * 20 and -9 are 29 apart, which is the value of menuSpacing.
     */
    private short[][] leftItems = {{6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 107), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 78), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 49), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY - 9), 0}, {36, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY - 4), 0}, {37, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY + 112), 0}, {38, (short) (-90 - HudPanel.offsetX), (short) (HudPanel.offsetY + 54), 0}, {39, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY + 83), 0}, {6, (short) (-119 - HudPanel.offsetX), (short) (HudPanel.offsetY + 20), 0}, {42, (short) (-89 - HudPanel.offsetX), (short) (HudPanel.offsetY + 25), 0}};
    /**
     * This is the mirror of leftItems. The first row gives x = 200 - 12 = 188 and y = 125. It also
     * has ten rows, the same length as cursorIndices.
     */
    private short[][] rightItems = {{6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 107), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 78), 0}, {35, (short) (HudPanel.offsetX + 18), (short) (HudPanel.offsetY + 83), 0}, {40, (short) (HudPanel.offsetX + 19), (short) (HudPanel.offsetY + 112), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 49), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY + 20), 0}, {6, (short) (HudPanel.offsetX - 12), (short) (HudPanel.offsetY - 9), 0}, {48, (short) (HudPanel.offsetX + 17), (short) (HudPanel.offsetY - 4), 0}, {49, (short) (HudPanel.offsetX + 17), (short) (HudPanel.offsetY + 25), 0}, {50, (short) (HudPanel.offsetX + 18), (short) (HudPanel.offsetY + 54), 0}};
    private short[][] volumePanel = {{12, -112, -13, 0}, {21, -5, -9, 2}, {21, -85, -10, 0}, {12, 91, -13, 4}};
    private short[][] stageIcons = {{19, -94, -112, 0}, {19, -54, -112, 2}, {19, -94, -50, 0}, {19, -54, -50, 2}, {19, -94, 12, 0}, {19, -54, 12, 2}, {19, -94, 74, 0}, {19, -54, 74, 2}, {19, 10, -112, 0}, {19, 50, -112, 4}, {19, 10, -50, 0}, {19, 50, -50, 2}, {19, 10, 12, 0}, {19, 50, 12, 2}, {19, 10, 74, 0}, {19, 50, 74, 2}};
    private short[][] upgradePanel = {{19, -42, -112, 0}, {19, -2, -112, 2}};
    private short[][] specialPanel = {{41, 10, 12, 0}, {41, -93, 12, 0}, {20, -94, 12, 0}, {20, 10, 12, 0}, {20, -54, 12, 2}, {20, 50, 12, 2}};
    /**
     * Its ten entries match the ten rows in leftItems and rightItems.
     */
    private int[] cursorIndices = new int[10];
    /**
     * The first row has six values and the second has four, so the two rows cannot be read with
     * the same length.
     */
    private short[][] cardBackPanel = {{30, -63, 143, 0, 127, 17}, {44, -50, 145, 0}};
    private short[][] cardBackPanelAlt = {{30, -65, 129, 0, 127, 17}, {43, -50, 131, 0}};
    private short[] levelBar = {26, -228, -174, 0, 223, 10};
    private short[] expBar = {25, -228, -144, 0, 223, 7};
    private short[] hpBar = {51, -228, -158, 0, 223, 7};
    private short[] attackBar = {27, -59, 130, 0, 118, 15};
    private short[][] attackBarFrame = {{11, -81, 129, 4}, {11, 58, 129, 0}};
    private short[] magicBar = {28, -59, 144, 0, 118, 15};
    private String[] tutorialText = {"<5>此处是关卡列表，上下拖拽移动光标选择进入关卡，黄色表示已经通过的关卡，绿色表示新开启的关卡，红色表示首领关卡，褐色表示未解锁关卡，每个场景最后一关为挑战关，挑战关全部挑战成功后将有机会抽取“上帝之手”终极武器！"};
    short[] clearedStages = new short[5];
    private String[] sceneNames = {"", "岩壁", "垃圾场", "下水道", "地狱"};
    private int[] difficultyLevels = {5, 10, 17, 23, 28};
    private int[] bonusTable = {0, 5, 6, 0};
    private int[] fadePos = {15, -121, 77, 0, 19, 21};
    private short[] loadingBarPos = {14, -117, 82, 0, 232, 12};
    /**
     * With the default offsets, x = -116 - 200 = -316 and y = 18 - 6 = 12.
     */
    private short[] startButtonPos = {7, (short) (-116 - HudPanel.offsetX), (short) (HudPanel.offsetY - 6), 0, 125, 22};
    private short[] backButtonPos = {2, (short) (1 - HudPanel.offsetX), (short) (HudPanel.offsetY + 3), 4, 31, 31};
    private short menuSpacing = 29;
    /**
     * 4 is the last valid index of the five-entry arrays above.
     */
    private int maxMenuIndex = 4;
    /**
     * With the default offsets, x = 200 - 9 = 191. That is the mirror of startButtonPos at -316,
     * offset by its own constant.
     */
    private short[] nextButtonPos = {7, (short) (HudPanel.offsetX - 9), (short) (HudPanel.offsetY - 6), 0, 125, 22};
    private short[] prevButtonPos = {2, (short) (HudPanel.offsetX - 30), (short) (HudPanel.offsetY + 1), 0, 31, 31};
    private int maxRewardIndex = 4;
    int lives2 = 10;
    private short[] volumeBarPos = {23, -71, -6, 0, 144, 12};
    String helpText = "<0>左右拖拽左右移动；向上拖拽向上跳；右上拖拽右上斜跳；左上拖拽左上斜跳；斜下拖拽向后滚动；向下拖拽蹲下；点击屏幕攻击和抓起投掷物；点击暴怒按钮进入暴怒状态，再次点击解除暴怒状态注释：滚动可躲避攻击，掌握时机，会对战斗有很大的帮助；暴怒时每秒消耗5点怒值，怒值过低自动解除暴怒状态。<回>本游戏只支持横屏游戏。";
    private short pageSize = 9;
    private String[] aboutText = {"游戏名称：超热血天神", "本产品android版本由星河互娱提供开发技术支持并代理发行。", "客服邮箱：service@publisher.example"};
    private short scrollStepB = 9;
    private String[] weaponNames = {"初始武器", "武器未获得，击败巴尔贝雷斯的关卡奖励。", "武器未获得，击败萨瑞尔的关卡奖励。", "武器未获得，击败都玛的关卡奖励。", "武器未获得，击败鲁西弗格的关卡奖励。", "武器未获得，击败撒旦的关卡奖励。", "武器未获得，通过全部挑战关的奖励。", "武器未获得，每次都成功保护菲尔莱斯的奖励"};
    private short[] selectionFramePos = {2, -115, -90, 0, 31, 31};
    private short[][] selectionMarker;
    private int columnWidth;
    private int pageSize2;
    private String[] weaponNames2;
    private String[] attributeNames2;
    private short[] rewardWeights;
    private short[] rewardChances;
    private short[] priceA;
    private short[] priceB;
    private String[] promptTexts;
    private int[] counts;
    private short[] dropRates;
    private short[] dropIds;
    private short[] dropCounts;
    private int dropTotal;
    private String[] attributeNames3;
    private String[] effectNames;
    private String[] armsHints;
    private String[] armsTitles;
    private short[] itemPrices;
    private int[] cardTypes;
    private int[] cardFlags;
    private String[] encounterList;
    private String[] attributeNames;
    private String[] skillIcons;
    private String[] skillTags;
    private int[] attributePrices;
    private short[][][] backgroundLayers;
    private int cap;
    short[] availableIds;
    short[] availableFlags;
    short[] colOffsets;
    short[] colWidths;
    short mode;
    private short[] flags;
    short[] rowHeights;
    String[] levelDescriptions;
    private String[][] gateTitles;
    private short[] achievementIds;
    private short[] achievementFlags;
    short[] achievementIcons;
    private short[][] achievementData;
    private int achievementCount;
    private int achievementIndex;
    private String[] coinOptions;
    int pendingIndex;
    private int lastIndex;
    private String[] confirmMessages;
    private String[] menuKeys;
    String[] menuItems;
    private String[] buttonLabels;
    private String playerName;
    private String cancelText;
    int textWidth;
    private short[][] chapterLayouts;
    private int chapterTimer;
    private long startTime;
    private long currentMillis;
    private int chunkLength;
    private int retryCount;
    private SmsSender payment;
    private String[] amounts;
    private Game game;
    DownloadMenu animator;

}
