package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * A titled list drawn on a Canvas. UP and DOWN move the selection, FIRE gives
 * onCommand(List.SELECT_COMMAND) and a command gives onCommand(command).
 */
public abstract class MenuScreen extends Canvas implements CommandListener {
   public int selectedIndex;
   private String title;
   Vector items;
   private int maxHeight;

   public MenuScreen(String title) {
      this.title = title;
   }

   public final void initLayout() {
      this.items = new Vector();
      this.maxHeight = this.getHeight();
      this.setCommandListener(this);
   }

   public final void addItem(String item) {
      this.items.addElement(item);
   }

   /**
    * -1 selects no row.
    */
   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
      this.repaint();
   }

   /**
    * The height of the rows below the title; the list scrolls to keep the selected row in it.
    */
   public final void setMaxHeight(int height) {
      this.maxHeight = height;
   }

   /**
    * Slot 1 is the left soft key and 2 the right one; the device places the command.
    */
   public final void addCommand(Command command, int slot) {
      this.addCommand(command);
   }

   public abstract void onCommand(Command command);

   public final void commandAction(Command command, Displayable displayable) {
      this.onCommand(command);
   }

   protected void keyPressed(int keyCode) {
      int action = this.getGameAction(keyCode);
      if (action == FIRE) {
         this.onCommand(List.SELECT_COMMAND);
      } else if (action == UP && this.selectedIndex > 0) {
         this.setSelectedIndex(this.selectedIndex - 1);
      } else if (action == DOWN && this.selectedIndex < this.items.size() - 1) {
         this.setSelectedIndex(this.selectedIndex + 1);
      }
   }

   protected void paint(Graphics graphics) {
      Font font = graphics.getFont();
      int height = font.getHeight();
      int rows = Math.max(1, this.maxHeight / height);
      int first = Math.max(0, this.selectedIndex - rows + 1);
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(0);
      graphics.drawString(this.title, 2, 0, 20);

      for(int index = first; index < this.items.size() && index < first + rows; ++index) {
         int y = height * (index - first + 1);
         graphics.setColor(0);
         if (index == this.selectedIndex) {
            graphics.fillRect(0, y, this.getWidth(), height);
            graphics.setColor(0xFFFFFF);
         }

         graphics.drawString((String)this.items.elementAt(index), 2, y, 20);
      }
   }
}
