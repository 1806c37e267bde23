/*
 * Two switches with no logic of their own, starting true and false, that hold only for the life of
 * the process.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

/**
 * App-wide switches: whether the daily update prompt is offered, and the reset flag that the
 * home screen clears whenever it comes back.
 */
public class GlobalData {
    public static boolean CHECKUPDATE = true;
    public static boolean RESET_ON_HOME_RESUME;
}
