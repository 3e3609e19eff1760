/*
 * Holds a chess position as four bitboard planes and draws it on a 128 by 160 screen, either in
 * full through paint or piece by piece through update. pickPiece and tryMove set the from and to
 * squares. applyMove edits the planes and queues changed squares in the shared highlights list,
 * while movedCopy applies a move to a plane-only copy and leaves that list alone. The static dirty
 * flags and highlights are set by the request and setter methods and consumed by update, so every
 * Board shares one drawing state. start must run before any painting, because it loads the sprites
 * and fonts and creates highlights; toBytes and readFrom store and restore the planes, the
 * selection and the move texts.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board keeps its pieces in four 64-bit planes, while drawing state is static and shared by every
 * Board instance. Square index 0 is file 0, rank 0, and index 63 is file 7, rank 7; rank 0 is the
 * top row unflipped, where the rank mark reads 8.
 */
public final class Board {
   // One bit per square in each plane: plane 0 holds the color, planes 1 to 3 the piece type.
   private long[] planes;
   /**
    * The request methods set these flags, and update clears each one after repainting its strip;
    * hasPendingRepaint reads them along with highlights.
    */
   private static boolean dirtyStatus = false;
   private static boolean dirtyNames = false;
   private static boolean dirtyMoves = false;
   /**
    * When true the board is drawn rotated half a turn; flipFile and flipRank then map between
    * board and screen indices, and start resets it to false.
    */
   private static boolean flipped = false;
   /**
    * Screen y of black's text strip and of white's, each 0 or 141; computeRows sets them before
    * every strip is painted.
    */
   private static int topRow;
   private static int bottomRow;
   /**
    * paintNames draws blackLabel at topRow and whiteLabel at bottomRow; setWhiteLabel and
    * setBlackLabel fill them.
    */
   private static String whiteLabel = "";
   private static String blackLabel = "";
   /**
    * Last move text per side, built by setWhiteMove and setBlackMove on the game's board and drawn
    * in the right-hand column.
    */
   public String historyWhite;
   public String historyBlack;
   /**
    * Positions in board coordinates whose squares update must repaint; addHighlight appends to it
    * and update empties it.
    */
   public static Vector highlights;
   /**
    * Shared work objects: callers set scratchSquare.index before passing it on, and paintSquare
    * decodes into pieceFactory instead of allocating.
    */
   public static Square scratchSquare;
   public static Piece pieceFactory;
   public static Image boardImage;
   private static SpriteSheet selectorSprite;
   private static SpriteSheet pieceSprite;
   private static SpriteSheet buttonSprite;
   private static TextRenderer smallFont;
   private static TextRenderer labelFont;
   /**
    * Selected origin and target in board coordinates, with (-1, -1) meaning unset; a new Board
    * leaves them null until start, copyWithHistory(true) or readFrom creates them.
    */
   private Position from;
   private Position to;
   public Position savedFrom;
   public Position savedTo;
   public static Piece pendingPiece;
   /**
    * What stood on the target of the last applyMove, or null; paintCaptured shows it below the
    * board.
    */
   public static Piece capturedPiece;
   /**
    * Last move built by tryMove, after game.validate has possibly replaced it.
    */
   public static Move candidateMove;
   public static Move lastMove;
   private static Game game;

   public Board() {
      this.historyWhite = this.historyBlack = "";
      this.planes = new long[4];

      // Each construction replaces these shared statics, copies and readFrom included.
      scratchSquare = new Square(0);
      pieceFactory = new Piece((byte)0);
   }

   /**
    * With keepState false it lays out the opening position and clears the selection; with true it
    * keeps the pieces, the selection and the history. The flip, highlights, captured piece, labels
    * and sprites are reset either way, and the fonts load only while they are null, that is on the
    * first call or after clearAll.
    */
   public final void start(Game newGame, boolean keepState) {
      if (!keepState) {
         this.initPieces();
      }

      game = newGame;
      selectorSprite = ImageLoader.loadSprite(0);
      pieceSprite = ImageLoader.loadSprite(1);
      capturedPiece = null;
      if (!keepState) {
         this.from = Position.create(-1, -1);
         this.to = Position.create(-1, -1);
      }

      if (smallFont == null) {
         smallFont = ImageLoader.loadFont(2);
      }

      if (labelFont == null) {
         labelFont = ImageLoader.loadFont(3);
      }

      flipped = false;
      // A new list drops squares queued for the previous game, and the label setters mark the
      // names strip dirty.
      highlights = new Vector();
      setWhiteLabel();
      setBlackLabel();
      loadBackground();
      // Only mode 0 shows the buttons.
      if (Game.mode == 0) {
         buttonSprite = ImageLoader.loadSprite(3);
      }
   }

