package unnamed;

public final class LevelButton extends Task {

    private int index;
    private int value;
    private StateMachine listener;

    public LevelButton(int index, StateMachine listener, int value) {
        this.index = index;
        this.value = value;
        this.listener = listener;
    }

    public final boolean isEnabled() {
        return Game.isUnlocked(index);
    }

    public final void onSelect() {
        if (Game.isUnlocked(index)) {
            Game.screenState = 2;
            Game.selectedLevel = index;
            if (Game.levels[index].lockState < 0) {
                listener.setState(16);
            } else {
                listener.setState(value);
            }
        }
    }
}
