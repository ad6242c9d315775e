package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The main menu over the moving 3D backdrop (TrackScene: a random track, its weather, a camera sweep)
 * and the pages behind it. Page ids, in the StateMachine's order: 0-2 best times and 3-5 last results
 * of rally 0-2, 6 records, 7-9 the time-attack stages of rally 0-2, 10 quit, 12 the coming stage of
 * the rally under way, 13 its standings, 14 rally complete, 16 the player's name, 18 the rally choice,
 * 19 the main menu, 20 the chosen rally (11, 15 and 17 hold no page).
 */
public final class MenuScene extends Scene {

    /**
     * One controller per page id 0-20, unused ids included, so a state index equals its page id.
     */
    private static final int PAGE_COUNT = 21;

    /**
     * The page shown on the next start. Leaving sets it to the page left, so that a scene coming
     * back returns the player there; GarageScene, ResultScene and CreditsScene set 12, 14, 19 or
     * 7 + rally.
     */
    static int nextPage = 19;

    StateMachine pages;
    /** The pages' controllers by page id; a page's MenuController is built when the page is entered. */
    TransitionController[] controllers;
    private TrackScene backdrop;
    private CodeEntry nameEntry;
    /** The mode chosen on the main menu: time attack, else rally. */
    private boolean timeAttack;
    private int shownPage;
    private int loadStep;
    private long lastTime;
    private int frameTime;

    /** At the game's start the loading overlay shows while the tracks and cars are registered. */
    public final void prepare() {
        // No state is current only at the game's start, so the overlay shows once.
        if (Game.currentScreen.currentState == null) {
            new TiledBackground(Game.loadingBackground).update();
            Game.hud.progress = 100;
            Game.hud.start();
        }
    }

    public final void start() {
        this.loadStep = 0;
    }

    public final int progress() {
        // Loading takes two calls: the first builds the backdrop and reports 50, the second builds
        // the pages and reports 0, done.
        if (this.loadStep++ == 0) {
            RenderUtil.textX = RenderUtil.getLineHeight();
            this.backdrop = new TrackScene();
            return 50;
        }
        this.pages = new StateMachine();
        this.controllers = new TransitionController[PAGE_COUNT];
        // Added in id order, so StateMachine index and page id stay the same.
        for (int i = 0; i < PAGE_COUNT; ++i) {
            this.controllers[i] = new TransitionController();
            this.pages.addState(this.controllers[i]);
        }
        return 0;
    }

    public final void end() {
        // -1 matches no page, so the first update enters nextPage and builds it.
        this.shownPage = -1;
        this.pages.setState(nextPage);
        // The first frameTime is then measured from the end of loading, not from its start.
        this.lastTime = System.currentTimeMillis();
    }

    public final void keyPressed(int key) {
        // On the name page the arrows edit the name; fire and the soft keys still reach the page.
        if (!(this.shownPage == 16 && editName(key))) {
            press(this.pages, key);
        }
    }

    public final void update() {
        long now = System.currentTimeMillis();
        this.frameTime = (int) (now - this.lastTime);
        this.lastTime = now;
        // The page is built lazily, on the first frame after the state changed.
        if (this.pages.getCurrentIndex() != this.shownPage) {
            enterPage(this.pages.getCurrentIndex());
        }
        this.backdrop.update(this.frameTime);
    }

    public final void draw() {
        this.backdrop.render(this.frameTime);
        this.pages.update(this.frameTime);
    }

    public final void exit() {
        // Kept so that a later start of this scene opens the same page.
        nextPage = this.pages.getCurrentIndex();
        Game.hud.setListener(this.controllers[nextPage].scene);
        this.backdrop.release();
        this.backdrop = null;
    }

