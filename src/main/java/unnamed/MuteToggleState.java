/*
 * Toggles mute, sets silenced when either lock or mute is on, updates the sound player, plays
 * sound 3 and saves.
 */
package unnamed;

public final class MuteToggleState extends Screen {
    public final void run() {
        Game.muted = !Game.muted;
        Game.silenced = Game.locked || Game.muted;
        Game.soundPlayer.update();
        Game.playSound(3);
        SaveManager.save();
    }

    @Override
    public final boolean enter() {
        return false;
    }
}
