/*
 * Keeps particles out of an axis-aligned box through one chosen face and, for some materials,
 * applies surface friction near that face. Each particle is a record of ten floats in
 * ParticleSet.positions starting at index, with per-particle flags at index / 10. collide reads
 * the position in slots 4–6 and pulls slots 7–9 toward it. The side field picks the solid face: 0
 * pushes particles to top, 1 to left, 2 to bottom and 3 to right. setOffset moves the box relative
 * to the bounds given at construction, so it can be called every frame without drift.
 */
package unnamed;

public final class BounceWall implements Collider {
    /**
     * Face selector from 0 to 3; any other value makes collide leave every particle alone. The
     * initial 1 is always replaced by the constructor.
     */
    private short side = 1;
    /**
     * Bounds as constructed; setOffset adds to these rather than to the live bounds, so offsets
     * never accumulate.
     */
    private float baseLeft;
    private float baseRight;
    private float baseTop;
    private float baseBottom;
    private float left;
    private float right;
    private float top;
    private float bottom;
    /**
     * Width of the band outside the solid face where friction still applies to killed particles,
     * or to every particle when material is 99.
     */
    private float margin;
    /**
     * Damping fraction used in that band, looked up from the material once at construction.
     */
    private float friction;
    private byte material;

    public BounceWall(float left, float right, float top, float bottom, short side, byte material, float margin) {
        this.left = left;
        this.baseLeft = left;
        this.right = right;
        this.baseRight = right;
        this.top = top;
        this.baseTop = top;
        this.bottom = bottom;
        this.baseBottom = bottom;
        this.side = side;
        this.margin = margin;
        this.friction = Car.getTuning(material);
        this.material = material;
    }

    /**
     * Tests the particle whose record starts at index against the box and resolves any contact in
     * place. Every path returns false, so callers learn of contact through visited, states, ages
     * and active rather than through the result.
     */
    public final boolean collide(ParticleSet particles, int index) {
        switch (side) {
            case 0:
                // Side 0 applies when the particle lies between left and right and above bottom;
                // the inner tests then choose between penetration and the friction band above top.
                if (particles.positions[index + 4] > left && particles.positions[index + 4] < right && particles.positions[index + 6] < bottom) {
                    if (particles.positions[index + 6] > top) {
                        // Records the distance moved along slot 6 since slot 9 before clamping,
                        // e.g. 12.7 and 9.2 give (int)3.5 = 3.
                        particles.ages[index / 10] = FixedMath.abs((int) (particles.positions[index + 6] - particles.positions[index + 9]));
                        particles.positions[index + 6] = top;
                        // Shrinks the gap between each position slot and its partner in 7–9 by the
                        // fraction particles.size, e.g. a gap of 10 with size 0.3 becomes 7. This
                        // must follow the clamp so slot 9 moves toward the clamped value.
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * particles.size;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * particles.size;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * particles.size;
                        // Flags the whole set as touched and marks the particle with state -1 for
                        // a solid hit.
                        particles.active = true;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = -1;
                        return false;
                    }
                    // Not yet inside: a killed particle, or any particle when material is 99,
                    // within margin above top is damped by friction and tagged with the material.
                    if ((particles.killed[index / 10] || material == 99) && particles.positions[index + 6] > top - margin) {
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = material;
                        return false;
                    }
                }
                break;
            case 1:
                // Side 1 repeats these steps on the x axis for a particle left of right and
                // between top and bottom, and clamps it to left.
                if (particles.positions[index + 4] < right && particles.positions[index + 6] > top && particles.positions[index + 6] < bottom) {
                    if (particles.positions[index + 4] > left) {
                        particles.ages[index / 10] = FixedMath.abs((int) (particles.positions[index + 4] - particles.positions[index + 7]));
                        particles.positions[index + 4] = left;
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * particles.size;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * particles.size;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * particles.size;
                        particles.active = true;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = -1;
                        return false;
                    }
                    // The friction band extends margin to the left of left.
                    if ((particles.killed[index / 10] || material == 99) && particles.positions[index + 4] > left - margin) {
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = material;
                        return false;
                    }
                }
                break;
            case 2:
                // Side 2 mirrors side 0 downward: it clamps to bottom, and the friction band
                // reaches margin below bottom.
                if (particles.positions[index + 4] > left && particles.positions[index + 4] < right && particles.positions[index + 6] > top) {
                    if (particles.positions[index + 6] < bottom) {
                        particles.ages[index / 10] = FixedMath.abs((int) (particles.positions[index + 6] - particles.positions[index + 9]));
                        particles.positions[index + 6] = bottom;
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * particles.size;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * particles.size;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * particles.size;
                        particles.active = true;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = -1;
                        return false;
                    }
                    if ((particles.killed[index / 10] || material == 99) && particles.positions[index + 6] < bottom + margin) {
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = material;
                        return false;
                    }
                }
                break;
            case 3:
                // Side 3 mirrors side 1: it clamps to right, and the friction band reaches margin
                // past right.
                if (particles.positions[index + 4] > left && particles.positions[index + 6] > top && particles.positions[index + 6] < bottom) {
                    if (particles.positions[index + 4] < right) {
                        particles.ages[index / 10] = FixedMath.abs((int) (particles.positions[index + 4] - particles.positions[index + 7]));
                        particles.positions[index + 4] = right;
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * particles.size;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * particles.size;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * particles.size;
                        particles.active = true;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = -1;
                        return false;
                    }
                    if ((particles.killed[index / 10] || material == 99) && particles.positions[index + 4] < right + margin) {
                        particles.positions[index + 7] += (particles.positions[index + 4] - particles.positions[index + 7]) * friction;
                        particles.positions[index + 8] += (particles.positions[index + 5] - particles.positions[index + 8]) * friction;
                        particles.positions[index + 9] += (particles.positions[index + 6] - particles.positions[index + 9]) * friction;
                        particles.visited[index / 10] = true;
                        particles.states[index / 10] = material;
                        return false;
                    }
                }
        }
        // A particle outside both the box and the band, or any particle when side is unknown, is
        // left untouched.
        return false;
    }

    /**
     * Rebuilds each bound from its base, e.g. baseLeft 40 and offsetX 15 give left 55 however
     * often this is called.
     */
    public final void setOffset(int offsetX, int offsetY, int offsetZ) {
        left = baseLeft + offsetX;
        right = baseRight + offsetX;
        top = baseTop + offsetY;
        bottom = baseBottom + offsetY;
    }

    /**
     * Returns the given z unchanged.
     */
    public final int compute(int x, int y, int z) {
        return z;
    }
}
