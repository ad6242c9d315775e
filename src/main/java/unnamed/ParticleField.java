/*
 * Animates two sets of points drawn as small filled rectangles: count particles spread over the
 * area, and ten drops that start near the centre. update advances both sets in 50 ms steps,
 * pushing each point away from the horizontal middle and respawning it when it leaves the area or
 * its phase passes a limit. paint colours each point by blending two colours by its phase. The
 * inherited value field acts as an intensity that speeds phases, widens drift, moves respawn areas
 * and, above 1000, shows the drops. reset releases every array, and nothing in this class rebuilds
 * them.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleField extends Effect {

    /**
     * These two colours are the ends of the phase blend. In alternate mode pickPalette overwrites
     * them for each particle.
     */
    private int starColor;
    private int trailColor;
    private Random random;
    private boolean alternate;
    /**
     * Milliseconds not yet consumed by a 50 ms step are carried into the next update call.
     */
    private int timeAccumulator;
    private int count;
    private int maxWidth;
    private int maxHeight;
    private int[] xs;
    private int[] ys;
    private int[] phases;
    private int[] dropXs;
    private int[] dropYs;
    private int[] dropPhases;


    public ParticleField(int maxWidth, int maxHeight, int count) {
        starColor = 0xffffff;
        trailColor = 0x666666;
        init(maxWidth, maxHeight, count, false);
    }

    public ParticleField(int maxWidth, int maxHeight, int count, boolean alternate) {
        starColor = 0xffffff;
        trailColor = 0x666666;
        init(maxWidth, maxHeight, count, alternate);
    }

    private void init(int maxWidth, int maxHeight, int count, boolean alternate) {
        this.alternate = alternate;
        this.count = count;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        // fixed seeds keep the pattern the same on every run
        if (alternate) {
            // The seed chosen here fixes the whole starting layout, so each mode always starts
            // with the same layout.
            random = new Random(13L);
        } else {
            random = new Random(11L);
        }
        timeAccumulator = 0;
        // With value at 0, each step adds (0 * 300) >> 12 = 0 to a phase, so particles stay put
        // until the intensity is raised.
        value = 0;
        resizeArrays(count);
        dropXs = new int[10];
        dropYs = new int[10];
        dropPhases = new int[10];
        for (int i = 0; i < dropXs.length; i++) {
            resetDrop(i);
            // resetDrop sets the phase to 0, so the phase is randomised afterwards to keep the
            // drops out of step.
            dropPhases[i] = random.nextInt(4096);
        }
    }

    /**
     * A count of zero or less drops the arrays. Missing arrays are created with random positions
     * and phases. Otherwise the old entries are kept: shrinking truncates them, and growing copies
     * them and fills the new slots randomly.
     */
    private void resizeArrays(int newCount) {
        if (newCount <= 0) {
            xs = null;
            ys = null;
            phases = null;
            count = newCount;
            return;
        }
        if (xs == null || ys == null || phases == null) {
            xs = new int[newCount];
            ys = new int[newCount];
            phases = new int[newCount];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = random.nextInt(maxWidth);
                ys[i] = random.nextInt(maxHeight);
                phases[i] = random.nextInt(4096);
            }

        } else {
            int tempXs[] = new int[newCount];
            int tempYs[] = new int[newCount];
            int tempPhases[] = new int[newCount];
            if (tempXs.length <= xs.length) {
                System.arraycopy(xs, 0, tempXs, 0, tempXs.length);
                System.arraycopy(ys, 0, tempYs, 0, tempYs.length);
                System.arraycopy(phases, 0, tempPhases, 0, tempPhases.length);
            } else {
                System.arraycopy(xs, 0, tempXs, 0, xs.length);
                System.arraycopy(ys, 0, tempYs, 0, ys.length);
                System.arraycopy(phases, 0, tempPhases, 0, phases.length);
                for (int i = xs.length - 1; i < tempXs.length; i++) {
                    tempXs[i] = random.nextInt(maxWidth);
                    tempYs[i] = random.nextInt(maxHeight);
                    tempPhases[i] = random.nextInt(4096);
                }

            }
            xs = null;
            ys = null;
            phases = null;
            xs = tempXs;
            ys = tempYs;
            phases = tempPhases;
        }
        count = newCount;
    }

    public final void reset() {
        xs = null;
        ys = null;
        phases = null;
        dropXs = null;
        dropYs = null;
        dropPhases = null;
    }

    /**
     * Cycles four colour pairs by particle index. For example, index 6 gives 6 % 4 = 2, the blue
     * pair 255 and 102.
     */
    private void pickPalette(int i) {
        switch (i % 4) {
            case 0:
                starColor = 0xff0000;
                trailColor = 0x660000;
                break;

            case 1:
                starColor = 65280;
                trailColor = 26112;
                break;

            case 2:
                starColor = 255;
                trailColor = 102;
                break;

            case 3:
                starColor = 0xff00ff;
                trailColor = 0x660066;
                break;
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < count; i++) {
            // The sine argument maps a quarter of maxHeight to 4096: with maxHeight 320, y 80
            // gives (80 << 12) / 80 = 4096. xOffset is that sine times 3, shifted down 12 bits.
            int yFactor = FixedMath.sin((ys[i] << 12) / (maxHeight >> 2));
            int xOffset = (yFactor * 3) >> 12;
            int size = computeSway(phases[i]);
            int h = size;
            int col;
            if (alternate) {
                pickPalette(i);
                col = Effect.blendRgb(trailColor, starColor, phases[i]);
                // In alternate mode the height follows the sine, so the rectangle's height varies
                // with its vertical position.
                h = (size * yFactor) >> 12;
                // flipped side is drawn darker
                if (h < 0) {
                    h = -h;
                    col = Effect.blendRgb(col, 0, 3072);
                }
            } else {
                col = Effect.blendRgb(trailColor, starColor, phases[i]);
            }
            g.setColor(col);
            g.fillRect(xs[i] + xOffset, ys[i], size, h);
        }

        // Drops appear only when value exceeds 1000 and Effect.active is set. Below 2200, only
        // drops in the lower half are drawn. Each drop is shifted down by maxHeight / 16, which is
        // 20 for a height of 320.
        if (value > 1000 && Effect.active) {
            for (int i = 0; i < dropXs.length; i++) {
                if (dropYs[i] < (maxHeight >> 1) && value < 2200) {
                    continue;
                }
                int col = Effect.blendRgb(trailColor, starColor, dropPhases[i]);
                g.setColor(col);
                // For drops in the upper half dropSize is negative, and MIDP fillRect draws
                // nothing when the width or height is zero or less.
                int size = dropSize(i);
                int verticalShift = maxHeight >> 4;
                g.fillRect(dropXs[i], dropYs[i] + verticalShift, size, size);
            }

        }
    }

    public final void update(long dt) {
        // advance the simulation in fixed 50 ms steps
        for (timeAccumulator += dt; timeAccumulator > 50; timeAccumulator -= 50) {
            for (int i = 0; i < count; i++) {
                // At value 4096 each step adds 300 to the phase, and at 2048 it adds 150.
                phases[i] += (value * 300) >> 12;
                // Particles right of the centre drift right and the rest drift left, so the field
                // spreads outwards from the middle.
                if (xs[i] > (maxWidth >> 1)) {
                    xs[i] += computeDrift(phases[i]);
                } else {
                    xs[i] -= computeDrift(phases[i]);
                }
                ys[i] += computeFall(phases[i]);
                // A particle respawns on any of three conditions: it leaves the sides, falls below
                // the bottom, or its phase exceeds 4200.
                if (xs[i] > maxWidth || xs[i] < 0) {
                    resetParticle(i);
                }
                if (ys[i] > maxHeight) {
                    resetParticle(i);
                }
                if (phases[i] > 4200) {
                    resetParticle(i);
                }
            }

            for (int i = 0; i < dropXs.length; i++) {
                dropPhases[i] += (value * 200) >> 12;
                if (dropXs[i] > (maxWidth >> 1)) {
                    // Drops in the upper half may step up to 10 pixels and the rest up to 4. They
                    // also move vertically away from the middle, up when above it and down when
                    // below.
                    dropXs[i] += computeStep(dropPhases[i], dropYs[i] <= (maxHeight >> 1));
                } else {
                    dropXs[i] -= computeStep(dropPhases[i], dropYs[i] <= (maxHeight >> 1));
                }
                if (dropYs[i] > (maxHeight >> 1)) {
                    dropYs[i] += computeFall(dropPhases[i]);
                } else {
                    dropYs[i] -= computeFall(dropPhases[i]);
                }
                if (dropPhases[i] > 2048) {
                    resetDrop(i);
                }
            }

        }

    }

    /**
     * The respawn height depends on value. Above 3000 a particle starts anywhere in the top three
     * quarters; above 1024 it starts in the top half shifted up 4; otherwise it starts at -4, just
     * above the top edge.
     */
    private void resetParticle(int i) {
        ys[i] = -4;
        if (value > 3000) {
            ys[i] = random.nextInt((maxHeight * 3) >> 2);
        } else if (value > 1024) {
            ys[i] = random.nextInt(maxHeight >> 1) - 4;
        }
        // The x range narrows with value. With maxWidth 240 and value 2048, this is nextInt(240 -
        // 4) + 2, giving 2 to 237.
        xs[i] = (random.nextInt(maxWidth - ((value * 8) >> 12)) + ((value * 4) >> 12));
        int rem = 4096 - value;
        // Higher intensity gives smaller starting phases. The guard keeps nextInt's bound positive
        // and uses phase 0 once value reaches 4096.
        phases[i] = rem > 0 ? random.nextInt(rem) : 0;
    }

    private void resetDrop(int i) {
        // Drops start within an eighth of the size around the centre. With maxWidth 240, x is
        // nextInt(60) + 120 - 30, giving 90 to 149.
        dropXs[i] = (random.nextInt(maxWidth >> 2) + (maxWidth >> 1)) - (maxWidth >> 3);
        dropYs[i] = (random.nextInt(maxHeight >> 2) + (maxHeight >> 1)) - (maxHeight >> 3);
        dropPhases[i] = 0;
    }

    private int computeDrift(int phase) {
        // Phases below 512 give no horizontal movement, so fresh particles fall straight for a
        // while before drifting.
        if (phase < 512) {
            return 0;
        }
        return Effect.easeOut(0, Effect.lerp(1, 15, phase), value);
    }

    private static int computeFall(int phase) {
        return Effect.smoothStep(1, 4, phase);
    }

    private static int computeSway(int phase) {
        return Effect.lerp(1, 5, phase);
    }

    private int dropSize(int i) {
        if (dropYs[i] > (maxHeight >> 1)) {
            return Effect.lerp(1, 10, dropPhases[i]);
        } else {
            return Effect.lerp(-1, -10, dropPhases[i]);
        }
    }

    private int computeStep(int phase, boolean flag) {
        if (phase < 512) {
            return 0;
        }
        // The same 512 delay applies to drops. Their step size is then scaled by the intensity
        // value.
        return Effect.lerp(0, Effect.lerp(1, flag ? 10 : 4, phase), value);
    }
}
