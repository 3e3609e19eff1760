package unnamed;

/**
 * One board square by index, 0 to 63.
 */
public final class Square {
   public int index;

   public Square(int index) {
      this.index = index;
   }
}