    /**
     * A key on a menu page: up and down move the focus (or scroll the text), fire runs the focused
     * row, the soft keys run their labels' actions, left and right the page's own.
     */
    static void press(StateMachine pages, int key) {
        // 50, 56, 52, 54 and 53 are Canvas.KEY_NUM2, 8, 4, 6 and 5, the keypad's alternatives to
        // up, down, left, right and fire. -6 and -7 have none.
        switch (key) {
            case -1:
            case 50:
                pages.pressUp();
                break;
            case -2:
            case 56:
                pages.pressDown();
                break;
            case -3:
            case 52:
                pages.pressLeft();
                break;
            case -4:
            case 54:
                pages.pressRight();
                break;
            case -5:
            case 53:
                pages.pressFire();
                break;
            case -6:
                pages.pressLeftSoftKey();
                break;
            case -7:
                pages.show();
                break;
        }
    }

    /** On the name page left and right choose a letter, up and down change it. */
    private boolean editName(int key) {
        // True when the key was used, so press is skipped for it.
        if (key == -1 || key == 50) {
            this.nameEntry.prevChar();
        } else if (key == -2 || key == 56) {
            this.nameEntry.nextChar();
        } else if (key == -3 || key == 52) {
            this.nameEntry.moveLeft();
        } else if (key == -4 || key == 54) {
            this.nameEntry.moveRight();
        } else {
            return false;
        }
        return true;
    }

    /** A page is entered: built when first shown, and afresh each time when it shows changing data. */
    private void enterPage(int page) {
        // Only phases 0 and 1 set the mode; from phase 2 on the mode last chosen stays.
        if (Game.currentPhase < 2) {
            this.timeAttack = Game.currentPhase == 1;
        }
        // Pages 0-5, 7-9, 12-14 and 20 are rebuilt on each entry; 6, 10, 16, 18 and 19 are built
        // once and kept.
        boolean showsData = page < 6 || page >= 7 && page <= 9 || page >= 12 && page <= 14 || page == 20;
        if (this.controllers[page].scene == null || showsData) {
            // Only the scene is replaced; the controller and its left and right actions stay.
            this.controllers[page].scene = buildPage(page);
        }
        this.shownPage = page;
    }

    private MenuController buildPage(int page) {
        switch (page) {
            case 6:
                return rallyPage(12, 6);
            case 7:
            case 8:
            case 9:
                return stagesPage(page - 7);
            case 10:
                MenuController quit = page(23, 1, new BackButton(this.pages));
                quit.add(new TextRow(new Quit(), 5));
                quit.add(new TextRow(new BackButton(this.pages), 6));
                return quit;
            case 12:
                return comingStagePage(Game.profileIndex);
            case 13:
            case 14:
                return standingsPage(Game.profileIndex, page == 14);
            case 16:
                MenuController name = page(30, 1, new ActionTrigger(this.pages, 20));
                // Page 16 is built once, so this entry and the name typed into it last as long as
                // the scene; editName runs only when 16 is shown, after this line has run.
                this.nameEntry = new CodeEntry();
                Screen confirm = new ConfirmName(this.nameEntry, this.pages);
                // Fire on the entry and the footer's label run the same ConfirmName.
                this.nameEntry.setHandler(confirm);
                name.add(this.nameEntry);
                name.add(new WrappedTextPanel(null, 54, false));
                name.footer = new TextLabel(3, confirm, false);
                return name;
            case 18:
                return rallyPage(26, 18);
            case 19:
                // On the main menu the back soft key opens the quit page.
                MenuController main = page(24, 15, new ActionTrigger(this.pages, 10));
                main.add(new TextRow(new PhaseAction(0, this.pages), 25));
                main.add(new TextRow(new PhaseAction(1, this.pages), 27));
                main.add(new TextRow(new ActionTrigger(this.pages, 6), 12));
                main.add(new TextRow(new OpenScene(3), 11));
                main.add(new TextRow(new OpenScene(7), 13));
                main.add(new TextRow(new OpenScene(6), 14));
                main.add(new TextRow(new ActionTrigger(this.pages, 10), 15));
                return main;
            case 20:
                return rallyBriefingPage(Game.profileIndex);
            default:
                // Pages 0-5: rally page % 3, best times below 3. Page 4 is rally 1's last results.
                // 11, 15 and 17 get null.
                return page < 6 ? recordsPage(page % 3, page < 3) : null;
        }
    }

