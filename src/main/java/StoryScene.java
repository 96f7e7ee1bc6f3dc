/*
 * Runs scripted scenes on top of the battle world. A command row holds the frame it fires on,
 * counted from the start of its script, then an opcode and its arguments. playAnimation steps a
 * script read by loadAnimScript, or scrolls the intro text while introScrolling is set. runScript
 * steps the stage scripts and pauses on dialogue lines, whose portraits loadHeadImages reads. Both
 * methods advance the same frameTimer and commandIndex, fire at most one command per call, and
 * update the battle and the camera.
 */
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Image;

// ============================================================================
// StoryScene — Conversation / scripted story events
// ============================================================================
public final class StoryScene {

    String[][] dialogTexts;      // dialogue lines: [block][line]
    boolean introScrolling;      // intro text is scrolling
    private boolean blackOverlay; // draw a black screen over the scene
    short dialogBlock;           // current dialogue block
    short dialogLine;            // current line inside the dialogue block
    private short commandIndex;  // current command of the running script
    short[][][] scripts;         // script commands: [script][command][...]
    Image[] headImages;         // speaker portraits
    private short[][] animScript; // commands loaded from the animation data file
    short scrollOffset;          // vertical offset of the scrolling intro text
    boolean dialogShowing;       // a dialogue line is on screen
    int scriptState;             // 1 while a script is running
    int scriptIndex;             // index of the current script
    private int frameTimer;      // frames waited for the current command
    int textWidth = 200;         // width used when wrapping dialogue text
    /**
     * Indexed by story step, dialogue block and line; each value indexes speakerNames, headImages
     * and the portrait offsets.
     */
    short[][][] speakers = {{{-1}, {0, 0, 0}, {2, 0}, {0, 0, 0}, {2, 0}, {2}, {0, 2}, {2}, {2}, {2}, {2, 0}},
            {{0, 0}, new short[0], {2, 0, 2, 0, 2, 0, 2, 0, 2, 0}}, {{0}, {2, 5, 0}, {0}}, {{1, 0, 1, 0}, {1}, {1}},
            {{0}}, {{0, 0, -1}, {0}, {3, 0}, {0, 3, 0, 3, 0, 3}}, {{0, 3}}, {{0, 3}},
            {{-1, 3, 0, 3, 0, 6, 3, 6, 0, 0, 6, 0, 6, 6, 3, 3, 0, 3, 0, 3}, {-1}},
            {{3}, {4, 0, 3, 0, 4, 3, 4, 4, 0, 4, 0, 3}, {0, 4, -1, 0, 4, 0, 4}, {4}}, {{-1, 0}, {0}},
            {{0, -1, 0}, {10}, {10}}, {{-1, 0}}, {{7, 0, 7}, {7}}, {{-1, 0}}, {{0, -1, 0, 7, 0, 7}, {-1}, {0, 0, 0}},
            {{0}, {0, 4, 4, 0, 4, 4, 0}, {0, 4}, {0}, {0, 4, 0, 0}, {4}}, {{10}, {10}}, {{0}, {0}}, {{0}}, {{0}},
            {{8, 0}, {0}, {-1}}, {{0, 3}, {4, 0, 4, 3, 0, 3, 0, 4, 0, 3}, {0, 3, 0}, {0, 4, 0}, {4}},
            {{0, 3}, {0, 3, 0, 3, 0}}, {{0, 0}, {0, 3, 0}}, {{0, 0, 0}}, {{10, 0}, {10}}, {{9, 0, 9, 0, 9, 0}, {-1}},
            {{0, 0}}, {{0}},
            {{0, 3, 0}, {0}, {0, 4, 4, 3, 4, 0, 3, 4, 4, 4, 4, 4, 0, 4, 3, 4, 0, 3, 4, 4, 3}, {0, 4, 4},
            {2, 0, 3, 2, 3, 2, 3}, {0}}, {{0, 0}}, {{10}, {10}},
            {{2, 4, 2, 4}, {0, 4}, {5, 2, 0, 3, 0, 2}, {2, 0, 3, 2, 3, 2, 3}, {0, 5, 0, 5, 0}, {-1}},
            {{0, 1, 1, 0, 1}, {0, 3, 0, 1, 0, 3}}}; // speaker of each line, -1 for none

