/*
 * Entering flips the vibration setting, saves it at once and returns false; run does nothing and
 * the option is always enabled.
 */
package unnamed;

public final class ToggleVibration extends Screen {

    @Override
	public final boolean enter() {
        Game.vibrationOn = !Game.vibrationOn;
        SaveManager.save();
        return false;
    }

    @Override
	public final void run() { }

    @Override
	public final boolean isEnabled() {
        return true;
    }
}
