package unnamed;

/**
 * Base for runnable menu actions; the entry and enabled checks default to true.
 */
public abstract class Screen {
    public abstract void run();

    public boolean enter() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }
}
