/*
 * Starts MakeIcon for result from a bare Activity, with a project opened by EditorSteps.
 * EditorSteps.makeIcon plays the photo steps and returns the result code MakeIcon sends back. One
 * test checks the written icons: their widths per density, a red corner and a transparent centre.
 * The other deletes the hdpi folder first and expects a cancelled result.
 */
package com.media.net.ktheme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import unnamed.EditorSteps;

/**
 * The icon maker: a photo from the gallery, cut by the chosen stencil, replaces the theme images
 * of the element the editor page sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeIconTest {

    @Test
    public void tabIconFromPhotoReplacesItsFourImages() throws Exception {
        // openProject returns the project folder; every image path below is appended to it.
        String path = EditorSteps.openProject();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // the friend tab icon of the "more" page (ThemeEditFragment3)
        page.startActivityForResult(new Intent(page, MakeIcon.class).putExtra("selectedObject", 2131296944), 99);

        // The photo given is solid red, so any red pixel in the icon comes from the photo.
        assertEquals(Activity.RESULT_OK, EditorSteps.makeIcon(page, Color.RED));

        Bitmap icon = EditorSteps.png(path + "/res/drawable-xhdpi/thm_tab_friend_icon_n.png");
        // The xhdpi icon is 85 wide. Its corner keeps the photo's red, while its centre, checked
        // next, is cut to transparent.
        assertEquals(85, icon.getWidth());
        assertEquals(Color.RED, icon.getPixel(2, 2));
        // the stencil's shape is cut out
        assertEquals(Color.TRANSPARENT, icon.getPixel(42, 42));
        // The hdpi normal and pressed images are checked by width alone: 60 and 84.
        assertEquals(60, EditorSteps.png(path + "/res/drawable-hdpi/thm_tab_friend_icon_n.png").getWidth());
        assertEquals(84, EditorSteps.png(path + "/res/drawable-hdpi/thm_tab_friend_icon_p.png").getWidth());
    }

    @Test
    public void anIconThatCannotBeWrittenComesBackCancelled() throws Exception {
        String path = EditorSteps.openProject();
        File hdpi = new File(path + "/res/drawable-hdpi");
        // The files are deleted first, because File.delete does not remove a directory that still
        // holds files.
        for (File file : hdpi.listFiles()) file.delete();
        hdpi.delete();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        page.startActivityForResult(new Intent(page, MakeIcon.class).putExtra("selectedObject", 2131296944), 99);

        assertEquals(Activity.RESULT_CANCELED, EditorSteps.makeIcon(page, Color.RED));
    }
}
