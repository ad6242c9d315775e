/*
 * A three-slot code entry widget holds one selected slot index and three characters. moveLeft and
 * moveRight clamp the selection to 0–2, and prevChar and nextChar step the selected character
 * through a cycle of '-', A–Z and 0–9. Each step also starts a 200-unit flash that lights the up
 * or down arrow. render draws a centred row of boxes with arrows around the selected one and
 * counts the flash down by the frame delta. reset copies the first three characters of
 * Game.playerName, so that name must hold at least three characters.
 */
package unnamed;

public final class CodeEntry extends Widget {
	
    private char[] chars;
    /**
     * Box height is the font height plus four pixels of padding.
     */
    private int charHeight = TextRenderer.getFontHeight(0) + 4;
    private int charWidth = TextRenderer.getTextWidth(" W ", (byte) 0);
    private int selected;
    private boolean lastUp;
    private int flashTimer;
    private int evenWidth;
    private int arrowSize;

    public CodeEntry() {
        super(null);
        // charWidth is forced even so that charWidth >> 1 halves it exactly; for example 15
        // becomes 14.
        if ((this.charWidth & 1) != 0)
            this.charWidth--;
        this.chars = new char[3];
        this.chars[0] = ' ';
        this.chars[1] = ' ';
        this.chars[2] = ' ';
        this.evenWidth = this.charWidth;
        if ((this.evenWidth & 1) != 0)
            this.evenWidth--;
        // Arrows are half a box wide in height, so a 14-pixel box gets 7-pixel arrows.
        this.arrowSize = this.charWidth >> 1;
        this.selected = 0;
        this.computeHeight();
    }

    private void computeHeight() {
        // The widget is at least the scaled 50 pixels tall, or the font height plus 20 if that is
        // larger.
        this.height = Math.max(ImageLoader.scaleY(50), TextRenderer.getFontHeight(0) + 20);
    }

    public final void reset() {
        this.selected = 0;
        this.chars[0] = Game.playerName.charAt(0);
        this.chars[1] = Game.playerName.charAt(1);
        this.chars[2] = Game.playerName.charAt(2);
        this.flashTimer = 0;
    }

    public final void render(int delta) {
        final int gap = 2;
        // With charWidth 14, stride is 2 + 7 + 2 = 11, so slots start 25 pixels apart and
        // totalWidth is 75.
        final int stride = gap + (this.evenWidth >> 1) + gap;
        final int totalWidth = (this.charWidth + stride) * 3;
        // Shifting binds looser than subtraction, so this is (screenWidth - totalWidth) / 2; on a
        // 176-wide screen with totalWidth 75 the row starts at x 50.
        final int startX = Game.screenWidth - totalWidth >> 1;
        final int startY = this.y + (this.height - this.charHeight >> 1);
        int idx;

        TextRenderer.selectFont((byte) 0);

        // Background strip
        Game.graphics.setColor(0x3B4C45);
        Game.graphics.fillRect(0, startY, Game.screenWidth, this.charHeight - 1);

        // Draw each character box
        for (idx = 0; idx < 3; ++idx) {
            if (this.selected == idx)
                Game.graphics.setColor(0xFF9500);
            else
                Game.graphics.setColor(0x1E2B25);

            Game.graphics.fillRect(
                startX + (this.charWidth + stride) * idx,
                startY + 1,
                this.charWidth,
                this.charHeight - 3
            );

            TextRenderer.drawText(
                "" + this.chars[idx],
                startX + (this.charWidth + stride) * idx + (this.charWidth >> 1) - 1,
                startY + (this.charHeight >> 1),
                12
            );
        }

        // The flash counts down by the frame delta and stops at zero, so an arrow stays lit for
        // about 200 units after a step.
        this.flashTimer = Math.max(this.flashTimer - delta, 0);

        // Up arrow above selected slot
        if (this.flashTimer > 0 && this.lastUp)
            Game.graphics.setColor(0xFF9500);
        else
            Game.graphics.setColor(0x1E2B25);

        // The offset (charWidth - evenWidth) >> 1 is zero while both widths are equal, and the + 1
        // cancels the - 1 that drawArrow applies to up arrows.
        this.drawArrow(
            startX + (this.charWidth + stride) * this.selected + (this.charWidth - this.evenWidth >> 1) + 1,
            startY - this.arrowSize - 1,
            true
        );

        // Down arrow below selected slot
        if (this.flashTimer > 0 && !this.lastUp)
            Game.graphics.setColor(0xFF9500);
        else
            Game.graphics.setColor(0x1E2B25);

        this.drawArrow(
            startX + (this.charWidth + stride) * this.selected + (this.charWidth - this.evenWidth >> 1) + 1,
            startY + this.charHeight,
            false
        );

        // Side navigation arrows (orange in both cases)
        Game.graphics.setColor(0xFF9500);

        // The left and right arrows are drawn only when the selection can still move that way.
        if (this.selected > 0)
            drawSideArrow(startX + (this.charWidth + stride) * this.selected - 2, startY, this.charHeight - 2, false);

        if (this.selected < 2)
            drawSideArrow(
                startX + (this.charWidth + stride) * this.selected + this.charWidth + 2,
                startY,
                this.charHeight - 2,
                true
            );
    }

