/**
 * Turns a stage's raw map entries into an exit box and gate, spawn and trigger tables, then uses
 * them to change stages and start story scripts. rawEntries must be filled and prepareTables
 * called before checkExit or tryTrigger can act. storyStep indexes both storyStages and
 * triggerConditions, and advanceStoryStep moves it forward only while the current stage is the one
 * listed for that step.
 */
public final class StageEvents{
	int storyStep;
	/**
	 * minX, minY, maxX, maxY and the action code, all taken from the last type-0 raw entry.
	 */
	int[] exitBox;
	/**
	 * Rows: code/1000-1, hundreds digit, last two digits, entry value [1], x, y.
	 */
	int[][] spawnTable;
	/**
	 * Rows indexed by code%10-1: [1] code/10, [2] and [3] from the type-5 entry, [4] and [5] from
	 * the type-4 entry.
	 */
	int[][] gateTable;
	/**
	 * Stage id expected at each story step; tryTrigger and advanceStoryStep act only when
	 * gv.stageId equals storyStages[storyStep].
	 */
	short[] storyStages={37, 38, 39, 0, 40, 1, 2, 3, 4, 41, 
						6, 7, 8, 9,
						10, 12, 42,
						15, 16, 17, 18, 19, 43,
						21, 44,
						22,
						24,
						26,
						28, 29, 45,
						30, 31,
						35, 46};
	
	
	/**
	 * Rows: type, value, x, y, code. Types: 0 exit, 1 and 2 trigger corners, 3 spawn, 4 and 5 gate
	 * points.
	 */
	short[][] rawEntries;
	/**
	 * Rows: minX, minY, maxX, maxY, script index, and [5], which must be 0 for tryTrigger to use
	 * the row.
	 */
	short[][] triggerTable;
	
	boolean enabled=true;
	private GameView gv;
	// each row: actor slot, condition count, state indexes, compare modes (0 equal, 1 greater, 2 less), values
	private int[][] conditionTable={
		{2, 1, 12, 0, 19},
		{2, 1, 12, 0, 38},
		{1, 1, 12, 0, 38},
		{2, 1, 12, 0, 38},
		{3, 1, 12, 0, 38},
		{2, 1, 12, 0, 38},
		{1, 2, 12, 54, 0, 0, 1, 2},
		
		{2, 1, 12, 0, 38},
		{3, 1, 12, 0, 38},
		{1, 1, 59, 0, 1},
		{2, 1, 54, 0, 1},
		{2, 1, 12, 0, 38}
	};
	// per stage and trigger: indexes into conditionTable that must all hold
	private short[][][] triggerConditions={
		{{},
		 {},
		 {0},
		 {1},
		 {},
		 {},
		 {},
		 {}},
		{{},
		 {},
		 {2}},
		{{},
		 {11}},
		{},
		{},
		{{},
		 {3, 4}},
		{},
		{},
		{{},
		 {5}},
		{},
		{},
		{{},
		 {9},
		 {6}},
		{},
		{{},
		 {10}},
		{},
		{{},
		 {7}},
		{},
		{{9},
		 {6}},
		{},
		{},
		{},
		{{},
		 {2}},
		{},
		{},
		{},
		{},
		{{9},
		 {6}},
		{{},
		 {2}},
		{},
		{},
		{},
		{},
		{{9},
		 {6}},
		{{},
		 {8}},
		{}
	};
	public StageEvents(GameView g){
		gv=g;
	}
	public static boolean inRange(Actor actor, int minX, int minY, int maxX, int maxY) {
		// True when the actor's span, x from state[0] to state[0]+state[2] and y from
		// state[1]-state[3] to state[1], overlaps the box. Example: state[0]=10 with state[2]=5
		// reaches minX 14.
		return (actor.state[0]+actor.state[2]>=minX&&actor.state[0]<=maxX)&&(actor.state[1]-actor.state[3]<=maxY&&actor.state[1]>=minY);
	}
	public final void prepareTables(){
		int i,lx,gateCount,spawnCount;
		lx=0;gateCount=0;spawnCount=0;
		
		if(rawEntries!=null){
			// The first pass only counts types 1, 4 and 3 to size the tables; types 2 and 5 later
			// fill rows that types 1 and 4 account for.
			for (i = 0; i < rawEntries.length; i++) {
				if(rawEntries[i][0]==1)
					lx++;
				else if(rawEntries[i][0]==4)
					gateCount++;
				else if(rawEntries[i][0]==3)
					spawnCount++;
			}
			if(gateCount>0){
				gateTable=new int[gateCount][6];
			}
			if(spawnCount>0){
				spawnTable=new int[spawnCount][6];
			}
			if(lx>0){
				triggerTable=new short[lx][6];
			}
			
			
			lx=0;
			for (i = 0; i < rawEntries.length; i++) {
				if(rawEntries[i][0]==4){//gate
					// Gate code 23 fills row 2 with [1]=2; the last digit must run from 1 to the
					// gate count to stay inside the table.
					gateTable[rawEntries[i][4]%10-1][4]=rawEntries[i][2];
					gateTable[rawEntries[i][4]%10-1][5]=rawEntries[i][3];
					gateTable[rawEntries[i][4]%10-1][1]=rawEntries[i][4]/10;
				}
				else if(rawEntries[i][0]==5){
					gateTable[rawEntries[i][4]%10-1][2]=rawEntries[i][2];
					gateTable[rawEntries[i][4]%10-1][3]=rawEntries[i][3];
				}
				else if(rawEntries[i][0]==3){
					// Spawn code 2315 gives 1, 3 and 15.
					spawnTable[lx][0]= (rawEntries[i][4]/1000)-1;
					spawnTable[lx][1]= ((rawEntries[i][4]%1000)/100);
					spawnTable[lx][2]= (rawEntries[i][4]%1000)%100;
					spawnTable[lx][3]= rawEntries[i][1];
					spawnTable[lx][4]= rawEntries[i][2];//x
					spawnTable[lx][5]= rawEntries[i][3];//y
					lx++;
				}
				else if(rawEntries[i][0]==1){
					// The row is code%100, which must be below the number of type-1 entries, and
					// that same number becomes the row's script index.
					triggerTable[rawEntries[i][4]%100][0]=rawEntries[i][2];
					triggerTable[rawEntries[i][4]%100][1]=rawEntries[i][3];
					triggerTable[rawEntries[i][4]%100][4]=(short) (rawEntries[i][4]%100);
				}
				else if(rawEntries[i][0]==2){
					triggerTable[rawEntries[i][4]%100][2]=rawEntries[i][2];
					triggerTable[rawEntries[i][4]%100][3]=rawEntries[i][3];
				}
				else if(rawEntries[i][0]==0){//hit
					if(exitBox==null)
						exitBox=new int[5];
					exitBox[0]=rawEntries[i][2];
					exitBox[1]=rawEntries[i][3];
					// The exit box spans 20 to the right of the entry's point and 30 above it in
					// y.
					exitBox[2]=rawEntries[i][2]+20;
					exitBox[3]=rawEntries[i][3]+30;
					exitBox[4]=rawEntries[i][4];
					
				}
			}
		}
		// Because rawEntries is cleared, a later call finds nothing to parse and leaves the tables
		// as they are.
		rawEntries=null;
	}
	
