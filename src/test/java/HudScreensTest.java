import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

/**
 * The HUD's screens as the player reaches them from the main menu or a stage: each opens, answers
 * its keys and closes back where it came from. Keys: -1 up, -2 down, -3 left, -4 right, -5 Enter,
 * -6 F1, -7 F2.
 */
public class HudScreensTest {

	/** Text colours the screens draw in. */
	private static final int PAGE_TEXT = 15369475, PANEL_TEXT = 11696282, PROMPT_TEXT = 16768512;

	private static GameHarness menu() throws Exception {
		GameHarness game = new GameHarness();
		game.toMenu();
		return game;
	}

	/** Stage 0 (the hub) or 2 of a fresh game at story step 7, where no story starts. */
	private static GameHarness stage(int stageId) throws Exception {
		GameHarness game = menu();
		game.view.stageEvents.storyStep = 7;
		game.loadStage(stageId);
		return game;
	}

	@Test
	public void helpOpensFromTheMenuWrapsItsOnlyPageAndCloses() throws Exception {
		GameHarness game = menu();
		// With no save the menu is new game, help, volume, about, exit.
		game.press(-2);
		game.press(-5);
		assertEquals(1115, game.view.state);
		// Its lines start at x 50, y 70, above the page number.
		assertTrue(game.count(PAGE_TEXT, 50, 70, 540, 100) > 0);
		// The help text fits one page, so the page key comes back to its first line.
		game.press(-2);
		assertEquals(0, game.view.lineIndex);
		game.press(-7);
		assertEquals(333, game.view.state);
	}

	@Test
	public void aboutOpensFromTheMenuShowsItsTextAndCloses() throws Exception {
		GameHarness game = menu();
		game.press(-2);
		game.press(-2);
		game.press(-2);
		game.press(-5);
		assertEquals(1117, game.view.state);
		// Its lines start at x 220, y 70, above the page number.
		assertTrue(game.count(PAGE_TEXT, 220, 70, 420, 60) > 0);
		game.press(-6);
		assertEquals(333, game.view.state);
	}

	@Test
	public void volumeSliderMovesAndTheMusicVolumeFollows() throws Exception {
		GameHarness game = menu();
		game.press(-2);
		game.press(-2);
		game.press(-5);
		assertEquals(2222, game.view.state);
		// The music was declined at the start, so the slider starts at 0 of 10.
		game.press(-4);
		game.press(-4);
		assertEquals(2, game.view.hud.volumeLevel);
		assertEquals(20, game.view.musicPlayer.volume);
		game.press(-3);
		assertEquals(10, game.view.musicPlayer.volume);
		game.press(-7);
		assertEquals(333, game.view.state);
	}

	@Test
	public void lockedChapterShowsItsPromptAndLoadsNothing() throws Exception {
		GameHarness game = stage(0);
		// Story step 7 opens chapter 0 only; chapter 1 is the next one right.
		game.press(-4);
		assertEquals(1, game.view.hud.selectedChapter);
		// The prompt's line sits in the top half of its panel.
		game.press(-5);
		assertTrue(game.count(PANEL_TEXT, 220, 140, 200, 30) > 0);
		game.press(-5);
		assertEquals(0, game.count(PANEL_TEXT, 220, 140, 200, 30));
		game.ticks(10);
		assertEquals(555, game.view.state);
		assertEquals(0, game.view.stageId);
	}