   /**
    * Copies only the planes, so from and to stay null; movedCopy uses it to test a move.
    */
   private Board copyState() {
      Board copy = new Board();
      copy.planes[0] = this.planes[0];
      copy.planes[1] = this.planes[1];
      copy.planes[2] = this.planes[2];
      copy.planes[3] = this.planes[3];
      return copy;
   }

   /**
    * With includeHistory the selection is copied into new Position objects, because setMove
    * changes from and to in place and shared objects would let one board's selection move the
    * other's; without it, from and to stay null.
    */
   public final Board copyWithHistory(boolean includeHistory) {
      Board copy = new Board();
      copy.planes[0] = this.planes[0];
      copy.planes[1] = this.planes[1];
      copy.planes[2] = this.planes[2];
      copy.planes[3] = this.planes[3];
      if (includeHistory) {
         copy.from = Position.create(this.from.file, this.from.rank);
         copy.to = Position.create(this.to.file, this.to.rank);
         copy.historyWhite = this.historyWhite;
         copy.historyBlack = this.historyBlack;
      }

      return copy;
   }

   /**
    * Places pawns (type 4) of color 1 on indices 8 to 15 and of color 0 on 48 to 55, and back rows
    * of types 3, 6, 5, 1, 2, 5, 6, 3 on 0 to 7 for color 1 and on 56 to 63 for color 0; with
    * pieceLetter's letters a back row reads R N B Q K B N R.
    */
   private void initPieces() {
      // Clearing first matters when start reruns on a used board, since setSquare writes only the
      // squares it is given.
      for(int index = 0; index < 64; ++index) {
         scratchSquare.index = index;
         this.setSquare(null, scratchSquare);
      }

      for(byte column = 0; column < 8; ++column) {
         scratchSquare.index = 8 + column;
         this.setSquare(pieceFactory.create((byte)4, (byte)1), scratchSquare);
         scratchSquare.index = 48 + column;
         this.setSquare(pieceFactory.create((byte)4, (byte)0), scratchSquare);
      }

      scratchSquare.index = 0;
      this.setSquare(pieceFactory.create((byte)3, (byte)1), scratchSquare);
      scratchSquare.index = 1;
      this.setSquare(pieceFactory.create((byte)6, (byte)1), scratchSquare);
      scratchSquare.index = 2;
      this.setSquare(pieceFactory.create((byte)5, (byte)1), scratchSquare);
      scratchSquare.index = 3;
      this.setSquare(pieceFactory.create((byte)1, (byte)1), scratchSquare);
      scratchSquare.index = 4;
      this.setSquare(pieceFactory.create((byte)2, (byte)1), scratchSquare);
      scratchSquare.index = 5;
      this.setSquare(pieceFactory.create((byte)5, (byte)1), scratchSquare);
      scratchSquare.index = 6;
      this.setSquare(pieceFactory.create((byte)6, (byte)1), scratchSquare);
      scratchSquare.index = 7;
      this.setSquare(pieceFactory.create((byte)3, (byte)1), scratchSquare);
      scratchSquare.index = 56;
      this.setSquare(pieceFactory.create((byte)3, (byte)0), scratchSquare);
      scratchSquare.index = 57;
      this.setSquare(pieceFactory.create((byte)6, (byte)0), scratchSquare);
      scratchSquare.index = 58;
      this.setSquare(pieceFactory.create((byte)5, (byte)0), scratchSquare);
      scratchSquare.index = 59;
      this.setSquare(pieceFactory.create((byte)1, (byte)0), scratchSquare);
      scratchSquare.index = 60;
      this.setSquare(pieceFactory.create((byte)2, (byte)0), scratchSquare);
      scratchSquare.index = 61;
      this.setSquare(pieceFactory.create((byte)5, (byte)0), scratchSquare);
      scratchSquare.index = 62;
      this.setSquare(pieceFactory.create((byte)6, (byte)0), scratchSquare);
      scratchSquare.index = 63;
      this.setSquare(pieceFactory.create((byte)3, (byte)0), scratchSquare);
   }

   /**
    * Gathers the square's bit from each plane into a code of type shifted left once plus the color
    * bit. Example: bits 1, 1, 0, 1 in planes 0 to 3 give type 1 | 0 << 1 | 1 << 2 = 5 and code 11.
    * Type 0 means empty and yields null; otherwise the result comes from reuse.decode when reuse
    * is given, or from a new Piece.
    */
   public final Piece pieceAtSquare(Square square, Piece reuse) {
      int index = square.index;
      int type = (int)((this.planes[1] >> index) & 1L) | (int)((this.planes[2] >> index) & 1L) << 1 | (int)((this.planes[3] >> index) & 1L) << 2;
      byte code = (byte)(type << 1 | (int)((this.planes[0] >> index) & 1L));
      if (reuse == null) {
         return type == 0 ? null : new Piece(code);
      } else {
         return type == 0 ? null : reuse.decode(code);
      }
   }

