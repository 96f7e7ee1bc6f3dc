import java.io.IOException;

/**
 * Holds the HUD's fixed tables, such as card, weapon, gate and purchase text. At construction it
 * also sets up the SMS sender and the download menu.
 */
public final class HudPanel implements GameScreen {
	private GameView gameCanvas;
	DownloadMenu animator;
    int hCounter;
    int bonusFlag;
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
    boolean active;
    private long startTime;
    private long currentMillis;
    private int chunkLength;
    private int retryCount;
    private SmsSender payment;
    int entryCount;
    private String[] amounts;
    

    /**
     * Only loadImages runs outside a try block. Payment and platform setup failures are absorbed,
     * and the panel is still built.
     */
    public HudPanel(GameView gameView) throws IOException {
        short[] shorts00 = {17, -93, -111, 0, 23, 18};
        short[] shorts01 = {17, -93, -111, 0, 23, 18};
        this.selectionMarker = new short[][]{{32, -83, -105, 0, 62, 42}, {16, -89, -86, 0, 27, 27}};
        this.columnWidth = 104;
        this.pageSize2 = 62;
        // Has 8 entries in the same order as armsTitles.
        this.weaponNames2 = new String[]{"\u5723\u5b50\u62f3\u5203", "\u706b\u820c\u62f3\u5957", "\u6b7b\u4ea1\u9570\u5203", "\u90fd\u96f7\u65af\u739b\u62f3\u5957", "\u96f7\u9706\u6076\u9b54\u62f3\u5251", "\u5723\u5149\u9a91\u58eb\u62f3\u5957", "\u8981\u4f60\u547d3000", "\u4e0a\u5e1d\u4e4b\u624b"};
        this.attributeNames2 = new String[]{"\u96f7(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u9ebb\u75f9)", "\u706b(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5723\u706b\u70e7\u707c)", "\u6697(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u9ed1\u6d1e\u4f24\u5bb3)", "\u5149(\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5723\u5149\u65a9)"};
        this.rewardWeights = new short[]{7, -63, -9, 0};
        this.rewardChances = new short[]{2, -76, -4, 0};
        this.priceA = new short[]{210, 105};
        this.priceB = new short[]{220, 90};
        // Every entry starts with the same <5> prefix. New prompts should keep it, so they are
        // handled like the existing ones.
        this.promptTexts = new String[]{"<5>\u6bcf\u901a\u8fc7\u4e00\u4e2a\u5c0f\u5173\uff0c\u90fd\u6709\u4e00\u6b21\u5173\u5361\u5956\u52b1\uff0c\u4f60\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u5176\u4e2d\u4e00\u5f20\u5361\u7247\u3002\u8fd9\u4e9b\u5361\u7247\u53ef\u4ee5\u7528\u6765\u5f3a\u5316\u4e3b\u89d2\u7684\u6b66\u5668\u3002", "<5>\u6d17\u724c\u540e\uff0c\u987a\u5e8f\u5df2\u7ecf\u6253\u4e71\uff0c\u8bf7\u4ece\u4e0a\u97624\u5f20\u5956\u52b1\u5361\u7247\u4e2d\u62bd\u53d6\u4e00\u5f20\u6210\u4e3a\u514d\u8d39\u5956\u52b1\u3002", "<5>\u5df2\u62bd\u53d6\u5956\u52b1\u5361\u7247\uff01\u5176\u4f59\u5361\u7247\u53ef\u4ee5\u7528\u91d1\u5e01\u8d2d\u4e70\u3002\u7a00\u6709\u5361\u7247\u201c\u534a\u4ef7\u5361\u201d\u53ef\u4ee5\u4f7f\u672c\u6b21\u5173\u5361\u5956\u52b1\u7684\u5176\u4ed6\u5361\u7247\u4ef7\u683c\u51cf\u534a\uff01", "<5>\u9996\u9886\u6218\u80dc\u5229\u540e\u53ef\u83b7\u5f97\u65b0\u6b66\u5668\uff0c\u6b66\u5668\u54c1\u8d28\u8d8a\u9ad8\uff0c\u4f7f\u7528\u6b66\u5668\u5361\u5347\u7ea7\u540e\u63d0\u5347\u5c5e\u6027\u8d8a\u591a\uff01\uff01"};
        this.counts = new int[2];
        this.dropRates = new short[]{2, -115, -90, 0, 31, 31};
        // Each entry is the second-to-last gate id of a chapter in achievementData, and has one
        // entry per chapter.
        this.dropIds = new short[]{4, 12, 19, 26, 35};
        this.dropCounts = new short[]{1, 2, 3, 4, 5};
        this.dropTotal = 1;
        // attributeNames3, effectNames, armsHints and itemPrices are parallel, with 10 entries
        // each. They share one index per card kind.
        this.attributeNames3 = new String[]{"\u8d2a\u98df", "\u8d2a\u5a6a", "\u66b4\u6012", "\u61d2\u60f0", "\u50b2\u6162", "\u8272\u6b32", "\u5992\u5fcc", "\u6b66\u5668", "\u6b66\u5668\u7b49\u7ea7", "\u534a\u4ef7\u5361"};
        this.effectNames = new String[]{"\u653b\u51fb\u5438\u8840+5", "\u91d1\u94b1\u83b7\u5f97+1", "\u66b4\u51fb\u7387+2%", "\u751f\u547d\u4e0a\u9650+10%", "\u666e\u901a\u653b\u51fb+2%", "\u9b54\u6cd5\u653b\u51fb+2%", "\u7ecf\u9a8c\u83b7\u5f97+5%", "\u6b66\u5668", "\u6b66\u5668\u653b\u51fb+30%", "\u5361\u7247\u534a\u4ef7"};
        this.armsHints = new String[]{"\u653b\u51fb\u5438\u8840+5", "\u88c5\u5907\u65f6\u91d1\u94b1\u83b7\u5f97+1", "\u66b4\u51fb\u7387+2%", "\u88c5\u5907\u65f6\u751f\u547d\u4e0a\u9650+10%", "\u666e\u901a\u653b\u51fb\u529b+2%", "\u9b54\u6cd5\u653b\u51fb\u529b+2%", "\u88c5\u5907\u65f6\u7ecf\u9a8c\u83b7\u5f97\u91cf+5%", "", "\u6b66\u5668\u653b\u51fb\u529b+30%,\u9644\u9b42\u6b21\u6570\u4e0a\u9650+3", "\u5f53\u524d\u9875\u6240\u6709\u5361\u534a\u4ef7\u8d2d\u4e70\u3002"};
        this.armsTitles = new String[]{"\u521d\u59cb\u6b66\u5668", "\u653b\u51fb\u529b180\uff0c\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u9644\u5e26\u7206\u70b8\u6548\u679c\u3002", "\u653b\u51fb\u529b270\uff0c\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u89e6\u53d1\u9ed1\u6d1e\u6548\u679c\u3002", "\u653b\u51fb\u529b405\uff0c\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u63b7\u89e6\u53d1\u9ebb\u75f9\u6548\u679c\u3002", "\u653b\u51fb\u529b607\uff0c\u96f7\u5c5e\u6027\uff0c\u66b4\u6012\u89e6\u53d1\u9ebb\u75f9\u6548\u679c\u3002", "\u653b\u51fb\u529b911\uff0c\u5149\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5149\u6ce2\u6548\u679c\u3002", "\u653b\u51fb\u529b1367\uff0c\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u89e6\u53d1\u9ed1\u6d1e\u6548\u679c\u3002", "\u653b\u51fb\u529b2050\uff0c\u5149\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5149\u6ce2\u6548\u679c\u3002"};
        // Seven entries at 1000, then 450 and two at 5000. Order follows attributeNames3.
        this.itemPrices = new short[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 450, 5000, 5000};
        this.cardTypes = new int[6];
        this.cardFlags = new int[6];
        // encounterList, attributeNames, skillIcons and attributePrices are parallel, with 8
        // entries each. skillTags has only 7, so its index must stay below 7.
        this.encounterList = new String[]{"\u8d2a\u98df", "\u8d2a\u5a6a", "\u66b4\u6012", "\u61d2\u60f0", "\u50b2\u6162", "\u8272\u6b32", "\u5992\u5fcc", "\u6b66\u5668\u7b49\u7ea7"};
        this.attributeNames = new String[]{"\u653b\u51fb\u5438\u8840+45", "\u91d1\u94b1\u83b7\u5f97\u91cf+9", "\u66b4\u51fb\u7387+18%", "\u751f\u547d\u4e0a\u9650+90%", "\u653b\u51fb\u529b+18%", "\u9b54\u6cd5\u653b\u51fb\u529b+18%", "\u7ecf\u9a8c\u83b7\u5f97\u91cf+45%", "\u6b66\u5668\u653b\u51fb\u529b+270%"};
        this.skillIcons = new String[]{"\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u8d2a\u98df\uff0c\u653b\u51fb\u5438\u8840+45", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u8d2a\u5a6a\uff0c\u88c5\u5907\u65f6\u91d1\u94b1\u83b7\u5f97\u91cf+9", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u66b4\u6012\uff0c\u66b4\u51fb\u7387+18%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u61d2\u60f0\uff0c\u88c5\u5907\u65f6\u751f\u547d\u4e0a\u9650+90%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u50b2\u6162\uff0c\u666e\u901a\u653b\u51fb\u529b+18%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u8272\u6b32\uff0c\u9b54\u6cd5\u653b\u51fb\u529b+18%", "\u4e3a\u4e00\u4ef6\u6b66\u5668\u9644\u9b42\u5992\u5fcc\uff0c\u88c5\u5907\u65f6\u7ecf\u9a8c\u83b7\u5f97\u91cf+45%", "\u6b66\u5668\u653b\u51fb\u529b+270%\uff0c\u9644\u9b42\u6700\u5927\u6b21\u6570+27"};
        this.skillTags = new String[]{"\u5438\u8840\u503c", "\u91d1\u94b1\u83b7\u5f97\u91cf", "\u66b4\u51fb\u7387", "\u751f\u547d\u4e0a\u9650", "\u653b\u51fb\u529b", "\u9b54\u653b", "\u7ecf\u9a8c\u83b7\u5f97"};
        // Seven entries at 8000 and one at 45000 for the last slot.
        this.attributePrices = new int[]{8000, 8000, 8000, 8000, 8000, 8000, 8000, 45000};
        // Three groups of layers with 4, 4 and 1 entries. Each entry has four shorts.
        this.backgroundLayers = new short[][][]{{{41, 10, -112, 0}, {41, 10, -49, 0}, {41, -94, -112, 0}, {41, -94, -49, 0}}, {{41, -68, -100, 0}, {41, -16, -100, 0}, {41, -68, -68, 0}, {41, -16, -68, 0}}, {{41, -42, -81, 0}}};
        this.cap = 30;
        // Each entry is the last gate id of a chapter and is one more than the matching dropIds
        // entry (5 = 4 + 1). Edit it together with achievementData.
        this.availableIds = new short[]{5, 13, 20, 27, 36};
        short[] shorts02 = {4, 9, 12, 19, 26, 35, 39};
        // Allocated after availableIds so the two lengths always match; entries start at 0.
        this.availableFlags = new short[this.availableIds.length];
        this.colOffsets = new short[]{7, 15, 24, 31};
        // Sized from colOffsets, so adding a column offset adds a width slot.
        this.colWidths = new short[this.colOffsets.length];
        this.mode = 1;
        this.flags = new short[]{0, 25, 26};
        this.rowHeights = new short[]{5000, 5000, 5000};
        this.levelDescriptions = new String[]{"\u5f25\u8d5b\u4e9a", "\u6885\u4e3d\u7433", "\u83f2\u5c14\u83b1\u65af"};
        // Five chapters. The row count must match achievementData and the five-entry per-chapter
        // tables such as dropIds, availableIds and dropCounts.
        this.gateTitles = new String[][]{{"1-1 \u9ec4\u660f\u5927\u8857", "1-2 \u4e4c\u9e26\u5927\u9053", "1-3 \u7eff\u836b\u8def", "1-4 \u5df4\u5c14\u8d1d\u96f7\u65af\uff01", "\u6311\u6218\u4e4b\u8857\u5e02"}, {"2-1 \u4e03\u6865\u5927\u8857", "2-2 \u57ce\u4e2d\u4e4b\u5c71", "2-3 \u795e\u8ff9\u5c71\u811a", "2-4 \u597d\u8272\u7684\u8718\u86db\uff01", "2-5 \u795e\u8ff9\u5c71\u8170", "2-6 \u795e\u8ff9\u5c71\u9876", "2-7 \u8428\u745e\u5c14\uff01", "\u6311\u6218\u4e4b\u5c71\u58c1"}, {"3-1 \u67af\u6728\u5927\u8857", "3-2 \u6cb3\u6ee8\u8def", "3-3 \u5783\u573e\u573a\u897f\u533a", "3-4 \u5783\u573e\u573a\u5357\u533a", "3-5 \u5783\u573e\u573a\u4e2d\u533a", "3-6 \u90fd\u739b\uff01", "\u6311\u6218\u4e4b\u5783\u573e\u573a"}, {"4-1 \u5783\u573e\u573a\u5317\u533a", "4-2 \u706b\u7130\u4e4b\u6cb3", "4-3 \u71c3\u70e7\u7684\u5730\u4e0b", "4-4 \u6cb8\u817e\u4e0b\u6c34\u9053", "4-5 \u706b\u7130\u4e2d\u524d\u884c", "4-6 \u9c81\u897f\u5f17\u683c\uff01", "\u6311\u6218\u4e4b\u4e0b\u6c34\u9053"}, {"5-1 \u57ce\u5e02\u4e4b\u4e0b", "5-2 \u8fd4\u56de\u5730\u9762\u4e4b\u8def", "5-3 \u521d\u4e34\u5730\u72f1", "5-4 \u6f2b\u957f\u5f81\u9014-1", "5-5 \u6f2b\u957f\u5f81\u9014-2", "5-6 \u6f2b\u957f\u5f81\u9014-3", "5-7 \u6f2b\u957f\u5f81\u9014-4", "5-7 \u9b54\u795e\u6492\u65e6\uff01", "\u6311\u6218\u4e4b\u5730\u72f1"}};
        // For each chapter this is the row length minus two, a zero-based index into
        // achievementData. For example, achievementData[1][6] is 12, which equals dropIds[1].
        this.achievementIds = new short[]{3, 6, 5, 5, 7};
        // Always one more than achievementIds, so it is the last index of each achievementData
        // row. For example, achievementData[4][8] is 36, which equals availableIds[4].
        this.achievementFlags = new short[]{4, 7, 6, 6, 8};
        // Sized 37 so the gate ids 1 to 36 in achievementData can index it directly; index 0 is
        // never named by a gate. Adding gates means growing this array too.
        this.achievementIcons = new short[37];
        // Row i numbers the gates of chapter i, counting up from 1 with no gaps. Row lengths 5, 8,
        // 7, 7 and 9 match the row lengths of gateTitles, so the two tables must gain or lose
        // entries together.
        this.achievementData = new short[][]{{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10, 11, 12, 13}, {14, 15, 16, 17, 18, 19, 20}, {21, 22, 23, 24, 25, 26, 27}, {28, 29, 30, 31, 32, 33, 34, 35, 36}};
        // Starts at -1, which is not a valid index into any array here. Code must set it before
        // indexing with it.
        this.achievementCount = -1;
        // Shares the -1 starting value with achievementCount.
        this.achievementIndex = -1;
        this.coinOptions = new String[]{"10000\u91d1\u5e01", "\u514d\u8d39\u9886\u53d6\u793c\u5305"};
        this.pendingIndex = 0;
        this.lastIndex = 0;
        // confirmMessages and menuKeys each have two entries and are indexed together.
        this.confirmMessages = new String[]{"", "\u83b7\u5f9750000\u91d1\u5e01\uff01\u7d2f\u8ba1\u6b21\u6570\u51cf4\uff0c\u8d2d\u4e70\u7d2f\u79ef4\u6b21\u5373\u53ef\u518d\u6b21\u9886\u53d6\u3002"};
        this.menuKeys = new String[]{"", "\u60a8\u5df2\u7d2f\u8ba1\u8d2d\u4e704\u6b21\uff0c\u662f\u5426\u7acb\u5373\u9886\u53d650000\u91d1\u5e01\uff1f"};
        // Indexed in step with buttonLabels, with 13 entries each. A prompt and its result message
        // share an index.
        this.menuItems = new String[]{"\u8d2d\u4e70\u91d1\u94b1\u529f\u80fd\uff0c\u4e13\u6cbb\u5404\u79cd\u6ca1\u94b1\uff0c\u7acb\u5373\u83b7\u5f9710000\u91d1\u5e01\uff01\u53ea\u9700\u652f\u4ed83.9\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "", "\u8d2d\u4e70\u5feb\u901f\u5347\u7ea7\uff0c\u83b7\u5f97\u6062\u590d\u9b42\u3001\u7ecf\u9a8c\u9b42\u3001\u91d1\u5e01\u9b42\u7684\u6570\u91cf\u52a0\u500d\u3002\u53ea\u9700\u652f\u4ed85\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70\u521d\u7ea7\u7eff\u8272\u6b66\u5668\uff0c\u9700\u82b1\u8d39\u91d1\u5e0120000\u3002", "\u8d2d\u4e70\u521d\u7ea7\u7eff\u8272\u62f3\u5957\uff1a\u706b\u820c\u62f3\u5957\uff08\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u7206\u70b8\uff0c\u9020\u6210\u706b\u5c5e\u6027\u4f24\u5bb3\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e019000\u3002", "\u8d2d\u4e70\u4e2d\u7ea7\u84dd\u8272\u62f3\u5203\uff1a\u6b7b\u4ea1\u9570\u5200\uff08\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u9ed1\u6d1e\uff0c\u9020\u6210\u6697\u5c5e\u6027\u4f24\u5bb3\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0113500\u3002", "\u8d2d\u4e70\u4e2d\u7ea7\u84dd\u8272\u62f3\u5957\uff1a\u90fd\u96f7\u65af\u739b\u62f3\u5957\uff08\u96f7\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u96f7\u7535\uff0c\u9020\u6210\u865a\u5f31\u9ebb\u75f9\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0120200\u3002", "\u8d2d\u4e70\u9ad8\u7ea7\u7d2b\u8272\u62f3\u5203\uff1a\u96f7\u9706\u6076\u9b54\u62f3\u5251\uff08\u96f7\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u96f7\u7535\uff0c\u9020\u6210\u865a\u5f31\u9ebb\u75f9\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0130400\u3002", "\u8d2d\u4e70\u9ad8\u7ea7\u7d2b\u8272\u62f3\u5957\uff1a\u5723\u5149\u9a91\u58eb\u62f3\u5957\uff08\u5149\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u9644\u5e26\u5723\u5149\u65a9\uff09\uff0c\u9700\u82b1\u8d39\u91d1\u5e0145600\u3002", " \u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u8981\u4f60\u547d3000\uff08\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u9ed1\u6d1e\uff0c\u9020\u6210\u6697\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed810\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957\uff08\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u7206\u70b8\uff0c\u9020\u6210\u706b\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed810\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70\u5173\u5361\u529f\u80fd\uff0c\u5f00\u542f\u5168\u90e8\u5173\u5361\u3002\u5f25\u8d5b\u4e9a\u6218\u6597\u5728\u50f5\u5c38\u8086\u8650\u7684\u57ce\u5e02\u3001\u5e7d\u6697\u6df1\u9083\u7684\u5730\u72f1\u3002\u4e3a\u4e86\u62ef\u6551\u4e16\u754c\uff0c\u4e5f\u4e3a\u4e86\u6551\u56de\u7231\u4eba\uff01\u53ea\u9700\u652f\u4ed84\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u4ed8\u8d39\uff1f", "\u5f25\u8d5b\u4e9a\u6b7b\u4ea1\uff01\u7acb\u5373\u6ee1\u8840\u6ee1\u72b6\u6001\u590d\u6d3b\u3002\u53ea\u9700\u652f\u4ed82\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f"};
        // Must keep the same length and order as menuItems.
        this.buttonLabels = new String[]{"\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f9710000\u4e2a\u91d1\u5e01\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u606d\u559c\u60a8\uff0c\u83b7\u5f9750000\u91d1\u5e01\u3002", "\u8d2d\u4e70\u6210\u529f\uff01\u5438\u9b42\u7684\u6570\u91cf\u75313\u4e2a\u53d8\u62106\u4e2a\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u5723\u5b50\u62f3\u5203\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u706b\u820c\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u6b7b\u4ea1\u9570\u5203\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u90fd\u96f7\u65af\u739b\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u96f7\u9706\u6076\u9b54\u62f3\u5251\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u8d2d\u4e70\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u5723\u5149\u9a91\u58eb\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u8981\u4f60\u547d3000\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u83b7\u5f97\u6b66\u5668\uff1a\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u5df2\u6fc0\u6d3b\u6fc0\u6d3b\u540e\u7eed\u5168\u90e8\u5267\u60c5\u548c\u6240\u6709\u5173\u5361\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", "\u53d1\u9001\u6210\u529f\uff01\u539f\u5730\u6ee1\u8840\u590d\u6d3b\uff01\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01"};
        this.playerName = "\u53d1\u9001\u4e2d......";
        this.cancelText = "\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001";
        this.textWidth = 200;
        this.chapterLayouts = new short[][]{{9, -120, 135, 0}, {9, 59, 135, 4}};
        this.chapterTimer = 9;
        this.startTime = 0;
        this.currentMillis = 0;
        this.chunkLength = 0;
        this.retryCount = 0;
        this.payment = null;
        String[][] strings = {{"\u8d2d\u4e7010000\u91d1\u5e01 \uff0c\u4ec5\u97002\u5143\u3002", "70", "161", "01", "01"}, {"\u8d2d\u4e70\u5feb\u901f\u5347\u7ea7\u529f\u80fd\uff0c\u83b7\u5f97\u6062\u590d\u9b42\u3001\u7ecf\u9a8c\u9b42\u3001\u91d1\u5e01\u9b42\u7684\u6570\u91cf\u52a0\u500d\uff0c\u4ec5\u97002\u5143\u3002", "70", "161", "02", "01"}, {"\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\u529f\u80fd\uff0c\u8981\u4f60\u547d3000\uff0c\u4ec5\u97004\u5143\u3002", "70", "161", "03", "01"}, {"\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\u529f\u80fd\uff0c\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957,\u4ec5\u97004\u5143\u3002", "70", "161", "04", "01"}, {"\u8d2d\u4e70\u5173\u5361\u529f\u80fd\uff0c\u5f00\u542f\u5168\u90e8\u5173\u5361\u3002,\u4ec5\u97002\u5143\u3002", "70", "161", "05", "01"}, {"\u539f\u5730\u590d\u6d3b\uff0c\u4ec5\u97002\u5143\u3002", "70", "161", "06", "01"}};
        int[] ints = {20, 20, 40, 40, 20, 20};
        // Six entries, kept as strings rather than numbers.
        this.amounts = new String[]{"390", "500", "900", "1000", "400", "200"};
        this.gameCanvas = gameView;
        
            // Runs first and outside any try. An IOException from it ends construction before
            // payment or animator exist.
            this.loadImages();
        
        // A failure here is swallowed. If the SmsSender constructor throws, payment stays null. If
        // only open throws, payment is set but not opened, so later users cannot treat a non-null
        // payment as ready.
        try {
            // The panel is handed over before animator is assigned, so anything the sender reads
            // back from it during construction or open sees animator still null.
            this.payment = new SmsSender(this);
            this.payment.open("sms://");
        } catch (Exception e) {
        }
        this.animator = new DownloadMenu(gameView);
        DownloadMenu menu = this.animator;
        // Any exception here is swallowed, and the fields after the failing line keep whatever
        // DownloadMenu gave them. The platformType check below then works on that value.
        try {
            menu.platformInfo = new PlatformInfo(menu.gameView.appContext);
            menu.platformType = PlatformInfo.getType();
            // Scrolling text starts fully off screen to the left
            menu.scrollX = -menu.scrollText.length() * menu.gameView.font.charWidth('\u6211');
            menu.gameView.font.charWidth('\u6211');
            menu.lineHeight = menu.gameView.font.getHeight();
        } catch (Exception e) {
        }
        // This platform type shows a different price for the first special weapon
        if (this.animator.platformType == 0) {
            this.menuItems[9] = null;
            this.menuItems[10] = null;
        	this.menuItems[9] = " \u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u8981\u4f60\u547d3000\uff08\u6697\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u9ed1\u6d1e\uff0c\u9020\u6210\u6697\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed89\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
            this.menuItems[10] = "\u8d2d\u4e70\u7279\u6b8a\u6b66\u5668\uff0c\u4e0a\u5e1d\u4e4b\u624b\u62f3\u5957\uff08\u706b\u5c5e\u6027\uff0c\u66b4\u6012\u653b\u51fb\u4ea7\u751f\u7206\u70b8\uff0c\u9020\u6210\u706b\u5c5e\u6027\u4f24\u5bb3\uff09\u3002\u53ea\u9700\u652f\u4ed810\u5143\uff0c\u8bf7\u60a8\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f";
        }
        
    }
    
}
