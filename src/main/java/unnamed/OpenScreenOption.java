/*
 * This menu action applies the current settings, writes them to storage and then switches the
 * controller to the state index given at construction.
 */
package unnamed;

public final class OpenScreenOption extends Screen {
	
    private StateMachine controller;
    private int index;

    public OpenScreenOption(final StateMachine controller, final int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public final boolean enter() {
        return true;
    }

    @Override
    public final void run() {
        Game.commitSettings();
        SaveManager.save();
        this.controller.setState(this.index);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
