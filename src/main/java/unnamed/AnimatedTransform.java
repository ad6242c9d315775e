/*
 * Records a rigid transform as a time-ordered list of Keyframe quaternions and translations, then
 * plays it back by blending between neighbouring keys. setFromMatrix sets the starting pose and
 * clears the list. addKey and recordKeys convert 12-float matrices (rotation in m[0..8],
 * translation in m[9..11]) to unit quaternions and append them. interpolate walks keyIndex forward
 * or backward through the list and writes the blended pose back into the caller's matrix. The
 * quaternion, translation and per-key fields are shared state: addKey overwrites the target
 * quaternion while recording, and interpolate keeps previous, target and blended values in them
 * between calls.
 */
package unnamed;

import java.util.Vector;

public final class AnimatedTransform
{
    // Target key rotation quaternion
    public float qw, qx, qy, qz;
    // Interpolated and previous key rotation quaternions
    public float curQw, curQx, curQy, curQz, prevQw, prevQx, prevQy, prevQz;
    // End translation parameters
    public float endTx, endTy, endTz;
    // Current translation parameters
    public float curTx, curTy, curTz;
    // Start translation parameters
    public float startTx, startTy, startTz;

    /**
     * keyTime is the time of the current target key and prevKeyTime that of the key being blended
     * from; while recording, elapsed holds the time of the last accepted key.
     */
    public long keyTime, prevKeyTime, elapsed;
    /**
     * startTime is the minimum gap addKey demands between accepted keys; endTime is the exclusive
     * upper bound on key times, and initialEnd keeps the constructor value so resets can restore
     * it.
     */
    public long startTime, initialEnd, endTime;
    /**
     * Frame numbers unpacked from the active key, multiplied back by 5.
     */
    public int curFrame, prevFrame;
    /**
     * Working quaternion for the largest-diagonal conversion branch, indexed by axis with w in
     * slot 3.
     */
    public float[] quatScratch;
    /**
     * indexA, indexB and flags hold the four entries copied from the key that interpolate last
     * made active.
     */
    public byte[] indexA;
    public boolean[] flags;
    public byte[] indexB;
    private Vector keys;
    /**
     * Once playback starts, keyIndex points one past the target key, so the target is
     * keys[keyIndex - 1] and the key before it is keys[keyIndex - 2].
     */
    private int keyIndex;
    /**
     * Set when interpolate is asked for a time past the last reachable key and left the matrix
     * untouched.
     */
    public boolean clamped;

    /**
     * Cyclic successor of each axis, used to pick the two axes after the dominant one.
     */
    public int[] nextAxis =
    {1, 2, 0};

    /**
     * Pose captured by setFromMatrix; resetToInitial restores it, and interpolate uses it as the
     * previous pose before the first key.
     */
    public float initQx, initQy, initQz, initQw;
    public float initTx, initTy, initTz;

