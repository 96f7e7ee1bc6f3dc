/*
 * Holds one on-screen object as numbered int slots plus a table that picks its bitmaps.
 * updatePosition moves the object by per-axis steps that themselves grow each call, and
 * advanceFrame walks the frame index in slot 9 on a tick counter. draw renders every part of that
 * frame for the animation it is given, which need not be the one in slot 4 that advanceFrame uses.
 * intersects tests the object's box against a padded rectangle.
 */
import javax.microedition.lcdui.Image;

public final class Actor {
    /**
     * Slots read here: 0 and 1 are x and the bottom y, 2 and 3 the box width and height, 14 and 15
     * the per-call x and y steps, 16 and 17 the amounts added to those steps, 4 the animation for
     * advanceFrame, 9 the frame index, 60 the ticks spent on it, 37 the play mode, 11 the draw
     * mode, and a nonzero 22 hides the object.
     */
    int[] state;
    /**
     * Maps entry 0 of a clip to the index of its image in the bitmaps array passed to draw.
     */
    short[] spriteIndex;

    public final void updatePosition() {
        // Steps are updated before they are added, so the new step already moves the object this
        // call: with slot 14 at 2 and slot 16 at 1, slot 14 becomes 3 and x grows by 3.
        this.state[14] += this.state[16];
        this.state[15] += this.state[17];
        int[] values = this.state;
        values[1] = values[1] + this.state[15];
        values = this.state;
        values[0] = values[0] + this.state[14];
    }

    public final void draw(GameView canvas, Image[] bitmaps, int originX, int originY, short[][] clips, short[][][] frames, short[][][] animations, int animation) {
        if (this.state[22] != 0) {
            return;
        }
        // Each part is read as clip index, x offset, y offset and transform. Empty parts are
        // skipped, and a draw mode other than 0, 1 or 2 draws nothing.
        for (int part = 0; part < frames[animations[animation][this.state[9]][1]].length; part++) {
            if (frames[animations[animation][this.state[9]][1]][part].length > 0) {
                Image bitmap;
                short[] clip;
                int x;
                int y;
                if (this.state[11] == 0) {
                    bitmap = bitmaps[this.spriteIndex[clips[frames[animations[animation][this.state[9]][1]][part][0]][0]]];
                    clip = clips[frames[animations[animation][this.state[9]][1]][part][0]];
                    x = this.state[0] + frames[animations[animation][this.state[9]][1]][part][1];
                    y = this.state[1];
                    canvas.drawSprite(bitmap, clip, x, frames[animations[animation][this.state[9]][1]][part][2] + y, 0, frames[animations[animation][this.state[9]][1]][part][3], this.state[11], originX, originY);
                } else if (this.state[11] == 1) {
                    if (!(frames[animations[animation][this.state[9]][1]][part][3] == 3 || frames[animations[animation][this.state[9]][1]][part][3] == 1 || frames[animations[animation][this.state[9]][1]][part][3] == 7 || frames[animations[animation][this.state[9]][1]][part][3] == 5)) {
                        bitmap = bitmaps[this.spriteIndex[clips[frames[animations[animation][this.state[9]][1]][part][0]][0]]];
                        clip = clips[frames[animations[animation][this.state[9]][1]][part][0]];
                        x = ((this.state[0] + this.state[2]) - frames[animations[animation][this.state[9]][1]][part][1]) - clips[frames[animations[animation][this.state[9]][1]][part][0]][3];
                        y = this.state[1];
                        canvas.drawSprite(bitmap, clip, x, frames[animations[animation][this.state[9]][1]][part][2] + y, 0, frames[animations[animation][this.state[9]][1]][part][3], this.state[11], originX, originY);
                    } else {
                        bitmap = bitmaps[this.spriteIndex[clips[frames[animations[animation][this.state[9]][1]][part][0]][0]]];
                        clip = clips[frames[animations[animation][this.state[9]][1]][part][0]];
                        x = ((this.state[0] + this.state[2]) - frames[animations[animation][this.state[9]][1]][part][1]) - clips[frames[animations[animation][this.state[9]][1]][part][0]][4];
                        y = this.state[1];
                        canvas.drawSprite(bitmap, clip, x, frames[animations[animation][this.state[9]][1]][part][2] + y, 0, frames[animations[animation][this.state[9]][1]][part][3], this.state[11], originX, originY);
                    }
                } else if (this.state[11] == 2) {
                    // Mode 2 mirrors vertically, measuring the y offset down from the box top at y
                    // minus height and subtracting the clip extent, entry 4 normally and entry 3
                    // for transforms 1, 3, 5 and 7.
                    if (!(frames[animations[animation][this.state[9]][1]][part][3] == 3 || frames[animations[animation][this.state[9]][1]][part][3] == 1 || frames[animations[animation][this.state[9]][1]][part][3] == 7 || frames[animations[animation][this.state[9]][1]][part][3] == 5)) {
                        bitmap = bitmaps[this.spriteIndex[clips[frames[animations[animation][this.state[9]][1]][part][0]][0]]];
                        clip = clips[frames[animations[animation][this.state[9]][1]][part][0]];
                        x = this.state[0];
                        canvas.drawSprite(bitmap, clip, x + frames[animations[animation][this.state[9]][1]][part][1], (this.state[1] - frames[animations[animation][this.state[9]][1]][part][2]) - this.state[3] - clips[frames[animations[animation][this.state[9]][1]][part][0]][4], 0, frames[animations[animation][this.state[9]][1]][part][3], this.state[11], originX, originY);
                    } else {
                        bitmap = bitmaps[this.spriteIndex[clips[frames[animations[animation][this.state[9]][1]][part][0]][0]]];
                        clip = clips[frames[animations[animation][this.state[9]][1]][part][0]];
                        x = this.state[0];
                        canvas.drawSprite(bitmap, clip, x + frames[animations[animation][this.state[9]][1]][part][1], (this.state[1] - frames[animations[animation][this.state[9]][1]][part][2]) - this.state[3] - clips[frames[animations[animation][this.state[9]][1]][part][0]][3], 0, frames[animations[animation][this.state[9]][1]][part][3], this.state[11], originX, originY);
                    }
                }
            }
        }
    }

    public final void advanceFrame(short[][][] animations) {
        // Play mode 1 holds the current frame, mode 2 stops on the last frame, and any other value
        // loops back to frame 0.
        if (this.state[37] != 1) {
            this.state[60] = this.state[60] + 1;
            // Entry 0 of a frame is its length in ticks: with length 3 and the counter at 0, the
            // frame changes on the third call.
            if (this.state[60] > animations[this.state[4]][this.state[9]][0] - 1) {
                int[] values = this.state;
                values[9] = values[9] + 1;
                this.state[60] = 0;
                if (this.state[9] > animations[this.state[4]].length - 1) {
                    if (this.state[37] == 2) {
                        this.state[9] = animations[this.state[4]].length - 1;
                    } else {
                        this.state[9] = 0;
                    }
                }
            }
        }
    }

    public final boolean intersects(int left, int top, int right, int bottom, int padLeft, int padTop, int padRight, int padBottom) {
        // Edges that only touch still count as a hit: with x 100, width 20 and padRight 0, a
        // rectangle whose left is 120 intersects and one at 121 does not.
        if (this.state[0] + this.state[2] + padRight < left || this.state[0] - padLeft > right || this.state[1] + padBottom < top || this.state[1] - this.state[3] - padTop > bottom) {
            return false;
        }
        return true;
    }
}
