package unnamed;

public final class BackButton extends Task {

    private StateMachine listener;

    public BackButton(StateMachine listener) {
        this.listener = listener;
    }

    public final void onSelect() {
        listener.setState(19);
    }
}
