package unnamed;

import javax.microedition.lcdui.Image;

public final class TiledBackground extends Backdrop {
	
    private Image image;

    public TiledBackground(final Image imageSource) {
        this.image = imageSource;
    }

    public final boolean isBlocking() {
        return true;
    }

    public final boolean isDone() {
        return true;
    }

    public final void paint() {
        if (image != null) {
        	
            for (int x = 0; x < Game.width; x += this.image.getWidth()) {
                for (int y = 0; y < Game.height; y += this.image.getHeight())
                    Game.graphics.drawImage(this.image, x, y, 20);
            }
        }
    }
}
