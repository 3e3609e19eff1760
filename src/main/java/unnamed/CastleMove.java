package unnamed;

/**
 * The king's two-file move. kingside is set when the king lands on file c, as Board.applyMove
 * reads it.
 */
public final class CastleMove extends Move {
   public boolean kingside;

   public CastleMove(Square from, Square to) {
      super(from, to, false);
      this.kingside = to.index % 8 == 2;
   }

   public String toString() {
      return this.kingside ? "0-0-0" : "0-0";
   }
}
