/*
 * One recorded key: quaternion, translation, time, packed frame numbers and four-entry index and
 * flag arrays.
 */
package unnamed;

public final class Keyframe
{
    public float qx, qy, qz, qw, tx, ty, tz;
    public long time;
    public byte frame, prevFrame;
    public byte[] indexA, indexB;
    public boolean[] flags;
    public int spare;

    Keyframe( AnimatedTransform t )
    {
    }
}
