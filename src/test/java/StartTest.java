import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: logo, the music question, a soft key, the startup load and the main menu. */
public class StartTest {

	@Test
	public void logoThenMusicQuestionThenLoadingThenMenu() throws Exception {
		GameHarness game = new GameHarness();
		assertEquals(111, game.view.state);
		game.tickUntil(222, 40);
		game.press(-7);
		assertEquals(112, game.view.state);
		game.tickUntil(1121, 40);
		// A tap skips the intro animation, a second one opens the main menu.
		game.tap(320, 180);
		game.tap(320, 180);
		assertEquals(333, game.view.state);
	}
}
