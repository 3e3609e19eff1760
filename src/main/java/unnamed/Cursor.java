package unnamed;

/**
 * The cursor's screen square. Board.paintSquare sets active when it repaints that square.
 */
public final class Cursor {
   public static int file;
   public static int rank;
   public static boolean active;
}