   /**
    * Writes one bit of the code into each plane: bit 0 to plane 0 and bits 1 to 3 to planes 1 to
    * 3, so type 5 with color 1 (1011) sets planes 0, 1 and 3 and clears plane 2. Null clears all
    * four, which leaves an empty square with color 0 as well.
    */
   private void setSquare(Piece piece, Square square) {
      byte bits = piece == null ? 0 : (byte)(piece.type << 1 | piece.color);
      long mask = 1L << square.index;
      long inverse = ~mask;

      for(int plane = 0; plane < 4; ++plane) {
         if ((bits & 1) != 0) {
            this.planes[plane] |= mask;
         } else {
            this.planes[plane] &= inverse;
         }

         bits >>= 1;
      }

   }

   /**
    * Records what stood on the target in capturedPiece, which may be null, then edits the planes.
    * The move's own origin and target are not queued for repaint here, only the rook squares of a
    * castle and the square cleared by en passant.
    */
   public final void applyMove(Move move) {
      Piece piece = this.pieceAtSquare(move.from, null);
      capturedPiece = this.pieceAtSquare(move.to, null);
      if (move instanceof CastleMove) {
         // base is the first index of the mover's back row: 0 for color 1 and 56 for color 0.
         // kingside puts the king on base + 2 and moves the rook from base + 0 to base + 3,
         // whatever move.to says; otherwise the king goes to base + 6 and the rook from base + 7
         // to base + 5.
         int base = piece.color > 0 ? 0 : 56;
         int rookTarget;
         if (((CastleMove)move).kingside) {
            scratchSquare.index = base + 2;
            this.setSquare(piece, scratchSquare);
            // The nested plain move overwrites capturedPiece with what stood on the rook's target.
            this.applyMove(new Move(new Square(base + 0), new Square(base + 3), false));
            int[] rookCoords = squareCoords(base + 0);
            addHighlight(rookCoords[0], rookCoords[1], false);
            rookTarget = base + 3;
         } else {
            scratchSquare.index = base + 6;
            this.setSquare(piece, scratchSquare);
            this.applyMove(new Move(new Square(base + 7), new Square(base + 5), false));
            int[] rookCoords = squareCoords(base + 7);
            addHighlight(rookCoords[0], rookCoords[1], false);
            rookTarget = base + 5;
         }

         int[] targetCoords = squareCoords(rookTarget);
         addHighlight(targetCoords[0], targetCoords[1], false);
      } else if (move instanceof PromotionMove) {
         // The promoted piece keeps the mover's color; capturedPiece was read before the target is
         // overwritten.
         this.setSquare(pieceFactory.create(((PromotionMove)move).promoteType, piece.color), move.to);
      } else {
         this.setSquare(piece, move.to);
         if (move instanceof EnPassantMove) {
            Square capturedSquare = ((EnPassantMove)move).captured;
            this.setSquare(null, capturedSquare);
            int[] capturedCoords = squareCoords(capturedSquare.index);
            addHighlight(capturedCoords[0], capturedCoords[1], false);
         }
      }

      // Runs for every kind of move; in a castle it empties the king's old square, the rook's
      // having been emptied by the nested call.
      this.setSquare(null, move.from);
   }

   /**
    * Makes the same plane edits as applyMove but leaves capturedPiece and highlights as they were,
    * so testing a move on a copy does not disturb the shared drawing state.
    */
   private void applyMoveQuiet(Move move) {
      Piece piece = this.pieceAtSquare(move.from, null);
      if (move instanceof CastleMove) {
         int base = piece.color > 0 ? 0 : 56;
         int rookFrom;
         int rookTo;
         if (((CastleMove)move).kingside) {
            scratchSquare.index = base + 2;
            this.setSquare(piece, scratchSquare);
            rookFrom = base + 0;
            rookTo = base + 3;
         } else {
            scratchSquare.index = base + 6;
            this.setSquare(piece, scratchSquare);
            rookFrom = base + 7;
            rookTo = base + 5;
         }

         this.applyMoveQuiet(new Move(new Square(rookFrom), new Square(rookTo), false));
      } else if (move instanceof PromotionMove) {
         this.setSquare(pieceFactory.create(((PromotionMove)move).promoteType, piece.color), move.to);
      } else {
         this.setSquare(piece, move.to);
         if (move instanceof EnPassantMove) {
            this.setSquare(null, ((EnPassantMove)move).captured);
         }
      }

      this.setSquare(null, move.from);
   }

