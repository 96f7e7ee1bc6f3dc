import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The fight on a loaded stage: each play job through GameView's own key handling, then the rules
 * under them. Stage 2 has enemies from x 544 on, a crate (type 6) at x 128 and a mount (type 5) at
 * x 224; stage 3 has a platform at y 224 over columns 20-31 with a ladder at column 22 under it.
 */
public class BattleTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, ENTER = -5, ROLL = 57;

	static final int FLOOR = 320, PLATFORM = 224;

	/** From the start through the main menu onto the stage, ready to play (555). */
	static GameHarness stage(int id) throws Exception {
		GameHarness game = new GameHarness();
		game.toMenu();
		game.loadStage(id);
		game.tick();
		return game;
	}

	static int[] player(GameHarness game) {
		return game.view.mapBattle.actors[0].state;
	}

	static int find(GameHarness game, int type) {
		for (int i = 1; i < game.view.mapBattle.actors.length; i++) {
			if (game.view.mapBattle.actors[i].state[50] == type) {
				return i;
			}
		}
		throw new AssertionError("no unit of type " + type);
	}

	/** Holds a key for the given ticks, then releases it for one more. */
	static void hold(GameHarness game, int key, int ticks) throws Exception {
		game.view.keyPressed(key);
		game.ticks(ticks);
		game.view.keyReleased(key);
		game.tick();
	}

	/** Walks right until the unit is at most gap pixels ahead of the player. */
	static void walkTo(GameHarness game, int[] target, int gap) throws Exception {
		int[] p = player(game);
		game.view.keyPressed(RIGHT);
		for (int i = 0; i < 80 && target[0] - (p[0] + p[2]) > gap; i++) {
			game.tick();
		}
		game.view.keyReleased(RIGHT);
		game.tick();
		assertTrue("reached", target[0] - (p[0] + p[2]) <= gap);
	}

	/** Ticks until the unit is in the action, failing after the limit. */
	static void tickUntilAction(GameHarness game, int[] s, int action, int limit) throws Exception {
		for (int i = 0; i < limit && s[12] != action; i++) {
			game.tick();
		}
		assertEquals(action, s[12]);
	}

	/** Puts the player right before the enemy, facing it, and keeps the enemy from attacking. */
	static int[] besideEnemy(GameHarness game, int index) throws Exception {
		int[] p = player(game);
		int[] e = game.view.mapBattle.actors[index].state;
		p[0] = e[0] - p[2] - 8;
		p[11] = 0;
		e[45] = 1000;
		game.tick();
		return e;
	}

	// ---- play jobs, through the keys

	@Test
	public void walkMovesAtMoveSpeedWhileHeldAndStopsOnRelease() throws Exception {
		GameHarness game = stage(2);
		int[] p = player(game);
		int x = p[0];
		game.view.keyPressed(RIGHT);
		game.ticks(5);
		assertEquals(2, p[12]);
		assertEquals(0, p[11]);
		assertEquals(x + 5 * game.view.mapBattle.moveSpeed, p[0]);
		game.view.keyReleased(RIGHT);
		game.ticks(2);
		assertEquals(1, p[12]);
		assertEquals(x + 5 * game.view.mapBattle.moveSpeed, p[0]);
	}

	@Test
	public void jumpRisesFallsAndLandsBackToIdle() throws Exception {
		GameHarness game = stage(2);
		int[] p = player(game);
		game.press(UP);
		assertEquals(7, p[12]);
		assertTrue(p[15] < 0);
		boolean fell = false;
		boolean landed = false;
		int top = FLOOR;
		for (int i = 0; i < 40 && !(landed && p[12] == 1); i++) {
			game.tick();
			top = Math.min(top, p[1]);
			fell |= p[12] == 4;
			landed |= p[12] == 6;
		}
		assertTrue("fall after the top", fell);
		assertTrue("landing", landed);
		assertEquals(1, p[12]);
		assertEquals(FLOOR, p[1]);
		assertTrue("height " + (FLOOR - top), FLOOR - top > 40);
	}

	@Test
	public void rollGoesBackwardsAtAttackStepThenEnds() throws Exception {
		GameHarness game = stage(2);
		int[] p = player(game);
		hold(game, RIGHT, 10);
		int x = p[0];
		game.press(ROLL);
		assertEquals(3, p[12]);
		assertEquals(0, p[11]);
		assertEquals(x - 2 * game.view.mapBattle.rollSpeed, p[0]);
		tickUntilAction(game, p, 1, 10);
		assertEquals(0, p[14]);
		assertTrue(p[0] < x - 2 * game.view.mapBattle.rollSpeed);
	}

	@Test
	public void comboDefeatsAnEnemyForItsGoldAndExperience() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		int[] p = player(game);
		int[] e = battle.actors[find(game, 11)].state;
		// No critical hits: the enemy takes two.
		p[6] = 0;
		int gold = p[10] + e[10];
		int exp = p[21] + e[21];
		walkTo(game, e, 20);
		int[] row = battle.comboActions[battle.weapons[battle.weaponIndex].values[1]];
		boolean second = false;
		for (int i = 0; i < 10 && e[12] != 38; i++) {
			game.press(ENTER);
			second |= p[12] == row[1];
			tickUntilAction(game, p, 1, 10);
		}
		assertTrue("second combo step", second);
		assertEquals(38, e[12]);
		assertEquals(gold, p[10]);
		assertEquals(exp, p[21]);
		game.ticks(20);
		assertEquals("the body vanishes", 1, e[22]);
	}

	@Test
	public void dropOntoTheLadderHangsThenJumpsBackUp() throws Exception {
		GameHarness game = stage(3);
		Battle battle = game.view.mapBattle;
		int[] p = player(game);
		// On the ladder's top at column 22.
		p[0] = 22 * 16 - p[2] / 2;
		p[1] = PLATFORM;
		game.tick();
		assertEquals(1, battle.interaction);
		game.press(DOWN);
		assertEquals(17, p[12]);
		game.press(DOWN);
		assertTrue(battle.climbing);
		tickUntilAction(game, p, 20, 10);
		int y = p[1];
		assertTrue("below the top", y > PLATFORM);
		game.ticks(5);
		assertEquals(20, p[12]);
		assertEquals(y, p[1]);
		game.press(UP);
		assertFalse(battle.climbing);
		tickUntilAction(game, p, 1, 30);
		assertEquals(PLATFORM, p[1]);
	}

	@Test
	public void mountRideAndDismount() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		int[] p = player(game);
		int[] m = battle.actors[find(game, 5)].state;
		walkTo(game, m, 10);
		game.press(ENTER);
		assertTrue(battle.riding);
		tickUntilAction(game, p, 25, 10);
		int x = p[0];
		game.view.keyPressed(RIGHT);
		game.ticks(4);
		assertEquals(26, p[12]);
		assertEquals(x + 4 * battle.rideSpeed, p[0]);
		assertEquals("the mount stays under", p[0] + p[2] / 2, m[0] + m[2] / 2);
		// Off while riding on; the player walks on, the mount stands.
		game.press(ENTER);
		assertFalse(battle.riding);
		tickUntilAction(game, p, 2, 10);
		int mx = m[0];
		hold(game, RIGHT, 3);
		assertEquals("left behind", mx, m[0]);
		assertEquals(1, m[12]);
	}

	@Test
	public void grabACrateCarryItAndThrowIt() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		int[] p = player(game);
		int[] c = battle.actors[find(game, 6)].state;
		walkTo(game, c, 10);
		game.press(ENTER);
		assertEquals(32, c[12]);
		hold(game, RIGHT, 3);
		assertEquals("over the head", p[1] - p[3], c[1]);
		assertEquals(p[0] + p[2] / 2, c[0] + c[2] / 2);
		int x = c[0];
		game.press(ENTER);
		assertEquals(33, c[12]);
		assertTrue(c[14] > 0);
		for (int i = 0; i < 30 && c[50] == 6; i++) {
			game.tick();
			assertTrue("flies ahead", c[50] != 6 || c[0] > x);
		}
		assertEquals("breaks on landing", -1, c[50]);
		assertEquals(1, p[12]);
	}

	// ---- the rules under them

	@Test
	public void gravityLandsOnTheGroundBelowAndWallsStop() throws Exception {
		GameHarness game = stage(3);
		int[] p = player(game);
		// From high over the floor: the fall speeds up by GRAVITY to MAX_FALL and stops on the floor.
		p[1] = 40;
		int vy = 0;
		for (int i = 0; i < 40 && p[1] < FLOOR; i++) {
			game.tick();
			if (p[1] < FLOOR) {
				assertEquals(Math.min(vy + Battle.GRAVITY, Battle.MAX_FALL), p[15]);
				vy = p[15];
			}
		}
		assertEquals(Battle.MAX_FALL, vy);
		assertEquals(FLOOR, p[1]);
		assertEquals(6, p[12]);
		// Over the platform the fall stops on it.
		p[0] = 25 * 16;
		p[1] = 40;
		game.ticks(20);
		assertEquals(PLATFORM, p[1]);
		assertEquals(1, p[12]);
		// The wall of column 0 stops a walk.
		p[0] = 64;
		p[1] = FLOOR;
		hold(game, LEFT, 12);
		assertEquals(16, p[0]);
		assertEquals(1, p[12]);
	}

	@Test
	public void criticalHitDoublesTheDamageAndFlashes() throws Exception {
		GameHarness game = stage(2);
		Battle battle = game.view.mapBattle;
		int[] p = player(game);
		int[] e = besideEnemy(game, find(game, 11));
		e[7] = e[8] = 1000;
		p[6] = 0;
		game.press(ENTER);
		int damage = 1000 - e[8];
		assertTrue(damage > 0);
		assertFalse(battle.flashing);
		tickUntilAction(game, p, 1, 10);
		p[6] = 100;
		game.press(ENTER);
		assertEquals(2 * damage, 1000 - damage - e[8]);
		assertTrue(battle.flashing);
	}

	@Test
	public void aSoulAndAWeaponLevelRaiseTheWeaponByWhatTheirCardsSay() throws Exception {
		Battle battle = stage(2).view.mapBattle;
		int[] v = battle.weapons[0].values;
		int[] souls = battle.weapons[0].soulLevels;
		// A base of 100 shows a percentage whole.
		v[4] = 100;
		v[6] = 100;
		// The level card: 武器攻击力+30%, 附魂次数上限+3 (the cap is the level times values[8]).
		v[3] = 2;
		battle.refreshWeapon(0);
		assertEquals(130, v[15]);
		assertEquals(130, v[16]);
		assertEquals(3, v[8]);
		// One soul of each sin, in the HUD's order: 攻击吸血+5, 金钱获得+1, 暴击率+2%, 生命上限+10%,
		// 普通攻击+2%, 魔法攻击+2%, 经验获得+5%.
		v[3] = 1;
		Arrays.fill(souls, 1);
		battle.refreshWeapon(0);
		assertEquals(5, v[10]);
		assertEquals(1, v[11]);
		assertEquals(2, v[13]);
		assertEquals(10, v[14]);
		assertEquals(102, v[15]);
		assertEquals(102, v[16]);
		assertEquals(5, v[12]);
	}

	@Test
	public void theQuickUpgradeBoughtFromTheStageMenuDoublesWhatAKillPays() throws Exception {
		GameHarness game = stage(2);
		int[] p = player(game);
		// The stage menu's third item is the quick upgrade; a test's own call lets the SMS pay.
		SmsSender.answerPaid = true;
		try {
			game.press(-7);
			game.press(-2);
			game.press(-2);
			game.press(-5);
			assertEquals(1012, game.view.state);
			game.press(-6);
		} finally {
			SmsSender.answerPaid = false;
		}
		assertEquals(1, game.view.hud.bonusFlag);
		while (game.view.state != 555) {
			game.press(-7);
		}
		int[] e = besideEnemy(game, find(game, 11));
		e[8] = 1;
		e[21] = 10;
		int gold = p[10] + 2 * e[10];
		int exp = p[21] + 20;
		game.press(ENTER);
		assertEquals(38, e[12]);
		assertEquals(gold, p[10]);
		assertEquals(exp, p[21]);
	}
}
