/*
 * Builds a preview of a theme's grid menu screen and writes the user's choices into a theme
 * project folder named by MainApplication statics. onCreateView restores those statics from
 * SharedPreferences when they are empty and paints the preview from the project's XML and image
 * files. It then creates the popups and only afterwards the colour palette, which needs a layout
 * the popup setup inflates. Tapping an element sets selectedTarget and either opens the palette,
 * whose swatches and alpha bar feed applyColor, or starts MakeIcon with request code 99, after
 * which onActivityResult reloads that icon. saveCaptureImage renders the preview to capture4.png
 * on resume, on pause and before either of two floating buttons calls the host activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.MakeIcon;
import com.media.net.ktheme.ThemeActivity;
import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fragment hosted by a ThemeActivity: both capture buttons cast getActivity() to that type, so any
 * other host fails with a ClassCastException on the first tap. Nearly all state lives in
 * package-private fields filled once in onCreateView and setupPopups. Shared project data such as
 * the base path, folder name, screen size and palette arrays lives in MainApplication statics,
 * which other screens can change between calls.
 */
public class ThemeEditFragment3 extends Fragment {

    /**
     * Root of the inflated layout. It is kept so that the click handlers can pass it to
     * MainApplication.addOverlayImageView when they mark the element being edited.
     */
    View rootView;

    /**
     * themeFab and secondFab first write the preview capture and then call the host activity;
     * pickImageFab starts the gallery pick that begins the crop flow.
     */
    CustomFloatingActionButton themeFab;
    CustomFloatingActionButton secondFab;
    CustomFloatingActionButton pickImageFab;

    /**
     * Gallery image returned for request code 0; it is the source handed to UCrop, and it is only
     * read in that branch.
     */
    Uri sourceUri;

    /**
     * Palette swatch clicked last. The alpha seek bar's touch listener reads its background
     * colour, so seek bar touches do nothing until a swatch has been clicked, because the field
     * starts null.
     */
    ImageView selectedSwatch;
    /**
     * Marker view added over the element being edited. Each handler calls removeOverlay before
     * replacing it, so at most one marker made by this fragment is attached at a time.
     */
    ImageView selectionOverlay;
    /**
     * View ID of the element being edited, or 9999 for the backgrounds of all twelve grid cells.
     * applyColor switches on it to pick the views and files to change, and onActivityResult case
     * 99 uses it to choose which icon to reload. The starting 0 matches no case, so colour or icon
     * results before any selection change nothing.
     */
    int selectedTarget = 0;

    /**
     * Anchored popups offering per-area choices. Each is shown from its area's click handler and
     * dismissed by its own buttons.
     */
    private AnchorPopup backgroundPopup;
    private AnchorPopup tabBackgroundPopup;
    private AnchorPopup searchPopup;
    private AnchorPopup menuPopup;
    /**
     * Palette popup holding colorPickerLayout. Every colour choice opens it over captureLayout
     * after setting selectedTarget, the title text and the seek bar state.
     */
    private FullWidthPopup colorPalettePopup;

    /**
     * Title shown at the top of the palette popup. It is only assigned in setupColorPalettes,
     * which runs after setupPopups; the popup handlers only touch it when clicked, by which time
     * it is set.
     */
    TextView popupTitleText;
    /**
     * Large preview image showing the settings background file. Its size, scale type and image are
     * also updated in onViewCreated, onViewStateRestored and the crop branches of
     * onActivityResult.
     */
    ImageView previewImage;
    /**
     * One of the two containers removeOverlay searches for the selection marker; the other is
     * captureLayout.
     */
    RelativeLayout overlayContainer;
    RelativeLayout previewFrame;
    /**
     * Layout whose drawing cache saveCaptureImage turns into capture4.png. It is also the anchor
     * for the palette popup.
     */
    RelativeLayout captureLayout;
    /**
     * Palette layout inflated in setupPopups. setupColorPalettes looks up its title, seek bar and
     * three swatch rows, so it must exist before that method runs.
     */
    RelativeLayout colorPickerLayout;
    RelativeLayout menuLayout;
    /**
     * URI of the settings background image. It starts as the project's thm_setting_bg.9.png file,
     * is replaced from result data in several onActivityResult branches, and is redrawn by
     * onViewStateRestored.
     */
    Uri settingBackgroundUri;
    ImageView titleBarView;
    ImageView tabIndicatorView;

    ImageView friendTabIcon;
    ImageView chattingTabIcon;
    ImageView recommendTabIcon;
    ImageView gameTabIcon;
    ImageView moreTabIcon;
    ImageView tabUnderlineView;
    /**
     * Found by the same ID as previewImage, so both fields name the same view and share one
     * LayoutParams object.
     */
    ImageView previewImageAlt;
    TextView actionBarTitleText;
    /**
     * Six one-pixel divider lines of the menu grid; the first three are sized as vertical lines
     * and the last three as horizontal lines. They all get one colour from the grid-line colour
     * file.
     */
    TextView gridLineOne;
    TextView gridLineTwo;
    TextView gridLineThree;
    TextView gridLineFour;
    TextView gridLineFive;
    TextView gridLineSix;

    /**
     * The twelve grid cells. They all share one text colour and one background colour, which
     * applyColor changes together.
     */
    TextView menuItemOne;
    TextView menuItemTwo;
    TextView menuItemThree;
    TextView menuItemFour;
    TextView menuItemFive;
    TextView menuItemSix;
    TextView menuItemSeven;
    TextView menuItemEight;
    TextView menuItemNine;
    TextView menuItemTen;
    TextView menuItemEleven;
    TextView menuItemTwelve;

    /**
     * Icons drawn inside the grid cells. Each is found by an ID that doubles as a selectedTarget
     * value, so the same number picks the view in onActivityResult case 99 and is sent to MakeIcon
     * as the "selectedObject" extra.
     */
    ImageView extraIcon;
    ImageView itemStoreIcon;
    ImageView plusFriendIcon;
    ImageView noticeIcon;
    ImageView kakaoPayIcon;
    ImageView giftShopIcon;
    ImageView styleIcon;
    ImageView hotDealIcon;
    ImageView tvIcon;
    ImageView spareIcon;
    ImageView gameCenterIcon;
    ImageView rewardIcon;
    ImageView martIcon;
    ImageView hairShopIcon;
    ImageView makersIcon;
    ImageView pageStoreIcon;
    ImageView pageStoreIconTwo;

    /**
     * Alpha control of the palette. Handlers set its progress to 255 and hide it for opaque
     * targets, or set it to 100 and show it for targets that take transparency; applyColor reads
     * its progress as the new alpha.
     */
    private SeekBar alphaSeekBar;

    public ThemeEditFragment3() {
    }

    /**
     * Returns a fresh fragment with no arguments; all set-up happens in onCreateView.
     */
    public static ThemeEditFragment3 newInstance() {
        return new ThemeEditFragment3();
    }


