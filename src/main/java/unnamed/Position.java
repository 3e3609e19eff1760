package unnamed;

/**
 * A square as file and rank, each 0 to 7, or -1 for none.
 */
public final class Position {
   public int file;
   public int rank;

   public static Position create(int file, int rank) {
      Position position = new Position();
      position.file = file;
      position.rank = rank;
      return position;
   }
}
