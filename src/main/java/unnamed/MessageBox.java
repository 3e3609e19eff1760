/*
 * An Alert with no timeout whose constructor blocks the calling thread until commandAction sets
 * dismissed, plus a log helper that prints to standard output.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A message that stays until the user dismisses it.
 */
public final class MessageBox extends Alert implements CommandListener {
   private boolean dismissed;

   public static void log(String text) {
      System.out.println(text);
   }

   /**
    * Shows text and returns once the user has dismissed it.
    */
   public MessageBox(Display display, String text, boolean question) {
      super(null, text, null, null);
      this.setTimeout(FOREVER);
      this.setCommandListener(this);
      display.setCurrent(this);
      synchronized(this) {
         // The loop keeps waiting through interrupts and spurious wake-ups, and skips the wait if
         // a dismissal has already happened.
         while(!this.dismissed) {
            try {
               this.wait();
            } catch (InterruptedException e) {
            }
         }
      }
   }

   public synchronized void commandAction(Command command, Displayable displayable) {
      this.dismissed = true;
      // notifyAll wakes the wait in the constructor; any command counts as a dismissal.
      this.notifyAll();
   }
}
