package unnamed;

/**
 * The help: pages of text that scroll with up and down. "Next" (right soft key or right) turns to
 * the next page and from the last back to the first; having reached the last page, the help counts
 * as read (Game.tutorialDone, saved). "Back" goes back to the main menu.
 */
public final class Menu extends Scene {
    private StateMachine pages;
    private int pageCount;
    private int targetIndex;
    private boolean reached;
    private long lastTime;
    private int frameTime;
    /** The key held down: up or down held keeps the text scrolling. */
    private int heldKey;

    static StateMachine getStateMachine(Menu menu) {
        return menu.pages;
    }

    static int getStateCount(Menu menu) {
        return menu.pageCount;
    }

    static int getTargetIndex(Menu menu) {
        return menu.targetIndex;
    }

    static void setReached(Menu menu, boolean reached) {
        menu.reached = reached;
    }

    /** Builds the pages (texts 58 on); the page after the last holds nothing: reaching it leaves. */
    public final void start() {
        this.pages = new StateMachine();
        // Four pages, texts 58 to 61. targetIndex is the last page, 3.
        this.pageCount = 4;
        this.targetIndex = this.pageCount - 1;
        this.reached = false;
        Screen next = new NextHelpPage(this);
        Backdrop background = new TiledBackground(Game.loadingBackground);
        for (int i = 0; i < this.pageCount; ++i) {
            MenuController help = new MenuController(StringTable.getString(13) + " " + (i + 1) + "/" + this.pageCount);
            help.add(new ScrollableList(null, 58 + i));
            // The left soft key jumps to index pageCount, the empty page, which leaves the help.
            help.header = new TextLabel(1, new ActionTrigger(this.pages, this.pageCount), true);
            help.footer = new TextLabel(47, next, false);
            TransitionController page = new TransitionController();
            page.scene = help;
            page.guard = background;
            page.rightScreen = next;
            this.pages.addState(page);
        }
        // The empty page sits at index pageCount.
        this.pages.addState(new TransitionController());
        this.pages.setState(0);
    }

    public final void end() {
        // Sets the clock as loading ends, so the first frame is not measured from 0.
        this.lastTime = System.currentTimeMillis();
    }

    public final void keyPressed(int key) {
        this.heldKey = key;
        MenuScene.press(this.pages, key);
    }

    public final void keyReleased(int key) {
        this.heldKey = 0;
    }

    /** Up or down held keeps scrolling the text, a step each frame. */
    public final void poll() {
        // -1 and -2 are the arrow codes read as up and down. 50 and 56 are the keys 2 and 8.
        boolean scrolling = this.heldKey == -1 || this.heldKey == -2 || this.heldKey == 50 || this.heldKey == 56;
        // Not on the empty page, and only on a page whose text scrolls.
        if (scrolling && this.pages.getCurrentIndex() < this.pageCount && this.pages.hasScrollingText()) {
            MenuScene.press(this.pages, this.heldKey);
        }
    }

    public final void update() {
        long now = System.currentTimeMillis();
        this.frameTime = (int) (now - this.lastTime);
        this.lastTime = now;
        // The flag is saved once, the first time the last page has been reached.
        if (this.reached && !Game.tutorialDone) {
            Game.tutorialDone = true;
            SaveManager.save();
        }
        if (this.pages.getCurrentIndex() == this.pageCount) {
            Game.currentScreen.requestState(Game.scenes[0]);
        }
    }

    public final void draw() {
        this.pages.update(this.frameTime);
    }
}
