import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The fight on a stage: every actor (actors[0] is the player), their moves, hits and rewards, the
 * enemies of the stage's spawn table, the player's weapons and progress.
 *
 * GameView turns the player's keys into setAction calls; update then moves every actor one tick.
 * An action (state[12]) plays the animation of the same number (state[4]) in the actor's unit
 * type tables, "/ActorData/" + type + ".mou" / ".frm" / ".act".
 *
 * Actions: 1 idle, 2 walk, 3 roll, 4 fall after a jump, 5 fall or drop, 6 land, 7 jump, 8 hurt,
 * 9 to 15 the player's attacks (comboActions), 16 knocked up, 17 crouch, 18 an enemy or ally
 * attack, 19 scripted pose, 20 hanging on a ladder, 21 attack on it, 22 moving along it, 23 mount,
 * 24 dismount, 25 ride idle, 26 ride move, 27 ride jump, 28 ride fall, 30 ride land, 32 carried,
 * 33 thrown (an object) or throwing (the player), 34 an effect playing, 38 defeated, 39 rage.
 *
 * Unit types (state[50], also the sprite sheet id): 0 player, 1 to 4 people, 5 a mount, 6 a crate
 * that can be carried and thrown, 7 a trap, 8 to 10 props, 11 to 24 enemies (EnAddProData rows
 * 0 to 13), 25 and 26 the allies, 27 effects.
 *
 * Actor state indices used here besides the shared ones: 25 effect owner, 40 ticks in the current
 * action, 42 the last swing that hit this actor, 43 this actor's current swing, 44 ticks of
 * protection after a hit, 45 attack cooldown, 47 1 while carried, 48 trap timer, 57 1 once the
 * revive dialog opened for this defeat.
 */
public final class Battle {

	static final int TYPE_COUNT = 28;

	static final int ANIM_COUNT = 40;

	static final int TYPE_MOUNT = 5;

	static final int TYPE_CRATE = 6;

	static final int TYPE_TRAP = 7;

	static final int TYPE_EFFECT = 27;

	static final int GRAVITY = 3;

	static final int MAX_FALL = 15;

	static final int COMBO_WINDOW = 12;

	GameView game;

	Actor[] actors;

	/**
	 * Script slot to actor index; slot 0 is the player and -1 an unused slot.
	 */
	int[] actorIds;

	int[] targets;

	int targetIndex;

	IntArrays[] weapons;

	int weaponIndex;

	int[][] comboActions;

	int comboIndex;

	int comboTimer;

	int moveSpeed;

	int jumpSpeed;

	int rollSpeed;

	int rideSpeed;

	int rideJumpSpeed;

	/**
	 * What the player stands at, worked out each tick: 1 a ladder, 2 a door, else 0.
	 */
	int interaction;

	boolean climbing;

	boolean leftLadder;

	boolean droppedDown;

	boolean entering;

	boolean riding;

	boolean freezing;

	int freezeTimer;

	int freezeDuration;

	boolean flashing;

	int flashTimer;

	boolean finished;

	/**
	 * Per spawn table row: [0] 1 once spawned, [1] the actor index.
	 */
	int[][] spawnStates;

	int[] killCounts;

	int mode;

	boolean reversed;

	int marginTop;

	boolean aiPaused;

	Image[] spriteImages;

	Image[] uiImages;

	short[][][] actorClips;

	short[][][][] actorFrames;

	short[][][][] actorAnims;

	/**
	 * Per unit type, in Actor.state columns: 2 width, 3 height, 5 attack, 6 crit, 7 HP, 10 gold,
	 * 13 magic, 19 walk speed, 20 reach, 21 experience.
	 */
	int[][] unitStats;

	/**
	 * Per enemy type 11 + i, gained per level: HP / 10, attack, gold, experience.
	 */
	int[][] enemyGrowth;

	int[][] weaponStats;

	short[][] heroData;

	int heroBaseAttack;

	int heroBaseDefense;

	int heroCritRate;

	int heroRegenRate;

	int heroDropRate;

	short[] levelExp;

	int summonTime;

	int trapDamage;

	int trapInterval;

	int expPerLevel;

	int baseExp;

	int energyMax;

	int[] soulBonus;

	boolean skillActive;

	boolean skillCasting;

	int effectMode;

	int skillPhase;

	int[][] weaponGrid;

	private int tick;

	private int swingCount;

	private int carryIndex;

	private int mountIndex;

	private int blinkTimer;

	public Battle(GameView game) {
		this.game = game;
		this.actors = new Actor[40];
		for (int i = 0; i < this.actors.length; i++) {
			this.actors[i] = new Actor();
			this.actors[i].state = new int[66];
			this.actors[i].spriteIndex = new short[] { 0 };
			this.actors[i].state[50] = -1;
		}
		this.actorIds = new int[10];
		this.targets = new int[1];
		this.comboActions = new int[][] { { 9, 10, 11 }, { 12, 13, 14 }, { 9, 10, 15 }, { 12, 13, 15 },
				{ 9, 13, 11 }, { 12, 10, 14 }, { 9, 10, 11, 15 }, { 12, 13, 14, 15 } };
		this.moveSpeed = 8;
		this.jumpSpeed = -21;
		this.rollSpeed = 12;
		this.rideSpeed = 12;
		this.rideJumpSpeed = -24;
		this.freezeDuration = 4;
		this.spawnStates = new int[30][17];
		this.killCounts = new int[6];
		this.unitStats = new int[TYPE_COUNT][22];
		this.enemyGrowth = new int[14][4];
		this.weaponStats = new int[8][18];
		this.levelExp = new short[] { 100, 50 };
		this.expPerLevel = 50;
		this.baseExp = 100;
		this.energyMax = 100;
		// Gluttony, greed, wrath, sloth, pride, lust and envy: what one soul adds to the weapon, as
		// the HUD's card texts state it.
		this.soulBonus = new int[] { 5, 1, 2, 10, 2, 2, 5 };
		this.weaponGrid = new int[15][10];
		this.carryIndex = -1;
		this.mountIndex = -1;
		for (int t = 0; t < TYPE_COUNT; t++) {
			int[] stats = this.unitStats[t];
			stats[2] = 32;
			stats[3] = 56;
			stats[5] = 10;
			stats[7] = 100;
			stats[19] = 4;
			stats[20] = 24;
			if (t >= 11 && t <= 24) {
				stats[2] = 36;
				stats[3] = 60;
			} else if (t == TYPE_MOUNT) {
				stats[2] = 48;
				stats[3] = 40;
			} else if (t == TYPE_CRATE) {
				stats[2] = 24;
				stats[3] = 24;
				stats[7] = 1;
			} else if (t == TYPE_TRAP) {
				stats[2] = 32;
				stats[3] = 16;
			} else if (t >= 8 && t <= 10) {
				stats[3] = 32;
			} else if (t == 25 || t == 26) {
				stats[5] = 20;
				stats[19] = 6;
				stats[20] = 28;
			} else if (t == TYPE_EFFECT) {
				stats[2] = 48;
				stats[3] = 48;
			}
		}
		this.unitStats[0][3] = 60;
		this.unitStats[0][20] = 40;
		newPlayer();
	}

