/*
 * Run by CreditsScene.end: dispatches HELD as the second argument, where resume passes it first.
 */
package unnamed;

public final class AcceptKeys extends Screen {

    private final CreditsScene credits;

    public AcceptKeys( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() { credits.dispatch(0L, CreditsScene.HELD); }
}
