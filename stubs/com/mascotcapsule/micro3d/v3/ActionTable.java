/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it checks what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {

    public ActionTable(byte[] data) {
        if (data == null) {
            throw new NullPointerException("no action data");
        }
    }

    /** Frame count of an action in 16.16 fixed point; the stand-in knows no animations. */
    public final int getNumFrames(int action) {
        return 0;
    }
}
