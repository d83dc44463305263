package com.media.net.ktheme;

import static com.media.net.ktheme.BuildThemeTest.confirm;
import static com.media.net.ktheme.BuildThemeTest.count;
import static com.media.net.ktheme.BuildThemeTest.openNewProject;
import static com.media.net.ktheme.BuildThemeTest.row;
import static com.media.net.ktheme.BuildThemeTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.media.net.ktheme.park.ParkActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** Sharing a built theme (chat link, SNS) and publishing it to the Theme Park: S3 uploads and Parse rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareThemeTest {

    /**
     * Writes "apk of <id>" to the build output path, creating the out directory first. It returns
     * the bytes read back so uploads can be compared byte for byte.
     */
    static byte[] builtApk() throws Exception {
        String id = MainApplication.themeFolderName;
        File apk = new File(MainApplication.themeBasePath + id + "/out/" + id + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), ("apk of " + id).getBytes());
        return Files.readAllBytes(apk.toPath());
    }

    static byte[] fetch(String url) throws Exception {
        // openStream throws on an HTTP error status, so a missing upload fails the test here.
        return new URL(url).openStream().readAllBytes();
    }

    /** The editor's popup of a built theme: the apk button of the intro page. */
    static void sharePopupButton(ThemeActivity editor, int button) {
        editor.findViewById(R.id.fab_card_preview).performClick();
        // The preview button opens a popup window rather than an activity, so its button is found
        // through the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void chatLinkUploadsAndRecordsTheSharing() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        String id = MainApplication.themeFolderName;
        byte[] apk = builtApk();

        shadowOf(editor).clickMenuItem(R.id.action_share_kakao);
        // The share asks for confirmation in a dialog titled "알림" before anything is uploaded.
        confirm(host, "알림");
        // The user is fetched again on each poll, because the count is changed on the server.
        waitFor(host, () -> ParseUser.getCurrentUser().fetch().getInt("SharingCount") == 1);

        ParseObject sharing = row("SharingTheme", id);
        assertArrayEquals(apk, fetch(sharing.getString("uploadUrl")));
        byte[] thumbnail = Files.readAllBytes(new File(MainApplication.themeBasePath + id + "/res/drawable-hdpi/thm_general_splash_thumbnail_image.png").toPath());
        // The thumbnail is uploaded next to the apk under the same name with .png, and must equal
        // the project's splash thumbnail.
        assertArrayEquals(thumbnail, fetch(sharing.getString("uploadUrl").replace(".apk", ".png")));
        assertEquals(MainApplication.mediaId, sharing.getString("mediaId"));
        // The assertion expects the user to start with 10 points and pay shareCost once for this
        // share.
        assertEquals(10 - MainApplication.shareCost, ParseUser.getCurrentUser().getInt("point"));
    }

    @Test
    public void snsOpensTheChooserWithTheDownloadLink() throws Exception {
        Host host = new Host();
        ResolveInfo story = new ResolveInfo();
        story.activityInfo = new ActivityInfo();
        story.activityInfo.packageName = "com.kakao.story";
        story.activityInfo.name = "com.kakao.story.ShareActivity";
        // A resolvable text/plain send target gives the app a specific package to aim its share
        // at.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), story);
        ThemeActivity editor = openNewProject(host);
        String id = MainApplication.themeFolderName;
        builtApk();

        sharePopupButton(editor, R.id.btn_share_sns);
        confirm(host, "알림");
        waitFor(host, () -> shadowOf(editor).peekNextStartedActivityForResult() != null);

        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which must be aimed at the registered package.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.kakao.story", target.getPackage());
        // The download link names the apk by the upload date folder and the project id.
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).endsWith("&themeId=" + MainApplication.getCurrentDateString() + "/" + id + ".apk"));
        // The SNS share also records exactly one SharingTheme row.
        waitFor(host, () -> count("SharingTheme", id) == 1);
    }

    @Test
    public void publishToTheThemeParkUploadsAndCreatesThenUpdatesTheRow() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        String id = MainApplication.themeFolderName;
        byte[] apk = builtApk();

        // Publishing twice with different descriptions checks that the second run updates the
        // first row rather than adding one.
        for (String description : new String[]{"첫 설명", "고친 설명"}) {
            sharePopupButton(editor, R.id.btn_theme_park);
            PopupShareThemePark popup = (PopupShareThemePark) host.settle();
            // Only the first pass visits the info screen and returns, to check that the popup
            // still works afterwards.
            if (description.equals("첫 설명")) {
                popup.findViewById(R.id.info_button).performClick();
                assertTrue(host.settle() instanceof InfoActivity);
                host.top().finish();
                host.settle();
            }
            ((EditText) popup.findViewById(R.id.description)).setText(description);
            popup.findViewById(R.id.btn_share).performClick();
            // A successful publish ends on the park screen, which is closed before the next pass.
            waitFor(host, () -> host.top() instanceof ParkActivity);
            host.top().finish();
            host.settle();
        }

        // One row despite two publishes.
        assertEquals(1, count("ThemePark", id));
        ParseObject park = row("ThemePark", id);
        assertEquals("고친 설명", park.getString("projectDesc"));
        String base = MainApplication.storageBaseUrl + "themepark/" + MainApplication.getCurrentDateString() + "/" + id;
        assertEquals(base + ".apk", park.getString("uploadUrl"));
        assertArrayEquals(apk, fetch(park.getString("uploadUrl")));
        assertEquals(base + ".png", park.getString("thumbNailUrl"));
        // Only checks that the thumbnail exists; fetch throws if it does not.
        fetch(park.getString("thumbNailUrl"));
        // The counter rises once, so the update on the second pass does not count as a new
        // publish.
        assertEquals(1, ParseUser.getCurrentUser().fetch().getInt("SharingThemeParkCount"));
    }

    @Test
    public void withoutAnApkThePopupSaysSo() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        // No builtApk call, so the build output is absent.
        editor.findViewById(R.id.fab_card_preview).performClick();
        assertEquals("생성된 카카오톡 테마 파일이 없습니다.\n아래 카톡테마 생성 버튼을 눌러 카톡 테마 파일을 먼저 생성하세요.", ShadowToast.getTextOfLatestToast());
        // The toast replaces the popup; none was ever shown.
        assertNull(shadowOf(host.app).getLatestPopupWindow());
    }
}