    /**
     * Inflates the layout, restores the shared project statics, binds every view and listener,
     * paints the saved theme and builds the popups. The closing three calls must stay in their
     * order: applyThemeColors needs the views found above, and setupColorPalettes needs
     * colorPickerLayout, which setupPopups creates.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager; the parent is only used for layout parameters.
        rootView = inflater.inflate(2131492948, container, false);
        // Runs before any path is built from themeBasePath and themeFolderName, so that a fresh
        // process has its project location back before the views are painted.
        loadPreferences();
        overlayContainer = (RelativeLayout) rootView.findViewById(2131296424);
        themeFab = (CustomFloatingActionButton) rootView.findViewById(2131296485);
        // The listener interface comes from the floating button library; onFabClick runs for each
        // tap.
        themeFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View view) {

                // The capture is written before control passes to the host activity, so the file
                // on disk reflects the preview as it is at the moment of the tap.
                saveCaptureImage();
                ((ThemeActivity) getActivity()).checkPrefaceExpiry();

            }
        });

        // Same capture-then-call pattern as themeFab, ending in a different ThemeActivity method.
        secondFab = (CustomFloatingActionButton) rootView.findViewById(2131296487);
        secondFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View view) {
                saveCaptureImage();
                ((ThemeActivity) getActivity()).verifyApkExists();
            }
        });

        // Starts the background image flow: the gallery result comes back as request code 0, goes
        // through UCrop, and returns to onActivityResult again as a crop result.
        pickImageFab = (CustomFloatingActionButton) rootView.findViewById(2131296486);
        pickImageFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View view) {

                // ACTION_PICK with the external images content URI and the directory MIME type
                // asks a gallery app for one image; its URI arrives in data.getData().
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                pickImageIntent.setType("vnd.android.cursor.dir/image");
                pickImageIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickImageIntent, 0);

            }
        });

        captureLayout = (RelativeLayout) rootView.findViewById(2131296574);
        previewImage = (ImageView) rootView.findViewById(2131296980);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes clicks on the preview without any action
            }
        });


        previewFrame = (RelativeLayout) rootView.findViewById(2131296425);
        tabUnderlineView = (ImageView) rootView.findViewById(2131296951);
        titleBarView = (ImageView) rootView.findViewById(2131296948);

        // Tapping the title bar marks it and opens backgroundPopup anchored at it; the popup's
        // buttons then choose between the bar colour and the title text colour.
        titleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay();
                // The boolean passed to addOverlayImageView is true for the title bar and tab
                // elements and false for the grid cells and grid icons throughout this class.
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), titleBarView, true);
                prepareForSelection();
                backgroundPopup.show(titleBarView);
            }
        });

        actionBarTitleText = (TextView) rootView.findViewById(2131296924);
        // Sets a fixed title string on the preview's action bar; its colour comes later from
        // applyThemeColors.
        actionBarTitleText.setText(" 더보기");

        tabIndicatorView = (ImageView) rootView.findViewById(2131296884);
        // Tapping the tab strip marks it and opens tabBackgroundPopup, which covers the strip
        // colour, the five tab icons and the underline.
        tabIndicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tabIndicatorView, true);
                prepareForSelection();
                tabBackgroundPopup.show(tabIndicatorView);

            }
        });

        friendTabIcon = (ImageView) rootView.findViewById(2131296944);
        chattingTabIcon = (ImageView) rootView.findViewById(2131296943);
        recommendTabIcon = (ImageView) rootView.findViewById(2131296925);
        gameTabIcon = (ImageView) rootView.findViewById(2131296946);
        moreTabIcon = (ImageView) rootView.findViewById(2131296968);
        // Repeats previewImage's lookup, so sizing this field in onViewCreated changes
        // previewImage too.
        previewImageAlt = (ImageView) rootView.findViewById(2131296980);

        menuItemOne = (TextView) rootView.findViewById(2131296634);
        // Only the first grid cell opens menuPopup, which covers colours shared by all cells; the
        // other eleven go straight to MakeIcon for their own icon.
        menuItemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), menuItemOne, false);
                prepareForSelection();
                menuPopup.show(menuItemOne);

            }
        });

        gridLineOne = (TextView) rootView.findViewById(2131296827);
        gridLineTwo = (TextView) rootView.findViewById(2131296828);
        gridLineThree = (TextView) rootView.findViewById(2131296829);
        gridLineFour = (TextView) rootView.findViewById(2131296830);
        gridLineFive = (TextView) rootView.findViewById(2131296831);
        gridLineSix = (TextView) rootView.findViewById(2131296832);
        menuItemTwo = (TextView) rootView.findViewById(2131296628);
        // The icon fields used inside this and the following handlers are assigned further down in
        // onCreateView. That is harmless because the handler only reads them on a click, after
        // onCreateView has returned.
        menuItemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), gameCenterIcon, false);
                // The target is the ID gameCenterIcon was found by, so onActivityResult case 99
                // reloads that view when MakeIcon returns RESULT_OK.
                selectedTarget = 2131296953;

                // MakeIcon receives the target ID as the "selectedObject" extra. Request code 99
                // routes its result to the icon reload branch of onActivityResult.
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        // Each remaining grid cell follows the same steps with its own icon: mark the icon, store
        // that icon's ID, start MakeIcon for result 99.
        menuItemThree = (TextView) rootView.findViewById(2131296633);
        menuItemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), styleIcon, false);
                selectedTarget = 2131296965;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemFour = (TextView) rootView.findViewById(2131296632);
        menuItemFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), rewardIcon, false);
                selectedTarget = 2131296964;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemFive = (TextView) rootView.findViewById(2131296629);
        menuItemFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), hotDealIcon, false);
                selectedTarget = 2131296956;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemSix = (TextView) rootView.findViewById(2131296626);
        menuItemSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), pageStoreIconTwo, false);
                selectedTarget = 2131296962;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemSeven = (TextView) rootView.findViewById(2131296630);
        menuItemSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), makersIcon, false);
                selectedTarget = 2131296959;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemEight = (TextView) rootView.findViewById(2131296627);
        menuItemEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), hairShopIcon, false);
                selectedTarget = 2131296955;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemNine = (TextView) rootView.findViewById(2131296631);
        menuItemNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), plusFriendIcon, false);
                selectedTarget = 2131296963;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemTen = (TextView) rootView.findViewById(2131296635);
        menuItemTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tvIcon, false);
                selectedTarget = 2131296966;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemEleven = (TextView) rootView.findViewById(2131296625);
        menuItemEleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), itemStoreIcon, false);
                selectedTarget = 2131296957;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        menuItemTwelve = (TextView) rootView.findViewById(2131296624);
        menuItemTwelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), martIcon, false);
                selectedTarget = 2131296960;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        // The IDs used here are the same numbers the grid cell handlers above store in
        // selectedTarget, which is how case 99 finds the view to refresh.
        extraIcon = (ImageView) rootView.findViewById(2131296969);
        itemStoreIcon = (ImageView) rootView.findViewById(2131296957);
        plusFriendIcon = (ImageView) rootView.findViewById(2131296963);
        noticeIcon = (ImageView) rootView.findViewById(2131296961);
        kakaoPayIcon = (ImageView) rootView.findViewById(2131296958);
        giftShopIcon = (ImageView) rootView.findViewById(2131296954);
        styleIcon = (ImageView) rootView.findViewById(2131296965);
        hotDealIcon = (ImageView) rootView.findViewById(2131296956);
        tvIcon = (ImageView) rootView.findViewById(2131296966);
        pageStoreIcon = (ImageView) rootView.findViewById(2131296967);
        gameCenterIcon = (ImageView) rootView.findViewById(2131296953);
        spareIcon = (ImageView) rootView.findViewById(2131296952);
        rewardIcon = (ImageView) rootView.findViewById(2131296964);
        pageStoreIconTwo = (ImageView) rootView.findViewById(2131296962);
        makersIcon = (ImageView) rootView.findViewById(2131296959);
        hairShopIcon = (ImageView) rootView.findViewById(2131296955);
        martIcon = (ImageView) rootView.findViewById(2131296960);

        // Paints every preview element from the saved project. It must come after all findViewById
        // calls above, because it calls methods on almost every view field.
        applyThemeColors();
        // Creates colorPickerLayout and all popups; it has to run before setupColorPalettes.
        setupPopups();
        setupColorPalettes();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On each resume the statics are restored first, then the capture is rewritten, so the path
     * used by saveCaptureImage is valid after process death.
     */
    @Override
    public void onResume() {

        super.onResume();
        loadPreferences();
        saveCaptureImage();

    }

