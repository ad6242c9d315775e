/*
 * Abstract base for scrollable widgets: subclasses supply scrolling and reset, while entry and
 * exit count as finished at once and finishEnter does nothing unless overridden.
 */
package unnamed;

public abstract class Carousel extends Widget {
    public Carousel(Screen parent) {
        super(parent);
    }

    public abstract void scrollUp();

    public abstract void scrollDown();

    public abstract void reset();

    public boolean isEntered() {
        return true;
    }

    public boolean isExited() {
        return true;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getY() {
        return this.y;
    }

    public final int getHeight() {
        return this.height;
    }

    public void finishEnter() {

    }
}
