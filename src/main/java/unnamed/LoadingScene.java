package unnamed;

public final class LoadingScene extends Scene {

    public final void update() {
    }

    public final void draw() {
    }
}
