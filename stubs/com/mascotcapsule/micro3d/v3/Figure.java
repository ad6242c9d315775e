/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it checks what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {

    public Figure(byte[] data) {
        if (data == null) {
            throw new NullPointerException("no mesh data");
        }
    }

    public final void setPosture(ActionTable table, int action, int frame) {
        if (table == null) {
            throw new NullPointerException();
        }
    }

    public final void setTexture(Texture[] textures) {
    }

    public final void dispose() {
    }
}
