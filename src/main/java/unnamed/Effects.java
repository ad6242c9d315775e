package unnamed;

/**
 * Shared screen and sound effects: number formats for times and percentages, the framed box,
 * the scrolling pattern of the status bar, sound effects, and the white screen flash of the backdrop.
 */
public final class Effects {

    /** Milliseconds the white flash still lasts; the sky is drawn while it is 0. */
    private static long flashTime;
    /** Pixels the status bar pattern has scrolled. */
    private static float scrollOffset;

    private Effects() {
    }

    /** A time in milliseconds as minutes:seconds:hundredths, e.g. 1:27:73. */
    public static String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        return new StringBuffer().append(seconds / 60).append(':').append(twoDigits(seconds % 60))
                .append(':').append(twoDigits(milliseconds % 1000 / 10)).toString();
    }

    /** A summed time in milliseconds with two-digit minutes, e.g. 07:14:02 (the width of 00:00:00). */
    public static String formatValue(long milliseconds) {
        return milliseconds < 600000L ? '0' + formatTime(milliseconds) : formatTime(milliseconds);
    }

    /** A percentage with two decimals, e.g. 87.50%. */
    public static String formatPercent(float percent) {
        int hundredths = (int) (percent * 100.0F + 0.5F);
        return new StringBuffer().append(hundredths / 100).append('.').append(twoDigits(hundredths % 100))
                .append('%').toString();
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** A box filled with rgb and framed in black. */
    public static void fillBox(int x, int y, int width, int height, int rgb) {
        Game.graphics.setColor(rgb);
        Game.graphics.fillRect(x, y, width, height);
        Game.graphics.setColor(0);
        Game.graphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Draws the loading pattern tiled from top down to the bottom of the screen, shifted left by the
     * scrolled distance; when moving, the pattern first advances by speed pixels. The caller clips.
     */
    public static void scroll(boolean moving, int top, float speed) {
        if (moving) {
            scrollOffset += speed;
        }
        if (Game.loadingBackground == null) {
            return;
        }
        int tileWidth = Game.loadingBackground.getWidth();
        int tileHeight = Game.loadingBackground.getHeight();
        int left = -((int) scrollOffset % tileWidth + tileWidth) % tileWidth;
        for (int x = left; x < Game.screenWidth; x += tileWidth) {
            for (int y = top; y < Game.screenHeight; y += tileHeight) {
                Game.graphics.drawImage(Game.loadingBackground, x, y, 20);
            }
        }
    }

    /** Plays sound effect id. */
    public static void playEffect(int id) {
        Game.soundPlayer.playEffect(id);
    }

    /**
     * Advances the flash by delta ms; a positive flash starts a new flash of that many ms, with the
     * sound effect sound when it is positive too.
     */
    public static void update(long delta, long flash, int sound) {
        if (flash > 0) {
            flashTime = flash;
            if (sound > 0) {
                playEffect(sound);
            }
        } else {
            flashTime = Math.max(0L, flashTime - delta);
        }
    }

    /** True while no flash shows, i.e. the sky is drawn. */
    public static boolean isEnabled() {
        return flashTime == 0;
    }
}
