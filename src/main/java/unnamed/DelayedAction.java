/*
 * A screen whose run hands the target scene a dispatch call with arguments 0 and 2.
 */
package unnamed;

public final class DelayedAction extends Screen {
   private Scene target;

   public DelayedAction(Scene target) {
      this.target = target;
   }

   public final void run() {
      this.target.dispatch(0L, 2L);
   }
}
