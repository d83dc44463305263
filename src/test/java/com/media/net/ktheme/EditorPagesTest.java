/*
 * Drives the theme editor's first four pager pages under Robolectric and checks what each edit
 * writes into the project folder. Setup goes through Host: it launches the app, creates a theme by
 * answering the name dialog, and keeps the ThemeActivity that ends up on top along with the
 * project's path. Helpers switch pages, open a preview element's popup menu, and answer the
 * gallery and crop requests with generated PNGs. Results are checked by reading back the project
 * XML or the centre pixel of the written image. Any step that posts work is followed by an idle of
 * the main looper, so assertions see its effects.
 */
package com.media.net.ktheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ThemeEditFragment2;
import unnamed.ThemeEditorFragment;

/**
 * Theme editor pages 0-3 in ThemeActivity, opened by a new theme on the main screen (the README's
 * start on the host): a colour from the palette panel, a background image (gallery pick, then
 * uCrop's output) and a status bubble land in the project's files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPagesTest {
    /**
     * host owns the activity stack for the whole test. editor is the activity left on top once the
     * new theme is confirmed. project is the absolute project folder, and every relative path in
     * the checks is appended to it.
     */
    Host host;
    ThemeActivity editor;
    String project;

    @Before
    public void newThemeOpensTheEditor() {
        host = new Host();
        // launch settles on the main screen, and the click opens the name input dialog read on the
        // next line.
        host.launch().findViewById(R.id.newProjectButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("테마");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The cast fails unless the host's settling ends with ThemeActivity on top.
        editor = (ThemeActivity) host.settle();
        // This is read only after settling, so it reflects the folder name the theme creation left
        // in MainApplication.
        project = MainApplication.themeBasePath + MainApplication.themeFolderName;
    }

    static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment fragment(int position) {
        ((ViewPager) editor.findViewById(R.id.container)).setCurrentItem(position, false);
        idle();
        return editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    View page(int position) {
        // Null if the fragment has no view yet, and every caller then fails on findViewById.
        return fragment(position).getView();
    }

    /** Clicks a preview element, then a button of the menu it pops up; returns the next popup. */
    static View menu(View element, int button) {
        // One idle runs after each click, so the element's popup is showing before its button is
        // looked up, and the button's popup is showing before it is returned.
        element.performClick();
        idle();
        latestPopup().findViewById(button).performClick();
        idle();
        return latestPopup();
    }

    static View latestPopup() {
        // Only the most recently shown popup window is seen, so a popup opened by a later click
        // replaces it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static File png(String path, int color) throws Exception {
        // A solid 60x90 image. PNG is lossless, so every pixel decodes back to exactly color; the
        // 100 quality argument has no effect for PNG.
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(path);
        // Overwrites any file already at path.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The gallery returns a picture, uCrop writes temp.png and returns its uri. */
    void pickAndCrop(View fab, int color) throws Exception {
        // The FAB must start a gallery pick for result, or the assertion on the next line fails.
        fab.performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is gray, while the crop output written below is color. A centre pixel
        // equal to color therefore shows that the editor stored uCrop's output and not the gallery
        // pick.
        File picked = png(MainApplication.getExternalStorageRoot() + "/picked.png", Color.GRAY);
        // receiveResult hands this result to the editor's onActivityResult, which is expected to
        // start UCropActivity next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = png(MainApplication.getExternalStorageRoot() + "/temp.png", color);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        idle();
    }

    int centre(String file) {
        // A missing file makes decodeFile return null, and getPixel then throws. For the 60x90
        // images made by png, the pixel read is (30, 45).
        Bitmap bitmap = BitmapFactory.decodeFile(project + file);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void pickSwatch(View panel, int row, int index) {
        ((ViewGroup) panel.findViewById(row)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void leavingTheEditorReturnsToTheList() {
        // Back press is expected to show a confirmation dialog; its positive button finishes the
        // editor with result extra "data" set to 4.
        editor.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(4, shadowOf(editor).getResultIntent().getIntExtra("data", 0));
        // settle removes the finishing editor, delivers its result and brings MainActivity back to
        // the top.
        assertEquals(MainActivity.class, host.settle().getClass());
    }

    @Test
    public void introPageSplashImage() throws Exception {
        View page = page(0);
        // A single red crop is expected in both the splash image and its thumbnail.
        pickAndCrop(page.findViewById(R.id.fab_card_share), Color.RED);
        assertEquals(Color.RED, centre("/res/drawable-hdpi/thm_general_splash_image.9.png"));
        assertEquals(Color.RED, centre("/res/drawable-hdpi/thm_general_splash_thumbnail_image.png"));
    }

    @Test
    public void friendsPageColourBackgroundAndBubble() throws Exception {
        View page = page(1);
        // Opens the title bar's background menu, whose colour button returns the palette panel.
        View panel = menu(page.findViewById(R.id.action_bar_background), R.id.action_bar_item_background);
        pickSwatch(panel, R.id.colorPalette1, 0);
        // The colour is stored twice: as a lowercase #aarrggbb string under the image's name in
        // project.xml, and as the fill of the image itself, checked on the next line.
        assertEquals("#ffe23636", MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png"));
        assertEquals(0xffe23636, centre("/res/drawable-hdpi/thm_general_title_bg.9.png"));

        pickAndCrop(page.findViewById(R.id.fabFirst), Color.BLUE);
        assertEquals(Color.BLUE, centre("/res/drawable-hdpi/thm_friendlist_bg.png"));

        View font = menu(page.findViewById(R.id.chat_recommended_list_background), R.id.list_item_status_message_font_button);
        assertEquals("상태 메세지 텍스트 컬러", ((TextView) font.findViewById(R.id.popup_title)).getText().toString());
        // In the bubble picker, the thumbnail at index 5 must store the name "bubble5" and copy
        // the asset xbubble5.9.png into the xhdpi folder. sameAs compares size, config and every
        // pixel.
        View bubbles = menu(page.findViewById(R.id.chat_recommended_list_background), R.id.list_item_status_message_bubble_button);
        ((ViewGroup) bubbles.findViewById(R.id.friendTabThumbnailsLayout)).getChildAt(5).performClick();
        assertEquals("bubble5", MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_friendlist_friend_status_bubble_bg.9.png"));
        Bitmap asset = BitmapFactory.decodeStream(editor.getAssets().open("xbubble5.9.png"));
        assertTrue(asset.sameAs(BitmapFactory.decodeFile(project + "/res/drawable-xhdpi/thm_friendlist_friend_status_bubble_bg.9.png")));
    }

    @Test
    public void capturesThatCannotBeWrittenLeaveTheNextOnesWorking() {
        // Page 1 and page 2 hold different fragment classes, and each class saves its own capture
        // file.
        ThemeEditorFragment friends = (ThemeEditorFragment) fragment(1);
        ThemeEditFragment2 chats = (ThemeEditFragment2) fragment(2);
        File friendsCapture = new File(project + "/capture1.png"), chatsCapture = new File(project + "/capture2.png");
        // Old captures are deleted, so the exists checks below only pass for files written in this
        // test.
        friendsCapture.delete();
        chatsCapture.delete();
        String id = MainApplication.themeFolderName;
        // The folder name is pointed at a folder that does not exist. If either saveCapture call
        // throws, the test fails.
        MainApplication.themeFolderName = id + "-gone";
        friends.saveCapture();
        chats.saveCapture();

        MainApplication.themeFolderName = id;
        // After the name is restored, the same fragments must write both captures.
        friends.saveCapture();
        chats.saveCapture();
        assertTrue(friendsCapture.exists());
        assertTrue(chatsCapture.exists());
    }

    @Test
    public void chatListPageColourAndBackground() throws Exception {
        View page = page(2);
        View panel = menu(page.findViewById(R.id.search_item_background), R.id.btnpicksearchcolor);
        pickSwatch(panel, R.id.tablerowdescription, 3);
        // The search item colour goes to the android:color attribute of the solid element in the
        // drawable XML, not to project.xml.
        assertEquals("#64bdd5f1", MainApplication.readXmlAttribute("/res/drawable/thm_general_default_list_search_item_bg.xml", "solid", "android:color"));

        pickAndCrop(page.findViewById(R.id.fab_bottomright), Color.GREEN);
        assertEquals(Color.GREEN, centre("/res/drawable-hdpi/thm_chatlist_bg.png"));
    }

    @Test
    public void channelPageColourAndBackground() throws Exception {
        View page = page(3);
        // This page writes the same project.xml key and title image as page 1's title bar colour.
        View panel = menu(page.findViewById(R.id.appbarLayout), R.id.titleBg);
        pickSwatch(panel, R.id.tableRowGreenish, 2);
        assertEquals("#ffd2f2c2", MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png"));
        assertEquals(0xffd2f2c2, centre("/res/drawable-hdpi/thm_general_title_bg.9.png"));

        pickAndCrop(page.findViewById(R.id.pickImageFab), Color.YELLOW);
        // The background crop of this page lands in thm_setting_bg.9.png.
        assertEquals(Color.YELLOW, centre("/res/drawable-hdpi/thm_setting_bg.9.png"));
    }
}
