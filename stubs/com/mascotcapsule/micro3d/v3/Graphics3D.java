/*
 * Stand-in for the phone's MascotCapsule Micro3D v3 renderer, which no registry serves.
 * Only the members the game calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    /*
     * renderPrimitives command: a primitive kind, the data flags, and the blend mode
     * (0 normal, 1 half, 2 add, 3 subtract) shifted left by 5.
     */
    public static final int PRIMITVE_QUADS = 0x04000000;
    public static final int PRIMITVE_POINT_SPRITES = 0x05000000;
    public static final int PDATA_COLOR_PER_FACE = 0x00001000;
    public static final int PDATA_TEXURE_COORD = 0x00003000;
    public static final int PDATA_POINT_SPRITE_PARAMS_PER_VERTEX = 0x00004000;

    /* point sprite flags (the 8th of a sprite's parameters: width, height, angle, u0, v0, u1, v1, flags) */
    public static final int POINT_SPRITE_LOCAL_SIZE = 1;
    public static final int POINT_SPRITE_PERSPECTIVE = 2;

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
     * Draws count primitives: quads take 4 vertices (x, y, z) and 4 texture coordinates (u, v)
     * each; point sprites take 1 vertex and 8 parameters each. colors: one per primitive.
     */
    public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
        if (layout == null || vertices == null || textureCoords == null) {
            throw new NullPointerException();
        }
    }
}
