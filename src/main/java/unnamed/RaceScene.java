package unnamed;

public final class RaceScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
