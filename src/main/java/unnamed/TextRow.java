package unnamed;

/** One line of text at x, highlighted across the screen while focused. */
public class TextRow extends Widget {

    public String text;

    public TextRow(Screen handler, String text) {
        super(handler);
        this.text = text;
        // Width is measured once from the first text; assigning text later leaves it as it was.
        this.width = TextRenderer.getStringWidth(text);
        relayout();
    }

    public TextRow(Screen handler, int textId) {
        this(handler, StringTable.getString(textId));
    }

    /** Sets the height: one line. */
    public void relayout() {
        this.height = TextRenderer.getLineHeight();
    }

    public void reset() {
        relayout();
    }

    public void render(int delta) {
        if (this.focused) {
            // The highlight spans the whole screen width, whatever x and width are.
            Game.graphics.setColor(0xFF9500);
            Game.graphics.fillRect(0, this.y, Game.screenWidth, this.height);
        }
        // The font is selected on every draw, so a font left by other drawing does not carry over.
        TextRenderer.selectFont((byte) 0);
        TextRenderer.drawString(this.text, this.x, this.y);
    }
}
