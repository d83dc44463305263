/*
 * Tests editor page 4 with native graphics on a new project unzipped from the template for each
 * test. Taps go through the page's popups, crop results and MakeIcon, and the tests check the
 * values and images written to project.xml and to the drawables.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Editor page 4, the "more" tab (numeric ids only): colours, the settings background image and
 * the function icons go into the project's files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeEditFragment3Test {
    String project;
    AppCompatActivity activity;

    @Before
    public void openPage() throws Exception {
        project = EditorSteps.openProject();
        activity = EditorSteps.show(ThemeEditFragment3.newInstance());
    }

    @Test
    public void actionBarColourGoesIntoProjectXmlAndItsImage() {
        EditorSteps.tapInPopup(activity.findViewById(R.id.titleBarView), R.id.actionBarBackgroundButton);
        // Picks the first swatch of the first colour row and returns its ARGB int.
        int color = EditorSteps.pickColor(R.id.firstColorRow);

        // The colour is stored as "#" plus eight lowercase hex digits, alpha first.
        assertEquals("#" + Integer.toHexString(color),
                MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png"));
        Bitmap image = EditorSteps.png(project + "/res/drawable-hdpi/thm_general_title_bg.9.png");
        // The title image's centre pixel is exactly the picked colour.
        assertEquals(color, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void pickedPhotoBecomesTheSettingsBackground() throws Exception {
        int before = EditorSteps.png(project + "/res/drawable-hdpi/thm_setting_bg.9.png").getPixel(100, 100);
        activity.findViewById(R.id.pickImageFab).performClick();
        EditorSteps.pickAndCrop(activity, Color.BLUE);

        // The template image is not already blue, so the check below shows a change.
        assertNotEquals(Color.BLUE, before);
        assertEquals(Color.BLUE, EditorSteps.png(project + "/res/drawable-hdpi/thm_setting_bg.9.png").getPixel(100, 100));
    }

    @Test
    public void gameIconIsMadeFromAPhoto() throws Exception {
        // The second menu item starts MakeIcon for the game centre icon.
        activity.findViewById(R.id.menuItemTwo).performClick();
        EditorSteps.makeIcon(activity, Color.GREEN);

        assertEquals(Color.GREEN, EditorSteps.png(project + "/res/drawable-xhdpi/thm_more_function_item_gamecenter_icon.png").getPixel(2, 2));
        // The hdpi copy is 60 px wide.
        assertEquals(60, EditorSteps.png(project + "/res/drawable-hdpi/thm_more_function_item_gamecenter_icon.png").getWidth());
    }
}
