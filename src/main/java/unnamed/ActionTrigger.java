package unnamed;

/**
 * A Screen action that sets a state on its target when updated.
 */
public final class ActionTrigger extends Screen {

    private StateMachine target;
    private int value;

    public ActionTrigger(StateMachine automaton, int state) {
        target = automaton;
        value = state;
    }

    public final boolean isEnabled() {
        return true;
    }

    /**
     * Does nothing when no target was given; otherwise sets the stored state.
     */
    public final void run() {
        if (target != null)
            target.setState(value);
    }


}
