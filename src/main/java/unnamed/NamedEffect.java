package unnamed;

/**
 * An action known only by its name (Action.createNamed). Nothing in the game creates one, so
 * nothing says what it draws: it keeps its name and queues nothing for the renderer to do.
 */
public final class NamedEffect extends Action {

    public String name;

    public NamedEffect(String name) {
        this.name = name;
    }

    private NamedEffect(NamedEffect other) {
        super(other);
        name = other.name;
    }

    public final SceneNode copy() {
        return new NamedEffect(this);
    }

    public final void render(Stage textureSet) {
    }

    public final void execute() {
    }

    public final void reset() {
        name = null;
    }
}
