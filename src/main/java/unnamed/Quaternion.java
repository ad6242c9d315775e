/*
 * Holder for an int quaternion x, y, z, w; the public constructor gives the identity (zero vector
 * part, w = 0x1000), and toString lists the four values separated by tabs.
 */
package unnamed;

public final class Quaternion {

    public int x, y, z, w;

    private Quaternion(int x, int y, int z, int w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Quaternion() {
        this(0, 0, 0, 0x1000); // default is the identity quaternion
    }

    public final String toString() {
        return (new StringBuffer("AEQuaternion | ")).append(x).append(",\t").append(y).append(",\t").append(z).append(",\t").append(w)
                .toString();
    }
}
