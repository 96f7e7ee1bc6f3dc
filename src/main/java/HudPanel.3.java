import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import com.game.lib.gfx.GameImage;

public final class HudPanel implements GameScreen {
    short[] availableIds;
    private int[] cardTypes;
    private int[] cardFlags;
    private short[] flags;
    short[] availableFlags;
    private short comboTimer;
    private boolean dragging;
    private String cancelText;
    private String[] confirmMessages;
    private String[] buttonLabels;
    private String[] menuKeys;
    String[] menuItems;
    private String[] armsTitles;
    private short armsIndex;
    private short[][] flashMouse;
    private short[][][] collisionMap;
    private short[][][] flashActions;
    GameImage[] iconImages;
    private GameImage copyrightImage;
    private GameImage[] armsImages;
    private GameImage[] armsNameImages;
    private GameImage frameSprite;
    private GameImage backSprite;
    private GameImage badgeImage;
    private GameImage[] soulNameImages;
    private GameImage[] blockSprites;
    private GameImage bannerSprite;
    private GameImage addSmallSprite;
    private GameImage addBigSprite;
    private int[] attemptsLeft = new int[]{2010, 3010, 3010, 3510, 3510};
    private GameImage[] backgroundImages;
    private String[] achievementNames;
    private String[] armsHints;
    private String[] challengeMessages;
    private short[][] achievementData;
    short[] achievementIcons;
    int elapsedTicks;
    int selectedIndex;
    private short[] button1Pos = {225, 328};
    private short[] button2Pos = {415, 328};
    private short[] messagePos = {3, -100, -100, 0};
    private short[] panelLayoutA = {3, -70, -100, 0};
    private short[] panelLayoutB = {3, 250, -100, 0};
    private short[][] cardPanelPos = {{19, -43, -74, 0}, {19, -2, -74, 2}};
    int bonusFlag;
    int entryCount;
    int dialogMode;
    int messageIndex;
    int frameCounter;
    private short[][] armsLayouts = {{20, -43, -74, 0}, {20, -2, -74, 2}};
    private int[] cursorIndices = new int[10];
    private int[] difficultyLevels = {5, 10, 17, 23, 28};
    private short[] itemPrices;
    private AnimationPlayer flashScript;
    int pendingIndex;
    private int lastIndex;
    private String[] amounts;
    int textWidth;
    private int chunkLength;
    private int retryCount;
    private PaymentAgent payment;
    private GameView game;

    private void drawTextPanel(String[] str, int yoffset, int width, int arrowOffset, int arrowSize, boolean flag, boolean flag1) {
        drawSprite(messagePos, 320, 180);
        game.graphics.setColor(16768512);
        if (flag) {
            // When flag1 is set, the wrapped game.textLines are drawn and str is ignored.
            // Otherwise each str line is spaced arrowOffset pixels apart.
            if (flag1) {
                game.drawTextLines(panelLayoutA[1] + yoffset - 60, panelLayoutA[2] + width + 180, 100, false,
                        game.textLines);
            } else {
                for (int k = 0; k < str.length; k++) {
                    game.drawText(str[k], panelLayoutA[1] + yoffset + 320, panelLayoutA[2] + width + 180 + (arrowOffset * k) - 10, 11696282, 17);
                }
            }
        } else if (flag1) {
            game.drawTextLines(panelLayoutA[1] + yoffset - 60, panelLayoutA[2] + width - 60 + 180 - 15, 100, false,
                    game.textLines);
        } else {
            for (int k = 0; k < str.length; k++) {
                game.drawText(str[k], panelLayoutA[1] + yoffset, panelLayoutA[2] + width + 180 + (arrowOffset * k) - 30,
                        11696282, 17);
            }
        }
        game.drawText("点击屏幕继续", 320, messagePos[2] + 180 + 200 - 40 - 10, 10272975, 17);
    }

    private void drawSprite(short[] transform, int anchorX, int anchorY) {
        // A transform is {image slot, x, y, frame-order index}. The slot goes through imageIndices
        // before iconImages is indexed.
        game.drawTransformed(iconImages[imageIndices[transform[0]]], transform[1], transform[2], 0, game.frameOrder[0][transform[3]], anchorX, anchorY);
    }

