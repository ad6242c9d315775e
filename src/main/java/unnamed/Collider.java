/*
 * Interface for particle-group collision, offsets and computed integer values.
 */
package unnamed;

public interface Collider {

    public boolean collide(ParticleSet p, int group);
    public void setOffset(int prev_a, int a, int b);
    public int compute(int a, int p_a, int p_b);

}
