package unnamed;

public final class MenuScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
