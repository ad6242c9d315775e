package unnamed;

public final class PauseToggle extends Screen
{
	public final void run()
	{
		Game.paused = !Game.paused;

		Game.pauseMusic = (Game.paused || Game.menuOpen);
		
		Game.soundPlayer.refresh();
		
		Game.setMode(14);
		SaveManager.save();
		
	}

	public final boolean enter()
	{
		return false;
	}
}
