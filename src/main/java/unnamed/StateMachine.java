/*
 * Keeps an append-only array of TransitionController states and the index of the current one.
 * update and each input call are forwarded to the current state. setState resets the state it
 * selects. Before the first addState, the forwarding methods do nothing and getCurrentIndex
 * returns -1. hasScrollingText and getFocusedIndex need at least one added state.
 */
package unnamed;

public final class StateMachine {

    private TransitionController[] states;
    private int currentIndex = 0;

    /**
     * The array grows by one slot per call, so the order of calls fixes the indices 0..n-1 that
     * setState and callers use.
     */
    public final void addState( TransitionController scene ) {
        if ( states == null ) {
            states = new TransitionController[ 1 ];
            states[0] = scene;
        } else {
            TransitionController[] newStates = new TransitionController[ states.length + 1 ];
            System.arraycopy( states, 0, newStates, 0, states.length );
            newStates[states.length] = scene;
            states = newStates;
        }
    }

    public final void setState( int index ) {
        // An index at or past the count is ignored: the current state stays and is not reset.
        // Callers must pass non-negative indices.
        if ( states != null && index < states.length ) {
            currentIndex = index;
            // The reset runs after currentIndex changes and on every call, so selecting the
            // current index again restarts that state.
            states[index].reset();
        }
    }

    public final int getCurrentIndex() {
        if ( states == null ) {
            return -1;
        }
        return currentIndex;
    }

    /**
     * currentIndex starts at 0, which is valid once the first state is added.
     */
    public final void update( long delta ) {
        if ( states != null ) {
            states[currentIndex].update( delta );
        }
    }

    public final void pressDown() {
        if ( states != null ) {
            states[currentIndex].selectNext();
        }
    }

    public final void pressUp() {
        if ( states != null ) {
            states[currentIndex].selectPrevious();
        }
    }

    public final void pressFire() {
        if ( states != null ) {
            states[currentIndex].trySelected();
        }
    }

    public final void pressLeftSoftKey() {
        if ( states != null ) {
            states[currentIndex].tryHeader();
        }
    }

    public final void show() {
        if ( states != null ) {
            states[currentIndex].tryFooter();
        }
    }

    public final void hide() {
        if ( states != null ) {
            states[currentIndex].skipTransition();
        }
    }

    public final void select( int state ) {
        setState( state );
    }

    public final boolean hasScrollingText() {
        return states[currentIndex].hasScrollingText();
    }

    public final int getFocusedIndex() {
        return states[currentIndex].scene.index;
    }

    public final void pressLeft() {
        if ( states != null ) {
            states[currentIndex].tryLeftScreen();
        }
    }

    public final void pressRight() {
        if ( states != null ) {
            states[currentIndex].tryRightScreen();
        }
    }
}
