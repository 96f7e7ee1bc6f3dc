import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class HudPanel implements GameScreen {

    private short armsIndex;
    short initFlag;
    short moveDy;
    short jumpCount;
    private String[] challengeMessages;
    private short auxState;
    private short menuIndex;
    private short animPhase;
    boolean battleEnded;
    short battleSubState;
    private short defense;
    private com.a.a.bi.p[] backgroundImages;
    private com.a.a.bi.p[] backgroundImages2;
    private boolean exitRequested;
    private int mapIndex;
    private short[][] levelLayout;
    private boolean closedFlag;
    private int bonusCounter;
    private int scrollOffset;
    private short[][] flashMouse;
    private boolean inBattle;
    private int resetCounterA;
    private int endTick;
    private int lastLevel;
    private int coinCount;
    private int flashState;
    private int bonusCount;
    private int upgradeState;
    private int displayMode;
    private int effectIndex;
    private boolean actionSent;
    private int backgroundIndex;
    int elapsedTicks;
    private int buttonIndex;
    private int cursorX;
    private int dialogPageCount;
    int hCounter;
    short bossX;
    short selectPhase;
    private short[][][] collisionMap;
    com.a.a.bi.p[] iconImages;
    short challengeState;
    private short[][][] flashActions;
    private AnimationPlayer flashScript;
    private short[][][] frameLayers;
    private short[][][] actionLayers;
    private AnimationPlayer gateModel;
    private int needsRefresh;
    private int equipFlag;
    private int challengeIndex;
    int entryCount;
    int dialogMode;
    int messageIndex;
    boolean active;
    int state;
    int killCount;
    int pageCount;
    private int pageNo;
    private int pageTotal;
    private int idleTimer;
    private String[] cityNames = {"巴尔贝雷斯", "萨瑞尔", "都玛", "鲁西弗格", "撒旦"};
    private int[] attemptsLeft = {2010, 3010, 3010, 3510, 3510};
    private int[] challengeCosts = {500, 1000, 1500, 2000, 2500};
    private short[] leftButtonPos = {25, 348};
    private short[] rightButtonPos = {615, 348};
    private int[] cursorIndices3 = new int[10];
    short[] clearedStages = new short[5];
    private String[] sceneNames = {"", "岩壁", "垃圾场", "下水道", "地狱"};
    private int[] cursorIndices2 = {0, 5, 6, 0};
    private short pageSize = 9;
    private String[] weaponNames2;
    private String[] promptTexts;
    private int[] counts;
    private short[] dropIds;
    private short[] dropCounts;
    private int dropTotal;
    private String[] attributeNames3;
    private int[] cardTypes;
    private int[] cardFlags;
    private String[] encounterList;
    private short[][][] backgroundLayers;
    private int cap;
    short[] availableFlags;
    short[] colOffsets;
    short[] colWidths;
    private String[][] gateTitles;
    short[] achievementIcons;
    private short[][] achievementData;
    private int achievementCount;
    private int achievementIndex;
    String[] menuItems;
    int textWidth;
    private int dialogPageSize;
    private long startTime;
    private long currentMillis;
    private GameView game;
    DownloadMenu animator;

    /**
     * 依次为每个卡片位选择卡片类型，选满后进入结算状态
     */
    public final void chooseNextSlot() {
        // Fills cardTypes one slot per call, with resetCounterA as the slot index. Once all slots
        // are filled, the screen moves to state 1005, and actionSent makes sure the prompt text is
        // parsed only once.
        if (resetCounterA < cardTypes.length) {
            int slot;
            label138:
            {
                if (resetCounterA < 4) {
                    slot = game.randomInt(attributeNames3.length);
                    // The very first draw is forced to 9. Slot 3 is always 8, slot 4 is always 7,
                    // and later slots draw from encounterList with length minus one as the bound.
                    if (initFlag == 0) {
                        slot = 9;
                        initFlag = 1;
                    }

                    if (resetCounterA == 3)
                        slot = 8;

                    while (slot == 7 && containsSequence(slot))
                        slot = game.randomInt(attributeNames3.length);

                    while (slot == 9 && containsSequence(slot))
                        slot = game.randomInt(attributeNames3.length);

                    // On stages 4, 12, 19, 26 and 35, slot value 7 is forced unless the boss's
                    // attrs[3] is positive or 7 is already present. On other stages a 7 is
                    // downgraded to 8 unless every availableFlags entry is zero.
                    if (game.selectedStage != 4 && game.selectedStage != 12 && game.selectedStage != 19 && game.selectedStage != 26 && game.selectedStage != 35) {
                        if (markCurrentAvailable()) {
                            if (game.stageScene.bosses[armsIndex].attrs[3] > 0 || containsSequence(7)) {
                                if (slot == 7)
                                    slot = 8;
                            } else {
                                boolean hasW = true;

                                for (int i = 0; i < availableFlags.length; ++i) {
                                    if (availableFlags[i] != 0) {
                                        hasW = false;
                                        break;
                                    }
                                }

                                if (hasW) {
                                    slot = 7;
                                    break label138;
                                }
                                if (slot == 7)
                                    slot = 8;
                            }
                        } else if (slot == 7) {
                            slot = 8;
                        }
                    } else if (game.stageScene.bosses[armsIndex].attrs[3] > 0 || containsSequence(7)) {
                        if (slot == 7)
                            slot = 8;
                    } else
                        slot = 7;
                } else if (resetCounterA == 4) {
                    slot = 7;
                } else
                    slot = game.randomInt(encounterList.length - 1);
            }

            // A repeated 8 becomes 6. Because the loop sets 6, the body runs at most once.
            while (slot == 8 && containsSequence(slot))
                slot = 6;

            cardTypes[resetCounterA] = slot;
            ++resetCounterA;
        } else if (moveDy == 0 && game.selectedStage == 4) {
            game.state = 1005;
            if (!actionSent) {
                actionSent = true;
                moveDy = 1;
                game.textLines = game.parseText(promptTexts[3], game.dialogPlayer.lineWidth);
            }
        } else {
            game.state = 1005;
            if (battleSubState == 0 && !actionSent) {
                actionSent = true;
                game.textLines = game.parseText(promptTexts[menuIndex], game.dialogPlayer.lineWidth);
            }
        }
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 444:
                // Cycles cursorIndices3[0] through 0..3, the index range of cursorIndices2.
                if (++cursorIndices3[0] > cursorIndices2.length - 1) {
                    cursorIndices3[0] = 0;
                }
                break;
            case 555:
                if (isChallengeStage(game.selectedStage) && !active) {
                    // Counts down every tick until the value drops below 10. Starting at 2010 that
                    // takes 2001 ticks. Setting active then stops further countdown and shows the
                    // continue-for-coins message once.
                    attemptsLeft[challengeIndex]--;
                    if (attemptsLeft[challengeIndex] < 10) {
                        active = true;
                        challengeMessages = new String[]{"挑战失败，花费" + challengeCosts[challengeIndex] + "金币可继续挑战"};
                        game.textLines = game.parseText(challengeMessages[0], 120);
                    }
                }
                if (game.stageScene.drainActive) {
                    // 每秒扣除5点，低于10时停止
                    if (game.stageScene.players[0].attrs[65] >= 10) {
                        currentMillis = System.currentTimeMillis();
                        if (currentMillis - startTime >= 1000L) {
                            game.stageScene.players[0].attrs[65] -= 5;
                            startTime = currentMillis;
                        }
                        break;
                    }
                    game.stageScene.drainActive = false;
                }
                break;
            case 1001:
                if (selectPhase == 0) {
                    gateModel.advance(actionLayers);
                    mapIndex = levelIndex();
                    gateModel.animIndex = pageCount;
                }

                // Unless exit or battle end is flagged, the select screen just keeps animating.
                if (!exitRequested && !battleEnded) {
                    break;
                }
                game.dialogPlayer.start();
                game.stageScene.reload();
                break;
            case 1005:
                if (actionSent) {
                    game.dialogPlayer.start();
                    game.stageScene.reload();
                    break;
                }

                // The phases run in order: wait cap ticks, raise backgroundIndex to the last
                // layer, shuffle, lower it back to 0, then show prompt 1 once.
                if (animPhase == 0) {
                    ++endTick;
                    if (endTick >= cap) {
                        animPhase = 1;
                        endTick = 0;
                    }
                } else if (animPhase == 1) {
                    ++backgroundIndex;
                    if (backgroundIndex > backgroundLayers.length - 1) {
                        animPhase = 2;
                        backgroundIndex = backgroundLayers.length - 1;
                    }
                } else if (animPhase == 2) {
                    // 逐步打乱卡片顺序
                    int j = cardTypes.length - 2;

                    // Partial shuffle of cardTypes, one swap per tick. With the six entries made
                    // by reset, j is 4, the bound passed to randomInt shrinks 4, 3, 2, and
                    // positions 3, 2 and 1 are swapped in turn. After three swaps lastLevel
                    // reaches length - 3 and the phase ends, so indices 4 and 5 are never moved.
                    int i = game.randomInt(j - lastLevel);
                    int t = cardTypes[j - lastLevel - 1];
                    cardTypes[j - lastLevel - 1] = cardTypes[i];
                    cardTypes[i] = t;
                    ++lastLevel;
                    if (lastLevel >= cardTypes.length - 3) {
                        animPhase = 3;
                        lastLevel = 0;
                    }
                } else if (animPhase == 3) {
                    --backgroundIndex;
                    if (backgroundIndex < 0) {
                        backgroundIndex = 0;
                        animPhase = 4;
                        if (battleSubState == 0 && !actionSent) {
                            actionSent = true;
                            menuIndex = 1;
                            game.textLines = game.parseText(promptTexts[menuIndex], game.dialogPlayer.lineWidth);
                        }
                    }
                }
                break;
            case 1007:
                if (exitRequested) {
                    game.dialogPlayer.start();
                    game.stageScene.reload();
                }
                break;
            case 1012:
                switch (dialogMode) {
                    case 2:
                        // Ceiling division for the page count. Any segmentIndex up to
                        // dialogPageSize gives a single page.
                        dialogPageCount = game.segmentIndex > dialogPageSize
                                ? (game.segmentIndex % dialogPageSize == 0
                                ? game.segmentIndex / dialogPageSize
                                : game.segmentIndex / dialogPageSize + 1) : 1;
                        return;
                    default:
                        return;
                }
            case 1017: {
                DownloadMenu menu = animator;
                ++menu.pressCount;
                if (menu.pressCount > 4) {
                    menu.pressCount = 0;
                }
                // pressTime climbs by itemCount - 1 per tick. Once it reaches maxTime,
                // selectedIndex advances, wrapping to 0 after the last item, and pressTime
                // restarts.
                if (menu.pressTime < menu.maxTime) {
                    menu.pressTime += menu.itemCount - 1;
                } else if (menu.pressTime >= menu.maxTime) {
                    if (menu.selectedIndex >= menu.itemCount - 1) {
                        menu.selectedIndex = 0;
                    } else {
                        menu.selectedIndex++;
                    }

                    menu.pressTime = 0;
                }

                // The width is compared before it is reduced, so it can sit below menuWidth for
                // one tick before jumping back to 640.
                if (menu.screenWidth < menu.menuWidth) {
                    menu.screenWidth = 640;
                    break;
                }
                menu.screenWidth -= menu.repeatCount;
                break;
            }
            case 1115:
                if (game.segmentIndex <= pageSize) {
                    pageTotal = 1;
                    break;
                }
                // Ceiling division with pageSize 9: 18 segments give 2 pages, 19 give 3, and 9 or
                // fewer give 1.
                pageTotal = game.segmentIndex % pageSize == 0 ? game.segmentIndex / pageSize : game.segmentIndex / pageSize + 1;
                break;
            default:
                break;
        }
    }

    public final void updateStageClearedStatus(int stageId) {
        if (stageId > 0 && stageId < 37 && achievementIcons[stageId] == 0) {
            achievementIcons[stageId] = 1;
        }
        if (stageId == 41) {
            achievementIcons[5] = 1;
            achievementIcons[6] = 1;
        }
        if (stageId == 42) {
            achievementIcons[13] = 1;
            achievementIcons[14] = 1;
        }
        if (stageId == 43) {
            achievementIcons[20] = 1;
            achievementIcons[21] = 1;
        }

        if (game.selectedStage == 26) {
            if (achievementIcons[27] == 0) {
                achievementIcons[27] = 1;
            }
            if (achievementIcons[28] == 0) {
                achievementIcons[28] = 1;
            }
        }

        if (game.selectedStage == 46) {
            achievementIcons[36] = 1;
        }

        if (game.selectedStage == 40) {
            achievementIcons[1] = 1;
        }

        // Runs last so the current stage always ends at 2, even if an earlier branch set it to 1.
        // Stage ids 1..36 only go from 0 to 1 and never lower a 2.
        if (game.selectedStage >= 0 && game.selectedStage <= 36) {
            achievementIcons[game.selectedStage] = 2;
        }
    }

    public final void resolveStageTier() {
        for (int i = 0; i < dropIds.length; ++i) {
            // If no dropIds entry matches, armsIndex keeps its previous value.
            // markCurrentAvailable overrides any match with 7.
            if (game.selectedStage == dropIds[i]) {
                armsIndex = dropCounts[i];
                break;
            }
        }

        if (markCurrentAvailable()) {
            armsIndex = 7;
        }
    }

    /**
     * 从资源文件的指定偏移处读取一张带4字节长度头的图片
     */
    public final com.a.a.bi.p loadImage(String path, long offset) {
        com.a.a.bi.p image;
        try {
            InputStream is = MIDPHelper.d(this.getClass(), path);
            is.skip(offset);

            // Big-endian 4-byte length header. Bytes 00 00 12 34 give 4660 bytes of image data.
            int len = (is.read() & 0xFF) << 24 | (is.read() & 0xFF) << 16 | (is.read() & 0xFF) << 8 | is.read() & 0xFF;

            byte[] data = new byte[len];
            is.read(data, 0, data.length);
            is.close();

            image = com.a.a.bi.p.createImage(data, 0, data.length);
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

    public final void markGateCleared() {
        int i;
        for (i = 0; i < colOffsets.length; ++i) {
            if (colOffsets[i] == game.selectedStage) {
                break;
            }
        }

        // If the stage is not in colOffsets, nothing is marked. allStagesCleared needs every
        // colWidths entry to be nonzero.
        if (i < colOffsets.length) {
            colWidths[i] = 1;
        }
    }

    public final void reset() {
        mapIndex = 0;
        resetCounterA = 0;
        endTick = 0;
        backgroundIndex = 0;
        lastLevel = 0;
        armsIndex = 0;
        jumpCount = 0;
        defense = 0;
        animPhase = 0;
        pageNo = 0;
        pageTotal = 0;
        idleTimer = 0;
        scrollOffset = 0;
        cursorX = 0;
        dialogPageCount = 0;
        dropTotal = 1;
        counts = new int[2];
        elapsedTicks = 0;
        killCount = 0;
        // Nulling these makes loadResources load the select-gate images and tables again on the
        // next entry to stage 0. gateModel is kept.
        backgroundImages2 = null;
        levelLayout = null;
        frameLayers = null;
        actionLayers = null;
        inBattle = false;
        coinCount = 0;
        auxState = 0;
        flashState = 0;
        bonusCount = 0;
        // Recreated from the same starting values, so challenge countdowns restart with each
        // reset.
        attemptsLeft = new int[]{2010, 3010, 3010, 3510, 3510};
        active = false;
        bossX = 0;
        challengeIndex = 0;
        challengeState = 0;
        bonusCounter = 0;
        effectIndex = 0;
        displayMode = 0;
        // chooseNextSlot and the shuffle both assume these six entries.
        cardTypes = new int[6];
        cardFlags = new int[6];
        upgradeState = 0;
        equipFlag = 0;
        state = 0;
        needsRefresh = 0;
        hCounter = 0;
        messageIndex = 0;
        buttonIndex = 0;
        dialogMode = 0;
        closedFlag = false;
        DownloadMenu menu = animator;
        menu.iconImages = null;
        menu.pressTime = 0;
    }

    public final void loadResources() throws IOException {
        if (game.selectedStage == 0) {
            // Each group loads only while its field is null, so repeated calls cost nothing.
            // animIndex is still refreshed from pageCount every time.
            if (backgroundImages2 == null) {
                backgroundImages2 = new com.a.a.bi.p[9];
                loadImageSet(backgroundImages2, "/SelectGateImg/SelectGateImg.bin", 0);
            }

            if (levelLayout == null) {
                levelLayout = game.readShortTable("/SelectGateData/SelectGate.mou", 5);
                frameLayers = game.readShortTable3D("/SelectGateData/SelectGate.frm", 4);
                actionLayers = game.readShortTable3D("/SelectGateData/SelectGate.act", 2);
            }

            if (gateModel == null) {
                gateModel = new AnimationPlayer();
                gateModel.tileIndexMap = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
            }
            gateModel.animIndex = pageCount;
        }
    }

    public final void drawTitleBanner() {
        int hgt = game.font.getHeight();
        if (game.selectedStage > 0 && game.selectedStage < 37 && flashState > 0) {
            if (achievementCount >= 0) {
                game.setClip(0, 120, 640, hgt + 6);
                game.drawImageAt(iconImages[4], 320, 120, 17, 0, 0);
                // Text y is 123 + font height + bonusCount inside a strip of font height + 6
                // starting at y 120. With bonusCount 0 only the top 3 pixels show, and the text
                // rises fully into the strip as bonusCount reaches minus the font height.
                game.drawOutlinedText(gateTitles[achievementCount][achievementIndex], 320, bonusCount + 120 + 3 +
                        hgt, 16768512, 17);
                // A second pass in black, one pixel right and down.
                game.drawOutlinedText(gateTitles[achievementCount][achievementIndex], 321, bonusCount + 121 + 3 +
                        hgt, 0, 17);
                // Restores the full 640x360 clip for later drawing.
                game.setClip(0, 0, 640, 360);
            }
        }
    }

    public final void updateBannerAnim() {
        if (game.selectedStage > 0 && game.selectedStage < 37 && flashState > 0) {
            if (achievementCount >= 0) {
                switch (flashState) {
                    case 1:
                        int height = game.font.getHeight();
                        // Phase 1 moves the text up one pixel per tick and clamps it at minus the
                        // font height. Phase 2 holds it for 51 ticks, then flashState 0 hides the
                        // banner.
                        bonusCount--;
                        if (bonusCount <= -height) {
                            bonusCount = -height;
                            flashState = 2;
                        }
                        break;
                    case 2:
                        ++coinCount;
                        if (coinCount > 50) {
                            coinCount = 0;
                            flashState = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    public final void drawButtons() {
        game.drawImageAt(iconImages[41], leftButtonPos[0], leftButtonPos[1], 3, 0, 0);
        game.drawImageAt(iconImages[42], rightButtonPos[0], rightButtonPos[1], 3, 0, 0);
    }


    public final void locateStage() {
        achievementCount = -1;
        achievementIndex = -1;
        coinCount = 0;
        // The break leaves only the inner loop, so if the stage appears in several rows, the last
        // match wins. If there is no match, both indices stay at -1 and flashState is left alone.
        for (int i = 0; i < achievementData.length; i++) {
            for (int j = 0; j < achievementData[i].length; j++) {
                if (game.selectedStage == achievementData[i][j]) {
                    achievementCount = i;
                    achievementIndex = j;
                    flashState = 1;
                    break;
                }
            }
        }
    }


    public final void handleConfirm() {
        if (InputState.wasPressed(65536)) {
            // The cost is checked against attrs[10] and deducted only when the gate is entered. If
            // coins are short, dialog 1012 opens in mode 1 instead.
            if (game.stageScene.players[0].attrs[10] < challengeCosts[challengeIndex]) {
                game.pushState(1012, false);
                dialogMode = 1;
                game.textLines = game.parseText(menuItems[messageIndex], textWidth);

            } else {
                game.pendingStage = (game.selectedStage);
                game.state = (999);
                game.stageScene.players[0].attrs[10] -= challengeCosts[challengeIndex];
            }
        } else if (InputState.wasPressed(131072)) {
            // Leaving sets pendingStage 0 before switching to state 999.
            game.pendingStage = 0;
            game.state = (999);
        }
    }

    public final void handleCancel() {
        if (InputState.wasPressed(65536)) {
            state = 2;
        }
    }


    public final void showWeaponHint() {
        // j为当前关卡在dropIds中的位置加一，未找到时为-1
        int j = 0;
        while (true) {
            if (j >= dropIds.length) {
                j = -1;
                break;
            }
            if (game.selectedStage == dropIds[j]) {
                ++j;
                break;
            }
            ++j;
        }

        // Shown once, because state becomes 1, and only while the game is in state 555.
        if (j <= 0 || game.stageScene.bosses[j].attrs[3] > 0 || state != 0 || game.state != 555)
            return;
        state = 1;
        game.textLines = game.parseText("<3>击败" + cityNames[j - 1] + "后，过关抽奖将会出现"
                + "武器：<4>" + weaponNames2[j] + "<3>，祝您好运！", 180);
    }


    public final void drawGate() {
        if (inBattle) {
            if (flashScript != null) {
                flashScript.drawFrame(game, backgroundImages, 320, 180, flashMouse, collisionMap, flashActions, 0, 0);
            }
        }
    }


    public final void updateGate() {
        if (inBattle && flashScript != null) {
            flashScript.advance(flashActions);
            // Once the animation finishes, inBattle is cleared, which also stops drawGate.
            if (flashScript.finished) {
                inBattle = false;
            }
        }
    }

    public final void showGateOpenedMessage() {
        // A gate already marked in clearedStages cancels the message. pageCount 0 announces the
        // last title of the last gateTitles row.
        if (clearedStages[pageCount] == 1) {
            battleEnded = false;
        }

        if (!battleEnded) {
            return;
        }

        String gateMessage;
        if (pageCount - 1 >= 0) {
            gateMessage = "<0>新开启了<1>" + sceneNames[pageCount]
                    + "<0>，挑战关：<1>"
                    + gateTitles[pageCount - 1][gateTitles[pageCount - 1].length - 1];
        } else {
            gateMessage = "<0>新开启挑战关：<1>"
                    + gateTitles[gateTitles.length - 1][gateTitles[gateTitles.length - 1].length - 1];
        }
        game.textLines = game.parseText(gateMessage, game.dialogPlayer.lineWidth);
    }

    public final void showIntroMessage() {
        // Shows only on stage 1 while entryCount is 0, and this method does not change entryCount.
        if (game.selectedStage == 1 && entryCount == 0) {
            game.pushState(1012, false);
            dialogMode = 2;
            messageIndex = 11;
            game.textLines = game.parseText(menuItems[messageIndex], textWidth);
        }
    }

    public final boolean allStagesCleared() {
        boolean cleared = false;
        // True only when bosses[7].attrs[3] is at most 0 and every colWidths entry is nonzero. An
        // empty colWidths passes the second test.
        if (game.stageScene.bosses[7].attrs[3] <= 0) {
            int i = 0;
            while (true) {
                if (i >= colWidths.length)
                    break;
                if (colWidths[i] == 0) {
                    return cleared;
                }
                i++;
            }
            cleared = true;
        }
        return cleared;
    }
}
