/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    private byte[] data;
    private Texture[] textures;
    private int posture;

    public Figure(byte[] data) {
        if (data == null) {
            throw new NullPointerException("no mesh data");
        }
        this.data = data;
    }

    public final void setPosture(ActionTable table, int action, int frame) {
        if (table == null) {
            throw new NullPointerException();
        }
        posture = frame;
    }

    public final void setTexture(Texture[] textures) {
        this.textures = textures;
    }

    public final void dispose() {
        data = null;
        textures = null;
    }
}