    private boolean containsSequence(int sequence) {
        boolean found;
        found = false;
        // Only the first cardTypes.length - 2 entries are searched.
        for (int i = 0; i < cardTypes.length - 2; i++) {
            if (cardTypes[i] == sequence) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void drawYesNoPanel(String[] str, int yoffset, int width, int arrowOffset, int arrowSize, boolean flag, boolean flag1) {
        drawSprite(messagePos, 320, 180);
        game.graphics.setColor(16768512);
        if (flag) {
            if (flag1) {
                game.drawTextLines(panelLayoutB[1] + 72 - 60 + 200, panelLayoutB[2] + width + 180 - 15, 100, false,
                        game.textLines);
            } else {
                for (int k = 0; k < str.length; k++) {
                    game.drawText(str[k], panelLayoutB[1] + 72, panelLayoutB[2] + width + 180 + (arrowOffset * k) - 10, 11696282, 17);
                }
            }
        } else if (flag1) {
            game.drawTextLines(panelLayoutB[1] + 72 - 60 + 200, panelLayoutB[2] + width - 60 + 180 - 15, 100, false,
                    game.textLines);
        } else {
            for (int k = 0; k < str.length; k++) {
                game.drawText(str[k], panelLayoutB[1] + 72, panelLayoutB[2] + width + 180 + (arrowOffset * k) - 30,
                        11696282, 17);
            }
        }
        game.drawText("是", 235, 235, 15641615, 0);
        game.drawText("否", 405, 235, 15641615, 24);
    }

    private boolean findAvailable(int selectedStage) {
        boolean result;
        result = false;
        for (int k = 0; k < availableIds.length; k++) {
            if (selectedStage == availableIds[k]) {
                // Sets challengeIndex as a side effect. drawCostDisplay reads it right after this
                // returns true.
                challengeIndex = k;
                return true;
            }
        }
        return result;
    }

    private int challengeIndex;

    // picks a slot by weighted random choice and swaps it with the entry at index
    private void reorderSequence(int index) {
        int[] nums;
        int num;
        int sum;
        int r;
        nums = new int[4];
        num = 0;
        for (int i = 0; i < cardTypes.length - 2; i++) {
            // Type 7 stands for the current arm, so its price is read from that arm's stats[9]
            // instead of itemPrices.
            if (cardTypes[i] == 7) {
                num += game.stageScene.arms[armsIndex].stats[9];
            } else {
                num += itemPrices[cardTypes[i]];
            }
        }

        sum = 0;
        for (int i = 0; i < cardTypes.length - 2; i++) {
            if (cardTypes[i] == 7) {
                if (i > 0) {
                    nums[i] = (num - game.stageScene.arms[armsIndex].stats[9]) / 1000 + nums[i - 1];
                } else {
                    nums[i] = (num - game.stageScene.arms[armsIndex].stats[9]) / 1000;
                }
                sum += nums[i];
            } else {
                if (i > 0) {
                    nums[i] = (num - itemPrices[cardTypes[i]]) / 1000 + nums[i - 1];
                } else {
                    nums[i] = (num - itemPrices[cardTypes[i]]) / 1000;

                }
                sum += nums[i];
            }
        }
        r = game.randomInt(sum) + 1;
        // If r is larger than every running total, no swap takes place.
        for (int i = 0; i < nums.length; i++) {
            if (r <= nums[i]) {
                int tmp = cardTypes[index];
                cardTypes[index] = cardTypes[i];
                cardTypes[i] = tmp;
                break;
            }
        }
    }

    private void payForItem(int index) {
        System.out.println("计费===" + this.payment.toString());
        /* 发送计费请求 */
        String s1 = amounts[index];
        String s2 = null;
        payment.requestPayment("YOUR_BILLING_ID", s1, s2);
    }

    private void refreshPurchaseText() {
        // The remaining count in this message is clamped at 0, so pendingIndex 5 shows 0. The text
        // built on the next line is not clamped.
        confirmMessages[0] = new StringBuffer().append("您已累计购买").append(pendingIndex).append("次，只需再购买").append(4 - pendingIndex < 0 ? 0 : 4 - pendingIndex).append("次即可领取50000金币。").toString();
        menuKeys[0] = new StringBuffer().append("在本游戏中，每累计购买4次金币，即可免费领取50000金币。您已累计购买").append(pendingIndex).append("次，只需再购买").append(4 - pendingIndex).append("次即可领取50000金币。").toString();
        // dialogMode 2 selects the short confirmMessages text. Any other mode selects the longer
        // menuKeys text.
        if (dialogMode == 2) {
            menuItems[1] = confirmMessages[lastIndex];
        } else {
            menuItems[1] = menuKeys[lastIndex];
        }
    }

    private void loadImages() throws IOException {
        copyrightImage = GameView.loadImage("/copyright.png");
        if (iconImages == null) {
            iconImages = new GameImage[67];
            loadImageSet(iconImages, "/UiImage/UiImage.bin", 0);
        }
        if (armsImages == null) {
            armsImages = new GameImage[8];
            loadImageSet(armsImages, "/ArmsImage/armsImg.bin", 0);
        }
        if (armsNameImages == null) {
            armsNameImages = new GameImage[8];
            loadImageSet(armsNameImages, "/ArmsImage/armsName.bin", 0);
        }
        if (blockSprites == null) {
            blockSprites = new GameImage[10];
            loadImageSet(blockSprites, "/ArmsImage/soulImg.bin", 0);
        }
        if (soulNameImages == null) {
            soulNameImages = new GameImage[9];
            loadImageSet(soulNameImages, "/ArmsImage/soulName.bin", 0);
        }
        if (badgeImage == null) {
            badgeImage = GameView.loadImage("/ArmsImage/yin.xml");
        }
        if (backSprite == null) {
            backSprite = GameView.loadImage("/ArmsImage/get.xml");
        }
        if (frameSprite == null) {
            frameSprite = GameView.loadImage("/ArmsImage/zhuang.xml");
        }
        if (addSmallSprite == null) {
            addSmallSprite = GameView.loadImage("/ArmsImage/AddS.xml");
        }
        if (addBigSprite == null) {
            addBigSprite = GameView.loadImage("/ArmsImage/AddB.xml");
        }
        if (bannerSprite == null) {
            bannerSprite = GameView.loadImage("/ArmsImage/soul.xml");
        }
        // The flash resources are all loaded together, and the check is keyed on flashScript
        // alone.
        if (flashScript == null) {
            backgroundImages = new GameImage[1];
            backgroundImages[0] = GameView.loadImage("/flash.xml");
            flashScript = new AnimationPlayer();
            flashScript.tileIndexMap = new short[]{0};
            flashMouse = game.readShortTable("/flash.mou", 5);
            collisionMap = game.readShortTable3D("/flash.frm", 4);
            flashActions = game.readShortTable3D("/flash.act", 2);
        }
    }

    private void updateInfoText() {
        // Selection indices form a grid two wide: column cursorIndices[7] plus twice row
        // cursorIndices[8]. For example, column 1 in row 1 gives index 3.
        int i = cursorIndices[7] + (cursorIndices[8] << 1);
        if (cardFlags[i] >= 0) {
            // The last two entries of cardTypes use achievementNames and a narrower wrap width.
            // The other entries use arms or hint text.
            if (i < cardTypes.length - 2) {
                if (cardTypes[i] == 7) {
                    game.textLines = game.parseText(armsTitles[armsIndex], 600);
                } else {
                    game.textLines = game.parseText(armsHints[cardTypes[i]], 600);
                }
            } else {
                game.textLines = game.parseText(achievementNames[cardTypes[i]], 280);
            }
        }
    }

    private int levelIndex() {
        int i;
        i = 0;
        // difficultyLevels ascends, so this keeps the last tier reached. Level 20 gives 2, level
        // 28 or higher gives 4, and anything below 10 gives 0.
        for (int j = 0; j < difficultyLevels.length; j++) {
            if (game.actionController.level >= difficultyLevels[j]) {
                i = j;
            }
        }
        return i;
    }

    private boolean collectProgress() {
        boolean flag;
        flag = false;
        for (int j = 0; j < game.stageScene.arms.length; j++) {
            // Returns true only when every arm has stats[17] of at least stats[3] * stats[8]. An
            // empty arms array also gives true.
            if (game.stageScene.arms[j].stats[17] < game.stageScene.arms[j].stats[3] * game.stageScene.arms[j].stats[8]) {
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    private boolean isPartialFree() {
        boolean flag = false;
        for (int i = 0; i < game.stageScene.arms.length; i++) {
            // Returns false as soon as one arm has stats[3] strictly between 0 and 99. Otherwise,
            // including when there are no arms, it returns true.
            if (game.stageScene.arms[i].stats[3] < 99) {
                if (game.stageScene.arms[i].stats[3] > 0) {
                    return flag;
                }
            }
        }
        flag = true;
        return flag;
    }

    private boolean markCurrentAvailable() {
        boolean flag;
        flag = false;
        // Only the first matching stage is marked.
        for (int i = 0; i < availableIds.length; i++) {
            if (availableIds[i] == game.selectedStage) {
                availableFlags[i] = 1;
                flag = true;
                break;
            }
        }
        return flag;
    }

    private void drawSequenceItem() {
        int i = cursorIndices[7] + (cursorIndices[8] << 1);
        int j = 0;
        int k = 0;
        int l = 0;
        if (i < cardTypes.length - 2) {
            drawLayouts(cardPanelPos, 320, 180);
            if (cardTypes[i] == 7) {
                game.drawImageAt(armsImages[armsIndex], 320, 133, 3, 0, 0);
                game.drawImageAt(armsNameImages[armsIndex], 320, 150, 3, 0, 0);
            } else {
                game.drawImageAt(blockSprites[cardTypes[i]], 320, 133, 3, 0, 0);
                // Type 9 draws no name. Types above 6 draw no banner, so their name starts at x
                // 296. Otherwise the banner sits at 296 and the name follows it.
                if (cardTypes[i] > 6 && cardTypes[i] != 9) {
                    k = 296;
                    j = 296 + soulNameImages[cardTypes[i]].getWidth();
                    l = 0;
                } else if (cardTypes[i] != 9) {
                    l = 296;
                    k = l + bannerSprite.getWidth();
                    j = k + soulNameImages[cardTypes[i]].getWidth();
                }
                if (cardTypes[i] != 9) {
                    game.drawImageAt(soulNameImages[cardTypes[i]], k, 156, 36, 0, 0);
                    game.drawImageAt(addSmallSprite, j, 156, 36, 0, 0);
                }
                if (cardTypes[i] <= 6) {
                    game.drawImageAt(bannerSprite, l, 156, 36, 0, 0);
                }
            }
        } else {
            drawLayouts(armsLayouts, 320, 180);
            if (cardTypes[i] > 6) {
                j = 296 + soulNameImages[cardTypes[i]].getWidth();
                k = 296;
                l = 0;
            } else {
                k = bannerSprite.getWidth() + 296;
                j = k + soulNameImages[cardTypes[i]].getWidth();
                l = 296;
            }
            game.drawImageAt(blockSprites[cardTypes[i]], 320, 133, 3, 0, 0);
            game.drawImageAt(soulNameImages[cardTypes[i]], k, 156, 36, 0, 0);
            game.drawImageAt(addBigSprite, j, 156, 36, 0, 0);
            if (cardTypes[i] <= 6) {
                game.drawImageAt(bannerSprite, l, 156, 36, 0, 0);
            }
        }
    }


    private void drawButtons2() {
        game.drawImageAt(iconImages[41], button1Pos[0], button1Pos[1], 3, 0, 0);
        game.drawImageAt(iconImages[42], button2Pos[0], button2Pos[1], 3, 0, 0);
    }

    private void drawCostDisplay() {
        if (findAvailable(game.selectedStage)) {
            game.drawImageAt(game.stageScene.uiImages[15], 290, 340, 0, 0, 0);
            // attemptsLeft is indexed by the position in availableIds, so that array must have no
            // more than 5 entries. The value is shown divided by 10, so 2010 displays as 201.
            game.drawNumber(attemptsLeft[challengeIndex] / 10, 325, 343, 8, 12, game.stageScene.uiImages[7], 0);
        }
    }

    private boolean hasPendingState() {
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

    private void handleMenuChoice() {
        // Message indices 0, 2 and 9 to 12 map in order to amounts[0] to amounts[5] and go through
        // payment. Every other index is applied at once as confirmed.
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


    public final void resetSelection() {
        // Replaces the array, so all ten cursor positions go back to 0.
        cursorIndices = new int[10];
    }

    @Override
    public final void applyChoice(boolean bConfirm) {
        if (bConfirm) {
            dialogMode = 4;
            game.textLines = game.parseText(buttonLabels[messageIndex], textWidth);
            switch (messageIndex) {
                default:
                    break;
                case 0:
                    // pendingIndex counts purchases. At 4 or more, lastIndex switches to 1 so the
                    // reward message is offered.
                    pendingIndex++;
                    if (pendingIndex >= 4) {
                        lastIndex = 1;
                    } else {
                        lastIndex = 0;
                    }
                    // Gold (stats[10]) is capped at 999999 after each grant.
                    game.stageScene.units[0].stats[10] += 10000;
                    if (game.stageScene.units[0].stats[10] >= 999999) {
                        game.stageScene.units[0].stats[10] = 999999;
                    }
                    break;
                case 1:
                    // Claiming the reward consumes four counted purchases.
                    pendingIndex -= 4;
                    if (pendingIndex >= 4) {
                        lastIndex = 1;
                    } else {
                        lastIndex = 0;
                    }
                    game.stageScene.units[0].stats[10] += 50000;
                    if (game.stageScene.units[0].stats[10] >= 999999) {
                        game.stageScene.units[0].stats[10] = 999999;
                    }
                    break;
                case 2:
                    bonusFlag = 1;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // pay the price, then fall through to the upgrade
                    game.stageScene.units[0].stats[10] -= game.stageScene.arms[messageIndex - 3].stats[9];
                case 9:
                case 10:
                    // The upgraded arm is the one under cursorIndices[6]. Cases 9 and 10 upgrade
                    // without any deduction.
                    game.stageScene.arms[cursorIndices[6]].stats[3]++;
                    game.stageScene.upgradeArms(cursorIndices[6]);
                    dragging = true;
                    comboTimer = 0;
                    break;
                case 11:
                    entryCount = 1;
                    break;
                case 12:
                    for (int i = 0; i < flags.length; i++) {
                        // Only the first flags entry that matches the unit's stats[50] is applied.
                        if (game.stageScene.units[selectedIndex].stats[50] == flags[i]) {
                            elapsedTicks = 1;
                            game.stageScene.units[selectedIndex].stats[8] = game.stageScene.units[selectedIndex].stats[7];
                            game.stageScene.setUnitState(game.stageScene.units[selectedIndex], 1, 0, 0, 0, -1, -1);
                            game.stageScene.units[selectedIndex].stats[56] = 1;
                            break;
                        }
                    }
                    break;
            }
            // Progress is saved after every confirmed choice, including indices that change
            // nothing.
            game.saveGame();
        } else {
            // A cancel changes no game state and only shows cancelText.
            dialogMode = 5;
            game.textLines = game.parseText(cancelText, textWidth);
        }
    }

    public final void loadImageSet(GameImage[] gameViews, String ui, int typeEnum) {
        try {
            InputStream stream = MIDPHelper.d(getClass(), ui);
            // each entry: a 4-byte big-endian length, then that many image bytes; a length <= 0 ends the list
            chunkLength = stream.read() & 0xFF;
            chunkLength <<= 8;
            chunkLength |= stream.read() & 0xFF;
            chunkLength <<= 8;
            chunkLength |= stream.read() & 0xFF;
            chunkLength <<= 8;
            chunkLength |= stream.read() & 0xFF;
            int length = chunkLength;
            while (length > 0) {
                byte[] temp = new byte[length];
                stream.read(temp, 0, temp.length);
                // retryCount is the write position in the target array. The array must have room
                // for every entry in the file.
                gameViews[retryCount] = GameImage.createImage(temp, 0, temp.length);
                retryCount++;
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

            // Both counters go back to 0 on success and on failure, so the next set starts filling
            // at slot 0. After an exception the array keeps whatever images were loaded before it.
            retryCount = 0;
            chunkLength = 0;
        } catch (Exception error) {
            retryCount = 0;
            chunkLength = 0;
            error.printStackTrace();
        } finally {
            System.gc();
        }

    }

    public final void setHintTexts(String[] strings) {
        challengeMessages = strings;
    }

    public final void drawLayouts(short[][] shorts, int anchorX, int anchorY) {
        for (int i = 0; i < shorts.length; i++) {
            game.drawTransformed(iconImages[imageIndices[shorts[i][0]]], shorts[i][1], shorts[i][2], 0, game.frameOrder[0][shorts[i][3]], anchorX, anchorY);
        }
    }

    public final int findUnlockGroup() {
        for (int i = 0; i < achievementData.length; i++) {
            for (int j = 0; j < achievementData[i].length; j++) {
                short word = achievementData[i][j];
                // first set entry outside the excluded slots, or 1 if there is none
                int k;
                // This result does not depend on word, so every entry compares against the same k.
                for (k = 0; k < achievementIcons.length; k++) {
                    if (achievementIcons[k] == 1 && k != 5 && k != 13 && k != 20 && k != 27 && k != 36) {
                        break;
                    }
                }
                if (k >= achievementIcons.length) {
                    k = 1;
                }

                if (word == k) {
                    return i;
                }
            }
        }

        // Returns 0 both when group 0 matches and when nothing matches.
        return 0;
    }
}