   public final Board movedCopy(Move move) {
      Board copy = this.copyState();
      copy.applyMoveQuiet(move);
      return copy;
   }

   /**
    * Returns the squares whose four plane bits equal the four low bits of pattern, each bit
    * choosing a plane or its complement. Example: pattern 11 (type 5, color 1) ANDs planes 0, 1
    * and 3 with the complement of plane 2; pattern 0 matches squares with all bits clear, as
    * setSquare leaves emptied ones.
    */
   public final long planeMaskFor(int pattern) {
      return ((pattern & 1) != 0 ? this.planes[0] : ~this.planes[0]) & ((pattern & 2) != 0 ? this.planes[1] : ~this.planes[1]) & ((pattern & 4) != 0 ? this.planes[2] : ~this.planes[2]) & ((pattern & 8) != 0 ? this.planes[3] : ~this.planes[3]);
   }

   /**
    * Squares with no type bits, whatever their color bit.
    */
   public final long emptyMask() {
      return ~(this.planes[1] | this.planes[2] | this.planes[3]);
   }

   /**
    * Occupied squares of one color: true selects color bit 1 and false color bit 0.
    */
   public final long occupiedMask(boolean colorSet) {
      return (this.planes[1] | this.planes[2] | this.planes[3]) & (colorSet ? this.planes[0] : ~this.planes[0]);
   }

   /**
    * Full redraw; anchor 20 is TOP | LEFT, and each part sets its own clip, which is reset to the
    * whole screen between parts.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 128, 160);
      graphics.setColor(255);
      graphics.fillRect(0, 0, 128, 160);
      graphics.drawImage(boardImage, 0, 0, 20);

      for(byte rank = 0; rank < 8; ++rank) {
         for(byte file = 0; file < 8; ++file) {
            this.paintSquare(graphics, file, rank);
         }
      }

      graphics.setClip(0, 0, 128, 160);
      paintRanks(graphics);
      paintFiles(graphics);
      paintNames(graphics);
      paintStatus(graphics);
      paintMoves(graphics);
      if (Game.mode == 0) {
         paintButtons(graphics);
      }

      paintCaptured(graphics);
   }

   /**
    * Incremental redraw: repaints only the queued squares and the dirty strips, clearing each flag
    * after painting, and always redraws the captured slot.
    */
   public final void update(Graphics graphics) {
      if (!highlights.isEmpty()) {
         for(int index = 0; index < highlights.size(); ++index) {
            Position position = (Position)highlights.elementAt(index);
            this.paintSquare(graphics, position.file, position.rank);
         }

         highlights.removeAllElements();
         graphics.setClip(0, 0, 128, 160);
      }

      if (dirtyNames) {
         paintNames(graphics);
         dirtyNames = false;
      }

      if (dirtyMoves) {
         paintMoves(graphics);
         dirtyMoves = false;
      }

      if (dirtyStatus) {
         paintStatus(graphics);
         dirtyStatus = false;
      }

      paintCaptured(graphics);
   }

   /**
    * Restores the background in the 15 by 15 slot at (42, 144) before drawing, so the previous
    * captured piece is erased. Variant 0 is color 1 and variant 1 color 0; frame is type minus 1,
    * so types 1 to 6 use frames 0 to 5.
    */
   private static void paintCaptured(Graphics graphics) {
      if (capturedPiece != null) {
         pieceSprite.setVariant(capturedPiece.color > 0 ? 0 : 1);
         pieceSprite.setFrame(capturedPiece.type - 1);
         graphics.setClip(42, 144, 15, 15);
         graphics.drawImage(boardImage, 0, 0, 20);
         graphics.setClip(0, 0, 128, 160);
         pieceSprite.draw(graphics, 42, 144);
      } else {
         graphics.setClip(42, 144, 15, 15);
         graphics.drawImage(boardImage, 0, 0, 20);
         graphics.setClip(0, 0, 128, 160);
      }
   }

