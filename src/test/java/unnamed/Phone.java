package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet once in MicroEmulator's Headless and drives its screens.
 */
public class Phone {
   // The screen that the MIDlet showed first.
   static Displayable first;

   static Game start() throws Exception {
      if (Game.midlet == null) {
         Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "unnamed.Game"});
         first = waitFor(MenuScreen.class);
      }

      return Game.midlet;
   }

   /**
    * Waits up to 30 seconds for this screen, or for a screen of this class, to be shown.
    */
   static Displayable waitFor(Object screen) throws InterruptedException {
      for(int tries = 0; tries < 600; ++tries) {
         Displayable current = Game.getDisplay().getCurrent();
         if (current == screen || screen instanceof Class && ((Class)screen).isInstance(current)) {
            break;
         }

         Thread.sleep(50L);
      }

      return Game.getDisplay().getCurrent();
   }

   /**
    * The menu's first item, as a user picks it.
    */
   static Game newGame() throws Exception {
      Game game = start();
      game.show(game.menu);
      waitFor(game.menu);
      game.menu.setSelectedIndex(0);
      game.menu.keyPressed(game.menu.getKeyCode(Canvas.FIRE));
      waitFor(Repainter.class);
      return game;
   }

   static int index(String square) {
      return (square.charAt(0) - 'a') + 8 * ('8' - square.charAt(1));
   }

   static void click(String square) {
      int index = index(square);
      ((Repainter)Game.getDisplay().getCurrent()).pointerPressed(Board.fileX(index % 8) + 7, Board.rankY(index / 8) + 7);
   }

   /**
    * Plays moves such as "e2e4 e7e5" by pointer presses on the board screen.
    */
   static void play(String moves) {
      for(int at = 0; at < moves.length(); at += 5) {
         click(moves.substring(at, at + 2));
         click(moves.substring(at + 2, at + 4));
      }
   }

   /**
    * A board of 64 squares from a8 on: '.' is empty, KQRBNP white and kqrbnp black.
    */
   static Board board(String squares) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      for(int plane = 0; plane < 4; ++plane) {
         long bits = 0L;

         for(int index = 0; index < 64; ++index) {
            char c = squares.charAt(index);
            int code = ("QKRPBN".indexOf(Character.toUpperCase(c)) + 1) << 1 | (Character.isLowerCase(c) ? 1 : 0);
            bits |= (long)(code >> plane & 1) << index;
         }

         out.write(ByteUtil.longToBytes(bits));
      }

      out.write(new byte[]{-120, -120, 0, 0, 0, 0});
      return Board.readFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
   }

   static Piece at(Game game, String square) {
      return game.board.pieceAtSquare(new Square(index(square)), null);
   }
}
