package unnamed;

public final class CaClosure4 extends Screen {

    private final CreditsScene credits;

    public CaClosure4( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() { credits.dispatch(128L, 0L); }
}
