/*
 * Menu action that flips sound effects, updates the combined sound flag and saves the settings.
 */
package unnamed;

public final class ToggleSfx extends Screen
{
    public final void run()
    {
        Game.sfxOn = !Game.sfxOn;
        Game.soundOn = Game.musicOn || Game.sfxOn;

        if( !Game.soundOn )
        {
            Game.soundPlayer.pause();
        }
        else
        {
            // Track 0 is chosen on scenes[3] and track 1 elsewhere, and a zero volume is raised to
            // 70 before playback resumes.
            if( Game.currentScreen.currentState == Game.scenes[3] )
            {
                Game.selectMusic( 0 );
            }
            else
            {
                Game.selectMusic( 1 );
            }

            if( Game.musicVolume == 0 )
            {
                Game.musicVolume = 70;
            }
            Game.soundPlayer.play( Game.musicVolume );
        }

        SaveManager.save();
    }

    public final boolean enter()
    {
        return false;
    }
}
