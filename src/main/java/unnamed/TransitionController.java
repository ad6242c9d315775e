/*
 * Runs a menu scene through its enter and exit transitions and routes input to it. State 0
 * refreshes the scene, 1 waits for the enter transition, 3 is idle, and 2 waits for the exit
 * transition, then runs a stored action and returns to 0. Input calls are ignored unless the state
 * is 1 or 3. When a handler's enter returns true, its action is stored in pendingAction and run
 * only after the exit completes; otherwise it runs at once.
 */
package unnamed;

public final class TransitionController {

    private byte state;
    /**
     * Which deferred action to run: 1 selected item, 2 header, 3 footer, 4 left screen, 5 right
     * screen, 0 none.
     */
    private byte pendingAction;
    public MenuController scene;
    public Backdrop guard;
    public Screen leftScreen;
    public Screen rightScreen;


    /**
     * Input is accepted during the enter transition as well as when idle. It is refused only in
     * state 0 and while exiting.
     */
    private boolean isRunning() {
        if (state == 1 || state == 3) {
            return true;
        }
        return false;
    }

    public TransitionController() {
        reset();
    }

    public final void reset() {
        state = 0;
        pendingAction = 0;
    }

    public final void selectNext() {
        if (scene != null && isRunning()) {
            scene.selectNext();
        }
    }

    public final void selectPrevious() {
        if (scene != null && isRunning()) {
            scene.selectPrevious();
        }
    }

    public final void trySelected() {
        if (scene != null && scene.getSelectedItem() != null && scene.getSelectedItem().handler != null && isRunning()) {
            // a true result defers the action until the exit transition has finished
            if (scene.getSelectedItem().handler.enter()) {
                state = 2;
                pendingAction = 1;
            } else {
                scene.showSelected();
            }
        }
    }

    public final void tryHeader() {
        if (scene != null && scene.header != null && scene.header.handler != null && isRunning()) {
            if (scene.header.handler.enter()) {
                state = 2;
                pendingAction = 2;
            } else {
                scene.header.runHandler();
            }
        }
    }

    public final void tryFooter() {
        if (scene != null && scene.footer != null && scene.footer.handler != null && isRunning()) {
            if (scene.footer.handler.enter()) {
                state = 2;
                pendingAction = 3;
            } else {
                scene.footer.runHandler();
            }
        }
    }

    public final void tryLeftScreen() {
        if (leftScreen != null && isRunning()) {
            if (leftScreen.enter()) {
                state = 2;
                pendingAction = 4;
            } else {
                leftScreen.run();
            }
        }
    }

    public final void tryRightScreen() {
        if (rightScreen != null && isRunning()) {
            if (rightScreen.enter()) {
                state = 2;
                pendingAction = 5;
            } else {
                rightScreen.run();
            }
        }
    }

    /**
     * Both the guard and the scene must report done, and an absent one counts as done. The scene
     * is not asked at all while the guard is not yet shown.
     */
    private boolean isEntered(long delta) {
        boolean ready = true;
        if (guard != null) {
            ready = guard.isShown();
        }
        if (scene != null) {
            ready = ready && scene.isEntered(delta);
        }
        return ready;
    }

    /**
     * Mirrors isEntered, but waits for the guard to be hidden and the scene to finish exiting.
     */
    private boolean isExited(long delta) {
        boolean ready = true;
        if (guard != null) {
            ready = guard.isHidden();
        }
        if (scene != null) {
            ready = ready && scene.isExited(delta);
        }
        return ready;
    }

    public final void update(long delta) {
        switch (state) {
            // There is no break, so after refreshing, the same call goes straight on to the state
            // 1 check.
            case 0:
                if (scene != null) {
                    scene.refresh();
                }
                state = 1;

            case 1:
                if (isEntered(delta)) {
                    state = 3;
                }
                break;

            case 2:
                if (isExited(delta)) {
                    // Exactly one branch matches the stored action. reset then returns to state 0,
                    // so the next update refreshes the scene and plays the enter transition again.
                    if (pendingAction == 1 && scene != null) {
                        scene.showSelected();
                    }
                    if (pendingAction == 2 && scene.header != null) {
                        scene.header.runHandler();
                    }
                    if (pendingAction == 3 && scene.footer != null) {
                        scene.footer.runHandler();
                    }
                    if (pendingAction == 4 && leftScreen != null) {
                        leftScreen.run();
                    }
                    if (pendingAction == 5 && rightScreen != null) {
                        rightScreen.run();
                    }
                    reset();
                }
                break;

            case 3:
                break;
        }
        // The guard update and the scene offset run on every call, whatever the state, after the
        // state step.
        if (guard != null) {
            guard.update();
        }
        if (scene != null) {
            scene.setOffset((int) delta);
        }
    }

    /**
     * Jumps straight to idle by refreshing the scene and forcing its enter transition to finish.
     * pendingAction is left as it is.
     */
    public final void skipTransition() {
        if (scene != null) {
            scene.refresh();
        }
        if (scene != null) {
            scene.finishEnter();
        }
        state = 3;
    }

    public final boolean hasScrollingText() {
        return scene.hasCarousel();
    }

}
