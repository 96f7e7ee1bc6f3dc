/**
 * Keeps a 640 by 360 view inside a map whose size is its column and row counts times 16, less the
 * margins. enterLevel places the view around the first battle actor and sets both pan speeds to
 * 16. Each update then either pans by those speeds, when frozen or without a live player, or moves
 * toward an anchor on the side the player faces, and clamps to the bounds. bounce adds a vertical
 * shake, and update skips the vertical clamp while it runs. Scripts change frozen, the speeds, the
 * margins and bounceActive between calls.
 */
public final class Camera {
    int scrollSpeedY;
    private int maxCameraY;
    private int minCameraY;
    int minCameraX;
    int cameraX;
    boolean bounceActive;
    private boolean snapped;
    int maxCameraX;
    /**
     * Chosen each call from the player's draw mode. Modes 1 and 3 keep the player's right edge
     * targetOffsetX from the view's left; modes 2 and 4 keep its left edge targetOffsetX from the
     * view's right. Modes 1 and 4 scroll right, 2 and 3 scroll left, and a draw mode other than 0
     * or 1 keeps the previous mode.
     */
    private int scrollMode;
    /**
     * update rebuilds the bounds from the margins on every call, so a changed margin takes effect
     * on the next update.
     */
    int marginLeft;
    int marginRight;
    int marginTop;
    int marginBottom;
    boolean frozen;
    int cameraY;
    int scrollSpeedX;
    int viewWidth = 640;
    int viewHeight = 360;
    private int targetOffsetX = 300;
    /**
     * The player's bottom may sit anywhere from this anchor to 50 pixels below it without the
     * camera moving vertically.
     */
    private int targetOffsetY = 200;
    private int[] bounceState = new int[2]; // index 1 is the current step in bounceTable
    private byte[] bounceTable = { -3, 3, -2, 2, -1, 1, 0 }; // vertical offsets applied while shaking
    private GameView game;

    public Camera(GameView game) {
        this.game = game;
    }

    public final void reset() {
        this.cameraX = 0;
        this.cameraY = 0;
        this.viewWidth = 640;
        this.viewHeight = 360;
        this.scrollSpeedX = 0;
        this.scrollSpeedY = 0;
        this.maxCameraY = 0;
        this.minCameraY = 0;
        this.minCameraX = 0;
        this.maxCameraX = 0;
        this.targetOffsetX = 340;
        this.targetOffsetY = 200;
        this.marginLeft = 0;
        this.marginRight = 0;
        this.marginTop = 0;
        this.marginBottom = 0;
        this.frozen = false;
        this.bounceActive = false;
        this.snapped = false;
    }

