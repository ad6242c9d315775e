package unnamed;

public final class ToggleOption extends Screen {
  public final boolean handleClick() {
    if (GameCanvas.canToggle()) {
      GameCanvas.paused = !GameCanvas.paused;
      SettingsStore.save();
    }
    return false;
  }

  public final void update() {}

  public final boolean isVisible() { return true; }
}