    public void loadPreferences() {

        // Runs only when themeBasePath is null or empty, that is, when the statics hold nothing in
        // this process. Otherwise the values already in memory win over the stored ones. Absent
        // keys load as "" or false.
        if (MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")) {

            // Values are read from the private "ThemeOnResume" preferences file; nothing in this
            // class writes those keys.
            SharedPreferences preferences = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);

            MainApplication.themeBasePath = preferences.getString("gDefaultPath","");
            MainApplication.themeFolderName = preferences.getString("gCurrentProjectId","");;
            MainApplication.projectName = preferences.getString("projectName","");;
            MainApplication.userEmail = preferences.getString("user_email","");;
            MainApplication.mediaId = preferences.getString("mediaId","");;
            MainApplication.isProjectOpen = preferences.getBoolean("open",false);

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The capture is taken before super.onPause, while the view hierarchy is still in its current
     * state.
     */
    @Override
    public void onPause() {

        saveCaptureImage();
        super.onPause();

    }

    /**
     * Renders captureLayout through its drawing cache, scales it to MainApplication.captureWidth
     * while keeping the aspect ratio, and writes a full-quality PNG named capture4.png into the
     * project folder. Failures only stop the write: the first catch returns quietly and the second
     * prints the stack trace.
     */
    public void saveCaptureImage() {

        Bitmap bitmap = null;
        int height;
        int width;


        try {
            // If the layout has not been drawn yet, getDrawingCache can return null; the call to
            // getHeight then throws a NullPointerException, which the catch below turns into a
            // silent return, so no file is written.
            captureLayout.buildDrawingCache();
            bitmap = captureLayout.getDrawingCache();
            height = bitmap.getHeight();
            width = bitmap.getWidth();

        } catch (Exception e) {
            return;
        }

        FileOutputStream out = null;
        try {
            // The path is built from the restored statics; if the folder does not exist the stream
            // throws, and that exception is only printed.
            // The scaled height keeps the view's aspect ratio, and multiplying before dividing
            // keeps integer precision. Example: captureWidth 480 and a 1080 x 1920 cache give 480
            // * 1920 / 1080 = 853.
            bitmap = scaleBitmap(bitmap, MainApplication.captureWidth, MainApplication.captureWidth * height / width);
            // Any existing capture4.png is overwritten, because FileOutputStream opens it in
            // truncate mode.
            out = new FileOutputStream(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture4.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs both after a successful write and after a failed one,
            // releasing the scaled copy either way.
            bitmap.recycle();
        }

    }

    /**
     * Draws bitmap into a new ARGB_8888 bitmap of the wanted size, stretching each axis
     * independently. The source is first placed centred on the output's centre, and the matrix
     * then scales around that same centre, so the source edges land on the output edges.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {

        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);

        Matrix m = new Matrix();
        // Scale factors are output size over source size per axis, with the pivot at the output
        // centre. For a 1080 by 1920 source and a 480 by 853 output, both factors are about 0.444
        // and the pivot is (240, 426.5).
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(), wantedWidth / 2.0F, wantedHeight / 2.0F);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(m);
        // The draw offset centres the source at the pivot: x = 240 - 540 = -300. After scaling
        // about the pivot, x becomes 240 + (-300 - 240) * 0.444, which is 0, so the left edge
        // reaches the output's left edge. FILTER_BITMAP_FLAG smooths the downscale.
        canvas.drawBitmap(bitmap, wantedWidth / 2.0F - bitmap.getWidth() / 2, wantedHeight / 2.0F - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return output;

    }

    public void prepareForSelection() {
    }

    /**
     * Copies the current display size into shared statics; every size computed in onViewCreated
     * reads them, so they must be refreshed first.
     */
    public void updateScreenMetrics() {

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        MainApplication.screenWidth = displayMetrics.widthPixels;
        MainApplication.screenHeight = displayMetrics.heightPixels;

    }

    /**
     * All sizes are recomputed in code instead of coming from the layout. The values derive from
     * the screen height minus four action bar heights, so the preview keeps one shape across
     * devices.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Posting the runnable delays the sizing until the UI thread next handles its message
        // queue, after onViewCreated has returned.
        view.post(new Runnable() {
            @Override
            public void run() {

                // The screen metrics must be refreshed before H is computed below. H =
                // screenHeight - 4 * actionBarHeight is the base of every size set here. For example,
                // screenHeight 1920 and actionBarHeight 84 give H = 1584. The title bar and tab heights
                // are then H / 10 = 158, and the underline height is 158 / 10 = 15.
                updateScreenMetrics();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                // Call W the value scaleValue returns for 65, 100 and the base height; W is the
                // width of the preview, the title bar, the tab strip and the full-width grid
                // lines, and every cell and icon size below is a fraction of it.
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = MainApplication.screenHeight - (MainApplication.actionBarHeight * 4);
                previewImage.setLayoutParams(params);

                // Only the width of the frame is set; its height is left as the layout defines it.
                params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                previewFrame.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) titleBarView.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                titleBarView.setLayoutParams(params);

                // The title text gets only a height, equal to the bar's, and keeps its layout
                // width.
                params = (RelativeLayout.LayoutParams) actionBarTitleText.getLayoutParams();
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                actionBarTitleText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) tabIndicatorView.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                tabIndicatorView.setLayoutParams(params);

                // The five tab icons each take W / 5, so together they span the tab strip. For
                // example, W = 1000 gives 200 pixel wide tabs.
                params = (RelativeLayout.LayoutParams) friendTabIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 5;
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                friendTabIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) chattingTabIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 5;
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                chattingTabIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) recommendTabIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 5;
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                recommendTabIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) gameTabIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 5;
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                gameTabIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) moreTabIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 5;
                params.height = (MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10;
                moreTabIcon.setLayoutParams(params);

                // The underline is as wide as one tab and a tenth of the tab height tall.
                params = (RelativeLayout.LayoutParams) tabUnderlineView.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 5;
                params.height = ((MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 10) / 10;
                // ALIGN_LEFT uses the ID moreTabIcon was found by, so the underline sits under
                // that tab, whose image applyThemeColors loads from the _p file.
                params.addRule(RelativeLayout.ALIGN_LEFT, 2131296968);
                tabUnderlineView.setLayoutParams(params);

                // Because this is the same view as previewImage, this height of eight tenths of
                // the base overrides the full base height set above, while the width stays W.
                params = (RelativeLayout.LayoutParams) previewImageAlt.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = ((MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) * 8) / 10;
                previewImageAlt.setLayoutParams(params);

                // The first three lines are one pixel wide and three quarters of W tall. For W =
                // 1000 that is 750 pixels, three rows of the 250 pixel cells set below.
                params = (RelativeLayout.LayoutParams) gridLineOne.getLayoutParams();
                params.width = 1;
                params.height = (MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) * 3) / 4;
                gridLineOne.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) gridLineTwo.getLayoutParams();
                params.width = 1;
                params.height = (MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) * 3) / 4;
                gridLineTwo.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) gridLineThree.getLayoutParams();
                params.width = 1;
                params.height = (MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) * 3) / 4;
                gridLineThree.setLayoutParams(params);

                // The last three lines run across the full width W at one pixel high.
                params = (RelativeLayout.LayoutParams) gridLineFour.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = 1;
                gridLineFour.setLayoutParams(params);


                params = (RelativeLayout.LayoutParams) gridLineFive.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = 1;
                gridLineFive.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) gridLineSix.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4));
                params.height = 1;
                gridLineSix.setLayoutParams(params);

                // Each grid cell is a square W / 4 on each side. Four cells fill W across, and
                // three rows fill the 3W / 4 height of the vertical lines.
                params = (RelativeLayout.LayoutParams) menuItemOne.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemOne.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemTwo.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemTwo.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemThree.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemThree.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemFour.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemFour.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemFive.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemFive.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemSix.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemSix.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemSeven.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemSeven.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemEight.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemEight.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemNine.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemNine.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemTen.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemTen.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemEleven.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemEleven.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) menuItemTwelve.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                menuItemTwelve.setLayoutParams(params);

                // Raising the lines keeps them drawn above the cells they border, which were sized
                // just before; the sixth line is not raised here.
                gridLineOne.bringToFront();
                gridLineTwo.bringToFront();
                gridLineThree.bringToFront();
                gridLineFour.bringToFront();
                gridLineFive.bringToFront();

                // Icons take the full cell width and three fifths of it as their height. For W =
                // 1000 that is 250 by 150, and integer division floors (250 * 3) / 5 to exactly
                // 150.
                params = (RelativeLayout.LayoutParams) giftShopIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                giftShopIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) gameCenterIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                gameCenterIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) styleIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                styleIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) hotDealIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                hotDealIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) rewardIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                rewardIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) pageStoreIconTwo.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                pageStoreIconTwo.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) makersIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                makersIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) hairShopIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                hairShopIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) plusFriendIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                plusFriendIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) tvIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                tvIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) itemStoreIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                itemStoreIcon.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) martIcon.getLayoutParams();
                params.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4;
                params.height = ((MainApplication.scaleValue(65, 100, MainApplication.screenHeight - (MainApplication.actionBarHeight * 4)) / 4)*3)/5;
                martIcon.setLayoutParams(params);

            }
        });

    }

    /**
     * Finds the palette title and seek bar, then fills three table rows with clickable swatches,
     * one per colour string in MainApplication.paletteRow1, paletteRow2 and paletteRow3. It reads
     * colorPickerLayout, so setupPopups must run first.
     */
    public void setupColorPalettes() {

        popupTitleText = (TextView) colorPickerLayout.findViewById(2131296840);
        alphaSeekBar = (SeekBar) colorPickerLayout.findViewById(2131296836);
        // Touch handling drives live preview: while the thumb moves, applyColor updates only the
        // views; on release it also writes the colour to the project files. Other actions such as
        // ACTION_DOWN are ignored.
        alphaSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(selectedSwatch != null) {

                    if(motionEvent.getAction() ==MotionEvent.ACTION_MOVE) {

                        // The colour is read back from the swatch background, which
                        // setBackgroundColor stored as a ColorDrawable; applyColor then swaps in
                        // the seek bar alpha.
                        int newColor = ((ColorDrawable) selectedSwatch.getBackground()).getColor();
                        applyColor(newColor, false);

                    } else if(motionEvent.getAction() ==MotionEvent.ACTION_UP) {

                        int newColor = ((ColorDrawable) selectedSwatch.getBackground()).getColor();
                        applyColor(newColor, true);

                    }

                }

                // Returning false leaves the event for the SeekBar's own handling, so the thumb
                // still moves and the progress still changes.
                return false;

            }
        });

