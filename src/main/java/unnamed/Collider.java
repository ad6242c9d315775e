package unnamed;

public interface Collider {

    public boolean accepts(ParticleSet p, int group);
    public void apply(int prev_a, int a, int b);
    public int compute(int a, int p_a, int p_b);

}
