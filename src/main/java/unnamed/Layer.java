/*
 * Base for drawable layers with draw, overlay and update hooks; createDefault returns a
 * Renderer3D.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Layer
{
    public abstract void draw( Graphics g );

    public abstract void drawOverlay( Graphics g );

    public abstract void update();

    public static Layer createDefault()
    {
        return new Renderer3D();
    }
}
