package unnamed;

/**
 * A move from one square to another. Its text names both squares, such as e2-e4 or e4xd5: index
 * i is file i%8, a to h, and rank 8 - i/8.
 */
public class Move {
   public Square from;
   public Square to;
   private boolean capture;

   public Move(Square from, Square to, boolean capture) {
      this.from = from;
      this.to = to;
      this.capture = capture;
   }

   public String toString() {
      return squareName(this.from.index) + (this.capture ? "x" : "-") + squareName(this.to.index);
   }

   private static String squareName(int index) {
      return "" + (char)('a' + index % 8) + (8 - index / 8);
   }
}
