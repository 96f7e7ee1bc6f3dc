/*
 * Plays looping MIDI background music for a GameView. playMusic picks a file from the stage id and
 * builds a prefetched player through playTrack; resume loops and starts it, pause stops it, and
 * closePlayer releases it. Each new track closes the previous player first, so at most one player
 * is held. When volume is zero or less, resume releases the player instead of starting it, leaving
 * nothing to play until playMusic runs again.
 */
import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    Player player = null;
    private VolumeControl volumeControl = null;
    public int volume;
	private GameView gameCanvas;

    public MidiPlayer(GameView game) {
        this.gameCanvas = game;
    }

    private void playTrack(String path) {
        this.closePlayer();

        try {
            this.player = Manager.createPlayer(MIDPHelper.d(this.getClass(), path), "audio/midi");
            // Prefetching leaves the player in PREFETCHED, the only state resume starts from.
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.realize();
                this.player.prefetch();
            }

            this.applyVolume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void applyVolume() {
        if (this.player != null) {
            // Looked up each call because the player may have been replaced since the last one.
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            this.volumeControl.setLevel(this.volume);
        }

    }

    public final void playMusic(Level level) {
        // Stage -1 uses a fixed track; otherwise column 1 of the stage's row in level.stageMusic names the
        // file.
        if (this.gameCanvas.stageId == -1) {
            this.playTrack("/Music/fm.mid");
        } else {
            this.playTrack("/Music/" + level.stageMusic[this.gameCanvas.stageId][1] + ".mid");
        }

    }

    public final void resume() {
        if (this.volume <= 0) {
            this.closePlayer();
        } else {
            try {
                // Only a prefetched player is looped and started.
                if (this.player != null && this.player.getState() == Player.PREFETCHED) {
                    // A loop count of -1 repeats the track indefinitely.
                    this.player.setLoopCount(-1);
                    this.player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void pause() {
        try {
            // Other states need no stop.
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (Exception e) {
        }

    }

    public final void closePlayer() {
        if (this.player != null) {
            this.player.close();
            // Nulling lets pause, resume and applyVolume treat it as no player.
            this.player = null;
            System.gc();
        }

    }
}
