/*
 * Holds a 3D control-point path in flat x,y,z arrays and samples it as Catmull-Rom-style Hermite
 * segments. Points are appended with addPoint, then recompute must run before apply, so that
 * tangents and arc-length knots match the points. apply maps a normalized t in [0,1] to a segment
 * through the cumulative knots, evaluates position and derivative, builds an orthonormal frame
 * around a world-up axis and writes it into a 4096-scaled transform. The sample, direction, right,
 * up and prev arrays are reused scratch buffers, so each call overwrites the previous result.
 */
package unnamed;

public final class SplinePath {
    /**
     * 3000 floats hold 1000 points; addPoint does no bounds check, so count must stay at or below
     * 1000.
     */
    public float[] points = new float[3000];  // control points x,y,z
    public float[] tangents = new float[3000];
    public int count;
    public float totalLength;             // total path length
    /**
     * segmentLengths[i] approximates the arc length from point i to point i + 1.
     */
    public float[] segmentLengths = new float[3000];
    /**
     * knots[i] is the fraction of totalLength reached at the end of segment i.
     */
    public float[] knots = new float[3000];        // cumulative arc length (0-1)
    /**
     * Entries 0..2 hold a position and 3..5 the unnormalized derivative there.
     */
    public float[] sample = new float[6];         // output sample
    public float[] direction = new float[3];      // output direction vector
    public float[] right = new float[3];          // output right vector
    public float[] up = new float[3];             // output up vector
    public float[] prev = new float[3];           // previous point for length calc

    public SplinePath() {
        this.count = 0;
    }

    /**
     * Nulls every array but leaves count, so any later get with index < count, addPoint or
     * recompute throws NullPointerException.
     */
    public final void clear() {
        this.points = null;
        this.tangents = null;
        this.segmentLengths = null;
        this.knots = null;
        this.sample = null;
        this.direction = null;
        this.right = null;
        this.up = null;
        this.prev = null;
    }

    /**
     * Tangents, knots and totalLength keep their old values until recompute.
     */
    public final void reset() {
        this.count = 0;
    }

    public final void recompute() {
        // Tangents must come first, because computeKnots evaluates segments with them.
        this.computeTangents();
        this.computeKnots();
    }

    public final float get(int index, int component) {
        // An index at or past count, or a component above 2, yields 0; a negative index is not
        // guarded.
        if (index < this.count && component < 3) {
            return this.points[index * 3 + component];
        }
        return 0.0F;
    }

    public final void addPoint(float x, float y, float z) {
        this.points[this.count * 3] = x;
        this.points[this.count * 3 + 1] = y;
        this.points[this.count * 3 + 2] = z;
        ++this.count;
    }

    public final float getLength() {
        // A single point or none has no length; otherwise this returns the length from the last
        // recompute.
        if (this.count <= 1) {
            return 0.0F;
        }
        return this.totalLength;
    }

