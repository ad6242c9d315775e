package unnamed;

import java.util.Random;

public final class TrailEmitter
{
    private int[] velocities;
    private int writeIndex;
    private int color, threshold;
    private int elapsed;

    private Action system;
    private SceneNode source;

    public TrailEmitter( int maxPoints, int col, int tcol, Stage s, int x, int y, int dx, int dy, SceneNode sNode, byte pattern )
    {
        source = sNode;
        writeIndex = 0;
        velocities = new int[maxPoints * 3];
        color = col;
        threshold = tcol;
        system = Action.createPattern( x, y, dx, dy, col, maxPoints, pattern );
        ((Action) system).type = 2;
        system.render( s );
        reset();
    }

    public final void emit( boolean followCar )
    {
        addSegment( 0, 0, false, followCar );
    }

    public final void emitAt( int x, int y, boolean followCar )
    {
        addSegment( x, y, true, followCar );
    }

    private void addSegment( int x, int y, boolean checkBounds, boolean followCar )
    {
        if( checkBounds )
        {
            if( Math.abs( x ) < 20 && Math.abs( y ) < 20 )
            {
                return;
            }
        }

        int[] vphase2 = ((TexturedPolygons) system).getVertices();
        int[] cphase2 = ((TexturedPolygons) system).getSizes();
        int[] ptable = ((TexturedPolygons) system).getColors();

        vphase2[writeIndex] = source.worldTransform.transX;
        vphase2[writeIndex + 1] = source.worldTransform.transY;
        vphase2[writeIndex + 2] = source.worldTransform.transZ;

        cphase2[writeIndex / 3] = color;

        if( followCar )
        {
            velocities[writeIndex] = 0;
            velocities[writeIndex + 2] = 0;
        }
        else
        {
            velocities[writeIndex] = -x;
            velocities[writeIndex + 2] = -y;
        }

        if( ptable != null )
        {
            // Fade the alpha along the trail, newest segment first
            int jdx = writeIndex / 3;

            for( int i1 = ptable.length - 1; i1 >= 0; i1-- )
            {
                ptable[jdx] = (i1 << 8) / ptable.length << 24 | 0xffffff;

                if( jdx + 1 < ptable.length )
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

        if( writeIndex >= vphase2.length )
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

        for( ; elapsed >= 80; elapsed -= 80 )
        {
            int[] vphase2 = ((TexturedPolygons) system).getVertices();
            int[] cphase2 = ((TexturedPolygons) system).getSizes();

            int i = 0;

            for( ; i < vphase2.length; i += 3 )
            {
                vphase2[i] += velocities[i];
                vphase2[i + 1] += velocities[i + 1];
                vphase2[i + 2] += velocities[i + 2];

                velocities[i + 0] = (velocities[i + 0] * 8) / 10;
                velocities[i + 2] = (velocities[i + 2] * 8) / 10;
            }

            for( int j = 0; j < cphase2.length; j++ )
            {
                if( cphase2[j] < threshold )
                {
                    cphase2[j] += 8;
                }
            }
        }
    }

    public final void reset()
    {
        int[] vphase2 = ((TexturedPolygons) system).getVertices();
        int[] cphase2 = ((TexturedPolygons) system).getSizes();

        for( int i = 0; i < vphase2.length; i += 3 )
        {
            vphase2[i + 2] = 0x7ffffffd;
            vphase2[i + 1] = vphase2[i + 2];
            vphase2[i] = vphase2[i + 2];
        }

        Random rand = new Random();

        for( int i = 0; i < velocities.length; i++ )
        {
            velocities[i] = rand.nextInt( 10 ) + 5;
        }

        for( int j = 0; j < cphase2.length; j++ )
        {
            cphase2[j] = 0;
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