	public final void checkExit(Battle battle) {
		// exitBox[4] selects the action by its hundreds digit. Example: 112 moves to stage 12, and
		// 2xx waits for an actor whose state[50] equals xx.
		if (gv.state == 555) {
			if (exitBox != null)
				if (exitBox[4] / 100 == 1) {//change stage
					// maxX is widened by 1000, so nearly any position right of minX within the y
					// range counts.
					if (inRange(battle.actors[0], exitBox[0], exitBox[1], exitBox[2] + 1000, exitBox[3])) {
						gv.nextStageId = (short) (exitBox[4] % 100);
						
						
						// Before storyStep passes 24, stage 21 leads to 44; before it passes 30,
						// stage 29 leads to 45.
						if (gv.stageId == 21 && storyStep <= 24) { // special cases
							gv.nextStageId = 44;
						}
						if (gv.stageId == 29 && storyStep <= 30) {
							gv.nextStageId = 45;
						}
						// Stages 1 to 36 grant a reward weapon and a card and advance the story
						// only in state 1005; other stages set state 999 and always try to
						// advance.
						if (gv.stageId > 0 && gv.stageId < 37) {
							gv.hud.prepareRewardWeapon();
							gv.hud.dealNextCard();
							if (gv.state == 1005)
								advanceStoryStep();
						} 
						else {
							gv.state = 999;
							advanceStoryStep();
						}
						gv.hud.updateStageClearedStatus(gv.nextStageId);
					}
				} else if (exitBox[4] / 100 == 2) {//logic gate
					for (int id = 0; id < gv.mapBattle.actors.length; id++) {
						// Matches a map actor whose state[50] equals the code's last two digits
						// and whose state[12] is 38, while marginTop is 0; the target is stage 0
						// unless a story override below applies.
						if (gv.mapBattle.actors[id].state[50] == exitBox[4] % 100 && gv.mapBattle.actors[id].state[12] == 38 &&
								gv.mapBattle.marginTop == 0) {
							gv.nextStageId = 0;

							// Special cases requiring specific transition
							if (gv.stageId == 4 && storyStep <= 9) {
								gv.nextStageId = 41;
							} else if (gv.stageId == 12 && storyStep <= 16) {
								gv.nextStageId = 42;
							} else if (gv.stageId == 19 && storyStep <= 22) {
								gv.nextStageId = 43;
							} else if (gv.stageId == 35 && storyStep <= 33) {
								gv.nextStageId = 46;
							}

							gv.hud.prepareRewardWeapon();
							gv.hud.dealNextCard();
							if (gv.state == 1005)
								advanceStoryStep();
							gv.hud.updateStageClearedStatus(gv.nextStageId);
							if (gv.nextStageId == 0) {
								gv.hud.gateNoticePending = true;
							}
						}
					}
				} 
				else if(exitBox[4]==0){//----ChangeStage
					
					// Code 0 uses the box without the widened edge and always targets stage 0.
					if (inRange(battle.actors[0], exitBox[0], exitBox[1], exitBox[2], exitBox[3])){
						gv.nextStageId = 0;

						if (gv.stageId > 0 && gv.stageId < 37) {
							gv.hud.prepareRewardWeapon();
							gv.hud.dealNextCard();
							if (gv.state == 1005)
								advanceStoryStep();
						} else {
							gv.state = 999;
							advanceStoryStep();
						}
						gv.hud.updateStageClearedStatus(gv.nextStageId);
					}
					
				}
		}
	}

