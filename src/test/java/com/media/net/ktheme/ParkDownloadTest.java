/*
 * Covers downloading themes from the Theme Park list and from download popups built directly. The
 * first test publishes a theme as one user through the editor's share flow, logs out, and
 * downloads it as a second user. It checks the hearts spent, the server counters and the list's
 * download count. The others cover the user's own theme (download without a confirmation, then
 * delete), a missing file, and a balance too small to pay. Each test uses a unique base-36 tag,
 * and the @After method removes the rows it leaves through ParkRows.cleanup.
 */
package com.media.net.ktheme;

import static com.media.net.ktheme.ParkRows.get;
import static com.media.net.ktheme.ParkRows.stored;
import static com.media.net.ktheme.ParkRows.tab;
import static com.media.net.ktheme.ParkRows.texts;
import static com.media.net.ktheme.ParkRows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.net.ktheme.park.ParkActivity;
import com.media.net.ktheme.park.PopupDownloadMyTheme;
import com.media.net.ktheme.park.PopupDownloadTheme;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkDownloadTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own Host and tag.
     */
    final Host host = new Host();
    final String tag = "pk" + Long.toString(System.currentTimeMillis(), 36);
    /**
     * Set only by the first test; the other tests pass null to cleanup.
     */
    String publisher;

    @After
    public void cleanup() throws Exception {
        ParkRows.cleanup(ParseUser.getCurrentUser().getObjectId(), tag + "-other", publisher);
    }

    /** Taps the row named name in the list (text view textId) and returns the popup it opens. */
    Activity open(final ListView list, int textId, String name) throws Exception {
        // The list fills in asynchronously, so the row is waited for before its position is read.
        // The click passes no view and uses the position as the id.
        waitFor(() -> texts(list, textId).contains(name));
        int position = texts(list, textId).indexOf(name);
        list.performItemClick(null, position, position);
        return host.settle();
    }

    /** Checks that the popup offers the install of the apk of name, downloaded into the app's Download/. */
    static void assertInstallOffered(Activity popup, String name) throws Exception {
        // The downloaded file must be Download/<name>.apk under filesDir, and its content must be
        // "apk of " followed by the name.
        File apk = ParkRows.installOffered(popup);
        assertEquals(new File(popup.getFilesDir(), "Download/" + name + ".apk"), apk);
        assertEquals("apk of " + name, new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void anotherUsersDownloadCostsHeartsAndCountsOnTheServer() throws Exception {
        // one user publishes a theme named tag through the app
        ThemeActivity editor = BuildThemeTest.openNewProject(host, tag);
        // Read right after the theme is created, so it identifies the publishing user.
        publisher = MainApplication.mediaId;
        String id = MainApplication.themeFolderName;
        ShareThemeTest.builtApk();
        ShareThemeTest.sharePopupButton(editor, R.id.btn_theme_park);
        Activity share = host.settle();
        ((EditText) share.findViewById(R.id.description)).setText("설명");
        ((EditText) share.findViewById(R.id.author)).setText("작가");
        share.findViewById(R.id.btn_share).performClick();
        // Waits until publishing lands on the park screen, then finishes that screen.
        BuildThemeTest.waitFor(host, () -> host.top() instanceof ParkActivity);
        host.top().finish();

        // another user downloads it from the Theme Park
        ParseUser.logOut();
        Activity other = host.launch();
        // After logout and a fresh launch, a different mediaId shows the download below is made by
        // another user.
        assertFalse(publisher.equals(MainApplication.mediaId));
        shadowOf(other).clickMenuItem(R.id.action_park);
        Activity park = host.settle();
        Activity popup = open(tab(park, 0), R.id.tv_project_name, tag);
        assertTrue(popup instanceof PopupDownloadTheme);
        final String user = "users/" + ParseUser.getCurrentUser().getObjectId();
        // The balance is read before the purchase. Requiring a positive cost makes the drop in
        // points visible.
        int points = get(user).getInt("point");
        int cost = MainApplication.buildCost;
        assertTrue(cost > 0);

        popup.findViewById(R.id.btnPost).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertInstallOffered(popup, id);
        // Three server counters change: the theme row's downloadCount becomes 1, the user's points
        // fall by cost, and DownloadThemeCount becomes 1.
        waitFor(() -> stored(tag).optInt("downloadCount"), 1);
        waitFor(() -> get(user).getInt("point"), points - cost);
        waitFor(() -> get(user).getInt("DownloadThemeCount"), 1);

        // The popup and park screen are finished and the park is reopened, so the list is loaded
        // again and shows the new download count in the tag's row.
        popup.finish();
        park.finish();
        host.settle();
        shadowOf(other).clickMenuItem(R.id.action_park);
        ListView latest = tab(host.settle(), 0);
        waitFor(() -> texts(latest, R.id.tv_project_name).contains(tag));
        assertEquals("다운로드 : 1회", texts(latest, R.id.tv_download_count).get(texts(latest, R.id.tv_project_name).indexOf(tag)));
    }

    @Test
    public void myThemeDownloadsWithoutConfirmAndItsDeleteLeavesTheList() throws Exception {
        // openPark is given the tag, and tab 3 is then expected to list a theme named tag + "B".
        final Activity park = ParkRows.openPark(host, tag);
        Activity popup = open(tab(park, 3), R.id.tv_title, tag + "B");
        assertTrue(popup instanceof PopupDownloadMyTheme);

        // No confirmation dialog is answered here, unlike the other user's theme.
        popup.findViewById(R.id.btnPost).performClick();
        assertInstallOffered(popup, tag + "B");
        popup.findViewById(R.id.btnDelete).performClick();
        waitFor(popup::isFinishing);
        // After the delete finishes the popup, the park screen is on top again; its list no longer
        // has the row, and the stored row is gone.
        assertEquals(park, host.settle());
        assertFalse(texts(tab(park, 3), R.id.tv_title).contains(tag + "B"));
        assertNull(stored(tag + "B"));
    }

    @Test
    public void aFailedDownloadOffersNoInstallAndCostsNothing() throws Exception {
        // The balance is set on the local user only. The apk URL names a file that was never
        // stored.
        ParseUser.getCurrentUser().put("point", 10);
        Intent intent = new Intent(host.app, PopupDownloadTheme.class).putExtra("projectId", tag).putExtra("bMy", false)
                .putExtra("apkUrl", MainApplication.storageBaseUrl + "themepark/" + tag + "-none.apk");
        Activity popup = Robolectric.buildActivity(PopupDownloadTheme.class, intent).setup().get();

        popup.findViewById(R.id.btnPost).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "테마 파일 다운로드 실패".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(popup).getNextStartedActivityForResult());
        // With the download failed, neither the points nor the download count change.
        assertEquals(10, ParseUser.getCurrentUser().getInt("point"));
        assertEquals(0, ParseUser.getCurrentUser().getInt("DownloadThemeCount"));
    }

    @Test
    public void tooFewHeartsOffersTheFreeChargeInstead() throws Exception {
        // With a balance of 0, no apk URL is needed, because the popup only offers the free
        // charge.
        ParseUser.getCurrentUser().put("point", 0);
        Intent intent = new Intent(host.app, PopupDownloadTheme.class).putExtra("projectId", tag).putExtra("bMy", false);
        Activity popup = Robolectric.buildActivity(PopupDownloadTheme.class, intent).setup().get();

        popup.findViewById(R.id.btnPost).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("하트가 부족합니다"));
        // Accepting the offer raises the user's offerViewCnt to 1 on the server, and no apk is
        // written.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ParseUser.getCurrentUser().getObjectId() == null ? 0
                : get("users/" + ParseUser.getCurrentUser().getObjectId()).optInt("offerViewCnt"), 1);
        assertFalse(new File(popup.getFilesDir(), "Download/" + tag + ".apk").exists());
    }
}
