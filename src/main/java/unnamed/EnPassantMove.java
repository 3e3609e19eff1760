package unnamed;

/**
 * A pawn taking aslant the pawn that has just passed it; captured is that pawn's square.
 */
public final class EnPassantMove extends Move {
   public Square captured;

   public EnPassantMove(Square from, Square to, Square captured) {
      super(from, to, false);
      this.captured = captured;
   }
}
