/*
 * Keeps particles of a ParticleSet out of a rectangle in the x/z plane, whatever their height.
 * collide reads one particle's current and previous positions and rewrites them: a particle inside
 * is snapped to the nearest side, loses part of its velocity and is marked with a hard hit, while
 * one near the block is slowed and tagged with the material. setOffset moves the rectangle, and
 * compute leaves heights unchanged.
 */
package unnamed;

/**
 * A solid block over a rectangle, as high as the world: particles inside are pushed out through
 * the nearest side, and particles that touched it rub along it within the margin.
 */
public final class QuadShape implements Collider {
    /**
     * Unshifted bounds: setOffset adds offsets to these, so repeated calls do not add up.
     */
    private float baseLeft;
    private float baseRight;
    private float baseTop;
    private float baseBottom;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float margin;
    private float friction;
    private byte material;

    public QuadShape(float left, float right, float top, float bottom, byte material, float margin) {
        this.left = left;
        this.baseLeft = left;
        this.right = right;
        this.baseRight = right;
        this.top = top;
        this.baseTop = top;
        this.bottom = bottom;
        this.baseBottom = bottom;
        this.margin = margin;
        this.friction = Car.getTuning(material);
        this.material = material;
    }

    /**
     * index is the offset of the particle's first float, a multiple of 10, so index / 10 is its
     * slot in the per-particle arrays. It always returns false.
     */
    public final boolean collide(ParticleSet particles, int index) {
        float x = particles.positions[index + 4];
        float z = particles.positions[index + 6];
        if (x > left && x < right && z > top && z < bottom) {
            // out through the side with the least depth
            float toLeft = x - left;
            float toRight = right - x;
            float toTop = z - top;
            float toBottom = bottom - z;
            // Example: toLeft 1, toRight 9, toTop 3, toBottom 5 gives 1 < 3, so x is set to left.
            if (Math.min(toLeft, toRight) < Math.min(toTop, toBottom)) {
                // Impact speed is the distance moved along the pushed axis since the previous
                // step, cut to an int.
                particles.ages[index / 10] = FixedMath.abs((int) (x - particles.positions[index + 7]));
                particles.positions[index + 4] = toLeft < toRight ? left : right;
            } else {
                particles.ages[index / 10] = FixedMath.abs((int) (z - particles.positions[index + 9]));
                particles.positions[index + 6] = toTop < toBottom ? top : bottom;
            }
            // Moving the previous position towards the current one removes velocity: current 10,
            // previous 6, size 0.25 gives previous 7, so velocity drops from 4 to 3.
            particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * particles.size;
            particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * particles.size;
            particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * particles.size;
            particles.active = true;
            particles.visited[index / 10] = true;
            particles.states[index / 10] = -1;
            return false;
        }
        // Material 99 always gets this treatment; other materials get it only for particles in
        // contact in the previous step.
        if ((particles.killed[index / 10] || material == 99) && x > left - margin && x < right + margin
                && z > top - margin && z < bottom + margin) {
            particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
            particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
            particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
            particles.visited[index / 10] = true;
            particles.states[index / 10] = material;
        }
        return false;
    }

    public final void setOffset(int offsetX, int offsetZ, int offsetY) {
        left = baseLeft + offsetX;
        right = baseRight + offsetX;
        top = baseTop + offsetZ;
        bottom = baseBottom + offsetZ;
    }

    /**
     * The block has no top, so the height passes through unchanged.
     */
    public final int compute(int x, int z, int y) {
        return y;
    }
}
