/*
 * Keeps the board image in an off-screen buffer that paint draws into before copying it to the
 * screen, so squares not redrawn keep their look between paints. refresh marks the most recently
 * built screen for a full board paint; otherwise only queued board updates are drawn, then the
 * cursor frame goes on top when Cursor.active is set. Key and pointer input both end in actOn,
 * which picks a piece or hands the chosen square to Board.tryMove and plays the result through
 * Game.play.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board screen. The board draws into a 128 by 160 off-screen image: all of it after refresh,
 * otherwise what it has queued. The arrow keys move the cursor, and FIRE or a pointer press acts
 * on a square.
 */
public final class Repainter extends Canvas implements CommandListener {
   /**
    * Set by the constructor, so refresh acts on the most recently built screen; calling refresh
    * before any is built throws NullPointerException.
    */
   private static Repainter current;
   private Game game;
   private Image buffer;
   /**
    * Set by refresh and cleared by the next paint, so one request gives one full redraw.
    */
   private boolean full;

   public Repainter(Game game) {
      this.game = game;
      this.buffer = Image.createImage(128, 160);
      this.addCommand(new Command(Text.get("back"), Command.BACK, 1));
      this.addCommand(new Command(Text.get("flip"), Command.SCREEN, 1));
      this.setCommandListener(this);
      current = this;
   }

   /**
    * Repaints the whole board.
    */
   public static void refresh() {
      current.full = true;
      current.repaint();
   }

   protected void paint(Graphics graphics) {
      Graphics target = this.buffer.getGraphics();
      if (this.full) {
         this.full = false;
         this.game.board.paint(target);
      } else if (Board.hasPendingRepaint()) {
         this.game.board.update(target);
      }

      // active is cleared here, so the frame is drawn once for each time Board.paintSquare sets
      // it.
      if (Cursor.active) {
         Cursor.active = false;
         target.setColor(0xFF0000);
         target.drawRect(Board.fileX(Cursor.file), Board.rankY(Cursor.rank), 14, 14);
      }

      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.drawImage(this.buffer, 0, 0, 20);
   }

   protected void keyPressed(int keyCode) {
      int action = this.getGameAction(keyCode);
      int file = Cursor.file + (action == RIGHT ? 1 : action == LEFT ? -1 : 0);
      int rank = Cursor.rank + (action == DOWN ? 1 : action == UP ? -1 : 0);
      // For FIRE both steps are zero, so actOn gets the cursor's own square, mapped by
      // Board.flipFile and flipRank.
      if (action == FIRE) {
         this.actOn(Board.flipFile(file), Board.flipRank(rank));
      } else if (file >= 0 && file < 8 && rank >= 0 && rank < 8) {
         Board.addHighlight(Cursor.file, Cursor.rank, true);
         Cursor.file = file;
         Cursor.rank = rank;
         Board.addHighlight(file, rank, true);
         this.repaint();
      }
   }

   protected void pointerPressed(int x, int y) {
      this.actOn(Board.fileFromX(x, true), Board.rankFromY(y, true));
   }

   /**
    * With no piece picked, picks a piece of the side to move; with one, tries the move to this
    * square.
    */
   private void actOn(int file, int rank) {
      Board board = this.game.board;
      if (Board.pendingPiece == null) {
         int index = Board.squareIndex(file, rank);
         Piece piece = board.pieceAtSquare(new Square(index), null);
         // Only a piece of the color that Rules.side names can be picked; an empty square or the
         // other side's piece leaves nothing picked.
         if (piece != null && piece.color == this.game.rules.side) {
            board.pickPiece(piece, index);
         }
      } else {
         // Result 1 plays Board.candidateMove, 3 drops the picked piece, and any other result
         // keeps it picked.
         switch(board.tryMove(file, rank)) {
         case 1:
            this.game.play(Board.candidateMove);
            break;
         case 3:
            Board.pendingPiece = null;
         }
      }

      this.repaint();
   }

   public void commandAction(Command command, Displayable displayable) {
      // Back clears the board's state and returns to the menu; every other command, here only
      // Flip, goes to Board.toggleFlip.
      if (command.getCommandType() == Command.BACK) {
         Board.clearAll();
         this.game.show(this.game.menu);
      } else {
         Board.toggleFlip();
      }
   }
}