   /**
    * Redraws one 15-pixel cell: background, then piece, then the selector on the from or to
    * square. The last screen column or row is clipped one pixel wider or taller. Example:
    * unflipped file 3, rank 2 clips at (49, 45, 15, 15); flipped, file 0, rank 0 lands at (109,
    * 120) and is clipped 16 by 16.
    */
   private void paintSquare(Graphics graphics, int file, int rank) {
      // Cursor is compared after flipFile and flipRank, so it holds a screen column and row.
      if (flipFile(file) == Cursor.file && flipRank(rank) == Cursor.rank) {
         Cursor.active = true;
      }

      int extraWidth = 0;
      int extraHeight = 0;
      int x;
      int y;
      if (flipped) {
         x = flippedFileX(file);
         y = flippedRankY(rank);
      } else {
         x = fileX(file);
         y = rankY(rank);
      }

      if (flipFile(file) == 7) {
         extraWidth = 1;
      }

      if (flipRank(rank) == 7) {
         extraHeight = 1;
      }

      graphics.setClip(x, y, 15 + extraWidth, 15 + extraHeight);
      graphics.drawImage(boardImage, 0, 0, 20);
      // The from square skips its piece and shows only the selector; any other square returns
      // after its piece unless it is the to square.
      if (file != this.from.file || rank != this.from.rank) {
         scratchSquare.index = squareIndex(file, rank);
         Piece piece = this.pieceAtSquare(scratchSquare, pieceFactory);
         if (piece != null) {
            pieceSprite.setVariant(piece.color > 0 ? 0 : 1);
            pieceSprite.setFrame(piece.type - 1);
            pieceSprite.draw(graphics, x, y);
         }

         if (file != this.to.file || rank != this.to.rank) {
            return;
         }
      }

      selectorSprite.setVariant(0);
      selectorSprite.setFrame(0);
      selectorSprite.draw(graphics, x, y);
   }

   /**
    * A failed load is ignored and leaves boardImage as it was, null before any successful load.
    */
   private static void loadBackground() {
      try {
         boardImage = ImageLoader.loadImage("back");
      } catch (Exception e) {
      }

   }

   /**
    * Queues the old and new origin and the old and new target, so the old selector squares are
    * repainted and the new ones drawn; addHighlight drops any with file -1. The previous selection
    * goes to savedFrom and savedTo.
    */
   public final void setMove(int fromFile, int fromRank, int toFile, int toRank) {
      int oldFile = this.from.file;
      int oldRank = this.from.rank;
      this.savedFrom = Position.create(this.from.file, this.from.rank);
      this.from.file = fromFile;
      this.from.rank = fromRank;
      addHighlight(oldFile, oldRank, false);
      addHighlight(fromFile, fromRank, false);
      oldFile = this.to.file;
      oldRank = this.to.rank;
      this.savedTo = Position.create(this.to.file, this.to.rank);
      this.to.file = toFile;
      this.to.rank = toRank;
      addHighlight(oldFile, oldRank, false);
      addHighlight(toFile, toRank, false);
   }

   /**
    * Needs a prior setMove, since savedFrom and savedTo start null; nothing is queued for repaint.
    */
   public final void restoreSelection() {
      this.from.file = this.savedFrom.file;
      this.from.rank = this.savedFrom.rank;
      this.to.file = this.savedTo.file;
      this.to.rank = this.savedTo.rank;
   }

   /**
    * Writes rank marks at x -1 and 124, five pixels below each row's top; unflipped, screen row 0
    * reads 8, and flipped it reads 1.
    */
   private static void paintRanks(Graphics graphics) {
      for(byte row = 7; row >= 0; --row) {
         labelFont.drawText(graphics, -1, 15 + 15 * row + 5, "" + (flipped ? row + 1 : 8 - row));
         labelFont.drawText(graphics, 124, 15 + 15 * row + 5, "" + (flipped ? row + 1 : 8 - row));
      }

   }

   /**
    * Writes file letters at y 8 and 135 at x = 9 + 15 * column; column 0 gets A unflipped and H
    * flipped.
    */
   private static void paintFiles(Graphics graphics) {
      byte column = 0;
      char letter;
      if (!flipped) {
         for(letter = 'A'; letter <= 'H'; ++column) {
            labelFont.drawText(graphics, 4 + 15 * column + 5, 8, "" + letter);
            labelFont.drawText(graphics, 4 + 15 * column + 5, 135, "" + letter);
            ++letter;
         }

      } else {
         for(letter = 'H'; letter >= 'A'; ++column) {
            labelFont.drawText(graphics, 4 + 15 * column + 5, 8, "" + letter);
            labelFont.drawText(graphics, 4 + 15 * column + 5, 135, "" + letter);
            --letter;
         }

      }
   }