    public final void update(Actor playerActor) {
        // With 100 columns, viewWidth 640 and no right margin, maxCameraX is 1600 - 640 = 960.
        this.maxCameraX = (this.game.mapView.columns << 4) - this.viewWidth - this.marginRight;
        this.minCameraX = this.marginLeft;
        this.minCameraY = this.marginTop;
        this.maxCameraY = (this.game.mapView.rows << 4) - this.viewHeight - this.marginBottom;
        // While frozen, or without a live player, the camera only pans by scrollSpeedX and
        // scrollSpeedY each call.
        if (this.frozen || playerActor == null || playerActor.state[50] < 0) {
            this.cameraX += this.scrollSpeedX;
            this.cameraY += this.scrollSpeedY;
        } else {
            if (playerActor.state[11] == 1) {
                this.scrollMode = 2;
                // Facing mode 1 scrolls left unless the player's left edge is already past the
                // right-side anchor, in which case the camera scrolls right to catch up.
                if (playerActor.state[0] > (this.cameraX + this.viewWidth) - this.targetOffsetX) {
                    this.scrollMode = 4;
                }
            }
            if (playerActor.state[11] == 0) {
                this.scrollMode = 1;
                if (playerActor.state[0] + playerActor.state[2] < this.cameraX + this.targetOffsetX) {
                    this.scrollMode = 3;
                }
            }
            // Each mode moves at most scrollSpeedX per call and snaps instead of passing the
            // anchor. With the player's right edge at 500, targetOffsetX 340, camera 100 and speed
            // 16, the camera steps 116, 132 and so on, then stops at 160.
            if (this.scrollMode == 1) {
                this.cameraX += this.scrollSpeedX;
                if (playerActor.state[0] + playerActor.state[2] <= this.cameraX + this.targetOffsetX) {
                    this.cameraX = (playerActor.state[0] + playerActor.state[2]) - this.targetOffsetX;
                }
            } else if (this.scrollMode == 2) {
                this.cameraX -= this.scrollSpeedX;
                if (playerActor.state[0] >= (this.cameraX + this.viewWidth) - this.targetOffsetX) {
                    this.cameraX = (playerActor.state[0] - this.viewWidth) + this.targetOffsetX;
                }
            } else if (this.scrollMode == 3) {
                this.cameraX -= this.scrollSpeedX;
                if (playerActor.state[0] + playerActor.state[2] >= this.cameraX + this.targetOffsetX) {
                    this.cameraX = (playerActor.state[0] + playerActor.state[2]) - this.targetOffsetX;
                }
            } else if (this.scrollMode == 4) {
                this.cameraX += this.scrollSpeedX;
                if (playerActor.state[0] <= (this.cameraX + this.viewWidth) - this.targetOffsetX) {
                    this.cameraX = (playerActor.state[0] - this.viewWidth) + this.targetOffsetX;
                }
            }
            if (!this.bounceActive) {
                // With y 150, height 60, cameraY 100 and speed 16, cameraY steps to 84, then the
                // second check pulls it to 80 so the player's top stays 10 pixels below the view's
                // top.
                if (playerActor.state[1] < this.cameraY + this.targetOffsetY) {
                    this.cameraY -= this.scrollSpeedY;
                    if (playerActor.state[1] >= this.cameraY + this.targetOffsetY) {
                        this.cameraY = playerActor.state[1] - this.targetOffsetY;
                    }
                    if (playerActor.state[1] < (this.cameraY + 10) + playerActor.state[3]) {
                        this.cameraY = (playerActor.state[1] - 10) - playerActor.state[3];
                    }
                } else if (playerActor.state[1] >= (this.cameraY + this.targetOffsetY) + 50) {
                    this.cameraY += this.scrollSpeedY;
                    if (playerActor.state[1] < (this.cameraY + this.targetOffsetY) + 50) {
                        this.cameraY = (playerActor.state[1] - this.targetOffsetY) - 50;
                    }
                }
            }
        }
        // The upper bound is applied last, so on a map narrower than the view the camera ends at
        // maxCameraX even when that is below minCameraX.
        if (this.cameraX <= this.minCameraX) {
            this.cameraX = this.minCameraX;
        }
        if (this.cameraX >= this.maxCameraX) {
            this.cameraX = this.maxCameraX;
        }
        if (!this.bounceActive) {
            if (this.cameraY <= this.minCameraY) {
                this.cameraY = this.minCameraY;
            }
            if (this.cameraY >= this.maxCameraY) {
                this.cameraY = this.maxCameraY;
            }
        }
    }

    public final void enterLevel(Level level) {
        this.maxCameraX = (level.columns << 4) - this.viewWidth - this.marginRight;
        this.minCameraX = this.marginLeft;
        this.minCameraY = this.marginTop;
        this.maxCameraY = (level.rows << 4) - this.viewHeight - this.marginBottom;
        // Puts the first actor's right edge targetOffsetX from the left and its bottom viewHeight
        // - targetOffsetY below the top, 160 pixels with the defaults. Bounds here come from the
        // level passed in, while update uses mapView.
        this.cameraX = (this.game.mapBattle.actors[0].state[0] + this.game.mapBattle.actors[0].state[2]) - this.targetOffsetX;
        this.cameraY = (this.game.mapBattle.actors[0].state[1] - this.viewHeight) + this.targetOffsetY;
        // Stages above 36 start at the top-left corner before clamping.
        if (this.game.stageId > 36) {
            this.cameraX = 0;
            this.cameraY = 0;
        }
        if (this.cameraX <= this.minCameraX) {
            this.cameraX = this.minCameraX;
        }
        if (this.cameraX > this.maxCameraX) {
            this.cameraX = this.maxCameraX;
        }
        if (this.cameraY <= this.minCameraY) {
            this.cameraY = this.minCameraY;
        }
        if (this.cameraY > this.maxCameraY) {
            this.cameraY = this.maxCameraY;
        }
        this.scrollSpeedX = 16;
        this.scrollSpeedY = 16;
    }

    /**
     * While bounceActive, each call adds the next table offset. After all 7 steps the index wraps and
     * bounceActive clears. The offsets sum to 0, so the camera ends where it started.
     */
    public final void bounce(int param) {
        int finished = 1;

        if (this.bounceActive) {
            if (this.bounceTable[this.bounceState[1]] >= 0) {
                this.cameraY += this.bounceTable[this.bounceState[1]];
            } else {
                this.cameraY += this.bounceTable[this.bounceState[1]];
            }
            this.bounceState[1]++;
            if (this.bounceState[1] >= 7) {
                this.bounceState[1] = 0;
            } else {
                finished = 0;
            }
            if (finished != 0) {
                this.bounceActive = false;
            }
        }
    }
}
