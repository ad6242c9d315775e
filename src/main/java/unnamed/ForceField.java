/*
 * Moves particles of a ParticleSet onto a circle in the plane of position slots idx+4 and idx+6,
 * and tests only particles inside an axis-aligned box. Each particle spans ten floats, slots 4–6
 * and 7–9 hold two points, and the per-particle arrays are indexed by idx/10. With attracts false,
 * particles beyond the radius are moved back onto the circle; with attracts true, particles inside
 * it are moved out to it. In a band of width attractionForce beside the circle, slots 7–9 are
 * pulled toward 4–6 for killed particles, or for every particle when attackedByID is 99.
 */
package unnamed;

public final class ForceField implements Collider
{
    private float minX, maxX, minY, maxY, radius, attractionForce;
    /**
     * Constructor values kept so that setOffset places the field relative to them.
     */
    private float originMinX, originMaxX, originMinY, originMaxY;
    private float centerX, centerY;
    private float originCenterX, originCenterY;

    /**
     * Blend factor for the band case, taken from Car.getTuning for the given car.
     */
    private float strength;

    private byte attackedByID;
    private boolean attracts;

    public ForceField(float minx, float maxx, float tminy, float maxy, float radius,
            float x, float y, boolean attract, byte carID, float attractionForce)
    {
        minX = minx;
        originMinX = minx;
        maxX = maxx;
        originMaxX = maxx;
        maxY = maxy;
        originMinY = tminy;
        minY = tminy;
        originMaxY = maxy;
        this.radius = radius;

        centerX = x;
        originCenterX = x;
        centerY = y;
        originCenterY = y;

        attracts = attract;
        this.attractionForce = attractionForce;

        strength = Car.getTuning(carID);
        this.attackedByID = carID;
    }

    /**
     * idx is the first slot of a particle, a multiple of ten; the method always returns false.
     */
    public final boolean collide( ParticleSet pset, int idx )
    {
        if( pset.positions[idx+4] > minX && pset.positions[idx+4] < maxX &&
            pset.positions[idx+6] > minY && pset.positions[idx+6] < maxY )
        {
            float dx = pset.positions[idx+4] - centerX;
            float dy = pset.positions[idx+6] - centerY;

            float dist = (float) Math.sqrt( dx * dx + dy * dy );

            if( !attracts )
            {
                if( dist > radius )
                {
                    // The particle is moved radially by radius - dist: with radius 10 and dx = 12,
                    // dy = 0 it shifts by -2 and lands on the circle.
                    float tdx = pset.positions[idx+7] - centerX;
                    float tdy = pset.positions[idx+9] - centerY;

                    float tdist = (float) Math.sqrt( tdx * tdx + tdy * tdy );
                    // ages records, as a non-negative int, how much the distance from the center
                    // differs between the two points.
                    pset.ages[idx/10] = FixedMath.abs((int) (tdist - dist));

                    // Move the particle back onto the radius
                    pset.positions[idx+4] += ( radius - dist ) * dx / dist;
                    pset.positions[idx+6] += ( radius - dist ) * dy / dist;

                    // Slots 7–9 then move toward the corrected point by the set-wide fraction
                    // pset.size, and active, visited and a state of -1 mark the hit.
                    pset.positions[idx+7] += ( pset.positions[idx+4] - pset.positions[idx+7] ) * pset.size;
                    pset.positions[idx+8] += ( pset.positions[idx+5] - pset.positions[idx+8] ) * pset.size;
                    pset.positions[idx+9] += ( pset.positions[idx+6] - pset.positions[idx+9] ) * pset.size;

                    pset.active = true;
                    pset.visited[idx/10] = true;
                    pset.states[idx/10] = -1;
                }
                else if( ( pset.killed[idx/10] || attackedByID == 99 ) && dist > radius - attractionForce )
                {
                    // This band lies just inside the radius; matching particles are tagged with
                    // attackedByID as their state.
                    pset.positions[idx+7] += ( pset.positions[idx+4] - pset.positions[idx+7] ) * strength;
                    pset.positions[idx+8] += ( pset.positions[idx+5] - pset.positions[idx+8] ) * strength;
                    pset.positions[idx+9] += ( pset.positions[idx+6] - pset.positions[idx+9] ) * strength;

                    pset.visited[idx/10] = true;
                    pset.states[idx/10] = attackedByID;
                }
            }
            else
            {
                // Mirror case: particles inside the radius are pushed out to it, and the band lies
                // just outside.
                if( dist < radius )
                {
                    float tdx = pset.positions[idx+7] - centerX;
                    float tdy = pset.positions[idx+9] - centerY;

                    float tdist = (float) Math.sqrt( tdx * tdx + tdy * tdy );
                    pset.ages[idx/10] = FixedMath.abs((int) (tdist - dist));

                    // Move the particle back onto the radius
                    pset.positions[idx+4] += ( radius - dist ) * dx / dist;
                    pset.positions[idx+6] += ( radius - dist ) * dy / dist;

                    pset.positions[idx+7] += ( pset.positions[idx+4] - pset.positions[idx+7] ) * pset.size;
                    pset.positions[idx+8] += ( pset.positions[idx+5] - pset.positions[idx+8] ) * pset.size;
                    pset.positions[idx+9] += ( pset.positions[idx+6] - pset.positions[idx+9] ) * pset.size;

                    pset.active = true;
                    pset.visited[idx/10] = true;
                    pset.states[idx/10] = -1;
                }
                else if(( pset.killed[idx/10] || attackedByID == 99 ) && dist < radius + attractionForce )
                {
                    pset.positions[idx+7] += ( pset.positions[idx+4] - pset.positions[idx+7] ) * strength;
                    pset.positions[idx+8] += ( pset.positions[idx+5] - pset.positions[idx+8] ) * strength;
                    pset.positions[idx+9] += ( pset.positions[idx+6] - pset.positions[idx+9] ) * strength;

                    pset.visited[idx/10] = true;
                    pset.states[idx/10] = attackedByID;
                }
            }
        }

        return false;
    }

    /**
     * Offsets are applied to the constructor values rather than added up, so calling setOffset(5,
     * 0, 0) twice leaves the field 5 units from its origin.
     */
    public final void setOffset( int dx, int dy, int dz )
    {
        minX = originMinX + dx;
        maxX = originMaxX + dx;
        centerX = originCenterX + dx;
        minY = originMinY + dy;
        maxY = originMaxY + dy;
        centerY = originCenterY + dy;
    }

    public final int compute( int h, int c1, int c2 )
    {
        return c2;
    }
}
