/*
 * Menu entry that records its type as Game.currentPhase. Types 0 and 1 then send the state machine
 * to state 18. Type 3 stores the focused unlocked entry as profileIndex and goes to state 20.
 */
package unnamed;

public final class PhaseAction extends Screen
{
    private int type;

    private StateMachine actor;

    public PhaseAction( int type, StateMachine stateMachine )
    {
        this.type = type;
        this.actor = stateMachine;
    }

    public final boolean isEnabled()
    {
        switch( type )
        {
        case 3 :
            return Game.isUnlocked( (byte) actor.getFocusedIndex() );
        default :
            return true;
        }
    }

    public final void run()
    {
        // currentPhase changes even when a locked type-3 entry does nothing else.
        Game.currentPhase = type;

        switch( type )
        {
        case 0 :
        case 1 :
            Game.phaseTimer = 0;
            actor.setState( 20 - 2 );
            break;
        case 3 :
            if( Game.isUnlocked( (byte) actor.getFocusedIndex() ) )
            {
                Game.profileIndex = actor.getFocusedIndex();
                actor.setState( 21 - 1 );
            }
            break;
        }
    }

    public final boolean enter()
    {
        return true;
    }
}
