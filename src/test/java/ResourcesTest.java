import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Every resource path the code builds for the screens and stages that can be reached loads, with
 * the count and shape its reader and its drawing need.
 */
public class ResourcesTest {

	private static Image[] pack(GameView view, String path, int count) {
		Image[] images = new Image[count];
		view.hud.loadImageSet(images, path, 0);
		for (int i = 0; i < count; i++) {
			assertNotNull(path + " " + i, images[i]);
		}
		return images;
	}

	private static Image picture(String path) {
		Image image = GameView.loadImage(path);
		assertNotNull(path, image);
		return image;
	}

	@Test
	public void picturesPacksAndPortraitsLoadWithTheCountsAndSizesTheCodeUses() throws Exception {
		GameView view = new GameHarness().view;
		// The slot counts are those of the arrays GameView and HudPanel load the packs into.
		Object[] packs = { "/dialogimg/dialogimg.bin", 6, "/UiImage/UiImage.bin", 67, "/ArmsImage/armsImg.bin", 8,
				"/ArmsImage/armsName.bin", 8, "/ArmsImage/soulImg.bin", 10, "/ArmsImage/soulName.bin", 9,
				"/FmAnImg/FmAnImg.bin", 7, "/FmImg/FmImg.bin", 15, "/SelectGateImg/SelectGateImg.bin", 9 };
		for (int i = 0; i < packs.length; i += 2) {
			pack(view, (String) packs[i], (Integer) packs[i + 1]);
		}
		// Full-screen backdrops: the HUD's image 65 and the title's FmAnImg 1.
		for (Image backdrop : new Image[] { pack(view, "/UiImage/UiImage.bin", 67)[65],
				pack(view, "/FmAnImg/FmAnImg.bin", 7)[1] }) {
			assertEquals(640, backdrop.getWidth());
			assertEquals(360, backdrop.getHeight());
		}
		// The digit strip drawDigits clips 8 pixels a digit out of, 12 high.
		Image digits = picture("/ActorData/ui7.xml");
		assertTrue(digits.getWidth() >= 80 && digits.getHeight() >= 12);
		// The help screen draws the copyright at (640 - w - 206, 360 - h - 60).
		Image copyright = picture("/copyright.png");
		assertTrue(copyright.getWidth() <= 434 && copyright.getHeight() <= 300);
		for (String path : new String[] { "/logo/logo0.xml", "/logo/logo1.xml", "/flash.xml", "/ArmsImage/yin.xml",
				"/ArmsImage/get.xml", "/ArmsImage/zhuang.xml", "/ArmsImage/AddS.xml", "/ArmsImage/AddB.xml",
				"/ArmsImage/soul.xml", "/ActorData/ui15.xml" }) {
			picture(path);
		}
		// Each story stage's portraits, read from HeadImg.bin at StoryScene's offsets.
		StoryScene story = view.storyScene;
		short[] order = view.stageEvents.storyStages;
		for (int k = 0; k < order.length; k++) {
			view.stageId = order[k];
			view.stageEvents.storyStep = k;
			story.headImages = null;
			story.loadHeadImages();
			for (short[] block : story.speakers[k]) {
				for (short speaker : block) {
					assertTrue("stage " + order[k], speaker < 0 || story.headImages[speaker] != null);
				}
			}
		}
	}

	/**
	 * An animation's tables: every action frame names a frame, every frame part a module, and every
	 * module's clip lies inside the image its slot maps to (drawRegion throws otherwise).
	 */
	private static void animation(GameView view, String name, Image[] images, short[] slots, int actions)
			throws Exception {
		short[][] modules = view.readShortTable(name + ".mou", 5);
		short[][][] frames = view.readShortTable3D(name + ".frm", 4);
		short[][][] acts = view.readShortTable3D(name + ".act", 2);
		assertTrue(name, modules != null && frames != null && acts != null && acts.length >= actions);
		for (short[][] act : acts) {
			for (short[] step : act) {
				for (short[] part : frames[step[1]]) {
					short[] m = modules[part[0]];
					Image image = images[slots[m[0]]];
					assertTrue(name + " module " + part[0],
							m[1] >= 0 && m[2] >= 0 && m[1] + m[3] <= image.getWidth() && m[2] + m[4] <= image.getHeight());
				}
			}
		}
	}

