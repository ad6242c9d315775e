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
            Game.screenSelector.select(screenId);
            Game.screenSelector.apply();
        } else {
            Game.screenSelector.select(screenId);
            if (!keepHistory) {
                if (Game.stateMachine.currentState == Game.states[3]) {
                    Game.openMenu(0);
                } else {
                    Game.openMenu(1);
                }
            }
        }
        Game.currentScreenId = screenId;
        return keepHistory;
    }

    public final void exit() {
        if (keepHistory) {
            Game.stateMachine.setState(Game.states[1]);
        } else {
            SaveManager.save();
        }
    }

    public final boolean isReady() {
        return true;
    }
}
