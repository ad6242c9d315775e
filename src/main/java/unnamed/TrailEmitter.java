/*
 * Keeps a trail of point sprites behind a SceneNode, using a ring buffer of vertices owned by a
 * TexturedPolygons system. emit and emitAt write the node's world position into the next slot with
 * the starting size and an x/z velocity. update moves every point by its velocity in fixed 80 ms
 * steps, damping x and z and growing the sizes. reset, which the constructor calls, puts all
 * points at one large constant and randomizes their velocities.
 */
package unnamed;

import java.util.Random;

public final class TrailEmitter
{
    private int[] velocities;
    /**
     * A multiple of 3 that wraps to 0 at the end of the vertex buffer.
     */
    private int writeIndex;
    private int startSize, maxSize;
    private int elapsed;

    private Action system;
    private SceneNode source;

    public TrailEmitter( int maxPoints, int startSize, int maxSize, Stage texture, int u0, int v0, int u1, int v1, SceneNode sNode, byte blendMode )
    {
        source = sNode;
        writeIndex = 0;
        velocities = new int[maxPoints * 3];
        this.startSize = startSize;
        this.maxSize = maxSize;
        system = Action.createPointSprites( u0, v0, u1, v1, startSize, maxPoints, blendMode );
        system.type = 2;
        system.render( texture );
        reset();
    }

    public final void emit( boolean stationary )
    {
        addSegment( 0, 0, false, stationary );
    }

    public final void emitAt( int x, int y, boolean stationary )
    {
        addSegment( x, y, true, stationary );
    }

    private void addSegment( int x, int y, boolean checkBounds, boolean stationary )
    {
        if( checkBounds )
        {
            // A point is skipped only when both coordinates are under 20 in magnitude, so (10,
            // -15) is dropped and (25, 0) is written.
            if( Math.abs( x ) < 20 && Math.abs( y ) < 20 )
            {
                return;
            }
        }

        int[] vertices = ((TexturedPolygons) system).getVertices();
        int[] sizes = ((TexturedPolygons) system).getSizes();
        int[] colors = ((TexturedPolygons) system).getColors();

        vertices[writeIndex] = source.worldTransform.transX;
        vertices[writeIndex + 1] = source.worldTransform.transY;
        vertices[writeIndex + 2] = source.worldTransform.transZ;

        sizes[writeIndex / 3] = startSize;

        // Non-stationary points move opposite the given offset, with y mapped to z; the y velocity
        // keeps its value from reset.
        if( stationary )
        {
            velocities[writeIndex] = 0;
            velocities[writeIndex + 2] = 0;
        }
        else
        {
            velocities[writeIndex] = -x;
            velocities[writeIndex + 2] = -y;
        }

        if( colors != null )
        {
            // Fade the alpha along the trail, newest segment first
            int jdx = writeIndex / 3;

            // Alpha falls by 256 / colors.length per slot, starting at the new slot and wrapping
            // past the end; with four colors the alphas are 192, 128, 64 and 0, all with white
            // RGB.
            for( int i1 = colors.length - 1; i1 >= 0; i1-- )
            {
                colors[jdx] = (i1 << 8) / colors.length << 24 | 0xffffff;

                if( jdx + 1 < colors.length )
                {
                    jdx++;
                }
                else
                {
                    jdx = 0;
                }
            }
        }

        writeIndex += 3;

        if( writeIndex >= vertices.length )
        {
            writeIndex = 0;
        }
    }

    public final void show()
    {
        Game.layerManager.attach( system );
    }

    public final void update( long td )
    {
        elapsed += td;

        // Whole 80 ms steps are run and the remainder is carried, so a td of 200 runs two steps
        // and keeps 40.
        for( ; elapsed >= 80; elapsed -= 80 )
        {
            int[] vertices = ((TexturedPolygons) system).getVertices();
            int[] sizes = ((TexturedPolygons) system).getSizes();

            int i = 0;

            for( ; i < vertices.length; i += 3 )
            {
                vertices[i] += velocities[i];
                vertices[i + 1] += velocities[i + 1];
                vertices[i + 2] += velocities[i + 2];

                // Integer damping to 80% truncates toward zero: a velocity of 14 goes 11, 8, 6, 4,
                // 3, 2, 1, 0.
                velocities[i + 0] = (velocities[i + 0] * 8) / 10;
                velocities[i + 2] = (velocities[i + 2] * 8) / 10;
            }

            for( int j = 0; j < sizes.length; j++ )
            {
                // Sizes can overshoot maxSize by up to 7: startSize 10 and maxSize 30 give 10, 18,
                // 26, 34.
                if( sizes[j] < maxSize )
                {
                    sizes[j] += 8;
                }
            }
        }
    }

    public final void reset()
    {
        int[] vertices = ((TexturedPolygons) system).getVertices();
        int[] sizes = ((TexturedPolygons) system).getSizes();

        for( int i = 0; i < vertices.length; i += 3 )
        {
            vertices[i + 2] = 0x7ffffffd;
            vertices[i + 1] = vertices[i + 2];
            vertices[i] = vertices[i + 2];
        }

        Random rand = new Random();

        for( int i = 0; i < velocities.length; i++ )
        {
            // nextInt(10) returns 0 to 9, so every component starts between 5 and 14.
            velocities[i] = rand.nextInt( 10 ) + 5;
        }

        for( int j = 0; j < sizes.length; j++ )
        {
            sizes[j] = 0;
        }

        elapsed = 0;
    }

    public final void dispose()
    {
        velocities = null;
        system.reset();
        system = null;
        source = null;
    }
}
