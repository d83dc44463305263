// Part of the runtime-permission helper (outside code, not served): the outcome of a request.
package unnamed;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