    /**
     * The 11 names line up with the 11 portrait offsets in loadHeadImages and the 11 slots of
     * headImages.
     */
    String[] speakerNames = {
            "弥赛亚", "上帝", "魔女", "梅丽琳", "拉哈", "撒旦", "巴尔贝雷斯", "萨瑞尔", "都玛", "鲁西弗格", "菲尔莱斯"
    };
    /**
     * nextDialogFrame raises this until it reaches the last entry of hud.dialogBoxFrames, and only
     * reset returns it to 0.
     */
    int dialogFrame = 0;
    /**
     * Added to scrollOffset on each intro call, moving the text up 3 pixels per call.
     */
    short slideSpeed = -3;
    String[] storyTexts = {
            "<空><空>神话时代，撒旦挑战上帝，妄图争夺大地的控制权，被上帝所击败。<回><空><空>在被上帝封印之前，撒旦成功诱惑人类偷吃伊甸园的禁果，人类获得了原罪。撒旦预言：七罪一，魔神现，末世临。<回><空><空>无数的岁月过去了，地狱君主们终于搜集了足够多的原罪力量，决定开启空间之门，开始灭世之战——末日审判。",
            "<空><空>无数恶魔和僵尸突然出现在人间，人类在这场灭世浩劫中挣扎......"
    };

    GameView game;

    public StoryScene(GameView g) {
        game = g;
    }

    public final void loadHeadImages() {
        int line;
        // The array is kept between calls, so loaded portraits stay until reset sets it to null.
        if (headImages == null) {
            headImages = new Image[11];
        }
        // byte offset of each portrait inside HeadImg.bin
        int[] offsets = {0, 1961, 3910, 6087, 8009, 10440, 13933, 16516, 19428, 21890, 25657};
        // Portraits load only when the current stage is the story stage of the current step.
        // Entries of -1 and speakers already loaded are skipped, so each portrait is read at most
        // once per array.
        if (game.stageId == game.stageEvents.storyStages[game.stageEvents.storyStep]) {
            for (int block = 0; block < speakers[game.stageEvents.storyStep].length; block++) {
                for (line = 0; line < speakers[game.stageEvents.storyStep][block].length; line++) {
                    if (speakers[game.stageEvents.storyStep][block][line] >= 0 && headImages[speakers[game.stageEvents.storyStep][block][line]] == null) {
                        headImages[speakers[game.stageEvents.storyStep][block][line]] = game.hud.loadImage("/HeadImg/HeadImg.bin", offsets[speakers[game.stageEvents.storyStep][block][line]]);
                    }
                }
            }
        }
    }

    public final void playAnimation(Battle battleSys, Level level, Camera camera) throws IOException {
        if (!introScrolling) {
            // run the loaded animation script
            frameTimer++;
            // frameTimer is not reset between commands, so entry 0 is an absolute time, and rows
            // due together fire on successive calls: rows due at 0, 0 and 30 fire on calls 1, 2
            // and 30.
            if (frameTimer >= animScript[commandIndex][0]) {
                switch (animScript[commandIndex][1]) {
                    case 0:
                        // set actor properties
                        int actor = battleSys.actorIds[animScript[commandIndex][2]];
                        for (int j = 0; j < animScript[commandIndex][3]; j++) {
                            if (animScript[commandIndex][j + 4] == 12) {
                                battleSys.setAction(battleSys.actors[actor], animScript[commandIndex][j + 4 + animScript[commandIndex][3]], -1, -1, -1, -1, -1);
                            } else {
                                battleSys.actors[actor].state[animScript[commandIndex][j + 4]] = animScript[commandIndex][j + 4 + animScript[commandIndex][3]];
                            }
                        }
                        break;
                    case 1:
                        // camera directive
                        if (animScript[commandIndex][2] == 0) {
                            camera.frozen = true;
                            camera.scrollSpeedX = animScript[commandIndex][3];
                            camera.scrollSpeedY = animScript[commandIndex][4];
                        } else if (animScript[commandIndex][2] == 1) {
                            camera.bounceActive = true;
                        } else if (animScript[commandIndex][2] == 2) {
                            // The second argument becomes the right edge of the range: maxCameraX
                            // turns into that value minus viewWidth, so 1000 allows up to 360, and
                            // 0 removes the right margin.
                            camera.marginRight = (game.mapView.columns << 4) - animScript[commandIndex][4];
                            camera.marginLeft = animScript[commandIndex][3];
                            if (animScript[commandIndex][4] == 0) {
                                camera.marginRight = 0;
                            }
                        } else if (animScript[commandIndex][2] == -1) {
                            camera.frozen = false;
                            camera.scrollSpeedX = animScript[commandIndex][3];
                            camera.scrollSpeedY = animScript[commandIndex][4];
                        }
                        break;
                    case 3:
                        // switch game state and stage
                        game.state = animScript[commandIndex][2];
                        game.stageId = animScript[commandIndex][3];
                        if (game.stageId == 48) {
                            game.mapView.startStory();
                        }
                        break;
                }
                commandIndex++;
                // After the last row the counters rewind and the camera is unfrozen, so a later
                // call replays the script from its first row.
                if (commandIndex > animScript.length - 1) {
                    commandIndex = 0;
                    frameTimer = 0;
                    camera.frozen = false;
                    introScrolling = false;
                    InputState.resetAll();
                }
            }
            // The world and camera update even on calls where no command fires; passing null makes
            // the camera only pan by its scroll speeds.
            battleSys.update(level, camera);
            camera.bounce(0);
            camera.update(null);
            // These writes come after battleSys.update, so each live actor's slots 55 and 38 are 1
            // when the next update reads them.
            for (int k = 0; k < battleSys.actorIds.length; k++) {
                int id = battleSys.actorIds[k];
                if (id >= 0 && battleSys.actors[id].state[50] >= 0) {
                    battleSys.actors[id].state[55] = 1;
                    battleSys.actors[id].state[38] = 1;
                }
            }
        } else {
            // scroll the intro text upwards
            scrollOffset += slideSpeed;
            if (scrollOffset < -(game.textLines.length * game.textLineHeight + 360 + 10)) {
                scrollOffset = 0;
                introScrolling = false;
            }
        }
    }

