/*
 * Draws a header strip and a clipped scroll area under it. render, drawHeader and drawScrollArea
 * each recompute scrollHeight from the screen and widget position, keeping the widget height equal
 * to header plus scroll area. setBlink supplies the blink timer, blink flag and scroll speed read
 * on the next render; getClipArea reports the scroll area, with zero height until render shows it
 * after a reset or isExited call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class StatusBar extends Widget {

    private int headerHeight;
    private int scrollHeight;

    private int gap;

    private int blink;

    private boolean blinking;

    public boolean scrollAreaShown;

    private float scrollSpeed;

    /**
     * The image argument is ignored; the scaled 60 lasts only until the first draw recomputes
     * scrollHeight.
     */
    public StatusBar(Image unused) {
        super(null);
        this.headerHeight = TextRenderer.getFontHeight(0);
        this.scrollHeight = ImageLoader.scaleY(60);
        this.gap = 5;

        this.scrollSpeed = 0.0F;
        updateLayout();
    }

    private void updateLayout() {
        int newHeight = this.headerHeight + this.scrollHeight;
        this.height = newHeight;
    }

    public final void reset() {
        this.scrollAreaShown = false;
    }

    public final void drawScrollArea() {
        // The area ends one and a half bar heights above the screen bottom: screen 320, y 40, bar
        // 20, header 16 give 320 - 40 - 20 - 10 - 16 = 234.
        this.scrollHeight = Game.screenHeight - this.y - RenderUtil.getBarHeight() - (RenderUtil.getBarHeight() >> 1) - this.headerHeight;
        updateLayout();
        Effects.scroll(true, this.y + this.gap + this.headerHeight, this.scrollSpeed);
    }

    private void drawHeader() {
        this.scrollHeight = Game.screenHeight - this.y - RenderUtil.getBarHeight() - (RenderUtil.getBarHeight() >> 1) - this.headerHeight;
        updateLayout();
        int top = this.y + this.gap;
        Game.graphics.setColor(0x1E2B25);
        Game.graphics.fillRect(0, top, Game.screenWidth, this.headerHeight);
        TextRenderer.drawString(StringTable.getString(109), this.x, top);
        if (this.blinking) {
            if (this.blink > 0) {
                // A positive timer shows text 105 in the second half of each 1024 cycle: 1600
                // gives 576 and shows, 1400 gives 376 and hides; 0 or less shows text 117
                // steadily.
                int phase = this.blink % 1024;
                if (phase > 512) {
                    TextRenderer.drawText(StringTable.getString(105), Game.screenWidth - this.x, top, 18);
                }
            } else {
                TextRenderer.drawText(StringTable.getString(117), Game.screenWidth - this.x, top, 18);
            }
        }
    }

    public final void render(int unused) {
        this.scrollHeight = Game.screenHeight - this.y - RenderUtil.getBarHeight() - (RenderUtil.getBarHeight() >> 1) - this.headerHeight;
        updateLayout();
        int top = this.y + this.gap;
        TextRenderer.selectFont((byte) 0);
        drawHeader();
        Game.graphics.setColor(0x3B4C45);
        Game.graphics.fillRect(0, top + this.headerHeight, Game.screenWidth, this.scrollHeight);
        int prevClipX = Game.graphics.getClipX();
        int prevClipY = Game.graphics.getClipY();
        int prevClipW = Game.graphics.getClipWidth();
        int prevClipH = Game.graphics.getClipHeight();
        Game.graphics.setClip(0, top + this.headerHeight, Game.screenWidth, this.scrollHeight);
        this.scrollAreaShown = true;
        Effects.scroll(true, top + this.headerHeight, this.scrollSpeed);
        // Restoring the saved clip keeps the scroll clip from limiting later drawing.
        Game.graphics.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public final void setBlink(int accumulatedMs, boolean inBlinkState, float scrollSpeed) {
        this.blink = accumulatedMs;
        this.blinking = inBlinkState;
        this.scrollSpeed = scrollSpeed;
    }

    public final int[] getClipArea(int[] clip) {
        int top = this.y + this.gap;
        clip[0] = 0;
        clip[1] = top + this.headerHeight;
        clip[2] = Game.screenWidth;

        if (this.scrollAreaShown) {
            clip[3] = this.scrollHeight;
        } else {
            clip[3] = 0;
        }
        return clip;
    }

    public final boolean isExited() {
        // Clearing the flag makes getClipArea report zero height until the next render.
        this.scrollAreaShown = false;
        return super.isExited();
    }
}