    /**
     * Apply path sampling: creates a transform at the given time
     * Returns: transform matrix
     */
    public final Transform apply(float t, Transform transform) {
        if (this.count < 2) {
            return transform;
        }

        // Get sampled position and tangent
        this.sample = this.evaluate(t);

        // Store direction (x, y, z)
        this.direction[0] = this.sample[3];
        // The derivative, not yet normalized.
        this.direction[1] = this.sample[4];
        this.direction[2] = this.sample[5];

        // Initialize up vector with Y axis
        this.up[0] = 0.0F;
        // World Y as the provisional up axis.
        this.up[1] = 1.0F;
        this.up[2] = 0.0F;

        // Cross product: right = up × direction
        this.right[0] = this.up[1] * this.direction[2] - this.up[2] * this.direction[1];
        this.right[1] = this.up[2] * this.direction[0] - this.up[0] * this.direction[2];
        this.right[2] = this.up[0] * this.direction[1] - this.up[1] * this.direction[0];

        // Recompute up = direction × right
        this.up[0] = this.direction[1] * this.right[2] - this.direction[2] * this.right[1];
        this.up[1] = this.direction[2] * this.right[0] - this.direction[0] * this.right[2];
        this.up[2] = this.direction[0] * this.right[1] - this.direction[1] * this.right[0];

        // Normalize right
        float rLen = (float)Math.sqrt(this.right[0] * this.right[0] + this.right[1] * this.right[1] + this.right[2] * this.right[2]);
        this.right[0] /= rLen;
        this.right[1] /= rLen;
        this.right[2] /= rLen;

        // Normalize direction
        float dLen = (float)Math.sqrt(this.direction[0] * this.direction[0] + this.direction[1] * this.direction[1] + this.direction[2] * this.direction[2]);
        this.direction[0] /= dLen;
        this.direction[1] /= dLen;
        this.direction[2] /= dLen;

        // Normalize up
        float uLen = (float)Math.sqrt(this.up[0] * this.up[0] + this.up[1] * this.up[1] + this.up[2] * this.up[2]);
        this.up[0] /= uLen;
        this.up[1] /= uLen;
        this.up[2] /= uLen;

        // Build transform matrix
        transform.setRaw(
                (int)(this.right[0] * 4096.0F), (int)(this.up[0] * 4096.0F), (int)(this.direction[0] * 4096.0F), (int)this.sample[0],
                -(int)(this.right[1] * 4096.0F), -(int)(this.up[1] * 4096.0F), -(int)(this.direction[1] * 4096.0F), -(int)this.sample[1],
                -(int)(this.right[2] * 4096.0F), -(int)(this.up[2] * 4096.0F), -(int)(this.direction[2] * 4096.0F), -(int)this.sample[2]
        );

        // The transform got right, up and direction as columns scaled by 4096, with the sampled
        // position as translation, and its second and third rows negated; the caller's transform
        // is changed in place.
        return transform;
    }

    /**
     * Evaluate position and direction at normalized time [0,1]
     */
    private float[] evaluate(float t) {
        if (this.count < 2) {
            return this.sample;
        }

        // Two points form a single segment, so t is used directly without the knots.
        if (this.count == 2) {
            // Single segment for 2 points
            return this.evaluateSegment(t, 0);
        }

        // Find segment
        for (int i = 0; i < this.count - 1; ++i) {
            // Takes the first segment whose end knot reaches t; with knots 0.25, 0.6, 1.0 and t =
            // 0.4, segment 1 gives segT = (0.4 - 0.25) / 0.35 ≈ 0.43.
            if (this.knots[i] >= t) {
                float segT;
                if (i == 0) {
                    segT = t / this.knots[0];
                } else {
                    segT = (t - this.knots[i - 1]) / (this.knots[i] - this.knots[i - 1]);
                }
                return this.evaluateSegment(segT, i);
            }
        }

        // A t above 1 (or NaN) matches no knot and returns the previous sample unchanged.
        return this.sample;
    }

    /**
     * Evaluate Hermite curve between two points
     */
    private float[] evaluateSegment(float t, int segmentIndex) {
        // At t = 0 only h00 is 1, giving the start point; at t = 1 only h01 is 1, giving the end
        // point.
        float t2 = t * t;
        float t3 = t2 * t;

        // Hermite basis functions
        float h00 = 2.0F * t3 - 3.0F * t2 + 1.0F;
        float h10 = t3 - 2.0F * t2 + t;
        float h01 = -2.0F * t3 + 3.0F * t2;
        float h11 = t3 - t2;

        // Offsets of the segment's end points
        int p0 = segmentIndex * 3;
        // segmentIndex + 1 must be below count.
        int p1 = (segmentIndex + 1) * 3;

        // Position
        this.sample[0] = this.points[p0] * h00 + this.tangents[p0] * h10 +
                this.points[p1] * h01 + this.tangents[p1] * h11;
        this.sample[1] = this.points[p0 + 1] * h00 + this.tangents[p0 + 1] * h10 +
                this.points[p1 + 1] * h01 + this.tangents[p1 + 1] * h11;
        this.sample[2] = this.points[p0 + 2] * h00 + this.tangents[p0 + 2] * h10 +
                this.points[p1 + 2] * h01 + this.tangents[p1 + 2] * h11;

        // Direction (derivative)
        float dh00 = 6.0F * t2 - 6.0F * t;
        float dh10 = 3.0F * t2 - 4.0F * t + 1.0F;
        float dh01 = -6.0F * t2 + 6.0F * t;
        float dh11 = 3.0F * t2 - 2.0F * t;

        this.sample[3] = this.points[p0] * dh00 + this.tangents[p0] * dh10 +
                this.points[p1] * dh01 + this.tangents[p1] * dh11;
        this.sample[4] = this.points[p0 + 1] * dh00 + this.tangents[p0 + 1] * dh10 +
                this.points[p1 + 1] * dh01 + this.tangents[p1 + 1] * dh11;
        this.sample[5] = this.points[p0 + 2] * dh00 + this.tangents[p0 + 2] * dh10 +
                this.points[p1 + 2] * dh01 + this.tangents[p1 + 2] * dh11;

        return this.sample;
    }

