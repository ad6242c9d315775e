package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One menu page: a title bar, a column of widgets between it and the soft-key bar, and the two
 * soft-key widgets (header: left soft key, footer: right soft key) on that bar. Up and down move the
 * focus over the enabled widgets (a page with a scrolling text scrolls it instead). The widgets slide
 * in from the right when the page is entered and out to the left when it is left, while each widget
 * runs its own enter and exit steps (isEntered / isExited).
 */
public final class MenuController {

    /**
     * Enter and exit slides each last 250 ms.
     */
    private static final int SLIDE_TIME = 250;

    public Widget header;
    public Widget footer;
    /** The focused widget, -1 for none. */
    public int index = -1;

    private String title;
    private Widget[] items = new Widget[0];
    private Carousel carousel;
    private int enterTime;
    private int exitTime;
    private int slide;
    private int scroll;

    /** A page with the title bar showing title (none when null). */
    public MenuController(String title) {
        this.title = title;
    }

    public final void add(Widget item) {
        // The array grows by one per add.
        Widget[] grown = new Widget[this.items.length + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        grown[this.items.length] = item;
        this.items = grown;
        // Only the first Carousel added takes up and down.
        if (this.carousel == null && item instanceof Carousel) {
            this.carousel = (Carousel) item;
        }
    }

    public final Widget getSelectedItem() {
        return this.index >= 0 ? this.items[this.index] : null;
    }

    /** True when up and down scroll a text on this page. */
    public final boolean hasCarousel() {
        return this.carousel != null;
    }

    public final void selectNext() {
        if (this.carousel != null) {
            this.carousel.scrollDown();
        } else {
            moveFocus(1);
        }
    }

    public final void selectPrevious() {
        if (this.carousel != null) {
            this.carousel.scrollUp();
        } else {
            moveFocus(-1);
        }
    }

    /** Focuses the next enabled widget step (1 or -1) away, wrapping round. */
    private void moveFocus(int step) {
        int count = this.items.length;
        // With nothing focused, going forward starts at item 0 and going back at the last item.
        int from = this.index >= 0 ? this.index : step > 0 ? -1 : 0;
        // At most one pass over the widgets. If none is focusable, the focus stays as it was; with
        // no widgets nothing happens.
        for (int i = 1; i <= count; ++i) {
            // The double modulo keeps the index non-negative. For example, count 4, from 0, step
            // -1 gives (-1 % 4 + 4) % 4 = 3.
            int candidate = ((from + step * i) % count + count) % count;
            if (this.items[candidate].isFocusable()) {
                focus(candidate);
                return;
            }
        }
    }

    private void focus(int focused) {
        this.index = focused;
        // Exactly one widget is focused. Index -1 unfocuses them all.
        for (int i = 0; i < this.items.length; ++i) {
            if (i == focused) {
                this.items[i].focus();
            } else {
                this.items[i].unfocus();
            }
        }
    }

    /** Runs the focused widget's action. */
    public final void showSelected() {
        if (getSelectedItem() != null) {
            getSelectedItem().runHandler();
        }
    }

    /** Makes the page ready to be entered: widgets reloaded, focus kept if still enabled. */
    public final void refresh() {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].reset();
        }
        if (this.header != null) {
            this.header.reset();
        }
        if (this.footer != null) {
            this.footer.reset();
        }
        this.enterTime = 0;
        this.exitTime = 0;
        // The widgets start one screen width to the right, off screen.
        this.slide = Game.screenWidth;
        // Keeps the focus if it is still valid, else moves to the first focusable widget. If there
        // is none, the index stays -1.
        if (this.index < 0 || this.index >= this.items.length || !this.items[this.index].isFocusable()) {
            this.index = -1;
            moveFocus(1);
        }
        focus(this.index);
    }

    /** One step of the enter animation, delta ms on; true when it is over. */
    public final boolean isEntered(long delta) {
        // Clamped to 250 ms, so a long frame cannot overshoot the slide.
        this.enterTime = (int) Math.min(SLIDE_TIME, this.enterTime + delta);
        // Progress in 12-bit fixed point, 4096 when done. For example, 125 ms gives 2048.
        this.slide = RenderUtil.lerpSmooth(Game.screenWidth, 0, (this.enterTime << 12) / SLIDE_TIME);
        boolean entered = this.enterTime == SLIDE_TIME;
        for (int i = 0; i < this.items.length; ++i) {
            // &= does not stop at the first false, so every widget steps each frame. The page
            // counts as entered only when the slide and all widgets are done.
            entered &= this.items[i].isEntered();
        }
        return entered;
    }

    /** One step of the exit animation, delta ms on; true when it is over. */
    public final boolean isExited(long delta) {
        this.exitTime = (int) Math.min(SLIDE_TIME, this.exitTime + delta);
        this.slide = RenderUtil.lerpIn(0, -Game.screenWidth, (this.exitTime << 12) / SLIDE_TIME);
        boolean exited = this.exitTime == SLIDE_TIME;
        for (int i = 0; i < this.items.length; ++i) {
            // Every widget steps each frame here too, and the page is left only when all are done.
            exited &= this.items[i].isExited();
        }
        return exited;
    }

    /** Ends the enter animation at once. */
    public final void finishEnter() {
        this.enterTime = SLIDE_TIME;
        this.slide = 0;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].finishEnter();
        }
    }

    /** Places the widgets in the column, scrolled so that the focused one is in view. */
    private void layout(int top, int bottom) {
        int y = 0;
        for (int i = 0; i < this.items.length; ++i) {
            if (i == this.index) {
                // Scrolls down just enough for the focused widget's bottom to fit.
                if (y + this.items[i].getHeight() - this.scroll > bottom - top) {
                    this.scroll = y + this.items[i].getHeight() - (bottom - top);
                }
                // Checked second, so a widget taller than the column shows its top.
                if (y < this.scroll) {
                    this.scroll = y;
                }
            }
            y += this.items[i].getHeight();
        }
        // Second pass: positions start above the top by the scroll amount.
        y = top - this.scroll;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].setX(RenderUtil.textX);
            this.items[i].setY(y);
            y += this.items[i].getHeight();
        }
    }

    /** Draws the page; delta ms have passed since the last frame. */
    public final void setOffset(int delta) {
        Graphics graphics = Game.graphics;
        int top = this.title != null ? RenderUtil.getLineHeight() : 0;
        int bottom = Game.screenHeight - RenderUtil.getBarHeight();
        layout(top, bottom);
        // The clip is saved so the title and soft-key bar can be drawn outside the column
        // afterwards.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, top, Game.screenWidth, bottom - top);
        // The slide moves every widget together. It is undone before the title and bar are drawn.
        graphics.translate(this.slide, 0);
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].render(delta);
        }
        graphics.translate(-this.slide, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.title != null) {
            RenderUtil.drawTitle(this.title);
        }
        // The bar is filled after the widgets, so it covers any widget overflowing the column. The
        // soft keys are drawn on top of it.
        graphics.setColor(0x3B4C45);
        graphics.fillRect(0, bottom, Game.screenWidth, Game.screenHeight - bottom);
        if (this.header != null) {
            this.header.render(delta);
        }
        if (this.footer != null) {
            this.footer.render(delta);
        }
    }
}
