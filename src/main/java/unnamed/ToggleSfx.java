package unnamed;

public final class ToggleSfx extends Screen
{
    public final void execute()
    {
        Game.sfxOn = !Game.sfxOn;
        Game.soundOn = Game.musicOn || Game.sfxOn;

        if( !Game.soundOn )
        {
            Game.music.pause();
        }
        else
        {
            if( Game.cameraState.mode == Game.modes[3] )
            {
                Game.setCameraMode( 0 );
            }
            else
            {
                Game.setCameraMode( 1 );
            }

            if( Game.musicVolume == 0 )
            {
                Game.musicVolume = 70;
            }
            Game.music.play( Game.musicVolume );
        }

        SaveManager.save();
    }

    public final boolean isEnabled()
    {
        return false;
    }
}
