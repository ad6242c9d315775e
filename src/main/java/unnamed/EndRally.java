/*
 * Dispatches MAIN_MENU with RALLY_GOES_ON to CreditsScene, whose update checks that flag pair
 * before saving.
 */
package unnamed;

public final class EndRally extends Screen {

    private final CreditsScene credits;

    public EndRally( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() { credits.dispatch(CreditsScene.MAIN_MENU, CreditsScene.RALLY_GOES_ON); }
}
