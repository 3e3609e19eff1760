package unnamed;

/**
 * The players' names of the connected game, and the marker of its result.
 */
public final class Settings {
   public static String whiteName = "";
   public static String blackName = "";
   public static int resultType;
}
