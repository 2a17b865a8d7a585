/*
 * Holds three mutable static integer type codes and a type list that starts empty.
 */
package app.adnetwork;

public class AdConstants {

    public static int primaryType = 4;
    public static int secondaryType = 6;
    public static int tertiaryType = 7;
    public static String[] typeList = {};
}