	@Test
	public void freeRewardCardFromTheExitBoxEnchantsTheChosenWeapon() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		// The card tutorial was seen before, and the game's dice always roll 0: the deal and the
		// shuffle then put soul card 0 (贪食) first, and the free pick keeps it.
		game.view.hud.shopTutorialSeen = 1;
		Field random = GameView.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(game.view, new Random() {
			public int nextInt() {
				return 0;
			}
		});
		battle.actors[0].state[0] = game.view.stageEvents.exitBox[0];
		game.tickUntil(1005, 20);
		// The deal is shown, turned over and shuffled before a card can be picked.
		game.ticks(80);
		// The free pick, then its notice leads to the weapons to put the soul on.
		game.press(-5);
		game.press(-5);
		assertEquals(1003, game.view.state);
		game.press(-5);
		assertEquals(1016, game.view.state);
		game.press(-5);
		assertEquals(1, battle.weapons[0].soulLevels[0]);
		assertEquals(1, battle.weapons[0].values[17]);
		assertEquals(0, battle.actors[0].state[10]);
		game.press(-5);
		assertEquals(1005, game.view.state);
		// A notice narrower than the 120-pixel line stays whole.
		assertEquals("Level 10 / 107", game.view.wrapText(new String[] { "Level 10 / 107" }, 120)[0]);
		// Leaving the cards goes on to the stage the exit box leads to.
		game.press(-7);
		game.press(-5);
		game.tickUntil(444, 20);
		assertEquals(3, game.view.stageId);
	}

	@Test
	public void weaponMenuEquipsAWeaponAndShowsItsSheet() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		battle.weapons[1].values[3] = 1;
		// Back in play opens the stage menu; its fourth item is the weapons.
		game.press(-7);
		assertEquals(1124, game.view.state);
		game.press(-2);
		game.press(-2);
		game.press(-2);
		game.press(-5);
		assertEquals(1003, game.view.state);
		// Weapon 1 is the right-hand cell; its first option equips it.
		game.press(-4);
		game.press(-5);
		game.press(-5);
		assertEquals(1, battle.weaponIndex);
		// The third option opens its soul sheet, and back returns to the weapon grid.
		game.press(-5);
		game.press(-2);
		game.press(-2);
		game.press(-5);
		assertEquals(1014, game.view.state);
		game.press(-7);
		assertEquals(1003, game.view.state);
		// Back closes the options, then the grid.
		game.press(-7);
		game.press(-7);
		assertEquals(1124, game.view.state);
		game.press(-7);
		assertEquals(555, game.view.state);
	}

	@Test
	public void aWeaponFromTheShopCostsTheGoldItsTextNames() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		int[] hero = battle.actors[0].state;
		// 需花费金币9000 for the 火舌拳套, weapon 1; the hero has just that much.
		hero[10] = 9000;
		// The stage menu's first item is the weapon shop; weapon 1 is the right-hand cell.
		game.press(-7);
		game.press(-5);
		assertEquals(1003, game.view.state);
		game.press(-4);
		game.press(-5);
		game.press(-5);
		assertEquals(1012, game.view.state);
		game.press(-6);
		assertEquals(0, hero[10]);
		assertEquals(1, battle.weapons[1].values[3]);
	}

	@Test
	public void reviveCostsGoldAndRestoresHp() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		int[] hero = battle.actors[0].state;
		// 6000 gold, then the hero falls (action 38) with no HP left, as a fatal blow leaves it.
		hero[10] = 6000;
		hero[8] = 0;
		battle.setAction(battle.actors[0], 38, 0, -1, 0, -1, -1);
		game.tickUntil(1006, 60);
		// Yes: the revive costs 5000 gold.
		game.press(-6);
		assertEquals(hero[7], hero[8]);
		assertEquals(1000, hero[10]);
		game.press(-5);
		assertEquals(555, game.view.state);
	}

	@Test
	public void refusedSmsPurchaseShowsItsFailureTextAndGrantsNothing() throws Exception {
		GameHarness game = stage(2);
		// The stage menu's second item is the coin shop.
		game.press(-7);
		game.press(-2);
		game.press(-5);
		assertEquals(1012, game.view.state);
		// The first coin pack, then send: the SMS sender answers unpaid.
		game.press(-6);
		game.press(-6);
		assertEquals(5, game.view.hud.dialogMode);
		assertTrue(game.count(PROMPT_TEXT, 0, 175, 640, 30) > 0);
		assertEquals(0, game.view.mapBattle.actors[0].state[10]);
		// Back to the pack, to the list, out of the shop.
		game.press(-7);
		game.press(-7);
		game.press(-7);
		assertEquals(1124, game.view.state);
	}
}
