/*
 * Runs the whole game loop on one canvas. A thread started at the end of the constructor calls
 * updateState, then repaints, then sleeps so each tick lasts at least 100 ms. The numeric state
 * field selects the screen. updateState first reads input for that state and then advances it, and
 * paint draws by the same code; many codes are handed to hud through handleInput, updateScreen and
 * drawScreen. Heavy loading is spread over 30 ticks counted by loadStep. Progress is written to
 * fixed SaveStore records by saveGame and read back by loadGame and loadSettings. parseText lays
 * text out once into textParts and textLines, which drawTextLines then draws page by page.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public final class GameView extends Canvas implements Runnable {

	/**
	 * Distance between drawn text lines, in pixels. parseText sets it from the font height, and
	 * drawTextLines steps y by it.
	 */
	short textLineHeight;

	/**
	 * Twice the width of 'c', set by parseText. A space command adds this much, and a wrapped line
	 * restarts at this x.
	 */
	private short spaceWidth;

	/**
	 * Scratch array of per-line segment arrays. parseText fills it and sets it back to null before
	 * returning.
	 */
	private short[][] lineSegments;

	/**
	 * Cursor position inside menuItems. The 444 load reads it again at step 22 to choose between a
	 * full load and a settings-only load.
	 */
	private short menuIndex;

	/**
	 * Points at menuWithContinue or menuWithoutContinue, whichever selectMenuSet chose.
	 */
	private short[] menuItems;

	/**
	 * Left edge of the rectangle that paint fills black before drawing. updateClearRect recomputes
	 * the rectangle every tick.
	 */
	private short clearX;

	private short clearY;

	/**
	 * Save flag kept in record 1. The code sets it only to 0 or 1, and selectMenuSet and the
	 * menu's item 0 branch both depend on it.
	 */
	byte hasSave;

	/**
	 * Ticks spent on the current logo. State 111 moves to the next logo when this reaches 10.
	 */
	private short logoTimer;

	private short logoIndex;

	/**
	 * Time after repaint, compared with tickStartTime to size the sleep.
	 */
	private long currentTime;

	private long tickStartTime;

	/**
	 * Graphics from the latest paint call. Every drawing helper writes through it, so they are
	 * only meaningful while paint is running.
	 */
	Graphics graphics;

	/**
	 * State to return to when leaving the pause screen 888. pause stores it, and both the 888
	 * press handler and resume clear or use it.
	 */
	private short previousState;

	/**
	 * Inset of each black square in the 999 wipe. It ranges from 0 (full tile covered) to tileSize
	 * / 2 (nothing covered).
	 */
	private short transitionStep;

	/**
	 * Counts ticks before run restarts released music, firing at 20.
	 */
	private short musicRestartTimer;

	/**
	 * Direction of the 999 wipe. false counts transitionStep up into gameplay; true counts it down
	 * and then leaves to nextState or a new stage.
	 */
	private boolean transitionClosing;

	/**
	 * Seven intro images: index 1 is the backdrop and 2 to 5 are particle frames, as drawn by
	 * drawFmScene.
	 */
	private Image[] fmAnimImages;

	/**
	 * Fifteen menu images. Menu items use their item number or item + 6, and indices 12 and 13 are
	 * the item frames.
	 */
	private Image[] fmImages;

	/**
	 * Set by menu item 5. It ends run's loop after the current tick.
	 */
	boolean exiting;

	/**
	 * Set by pause and state 888 and cleared by resume. run also sets it after restarting music,
	 * which stops further restarts until it clears.
	 */
	private boolean paused;

	private short[][][] fmFrames;

	private short[][][] fmAnimations;

	/**
	 * Step counter shared by the loads in states 112, 444, 1010 and 1123. Each load returns it to
	 * 0 when done, so the next load starts at step 1.
	 */
	short loadStep;

	/**
	 * Intro animation player. It is null until loadFmData and again after releaseFmData, and paint
	 * in states 333 and 1121 needs it set.
	 */
	private AnimationPlayer fmPlayer;

	private short[][] fmModules;

	/**
	 * While true, saveGame writes nothing. State 333 sets it every tick, and step 22 of the 444
	 * load clears it.
	 */
	boolean saveLocked;

	/**
	 * Current screen code, read by both switches in updateState and by paint.
	 */
	short state;

	/**
	 * Stage to load, or -1 for none. State 1129 uses it as an index into stageNames.
	 */
	short stageId;

	short lastStageId;

	/**
	 * Number of ticks in every staged load; a load finishes when loadStep reaches this.
	 */
	short loadSteps;

	/**
	 * Stage that the closing wipe loads through 444 when nextState is 0.
	 */
	short nextStageId;

	/**
	 * State to enter after the closing wipe. The value 0 means "load nextStageId" instead.
	 */
	short nextState;

	/**
	 * Index of the top entry in stateStack. pushState caps it at 9, and popState never lets it go
	 * below 0.
	 */
	private short stateStackIndex;

	/**
	 * Ten slots of saved states, used by pushState and popState.
	 */
	short[] stateStack;

	/**
	 * Given to fmPlayer as its tileIndexMap when it is created.
	 */
	private short[] fmTileMap;

	/**
	 * Twenty particle slots of eight ints each, using the slot layout described above
	 * updateParticles.
	 */
	private int[][] particles;

	private Random random;

	/**
	 * Three rows of eight transform values. drawSprite picks one by tableIndex and transformIndex.
	 */
	int[][] transforms;

	/**
	 * Stage names drawn by state 1129. Selection there wraps over this array's length.
	 */
	private String[] stageNames;

	/**
	 * Size of the wipe tiles in pixels. Half of it, 8, is how many ticks each wipe phase lasts.
	 */
	private short tileSize;

	/**
	 * First text line drawn by drawTextLines. It is -1 before any text is parsed, and parseText
	 * resets it to 0.
	 */
	short lineIndex;

	/**
	 * Lines shown per page of dialog; state 777 advances lineIndex by this much per press.
	 */
	short dialogLinesPerPage;

	/**
	 * Text parts from the latest parseText call. Entries in textLines refer to them by index.
	 */
	String[] textParts;

	/**
	 * One short array per laid-out line, made of (tag, x or colour, image number) triples.
	 */
	short[][] textLines;

	/**
	 * Colours for text commands 0 to 7, chosen by the second value of a -1 triple.
	 */
	private int[] textColors;

	/**
	 * The character after '<' in a text tag is looked up here, and its index picks the action in
	 * parseText: 0 to 7 colour, 8 space, 9 new line, 10 centring, 11 and above inline images.
	 */
	private char[] textCommands;

	/**
	 * Number of lines parseText has finished so far. appendSegment writes to this line.
	 */
	byte textLineCount;

	private short[] menuLayout;

	private short[] menuWithContinue;

	private short[] menuWithoutContinue;

	/**
	 * Owning MIDlet; menu item 5 calls destroy on it.
	 */
	GameMidlet midlet;

	Font font;

	Level mapView;

	Battle mapBattle;

	Camera camera;

	StoryScene storyScene;

	StageEvents stageEvents;

	HudPanel hud;

	MidiPlayer musicPlayer;

	private Image[] logoImages;

	/**
	 * Six inline images. Text command c draws dialogImgs[c - 11], stored as image number c - 10.
	 */
	private Image[] dialogImgs;

	/**
	 * Width of the area paint clears, initially the full 640-pixel screen.
	 */
	private short clearWidth;

	private short clearHeight;

	/**
	 * Builds the helpers, loads the logos and dialog images, prepares the save store, then starts
	 * the game thread.
	 */
	public GameView(GameMidlet midlet) throws IOException {

		// Play begins with the logo screen 111.
		this.state = (short) 111;
		this.stageId = (short) -1;
		this.lastStageId = (short) -1;
		this.loadSteps = (short) 30;
		this.nextStageId = (short) -1;
		this.nextState = (short) 0;
		this.stateStackIndex = (short) 0;
		this.stateStack = new short[10];
		this.fmTileMap = new short[] { 0, 1, 6 };
		this.particles = new int[20][8];
		this.random = new Random();
		this.transforms = new int[][] { { 0, 5, 3, 6, 2, 4, 1, 7 }, { 2, 4, 1, 7, 0, 5, 3, 6 },
				{ 1, 4, 2, 7, 3, 5, 0, 6 } };
		this.stageNames = new String[] { "\u5929\u5802",
				"\u9ec4\u660f\u5927\u8857", "\u4e4c\u9e26\u5927\u9053", "\u7eff\u836b\u8def",
				"\u61d2\u60f0\u541b\u4e3b\uff01", "\u6311\u6218\u4e4b\u8857\u5e02",
				"\u4e03\u6865\u5927\u8857", "\u57ce\u4e2d\u4e4b\u5c71", "\u795e\u8ff9\u5c71\u811a",
				"\u795e\u8ff9\u5c71\u8170-1", "\u795e\u8ff9\u5c71\u8170-2",
				"\u795e\u8ff9\u5c71\u8170-3", "\u8272\u6b32\u541b\u4e3b\uff01", "\u6311\u6218\u4e4b\u5c71\u58c1",
				"\u67af\u6728\u5927\u8857", "\u6cb3\u6ee8\u8def", "\u5783\u573e\u573a\u897f\u533a", "\u5783\u573e\u573a\u5357\u533a", "\u5783\u573e\u573a\u4e2d\u533a",
				"\u9955\u992e\u4e4b\u53e3\uff01", "\u6311\u6218\u4e4b\u5783\u573e\u573a", "\u5783\u573e\u573a\u5317\u533a", "\u706b\u7130\u4e4b\u6cb3", "\u71c3\u70e7\u7684\u5730\u4e0b",
				"\u6cb8\u817e\u4e0b\u6c34\u9053", "\u706b\u7130\u4e2d\u524d\u884c", "\u5992\u5fcc\u7684\u706b\u7130\uff01", "\u6311\u6218\u4e4b\u4e0b\u6c34\u9053", "\u57ce\u5e02\u4e4b\u4e0b",
				"\u8fd4\u56de\u5730\u9762\u4e4b\u8def", "\u521d\u4e34\u5730\u72f1", "\u6f2b\u957f\u5f81\u9014-1", "\u6f2b\u957f\u5f81\u9014-2", "\u6f2b\u957f\u5f81\u9014-3", "\u6f2b\u957f\u5f81\u9014-4",
				"\u9b54\u795e\u89c9\u9192\uff01", "\u6311\u6218\u4e4b\u5730\u72f1", "\u5730\u72f1\u6559\u5b66\u5267\u60c51", "\u5730\u72f1\u6559\u5b66\u5267\u60c52", "\u5730\u72f1\u6559\u5b66\u5267\u60c53", "\u5929\u5802\u4e0b\u843d\u5267\u60c5", "\u8857\u9053\u5267\u60c51", "\u8857\u9053\u5267\u60c52",
				"\u5783\u573e\u573a\u5267\u60c51", "\u5783\u573e\u573a\u5267\u60c52", "\u8857\u9053\u5267\u60c54", "\u5929\u5802\u5267\u60c5" };

		// 640 / 16 = 40 columns and 360 / 16 = 22 rows of wipe tiles.
		this.tileSize = (short) 16;
		this.lineIndex = (short) -1;
		this.dialogLinesPerPage = (short) 2;
		this.textParts = null;
		this.textLines = null;
		this.textColors = new int[] { 15652216, 14629383, 16711680, 15900788, 503007, 11696282, 16777215, 0 };
		this.textCommands = new char[] { '0', '1', '2', '3', '4', '5', '\u767d', '\u9ed1', '\u7a7a', '\u56de',
				'\u4e2d', '\u6012', '\u60ca', '\u8272', '\u5948', '\u95ee', '\u9177' };
		this.textLineCount = (byte) 0;
		// Menu layout is x 320, first row at y 86, rows 36 apart. menuWithContinue is the full item set;
		// menuWithoutContinue leaves out item 1.
		this.menuLayout = new short[] { 320, 86, 36 };
		this.menuWithContinue = new short[] { 0, 1, 2, 3, 4, 5 };
		this.menuWithoutContinue = new short[] { 0, 2, 3, 4, 5 };

		// The game draws at a fixed 640 × 360 and needs the whole screen.
		setFullScreenMode(true);
		this.midlet = midlet;
		// MIDP constants: system face, plain style, size 8 (small).
		font = Font.getFont(0, 0, 8);
		mapView = new Level(this);
		mapBattle = new Battle(this);
		camera = new Camera(this);
		storyScene = new StoryScene(this);
		stageEvents = new StageEvents(this);
		// hud must exist before dialogImgs is loaded, because its loadImageSet fills that array.
		hud = new HudPanel(this);
		musicPlayer = new MidiPlayer(this);
		if (logoImages == null) {
			logoImages = new Image[2];
			for (int i = 0; i < logoImages.length; i++) {
				logoImages[i] = loadImage("/logo/logo" + i + ".xml");
			}
		}
		if (dialogImgs == null) {
			dialogImgs = new Image[6];
			hud.loadImageSet(dialogImgs, "/dialogimg/dialogimg.bin", 0);
		}
		clearWidth = 640;
		clearHeight = 360;
		// Opened with true at startup; later opens pass false. When isEmpty(0) is true,
		// createRecords(16) runs before any fixed-id read or write.
		SaveStore.open(SAVE_FILE_NAME, true);
		if (SaveStore.isEmpty(0)) {
			SaveStore.createRecords(16);
		}
		SaveStore.close();
		// Started last so the first tick sees every helper and image already in place.
		new Thread(this).start();
	}

	/**
	 * Draws the intro scene shared by the intro state 1121 and the menu 333, using fmAnimImages
	 * and the fmPlayer frame data.
	 */
	private void drawFmScene(int centerX, int centerY) {
		// In phase 0 the background turns white from frame 53 onward; later phases start on black.
		if (fmPlayer.animIndex == 0) {
			if (this.fmPlayer.frameIndex >= 53) {
				fillRect(0, 0, 640, 360, 16777215);
			} else {
				fillRect(0, 0, 640, 360, 0);
			}
		} else {
			fillRect(0, 0, 640, 360, 0);
		}
		if (fmPlayer.animIndex > 0) {
			drawImageAt(fmAnimImages[1], 0, 0, 0, 0, 0);
		}
		// The animation frame is placed around the screen centre (320, 180), with the backdrop
		// already under it.
		fmPlayer.drawFrame(this, fmAnimImages, 320, 180, fmModules, fmFrames, fmAnimations, 0, 0);
		if (fmPlayer.animIndex > 0) {
			// Only active slots (flag 1) draw, each centred (anchor 3) on its x, y with frame
			// image particles[i][1] + 2.
			for (int i = 0; i < particles.length; i++) {
				if (particles[i][0] != 0) {
					drawImageAt(fmAnimImages[particles[i][1] + 2], particles[i][2], particles[i][3], 3, 0, 0);
				}
			}
		}
	}

	/**
	 * Adds one (tag, xOrColor, imageNumber) triple to the line at textLineCount by copying its earlier
	 * contents into a longer array; a null line starts fresh.
	 */
	private void appendSegment(int tag, short xOrColor, short[] existingSegments, int imageNumber) {
		short[] segments;
		if (existingSegments == null) {
			segments = new short[] { (short) tag, xOrColor, (short) imageNumber };
		} else {
			int len = existingSegments.length;
			segments = new short[len + 3];
			System.arraycopy(existingSegments, 0, segments, 0, len);
			segments[len] = (short) tag;
			segments[len + 1] = xOrColor;
			segments[len + 2] = (short) imageNumber;
		}
		// The copied array replaces the slot, so each append costs a copy of the whole line so
		// far.
		this.lineSegments[textLineCount] = segments;
	}

	/**
	 * Four copies offset by one pixel form the outline, and the centre copy is drawn last so it
	 * sits on top.
	 */
	void drawOutlinedText(String text, int mainX, int mainY, int mainColor, int outlineColor, int mainAnchor) {
		// Outline in a fixed colour; the colour arguments are not used
		drawString(text, mainX - 1, mainY, 997083, mainAnchor);
		drawString(text, mainX + 1, mainY, 997083, mainAnchor);
		drawString(text, mainX, mainY + 1, 997083, mainAnchor);
		drawString(text, mainX, mainY - 1, 997083, mainAnchor);
		// Text itself in white
		drawString(text, mainX, mainY, 16777215, mainAnchor);
	}

	/**
	 * Returns null if the image cannot be created for any reason. drawImageAt skips null images,
	 * so a missing picture simply draws nothing.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Runs one step per tick over loadSteps (30) ticks, so the heavy work is spread across frames
	 * while hud.updateScreen(444) draws progress. After the last step the counter returns to 0 and the
	 * ending scene 1011 begins; steps without a case do nothing.
	 */
	private void loadStage() throws IOException {
		// The counter is raised before the switch, so steps 1 to 29 each run once. Step 30 wraps
		// to 0, which matches no case.
		if (++this.loadStep >= this.loadSteps) {
			this.loadStep = (short) 0;
			this.state = (short) 1011;
		}
		switch (this.loadStep) {
		// Releases everything from the previous stage and the intro before anything new is loaded
		// from step 5 on.
		case 2:
			this.mapView.release();
			this.mapBattle.release();
			releaseFmData();
			this.musicPlayer.closePlayer();
			this.stageEvents.reset();
			this.storyScene.reset();
			this.hud.reset();
			System.gc();
			break;
		case 5:
			this.mapView.loadTiles();
			this.stageEvents.prepareTables();
			break;
		case 6:
			this.mapView.loadStageImages();
			break;
		case 7:
			this.mapBattle.loadResources();
			this.mapBattle.init();
			break;
		case 10:
			this.mapBattle.loadSprites();
			break;
		case 13:
			this.storyScene.loadAnimScript();
			this.camera.reset();
			break;
		case 17:
			this.camera.enterLevel(this.mapView);
			break;
		case 20:
			this.storyScene.resetScene();
			break;
		case 25:
			// The first story text is laid out 610 pixels wide for the scrolling intro of state
			// 1011.
			this.textParts = parseText(this.storyScene.storyTexts[0], 610);
			break;
		case 29:
			// Music starts on the last step, after the level it reads from has been loaded.
			this.musicPlayer.playMusic(this.mapView);
			this.musicPlayer.resume();
			break;
		default:
			break;
		}
	}

	/**
	 * Same step scheme as loadStage, used by state 1123. When done, it returns to the main menu
	 * with the cursor on hasSave and the menu set chosen for that slot.
	 */
	private void resetNewGame() throws IOException {
		// On completion, menuIndex equals hasSave, so the cursor lands on position 1 when a save
		// exists.
		if (++loadStep >= loadSteps) {
			loadStep = 0;
			state = 333;
			menuIndex = (short) hasSave;
			selectMenuSet();
		}

		switch (loadStep) {
			case 2:
				mapView.release();
				mapView.reset();
				mapBattle.release();
				releaseFmData();
				musicPlayer.closePlayer();
				stageEvents.reset();
				storyScene.reset();
				hud.reset();
				System.gc();
				// Hero progress and the bought features go back to their starting values here.
				hud.challengeStagesCleared = new short[hud.challengeStageIds.length];
				hud.trackedStagesMarked = new short[hud.trackedStageIds.length];
				mapBattle.weaponIndex = 0;
				hud.firstCardDrawn = 0;
				hud.mode = 1;
				hud.weaponTipShown = 0;
				hud.shopTutorialSeen = 0;
				hud.stageTutorialSeen = 0;
				hud.bonusFlag = 0;
				hud.entryCount = 0;
				break;
			case 7:
				loadFmData();
				// Chapter 0 is below saveGame's chapter-5 limit, so nothing is written until play
				// reaches chapter 5 again.
				stageEvents.storyStep = 0;
				hud.stageStatus = new short[37];
				mapBattle.weapons = null;
				mapBattle.killCounts = new int[6];
				hud.challengeStagesCleared = new short[hud.challengeStageIds.length];
				hud.trackedStagesMarked = new short[hud.trackedStageIds.length];
				break;
			case 15:
				// Reloaded because the menu paints with the intro images, which step 2 released.
				loadFmImages();
				break;
			case 28:
				// No stage is selected once the reset finishes.
				stageId = -1;
				musicPlayer.playMusic(mapView);
				musicPlayer.resume();
				break;
			default:
				break;
		}

	}

	/**
	 * Runs one tick of game logic. The first switch handles input for the current state, and the
	 * second switch advances it. A state changed by the first switch is seen by the second in the
	 * same tick, so choosing a menu item that sets state 444 also runs load step 1 at once.
	 */
	private void updateState() {
		// The pause screen always takes input, so its resume press is seen even after pause has
		// turned input off.
		if (state == 888) {
			InputState.enabled = true;
		}
		try {
			// With input disabled, resetAll clears the input state every tick, so nothing pressed
			// then is acted on later.
			if (InputState.enabled) {
				InputState.endFrame();
			} else {
				InputState.resetAll();
			}

			// hud.isBoss and hud.isBonus survive only in states 1012 and 888; every other state
			// clears them at the start of the tick.
			if (state != 1012 && state != 888) {
				hud.isBoss = false;
				hud.isBonus = false;
			}

			switch (state) {
				case 222:
					handleMusicChoice();
					break;
				case 333:
					// Moving past either end wraps: with five items, moving up from 0 lands on 4.
					if (InputState.wasPressed(4100)) {
						menuIndex--;
						if (menuIndex < 0) {
							menuIndex = (short) (menuItems.length - 1);
						}
						break;
					}
					if (InputState.wasPressed(8448)) {
						menuIndex++;
						if (menuIndex > menuItems.length - 1) {
							menuIndex = 0;
						}
						break;
					}
					if (InputState.wasPressed(327712)) {
						// Item 0 over an existing save (hasSave 1) first asks for confirmation in
						// state 1009. Otherwise record 1 is reset to 0 and the intro stage 47
						// loads through state 1010.
						if (menuItems[menuIndex] == 0) {
							if (hasSave == 1) {
								hud.setHintTexts(new String[] { "\u662f\u5426\u5220\u9664\u5b58\u6863" });
								state = 1009;
								break;
							}
							SaveStore.open(SAVE_FILE_NAME, false);
							hasSave = 0;
							SaveStore.writeByte(hasSave, 1);
							SaveStore.close();
							stageId = 47;
							state = 1010;
							storyScene.introScrolling = true;
							break;
						}
						// Item 1 loads the saved game. menuIndex stays at 1, so step 22 of the 444
						// load calls loadGame.
						if (menuItems[menuIndex] == 1) {
							stageId = 0;
							state = 444;
							break;
						}
						if (menuItems[menuIndex] == 2) {
							// Help is pushed so closing it can popState back to the menu; its text
							// is laid out 560 pixels wide.
							pushState(1115, false);
							textParts = parseText(hud.helpText, 560);
							break;
						}
						if (menuItems[menuIndex] == 3) {
							pushState(2222, false);
							break;
						}
						if (menuItems[menuIndex] == 4) {
							state = 1117;
							break;
						}
						// The music is paused and exiting stops run's loop after this tick
						// finishes.
						if (menuItems[menuIndex] == 5) {
							midlet.destroy();
							musicPlayer.pause();
							exiting = true;
						}
					}
					break;
				case 555:
					// While weaponHintState is 1, only the popup is updated; gameplay input and dialog
					// handling are skipped.
					if (hud.weaponHintState == 0) {
						// A weaponHintState of 0 asks the HUD to show the hint first; while the
						// popup is up (state 1), the closing branch below runs instead.
						hud.showWeaponHint();
					}
					if (hud.weaponHintState != 1) {
						if (!mapBattle.freezing && !mapBattle.flashing) {
							if (!hud.challengeFailed) {
								// Stage events are checked each tick before hero input, so a
								// triggered event can change state first.
								stageEvents.tryTrigger(mapBattle, this, storyScene);
								// Hero controls apply only on stages above 0 and while stage
								// events are enabled.
								if (stageId > 0 && stageEvents.enabled) {
									Battle battle = mapBattle;
									// The switch keys on state[12], whose values match the action
									// numbers passed to setAction. The copy in state[41] is taken
									// before any action of this tick.
									battle.actors[0].state[41] = battle.actors[0].state[12];
									switch (battle.actors[0].state[12]) {
										case 1:
										case 6: {
											// state[37] is zeroed on every tick spent in actions 1
											// and 6.
											battle.actors[0].state[37] = 0;
											// The press branches are mirror pairs. Mask 16400
											// gives action 2 with -moveSpeed when state[11] is 1,
											// otherwise action 1; mask 32832 does the same with
											// +moveSpeed when state[11] is 0. Only the first
											// matching press in the chain acts.
											if (InputState.wasPressed(16400)) {
												if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 2, -battle.moveSpeed, 0, 0, -1, 1);
												} else {
													battle.setAction(battle.actors[0], 1, 0, 0, 0, -1, 1);
												}
											} else if (InputState.wasPressed(32832)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 2, battle.moveSpeed, 0, 0, -1, 0);
												} else {
													battle.setAction(battle.actors[0], 1, 0, 0, 0, -1, 0);
												}
											} else if (InputState.wasPressed(8448)) {
												battle.setAction(battle.actors[0], 17, 0, 0, 0, -1, -1);
											} else if (InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 7, 0, battle.jumpSpeed, 0, -1, -1);
											} else if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
											} else if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
											} else if (!InputState.wasPressed(128) && InputState.wasPressed(512)) {
												battle.setAction(battle.actors[0], 3,
														battle.actors[0].state[11] == 0 ? -battle.rollSpeed : battle.rollSpeed,
														0, 0, -1, -1);
											}
											// Held checks run after the press checks, so a held
											// mask replaces an action chosen by a press in the
											// same tick, unless state[12] reads 25 at that point.
											if (InputState.wasHeld(16400)) {
												if (battle.actors[0].state[12] != 25) {
													battle.setAction(battle.actors[0], 2, -battle.moveSpeed, 0, 0, -1, 1);
												}
											} else if (InputState.wasHeld(32832) && battle.actors[0].state[12] != 25) {
												battle.setAction(battle.actors[0], 2, battle.moveSpeed, 0, 0, -1, 0);
											}
											if (InputState.wasHeld(16400) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
											}
											if (InputState.wasHeld(32832) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
											}
											// Releasing any bit of mask 49232 sets action 1 for
											// this tick.
											if (InputState.wasReleased(49232)) {
												battle.setAction(battle.actors[0], 1, 0, 0, 0, -1, -1);
											}
											// Without the attack mask 262176 the tick ends here.
											// Otherwise checkTarget decides: kind 1 sets action 23
											// with riding, kinds 2 and 3 trigger the target, and
											// any other result starts a combo step.
											if (!InputState.wasHeld(262176) && !InputState.wasPressed(262176)) {
												break;
											}
											int targetKind = battle.checkTarget(0, 0, 0, 15, 15);
											int targetId = battle.targets[battle.targetIndex];
											if (targetKind == 1) {
												battle.setAction(battle.actors[0], 23, 0, 0, 0, -1, -1);
												battle.riding = true;
												break;
											}
											if (targetKind == 2) {
												battle.triggerTarget(targetId, 32, 32, -12, 0);
												break;
											}
											if (targetKind == 3) {
												battle.triggerTarget(targetId, 33, 33, -12, 0);
												break;
											}
											// The combo action is taken from the current weapon's
											// values[1] row at comboIndex; the index then advances
											// and comboTimer restarts.
											if (battle.actors[0].state[12] == 1) {
												battle.setAction(battle.actors[0],
														battle.comboActions[battle.weapons[battle.weaponIndex].values[1]][battle.comboIndex],
														-1, -1, 0, -1, -1);
											} else {
												battle.setAction(battle.actors[0],
														battle.comboActions[battle.weapons[battle.weaponIndex].values[1]][battle.comboIndex],
														0, -1, 0, -1, -1);
											}
											battle.comboIndex++;
											battle.comboTimer = 0;
											break;
										}
										// Same shape as actions 1 and 6, but with direction
										// presses in a single chain. The combined press checks
										// come last, so they win over the single presses above.
										case 2: {
											if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
											} else if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
											} else if (InputState.wasPressed(4100)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
												} else if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
												}
											} else if (InputState.wasPressed(8448)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 3, battle.rollSpeed, 0, 0, -1, 0);
												} else if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 3, -battle.rollSpeed, 0, 0, -1, 1);
												}
											} else if (InputState.wasPressed(16400)) {
												battle.setAction(battle.actors[0], 2, -battle.moveSpeed, 0, 0, -1, 1);
											} else if (InputState.wasPressed(32832)) {
												battle.setAction(battle.actors[0], 2, battle.moveSpeed, 0, 0, -1, 0);
											} else if (!InputState.wasPressed(128) && InputState.wasPressed(512)) {
												battle.setAction(battle.actors[0], 3,
														battle.actors[0].state[11] == 0 ? -battle.rollSpeed : battle.rollSpeed,
														0, 0, -1, -1);
											}
											if (InputState.wasReleased(49232)) {
												battle.setAction(battle.actors[0], 1, 0, 0, 0, -1, -1);
											}
											if (InputState.wasPressed(16400) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
											} else if (InputState.wasPressed(32832) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
											}
											if (!InputState.wasHeld(262176) && !InputState.wasPressed(262176)) {
												break;
											}
											int targetKind = battle.checkTarget(0, 0, 0, 15, 15);
											int targetId = battle.targets[battle.targetIndex];
											if (targetKind == 1) {
												battle.setAction(battle.actors[0], 23, 0, 0, 0, -1, -1);
												battle.riding = true;
												break;
											}
											if (targetKind == 2) {
												battle.triggerTarget(targetId, 32, 32, -12, 0);
												break;
											}
											if (targetKind == 3) {
												battle.triggerTarget(targetId, 33, 33, -12, 0);
												break;
											}
											battle.setAction(battle.actors[0],
													battle.comboActions[battle.weapons[battle.weaponIndex].values[1]][battle.comboIndex],
													0, -1, 0, -1, -1);
											battle.comboIndex++;
											battle.comboTimer = 0;
											break;
										}
										// Each branch ends the case, so at most one press acts per
										// tick, in the order written.
										case 3:
											if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
												break;
											}
											if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
												break;
											}
											if (InputState.wasPressed(4100)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
													break;
												}
												if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
												}
												break;
											}
											// Action 5 is set first; then interaction 1 sets
											// climbing and interaction 2 sets entering.
											if (InputState.wasPressed(8448)) {
												battle.setAction(battle.actors[0], 5, -1, -1, 0, -1, -1);
												if (battle.interaction == 1) {
													battle.climbing = true;
													break;
												}
												if (battle.interaction == 2) {
													battle.entering = true;
												}
												break;
											}
											if (InputState.wasPressed(262176)) {
												battle.setAction(battle.actors[0],
														battle.comboActions[battle.weapons[battle.weaponIndex].values[1]][battle.comboIndex],
														0, -1, 0, -1, -1);
												battle.comboIndex++;
												battle.comboTimer = 0;
											}
											break;
										// Masks 16402 and 32840 are 16400 plus bit 2 and 32832
										// plus bit 8, so the presses that start action 7 elsewhere
										// also steer here. Action -1 is passed with only the speed
										// and the last argument changed.
										case 4:
										case 5:
										case 7:
											if (InputState.wasHeld(16402)) {
												battle.setAction(battle.actors[0], -1, -battle.moveSpeed, -1, -1, -1, 1);
											} else if (InputState.wasHeld(32840)) {
												battle.setAction(battle.actors[0], -1, battle.moveSpeed, -1, -1, -1, 0);
											}
											if (InputState.wasPressed(16402)) {
												battle.setAction(battle.actors[0], -1, -battle.moveSpeed, -1, -1, -1, 1);
												break;
											}
											if (InputState.wasPressed(32840)) {
												battle.setAction(battle.actors[0], -1, battle.moveSpeed, -1, -1, -1, 0);
												break;
											}
											if (!InputState.wasHeld(262176) && !InputState.wasPressed(262176)) {
												break;
											}
											battle.setAction(battle.actors[0],
													battle.comboActions[battle.weapons[battle.weaponIndex].values[1]][battle.comboIndex],
													-1, -1, 0, -1, -1);
											battle.comboIndex++;
											battle.comboTimer = 0;
											break;
										// Presses are tested in the written order and each one
										// ends the case, so mask 16400 wins over 4100 when both
										// arrive in the same tick.
										case 17:
											if (InputState.wasPressed(16400)) {
												battle.setAction(battle.actors[0], 3, -battle.rollSpeed, 0, 0, -1, -1);
												break;
											}
											if (InputState.wasPressed(32832)) {
												battle.setAction(battle.actors[0], 3, battle.rollSpeed, 0, 0, -1, -1);
												break;
											}
											if (InputState.wasPressed(512)) {
												battle.setAction(battle.actors[0], 3,
														battle.actors[0].state[11] == 0 ? -battle.rollSpeed : battle.rollSpeed,
														0, 0, -1, -1);
												break;
											}
											if (InputState.wasPressed(8448)) {
												battle.setAction(battle.actors[0], 5, -1, -1, 0, -1, -1);
												if (battle.interaction == 1) {
													battle.climbing = true;
													break;
												}
												if (battle.interaction == 2) {
													battle.entering = true;
												}
												break;
											}
											if (InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 1, 0, 0, 0, -1, -1);
												break;
											}
											if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
												break;
											}
											if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
												break;
											}
											if (InputState.wasPressed(262176)) {
												battle.setAction(battle.actors[0],
														battle.comboActions[battle.weapons[battle.weaponIndex].values[1]][battle.comboIndex],
														0, -1, 0, -1, -1);
												battle.comboIndex++;
												battle.comboTimer = 0;
											}
											break;
										case 20:
											// Leaving the ladder by any of these presses clears
											// climbing, sets leftLadder and clears a positive
											// state[23].
											if (InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 7, -1, battle.jumpSpeed, -1, -1, -1);
												battle.climbing = false;
												battle.leftLadder = true;
												if (battle.actors[0].state[23] > 0) {
													battle.actors[0].state[23] = 0;
												}
											} else if (InputState.wasPressed(8448)) {
												battle.setAction(battle.actors[0], 5, 0, 0, 0, -1, -1);
												battle.climbing = false;
												battle.leftLadder = true;
												battle.droppedDown = true;
												if (battle.actors[0].state[23] > 0) {
													battle.actors[0].state[23] = 0;
													battle.setAction(battle.actors[0], 1, 0, 0, 0, -1, -1);
												}
											} else if (InputState.wasHeld(16400)) {
												if (battle.actors[0].state[23] > 0) {
													battle.actors[0].state[23] = 0;
												}
												if (battle.climbing) {
													battle.setAction(battle.actors[0], 22, -battle.moveSpeed, -1, -1, -1, 1);
												} else {
													battle.setAction(battle.actors[0], -1, -1, -1, -1, -1, 1);
												}
											} else if (InputState.wasHeld(32832)) {
												if (battle.actors[0].state[23] > 0) {
													battle.actors[0].state[23] = 0;
												}
												if (battle.climbing) {
													battle.setAction(battle.actors[0], 22, battle.moveSpeed, -1, -1, -1, 0);
												} else {
													battle.setAction(battle.actors[0], -1, -1, -1, -1, -1, 0);
												}
											} else if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, 0, -1, 1);
												battle.climbing = false;
												battle.leftLadder = true;
												if (battle.actors[0].state[23] > 0) {
													battle.actors[0].state[23] = 0;
												}
											} else if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, 0, -1, 0);
												battle.climbing = false;
												battle.leftLadder = true;
												if (battle.actors[0].state[23] > 0) {
													battle.actors[0].state[23] = 0;
												}
											}
											// Releasing any bit of mask 49232 calls setAction with
											// a zero x speed and a zero third argument, leaving
											// the other values at -1.
											if (InputState.wasReleased(49232)) {
												battle.setAction(battle.actors[0], -1, 0, 0, -1, -1, -1);
											}
											if (InputState.wasHeld(262176) | InputState.wasPressed(262176)) {
												// On the ladder, targetKind 4 triggers the target only
												// while not climbing; any other result starts action
												// 21.
												int targetKind = battle.checkTarget(0, 100, 100, 20, 20);
												int targetId = battle.targets[battle.targetIndex];
												if (targetKind == 4 && !battle.climbing) {
													battle.triggerTarget(targetId, 16, 16, -8, 0);
													break;
												}
												battle.setAction(battle.actors[0], 21, 0, 0, 0, -1, -1);
											}
											break;
										// While state[12] is 22, mask 4100 and 8448 clear
										// climbing, direction presses keep action -1 with a speed,
										// and mask 262176 starts action 21.
										case 22:
											if (InputState.wasPressed(4100)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 7, battle.moveSpeed, battle.jumpSpeed, -1, -1, 0);
												} else if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 7, -battle.moveSpeed, battle.jumpSpeed, -1, -1, 1);
												}
												battle.climbing = false;
											} else if (InputState.wasPressed(8448)) {
												battle.setAction(battle.actors[0], 5, 0, 0, 0, -1, -1);
												battle.climbing = false;
											} else if (InputState.wasPressed(16400)) {
												battle.setAction(battle.actors[0], -1, -battle.moveSpeed, -1, -1, -1, 1);
											} else if (InputState.wasPressed(32832)) {
												battle.setAction(battle.actors[0], -1, battle.moveSpeed, -1, -1, -1, 0);
											} else if (InputState.wasPressed(262176)) {
												battle.setAction(battle.actors[0], 21, 0, 0, 0, -1, -1);
											}
											// Releasing any bit of mask 49232 returns to action
											// 20.
											if (InputState.wasReleased(49232)) {
												battle.setAction(battle.actors[0], 20, 0, 0, -1, -1, -1);
											}
											break;
										// The same shape as actions 1 and 6, using rideSpeed and
										// rideJumpSpeed with actions 26 and 27. The attack mask
										// sets action 24 and clears riding instead of starting a
										// combo.
										case 25:
											battle.actors[0].state[37] = 0;
											if (InputState.wasPressed(16400)) {
												if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 26, -battle.rideSpeed, 0, 0, -1, 1);
												} else {
													battle.setAction(battle.actors[0], -1, 0, 0, 0, -1, 1);
												}
											} else if (InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 27, -1, battle.rideJumpSpeed, 0, -1, -1);
											} else if (InputState.wasPressed(32832)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 26, battle.rideSpeed, 0, 0, -1, 0);
												} else {
													battle.setAction(battle.actors[0], -1, 0, 0, 0, -1, 0);
												}
											} else if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 27, -battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 1);
											} else if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 27, battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 0);
											} else if (InputState.wasPressed(262176)) {
												battle.setAction(battle.actors[0], 24, 0, 0, 0, -1, -1);
												battle.riding = false;
											}
											if (InputState.wasHeld(16400)) {
												battle.setAction(battle.actors[0], 26, -battle.rideSpeed, 0, 0, -1, 1);
											} else if (InputState.wasHeld(32832)) {
												battle.setAction(battle.actors[0], 26, battle.rideSpeed, 0, 0, -1, 0);
											}
											if (InputState.wasHeld(16400) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 27, -battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 1);
											} else if (InputState.wasHeld(32832) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 27, battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 0);
											}
											if (InputState.wasReleased(49232)) {
												battle.setAction(battle.actors[0], -1, 0, 0, 0, -1, -1);
											}
											if (!InputState.wasHeld(262176) && !InputState.wasPressed(262176)) {
												break;
											}
											battle.setAction(battle.actors[0], 24, 0, 0, 0, -1, -1);
											battle.riding = false;
											break;
										// Like action 2, but with riding speeds. A release goes
										// back to action 25, and the attack mask ends riding.
										case 26:
											if (InputState.wasPressed(2)) {
												battle.setAction(battle.actors[0], 27, -battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 1);
											} else if (InputState.wasPressed(8)) {
												battle.setAction(battle.actors[0], 27, battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 0);
											} else if (InputState.wasPressed(4100)) {
												if (battle.actors[0].state[11] == 0) {
													battle.setAction(battle.actors[0], 27, battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 0);
												} else if (battle.actors[0].state[11] == 1) {
													battle.setAction(battle.actors[0], 27, -battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 1);
												}
											} else if (InputState.wasPressed(16400)) {
												battle.setAction(battle.actors[0], 26, -battle.rideSpeed, 0, 0, -1, 1);
											} else if (InputState.wasPressed(32832)) {
												battle.setAction(battle.actors[0], 26, battle.rideSpeed, 0, 0, -1, 0);
											} else if (InputState.wasPressed(262176)) {
												battle.setAction(battle.actors[0], 24, 0, 0, 0, -1, -1);
												battle.riding = false;
											}
											if (InputState.wasReleased(49232)) {
												battle.setAction(battle.actors[0], 25, 0, 0, 0, -1, -1);
											}
											if (InputState.wasPressed(16400) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 27, -battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 1);
											} else if (InputState.wasPressed(32832) && InputState.wasPressed(4100)) {
												battle.setAction(battle.actors[0], 27, battle.rideSpeed, battle.rideJumpSpeed, 0, -1, 0);
											}
											if (!InputState.wasHeld(262176) && !InputState.wasPressed(262176)) {
												break;
											}
											battle.setAction(battle.actors[0], 24, 0, 0, 0, -1, -1);
											battle.riding = false;
											break;
										// Mask 49242 is 49232 plus bits 2 and 8, so releasing any
										// of those also stops the sideways motion.
										case 27:
										case 28:
										case 29:
											if (InputState.wasPressed(16402)) {
												battle.setAction(battle.actors[0], -1, -battle.rideSpeed, -1, -1, -1, 1);
											} else if (InputState.wasPressed(32840)) {
												battle.setAction(battle.actors[0], -1, battle.rideSpeed, -1, -1, -1, 0);
											} else if (InputState.wasPressed(262176)) {
												battle.setAction(battle.actors[0], 24, 0, -1, 0, -1, -1);
												battle.riding = false;
											}
											if (InputState.wasReleased(49242)) {
												battle.setAction(battle.actors[0], -1, 0, -1, 0, -1, -1);
											}
											break;
										default:
											break;
									}
								}
								// Stage 0 before chapter 3 sends input to hud screen 1001, which
								// matches the screen chosen by the second switch and by paint.
								if (stageEvents.storyStep != 3 && stageId == 0) {
									hud.handleInput(1001);
									break;
								}
								hud.handleInput(state);
								break;
							}
							// While hud.challengeFailed is set, only the continue prompt takes
							// input.
							hud.answerContinuePrompt();
						}
						break;
					}
					hud.closeWeaponHint();
					break;
				case 666:
					hud.handleInput(state);
					break;
				case 777: {
					StoryScene scene = storyScene;
					// A line advances only when the last dialog frame is showing and mask 327712
					// is pressed. lineIndex moves by a page of dialogLinesPerPage lines; with 5 lines
					// and dialogLinesPerPage 2 the pages start at 0, 2 and 4, and the next press moves
					// to the scene's next line.
					if (scene.dialogShowing && scene.dialogFrame == scene.game.hud.dialogBoxFrames.length - 1
							&& InputState.wasPressed(327712)) {
						scene.game.lineIndex += scene.game.dialogLinesPerPage;
						if (scene.game.lineIndex > scene.game.textLines.length - 1) {
							scene.game.lineIndex = 0;
							scene.dialogLine++;
							if (scene.dialogLine > scene.dialogTexts[scene.dialogBlock].length - 1) {
								scene.dialogLine = 0;
								scene.dialogShowing = false;
								scene.dialogFrame = 0;
								break;
							}
							if (scene.speakers[scene.game.stageEvents.storyStep][scene.dialogBlock][scene.dialogLine] == -1) {
								scene.game.textParts = scene.game.parseText(scene.dialogTexts[scene.dialogBlock][scene.dialogLine],
										scene.textWidth);
								break;
							}
							scene.game.textParts = scene.game.parseText(
									scene.speakerNames[scene.speakers[scene.game.stageEvents.storyStep][scene.dialogBlock][scene.dialogLine]]
											+ "\uff1a" + scene.dialogTexts[scene.dialogBlock][scene.dialogLine],
									scene.textWidth);
						}
					}
					break;
				}
				// Mask 32 leaves the pause screen. Returning to 666 keeps paused set, matching
				// that state's paused display.
				case 888:
					if (InputState.wasPressed(32)) {
						paused = false;
						state = previousState;
						previousState = 0;
						// The music pause() stopped plays again.
						musicPlayer.resume();
						if (state == 666) {
							paused = true;
						}
					}
					break;
				// These codes are handled entirely by hud.handleInput with the current state.
				case 1002:
					this.hud.handleInput(this.state);
					break;
				case 1003:
					this.hud.handleInput(this.state);
					break;
				case 1005:
					this.hud.handleInput(this.state);
					break;
				case 1006:
					this.hud.handleInput(this.state);
					break;
				case 1007:
					this.hud.handleInput(this.state);
					break;
				case 1008:
					this.hud.handleInput(this.state);
					break;
				case 1009:
					this.hud.handleInput(this.state);
					break;
				case 1011: {
					StoryScene scene = this.storyScene;
					// During the scrolling intro, pressing mask 335904 sets slideSpeed to -20, and
					// releasing mask 270368 sets it back to -3.
					if (scene.introScrolling) {
						if (InputState.wasPressed(335904)) {
							scene.slideSpeed = -20;
						}
						if (InputState.wasReleased(270368)) {
							scene.slideSpeed = -3;
						}
						break;
					}
					// After the scroll, mask 1 moves stage 47 on to 48 through startStory. A press
					// on 48 loads stage 37 through 444.
					if (InputState.wasPressed(1)) {
						if (scene.game.stageId == 48) {
							scene.game.state = 444;
							scene.game.stageId = 37;
							break;
						}
						if (scene.game.stageId == 47) {
							scene.game.mapView.startStory();
							scene.game.stageId = 48;
						}
					}
					break;
				}
				case 1012:
					this.hud.handleInput(this.state);
					break;
				case 1013:
					this.hud.handleInput(this.state);
					break;
				case 1014:
					this.hud.handleInput(this.state);
					break;
				case 1015:
					this.hud.handleInput(this.state);
					break;
				case 1016:
					this.hud.handleInput(this.state);
					break;
				case 1115:
					this.hud.handleInput(this.state);
					break;
				case 1117:
					this.hud.handleInput(this.state);
					break;
				case 1119:
					// Back to the menu: the game is saved first, then the battle, HUD, story and
					// view counters return to their starting values for a new run, and the menu's
					// intro data that the stage load released is read again.
					if (InputState.wasPressed(1)) {
						// State is already 333 when saveGame runs, so the second switch sets
						// saveLocked in this same tick, and no later save is written until a load
						// clears it again.
						state = 333;
						saveGame();
						loadFmData();
						loadFmImages();
						Battle battle = mapBattle;
						battle.finished = false;
						battle.spawnStates = new int[30][17];
						battle.comboIndex = 0;
						battle.comboTimer = 0;
						hud.resetSelection();
						stageEvents.enabled = true;
						storyScene.resetScene();
						camera.reset();
						stageId = 0;
						transitionStep = 0;
						loadStep = 0;
						transitionClosing = false;
						lineIndex = -1;
						dialogLinesPerPage = 2;
						stateStackIndex = 0;
						textLineCount = 0;
						nextStageId = -1;
						paused = false;
						musicRestartTimer = 0;
					}
					break;
				case 1121:
					// Phase 0 of the intro can be skipped to phase 1, which spawns the particles.
					// A press in phase 1 opens the menu, and phase 2 is the menu backdrop.
					switch (fmPlayer.animIndex) {
						case 0:
							if (InputState.wasPressed(1)) {
								fmPlayer.frameIndex = 0;
								fmPlayer.tick = 0;
								fmPlayer.animIndex = 1;
								spawnParticles();
							}
							break;
						case 1:
							if (InputState.wasPressed(1)) {
								state = 333;
								selectMenuSet();
								fmPlayer.animIndex = 2;
								fmPlayer.frameIndex = 0;
								fmPlayer.tick = 0;
							}
							break;
						default:
							break;
					}
					break;
				case 1124:
					this.hud.handleInput(this.state);
					break;
				case 1129:
					// Stage selection wraps over stageNames, so stageId stays a valid index
					// for the name drawn in paint.
					if (InputState.wasPressed(16400)) {
						stageId--;
						if (stageId < 0) {
							stageId = (short) (stageNames.length - 1);
						}
						break;
					}
					if (InputState.wasPressed(32832)) {
						stageId++;
						if (stageId > stageNames.length - 1) {
							stageId = 0;
						}
						break;
					}
					if (InputState.wasPressed(262176)) {
						// Choosing stage 37 also resets record 1 to hasSave 0.
						if (stageId == 37) {
							SaveStore.open(SAVE_FILE_NAME, false);
							hasSave = 0;
							SaveStore.writeByte(hasSave, 1);
							SaveStore.close();
						}
						state = 444;
						// The chapter becomes the index of the first storyStages entry equal to
						// stageId; with no match, the previous chapter is kept.
						for (int i = 0; i < stageEvents.storyStages.length; i++) {
							if (stageId == stageEvents.storyStages[i]) {
								stageEvents.storyStep = i;
								break;
							}
						}
						// menuIndex 0 makes step 22 of the load read only the settings.
						menuIndex = 0;
						break;
					}
					// Mask 1 leaves stage select for the menu with no stage chosen.
					if (InputState.wasPressed(1)) {
						state = 333;
						stageId = -1;
					}
					break;
				case 2222:
					this.hud.handleInput(this.state);
					break;
				default:
					break;
			}

			// Advances the state chosen above: loading steps, timers, gameplay updates and wipes.
			switch (state) {
				// Each logo shows for 10 ticks. With two logos, logoIndex reaches 2 after 20 ticks
				// and state 222 follows; without logoImages, 222 follows at once.
				case 111:
					if (logoImages != null) {
						if (++logoTimer < 10) {
							break;
						}
						logoTimer = 0;
						logoIndex++;
						if (logoIndex <= logoImages.length - 1) {
							break;
						}
						logoIndex = 0;
						logoTimer = 0;
					}
					state = 222;
					break;
				case 112:
					// Startup load over 30 ticks, ending in the intro animation 1121. Step 1 reads
					// hasSave from record 1 and drops the logo pictures.
					if (++loadStep >= loadSteps) {
						loadStep = 0;
						state = 1121;
					}
					switch (loadStep) {
						case 1:
							SaveStore.open(SAVE_FILE_NAME, false);
							hasSave = SaveStore.readByte(1);
							SaveStore.close();
							// The menu cursor starts on position hasSave, which is position 1 when
							// a save exists.
							menuIndex = (short) hasSave;
							logoImages = null;
							System.gc();
							break;
						case 5:
							loadStatTables();
							break;
						case 20:
							this.mapBattle.loadData();
							break;
						case 25:
							// Intro images load at step 25, before the frame data at 28, and both
							// are in place when 1121 starts.
							this.loadFmImages();
							break;
						case 28:
							this.loadFmData();
							break;
						default:
							break;
					}
					// The loading screen is drawn through HUD code 444 while the steps run.
					this.hud.updateScreen(444);
					break;
				// handleMusicChoice also ran in the first switch. A press there has already moved
				// state to 112, so this call only runs on ticks without such a press.
				case 222:
					this.handleMusicChoice();
					break;
				case 333:
					// saveGame writes nothing while saveLocked is set.
					this.saveLocked = true;
					// The particles keep drifting behind the menu.
					this.updateParticles();
					break;
				// Loads a stage over 30 ticks, then opens it with the 999 wipe.
				case 444:
					if (++loadStep >= loadSteps) {
						loadStep = 0;
						state = 999;
					}
					switch (loadStep) {
						case 1:
							// Progress is saved before step 2 releases the current stage.
							saveGame();
							break;
						case 2:
							mapView.release();
							mapView.reset();
							mapBattle.release();
							releaseFmData();
							musicPlayer.closePlayer();
							stageEvents.reset();
							storyScene.reset();
							hud.reset();
							System.gc();
							break;
						case 5:
							mapView.loadTiles();
							stageEvents.prepareTables();
							break;
						case 7:
							mapBattle.loadResources();
							mapBattle.init();
							break;
						case 13: {
							StoryScene scene = storyScene;
							// Story files are named by stage: stageId 5 reads
							// "/AnData/animatData5.txt" and "/AnData/DiogStr5.txt". They are read
							// only when the stage has a triggerTable.
							if (scene.game.stageEvents.triggerTable != null) {
								scene.scripts = new ShortTableReader(MIDPHelper.d(scene.getClass(),
										"/AnData/animatData" + scene.game.stageId + ".txt")).readShortArray3();
								scene.dialogTexts = ShortTableReader.readStringArrayTable("/AnData/DiogStr" + scene.game.stageId + ".txt");
							}
							camera.reset();
							break;
						}
						case 17:
							stageEvents.enabled = true;
							camera.enterLevel(mapView);
							break;
						case 20:
							mapView.loadStageImages();
							storyScene.loadHeadImages();
							storyScene.resetScene();
							break;
						case 22:
							// menuIndex still holds the main-menu position chosen before loading:
							// 1 loads the full save, 0 only the settings. With menuWithContinue position
							// 1 is item 1, and stage select sets it to 0.
							if (menuIndex == 1) {
								loadGame();
							} else if (menuIndex == 0) {
								loadSettings();
							}
							// Cleared after use so a later load does not read a stale choice. Progress is
							// loaded now, so saving, held off since the menu, may resume.
							menuIndex = 0;
							saveLocked = false;
							hud.selectedChapter = hud.findNewStageChapter();
							hud.showGateOpenedMessage();
							break;
						case 23:
							// Runs after the save data was read at step 22.
							mapBattle.restore();
							mapBattle.loadSprites();
							break;
						case 25:
							hud.loadResources();
							hud.locateStage();
							break;
						case 29:
							musicPlayer.playMusic(mapView);
							musicPlayer.resume();
							break;
						default:
							break;
					}
					hud.updateScreen(state);
					break;
				case 555:
					if (hud.weaponHintState != 1) {
						mapView.update();
						// A freeze ends once freezeTimer passes freezeDuration; the timer then
						// starts again at 0.
						if (mapBattle.freezing && ++mapBattle.freezeTimer > mapBattle.freezeDuration) {
							mapBattle.freezeTimer = 0;
							mapBattle.freezing = false;
						}
						hud.showIntroMessage();
						Battle battle = mapBattle;
						// A flash lasts four ticks: flashTimer counts 1, 2, 3 and clears the flag
						// when it reaches 4.
						if (battle.flashing && ++battle.flashTimer > 3) {
							battle.flashTimer = 0;
							battle.flashing = false;
						}
						// Gameplay, camera and exit checks are skipped while frozen, flashing or
						// after a failed challenge; banners still animate.
						if (!mapBattle.freezing && !mapBattle.flashing && !hud.challengeFailed) {
							lastStageId = stageId;
							if (stageEvents.storyStep != 3 && stageId == 0) {
								mapBattle.updateTutorial();
								mapBattle.checkTutorial();
								hud.updateScreen(1001);
							} else {
								mapBattle.update(mapView, camera);
							}
							camera.update(mapBattle.actors[0]);
							camera.bounce(0);
							hud.updateScreen(state);
							stageEvents.checkExit(mapBattle);
						}
						hud.updateBannerAnim();
					}
					break;
				// Story cutscene: the script drives the battle, map, camera and events, and
				// lastStageId follows the current stage.
				case 777:
					lastStageId = stageId;
					storyScene.runScript(mapBattle, mapView, camera, stageEvents);
					hud.updateBannerAnim();
					mapView.update();
					break;
				// Input stays on in pause so the resume press can be read.
				case 888:
					this.paused = true;
					InputState.enabled = true;
					break;
				case 999: {
					StoryScene scene = storyScene;
					// The opening phase raises transitionStep to tileSize / 2 = 8 over eight
					// ticks, shrinking the black squares until gameplay shows, then enters 555
					// with the phase flag flipped.
					if (!transitionClosing) {
						transitionStep++;
						if (transitionStep >= tileSize / 2) {
							transitionStep = (short) (tileSize / 2);
							state = 555;
							transitionClosing = !transitionClosing;
							stageEvents.tryTrigger(mapBattle, this, scene);
						}
					} else {
						// The closing phase counts back to 0, growing the squares until the screen
						// is covered. It then goes to nextState, or with nextState 0 it loads
						// nextStageId through 444; both targets are then cleared.
						transitionStep--;
						if (transitionStep <= 0) {
							transitionStep = 0;
							transitionClosing = !transitionClosing;
							if (nextState == 0) {
								state = 444;
								stageId = nextStageId;
							} else {
								state = nextState;
							}
							nextStageId = -1;
							nextState = 0;
						}
					}
					// The map keeps updating under the wipe in both phases.
					mapView.update();
					break;
				}
				case 1005:
					this.hud.updateScreen(this.state);
					break;
				case 1007:
					this.hud.updateScreen(this.state);
					break;
				// The first-story load reuses the 444 loading screen.
				case 1010:
					this.loadStage();
					this.hud.updateScreen(444);
					break;
				case 1011:
					lastStageId = stageId;
					storyScene.playAnimation(mapBattle, mapView, camera);
					break;
				case 1012:
					this.hud.updateScreen(this.state);
					break;
				case 1013:
					this.hud.updateScreen(this.state);
					break;
				case 1014:
					this.hud.updateScreen(this.state);
					break;
				case 1115:
					this.hud.updateScreen(this.state);
					break;
				case 1117:
					this.hud.updateScreen(this.state);
					break;
				case 1121:
					this.updateFmScene();
					break;
				// Reset for a new game, also shown with the 444 loading screen.
				case 1123:
					this.resetNewGame();
					this.hud.updateScreen(444);
					break;
				default:
					break;
			}

			// The clear rectangle is recomputed every tick from the state reached in this tick.
			this.updateClearRect();
			this.hud.updateRewardFlash();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Only the exponent is used: returns 10 to the power of exponent
	private static int powerOfTen(int base, int exponent) {
		int result = 1;
		// An exponent of 0 or less returns 1; exponent 3 gives 1000.
		if (exponent != 0 && exponent > 0) {
			int count = 0;
			while (count < exponent) {
				count++;
				result *= 10;
			}
		}
		return result;
	}

	private void setClearRect(int x, int y, int width, int height) {
		clearX = (short) x;
		clearY = (short) y;
		clearWidth = (short) width;
		clearHeight = (short) height;
	}

	/**
	 * States 1115, 1117 and 2222 have paint fill only the box at (10, 30), 220 × 270; every other
	 * state fills the whole 640 × 360.
	 */
	private void updateClearRect() {
		setClearRect(0, 0, 640, 360);
		switch (state) {
			case 1115:
			case 1117:
			case 2222:
				setClearRect(10, 30, 220, 270);
				break;
			default:
				break;
		}
	}

	/**
	 * Mask 65536 turns music on at volume 50, sets the HUD volume to half of volumeSteps and
	 * selects stage 0. Mask 131072 skips music and selects stage 0 only when there is no save.
	 * Both go on to the startup load 112.
	 */
	private void handleMusicChoice() {
		if (InputState.wasPressed(65536)) {
			musicPlayer.playMusic(mapView);
			musicPlayer.volume = 50;
			musicPlayer.applyVolume();
			musicPlayer.resume();
			state = 112;
			hud.volumeLevel = hud.volumeSteps / 2;
			stageId = 0;
		} else if (InputState.wasPressed(131072)) {
			state = 112;
			if (hasSave == 0) {
				stageId = 0;
			}
		}
	}

	/**
	 * Without a save (hasSave 0), item 1 is left out of the menu. menuIndex indexes whichever set
	 * is chosen; it is not an item number.
	 */
	private void selectMenuSet() {
		if (hasSave == 0) {
			menuItems = menuWithoutContinue;
		} else {
			menuItems = menuWithContinue;
		}
	}

	/**
	 * Reads the records written by saveGame, using the same ids and order. Any exception is
	 * printed, and whatever was read before it stays applied.
	 */
	private void loadGame() {
		try {
			SaveStore.open(SAVE_FILE_NAME, false);
			// Records 2 to 9 hold the soulLevels of weapons 0 to 7 and are read only when the
			// weapons already exist.
			if (this.mapBattle.weapons != null) {
				for (int w = 0; w < 8; ++w) {
					System.arraycopy(SaveStore.readPackedInts(w + 2, this.mapBattle.weapons[w].soulLevels.length), 0,
							this.mapBattle.weapons[w].soulLevels, 0,
							SaveStore.readPackedInts(w + 2, this.mapBattle.weapons[w].soulLevels.length).length);
				}
			}
			int[] values = SaveStore.readInts(10, 37);
			this.stageEvents.storyStep = values[0];
			// Hero and per-weapon values are applied only when the hero actor exists; record 10
			// itself is still read.
			if (this.mapBattle.actors != null && this.mapBattle.actors[0] != null) {
				this.mapBattle.actors[0].state[10] = values[1];
				this.mapBattle.actors[0].state[8] = values[2];
				this.mapBattle.actors[0].state[18] = values[3];
				this.mapBattle.actors[0].state[21] = values[4];
				for (int dataIdx = 5; dataIdx < 13; ++dataIdx) {
					this.mapBattle.weapons[dataIdx - 5].values[3] = values[dataIdx];
				}
				for (int dataIdx = 13; dataIdx < 21; ++dataIdx) {
					this.mapBattle.weapons[dataIdx - 13].values[17] = values[dataIdx];
				}
				for (int dataIdx = 21; dataIdx < 26; ++dataIdx) {
					this.hud.challengeStagesCleared[dataIdx - 21] = (short) values[dataIdx];
				}
				for (int dataIdx = 26; dataIdx < 30; ++dataIdx) {
					this.hud.trackedStagesMarked[dataIdx - 26] = (short) values[dataIdx];
				}
				this.mapBattle.weaponIndex = values[30];
				this.hud.firstCardDrawn = (short) values[31];
				this.hud.mode = (short) values[32];
				this.hud.weaponTipShown = (short) values[33];
				this.hud.shopTutorialSeen = (short) values[34];
				this.hud.stageTutorialSeen = (short) values[35];
				this.mapBattle.actors[0].state[65] = values[36];
			}
			System.arraycopy(SaveStore.readShorts(11, this.hud.stageStatus.length), 0, this.hud.stageStatus, 0,
					this.hud.stageStatus.length);
			// The same condition guards the write of record 15 in saveGame.
			if (hud.animator.counter == 0) {
				hud.keyBuffer = SaveStore.readBytes(15);
			}
			this.hud.pendingIndex = SaveStore.readInt(12);
			// Record 13 holds bonusFlag and entryCount, in that order.
			int[] volumes = SaveStore.readInts(13, 2);
			this.hud.bonusFlag = volumes[0];
			this.hud.entryCount = volumes[1];
			System.arraycopy(SaveStore.readShorts(14, this.hud.gateNoticeShown.length), 0, this.hud.gateNoticeShown, 0,
					this.hud.gateNoticeShown.length);
			SaveStore.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the bought features and the weapon values[3] (indices 5 to 12 of record 10), leaving
	 * progress at its starting values.
	 */
	private void loadSettings() {
		try {
			SaveStore.open(SAVE_FILE_NAME, false);
			int[] volumes = SaveStore.readInts(13, 2);
			// Each record is applied only if it was read and its targets exist, so a missing
			// record leaves the starting values.
			if (volumes != null) {
				this.hud.entryCount = volumes[1];
				this.hud.bonusFlag = volumes[0];
			}
			int[] values = SaveStore.readInts(10, 37);
			if (values != null && this.mapBattle.weapons != null
					&& this.mapBattle.weapons[0].values != null) {
				for (int i = 5; i < 13; ++i) {
					this.mapBattle.weapons[i - 5].values[3] = values[i];
				}
			}
			SaveStore.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the intro frame data once. After releaseFmData sets fmPlayer to null, the next call
	 * reads it again.
	 */
	private void loadFmData() throws IOException {
		if (this.fmPlayer == null) {
			this.fmPlayer = new AnimationPlayer();
			this.fmPlayer.tileIndexMap = this.fmTileMap;
			this.fmModules = this.readShortTable("FmAnData/fm.mou", 5);
			this.fmFrames = this.readShortTable3D("FmAnData/fm.frm", 4);
			this.fmAnimations = this.readShortTable3D("FmAnData/fm.act", 2);
		}
	}

	/**
	 * Each image set is loaded only when its array is null, so repeated calls cost nothing once
	 * both are loaded.
	 */
	private void loadFmImages() {
		if (this.fmAnimImages == null) {
			this.fmAnimImages = new Image[7];
			this.hud.loadImageSet(this.fmAnimImages, "/FmAnImg/FmAnImg.bin", 0);
		}
		if (this.fmImages == null) {
			this.fmImages = new Image[15];
			this.hud.loadImageSet(this.fmImages, "/FmImg/FmImg.bin", 0);
		}
	}

	/**
	 * Phase 0 plays to its end and then switches to phase 1 with particles; later phases only move
	 * the particles.
	 */
	private void updateFmScene() {
		this.fmPlayer.advance(this.fmAnimations);
		if (this.fmPlayer.animIndex == 0) {
			if (this.fmPlayer.finished) {
				this.fmPlayer.animIndex = 1;
				this.spawnParticles();
			}
		} else {
			this.updateParticles();
		}
	}

	// Particle slots: [0] active, [1] frame, [2] x, [3] y, [4] x speed, [5] y speed, [6] timer, [7] direction
	private void updateParticles() {
		for (int i = 0; i < this.particles.length; ++i) {
			if (this.particles[i][0] == 0) {
				// An inactive slot waits 21 ticks and then respawns below the screen. x is 0 to
				// 640 in steps of 128 (randomInt(6) << 7), y is 360 to 420 in steps of 10, x speed
				// is -2 to 2 and rise speed is 1 to 5.
				if (++this.particles[i][6] > 20) {
					this.particles[i][6] = 0;
					this.particles[i][0] = 1;
					this.particles[i][4] = this.randomInt(5) - 2;
					this.particles[i][5] = this.randomInt(5) + 1;
					this.particles[i][2] = this.randomInt(6) << 7;
					this.particles[i][3] = this.randomInt(7) * 10 + 360;
					this.particles[i][1] = this.randomInt(4);
				}
			} else if (this.particles[i][0] == 1) {
				// Every 51 ticks the drift direction is chosen again. The frame cycles 0 to 3,
				// which drawFmScene maps to fmAnimImages 2 to 5.
				if (++this.particles[i][6] > 50) {
					this.particles[i][7] = this.randomInt(2);
					this.particles[i][6] = 0;
				}
				if (this.particles[i][7] == 0) {
					this.particles[i][2] += this.particles[i][4];
				} else {
					this.particles[i][2] -= this.particles[i][4];
				}
				this.particles[i][3] -= this.particles[i][5];
				this.particles[i][1]++;
				if (this.particles[i][1] > 3) {
					this.particles[i][1] = 0;
				}
				// A slot is freed once it rises to y -50 or drifts outside x -20 to 640; its timer
				// and direction reset for the next wait.
				if (this.particles[i][3] <= -50 || this.particles[i][2] < -20
						|| this.particles[i][2] > 640) {
					this.particles[i][0] = 0;
					this.particles[i][6] = 0;
					this.particles[i][7] = 0;
				}
			}
		}
	}

	/**
	 * Activates every free slot at once. y is spread over 0 to 320 in steps of 40, so the screen
	 * starts already filled, unlike the respawns in updateParticles.
	 */
	private void spawnParticles() {
		for (int i = 0; i < this.particles.length; ++i) {
			if (this.particles[i][0] == 0) {
				this.particles[i][6] = 0;
				this.particles[i][0] = 1;
				this.particles[i][4] = this.randomInt(5) - 2;
				this.particles[i][5] = this.randomInt(5) + 1;
				this.particles[i][2] = this.randomInt(6) << 7;
				this.particles[i][3] = this.randomInt(9) * 40;
				this.particles[i][1] = this.randomInt(4);
			}
		}
	}

	/**
	 * Copies the numeric tables into mapBattle. Hero data row 0 holds base stats, row 1 the level
	 * experience and row 2 the value shared by units 25 and 26 plus summonTime.
	 */
	private void loadStatTables() throws IOException {
		this.mapBattle.heroData = new ShortTableReader(MIDPHelper.d(this.getClass(),
				"/ShuZhiData/herodata.txt")).readShortArray2();
		this.mapBattle.unitStats[0][7] = this.mapBattle.heroData[0][1];
		this.mapBattle.unitStats[0][5] = this.mapBattle.heroData[0][0];
		this.mapBattle.unitStats[0][13] = this.mapBattle.heroData[0][2];
		this.mapBattle.heroBaseAttack = this.mapBattle.heroData[0][3];
		this.mapBattle.heroBaseDefense = this.mapBattle.heroData[0][4];
		this.mapBattle.heroCritRate = this.mapBattle.heroData[0][5];
		this.mapBattle.heroRegenRate = this.mapBattle.heroData[0][6];
		this.mapBattle.heroDropRate = this.mapBattle.heroData[0][7];
		this.mapBattle.levelExp = this.mapBattle.heroData[1];
		for (int i = 0; i < this.mapBattle.levelExp.length; ++i) {
			this.mapBattle.levelExp[i] = this.mapBattle.heroData[1][i];
		}
		this.mapBattle.unitStats[25][7] = this.mapBattle.heroData[2][0];
		this.mapBattle.unitStats[26][7] = this.mapBattle.heroData[2][0];
		this.mapBattle.summonTime = this.mapBattle.heroData[2][1];
		this.mapBattle.heroData = null;
		// Each growth row gives its first length - 4 values to enemyGrowth. Values 4 to 7 go to
		// unitStats row i + 11, with value 4 multiplied by 10.
		short[][] growth = new ShortTableReader(MIDPHelper.d(this.getClass(),
				"/ShuZhiData/EnAddProData.txt")).readShortArray2();
		for (int i = 0; i < growth.length; ++i) {
			for (int j = 0; j < growth[i].length - 4; ++j) {
				if (j < growth[i].length - 4) {
					this.mapBattle.enemyGrowth[i][j] = growth[i][j];
				}
			}
		}
		for (int i = 0; i < growth.length; ++i) {
			this.mapBattle.unitStats[i + 11][7] = growth[i][4] * 10;
			this.mapBattle.unitStats[i + 11][5] = growth[i][5];
			this.mapBattle.unitStats[i + 11][10] = growth[i][6];
			this.mapBattle.unitStats[i + 11][21] = growth[i][7];
		}
		short[][] arms = new ShortTableReader(MIDPHelper.d(this.getClass(),
				"/ShuZhiData/ArmsData.txt")).readShortArray2();
		for (int i = 0; i < arms.length; ++i) {
			for (int j = 0; j < arms[i].length; ++j) {
				this.mapBattle.weaponStats[i][j] = arms[i][j];
				// A negative weapon value is replaced by 45600.
				if (this.mapBattle.weaponStats[i][j] < 0) {
					this.mapBattle.weaponStats[i][j] = 45600;
				}
				if (j == this.mapBattle.weaponStats[i].length - 1) {
					this.mapBattle.weaponStats[i][j] = this.mapBattle.weaponStats[i][j];
				}
			}
		}
		short[][] traps = new ShortTableReader(MIDPHelper.d(this.getClass(),
				"/ShuZhiData/JGData.txt")).readShortArray2();
		// Only the first row of the trap table is read.
		this.mapBattle.trapDamage = traps[0][0];
		this.mapBattle.trapInterval = traps[0][1];
	}

	/**
	 * Called from hideNotify. Input is disabled and music is paused only when the volume is above
	 * 0. previousState is kept when already paused, so a second call does not overwrite it with
	 * 888.
	 */
	public final void pause() {
		InputState.enabled = false;
		if (this.musicPlayer.volume > 0) {
			this.musicPlayer.pause();
		}
		if (this.state != 888) {
			this.previousState = this.state;
		}
		this.state = 888;
		this.paused = true;
	}

	/**
	 * Draws value from a strip of digit glyphs spacing pixels wide, clipping one glyph window per
	 * digit. digitHeight serves as the clip height and digitGap as an extra gap per digit. For 305:
	 * 305 % 1000 / 100 = 3, then 5 / 10 = 0, then 5. Each digit shifts the strip left by digit ×
	 * spacing.
	 */
	public final void drawDigits(int value, int x, int y, int spacing, int digitHeight, Image digitImg,
			int digitGap) {
		int divisor = 1;
		int digitCount = 1;
		// Counts the digits: for 305 the divisor passes 10 and 100 and stops at 1000, giving 3.
		for (int i = 0; i < 10; i++) {
			divisor *= 10;
			if (value < divisor) {
				break;
			}
			digitCount++;
		}
		for (int i = 0; i < digitCount; i++) {
			value %= powerOfTen(10, digitCount - i);
			graphics.setClip((spacing + 1) * i + x + digitGap * i, y, spacing, digitHeight);
			if (digitCount - 1 != 0) {
				graphics.drawImage(digitImg, 0 - value / powerOfTen(10, digitCount - i - 1) * spacing + x
						+ (spacing + 1) * i + digitGap * i, y, 20);
			} else {
				graphics.drawImage(digitImg, 0 - spacing * value + x + spacing * i + digitGap * i, y, 0);
			}
		}
		// The clip returns to the full screen, so later drawing is not cut to the last digit.
		graphics.setClip(0, 0, 640, 360);
	}

	/**
	 * Draws up to maxLines lines of textLines from lineIndex, textLineHeight apart. Entries tagged
	 * -1 set the colour, and only when applyColors is true; the others draw a text part at their x.
	 */
	final void drawTextLines(int x, int y, int maxLines, boolean applyColors,
			String[] parts) {
		int lineCount = textLines.length;
		for (int line = lineIndex; line < lineIndex + maxLines
				&& line < lineCount; line++) {
			// lineY holds this line's baseline for all its entries; y moves down by textLineHeight
			// only after the line is done.
			int lineY = y;
			for (int entry = 0; entry < textLines[line].length; entry += 3) {
				if (textLines[line][entry] == -1) {
					if (applyColors) {
						graphics.setColor(textColors[textLines[line][entry + 1]]);
					}
				} else {
					graphics.drawString(parts[textLines[line][entry]],
							textLines[line][entry + 1] + x, lineY, 20);
				}
				if (textLines[line][entry + 2] > 0) {
					drawImageAt(dialogImgs[textLines[line][entry + 2] - 1], x
							+ textLines[line][entry + 4], lineY, 24, 0, 0);
				}
			}
			y += textLineHeight;
		}
	}

	/**
	 * The whole image is drawn as one region, so the transform can be applied, with anchor 0 at (x
	 * + offsetX, y + offsetY).
	 */
	public final void drawImage(Image image, int x, int y, int anchor, int transform, int offsetX,
			int offsetY) {
		if (image != null) {
			graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x + offsetX,
					y + offsetY, 0);
		}
	}

	/**
	 * clip[1] to clip[4] give the source x, y, width and height; the transform comes from the
	 * transforms table.
	 */
	public final void drawSprite(Image image, short[] clip, int x, int y,
			int anchor, int transformIndex, int tableIndex, int offsetX, int offsetY) {
		if (image != null) {
			graphics.drawRegion(image, clip[1], clip[2], clip[3], clip[4],
					transforms[tableIndex][transformIndex], x + offsetX, y + offsetY, anchor);
		}
	}

	public final void drawString(String text, int x, int y,
			int color, int anchor) {
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Draws count lines at x 55 from y 100, one font height plus 3 pixels apart, in one colour.
	 */
	public final void drawMenu(String[] lines, int x, int count,
			int y, int width, int height, int selected) {
		int lineHeight = this.font.getHeight() + 3;
		for (int i = 0; i < count; ++i) {
			this.drawString(lines[i], 55, lineHeight * i + 100, 16768512, 0);
		}
	}

	/**
	 * Cuts each text into pieces about 120 pixels wide. The first step is 120 divided by twice the
	 * width of 'c'. It grows while a piece is narrower than 120 and shrinks while a piece reaches
	 * 120 plus that width. The step carries over to later pieces and texts, and the last piece of
	 * each text is whatever remains.
	 */
	public final String[] wrapText(String[] texts, int width) {
		int wideCharW = this.font.charWidth('c') << 1;
		int step = 120 / wideCharW;
		Vector chunks = new Vector();
		String chunk;
		for (int l = 0; l < texts.length; ++l) {
			for (int start = 0; start < texts[l].length(); start += step) {
				if (start + step <= texts[l].length()) {
					for (chunk = texts[l].substring(start, start + step); this.font
							.stringWidth(chunk) < 120 && start + step < texts[l].length(); chunk = texts[l].substring(start, start
							+ step)) {
						step++;
					}
					while (this.font.stringWidth(chunk) >= wideCharW + 120) {
						step--;
						chunk = texts[l].substring(start, start + step);
					}
				} else {
					chunk = texts[l].substring(start, texts[l].length());
				}
				chunks.addElement(chunk);
			}
		}
		String[] result = new String[chunks.size()];
		for (int i2 = 0; i2 < result.length; ++i2) {
			result[i2] = (String) chunks.elementAt(i2);
		}
		return result;
	}

	public final void fillRect(int x, int y, int width, int height,
			int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	public final void drawImageAt(Image image, int x, int y,
			int anchor, int offsetX, int offsetY) {
		if (image != null) {
			graphics.drawImage(image, x + offsetX, y + offsetY, anchor);
		}
	}

	/**
	 * Called from showNotify. Input comes back on, but state stays 888 until the resume press,
	 * which is why previousState is kept in that case.
	 */
	public final void resume() {
		InputState.enabled = true;
		if (this.state != 888) {
			this.previousState = 0;
		}
		if (this.paused) {
			this.paused = false;
		}
	}

	/**
	 * Clears the top slot, steps back and takes the state below. After pushState(1115) from menu
	 * 333, slot 0 holds 333, so popState returns to 333.
	 */
	public final void popState() {
		this.stateStack[this.stateStackIndex] = 0;
		this.stateStackIndex = (short) (this.stateStackIndex - 1);
		if (this.stateStackIndex < 0) {
			this.stateStackIndex = 0;
		}
		this.state = this.stateStack[this.stateStackIndex];
	}

	/**
	 * Record layout shared with loadGame and loadSettings: 1 holds hasSave, 2 to 9 the upgrades
	 * of weapons 0 to 7, 10 the 37 ints built below, 11 achievements, 12 the purchase count, 13 the
	 * bought features (bonusFlag, entryCount), 14 unlocks, 15 billing bytes. An index changed here has to change on the reading
	 * side too. Nothing is written while saveLocked is set or before chapter 5.
	 */
	public final void saveGame() {
		// Only chapter 5 and later are saved, and never while saveLocked is set.
		if (!this.saveLocked && this.stageEvents.storyStep >= 5) {
			SaveStore.open(SAVE_FILE_NAME, false);
			// Saving turns hasSave 0 into 1, which makes selectMenuSet offer item 1 from then on.
			if (this.hasSave == 0) {
				this.hasSave = 1;
			}
			SaveStore.writeByte(this.hasSave, 1);
			if (this.mapBattle.weapons != null) {
				for (int w = 0; w < 8; w++) {
					int[] upgrades = this.mapBattle.weapons[w].soulLevels;
					int recordId = w + 2;
					int length = this.mapBattle.weapons[w].soulLevels.length;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream dataStream = new DataOutputStream(stream);
					// Each int goes out as four big-endian bytes, most significant first, so
					// length ints take length × 4 bytes.
					SaveStore.buffer = new byte[length << 2];
					int k = 0;
					try {
						for (; k < length; k++) {
							SaveStore.buffer[k << 2] = (byte) (upgrades[k] >> 24);
							SaveStore.buffer[(k << 2) + 1] = (byte) (upgrades[k] >>> 16);
							SaveStore.buffer[(k << 2) + 2] = (byte) (upgrades[k] >>> 8);
							SaveStore.buffer[(k << 2) + 3] = (byte) upgrades[k];
						}
						SaveStore.writeBytes(SaveStore.buffer, recordId);
						stream.close();
						dataStream.close();
					} catch (Exception e) {
						System.out.println("write ints error");
					}
				}
			}
			// Layout of record 10: 0 chapter, 1 to 4 hero state 10, 8, 18 and 21, 5 to 12 values[3]
			// of weapons 0 to 7, 13 to 20 their values[17], 21 to 25 challengeStagesCleared, 26 to 29
			// trackedStagesMarked, 30 weaponIndex, 31 to 35 the HUD's shown-once flags and its mode, 36
			// hero state[65].
			int[] values = new int[37];
			values[0] = this.stageEvents.storyStep;
			// Without a hero actor, entries 1 to 29 stay 0.
			if (this.mapBattle.actors != null && this.mapBattle.actors[0] != null) {
				values[1] = this.mapBattle.actors[0].state[10];
				values[2] = this.mapBattle.actors[0].state[8];
				values[3] = this.mapBattle.actors[0].state[18];
				values[4] = this.mapBattle.actors[0].state[21];
				for (int i = 5; i < 13; ++i) {
					values[i] = this.mapBattle.weapons[i - 5].values[3];
				}
				for (int i = 13; i < 21; ++i) {
					values[i] = this.mapBattle.weapons[i - 13].values[17];
				}
				for (int i = 21; i < 26; ++i) {
					values[i] = this.hud.challengeStagesCleared[i - 21];
				}
				for (int i = 26; i < 30; ++i) {
					values[i] = this.hud.trackedStagesMarked[i - 26];
				}
			}
			values[30] = this.mapBattle.weaponIndex;
			values[31] = this.hud.firstCardDrawn;
			values[32] = this.hud.mode;
			values[33] = this.hud.weaponTipShown;
			values[34] = this.hud.shopTutorialSeen;
			values[35] = this.hud.stageTutorialSeen;
			values[36] = this.mapBattle.actors[0].state[65];
			SaveStore.writeInts(values, 10);
			SaveStore.writeShorts(this.hud.stageStatus, 11);
			int gems = this.hud.pendingIndex;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(stream);
			// Record 12 is written directly on the store as the four bytes of writeInt, which
			// SaveStore.readInt in loadGame reads back.
			try {
				dataStream.writeInt(gems);
				dataStream.flush();
				SaveStore.store.setRecord(12, stream.toByteArray(), 0, stream.toByteArray().length);
				stream.close();
				dataStream.close();
			} catch (Exception e) {
				System.out.println("write int error");
				System.out.println("\u5199\u5165\u9519\u8bef\u7684\u6574\u578b\u6570\u7684ID = " + 12);
			}
			SaveStore.writeInts(new int[] { this.hud.bonusFlag, this.hud.entryCount }, 13);
			SaveStore.writeShorts(this.hud.gateNoticeShown, 14);
			if (this.hud.animator.counter == 0) {
				SaveStore.writeBytes(this.hud.keyBuffer, 15);
			}
			SaveStore.close();
		}
	}

	/**
	 * Writes only record 14, without the saveLocked and chapter checks that saveGame applies.
	 */
	public final void saveGateNotices() {
		SaveStore.open(SAVE_FILE_NAME, false);
		SaveStore.writeShorts(this.hud.gateNoticeShown, 14);
		SaveStore.close();
	}

	/**
	 * Drops every intro array and image together, keyed on fmPlayer. loadFmData and loadFmImages
	 * then see nulls and reload.
	 */
	public final void releaseFmData() {
		if (this.fmPlayer != null) {
			this.fmModules = null;
			this.fmFrames = null;
			this.fmAnimations = null;
			this.fmAnimImages = null;
			this.fmPlayer = null;
			this.fmImages = null;
		}
	}

	/**
	 * Stores the current state in the top slot, moves up (capped at slot 9), records and enters
	 * newState. With clear set, the whole stack is zeroed and the index returns to 0.
	 */
	public final void pushState(int newState, boolean clear) {
		this.stateStack[this.stateStackIndex] = this.state;
		this.stateStackIndex = (short) (this.stateStackIndex + 1);
		if (this.stateStackIndex >= this.stateStack.length - 1) {
			this.stateStackIndex = (short) (this.stateStack.length - 1);
		}
		this.stateStack[this.stateStackIndex] = (short) newState;
		this.state = (short) newState;
		if (clear) {
			this.stateStackIndex = 0;
			for (int i = 0; i < this.stateStack.length; i++) {
				this.stateStack[i] = 0;
			}
		}
	}

	/**
	 * When the canvas is hidden, the game drops into the pause screen.
	 */
	@Override
	public final void hideNotify() {
		this.pause();
	}

	// Lays text out into lines; tags "<x...>" change colour, add spaces, break lines, centre text or insert images
	final String[] parseText(String text, int maxWidth) {
		// The result is one short array per line holding triples: part index or -1 for colour,
		// then x or colour index, then image number. At most 20 lines and 40 text parts fit, and
		// textLineCount counts the lines.
		lineSegments = new short[20][];
		StringBuffer[] parts = new StringBuffer[40];
		int partCount = 0;
		int hadText = 0;
		this.textLineCount = 0;
		short x = 0;
		short length = (short) text.length();
		short color = 0;
		spaceWidth = (short) (font.charWidth('c') << 1);
		// With a font height of 20, this gives 20 + (68 - 60) / 2 = 24 pixels per line.
		textLineHeight = (short) (font.getHeight() + (68 - font.getHeight() * 3) / 2);
		// Every line begins with a colour entry, so drawTextLines sets a colour before drawing its
		// first part.
		this.appendSegment(-1, (short) 0, this.lineSegments[this.textLineCount], 0);
		int pos = 0;
		while (pos < length) {
			if (text.charAt(pos) == '<') {
				// Text gathered since the last tag is closed as its own part before the tag acts,
				// and x moves past it.
				if (hadText != 0) {
					this.appendSegment(partCount, x, this.lineSegments[this.textLineCount], 0);
					partCount++;
					x += this.font.stringWidth(parts[partCount - 1].toString());
				}
				int end = text.indexOf('>', pos);
				int command = 0;
				// The character after '<' picks the command. An unknown character matches nothing,
				// and the tag is skipped up to its '>'.
				while (command < this.textCommands.length) {
					if (this.textCommands[command] != text.charAt(pos + 1)) {
						command++;
						continue;
					}
					if (command >= 0 && command <= 7) {
						this.appendSegment(-1, (short) command, this.lineSegments[this.textLineCount], 0);
						color = (short) command;
					} else if (command == 8) {
						x += this.spaceWidth;
						if (x > maxWidth) {
							x = this.spaceWidth;
							this.textLineCount++;
						}
					} else if (command == 9) {
						// A forced line break starts the new line in the current colour at x 0.
						this.textLineCount++;
						this.appendSegment(-1, color, this.lineSegments[this.textLineCount], 0);
						x = 0;
					} else if (command == 10) {
						pos += 3;
						// Skips the tag characters and centres the text up to the next line-break
						// tag (textCommands[9]) inside maxWidth.
						x = (short) (maxWidth - this.font.stringWidth(text.substring(pos, text.indexOf("<\u56de", pos))) >> 1);
					} else if (command >= 11) {
						x += this.dialogImgs[command - 11].getWidth();
						if (x > maxWidth) {
							x = this.spaceWidth;
							this.textLineCount++;
						}
						// The stored image number is command - 10, one above the dialogImgs index;
						// drawTextLines subtracts the 1 again.
						this.appendSegment(-1, color, this.lineSegments[this.textLineCount], command - 10);
					}
					break;
				}
				pos = end + 1;
				hadText = 0;
				continue;
			}
			if (parts[partCount] == null) {
				parts[partCount] = new StringBuffer();
			}
			parts[partCount].append(text.charAt(pos));
			// When the new character overflows, it is taken back and the line breaks. pos is not
			// advanced, so the same character starts the next part on the new line. With x 90,
			// maxWidth 100 and a 12-pixel character, 102 > 100 and the line breaks.
			if (this.font.stringWidth(parts[partCount].toString()) + x > maxWidth) {
				parts[partCount].deleteCharAt(parts[partCount].length() - 1);
				this.appendSegment(partCount, x, this.lineSegments[this.textLineCount], 0);
				this.textLineCount++;
				this.appendSegment(-1, color, this.lineSegments[this.textLineCount], 0);
				partCount++;
				x = 0;
			} else {
				// The last character closes the final part and counts its line, so the result
				// array includes it.
				if (pos >= length - 1) {
					this.appendSegment(partCount, x, this.lineSegments[this.textLineCount], 0);
					partCount++;
					this.textLineCount++;
				}
				++pos;
			}
			hadText = 1;
		}
		// Only the finished lines are kept.
		short[][] lines = new short[this.textLineCount][];
		for (int i = 0; i < this.textLineCount; i++) {
			lines[i] = this.lineSegments[i];
		}
		String[] result = new String[partCount];
		for (int i = 0; i < partCount; ++i) {
			result[i] = parts[i].toString();
		}
		this.lineSegments = null;
		this.textLines = null;
		this.textLines = lines;
		this.lineIndex = 0;
		return result;
	}

	/**
	 * Key events only record state in InputState; updateState reads it on the next tick.
	 */
	@Override
	public final void keyPressed(int keyCode) {
		InputState.pressKey(keyCode);
	}

	@Override
	public final void keyReleased(int keyCode) {
		InputState.releaseKey(keyCode);
	}

	/**
	 * Format: a row count, then each row's first short. A first short of 10000 leaves that row
	 * null; otherwise rowLength - 1 more shorts follow, so with rowLength 5 a row holds 5 shorts.
	 */
	public final short[][] readShortTable(String path, int rowLength)
			throws IOException {
		DataInputStream dis = new DataInputStream(MIDPHelper.d(this.getClass(), path));
		try {
			short[][] table = new short[dis.readShort()][];
			for (int i = 0; i < table.length; ++i) {
				short firstShort = dis.readShort();
				if (firstShort == 10000) continue;
				table[i] = new short[rowLength];
				for (int j = 0; j < table[i].length; ++j) {
					if (j == 0) {
						table[i][0] = firstShort;
					} else {
						table[i][j] = dis.readShort();
					}
				}
			}
			dis.close();
			return table;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Format: a group count, then per group an entry count followed by entryLength shorts per entry;
	 * entryLength 4 with 3 entries reads 12 shorts.
	 */
	public final short[][][] readShortTable3D(String path, int entryLength)
			throws IOException {
		DataInputStream dis = new DataInputStream(MIDPHelper.d(this.getClass(), path));
		try {
			short[][][] table = new short[dis.readShort()][][];
			for (int i = 0; i < table.length; ++i) {
				table[i] = new short[dis.readShort()][entryLength];
				for (int j = 0; j < table[i].length; ++j) {
					for (int k = 0; k < table[i][j].length; ++k) {
						table[i][j][k] = dis.readShort();
					}
				}
			}
			dis.close();
			return table;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the current clip on graphics.
	 */
	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	/**
	 * Draws the screen for the current state. Each drawing helper uses the Graphics stored here.
	 */
	@Override
	protected final void paint(Graphics painter) {
		this.graphics = painter;
		this.graphics.setFont(this.font);
		this.graphics.setColor(0);
		// Fills the rectangle from updateClearRect with black before anything else is drawn.
		this.graphics.fillRect(this.clearX, this.clearY, this.clearWidth,
				this.clearHeight);
		switch (this.state) {
		case 111:
			if (this.logoImages != null) {
				// The first logo also covers the whole screen in black.
				if (this.logoIndex == 0) {
					this.graphics.setColor(0, 0, 0);
					this.graphics.fillRect(0, 0, 640, 360);
				}
				this.drawImageAt(this.logoImages[this.logoIndex], 320, 180, 3, 0, 0);
			}
			break;
		case 112:
			this.hud.drawScreen(444);
			break;
		case 222:
			// The question is centred above the middle (anchor 33, horizontal centre and bottom),
			// with the two answers in the bottom-left (36) and bottom-right (40) corners.
			drawOutlinedText("\u662f\u5426\u6253\u5f00\u97f3\u4e50", 320, 180, 16777215,
					997083, 33);
			drawOutlinedText("\u662f", 0, 360, 16777215, 997083, 36);
			drawOutlinedText("\u5426", 640, 360, 16777215, 997083, 40);
			break;
		case 333:
			// The menu forces the intro player to phase 2 at frame 0 every frame. drawFmScene still
			// needs fmPlayer and fmAnimImages loaded.
			this.fmPlayer.animIndex = 2;
			this.fmPlayer.frameIndex = 0;
			this.fmPlayer.tick = 0;
			this.drawFmScene(320, 180);
			// Items sit at x 344 and y 86 + 36 × i from menuLayout, so the third is at y 158. The
			// selected item uses image item + 6 over frame 13; the others use image item over
			// frame 12.
			for (int i = 0; i < this.menuItems.length; ++i) {
				short item = this.menuItems[i];
				int imageIndex;
				int frameIndex;
				if (this.menuIndex == i) {
					imageIndex = this.menuItems[i] + 6;
					frameIndex = 13;
				} else {
					imageIndex = item;
					frameIndex = 12;
				}
				this.drawImageAt(this.fmImages[frameIndex], this.menuLayout[0] + 24,
						this.menuLayout[2] * i + this.menuLayout[1], 3, 0, 0);
				this.drawImageAt(this.fmImages[imageIndex], this.menuLayout[0] + 24,
						this.menuLayout[2] * i + this.menuLayout[1], 3, 0, 0);
			}
			// The bottom-left image is placed by its own height so it rests on the bottom edge.
			this.drawImageAt(this.hud.hudImages[41], 0, 360
					- this.hud.hudImages[41].getHeight(), 0, 0, 0);
			break;
		case 444:
			this.hud.drawScreen(this.state);
			break;
		case 555:
		case 999:
			this.mapView.draw(this.camera, this.mapBattle);
			if (this.state == 999) {
				// Covers the screen in 40 × 22 tiles, each a black square inset by transitionStep
				// on every side. At step 4 each square is 8 × 8 at offset 4, and at step 8 nothing
				// is drawn.
				for (int i = 0; i < 640 / this.tileSize; i++) {
					for (int j = 0; j < 360 / this.tileSize; j++) {
						this.fillRect(this.transitionStep + this.tileSize * i, this.transitionStep + this.tileSize * j,
								this.tileSize - this.transitionStep * 2, this.tileSize - this.transitionStep * 2, 0);
					}
				}
			} else if (this.state == 555) {
				if (this.stageEvents.storyStep != 3 && this.stageId == 0) {
					this.hud.drawScreen(1001);
				} else {
					this.hud.drawScreen(this.state);
				}
			}
			this.storyScene.drawOverlay();
			break;
		case 666:
			this.mapView.draw(this.camera, this.mapBattle);
			this.hud.drawScreen(555);
			this.hud.drawScreen(this.state);
			break;
		case 777:
			this.mapView.draw(this.camera, this.mapBattle);
			// Stages 0, 40 and 46 show the cutscene without the HUD and title banner.
			if (this.stageId != 0 && this.stageId != 40
					&& this.stageId != 46) {
				this.hud.drawScreen(555);
				this.hud.drawTitleBanner();
			}
			this.storyScene.drawOverlay();
			if (this.storyScene.dialogShowing) {
				StoryScene scene = this.storyScene;
				scene.game.hud.drawLayouts(
						scene.game.hud.dialogBoxFrames[scene.dialogFrame], 320, 180);
				if (scene.dialogFrame == scene.game.hud.dialogBoxFrames.length - 1) {
					// A speaker above 0 shows at the bottom-right (anchor 40 at x 640), speaker 0
					// at the bottom-left (anchor 36 at x 0), and a negative speaker shows no
					// portrait.
					if (scene.speakers[scene.game.stageEvents.storyStep][scene.dialogBlock][scene.dialogLine] >= 0) {
						int anchor;
						int portraitX;
						if (scene.speakers[scene.game.stageEvents.storyStep][scene.dialogBlock][scene.dialogLine] > 0) {
							anchor = 40;
							portraitX = 640;
						} else {
							anchor = 36;
							portraitX = 0;
						}
						scene.game.drawImageAt(scene.headImages[scene.speakers[scene.game.stageEvents.storyStep][scene.dialogBlock][scene.dialogLine]],
								portraitX, 360, anchor, 0, 0);
					}
					scene.game.drawTextLines(220, 290,
							scene.game.dialogLinesPerPage, true,
							scene.game.textParts);
					scene.game.mapBattle.drawContinueMark();
				}
			}
			break;
		case 888:
			// The pause screen covers the whole screen and places its message about 2.5 wide
			// characters left of centre.
			this.fillRect(0, 0, 640, 360, 0);
			this.drawString("点击屏幕继续", 320 - this.font.charWidth('\u6211') * 5 / 2, 180, 16711680,
					0);
			break;
		case 1002:
			this.hud.drawScreen(this.state);
			break;
		case 1003:
			this.hud.drawScreen(this.state);
			break;
		case 1005:
			this.hud.drawScreen(this.state);
			break;
		case 1006:
			this.hud.drawScreen(this.state);
			break;
		case 1007:
			this.hud.drawScreen(this.state);
			break;
		case 1008:
			this.mapView.draw(this.camera, this.mapBattle);
			this.hud.drawScreen(this.state);
			break;
		case 1009:
			this.hud.drawScreen(this.state);
			break;
		case 1010:
			this.hud.drawScreen(444);
			break;
		case 1011: {
			this.mapView.draw(this.camera, this.mapBattle);
			StoryScene scene = this.storyScene;
			// The intro text scrolls from scrollOffset + 370 using up to 100 lines. Afterwards the
			// prompt is drawn twice one pixel apart, the second copy in black.
			if (scene.introScrolling) {
				scene.game.fillRect(0, 0, 640, 360, 0);
				scene.game.drawTextLines(15, scene.scrollOffset + 360
						+ 10, 100, true, scene.game.textParts);
				break;
			}
			scene.game.drawString("点击屏幕继续", 320, 90, 16768512, 17);
			scene.game.drawString("点击屏幕继续", 321, 91, 0, 17);
			break;
		}
		case 1012:
			this.hud.drawScreen(this.state);
			break;
		case 1013:
			this.hud.drawScreen(this.state);
			break;
		case 1014:
			this.hud.drawScreen(this.state);
			break;
		case 1015:
			this.hud.drawScreen(this.state);
			break;
		case 1016:
			this.hud.drawScreen(this.state);
			break;
		case 1115:
			this.hud.drawScreen(this.state);
			break;
		case 1117:
			this.hud.drawScreen(this.state);
			break;
		case 1121:
			this.drawFmScene(320, 180);
			break;
		case 1123:
			this.hud.drawScreen(444);
			break;
		case 1124:
			this.mapView.draw(this.camera, this.mapBattle);
			this.hud.drawScreen(555);
			this.hud.drawScreen(this.state);
			break;
		case 1129:
			// stageId is kept inside stageNames by the wrapping in state 1129.
			this.drawString(this.stageNames[this.stageId], 320, 180,
					16777215, 17);
			break;
		case 2222:
			this.hud.drawScreen(this.state);
			break;
		default:
			break;
		}
		// The reward flash is drawn last in every state, on top of everything else.
		this.hud.drawRewardFlash();
	}

	@Override
	protected final void pointerDragged(int x, int y) {
		InputState.onTouchMove(x, y);
	}

	@Override
	public final void pointerPressed(int x, int y) {
		InputState.setTouchStart(x, y);
	}

	@Override
	public final void pointerReleased(int x, int y) {
		InputState.onTouchRelease(x, y, this);
	}

	/**
	 * Clearing the sign bit keeps the value non-negative, so the result is 0 to bound - 1. A bound
	 * of 0 throws ArithmeticException.
	 */
	public final int randomInt(int bound) {
		return Math.abs(this.random.nextInt() & Integer.MAX_VALUE) % bound;
	}

	@Override
	public final void run() {
		// Each tick updates, repaints, waits for the paint to finish, then sleeps out the rest of
		// 100 ms: a 30 ms tick sleeps 70 ms.
		while (!this.exiting) {
			try {
				this.tickStartTime = System.currentTimeMillis();
				this.updateState();
				// With music on but its player released, the music restarts after 20 ticks.
				// Setting paused afterwards stops further attempts until paused is cleared again.
				if (!paused && musicPlayer.volume > 0 && musicPlayer.player == null) {
					// Restart the music after a short delay when it has been released
					musicRestartTimer++;
					if (musicRestartTimer >= 20) {
						musicPlayer.applyVolume();
						musicPlayer.playMusic(mapView);
						musicPlayer.resume();
						paused = true;
						musicRestartTimer = 0;
					}
				}
				this.repaint();
				this.serviceRepaints();
				this.currentTime = System.currentTimeMillis();
				if (this.currentTime - this.tickStartTime < 100L) {
					Thread.sleep(100L - (this.currentTime - this.tickStartTime));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Showing the canvas again re-enables input; the pause screen stays until its resume press.
	 */
	@Override
	public final void showNotify() {
		this.resume();
	}

	/**
	 * Record store name used by every save read and write.
	 */
	private static final String SAVE_FILE_NAME = "yrd4";

}
