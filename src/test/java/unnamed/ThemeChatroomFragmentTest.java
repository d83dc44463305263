/*
 * Tests editor page 5, the chat room, on a Robolectric activity with native graphics, so the PNGs
 * the page writes can be decoded and sampled. Before each test, EditorSteps unzips a new project
 * from the template and shows the page. Each test acts through the page's popups, the gallery and
 * crop results or MakeIcon. It then checks project.xml, the colour XML and the drawable files
 * under the project path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Editor page 5, the chat room: text colours, bubbles, the input bar of template version 2, the
 * background photo and the media button icon go into the project's files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeChatroomFragmentTest {
    /**
     * Path of the project that openProject unzips before each test.
     */
    String project;
    AppCompatActivity activity;

    @Before
    public void openPage() throws Exception {
        project = EditorSteps.openProject();
        activity = EditorSteps.show(ThemeChatroomFragment.newInstance());
    }

    @Test
    public void aCaptureThatCannotBeWrittenLeavesTheNextOneWorking() {
        // The page is the only fragment that show() adds.
        ThemeChatroomFragment page = (ThemeChatroomFragment) activity.getSupportFragmentManager().getFragments().get(0);
        File capture = new File(project + "/capture5.png");
        capture.delete();
        String id = MainApplication.themeFolderName;
        // Pointing themeFolderName at a folder that does not exist makes the first capture
        // unwritable. Restoring it afterwards checks that the failed save leaves the next one
        // working.
        MainApplication.themeFolderName = id + "-gone";
        page.saveCapture();

        MainApplication.themeFolderName = id;
        page.saveCapture();
        assertTrue(capture.exists());
    }

    @Test
    public void myMessageTakesTextColourAndBubble() {
        EditorSteps.tapInPopup(activity.findViewById(R.id.my_message_text), R.id.my_message_text_swatches);
        // Chooses the first swatch of row 1 and returns its ARGB int.
        int color = EditorSteps.pickColor(R.id.swatches_table_row_1);
        EditorSteps.tapInPopup(activity.findViewById(R.id.my_message_text), R.id.my_message_background);
        ((ViewGroup) EditorSteps.popup().findViewById(R.id.bubble_icon_panel)).getChildAt(3).performClick();

        // toHexString of an opaque colour gives eight digits with alpha first, so 0xFF112233 is
        // expected as "#ff112233".
        assertEquals("#" + Integer.toHexString(color), MainApplication.readXmlAttribute(
                "/res/color/thm_chatroom_my_message_font_color.xml", "item", "android:color"));
        // Child 3 of the bubble panel is recorded as "bubble3".
        assertEquals("bubble3", MainApplication.readXmlElementText("/res/values/project.xml", "string",
                "thm_chatroom_message_bubble_me_bg.9.png"));
        Bitmap hdpi = EditorSteps.png(project + "/res/drawable-hdpi/thm_chatroom_message_bubble_me_bg.9.png");
        Bitmap xhdpi = EditorSteps.png(project + "/res/drawable-xhdpi/thm_chatroom_message_bubble_me_bg.9.png");
        // the xhdpi file takes the xhdpi bubble, as on the friends page
        assertEquals(42, hdpi.getWidth());
        assertEquals(56, xhdpi.getWidth());
    }

    @Test
    public void inputBarOfATemplate2ProjectTakesAColour() {
        String image = project + "/res/drawable-hdpi/thm_chatroom_input_bar_bg.9.png";
        // The pixel before the change, so the later check proves the image was redrawn.
        int before = EditorSteps.png(image).getPixel(5, 5);
        EditorSteps.tapInPopup(activity.findViewById(R.id.input_bar_image), R.id.input_bar_color);
        // The expected value keeps the colour's RGB digits and replaces its alpha with c8 (200),
        // so 0xFF112233 becomes "#c8112233".
        int color = EditorSteps.pickColor(R.id.swatches_table_row_1);

        // the alpha bar starts at 200 for the input areas
        assertEquals("#c8" + Integer.toHexString(color).substring(2),
                MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_input_bar_bg.9.png"));
        assertNotEquals(before, EditorSteps.png(image).getPixel(5, 5));
    }

    @Test
    public void projectBeforeTemplate2KeepsItsInputBar() throws Exception {
        Path xml = Paths.get(project + "/res/values/project.xml");
        // Removing the template_version element makes the reopened page read version 0.
        Files.write(xml, new String(Files.readAllBytes(xml), "UTF-8")
                .replace("<string name=\"template_version\">2</string>", "").getBytes("UTF-8"));
        // A second page, which reads the edited project.xml.
        activity = EditorSteps.show(ThemeChatroomFragment.newInstance());
        activity.findViewById(R.id.input_bar_image).performClick();

        assertEquals(0, MainApplication.templateVersion);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\ud15c\ud50c\ub9bf \ubc84\uc83c"));
    }

    @Test
    public void pickedPhotoBecomesTheChatBackground() throws Exception {
        activity.findViewById(R.id.pick_image_fab).performClick();
        EditorSteps.pickAndCrop(activity, Color.BLUE);

        // The cropped 240×315 blue image ends up in the chat background, sampled at (100, 100).
        assertEquals(Color.BLUE, EditorSteps.png(project + "/res/drawable-hdpi/thm_chatroom_bg.png").getPixel(100, 100));
    }

    @Test
    public void mediaButtonIconIsMadeFromAPhoto() throws Exception {
        // The media button option starts MakeIcon, which makeIcon runs with a green photo and
        // answers.
        EditorSteps.tapInPopup(activity.findViewById(R.id.input_bar_image), R.id.media_button_change);
        EditorSteps.makeIcon(activity, Color.GREEN);

        Bitmap icon = EditorSteps.png(project + "/res/drawable-hdpi/thm_chatroom_media_button_icon.png");
        // The hdpi icon is 45 px wide, and its corner pixel keeps the photo's colour.
        assertEquals(45, icon.getWidth());
        assertEquals(Color.GREEN, icon.getPixel(1, 1));
    }
}
