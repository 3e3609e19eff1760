/*
 * Stand-in for the other phone, a device that is not rebuilt here; not part of the program. It runs
 * BlueCove's emulated stack and holds the emulator's device registry (-Dbluecove.emu.rmiRegistry=true),
 * makes itself discoverable, offers the game's service and accepts connections, printing each.
 */
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class OtherPhone {
   public static void main(String[] args) throws Exception {
      LocalDevice local = LocalDevice.getLocalDevice();
      local.setDiscoverable(DiscoveryAgent.GIAC);
      StreamConnectionNotifier notifier = (StreamConnectionNotifier)Connector.open("btspp://localhost:" + unnamed.DeviceSearch.SERVICE + ";name=Chess");
      System.out.println("Ready: " + local.getFriendlyName());

      while(true) {
         StreamConnection connection = notifier.acceptAndOpen();
         System.out.println("Connected: " + RemoteDevice.getRemoteDevice(connection).getFriendlyName(false));
      }
   }
}
