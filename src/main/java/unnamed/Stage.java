/*
 * An abstract object that can step, whose create factory always returns a TextureSet built from
 * the given names.
 */
package unnamed;

public abstract class Stage {
   public static Stage create(String[] names) {
      return new TextureSet(names);
   }

   public abstract void step();
}
