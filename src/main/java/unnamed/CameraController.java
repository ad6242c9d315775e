package unnamed;

public final class CameraController {

    /** Target cells, interleaved s.t. points[2n + 0] = cell x, points[2n + 1] = cell y. */
    private int[] points;
    /** Hit-times of the targets, indexed by hit count. */
    private int[] timestamps;

    /** Lookup entries as triples: entries[3n + 0] = id, entries[3n + 1] = cell x, entries[3n + 2] = cell y. */
    private short[] entries;
    /** Current hit-count. Once 2 * hitCount reaches points.length, the controller stops running. */
    public int hitCount;

    /** The current cell. */
    private int cellX, cellY;
    /** An edge-triggered hit-flag. True when a collision successfully incremented hitCount. */
    private boolean hitFlag;
    /** True when all targets have been hit. */
    public boolean finished;
    /** True if the cell changed in the last update. */
    private boolean moved;
    /** The track path. */
    private SplinePath path;
    /** Index of the path point nearest to the car. */
    private int nearest;
    /** False when moving against the path direction on both axes. */
    private boolean movingForward;
    /** While positive, lookups are blocked. */
    private int countdown;
    /** The car being controlled. */
    private Car host;

    /** Shared transform used by submit. */
    private static Transform command = new Transform();
    private static Vector3D scratch = new Vector3D();


    public CameraController(int[] points, short[] entries, SplinePath racetrack, Car car) {
        this.points = points;
        // Sized at twice points.length; only indices below points.length / 2 are written, one per
        // target.
        this.timestamps = new int[points.length << 1];

        this.entries = entries;

        path = racetrack;
        host = car;

        reset();
    }

    public final void reset() {
        for (int i = 0 ; i < timestamps.length ; ++i)
            timestamps[i] = 0;

        cellX = cellY = hitCount = 0;
        hitFlag = finished = false;
        movingForward = true;
        moved = true;
        countdown = 0;
        nearest = 0;
    }

    /**
     * Update the controller with the car's position.
     *
     * @param dt Time since the last update.
     */
    public final void update(int carX, int carY, int now, float x0, float y0, float x1, float y1, int dt) {
        if (finished) return;

        int prevX = cellX, prevY = cellY;
        // Rounds the position to the nearest 4096-unit cell: carX = 6144 gives 2, 6143 gives 1.
        cellX = (carX + 2048) >> 12;
        cellY = (carY + 2048) >> 12;
        moved = prevX != cellX || prevY != cellY;

        // assert collision
        if (cellX - points[2 * hitCount] == 0 && cellY - points[2 * hitCount + 1] == 0) {
            timestamps[hitCount] = now;
            ++hitCount;
            hitFlag = true;

            // all targets hit
            if (2 * hitCount >= points.length) {
                finished = true;
            }
        }

        // find the path point nearest to the car
        nearest = 0;
        // 2^25 squared units. Path points farther than about 5793 units are never chosen, and
        // nearest stays 0 if none is closer.
        float minDist = 3.3554432E7F;

        for (int i = 0 ; i < path.count ; ++i) {
            float x = path.get(i, 0) - carX, y = path.get(i, 2) - carY;
            float a = x * x + y * y;

            if (a < minDist) {
                minDist = a;
                nearest = i;
            }
        }

        // compare the movement with the direction of the next path segment
        if (path != null && nearest < path.count - 1) {
            float nx0 = path.get(nearest, 0), ny0 = path.get(nearest, 2);
            float nx1 = path.get(nearest + 1, 0), ny1 = path.get(nearest + 1, 2);

            float vx = nx1 - nx0, vz = ny1 - ny0;
            float dx = x1 - x0, dz = y1 - y0;

            // false when moving against the path on both axes
            movingForward = !((vx <= 0 && dx > 0) || (vx >= 0 && dx < 0)) || !((vz <= 0 && dz > 0) || (vz >= 0 && dz < 0));

            if (!movingForward) {
                int minT = nearest - 2;
                if (minT < 0)
                    minT = 0;

                // If the previous position lies in the same cell as the point two steps back, step
                // nearest back by one, never below 0.
                if (((((int) x0 + 2048) >> 12) - (((int) path.get(minT, 0) + 2048) >> 12)) == 0 && (((((int) y0 + 2048) >> 12) - (((int) path.get(minT, 2) + 2048) >> 12)) == 0))
                    nearest = (--nearest < 0) ? 0 : nearest;

                // Blocks lookupId until 500 units of dt have passed.
                countdown = 500;
            }

        }

        // Keeps decreasing below zero; isBusy only checks for a positive value.
        countdown -= dt;

    }