        // Starts fully opaque; each popup handler resets the value again before it shows the
        // palette.
        alphaSeekBar.setProgress(255);

        // Side length in pixels of each square swatch. Each swatch adds a 4 pixel margin on every
        // side, so the pitch along a row is length plus 8.
        int length = MainApplication.getIconSizeForDensity();
        TableRow firstColorRow = (TableRow) colorPickerLayout.findViewById(2131296402);

        // An empty palette array leaves its row empty without error. Color.parseColor throws
        // IllegalArgumentException on a malformed entry, and nothing here catches it, so that
        // exception would end onCreateView.
        for(int i=0; MainApplication.paletteRow1.length > i; i++) {

            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(length, length);
            params.topMargin = 4;
            params.bottomMargin = 4;
            params.leftMargin = 4;
            params.rightMargin = 4;
            imageView.setLayoutParams(params);
            // The swatch keeps its colour only as a ColorDrawable background; the click handler
            // and the seek bar listener both cast getBackground() back to ColorDrawable to read
            // it.
            imageView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[i]));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // IDs restart at 0 in every row, so the same number appears once per row; nothing in
            // this class looks swatches up by ID.
            imageView.setId(i);
            // A click makes this swatch the current one and applies its colour with the current
            // alpha, writing to the project files at once.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedSwatch = (ImageView) view;
                    int newColor = ((ColorDrawable) view.getBackground()).getColor();
                    applyColor(newColor, true);

                }
            });

            firstColorRow.addView(imageView);

        }

        // The second and third rows repeat the first row's construction with their own palette
        // arrays.
        TableRow secondColorRow = (TableRow) colorPickerLayout.findViewById(2131296403);

        for(int i=0; MainApplication.paletteRow2.length > i; i++) {

            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(length, length);
            params.topMargin = 4;
            params.bottomMargin = 4;
            params.leftMargin = 4;
            params.rightMargin = 4;
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[i]));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setId(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedSwatch = (ImageView) view;
                    int newColor = ((ColorDrawable) view.getBackground()).getColor();
                    applyColor(newColor, true);

                }
            });

            secondColorRow.addView(imageView);

        }

        TableRow thirdColorRow = (TableRow) colorPickerLayout.findViewById(2131296404);

        for(int i=0; MainApplication.paletteRow3.length > i; i++) {

            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(length, length);
            params.topMargin = 4;
            params.bottomMargin = 4;
            params.leftMargin = 4;
            params.rightMargin = 4;
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[i]));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setId(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedSwatch = (ImageView) view;
                    int newColor = ((ColorDrawable) view.getBackground()).getColor();
                    applyColor(newColor, true);

                }
            });

            thirdColorRow.addView(imageView);

        }

    }

    /**
     * Inflates the four popup layouts and the palette layout and wires each popup button. Colour
     * buttons follow one pattern: move the marker, set selectedTarget and the palette title, set
     * the seek bar alpha and visibility, show the palette over captureLayout, and dismiss the
     * calling popup. Icon buttons instead start MakeIcon with request code 99.
     */
    public void setupPopups() {

        // Inflating with a null parent gives the popup layout no layout params from a container;
        // the popup classes receive the layout directly.
        RelativeLayout backgroundPopupLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(2131493035, null);
        backgroundPopup = new AnchorPopup(getActivity(), 2131886336, backgroundPopupLayout, backgroundPopupLayout);

        Button actionBarBackgroundButton = (Button) backgroundPopupLayout.findViewById(2131296742);
        actionBarBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), titleBarView, true);
                popupTitleText.setText("액션바 배경");
                selectedTarget = 2131296948;
                backgroundPopup.dismiss();
                // Opaque targets reset the alpha to 255 and hide the bar, so applyColor always
                // writes a fully opaque colour for them.
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(SeekBar.INVISIBLE);
                colorPalettePopup.show(captureLayout);

            }
        });

        Button actionBarTitleButton = (Button) backgroundPopupLayout.findViewById(2131296746);
        actionBarTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), actionBarTitleText, true);
                popupTitleText.setText("액션바 텍스트 컬러");
                selectedTarget = 2131296924;
                backgroundPopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(SeekBar.INVISIBLE);
                colorPalettePopup.show(captureLayout);

            }
        });

        // Tab popup buttons cover the strip background, each of the five tab icons and the
        // underline colour.
        RelativeLayout tabMenuBackgroundPopupLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(2131493057, null);
        tabBackgroundPopup = new AnchorPopup(getActivity(), 2131886336, tabMenuBackgroundPopupLayout, tabMenuBackgroundPopupLayout);

        Button tabMenuBackgroundButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296779);
        tabMenuBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tabIndicatorView, true);
                popupTitleText.setText("탭 메뉴 배경 컬러");
                selectedTarget = 2131296884;
                // This handler shows the palette before dismissing the tab popup, the reverse of
                // the order used by the action bar buttons.
                colorPalettePopup.show(captureLayout);
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(SeekBar.INVISIBLE);
                tabBackgroundPopup.dismiss();

            }
        });

        // Each tab icon button marks its tab and sends that tab's ID to MakeIcon; onActivityResult
        // case 99 then reloads the tab image from the project's xhdpi folder.
        Button tabMenuOneButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296777);
        tabMenuOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), friendTabIcon, true);
                tabBackgroundPopup.dismiss();
                selectedTarget = 2131296944;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        Button tabMenuTwoButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296776);
        tabMenuTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), chattingTabIcon, true);
                tabBackgroundPopup.dismiss();
                selectedTarget = 2131296943;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        Button tabMenuThreeButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296775);
        tabMenuThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), recommendTabIcon, true);
                tabBackgroundPopup.dismiss();
                selectedTarget = 2131296925;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        Button tabMenuFourButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296778);
        tabMenuFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), gameTabIcon, true);
                tabBackgroundPopup.dismiss();
                selectedTarget = 2131296946;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        Button tabMenuFiveButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296780);
        tabMenuFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), moreTabIcon, true);
                tabBackgroundPopup.dismiss();
                selectedTarget = 2131296968;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

        Button tabMenuUnderlineButton = (Button) tabMenuBackgroundPopupLayout.findViewById(2131296781);
        tabMenuUnderlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tabUnderlineView, true);
                popupTitleText.setText("탭 선택바");
                selectedTarget = 2131296951;
                // The underline is the only tab element that takes transparency, so the bar is
                // shown with a starting value of 100.
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(SeekBar.VISIBLE);
                colorPalettePopup.show(captureLayout);
                tabBackgroundPopup.dismiss();

            }
        });

        // Search bar popup; its two buttons set selectedTarget to IDs that have no case in
        // applyColor, so colours chosen for them change no view and write no file.
        RelativeLayout searchBarBackgroundPopupLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(2131493047, null);
        searchPopup = new AnchorPopup(getActivity(), 2131886336, searchBarBackgroundPopupLayout, searchBarBackgroundPopupLayout);

        Button searchColorButton = (Button) searchBarBackgroundPopupLayout.findViewById(2131296782);
        searchColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedTarget = 2131296947;
                popupTitleText.setText("검색창 배경 컬러");
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(SeekBar.VISIBLE);
                colorPalettePopup.show(captureLayout);
                searchPopup.dismiss();

            }
        });

        Button searchTextColorButton = (Button) searchBarBackgroundPopupLayout.findViewById(2131296783);
        searchTextColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedTarget = 2131296977;
                popupTitleText.setText("검색창 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(SeekBar.INVISIBLE);
                colorPalettePopup.show(captureLayout);
                searchPopup.dismiss();

            }
        });

        // Created here rather than in setupColorPalettes because the palette popup must exist when
        // popups are built; setupColorPalettes later fills this same layout with swatches.
        colorPickerLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(2131493042, null);
        colorPalettePopup = new FullWidthPopup(getActivity(), 2131886336, colorPickerLayout, colorPickerLayout);

        menuLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(2131493048, null);
        menuPopup = new AnchorPopup(getActivity(), 2131886336, menuLayout, menuLayout);

        Button menuFontColorButton = (Button) menuLayout.findViewById(2131296756);
        menuFontColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), menuItemOne, false);
                selectedTarget = 2131296634;
                popupTitleText.setText("메뉴 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(SeekBar.INVISIBLE);
                colorPalettePopup.show(captureLayout);
                menuPopup.dismiss();

            }
        });

        // Uses the sentinel 9999 rather than a view ID because one choice recolours all twelve
        // cell backgrounds at once.
        Button menuBackgroundColorButton = (Button) menuLayout.findViewById(2131296758);
        menuBackgroundColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), menuItemOne, false);
                selectedTarget = 9999;
                popupTitleText.setText("그리드 메뉴 배경 컬러");
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(SeekBar.VISIBLE);
                colorPalettePopup.show(captureLayout);
                menuPopup.dismiss();

            }
        });

        Button menuLineColorButton = (Button) menuLayout.findViewById(2131296759);
        menuLineColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), menuItemOne, false);
                // The target is the first grid line's ID; applyColor treats it as a choice for all
                // six lines.
                selectedTarget = 2131296827;
                popupTitleText.setText("그리드 메뉴 구분선 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(SeekBar.INVISIBLE);
                colorPalettePopup.show(captureLayout);
                menuPopup.dismiss();

            }
        });

        // Starts MakeIcon for the giftShopIcon target although the marker is placed on the first
        // grid cell.
        Button menuOneItem = (Button) menuLayout.findViewById(2131296760);
        menuOneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeOverlay();
                selectionOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), menuItemOne, false);
                menuPopup.dismiss();
                selectedTarget = 2131296954;
                Intent startNewActivity = new Intent(getActivity(), MakeIcon.class);
                startNewActivity.putExtra("selectedObject", selectedTarget);
                startActivityForResult(startNewActivity, 99);

            }
        });

    }

    /**
     * Paints the preview from the project: colours come from values XML and colour-state XML
     * through MainApplication's readers, each with a fixed fallback, and icons come from PNG files
     * under the project's drawable folders. It runs from onCreateView and again when the page
     * becomes visible while resumed.
     */
    public void applyThemeColors() {

        // Makes sure the project statics exist before they are concatenated into file paths below.
        loadPreferences();

        String colorText;
        int currentColor;

        colorText = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png");

        // Color.parseColor throws on null, empty or malformed text, so a missing or unreadable
        // entry falls back to the fixed colour in the catch; for example, a value of "abc" gives
        // the dark title fallback.
        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#ff212121");
        }

        titleBarView.setBackgroundColor(currentColor);

        colorText = MainApplication.readXmlElementText("/res/values/colors.xml", "color", "thm_action_bar_title_font_color");

        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#62493f");
        }

        actionBarTitleText.setTextColor(currentColor);

        colorText = MainApplication.readXmlElementText("/res/values/project.xml", "string", "tab_indicator_bg.9.png");

        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#ff424242");
        }

        tabIndicatorView.setBackgroundColor(currentColor);

        // Setting a resource first clears the URI the ImageView remembers. The following
        // setImageURI therefore reloads the file even when the path is unchanged, which picks up
        // edits made by MakeIcon.
        friendTabIcon.setImageResource(2131231027);
        // The path has no scheme, so Uri.parse keeps it as a plain file path; a missing file
        // leaves the view without the project image.
        Uri imageUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_friend_icon_n.png");
        friendTabIcon.setImageURI(imageUri);

        chattingTabIcon.setImageResource(2131231027);
        imageUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_chatting_icon_n.png");
        chattingTabIcon.setImageURI(imageUri);

        recommendTabIcon.setImageResource(2131231027);
        imageUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_recommend_icon_n.png");
        recommendTabIcon.setImageURI(imageUri);

        gameTabIcon.setImageResource(2131231027);
        imageUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_game_icon_n.png");
        gameTabIcon.setImageURI(imageUri);

        moreTabIcon.setImageResource(2131231027);
        imageUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_more_icon_p.png");
        moreTabIcon.setImageURI(imageUri);

        colorText = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_main_tab_underline_image.9.png");

        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#fcf15e");
        }

        tabUnderlineView.setBackgroundColor(currentColor);

        File settingBgFile;

        // The settings background is kept as a file URI in settingBackgroundUri so that
        // onViewStateRestored can redraw the same image later.
        previewImage.setImageResource(2131231027);
        settingBgFile = new File(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_setting_bg.9.png");
        settingBackgroundUri = Uri.fromFile(settingBgFile);
        previewImage.setImageURI(settingBackgroundUri);

        // Text and grid line colours come from an attribute of the item element in colour-state
        // XML files, while the other colours come from element text in values files; the two paths
        // use different reader methods.
        colorText = MainApplication.readXmlAttribute("/res/color/thm_more_function_item_font_color.xml", "item", "android:color");

        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#444444");
        }

        // All twelve cells share one text colour because the theme stores a single value for them.
        menuItemOne.setTextColor(currentColor);
        menuItemTwo.setTextColor(currentColor);
        menuItemThree.setTextColor(currentColor);
        menuItemFour.setTextColor(currentColor);
        menuItemFive.setTextColor(currentColor);
        menuItemSix.setTextColor(currentColor);
        menuItemSeven.setTextColor(currentColor);
        menuItemEight.setTextColor(currentColor);
        menuItemNine.setTextColor(currentColor);
        menuItemTen.setTextColor(currentColor);
        menuItemEleven.setTextColor(currentColor);
        menuItemTwelve.setTextColor(currentColor);

        colorText = MainApplication.readXmlElementText("/res/values/colors.xml", "color", "more_function_item_backgroud");

        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#11efece7");
        }

        menuItemOne.setBackgroundColor(currentColor);
        menuItemTwo.setBackgroundColor(currentColor);
        menuItemThree.setBackgroundColor(currentColor);
        menuItemFour.setBackgroundColor(currentColor);
        menuItemFive.setBackgroundColor(currentColor);
        menuItemSix.setBackgroundColor(currentColor);
        menuItemSeven.setBackgroundColor(currentColor);
        menuItemEight.setBackgroundColor(currentColor);
        menuItemNine.setBackgroundColor(currentColor);
        menuItemTen.setBackgroundColor(currentColor);
        menuItemEleven.setBackgroundColor(currentColor);
        menuItemTwelve.setBackgroundColor(currentColor);

        colorText = MainApplication.readXmlAttribute("/res/color/thm_more_function_item_grid_line_color.xml", "item", "android:color");

        try {
            currentColor = Color.parseColor(colorText);
        } catch (Exception e) {
            currentColor = Color.parseColor("#ffccc3bd");
        }

        gridLineOne.setBackgroundColor(currentColor);
        gridLineTwo.setBackgroundColor(currentColor);
        gridLineThree.setBackgroundColor(currentColor);
        gridLineFour.setBackgroundColor(currentColor);
        gridLineFive.setBackgroundColor(currentColor);
        gridLineSix.setBackgroundColor(currentColor);

        // Each icon load below sits in its own empty catch, so one failing icon does not stop the
        // rest from loading.
        String projectPath = MainApplication.themeBasePath+MainApplication.themeFolderName;

        try {
            itemStoreIcon.setImageResource(2131231027);
            itemStoreIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_itemstore_icon.png"));
        } catch (Exception e) {}

        try {
            noticeIcon.setImageResource(2131231027);
            noticeIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_notice_icon.png"));
        } catch (Exception e) {}

        try {
            giftShopIcon.setImageResource(2131231027);
            giftShopIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_giftshop_icon.png"));
        } catch (Exception e) {}

        try {
            plusFriendIcon.setImageResource(2131231027);
            plusFriendIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_plusfriend_icon.png"));
        } catch (Exception e) {}

        try {
            gameCenterIcon.setImageResource(2131231027);
            gameCenterIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_gamecenter_icon.png"));
        } catch (Exception e) {}

        try {
            styleIcon.setImageResource(2131231027);
            styleIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_style_icon.png"));
        } catch (Exception e) {}

        try {
            hotDealIcon.setImageResource(2131231027);
            hotDealIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_hotdeal_icon.png"));
        } catch (Exception e) {}

        try {
            kakaoPayIcon.setImageResource(2131231027);
            kakaoPayIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_kakaopay_icon.png"));
        } catch (Exception e) {}

        try {
            tvIcon.setImageResource(2131231027);
            tvIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_tv_icon.png"));
        } catch (Exception e) {}

        try {
            pageStoreIcon.setImageResource(2131231027);
            pageStoreIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_pagestore_icon.png"));
        } catch (Exception e) {}

        try {
            rewardIcon.setImageResource(2131231027);
            rewardIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_reward_icon.png"));
        } catch (Exception e) {}

        try {
            // Both page store fields read the same file, so they always show the same image after
            // this method.
            pageStoreIconTwo.setImageResource(2131231027);
            pageStoreIconTwo.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_pagestore_icon.png"));
        } catch (Exception e) {}

        try {
            makersIcon.setImageResource(2131231027);
            makersIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_makers_icon.png"));
        } catch (Exception e) {}

        try {
            hairShopIcon.setImageResource(2131231027);
            hairShopIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_hairshop_icon.png"));
        } catch (Exception e) {}

        try {
            martIcon.setImageResource(2131231027);
            martIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_mart_icon.png"));
        } catch (Exception e) {}

    }

    /**
     * Combines the swatch RGB with the seek bar alpha and applies it to the views picked by
     * selectedTarget. When applyToFile is true it also writes the hex string to the matching
     * project XML entry and, for the title bar, tab strip and underline, regenerates their hdpi
     * images. Unknown targets fall through to the default case, which does nothing.
     */
    public void applyColor(int inputColor, boolean applyToFile) {

        // The seek bar progress is used as the alpha byte as it is; 255 means opaque.
        int alphaValue = alphaSeekBar.getProgress();

        // Any value of 16 or more prints as two hex digits, so clamping to 17 keeps the alpha
        // prefix two characters long and the combined string eight digits.
        if (alphaValue<17) {
            alphaValue = 17;
        }

        // Replace the alpha of the swatch colour with the seek bar value
        String hexColor = Integer.toHexString(inputColor);
        // Worked example: progress 100 is 0x64, and a swatch 0xFF2196F3 prints as "ff2196f3",
        // whose characters 2 to 8 are "2196f3". That gives "#642196f3". The substring expects the
        // swatch string to have eight hex digits, which holds when its alpha is at least 0x10.
        int newColor = Color.parseColor("#" + Integer.toHexString(alphaValue) + hexColor.substring(2, 8));

        // Cases are the view IDs and the 9999 sentinel stored by the click handlers.
        switch (selectedTarget) {

            //  GRID MENU ITEM BACKGROUNDS
            case 9999:

                menuItemOne.setBackgroundColor(newColor);
                menuItemTwo.setBackgroundColor(newColor);
                menuItemThree.setBackgroundColor(newColor);
                menuItemFour.setBackgroundColor(newColor);
                menuItemFive.setBackgroundColor(newColor);
                menuItemSix.setBackgroundColor(newColor);
                menuItemSeven.setBackgroundColor(newColor);
                menuItemEight.setBackgroundColor(newColor);
                menuItemNine.setBackgroundColor(newColor);
                menuItemTen.setBackgroundColor(newColor);
                menuItemEleven.setBackgroundColor(newColor);
                menuItemTwelve.setBackgroundColor(newColor);

                // Only the release of the seek bar or a swatch click writes to disk; moves while
                // dragging update the views alone.
                if (applyToFile) {
                    MainApplication.writeXmlElementText("/res/values/colors.xml", "color", "more_function_item_backgroud", "#" + Integer.toHexString(newColor));
                }

                break;

            //  MENU ITEM TEXT VIEW COLORS
            case 2131296634:

                menuItemOne.setTextColor(newColor);
                menuItemTwo.setTextColor(newColor);
                menuItemThree.setTextColor(newColor);
                menuItemFour.setTextColor(newColor);
                menuItemFive.setTextColor(newColor);
                menuItemSix.setTextColor(newColor);
                menuItemSeven.setTextColor(newColor);
                menuItemEight.setTextColor(newColor);
                menuItemNine.setTextColor(newColor);
                menuItemTen.setTextColor(newColor);
                menuItemEleven.setTextColor(newColor);
                menuItemTwelve.setTextColor(newColor);

                if (applyToFile) {
                    MainApplication.writeXmlAttribute("/res/color/thm_more_function_item_font_color.xml", "item", "android:color", "#" + Integer.toHexString(newColor));
                }

                break;

            //  MENU SYSTEM LINE BACKGROUNDS
            case 2131296827:

                gridLineOne.setBackgroundColor(newColor);
                gridLineTwo.setBackgroundColor(newColor);
                gridLineThree.setBackgroundColor(newColor);
                gridLineFour.setBackgroundColor(newColor);
                gridLineFive.setBackgroundColor(newColor);
                gridLineSix.setBackgroundColor(newColor);

                if (applyToFile) {
                    MainApplication.writeXmlAttribute("/res/color/thm_more_function_item_grid_line_color.xml", "item", "android:color", "#" + Integer.toHexString(newColor));
                }

                break;

            //  TAB INDICATOR BACKGROUND
            case 2131296884:

                tabIndicatorView.setBackgroundColor(newColor);

                if (applyToFile) {
                    // Both the normal and the _p entry get the same colour, in project.xml and as
                    // generated hdpi images.
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "tab_indicator_bg.9.png", "#" + Integer.toHexString(newColor));
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "tab_indicator_p_bg.9.png", "#" + Integer.toHexString(newColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_bg.9.png", newColor);
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_p_bg.9.png", newColor);
                }

                break;

            //  ACTION BAR TITLE TEXT
            case 2131296924:

                actionBarTitleText.setTextColor(newColor);

                if (applyToFile) {
                    MainApplication.writeXmlElementText("/res/values/colors.xml", "color", "thm_action_bar_title_font_color", "#" + Integer.toHexString(newColor));
                }

                break;

            //  ACTION BAR TITLE BACKGROUND
            case 2131296948:

                titleBarView.setBackgroundColor(newColor);

                if (applyToFile) {
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png", "#" + Integer.toHexString(newColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_general_title_bg.9.png", newColor);
                }

                break;

            //  TAB UNDERLINE
            case 2131296951:

                tabUnderlineView.setBackgroundColor(newColor);

                if (applyToFile) {
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_main_tab_underline_image.9.png", "#" + Integer.toHexString(newColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_main_tab_underline_image.9.png", newColor);
                }

                break;

            // Reached by 0 and by the search bar IDs; nothing changes and nothing is written.
            default:
                break;

        }

    }

    /**
     * Redraws the settings background after state restore, stretched with FIT_XY. A null
     * settingBackgroundUri throws inside the try and is ignored, and the super call still runs.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        try {
            if (!(settingBackgroundUri.toString()).equals("")) {
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                previewImage.setImageURI(settingBackgroundUri);
            }
        } catch (Exception e) {}

        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Handles gallery, crop and MakeIcon results. Only RESULT_OK results are processed; cancelled
     * results change nothing. The crop branches merge the cropped temp.png into the project's
     * setting background through overlayBitmapWithInset and then show the crop output stretched in
     * the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        prepareForSelection();

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // The gallery pick starts UCrop, writing to temp.png under the external storage
                // root. The ratio 240:315 and the cap 960 by 1260 match, since both are four times
                // the ratio, so a large crop is capped without changing shape.
                case 0:
                    sourceUri = data.getData();
                    Uri destinationUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));
                    // Passing the fragment to start sends the crop result back to this
                    // onActivityResult and not only to the activity.
                    withCropOptions(UCrop.of(sourceUri, destinationUri)
                            .withAspectRatio(240, 315)
                            .withMaxResultSize(960, 1260)).start(getActivity(), this);
                    break;

                // Result codes 1, UCrop.REQUEST_CROP and 6709 each merge temp.png into the setting
                // background and show the crop output. The first two also replace
                // settingBackgroundUri with data.getData().
                case 1:
                    settingBackgroundUri = data.getData();
                    MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_setting_bg.9.png", MainApplication.getExternalStorageRoot() + "/temp.png");
                    previewImage.setImageResource(2131231027);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(data));
                    break;

                case UCrop.REQUEST_CROP:
                    settingBackgroundUri = data.getData();
                    MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_setting_bg.9.png", MainApplication.getExternalStorageRoot() + "/temp.png");
                    previewImage.setImageResource(2131231027);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(data));
                    break;

                // Request 2 uses the returned URI directly, both as the overlay source and as the
                // preview image, without a crop step.
                case 2:
                    settingBackgroundUri = data.getData();
                    MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_setting_bg.9.png", settingBackgroundUri.toString());
                    previewImage.setImageResource(2131231027);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(settingBackgroundUri);
                    break;

                case 6709:
                    MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_setting_bg.9.png", MainApplication.getExternalStorageRoot() + "/temp.png");
                    previewImage.setImageResource(2131231027);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(data));
                    break;

                // A MakeIcon result reloads the view named by selectedTarget. Setting a resource
                // first forces each later setImageURI to reload from disk.
                case 99:

                    String projectPath = MainApplication.themeBasePath + MainApplication.themeFolderName;

                    switch (selectedTarget) {

                        case 2131296957:

                            // Each setImageURI replaces the previous image, so the view ends up
                            // showing the hdpi file from the second call.
                            itemStoreIcon.setImageResource(2131231027);
                            itemStoreIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_itemstore_icon.png"));
                            itemStoreIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_itemstore_icon.png"));

                            break;

                        case 2131296958:

                            kakaoPayIcon.setImageResource(2131231027);
                            kakaoPayIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_kakaopay_icon.png"));
                            kakaoPayIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_kakaopay_icon.png"));

                            break;

                        case 2131296953:

                            gameCenterIcon.setImageResource(2131231027);
                            gameCenterIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_gamecenter_icon.png"));
                            gameCenterIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_gamecenter_icon.png"));

                            break;

                        case 2131296954:

                            giftShopIcon.setImageResource(2131231027);
                            giftShopIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_giftshop_icon.png"));
                            giftShopIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_giftshop_icon.png"));

                            break;

                        case 2131296965:

                            styleIcon.setImageResource(2131231027);
                            styleIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_style_icon.png"));
                            styleIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_style_icon.png"));

                            break;

                        case 2131296955:

                            hairShopIcon.setImageResource(2131231027);
                            hairShopIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_hairshop_icon.png"));
                            hairShopIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_hairshop_icon.png"));

                            break;

                        case 2131296956:

                            hotDealIcon.setImageResource(2131231027);
                            hotDealIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_hotdeal_icon.png"));
                            hotDealIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_hotdeal_icon.png"));

                            break;

                        case 2131296960:

                            martIcon.setImageResource(2131231027);
                            martIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_mart_icon.png"));
                            martIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_mart_icon.png"));

                            break;

                        case 2131296961:

                            noticeIcon.setImageResource(2131231027);
                            noticeIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_notice_icon.png"));
                            noticeIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_notice_icon.png"));

                            break;

                        case 2131296962:

                            pageStoreIconTwo.setImageResource(2131231027);
                            pageStoreIconTwo.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_pagestore_icon.png"));
                            pageStoreIconTwo.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_pagestore_icon.png"));

                            break;

                        case 2131296964:

                            rewardIcon.setImageResource(2131231027);
                            rewardIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_reward_icon.png"));
                            rewardIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_reward_icon.png"));

                            break;

                        case 2131296963:

                            plusFriendIcon.setImageResource(2131231027);
                            plusFriendIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_plusfriend_icon.png"));
                            plusFriendIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_plusfriend_icon.png"));

                            break;

                        case 2131296959:

                            makersIcon.setImageResource(2131231027);
                            makersIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_makers_icon.png"));
                            makersIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_makers_icon.png"));

                            break;

                        case 2131296966:

                            tvIcon.setImageResource(2131231027);
                            tvIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_tv_icon.png"));
                            tvIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_tv_icon.png"));

                            break;

                        case 2131296967:

                            pageStoreIcon.setImageResource(2131231027);
                            pageStoreIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_more_function_item_pagestore_icon.png"));
                            pageStoreIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-hdpi/thm_more_function_item_pagestore_icon.png"));

                            break;

                        case 2131296944:

                            // For the tab icons, the _n file loaded second is the one left
                            // showing.
                            friendTabIcon.setImageResource(2131231027);
                            friendTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_friend_icon_p.png"));
                            friendTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_friend_icon_n.png"));

                            break;

                        case 2131296943:

                            chattingTabIcon.setImageResource(2131231027);
                            chattingTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_chatting_icon_p.png"));
                            chattingTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_chatting_icon_n.png"));

                            break;

                        case 2131296925:

                            recommendTabIcon.setImageResource(2131231027);
                            recommendTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_recommend_icon_p.png"));
                            recommendTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_recommend_icon_n.png"));

                            break;

                        case 2131296946:

                            gameTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_game_icon_p.png"));
                            gameTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_game_icon_n.png"));

                            break;

                        case 2131296968:

                            moreTabIcon.setImageResource(2131231027);
                            moreTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_more_icon_p.png"));
                            moreTabIcon.setImageURI(Uri.parse(projectPath + "/res/drawable-xhdpi/thm_tab_more_icon_n.png"));

                            break;

                    }

                    break;

            }

        }

    }

    /**
     * Adds UCrop options for PNG output at quality 100; PNG is lossless, so the quality value does
     * not change the pixels.
     */
    private UCrop withCropOptions(@NonNull UCrop uCrop) {

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        return uCrop.withOptions(options);

    }

    /**
     * In a pager, the page becoming visible reapplies the saved theme so that changes made on
     * other pages show up. The isResumed check skips calls that arrive before the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && this.isResumed()) {
            // Reload the theme values when the page becomes visible while already resumed
            applyThemeColors();
        }

    }

    /**
     * Removes the current marker from whichever of the two containers holds it. Each removal sits
     * in its own empty catch, so a marker in either place, or none yet, causes no error.
     */
    public void removeOverlay() {

        try {
            overlayContainer.removeView(selectionOverlay);
        } catch (Exception e) {}

        try {
            captureLayout.removeView(selectionOverlay);
        } catch (Exception e) {}

    }

}
