package unnamed;

public final class ToggleMusic extends Screen
{
    public final void execute()
    {
        Game.musicOn = !Game.musicOn;
        Game.soundOn = Game.musicOn || Game.sfxOn;
        SaveManager.save();
    }

    public final boolean isEnabled()
    {
        return false;
    }
}
