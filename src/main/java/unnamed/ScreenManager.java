/*
 * Drives the active scene through three phases held in transition. Phase 1 swaps in a requested
 * scene, phase 2 waits while it loads and passes progress to the loading screen, and phase 0 runs
 * it every frame. Key events reach the scene only in phase 0, and while paused, update draws a
 * resume screen.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager {
    private GameCanvas canvas;
    private Scene pendingState;
    private short transition;
    public Scene currentState;
    private LoadingScreen screen;
    public boolean paused;

    private ScreenManager(GameCanvas canvas, LoadingScreen screen) {
        // Starts in the loading phase with no scene, so nothing runs until requestState is called.
        this.transition = 2;
        this.canvas = canvas;
        this.screen = screen;
        this.paused = false;

        if (screen != null) {
            screen.canvas = canvas;
        }

    }

    public ScreenManager(GameCanvas canvas) {
        this(canvas, null);
    }

    public final void requestState(Scene state) {
        this.pendingState = state;
        this.transition = 1;
        if (this.pendingState != null) {
            // prepare runs at request time, before update makes the old scene exit.
            this.pendingState.prepare();
        }
    }

    public final synchronized void keyPressed(int key) {
        // While paused, only key codes -5 and 53 resume; every other key is dropped.
        if (this.paused && (key == -5 || key == 53)) {
            this.paused = false;
            if (this.currentState != null) {
                this.currentState.dispatch(0L, 2L);
            }
        } else if (this.currentState != null && this.transition == 0) {
            this.currentState.keyPressed(key);
        }

    }

    public final synchronized void keyReleased(int key) {
        if (this.currentState != null && this.transition == 0) {
            this.currentState.keyReleased(key);
        }
    }

    public final void update() {
        switch (this.transition) {
            case 0:
                if (this.currentState != null && !this.paused) {
                    this.currentState.poll();
                    this.currentState.update();
                    this.currentState.draw();
                    this.currentState.finish();
                }
                break;
            case 1:
                if (this.currentState != null) {
                    // The loading screen starts only when leaving an existing scene, so the first
                    // scene loads without it.
                    if (this.screen != null && !this.screen.running) {
                        this.screen.start();
                    }

                    this.currentState.exit();
                }

                this.currentState = this.pendingState;
                if (this.currentState != null) {
                    this.currentState.start();
                }

                this.transition = 2;
                break;
            case 2:
                if (this.currentState != null) {
                    int progress = this.currentState.progress();
                    if (this.screen != null) {
                        this.screen.progress = progress;
                    }

                    // Progress at or below zero ends loading; the same value feeds the loading
                    // screen, such as HudScreen's bar.
                    if (progress <= 0) {
                        if (this.screen != null) {
                            this.screen.stop();
                        }

                        this.currentState.end();
                        this.transition = 0;
                    }
                }
        }

        // Checked after the phase switch on every call, so the pause screen is drawn and flushed
        // on each update while paused.
        if (this.paused) {
            if (Game.hud != null) {
                Game.soundPlayer.refresh();
                Game.soundPlayer.update();
            }

            this.drawPauseScreen();
        }

    }

    public final void closePanel() {
        if (this.screen.running) {
            this.screen.start();
        }
    }

    private void drawPauseScreen() {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        Game.graphics.setColor(16777215);
        Game.graphics.drawString("RESUME", Game.screenWidth / 2, Game.screenHeight / 2, 17);
        this.canvas.flushGraphics();
    }

    public final void setScreen(LoadingScreen screen) {
        this.screen = screen;
        if (this.screen != null) {
            // The screen needs the canvas in order to draw, so the canvas is attached whenever a
            // screen is set.
            this.screen.canvas = this.canvas;
        }

    }
}
