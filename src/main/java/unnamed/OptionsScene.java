package unnamed;

/**
 * The options: each row shows its setting's value and fire changes it (the change is saved at once).
 * "OK" applies the settings and saves them, then the scene goes back to the main menu; so does "Back".
 */
public final class OptionsScene extends Scene {

    /** Page 0 the options; page 1 holds nothing: reaching it leaves the scene. */
    private StateMachine pages;
    private long lastTime;
    private int frameTime;

    public final void start() {
        MenuController options = new MenuController(StringTable.getString(11));
        options.add(new CycleLabel(new ToggleMusic(), 16, 7, 8, Game.musicOn));
        options.add(new CycleLabel(new ToggleSfx(), 17, 7, 8, Game.sfxOn));
        options.add(new CycleLabel(new MuteToggleState(), 44, 7, 8, Game.muted));
        options.add(new CycleLabel(new PauseToggle(), 45, 7, 8, Game.pauseMusicOn));
        options.add(new CycleLabel(new ToggleVibration(), 18, 7, 8, Game.vibrationOn));
        // Difficulty is 1-based, the option index 0-based: difficulty 1 shows option 0.
        options.add(new CycleLabel(new DifficultyScreen(), 19, 20, 21, 22, (byte) (Game.difficulty - 1)));
        this.pages = new StateMachine();
        // Back moves to the empty page 1, which leaves the scene.
        options.header = new TextLabel(1, new ActionTrigger(this.pages, 1), true);
        // OK also ends on page 1, once its action has run.
        options.footer = new TextLabel(3, new OpenScreenOption(this.pages, 1), false);
        TransitionController page = new TransitionController();
        page.scene = options;
        page.guard = new TiledBackground(Game.loadingBackground);
        this.pages.addState(page);
        // Page 1 holds no scene; it is only a target that update turns into leaving.
        this.pages.addState(new TransitionController());
        this.pages.setState(0);
    }

    public final void end() {
        // The first frameTime counts from the end of the start, not from before it.
        this.lastTime = System.currentTimeMillis();
    }

    public final void keyPressed(int key) {
        MenuScene.press(this.pages, key);
    }

    public final void update() {
        long now = System.currentTimeMillis();
        this.frameTime = (int) (now - this.lastTime);
        this.lastTime = now;
        // Checked each frame: reaching page 1 by any action opens scene 0.
        if (this.pages.getCurrentIndex() == 1) {
            Game.currentScreen.requestState(Game.scenes[0]);
        }
    }

    public final void draw() {
        this.pages.update(this.frameTime);
    }
}
