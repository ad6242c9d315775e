package unnamed;

/**
 * A sphere in world space around a node and everything below it.
 */
public final class BoundingSphere {

    public Vector3D center = new Vector3D();

    public int radius;

    public final void set(int x, int y, int z, int r) {
        center.set(x, y, z);
        radius = r;
    }

    /** Grows this sphere to the smallest one that also encloses other. */
    public final void include(BoundingSphere other) {
        long dx = other.center.x - center.x;
        long dy = other.center.y - center.y;
        long dz = other.center.z - center.z;
        long distance = (long) Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
        if (distance + other.radius <= radius) {
            return;
        }
        if (distance + radius <= other.radius) {
            center.copyFrom(other.center);
            radius = other.radius;
            return;
        }
        long newRadius = (distance + radius + other.radius) >> 1;
        long shift = newRadius - radius;
        center.x += (int) (dx * shift / distance);
        center.y += (int) (dy * shift / distance);
        center.z += (int) (dz * shift / distance);
        radius = (int) newRadius;
    }
}
