package unnamed;

/**
 * Clip range of the race cameras, in world units (a cell is 4096 wide).
 */
public final class Level {

    /** Near clip distance. */
    public static int nearClip = 100;
    /** Far clip distance: three cells. */
    public static int farClip = 12288;

    /**
     * Only static settings; the private constructor prevents instances.
     */
    private Level() {
    }
}
