/*
 * Text row that wraps its text to the screen width less RenderUtil.textX and 5 px, and sets its
 * height from the line count; it can optionally fill the row orange when focused.
 */
package unnamed;

public final class WrappedTextPanel extends TextRow {
    private String[] lines;
    private boolean highlightSelected;

    public WrappedTextPanel(Screen parent, String text) {
        super(parent, text);
        this.layoutLines(true);
    }

    public WrappedTextPanel(Screen parent, int textId) {
        super(parent, textId);
        this.layoutLines(true);
    }

    public WrappedTextPanel(Screen parent, int textId, boolean flag) {
        super(parent, textId);
        this.layoutLines(flag);
    }

    private void layoutLines(boolean flag) {
        this.width = Game.screenWidth - RenderUtil.textX - 5;
        TextRenderer.selectFont((byte) 0);
        this.lines = TextRenderer.wrapText(super.text, this.width);
        // Adds five pixels to the lines' height: 3 lines of a 12-px font give 41.
        this.height = this.lines.length * TextRenderer.getFontHeight((byte) 0) + 5;
        this.highlightSelected = flag;
    }

    public final void setText(String text) {
        this.lines = null;
        // Wraps to the width fixed at construction, and the height follows the new line count.
        this.lines = TextRenderer.wrapText(text, this.width);
        this.height = this.lines.length * TextRenderer.getFontHeight((byte) 0) + 5;
    }

    public final void reset() {
        super.reset();
    }

    public final void relayout() {
        super.relayout();
        // After the parent's relayout, the height is recomputed from the wrapped lines when there
        // are any.
        if (this.lines != null) {
            this.height = this.lines.length * TextRenderer.getFontHeight((byte) 0) + 5;
        }
    }

    public final void render(int tick) {
        // The highlight is drawn only when the row is focused and the constructor flag allowed it.
        if (this.focused && this.highlightSelected) {
            Game.graphics.setColor(0xFF9500);
            Game.graphics.fillRect(0, this.y, Game.screenWidth, this.height);
        }

        TextRenderer.selectFont((byte) 0);
        if (this.lines != null) {
            TextRenderer.drawLines(this.lines, this.x, this.y);
        }

    }
}
