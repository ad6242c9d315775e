package unnamed;

/**
 * The verdict on a rally's service, after ResultScene's service pages (it goes on with their page
 * machine and backdrop): passed (page 7) or failed (5); failed on Hard the rally is over (8), else it
 * goes on (6). Then back to the menu: the coming stage's page, or the main menu when the rally is over.
 * Flags: 2 held (until loaded, and while the game is paused: keys are ignored), 4 the rally goes on,
 * 8 back to the main menu, 128 on to the next stage.
 */
public final class CreditsScene extends Scene {

    static final long HELD = 2L;
    static final long RALLY_GOES_ON = 4L;
    static final long MAIN_MENU = 8L;
    static final long NEXT_STAGE = 128L;

    private StateMachine pages;
    private Playable minigame;
    private TrackScene backdrop;
    private long lastTime;
    private long frameTime;

    static Playable getMinigame(CreditsScene scene) {
        return scene.minigame;
    }

    static StateMachine getStateMachine(CreditsScene scene) {
        return scene.pages;
    }

    public final void start() {
        // This scene continues ResultScene's pages. The page machine, minigame and backdrop are
        // taken from scenes[4], so that scene must have been started first.
        ResultScene result = (ResultScene) Game.scenes[4];
        pages = ResultScene.getPages(result);
        minigame = ResultScene.getMinigame(result);
        backdrop = ResultScene.getRenderer(result);
        // Added in page order 5 to 8: failed, rally goes on, passed, rally over. The order must
        // match the page numbers the verdict selects.
        addPage(118, 119, 35, new ShowRallyOutcome(this));
        addPage(120, 121, 10, new GoToNextStage(this));
        addPage(122, 123, 10, new GoToNextStage(this));
        addPage(124, 133, 3, new EndRally(this));
        // Keys are held until end(). EndRally clears RALLY_GOES_ON when a failed Hard service ends
        // the rally.
        flags = HELD | RALLY_GOES_ON;
        new ShowServiceVerdict(this).run();
        // The frame clock starts after the setup, so the first frame time does not include it.
        lastTime = System.currentTimeMillis();
    }

    private void addPage(int title, int text, int nextText, Screen next) {
        ResultScene.addPage(pages, StringTable.getString(title), new Widget[] { new WrappedTextPanel(null, text) }, null, nextText, next);
    }

    public final void end() {
        new AcceptKeys(this).run();
    }

    public final void exit() {
        backdrop.release();
    }

    public final void resume() {
        dispatch(HELD, 0L);
    }

    public final void update() {
        long now = System.currentTimeMillis();
        frameTime = now - lastTime;
        lastTime = now;
        // MAIN_MENU is checked before NEXT_STAGE. With RALLY_GOES_ON cleared the rally is over:
        // the profile is unlocked and stops flashing, and it is saved before the menu opens.
        if ((flags & MAIN_MENU) != 0) {
            if ((flags & RALLY_GOES_ON) == 0) {
                Game.profiles[Game.profileIndex].lockState = -1;
                Game.profiles[Game.profileIndex].flashing = false;
                SaveManager.save();
            }
            ResultScene.openMenu(19);
        } else if ((flags & NEXT_STAGE) != 0) {
            ResultScene.openMenu(12);
        } else {
            // The backdrop animates only while no menu change is pending.
            backdrop.update(frameTime);
        }
    }

    public final void draw() {
        backdrop.render(frameTime);
        // The pages are drawn after the backdrop, so they sit on top of it.
        pages.update(frameTime);
    }

    public final void keyPressed(int key) {
        if ((flags & HELD) == 0) {
            MenuScene.press(pages, key);
        }
    }
}
