package unnamed;

public final class CaClosure10 extends Screen {

    private final CreditsScene credits;

    public CaClosure10( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() { credits.dispatch(0L, 2L); }
}
