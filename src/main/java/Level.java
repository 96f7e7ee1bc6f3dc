import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The stage map: two layers of 16-pixel tiles (back and road), the stage's object list for
 * StageEvents, and the per-stage music and HUD tables.
 *
 * A stage map is "/MapData/map" + stageId + ".bin", read by GameView.readShortTable3D with 5
 * shorts per entry. It holds five groups:
 * 0. the header, three entries: {columns, rows, startX, startY, tile set}, then the back and the
 *    road image count of each tile set 0..4. These are kept as tileCounts.
 * 1. sprite sheet ids, five per entry; -1 fills the last entry.
 * 2. the back layer and 3. the road layer, both as rectangles {column, row, width, height, tile}
 *    filled in order.
 * 4. the objects {type, p1, x, y, code} that StageEvents.prepareTables decodes.
 * Tile value t draws image t - 1 of the stage's tile set; 0 is empty. On the road layer the value
 * also gives the tile's kind: ROAD_GROUND and ROAD_WALL are solid, ROAD_PLATFORM can be stood on
 * from above only, ROAD_LADDER is a ladder and ROAD_LADDER_TOP a ladder that can be stood on.
 */
public final class Level {

	static final int ROAD_GROUND = 1;

	static final int ROAD_PLATFORM = 2;

	static final int ROAD_LADDER = 3;

	static final int ROAD_LADDER_TOP = 4;

	static final int ROAD_WALL = 5;

	GameView game;

	int columns;

	int rows;

	/**
	 * Where the player starts, in pixels: startX is the left edge (state[0]) and startY the bottom
	 * (state[1]), which is the top of the floor under the start. Battle.init places actors[0]
	 * there.
	 */
	int startX;

	int startY;

	/**
	 * Row 0 is the map header; [1][i] and [2][i] are the back and road image counts of tile set i.
	 */
	short[][] tileCounts;

	short[] spriteIds;

	Image[][] roadImages;

	Image[][] backImages;

	Image[][] activeImages;

	/**
	 * One row per stage 0..48. Column 1 names the music, "/Music/" + name + ".mid"; column 0 is the
	 * stage number.
	 */
	String[][] stageMusic;

	/**
	 * One row per stage 0..48. Column 2 is 1 on the five boss stages, which makes the HUD show its
	 * corner icon there, and 0 elsewhere.
	 */
	short[][] stageFlags;

	private int tileSet;

	private short[][] backTiles;

	private short[][] roadTiles;

	public Level(GameView game) {
		this.game = game;
		// Hub and heaven 1, streets 2, mountain and junkyard 3, fire, sewers and hell 4, bosses 5.
		String[] music = { "1", "2", "2", "2", "5", "2", "3", "3", "3", "3", "3", "3", "5", "3", "3",
				"3", "3", "3", "3", "5", "3", "3", "4", "4", "4", "4", "5", "4", "4", "4", "4", "4", "4",
				"4", "4", "5", "4", "4", "4", "4", "1", "2", "3", "3", "3", "2", "1", "2", "2" };
		stageMusic = new String[music.length][];
		stageFlags = new short[music.length][];
		for (int i = 0; i < music.length; i++) {
			stageMusic[i] = new String[] { String.valueOf(i), music[i] };
			stageFlags[i] = new short[3];
		}
		stageFlags[4][2] = 1;
		stageFlags[12][2] = 1;
		stageFlags[19][2] = 1;
		stageFlags[26][2] = 1;
		stageFlags[35][2] = 1;
	}

	/**
	 * Reads the map of game.stageId and hands its object list to StageEvents, whose prepareTables
	 * runs right after this.
	 */
	public final void loadTiles() throws IOException {
		short[][][] map = game.readShortTable3D("/MapData/map" + game.stageId + ".bin", 5);
		tileCounts = map[0];
		columns = tileCounts[0][0];
		rows = tileCounts[0][1];
		startX = tileCounts[0][2];
		startY = tileCounts[0][3];
		tileSet = tileCounts[0][4];
		int count = 0;
		for (int i = 0; i < map[1].length; i++) {
			for (int j = 0; j < 5; j++) {
				if (map[1][i][j] >= 0) {
					count++;
				}
			}
		}
		spriteIds = new short[count];
		count = 0;
		for (int i = 0; i < map[1].length; i++) {
			for (int j = 0; j < 5; j++) {
				if (map[1][i][j] >= 0) {
					spriteIds[count++] = map[1][i][j];
				}
			}
		}
		backTiles = fillLayer(map[2]);
		roadTiles = fillLayer(map[3]);
		game.stageEvents.rawEntries = map[4];
	}

	private short[][] fillLayer(short[][] rects) {
		short[][] layer = new short[rows][columns];
		for (int i = 0; i < rects.length; i++) {
			for (int r = rects[i][1]; r < rects[i][1] + rects[i][3]; r++) {
				for (int c = rects[i][0]; c < rects[i][0] + rects[i][2]; c++) {
					layer[r][c] = rects[i][4];
				}
			}
		}
		return layer;
	}