   /**
    * Each text column redraws the background under a one-line clipped strip before writing, so
    * shorter new text leaves no trace of the old. Names use x 4 to 59, status 59 to 91, and moves
    * 91 to 129.
    */
   private static void paintNames(Graphics graphics) {
      int height = smallFont.lineHeight();
      computeRows();
      graphics.setClip(4, topRow, 55, height);
      graphics.drawImage(boardImage, 0, 0, 20);
      smallFont.drawText(graphics, 4, topRow, blackLabel);
      graphics.setClip(4, bottomRow, 55, height);
      graphics.drawImage(boardImage, 0, 0, 20);
      smallFont.drawText(graphics, 4, bottomRow, whiteLabel);
      graphics.setClip(0, 0, 128, 160);
   }

   /**
    * Reads the texts from game.board, and offsets each by ByteUtil.centerOffset of its width
    * within the 38-pixel column.
    */
   private static void paintMoves(Graphics graphics) {
      int height = smallFont.lineHeight();
      computeRows();
      graphics.setClip(91, topRow, 38, height);
      graphics.drawImage(boardImage, 0, 0, 20);
      smallFont.drawText(graphics, 91 + ByteUtil.centerOffset(smallFont.stringWidth(game.board.historyBlack), 38), topRow, game.board.historyBlack);
      graphics.setClip(91, bottomRow, 38, height);
      graphics.drawImage(boardImage, 0, 0, 20);
      smallFont.drawText(graphics, 91 + ByteUtil.centerOffset(smallFont.stringWidth(game.board.historyWhite), 38), bottomRow, game.board.historyWhite);
      graphics.setClip(0, 0, 128, 160);
   }

   /**
    * Draws frames 0 and 1 at (57, 150) and (75, 150); paint calls it only in mode 0, the mode in
    * which start loads buttonSprite.
    */
   private static void paintButtons(Graphics graphics) {
      buttonSprite.setVariant(0);
      buttonSprite.setFrame(0);
      buttonSprite.draw(graphics, 57, 150);
      buttonSprite.setFrame(1);
      buttonSprite.draw(graphics, 75, 150);
   }

   private static void paintStatus(Graphics graphics) {
      int height = smallFont.lineHeight();
      computeRows();
      graphics.setClip(59, topRow, 32, height);
      graphics.drawImage(boardImage, 0, 0, 20);
      smallFont.drawText(graphics, 59, topRow, Game.formatName(game.blackPlayer));
      graphics.setClip(59, bottomRow, 32, height);
      graphics.drawImage(boardImage, 0, 0, 20);
      smallFont.drawText(graphics, 59, bottomRow, Game.formatName(game.whitePlayer));
      graphics.setClip(0, 0, 128, 160);
   }

   /**
    * Puts black's strip at y 0 and white's at 141, or swaps them. In mode 2 only the flip decides;
    * in other modes the flip and game.reversed each swap them, so together they cancel. Example:
    * mode 0, reversed and unflipped gives topRow 141, so black's text sits at the bottom.
    */
   private static void computeRows() {
      switch(Game.mode) {
      case 2:
         if (flipped) {
            topRow = 141;
            bottomRow = 0;
         } else {
            topRow = 0;
            bottomRow = 141;
         }
         break;
      default:
         if (!game.reversed) {
            if (flipped) {
               topRow = 141;
               bottomRow = 0;
            } else {
               topRow = 0;
               bottomRow = 141;
            }
         } else if (flipped) {
            topRow = 0;
            bottomRow = 141;
         } else {
            topRow = 141;
            bottomRow = 0;
         }
      }

   }

   /**
    * Modes 0 and 2 use the localized word and mode 4 the name from Settings; other modes keep the
    * current label. The names strip is marked dirty either way.
    */
   public static void setWhiteLabel() {
      switch(Game.mode) {
      case 0:
      case 2:
         whiteLabel = Text.get("white");
         break;
      case 4:
         whiteLabel = Settings.whiteName;
         break;
      default:
         break;
      }

      requestNameRepaint();
   }

   /**
    * In mode 4 the name gets a marker chosen by Settings.resultType. 2 gives "+" and 3 gives "*".
    * 1 gives "-" only when the label was already nonempty, and other types give none.
    */
   public static void setBlackLabel() {
      switch(Game.mode) {
      case 0:
      case 2:
         blackLabel = Text.get("black");
         break;
      case 4:
         switch(Settings.resultType) {
         case 1:
            // blackLabel is static, so this tests the label built by the previous call, name
            // included.
            blackLabel = blackLabel.length() == 0 ? "" : "-";
            break;
         case 2:
            blackLabel = "+";
            break;
         case 3:
            blackLabel = "*";
            break;
         default:
            blackLabel = "";
         }

         blackLabel = blackLabel + Settings.blackName;
      }

      requestNameRepaint();
   }

