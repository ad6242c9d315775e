package unnamed;

public final class TextLabel extends Widget {

    private boolean onLeft;
    private String label;

    /**
     * A single line of text from the string table.
     */
    public TextLabel(int id, Screen owner, boolean left) {
        super(owner);
        label = StringTable.getString(id);
        onLeft = left;

        layout();
    }

    private void layout() {
        height = TextRenderer.getFontHeight(0);
    }

    public final void reset() {
    }

    /**
     * Draw the label near the left edge when the flag is set, otherwise near the right edge.
     */
    public final void render(int dt) {
        if (onLeft) {
            // Drawn 2 px in from the bottom-left corner of the screen, ignoring the widget's
            // position.
            TextRenderer.drawAlignedText(label, 2, Game.screenHeight - 2, (byte) 0, 33);
        }
        else {
            // Drawn 2 px in from the bottom-right corner of the screen.
            TextRenderer.drawAlignedText(label, Game.screenWidth - 2, Game.screenHeight - 2, (byte) 0, 34);
        }
    }
}
