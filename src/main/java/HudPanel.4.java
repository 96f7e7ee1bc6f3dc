import com.game.engine.graphics.Image;

/**
 * Draws the HUD, menus, card and shop screens for a numeric screen id, on a 640x360 canvas centred
 * at 320,180.
 */
public final class HudPanel implements GameScreen {

	int progressStep;
	private short armsIndex;
	short jumpCount;
	private Image[] armsNameImages;
	private Image copyrightImage;
	private String[] messageLines;
	private String[] infoLines;
	private short stageDialogState;
	private short messageIndex;
	private short animPhase;
	boolean battleEnded;
	short facing;
	private short defense;
	private Image[] backgroundImages2;
	private boolean inBattle;
	private int mapIndex;
	private short[][] levelLayout;
	private boolean closedFlag;
	private int bonusCounter;
	private int upgradeState;
	private int cardViewMode;
	private Image[] armsImages;
	private int statCursor;
	private boolean actionSent;
	private int backgroundIndex;
	private Image upgradeMarkSprite;
	private Image backSprite;
	private Image badgeImage;
	private Image[] blockSprites;
	private Image[] soulNameImages;
	private Image addSmallSprite;
	private Image addBigSprite;
	private Image bannerSprite;
	int elapsedTicks;
	private int buttonIndex;
	private int pageIndex;
	private int pageCount;
	short bossY;
	short menuState;
	Image[] images;
	short challengeState;
	private short[][][] frameLayers;
	private short[][][] actionLayers;
	private DialogBox dialogBoxState;
	int dialogMode;
	int shopItemIndex;
	boolean active;
	int hintState;
	int targetIndex;
	int coinsCollected;
	private int pageNo;
	private int pageTotal;
	private String[] hintLines = { "" };
	byte[] keyBuffer = new byte[2];
	/**
	 * Layout rows are {sprite id, dx, dy, transform, width, height}. The id indexes
	 * spriteImageIds, dx and dy are offsets from the 320,180 centre, and width and height feed the
	 * bar clips.
	 */
	private short[] titlePos = { 320, 43 };
	private short[] leftButtonPos = { 25, 348 };
	private short[] rightButtonPos = { 615, 348 };
	private short[][] platformLayout = { { 9, -120, 135, 0 }, { 9, 59, 135, 4 }, { 10, -67, -150, 0 } };
	private short[][] framePanel = { { 9, -320, 155, 0 }, { 9, 259, 155, 4 }, { 10, -67, -150, 0 } };
	private short[] popupFrame = { 3, -100, -100, 0 };
	private short[] popupTextPos = { 3, -70, -100, 0 };
	private short[][] cardPanelPos = { { 19, -43, -74, 0 }, { 19, -2, -74, 2 } };
	private short[][] statPanelPos = { { 6, -66, -12, 0 }, { 6, -66, 18, 0 }, { 6, -66, 48, 0 }, { 45, -26, -7, 0 }, { 46, -31, 24, 0 }, { 47, -31, 54, 0 } };
	private short[][] hudLayout = { { 24, -281, -179, 0 }, { 8, -313, -169, 0 }, { 1, -320, -179, 0 }, { 9, -320, 155, 0 }, { 9, 259, 155, 4 } };
	private short[][] loadingBarFrame = { { 13, -117, 79, 0 } };
	private short[][] volumePanelLayout = { { 12, -112, -13, 0 }, { 21, -5, -9, 2 }, { 21, -85, -10, 0 }, { 12, 91, -13, 4 } };
	private short[][] upgradePanel = { { 19, -42, -112, 0 }, { 19, -2, -112, 2 } };
	private short[][] specialPanel = { { 41, 10, 12, 0 }, { 41, -93, 12, 0 }, { 20, -94, 12, 0 }, { 20, 10, 12, 0 }, { 20, -54, 12, 2 }, { 20, 50, 12, 2 } };
	/**
	 * Slot use in this class: 0 fade frame, 2 and 3 menu rows, 4 and 5 card grid cell, 6 chosen
	 * card, 7 and 8 slot cell, 9 gate row.
	 */
	private int[] selection = new int[10];
	private short[][] cardBackPanelAlt2 = { { 30, -63, 143, 0, 127, 17 }, { 44, -50, 145, 0 } };
	private short[][] cardBackPanelAlt = { { 30, -65, 129, 0, 127, 17 }, { 43, -50, 131, 0 } };
	private short[] levelBar = { 26, -228, -174, 0, 223, 10 };
	private short[] expBar = { 25, -228, -144, 0, 223, 7 };
	private short[] hpBar = { 51, -228, -158, 0, 223, 7 };
	private short[] attackBar = { 27, -59, 130, 0, 118, 15 };
	private short[][] attackBarFrame = { { 11, -81, 129, 4 }, { 11, 58, 129, 0 } };
	private short[] magicBar = { 28, -59, 144, 0, 118, 15 };
	private int[] bonusTable = { 0, 5, 6, 0 };
	private int[] fadePos = { 15, -121, 77, 0, 19, 21 };
	private short[] loadingBarPos = { 14, -117, 82, 0, 232, 12 };
	/**
	 * These positions are computed once when the object is built from menuBaseX and menuBaseY, so
	 * later changes to those values do not move the buttons.
	 */
	private short[] startButtonPos = { 7, (short) (-116 - menuBaseX), (short) (menuBaseY - 6), 0, 125, 22 };
	private short[] backButtonPos = { 2, (short) (1 - menuBaseX), (short) (menuBaseY + 3), 4, 31, 31 };
	private short menuSpacing = 29;
	private short[] nextButtonPos = { 7, (short) (menuBaseX - 9), (short) (menuBaseY - 6), 0, 125, 22 };
	private short[] prevButtonPos = { 2, (short) (menuBaseX - 30), (short) (menuBaseY + 1), 0, 31, 31 };
	int lives = 10;
	private short[] volumeBarPos = { 23, -71, -6, 0, 144, 12 };
	private short helpLines = 9;
	private short[] selectionFramePos = { 2, -115, -90, 0, 31, 31 };
	private short[][] selectionMarker;
	private int columnWidth;
	private int pageSize2;
	private String[] attributeNames2;
	private short[] rewardWeights3;
	private short[] rewardChances2;
	private short[] priceA;
	private short[] priceB;
	private short[] cardCursor;
	private int cursorX;
	private String[] attributeNames3;
	private int[] cardTypes;
	private int[] cardFlags;
	private String[] skillTags;
	private short[][][] backgroundLayers;
	private String[][] gateTitles;
	private short[] achievementIds;
	private short[] achievementFlags;
	short[] achievementIcons;
	private short[][] achievementData;
	private String[] coinOptions;
	private String playerName;
	private String cancelText;
	int textWidth;

