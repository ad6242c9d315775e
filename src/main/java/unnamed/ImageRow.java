package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRow extends Widget {

    private int gap;
    private int paddingTop, paddingBottom;
    private Image[] images;

    /**
     * A horizontal row of images.
     *
     * Images are centered relative to their widget.
     */
    public ImageRow(Image img) {
        super(null);

        images  = new Image[1];
        images[0] = img;

        gap = 3;
        paddingTop = paddingBottom = 3;

        layout();
    }

    public ImageRow(Image[] imgs) {
        super(null);

        images = imgs;
        gap = 3;
        paddingTop = paddingBottom = 3;

        layout();
    }

    public final void reset() {

    }

    /**
     * Draw the image row.
     */
    public final void render(int dt) {
        // Centered on the screen width, regardless of the widget's x.
        int x = (Game.screenWidth - width) >> 1;

        // render each image
        for (int i = 0; images != null && i < images.length ; ++i) {
            // Every entry must be a non-null image; width and height are read from each.
            Game.graphics.drawImage(images[i], x, y + paddingTop, Graphics.LEFT | Graphics.TOP);
            x += gap + images[i].getWidth();
        }
    }

    private void layout() {
        // size widget to fit contained images
        height = 0;
        width = 0;

        for (int i = 0; images != null && i < images.length; ++i) {
            height = Math.max(height, images[i].getHeight());
            width += images[i].getWidth();
        }

        // add the gaps between images
        if (images != null)
            width += gap * (images.length - 1);

        // The tallest image plus padding, e.g. a 10 px image gives a height of 16.
        height += paddingTop + paddingBottom;
    }

}