	/**
	 * Writes the action and the velocities into the actor's state; -1 keeps a value. A new action
	 * restarts its animation, an attack also starts a new swing.
	 */
	public final void setAction(Actor actor, int action, int vx, int vy, int ax, int ay, int facing) {
		if (actor == null) {
			return;
		}
		int[] s = actor.state;
		if (action != -1 && action != s[12]) {
			s[12] = action;
			// Every unit type's tables hold animations 0 to ANIM_COUNT - 1.
			s[4] = action < ANIM_COUNT ? action : 1;
			s[9] = 0;
			s[60] = 0;
			s[40] = 0;
			s[37] = loops(action) ? 0 : 2;
			if (isAttack(action)) {
				s[43] = ++swingCount;
			}
		}
		if (vx != -1) {
			s[14] = vx;
		}
		if (vy != -1) {
			s[15] = vy;
		}
		if (ax != -1) {
			s[16] = ax;
		}
		if (ay != -1) {
			s[17] = ay;
		}
		if (facing != -1) {
			s[11] = facing;
		}
	}

	private static boolean loops(int action) {
		return action == 1 || action == 2 || action == 17 || action == 19 || action == 20 || action == 22
				|| action == 25 || action == 26;
	}

	private static boolean isAttack(int action) {
		return action >= 9 && action <= 15 || action == 18 || action == 21;
	}

	private static boolean isEnemy(int type) {
		return type >= 11 && type <= 24;
	}

	private static boolean isAlly(int type) {
		return type == 25 || type == 26;
	}

	private boolean alive(int i) {
		int[] s = actors[i].state;
		return s[50] >= 0 && s[22] == 0 && s[12] != 38 && s[8] > 0;
	}

	/**
	 * The ticks the actor's current animation lasts; 6 without tables.
	 */
	private int duration(Actor actor) {
		int type = actor.state[50];
		if (actorAnims == null || type < 0 || type >= actorAnims.length || actorAnims[type] == null
				|| actor.state[4] < 0 || actor.state[4] >= actorAnims[type].length) {
			return 6;
		}
		short[][] anim = actorAnims[type][actor.state[4]];
		int ticks = 0;
		for (int i = 0; i < anim.length; i++) {
			ticks += anim[i][0];
		}
		return ticks;
	}