    /**
     * Compute arc length parameterization
     */
    private void computeKnots() {
        if (this.count <= 1) {
            this.totalLength = 0.0F;
            return;
        }

        this.totalLength = 0.0F;
        for (int seg = 0; seg < this.count - 1; ++seg) {
            // Each pass doubles the chord count until the length changes by less than 0.1 %. The
            // first pass always gives error 1, so at least two passes run.
            int steps = 1;
            float error = 1.0F;
            float prevError = 0.0F;

            while (error > 0.001) {
                float stepSize = 1.0F / steps;
                // Each pass restarts its chords at the segment's first point.
                this.prev[0] = this.points[seg * 3];
                this.prev[1] = this.points[seg * 3 + 1];
                this.prev[2] = this.points[seg * 3 + 2];
                this.segmentLengths[seg] = 0.0F;

                for (int k = 1; k <= steps; ++k) {
                    this.sample = this.evaluateSegment(k * stepSize, seg);
                    this.segmentLengths[seg] += Math.sqrt(
                            (this.sample[0] - this.prev[0]) * (this.sample[0] - this.prev[0]) +
                                    (this.sample[1] - this.prev[1]) * (this.sample[1] - this.prev[1]) +
                                    (this.sample[2] - this.prev[2]) * (this.sample[2] - this.prev[2])
                    );
                    this.prev[0] = this.sample[0];
                    this.prev[1] = this.sample[1];
                    this.prev[2] = this.sample[2];
                }

                // A zero-length segment gives 0/0 = NaN, and the NaN comparison ends the loop.
                error = (this.segmentLengths[seg] - prevError) / this.segmentLengths[seg];
                prevError = this.segmentLengths[seg];
                steps *= 2;
            }

            this.totalLength += this.segmentLengths[seg];
        }

        // Normalize to [0,1]
        for (int i = 0; i < this.count - 1; ++i) {
            // Knots accumulate each segment's share; if totalLength is 0, they become NaN except
            // the last.
            if (i == 0) {
                this.knots[i] = this.segmentLengths[i] / this.totalLength;
            } else {
                this.knots[i] = this.knots[i - 1] + this.segmentLengths[i] / this.totalLength;
            }
            if (i == this.count - 2) {
                // Forcing the last knot to exactly 1 lets evaluate find a segment for t = 1
                // despite float rounding.
                this.knots[i] = 1.0F;
            }
        }
    }

    /**
     * Compute tangents for Hermite curves (Catmull-Rom style)
     */
    private void computeTangents() {
        if (this.count > 1) {
            // Endpoints take the direction to their neighbour, so the path has a heading there too
            int last = (this.count - 1) * 3;
            for (int component = 0; component < 3; ++component) {
                // Each endpoint takes the full difference to its neighbour; with two points both
                // tangents equal P1 - P0.
                this.tangents[component] = this.points[3 + component] - this.points[component];
                this.tangents[last + component] = this.points[last + component] - this.points[last - 3 + component];
            }

            // Interior points: tangent = 0.5 * (P[i+1] - P[i-1])
            for (int i = 1; i < this.count - 1; ++i) {
                // Interior tangent is half the central difference; P[i-1].x = 0 and P[i+1].x = 20
                // give 10.
                this.tangents[i * 3] = 0.5F * (this.points[(i + 1) * 3] - this.points[(i - 1) * 3]);
                this.tangents[i * 3 + 1] = 0.5F * (this.points[(i + 1) * 3 + 1] - this.points[(i - 1) * 3 + 1]);
                this.tangents[i * 3 + 2] = 0.5F * (this.points[(i + 1) * 3 + 2] - this.points[(i - 1) * 3 + 2]);
            }
        }
    }
}
