package unnamed;

public final class LeaveResult extends Screen {
    private final ResultScene scene;

    public LeaveResult(ResultScene scene) {
        this.scene = scene;
    }

    /* Saves, redraws the current frame and schedules the next run. */
    @Override
    public final void run() {
        // The result is saved before LEAVE is dispatched, so it is kept whatever follows.
        ResultScene.persist(ResultScene.getDamage(this.scene));
        ResultScene.getRenderer(this.scene).render(ResultScene.getFrame());
        this.scene.dispatch(ResultScene.LEAVE, 0L);
    }
}
