package unnamed;

public final class IntroScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