    public AnimatedTransform( long startTime, long endTime )
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.initialEnd = endTime;
        quatScratch = new float[4];
        elapsed = 0L;
        indexA = new byte[4];
        indexB = new byte[4];
        flags = new boolean[4];
        keys = new Vector();
        keyIndex = 0;
    }

    /**
     * Drops all buffers and the key list; afterwards only interpolate checks for the null list,
     * returning its argument unchanged.
     */
    public final void release()
    {
        quatScratch = null;
        indexA = null;
        indexB = null;
        flags = null;
        keys.removeAllElements();
        keys = null;
    }

    /**
     * Sets the initial pose from the matrix and rewinds timing, active key data, the key list and
     * the clamp state, so recording can begin again.
     */
    public final void setFromMatrix( float[] m )
    {
        // Convert the rotation part of the matrix to a quaternion
        float tr = m[0] + m[4] + m[8];

        // A positive trace gives a well-conditioned w, so w comes from the trace and x, y, z from
        // off-diagonal differences. Example: the identity has trace 3, so s = 2, w = 1 and x = y =
        // z = 0.
        if( tr > 0.0f )
        {
            float s = (float) Math.sqrt( tr + 1.0f );

            qw = s / 2.0f;

            s = 0.5f / s;

            qx = ( m[7] - m[5] ) * s;
            qy = ( m[2] - m[6] ) * s;
            qz = ( m[3] - m[1] ) * s;
        }
        else
        {
            // Otherwise the largest diagonal entry picks the dominant axis i, and j and k follow
            // it cyclically, so i = 2 gives j = 0 and k = 1.
            int i = 0;

            if( m[4] > m[0] )
            {
                i = 1;
            }

            if( m[8] > m[4*i] )
            {
                i = 2;
            }

            int j = nextAxis[i];
            int k = nextAxis[j];

            float s = (float) Math.sqrt( m[4*i] - ( m[4*j] + m[4*k] ) + 1.0 );

            quatScratch[ i ] = s * 0.5f;

            // A zero s stays zero, so the remaining components come out zero instead of dividing
            // by zero.
            if( s != 0.0 )
            {
                s = 0.5f / s;
            }

            quatScratch[3] = ( m[j + 3*k] - m[k + 3*j] ) * s;
            quatScratch[ j ] = ( m[i + 3*j] + m[j + 3*i] ) * s;
            quatScratch[ k ] = ( m[i + 3*k] + m[k + 3*i] ) * s;

            qw = quatScratch[3];
            qx = quatScratch[0];
            qy = quatScratch[1];
            qz = quatScratch[2];
        }

        float len = (float) Math.sqrt( qx * qx + qy * qy + qz * qz + qw * qw );
        qx /= len;
        qy /= len;
        qz /= len;
        qw /= len;

        initQw = qw;
        initQx = qx;
        initQy = qy;
        initQz = qz;
        initTx = endTx = m[ 9];
        initTy = endTy = m[10];
        initTz = endTz = m[11];

        // Restoring endTime reopens addKey after recordKeys closed it.
        keyTime = prevKeyTime = 0L;
        elapsed = 0L;
        endTime = initialEnd;

        for( int i = 0; i < 4; i++ )
        {
            indexA[i] = 0;
            indexB[i] = 0;
            flags[i] = false;
        }

        keys.removeAllElements();
        keyIndex = 0;
        clamped = false;
    }

    /**
     * Setting elapsed to keyTime - startTime makes addKey's spacing test pass exactly, so this key
     * is kept whenever it lies before endTime. endTime then drops to 0, so later addKey calls with
     * non-negative times are ignored until setFromMatrix or resetToInitial.
     */
    public final void recordKeys( float[] m, long keyTime, int curFrame, int prevFrame, int flagByte, byte[] indexA, byte[] indexB, boolean[] flags )
    {
        elapsed = keyTime - startTime;
        addKey( m, keyTime, curFrame, prevFrame, flagByte, indexA, indexB, flags );
        endTime = 0L;
        keys.trimToSize();
    }

    public final void addKey( float[] m, long keyTime, int curFrame, int prevFrame, int flagByte,
            byte[] indexA, byte[] indexB, boolean[] flags )
    {
        float tr = m[0] + m[4] + m[8];

        // A key is kept only if it lies before endTime and at least startTime after the last
        // accepted key. Example: startTime 100 and a previous key at 300 reject 350 and accept
        // 400.
        if( keyTime < endTime && keyTime - elapsed >= startTime )
        {
            elapsed = keyTime;

            // Same conversion as setFromMatrix, writing into the target quaternion fields, so
            // recording replaces the current playback target.
            if( tr > 0.0f )
            {
                float s = (float) Math.sqrt( tr + 1.0f );

                qw = s / 2.0f;

                s = 0.5f / s;

                qx = ( m[7] - m[5] ) * s;
                qy = ( m[2] - m[6] ) * s;
                qz = ( m[3] - m[1] ) * s;
            }
            else
            {
                int i = 0;

                if( m[4] > m[0] )
                {
                    i = 1;
                }

                if( m[8] > m[4*i] )
                {
                    i = 2;
                }

                int j = nextAxis[i];
                int k = nextAxis[j];

                float s = (float) Math.sqrt( m[4*i] - ( m[4*j] + m[4*k] ) + 1.0 );

                quatScratch[ i ] = s * 0.5f;

                if( s != 0.0 )
                {
                    s = 0.5f / s;
                }

                quatScratch[3] = ( m[j + 3*k] - m[k + 3*j] ) * s;
                quatScratch[ j ] = ( m[i + 3*j] + m[j + 3*i] ) * s;
                quatScratch[ k ] = ( m[i + 3*k] + m[k + 3*i] ) * s;

                qw = quatScratch[3];
                qx = quatScratch[0];
                qy = quatScratch[1];
                qz = quatScratch[2];
            }

            float len = (float) Math.sqrt( qx * qx + qy * qy + qz * qz + qw * qw );
            qx /= len;
            qy /= len;
            qz /= len;
            qw /= len;

            Keyframe key = new Keyframe(this);
            key.qx = qx;
            key.qy = qy;
            key.qz = qz;
            key.qw = qw;

            key.tx = m[ 9];
            key.ty = m[10];
            key.tz = m[11];
            key.time = keyTime;

            // Frames are stored as byte quotients by 5 and multiplied back on playback, so 23
            // returns as 20, and only quotients up to 127 survive the cast.
            key.frame = (byte) (curFrame / 5);
            key.prevFrame = (byte) (prevFrame / 5);

            key.spare = flagByte;

            // The key gets its own arrays, so later changes to the caller's arrays do not alter
            // it; a null flags array stores four false flags.
            key.indexA = new byte[4];
            key.indexB = new byte[4];

            key.flags = new boolean[4];

            for( int i = 0; i < 4; i++ )
            {
                key.indexA[i] = indexA[i];
                key.indexB[i] = indexB[i];
                key.flags[i] = flags != null ? flags[i] : false;
            }

            keys.addElement(key);
        }
        else
        {
            return;
        }
    }

    /**
     * Rewinds playback to the setFromMatrix pose without discarding recorded keys, and reopens
     * recording by restoring endTime.
     */
    public final void resetToInitial()
    {
        qw = initQw;
        qx = initQx;
        qy = initQy;
        qz = initQz;

        endTx = initTx;
        endTy = initTy;
        endTz = initTz;

        keyTime = prevKeyTime = 0L;
        elapsed = 0L;
        endTime = initialEnd;

        for( int i = 0; i < 4; i++ )
        {
            indexA[i] = 0;
            indexB[i] = 0;
            flags[i] = false;
        }
        keyIndex = 0;
        clamped = false;
    }

    /**
     * The list must not be empty, since elementAt(-1) throws.
     */
    public final long lastKeyTime()
    {
        return ((Keyframe) keys.elementAt(keys.size() - 1)).time;
    }

    /**
     * Writes the pose for keyTime into m in place and returns it. Recursive calls move keyIndex
     * back or forward one key at a time until keyTime lies between prevKeyTime and the target
     * time; then the two keys are blended.
     */
    public final float[] interpolate( float[] m, long keyTime, boolean force )
    {
        if( keys == null )
        {
            return m;
        }
        else if( keyIndex == 1 && !force )
        {
            // With one key loaded and no force, m comes back unchanged.
            return m;
        }
        else if( this.keyTime < keyTime && keyIndex == keys.size() - 1 )
        {
            // Past the target with no later key left, m is left as it is and clamped reports this.
            clamped = true;
            return m;
        }
        else
        {
            clamped = false;
        }

        // Step back to the previous key
        if( !force && prevKeyTime > keyTime )
        {
            // The earlier key becomes the target again: the current rotation and end translation
            // fall back to it, and keyIndex moves back one.
            qx = curQx = prevQx;
            qy = curQy = prevQy;
            qz = curQz = prevQz;
            qw = curQw = prevQw;

            endTx = startTx;
            endTy = startTy;
            endTz = startTz;

            this.keyTime = prevKeyTime;

            keyIndex--;

            // the new previous key is the one before the new target, keys[keyIndex - 1]
            if( keyIndex > 1 )
            {
                prevQx = ((Keyframe) keys.elementAt(keyIndex - 2)).qx;
                prevQy = ((Keyframe) keys.elementAt(keyIndex - 2)).qy;
                prevQz = ((Keyframe) keys.elementAt(keyIndex - 2)).qz;
                prevQw = ((Keyframe) keys.elementAt(keyIndex - 2)).qw;

                startTx = ((Keyframe) keys.elementAt(keyIndex - 2)).tx;
                startTy = ((Keyframe) keys.elementAt(keyIndex - 2)).ty;
                startTz = ((Keyframe) keys.elementAt(keyIndex - 2)).tz;

                prevKeyTime = ((Keyframe) keys.elementAt(keyIndex - 2)).time;
            }
            else
            {
                // Before the first key, the setFromMatrix pose serves as the previous key at time
                // 0.
                prevQx = initQx;
                prevQy = initQy;
                prevQz = initQz;
                prevQw = initQw;

                startTx = initTx;
                startTy = initTy;
                startTz = initTz;

                prevKeyTime = 0L;
            }

            curFrame = ((Keyframe) keys.elementAt(keyIndex - 1)).frame * 5;
            prevFrame = ((Keyframe) keys.elementAt(keyIndex - 1)).prevFrame * 5;

            keys.elementAt(keyIndex - 1);

            for( int i = 0; i < 4; i++ )
            {
                indexA[i] = ((Keyframe) keys.elementAt(keyIndex - 1)).indexA[i];
            }

            for( int i = 0; i < 4; i++ )
            {
                indexB[i] = ((Keyframe) keys.elementAt(keyIndex - 1)).indexB[i];
            }

            for( int i = 0; i < 4; i++ )
            {
                flags[i] = ((Keyframe) keys.elementAt(keyIndex - 1)).flags[i];
            }

            // Recurse until prevKeyTime is no longer after keyTime.
            return interpolate( m, keyTime, force );
        }

        // Advance to the next key
        if( force && this.keyTime < keyTime || this.keyTime == 0L )
        {
            // The old target becomes the previous key, and the next list entry becomes the target
            // together with its per-key data. Because && binds tighter than ||, an unforced call
            // reaches here only while the keyTime field is 0.
            prevQx = curQx = qx;
            prevQy = curQy = qy;
            prevQz = curQz = qz;
            prevQw = curQw = qw;

            startTx = endTx;
            startTy = endTy;
            startTz = endTz;

            prevKeyTime = this.keyTime;

            qx = ((Keyframe) keys.elementAt(keyIndex)).qx;
            qy = ((Keyframe) keys.elementAt(keyIndex)).qy;
            qz = ((Keyframe) keys.elementAt(keyIndex)).qz;
            qw = ((Keyframe) keys.elementAt(keyIndex)).qw;

            endTx = ((Keyframe) keys.elementAt(keyIndex)).tx;
            endTy = ((Keyframe) keys.elementAt(keyIndex)).ty;
            endTz = ((Keyframe) keys.elementAt(keyIndex)).tz;

            this.keyTime = ((Keyframe) keys.elementAt(keyIndex)).time;

            curFrame = ((Keyframe) keys.elementAt(keyIndex)).frame * 5;
            prevFrame = ((Keyframe) keys.elementAt(keyIndex)).prevFrame * 5;

            keys.elementAt(keyIndex);

            for( int i = 0; i < 4; i++ )
            {
                indexA[i] = ((Keyframe) keys.elementAt(keyIndex)).indexA[i];
            }

            for( int i = 0; i < 4; i++ )
            {
                indexB[i] = ((Keyframe) keys.elementAt(keyIndex)).indexB[i];
            }

            for( int i = 0; i < 4; i++ )
            {
                flags[i] = ((Keyframe) keys.elementAt(keyIndex)).flags[i];
            }

            keyIndex++;

            // Recursion continues while keyIndex is below size - 1; otherwise this call blends
            // directly.
            if( keyIndex < keys.size() - 1 )
            {
                return interpolate( m, keyTime, force );
            }
        }

        // Fraction of the way from the previous key to the target. Example: prevKeyTime 100,
        // target 300 and keyTime 250 give alpha = 150 / 200 = 0.75.
        float alpha = (float) (keyTime - prevKeyTime) / (float) (this.keyTime - prevKeyTime);

        float dot = curQx * qx + curQy * qy + curQz * qz + curQw * qw;

        // Blend the quaternions along the shorter arc
        if( dot < 0.0f )
        {
            // prev - alpha * (q + prev) equals prev + alpha * (-q - prev), so the blend heads for
            // the negated target, which is the same rotation reached from the nearer side.
            curQx = prevQx - alpha * ( qx + prevQx );
            curQy = prevQy - alpha * ( qy + prevQy );
            curQz = prevQz - alpha * ( qz + prevQz );
            curQw = prevQw - alpha * ( qw + prevQw );
        }
        else
        {
            curQx = prevQx + alpha * ( qx - prevQx );
            curQy = prevQy + alpha * ( qy - prevQy );
            curQz = prevQz + alpha * ( qz - prevQz );
            curQw = prevQw + alpha * ( qw - prevQw );
        }

        // Linear blending shortens the quaternion, so it is renormalized before conversion.
        float len = (float) Math.sqrt( curQx * curQx + curQy * curQy + curQz * curQz + curQw * curQw );
        curQx /= len;
        curQy /= len;
        curQz /= len;
        curQw /= len;

        curTx = startTx + alpha * ( endTx - startTx );
        curTy = startTy + alpha * ( endTy - startTy );
        curTz = startTz + alpha * ( endTz - startTz );

        // The unit-quaternion rotation matrix is written row-major into m[0..8] and the blended
        // translation into m[9..11], the same layout the trace branch of the conversion reads.
        double qx2 = curQx * curQx;
        double qxqy = curQx * curQy;
        double qxqz = curQx * curQz;
        double qxqw = curQx * curQw;

        double qy2 = curQy * curQy;
        double qyqz = curQy * curQz;
        double qyqw = curQy * curQw;

        double qz2 = curQz * curQz;
        double qzqw = curQz * curQw;

        m[ 0] = (float) ( 1.0 - 2.0 * ( qy2 + qz2 ) );
        m[ 1] = (float) ( 2.0 * ( qxqy - qzqw ) );
        m[ 2] = (float) ( 2.0 * ( qxqz + qyqw ) );
        m[ 3] = (float) ( 2.0 * ( qxqy + qzqw ) );
        m[ 4] = (float) ( 1.0 - 2.0 * ( qx2 + qz2 ) );
        m[ 5] = (float) ( 2.0 * ( qyqz - qxqw ) );
        m[ 6] = (float) ( 2.0 * ( qxqz - qyqw ) );
        m[ 7] = (float) ( 2.0 * ( qyqz + qxqw ) );
        m[ 8] = (float) ( 1.0 - 2.0 * ( qx2 + qy2 ) );
        m[ 9] = curTx;
        m[10] = curTy;
        m[11] = curTz;

        return m;
    }
}
