/*
 * Plays back a frame-based sprite animation from shared tables. An animation is a list of
 * (duration, frame) entries, a frame is a list of parts, and each part places one module, whose
 * first column picks an image through tileIndexMap. advance steps tick and frameIndex once per
 * call and flags the wrap in finished. drawFrame reads the same animIndex and frameIndex to draw
 * the current frame's parts through GameView.drawSprite. Both need the same animations table and a
 * valid animIndex row.
 */
import javax.microedition.lcdui.Image;

public final class AnimationPlayer {
    /**
     * Position within animations[animIndex]; column 0 of that entry is its duration in ticks and
     * column 1 the frame index.
     */
    int frameIndex;
    short[] tileIndexMap;
    /**
     * True only for the advance call that wrapped back to the first entry.
     */
    boolean finished;
    int tick;
    int animIndex;

    // Draws every part of the current frame; transform 1 mirrors the parts within flipWidth
    public final void drawFrame(GameView game, Image[] images, int x, int y, short[][] modules, short[][][] frames, short[][][] animations, int transform, int flipWidth) {
        // Each part holds a module index, x and y offsets and a flag passed on to drawSprite;
        // empty parts are skipped, and transforms other than 0, 1 and 2 draw nothing.
        for(int part = 0; part < frames[animations[this.animIndex][this.frameIndex][1]].length; ++part) {
            if (frames[animations[this.animIndex][this.frameIndex][1]][part].length > 0) {
                if (transform == 0 || transform == 2) {
                    game.drawSprite(images[this.tileIndexMap[modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]][0]]], modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]], x + frames[animations[this.animIndex][this.frameIndex][1]][part][1], y + frames[animations[this.animIndex][this.frameIndex][1]][part][2], transform, frames[animations[this.animIndex][this.frameIndex][1]][part][3], 0, 0, 0);
                } else if (transform == 1) {
                    // Mirrored x is x + flipWidth - offset - extent, with the extent from module
                    // column 4 for flags 1, 3, 5 and 7 and column 3 otherwise, e.g. flipWidth 40,
                    // offset 5, extent 10 gives x + 25.
                    if (frames[animations[this.animIndex][this.frameIndex][1]][part][3] == 3 || frames[animations[this.animIndex][this.frameIndex][1]][part][3] == 1 || frames[animations[this.animIndex][this.frameIndex][1]][part][3] == 7 || frames[animations[this.animIndex][this.frameIndex][1]][part][3] == 5) {
                        game.drawSprite(images[this.tileIndexMap[modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]][0]]], modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]], x + flipWidth - frames[animations[this.animIndex][this.frameIndex][1]][part][1] - modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]][4], y + frames[animations[this.animIndex][this.frameIndex][1]][part][2], 0, frames[animations[this.animIndex][this.frameIndex][1]][part][3], transform, 0, 0);
                    } else {
                        game.drawSprite(images[this.tileIndexMap[modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]][0]]], modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]], x + flipWidth - frames[animations[this.animIndex][this.frameIndex][1]][part][1] - modules[frames[animations[this.animIndex][this.frameIndex][1]][part][0]][3], y + frames[animations[this.animIndex][this.frameIndex][1]][part][2], 0, frames[animations[this.animIndex][this.frameIndex][1]][part][3], transform, 0, 0);
                    }
                }
            }
        }

    }

    public final void advance(short[][][] animations) {
        this.finished = false;
        ++this.tick;
        // Advances once tick reaches the duration, so a duration of 3 holds a frame for 3 calls
        // and a duration of 0 or 1 advances on every call.
        if (this.tick > animations[this.animIndex][this.frameIndex][0] - 1) {
            ++this.frameIndex;
            this.tick = 0;
            if (this.frameIndex > animations[this.animIndex].length - 1) {
                this.frameIndex = 0;
                this.finished = true;
            }
        }

    }
}
