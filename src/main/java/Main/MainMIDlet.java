/*
 * Runs the game as a MIDlet: it shows a full-screen GameScreen and drives it from one background
 * thread that loops until destroyApp sets finished. Each pass acts on state: while running it
 * initializes the screen once, then loads any queued track and renders a frame; while paused it
 * redraws the pause prompt; resume and quit only switch the state. Lifecycle calls and
 * pause/resume may write state from other threads, so it and the flags are volatile.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameScreen;

public class MainMIDlet extends MIDlet implements Runnable {

    public static final int STATE_RUNNING = 1;
    public static final int STATE_RESUME = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_QUIT = 4;
    /**
     * started makes sure the loop thread is launched once; finished is the loop's only exit apart
     * from an exception.
     */
    private volatile boolean started = false, paused = false, finished;
    public volatile int state;
    public boolean initialized = false;
    private Display display;
    private Thread loopThread;
    private GameScreen gameScreen;

    public MainMIDlet() {
        super();
        this.display = Display.getDisplay(this);
        this.gameScreen = new GameScreen(this);
        this.loopThread = new Thread(this);
        this.state = MainMIDlet.STATE_RUNNING;
        this.finished = false;
    }

    public Display getDisplay() {
        return this.display;
    }

    public void startApp() {
        this.display.setCurrent(this.gameScreen);
        this.gameScreen.setFullScreenMode(true);
        this.paused = false;

        // startApp runs again after every pause, and a Thread may be started only once, so without
        // this guard a second call would throw IllegalThreadStateException.
        if (!started) {
            loopThread.start();
            started = true;
        }
    }

    public void pauseApp() {
        pause();
    }

    public void destroyApp(boolean unconditional) {
        // The loop sees finished on its next check and ends after the current pass.
        finished = true;
        notifyDestroyed();
    }

    // main game loop (executed in separate game thread)
    public void run() {
        try {
            // loop until we're finished
            while (!finished) {
                switch (state) {
                    case STATE_RUNNING:
                        // initialize is retried on every pass until it returns true; no frame is
                        // rendered before that.
                        if (!initialized) {
                            initialized = gameScreen.initialize();
                        } else {
                            // Queued tracks are loaded here on the loop thread; -1 means nothing
                            // is queued, and resetting it after loading makes each request load
                            // once. Rendering still happens while paused is set.
                            if (Game.running && !paused) {
                                if (Game.pendingTrack != -1) {
                                    Game.trackLoader.loadTrack(Game.pendingTrack);
                                    Game.pendingTrack = -1;
                                }
                            }

                            this.gameScreen.renderFrame();
                        }
                        break;
                    // Resume lasts one pass and then falls back to normal running.
                    case STATE_RESUME:
                        state = MainMIDlet.STATE_RUNNING;
                        break;
                    case STATE_PAUSED:
                        this.gameScreen.drawPausePrompt();
                        break;
                    case STATE_QUIT:
                        // switch to the paused state
                        state = MainMIDlet.STATE_PAUSED;
                        break;
                }

                // (yield to other threads)
                try {
                    Thread.sleep(2);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }

        catch (Exception ex) {
            // Any exception from the screen or the track loader ends the loop thread for good,
            // while the MIDlet itself stays alive.
            ex.printStackTrace();
            return;
        }
    }

    public void resume() {
        state = STATE_RESUME;
        this.gameScreen.onResume();
    }

    public void pause() {
        // The prompt is drawn at once here, as well as on each loop pass in the paused state.
        state = STATE_PAUSED;
        this.gameScreen.onPause();
        this.gameScreen.drawPausePrompt();
    }

    public void quit() {
        destroyApp(false);
    }
}
