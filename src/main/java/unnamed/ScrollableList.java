/*
 * Scrolling text box. The text is wrapped into lines once, then drawn from a pixel scroll offset
 * and clipped inside vertical margins, with a scrollbar on the right. Each isEntered or isExited
 * call reveals or hides one line, and render draws only the revealed lines while the scrollbar
 * slides in with them.
 */
package unnamed;

public final class ScrollableList extends Carousel {
    private int margin;
    private int indent;
    private int lineHeight;
    private String[] lines;
    private int totalHeight;
    private int arrowFlash;
    private int visibleLines;
    private boolean lastScrolledUp;
    public int scrollOffset;
    private int textWidth;

    private static int scrollbarWidth() {
        // The width is at least 7 px and always even, so 11 becomes 10 and 7 becomes 6.
        int w = Math.max(ImageLoader.scaleX(11), 7);
        return (w & 1) != 0 ? w - 1 : w;
    }

    public ScrollableList(Screen parent, int textId, int height) {
        super(parent);
        initLayout(StringTable.getString(textId), height);
    }

    public ScrollableList(Screen parent, String text) {
        super(parent);
        initLayout(text, Game.screenHeight - RenderUtil.getBarHeight() - RenderUtil.getLineHeight());
    }

    public ScrollableList(Screen parent, int textid) {
        super(parent);
        initLayout(StringTable.getString(textid),
                Game.screenHeight - RenderUtil.getBarHeight() - RenderUtil.getLineHeight());
    }

    private void initLayout(String text, int height) {
        this.margin = 5;
        this.indent = 10;
        this.lineHeight = TextRenderer.getFontHeight((byte) 0) + 3;
        this.height = height;
        this.width = Game.screenWidth;
        // The text column is the width less the scrollbar and three indents, e.g. 240 - 10 - 30 =
        // 200.
        this.textWidth = this.width - scrollbarWidth() - 3 * this.indent;
        this.lines = TextRenderer.wrapText(text, this.textWidth, (byte) 0);
        this.totalHeight = this.lines.length * this.lineHeight;
        this.arrowFlash = 0;
        this.visibleLines = 0;
    }

    public final void scrollUp() {
        this.arrowFlash = 3;
        this.lastScrolledUp = true;
        this.scrollOffset = Math.max(0, this.scrollOffset - 3);
    }

    public final void scrollDown() {
        this.arrowFlash = 3;
        this.lastScrolledUp = false;
        // Clamped to the text height minus the view (height less both margins): 20 lines of 15 px
        // in a 200-px box allow at most 300 - 190 = 110.
        this.scrollOffset = Math.min(Math.max(0, this.totalHeight - (this.height - this.margin * 2)),
                this.scrollOffset + 3);
    }

    public final void reset() {
        this.scrollOffset = 0;
        this.visibleLines = 0;
    }

    public final boolean isEntered() {
        // Reveals one more line per call until it reaches the view's line count plus two; a 190-px
        // view with 15-px lines needs 12 + 2 = 14 calls.
        int totalVisibleLines = (this.height - this.margin * 2) / this.lineHeight + 2;
        this.visibleLines = Math.min(totalVisibleLines, this.visibleLines + 1);
        return this.visibleLines == totalVisibleLines;
    }

    public final boolean isExited() {
        this.visibleLines = Math.max(0, this.visibleLines - 1);
        return this.visibleLines == 0;
    }

    public final void finishEnter() {
        this.visibleLines = (this.height - this.margin * 2) / this.lineHeight + 2;
    }

