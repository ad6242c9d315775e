package unnamed;

public final class CwClosure extends Screen {
    private final ResultScene scene;

    public CwClosure(ResultScene scene) {
        this.scene = scene;
    }

    /* Saves, redraws the current frame and schedules the next run. */
    @Override
    public final void run() {
        ResultScene.persist(ResultScene.getSaveManager(this.scene));
        ResultScene.getRenderer(this.scene).render(ResultScene.getFrame());
        this.scene.dispatch(16L, 0L);
    }
}
