package unnamed;

public final class PauseToggle extends Screen
{
	public final void toggle()
	{
		Game.paused = !Game.paused;

		Game.pauseOverlay = (Game.paused || Game.menuOpen);
		
		Game.menu.refresh();
		
		Game.switchScreen(14);
		SaveManager.save();
		
	}

	public final boolean isSkippable()
	{
		return false;
	}
}
