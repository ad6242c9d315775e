package unnamed;

public final class NavigationStep extends Screen {

    private int screenId;
    private boolean keepHistory;


    public NavigationStep(int screenId, boolean keepHistory) {
        this.screenId = screenId;
        this.keepHistory = keepHistory;
    }

    public NavigationStep(int screenId) {
        this.screenId = screenId;
        keepHistory = false;
    }

    public final boolean enter() {
        if (screenId == 0) {
            Game.soundPlayer.play(screenId);
            Game.soundPlayer.pause();
        } else {
            Game.soundPlayer.play(screenId);
            if (!keepHistory) {
                if (Game.currentScreen.currentState == Game.scenes[3]) {
                    Game.openMenu(0);
                } else {
                    Game.openMenu(1);
                }
            }
        }
        Game.musicVolume = screenId;
        return keepHistory;
    }

    public final void run() {
        if (keepHistory) {
            Game.currentScreen.requestState(Game.scenes[1]);
        } else {
            SaveManager.save();
        }
    }

    public final boolean isFinished() {
        return true;
    }
}
