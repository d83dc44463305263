/*
 * Checks the two gift download popups against storage rows managed by ParkRows. The first test
 * stores an apk under the same key in two places with different bytes. It expects each popup to
 * save its own apk into the app's Download folder and offer the install, and the park popup to
 * count a referral on the server. The second test uses a key with no file: both popups must show
 * the failure toast and start nothing.
 */
package com.media.net.ktheme;

import static com.media.net.ktheme.ParkRows.get;
import static com.media.net.ktheme.ParkRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.media.net.ktheme.park.PopupDownloadShareTheme;
import com.media.net.ktheme.park.PopupDownloadShareThemePark;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GiftDownloadTest {

    /** A gifted theme's link names its apk: a shared one under public/, a Theme Park one by its URL. */
    @Test
    public void giftedThemesDownloadAndOfferTheInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A date folder plus base-36 milliseconds, so each run downloads a name no earlier run
        // stored.
        String key = MainApplication.getCurrentDateString() + "/gift" + Long.toString(System.currentTimeMillis(), 36);
        // The two copies differ in content, so the bytes read back show which location each popup
        // fetched from.
        ParkRows.put("example-shared-uploads/public/" + key + ".apk", "shared apk".getBytes());
        ParkRows.put("your-s3-bucket-name/themepark/" + key + ".apk", "park apk".getBytes());

        Activity shared = Robolectric.buildActivity(PopupDownloadShareTheme.class,
                new Intent().putExtra("apkUrl", key + ".apk")).setup().get();
        shared.findViewById(R.id.downloadButton).performClick();
        // installOffered yields the file the install intent points at, and read also checks the
        // folder that file is in.
        assertEquals("shared apk", read(ParkRows.installOffered(shared)));

        Activity park = Robolectric.buildActivity(PopupDownloadShareThemePark.class,
                new Intent().putExtra("apkUrl", MainApplication.storageBaseUrl + "themepark/" + key + ".apk")).setup().get();
        park.findViewById(R.id.downloadButton).performClick();
        assertEquals("park apk", read(ParkRows.installOffered(park)));
        // the gifted park theme counts a referral for the user
        waitFor(() -> ParseUser.getCurrentUser().getObjectId() == null ? 0
                : get("users/" + ParseUser.getCurrentUser().getObjectId()).optInt("referal"), 1);
    }

    /** A gift whose file is gone shows the failure and offers no install, with no storage mounted too. */
    @Test
    public void aGiftWithNoFileShowsTheFailureAndOffersNoInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A unique name, so no stored file can match it.
        String missing = MainApplication.getCurrentDateString() + "/none" + Long.toString(System.currentTimeMillis(), 36) + ".apk";
        Activity shared = Robolectric.buildActivity(PopupDownloadShareTheme.class,
                new Intent().putExtra("apkUrl", missing)).setup().get();
        Activity park = Robolectric.buildActivity(PopupDownloadShareThemePark.class,
                new Intent().putExtra("apkUrl", MainApplication.storageBaseUrl + "themepark/" + missing)).setup().get();
        for (Activity popup : new Activity[]{shared, park}) {
            // Toasts are cleared on each pass, so the first popup's failure toast cannot satisfy
            // the second popup's wait.
            ShadowToast.reset();
            popup.findViewById(R.id.downloadButton).performClick();
            waitFor(() -> "테마 파일 다운로드 실패".equals(ShadowToast.getTextOfLatestToast()));
            // Null means the popup started no activity for result, so no install was offered.
            assertNull(shadowOf(popup).getNextStartedActivityForResult());
        }
    }

    static String read(File file) throws Exception {
        // The apk must sit directly in filesDir/Download; its bytes are then decoded with the
        // default charset.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download"), file.getParentFile());
        return new String(Files.readAllBytes(file.toPath()));
    }
}
