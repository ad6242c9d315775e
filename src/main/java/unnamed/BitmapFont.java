package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A proportional font read from a glyph strip: a grid of `columns` cells per row, each cell
 * (strip width / columns) wide and `cellHeight` high, cell n holding character 32 + n (printable
 * ASCII; line breaks and other control characters take no room, the rest draw as '?'). A glyph
 * starts at its cell's left edge; its advance is its inked width plus one pixel, or half a cell
 * when the cell is blank (the space). The ink is taken from the strip's alpha and drawn in the
 * colour set with setColor; style 2 adds a black shadow one pixel down and right. Lines are `height` pixels apart (setSpacing), glyphs centred in them.
 */
public final class BitmapFont {

    private static final int FIRST_CHARACTER = 32;
    private static final int STYLE_SHADOW = 2;

    public int height;
    /** Pixels from the top of a line to the baseline. */
    public int ascent;
    /** Row of the baseline inside a glyph cell. */
    public int baseline;

    private Graphics graphics;
    private int[] alpha;
    private int stripWidth;
    private int stripHeight;
    private int columns;
    private int cellWidth;
    private int cellHeight;
    private int[] advances;
    private Image glyphs;
    private Image shadow;
    private int style;
    private int top;

    public BitmapFont(String path, Graphics graphics, byte style, int cellHeight, int columns) {
        this.graphics = graphics;
        this.cellHeight = cellHeight;
        this.columns = columns;
        Image strip = ImageLoader.loadImage(path);
        this.stripWidth = strip.getWidth();
        this.stripHeight = strip.getHeight();
        this.cellWidth = this.stripWidth / columns;
        this.alpha = new int[this.stripWidth * this.stripHeight];
        strip.getRGB(this.alpha, 0, this.stripWidth, 0, 0, this.stripWidth, this.stripHeight);
        for (int i = 0; i < this.alpha.length; ++i) {
            this.alpha[i] &= 0xFF000000;
        }
        this.advances = new int[columns * (this.stripHeight / cellHeight)];
        for (int i = 0; i < this.advances.length; ++i) {
            this.advances[i] = measure(i);
        }
        this.baseline = cellHeight - 3;
        this.glyphs = tint(0xFFFFFF);
        setStyle(style);
        setSpacing(cellHeight);
    }

    /** Inked width + 1 of glyph cell index, half a cell when blank. */
    private int measure(int index) {
        int left = index % this.columns * this.cellWidth;
        int top = index / this.columns * this.cellHeight;
        for (int x = this.cellWidth - 1; x >= 0; --x) {
            for (int y = 0; y < this.cellHeight; ++y) {
                if (this.alpha[(top + y) * this.stripWidth + left + x] != 0) {
                    return x + 2;
                }
            }
        }
        return this.cellWidth >> 1;
    }

    private Image tint(int rgb) {
        int[] pixels = new int[this.alpha.length];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = this.alpha[i] == 0 ? 0 : this.alpha[i] | rgb & 0xFFFFFF;
        }
        return Image.createRGBImage(pixels, this.stripWidth, this.stripHeight, true);
    }

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public final void setColor(int rgb) {
        this.glyphs = tint(rgb);
    }

    public final void setStyle(int style) {
        this.style = style;
        if ((style & STYLE_SHADOW) != 0 && this.shadow == null) {
            this.shadow = tint(0);
        }
    }

    /** Sets the line height; glyph cells are centred in it. */
    public final void setSpacing(int lineHeight) {
        this.height = lineHeight;
        this.top = Math.max(0, lineHeight - this.cellHeight) >> 1;
        this.ascent = this.top + this.baseline;
    }

    /** Cell of character, -1 for a control character. */
    private int glyphIndex(char character) {
        if (character < FIRST_CHARACTER) {
            return -1;
        }
        int index = character - FIRST_CHARACTER;
        return index < this.advances.length ? index : '?' - FIRST_CHARACTER;
    }

    public final int substringWidth(String text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            int index = glyphIndex(text.charAt(i));
            if (index >= 0) {
                width += this.advances[index];
            }
        }
        return width;
    }

    public final int stringWidth(String text) {
        return substringWidth(text, 0, text.length());
    }

    /** Draws text with its top-left corner at x, y. */
    public final void drawString(String text, int x, int y) {
        if ((this.style & STYLE_SHADOW) != 0) {
            drawGlyphs(this.shadow, text, x + 1, y + 1);
        }
        drawGlyphs(this.glyphs, text, x, y);
    }

    /** Draws text with its top-right corner at x, y. */
    public final void drawStringRightAligned(String text, int x, int y) {
        drawString(text, x - stringWidth(text), y);
    }

    private void drawGlyphs(Image image, String text, int x, int y) {
        y += this.top;
        for (int i = 0; i < text.length(); ++i) {
            int index = glyphIndex(text.charAt(i));
            if (index < 0) {
                continue;
            }
            this.graphics.drawRegion(image, index % this.columns * this.cellWidth, index / this.columns * this.cellHeight,
                    this.cellWidth, this.cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.advances[index];
        }
    }
}