    public final void submit() {
        // Clears the block so lookups resume at once after a submit.
        countdown = 0;

        // The direction runs from the point two steps back to the nearest point.
        int minT = nearest - 2;
        if (minT < 0)
            minT = 0;

        float x0 = path.get(minT, 0);
        float y0 = path.get(minT, 1);
        float z0 = path.get(minT, 2);
        float x1 = path.get(nearest, 0);
        float y1 = path.get(nearest, 1) + (Car.getBodyPosition().y << 1);
        float z1 = path.get(nearest, 2);

        float vx = x1-x0, vy = y1-y0, vz = z1-z0;
        // Scales the direction to length 4096. A vector (3, 0, 4) becomes (2457.6, 0, 3276.8).
        float t = 4096f / (float) Math.sqrt((vx * vx) + (vy * vy) + (vz * vz));

        vx *= t;
        vy *= t;
        vz *= t;

        command.setRaw(
                (int) vz, 0, (int) vx, (int) x0,
                0, -4096, -((int) vy), -((int) y0 + Car.getBodyPosition().y),
                (int) vx, 0, -((int) vz), -((int) z0)
        );

        host.applyTransform(command);
        Car.resetSteering();
    }

    /**
     * Return the id of the entry at the current cell, or -1.
     */
    public final short lookupId() {
        // Reports only on the update that entered a new cell, and never while busy.
        if (!moved || isBusy())
            return -1;

        // The first triple matching the cell wins.
        for (int i = 0 ; i < entries.length ; i += 3) {
            if (entries[i + 1] == cellX && entries[i + 2] == cellY) {
                return entries[i];
            }
        }

        return -1;
    }

    public final boolean isBusy() {
        return countdown > 0;
    }

    /**
     * Read-and-clear, so each hit is reported once.
     */
    public final boolean consumeHitFlag() {
        boolean result = hitFlag;
        hitFlag = false;
        return result;
    }

    /**
     * Fraction (0-1) of the car's projection along the segment ending at the nearest point.
     */
    private float progressInSegment() {
        if (nearest == 0) return 0f;

        float nx0 = path.get(nearest, 0);
        float ny0 = path.get(nearest, 2);
        float nx1 = path.get(nearest - 1, 0);
        float ny1 = path.get(nearest - 1, 2);

        float x = nx0-nx1, z = ny0-ny1;
        scratch = Car.applyPosition(scratch);
        float t = (scratch.x-nx1) * x + (scratch.z-ny1) * z;
        // The projection is divided by the squared segment length and clamped to 0..1.
        t = (t <= 0) ? 0f : ((t >= (x*x + z*z)) ? 1f : t / (x*x + z*z));

        return t;
    }

    /**
     * Progress along the path, in 4096ths.
     */
    public final int getProgress() {
        if (finished) return 4096;
        else if (path == null) return 0;

        final int c = path.count;

        if (nearest > c) return 0;
        // Segment bounds in 4096ths. With count 10 and nearest 3, s0 = 819 and s1 = 1228.
        int s0 = Math.max(0, nearest - 1) * 4096 / c;
        int s1 = nearest * 4096 / c;

        return s0 + ((int) ((s1 - s0) * progressInSegment()));
    }

}
