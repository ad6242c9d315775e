package unnamed;

public final class DelayedAction extends Task {
   private Controller target;

   public DelayedAction(Controller target) {
      this.target = target;
   }

   public final void tick() {
      this.target.trigger(0L, 2L);
   }
}
