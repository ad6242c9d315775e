package unnamed;

public final class ShowServiceVerdict extends Screen {

    private final CreditsScene credits;

    public ShowServiceVerdict( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() {
        // A score equal to the threshold fails: only strictly above it leads to state 7.
        if ( CreditsScene.getMinigame( credits ).getScore() > Game.thresholds[Game.thresholdIndex] ) {
            CreditsScene.getStateMachine( credits ).setState( 7 );
        } else {
            CreditsScene.getStateMachine( credits ).setState( 5 );
        }
    }
}
