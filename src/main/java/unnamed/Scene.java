package unnamed;

/**
 * One screen of the game run by ScreenManager: prepared when requested, started and loaded
 * (progress counts 100 down to 0), then polled, updated and drawn each frame until it exits.
 */
public abstract class Scene {

    /** Flag word set and cleared by dispatch; bit 2 holds the scene while the game is paused. */
    protected long flags;

    public void prepare() {
    }

    public void start() {
    }

    public int progress() {
        return 0;
    }

    public void end() {
    }

    public void poll() {
    }

    public abstract void update();

    public abstract void draw();

    public void finish() {
    }

    public void exit() {
    }

    public void resume() {
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    public void dispatch(long set, long clear) {
        this.flags = (this.flags | set) & ~clear;
    }
}