    private void drawArrow(final int x, final int y, final boolean pointUp) {
        if (pointUp) {
            // The up arrow's base is arrowSize below y, with its apex at y, so it ends just above
            // the box.
            final int baseX = x - 1;
            final int baseY = y + this.arrowSize;
            Game.graphics.fillTriangle(
                baseX, baseY,
                baseX + (this.evenWidth >> 1), baseY - this.arrowSize,
                baseX + this.evenWidth, baseY
            );
        } else {
            Game.graphics.fillTriangle(
                x, y,
                x + (this.evenWidth >> 1) - 1, y + this.arrowSize - 1,
                x + this.evenWidth - 2, y
            );
        }
    }

    /**
     * Draws a triangle that is size tall and half of size wide, its tip pointing right or left
     * from x.
     */
    private static void drawSideArrow(final int x, final int y, final int size, final boolean right) {
        if (right) {
            Game.graphics.fillTriangle(x, y, x, y + size, x + (size >> 1), y + (size >> 1));
        } else {
            Game.graphics.fillTriangle(x, y, x, y + size, x - (size >> 1), y + (size >> 1));
        }
    }

    public final void moveRight() {
        this.selected = Math.min(this.selected + 1, 2);
    }

    public final void moveLeft() {
        this.selected = Math.max(this.selected - 1, 0);
    }

    // Steps backwards: '-', '9'–'0', 'Z'–'A', then wraps back to '-'
    public final void prevChar() {
        char current;
        char prev;
        if ((current = this.chars[this.selected]) == '-') {
            prev = '9';
        } else if (current == '0') {
            prev = 'Z';
        } else {
            if (current != 'A') {
                prev = (char) (current - 1);
            } else {
                prev = '-';
            }
        }
        this.chars[this.selected] = prev;
        // lastUp decides which arrow render lights during the flash; prevChar lights the up arrow.
        this.flashTimer = 200;
        this.lastUp = true;
    }

    // Cycles: '-', 'A'–'Z', '0'–'9', then wraps back to '-'
    public final void nextChar() {
        char current;
        char next;
        if ((current = this.chars[this.selected]) == '-') {
            next = 'A';
        } else if (current == 'Z') {
            next = '0';
        } else if (current == '9') {
            next = '-';
        } else {
            next = (char) (current + 1);
        }
        this.chars[this.selected] = next;
        this.flashTimer = 200;
        this.lastUp = false;
    }

    // Returns the currently entered code
    public final String getCode() {
        // The leading "" makes this string concatenation; three char operands alone would be added
        // as numbers.
        return "" + this.chars[0] + this.chars[1] + this.chars[2];
    }

    public final void setHandler(final Screen screen) {
        this.handler = screen;
    }
}
