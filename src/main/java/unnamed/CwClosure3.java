package unnamed;

public final class CwClosure3 extends Screen {
    private final ResultScene scene;

    public CwClosure3(ResultScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        Game.lastScore = ResultScene.getState(this.scene).getPosition();
        Game.remaining = 100.0f - CarModel.totalLoad();
        ResultScene.advance(this.scene);
        ResultScene.getController(this.scene).setState(3);
    }
}