    /**
     * Commands use the same format as playAnimation, with trigger times counted from the start of
     * the script. While a dialogue line is showing, the script and its timer pause and only
     * nextDialogFrame runs.
     */
    public final void runScript(Battle battleSys, Level level, Camera camera, StageEvents stageEvents) {
        if (scriptState == 1) {
            // While a line is showing, only the dialogue box animation advances; the timer, the
            // commands and the world wait.
            if (dialogShowing) {
                nextDialogFrame();
            } else {
                frameTimer++;
                if (frameTimer >= scripts[scriptIndex][commandIndex][0]) {
                    switch (scripts[scriptIndex][commandIndex][1]) {
                        case 0:
                            // set actor properties
                            int actor = battleSys.actorIds[scripts[scriptIndex][commandIndex][2]];
                            for (int j = 0; j < scripts[scriptIndex][commandIndex][3]; j++) {
                                if (scripts[scriptIndex][commandIndex][j + 4] == 12) {
                                    battleSys.setAction(battleSys.actors[actor], scripts[scriptIndex][commandIndex][j + 4 + scripts[scriptIndex][commandIndex][3]], -1, -1, -1, -1, -1);
                                } else {
                                    battleSys.actors[actor].state[scripts[scriptIndex][commandIndex][j + 4]] = scripts[scriptIndex][commandIndex][j + 4 + scripts[scriptIndex][commandIndex][3]];
                                }
                            }
                            if (battleSys.actors[actor].state[50] == 12 && battleSys.actors[actor].state[12] == 16) {
                                battleSys.triggerTarget(actor, 16, 16, -8, 0);
                            }
                            break;
                        case 1:
                            // camera directive
                            if (scripts[scriptIndex][commandIndex][2] == 0) {
                                camera.frozen = true;
                                camera.scrollSpeedX = scripts[scriptIndex][commandIndex][3];
                                camera.scrollSpeedY = scripts[scriptIndex][commandIndex][4];
                            } else if (scripts[scriptIndex][commandIndex][2] == 1) {
                                camera.bounceActive = true;
                            } else if (scripts[scriptIndex][commandIndex][2] == 2) {
                                camera.marginRight = (game.mapView.columns << 4) - scripts[scriptIndex][commandIndex][4];
                                camera.marginLeft = scripts[scriptIndex][commandIndex][3];
                                if (scripts[scriptIndex][commandIndex][4] == 0) {
                                    camera.marginRight = 0;
                                }
                            } else if (scripts[scriptIndex][commandIndex][2] == -1) {
                                camera.frozen = false;
                                camera.scrollSpeedX = scripts[scriptIndex][commandIndex][3];
                                camera.scrollSpeedY = scripts[scriptIndex][commandIndex][4];
                            }
                            break;
                        case 2:
                            // show a dialogue line, prefixed with the speaker's name if there is one
                            dialogBlock = scripts[scriptIndex][commandIndex][2];
                            dialogShowing = true;
                            if (speakers[stageEvents.storyStep][dialogBlock][dialogLine] == -1) {
                                game.textParts = game.parseText(dialogTexts[dialogBlock][dialogLine], textWidth);
                            } else {
                                game.textParts = game.parseText(speakerNames[speakers[stageEvents.storyStep][dialogBlock][dialogLine]] + "：" + dialogTexts[dialogBlock][dialogLine], textWidth);
                            }
                            break;

                        case 3:
                            // switch game state; 999 ends the scene with a result
                            game.state = scripts[scriptIndex][commandIndex][2];
                            // On 999 the stage advances before the result is stored. Stage numbers
                            // 1 to 36 are marked cleared, and a result of 0 also sets gateNoticePending.
                            if (scripts[scriptIndex][commandIndex][2] == 999) {
                                game.nextStageId = scripts[scriptIndex][commandIndex][3];

                                stageEvents.advanceStoryStep();
                                if (game.stageId > 0 && game.stageId < 37 && game.hud.stageStatus[game.stageId] == 0) {
                                    game.hud.stageStatus[game.stageId] = 1;
                                }
                                game.hud.updateStageClearedStatus(game.nextStageId);
                                if (game.nextStageId == 0) {
                                    game.hud.gateNoticePending = true;
                                }
                            }
                            break;
                        case 4:
                            // toggle the black overlay
                            blackOverlay = (scripts[scriptIndex][commandIndex][2] != 0);
                            break;

                        case 5:
                            // An argument of 1 pauses the battle AI, and any other value resumes
                            // it.
                            game.mapBattle.aiPaused = (scripts[scriptIndex][commandIndex][2] == 1);
                            break;
                    }
                    commandIndex++;
                    // The trigger flag is set before scriptIndex advances, so it marks the script
                    // that just ended.
                    if (commandIndex > scripts[scriptIndex].length - 1) {
                        // With scriptState at 0 this method stops stepping until it is set to 1
                        // again. stageEvents is re-enabled, and scriptIndex moves on so the next
                        // run plays the following script.
                        commandIndex = 0;
                        scriptState = 0;
                        stageEvents.enabled = true;
                        frameTimer = 0;
                        stageEvents.triggerTable[scriptIndex][5] = 1;
                        scriptIndex++;
                        dialogBlock = 0;
                        camera.frozen = false;
                        // The player gets an action back: one in actions 25 to 30 gets action 25,
                        // action 33 is left alone, and any other gets action 1.
                        if (battleSys.actors[0].state[12] < 25 || battleSys.actors[0].state[12] > 30) {
                            if (battleSys.actors[0].state[12] != 33) {
                                battleSys.setAction(battleSys.actors[0], 1, 0, 0, 0, -1, -1);
                            }
                        } else {
                            battleSys.setAction(battleSys.actors[0], 25, 0, 0, 0, -1, -1);
                        }
                        InputState.resetAll();
                    }
                }
                // Battle and shake updates run only while no line is showing, but the camera below
                // follows the player on every call, even when no script is running.
                battleSys.update(level, camera);
                camera.bounce(0);
            }
        }
        camera.update(battleSys.actors[0]);
    }

