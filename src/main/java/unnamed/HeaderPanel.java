/*
 * Draws a full-width red panel with a darker top strip holding an icon, a title chosen by rally
 * index and a right-aligned label, with wrapped hint text below the strip. The constructor fixes
 * the texts and the widget height. setX later sets the margin used to place the icon, the hint
 * lines and the right-aligned label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HeaderPanel extends Widget {

    private Image icon;
    private String title;
    private String lines[];
    private int margin;
    private int headerHeight;


    public HeaderPanel(int rally, Image icon) {
        super(null);
        this.icon = icon;
        margin = ImageLoader.scaleX(5);
        // Rally 0 and rally 1 each have their own title. Every other value shares the third
        // string.
        switch (rally) {
            case 0:
                title = StringTable.getString(55);
                break;

            case 1:
                title = StringTable.getString(56);
                break;

            default:
                title = StringTable.getString(57);
                break;
        }
        if (Game.hintMode == 1) {
            // Lines are wrapped to the screen width minus two margins of scaleX(5), which is why
            // margin is set before wrapping.
            lines = TextRenderer.wrapText(StringTable.getString(131), Game.screenWidth - (margin << 1), (byte) 0);
        } else {
            lines = TextRenderer.wrapText(StringTable.getString(132), Game.screenWidth - (margin << 1), (byte) 0);
        }
        // the real margin is set once the position is known
        margin = 0;
        layoutText();
    }

    private void layoutText() {
        // The strip is as tall as the taller of a text line and the icon. The panel height adds
        // one font line per wrapped line plus 4 pixels.
        headerHeight = Math.max(TextRenderer.getFontHeight(0), icon.getHeight());
        super.height = lines.length * TextRenderer.getFontHeight(0) + headerHeight + 4;
    }

    public final void reset() {
    }

    public final void render(int passedTime) {
        Game.graphics.setColor(0xC30606);
        Game.graphics.fillRect(0, super.y, Game.screenWidth, super.height);
        for (int i = 0; lines != null && i < lines.length; i++) {
            TextRenderer.drawStringWithFont(lines[i], margin, (super.y + headerHeight) + i * TextRenderer.getFontHeight(0) + 2, (byte) 0);
        }

        Game.graphics.setColor(0x850303);
        Game.graphics.fillRect(0, super.y, Game.screenWidth, headerHeight);
        // Anchor 20 is TOP|LEFT in MIDP Graphics. The offset centres the icon vertically inside
        // the strip.
        Game.graphics.drawImage(icon, margin, super.y + ((headerHeight - icon.getHeight()) >> 1), 20);
        TextRenderer.drawStringWithFont(title, super.x, super.y, (byte) 0);
        // Anchor 18 is TOP|RIGHT, so the label ends one margin in from the right screen edge.
        TextRenderer.drawAlignedText(StringTable.getString(71), Game.screenWidth - margin, super.y, (byte) 0, 18);
    }

    public final void setX(int newX) {
        super.setX(newX);
        // Subtraction binds before the shift. For example, newX 40 with a 20-pixel icon gives (40
        // - 20) >> 1 = 10.
        margin = newX - icon.getWidth() >> 1;
    }
}
