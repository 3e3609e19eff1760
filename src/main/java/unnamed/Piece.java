package unnamed;

/**
 * A piece as its code type<<1 | color. Types: 1 queen, 2 king, 3 rook, 4 pawn, 5 bishop, 6 knight.
 * Color 0 is white, 1 black.
 */
public final class Piece {
   public byte type;
   public byte color;

   public Piece(byte code) {
      this.decode(code);
   }

   /**
    * Refills this piece from code and returns it.
    */
   public final Piece decode(byte code) {
      this.type = (byte)(code >> 1);
      this.color = (byte)(code & 1);
      return this;
   }

   public final Piece create(byte type, byte color) {
      return new Piece((byte)(type << 1 | color));
   }
}
