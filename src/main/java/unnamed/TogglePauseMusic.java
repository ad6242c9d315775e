package unnamed;

public final class TogglePauseMusic extends Screen {
  public final boolean enter() {
    if (Game.canToggle()) {
      Game.paused = !Game.paused;
      SaveManager.save();
    }
    return false;
  }

  public final void run() {}

  public final boolean isFinished() { return true; }
}
