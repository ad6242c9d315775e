package unnamed;

public final class GarageScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
