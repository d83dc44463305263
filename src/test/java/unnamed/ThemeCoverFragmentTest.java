package unnamed;

import static org.junit.Assert.assertEquals;

import com.media.net.ktheme.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Editor page 8, the cover: after the app's process was restarted, the page finds the open
 * project again in the ThemeOnResume preferences, as every editor page does.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeCoverFragmentTest {

    @Test
    public void reopensTheProjectFromThePreferences() {
        MainApplication.themeBasePath = "";
        RuntimeEnvironment.getApplication().getSharedPreferences("ThemeOnResume", 0).edit()
                .putString("gDefaultPath", "/sdcard/.KTheme/Tproject/").putString("gCurrentProjectId", "tabc").commit();
        EditorSteps.show(ThemeCoverFragment.newInstance());

        assertEquals("/sdcard/.KTheme/Tproject/", MainApplication.themeBasePath);
        assertEquals("tabc", MainApplication.themeFolderName);
    }
}
