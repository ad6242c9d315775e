/*
 * Keeps a ring of point sprites that trail behind a scene node. emitPoint writes the next slot at
 * the node's world position plus a fixed per-slot jitter, with a rising start velocity, and
 * re-spreads alpha around the ring. update advances every point in fixed 80-unit steps, damping
 * horizontal speed, pulling vertical speed down and growing each value from getSizes toward
 * maxColor. reset parks all points far away, register attaches the sprites to Game.layerManager,
 * and release drops the references.
 */
package unnamed;

import java.util.Random;

public final class TrailEffect {
   /**
    * Three ints per point, holding the x, y and z velocity, parallel to the vertex array.
    */
   private int[] velocities;
   /**
    * A fixed jitter per slot and axis, random 0 to 9, added to every point emitted there.
    */
   private int[] offsets;
   /**
    * The vertex index of the next slot to write; it advances by 3 and wraps, so the oldest point
    * is overwritten.
    */
   private int writeIndex;
   private int startColor;
   private int maxColor;
   private Action polygons;
   private SceneNode source;
   private int elapsed;
   private Random random;

   /**
    * Each component starts with the same random 0 to 9 as both its velocity and its offset. The
    * sprite set must be a TexturedPolygons, since every other method casts it to one.
    */
   public TrailEffect(int count, int startColor, int maxColor, Stage texture, int textureU, int textureV, int textureWidth, int textureHeight, SceneNode source) {
      this.source = source;
      this.writeIndex = 0;
      this.velocities = new int[3 * count];
      this.offsets = new int[3 * count];
      this.random = new Random();

      for(int index = 0; index < this.velocities.length; ++index) {
         this.velocities[index] = this.random.nextInt(10);
         this.offsets[index] = this.velocities[index];
      }

      this.startColor = startColor;
      this.maxColor = maxColor;
      this.polygons = Action.createPointSprites(textureU, textureV, textureWidth, textureHeight, startColor, count, (byte)3);
      ((Action)this.polygons).type = 1;
      this.polygons.render(texture);
   }

   public final void emitPoint(int velocityX, int velocityZ, boolean stationary) {
      // Only emits when the source moves at 20 or more on X or Z; slower sources add nothing.
      if(Math.abs(velocityX) >= 20 || Math.abs(velocityZ) >= 20) {
         TexturedPolygons trail;
         int[] vertices = (trail = (TexturedPolygons)this.polygons).getVertices();
         int[] colors = trail.getSizes();
         int[] indices = trail.getColors();
         vertices[this.writeIndex + 0] = this.source.worldTransform.transX + this.offsets[this.writeIndex + 0];
         vertices[this.writeIndex + 1] = this.source.worldTransform.transY + this.offsets[this.writeIndex + 1];
         vertices[this.writeIndex + 2] = this.source.worldTransform.transZ + this.offsets[this.writeIndex + 2];
         colors[this.writeIndex / 3] = this.startColor;
         // A stationary point rises straight up at 20; otherwise it drifts opposite to the
         // source's X and Z velocity.
         if(stationary) {
            this.velocities[this.writeIndex] = 0;
            this.velocities[this.writeIndex + 1] = 20;
            this.velocities[this.writeIndex + 2] = 0;
         } else {
            this.velocities[this.writeIndex] = -velocityX;
            this.velocities[this.writeIndex + 1] = 20;
            this.velocities[this.writeIndex + 2] = -velocityZ;
         }

         int point;
         // Walks the ring forward from the slot just written. With 4 slots and slot 1 newest, the
         // alphas become 192, 128, 64 and 0 for slots 1, 2, 3 and 0, each with the low 24 bits all
         // set.
         if(indices != null) {
            point = this.writeIndex / 3;

            // fade alpha from the newest point to the oldest
            for(int age = indices.length - 1; age >= 0; --age) {
               indices[point] = (age << 8) / indices.length << 24 | 16777215;
               point = point + 1 < indices.length?point + 1:0;
            }
         }

         this.writeIndex += 3;
         if(this.writeIndex >= vertices.length) {
            this.writeIndex = 0;
         }

      }
   }

   public final void register() {
      Game.layerManager.attach(this.polygons);
   }

   /**
    * Leftover time carries over; a delta of 200 runs two steps and keeps 40.
    */
   public final void update(long delta) {
      this.elapsed = (int)((long)this.elapsed + delta);

      while(this.elapsed >= 80) {
         TexturedPolygons trail;
         int[] vertices = (trail = (TexturedPolygons)this.polygons).getVertices();
         int[] colors = trail.getSizes();

         for(int index = 0; index < vertices.length; index += 3) {
            vertices[index + 0] += this.velocities[index + 0];
            vertices[index + 2] += this.velocities[index + 2];
            // Horizontal speed is scaled by 7/10 with integer division, so 9 becomes 6, 4, 2, 1
            // and then 0.
            this.velocities[index + 0] = this.velocities[index + 0] * 7 / 10;
            this.velocities[index + 2] = this.velocities[index + 2] * 7 / 10;
            // Each point moves by the old vertical speed before it drops by 10, so 20 moves it 20,
            // then 10, 0, -10, and then -20 every step after that.
            vertices[index + 1] += this.velocities[index + 1];
            this.velocities[index + 1] -= 10;
            if(this.velocities[index + 1] < -20) {
               this.velocities[index + 1] = -20;
            }
         }

         for(int index = 0; index < colors.length; ++index) {
            // Each value grows by 16 per step until it reaches maxColor and can pass it by up to
            // 15.
            if(colors[index] < this.maxColor) {
               colors[index] += 16;
            }
         }

         this.elapsed -= 80;
      }

   }

   public final void reset() {
      TexturedPolygons trail;
      int[] vertices = (trail = (TexturedPolygons)this.polygons).getVertices();
      int[] colors = trail.getSizes();

      for(int index = 0; index < vertices.length; index += 3) {
         // Every coordinate is set to 2147483645 and every velocity to zero; only values from
         // getSizes that are below maxColor go back to 0.
         vertices[index + 2] = 2147483645;
         vertices[index + 1] = 2147483645;
         vertices[index] = 2147483645;
         this.velocities[index] = this.velocities[index + 1] = this.velocities[index + 2] = 0;
      }

      for(int index = 0; index < colors.length; ++index) {
         if(colors[index] < this.maxColor) {
            colors[index] = 0;
         }
      }

      // Clearing elapsed means no step left over from before runs on the next update.
      this.elapsed = 0;
   }

   /**
    * After this, emitPoint, update and reset would throw NullPointerException.
    */
   public final void release() {
      this.velocities = null;
      this.polygons.reset();
      this.polygons = null;
      this.source = null;
      this.random = null;
   }
}
