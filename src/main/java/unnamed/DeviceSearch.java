/*
 * Runs on its own thread. run starts a Bluetooth inquiry and blocks on this object's monitor until
 * inquiryCompleted notifies, then searches each found device in turn, waiting for
 * serviceSearchCompleted each time. The discovery callbacks fill devices and the urls list that
 * run has just made, so the searches happen one at a time.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * The device search: an inquiry, then a search of each found device for the game's service. The
 * names and each device's connection URLs go to a DeviceSelectScreen.
 */
public final class DeviceSearch implements DiscoveryListener, Runnable {
   /**
    * The false flag marks the hex string as a full 128-bit UUID rather than a short one.
    */
   public static final UUID SERVICE = new UUID("6A1C0E2B9D4F4C7AB3E85F0D2C1B7A90", false);
   private Game game;
   private Vector devices = new Vector();
   private Vector urls;

   public DeviceSearch(Game game) {
      this.game = game;
   }

   public void run() {
      try {
         DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
         Vector names = new Vector();
         Vector urlLists = new Vector();
         synchronized(this) {
            agent.startInquiry(DiscoveryAgent.GIAC, this);
            // The inquiry starts while this thread holds the monitor, and the completion callbacks
            // are synchronized, so their notify cannot run until this wait has released the
            // monitor.
            this.wait();

            for(int index = 0; index < this.devices.size(); ++index) {
               RemoteDevice device = (RemoteDevice)this.devices.elementAt(index);
               // A fresh list for each device, which servicesDiscovered fills while the search
               // below runs.
               this.urls = new Vector();
               agent.searchServices((int[])null, new UUID[]{SERVICE}, device, this);
               this.wait();
               names.addElement(device.getFriendlyName(false));
               urlLists.addElement(this.urls);
            }
         }

         // Names and URL lists line up by position; a device with no matching service still gets
         // its name and an empty list.
         this.game.show(new DeviceSelectScreen(this.game, names, urlLists));
      } catch (Exception e) {
         MessageBox.log("Device search failed!\n" + e.toString());
      }
   }

   public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
      this.devices.addElement(device);
   }

   public void servicesDiscovered(int transactionId, ServiceRecord[] records) {
      for(int index = 0; index < records.length; ++index) {
         this.urls.addElement(records[index].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
      }
   }

   public synchronized void serviceSearchCompleted(int transactionId, int responseCode) {
      this.notify();
   }

   public synchronized void inquiryCompleted(int discoveryType) {
      this.notify();
   }
}
