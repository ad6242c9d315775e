/*
 * Supplies the shared layout and drawing of a menu entry, while subclasses provide the data
 * through refresh, isEnabled, getSettingName, getHelpLines and drawHint. reset calls refresh, then
 * caches the help lines and recomputes height; focus and unfocus recompute height too, because a
 * focused entry grows to show its help lines and hint. render fills the entry's band, then draws
 * the icon and setting name on the first line, and the label plus the right-aligned value with
 * valueIcon on the second. Help lines and hint appear below only when the entry is focused.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A two-line menu entry: an icon with the entry's name, then a label with a value right-aligned
 * behind a fixed image. While focused it also shows its help lines and hint below. It can be
 * focused only while enabled.
 */
public abstract class MenuItem extends Widget {

    public byte index;
    public String label;
    public String value;
    public Image icon;
    public int margin;
    private Image valueIcon;
    private String[] helpLines;

    public MenuItem(Screen handler, Image valueIcon, Image icon, byte index) {
        super(handler);
        this.valueIcon = valueIcon;
        this.icon = icon;
        this.index = index;
        // scaleX maps the 176-wide art to the screen, e.g. 5 * 240 / 176 = 6 on a 240-wide screen.
        this.margin = ImageLoader.scaleX(5);
        // helpLines is still null here, so the height is two lines plus 2.
        layout();
    }

    /** Reloads label, value and icon. */
    public abstract void refresh();

    public abstract boolean isEnabled();

    public abstract String getSettingName();

    public abstract String[] getHelpLines();

    public abstract void drawHint(int x, int y);

    public boolean isFocusable() {
        return isEnabled();
    }

    public void reset() {
        refresh();
        // Read after refresh so the help matches the reloaded values; it stays cached until the
        // next reset.
        this.helpLines = getHelpLines();
        layout();
    }

    public void focus() {
        super.focus();
        layout();
    }

    public void unfocus() {
        super.unfocus();
        layout();
    }

    private void layout() {
        int lines = 2;
        if (this.focused && this.helpLines != null) {
            // The extra line holds the hint; e.g. 3 help lines at line height 12 give (2 + 3 + 1)
            // * 12 + 2 = 74.
            lines += this.helpLines.length + 1;
        }
        this.height = lines * TextRenderer.getLineHeight() + 2;
    }

    public void render(int delta) {
        int lineHeight = TextRenderer.getLineHeight();
        Game.graphics.setColor(this.focused ? 0xFF9500 : 0x1E2B25);
        Game.graphics.fillRect(0, this.y, Game.screenWidth, this.height);
        // Anchor 20 is TOP|LEFT; the icon is centred vertically in the first line.
        Game.graphics.drawImage(this.icon, this.margin, this.y + (lineHeight - this.icon.getHeight() >> 1), 20);
        // Text never starts before the icon plus a margin on each side of it.
        int textX = Math.max(this.x, (this.margin << 1) + this.icon.getWidth());
        TextRenderer.selectFont((byte) 0);
        TextRenderer.drawString(getSettingName(), textX, this.y);
        TextRenderer.drawString(this.label, textX, this.y + lineHeight);
        int valueX = Game.screenWidth - this.margin;
        TextRenderer.drawText(this.value, valueX, this.y + lineHeight, 18);
        // Anchor 24 is TOP|RIGHT, so the icon ends 2 px left of the value's measured width.
        Game.graphics.drawImage(this.valueIcon, valueX - TextRenderer.getStringWidth(this.value) - 2,
                this.y + lineHeight + (lineHeight - this.valueIcon.getHeight() >> 1), 24);
        if (this.focused && this.helpLines != null) {
            // Help starts on the third line, and the hint follows right after the last help line.
            TextRenderer.drawLines(this.helpLines, this.margin, this.y + (lineHeight << 1));
            drawHint(this.margin, this.y + (2 + this.helpLines.length) * lineHeight);
        }
    }
}
