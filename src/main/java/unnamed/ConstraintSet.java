/*
 * Holds distance constraints between pairs of particles and relaxes them one pass per call. pairs
 * stores two record start indices into ParticleSet.positions for each constraint.
 * computeRestLengths must run first: it takes squared rest lengths from slots 1–3. relax then
 * nudges the live positions in slots 4–6, weighting each end by its slot 0.
 */
package unnamed;

public final class ConstraintSet {
    private ParticleSet particles;
    private int[] pairs;
    private float[] restLengths;
    private int pairCount;

    public ConstraintSet(ParticleSet particles, int[] pairs) {
        this.particles = particles;
        this.pairs = pairs;
        // An odd trailing entry in pairs is ignored.
        this.pairCount = pairs.length / 2;
        restLengths = new float[pairCount];
    }

    public final void computeRestLengths() {
        for (int i = 0; i < pairCount; i++) {
            float dx = particles.positions[pairs[2 * i] + 1] - particles.positions[pairs[2 * i + 1] + 1];
            float dy = particles.positions[pairs[2 * i] + 2] - particles.positions[pairs[2 * i + 1] + 2];
            float dz = particles.positions[pairs[2 * i] + 3] - particles.positions[pairs[2 * i + 1] + 3];
            restLengths[i] = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // stored squared
            restLengths[i] *= restLengths[i];
        }
    }

    public final void relax() {
        int offset = 0;
        for (int k = 0; k < pairCount; k++) {
            float dx = particles.positions[pairs[offset + 1] + 4] - particles.positions[pairs[offset] + 4];
            float dy = particles.positions[pairs[offset + 1] + 5] - particles.positions[pairs[offset] + 5];
            float dz = particles.positions[pairs[offset + 1] + 6] - particles.positions[pairs[offset] + 6];
            // Square-root-free correction: r²/(d²+r²) − 0.5 is zero at the rest length, negative
            // when the pair is stretched and positive when it is compressed, and is then divided
            // by the mean weight. E.g. d² = 3r² gives −0.25, which pulls the ends toward each
            // other.
            float correction = (restLengths[k] / (dx * dx + dy * dy + dz * dz + restLengths[k]) - 0.5f)
                    / ((particles.positions[pairs[offset]] + particles.positions[pairs[offset + 1]]) * 0.5f);
            // Each end moves along the pair axis in proportion to its own slot 0, so a zero there
            // holds that end fixed.
            particles.positions[pairs[offset] + 4] -= correction * dx * particles.positions[pairs[offset]];
            particles.positions[pairs[offset] + 5] -= correction * dy * particles.positions[pairs[offset]];
            particles.positions[pairs[offset] + 6] -= correction * dz * particles.positions[pairs[offset]];
            particles.positions[pairs[offset + 1] + 4] += correction * dx * particles.positions[pairs[offset + 1]];
            particles.positions[pairs[offset + 1] + 5] += correction * dy * particles.positions[pairs[offset + 1]];
            particles.positions[pairs[offset + 1] + 6] += correction * dz * particles.positions[pairs[offset + 1]];
            offset += 2;
        }
    }
}
