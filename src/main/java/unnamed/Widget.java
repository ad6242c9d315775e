package unnamed;

public abstract class Widget {
	
    public Screen handler;
    public boolean visible;
    public int x;
    public int y;
    public int order;
    public int height;

    public Widget(final Screen handler) {
        this.handler = handler;
    }

    public void runHandler() {
        if (this.handler != null)
            this.handler.run();
    }

    public void show() {
        this.visible = true;
    }

    public void hide() {
        this.visible = false;
    }

    public boolean isReady() {
        if (this.handler != null)
            return this.handler.isFinished();
        return false;
    }

    public boolean isBlocking() {
        return true;
    }

    public boolean isOpaque() {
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

    public int getHeight2() {
        return this.height;
    }

    public void onLoad() {
    }

    public abstract void render(final int delta);

    public abstract void reset();
}
