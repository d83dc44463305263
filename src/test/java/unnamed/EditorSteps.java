package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.MakeIcon;
import com.media.net.ktheme.R;
import com.yalantis.ucrop.UCrop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * What the editor page tests do as the user and the phone: a project made from the template, a
 * page on screen, taps in its popups, a picture from the gallery (cropped by uCrop) and MakeIcon.
 */
public class EditorSteps {

    /** A new project unzipped from the template asset, as the main screen makes it; its path. */
    public static String openProject() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = "t" + MainApplication.generateUuid();
        String path = MainApplication.ensureThemeDirectory(id);
        MainApplication.unzipToDirectory(RuntimeEnvironment.getApplication().getAssets().open("template.zip"), path);
        MainApplication.themeFolderName = id;
        return path;
    }

    public static AppCompatActivity show(Fragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a view, then the button with the given id in the popup the tap opened. */
    public static void tapInPopup(View view, int buttonId) {
        view.performClick();
        popup().findViewById(buttonId).performClick();
    }

    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the first colour of a palette row in the open colour popup; its colour. */
    public static int pickColor(int rowId) {
        View swatch = ((TableRow) popup().findViewById(rowId)).getChildAt(0);
        swatch.performClick();
        return ((ColorDrawable) swatch.getBackground()).getColor();
    }

    /** A one-colour photo in the phone's storage, as the gallery hands it over. */
    public static Uri photo(int color) throws IOException {
        File file = new File(MainApplication.getExternalStorageRoot(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        save(bitmap, file);
        return Uri.fromFile(file);
    }

    public static void save(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Answers the gallery request the page made with a photo, then its uCrop request as uCrop does. */
    public static void pickAndCrop(Activity activity, int color) throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo(color)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap cropped = Bitmap.createBitmap(240, 315, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(color);
        save(cropped, new File(output.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** Runs the MakeIcon the page started: a photo from the gallery, then its button; the result goes back, its code returned. */
    public static int makeIcon(Activity activity, int color) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent start = shadow.getNextStartedActivityForResult().intent;
        MakeIcon maker = Robolectric.buildActivity(MakeIcon.class, start).setup().get();
        ShadowActivity makerShadow = shadowOf(maker);
        makerShadow.receiveResult(makerShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo(color)));
        ImageView source = maker.findViewById(R.id.source_view);
        for (int i = 0; i < 100 && source.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Picasso fades the photo in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        maker.findViewById(R.id.create_cancel_button).performClick();
        shadow.receiveResult(start, makerShadow.getResultCode(), makerShadow.getResultIntent());
        return makerShadow.getResultCode();
    }

    public static Bitmap png(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
