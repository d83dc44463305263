/*
 * Robolectric tests for the passcode page of the theme editor, each checking that a choice made on
 * the page reaches a file of the open project. Before every test a project is opened and a new
 * ThemeFragment is shown. The tests click its views through EditorSteps and read the written file
 * back. Native graphics mode lets getPixel see the real pixels of the saved PNGs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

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
 * Editor page 6, the passcode screen: text colours, the background photo and the key icons go into
 * the project's files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeFragmentTest {
    String project;
    AppCompatActivity activity;

    @Before
    public void openPage() throws Exception {
        // The returned path is the prefix of the PNG files that the photo tests read back.
        project = EditorSteps.openProject();
        activity = EditorSteps.show(ThemeFragment.newInstance());
    }

    @Test
    public void titleColourGoesIntoItsColourFile() {
        EditorSteps.tapInPopup(activity.findViewById(R.id.pass_title), R.id.menu_title_button);
        int color = EditorSteps.pickColor(R.id.tablerow1);

        // Integer.toHexString writes lowercase with no zero padding, so opaque red 0xFFFF0000 is
        // expected as "#ffff0000", with the alpha byte first.
        assertEquals("#" + Integer.toHexString(color), MainApplication.readXmlAttribute(
                "/res/color/thm_passlock_title_font_color.xml", "item", "android:color"));
    }

    @Test
    public void pickedPhotoBecomesThePasscodeBackground() throws Exception {
        activity.findViewById(R.id.imageFab).performClick();
        EditorSteps.pickAndCrop(activity, Color.BLUE);

        // getPixel throws if (100, 100) lies outside the image, so the background must also be at
        // least 101 pixels wide and high.
        assertEquals(Color.BLUE, EditorSteps.png(project + "/res/drawable-hdpi/thm_passlock_bg.9.png").getPixel(100, 100));
    }

    @Test
    public void backspaceKeyIsMadeFromAPhoto() throws Exception {
        activity.findViewById(R.id.pass_key_image_backspace).performClick();
        EditorSteps.makeIcon(activity, Color.GREEN);

        Bitmap key = EditorSteps.png(project + "/res/drawable-hdpi/num_back_n.png");
        assertEquals(58, key.getWidth());
        assertEquals(Color.GREEN, key.getPixel(1, 1));
    }
}
