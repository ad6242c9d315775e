package unnamed;

public final class Menu extends Scene {
    private StateMachine pages;
    private int pageCount;
    private int targetIndex;
    private boolean reached;

    static StateMachine getStateMachine(Menu menu) {
        return menu.pages;
    }

    static int getStateCount(Menu menu) {
        return menu.pageCount;
    }

    static int getTargetIndex(Menu menu) {
        return menu.targetIndex;
    }

    static void setReached(Menu menu, boolean reached) {
        menu.reached = reached;
    }

    public final void update() {
    }

    public final void draw() {
    }
}
