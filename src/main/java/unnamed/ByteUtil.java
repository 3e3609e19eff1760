/*
 * Static helpers that turn a long into eight bytes and back, write and read length-prefixed
 * strings through the data streams, and halve the spare room to center a width inside a box.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteUtil {
   /**
    * Eight bytes, the highest first. readLong is the inverse.
    */
   public static byte[] longToBytes(long value) {
      byte[] bytes = new byte[8];

      for(int index = 0; index < 8; ++index) {
         // The shift for index 0 is 56, so the top byte comes first, and the cast keeps only the
         // low eight bits.
         bytes[index] = (byte)(value >> 56 - 8 * index);
      }

      return bytes;
   }

   public static long readLong(byte[] bytes) {
      long value = 0L;

      for(int index = 0; index < 8; ++index) {
         // Masking with 255 stops a negative byte from sign-extending over the bits already
         // gathered.
         value = value << 8 | (long)(bytes[index] & 255);
      }

      return value;
   }

   /**
    * Modified UTF-8 with a two-byte length, as readString reads it.
    */
   public static void writeString(ByteArrayOutputStream stream, String text) throws IOException {
      new DataOutputStream(stream).writeUTF(text);
   }

   public static String readString(DataInputStream input) throws IOException {
      return input.readUTF();
   }

   public static int centerOffset(int width, int box) {
      // Integer division rounds toward zero: width 15 in box 20 gives 2, and a width wider than
      // the box gives a negative offset.
      return (box - width) / 2;
   }
}
