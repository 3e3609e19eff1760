package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: its main menu, the game on the board screen and the playing of moves. Mode 0 is the
 * local game, mode 4 the connected one.
 */
public final class Game extends MIDlet {
   public static int mode;
   public static int variant;
   public static ConnectProgress connector;
   static Game midlet;
   public MenuScreen menu;
   public Board board;
   public Rules rules;
   public boolean reversed;
   public boolean inCheck;
   public boolean checkmate;
   public String whitePlayer = "";
   public String blackPlayer = "";
   private Repainter screen;

   protected void startApp() {
      if (midlet == null) {
         midlet = this;
         this.screen = new Repainter(this);
         this.menu = new MenuScreen(Text.get("menu")) {
            public void onCommand(Command command) {
               Game.mode = 0;
               if (this.selectedIndex == 0) {
                  Game.this.newGame();
               } else {
                  new Thread(new DeviceSearch(Game.this)).start();
               }
            }
         };
         this.menu.initLayout();
         this.menu.addItem(Text.get("new_game"));
         this.menu.addItem(Text.get("connect"));
         this.menu.setSelectedIndex(0);
         this.show(this.menu);
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public static Display getDisplay() {
      return Display.getDisplay(midlet);
   }

   public static void setConnector(ConnectProgress progress) {
      connector = progress;
   }

   public final void show(Displayable displayable) {
      getDisplay().setCurrent(displayable);
   }

   public static String formatName(String name) {
      return name;
   }

   /**
    * Starts a game of the current mode from the start position on the board screen.
    */
   public final void newGame() {
      this.board = new Board();
      this.rules = new Rules(this);
      Board.lastMove = null;
      Board.pendingPiece = null;
      this.board.start(this, false);
      this.show(this.screen);
      Repainter.refresh();
   }

   /**
    * Gives move in the kind that Board.applyMove needs. promoteType -1 means a queen.
    */
   public final Move validate(Move move, byte promoteType) {
      Piece piece = this.board.pieceAtSquare(move.from, null);
      int from = move.from.index;
      int to = move.to.index;
      boolean capture = this.board.pieceAtSquare(move.to, null) != null;
      int type = piece.type;
      if (type == 2 && (to - from == 2 || from - to == 2)) {
         return new CastleMove(move.from, move.to);
      } else if (type == 4 && to % 8 != from % 8 && !capture) {
         return new EnPassantMove(move.from, move.to, new Square(from - from % 8 + to % 8));
      } else if (type == 4 && (to < 8 || to >= 56)) {
         return new PromotionMove(move.from, move.to, capture, promoteType == -1 ? 1 : promoteType);
      } else {
         return new Move(move.from, move.to, capture);
      }
   }

   /**
    * Plays a legal move on the board and shows its text in the strip of the side that moved.
    */
   public final void play(Move move) {
      this.board.applyMove(move);
      Board.lastMove = move;
      this.rules.played(move);
      boolean attacked = this.rules.inCheck(this.board);
      boolean canMove = this.rules.hasLegalMove();
      this.inCheck = attacked && canMove;
      this.checkmate = attacked && !canMove;
      if (this.rules.side == 1) {
         Board.setWhiteMove(Board.pendingPiece, move);
      } else {
         Board.setBlackMove(Board.pendingPiece, move);
      }

      Board.pendingPiece = null;
   }
}
