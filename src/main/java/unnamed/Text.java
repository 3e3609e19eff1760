/*
 * Looks up a key in a flat table of key and text pairs.
 */
package unnamed;

/**
 * English text by key.
 */
public final class Text {
   private static final String[] TABLE = {
      "dev_sel", "Select device",
      "select", "Select",
      "back", "Back",
      "connect", "Connect",
      "err_conn", "Could not connect",
      "white", "White",
      "black", "Black",
      "menu", "Chess",
      "new_game", "New game",
      "flip", "Flip"
   };

   public static String get(String key) {
      // Steps by two so that only keys are compared; an unknown key comes back unchanged.
      for(int index = 0; index < TABLE.length; index += 2) {
         if (TABLE[index].equals(key)) {
            return TABLE[index + 1];
         }
      }

      return key;
   }
}
