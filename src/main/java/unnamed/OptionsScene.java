package unnamed;

public final class OptionsScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
