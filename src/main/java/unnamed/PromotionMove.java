package unnamed;

/**
 * A pawn reaching the last rank, which becomes a piece of promoteType.
 */
public final class PromotionMove extends Move {
   public byte promoteType;

   public PromotionMove(Square from, Square to, boolean capture, byte promoteType) {
      super(from, to, capture);
      this.promoteType = promoteType;
   }
}
