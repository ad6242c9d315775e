package unnamed;

public final class CreditsScene extends Scene {
    private StateMachine pages;
    private Playable service;

    static Playable getResult(CreditsScene scene) {
        return scene.service;
    }

    static StateMachine getStateMachine(CreditsScene scene) {
        return scene.pages;
    }

    public final void update() {
    }

    public final void draw() {
    }
}
