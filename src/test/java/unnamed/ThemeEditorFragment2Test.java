/*
 * Tests editor page 7 with native graphics on a new project unzipped from the template for each
 * test. It checks that the toast background colour reaches project.xml and its image, and that the
 * icon made in MakeIcon becomes icon.png.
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
 * Editor page 7, the toast: its background colour and the app icon go into the project's files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeEditorFragment2Test {
    String project;
    AppCompatActivity activity;

    @Before
    public void openPage() throws Exception {
        project = EditorSteps.openProject();
        activity = EditorSteps.show(ThemeEditorFragment2.newInstance());
    }

    @Test
    public void toastColourGoesIntoProjectXmlAndItsImage() {
        String image = project + "/res/drawable-hdpi/thm_general_toast_bg.9.png";
        // The pixel before the change, so the later check proves the toast image was redrawn.
        int before = EditorSteps.png(image).getPixel(20, 20);
        EditorSteps.tapInPopup(activity.findViewById(R.id.IMGtoast_preview), R.id.BTNtoast_bg);
        // The expected value keeps the picked colour's RGB digits behind c8 (200) alpha, so
        // 0xFF112233 becomes "#c8112233".
        int color = EditorSteps.pickColor(R.id.firstRow);

        // the alpha bar starts at 200 for the toast background
        assertEquals("#c8" + Integer.toHexString(color).substring(2),
                MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_general_toast_bg.9.png"));
        assertNotEquals(before, EditorSteps.png(image).getPixel(20, 20));
    }

    @Test
    public void appIconIsMadeFromAPhoto() throws Exception {
        activity.findViewById(R.id.IMGicon).performClick();
        EditorSteps.makeIcon(activity, Color.GREEN);

        Bitmap icon = EditorSteps.png(project + "/res/drawable-hdpi/icon.png");
        // The hdpi app icon is 85 px wide, and its corner pixel keeps the green of the photo.
        assertEquals(85, icon.getWidth());
        assertEquals(Color.GREEN, icon.getPixel(1, 1));
    }
}
