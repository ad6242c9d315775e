/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
        m00 = m11 = m22 = 4096;
    }

    public final void set(int[] values) {
        m00 = values[0]; m01 = values[1]; m02 = values[2]; m03 = values[3];
        m10 = values[4]; m11 = values[5]; m12 = values[6]; m13 = values[7];
        m20 = values[8]; m21 = values[9]; m22 = values[10]; m23 = values[11];
    }
}
