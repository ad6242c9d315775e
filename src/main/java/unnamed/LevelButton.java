/*
 * Menu entry that is enabled only while Game reports its index unlocked. Running it selects that
 * profile and sets phase 2, then moves the listener to state 16 if the profile's lockState is
 * negative, or to the state it was built with otherwise.
 */
package unnamed;

public final class LevelButton extends Screen {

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

    public final void run() {
        if (Game.isUnlocked(index)) {
            Game.currentPhase = 2;
            Game.profileIndex = index;
            if (Game.profiles[index].lockState < 0) {
                listener.setState(16);
            } else {
                listener.setState(value);
            }
        }
    }
}