   /**
    * Prefixes the piece letter, so type 6 gives N followed by move.toString(). + is appended when
    * game.inCheck, else # when game.checkmate, so + wins if both are set. A null move blanks the
    * text, which goes to game.board.
    */
   public static void setWhiteMove(Piece piece, Move move) {
      if (move != null) {
         game.board.historyWhite = pieceLetter(piece.type, move) + move.toString();
         if (game.inCheck) {
            game.board.historyWhite = game.board.historyWhite + "+";
         } else if (game.checkmate) {
            game.board.historyWhite = game.board.historyWhite + "#";
         }
      } else {
         game.board.historyWhite = "";
      }

      requestMovesRepaint();
   }

   /**
    * Same rules as setWhiteMove, for black's text.
    */
   public static void setBlackMove(Piece piece, Move move) {
      if (move != null) {
         game.board.historyBlack = pieceLetter(piece.type, move) + move.toString();
         if (game.inCheck) {
            game.board.historyBlack = game.board.historyBlack + "+";
         } else if (game.checkmate) {
            game.board.historyBlack = game.board.historyBlack + "#";
         }
      } else {
         game.board.historyBlack = "";
      }

      requestMovesRepaint();
   }

   /**
    * Layout is four 8-byte planes, then from and to as one byte each (file in the low nibble, rank
    * in the high), then white and black history. For example, file 4, rank 6 packs to 0x64, and
    * no square (-1, -1) to 0xFF. Returns null on IOException.
    */
   public final byte[] toBytes() {
      byte[] data = null;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      byte[] packed = new byte[1];

      try {
         for(int plane = 0; plane < 4; ++plane) {
            stream.write(ByteUtil.longToBytes(this.planes[plane]));
         }

         // Only four bits each survive, so file and rank must be 0 to 7. A file of -1 makes the
         // whole byte 0xFF whatever the rank, and readFrom reads that back as (-1, -1).
         packed[0] = (byte)this.from.file;
         packed[0] = (byte)(packed[0] | this.from.rank << 4);
         stream.write(packed);
         packed[0] = (byte)this.to.file;
         packed[0] = (byte)(packed[0] | this.to.rank << 4);
         stream.write(packed);
         ByteUtil.writeString(stream, this.historyWhite);
         ByteUtil.writeString(stream, this.historyBlack);
         data = stream.toByteArray();
         stream.close();
      } catch (IOException e) {
      }

      return data;
   }

   /**
    * Mirrors toBytes, except that mode 4 with variant 2 reads the two history strings in swapped
    * order. Returns null on a short stream.
    */
   public static final Board readFrom(DataInputStream input) {
      byte packed = 0;
      Board board = new Board();
      byte[] buffer = new byte[8];

      try {
         for(int plane = 0; plane < 4; ++plane) {
            input.readFully(buffer, 0, 8);
            board.planes[plane] = ByteUtil.readLong(buffer);
         }

         packed = input.readByte();
         // Masking with 240 keeps only bits 4 to 7 of the sign-extended byte, so 0x64 gives file
         // 4, rank 6.
         board.from = packed == -1 ? Position.create(-1, -1) : Position.create(packed & 15, (packed & 240) >> 4);
         packed = input.readByte();
         board.to = packed == -1 ? Position.create(-1, -1) : Position.create(packed & 15, (packed & 240) >> 4);
         if (Game.mode == 4 && Game.variant == 2) {
            board.historyBlack = ByteUtil.readString(input);
            board.historyWhite = ByteUtil.readString(input);
         } else {
            board.historyWhite = ByteUtil.readString(input);
            board.historyBlack = ByteUtil.readString(input);
         }
      } catch (IOException e) {
         board = null;
      }

      return board;
   }

   /**
    * Maps type 1 to Q, 2 to K, 3 to R, 5 to B and 6 to N; type 4, unknown types and a castling
    * king get no letter.
    */
   private static String pieceLetter(byte type, Move move) {
      String letter = "";
      switch(type) {
      case 1:
         letter = "Q";
         break;
      case 2:
         if (!(move instanceof CastleMove)) {
            letter = "K";
         }
         break;
      case 3:
         letter = "R";
         break;
      case 4:
      default:
         break;
      case 5:
         letter = "B";
         break;
      case 6:
         letter = "N";
      }

      return letter;
   }

   /**
    * Makes the square at index the origin with no target; index 52 selects file 4, rank 6.
    */
   public final void pickPiece(Piece piece, int index) {
      int[] coords = squareCoords(index);
      this.setMove(coords[0], coords[1], -1, -1);
      pendingPiece = piece;
   }

