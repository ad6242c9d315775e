package unnamed;

/**
 * Scene 5. TrackLoader builds it with the other scenes, but no part of the game asks for it: the
 * race loads its stage itself behind the loading overlay. It shows nothing.
 */
public final class LoadingScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
