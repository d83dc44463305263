/*
 * Builds the base data path as the external storage root followed by "/.", so names appended by
 * callers become hidden entries. Returns null when external storage is not mounted.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
	private static final String TAG = StorageUtils.class.getSimpleName();

	public static String getDataPath(Context ctx) {
		String _dir = null;

		try {
			// With a root of /sdcard, this gives /sdcard/. and a caller's KTheme/... suffix
			// becomes /sdcard/.KTheme/...
			_dir = getStorageRoot() + "/.";
		} catch (Exception e) {

		}

		return _dir;
	}
	
	private static String getStorageRoot()
    {
        String root;
        String extRoot;

        String ext = Environment.getExternalStorageState();

        // Only the mounted state is accepted; read-only and every other state go to the exception
        // branch.
        if (ext.equals(Environment.MEDIA_MOUNTED))
        {
            extRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            root = extRoot;
        }
        else
        {
            // getDataPath returns null, so callers report the storage as unavailable
            throw new IllegalStateException("external storage " + ext);
        }

        return root;
    }
}
