/*
 * Draws an animated rain overlay whose strength follows the inherited value field. Three groups
 * share one seeded Random. Drops are scattered over the screen, fall, and drift away from the
 * vertical centre. Ten streaks are born near the centre and move outward toward the top or bottom.
 * Ten splash images are placed at random and shown on a timer. update advances all three in fixed
 * 30 ms steps and paint draws their current state; after reset releases the arrays and image,
 * neither may be called.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RainEffect extends Effect {
    /**
     * Colours for the fast, middle and slow speed bands used by paint.
     */
    private int lightColor = 8947848;
    private int midColor = 6710886;
    private int darkColor = 4473924;
    private int[] xs;
    private int[] ys;
    private int[] speeds;
    private int[] flakeX;
    private int[] flakeY;
    private int[] flakeSpeed;
    private Random random;
    private int width;
    private int height;
    /**
     * Milliseconds not yet consumed by a 30 ms step.
     */
    private int timeAccum;
    private int count;
    private Image dropImage;
    private int dropImageWidth;
    private int[] splashX;
    private int[] splashY;
    private int[] splashTimer;

    public RainEffect(int width, int height, int count) {
        this.count = count;
        this.width = width;
        this.height = height;
        // A fixed seed makes every run produce the same pattern.
        random = new Random(11L);
        timeAccum = 0;
        value = 0;
        resize(count);
        flakeX = new int[10];
        flakeY = new int[10];
        flakeSpeed = new int[10];
        for (int i = 0; i < flakeX.length; i++) {
            resetFlake(i);
            // Overrides the zero set by resetFlake so the streaks start at staggered speeds.
            flakeSpeed[i] = random.nextInt(4096);
        }
        dropImage = ImageLoader.loadImage("/data/interface/interface176/drop8.png");
        dropImageWidth = dropImage.getWidth();
        splashX = new int[10];
        splashY = new int[10];
        splashTimer = new int[10];
        for (int i = 0; i < splashX.length; i++) {
            placeSplash(i);
        }
    }

    /**
     * Sets the drop count and keeps existing drops up to the new size; slots beyond the old size
     * get random positions and speeds below 4096. A count of zero or less clears the arrays, so
     * paint and update then loop over no drops.
     */
    private void resize(int newCount) {
        if (newCount <= 0) {
            xs = null;
            ys = null;
            speeds = null;
            count = newCount;
            return;
        }
        if (xs == null || ys == null || speeds == null) {
            xs = new int[newCount];
            ys = new int[newCount];
            speeds = new int[newCount];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = random.nextInt(width);
                ys[i] = random.nextInt(height);
                speeds[i] = random.nextInt(4096);
            }
        } else {
            int[] newXs = new int[newCount];
            int[] newYs = new int[newCount];
            int[] newSpeeds = new int[newCount];
            if (newXs.length <= xs.length) {
                System.arraycopy(xs, 0, newXs, 0, newXs.length);
                System.arraycopy(ys, 0, newYs, 0, newYs.length);
                System.arraycopy(speeds, 0, newSpeeds, 0, newSpeeds.length);
            } else {
                System.arraycopy(xs, 0, newXs, 0, xs.length);
                System.arraycopy(ys, 0, newYs, 0, ys.length);
                System.arraycopy(speeds, 0, newSpeeds, 0, speeds.length);
                for (int i = xs.length - 1; i < newXs.length; i++) {
                    newXs[i] = random.nextInt(width);
                    newYs[i] = random.nextInt(height);
                    newSpeeds[i] = random.nextInt(4096);
                }
            }
            xs = null;
            ys = null;
            speeds = null;
            xs = newXs;
            ys = newYs;
            speeds = newSpeeds;
        }
        count = newCount;
    }

    public final void reset() {
        xs = null;
        ys = null;
        speeds = null;
        flakeX = null;
        flakeY = null;
        flakeSpeed = null;
        dropImage = null;
        splashX = null;
        splashY = null;
        splashTimer = null;
    }

    public final void paint(Graphics graphics) {
        int dx;
        int dy;
        for (int i = 0; i < count; i++) {
            // Speed bands: below 1400 is dark, 1400–2799 is mid, and faster drops are light.
            switch (speeds[i] / 1400) {
                case 0:
                    graphics.setColor(darkColor);
                    break;
                case 1:
                    graphics.setColor(midColor);
                    break;
                default:
                    graphics.setColor(lightColor);
                    break;
            }
            int length = dropLength(speeds[i]);
            dx = dropSlantX(i);
            graphics.drawLine(xs[i], ys[i], xs[i] + dx, ys[i] + length);
        }
        // Streaks appear only above value 1000 while Effect.active is set. Those in the upper half
        // stay hidden until value reaches 2200.
        if (value > 1000 && Effect.active) {
            for (int i = 0; i < flakeX.length; i++) {
                if (flakeY[i] < (height >> 1) && value < 2200) continue;
                switch (flakeSpeed[i] / 900) {
                    case 0:
                        graphics.setColor(darkColor);
                        break;
                    case 1:
                        graphics.setColor(midColor);
                        break;
                    default:
                        graphics.setColor(lightColor);
                        break;
                }
                int length = flakeLength(i);
                dx = flakeDrift(i);
                // Every streak is drawn a sixteenth of the height below its stored position.
                dy = height >> 4;
                graphics.drawLine(flakeX[i], flakeY[i] + dy, flakeX[i] + dx, flakeY[i] + length + dy);
            }
        }
        if (dropImage != null) {
            for (int i = 0; i < splashX.length; i++) {
                // A splash shows only while its timer exceeds 2000, the first part of its
                // 1900–4999 ms life.
                if (splashTimer[i] <= 2000 || splashTimer[i] <= 1900) continue;
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(dropImage, splashX[i], splashY[i], 20);
            }
        }
    }

    public final void update(long delta) {
        timeAccum += (int)delta;
        // advance the simulation in fixed 30 ms steps
        while (timeAccum > 30) {
            // Leftover time carries over: a delta of 75 runs two steps and keeps 15. A remainder
            // of exactly 30 waits for the next call because the test is strict.
            timeAccum -= 30;
            for (int i = 0; i < count; i++) {
                // Speed grows with intensity on each step, e.g. value 2048 adds 100; once it
                // passes 4200 the drop respawns.
                speeds[i] += (value * 200 >> 12);
                // Sway pushes each drop away from the vertical centre line.
                if (xs[i] > (width >> 1)) {
                    xs[i] += dropSway(speeds[i]);
                } else {
                    xs[i] -= dropSway(speeds[i]);
                }
                ys[i] += dropFall(speeds[i]);
                if (xs[i] > width || xs[i] < 0) {
                    resetDrop(i);
                }
                if (ys[i] > height) {
                    resetDrop(i);
                }
                if (speeds[i] > 4200) {
                    resetDrop(i);
                }
            }
            for (int i = 0; i < flakeX.length; i++) {
                flakeSpeed[i] += (value * 200 >> 12);
                if (flakeX[i] > (width >> 1)) {
                    flakeX[i] += flakeSway(flakeSpeed[i], flakeY[i] <= (height >> 1));
                } else {
                    flakeX[i] -= flakeSway(flakeSpeed[i], flakeY[i] <= (height >> 1));
                }
                // Streaks below the middle move down and those above move up, so they spread out
                // from the centre.
                if (flakeY[i] > (height >> 1)) {
                    flakeY[i] += dropFall(flakeSpeed[i]);
                } else {
                    flakeY[i] -= dropFall(flakeSpeed[i]);
                }
                if (flakeSpeed[i] > 4096) {
                    resetFlake(i);
                }
            }
            for (int i = 0; i < splashX.length; i++) {
                // Expired splashes respawn: below value 120 they go to x = width, y = 0, otherwise
                // to a random spot.
                if (splashTimer[i] <= 0) {
                    if (value < 120) {
                        resetSplash(i, true);
                    } else {
                        placeSplash(i);
                    }
                }
                splashTimer[i] -= 30;
                moveSplash(i);
            }
        }
    }

    private void resetSplash(int i, boolean fromRightEdge) {
        if (fromRightEdge) {
            splashX[i] = width;
            splashY[i] = 0;
        } else {
            // Subtracting the image width keeps the image on screen; both differences must be
            // positive or nextInt throws.
            splashX[i] = random.nextInt(width - dropImageWidth);
            splashY[i] = random.nextInt(height - dropImageWidth);
        }
        splashTimer[i] = random.nextInt(3100) + 1900;
    }

    private void placeSplash(int i) {
        resetSplash(i, false);
    }

    private void moveSplash(int i) {
        if (value < 512) {
            return;
        }
        // From value 512 upward, a splash drifts one pixel per step away from the centre once its
        // timer falls below 2050.
        if (splashTimer[i] < 2050) {
            if (splashX[i] > (width >> 1)) {
                splashX[i]++;
            } else {
                splashX[i]--;
            }
            if (splashY[i] > (height >> 1)) {
                splashY[i]++;
            } else {
                splashY[i]--;
            }
        }
    }

    private void resetDrop(int i) {
        // Respawn height depends on intensity: just above the top by default, within the top half
        // above value 1024, and within the top three quarters above 3000.
        ys[i] = -4;
        if (value > 3000) {
            ys[i] = random.nextInt(3 * height >> 2);
        } else if (value > 1024) {
            ys[i] = random.nextInt(height >> 1) - 4;
        }
        // Keeps a margin of 4·value/4096 on each side, e.g. value 2048 and width 176 give x from 2
        // to 173.
        xs[i] = random.nextInt(width - (8 * value >> 12)) + (4 * value >> 12);
        int remaining = 4096 - value;
        // A higher value lowers the cap on the starting speed; at 4096 or more every drop starts
        // at 0.
        speeds[i] = remaining <= 0 ? 0 : random.nextInt(remaining);
    }

    private void resetFlake(int i) {
        // Spawns within the central quarter of each axis, e.g. width 176 gives x from 66 to 109.
        flakeX[i] = random.nextInt(width >> 2) + (width >> 1) - (width >> 3);
        flakeY[i] = random.nextInt(height >> 2) + (height >> 1) - (height >> 3);
        flakeSpeed[i] = 0;
    }

    /**
     * Horizontal step per tick: zero for drops slower than 512, otherwise a 1–10 amplitude scaled
     * by speed and then scaled again by value.
     */
    private int dropSway(int speed) {
        if (speed < 512) {
            return 0;
        }
        return Effect.lerp(0, Effect.lerp(1, 10, speed), value);
    }

    private static int dropFall(int speed) {
        return Effect.smoothStep(2, 6, speed);
    }

    private static int dropLength(int speed) {
        return Effect.lerp(1, 4, speed);
    }

    private int dropSlantX(int i) {
        if (speeds[i] < 1024) {
            return 0;
        }
        int maxSlant = Effect.lerp(0, 5, value);
        if (xs[i] <= (width >> 1)) {
            // Slant grows with distance from the centre and points outward; the ratio passed in is
            // 0 at the middle and 4096 at the edge.
            return Effect.lerp(0, -maxSlant, ((width >> 1) - xs[i] << 12) / (width >> 1));
        }
        return Effect.lerp(0, maxSlant, (xs[i] - (width >> 1) << 12) / (width >> 1));
    }

    private int flakeLength(int i) {
        if (flakeY[i] > (height >> 1)) {
            return Effect.lerp(1, 10, flakeSpeed[i]);
        }
        // A negative length in the upper half makes the streak extend upward, the way it moves.
        return Effect.lerp(-1, -10, flakeSpeed[i]);
    }

    private int flakeDrift(int i) {
        if (flakeSpeed[i] < 1024) {
            return 0;
        }
        int maxDrift = Effect.lerp(0, 10, value);
        if (flakeX[i] <= (width >> 1)) {
            return Effect.lerp(0, -maxDrift, ((width >> 1) - flakeX[i] << 12) / (width >> 1));
        }
        return Effect.lerp(0, maxDrift, (flakeX[i] - (width >> 1) << 12) / (width >> 1));
    }

    /**
     * Streaks in the upper half (deep true) sway with an amplitude up to 10, lower ones up to 4.
     */
    private int flakeSway(int speed, boolean deep) {
        if (speed < 512) {
            return 0;
        }
        return Effect.lerp(0, Effect.lerp(1, deep ? 10 : 4, speed), value);
    }
}
