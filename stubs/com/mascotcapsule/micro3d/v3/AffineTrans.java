/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it checks what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {

    public AffineTrans() {
    }

    /** Takes the 12 values of a 3 x 4 matrix. */
    public final void set(int[] values) {
        if (values.length < 12) {
            throw new IllegalArgumentException();
        }
    }
}
