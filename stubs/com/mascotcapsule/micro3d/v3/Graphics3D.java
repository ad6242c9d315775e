/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it checks what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    /** Kinds of primitives drawn by renderPrimitives. */
    public static final int QUADS = 1;
    public static final int POINT_SPRITES = 2;

    private Graphics target;

    public Graphics3D() {
    }

    public final void bind(Graphics graphics) {
        if (target != null) {
            throw new IllegalStateException("already bound");
        }
        target = graphics;
    }

    public final void release(Graphics graphics) {
        target = null;
    }

    public final void flush() {
        if (target == null) {
            throw new IllegalStateException("not bound");
        }
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        if (figure == null || layout == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Draws count primitives through the layout's view: quads (vertices: 4 corners of x, y, z;
     * textureCoordinates: 4 points of u, v) or point sprites (vertices: x, y, z; sizes and ARGB
     * colors one each; textureCoordinates: the one rectangle u0, v0, u1, v1 they all show).
     */
    public final void renderPrimitives(Texture texture, FigureLayout layout, int kind, int blendMode, int count, int[] vertices, int[] textureCoordinates, int[] sizes, int[] colors) {
        if (layout == null || vertices == null || textureCoordinates == null) {
            throw new NullPointerException();
        }
    }
}
