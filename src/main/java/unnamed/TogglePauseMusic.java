/*
 * Flips Game.pauseMusicOn and saves, but only when Game.canToggle() allows it.
 */
package unnamed;

public final class TogglePauseMusic extends Screen {
  public final boolean enter() {
    if (Game.canToggle()) {
      Game.pauseMusicOn = !Game.pauseMusicOn;
      SaveManager.save();
    }
    return false;
  }

  public final void run() {}

  public final boolean isEnabled() { return true; }
}
