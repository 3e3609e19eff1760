package unnamed;

/**
 * The rules of chess on the game's board: whose move it is, which pieces have moved, and which
 * moves are legal. Color 0 moves toward index 0.
 */
public final class Rules {
   public int side;
   private Game game;
   // A bit for each square that a move has left or reached, so a king or rook on an unset square
   // has not moved.
   private long moved;

   public Rules(Game game) {
      this.game = game;
   }

   public final void played(Move move) {
      this.side ^= 1;
      this.moved |= 1L << move.from.index | 1L << move.to.index;
   }

   public final boolean isLegal(Move move) {
      Board board = this.game.board;
      int from = move.from.index;
      int to = move.to.index;
      Piece piece = board.pieceAtSquare(move.from, null);
      if (piece == null || piece.color != this.side || (board.occupiedMask(this.side == 1) >> to & 1L) != 0L) {
         return false;
      } else if (move instanceof CastleMove) {
         int home = this.side == 0 ? 60 : 4;
         int rook = to > from ? home + 3 : home - 4;
         if (from != home || (this.moved & (1L << home | 1L << rook)) != 0L) {
            return false;
         }

         for(int square = Math.min(home, rook) + 1; square < Math.max(home, rook); ++square) {
            if ((board.emptyMask() >> square & 1L) == 0L) {
               return false;
            }
         }

         return !this.inCheck(board) && !this.inCheck(board.movedCopy(new Move(move.from, new Square((from + to) / 2), false))) && !this.inCheck(board.movedCopy(move));
      } else {
         if (move instanceof EnPassantMove) {
            Move last = Board.lastMove;
            if (last == null || last.to.index != ((EnPassantMove)move).captured.index || last.to.index - last.from.index != (this.side == 0 ? 16 : -16) || board.pieceAtSquare(last.to, null).type != 4 || Math.abs(to % 8 - from % 8) != 1 || to / 8 - from / 8 != (this.side == 0 ? -1 : 1)) {
               return false;
            }
         } else if (!reaches(board, piece, from, to)) {
            return false;
         }

         return !this.inCheck(board.movedCopy(move));
      }
   }

   /**
    * Whether the king of the side to move is attacked on board.
    */
   public final boolean inCheck(Board board) {
      long king = board.planeMaskFor(4 | this.side);
      long enemies = board.occupiedMask(this.side == 0);
      int target = 0;

      for(int index = 0; index < 64; ++index) {
         if ((king >> index & 1L) != 0L) {
            target = index;
         }
      }

      for(int index = 0; index < 64; ++index) {
         if ((enemies >> index & 1L) != 0L && reaches(board, board.pieceAtSquare(new Square(index), null), index, target)) {
            return true;
         }
      }

      return false;
   }

   public final boolean hasLegalMove() {
      long own = this.game.board.occupiedMask(this.side == 1);

      for(int from = 0; from < 64; ++from) {
         for(int to = 0; (own >> from & 1L) != 0L && to < 64; ++to) {
            if (this.isLegal(this.game.validate(new Move(new Square(from), new Square(to), false), (byte)-1))) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Whether piece on from moves to to by its type, whatever stands there: sliders stop at the
    * first piece, and a pawn goes straight onto empty squares and aslant onto a piece.
    */
   private static boolean reaches(Board board, Piece piece, int from, int to) {
      int fileStep = to % 8 - from % 8;
      int rankStep = to / 8 - from / 8;
      int files = Math.abs(fileStep);
      int ranks = Math.abs(rankStep);
      long empty = board.emptyMask();
      int forward = piece.color == 0 ? -1 : 1;
      switch(piece.type) {
      case 2:
         return files <= 1 && ranks <= 1;
      case 4:
         if (files == 1) {
            return rankStep == forward && (empty >> to & 1L) == 0L;
         }

         return files == 0 && (empty >> to & 1L) != 0L && (rankStep == forward || rankStep == 2 * forward && from / 8 == (piece.color == 0 ? 6 : 1) && (empty >> from + 8 * forward & 1L) != 0L);
      case 6:
         return files * ranks == 2;
      default:
         boolean straight = files == 0 || ranks == 0;
         boolean diagonal = files == ranks;
         if (piece.type == 3 ? !straight : piece.type == 5 ? !diagonal : !straight && !diagonal) {
            return false;
         }

         int step = (rankStep > 0 ? 8 : rankStep < 0 ? -8 : 0) + (fileStep > 0 ? 1 : fileStep < 0 ? -1 : 0);

         for(int square = from + step; square != to; square += step) {
            if ((empty >> square & 1L) == 0L) {
               return false;
            }
         }

         return true;
      }
   }
}
