package unnamed;

/**
 * Base object with a no-op tick; both flags default to true.
 */
public class Backdrop {

    public void tick() {}

    public boolean isEnabled() { return true; }

    public boolean isVisible() { return true; }

}
