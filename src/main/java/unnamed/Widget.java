/*
 * Base class for the on-screen items. The optional handler Screen supplies both the action and the
 * enabled state: runHandler calls its run, and an item with no handler can never take focus.
 * Subclasses supply render and reset, and may override the enter and exit checks, which by default
 * report that they are already finished.
 */
package unnamed;

public abstract class Widget {
	
    public Screen handler;
    public boolean focused;
    public int x;
    public int y;
    public int width;
    public int height;

    public Widget(final Screen handler) {
        this.handler = handler;
    }

    public void runHandler() {
        if (this.handler != null)
            this.handler.run();
    }

    public void focus() {
        this.focused = true;
    }

    public void unfocus() {
        this.focused = false;
    }

    public boolean isFocusable() {
        // Focus follows the handler's isEnabled, so an item whose action is disabled is passed
        // over.
        if (this.handler != null)
            return this.handler.isEnabled();
        return false;
    }

    /**
     * Returning true by default means a plain item has no entry animation to wait for.
     */
    public boolean isEntered() {
        return true;
    }

    public boolean isExited() {
        return true;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public int getY() {
        return this.y;
    }

    public int getHeight() {
        return this.height;
    }

    public void finishEnter() {
    }

    public abstract void render(final int delta);

    public abstract void reset();
}
