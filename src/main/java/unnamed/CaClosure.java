package unnamed;

public final class CaClosure extends Screen {

    private final CreditsScene credits;

    public CaClosure( CreditsScene credits ) {
        this.credits = credits;
    }

    public final void run() { credits.dispatch(8L, 4L); }
}
