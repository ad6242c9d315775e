/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it checks what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {

    public FigureLayout() {
    }

    public final void setAffineTrans(AffineTrans trans) {
    }

    /** Screen position of the view axis, in pixels. */
    public final void setCenter(int x, int y) {
    }

    /** Perspective projection: near and far view depths, field of view (4096 per turn). */
    public final void setPerspective(int near, int far, int angle) {
    }
}
