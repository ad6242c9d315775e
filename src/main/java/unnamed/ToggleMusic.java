/*
 * Menu action that flips music, sets soundOn if music or effects remain on, and saves the
 * settings.
 */
package unnamed;

public final class ToggleMusic extends Screen
{
    public final void run()
    {
        Game.musicOn = !Game.musicOn;
        Game.soundOn = Game.musicOn || Game.sfxOn;
        SaveManager.save();
    }

    public final boolean enter()
    {
        return false;
    }
}
