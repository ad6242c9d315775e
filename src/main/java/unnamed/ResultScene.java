package unnamed;

public final class ResultScene extends Scene {
    private StateMachine pages;
    private TrackScene backdrop;
    private SteeringMinigame state;

    static void persist(Object saveManager) {
    }

    static Object getSaveManager(ResultScene scene) {
        return null;
    }

    static TrackScene getRenderer(ResultScene scene) {
        return scene.backdrop;
    }

    static long getFrame() {
        return 0;
    }

    static SteeringMinigame getState(ResultScene scene) {
        return scene.state;
    }

    static void advance(ResultScene scene) {
    }

    static StateMachine getController(ResultScene scene) {
        return scene.pages;
    }

    public final void update() {
    }

    public final void draw() {
    }
}
