package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw resources from the jar, and scales lengths from the 176 x 208 screen the
 * interface art ("interface176") is drawn for to the real screen.
 */
public final class ImageLoader {

    private static final int ART_WIDTH = 176;
    private static final int ART_HEIGHT = 208;

    private static int screenWidth = ART_WIDTH;
    private static int screenHeight = ART_HEIGHT;

    private ImageLoader() {
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int scaleX(int length) {
        return length * screenWidth / ART_WIDTH;
    }

    public static int scaleY(int length) {
        return length * screenHeight / ART_HEIGHT;
    }

    /** The image at path, or null when it cannot be read (callers such as TiledBackground test for null). */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** The image at path resized to width x height (nearest pixel), or null when it cannot be read. */
    public static Image loadScaledImage(String path, int width, int height) {
        Image source = loadImage(path);
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            int row = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; ++x) {
                pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /** The whole content of the resource at path. */
    public static byte[] loadBytes(String path) throws IOException {
        InputStream input = ImageLoader.class.getResourceAsStream(path);
        if (input == null) {
            throw new IOException(path);
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }
}
