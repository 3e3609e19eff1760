package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in black with a MIDP font, anchored at its top left.
 */
public final class TextRenderer {
   private Font font;

   public TextRenderer(Font font) {
      this.font = font;
   }

   public final void drawText(Graphics graphics, int x, int y, String text) {
      graphics.setFont(this.font);
      graphics.setColor(0);
      graphics.drawString(text, x, y, 20);
   }

   public final int lineHeight() {
      return this.font.getHeight();
   }

   public final int stringWidth(String text) {
      return this.font.stringWidth(text);
   }
}
