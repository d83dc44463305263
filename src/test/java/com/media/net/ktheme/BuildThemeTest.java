package com.media.net.ktheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.apksig.ApkVerifier;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Building the theme APK from the editor: hearts or free pass, the build, its records and the install. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildThemeTest {

    /** From the start: the main screen, a new project opened in the editor. */
    static ThemeActivity openNewProject(Host host) {
        return openNewProject(host, "테마");
    }

    static ThemeActivity openNewProject(Host host, String name) {
        MainActivity main = (MainActivity) host.launch();
        main.createProject(name);
        ListView list = (ListView) main.findViewById(R.id.projectList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (ThemeActivity) host.settle();
    }

    /** Runs the app (main looper, started services) until done holds. */
    static void waitFor(Host host, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            host.step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static MaterialDialog dialogTitled(String title) {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString())
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    static void confirm(Host host, String title) throws Exception {
        waitFor(host, () -> dialogTitled(title) != null);
        dialogTitled(title).getActionButton(DialogAction.POSITIVE).performClick();
    }

    static ParseObject row(String className, String id) throws Exception {
        return ParseQuery.getQuery(className).whereEqualTo("directoryUUID", id).getFirst();
    }

    static int count(String className, String id) throws Exception {
        return ParseQuery.getQuery(className).whereEqualTo("directoryUUID", id).count();
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new Scanner(process.getInputStream()).useDelimiter("\\A").next();
    }

    /** Waits for the build's end: the progress dialog closed and the record on the server. */
    static void buildAndWait(Host host, ThemeActivity editor, String recordClass, String id) throws Exception {
        waitFor(host, () -> editor.getSupportFragmentManager().findFragmentByTag("fragment_dialog_test") == null
                && count(recordClass, id) == 1);
    }

    /** Waits for the build's user save, made after the record's: the server's user then shows one build. */
    static void waitForBuildCount() throws Exception {
        ParkRows.waitFor(() -> ParseUser.getCurrentUser().fetch().getInt("buildCount"), 1);
    }

    @Test
    public void heartsBuildASignedApkWithTheEdits() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        String id = MainApplication.themeFolderName;
        // the user's edit: chat list page, search box colour
        ((ViewPager) editor.findViewById(R.id.container)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2").getView();
        EditorPagesTest.pickSwatch(EditorPagesTest.menu(page.findViewById(R.id.search_item_background), R.id.btnpicksearchcolor), R.id.tablerowdescription, 3);

        shadowOf(editor).clickMenuItem(R.id.action_build);
        confirm(host, "알림");
        editor.getSupportFragmentManager().executePendingTransactions();
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("fragment_dialog_test") != null);
        buildAndWait(host, editor, "BuildProject", id);
        confirm(host, "카카오톡 테마 생성 완료");

        File apk = new File(MainApplication.themeBasePath + id + "/out/" + id + ".apk");
        assertTrue(new ApkVerifier.Builder(apk).build().verify().isVerified());
        assertTrue(run("aapt", "dump", "xmltree", apk.getPath(), "res/drawable/thm_general_default_list_search_item_bg.xml").contains("0x64bdd5f1"));
        assertTrue(run("aapt", "dump", "badging", apk.getPath()).contains("package: name='com.kakao.talk.theme." + id + "'"));
        waitForBuildCount();
        assertEquals(10 - MainApplication.buildCost, ParseUser.getCurrentUser().getInt("point"));

        // the install: the apk through the app's FileProvider
        Intent install = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("com.media.net.ktheme.provider", uri.getAuthority());
        assertEquals(apk.length(), editor.getContentResolver().openInputStream(uri).readAllBytes().length);
    }

    @Test
    public void freePassBuildsWithoutHearts() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        String id = MainApplication.themeFolderName;
        MainApplication.launchTime = new Date(System.currentTimeMillis() + 3600 * 1000);
        try {
            shadowOf(editor).clickMenuItem(R.id.action_build);
            confirm(host, "프리패스 안내");
            buildAndWait(host, editor, "BuildProject", id);
        } finally {
            MainApplication.launchTime = new Date();
        }
        waitForBuildCount();
        assertEquals(10, ParseUser.getCurrentUser().getInt("point"));
    }

    @Test
    public void aProjectThatCannotBuildIsRecordedAsFailed() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        String id = MainApplication.themeFolderName;
        // a colour aapt rejects (7 digits)
        MainApplication.writeXmlElementText("/res/values/colors.xml", "color", "default_list_background", "#1234567");

        shadowOf(editor).clickMenuItem(R.id.action_build);
        confirm(host, "알림");
        buildAndWait(host, editor, "BuildFail", id);

        assertEquals("테마를 만드는데 실패하였습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(MainApplication.themeBasePath + id + "/out/" + id + ".apk").exists());
        assertEquals(0, count("BuildProject", id));
        ParseUser.getCurrentUser().fetch();
        assertEquals(10, ParseUser.getCurrentUser().getInt("point"));
    }

    @Test
    public void withoutStorageTheBuildDoesNotStart() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        shadowOf(editor).clickMenuItem(R.id.action_build);
        confirm(host, "알림");
        waitFor(host, () -> editor.getSupportFragmentManager().findFragmentByTag("fragment_dialog_test") == null);
        assertEquals("테마 빌드 시작 실패. 저장소(메모리)에 접근할 수 없습니다.!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewHeartsOnlyShowTheirDialog() throws Exception {
        Host host = new Host();
        ThemeActivity editor = openNewProject(host);
        ParseUser.getCurrentUser().put("point", MainApplication.buildCost - 1);
        ParseUser.getCurrentUser().save();

        shadowOf(editor).clickMenuItem(R.id.action_build);
        waitFor(host, () -> dialogTitled("알림") != null);
        assertEquals("\r\n하트가 부족합니다. \r\n무료충전소에서 하트를 충전하세요.\r\n", dialogTitled("알림").getContentView().getText().toString());
        dialogTitled("알림").getActionButton(DialogAction.NEGATIVE).performClick();
        host.settle();
        assertFalse(new File(MainApplication.themeBasePath + MainApplication.themeFolderName + "/out").exists());
    }
}
