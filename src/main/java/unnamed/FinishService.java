/*
 * Copies the minigame's score into Game.lastScore and stores 100 minus CarModel.totalLoad() in
 * Game.remaining. It reads these before it advances the result scene and sets its pages to state
 * 3.
 */
package unnamed;

public final class FinishService extends Screen {
    private final ResultScene scene;

    public FinishService(ResultScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        Game.lastScore = ResultScene.getMinigame(this.scene).getScore();
        Game.remaining = 100.0f - CarModel.totalLoad();
        ResultScene.advance(this.scene);
        ResultScene.getPages(this.scene).setState(3);
    }
}
