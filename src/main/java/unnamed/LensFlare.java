/*
 * Draws a sun sprite and a chain of lens-flare sprites for a screen-space point, using images
 * loaded in the constructor and dropped by dispose. Both draw methods accept the point only when z
 * is negative and x and y lie less than one screen width or height outside the screen. They then
 * build a unit direction from the screen centre toward the point in 12-bit fixed point, where 4096
 * is one. Sprites are placed at fractions of the centre-to-point distance, either toward the point
 * or mirrored through the centre.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LensFlare {

    private Image sunImage;
    private Image[] lensImages;
    private Image glowImage;

    public LensFlare() {
        this.lensImages = new Image[4];
        this.sunImage = ImageLoader.loadImage("/data/interface/interface176/lensflare/sun.png");

        for (int i = 0; i < this.lensImages.length; ++i) {
            this.lensImages[i] = ImageLoader.loadImage("/data/interface/interface176/lensflare/lens" + i + ".png");
        }

        // The glow reuses lens1.png at a quarter of the sun image's width and height, so sunImage
        // must load before this line.
        this.glowImage = ImageLoader.loadScaledImage("/data/interface/interface176/lensflare/lens1.png", this.sunImage.getWidth() / 4, this.sunImage.getHeight() / 4);
    }

    public final void dispose() {
        for (int i = 0; this.lensImages != null && i < this.lensImages.length; ++i) {
            this.lensImages[i] = null;
        }
        this.lensImages = null;

        this.sunImage = null;
        this.glowImage = null;
    }

    public final void drawSun(Vector3D sunPosition) {
        int x = sunPosition.x;
        int y = sunPosition.y;
        int z = sunPosition.z;

        if (z < 0 && x > -Game.screenWidth && x < Game.screenWidth << 1 && y > -Game.screenHeight && y < Game.screenHeight << 1) {

            int screenCenterX = Game.screenWidth >> 1;
            int screenCenterY = Game.screenHeight >> 1;

            int dx = screenCenterX - x;
            int dy = screenCenterY - y;

            int distance = FixedMath.sqrt((long) (dx * dx + dy * dy));

            int dirX = -(dx << 12);
            int dirY = -(dy << 12);

            // Distance 0 means the point is the centre; skipping the division avoids dividing by
            // zero and leaves the direction at 0.
            if (distance > 0) {
                dirX /= distance;
                dirY /= distance;
            }

            if (this.sunImage != null) {
                // Example: centre (100, 100) and point (130, 140) give dx = -30, dy = -40,
                // distance 50, dirX = 30 * 4096 / 50 = 2457, dirY = 3276; the sun lands at 100 +
                // (2457 * 50 >> 12) = 129 and 139, a pixel short from truncation. Anchor 3 is
                // HCENTER | VCENTER in MIDP Graphics, centring the image there.
                Game.graphics.drawImage(this.sunImage, screenCenterX + (dirX * distance >> 12), screenCenterY + (dirY * distance >> 12), 3);
            }
        }
    }
    
    public final void drawLensFlares(Vector3D position) {
        int x = position.x;
        int y = position.y;
        int z = position.z;

        if (z < 0 && x > -Game.screenWidth && x < Game.screenWidth << 1 && y > -Game.screenHeight && y < Game.screenHeight << 1) {
            int screenCenterX = Game.screenWidth >> 1;
            int screenCenterY = Game.screenHeight >> 1;

            int dx = screenCenterX - x;
            int dy = screenCenterY - y;

            int distance = FixedMath.sqrt((long) (dx * dx + dy * dy));
            int dirX = -(dx << 12);
            int dirY = -(dy << 12);

            if (distance > 0) {
                dirX /= distance;
                dirY /= distance;
            }

            if (this.lensImages != null) {
                for (int i = 0; i < this.lensImages.length; ++i) {
                    // Sprite i needs a distance above 2000 + 1000 * i. Positive fractions (lens0
                    // at 1/2, glow 1/3, lens1 at 1/8) fall toward the point; negative ones (glow
                    // 1/2, lens2 at 1/4, glow 1/6, lens3 at 1/7, glow 1/10) fall on the far side
                    // of the centre.
                    switch (i) {
                    case 0 :
                        if (distance > 2000) {
                            // The division happens before the shift, so each offset is rounded
                            // twice toward zero.
                            Game.graphics.drawImage(this.lensImages[i], screenCenterX + (dirX * distance / 2 >> 12), screenCenterY + (dirY * distance / 2 >> 12), 3);

                            if (this.glowImage != null) {
                                Game.graphics.drawImage(this.glowImage, screenCenterX + (dirX * distance / 3 >> 12), screenCenterY + (dirY * distance / 3 >> 12), 3);
                            }
                        }
                        break;
                    case 1 :
                        if (distance > 3000) {
                            Game.graphics.drawImage(this.lensImages[i], screenCenterX + (dirX * distance / 8 >> 12), screenCenterY + (dirY * distance / 8 >> 12), 3);
                            if (this.glowImage != null) {
                                Game.graphics.drawImage(this.glowImage, screenCenterX - (dirX * distance / 2 >> 12), screenCenterY - (dirY * distance / 2 >> 12), 3);
                            }
                        }
                        break;
                    case 2 :
                        if (distance > 4000) {
                            Game.graphics.drawImage(this.lensImages[i], screenCenterX - (dirX * distance / 4 >> 12), screenCenterY - (dirY * distance / 4 >> 12), 3);
                            if (this.glowImage != null) {
                                Game.graphics.drawImage(this.glowImage, screenCenterX - (dirX * distance / 6 >> 12), screenCenterY - (dirY * distance / 6 >> 12), 3);
                            }
                        }
                        break;
                    case 3 :
                        if (distance > 5000) {
                            Game.graphics.drawImage(this.lensImages[i], screenCenterX - (dirX * distance / 7 >> 12), screenCenterY - (dirY * distance / 7 >> 12), 3);
                            if (this.glowImage != null) {
                                Game.graphics.drawImage(this.glowImage, screenCenterX - (dirX * distance / 10 >> 12), screenCenterY - (dirY * distance / 10 >> 12), 3);
                            }
                        }
                        break;
                    default :
                        break;
                    }
                }
            }
        }
    }
}
