/*
 * Draws one width-by-height cell of an image; setVariant and setFrame choose the cell that later
 * draw calls use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image of equal frames: the variant picks the row, the frame the column.
 */
public final class SpriteSheet {
   private Image image;
   private int width;
   private int height;
   private int variant;
   private int frame;

   public SpriteSheet(Image image, int width, int height) {
      this.image = image;
      this.width = width;
      this.height = height;
   }

   public final void setVariant(int variant) {
      this.variant = variant;
   }

   public final void setFrame(int frame) {
      this.frame = frame;
   }

   public final void draw(Graphics graphics, int x, int y) {
      // With 15 by 15 cells, frame 2 of variant 1 starts at 30,15 in the image; anchor 20 is
      // TOP|LEFT.
      graphics.drawRegion(this.image, this.frame * this.width, this.variant * this.height, this.width, this.height, Sprite.TRANS_NONE, x, y, 20);
   }
}
