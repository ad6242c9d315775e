/*
 * Draws an animated loading indicator from a background thread. Every 500 ms it clears the screen,
 * draws a centered caption from the string table above a three-cell bar, fills one cell and
 * flushes the canvas. start creates and starts the thread. The loop ends once stop clears the
 * volatile running flag or Game.exiting is set, after at most one more sleep.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public class LoadingScreen implements Runnable
{
    public volatile boolean running = false;
    public GameCanvas canvas;

    private Thread thread;
    private int frame = 0;

    public int progress;

    public void run()
    {
        while( running && !Game.exiting )
        {
            drawLoading();

            if( canvas != null )
            {
                canvas.flushGraphics();
            }

            try
            {
                Thread.sleep( 500 );
            }
            catch( Exception e )
            {
                running = false;
            }
        }
    }

    public void drawLoading()
    {
        Game.graphics.setColor( 0 );
        Game.graphics.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );

        TextRenderer.drawText( StringTable.getString( 41 ), Game.screenWidth / 2 -
                TextRenderer.getStringWidth( StringTable.getString( 41 ) ) / 2,
                Game.screenHeight / 2 - TextRenderer.getLineHeight() / 2 - 10, 0 );

        Game.graphics.setColor( 0xff2b2b2b );
        Game.graphics.fillRect( Game.screenWidth / 2 - 30, Game.screenHeight / 2 - 4, 60, 9 );

        Game.graphics.setColor( 0xffec7a );
        for( int i = 0; i < 3; i++ )
        {
            Game.graphics.drawRect( Game.screenWidth / 2 - 30 + 1 + 19 * i, Game.screenHeight / 2 - 3, 19, 6 );
        }

        // frame cycles through 0, 1 and 2, placing the filled cell 3, 22 or 41 pixels right of the
        // bar's left edge.
        Game.graphics.fillRect( Game.screenWidth / 2 - 30 + 3 + 19 * frame, Game.screenHeight / 2 - 1, 16, 3 );

        frame++;

        if( frame > 2 )
        {
            frame = 0;
        }
    }

    public final void stop()
    {
        progress = 100;
        running = false;
    }

    public final void start()
    {
        running = true;
        thread = new Thread( this );
        thread.start();
    }
}
