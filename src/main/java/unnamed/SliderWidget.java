/*
 * Draws a profile progress panel: a title bar with a string-table caption and the profile name,
 * then two stacked rows, each with a dark bar and a thumb image at the right edge. The lower bar
 * is split into nine equal parts by eight dividers, filled with coloured segments for completed
 * stages and topped, at flagged divisions, by two stacked digit images that can blink. The profile
 * is captured once at construction, while the flag and base lookups read the current
 * Game.profileIndex on every call. The shared timer is advanced only inside render, and reset
 * zeroes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SliderWidget extends Widget {

    private Profile selection;

    private Image[] digits;
    private Image thumb, thumbFocused;

    /** Height (px) of the top bar, containing the title. */
    private int barHeight;
    /** Height (px) of a slider row. */
    private int rowHeight;

    private int timer;

    public SliderWidget(Image[] digits, Image thumb, Image thumbFocused) {
        super(null);

        selection = Game.profiles[Game.profileIndex];

        this.digits = digits;
        this.thumb = thumb;
        this.thumbFocused = thumbFocused;

        barHeight = TextRenderer.getFontHeight(0);
        // Each row is the thumb height plus 2 px of margin above and below.
        rowHeight = thumb.getHeight() + 4;

        layout();
    }

    private void layout() {
        // The title bar plus two rows.
        height = barHeight + (rowHeight << 1);
    }

    /** Reset the slider. */
    public final void reset() {
        timer = 0;
    }

    /**
     * Render the slider.
     */
    public final void render(int dt) {
        // draw top row containing the slider title
        TextRenderer.selectFont((byte) 0);
        Game.graphics.setColor(0x1E2B25);
        Game.graphics.fillRect(0, y, Game.screenWidth, barHeight);
        TextRenderer.drawString(StringTable.getString(116), x, y);
        TextRenderer.drawText(selection.name, Game.screenWidth - x, y, 18);

        // draw the slider
        int sy = y + barHeight;
        Game.graphics.setColor(0x3B4C45);
        Game.graphics.fillRect(0, sy, Game.screenWidth, rowHeight << 1);

        // size of each bar
        int w = Game.screenWidth - (x << 1) - 2 - thumb.getWidth(), h = rowHeight - 4;
        int y2 = sy + 2;

        Game.graphics.setColor(0x1E2B25);
        Game.graphics.fillRect(x, y2, w, h);
        Game.graphics.drawImage(thumb, Game.screenWidth - x - thumb.getWidth(), y2, Graphics.LEFT | Graphics.TOP);

        // The second bar starts at sy + rowHeight, i.e. at the top of the second row.
        Game.graphics.fillRect(x, y2 + rowHeight - 2, w, h);
        Game.graphics.drawImage(thumbFocused, Game.screenWidth - x - thumb.getWidth(), y2 + rowHeight - 2, Graphics.LEFT | Graphics.TOP);

        // draw the segments, if any
        drawSegments(x, y2 + rowHeight - 2, w, h);

        // draw the dividers
        Game.graphics.setColor(0);

        // Dividers i = 1..8 fall at i/9 of the bar; with w 150, divider 1 is at x + 16 and divider
        // 8 at x + 133.
        for (int i = 1; i < 9; ++i) {
            int xx = x + ((i * w) / 9);
            Game.graphics.drawRect(xx, y2 + rowHeight - 2, 0, h - 1);

            // indicator for flagged stage divisions
            if (StageData.hasFlag(Game.profileIndex, i)) {
                // Advanced once per flagged divider drawn, so more flagged divisions make the
                // blink run faster; the mask keeps it in 0..4095.
                timer = (timer + (dt >> 1)) & 0xFFF;
                // Centers the digit image on the divider.
                int xxx = xx - (digits[0].getWidth() >> 1);

                // t = 0 is the upper digit and t = 1 the lower one, spaced by the digit height
                // plus 1 px.
                for (int t = 0; t < 2; ++t) {
                    int digit = 1;

                    // Only the division equal to completedStages blinks, and only while flashing;
                    // otherwise both digits show image 1. Over the 4096-tick cycle: the upper
                    // digit shows 0, then both, then the lower, then neither, then both, neither,
                    // both, neither, in 512-tick steps.
                    if (selection.completedStages == i && selection.flashing) {
                        // blink the indicator
                        if (timer < 512) {
                            if (t == 0) digit = 0;
                        }
                        else if (timer < 1024) digit = 0;
                        else if (timer < 1536) {
                            if (t == 1) digit = 0;
                        }
                        else if (timer < 2048) { }
                        else if (timer < 2560) digit = 0;
                        else if (timer < 3072) { }
                        else if (timer < 3584) digit = 0;
                    }
                    // 0x14 is Graphics.TOP | Graphics.LEFT.
                    Game.graphics.drawImage(digits[digit], xxx, y2 + (t * (digits[0].getHeight() + 1)) + 2, 0x14);
                }
            }
        }
    }

    /**
     * Render the segments up to the selected one.
     */
    private void drawSegments(int x, int y, int width, int height) {
        // -1 means nothing to draw.
        if (selection.completedStages == -1) return;

        int total = 0, space = 0;

        // Running sums of entries and base values decide each segment's colour; e.g. entries 3, 5
        // against bases 4, 4 give 3 < 4 (green), then 8 < 8 fails (red).
        for (int i = 0; i < selection.completedStages; ++i) {
            total += selection.entries[i];
            space += StageData.getBase(Game.profileIndex, i);

            if (total < space)
                Game.graphics.setColor(0x1C9F07);
            else
                Game.graphics.setColor(0xFF0000);

            // Segment i fills its ninth of the bar, 1 px right of the divider, inset 2 px top and
            // bottom.
            Game.graphics.fillRect(x + ((i * width) / 9) + 1, y + 2, width/9, height - 4);
        }
    }

}
