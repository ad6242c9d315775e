package unnamed;

public final class ShowRallyOutcome extends Screen {

    private final CreditsScene credits;

    public ShowRallyOutcome( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() {
        // Only difficulty 3 checks the score: not above the threshold goes to state 8; all else
        // goes to 6.
        if ( Game.difficulty == 3 && !( CreditsScene.getMinigame( credits ).getScore() > Game.thresholds[Game.thresholdIndex] ) ) {
            CreditsScene.getStateMachine( credits ).setState( 8 );
        } else {
            CreditsScene.getStateMachine( credits ).setState( 6 );
        }
    }
}
