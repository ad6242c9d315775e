package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (headless, in this JVM, record store in memory) as a player
 * would, and presses its keys. Each test class runs in a JVM of its own (see the pom).
 */
final class GameHarness {

    /**
     * Key codes as passed to the canvas's keyPressed; KEY_5 equals Canvas.KEY_NUM5, 53.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int KEY_5 = 53;

    /**
     * The emulator is started once per JVM; later calls only wait for the main menu. The method is
     * synchronized so two callers cannot both start it.
     */
    private static boolean started;

    private GameHarness() {
    }

    /** Starts the game and waits until the main menu is up. */
    static synchronized void start() {
        if (!started) {
            started = true;
            // on Java 9+ java.lang.Class finds no application resources; in the emulator the
            // MIDlet class loader maps this lookup, here the game's own classes do it
            TrackLoader.loaderClass = TrackLoader.class;
            RaceTrackLoader.referenceClass = RaceTrackLoader.class;
            Headless.main(new String[] { "--usesystemclassloader", "Main.MainMIDlet" });
        }
        // Page 19 is the main menu; the 20 s default covers the cold start.
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return Game.scenes != null && menu() != null && Game.currentScreen.currentState == menu()
                        && menu().pages != null && menu().pages.getCurrentIndex() == 19;
            }
        });
        pause(200);
    }

    static MenuScene menu() {
        return (MenuScene) Game.scenes[0];
    }

    /** Waits until the menu shows the page, and lets it slide in. */
    static void waitPage(final int page) {
        waitFor("menu page " + page, new Condition() {
            public boolean holds() {
                return Game.currentScreen.currentState == menu() && menu().pages != null
                        && menu().pages.getCurrentIndex() == page;
            }
        }, 5000);
        pause(300);
    }

    /** Moves the focus on the menu page down to the row. */
    static void focus(int row) {
        // At most nine presses, so a row that never takes the focus ends the loop and the caller's
        // assertion then fails.
        for (int i = 0; i < 9 && menu().pages.getFocusedIndex() != row; ++i) {
            press(DOWN);
        }
    }

    /** Waits until the scene is current, and lets it load. */
    static void waitScene(final int scene) {
        waitFor("scene " + scene, new Condition() {
            public boolean holds() {
                return Game.currentScreen.currentState == Game.scenes[scene];
            }
        }, 5000);
        pause(400);
    }

    /** Requests a scene between two frames (ScreenManager's switch is not made for other threads). */
    static void request(Scene scene) {
        synchronized (screen()) {
            Game.currentScreen.requestState(scene);
        }
    }

    static Canvas screen() {
        return (Canvas) Game.display.getCurrent();
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    static void press(int key) {
        GameScreen canvas = (GameScreen) screen();
        canvas.keyPressed(key);
        pause(60);
        canvas.keyReleased(key);
        pause(120);
    }

    static void pause(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, Condition condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        // The condition is checked before the clock, so a condition that holds just after the
        // deadline still passes. Polling every 20 ms can overshoot the timeout by that much.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }
}
