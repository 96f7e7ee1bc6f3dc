import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The start: logo, the music question, a soft key, the startup load and the main menu; and the
 * pause the host brings by hiding the game.
 */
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

	@Test
	public void backFromAPlayedStageTheMenuIsDrawnAgain() throws Exception {
		GameHarness game = BattleTest.stage(2);
		// State 1119 leaves the stage for the menu on key 0. The stage load released the menu's
		// pictures; the press paints the menu, which needs them again.
		game.view.state = 1119;
		game.press(48);
		assertEquals(333, game.view.state);
	}

	@Test
	public void hideNotifyPausesAndATapResumesTheStateAndTheMusic() throws Exception {
		GameHarness game = BattleTest.stage(2);
		// A playing track; this machine has no sound device, so the player only keeps its state.
		final int[] playing = { Player.STARTED };
		game.view.musicPlayer.volume = 50;
		game.view.musicPlayer.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class[] { Player.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("start")) {
							playing[0] = Player.STARTED;
						} else if (method.getName().equals("stop")) {
							playing[0] = Player.PREFETCHED;
						}
						return method.getName().equals("getState") ? Integer.valueOf(playing[0]) : null;
					}
				});
		game.view.hideNotify();
		game.tick();
		assertEquals(888, game.view.state);
		assertEquals(Player.PREFETCHED, playing[0]);
		game.view.showNotify();
		game.tap(320, 180);
		assertEquals(555, game.view.state);
		assertEquals(Player.STARTED, playing[0]);
	}
}
