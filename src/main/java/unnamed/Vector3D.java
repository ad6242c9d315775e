/*
 * Mutable vector whose products are widened to long and shifted right by 12 bits. For example, the
 * dot product of (4096,0,0) and (8192,0,0) is 8192. Most operations change this instance, while
 * cross and normalizeInto write into an output vector and return it.
 */
package unnamed;

// Components are fixed-point values with 12 fractional bits.
public final class Vector3D {

    public int x;
    public int y;
    public int z;


    public Vector3D(int posX, int posY, int posZ) {
        x = posX;
        y = posY;
        z = posZ;
    }

    public Vector3D() {
        z = 0;
        y = 0;
        x = 0;
    }

    public Vector3D(Vector3D copy) {
        x = copy.x;
        y = copy.y;
        z = copy.z;
    }

    public final void copyFrom(Vector3D src) {
        x = src.x;
        y = src.y;
        z = src.z;
    }

    public final void set(int i, int j, int k) {
        x = i;
        y = j;
        z = k;
    }

    public final int dot(Vector3D v) {
        // Each product is shifted before the sum, so each term drops its own fractional bits.
        // Widening to long keeps the products from overflowing.
        return (int) (((long) x * v.x >> 12) + ((long) y * v.y >> 12) + ((long) z * v.z >> 12));
    }

    public final Vector3D cross(Vector3D v, Vector3D out) {
        // out.x is written before out.y and out.z are computed from x, so out must not be this or
        // v.
        out.x = (int) (((long) y * v.z >> 12) - ((long) z * v.y >> 12));
        out.y = (int) (((long) z * v.x >> 12) - ((long) x * v.z >> 12));
        out.z = (int) (((long) x * v.y >> 12) - ((long) y * v.x >> 12));
        return out;
    }

    public final void add(Vector3D v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public final void subtract(Vector3D v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public final void scale(int s) {
        // s is fixed-point: 2048 halves each component and 8192 doubles it.
        x = (int) (((long) s * x) >> 12);
        y = (int) (((long) s * y) >> 12);
        z = (int) (((long) s * z) >> 12);
    }

    private Vector3D normalizeInto(Vector3D out) {
        // This is the squared length in fixed point, and invSqrt turns it into the factor that
        // brings the length to 4096. Each output component reads only its own input, so normalize
        // can write into this.
        int i = (int) ((((long) x * x) >> 12) + (((long) y * y) >> 12) + (((long) z * z) >> 12));
        int j = FixedMath.invSqrt(i);
        out.x = (x * j) >> 12;
        out.y = (y * j) >> 12;
        out.z = (z * j) >> 12;
        return out;
    }

    public final void normalize() {
        normalizeInto(this);
    }

    public final String toString() {
        return new StringBuffer().append("AEVector3D | ").append(x).append(",\t").append(y).append(",\t").append(z).toString();
    }
}
