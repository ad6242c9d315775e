package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Effect {

    public static boolean active;
    public int value;

    public Effect() {
        // The flag is static, so constructing any effect turns off effects globally.
        active = false;
    }

    /**
     * Sublcasses implement the render method.
     */
    public abstract void paint(Graphics g);

    /**
     * Update current instance.
     */
    public abstract void update(long dt);

    /**
     * Reset this effect.
     */
    public abstract void reset();

    /**
     * Enable or disable the effect.
     */
    public static void setActive(boolean b) {
        Effect.active = b;
    }

    /**
     * Set the value of the effect.
     */
    public final void setValue(int v) {
        // Kept within -4096..4096, i.e. -1.0..1.0 in 4096ths.
        value = clamp(-4096, 4096, v);
    }

    /** Clamp some value x between max and min. */
    public static int clamp(int min, int max, int x) {
        return Math.max(Math.min(max, x), min);
    }

    /** Smoothly interpolate between two values. */
    public static int smoothStep(int s0, int s1, int t) {
        if (t > 4096) return s1;
        else if (t < 0) return s0;

        // t0 = 1 - (1 - t)^2 in 4096ths. At t = 2048, t0 = 3072, three quarters of the way to s1.
        int t0 = -(((t - 4096) * (t - 4096)) >> 12) + 4096;
        return (s0 * (4096 - t0) + s1 * t0) >> 12;
    }

    /** Smoothly interpolate between two values. */
    public static int easeOut(int s0, int s1, int t) {
        if (t > 4096) return s1;
        else if (t < 0) return s0;

        // t0 = 1 - t^2 weights s0. At t = 2048, t0 = 3072, so the result is only a quarter of the
        // way to s1.
        int t0 = -((t * t) >> 12) + 4096;
        return (s0 * t0 + s1 * (4096 - t0)) >> 12;
    }

    /** Lerp (linearly interpolate) between two values. */
    public static int lerp(int s0, int s1, int t)  {
        if (t > 4096) return s1;
        else if (t < 0) return s0;

        return ((s0 * (4096 - t)) + (s1 * t)) >> 12;
    }

    /** Lerp (linearly interpolate) between two hex (ARGB) values. */
    public static int blendRgb(int a, int b, int t) {
        if (t > 4096) return b;
        else if (t < 0) return a;

        // >>> keeps alpha unsigned. Each channel is then peeled off by subtracting the higher ones
        // and blended separately.
        int a0 = a >>> 24, b0 = b >>> 24;
        int r0 = (a - (a0 << 24)) >> 16, r1 = (b - (b0 << 24)) >> 16;
        int g0 = (a - (a0 << 24) - (r0 << 16)) >> 8, g1 = (b - (b0 << 24) - (r1 << 16)) >> 8;
        int b0p = (a - (a0 << 24) - (r0 << 16) - (g0 << 8)), b1p = (b - (b0 << 24) - (r1 << 16) - (g1 << 8));

        return (((a0 * (4096 - t) + b0 * t) >> 12) << 24) + (((r0 * (4096 - t) + r1 * t) >> 12) << 16) +
                (((g0 * (4096 - t) + g1 * t) >> 12) << 8) + ((b0p * (4096 - t) + b1p * t) >> 12);
    }

}
