import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The stage map: its load through state 444, its draw through the camera and its tile queries. */
public class LevelTest {

	/** Stage 1 loaded as the menu's continue loads a stage: 444, then play (555). */
	private static GameHarness stageOne() throws Exception {
		GameHarness game = new GameHarness();
		game.toMenu();
		game.loadStage(1);
		return game;
	}

	private static int count(short[][] entries, int type) {
		int n = 0;
		for (short[] e : entries) {
			if (e[0] == type) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void loadingAStageFillsTheLevelAndTheEventTablesFromItsMap() throws Exception {
		GameHarness game = stageOne();
		short[][][] map = game.view.readShortTable3D("/MapData/map1.bin", 5);
		Level level = game.view.mapView;
		assertEquals(map[0][0][0], level.columns);
		assertEquals(map[0][0][1], level.rows);
		assertArrayEquals(map[0], level.tileCounts);
		assertArrayEquals(new short[] { 0, 11, 13 }, level.spriteIds);
		StageEvents events = game.view.stageEvents;
		assertEquals(count(map[4], 1), events.triggerTable.length);
		assertEquals(count(map[4], 3), events.spawnTable.length);
		assertEquals(count(map[4], 4), events.gateTable.length);
		// The last entry is the exit {0, 0, 1400, 290, 102}: a 20 x 30 box leading to stage 2.
		assertArrayEquals(new int[] { 1400, 290, 1420, 320, 102 }, events.exitBox);
		// Map data with a spawn (type 3) and no gate (type 4) still fills its spawn row.
		events.reset();
		events.rawEntries = new short[][] { { 3, 1, 300, 320, 2315 } };
		events.prepareTables();
		assertArrayEquals(new int[] { 1, 3, 15, 1, 300, 320 }, events.spawnTable[0]);
		assertEquals(12, level.backImages[0].length);
		assertEquals(5, level.roadImages[0].length);
	}

	private static int[] drawn(GameView view, int cameraX, int cameraY) {
		Image image = Image.createImage(640, 360);
		view.graphics = image.getGraphics();
		view.camera.cameraX = cameraX;
		view.camera.cameraY = cameraY;
		view.mapView.draw(view.camera, view.mapBattle);
		int[] rgb = new int[640 * 360];
		image.getRGB(rgb, 0, 640, 0, 0, 640, 360);
		return rgb;
	}

	@Test
	public void drawThroughAScrolledCameraMovesThePictureByTheScroll() throws Exception {
		GameView view = stageOne().view;
		int[] still = drawn(view, 0, 0);
		int[] scrolled = drawn(view, 40, 8);
		for (int y = 0; y < 360; y++) {
			for (int x = 0; x < 640; x++) {
				if (x < 600 && y < 352) {
					assertEquals(x + "," + y, still[(y + 8) * 640 + x + 40], scrolled[y * 640 + x]);
				} else {
					// The tiles scrolled in cover the rest: nothing is left blank (white).
					assertFalse(x + "," + y, scrolled[y * 640 + x] == -1);
				}
			}
		}
		// The wall at column 0 (x 0 to 15) has left the view.
		assertFalse(still[100 * 640] == scrolled[100 * 640]);
	}

	@Test
	public void cameraStopsAtTheMapEdges() throws Exception {
		GameView view = stageOne().view;
		Camera camera = view.camera;
		Actor player = view.mapBattle.actors[0];
		int width = view.mapView.columns << 4;
		player.state[0] = width - player.state[2];
		player.state[11] = 0;
		for (int i = 0; i < 100; i++) {
			camera.update(player);
		}
		assertEquals(width - 640, camera.cameraX);
		player.state[0] = 0;
		player.state[11] = 1;
		for (int i = 0; i < 100; i++) {
			camera.update(player);
		}
		assertEquals(0, camera.cameraX);
		assertTrue(camera.cameraY >= 0 && camera.cameraY <= (view.mapView.rows << 4) - 360);
	}
}
