/*
 * A layer that wraps one shared Graphics3D. draw binds it to the 2D Graphics, update flushes
 * queued 3D work, and drawOverlay releases the target, following the usual bind, flush, release
 * order.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class Renderer3D extends Layer {
   public static Graphics3D graphics3D;

   /**
    * Each construction replaces the static instance that every user of graphics3D shares.
    */
   public Renderer3D() {
      graphics3D = new Graphics3D();
   }

   public final void draw(Graphics g) {
      try {
         graphics3D.bind(g);
      } catch (Exception e) {
         graphics3D.release(g);
      }

   }

   public final void update() {
      try {
         graphics3D.flush();
      } catch (Exception e) {
      }

   }

   public final void drawOverlay(Graphics g) {
      try {
         graphics3D.release(g);
      } catch (Exception e) {
      }

   }
}
