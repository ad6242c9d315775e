/*
 * Draws a horizontal gauge: a dark box with an icon on the left, then up to two overlaid bars and
 * a thin marker, read from Game.progress and its marker and bonus offsets. The three flags decide
 * which layers appear and which blink. blinkTime keeps a 300 ms cycle across render calls. Bar and
 * marker values are in hundredths of a percent, scaled to the inner width.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ProgressPanel extends Widget {

    private Image icon;
    private int blinkTime;
    private boolean showMarkers;
    private boolean showFill;
    private boolean compact;
    private int topPadding;
    private int bottomPadding;


    public ProgressPanel(Image icon, boolean showMarkers, boolean showFill, boolean compact) {
        super(null);
        // The width leaves RenderUtil.textX free on both sides of the screen.
        super.width = Game.screenWidth - (RenderUtil.textX << 1);
        this.showMarkers = showMarkers;
        this.showFill = showFill;
        this.compact = compact;
        this.icon = icon;
        topPadding = 5;
        bottomPadding = 5;
        computeHeight();
    }

    public ProgressPanel(Image icon) {
        super(null);
        super.width = Game.screenWidth - (RenderUtil.textX << 1);
        showMarkers = false;
        showFill = false;
        compact = false;
        this.icon = icon;
        topPadding = 5;
        bottomPadding = 5;
        computeHeight();
    }

    /**
     * Draws a two-pixel outline in the mid colour with a one-pixel light line inside it, offset
     * one pixel right of x. For example, width 200 and value 5000 put it 100 pixels in.
     */
    private void drawMarker(int value, int mid, int light, int x, int width) {
        x++;
        int h = super.height - topPadding - bottomPadding;
        int top = super.y + bottomPadding;
        // value is given in hundredths of a percent
        int w = (width * value) / 10000;
        Game.graphics.setColor(mid);
        Game.graphics.drawRect((x + w) - 1, top, 2, h - 3);
        Game.graphics.setColor(light);
        Game.graphics.fillRect(x + w, top, 1, h - 2);

    }

    /**
     * Fills three bands in turn, starting 2, 4 and 5 rows down and 4, 8 and 10 rows shorter, which
     * gives a shaded bar. A value of 10000 fills the whole width.
     */
    private void drawBar(int value, int highlight, int fill, int shadow, int x, int width) {
        int height = (super.height - 2 - topPadding) - bottomPadding;
        int y = super.y + bottomPadding;
        int w = (width * value) / 10000;
        Game.graphics.setColor(highlight);
        Game.graphics.fillRect(x, y + 2, w, height - 4);
        Game.graphics.setColor(fill);
        Game.graphics.fillRect(x, y + 4, w, height - 8);
        Game.graphics.setColor(shadow);
        Game.graphics.fillRect(x, y + 5, w, height - 10);
    }

    public final void render(int passedTime) {
        int y = super.y + bottomPadding;
        blinkTime += passedTime;
        // blink phase: visible for the first 150 ms of every 300 ms
        boolean phase = true;
        // A count of 160 is in the hidden half. A count of 320 wraps to 20 and counts as visible.
        if (blinkTime > 150) {
            if (blinkTime >= 300) {
                blinkTime %= 300;
            } else {
                phase = false;
            }
        }
        // Game.progress of 100 becomes 10000, a full bar. The marker and bonus values add their
        // offsets to the same base.
        int progress = (int)(Game.progress * 100F);
        int markerProgress = progress + (int)(Game.markerOffset * 100F);
        int bonusProgress = progress + (int)(Game.bonusOffset * 100F);
        int contentHeight = (super.height - 2 - topPadding) - bottomPadding;
        // Subtracts 2 pixels of left padding, the icon, a 1-pixel gap and 2 pixels of right
        // padding.
        int contentWidth = (super.width - (2 + icon.getWidth() + 1)) - 2;
        Effects.fillBox(super.x, y, super.width, contentHeight, 0x3F4A46);
        int curX = super.x + 2;
        Game.graphics.drawImage(icon, curX, y + ((contentHeight - icon.getHeight()) >> 1), 20);
        curX += icon.getWidth() + 1;
        Game.graphics.setColor(0x1E2B25);
        Game.graphics.fillRect(curX, y + 2, contentWidth - 1, (contentHeight - 4) - 1);
        int innerWidth = contentWidth;
        // The green bonus bar is drawn only with showMarkers and compact both off. With showFill
        // on, it shows only in the visible blink phase. It is drawn first, so the orange progress
        // bar covers it up to the progress value.
        if (!showMarkers && !compact && (!showFill || phase)) {
            drawBar(bonusProgress, 0x1C9F07, 0x3FAA04, 0x50FF04, curX, innerWidth);
        }
        if (!showMarkers || phase) {
            drawBar(progress, 0xCD7B05, 0xFF9500, 0xFFE800, curX, innerWidth);
        }
        Game.graphics.setColor(0);
        // The outline is drawn after the bars, so it stays visible on top of them.
        Game.graphics.drawRect(curX, y + 2, contentWidth - 1, (contentHeight - 4) - 1);
        if (!showMarkers && (!compact || phase)) {
            drawMarker(markerProgress, 0x850303, 0xC30606, curX, innerWidth);
        }
    }

    private void computeHeight() {
        // The height is the taller of a text line and the icon plus 5, with both paddings added.
        super.height = Math.max(TextRenderer.getLineHeight(), icon.getHeight() + 5) + topPadding + bottomPadding;
    }

    public final void reset() {
        computeHeight();
        // Restarting at 0 begins the next cycle in the visible half.
        blinkTime = 0;
    }

}
