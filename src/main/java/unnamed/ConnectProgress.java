package unnamed;

import java.io.IOException;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * The connecting screen, and the connection that it waits for.
 */
public final class ConnectProgress extends Form {
   // Static, so that a connect made before Game.setConnector has run is kept all the same.
   private static StreamConnection connection;

   public ConnectProgress(String title) {
      super(title);
   }

   /**
    * Shows this screen until Game.mode has become 4, then starts the connected game. Gives up when
    * ms have passed or another screen has replaced this one.
    */
   public final void open(int ms) {
      Display display = Game.getDisplay();
      long end = System.currentTimeMillis() + (long)ms;
      boolean shown = false;
      display.setCurrent(this);

      while(Game.mode != 4) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }

         // The display switches screens on its own thread, so this screen counts as replaced
         // only once it has been shown.
         boolean current = display.getCurrent() == this;
         if (System.currentTimeMillis() > end || shown && !current) {
            return;
         }

         shown = current;
      }

      Game.midlet.newGame();
   }

   /**
    * Opens url and keeps the connection; this device plays white and the other black.
    */
   public static void connectByUrl(String url) throws IOException {
      StreamConnection opened = (StreamConnection)Connector.open(url);
      Settings.whiteName = LocalDevice.getLocalDevice().getFriendlyName();
      Settings.blackName = RemoteDevice.getRemoteDevice(opened).getFriendlyName(false);
      connection = opened;
   }
}
