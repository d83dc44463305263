/*
 * Checks first launch through Host. When permissions are granted it ends on the main screen with a
 * shortcut broadcast, login preferences filled in, and an automatic Parse user saved whose
 * objectId is the app's mediaId. When permissions are denied it returns to the splash screen with
 * a toast.
 */
package com.media.net.ktheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import unnamed.PermissionRequest;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSignsInAndReachesTheMainScreen() throws Exception {
        Host host = new Host();
        Activity screen = host.launch();

        assertEquals(MainActivity.class, screen.getClass());
        boolean shortcut = false;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Any broadcast with the install-shortcut action counts, wherever it falls among the
            // others.
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction());
        }
        assertTrue(shortcut);
        // Each of the three login keys holds the account email.
        for (String key : new String[]{"LOGIN_ID", "LOGIN_EMAIL", "LOGIN_NAME"}) {
            assertEquals("user@example.com", host.app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, ""));
        }
        assertEquals("user@example.com", host.app.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).getString("Email", ""));
        assertEquals("user", host.app.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).getString("Name", ""));

        // the automatic user is saved on the server and is the user's id
        assertEquals(ParseUser.getCurrentUser().getObjectId(), MainApplication.mediaId);
        // ParseQuery.get throws when no row has that id, so this fails if the user was never
        // saved.
        assertNotNull(ParseQuery.getQuery("_User").get(MainApplication.mediaId));
    }

    @Test
    public void deniedPermissionsKeepTheSplash() {
        Host host = new Host();
        // Launch stops at the permission request screen instead of reaching main.
        host.allowPermissions = false;
        Activity request = host.launch();
        assertEquals(PermissionRequest.RequestActivity.class, request.getClass());

        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        // Every requested permission is denied, in an array of the same length as the request.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        // The denial sends the app back to the splash screen, with a toast asking for permissions.
        assertEquals(SplashActivity.class, host.settle().getClass());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("권한 설정이 필요합니다."));
    }
}
