// Small replacement for the runtime-permission helper (outside code, not served): checks the
// permissions, asks Android for the missing ones from RequestActivity and tells the listener.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class PermissionRequest {
    private static PermissionListener pendingListener;
    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionRequest setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(context, RequestActivity.class);
        intent.putExtra("permissions", missing.toArray(new String[0]));
        intent.putExtra("deniedMessage", deniedMessage);
        context.startActivity(intent);
    }

    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArrayList<String> denied = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            PermissionListener listener = pendingListener;
            pendingListener = null;
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                // The denied message is shown here only as a toast, while the helper this replaces
                // shows it in a dialog that also offers to open the app's settings.
                Toast.makeText(this, getIntent().getStringExtra("deniedMessage"), Toast.LENGTH_LONG).show();
                listener.onPermissionDenied(denied);
            }
            finish();
        }
    }
}
