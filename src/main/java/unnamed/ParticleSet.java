package unnamed;

/**
 * A soft body of particles held together by distance constraints, moved by ParticleWorld.
 * Ten floats a particle in positions: [0] weight (inverse mass), [1..3] rest position in the
 * body, [4..6] current world position, [7..9] previous world position.
 */
public final class ParticleSet {

    public float[] positions;
    public int count;
    /** Next body in the world's list. */
    public ParticleSet next;
    /** True while the world moves this body. */
    public boolean dirty;
    /** A particle hit something hard in this step. */
    public boolean active;
    /** Per particle: surface code of the contact in this step, -1 for a hard hit, 0 for none. */
    public byte[] states;
    /** Per particle: impact speed of a hard hit in this step. */
    public int[] ages;
    /** Per particle: in contact in this step. */
    public boolean[] visited;
    /** Per particle: was in contact in the previous step. */
    public boolean[] killed;
    /** Share of the velocity taken away by a hard hit. */
    public float size;
    private ConstraintSet[] constraints;

    public ParticleSet(float[] positions, float size, ConstraintSet[] constraints) {
        this.positions = positions;
        this.size = size;
        this.constraints = constraints;
        count = positions.length / 10;
        states = new byte[count];
        ages = new int[count];
        visited = new boolean[count];
        killed = new boolean[count];
    }

    /** Takes the constraints' lengths from the rest positions and clears the contacts. */
    public final void reset() {
        for (int i = 0; i < constraints.length; i++) {
            constraints[i].computeRestLengths();
        }
        for (int i = 0; i < count; i++) {
            states[i] = 0;
            ages[i] = 0;
            visited[i] = false;
            killed[i] = false;
        }
        active = false;
        dirty = true;
    }

    /** Ends a world step: pulls the particles back to the constraints' lengths. */
    public final void step() {
        for (int i = 0; i < constraints.length; i++) {
            constraints[i].relax();
        }
        for (int i = 0; i < count; i++) {
            killed[i] = visited[i];
        }
    }
}
