package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Sprites, fonts and images from the resources. Sprite 0 is the square selector, 1 the pieces and
 * 3 the two buttons; each comes from sprite<id>.png.
 */
public final class ImageLoader {
   // Frame width and height by sprite id.
   private static final int[] WIDTHS = {15, 15, 0, 18};
   private static final int[] HEIGHTS = {15, 15, 0, 10};

   public static SpriteSheet loadSprite(int id) {
      try {
         return new SpriteSheet(loadImage("sprite" + id), WIDTHS[id], HEIGHTS[id]);
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   /**
    * Font 2 is the small text and 3 the rank and file marks.
    */
   public static TextRenderer loadFont(int id) {
      return new TextRenderer(Font.getFont(Font.FACE_SYSTEM, id == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
   }

   public static Image loadImage(String name) throws IOException {
      return Image.createImage("/" + name + ".png");
   }
}
