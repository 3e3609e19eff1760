/*
 * Lists devices by name and connects to the one chosen. names and urlLists are parallel by index,
 * and each urlLists entry is a Vector of address strings for that device. Choosing a row starts
 * two threads: one opens a ConnectProgress registered with Game.setConnector, and the other tries
 * the device's addresses in order through game.connector. If one succeeds, Game.mode is set to 4;
 * if all fail, an error is shown and this screen returns. Any command other than select goes back
 * to game.menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class DeviceSelectScreen extends MenuScreen {
   private Game game;
   private Vector devices;
   private Command selectCommand;

   public DeviceSelectScreen(Game owner, Vector names, Vector urlLists) {
      super(Text.get("dev_sel"));
      this.selectCommand = new Command(Text.get("select"), Command.SCREEN, 1);
      this.game = owner;
      this.devices = urlLists;
      this.initLayout();

      for(int index = 0; index < names.size(); ++index) {
         this.addItem(((String)names.elementAt(index)).toUpperCase());
      }

      // With no row selected, select does nothing until a row is picked.
      this.setSelectedIndex(-1);
      this.setMaxHeight(50);
      this.addCommand(new Command(Text.get("back"), Command.BACK, 1), 1);
      this.addCommand(this.selectCommand, 2);
   }

   /**
    * The threads are not joined, so connecting starts without waiting for the progress screen to
    * open.
    */
   private void connectTo(final int deviceIndex) {
      new Thread() {
         public final void run() {
            ConnectProgress progress = new ConnectProgress(Text.get("connect"));
            Game.setConnector(progress);
            progress.open(40000);
         }
      }.start();
      new Thread() {
         public final void run() {
            Vector urls = (Vector)DeviceSelectScreen.getDevices(DeviceSelectScreen.this).elementAt(deviceIndex);
            int attempt = 0;

            // Try each address of the device until one connects.
            while(attempt < urls.size()) {
               try {
                  DeviceSelectScreen.getGame(DeviceSelectScreen.this).connector.connectByUrl((String)urls.elementAt(attempt));
               } catch (Exception e) {
                  MessageBox.log("Connect by url: " + urls.elementAt(attempt) + " failed!\n" + e.toString());
                  ++attempt;
                  continue;
               }
               break;
            }

            // Also reached when the device has no addresses, since the loop never runs.
            if (attempt >= urls.size()) {
               new MessageBox(Game.getDisplay(), Text.get("err_conn") + "\n", false);
               DeviceSelectScreen.getGame(DeviceSelectScreen.this).show(DeviceSelectScreen.this);
               return;
            }

            Game.mode = 4;
         }
      }.start();
   }

   public final void onCommand(Command command) {
      // List.SELECT_COMMAND, which a List sends when a row is activated, counts as select.
      if (command != this.selectCommand && command != List.SELECT_COMMAND) {
         this.game.show(this.game.menu);
      } else if (this.selectedIndex >= 0) {
         this.connectTo(this.selectedIndex);
      }
   }

   /**
    * Static accessors through which the anonymous threads read this screen's fields.
    */
   public static Game getGame(DeviceSelectScreen screen) {
      return screen.game;
   }

   public static Vector getDevices(DeviceSelectScreen screen) {
      return screen.devices;
   }
}
