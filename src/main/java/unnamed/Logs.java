/*
 * Both logging methods ignore their tag and do nothing.
 */
package unnamed;

public class Logs {

    public static void logVerbose(final String tag) {
    }

    public static void logDebug(final String tag) {
    }
}
