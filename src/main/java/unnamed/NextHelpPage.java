/*
 * Moves the menu's state machine to the next state, wrapping to 0 after the last one (with 3
 * states, index 2 goes to 0), and marks the menu reached when that index is its target.
 */
package unnamed;

public final class NextHelpPage extends Screen {

    private final Menu menu;

    public NextHelpPage( Menu menu ) {
        this.menu = menu;
    }

    public final void run() {
        int index;
        if ( ( index = Menu.getStateMachine( menu ).getCurrentIndex() + 1 ) >= Menu.getStateCount( menu ) ) {
            index = 0;
        }
        if ( Menu.getTargetIndex( menu ) == index ) {
            Menu.setReached( menu, true );
        }
        Menu.getStateMachine( menu ).setState( index );
    }
}