	/**
	 * Loads the stage's pictures after a release (loadStage's step 6 and the 444 path): the road
	 * and back packs of every tile set in use, and the sprite sheets not loaded yet.
	 */
	public final void loadStageImages() {
		// Image tables are built only when null, so they survive across loads until a release
		// nulls them. The path concatenates digits: i = 0 reads "/map02/map02.bin".
		if (roadImages == null) {
			roadImages = new Image[5][];
			for (int i = 0; i < roadImages.length; i++) {
				roadImages[i] = new Image[tileCounts[2][i]];
				if (roadImages[i].length > 0) {
					game.hud.loadImageSet(roadImages[i], "/map" + i + 2 + "/"
							+ "map" + i + 2 + ".bin", 0);
				}
			}
		}
		// Back images use the suffix 1; i = 3 reads "/map31/map31.bin".
		if (backImages == null) {
			backImages = new Image[5][];
			for (int i = 0; i < backImages.length; i++) {
				backImages[i] = new Image[tileCounts[1][i]];
				if (backImages[i].length > 0) {
					game.hud.loadImageSet(backImages[i], "/map" + i + 1 + "/"
							+ "map" + i + 1 + ".bin", 0);
				}
			}
		}
		activeImages = roadImages;
		if (game.mapBattle.spriteImages == null) {
			// Sprite pictures are cached by id in a 57-entry table, so every id in spriteIds
			// must be below 57. An id already loaded is not read again.
			game.mapBattle.spriteImages = new Image[57];
		}
		for (int j = 0; j < spriteIds.length; j++) {
			if (game.mapBattle.spriteImages[spriteIds[j]] == null) {
				game.mapBattle.spriteImages[spriteIds[j]] = GameView.loadImage("/spriteimage/"
						+ spriteIds[j] + ".xml");
			}
		}
		loadExtra();
	}

	/**
	 * The maps carry no data beyond what loadTiles and loadStageImages read, so there is nothing more to load.
	 */
	public final void loadExtra() {
	}

	/**
	 * Drops the layers and the picture tables; GameView and loadStageImages rebuild the tables only while they
	 * are null. stageMusic and stageFlags stay.
	 */
	public final void release() {
		backTiles = null;
		roadTiles = null;
		roadImages = null;
		backImages = null;
		activeImages = null;
	}

	public final void reset() {
		columns = 0;
		rows = 0;
		startX = 0;
		startY = 0;
		tileSet = 0;
		tileCounts = null;
		spriteIds = null;
	}

	/**
	 * The maps have no animated tiles, so a tick changes nothing.
	 */
	public final void update() {
	}

	/**
	 * The intro's second part (stage 48) goes on over the map already loaded for stage 47: it
	 * scrolls the second intro text, as the new-game item does with the first. The callers switch
	 * the stage number themselves.
	 */
	public final void startStory() {
		game.textParts = game.parseText(game.storyScene.storyTexts[1], 610);
		game.storyScene.introScrolling = true;
	}

	/**
	 * Draws the back layer, the road layer and every live actor, shifted by the camera. Only the
	 * tiles inside the 640 x 360 view are drawn.
	 */
	public final void draw(Camera camera, Battle battle) {
		int originX = -camera.cameraX;
		int originY = -camera.cameraY;
		int firstColumn = Math.max(0, camera.cameraX >> 4);
		int lastColumn = Math.min(columns - 1, (camera.cameraX + 640) >> 4);
		int firstRow = Math.max(0, camera.cameraY >> 4);
		int lastRow = Math.min(rows - 1, (camera.cameraY + 360) >> 4);
		if (backTiles != null && backImages != null) {
			drawLayer(backTiles, backImages[tileSet], firstColumn, lastColumn, firstRow, lastRow, originX, originY);
		}
		if (roadTiles != null && activeImages != null) {
			drawLayer(roadTiles, activeImages[tileSet], firstColumn, lastColumn, firstRow, lastRow, originX, originY);
		}
		if (battle.actors != null) {
			for (int i = 0; i < battle.actors.length; i++) {
				Actor actor = battle.actors[i];
				if (actor != null && actor.state[50] >= 0) {
					actor.draw(game, battle.spriteImages, originX, originY, battle.actorClips[actor.state[50]],
							battle.actorFrames[actor.state[50]], battle.actorAnims[actor.state[50]], actor.state[4]);
				}
			}
		}
	}

	private void drawLayer(short[][] layer, Image[] images, int firstColumn, int lastColumn, int firstRow,
			int lastRow, int originX, int originY) {
		for (int r = firstRow; r <= lastRow; r++) {
			for (int c = firstColumn; c <= lastColumn; c++) {
				if (layer[r][c] > 0 && layer[r][c] <= images.length) {
					game.drawImage(images[layer[r][c] - 1], c << 4, r << 4, 0, 0, originX, originY);
				}
			}
		}
	}

	/**
	 * Returns the road tile at tile column c and row r, or 0 outside the map or before a load.
	 */
	private int roadAt(int c, int r) {
		if (roadTiles == null || c < 0 || c >= columns || r < 0 || r >= rows) {
			return 0;
		}
		return roadTiles[r][c];
	}

	/**
	 * The pixel y of the top of the first ground or platform tile in tile column x >> 4 whose top is
	 * at or below y, or rows << 4 when there is none. A column outside the map counts as its
	 * nearest edge column.
	 */
	public final int groundBelow(int x, int y) {
		int c = Math.max(0, Math.min(columns - 1, x >> 4));
		int r = y <= 0 ? 0 : (y + 15) >> 4;
		for (; r < rows; r++) {
			int tile = roadAt(c, r);
			if (tile == ROAD_GROUND || tile == ROAD_WALL || tile == ROAD_PLATFORM || tile == ROAD_LADDER_TOP) {
				return r << 4;
			}
		}
		return rows << 4;
	}

	/**
	 * Whether the tile at pixel (x, y) blocks sideways movement. Left and right of the map count as
	 * wall; above and below it nothing blocks.
	 */
	public final boolean isWall(int x, int y) {
		if (x < 0 || x >= columns << 4) {
			return true;
		}
		int tile = roadAt(x >> 4, y >> 4);
		return tile == ROAD_GROUND || tile == ROAD_WALL;
	}

	public final boolean isLadder(int x, int y) {
		int tile = roadAt(x >> 4, y >> 4);
		return tile == ROAD_LADDER || tile == ROAD_LADDER_TOP;
	}
}
