/*
 * Menu action that, when run, moves its StateMachine listener to state 19.
 */
package unnamed;

public final class BackButton extends Screen {

    private StateMachine listener;

    public BackButton(StateMachine listener) {
        this.listener = listener;
    }

    public final void run() {
        listener.setState(19);
    }
}