    /**
     * The three rallies with their records: on the records page (6) each opens its best times, on the
     * rally choice (18) it chooses the rally, and the first locked rally says how to unlock it. A
     * locked rally cannot be focused.
     */
    private MenuController rallyPage(int title, int page) {
        MenuController menu = page(title, 1, new BackButton(this.pages));
        for (byte rally = 0; rally < 3; ++rally) {
            // On the records page a rally opens its best-times page, whose id equals the rally.
            Screen action = page == 6 ? new ActionTrigger(this.pages, rally) : (Screen) new PhaseAction(3, this.pages);
            menu.add(new OptionItem(action, rally, icon("record"), rallyIcons()));
        }
        // Only on the rally choice, and only rallies 1 and 2 are checked; the break keeps it to
        // the first locked one.
        for (int rally = 1; page == 18 && rally < 3; ++rally) {
            if (!Game.isUnlocked(rally)) {
                Game.hintMode = Game.speeds[0] >= 0.0F ? 1 : 0;
                menu.add(new HeaderPanel(rally, icon("header")));
                break;
            }
        }
        return menu;
    }

    /** The chosen rally: its progress, then its stages (time attack) or the drive on (rally). */
    private MenuController rallyBriefingPage(int rally) {
        // Back returns to the rally choice.
        MenuController menu = page(55 + rally, 1, new ActionTrigger(this.pages, 18));
        menu.add(progressBar());
        if (this.timeAttack) {
            menu.add(new TextRow(new ActionTrigger(this.pages, 7 + rally), 53));
        } else {
            menu.add(new TextRow(new LevelButton(rally, this.pages, 12), 9));
        }
        return menu;
    }

    /** The time attack's stages of a rally, each with its best time; a stage not yet reached refuses. */
    private MenuController stagesPage(int rally) {
        // Back returns to the chosen rally's page.
        MenuController menu = page(55 + rally, 1, new ActionTrigger(this.pages, 20));
        for (int stage = 0; stage < 9; ++stage) {
            // Stage ids run 9 per rally: rally 2, stage 4 is 22.
            menu.add(new LapTimeRow(new DriveStage(rally * 9 + stage), rally, stage, true, icon("play")));
        }
        return menu;
    }

    /** The coming stage of the rally under way: its surface, length, target time and car, then the drive. */
    private MenuController comingStagePage(int rally) {
        // completedStages is the coming stage's index; it shows 1-based.
        int stage = Game.profiles[rally].completedStages;
        MenuController menu = page(55 + rally, 1, new BackButton(this.pages));
        menu.add(new TextRow(null, StringTable.getString(70) + " " + (stage + 1) + ": " + StageData.getLabel(rally, stage)));
        menu.add(new TextRow(null, StringTable.getString(50) + ": " + StageData.formatDistance(StageData.getBase(rally, stage))));
        menu.add(new TextRow(null, StringTable.getString(51) + ": " + Effects.formatTime(StageData.getTargetTime(rally * 9 + stage))));
        menu.add(new IconTextItem(null, Game.getCar(rally * 9 + stage)));
        menu.add(progressBar());
        menu.add(new TextRow(new DriveStage(rally * 9 + stage), 9));
        menu.add(new TextRow(new ActionTrigger(this.pages, 13), 48));
        return menu;
    }

    /** The standings of the rally under way (13), or at its end with the total and the record (14). */
    private MenuController standingsPage(int rally, boolean complete) {
        Profile profile = Game.profiles[rally];
        // During the rally, back returns to the coming stage (12).
        MenuController menu = page(complete ? 49 : 48, 1, complete ? new BackButton(this.pages) : (Screen) new ActionTrigger(this.pages, 12));
        if (complete) {
            menu.add(new TextRow(null, StringTable.getString(63) + ": " + Effects.formatValue(profile.getTotal())));
            menu.add(new TextRow(null, StringTable.getString(12) + ": " + Effects.formatPercent(Game.speeds[rally]) + " " + Game.driverNames[rally]));
        }
        for (int rank = 1; rank <= 6; ++rank) {
            menu.add(new RankRow(rank, profile, null));
        }
        if (complete) {
            menu.add(new TextRow(new BackButton(this.pages), 3));
        } else {
            // Without a footer the standings offer no "Select".
            menu.footer = null;
        }
        return menu;
    }