   /**
    * Takes a target in board coordinates. Returns 3 and cancels when it is the origin. Returns 1
    * and selects it when game.rules accepts the move as game.validate returned it. Returns 2
    * otherwise, leaving the selection unchanged.
    */
   public final int tryMove(int file, int rank) {
      if (file == this.from.file && rank == this.from.rank) {
         this.cancelSelection();
         return 3;
      } else {
         byte fromIndex = squareIndex(this.from.file, this.from.rank);
         byte toIndex = squareIndex(file, rank);
         candidateMove = new Move(new Square(fromIndex), new Square(toIndex), false);
         candidateMove = game.validate(candidateMove, (byte)-1);
         if (game.rules.isLegal(candidateMove)) {
            this.setMove(this.from.file, this.from.rank, file, rank);
            return 1;
         } else {
            return 2;
         }
      }
   }

   /**
    * Queues the origin before clearing it so its selector is repainted away; the target stays as
    * it was.
    */
   private void cancelSelection() {
      addHighlight(this.from.file, this.from.rank, false);
      this.from.file = -1;
      this.from.rank = -1;
   }

   /**
    * paintSquare, the labels and computeRows all read flipped, so every screen position changes.
    */
   public static void toggleFlip() {
      flipped = !flipped;
      Repainter.refresh();
   }

   /**
    * For example, file 4, rank 7 gives index 60. squareCoords is the inverse.
    */
   public static byte squareIndex(int file, int rank) {
      return (byte)(8 * rank + file);
   }

   /**
    * Returns {file, rank}; 57 gives {1, 7}.
    */
   public static int[] squareCoords(int index) {
      int[] coords = new int[2];
      coords[1] = index / 8;
      coords[0] = index - 8 * coords[1];
      return coords;
   }

   /**
    * The board starts at (4, 15) with 15-pixel cells, so file 7 starts at x 109.
    */
   public static int fileX(int file) {
      return 4 + file * 15;
   }

   public static int rankY(int rank) {
      return 15 + rank * 15;
   }

   /**
    * Mirrored positions: file 0 takes the place of file 7.
    */
   private static int flippedFileX(int file) {
      return 4 + (8 - file - 1) * 15;
   }

   private static int flippedRankY(int rank) {
      return 15 + (8 - rank - 1) * 15;
   }

   /**
    * Inverse of fileX, clamped so any x left of the board gives 0 and any x past it gives 7;
    * applyFlip turns the screen column into a board file. Example: x 50 gives (50 - 4) / 15 = 3.
    */
   public static int fileFromX(int x, boolean applyFlip) {
      int file = (x - 4) / 15;
      if (file < 0) {
         file = 0;
      }

      if (file >= 8) {
         file = 7;
      }

      if (applyFlip) {
         file = flipFile(file);
      }

      return file;
   }

   /**
    * Same for y: 150 gives 135 / 15 = 9, clamped to 7.
    */
   public static int rankFromY(int y, boolean applyFlip) {
      int rank = (y - 15) / 15;
      if (rank < 0) {
         rank = 0;
      }

      if (rank >= 8) {
         rank = 7;
      }

      if (applyFlip) {
         rank = flipRank(rank);
      }

      return rank;
   }

   /**
    * Its own inverse, so it maps board to screen and screen to board alike.
    */
   public static int flipFile(int file) {
      return flipped ? 8 - file - 1 : file;
   }

   public static int flipRank(int rank) {
      return flipped ? 8 - rank - 1 : rank;
   }

   /**
    * Fonts reload in start because they become null again; start must run again before painting or
    * queuing highlights.
    */
   public static void clearAll() {
      boardImage = null;
      selectorSprite = null;
      pieceSprite = null;
      highlights = null;
      smallFont = null;
      labelFont = null;
      scratchSquare = null;
   }

   /**
    * A file of -1 means no square and is ignored. With applyFlip, screen coordinates become board
    * coordinates when flipped. It shares the class lock with the request methods.
    */
   public static synchronized void addHighlight(int file, int rank, boolean applyFlip) {
      if (file != -1) {
         if (applyFlip && flipped) {
            file = 8 - file - 1;
            rank = 8 - rank - 1;
         }

         highlights.addElement(Position.create(file, rank));
      }
   }

   public static synchronized void requestNameRepaint() {
      dirtyNames = true;
   }

   public static synchronized void requestStatusRepaint() {
      dirtyStatus = true;
   }

   private static synchronized void requestMovesRepaint() {
      dirtyMoves = true;
   }

   /**
    * True when update would repaint more than the captured slot, which it redraws every time.
    */
   public static boolean hasPendingRepaint() {
      return !highlights.isEmpty() || dirtyMoves || dirtyStatus || dirtyNames;
   }
}
