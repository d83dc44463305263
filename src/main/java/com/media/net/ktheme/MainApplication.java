/*
 * Serves as the Android application class for a theme-building app, and as a static toolbox that
 * the rest of the app reaches through the class name. onCreate stores the singleton and sets up
 * the Parse backend and OneSignal push. Many static fields hold state shared across screens, and
 * themeBasePath plus themeFolderName act as the root for every file, bitmap and XML helper. Call
 * ensureThemeDirectory (which sets themeBasePath) and set themeFolderName before using those
 * helpers, because each one builds its path as themeBasePath + themeFolderName + fileName.
 */
package com.media.net.ktheme;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainApplication extends MultiDexApplication {
    /**
     * Set only in onCreate and read by getInstance; volatile so other threads see the assigned
     * application object.
     */
    private volatile static MainApplication instance = null;
    private volatile static Activity currentActivity = null;

    // Drawable resource ids
    static public int[] bubbleResourceIds = {2131230843, 2131230844, 2131230855, 2131230866, 2131230877, 2131230888, 2131230899,
            2131230903, 2131230904, 2131230905, 2131230845, 2131230846, 2131230847, 2131230848, 2131230849, 2131230850,
            2131230851, 2131230852, 2131230853, 2131230854, 2131230856, 2131230857, 2131230858, 2131230859, 2131230860,
            2131230861, 2131230862, 2131230863, 2131230864, 2131230865, 2131230867, 2131230868, 2131230869, 2131230870,
            2131230871, 2131230872, 2131230873, 2131230874, 2131230875, 2131230876, 2131230878, 2131230879, 2131230880,
            2131230881, 2131230882, 2131230883, 2131230884, 2131230885, 2131230886, 2131230887, 2131230889, 2131230890,
            2131230891, 2131230892, 2131230893, 2131230894, 2131230895, 2131230896, 2131230897, 2131230898, 2131230900,
            2131230901, 2131230902};
    static public int[] passcodeIconIds = {

    };
    static public int[] passcodeDigitStripIds = {

    };
    /**
     * Colour choices as #RRGGBB strings in the form that android.graphics.Color.parseColor
     * accepts; this row runs through saturated hues and ends with greys from white to black.
     */
    static public String[] paletteRow1 = {"#E23636", "#E24B36", "#E25F36", "#E27436", "#E28936", "#E29D36", "#E2B236",
            "#E2C736", "#E2DB36", "#D5E236", "#C0E236", "#ABE236", "#97E236", "#82E236", "#6DE236", "#59E236",
            "#44E236", "#36E23D", "#36E252", "#36E266", "#36E27B", "#36E290", "#36E2A4", "#36E2B9", "#36E2CE",
            "#36E2E2", "#36CEE2", "#36B9E2", "#36A4E2", "#3690E2", "#367BE2", "#3666E2", "#3652E2", "#363DE2",
            "#4436E2", "#5936E2", "#6D36E2", "#8236E2", "#9736E2", "#AB36E2", "#C036E2", "#D536E2", "#E236DB",
            "#E236C7", "#E236B2", "#E2369D", "#E23689", "#E23674", "#E2365F", "#E2364B", "#FFFFFF", "#DBDBDB",
            "#B6B6B6", "#929292", "#6D6D6D", "#494949", "#242424", "#000000"};
    /**
     * Second palette row in the same #RRGGBB string form as paletteRow1.
     */
    static public String[] paletteRow2 = {"#CDEEF4", "#C7E7F3", "#C2DEF2", "#BDD5F1", "#B7CBF0", "#B2C0EF", "#ADB4EE",
            "#A8A7EC", "#ACA2EB", "#9DD7EA", "#97CBE9", "#92BDE8", "#8DAFE7", "#87A0E6", "#8290E5", "#7D7FE3",
            "#8277E2", "#72C9E1", "#6DB9E0", "#68A8DF", "#6296DE", "#5D83DD", "#586FDB", "#525ADA", "#564DD9",
            "#48BED8", "#42AAD7", "#3D95D6", "#387FD5", "#3268D4", "#2D50D2", "#2C3ACE", "#2F2AC8", "#4029C3",
            "#2895BE", "#2780B8", "#266BB3", "#2557AE", "#2444A8", "#2333A3", "#21229E", "#2E2098", "#1F7893",
            "#1E668E", "#1D5588", "#1C4583", "#1B377E", "#1A2978", "#181C73", "#1E176E", "#165869", "#154A63",
            "#143D5E", "#133159", "#122653", "#111D4E", "#0F1449", "#110E43"};
    /**
     * Third palette row in the same #RRGGBB string form.
     */
    static public String[] paletteRow3 = {"#E7F4CD", "#DDF3C7", "#D2F2C2", "#C6F1BC", "#B8F0B7", "#B1EFBB", "#ACEDC1",
            "#A7ECC8", "#A1EBD1", "#C5EA9C", "#B4E996", "#A2E891", "#8FE78C", "#86E592", "#81E49E", "#7BE3AB",
            "#76E2B9", "#AEE171", "#98E06B", "#81DE66", "#68DD60", "#5BDC69", "#55DB79", "#50DA8C", "#4BD99F",
            "#99D845", "#7ED640", "#60D53A", "#42D435", "#30D33D", "#2CD054", "#2BCB6C", "#2AC583", "#83C029",
            "#67BA28", "#4DB526", "#34B025", "#24AA2C", "#23A540", "#229F52", "#219A63", "#68941F", "#528F1E",
            "#3D8A1D", "#29841C", "#1B7F1E", "#1A792D", "#19743A", "#176F45", "#4C6916", "#3B6415", "#2B5E14",
            "#1E5913", "#125412", "#114E1B", "#0F4923", "#0E4329"};
    static public String mediaId = "";
    /**
     * Root prefix for all theme file helpers; ensureThemeDirectory assigns it, so it stays empty
     * until that runs.
     */
    static public String themeBasePath = "";
    /**
     * Middle path piece joined between themeBasePath and each helper's fileName, so fileName
     * values are expected to start with "/", as "/AndroidManifest.xml" does in
     * setManifestPackageName.
     */
    static public String themeFolderName = "";
    static public String projectName = "";
    static public String sessionToken = "";
    static public String userEmail = "";
    static public String accountName = "";
    static public String selectedProjectId = "";
    static public String signupDate = "";
    static public int themeStatus = 2;
    static public int mediaType = 2;
    static public int downloadProgress = 0;
    static public int buildCost = 2;
    static public int shareCost = 0;
    static public int errorCode = 0;
    static public int videoRewardPoint = 0;
    static public int selectedIndex = 0;
    static public int weekPassCost = 15;
    static public int monthPassCost = 30;
    static public int threeMonthPassCost = 100;
    static public boolean sharingEnabled = false;
    static public Uri shareUri = null;
    static public String pendingMessage = "";
    static public String pendingTitle = "";
    static public int screenWidth = 0;
    static public int screenHeight = 0;
    static public int skipCount = 0;
    static public int actionBarHeight = 0;
    static public boolean isBusy = false;
    static public int templateVersion = 0;
    /**
     * Read from a JVM system property when one is set; otherwise the literal default applies.
     */
    static public String storageBaseUrl = System.getProperty("ktheme.storageBaseUrl", "https://files.example/userfiles/");
    static public String appPackageName = "com.media.net.ktheme";
    static public int captureWidth = 400;
    static public String searchWord = "";
    static public boolean isProjectOpen = false;
    static public String bannerImageUrl = "https://files.example/userfiles/ThemeBase/banner.png";
    static private final String[] pathSegments = {"", "mediacanvas", "address"};
    private static final String TAG = Application.class.getSimpleName();
    static public String themeCategory = "";
    static public String themeUrl = "";
    static public String themeKey = "";
    static public String themeLabel = "";
    static public boolean isInitialized = false;
    static public Date launchTime = new Date();
    static public final Pattern blankPattern = Pattern.compile("");

    /**
     * Throws IllegalStateException if called before onCreate has assigned instance, so static
     * helpers that depend on it (toasts, network and display checks) cannot run during class
     * loading before the application exists.
     */
    public static MainApplication getInstance() {
        if (instance == null)
            throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
        return instance;
    }

    @Override
    public void onCreate() {
        // Parse.initialize must run before enableAutomaticUser and the default ACL below, because
        // both act on the configured Parse client. The server address comes from a system
        // property, with a fallback default.
        super.onCreate();
        instance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("")
                .server(System.getProperty("ktheme.parseServer", "https://parse.example/parse/"))
                .build()
        );
        // Pushes that arrive while the app is in the foreground are shown as system notifications,
        // and the device unsubscribes when the user disables notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // Lets ParseUser.getCurrentUser return an anonymous user without an explicit login.
        ParseUser.enableAutomaticUser();
        ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        // New Parse objects become publicly readable. The true flag also gives the current user
        // access to each object it creates.
        ParseACL.setDefaultACL(defaultACL, true);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs the secondary dex files as soon as the base context exists, before onCreate or
        // any class in those files is loaded.
        MultiDex.install(this);
    }

    /**
     * Returns the 32 hex characters of a random UUID with its four dashes removed.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getCurrentTimestamp() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // A new SimpleDateFormat is built on each call, because that class is not thread-safe; the
        // default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getCurrentDateString() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // Date-only form with dashes, unlike the dotted date-time of getCurrentTimestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static void showToast(String message) {
        MainApplication app = getInstance();
        Toast.makeText(app, message, Toast.LENGTH_LONG).show();
    }

    public static void showColoredToast(String message, int bgColor, int textColor) {
        MainApplication app = getInstance();
        Toast toast = Toast.makeText(app, message, Toast.LENGTH_LONG);
        // a text toast has no view to colour from Android 11 (targetSdk 30) on
        if (toast.getView() != null) {
            toast.getView().setBackgroundColor(bgColor);
            // Relies on the standard toast layout, in which the text view has the id
            // android.R.id.message.
            TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
            textView.setTextColor(textColor);
        }
        toast.show();
    }

    /**
     * Reports true if a Wi-Fi, mobile or WiMAX network is both available and connected, checked in
     * that order. Any other network type, such as Ethernet, leaves the result false. Uses the
     * older per-type getNetworkInfo API, which can return null when the device lacks that radio,
     * so each check guards against null.
     */
    public static boolean isNetworkAvailable() {
        MainApplication app = getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected())
            return true;

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected())
            return true;

        NetworkInfo wimaxInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (wimaxInfo != null && wimaxInfo.isAvailable() && wimaxInfo.isConnected())
            return true;

        return false;
    }

    /**
     * Computes denominator / numerator * value in float and truncates toward zero, e.g.
     * scaleValue(100, 2, 3) = 1.5 * 100 = 150. A numerator of 0 gives infinity, which the int cast
     * clamps to Integer.MAX_VALUE.
     */
    public static int scaleValue(int value, int numerator, int denominator) {
        return (int) ((float) denominator / numerator * value);
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Folder under external storage that holds one subfolder per theme project; getProjectPath and
     * ensureThemeDirectory build on the same string.
     */
    public static String getProjectsDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.KTheme/Tproject/";
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Creates the tool folder and a second dot-folder if missing, then writes a zero-length
     * .nomedia file so the media scanner skips the tool folder. The file is overwritten on each
     * call, and a write failure is only printed; the path is returned either way.
     */
    public static String ensureNoMediaFile() {
        File sdCard = Environment.getExternalStorageDirectory();
        String dirPath = sdCard.getAbsolutePath() + "/.KTheme/TDroidfile/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String logDirPath = sdCard.getAbsolutePath() + "/.noonthemetest";
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        String filePath = sdCard.getAbsolutePath() + "/.KTheme/TDroidfile/.nomedia";
        File file = new File(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] content = "".getBytes();
            fos.write(content);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Creates and returns a nested source folder of the form
     * <projects>/<theme>/src/.../theme/<theme>, so the theme name appears both as the project
     * folder and as the last package segment.
     */
    public static String getProjectPath(String theme) {
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.KTheme/Tproject/";
        String projectPath = basePath + theme + "/src/com/kakao/talk/theme/" + theme;
        File projectDir = new File(projectPath);
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
        return projectPath;
    }

    public static boolean hasAndroidJar() {
        // Only checks that the file exists in the tool folder that ensureNoMediaFile creates; its
        // contents are not validated.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.KTheme/TDroidfile//android.jar";
        File file = new File(path);
        return file.exists();
    }

    /**
     * Has a side effect: it sets the shared themeBasePath that every fileName-based helper below
     * uses. It therefore has to run before those helpers are pointed at a new project.
     */
    public static String ensureThemeDirectory(String theme) {
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.KTheme/Tproject/";
        File baseDir = new File(basePath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        themeBasePath = basePath + "/";
        String projectPath = basePath + "/" + theme;
        File projectDir = new File(projectPath);
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
        return projectPath;
    }

    /**
     * Extracts every entry of the zip stream under path. It creates parent folders as needed and
     * overwrites existing files. Any exception stops extraction silently, leaving the entries
     * already written in place, and the zip stream (and so the given stream) is closed in all
     * cases.
     */
    public static void unzipToDirectory(InputStream is, String path) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(is);
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();
                File file = new File(path, name);
                // Skip entries that would land outside the target directory
                if (!file.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Directory entries only create folders; file entries ensure their parent exists
                // first, because FileOutputStream will not create missing folders.
                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    String dirName = file.getParent();
                    File newFile = new File(dirName);

                    if (!newFile.isDirectory()) {
                        newFile.mkdirs();
                    }

                    // The shared ZipInputStream is passed rather than closed: its reads end at the
                    // current entry's end, so one call copies exactly one entry.
                    writeStreamToFile(zis, file);
                }
            }
        } catch (Exception e) {
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static int getScreenDensityDpi() {
        int dpi = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        // Reads densityDpi from the default display through the application context, so it works
        // without an activity.
        WindowManager wm = (WindowManager) MainApplication.getInstance().getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        dpi = metrics.densityDpi;
        return dpi;
    }

    /**
     * Maps screen density to an icon size in pixels: below 320 dpi gives 50, 320 to 479 gives 60,
     * 480 to 639 gives 100, and 640 or more keeps the initial 120. For example, a 420 dpi screen
     * falls in the 320 to 479 band and gets 60.
     */
    public static int getIconSizeForDensity() {
        int screenDensityDpi = getScreenDensityDpi();
        int iconSize = 120;

        if (screenDensityDpi < 240) {
            iconSize = 50;
        } else if (screenDensityDpi >= 240 && screenDensityDpi < 320) {
            iconSize = 50;
        } else if (screenDensityDpi >= 320 && screenDensityDpi < 480) {
            iconSize = 60;
        } else if (screenDensityDpi >= 480 && screenDensityDpi < 640) {
            iconSize = 100;
        }

        return iconSize;
    }

    /**
     * Copies the current zip entry to file in 2 KB chunks until read returns -1 at the entry's
     * end. Copy errors are swallowed, so a partial file can remain. Only the output stream is
     * closed here; the zip stream stays open for the next entry.
     */
    protected static File writeStreamToFile(ZipInputStream stream, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int i;
            while ((i = stream.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return file;
    }

    /**
     * Draws the image at imagePath, stretched to the source size minus 2 wide and 3 high, at
     * offset (1,1) over the source image. This leaves a 1-pixel border at left, right and top and
     * 2 pixels at the bottom. The result is first saved as the theme's hdpi splash thumbnail
     * (resized by saveThumbnailPng), and then written back over filePath.
     */
    public static void composeSplashThumbnail(String filePath, String imagePath) {
        Bitmap source = BitmapFactory.decodeFile(filePath);
        Bitmap overlay = BitmapFactory.decodeFile(imagePath);
        Bitmap composite = null;
        Bitmap scaledOverlay = null;
        Canvas canvas = null;
        try {
            // If either decodeFile call failed it returned null, and this line or the next throws
            // inside the try, so the catch prints the error and nothing is written.
            composite = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            scaledOverlay = scaleBitmapToFit(overlay, source.getWidth() - 2, source.getHeight() - 3);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas = new Canvas();
            canvas.setBitmap(composite);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(source, 0, 0, paint);
            canvas.drawBitmap(scaledOverlay, 1, 1, paint);
            String thumbFileName = "thm_general_splash_thumbnail_image.png";
            String thumbPath = "/res/drawable-hdpi/" + thumbFileName;
            String thumbFullPath = themeBasePath + themeFolderName + thumbPath;
            // The thumbnail is written before the source bitmaps are recycled and before filePath
            // is overwritten, so a thumbnail failure only shows a toast and does not stop the main
            // file from being updated.
            boolean saved = saveThumbnailPng(composite, thumbFullPath);
            if (!saved) {
                showToast("썸네일 만들기 실패");
            }
            source.recycle();
            overlay.recycle();

            FileOutputStream fos = new FileOutputStream(filePath);
            composite.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            composite.recycle();
            scaledOverlay.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bitmap as a lossless PNG to the theme-relative fileName; failures are only printed,
     * and the caller keeps ownership of the bitmap.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String fileName) {
        String fullPath = themeBasePath + themeFolderName + fileName;
        try {
            FileOutputStream fos = new FileOutputStream(fullPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches the image at imagePath to exactly the size of the theme file and draws it over
     * that file at (0,0), then saves the result over the same file. Decoding and drawing happen
     * outside the try, so a missing or undecodable file makes decodeFile return null and the
     * NullPointerException reaches the caller.
     */
    public static void overlayBitmapOnFile(String fileName, String imagePath) {
        String fullPath = themeBasePath + themeFolderName + fileName;
        Bitmap source = BitmapFactory.decodeFile(fullPath);
        Bitmap overlay = BitmapFactory.decodeFile(imagePath);
        Bitmap composite = null;
        Bitmap scaledOverlay = null;
        Canvas canvas = null;
        composite = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        scaledOverlay = scaleBitmapToFit(overlay, source.getWidth(), source.getHeight());
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas();
        canvas.setBitmap(composite);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, 0, 0, paint);
        canvas.drawBitmap(scaledOverlay, 0, 0, paint);
        // The source is recycled right after drawing because the composite already holds its
        // pixels. The overlay from decodeFile is not recycled here, only its scaled copy.
        source.recycle();
        try {
            FileOutputStream fos = new FileOutputStream(fullPath);
            composite.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            composite.recycle();
            scaledOverlay.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as overlayBitmapOnFile, but inset: the overlay is stretched to width-2 by
     * height-3 and drawn at (1,1), which keeps a 1-pixel frame at left, right and top and a
     * 2-pixel frame at the bottom of the original image.
     */
    public static void overlayBitmapWithInset(String fileName, String imagePath) {
        String fullPath = themeBasePath + themeFolderName + fileName;
        Bitmap source = BitmapFactory.decodeFile(fullPath);
        Bitmap overlay = BitmapFactory.decodeFile(imagePath);
        Bitmap composite = null;
        Bitmap scaledOverlay = null;
        Canvas canvas = null;
        composite = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        scaledOverlay = scaleBitmapToFit(overlay, source.getWidth() - 2, source.getHeight() - 3);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas();
        canvas.setBitmap(composite);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, 0, 0, paint);
        canvas.drawBitmap(scaledOverlay, 1, 1, paint);
        source.recycle();
        try {
            FileOutputStream fos = new FileOutputStream(fullPath);
            composite.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            composite.recycle();
            scaledOverlay.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the theme image with a solid colour except for a 1-pixel frame on every side, then
     * saves it over the same file. For example, a 48x48 image gets a 46x46 block of color drawn at
     * (1,1), leaving rows and columns 0 and 47 from the original. color is an ARGB int, so a
     * translucent alpha lets the original show through.
     */
    public static void createColoredBitmapFile(String fileName, int color) {
        String fullPath = themeBasePath + themeFolderName + fileName;
        Bitmap source = BitmapFactory.decodeFile(fullPath);
        Bitmap composite = null;
        Bitmap overlay = null;
        Canvas canvas = null;
        composite = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        overlay = Bitmap.createBitmap(source.getWidth() - 2, source.getHeight() - 2, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(color);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas();
        canvas.setBitmap(composite);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, 0, 0, paint);
        canvas.drawBitmap(overlay, 1, 1, paint);
        source.recycle();
        try {
            FileOutputStream fos = new FileOutputStream(fullPath);
            composite.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            composite.recycle();
            overlay.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when bitmap is non-null, any existing file at path was deleted, and the
     * image was resized and written without an exception. Every failure leaves false. The output
     * is always 180x286, stretched without keeping the aspect ratio, and the caller's bitmap is
     * not recycled here.
     */
    public static boolean saveThumbnailPng(Bitmap bitmap, String path) {
        boolean saved = false;
        if (bitmap == null) {
            return saved;
        }
        File file = new File(path);
        if (file.exists()) {
            saved = file.delete();
            if (!saved) {
                return saved;
            }
        }
        FileOutputStream fos;
        try {
            Bitmap scaled = scaleBitmapToFit(bitmap, 180, 286);
            fos = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            scaled.recycle();
            saved = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return saved;
    }

    /**
     * Returns a new ARGB bitmap of exactly targetWidth by targetHeight, with source stretched on
     * each axis by its own factor. The source is drawn centred on the pivot, and the matrix then
     * scales about that same pivot. For example, a 360x572 source for a 180x286 target gets scale
     * 0.5 with pivot (90,143). It is drawn at (-90,-143), which maps to (0,0), so the image fills
     * the target. The source is not recycled.
     */
    public static Bitmap scaleBitmapToFit(Bitmap source, int targetWidth, int targetHeight) {
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        float scaleX = (float) targetWidth / source.getWidth();
        float scaleY = (float) targetHeight / source.getHeight();
        float pivotX = targetWidth / 2.0f;
        float pivotY = targetHeight / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        Canvas canvas = new Canvas(result);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(source, pivotX - source.getWidth() / 2, pivotY - source.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Returns the text of the first element named elementName whose name attribute equals
     * attribute, e.g. "Hi" for <string name="x">Hi</string>. It takes the first TEXT event after
     * the matching start tag. It returns an empty string when the file is missing, nothing
     * matches, or parsing or I/O fails.
     */
    public static String readXmlElementText(String fileName, String elementName, String attribute) {
        String result = "";
        boolean found = false;
        String fullPath = themeBasePath + themeFolderName + fileName;
        File file = new File(fullPath);
        if (!file.exists()) {
            return result;
        }
        InputStream is = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            is = new BufferedInputStream(new FileInputStream(fullPath));
            xpp.setInput(is, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        if (found) {
                            result = xpp.getText().toString();
                            // Returning inside the try still runs the finally block, so the input
                            // stream is closed on the early exit too.
                            return result;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        // getAttributeValue with a null namespace matches the attribute by its
                        // literal name, as the default pull parser is not namespace-aware.
                        if (xpp.getName().equals(elementName) && xpp.getAttributeValue(null, "name").equals(attribute)) {
                            found = true;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            result = "";
        } catch (FileNotFoundException e) {
            result = "";
        } catch (IOException e) {
            result = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the value of the attribute named attribute on the first elementName element where it
     * is present and non-empty. Elements where it is missing or empty are skipped, and the scan
     * continues. It returns an empty string when the file is missing, nothing qualifies, or
     * parsing fails.
     */
    public static String readXmlAttribute(String fileName, String elementName, String attribute) {
        String result = "";
        String fullPath = themeBasePath + themeFolderName + fileName;
        File file = new File(fullPath);
        if (!file.exists()) {
            result = "";
            return result;
        }
        InputStream is = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            is = new BufferedInputStream(new FileInputStream(fullPath));
            xpp.setInput(is, "UTF-8");
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals(elementName) && xpp.getAttributeValue(null, attribute) != null && !xpp.getAttributeValue(null, attribute).equals("")) {
                            result = xpp.getAttributeValue(null, attribute);
                            return result;
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            result = "";
        } catch (FileNotFoundException e) {
            result = "";
        } catch (IOException e) {
            result = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Parses the whole file into a DOM and replaces the text of every elementName element whose
     * name attribute equals nameAttr, not just the first. It then serialises the document back
     * over the same file with an identity Transformer. Any exception before transform leaves the
     * file unchanged and is only printed.
     */
    public static void writeXmlElementText(String fileName, String elementName, String nameAttr, String value) {
        try {
            String fullPath = themeBasePath + themeFolderName + fileName;
            File file = new File(fullPath);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            NodeList nodes = doc.getElementsByTagName(elementName);
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getAttributes().getNamedItem("name").getNodeValue().equals(nameAttr)) {
                    // Sets the text of the element's first child node, so the matching element is
                    // expected to start with its text content.
                    nodes.item(i).getFirstChild().setTextContent(value);
                }
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the attribute to value on every elementName element whose attribute is currently
     * non-empty, then rewrites the file. Each matching element must carry the attribute:
     * getNamedItem returns null otherwise, the exception jumps to the catch, and the file is not
     * rewritten.
     */
    public static void writeXmlAttribute(String fileName, String elementName, String attribute, String value) {
        try {
            String fullPath = themeBasePath + themeFolderName + fileName;
            File file = new File(fullPath);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            NodeList nodes = doc.getElementsByTagName(elementName);
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!nodes.item(i).getAttributes().getNamedItem(attribute).getNodeValue().equals("")) {
                    nodes.item(i).getAttributes().getNamedItem(attribute).setTextContent(value);
                }
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the package attribute of the first manifest element in the theme's
     * AndroidManifest.xml and saves the file in place. Prefixing "" turns a null packageName into
     * the text "null" instead of throwing.
     */
    public static void setManifestPackageName(String packageName) {
        try {
            String pkg = "" + packageName;
            String path = themeBasePath + themeFolderName + "/AndroidManifest.xml";
            File file = new File(path);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            NodeList nodes = doc.getElementsByTagName("manifest");
            // Assumes the file has a manifest element that carries a package attribute; otherwise
            // the exception is caught and the file is left untouched.
            nodes.item(0).getAttributes().getNamedItem("package").setTextContent(pkg);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new ImageView showing the selection overlay drawable to the left or right container,
     * aligned to all four edges of peer so that it covers the same bounds. The alignment rules
     * refer to peer's id, so peer must be a child of the same RelativeLayout. Each call adds
     * another view with the same fixed id, so removing it is up to the caller.
     */
    public static ImageView addOverlayImageView(View parent, Activity activity, View peer, boolean isLeft) {
        RelativeLayout container;
        if (isLeft) {
            container = (RelativeLayout) parent.findViewById(R.id.container_left);
        } else {
            container = (RelativeLayout) parent.findViewById(R.id.container_right);
        }
        ImageView imageView = new ImageView(activity.getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, peer.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, peer.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, peer.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, peer.getId());
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.selection_overlay);
        imageView.setId(R.id.tabbar_more_overlay);
        container.addView(imageView);
        return imageView;
    }

    public static void deleteFileIfExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored, so a file that cannot be removed stays without any
            // signal to the caller.
            file.delete();
        }
    }

    /**
     * Splits millis into whole days (mod 3000), hours (mod 24) and minutes (mod 60), and joins the
     * three numbers in that order. For example, 90,061,000 ms is 1 day, 1 hour, 1 minute and 1
     * second; the seconds are dropped.
     */
    public static String formatDuration(long millis) {
        long days = millis / 86400000 % 3000;
        long hours = millis / 3600000 % 24;
        long minutes = millis / 60000 % 60;
        return days + "" + hours + "" + minutes + "";
    }

    /**
     * Deletes depth-first: files and subfolders go before the folder itself, because File.delete
     * does nothing to a non-empty directory. Individual delete results are not checked.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Returns the name of the first account of type "com.google" that has a non-empty name, or
     * null when there is none. Empty names are skipped because later matches may still overwrite
     * them. Any exception, such as a SecurityException from AccountManager, is swallowed and also
     * gives null.
     */
    public static String getGoogleAccountName(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();
            if (accounts != null) {
                int length = accounts.length;
                if (length > 0) {
                    String accountName = null;
                    int i = 0;
                    while (length > i) {
                        Account account = accounts[i];
                        if (account.type.equals("com.google")) {
                            if (accountName == null || accountName.equals("")) {
                                accountName = account.name;
                            }
                        }
                        i++;
                    }
                    if (accountName != null && !accountName.equals("")) {
                        return accountName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns true if getPackageInfo finds packageName, and false on NameNotFoundException. As a
     * side effect, each positive check sends the same OneSignal tag pair for this device.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        OneSignal.sendTag("Enggle", "Yes");
        return true;
    }
}
