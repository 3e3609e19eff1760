/*
 * Checks the chess rules in two ways: some tests start a game from the menu and play it by pointer
 * presses through Phone, then inspect squares, the last-move notation in historyWhite and
 * historyBlack, and the side to move. Others build a position with setUp and ask Rules.isLegal
 * directly, without touching the screen. Every test shares the one MIDlet that Phone.start
 * launches, and Phone.newGame always returns that same Game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RulesTest {
   /**
    * 32 dots, four empty ranks, so two 16-character rank pairs plus EMPTY make the 64 squares that
    * Phone.board needs.
    */
   private static final String EMPTY = "................................";

   /**
    * Side 0 is white and 1 is black, as legalMoveIsPlayed shows when side becomes 1 after e2e4.
    * Clearing Board.lastMove keeps an earlier test's double step from allowing en passant here.
    */
   private static Game setUp(String squares, int side) throws Exception {
      Game game = Phone.start();
      game.board = Phone.board(squares);
      game.rules = new Rules(game);
      game.rules.side = side;
      Board.lastMove = null;
      return game;
   }

   // Whether a move such as "e1g1" is legal, as Board.tryMove asks it.
   private static boolean legal(Game game, String move) {
      // Squares are counted from a8 as 0, so "e1" gives 4 + 8*7 = 60.
      Move candidate = new Move(new Square(Phone.index(move.substring(0, 2))), new Square(Phone.index(move.substring(2))), false);
      return game.rules.isLegal(game.validate(candidate, (byte)-1));
   }

   @Test
   public void legalMoveIsPlayed() throws Exception {
      Game game = Phone.newGame();
      Phone.play("e2e4");
      assertNull(Phone.at(game, "e2"));
      // Piece types follow Phone.board's order "QKRPBN": queen 1, king 2, rook 3, pawn 4.
      assertEquals(4, Phone.at(game, "e4").type);
      assertEquals("e2-e4", game.board.historyWhite);
      assertEquals(1, game.rules.side);
      // Board.capturedPiece keeps the taken black pawn, color 1, after e4xd5.
      Phone.play("d7d5 e4d5");
      assertEquals("e4xd5", game.board.historyWhite);
      assertEquals(0, Phone.at(game, "d5").color);
      assertEquals(4, Board.capturedPiece.type);
      assertEquals(1, Board.capturedPiece.color);
      Phone.play("g8f6 b1c3");
      assertEquals("Ng8-f6", game.board.historyBlack);
      assertEquals("Nb1-c3", game.board.historyWhite);
   }

   @Test
   public void harmlessMistakesChangeNothing() throws Exception {
      Game game = Phone.newGame();
      Phone.play("d2d4 e7e6 b1c3 f8b4");
      byte[] before = game.board.toBytes();
      // A target out of reach keeps the pick; the picked square again drops it.
      Phone.play("d4d6");
      assertEquals(4, Board.pendingPiece.type);
      Phone.click("d4");
      assertNull(Board.pendingPiece);
      // The knight is pinned to its king; black's pieces can't be picked on white's move.
      Phone.play("c3e4");
      // This click lands on the knight picked in the refused move, so it drops the pick, and e6 is
      // then tried as a new pick.
      Phone.click("c3");
      Phone.click("e6");
      assertNull(Board.pendingPiece);
      // Only the first 32 bytes count, the length of the four 64-bit planes that Phone.board
      // writes before its trailing bytes.
      assertArrayEquals(Arrays.copyOf(before, 32), Arrays.copyOf(game.board.toBytes(), 32));
      assertEquals(0, game.rules.side);
      assertEquals(4, Phone.at(game, "e6").type);
   }

   @Test
   public void castlingBothWays() throws Exception {
      Game game = Phone.newGame();
      Phone.play("e2e4 e7e5 g1f3 g8f6 f1c4 f8c5 e1g1 e8g8");
      assertEquals("0-0", game.board.historyWhite);
      assertEquals("0-0", game.board.historyBlack);
      assertEquals(2, Phone.at(game, "g1").type);
      assertEquals(3, Phone.at(game, "f1").type);
      assertEquals(3, Phone.at(game, "f8").type);
      assertNull(Phone.at(game, "h8"));
      // game still refers to the shared Game, and the moves below rely on it starting from the
      // opening position.
      Phone.newGame();
      Phone.play("d2d4 d7d5 b1c3 b8c6 c1f4 c8f5 d1d2 d8d7 e1c1 e8c8");
      assertEquals("0-0-0", game.board.historyWhite);
      assertEquals("0-0-0", game.board.historyBlack);
      assertEquals(2, Phone.at(game, "c8").type);
      assertEquals(3, Phone.at(game, "d8").type);
      assertEquals(3, Phone.at(game, "d1").type);
      assertNull(Phone.at(game, "a1"));
      // Once the rook has moved, even back to its square.
      Phone.newGame();
      // The h1 rook goes to g1 and back, so e1g1 must be refused, leaving the king on e1 and white
      // to move.
      Phone.play("e2e4 e7e5 g1f3 g8f6 f1c4 f8c5 h1g1 h8g8 g1h1 g8h8 e1g1");
      assertEquals(2, Phone.at(game, "e1").type);
      assertEquals(0, game.rules.side);
   }

   @Test
   public void castlingIsRefusedThroughIntoOrOutOfCheck() throws Exception {
      // Black's rook on f7 covers f1 down the open f file, while nothing white attacks black's
      // castling squares.
      Game game = setUp("r...k..r.....r.." + EMPTY + "........R...K..R", 0);
      assertFalse("passing f1", legal(game, "e1g1"));
      assertTrue(legal(game, "e1c1"));
      game.rules.side = 1;
      assertTrue(legal(game, "e8g8"));
      assertTrue(legal(game, "e8c8"));
      // A rook on e7 checks the king on e1; a rook on g7 covers g1; a knight on b1 blocks
      // queenside castling.
      assertFalse("out of check", legal(setUp("r...k..r....r..." + EMPTY + "........R...K..R", 0), "e1c1"));
      assertFalse("onto g1", legal(setUp("r...k..r......r." + EMPTY + "........R...K..R", 0), "e1g1"));
      assertFalse("b1 taken", legal(setUp("r...k..r........" + EMPTY + "........RN..K..R", 0), "e1c1"));
   }

   @Test
   public void enPassantOnlyRightAfterTheDoubleStep() throws Exception {
      Game game = Phone.newGame();
      Phone.play("e2e4 a7a6 e4e5 d7d5 e5d6");
      assertNull(Phone.at(game, "d5"));
      assertEquals(0, Phone.at(game, "d6").color);
      Phone.newGame();
      // One pair of quiet moves separates the double step from the capture, so e5d6 is refused and
      // both squares stay as they were.
      Phone.play("e2e4 a7a6 e4e5 d7d5 h2h3 h7h6 e5d6");
      assertEquals(1, Phone.at(game, "d5").color);
      assertNull(Phone.at(game, "d6"));
   }

   @Test
   public void pawnOnTheLastRankBecomesAQueen() throws Exception {
      Game game = Phone.newGame();
      Phone.play("a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6 b7a8");
      assertEquals(1, Phone.at(game, "a8").type);
      assertEquals(0, Phone.at(game, "a8").color);
      assertEquals("b7xa8", game.board.historyWhite);
   }

   @Test
   public void checkAndMateAreMarked() throws Exception {
      Game game = Phone.newGame();
      Phone.play("e2e4 f7f6 d1h5");
      assertEquals("Qd1-h5+", game.board.historyWhite);
      Phone.newGame();
      Phone.play("f2f3 e7e5 g2g4 d8h4");
      assertEquals("Qd8-h4#", game.board.historyBlack);
      assertTrue(game.checkmate);
      assertFalse(game.rules.hasLegalMove());
   }

   @Test
   public void piecesMoveByTheirType() throws Exception {
      // Kings on e1 and e8, a black pawn on d5, white rook a4 and queen d4, and on rank 2 a pawn
      // a2, bishop b2, knight g2 and pawn h2.
      Game game = setUp("....k..." + "........" + "........" + "...p...." + "R..Q...." + "........" + "PB....NP" + "....K...", 0);
      assertTrue(legal(game, "a2a3"));
      assertFalse("onto its own rook", legal(game, "a2a4"));
      assertFalse("aslant onto nothing", legal(game, "a2b3"));
      assertTrue(legal(game, "h2h4"));
      assertFalse(legal(game, "h2h5"));
      assertTrue(legal(game, "g2e3"));
      assertFalse(legal(game, "g2g4"));
      assertTrue(legal(game, "b2c3"));
      assertFalse("past the queen", legal(game, "b2e5"));
      assertFalse(legal(game, "b2b3"));
      assertTrue(legal(game, "a4c4"));
      assertFalse("past the queen", legal(game, "a4e4"));
      assertFalse(legal(game, "a4b5"));
      assertTrue(legal(game, "d4d5"));
      assertFalse("past the pawn", legal(game, "d4d6"));
      assertTrue(legal(game, "d4g7"));
      assertFalse(legal(game, "d4e6"));
      assertTrue(legal(game, "e1d1"));
      assertFalse(legal(game, "e1e3"));
      // A black pawn moves toward rank 1, so d5d4 runs straight onto the white queen.
      game.rules.side = 1;
      assertFalse("white's piece", legal(game, "d4d3"));
      assertFalse("backwards", legal(game, "d5d6"));
      assertFalse("straight onto a piece", legal(game, "d5d4"));
   }

   @Test
   public void theOwnKingMayNotBeLeftAttacked() throws Exception {
      // The rook on e7 pins the e2 knight, and the rook on d8 covers d1.
      Game game = setUp("...rk..." + "....r..." + EMPTY + "....N..." + "....K...", 0);
      assertFalse("pinned", legal(game, "e2c3"));
      assertFalse("into the d file", legal(game, "e1d1"));
      assertTrue(legal(game, "e1f1"));
      // Without the knight, e7 checks e1. Na3-b5 leaves the e file open, and e2 stays on it.
      game = setUp("...rk..." + "....r..." + "........................" + "N......." + "........" + "....K...", 0);
      assertTrue(game.rules.inCheck(game.board));
      assertFalse("check stays", legal(game, "a3b5"));
      assertFalse(legal(game, "e1e2"));
      assertTrue(legal(game, "e1f2"));
   }
}