	// Draws the screen identified by the given screen id.
	public final void drawScreen(int screen) {
		int lineHeight = game.font.getHeight() + 3;
		// Offsets after a label count each character as twice the width of 'c', because these
		// labels hold wide characters; the estimate is (length - 1) * charSpacing.
		int charSpacing = game.font.charWidth('c') << 1;
		switch (screen) {
			// Loading screen with a clipped progress bar.
			case 444: {
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				// Multiply before dividing so integer division does not truncate the ratio to 0.
				// For example, 232 * 3 / 10 gives 69 px. A stepLimit of 0 throws
				// ArithmeticException.
				int barWidth = loadingBarPos[4] * game.stepCounter / game.stepLimit;
				drawLayouts(dialogLayout, 320, 180);
				drawLayouts(loadingBarFrame, 320, 180);
				// The clip is the bar width, so only the filled part of the sprite shows. Full
				// width is loadingBarPos[4]; clip x and y are the layout offsets plus the 320,180
				// screen centre.
				game.setClip(loadingBarPos[1] + 320, loadingBarPos[2] + 180, barWidth, loadingBarPos[5]);
				drawSprite(loadingBarPos, 320, 180);
				// The full 640x360 clip must be restored before any later draw. Otherwise every
				// later draw this frame is cut to the bar rectangle.
				game.setClip(0, 0, 640, 360);
				// The fade sprite follows the leading edge of the bar (barWidth + fadePos[1]). Its
				// frame comes from bonusTable[selection[0]], so selection[0] must stay in 0..3.
				game.drawImage(images[spriteImageIds[fadePos[0]]], barWidth + fadePos[1], fadePos[2], 0, bonusTable[selection[0]], 320, 180);
				String str = "";
				// The saved tag also checks currentScreen, because drawScreen can be asked to draw
				// a screen that is not the current one. In that case this screen is only a
				// backdrop and must not show live status.
				if (game.actionController.progress >= 5 && game.currentScreen == 444) {
					str = "(已保存)";
				}
				game.drawString("读取中......" + str, 210, 250, 15900788, 36);
			break;
			}
			// In-stage HUD with player bars, target bars and popups.
			case 555: {
				drawLayouts(hudLayout, 320, 180);

				int barWidth;
				// Life bar width is full minus the missing share: width - width * (attrs[7] -
				// attrs[8]) / attrs[7]. With 223 px, max 100 and current 40, that is 223 - 133 =
				// 90. attrs[7] must not be 0.
				barWidth = levelBar[4] - levelBar[4] * (game.stageScene.actors[0].attrs[7] - game.stageScene.actors[0].attrs[8]) / game.stageScene.actors[0].attrs[7];
				// When current life is below zero, the missing share exceeds full width. This
				// keeps the clip width from going negative.
				barWidth = barWidth < 0 ? 0 : barWidth;
				game.setClip(levelBar[1] + 320, levelBar[2] + 180, barWidth, levelBar[5]);
				drawSprite(levelBar, 320, 180);
				game.setClip(0, 0, 640, 360);
				String str1 = "等级 " + game.stageScene.actors[0].attrs[18];
				game.drawString(str1, 65, 51, 14629383, 0);
				game.drawString("  金币 " + game.stageScene.actors[0].attrs[10], (str1.length() - 1) * charSpacing + 65, 51, 15641615, 0);

				// Exp needed for the next level is (level - 1) * expPerLevel + baseExp, the same
				// formula as the stat screen. At level 3 with 50 per level and base 100, it needs
				// 200, so 100 exp fills 111 of 223 px.
				barWidth = game.stageScene.actors[0].attrs[21] * expBar[4] / ((game.stageScene.actors[0].attrs[18] - 1) * game.stageScene.expPerLevel + game.stageScene.baseExp);
				// Exp beyond the requirement is clamped so the bar never overruns its frame.
				barWidth = barWidth > expBar[4] ? (int) expBar[4] : barWidth;
				game.setClip(expBar[1] + 320, expBar[2] + 180, barWidth, expBar[5]);
				drawSprite(expBar, 320, 180);
				game.setClip(0, 0, 640, 360);

				barWidth = game.stageScene.actors[0].attrs[65] * hpBar[4] / 100;
				barWidth = barWidth > hpBar[4] ? (int) hpBar[4] : barWidth;
				game.setClip(hpBar[1] + 320, hpBar[2] + 180, barWidth, hpBar[5]);
				drawSprite(hpBar, 320, 180);
				game.setClip(0, 0, 640, 360);

				// Actor 0 is the player, so the target's bars appear only when another actor is
				// targeted.
				if (targetIndex > 0) {
					barWidth = attackBar[4] - attackBar[4] * (game.stageScene.actors[targetIndex].attrs[7] - game.stageScene.actors[targetIndex].attrs[8]) / game.stageScene.actors[targetIndex].attrs[7];
					barWidth = barWidth < 0 ? 0 : barWidth;
					drawLayouts(cardBackPanelAlt2, 320, 180);
					drawLayouts(cardBackPanelAlt, 320, 180);

					game.setClip(attackBar[1] + 320, attackBar[2] + 180, barWidth, attackBar[5]);
					drawSprite(attackBar, 320, 180);
					game.setClip(0, 0, 640, 360);

					// Target energy is scaled against the shared energyMax, which must be
					// non-zero.
					barWidth = game.stageScene.actors[targetIndex].attrs[24] * magicBar[4] / game.stageScene.energyMax;
					barWidth = barWidth > magicBar[4] ? (int) magicBar[4] : barWidth;
					game.setClip(magicBar[1] + 320, magicBar[2] + 180, barWidth, magicBar[5]);
					drawSprite(magicBar, 320, 180);
					game.setClip(0, 0, 640, 360);

					drawLayouts(attackBarFrame, 320, 180);
				}

				if (game.mapView.frameOrder[game.selectedStage][2] == 1 || game.mapView.frameOrder[game.selectedStage][2] == 4 || game.mapView.frameOrder[game.selectedStage][2] == 3) {
					game.drawImageAt(images[64], 640 - images[64].getWidth(), 0, 0, 0, 0);
				}
				// The corner image and both side buttons appear only when this HUD is the current
				// screen, not when it is drawn beneath another screen.
				if (game.currentScreen == 555) {
					game.drawImageAt(images[66], 585, 20, 0, 0, 0);
					game.drawImageAt(images[43], leftButtonPos[0], leftButtonPos[1], 3, 0, 0);
					game.drawImageAt(images[44], rightButtonPos[0], rightButtonPos[1], 3, 0, 0);
				}
				drawCostDisplay();
				if (active) {
					drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, false, true);
				}
				if (hintState == 1) {
					drawTextPanel(hintLines, 72, 85, lineHeight, 16768512, false, false);
					game.drawTextLines(popupFrame[1] + 20 + 320, popupFrame[2] - 75 + 100 + 180, 100, true, game.textLines);
				}
			break;
			}
			case 666:
				if (menuState == 0) {
					drawLayouts(stageLayouts2, 320, 180);
					// Both buttons move down menuSpacing px per selected row. Row 2 shifts them 58
					// px.
					drawSprite(backButtonPos, 320, menuSpacing * selection[2] + 180);
					drawSprite(startButtonPos, 320, menuSpacing * selection[2] + 180);
					drawButtons();
				} else if (menuState == 1) {
					drawLayouts(dialogLayout, 320, 180);
					drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
				}

			break;
			case 1001:
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				if (bossY == 0) {
					dialogBoxState.drawFrame(game, backgroundImages2, 320, 180, levelLayout, frameLayers, actionLayers, 0, 0);
					// The marker is drawn only when coinsCollected is past mapIndex, 40 px apart
					// per step from x 205.
					if (coinsCollected > mapIndex) {
						game.drawImageAt(images[17], coinsCollected * 40 + 5 + 200, 172, 36, 0, 0);
					}
					game.drawString("左右拖拽选关，点击确定进入关卡", 320, lineHeight + 75, 15608856, 33);

					drawLayouts(framePanel, 320, 180);
					game.drawImageAt(images[47], titlePos[0], titlePos[1], 3, 0, 0);
					drawButtons();
					if (stageDialogState == 1) {
						drawTextPanel(messageLines, 350, 100, lineHeight, 16768512, false, false);
					}
				} else {
					drawLayouts(dialogLayout, 320, 180);
					drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
				}
				if (inBattle || battleEnded) {
					// The overlay layout is chosen by the dialog step; only the final step also
					// draws the wrapped text.
					drawLayouts(stageLayouts[game.dialogPlayer.step], 320, 180);
					if (game.dialogPlayer.step == stageLayouts.length - 1) {
						game.drawTextLines(220, 290, game.textLineStep, true, game.textLines);
					}
				}
			break;
			case 1002: {
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				game.drawImageAt(images[33], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawString("等级:" + game.stageScene.actors[0].attrs[18], priceB[0], priceB[1] + 0, 15641615, 0);
				game.drawString("生命:" + game.stageScene.actors[0].attrs[8] + "/" + game.stageScene.actors[0].attrs[7], priceB[0], priceB[1] + lineHeight, 15641615, 0);
				game.drawString("经验:" + game.stageScene.actors[0].attrs[21] + "/" + ((game.stageScene.actors[0].attrs[18] - 1) * game.stageScene.expPerLevel + game.stageScene.baseExp), priceB[0], priceB[1] + (lineHeight << 1), 15641615, 0);
				game.drawString("攻击:" + game.stageScene.actors[0].attrs[5], priceB[0], priceB[1] + lineHeight * 3, 15641615, 0);
				String str1 = "攻击:" + game.stageScene.actors[0].attrs[5];
				game.drawString(" +" + game.stageScene.cards[game.stageScene.equippedCard].stats[15], (str1.length() - 1) * charSpacing + priceB[0], priceB[1] + lineHeight * 3, 14629383, 0);
				game.drawString("魔攻:" + game.stageScene.actors[0].attrs[13], priceB[0], priceB[1] + (lineHeight << 2), 15641615, 0);
				str1 = "魔攻:" + game.stageScene.actors[0].attrs[13];
				game.drawString(" +" + game.stageScene.cards[game.stageScene.equippedCard].stats[16], (str1.length() - 1) * charSpacing + priceB[0], priceB[1] + (lineHeight << 2), 14629383, 0);
				game.drawString("暴击:" + game.stageScene.actors[0].attrs[6] + "%", priceB[0], priceB[1] + lineHeight * 5, 15641615, 0);
				str1 = "暴击:" + game.stageScene.actors[0].attrs[6] + "%";
				game.drawString("  +" + game.stageScene.cards[game.stageScene.equippedCard].stats[13] + "%", (str1.length() - 1) * charSpacing + priceB[0], priceB[1] + lineHeight * 5, 14629383, 0);
				game.drawString("金钱:" + game.stageScene.actors[0].attrs[10], priceB[0], priceB[1] + lineHeight * 6, 15641615, 0);

				drawButtons2();
			break;
			}
			// Card collection shown as a two-column grid.
			case 1003:
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(cardGridLayout, 320, 180);

				for (int card = 0; card < game.stageScene.cards.length; card++) {
					if (cardViewMode == 0) {
						game.drawImageAt(armsImages[game.stageScene.cards[card].stats[0]], columnWidth * (card % 2) + 268, card / 2 * pageSize2 + 96, 3, 0, 0);
					} else if (cardViewMode == 1) {
						game.drawImageAt(armsImages[game.stageScene.cards[card].stats[0]], columnWidth * (card % 2) + 268, card / 2 * pageSize2 + 96, 3, 0, 0);
						if (game.stageScene.cards[card].stats[3] > 0) {
							if (game.stageScene.equippedCard == card) {
								game.drawImageAt(badgeImage, columnWidth * (card % 2) + 268, card / 2 * pageSize2 + 96 - 15, 3, 0, 0);
							} else {
								game.drawImageAt(backSprite, columnWidth * (card % 2) + 268, card / 2 * pageSize2 + 96 - 15, 3, 0, 0);
							}
						}
					}
					// Cards whose stats[3] is 0 or less get the selectionMarker overlay.
					if (game.stageScene.cards[card].stats[3] <= 0) {
						drawLayouts(selectionMarker, columnWidth * (card % 2) + 320, card / 2 * pageSize2 + 180);
					}
					if (cardViewMode == 0) {
						game.drawImageAt(armsNameImages[game.stageScene.cards[card].stats[0]], columnWidth * (card % 2) + 268, card / 2 * pageSize2 + 122, 33, 0, 0);
					} else if (cardViewMode == 1) {
						game.drawImageAt(armsNameImages[game.stageScene.cards[card].stats[0]], columnWidth * (card % 2) + 268, card / 2 * pageSize2 + 122, 33, 0, 0);
					}
				}

				// The badge marks the equipped card, using the same column and row split as the
				// grid.
				game.drawImageAt(badgeImage, columnWidth * (game.stageScene.equippedCard % 2) + 320 - 80, pageSize2 * (game.stageScene.equippedCard / 2) + 180 - 110, 0, 0, 0);
				drawSprite(selectionFramePos, columnWidth * selection[4] + 320, pageSize2 * selection[5] + 180);
				if (messageIndex == 1) {
					drawSprite(popupFrame, 320, 180);
					game.graphics.setColor(15652216);
					game.drawTextLines(popupTextPos[1] + 320 + 20, popupTextPos[2] + 35 + 180, 10, false, game.textLines);
					game.drawString("点击屏幕继续", 320, popupFrame[2] + 180 + 200 - 40, 15652216, 17);
				} else if (messageIndex == 2) {
					if (cardViewMode == 1) {
						// This writes into the shared spriteImageIds table, and the change
						// outlives this frame. Every layout that uses sprite id statPanelPos[3][0]
						// shows the new image until something else assigns it.
						spriteImageIds[statPanelPos[3][0]] = 59;
					} else if (cardViewMode == 0) {
						spriteImageIds[statPanelPos[3][0]] = 53;
					}
					drawSprite(popupFrame, 320, 180);
					drawLayouts(cardPanelPos, 320, 180);
					game.drawImageAt(armsImages[selection[6]], 320, 133, 3, 0, 0);
					game.drawImageAt(armsNameImages[selection[6]], 320, 155, 3, 0, 0);
					drawLayouts(statPanelPos, 320, 180);
					drawSprite(rewardWeights3, 320, statCursor * 30 + 180);
					drawSprite(rewardChances2, 320, statCursor * 30 + 180);
				}
				if (cardViewMode == 0) {
					game.drawImageAt(images[46], titlePos[0], titlePos[1], 3, 0, 0);
				} else if (cardViewMode == 1) {
					game.drawImageAt(images[59], titlePos[0], titlePos[1], 3, 0, 0);
				}
				drawButtons2();
			break;
			// Card draw and soul upgrade screen; facing 1 shows the confirm dialog instead.
			case 1005:
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				if (facing == 0) {
					drawLayouts(platformLayout, 320, 180);
					if (animPhase == 5 && defense == 0) {
						drawLayouts(specialPanel, 320, 180);
					}
					drawLayouts(backgroundLayers[backgroundIndex], 320, 180);
					game.drawImageAt(images[34], titlePos[0], titlePos[1], 3, 0, 0);
					if ((animPhase == 5) || (animPhase == 4)) {
						drawSprite(cardCursor, columnWidth * selection[7] + 320, pageSize2 * selection[8] + 180);
					}
					if (animPhase == 0 || animPhase == 5) {
						for (int slot = 0; slot < cardTypes.length - 2; slot++) {

							// A negative flag hides the slot entirely. A flag of 1 adds the back
							// marker; otherwise, when cursorX is 2, the upgrade mark is drawn
							// instead.
							if (cardFlags[slot] >= 0) {
								if (cardTypes[slot] == 7) {
									game.drawImageAt(armsImages[armsIndex], columnWidth * (slot % 2) + 268, slot / 2 * pageSize2 + 96, 3, 0, 0);
									game.drawImageAt(armsNameImages[armsIndex], columnWidth * (slot % 2) + 268, slot / 2 * pageSize2 + 122, 33, 0, 0);
								} else {
									// These start at 0 because type 9 assigns none of them, and
									// Java needs them definitely assigned.
									int nameX = 0, plusX = 0, iconX = 0;
									game.drawImageAt(blockSprites[cardTypes[slot]], columnWidth * (slot % 2) + 268, slot / 2 * pageSize2 + 96, 3, 0, 0);
									// Types above 6 (other than 9) show name and plus only. Types
									// 0..6 put the banner icon before the name. Type 9 shows the
									// block sprite alone.
									if (cardTypes[slot] > 6 && cardTypes[slot] != 9) {
										nameX = columnWidth * (slot % 2) + 238;
										plusX = nameX + soulNameImages[cardTypes[slot]].getWidth();
									} else if (cardTypes[slot] != 9) {
										iconX = columnWidth * (slot % 2) + 238;
										nameX = iconX + bannerSprite.getWidth();
										plusX = nameX + soulNameImages[cardTypes[slot]].getWidth();
									}
									if (cardTypes[slot] != 9) {
										game.drawImageAt(soulNameImages[cardTypes[slot]], nameX, slot / 2 * pageSize2 + 122, 36, 0, 0);
										game.drawImageAt(addSmallSprite, plusX, slot / 2 * pageSize2 + 122, 36, 0, 0);
									}
									if (cardTypes[slot] <= 6) {
										game.drawImageAt(bannerSprite, iconX, slot / 2 * pageSize2 + 122, 36, 0, 0);
									}
								}
								if (cardFlags[slot] == 1) {
									game.drawImageAt(backSprite, columnWidth * (slot % 2) + 250 + 15, slot / 2 * pageSize2 + 90 - 6, 3, 0, 0);
								} else if (cursorX == 2) {
									game.drawImageAt(upgradeMarkSprite, columnWidth * (slot % 2) + 268 + 15, slot / 2 * pageSize2 + 96 - 6, 3, 0, 0);
								}
							}
						}
					}
					// The last two slots are only shown in this mode.
					if (animPhase == 5 && defense == 0) {
						for (int slot = cardTypes.length - 2; slot < cardTypes.length; slot++) {
							if (cardFlags[slot] >= 0) {
								int nameX, plusX, iconX = 0;
								if (cardTypes[slot] > 6) {
									nameX = columnWidth * (slot % 2) + 238;
									plusX = soulNameImages[cardTypes[slot]].getWidth() + nameX;
								} else {
									iconX = columnWidth * (slot % 2) + 238;
									nameX = iconX + bannerSprite.getWidth();
									plusX = soulNameImages[cardTypes[slot]].getWidth() + nameX;
								}
								game.drawImageAt(blockSprites[cardTypes[slot]], columnWidth * (slot % 2) + 268, slot / 2 * pageSize2 + 96, 3, 0, 0);
								game.drawImageAt(soulNameImages[cardTypes[slot]], nameX, slot / 2 * pageSize2 + 122, 36, 0, 0);
								game.drawImageAt(addBigSprite, plusX, slot / 2 * pageSize2 + 122, 36, 0, 0);
								if (cardTypes[slot] <= 6) {
									game.drawImageAt(bannerSprite, iconX, slot / 2 * pageSize2 + 122, 36, 0, 0);
								}

								if (cardFlags[slot] == 1) {
									game.drawImageAt(backSprite, columnWidth * (slot % 2) + 250 + 15, slot / 2 * pageSize2 + 90 - 6, 3, 0, 0);
								} else if (cursorX == 2) {
									game.drawImageAt(upgradeMarkSprite, columnWidth * (slot % 2) + 268 + 15, slot / 2 * pageSize2 + 96 - 6, 3, 0, 0);
								}

							}
						}
					}

					// Slots form a two-column grid, so slot = column + row * 2. Column 1 of row 2
					// is slot 5. cardFlags and cardTypes must cover every reachable slot.
					int selectedSlot = selection[7] + (selection[8] << 1);

					if (cardFlags[selectedSlot] >= 0) {
						if (!actionSent && defense == 0) {
							// The detail text shows for an ordinary slot only in phase 5. For the
							// last two slots it shows in any phase.
							if ((animPhase == 5 && selectedSlot < cardTypes.length - 2) || selectedSlot >= cardTypes.length - 2) {
								game.graphics.setColor(11696282);
								game.drawTextLines(190, 252, 5, false, game.textLines);
							}
						}
					}

					if (defense != 0) {
						if (defense == 2) {
							drawTextPanel(messageLines, 72, 100, lineHeight, 16768512, true, false);
						} else if (defense == 3 || defense == 4) {
							drawTextPanel(messageLines, 72, 100, lineHeight, 16768512, true, false);
							drawSequenceItem();
						} else if (defense == 5) {
							drawSprite(popupFrame, 320, 180);
							game.drawMenu(infoLines, 0, infoLines.length, 55, 100, 16768512, 0);
							game.drawString("点击屏幕继续", 320, popupFrame[2] + 180 + 200 - 40, 15641615, 17);
						} else {
							drawTextPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
						}
					}
					if (jumpCount != 0) {
						drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, true, false);
						drawSequenceItem();
					}

					game.drawString("金币：" + game.stageScene.actors[0].attrs[10], 320, 300, 15900788, 17);

					if (animPhase < 4) {
						game.drawString("洗牌后选择一张卡片", 320, 240, 11696282, 17);
					}

					drawButtons2();
					if (actionSent) {
						drawLayouts(stageLayouts[game.dialogPlayer.step], 320, 180);
						if (game.dialogPlayer.step == stageLayouts.length - 1) {
							game.drawTextLines(220, 290, game.textLineStep, true, game.textLines);
						}
					}

				} else if (facing == 1) {
					drawLayouts(dialogLayout, 320, 180);
					drawYesNoPanel(messageLines, 72, 90, lineHeight, 16768512, false, false);
				}
			break;
			case 1006:
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(dialogLayout, 320, 180);
				if (elapsedTicks == 0) {
					drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
				} else if (elapsedTicks == 1 || elapsedTicks == 2) {
					drawTextPanel(messageLines, 395, 100, lineHeight, 16768512, false, false);
				}
			break;
			case 1007: {

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				final int rowHeight = game.font.getHeight() + 5;
				drawLayouts(platformLayout, 320, 180);
				game.drawImageAt(images[47], titlePos[0], titlePos[1], 3, 0, 0);
				for (int row = 0; row < gateTitles[coinsCollected].length; row++) {
					int color = 16768512;
					String suffix = "";
					// Row state comes from achievementIcons via achievementData. 0 means not
					// opened, 1 means new, and other values fall through to the highlight and
					// passed checks.
					if (achievementIcons[achievementData[coinsCollected][row]] == 0) {
						color = 15369475;
						suffix = "(未开启)";
					} else if (achievementIcons[achievementData[coinsCollected][row]] == 1) {
						color = 512135;
						if (achievementIds[coinsCollected] == row) {
							color = 16711680;
							suffix = "(新！)";
						} else {
							suffix = "(新！)";
						}
					} else if (achievementIds[coinsCollected] == row) {
						color = 16711680;
						if (achievementFlags[coinsCollected] == row) {
							suffix = "(已通过)";
						}
					} else if (achievementFlags[coinsCollected] == row) {
						suffix = "(已通过)";
					}
					game.drawString(gateTitles[coinsCollected][row] + suffix, 220, rowHeight * row + 55, color, 0);
				}
				// The pointer's vertical centre lines up with the row text: rows start at 55 and
				// the pointer at 50 + half the font height.
				game.drawImageAt(images[12], 190, game.font.getHeight() / 2 + 50 + selection[9] * rowHeight, 24, 0, 0);

				drawButtons2();
				if (inBattle) {
					drawLayouts(stageLayouts[game.dialogPlayer.step], 320, 180);
					if (game.dialogPlayer.step == stageLayouts.length - 1) {
						game.drawTextLines(220, 290, game.textLineStep, true, game.textLines);
					}
				}
				if (challengeState == 1) {
					drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
				} else if (challengeState == 2) {
					drawTextPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
				}

			break;
			}
			case 1008:
				drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, true, false);
				game.drawImageAt(armsImages[6], 320, 133, 3, 0, 0);
				game.drawImageAt(armsNameImages[6], 320, 155, 3, 0, 0);
			break;
			case 1009:

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(dialogLayout, 320, 180);
				drawYesNoPanel(messageLines, 72, 100, lineHeight, 16768512, false, false);
			break;
			case 1012: {
				final int rowHeight = game.font.getHeight() + 5;
				game.graphics.setColor(16768512);
				drawLayouts(dialogLayout, 320, 180);

				switch (dialogMode) {
					case 1:
						for (int row = 0; row < coinOptions.length; row++) {
							game.drawString(coinOptions[row], 250, rowHeight * row + 70, 16768512, 0);
						}
						game.drawImageAt(images[12], 258, game.font.getHeight() / 2 + 70 + buttonIndex * rowHeight, 24, 0, 0);
						if (buttonIndex != 0) {
							// (640 - textWidth) / 2 centres the text block. A width of 400 starts
							// it at x 120.
							game.drawTextLines((640 - textWidth) / 2, 135, 100, false, game.textLines);
						}
						drawLayouts(chapterLayouts, 320, 180);
						// 999999 is the money ceiling; at or above it, a notice replaces any
						// further gain.
						if (game.stageScene.actors[0].attrs[10] >= 999999) {
							game.drawString("金钱已达上限，", (640 - textWidth) / 2 + 10, 200, 16768512, 0);
							game.drawString("右软健返回！", (640 - textWidth) / 2 + 10, 230, 16768512, 0);
						}
						drawButtons2();
					break;
					case 2:
						// Shop items 9 and 10 map to keyBuffer[0] and keyBuffer[1]. If that entry
						// is neither 0 nor 1, no detail text or page number is drawn.
						if (animator.state == 0 && (shopItemIndex == 9 || shopItemIndex == 10)) {
							if (keyBuffer[shopItemIndex - 9] == 0) {
								game.drawTextLines((640 - textWidth) / 2, 35, detailTextStep, false, game.textLines);
								String pageText = pageIndex + 1 + "/" + pageCount;
								game.drawString(pageText, 320, 320, 15369475, 0);
							} else if (keyBuffer[shopItemIndex - 9] == 1) {
								if (shopItemIndex == 9) {
									game.drawTextLines((640 - textWidth) / 2, 35, detailTextStep, false, game.textLines);
									String pageText = pageIndex + 1 + "/" + pageCount;
									game.drawString(pageText, 320, 320, 15369475, 0);
								} else {
									game.drawTextLines((640 - textWidth) / 2, 35, detailTextStep, false, game.textLines);
									String pageText = pageIndex + 1 + "/" + pageCount;
									game.drawString(pageText, 320, 320, 15369475, 0);
								}
							}
						} else {
							game.drawTextLines((640 - textWidth) / 2, 35, detailTextStep, false, game.textLines);
							String pageText = pageIndex + 1 + "/" + pageCount;
							game.drawString(pageText, 320, 320, 15369475, 0);
						}
						if (pageIndex > 1) {
							game.graphics.drawRegion(images[62], 0, 0, images[62].getWidth(), images[62].getHeight(), game.transformTable[0][1], 320 - images[62].getWidth() - 3, 330, 0);
						}
						// Items 3..8 are purchases and item 1 is a claim. Every other index,
						// including 0, 2, 9 and 10, gets the send prompt.
						if (shopItemIndex > 2 && shopItemIndex < 9) {
							game.drawString("是否购买", 320, 320, 16768512, 33);
						} else if (shopItemIndex == 1) {
							game.drawString("是否领取", 320, 320, 16768512, 33);
						} else {
							game.drawString("是否发送", 320, 320, 16768512, 33);
						}
						drawLayouts(chapterLayouts, 320, 180);
						drawButtons2();
					break;
					case 3:
						game.drawString(playerName, 320, 180, 16768512, 17);
					break;
					case 4:
						game.drawTextLines((640 - textWidth) / 2, 35, 100, false, game.textLines);
						drawLayouts(chapterLayouts, 320, 180);
						game.drawString("游戏已保存", 320, 330, 16768512, 33);
						drawButtons2();
					break;
					case 5:
						// Items 0 and above 8 show the single cancelText line instead of the
						// wrapped text lines.
						if (shopItemIndex == 0 || shopItemIndex > 8) {
							game.drawString(cancelText, 320, 180, 16768512, 17);
						} else {
							game.drawTextLines((640 - textWidth) / 2, 150, 100, false, game.textLines);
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

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(images[54], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[selection[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[selection[6]], 320, 122, 33, 0, 0);
				int level = game.stageScene.cards[selection[6]].stats[3];
				// A card at level 0 is displayed as level 1, and that shown level drives every
				// derived stat below.
				int shownLevel = level == 0 ? game.stageScene.cards[selection[6]].stats[3] + 1 : level;
				game.drawString("等级:" + shownLevel, priceA[0], priceA[1] + 20, 16768512, 0);
				// The soul cap grows linearly with level. Level 3 with stats[8] of 5 gives a cap
				// of 15.
				int soulCap = shownLevel * game.stageScene.cards[selection[6]].stats[8];
				game.drawString("附魂:" + game.stageScene.cards[selection[6]].stats[17] + "/" + soulCap, priceA[0], priceA[1] + 20 + lineHeight, 16768512, 0);
				// Shown attack is base + (level - 1) * (base * percent / 100). The per-level step
				// truncates before multiplying. Base 40 at 10% gives 4 per level, so 48 at level
				// 3.
				game.drawString("攻击:" + (game.stageScene.cards[selection[6]].stats[4] + (shownLevel - 1) * (game.stageScene.cards[selection[6]].stats[4] * game.stageScene.cards[selection[6]].stats[5] / 100)), priceA[0], priceA[1] + 20 + (lineHeight << 1), 16768512, 0);
				game.drawString("魔攻:" + (game.stageScene.cards[selection[6]].stats[6] + (shownLevel - 1) * (game.stageScene.cards[selection[6]].stats[6] * game.stageScene.cards[selection[6]].stats[7] / 100)), priceA[0], priceA[1] + 20 + lineHeight * 3, 16768512, 0);
				game.drawString("属性:" + attributeNames2[game.stageScene.cards[selection[6]].stats[2]], priceA[0], priceA[1] + 20 + (lineHeight << 2), 16768512, 0);
				drawButtons2();
			break;
			}
			case 1014:

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(images[55], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[selection[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[selection[6]], 320, 122, 33, 0, 0);
				game.drawString("贪婪+" + game.stageScene.cards[selection[6]].souls[1] + ":金钱获得量+" + game.stageScene.cards[selection[6]].stats[11], priceA[0], priceA[1] + lineHeight, 15369475, 0);
				game.drawString("傲慢+" + game.stageScene.cards[selection[6]].souls[4] + ":攻击力+" + game.stageScene.cards[selection[6]].souls[4] * game.stageScene.soulBonus[4] + "%", priceA[0], priceA[1] + (lineHeight << 1), 15369475, 0);
				game.drawString("色欲+" + game.stageScene.cards[selection[6]].souls[5] + ":魔法攻击力+" + game.stageScene.cards[selection[6]].souls[5] * game.stageScene.soulBonus[5] + "%", priceA[0], priceA[1] + lineHeight * 3, 15369475, 0);
				game.drawString("贪食+" + game.stageScene.cards[selection[6]].souls[0] + ":吸血值+" + game.stageScene.cards[selection[6]].stats[10], priceA[0], priceA[1] + (lineHeight << 2), 15369475, 0);
				game.drawString("暴怒+" + game.stageScene.cards[selection[6]].souls[2] + ":暴击率+" + game.stageScene.cards[selection[6]].stats[13] + "%", priceA[0], priceA[1] + lineHeight * 5, 15369475, 0);
				game.drawString("懒惰+" + game.stageScene.cards[selection[6]].souls[3] + ":生命上限+" + game.stageScene.cards[selection[6]].stats[14] + "%", priceA[0], priceA[1] + lineHeight * 6, 15369475, 0);
				game.drawString("妒忌+" + game.stageScene.cards[selection[6]].souls[6] + ":经验+" + game.stageScene.cards[selection[6]].stats[12] + "%", priceA[0], priceA[1] + lineHeight * 7, 15369475, 0);
				drawButtons2();
			break;
			case 1015: {

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(images[61], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[selection[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[selection[6]], 320, 122, 33, 0, 0);
				int level = game.stageScene.cards[selection[6]].stats[3];
				int shownLevel = level == 0 ? game.stageScene.cards[selection[6]].stats[3] + 1 : level;
				game.drawString("等级:" + shownLevel, priceA[0], priceA[1] + 15, 11696282, 0);
				int soulCap = shownLevel * game.stageScene.cards[selection[6]].stats[8];
				game.drawString("附魂:" + game.stageScene.cards[selection[6]].stats[17] + "/" + soulCap, priceA[0], priceA[1] + 20 + lineHeight, 11696282, 0);
				game.drawString("攻击:" + (game.stageScene.cards[selection[6]].stats[4] + (shownLevel - 1) * (game.stageScene.cards[selection[6]].stats[4] * game.stageScene.cards[selection[6]].stats[5] / 100)), priceA[0], priceA[1] + 20 + (lineHeight << 1), 11696282, 0);
				game.drawString("魔攻:" + (game.stageScene.cards[selection[6]].stats[6] + (shownLevel - 1) * (game.stageScene.cards[selection[6]].stats[6] * game.stageScene.cards[selection[6]].stats[7] / 100)), priceA[0], priceA[1] + 20 + lineHeight * 3, 11696282, 0);
				game.drawString("属性:" + attributeNames2[game.stageScene.cards[selection[6]].stats[2]], priceA[0], priceA[1] + 20 + (lineHeight << 2), 11696282, 0);

				for (int row = 0; row < 4; row++) {
					game.drawImageAt(images[62], 350, priceA[1] + 20 + lineHeight * row, 0, 0, 0);
				}
				// Upgrading from one of the last two slots gives 9 levels instead of 1.
				int levelGain;
				// Choosing one of the last two slots raises the preview by 9 levels instead of 1.
				if (selection[7] + (selection[8] << 1) >= cardTypes.length - 2) {
					levelGain = 9;
				} else {
					levelGain = 1;
				}
				game.drawString("" + (shownLevel + levelGain), images[62].getWidth() + 350 + 5, priceA[1] + 20, 12046488, 0);
				game.drawString("附魂:" + game.stageScene.cards[selection[6]].stats[17] + "/" + (game.stageScene.cards[selection[6]].stats[8] * levelGain + soulCap), images[62].getWidth() + 350 + 5, priceA[1] + 15 + lineHeight, 12046488, 0);
				// The preview adds the per-level step times levelGain to the current attack. At 4
				// per level, going from level 3 with gain 1 shows 52.
				game.drawString("攻击:" + (game.stageScene.cards[selection[6]].stats[4] + (shownLevel - 1) * (game.stageScene.cards[selection[6]].stats[4] * game.stageScene.cards[selection[6]].stats[5] / 100) + game.stageScene.cards[selection[6]].stats[4] * game.stageScene.cards[selection[6]].stats[5] / 100 * levelGain), images[62].getWidth() + 350 + 5, priceA[1] + 15 + (lineHeight << 1), 12046488, 0);
				game.drawString("魔攻:" + (game.stageScene.cards[selection[6]].stats[6] + (shownLevel - 1) * (game.stageScene.cards[selection[6]].stats[6] * game.stageScene.cards[selection[6]].stats[7] / 100) + game.stageScene.cards[selection[6]].stats[6] * game.stageScene.cards[selection[6]].stats[7] / 100 * levelGain), images[62].getWidth() + 350 + 5, priceA[1] + 15 + lineHeight * 3, 12046488, 0);
				game.drawString("是否升级", 320, 280, 10272975, 17);
				drawButtons2();
				if ((upgradeState == 1) || (upgradeState == 2) || (upgradeState == 3)) {
					drawTextPanel(messageLines, 360, 100, lineHeight, 16768512, false, false);
				}

			break;
			}
			case 1016: {

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				int slot = selection[7] + (selection[8] << 1);
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(upgradePanel, 320, 180);
				game.drawImageAt(images[61], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawImageAt(armsImages[selection[6]], 320, 96, 3, 0, 0);
				game.drawImageAt(armsNameImages[selection[6]], 320, 122, 33, 0, 0);

				String unit;
				int value;
				// Types 4 and 5 derive their bonus from souls * soulBonus; the other types read a
				// stored stat. Any type outside 0..6 shows 0%.
				switch (cardTypes[slot]) {
					case 0:
						value = game.stageScene.cards[selection[6]].stats[10];
						unit = "";
					break;
					case 1:
						value = game.stageScene.cards[selection[6]].stats[11];
						unit = "";
					break;
					case 2:
						value = game.stageScene.cards[selection[6]].stats[13];
						unit = "%";
					break;
					case 3:
						value = game.stageScene.cards[selection[6]].stats[14];
						unit = "%";
					break;
					case 4:
						value = game.stageScene.cards[selection[6]].souls[4] * game.stageScene.soulBonus[4];
						unit = "%";
					break;
					case 5:
						value = game.stageScene.cards[selection[6]].souls[5] * game.stageScene.soulBonus[5];
						unit = "%";
					break;
					case 6:
						value = game.stageScene.cards[selection[6]].stats[12];
						unit = "%";
					break;
					default:
						unit = "%";
						value = 0;
					break;
				}
				game.drawString(attributeNames3[cardTypes[slot]] + "+" + game.stageScene.cards[selection[6]].souls[cardTypes[slot]] + "：" + skillTags[cardTypes[slot]] + "+" + value + unit, priceA[0], priceA[1] + 20, 11696282, 0);

				game.drawImage(images[62], 320, priceA[1] + 25 + lineHeight, 0, 5, 0, 0);
				// The last two slots add 9 souls instead of 1.
				int soulGain;
				if (slot < cardTypes.length - 2) {
					soulGain = 1;
				} else {
					soulGain = 9;
				}
				// The preview adds soulGain * soulBonus[type] to the current value. Soul count and
				// bonus both rise by soulGain.
				game.drawString(attributeNames3[cardTypes[slot]] + "+" + (game.stageScene.cards[selection[6]].souls[cardTypes[slot]] + soulGain) + "：" + skillTags[cardTypes[slot]] + "+" + (soulGain * game.stageScene.soulBonus[cardTypes[slot]] + value) + unit, priceA[0], priceA[1] + 30 + images[62].getWidth() + lineHeight, 12046488, 0);

				game.drawString("是否附魂", 320, 280, 10272975, 17);
				drawButtons2();
				if ((upgradeState == 1) || (upgradeState == 3)) {
					drawTextPanel(messageLines, 352, 100, lineHeight, 16768512, false, false);
				} else if (upgradeState == 2) {
					drawTextPanel(messageLines, 270, 100, lineHeight, 16768512, false, true);
				}
			break;
			}
			case 1017:
				animator.render(game.graphics);
			break;
			case 1115:
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				game.graphics.setColor(15369475);
				game.drawTextLines(50, 70, helpLines, false, game.textLines);
				game.drawString(pageNo + 1 + "/" + pageTotal, 320, 300, 15369475, 0);
				game.drawImageAt(images[39], titlePos[0], titlePos[1], 3, 0, 0);
				drawButtons2();
				game.graphics.setColor(0xffffff);
				game.graphics.fillRect(640 - copyrightImage.getWidth() - 206, 360 - copyrightImage.getHeight() - 60, copyrightImage.getWidth(), copyrightImage.getHeight());
				game.drawImage(copyrightImage, 0, 0, 0, 0, 640 - copyrightImage.getWidth() - 206, 360 - copyrightImage.getHeight() - 60);

			break;
			case 1117: {

				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				drawLayouts(platformLayout, 320, 180);
				game.graphics.setColor(15369475);
				int rowHeight = game.font.getHeight() + 3;
				// The loop runs to aboutText.length but reads aboutPanel.lines, so lines must hold
				// at least that many entries.
				for (int row = 0; row < aboutText.length; row++) {
					game.drawString(game.aboutPanel.lines[row], 220, rowHeight * row + 70, 15369475, 0);
				}
				game.drawString("1/1", 320, 320, 15369475, 0);
				game.drawImageAt(images[40], titlePos[0], titlePos[1], 3, 0, 0);
				drawButtons2();
			break;
			}
			case 1124:
				drawLayouts(levelSelectLayout, 320, 180);
				drawSprite(prevButtonPos, 320, menuSpacing * selection[3] + 180);
				drawSprite(nextButtonPos, 320, menuSpacing * selection[3] + 180);
				drawButtons();

				// Both panels can appear together when bonusCounter is 1 and closedFlag is set.
				if (bonusCounter == 1) drawTextPanel(messageLines, 375, 100, lineHeight, 16768512, false, false);
				if (closedFlag) drawTextPanel(messageLines, 390, 100, lineHeight, 16768512, false, false);
			break;
			case 2222: {
				game.drawImageAt(images[65], 0, 0, 0, 0, 0);
				// Fill is progressStep * width * lives / 100. With lives at 10 and step 5, that is
				// 5 * 144 * 10 / 100 = 72 px, half the bar. Step 10 fills it.
				int fillWidth = progressStep * volumeBarPos[4] * lives / 100;
				fillWidth = fillWidth > volumeBarPos[4] ? (int) volumeBarPos[4] : fillWidth;
				drawLayouts(platformLayout, 320, 180);
				drawLayouts(volumePanelLayout, 320, 180);
				game.setClip(volumeBarPos[1] + 320, volumeBarPos[2] + 180, fillWidth, volumeBarPos[5]);
				drawSprite(volumeBarPos, 320, 180);
				game.setClip(0, 0, 640, 360);
				game.drawImageAt(images[38], titlePos[0], titlePos[1], 3, 0, 0);
				game.drawString("向左拖拽减小音量", 320, 200, 15369475, 17);
				game.drawString("向右拖拽增大音量", 320, lineHeight + 200, 15369475, 17);
				drawButtons2();
			break;
			}
			default:
			break;
		}
	}
}
