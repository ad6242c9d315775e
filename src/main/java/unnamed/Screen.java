package unnamed;

public abstract class Screen {
    public abstract void update();

    public boolean isPausable() {
        return true;
    }

    public boolean isBlocking() {
        return true;
    }
}
