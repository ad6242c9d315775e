/*
 * Flips the pause-music option, refreshes sound, plays a cue and saves settings; enter always
 * returns false.
 */
package unnamed;

public final class PauseToggle extends Screen
{
	public final void run()
	{
		Game.pauseMusicOn = !Game.pauseMusicOn;

		Game.pauseMusic = (Game.pauseMusicOn || Game.menuOpen);
		
		Game.soundPlayer.refresh();
		
		Game.playSound(14);
		SaveManager.save();
		
	}

	public final boolean enter()
	{
		return false;
	}
}
