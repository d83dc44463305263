/*
 * Drives MainActivity under Robolectric with native graphics through two paths. One makes a
 * project through the new-project dialog and checks the files unpacked into the projects
 * directory. The other opens a project from the list. Both end by checking the editor intent and
 * the "ThemeOnResume" preferences written before it starts.
 */
package com.media.net.ktheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Main screen: a new theme project from the template, and opening a project in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectsTest {

    static MainActivity start() {
        // Storage must read as mounted before setup runs the activity's create, start and resume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences session(Activity activity) {
        return activity.getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
    }

    /**
     * Consumes the next started-for-result intent, so each launch can be checked only once. It
     * returns the intent so a result can be delivered back to it.
     */
    static Intent assertOpensEditor(MainActivity activity, String id, String name) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.media.net.ktheme.ThemeActivity", started.intent.getComponent().getClassName());
        assertEquals(id, session(activity).getString("gCurrentProjectId", ""));
        assertEquals(name, session(activity).getString("projectName", ""));
        assertEquals(MainApplication.themeBasePath, session(activity).getString("gDefaultPath", ""));
        // Holds only when themeBasePath ends with a separator, since the id is appended to it
        // directly.
        assertEquals(MainApplication.getProjectsDirectory() + "/" + id, MainApplication.themeBasePath + id);
        return started.intent;
    }

    @Test
    public void newThemeUnzipsTheTemplateAndOpensIt() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.newProjectButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("봄 테마");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The dialog leaves the new folder's id in this static field; no other handle on it is
        // returned.
        String id = MainApplication.themeFolderName;
        File project = new File(MainApplication.getProjectsDirectory(), id);
        // The id ends the manifest package name checked below, so it must start with a letter.
        assertTrue(Character.isLetter(id.charAt(0)));
        assertTrue(new File(project, "res/values/project.xml").exists());
        assertTrue(new File(project, "res/drawable-xhdpi/thm_tab_friend_icon_n.png").exists());
        assertTrue(new String(Files.readAllBytes(new File(project, "AndroidManifest.xml").toPath()), "UTF-8")
                .contains("package=\"com.kakao.talk.theme." + id + "\""));
        // Only the new project is listed, since each test runs with fresh app storage.
        assertEquals(1, ((ListView) activity.findViewById(R.id.projectList)).getCount());
        assertOpensEditor(activity, id, "봄 테마");
    }

    @Test
    public void rowOpensTheProjectAndTheListReloadsOnReturn() {
        MainActivity activity = start();
        // createProject returns the folder id that the list row and the session preferences must
        // carry.
        String id = activity.createProject("여름");
        ListView list = (ListView) activity.findViewById(R.id.projectList);
        // A row view from the adapter stands in for the clicked view at position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent editor = assertOpensEditor(activity, id, "여름");

        // a project that appeared meanwhile is listed once the editor returns
        new File(MainApplication.getProjectsDirectory(), "tother").mkdirs();
        // A project is known by a folder under the projects directory plus its name stored under
        // the folder's id in "ThemeProjects"; this test writes both.
        activity.getSharedPreferences("ThemeProjects", Context.MODE_PRIVATE).edit().putString("tother", "가을").commit();
        // Delivers the editor's result to onActivityResult, where the list must be rebuilt from
        // disk and preferences.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("data", 4));
        // Two rows: the opened project and the one added while the editor was showing.
        assertEquals(2, list.getCount());
    }
}