	@Test
	public void animationTablesParseAndClipInsideTheirImages() throws Exception {
		GameView view = new GameHarness().view;
		// The intro plays actions 0 to 2, the stage map one action a chapter group (5).
		animation(view, "FmAnData/fm", pack(view, "/FmAnImg/FmAnImg.bin", 7), new short[] { 0, 1, 6 }, 3);
		animation(view, "/flash", new Image[] { picture("/flash.xml") }, new short[] { 0 }, 1);
		animation(view, "/SelectGateData/SelectGate", pack(view, "/SelectGateImg/SelectGateImg.bin", 9),
				new short[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, 5);
		// Battle's unit types: an actor of type t draws from sprite sheet t.
		for (int t = 0; t < Battle.TYPE_COUNT; t++) {
			animation(view, "/ActorData/" + t, new Image[] { picture("/spriteimage/" + t + ".xml") }, new short[] { 0 }, 1);
		}
	}

	@Test
	public void numberTablesHaveTheShapesLoadStageDataReads() throws Exception {
		GameView view = new GameHarness().view;
		short[][] hero = table(view, "herodata");
		assertTrue(hero.length >= 3 && hero[0].length >= 8 && hero[1].length >= 1 && hero[2].length >= 2);
		// Columns 0 to 3 go to enemyGrowth[i] (4 wide), 4 to 7 to unit i + 11 (below 25).
		short[][] growth = table(view, "EnAddProData");
		assertTrue(growth.length <= view.mapBattle.enemyGrowth.length && growth.length <= 14);
		for (short[] row : growth) {
			assertEquals(8, row.length);
		}
		short[][] arms = table(view, "ArmsData");
		assertEquals(8, arms.length);
		for (short[] row : arms) {
			assertTrue(row.length <= view.mapBattle.weaponStats[0].length);
		}
		assertTrue(table(view, "JGData")[0].length >= 2);
	}

	private static short[][] table(GameView view, String name) {
		short[][] table = new ShortTableReader(MIDPHelper.d(view.getClass(), "/ShuZhiData/" + name + ".txt"))
				.readShortArray2();
		assertNotNull(name, table);
		return table;
	}

	@Test
	public void everyStageMapLoadsWithItsTilesSpritesStoryAndMusic() throws Exception {
		GameView view = new GameHarness().view;
		Level level = view.mapView;
		StageEvents events = view.stageEvents;
		StoryScene story = view.storyScene;
		assertEquals(49, level.stageMusic.length);
		for (int stage = 0; stage <= 48; stage++) {
			String at = "stage " + stage;
			view.stageId = (short) stage;
			events.reset();
			level.loadTiles();
			events.prepareTables();
			// At least one screen, and the player starts standing on ground inside the map.
			assertTrue(at, level.columns >= 40 && level.rows >= 23);
			assertTrue(at, level.startX >= 0 && level.startX < level.columns << 4);
			assertEquals(at, level.startY, level.groundBelow(level.startX + 16, level.startY));
			for (int i = 0; i < 5; i++) {
				if (level.tileCounts[1][i] > 0) {
					pack(view, "/map" + i + 1 + "/map" + i + 1 + ".bin", level.tileCounts[1][i]);
				}
				if (level.tileCounts[2][i] > 0) {
					pack(view, "/map" + i + 2 + "/map" + i + 2 + ".bin", level.tileCounts[2][i]);
				}
			}
			for (short id : level.spriteIds) {
				assertTrue(at, id < 57);
				picture("/spriteimage/" + id + ".xml");
			}
			// The exit leads to a stage (1xx), waits for a boss spawned on the map (2xx) or returns
			// to the hub (0); only the hub itself has none.
			assertTrue(at, stage == 0 || events.exitBox != null);
			// It stands on the ground left of the right wall, so the player can walk into it.
			assertTrue(at, events.exitBox == null || events.exitBox[0] < (level.columns - 1) << 4
					&& level.groundBelow(events.exitBox[0], events.exitBox[1]) <= events.exitBox[3]);
			if (events.exitBox != null && events.exitBox[4] / 100 == 1) {
				assertTrue(at, events.exitBox[4] % 100 <= 48);
			} else if (events.exitBox != null && events.exitBox[4] / 100 == 2) {
				boolean spawned = false;
				for (int[] spawn : events.spawnTable) {
					spawned |= spawn[2] == events.exitBox[4] % 100;
				}
				assertTrue(at, spawned);
			}
			InputStream music = MIDPHelper.d(view.getClass(), "/Music/" + level.stageMusic[stage][1] + ".mid");
			assertNotNull(at, music);
			byte[] head = new byte[4];
			music.read(head);
			assertEquals(at, "MThd", new String(head, "US-ASCII"));
			// A stage with trigger boxes reads its scripts and dialogue (GameView's load step 13):
			// one script a trigger, each dialogue block no longer than the speaker table's row.
			if (events.triggerTable != null) {
				short[][][] scripts = new ShortTableReader(MIDPHelper.d(view.getClass(),
						"/AnData/animatData" + stage + ".txt")).readShortArray3();
				String[][] blocks = ShortTableReader.readStringArrayTable("/AnData/DiogStr" + stage + ".txt");
				assertTrue(at, scripts != null && blocks != null && scripts.length >= events.triggerTable.length);
				int k = 0;
				while (events.storyStages[k] != stage) {
					k++;
				}
				for (int b = 0; b < blocks.length; b++) {
					assertTrue(at + " block " + b, blocks[b].length <= story.speakers[k][b].length);
				}
				for (short[][] script : scripts) {
					for (short[] command : script) {
						assertTrue(at, command[1] != 2 || blocks[command[2]].length > 0);
					}
				}
			}
		}
		assertNotNull(MIDPHelper.d(view.getClass(), "/Music/fm.mid"));
		// The intro (stage 47) runs its own two-dimensional script.
		short[][] intro = new ShortTableReader(MIDPHelper.d(view.getClass(), "/AnData/animatData47.txt"))
				.readShortArray2();
		assertTrue(intro != null && intro.length > 0);
	}
}