	public final void tryTrigger(Battle battle,GameView gv,StoryScene story) {
		int id;
		boolean conditionsMet;
		int conditionRow,i,k;
		// Nothing happens unless the current stage belongs to storyStep, no script is running and
		// a trigger table exists.
		if(storyStages[storyStep]==gv.stageId&&story.scriptState==0&&triggerTable!=null){
			for (id=0;id<triggerTable.length;id++){
				// Triggers fire in mode 0, or in a positive mode only when reversed is set.
				if((battle.mode==0||battle.mode>0&&battle.reversed)){
					if(triggerTable[id][5]==0){
						if(story.scriptIndex==triggerTable[id][4]){
							if(inRange(battle.actors[0],triggerTable[id][0],triggerTable[id][1], 
									triggerTable[id][2], triggerTable[id][3])){
								
								conditionsMet=true;
								
								// Any failing comparison sets conditionsMet false and leaves all conditions at
								// once.
								check:
								if(triggerConditions[storyStep].length>0&&triggerConditions[storyStep][id].length>0){//if has any condition
									for(i=0;i<triggerConditions[storyStep][id].length;i++){
										
										// A condition whose actor slot has state[50] at -1 is
										// skipped and counts as met. This test reads actors[slot],
										// while the comparisons read actors[battle.actorIds[slot]].
										if(battle.actors[conditionTable[triggerConditions[storyStep][id][i]][0]].state[50]!=-1){
											conditionRow=triggerConditions[storyStep][id][i];
									
											
										// With n = conditionTable[row][1], the mode sits at k+2+n
										// and the value at k+2+2n. Example: row {1, 2, 12, 54, 0,
										// 0, 1, 2} needs the actor at actorIds[1] to have
										// state[12]==1 and state[54]==2.
										for(k=0;k<conditionTable[conditionRow][1];k++){
											switch(conditionTable[conditionRow][k+2+conditionTable[conditionRow][1]]){
											case 0:	if(battle.actors[battle.actorIds[conditionTable[conditionRow][0]]].state[conditionTable[conditionRow][k+2]]!=conditionTable[conditionRow][k+2+(conditionTable[conditionRow][1]<<1)]){
														conditionsMet=false;break check;}break;
											case 1:	if(battle.actors[battle.actorIds[conditionTable[conditionRow][0]]].state[conditionTable[conditionRow][k+2]]<=conditionTable[conditionRow][k+2+(conditionTable[conditionRow][1]<<1)]){
														conditionsMet=false;break check;}break;
											case 2:	if(battle.actors[battle.actorIds[conditionTable[conditionRow][0]]].state[conditionTable[conditionRow][k+2]]>=conditionTable[conditionRow][k+2+(conditionTable[conditionRow][1]<<1)]){
														conditionsMet=false;break check;}break;
											}}}}
								}
								// Starting a script hides the dialog, clears enabled, sets
								// scriptState 1 and gv.state 777; the return stops the scan after
								// the first trigger that fires.
								if(conditionsMet){	
									story.dialogShowing = false;
									enabled=false;
									
									story.scriptState=1;
									gv.state=777;
									// Except on steps 3, 4, 5 and 25 or while state[12] is 33, the
									// player is set to action 25 if state[12] is 25 to 30, else to
									// action 1.
									if(storyStep!=3&&storyStep!=4&&storyStep!=5&&storyStep!=25&&battle.actors[0].state[12]!=33){
										if(battle.actors[0].state[12]<25||battle.actors[0].state[12]>30){
											
											battle.setAction(battle.actors[0], 1, 0, 0,0,-1,-1);
											
										}else{
											battle.setAction(battle.actors[0], 25, 0, 0,0,-1,-1);
										}
									}
									return;
								}					
							}
						}
					}
						
				}
			}
			
		}
		
	}
	
	/**
	 * storyStep and enabled are kept.
	 */
	public final void reset() {
		// With triggerTable null, tryTrigger and advanceStoryStep do nothing until new raw entries
		// are prepared.
		gateTable = null;
		spawnTable = null;
		exitBox = null;
		rawEntries = null;
		triggerTable = null;
	}
	
	public final void advanceStoryStep() {
		if(triggerTable!=null&&gv.stageId==storyStages[storyStep]){
			storyStep++;
			// Clamped at the last index, 34, so later calls leave storyStep on the final stage.
			if(storyStep>storyStages.length-1){
				storyStep=storyStages.length-1;
			}
		}
		
	}

		
}
