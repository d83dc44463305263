/*
 * Creates a directory and any missing parents, returning true when the path already exists or
 * creation succeeds.
 */
package unnamed;

import java.io.File;

public class DirUtils {
	private static final String TAG = DirUtils.class.getSimpleName();

	public static boolean ensureDirectory(String path) {
		File _dir = new File(path);

		if (!_dir.exists())
			return _dir.mkdirs();
		else
			return true;
	}
}
