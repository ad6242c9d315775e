/*
 * Full-width menu row that shows an icon from the current icon set on the left and its name on the
 * right, filled orange when focused.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconTextItem extends Widget {
    private String label;
    private Image icon;
    private byte index;

    public IconTextItem(Screen parent, byte index) {
        super(parent);
        this.index = index;
        this.computeHeight();
    }

    private void computeHeight() {
        // Height is fixed at construction as the taller of the font and the icon, before reset has
        // loaded anything.
        this.height = Math.max(TextRenderer.getFontHeight((byte) 0), Game.getIcon(Game.iconSet, this.index).getHeight());
    }

    @Override
    public final void reset() {
        // render draws these fields, so reset must run before the first render.
        this.icon = Game.getIcon(Game.iconSet, this.index);
        this.label = Game.getIconName(Game.iconSet, this.index);
    }

    @Override
    public final void render(int tick) {
        if (this.focused) {
            Game.graphics.setColor(0xFF9500);
        } else {
            Game.graphics.setColor(0x1E2B25);
        }

        Game.graphics.fillRect(0, this.y, Game.screenWidth, this.height);

        TextRenderer.selectFont((byte) 0);
        TextRenderer.drawText(this.label, Game.screenWidth - ImageLoader.scaleX(4), this.y, 18);
        Game.graphics.drawImage(this.icon, ImageLoader.scaleX(4), this.y, 20);
    }
}
