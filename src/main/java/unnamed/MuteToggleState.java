package unnamed;

public final class MuteToggleState extends Screen {
    public final void update() {
        Game.muted = !Game.muted;
        Game.silenced = Game.locked || Game.muted;
        Game.hud.update();
        Game.setMode(3);
        SaveManager.save();
    }

    @Override
    public final boolean isPausable() {
        return false;
    }
}