    public final void resetScene() {
        // Clears the running scene but, unlike reset, keeps scriptIndex, dialogFrame, the
        // portraits and the animation script. Stage 37 starts behind the black overlay when it is
        // the current story stage.
        dialogShowing = false;
        dialogBlock = 0;
        dialogLine = 0;
        frameTimer = 0;
        commandIndex = 0;
        scriptState = 0;
        blackOverlay = false;
        if (game.stageId == 37 && game.stageEvents.storyStages[game.stageEvents.storyStep] == game.stageId) {
            blackOverlay = true;
        }
    }

    public final void nextDialogFrame() {
        // Counts up and holds on the last frame: with 5 frames the values run 1, 2, 3, 4 and then
        // stay at 4.
        if (++dialogFrame > game.hud.dialogBoxFrames.length - 1) {
            dialogFrame = game.hud.dialogBoxFrames.length - 1;
        }
    }

    public final void drawOverlay() {
        if (blackOverlay) {
            // Covers the full 640 by 360 screen, hiding everything drawn before this call.
            game.fillRect(0, 0, 640, 360, 0);
        }
    }

    public final void reset() {
        // headImages and animScript become null here, so loadHeadImages and loadAnimScript must
        // run again before portraits are shown or playAnimation steps a script.
        dialogShowing = false;
        frameTimer = 0;
        commandIndex = 0;
        scriptState = 0;
        dialogLine = 0;
        dialogFrame = 0;
        scriptIndex = 0;
        headImages = null;
        animScript = null;
        scrollOffset = 0;
    }

    public final void loadAnimScript() throws IOException {
        // Only stages above 46 have animation data, named by stage number, such as
        // /AnData/animatData47.txt for stage 47; for other stages animScript keeps its current
        // value.
        if (game.stageId > 46) {
            animScript = new ShortTableReader(MIDPHelper.d(getClass(),
                    "/AnData/animatData" + game.stageId + ".txt")).readShortArray2();
        }
    }

}
