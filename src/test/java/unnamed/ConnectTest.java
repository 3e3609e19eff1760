/*
 * Integration tests of the connect flow. A second Java process runs stubs/OtherPhone.java on
 * BlueCove's emulated stack and prints its name; the tests then drive the menu, the device list
 * and the error box through the Phone helpers and check the screens, Game.mode and the player
 * names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the other phone of stubs/, started here.
 */
public class ConnectTest {
   private static Process phone;
   private static BufferedReader output;
   private static String phoneName;

   @BeforeClass
   public static void startTheOtherPhone() throws Exception {
      // The child gets this JVM's own java binary and class path plus the emulator flags, so both
      // processes use the emulated Bluetooth stack.
      ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistry=true", "-cp", System.getProperty("java.class.path"), "stubs/OtherPhone.java");
      // Merging stderr into stdout lets one reader see every line the other phone prints.
      phone = builder.redirectErrorStream(true).start();
      output = new BufferedReader(new InputStreamReader(phone.getInputStream()));

      // Blocks until the Ready line arrives; if the process ends first, readLine returns null and
      // startsWith throws, which fails the whole class.
      while(phoneName == null) {
         String line = output.readLine();
         if (line.startsWith("Ready: ")) {
            // 7 is the length of the "Ready: " prefix.
            phoneName = line.substring(7);
         }
      }
   }

   @AfterClass
   public static void stopTheOtherPhone() {
      phone.destroy();
   }

   /**
    * Selects the row, then sends the FIRE key code through keyPressed as a real key press would.
    */
   private static void fire(MenuScreen screen, int index) {
      screen.setSelectedIndex(index);
      screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
   }

   @Test
   public void connectStartsTheConnectedGame() throws Exception {
      Game game = Phone.start();
      game.show(game.menu);
      Phone.waitFor(game.menu);
      fire(game.menu, 1);
      DeviceSelectScreen screen = (DeviceSelectScreen)Phone.waitFor(DeviceSelectScreen.class);
      // The name is looked up upper-cased, the form in which the list holds it.
      int index = screen.items.indexOf(phoneName.toUpperCase());
      // The list's contents are the failure message, so a missing device shows what was found
      // instead.
      assertTrue(screen.items.toString(), index >= 0);
      fire(screen, index);
      assertTrue(Phone.waitFor(Repainter.class) instanceof Repainter);
      assertEquals(4, Game.mode);
      assertEquals(LocalDevice.getLocalDevice().getFriendlyName(), Settings.whiteName);
      assertEquals(phoneName, Settings.blackName);
      // The other phone reports the connection with this device's name, which shows that both ends
      // took part.
      String line = output.readLine();
      assertEquals("Connected: " + Settings.whiteName, line);
   }

   @Test
   public void aDeviceWhoseUrlsFailShowsTheErrorThenTheList() throws Exception {
      Game game = Phone.start();
      Vector names = new Vector();
      names.addElement("nobody");
      Vector urls = new Vector();
      urls.addElement("btspp://0123456789AB:1;authenticate=false;encrypt=false;master=false");
      Vector urlLists = new Vector();
      urlLists.addElement(urls);
      DeviceSelectScreen screen = new DeviceSelectScreen(game, names, urlLists);
      game.show(screen);
      Phone.waitFor(screen);
      // Select before a row is chosen leaves the list as it is.
      screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
      // One second gives a wrongly started connect time to change the screen before the check.
      Thread.sleep(1000L);
      assertSame(screen, Game.getDisplay().getCurrent());
      fire(screen, 0);
      MessageBox box = (MessageBox)Phone.waitFor(MessageBox.class);
      // The expected message is the err_conn text followed by a newline.
      assertEquals(Text.get("err_conn") + "\n", box.getString());
      // Calls commandAction directly, as the user's dismiss would, after which the list should
      // come back.
      box.commandAction(Alert.DISMISS_COMMAND, box);
      assertSame(screen, Phone.waitFor(screen));
   }

   @Test
   public void backShowsTheMenu() throws Exception {
      Game game = Phone.start();
      // Empty name and URL lists are enough for Back to work.
      DeviceSelectScreen screen = new DeviceSelectScreen(game, new Vector(), new Vector());
      game.show(screen);
      Phone.waitFor(screen);
      screen.commandAction(new Command(Text.get("back"), Command.BACK, 1), screen);
      assertSame(game.menu, Phone.waitFor(game.menu));
   }
}
