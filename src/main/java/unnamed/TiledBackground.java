/*
 * Fills the screen with copies of one image, starting at the top-left corner and stepping by the
 * image's width and height. Copies at the right and bottom edges may hang past the screen. With a
 * null image nothing is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TiledBackground extends Backdrop {
	
    private Image image;

    public TiledBackground(final Image imageSource) {
        this.image = imageSource;
    }

    public final boolean isShown() {
        return true;
    }

    public final boolean isHidden() {
        return true;
    }

    public final void update() {
        if (image != null) {
        	
            for (int x = 0; x < Game.screenWidth; x += this.image.getWidth()) {
                for (int y = 0; y < Game.screenHeight; y += this.image.getHeight())
                    Game.graphics.drawImage(this.image, x, y, 20);
            }
        }
    }
}
