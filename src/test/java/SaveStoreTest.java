import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;

import org.junit.Test;

/** The save records (GameView.saveGame's layout, records 1 to 15) through SaveStore. */
public class SaveStoreTest {

	private static final int[] HERO = { 10, 8, 18, 21, 65 };

	private static int next;

	private static int swap(int[] a, int i, int base) {
		int old = a[i];
		a[i] = base + next++;
		return old;
	}

	private static int swap(short[] a, int i, int base) {
		int old = a[i];
		a[i] = (short) (base + next++);
		return old;
	}

	/**
	 * Every field saveGame writes, in a fixed order: returns their values and gives them base, base
	 * + 1 and so on.
	 */
	private static int[] swapFields(GameView view, int base) {
		HudPanel hud = view.hud;
		Battle battle = view.mapBattle;
		int[] old = new int[200];
		int k = 0;
		next = 0;
		for (int i : HERO) {
			old[k++] = swap(battle.actors[0].state, i, base);
		}
		for (IntArrays weapon : battle.weapons) {
			old[k++] = swap(weapon.values, 3, base);
			old[k++] = swap(weapon.values, 17, base);
			for (int i = 0; i < weapon.soulLevels.length; i++) {
				old[k++] = swap(weapon.soulLevels, i, base);
			}
		}
		for (short[] a : new short[][] { hud.challengeStagesCleared, hud.trackedStagesMarked, hud.stageStatus, hud.gateNoticeShown }) {
			for (int i = 0; i < a.length; i++) {
				old[k++] = swap(a, i, base);
			}
		}
		for (int i = 0; i < hud.keyBuffer.length; i++) {
			old[k++] = hud.keyBuffer[i];
			hud.keyBuffer[i] = (byte) (base + next++);
		}
		int[] scalars = { view.stageEvents.storyStep, battle.weaponIndex, hud.firstCardDrawn, hud.mode, hud.weaponTipShown,
				hud.shopTutorialSeen, hud.stageTutorialSeen, hud.pendingIndex, hud.bonusFlag, hud.entryCount };
		System.arraycopy(scalars, 0, old, k, scalars.length);
		view.stageEvents.storyStep = base + 5;
		battle.weaponIndex = (base + next++) & 7;
		hud.firstCardDrawn = (short) (base + next++);
		hud.mode = (short) (base + next++);
		hud.weaponTipShown = (short) (base + next++);
		hud.shopTutorialSeen = (short) (base + next++);
		hud.stageTutorialSeen = (short) (base + next++);
		hud.pendingIndex = base + next++;
		hud.bonusFlag = base + next++;
		hud.entryCount = base + next++;
		return old;
	}

	/**
	 * A game past the startup load (weapons and player exist) that has not reached the menu: the
	 * menu (333) sets saveLocked, and saveGame writes nothing while saveLocked is set.
	 */
	private static GameHarness started(boolean freshStore) throws Exception {
		GameHarness game = new GameHarness(freshStore);
		game.tickUntil(222, 40);
		game.press(-7);
		game.tickUntil(1121, 40);
		return game;
	}

	@Test
	public void emptyStoreReadsNullThenSaveAndLoadRoundTripEveryRecord() throws Exception {
		GameHarness game = started(true);
		SaveStore.open("yrd4", false);
		assertNull(SaveStore.readInts(13, 2));
		SaveStore.close();

		swapFields(game.view, 0x7abcdef0);
		game.view.saveGame();
		int[] saved = swapFields(game.view, 3000);
		Method loadGame = GameView.class.getDeclaredMethod("loadGame");
		loadGame.setAccessible(true);
		loadGame.invoke(game.view);
		assertArrayEquals(saved, swapFields(game.view, 0));
	}

	@Test
	public void progressPastChapterFiveSurvivesARestartAndContinueRestoresIt() throws Exception {
		GameHarness first = started(true);
		first.view.stageEvents.storyStep = 6;
		// Gold is hero state 10 and the level state 18 (what the HUD shows as 等级).
		first.view.mapBattle.actors[0].state[10] = 1234;
		first.view.mapBattle.actors[0].state[18] = 7;
		first.view.mapBattle.weapons[2].values[3] = 3;
		first.view.mapBattle.weapons[2].soulLevels[4] = 2;
		first.view.hud.bonusFlag = 1;
		first.view.hud.entryCount = 1;
		first.view.saveGame();

		GameHarness second = new GameHarness(false);
		second.toMenu();
		assertEquals(333, second.view.state);
		// With a save the cursor starts on item 1, continue, which loads stage 0 (444); without one
		// the full set is not offered and the cursor is on item 0, the new game (1010).
		second.press(-5);
		assertEquals(444, second.view.state);
		assertEquals(0, second.view.stageId);
		second.tickUntil(999, 40);
		GameView view = second.view;
		assertEquals(6, view.stageEvents.storyStep);
		assertEquals(1234, view.mapBattle.actors[0].state[10]);
		assertEquals(7, view.mapBattle.actors[0].state[18]);
		assertEquals(3, view.mapBattle.weapons[2].values[3]);
		assertEquals(2, view.mapBattle.weapons[2].soulLevels[4]);
		assertEquals(1, view.hud.bonusFlag);
		assertEquals(1, view.hud.entryCount);
		// The start opened the existing store and added no records to it.
		SaveStore.open("yrd4", false);
		assertEquals(16, SaveStore.store.getNumRecords());
		SaveStore.close();
	}
}
