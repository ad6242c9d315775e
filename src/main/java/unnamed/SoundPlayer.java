package unnamed;

/**
 * Music and sound-effect state. The game names no sound file, so nothing is heard: the player keeps
 * what is playing, at which volume, and the last effect asked for, as the options and the race set them.
 */
public final class SoundPlayer {
    public boolean playing;
    public boolean stopped;
    public int volume;
    /**
     * Stays -1 until the first effect is accepted.
     */
    public int lastEffect = -1;
    /** The music chosen for where the player is (Game.selectMusic). */
    public int track;

    public final void play(int volume) {
        this.volume = volume;
        this.playing = true;
        this.stopped = false;
    }

    public final void pause() {
        this.playing = false;
    }

    public final void stopSound() {
        this.stopped = true;
    }

    public final void resume() {
        this.stopped = false;
    }

    /** Applies the mute option: a silenced player plays no effect. */
    public final void update() {
        // Overwrites stopped with the mute option, undoing any earlier stopSound or resume.
        this.stopped = Game.silenced;
    }

    /** Applies the pause option: with it on, the music stops while the game is paused. */
    public final void refresh() {
        if (Game.pauseMusic) {
            pause();
        }
    }

    public final void playEffect(int id) {
        // A refused effect leaves lastEffect at the previous id.
        if (Game.sfxOn && !this.stopped) {
            this.lastEffect = id;
        }
    }
}