    public final void render(int tick) {
        // The arrow highlight lasts three renders after a scroll.
        this.arrowFlash = Math.max(this.arrowFlash - 1, 0);

        int clipX = Game.graphics.getClipX();
        int clipY = Game.graphics.getClipY();
        int clipW = Game.graphics.getClipWidth();
        int clipH = Game.graphics.getClipHeight();

        TextRenderer.selectFont((byte) 0);
        int firstLine = this.scrollOffset / this.lineHeight;
        // Shadows the field and holds the lines that fit the view plus one partial line.
        int visibleLines = (this.height - this.margin * 2) / this.lineHeight + 1;
        Game.graphics.setClip(this.x, this.y + this.margin, this.width, this.height - (this.margin << 1));

        int i = firstLine;

        // Stops at the revealed count, the view's capacity or the last line, whichever comes
        // first.
        for (; i - firstLine < this.visibleLines && i <= firstLine + visibleLines
                && i < this.lines.length; ++i) {
            TextRenderer.drawString(this.lines[i], this.x + this.indent,
                    this.y + this.margin + this.lineHeight * i - this.scrollOffset);
        }

        // reveal progress passed as a 12-bit fixed-point fraction
        int scrollRatio;
        // Places the bar between the screen's right edge and the right edge of the text column, by
        // the ratio of revealed lines to view lines.
        int scrollbarX = scrollRatio =
                RenderUtil.lerpSmooth(Game.screenWidth, this.x + (this.indent << 1) + this.textWidth, (this.visibleLines << 12) / visibleLines);
        int scrollbarY = this.y + this.margin;
        int scrollbarHeight = this.height - (this.margin << 1);
        // From here on, scrollRatio holds the scrollbar width, which also sizes the arrow squares.
        scrollRatio = scrollbarWidth();

        Game.graphics.setColor(0x869D94); // Track color (grey)
        Game.graphics.fillRect(scrollbarX, scrollbarY, scrollRatio, scrollbarHeight);
        Game.graphics.setColor(0x3B4C45);
        Game.graphics.fillRect(scrollbarX, scrollbarY, scrollRatio, scrollRatio);
        Game.graphics.fillRect(scrollbarX, scrollbarY + scrollbarHeight - scrollRatio, scrollRatio, scrollRatio);
        // For a width of 10, the offset is 5 and the padding is 2.
        int arrowOffset = scrollRatio + 1 >> 1;
        int arrowPadding = scrollRatio - arrowOffset >> 1;

        // drawing arrows on each side
        if (this.arrowFlash > 0 && this.lastScrolledUp) {
            Game.graphics.setColor(0xFFBC00);
        } else {
            Game.graphics.setColor(0x869D94);
        }

        // Each arrow lights up for the three frames after a scroll in its direction.
        drawArrow(scrollbarX,
                scrollbarY + arrowPadding + arrowOffset - (scrollRatio >> 1),
                true,
                scrollRatio);

        if (this.arrowFlash > 0 && !this.lastScrolledUp) {
            Game.graphics.setColor(0xFFBC00);
        } else {
            Game.graphics.setColor(0x869D94);
        }

        drawArrow(scrollbarX, scrollbarY + scrollbarHeight - arrowPadding - arrowOffset,
                false,
                scrollRatio);

        // The track lies between the two arrow squares, less a 1-px gap.
        int thumbHeight = scrollbarHeight - (scrollRatio << 1) - 1;
        scrollbarY += scrollRatio + 1;

        if (this.totalHeight > scrollbarHeight) {
            // Thumb position and length scale with the scroll offset and the view's share: track
            // 169, offset 110 and total 300 give +61 and a length of 169 * 190 / 300 = 107.
            scrollbarY += thumbHeight * this.scrollOffset / this.totalHeight;
            thumbHeight = thumbHeight * scrollbarHeight / this.totalHeight;
        } else {
            --thumbHeight;
        }

        Game.graphics.setColor(0x3B4C45);
        Game.graphics.fillRect(scrollbarX + 1, scrollbarY, scrollRatio - 2, thumbHeight);
        // Restores the caller's clip saved at the start.
        Game.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    private static void drawArrow(int x, int y, boolean isUp, int sbWidth) {
        // Each triangle is two pixels wider than the bar and half as tall as it is wide.
        sbWidth += 2;
        int half = sbWidth >> 1;
        if (isUp) {
            int left = x - 1;
            int baseY = y + half;
            Game.graphics.fillTriangle(left, baseY, left + (sbWidth >> 1), baseY - half, left + sbWidth, baseY);
        } else {
            Game.graphics.fillTriangle(x, y, x + (sbWidth >> 1) - 1, y + half - 1, x + sbWidth - 2, y);
        }
    }
}
