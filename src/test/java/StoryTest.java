import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The story: a new game's intro and first stage, and a dialogue opened by a trigger box. */
public class StoryTest {

	@Test
	public void newGameFromTheMenuPlaysTheIntroThenTheStoryStageThenStage37() throws Exception {
		GameHarness game = new GameHarness();
		game.toMenu();
		// With no save the first item is the new game.
		game.press(-5);
		assertEquals(1010, game.view.state);
		assertEquals(47, game.view.stageId);
		game.tickUntil(1011, 60);
		// The intro's text scrolls by itself; the story stage 48 follows it, then stage 37 loads.
		for (int i = 0; i < 400 && game.view.stageId == 47; i++) {
			game.tick();
		}
		assertEquals(48, game.view.stageId);
		assertEquals(1011, game.view.state);
		game.tickUntil(444, 400);
		assertEquals(37, game.view.stageId);
		assertEquals(0, game.view.stageEvents.storyStep);
		// Stage 37 opens its first story scene at once.
		game.tickUntil(777, 80);
		assertEquals(37, game.view.stageId);
	}

	@Test
	public void triggerBoxOpensTheDialogueConfirmPagesItAndPlayGoesOn() throws Exception {
		GameHarness game = new GameHarness();
		game.toMenu();
		// A fresh story is at its first scene, stage 37, whose box holds the player's start.
		game.view.stageId = 37;
		game.view.state = 444;
		game.tickUntil(777, 80);
		StoryScene story = game.view.storyScene;
		short[] box = game.view.stageEvents.triggerTable[0];
		int[] p = game.view.mapBattle.actors[0].state;
		assertTrue(p[0] + p[2] > box[0] && p[0] < box[2]);
		game.tick();
		assertTrue(story.dialogShowing);
		assertNotNull(game.view.textParts);
		// Confirm is read only once the dialogue box has opened fully.
		game.press(-5);
		assertTrue(story.dialogShowing);
		game.ticks(3);
		game.press(-5);
		assertFalse(story.dialogShowing);
		game.tickUntil(555, 10);
		assertEquals(1, story.scriptIndex);
		assertEquals(1, box[5]);
		// The box has played its scene: standing in it again opens nothing.
		game.ticks(5);
		assertEquals(555, game.view.state);
	}
}
