package unnamed;

public final class CwClosure3 extends Screen {
    private final ResultScene scene;

    public CwClosure3(ResultScene scene) {
        this.scene = scene;
    }

    @Override
    public final void update() {
        GameCanvas.lastScore = ResultScene.getState(this.scene).score;
        GameCanvas.remaining = 100.0f - LoadTracker.totalLoad();
        ResultScene.advance(this.scene);
        ResultScene.getController(this.scene).setScreen(3);
    }
}
