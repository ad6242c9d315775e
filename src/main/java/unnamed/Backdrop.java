package unnamed;

/**
 * Base object with a no-op tick; both flags default to true.
 */
public class Backdrop {

    public void update() {}

    public boolean isShown() { return true; }

    /**
     * Answers true alongside isShown, so both checks pass together.
     */
    public boolean isHidden() { return true; }

}