	/**
	 * One tick of the stage: spawning, the player's surroundings, every actor's move, the hits, traps
	 * and doors, rage and the player's defeat.
	 */
	public final void update(Level level, Camera camera) {
		tick++;
		spawnNear(camera);
		findInteraction(level);
		comboTimer++;
		if (comboTimer > COMBO_WINDOW) {
			comboIndex = 0;
		}
		int row = weapons == null ? 0 : weapons[weaponIndex].values[1];
		if (comboIndex >= comboActions[row].length) {
			comboIndex = 0;
		}
		boolean fighting = game.state == 555 && !aiPaused;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].state[50] >= 0) {
				if (fighting) {
					think(i);
				}
				move(i, level);
			}
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].state[50] >= 0) {
				strike(i, camera);
			}
		}
		checkTraps();
		if (entering) {
			enterDoor();
		}
		updateRage();
		checkDefeat();
	}

	/**
	 * The hub (stage 0) has no fighting: its actors only move and animate.
	 */
	public final void updateTutorial() {
		tick++;
		spawnNear(game.camera);
		findInteraction(game.mapView);
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].state[50] >= 0) {
				move(i, game.mapView);
			}
		}
	}

	/**
	 * Keeps the hub peaceful: no combo, freeze or rage runs there and the player is never down.
	 */
	public final void checkTutorial() {
		comboIndex = 0;
		comboTimer = 0;
		freezing = false;
		flashing = false;
		int[] s = actors[0].state;
		if (s[8] <= 0 || s[12] == 38) {
			s[8] = s[7];
			setAction(actors[0], 1, 0, 0, 0, -1, -1);
		}
	}

	/**
	 * Spawns each spawn table row once, when its x comes within 64 pixels of the view.
	 */
	private void spawnNear(Camera camera) {
		int[][] table = game.stageEvents.spawnTable;
		if (table == null || camera == null) {
			return;
		}
		for (int k = 0; k < table.length && k < spawnStates.length; k++) {
			if (spawnStates[k][0] == 0 && table[k][4] >= camera.cameraX - 64
					&& table[k][4] <= camera.cameraX + camera.viewWidth + 64) {
				spawnRow(k);
			}
		}
	}

	/**
	 * Row k of the spawn table: [0] the script slot (-1 none), [1] the level, [2] the unit type,
	 * [3] the facing, [4] x and [5] the bottom y.
	 */
	private void spawnRow(int k) {
		int[] row = game.stageEvents.spawnTable[k];
		spawnStates[k][0] = 1;
		int index = spawn(row[2], row[4], row[5], row[3] == 1 ? 1 : 0, row[1]);
		spawnStates[k][1] = index;
		if (index > 0 && row[0] > 0 && row[0] < actorIds.length) {
			actorIds[row[0]] = index;
		}
	}

	/**
	 * Puts a unit of the given type into a free slot from its unitStats row, enemies grown by level
	 * with enemyGrowth. Returns the slot, or -1 when the type is unknown or no slot is free.
	 */
	private int spawn(int type, int x, int y, int facing, int lvl) {
		if (type <= 0 || type >= TYPE_COUNT) {
			return -1;
		}
		int index = freeSlot();
		if (index < 0) {
			return -1;
		}
		Actor actor = actors[index];
		int[] s = actor.state;
		for (int i = 0; i < s.length; i++) {
			s[i] = 0;
		}
		int[] stats = unitStats[type];
		s[2] = stats[2];
		s[3] = stats[3];
		s[5] = stats[5];
		s[6] = stats[6];
		s[7] = stats[7];
		s[10] = stats[10];
		s[13] = stats[13];
		s[19] = stats[19];
		s[20] = stats[20];
		s[21] = stats[21];
		if (isEnemy(type) && type - 11 < enemyGrowth.length && lvl > 0) {
			int[] growth = enemyGrowth[type - 11];
			s[7] += growth[0] * 10 * lvl;
			s[5] += growth[1] * lvl;
			s[10] += growth[2] * lvl;
			s[21] += growth[3] * lvl;
		}
		if (s[7] <= 0) {
			s[7] = 1;
		}
		s[8] = s[7];
		s[18] = lvl;
		s[0] = x;
		s[1] = y;
		s[11] = facing;
		s[12] = 0;
		s[17] = GRAVITY;
		s[50] = type;
		actor.spriteIndex = new short[] { (short) type };
		setAction(actor, 1, 0, 0, 0, GRAVITY, facing);
		return index;
	}

	private int freeSlot() {
		for (int i = 1; i < actors.length; i++) {
			if (actors[i].state[50] < 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 1 when the player can take hold of a ladder (one under the feet or before the body), 2 when a
	 * door is under the player, else 0.
	 */
	private void findInteraction(Level level) {
		int[] s = actors[0].state;
		interaction = 0;
		if (s[50] < 0) {
			return;
		}
		if (findDoor() >= 0) {
			interaction = 2;
			return;
		}
		int x = s[0] + s[2] / 2;
		if (level.isLadder(x, s[1] + 8) || level.isLadder(x, s[1] - s[3] / 2)) {
			interaction = 1;
		}
	}

	/**
	 * The gate whose end is under the player: the row times two, plus 1 for the type-5 end; -1 if
	 * none.
	 */
	private int findDoor() {
		int[][] gates = game.stageEvents.gateTable;
		if (gates == null) {
			return -1;
		}
		int[] s = actors[0].state;
		int x = s[0] + s[2] / 2;
		for (int g = 0; g < gates.length; g++) {
			for (int end = 0; end < 2; end++) {
				int gx = gates[g][end == 0 ? 4 : 2];
				int gy = gates[g][end == 0 ? 5 : 3];
				if (gx == 0 && gy == 0) {
					continue;
				}
				if (Math.abs(x - (gx + 8)) <= 16 && Math.abs(s[1] - gy) <= 24) {
					return g * 2 + end;
				}
			}
		}
		return -1;
	}

	/**
	 * Takes the player through the door under it to the gate's other end.
	 */
	private void enterDoor() {
		entering = false;
		int door = findDoor();
		if (door < 0) {
			return;
		}
		int[] gate = game.stageEvents.gateTable[door / 2];
		int[] s = actors[0].state;
		if (door % 2 == 0) {
			s[0] = gate[2];
			s[1] = gate[3];
		} else {
			s[0] = gate[4];
			s[1] = gate[5];
		}
		setAction(actors[0], 1, 0, 0, 0, GRAVITY, -1);
	}

	/**
	 * Enemies walk to the nearest of the player and the allies and attack in reach; allies do the
	 * same to enemies and otherwise follow the player.
	 */
	private void think(int i) {
		int[] s = actors[i].state;
		int type = s[50];
		if (!isEnemy(type) && !isAlly(type)) {
			return;
		}
		if (s[45] > 0) {
			s[45]--;
		}
		if (s[12] != 1 && s[12] != 2 || !alive(i)) {
			return;
		}
		int foe = -1;
		int best = isEnemy(type) ? 360 : 300;
		int x = s[0] + s[2] / 2;
		for (int j = 0; j < actors.length; j++) {
			int t = actors[j].state[50];
			if (j != i && alive(j) && (isEnemy(type) ? j == 0 || isAlly(t) : isEnemy(t))) {
				int[] o = actors[j].state;
				int d = Math.abs(o[0] + o[2] / 2 - x);
				if (d < best && Math.abs(o[1] - s[1]) < 120) {
					best = d;
					foe = j;
				}
			}
		}
		if (foe < 0) {
			if (isAlly(type) && actors[0].state[50] >= 0) {
				int dx = actors[0].state[0] + actors[0].state[2] / 2 - x;
				if (Math.abs(dx) > 80) {
					setAction(actors[i], 2, dx > 0 ? s[19] : -s[19], -1, 0, -1, dx > 0 ? 0 : 1);
					return;
				}
			}
			setAction(actors[i], 1, 0, -1, 0, -1, -1);
			return;
		}
		int[] o = actors[foe].state;
		int dx = o[0] + o[2] / 2 - x;
		int facing = dx > 0 ? 0 : 1;
		if (Math.abs(dx) <= s[20] + (s[2] + o[2]) / 2 && Math.abs(o[1] - s[1]) < 40) {
			if (s[45] == 0) {
				setAction(actors[i], 18, 0, -1, 0, -1, facing);
				s[45] = 20;
			} else {
				setAction(actors[i], 1, 0, -1, 0, -1, facing);
			}
		} else {
			setAction(actors[i], 2, facing == 0 ? s[19] : -s[19], -1, 0, -1, facing);
		}
	}

	/**
	 * Moves one actor a tick: carried and riding links, gravity, walls, the map edges and the
	 * ground, then the actions that end by themselves and the animation.
	 */
	private void move(int i, Level level) {
		Actor actor = actors[i];
		int[] s = actor.state;
		int type = s[50];
		s[40]++;
		if (s[44] > 0) {
			s[44]--;
		}
		if (type == TYPE_EFFECT) {
			animate(actor);
			if (s[40] >= duration(actor)) {
				s[50] = -1;
			}
			return;
		}
		if (s[47] == 1) {
			// Carried above the player's head.
			int[] p = actors[0].state;
			s[0] = p[0] + p[2] / 2 - s[2] / 2;
			s[1] = p[1] - p[3];
			s[11] = p[11];
			animate(actor);
			return;
		}
		if (i == mountIndex) {
			// The mount stays under its rider.
			int[] p = actors[0].state;
			s[0] = p[0] + p[2] / 2 - s[2] / 2;
			s[1] = p[1];
			s[11] = p[11];
			int mountAction = p[12] == 26 ? 2 : p[12] >= 27 && p[12] <= 29 ? 7 : 1;
			setAction(actor, mountAction, 0, 0, 0, 0, -1);
			animate(actor);
			return;
		}
		if (i == 0) {
			linkMount();
		}
		int action = s[12];
		boolean hanging = action >= 20 && action <= 22;
		if (hanging) {
			s[15] = 0;
			s[17] = 0;
		} else {
			s[17] = GRAVITY;
		}
		int oldX = s[0];
		int oldY = s[1];
		boolean grounded = ground(level, s, oldY) == oldY;
		if (action == 5 && s[40] == 1 && grounded && !level.isWall(oldX + s[2] / 2, oldY + 1)) {
			// A drop from a crouch or a roll goes through the platform underfoot.
			oldY += 2;
			s[1] = oldY;
			grounded = false;
		}
		actor.updatePosition();
		if (s[15] > MAX_FALL) {
			s[1] -= s[15] - MAX_FALL;
			s[15] = MAX_FALL;
		}
		// Walls and the map edges stop sideways movement.
		if (s[0] != oldX) {
			int front = s[0] > oldX ? s[0] + s[2] : s[0];
			if (level.isWall(front, oldY - 1) || level.isWall(front, oldY - s[3] / 2)
					|| level.isWall(front, oldY - s[3] + 1)) {
				s[0] = s[0] > oldX ? ((front >> 4) << 4) - s[2] - 1 : ((front >> 4) + 1) << 4;
			}
			if (s[0] < 0) {
				s[0] = 0;
			}
			if (s[0] > (level.columns << 4) - s[2]) {
				s[0] = (level.columns << 4) - s[2];
			}
		}
		boolean landed = false;
		if (!hanging && s[15] >= 0) {
			int floor = ground(level, s, oldY);
			if (s[1] >= floor) {
				s[1] = floor;
				s[15] = 0;
				landed = true;
			}
		}
		if (i == 0 && climbing && s[12] == 5 && level.isLadder(s[0] + s[2] / 2, s[1] - s[3] / 2)) {
			// A drop with climbing set takes hold of the ladder; state[23] marks a hold with the
			// feet still on the ground.
			setAction(actor, 20, 0, 0, 0, 0, -1);
			s[23] = landed ? 1 : 0;
		} else if (landed) {
			land(i, grounded);
		} else if (!hanging) {
			fall(i, level);
		} else {
			int x = s[0] + s[2] / 2;
			if (!level.isLadder(x, s[1] - s[3] / 2) && !level.isLadder(x, s[1] + 8)) {
				if (i == 0) {
					climbing = false;
				}
				setAction(actor, 5, -1, 0, 0, GRAVITY, -1);
			}
		}
		finishAction(i);
		animate(actor);
	}

	/**
	 * The lowest ground top under the actor's feet at or below y.
	 */
	private static int ground(Level level, int[] s, int y) {
		int left = level.groundBelow(s[0] + 2, y);
		int right = level.groundBelow(s[0] + s[2] - 2, y);
		return left < right ? left : right;
	}

	private void land(int i, boolean wasGrounded) {
		Actor actor = actors[i];
		int[] s = actor.state;
		int action = s[12];
		if (i == 0) {
			leftLadder = false;
			droppedDown = false;
			s[51] = s[0];
			s[53] = s[1];
		}
		if (action == 4 || action == 5 || action == 7) {
			setAction(actor, 6, 0, 0, 0, -1, -1);
		} else if (action == 16) {
			setAction(actor, s[8] <= 0 ? 38 : 1, 0, 0, 0, -1, -1);
		} else if (action >= 27 && action <= 29) {
			setAction(actor, 30, 0, 0, 0, -1, -1);
		} else if (action == 33 && s[50] == TYPE_CRATE) {
			breakObject(i);
		} else if (!wasGrounded && (isAttack(action) || action == 8 || action == 38)) {
			s[14] = 0;
		}
	}

	/**
	 * In the air: stepping off an edge falls and a jump past its top turns into the fall.
	 */
	private void fall(int i, Level level) {
		Actor actor = actors[i];
		int[] s = actor.state;
		int action = s[12];
		if (action == 1 || action == 2 || action == 3 || action == 6 || action == 17) {
			setAction(actor, 5, -1, -1, 0, -1, -1);
		} else if (action == 25 || action == 26 || action == 30) {
			setAction(actor, 28, -1, -1, 0, -1, -1);
		} else if (action == 7 && s[15] >= 0) {
			setAction(actor, 4, -1, -1, -1, -1, -1);
		} else if (action == 27 && s[15] >= 0) {
			setAction(actor, 28, -1, -1, -1, -1, -1);
		}
	}

	/**
	 * Actions that end when their animation has played: back to idle, or the next state.
	 */
	private void finishAction(int i) {
		Actor actor = actors[i];
		int[] s = actor.state;
		int action = s[12];
		if (s[40] < duration(actor)) {
			return;
		}
		switch (action) {
		case 3:
		case 6:
		case 8:
		case 18:
		case 33:
		case 39:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			if (action == 33 && s[50] == TYPE_CRATE) {
				return;
			}
			if (s[15] != 0) {
				setAction(actor, 5, -1, -1, 0, -1, -1);
			} else {
				setAction(actor, 1, 0, 0, 0, -1, -1);
			}
			break;
		case 21:
			setAction(actor, 20, 0, 0, 0, 0, -1);
			break;
		case 23:
		case 30:
			setAction(actor, 25, 0, 0, 0, -1, -1);
			break;
		case 24:
			setAction(actor, 1, 0, 0, 0, -1, -1);
			break;
		case 38:
			// Defeated units other than the player and the allies vanish after the animation and
			// 10 more ticks; they keep type and action so stage conditions still see them.
			if (i != 0 && !isAlly(s[50]) && s[22] == 0 && s[40] >= duration(actor) + 10) {
				s[22] = 1;
				if (game.hud.targetActorIndex == i) {
					game.hud.targetActorIndex = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	private void animate(Actor actor) {
		int type = actor.state[50];
		if (actorAnims != null && type >= 0 && type < actorAnims.length && actorAnims[type] != null
				&& actor.state[4] >= 0 && actor.state[4] < actorAnims[type].length) {
			if (actor.state[9] >= actorAnims[type][actor.state[4]].length) {
				actor.state[9] = 0;
			}
			actor.advanceFrame(actorAnims[type]);
		}
	}

	/**
	 * Takes the mount found by checkTarget once the player starts riding, and lets it go after the
	 * dismount.
	 */
	private void linkMount() {
		if (riding && mountIndex < 0) {
			int m = targets[targetIndex];
			if (m > 0 && actors[m].state[50] == TYPE_MOUNT) {
				mountIndex = m;
			}
		} else if (!riding && mountIndex >= 0) {
			Actor mount = actors[mountIndex];
			mountIndex = -1;
			setAction(mount, 1, 0, 0, 0, GRAVITY, -1);
		}
	}

	/**
	 * An attack hits on the second frame of its animation: every foe in reach in front of the
	 * attacker takes damage once per swing. A thrown crate hits the first enemy it touches.
	 */
	private void strike(int i, Camera camera) {
		Actor actor = actors[i];
		int[] s = actor.state;
		int type = s[50];
		if (type == TYPE_CRATE && s[12] == 33) {
			for (int j = 1; j < actors.length; j++) {
				if (isEnemy(actors[j].state[50]) && alive(j)
						&& actors[j].intersects(s[0], s[1] - s[3], s[0] + s[2], s[1], 0, 0, 0, 0)) {
					hit(0, j, (actors[0].state[5] + heroBaseAttack) * 2, camera);
					breakObject(i);
					return;
				}
			}
			return;
		}
		if (!isAttack(s[12]) || s[9] != 1 || !alive(i)) {
			return;
		}
		int reach = s[20];
		if (i == 0) {
			reach = unitStats[0][20];
		}
		int left = s[11] == 1 ? s[0] - reach : s[0];
		int right = s[11] == 1 ? s[0] + s[2] : s[0] + s[2] + reach;
		for (int j = 0; j < actors.length; j++) {
			int t = actors[j].state[50];
			boolean foe = i == 0 || isAlly(type) ? isEnemy(t) : isEnemy(type) && (j == 0 || isAlly(t));
			if (j == i || !foe || !alive(j) || actors[j].state[42] == s[43]) {
				continue;
			}
			if (actors[j].intersects(left, s[1] - s[3] - 8, right, s[1] + 8, 0, 0, 0, 0)) {
				actors[j].state[42] = s[43];
				hit(i, j, damage(i, j), camera);
			}
		}
	}

	/**
	 * The player hits with its attack, the weapon's attack bonus, the hero's base attack and half of
	 * the magic attack with the weapon's magic bonus, doubled in rage. Enemies hit with their attack
	 * less the hero's defence when they hit the player. At least 1.
	 */
	private int damage(int i, int j) {
		int[] s = actors[i].state;
		int value = s[5];
		if (i == 0) {
			int[] w = weapons[weaponIndex].values;
			value = s[5] + w[15] + heroBaseAttack + (s[13] + w[16]) / 2;
			if (skillActive) {
				value <<= 1;
			}
		} else if (j == 0) {
			value -= heroBaseDefense;
		}
		return value < 1 ? 1 : value;
	}

	/**
	 * Applies one hit. A critical hit (the attacker's crit %, for the player with the weapon's)
	 * doubles the damage and flashes the screen. Enemies fill their energy bar; a full bar knocks
	 * them up, freezes the fight for freezeDuration ticks and shakes the camera. The player's hits
	 * pay lifesteal and rage, and a defeat pays gold and experience.
	 */
	private void hit(int i, int j, int value, Camera camera) {
		int[] s = actors[i].state;
		int[] v = actors[j].state;
		int crit = s[6];
		if (i == 0) {
			crit += weapons[weaponIndex].values[13];
		}
		if (crit > 0 && game.randomInt(100) < crit) {
			value <<= 1;
			flashing = true;
			flashTimer = 0;
		}
		if (j == 0) {
			if (v[44] > 0 || v[12] == 3) {
				return;
			}
			v[44] = 10;
		}
		v[8] -= value;
		int away = s[0] + s[2] / 2 < v[0] + v[2] / 2 ? 1 : -1;
		if (i == 0) {
			int[] w = weapons[weaponIndex].values;
			game.hud.targetActorIndex = j;
			addRage(2);
			s[8] += w[10];
			if (s[8] > s[7]) {
				s[8] = s[7];
			}
		}
		if (v[8] <= 0) {
			v[8] = 0;
			defeat(i, j);
			return;
		}
		if (isEnemy(v[50])) {
			v[24] += 10;
			if (v[24] >= energyMax) {
				v[24] = 0;
				setAction(actors[j], 16, away * 4, -8, 0, GRAVITY, -1);
				freezing = true;
				freezeTimer = 0;
				if (camera != null) {
					camera.bounceActive = true;
				}
				return;
			}
		}
		int action = v[12];
		if (action == 16 || action == 39 || action >= 20 && action <= 30) {
			return;
		}
		setAction(actors[j], 8, away * 3, -1, 0, -1, -1);
	}

	private void defeat(int i, int j) {
		Actor victim = actors[j];
		int[] v = victim.state;
		if ((i == 0 || isAlly(actors[i].state[50]) || actors[i].state[50] == TYPE_CRATE) && isEnemy(v[50])) {
			reward(v);
		}
		if (v[12] == 16 && v[15] != 0) {
			// Still in the air: action 38 follows on landing.
			return;
		}
		setAction(victim, 38, 0, -1, 0, -1, -1);
		if (j == 0) {
			riding = false;
			climbing = false;
			dropCarried();
		}
	}

	/**
	 * Gold (raised by the weapon's gold gain and the hero's drop rate), experience (raised by the
	 * weapon's exp %) and rage for a defeated enemy; experience past the need of the level raises it.
	 * The quick upgrade (the HUD's bonusFlag) doubles the gold and the experience.
	 */
	private void reward(int[] v) {
		int[] p = actors[0].state;
		int[] w = weapons[weaponIndex].values;
		int times = 1 + game.hud.bonusFlag;
		p[10] += times * (v[10] * (100 + w[11] + heroDropRate) / 100);
		if (p[10] > 999999) {
			p[10] = 999999;
		}
		p[21] += times * (v[21] * (100 + w[12]) / 100);
		addRage(5);
		while (p[18] < 99 && p[21] >= needExp(p[18])) {
			p[21] -= needExp(p[18]);
			p[18]++;
			applyLevel();
			p[8] = p[7];
		}
	}

	private int needExp(int lvl) {
		int need = (lvl - 1) * expPerLevel + baseExp;
		return need < 1 ? 1 : need;
	}

	private void addRage(int amount) {
		int[] p = actors[0].state;
		p[65] += amount;
		if (p[65] > 100) {
			p[65] = 100;
		}
	}

	/**
	 * A trap hurts the player touching it by trapDamage every trapInterval ticks.
	 */
	private void checkTraps() {
		int[] p = actors[0].state;
		if (p[48] > 0) {
			p[48]--;
		}
		if (!alive(0) || p[48] > 0) {
			return;
		}
		for (int j = 1; j < actors.length; j++) {
			int[] s = actors[j].state;
			if (s[50] == TYPE_TRAP && s[22] == 0 && actors[0].intersects(s[0], s[1] - s[3], s[0] + s[2], s[1], 0, 0, 0, 0)) {
				p[48] = trapInterval > 0 ? trapInterval : 1;
				p[8] -= trapDamage;
				if (p[8] <= 0) {
					p[8] = 0;
					defeat(j, 0);
				}
				return;
			}
		}
	}

	/**
	 * Rage mode: the transformation (action 39) ends in casting; when the HUD drains the rage and
	 * switches skillActive off, the mode ends.
	 */
	private void updateRage() {
		if (!skillActive) {
			effectMode = 0;
			skillPhase = 0;
			skillCasting = false;
		} else if (skillPhase == 1 && actors[0].state[12] != 39) {
			skillPhase = 2;
			skillCasting = true;
		}
	}

	/**
	 * The regeneration, and the revive dialog (1006) once the defeat of the player or an ally has
	 * played.
	 */
	private void checkDefeat() {
		int[] p = actors[0].state;
		if (heroRegenRate > 0 && tick % 10 == 0 && alive(0) && p[8] < p[7]) {
			p[8] += heroRegenRate;
			if (p[8] > p[7]) {
				p[8] = p[7];
			}
		}
		for (int i = 0; i < actors.length; i++) {
			int[] s = actors[i].state;
			if (i != 0 && !isAlly(s[50])) {
				continue;
			}
			if (s[50] < 0 || s[12] != 38) {
				s[57] = 0;
				if (s[56] == 1) {
					// Just revived: a short protection.
					s[56] = 0;
					s[44] = 30;
				}
				continue;
			}
			if (s[57] == 0 && s[22] == 0 && s[40] >= duration(actors[i]) + 5 && game.state == 555) {
				s[57] = 1;
				game.hud.fallenActorIndex = i;
				game.hud.setHintTexts(new String[] { "\u662f\u5426\u590d\u6d3b\uff1f" });
				game.state = 1006;
				return;
			}
		}
	}

	private void dropCarried() {
		if (carryIndex >= 0) {
			actors[carryIndex].state[47] = 0;
			setAction(actors[carryIndex], 5, 0, 0, 0, GRAVITY, -1);
			carryIndex = -1;
		}
	}

	private void breakObject(int i) {
		int[] s = actors[i].state;
		spawnEffect(i, 0, 0, s[0] + s[2] / 2, s[1], s[11], 0, 0);
		s[50] = -1;
	}

	/**
	 * What is within the actor's box, widened by padBack behind, padTop above, padFront ahead and
	 * padBottom below: 3 the player carries something (to throw), 1 a free mount, 2 a crate,
	 * 4 an enemy while the actor is on a ladder, else 0. The actor found is left at
	 * targets[targetIndex].
	 */
	public final int checkTarget(int index, int padBack, int padTop, int padFront, int padBottom) {
		targets[targetIndex] = 0;
		if (index == 0 && carryIndex >= 0) {
			targets[targetIndex] = carryIndex;
			return 3;
		}
		int[] s = actors[index].state;
		int padLeft = s[11] == 1 ? padFront : padBack;
		int padRight = s[11] == 1 ? padBack : padFront;
		boolean onLadder = s[12] >= 20 && s[12] <= 22;
		for (int j = 0; j < actors.length; j++) {
			int[] o = actors[j].state;
			if (j == index || o[50] < 0 || o[22] != 0 || o[12] == 38) {
				continue;
			}
			if (!actors[j].intersects(s[0], s[1] - s[3], s[0] + s[2], s[1], padRight, padBottom, padLeft, padTop)) {
				continue;
			}
			if (o[50] == TYPE_MOUNT && !riding && mountIndex < 0 && !onLadder) {
				targets[targetIndex] = j;
				return 1;
			}
			if (o[50] == TYPE_CRATE && o[12] != 33 && !onLadder) {
				targets[targetIndex] = j;
				return 2;
			}
			if (isEnemy(o[50]) && onLadder) {
				targets[targetIndex] = j;
				return 4;
			}
		}
		return 0;
	}

	/**
	 * Sets actor index to the action with the given animation and velocity: vy up or down, vx ahead
	 * of the player's facing. Action 32 lifts a crate over the player's head, 33 throws what the
	 * player carries (2 * moveSpeed + vx ahead) with the player in action 33.
	 */
	public final void triggerTarget(int index, int action, int animation, int vy, int vx) {
		if (index < 0 || index >= actors.length || actors[index].state[50] < 0) {
			return;
		}
		Actor actor = actors[index];
		int ahead = actors[0].state[11] == 1 ? -1 : 1;
		if (action == 32) {
			dropCarried();
			carryIndex = index;
			setAction(actor, 32, 0, 0, 0, 0, actors[0].state[11]);
			actor.state[47] = 1;
		} else if (action == 33 && index == carryIndex) {
			carryIndex = -1;
			actor.state[47] = 0;
			setAction(actor, 33, ahead * ((moveSpeed << 1) + vx), vy, 0, GRAVITY, actors[0].state[11]);
			setAction(actors[0], 33, 0, -1, 0, -1, -1);
		} else {
			setAction(actor, action, ahead * vx, vy, 0, GRAVITY, -1);
		}
		if (animation >= 0 && actorAnims != null && actorAnims[actor.state[50]] != null
				&& animation < actorAnims[actor.state[50]].length) {
			actor.state[4] = animation;
		}
	}

	/**
	 * Plays animation anim of the effect sheet once with its bottom centre at (x, y), facing as
	 * given and moving by (vx, vy) a tick. kind is kept for the owner's use.
	 */
	public final void spawnEffect(int owner, int kind, int anim, int x, int y, int facing, int vx, int vy) {
		int index = freeSlot();
		if (index < 0) {
			return;
		}
		Actor actor = actors[index];
		int[] s = actor.state;
		for (int i = 0; i < s.length; i++) {
			s[i] = 0;
		}
		s[2] = unitStats[TYPE_EFFECT][2];
		s[3] = unitStats[TYPE_EFFECT][3];
		s[0] = x - s[2] / 2;
		s[1] = y;
		s[11] = facing;
		s[14] = vx;
		s[15] = vy;
		s[25] = owner;
		s[26] = kind;
		s[50] = TYPE_EFFECT;
		s[7] = 1;
		s[8] = 1;
		actor.spriteIndex = new short[] { TYPE_EFFECT };
		setAction(actor, 34, -1, -1, 0, 0, -1);
		if (actorAnims != null && actorAnims[TYPE_EFFECT] != null && anim >= 0 && anim < actorAnims[TYPE_EFFECT].length) {
			s[4] = anim;
		}
		s[37] = 2;
	}

	/**
	 * Start-up, once the numbers are read: the weapons and a new player.
	 */
	public final void loadData() {
		if (levelExp != null && levelExp.length > 0) {
			baseExp = levelExp[0];
			expPerLevel = levelExp.length > 1 ? levelExp[1] : levelExp[0];
		}
		createWeapons();
		newPlayer();
	}

	/**
	 * The digit strip (7) and the icon (15) the HUD draws from uiImages.
	 */
	public final void loadResources() {
		if (uiImages == null) {
			uiImages = new Image[16];
			uiImages[7] = GameView.loadImage("/ActorData/ui7.xml");
			uiImages[15] = GameView.loadImage("/ActorData/ui15.xml");
		}
	}

	/**
	 * Sets the stage up after loadTiles: weapons and a new player after a new game, every other slot
	 * emptied, the player at the map's start and the script actors spawned.
	 */
	public final void init() {
		if (weapons == null) {
			createWeapons();
			newPlayer();
		}
		for (int i = 1; i < actors.length; i++) {
			actors[i].state[50] = -1;
			actors[i].state[22] = 0;
		}
		for (int i = 0; i < actorIds.length; i++) {
			actorIds[i] = -1;
		}
		actorIds[0] = 0;
		Actor player = actors[0];
		int[] s = player.state;
		s[50] = 0;
		s[22] = 0;
		s[2] = unitStats[0][2];
		s[3] = unitStats[0][3];
		s[0] = game.mapView.startX;
		s[1] = game.mapView.startY;
		s[51] = s[0];
		s[53] = s[1];
		s[14] = 0;
		s[15] = 0;
		s[16] = 0;
		s[17] = GRAVITY;
		s[11] = 0;
		s[44] = 0;
		s[57] = 0;
		if (s[8] <= 0) {
			s[8] = s[7];
		}
		player.spriteIndex = new short[] { 0 };
		s[12] = 0;
		setAction(player, 1, 0, 0, 0, GRAVITY, 0);
		riding = false;
		climbing = false;
		leftLadder = false;
		droppedDown = false;
		entering = false;
		freezing = false;
		flashing = false;
		freezeTimer = 0;
		flashTimer = 0;
		comboIndex = 0;
		comboTimer = 0;
		interaction = 0;
		carryIndex = -1;
		mountIndex = -1;
		targets[targetIndex] = 0;
		game.hud.targetActorIndex = 0;
		spawnStates = new int[30][17];
		int[][] table = game.stageEvents.spawnTable;
		if (table != null) {
			for (int k = 0; k < table.length && k < spawnStates.length; k++) {
				if (table[k][0] > 0) {
					spawnRow(k);
				}
			}
		}
	}

	/**
	 * The animation tables of every unit type, and the sprite sheets the map did not list.
	 */
	public final void loadSprites() {
		if (spriteImages == null) {
			spriteImages = new Image[57];
		}
		if (actorClips == null) {
			actorClips = new short[TYPE_COUNT][][];
			actorFrames = new short[TYPE_COUNT][][][];
			actorAnims = new short[TYPE_COUNT][][][];
		}
		for (int t = 0; t < TYPE_COUNT; t++) {
			try {
				if (actorClips[t] == null) {
					actorClips[t] = game.readShortTable("/ActorData/" + t + ".mou", 5);
					actorFrames[t] = game.readShortTable3D("/ActorData/" + t + ".frm", 4);
					actorAnims[t] = game.readShortTable3D("/ActorData/" + t + ".act", 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (spriteImages[t] == null) {
				spriteImages[t] = GameView.loadImage("/spriteimage/" + t + ".xml");
			}
		}
	}

	/**
	 * After a save is read: the weapons' derived values and the player's stats from the level; the
	 * HP is kept unless it is out of range.
	 */
	public final void restore() {
		if (weapons == null) {
			createWeapons();
		}
		int[] s = actors[0].state;
		if (s[18] < 1) {
			s[18] = 1;
		}
		if (weaponIndex < 0 || weaponIndex >= weapons.length) {
			weaponIndex = 0;
		}
		for (int w = 0; w < weapons.length; w++) {
			refreshWeapon(w);
		}
		applyLevel();
		if (s[8] <= 0 || s[8] > s[7]) {
			s[8] = s[7];
		}
		if (s[65] < 0) {
			s[65] = 0;
		}
	}

	/**
	 * Drops the pictures and tables before the next stage loads; the player and the weapons stay.
	 */
	public final void release() {
		spriteImages = null;
		uiImages = null;
		actorClips = null;
		actorFrames = null;
		actorAnims = null;
		carryIndex = -1;
		mountIndex = -1;
		for (int i = 1; i < actors.length; i++) {
			actors[i].state[50] = -1;
		}
	}

	/**
	 * Before the next run from the result or hub screens.
	 */
	public final void reload() {
		finished = false;
		spawnStates = new int[30][17];
		comboIndex = 0;
		comboTimer = 0;
	}

	/**
	 * The "continue" mark under a dialog page, blinking.
	 */
	public final void drawContinueMark() {
		blinkTimer++;
		if ((blinkTimer >> 2) % 2 == 0) {
			game.drawString("\u25bc", 610, 330, 16777215, 0);
		}
	}

	/**
	 * Rebuilds weapon w's values 10 to 16: lifesteal, gold, exp, crit and HP % from its souls times
	 * soulBonus; attack and magic from the base, the growth % per level and the pride and lust souls.
	 */
	public final void refreshWeapon(int w) {
		if (weapons == null || w < 0 || w >= weapons.length) {
			return;
		}
		int[] v = weapons[w].values;
		int[] souls = weapons[w].soulLevels;
		if (v[1] < 0 || v[1] >= comboActions.length) {
			v[1] = 0;
		}
		v[10] = souls[0] * soulBonus[0];
		v[11] = souls[1] * soulBonus[1];
		v[13] = souls[2] * soulBonus[2];
		v[14] = souls[3] * soulBonus[3];
		v[12] = souls[6] * soulBonus[6];
		if (v[3] > 0) {
			int attack = v[4] + (v[3] - 1) * (v[4] * v[5] / 100);
			int magic = v[6] + (v[3] - 1) * (v[6] * v[7] / 100);
			v[15] = attack * (100 + souls[4] * soulBonus[4]) / 100;
			v[16] = magic * (100 + souls[5] * soulBonus[5]) / 100;
		} else {
			v[15] = 0;
			v[16] = 0;
		}
		if (w == weaponIndex) {
			applyLevel();
		}
	}

	/**
	 * After another weapon is equipped: the combo starts over and the player's stats follow the new
	 * weapon.
	 */
	public final void resetWeapons() {
		comboIndex = 0;
		comboTimer = 0;
		for (int i = 0; i < weaponGrid.length; i++) {
			for (int j = 0; j < weaponGrid[i].length; j++) {
				weaponGrid[i][j] = 0;
			}
		}
		if (weapons != null && (weaponIndex < 0 || weaponIndex >= weapons.length)) {
			weaponIndex = 0;
		}
		applyLevel();
	}

	private void createWeapons() {
		weapons = new IntArrays[8];
		for (int w = 0; w < weapons.length; w++) {
			weapons[w] = new IntArrays();
			weapons[w].values = new int[18];
			weapons[w].soulLevels = new int[7];
			for (int j = 0; j < weapons[w].values.length && j < weaponStats[w].length; j++) {
				weapons[w].values[j] = weaponStats[w][j];
			}
		}
		weaponIndex = 0;
		for (int w = 0; w < weapons.length; w++) {
			refreshWeapon(w);
		}
	}

	/**
	 * Level 1, no gold, experience or rage, full HP.
	 */
	private void newPlayer() {
		int[] s = actors[0].state;
		s[18] = 1;
		s[21] = 0;
		s[10] = 0;
		s[65] = 0;
		applyLevel();
		s[8] = s[7];
	}

	/**
	 * The player's attack, magic and HP grow by a tenth of their base per level; the weapon's HP %
	 * raises the HP; the crit rate is the hero's.
	 */
	private void applyLevel() {
		int[] s = actors[0].state;
		int lvl = s[18] < 1 ? 1 : s[18];
		int[] base = unitStats[0];
		s[2] = base[2];
		s[3] = base[3];
		s[5] = base[5] + base[5] * (lvl - 1) / 10;
		s[13] = base[13] + base[13] * (lvl - 1) / 10;
		int hp = base[7] + base[7] * (lvl - 1) / 10;
		if (weapons != null) {
			hp = hp * (100 + weapons[weaponIndex].values[14]) / 100;
		}
		s[7] = hp < 1 ? 1 : hp;
		if (s[8] > s[7]) {
			s[8] = s[7];
		}
		s[6] = heroCritRate;
	}
}
