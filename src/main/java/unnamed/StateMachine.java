package unnamed;

public final class StateMachine {

    private TransitionController[] states;
    private int currentIndex = 0;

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
        if ( states != null && index < states.length ) {
            currentIndex = index;
            states[index].reset();
        }
    }

    public final int getCurrentIndex() {
        if ( states == null ) {
            return -1;
        }
        return currentIndex;
    }

    public final void update( long delta ) {
        if ( states != null ) {
            states[currentIndex].update( delta );
        }
    }

    public final void start() {
        if ( states != null ) {
            states[currentIndex].pause();
        }
    }

    public final void stop() {
        if ( states != null ) {
            states[currentIndex].resume();
        }
    }

    public final void pause() {
        if ( states != null ) {
            states[currentIndex].tryLeftScreen();
        }
    }

    public final void resume() {
        if ( states != null ) {
            states[currentIndex].tryRightScreen();
        }
    }

    public final void show() {
        if ( states != null ) {
            states[currentIndex].tryScene();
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

    public final boolean isFinished() {
        return states[currentIndex].isFinished();
    }

    public final int getTypeId() {
        return ( (MenuController) states[currentIndex].scene ).index;
    }

    public final void pressed() {
        if ( states != null ) {
            states[currentIndex].tryPrevScreen();
        }
    }

    public final void released() {
        if ( states != null ) {
            states[currentIndex].tryNextScreen();
        }
    }
}
