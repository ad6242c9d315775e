/*
 * When run, hands the given credits scene its NEXT_STAGE dispatch, passing 0L.
 */
package unnamed;

public final class GoToNextStage extends Screen {

    private final CreditsScene credits;

    public GoToNextStage( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() { credits.dispatch(CreditsScene.NEXT_STAGE, 0L); }
}
