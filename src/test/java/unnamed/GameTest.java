/*
 * Tests of the local game through the Phone helpers: the main menu, the board screen's drawing,
 * cursor, flipping, picking and moving, a fresh game after Back, and the byte form of a board.
 * Drawing is checked by painting the current Repainter into a 128 by 160 image and counting
 * non-white pixels in boxes where labels and marks should fall.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest {
   private static int[] render() {
      Image image = Image.createImage(128, 160);
      Repainter screen = (Repainter)Game.getDisplay().getCurrent();
      // Pending repaints are served first, then paint is called straight into a fresh image, so
      // the pixels come from the screen's settled state.
      screen.serviceRepaints();
      screen.paint(image.getGraphics());
      int[] pixels = new int[128 * 160];
      image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
      return pixels;
   }

   // How many pixels of the box are not white.
   private static int ink(int[] pixels, int x, int y, int width, int height) {
      int count = 0;

      for(int row = y; row < y + height; ++row) {
         for(int column = x; column < x + width; ++column) {
            // Alpha is masked off so that only the color counts; pixels is row-major with 128 per
            // row.
            if ((pixels[row * 128 + column] & 0xFFFFFF) != 0xFFFFFF) {
               ++count;
            }
         }
      }

      return count;
   }

   private static Board read(byte[] bytes) {
      return Board.readFrom(new DataInputStream(new ByteArrayInputStream(bytes)));
   }

   @Test
   public void startShowsTheMainMenu() throws Exception {
      Game game = Phone.start();
      assertSame(game.menu, Phone.first);
      assertEquals(Text.get("new_game"), game.menu.items.elementAt(0));
      assertEquals(Text.get("connect"), game.menu.items.elementAt(1));
   }

   @Test
   public void newGameShowsTheBoardFlipsAndGoesBack() throws Exception {
      Game game = Phone.newGame();
      Repainter screen = (Repainter)Game.getDisplay().getCurrent();
      // Type 2 is the king and 1 the queen, as Piece numbers them; color 0 is white.
      assertEquals(2, Phone.at(game, "e1").type);
      assertEquals(0, Phone.at(game, "e1").color);
      assertEquals(1, Phone.at(game, "d8").type);
      assertEquals(1, Phone.at(game, "d8").color);
      int[] start = render();
      // Each box is a strip where text should fall: the labels above and below the board, rank
      // marks along the right edge and file marks near the top.
      assertTrue("black label", ink(start, 4, 0, 30, 10) > 0);
      assertTrue("white label", ink(start, 4, 141, 30, 10) > 0);
      assertTrue("rank marks", ink(start, 124, 15, 4, 120) > 0);
      assertTrue("file marks", ink(start, 95, 8, 30, 6) > 0);
      // The top left pixel of the cursor frame is red after the first paint.
      assertEquals(0xFF0000, start[Board.rankY(Cursor.rank) * 128 + Board.fileX(Cursor.file)] & 0xFFFFFF);
      // Steps right unless the cursor is on the last file, and then left to file 6, so the step
      // always stays on the board.
      int file = Cursor.file < 7 ? Cursor.file + 1 : 6;
      screen.keyPressed(screen.getKeyCode(file > Cursor.file ? Canvas.RIGHT : Canvas.LEFT));
      assertEquals(file, Cursor.file);
      assertEquals(0xFF0000, render()[Board.rankY(Cursor.rank) * 128 + Board.fileX(file)] & 0xFFFFFF);

      Command flip = new Command(Text.get("flip"), Command.SCREEN, 1);
      screen.commandAction(flip, screen);
      // The top mark reads 1 instead of 8, the left file mark H instead of A.
      int[] flipped = render();
      assertTrue(ink(flipped, 124, 15, 4, 14) < ink(start, 124, 15, 4, 14));
      assertTrue(ink(flipped, 124, 120, 4, 14) > ink(start, 124, 120, 4, 14));
      assertTrue(ink(flipped, 7, 140, 8, 10) != ink(start, 7, 140, 8, 10));
      // The top row now holds white's first rank from h to a: the second square is g1's knight.
      Phone.play("b8b8");
      assertNull(Board.pendingPiece);
      // The +7 aims at the middle of the square; the first press picks the knight, and a second
      // press on the same square leaves none picked.
      screen.pointerPressed(Board.fileX(1) + 7, Board.rankY(0) + 7);
      assertEquals(6, Board.pendingPiece.type);
      assertEquals(0, Board.pendingPiece.color);
      screen.pointerPressed(Board.fileX(1) + 7, Board.rankY(0) + 7);
      assertNull(Board.pendingPiece);
      screen.commandAction(flip, screen);
      // Flipping back restores the ink of the top rank mark.
      assertEquals(ink(start, 124, 15, 4, 14), ink(render(), 124, 15, 4, 14));
      Phone.play("b1c3");
      assertEquals(6, Phone.at(game, "c3").type);

      screen.commandAction(new Command(Text.get("back"), Command.BACK, 1), screen);
      assertSame(game.menu, Phone.waitFor(game.menu));
      // A new game after Back has the start position again and an empty white history.
      Phone.newGame();
      assertEquals(6, Phone.at(game, "b1").type);
      assertNull(Phone.at(game, "c3"));
      assertEquals("", game.board.historyWhite);
   }

   @Test
   public void boardBytesComeBack() throws Exception {
      Game game = Phone.newGame();
      Phone.play("e2e4 d7d5");
      byte[] bytes = game.board.toBytes();
      Board copy = read(bytes);
      // Writing the copy again must give the same bytes.
      assertArrayEquals(bytes, copy.toBytes());
      assertEquals("e2-e4", copy.historyWhite);
      assertEquals("d7-d5", copy.historyBlack);
      // With mode 4 and variant 2 the same bytes read back with the two histories swapped.
      Game.mode = 4;
      Game.variant = 2;
      try {
         copy = read(bytes);
         assertEquals("d7-d5", copy.historyWhite);
         assertEquals("e2-e4", copy.historyBlack);
      } finally {
         Game.mode = 0;
         Game.variant = 0;
      }

      // Cut after the planes and squares: nothing comes back.
      byte[] cut = new byte[34];
      System.arraycopy(bytes, 0, cut, 0, 34);
      // A stream cut short makes readFrom return null rather than throw.
      assertNull(read(cut));
   }
}
