package unnamed;

/**
 * 12-bit fixed point arithmetic: 4096 is 1.0, and angles run 4096 to the full turn.
 */
public final class FixedMath {

    /** Radians per angle unit. */
    private static final double RADIANS = Math.PI / 2048.0;

    private FixedMath() {
    }

    /** Sine of an angle (any int, wrapped to the turn), as 12-bit fixed point. */
    public static int sin(int angle) {
        // The mask wraps any int into one turn, and the result is rounded to nearest. For example,
        // -1024 wraps to 3072 and gives -4096.
        return (int) Math.floor(Math.sin((angle & 4095) * RADIANS) * 4096.0 + 0.5);
    }

    /** Cosine of an angle (any int, wrapped to the turn), as 12-bit fixed point. */
    public static int cos(int angle) {
        // Cosine is sine a quarter turn (1024) ahead.
        return sin(angle + 1024);
    }

    /** Square root of a 12-bit fixed point value, as 12-bit fixed point. */
    public static int sqrt(long value) {
        // The shift keeps 12 fraction bits in the result. For example, 4096 (1.0) gives sqrt(2^24)
        // = 4096.
        return (int) Math.sqrt((double) (value << 12));
    }

    /** 1 / sqrt of a 12-bit fixed point value, as 12-bit fixed point. */
    public static int invSqrt(int value) {
        // 262144 = 4096 * sqrt(4096). For example, 4096 (1.0) gives 4096. 0 gives
        // Integer.MAX_VALUE.
        return (int) (262144.0 / Math.sqrt(value));
    }

    /** Arc sine of a 12-bit fixed point value in [-4096, 4096], as an angle. */
    public static int asin(int value) {
        // The second argument is the cosine, sqrt(1 - value²), so the result is in [-1024, 1024].
        return atan2(value, sqrt((long) 4096 - ((long) value * value >> 12)));
    }

    /** Angle of the vector (x, y) measured from the x axis towards the y axis. */
    public static int atan2(int y, int x) {
        double ax = Math.abs((double) x);
        double ay = Math.abs((double) y);
        // arc tangent of the smaller ratio in [0, 1], error below 0.0015 rad
        double ratio = ax > ay ? ay / ax : ax / ay;
        double angle = Math.PI / 4.0 * ratio - ratio * (ratio - 1.0) * (0.2447 + 0.0663 * ratio);
        if (ay > ax) {
            angle = Math.PI / 2.0 - angle;
        }
        if (x < 0) {
            angle = Math.PI - angle;
        }
        if (y < 0) {
            angle = -angle;
        }
        // The result is rounded to the nearest unit in [-2048, 2048]. (0, 0) gives NaN here, which
        // casts to 0.
        return (int) Math.floor(angle / RADIANS + 0.5);
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /** The value, not below the lower bound. */
    public static int clamp(int lower, int value) {
        // Only the lower bound is applied. Larger values pass through unchanged.
        return value < lower ? lower : value;
    }

    /** Magnitude of a signed speed. */
    public static int abs(int value) {
        return value < 0 ? -value : value;
    }
}
