/*
 * Static wrappers that send messages under the caller's tag to Android's Log at debug or error
 * priority.
 */
package unnamed;

public class Logger {
	public static void debug(String tag, String message) {
		printDebug(tag, message);
	}

	public static void error(String tag, String message) {
		printError(tag, message);
	}

	private static void printDebug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	private static void printError(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
