/*
 * Builds the about page in start: a two-state StateMachine whose state 0 is a TransitionController
 * holding a MenuController (car icons, wrapped text) over a tiled background, and whose state 1 is
 * an empty controller used only as a marker. Any key runs the page's left soft key, which switches
 * to state 1; update notices that and requests scenes[0]. Frame time is measured from the end()
 * call onward and fed to the pages in draw.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** About the game: the four cars and a few words. Any key goes back to the main menu. */
public final class IntroScene extends Scene {

    /** Page 0 the text; page 1 holds nothing: reaching it leaves the scene. */
    private StateMachine pages;
    private long lastTime;
    private int frameTime;

    public final void start() {
        this.pages = new StateMachine();
        Image[] cars = new Image[4];
        // One icon per car index 0-3 from the current icon set.
        for (byte car = 0; car < cars.length; ++car) {
            cars[car] = Game.getIcon(Game.iconSet, car);
        }
        MenuController about = new MenuController(StringTable.getString(14));
        about.add(new ImageRow(cars));
        about.add(new WrappedTextPanel(null, 62, false));
        // The left soft key's action sets state 1, the empty page that update watches for.
        about.header = new TextLabel(1, new ActionTrigger(this.pages, 1), true);
        TransitionController page = new TransitionController();
        page.scene = about;
        page.guard = new TiledBackground(Game.loadingBackground);
        this.pages.addState(page);
        this.pages.addState(new TransitionController());
        this.pages.setState(0);
    }

    public final void end() {
        this.lastTime = System.currentTimeMillis();
    }

    public final void keyPressed(int key) {
        // Whatever the key code, it acts as the left soft key, so any key leaves the page.
        this.pages.pressLeftSoftKey();
    }

    public final void update() {
        long now = System.currentTimeMillis();
        this.frameTime = (int) (now - this.lastTime);
        this.lastTime = now;
        // Reaching state 1 is the only way out of this scene.
        if (this.pages.getCurrentIndex() == 1) {
            Game.currentScreen.requestState(Game.scenes[0]);
        }
    }

    public final void draw() {
        this.pages.update(this.frameTime);
    }
}
