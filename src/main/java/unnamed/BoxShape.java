/*
 * Keeps particles from falling through a level rectangle, with collide, setOffset and compute all
 * reading the same current bounds. setOffset must run first to place the stored shape on a cell,
 * since collide and compute test only the shifted bounds and height.
 */
package unnamed;

/**
 * A flat floor over a rectangle: particles that sink below it are lifted back onto it and
 * take its grip.
 */
public final class BoxShape implements Collider {
    /**
     * The values as given to the constructor, so each setOffset starts from them and offsets never
     * pile up.
     */
    private float baseLeft;
    private float baseRight;
    private float baseTop;
    private float baseBottom;
    private float baseHeight;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float height;
    /**
     * Factor from Car.getTuning for this material, applied in collide.
     */
    private float friction;
    private byte material;

    public BoxShape(float left, float right, float top, float bottom, float height, byte material) {
        this.left = left;
        this.baseLeft = left;
        this.right = right;
        this.baseRight = right;
        this.top = top;
        this.baseTop = top;
        this.bottom = bottom;
        this.baseBottom = bottom;
        this.height = height;
        this.baseHeight = height;
        this.friction = Car.getTuning(material);
        this.material = material;
    }

    public final boolean collide(ParticleSet particles, int index) {
        // Each particle takes 10 floats; index + 4, 5 and 6 are x, y and z. The bounds are strict,
        // so a particle exactly on an edge is left alone.
        if (particles.positions[index + 4] > left && particles.positions[index + 4] < right
                && particles.positions[index + 6] > top && particles.positions[index + 6] < bottom
                && particles.positions[index + 5] < height) {
            particles.positions[index + 5] = height;
            // Moving index + 7..9 toward the new position by friction scales their difference from
            // it by 1 - friction; e.g. friction 0.25 keeps 75% of it.
            particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
            particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
            particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
            // index / 10 is the particle's number in the per-particle arrays.
            particles.visited[index / 10] = true;
            particles.states[index / 10] = material;
        }
        // Always false, even on contact.
        return false;
    }

    /**
     * Note the order x, z, y; CollisionSolver passes the cell's x and z times 4096, then its
     * height.
     */
    public final void setOffset(int offsetX, int offsetZ, int offsetY) {
        left = baseLeft + offsetX;
        right = baseRight + offsetX;
        top = baseTop + offsetZ;
        bottom = baseBottom + offsetZ;
        height = baseHeight + offsetY;
    }

    /** Height of the floor at (x, z), or the given height off the floor. */
    public final int compute(int x, int z, int y) {
        // Same strict bounds as collide, without the height test.
        if (x > left && x < right && z > top && z < bottom) {
            return (int) height;
        }
        return y;
    }
}