    /** The best times or the last results of a rally's stages; left and right swap the two. */
    private MenuController recordsPage(int rally, boolean best) {
        // Best times use ids 0-2, last results 3-5.
        int page = best ? rally : rally + 3;
        MenuController menu = page(55 + rally, 1, new ActionTrigger(this.pages, 6));
        menu.add(new TextRow(null, best ? 28 : 29));
        for (int stage = 0; stage < 9; ++stage) {
            menu.add(new LapTimeRow(new ActionTrigger(this.pages, 6), rally, stage, best, icon("play")));
        }
        menu.add(new WrappedTextPanel(null, 52, false));
        // (page + 3) % 6 swaps the pair: 1 and 4 lead to each other. Left and right share the same
        // action.
        this.controllers[page].leftScreen = new ActionTrigger(this.pages, (page + 3) % 6);
        this.controllers[page].rightScreen = this.controllers[page].leftScreen;
        return menu;
    }

    /** A page with a title, the back action on the left soft key and "Select" on the right one. */
    private MenuController page(int title, int backLabel, Screen back) {
        MenuController menu = new MenuController(StringTable.getString(title));
        menu.header = new TextLabel(backLabel, back, true);
        menu.footer = new TextLabel(2, new SelectFocused(this.pages), false);
        return menu;
    }

    /** The progress of the chosen rally: a flag per stage, the stages driven against the reference times. */
    private static SliderWidget progressBar() {
        return new SliderWidget(new Image[] { icon("flag0"), icon("flag1") }, icon("thumb"), icon("thumb_focused"));
    }

    /** The rallies' icons by Game.getIconIndex: 0-2 the rally, 3 its record is held, 4 locked. */
    private static Image[] rallyIcons() {
        // rally0.png to rally4.png, in the order Game.getIconIndex uses.
        Image[] icons = new Image[5];
        for (int i = 0; i < icons.length; ++i) {
            icons[i] = icon("rally" + i);
        }
        return icons;
    }

    private static Image icon(String name) {
        return ImageLoader.loadImage(Game.ICONS + name + ".png");
    }

    /** Opens another scene, once the page has slid out. */
    private static final class OpenScene extends Screen {

        private final int scene;

        OpenScene(int scene) {
            this.scene = scene;
        }

        public final void run() {
            Game.currentScreen.requestState(Game.scenes[this.scene]);
        }
    }

    /** Drives a stage: the garage shows its car, then the race starts. A stage not yet reached refuses. */
    private static final class DriveStage extends Screen {

        private final int stage;

        DriveStage(int stage) {
            this.stage = stage;
        }

        public final boolean enter() {
            // The same check is made again in run.
            return Game.isAvailable(0, this.stage);
        }

        public final void run() {
            if (Game.isAvailable(0, this.stage)) {
                // Set before the request: RaceScene.start reads Game.stage.
                Game.stage = this.stage;
                Game.currentScreen.requestState(Game.scenes[2]);
            }
        }
    }

    /** Keeps the name entered and starts the chosen rally under it; the coming stage shows next. */
    private static final class ConfirmName extends Screen {

        private final CodeEntry entry;
        private final StateMachine pages;

        ConfirmName(CodeEntry entry, StateMachine pages) {
            this.entry = entry;
            this.pages = pages;
        }

        public final void run() {
            // The name is kept before the rally starts and before the save, so the save holds
            // both.
            Game.playerName = this.entry.getCode();
            Game.startRally();
            SaveManager.save();
            this.pages.setState(12);
        }
    }

    /** The right soft key's "Select": what fire does on the focused row. */
    private static final class SelectFocused extends Screen {

        private final StateMachine pages;

        SelectFocused(StateMachine pages) {
            this.pages = pages;
        }

        public final boolean enter() {
            return false;
        }

        public final void run() {
            this.pages.pressFire();
        }
    }

    private static final class Quit extends Screen {

        public final void run() {
            Game.midlet.quit();
        }
    }
}
