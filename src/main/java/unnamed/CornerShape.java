/*
 * Keeps particles above a tilted plane clipped to a rectangle, like BoxShape but pushing along the
 * plane's normal. setOffset must run before collide or compute, since it moves both the rectangle
 * and the plane.
 */
package unnamed;

/**
 * A sloped floor over a rectangle, the plane through three corner points: particles that sink
 * below it are pushed back out along its normal and take its grip.
 */
public final class CornerShape implements Collider {
    /**
     * Constructor bounds, kept so setOffset always shifts from them.
     */
    private float baseLeft;
    private float baseRight;
    private float baseTop;
    private float baseBottom;
    private float left;
    private float right;
    private float top;
    private float bottom;
    // unit normal, pointing up, and the plane's distance from the origin along it
    private float normalX;
    private float normalY;
    private float normalZ;
    private float baseDistance;
    private float distance;
    private float friction;
    private byte material;

    public CornerShape(float left, float right, float top, float bottom, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3, byte material) {
        this.left = left;
        this.baseLeft = left;
        this.right = right;
        this.baseRight = right;
        this.top = top;
        this.baseTop = top;
        this.bottom = bottom;
        this.baseBottom = bottom;
        // The cross product of the two edges from corner 1 is perpendicular to the plane. E.g.
        // corners (0,0,0), (100,0,0), (0,100,100) give (0, -10000, 10000).
        float ax = x2 - x1;
        float ay = y2 - y1;
        float az = z2 - z1;
        float bx = x3 - x1;
        float by = y3 - y1;
        float bz = z3 - z1;
        normalX = ay * bz - az * by;
        normalY = az * bx - ax * bz;
        normalZ = ax * by - ay * bx;
        float length = (float) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
        // A negative length flips the normal so normalY ends up positive; the example becomes (0,
        // 0.707, -0.707).
        if (normalY < 0) {
            length = -length;
        }
        normalX /= length;
        normalY /= length;
        normalZ /= length;
        // Every point p on the plane has normal · p equal to this, here 0.
        this.baseDistance = normalX * x1 + normalY * y1 + normalZ * z1;
        this.distance = baseDistance;
        this.friction = Car.getTuning(material);
        this.material = material;
    }

    public final boolean collide(ParticleSet particles, int index) {
        if (particles.positions[index + 4] > left && particles.positions[index + 4] < right
                && particles.positions[index + 6] > top && particles.positions[index + 6] < bottom) {
            // Positive depth means the particle is below the plane, and depth is how far along the
            // normal.
            float depth = distance - (normalX * particles.positions[index + 4] + normalY * particles.positions[index + 5] + normalZ * particles.positions[index + 6]);
            if (depth > 0) {
                // Adding normal times depth puts the particle exactly on the plane.
                particles.positions[index + 4] += normalX * depth;
                particles.positions[index + 5] += normalY * depth;
                particles.positions[index + 6] += normalZ * depth;
                // Scales the difference between index + 4..6 and index + 7..9 by 1 - friction, as
                // in BoxShape.
                particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
                particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
                particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
                particles.visited[index / 10] = true;
                particles.states[index / 10] = material;
            }
        }
        return false;
    }

    public final void setOffset(int offsetX, int offsetZ, int offsetY) {
        left = baseLeft + offsetX;
        right = baseRight + offsetX;
        top = baseTop + offsetZ;
        bottom = baseBottom + offsetZ;
        // Moving a plane by an offset o changes its distance by normal · o. The offsets come in
        // the order x, z, y.
        distance = baseDistance + normalX * offsetX + normalY * offsetY + normalZ * offsetZ;
    }

    /** Height of the slope at (x, z), or the given height off the slope. */
    public final int compute(int x, int z, int y) {
        if (x > left && x < right && z > top && z < bottom) {
            // Solves normal · (x, y, z) = distance for y. In the example at z = 50 this gives (0 +
            // 0.707 * 50) / 0.707 = 50.
            return (int) ((distance - normalX * x - normalZ * z) / normalY);
        }
        return y;
    }
}
