/*
 * Menu action that applies a music volume. Volume 0 plays and then pauses the player. Any other
 * volume plays and, unless keepHistory is set, picks music track 0 or 1 depending on whether the
 * current state is scene 3. enter stores the volume globally and returns keepHistory;
 * TransitionController uses that result to delay run until the exit transition ends. run then
 * either moves to scene 1 or saves.
 */
package unnamed;

public final class NavigationStep extends Screen {

    private int volume;
    private boolean keepHistory;


    public NavigationStep(int volume, boolean keepHistory) {
        this.volume = volume;
        this.keepHistory = keepHistory;
    }

    public NavigationStep(int volume) {
        this.volume = volume;
        keepHistory = false;
    }

    public final boolean enter() {
        if (volume == 0) {
            Game.soundPlayer.play(volume);
            Game.soundPlayer.pause();
        } else {
            Game.soundPlayer.play(volume);
            if (!keepHistory) {
                if (Game.currentScreen.currentState == Game.scenes[3]) {
                    Game.selectMusic(0);
                } else {
                    Game.selectMusic(1);
                }
            }
        }
        Game.musicVolume = volume;
        return keepHistory;
    }

    public final void run() {
        if (keepHistory) {
            Game.currentScreen.requestState(Game.scenes[1]);
        } else {
            SaveManager.save();
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
