/*
 * A screen entry that cycles Game.difficulty from 1 to 2 to 3 and back to 1, saves it, and returns
 * false.
 */
package unnamed;

public final class DifficultyScreen extends Screen {
   public final boolean enter() {
      // Values outside 1 to 3 are left as they are but are still saved.
      switch(Game.difficulty) {
      case 1:
         Game.difficulty = 2;
         break;
      case 2:
         Game.difficulty = 3;
         break;
      case 3:
         Game.difficulty = 1;
      }

      SaveManager.save();
      return false;
   }

   public final boolean isEnabled() {
      return true;
   }

   public final void run() {
   }
}
