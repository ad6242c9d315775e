package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRow extends Widget {

    private int gap;
    private int paddingV, paddingH;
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
        paddingV = paddingH = 3;

        layout();
    }

    public ImageRow(Image[] imgs) {
        super(null);

        images = imgs;
        gap = 3;
        paddingV = paddingH = 3;

        layout();
    }

    public final void reset() {

    }

    /**
     * Draw the image row.
     */
    public final void render(int dt) {
        int x = (Game.screenWidth - order) >> 1;

        // render each image
        for (int i = 0; images != null && i < images.length ; ++i) {
            Game.graphics.drawImage(images[i], x, y + paddingV, Graphics.LEFT | Graphics.TOP);
            x += gap + images[i].getWidth();
        }
    }

    private void layout() {
        // size widget to fit contained images
        height = 0;
        order = 0;

        for (int i = 0; images != null && i < images.length; ++i) {
            height = Math.max(height, images[i].getHeight());
            order += images[i].getWidth();
        }

        // add the gaps between images
        if (images != null)
            order += gap * (images.length - 1);

        height += paddingV + paddingH;
    }

}
