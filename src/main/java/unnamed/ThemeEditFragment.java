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
import com.media.net.ktheme.R;
import com.media.net.ktheme.ThemeActivity;
import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Theme Edit Fragment
 */

public class ThemeEditFragment extends Fragment {
    /**
     * Area that saveCapture renders to the PNG and that every toolPanel.show call is given as its
     * anchor; removeOverlay also tries to detach the highlight from it.
     */
    RelativeLayout captureLayout;
    RelativeLayout messageLayout;
    /**
     * Inflated in setupPanels as the content of toolPanel; setupColorRows looks up the panel
     * title, the opacity bar and the swatch rows inside it, so this stays null until setupPanels
     * has run.
     */
    RelativeLayout colorPickerLayout;
    RelativeLayout mainLayout;
    RelativeLayout contentBgLayout;

    ImageView leadingIcon,
            listBackground, listBackgroundButton;
    CustomFloatingActionButton themeFab, menuFab, pickImageFab;

    TextView panelTitle;
    TextView contentTitleText;
    TextView searchText;

    // Variables for color change: content
    private FullWidthPopup toolPanel;
    /**
     * Swatch tapped most recently; its ColorDrawable background is the base color that the opacity
     * bar re-applies. It stays null until the first swatch tap, and the opacity listener does
     * nothing while it is null.
     */
    ImageView selectedColorView;
    /**
     * Kept as a field because every overlay call attaches the highlight relative to this inflated
     * root.
     */
    View rootView;

    private AnchorPopup mainMenuPanel;
    private AnchorPopup messagePanel;
    private AnchorPopup tabMenuPanel;
    private AnchorPopup searchPanel;
    private AnchorPopup contentPanel;
    /**
     * Its progress becomes the alpha byte in applyColor. Each menu entry resets it: 255 and hidden
     * for opaque targets, 100 or 127 and shown for the tab underline and the list background.
     */
    private SeekBar opacitySeekBar;
    /**
     * Gallery image returned for request code 0; it is the source that the uCrop step reads.
     */
    Uri pickedUri;
    /**
     * Id of the preview part being edited, and the key applyColor and the request-99 result both
     * switch on. The starting 0 matches none of their cases, so color input before any menu choice
     * changes nothing.
     */
    int selectedResId = 0;
    RelativeLayout previewLayout;
    /**
     * No arguments bundle is set; the fragment takes all its state from MainApplication statics
     * and from preferences.
     */
    public static ThemeEditFragment newInstance() {
        return new ThemeEditFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_edit, container, false);

        // Restores the project path statics from preferences if the process has lost them, so the
        // file reads in applyThemeColors and the writes in applyColor have a base path.
        loadThemePreferences();

        mainLayout = rootView.findViewById(R.id.mainLayout);

        themeFab = rootView.findViewById(R.id.themeFab);
        // Writes the current preview to the capture PNG before the host activity is called; the
        // cast assumes the fragment is hosted by ThemeActivity.
        themeFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View view) {
                saveCapture();

                ((ThemeActivity)getActivity()).checkPrefaceExpiry();
            }
        });

        menuFab = rootView.findViewById(R.id.menuFab);
        // Same order as the theme button: refresh the capture file first, then hand off to the
        // ThemeActivity host.
        menuFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View view) {
                saveCapture();

                ((ThemeActivity)getActivity()).verifyApkExists();
            }
        });

        pickImageFab = rootView.findViewById(R.id.pickImageFab);
        pickImageFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View view) {
                // Request code 0 sends the chosen image to the uCrop step in onActivityResult.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType(MediaStore.Images.Media.CONTENT_TYPE);
                pickPhoto.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 0);
            }
        });

        captureLayout = rootView.findViewById(R.id.capture_layout);

        previewImage = rootView.findViewById(R.id.previewImage);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        previewLayout = rootView.findViewById(R.id.previewLayout);

        tabUnderline = rootView.findViewById(R.id.tabUnderline);

        titleBarBg = rootView.findViewById(R.id.appbarLayout);
        // Tapping the title bar clears any old highlight, puts a new overlay on the bar and opens
        // the main menu anchored to it; that menu's two entries choose between the bar background
        // and the title text color.
        titleBarBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), titleBarBg, true);
                onSettingsChanged();

                mainMenuPanel.show(titleBarBg);
            }
        });

        titleText = rootView.findViewById(R.id.titleText);
        titleText.setText(" 채널");

        tabIndicatorBg = rootView.findViewById(R.id.tab_layout);
        // Same pattern for the tab bar: highlight it, then show the tab menu, whose entries cover
        // the bar color, the five tab icons and the selection underline.
        tabIndicatorBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tabIndicatorBg, true);
                onSettingsChanged();

                tabMenuPanel.show(tabIndicatorBg);
            }
        });

        friendTabIcon = rootView.findViewById(R.id.tab_users);
        chattingTabIcon = rootView.findViewById(R.id.tab_chat);
        recommendTabIcon = rootView.findViewById(R.id.tab_active);
        gameTabIcon = rootView.findViewById(R.id.tab_games);
        moreTabIcon = rootView.findViewById(R.id.tab_memos);
        // Looked up by the same id as previewImage, so both fields refer to one view, and the
        // layout pass in onViewCreated sizes it twice, the later setting winning.
        settingBg = rootView.findViewById(R.id.previewImage);
        footerImage = rootView.findViewById(R.id.footer);
        leadingIcon = rootView.findViewById(R.id.writeTostart);
        searchText = rootView.findViewById(R.id.searchText);
        divider = rootView.findViewById(R.id.divider);

        listBackground = rootView.findViewById(R.id.bg_1);
        listBackgroundButton = rootView.findViewById(R.id.bg_btn_1);
        // The tap target is the small button, but the content menu is anchored to the list
        // background view it sits on.
        listBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), listBackgroundButton, false);
                onSettingsChanged();

                contentPanel.show(listBackground);
            }
        });

        contentTitleText = rootView.findViewById(R.id.borderless_btn_1);

        // Order matters here: applyThemeColors needs every preview view found above, and
        // setupColorRows needs colorPickerLayout, which only setupPanels inflates.
        applyThemeColors();
        setupPanels();
        setupColorRows();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading preferences and rewriting the capture on each resume keeps the PNG in step
        // with changes made while another activity was on top, since onActivityResult is delivered
        // before onResume.
        loadThemePreferences();
        saveCapture();
    }

    public void loadThemePreferences() {
        // The restore runs only when the base path is unset or empty, so values already held in
        // MainApplication are not overwritten; each missing key falls back to an empty string or
        // false.
        if (MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")) {
            // Needs an attached activity, because getActivity() supplies the preferences store.
            SharedPreferences preferences = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
            MainApplication.themeBasePath = preferences.getString("gDefaultPath", "");
            MainApplication.themeFolderName = preferences.getString("gCurrentProjectId", "");
            MainApplication.projectName = preferences.getString("projectName", "");
            MainApplication.userEmail = preferences.getString("user_email", "");
            MainApplication.mediaId = preferences.getString("mediaId", "");
            MainApplication.isProjectOpen = preferences.getBoolean("open", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        saveCapture();

        super.onPause();
    }

    /**
     * Returns a new ARGB_8888 bitmap of exactly the wanted size, stretching the source on each
     * axis independently, so the aspect ratio is kept only if the caller picks matching sizes, as
     * saveCapture does.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        // Scaling about the output centre, combined with drawing the source centred on that same
        // point, maps the source edges onto the output edges. Example: 1080x1920 into 540x960
        // gives scale 0.5 with pivot (270, 480).
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(), wantedWidth / 2.0f, wantedHeight / 2.0f);
        canvas.setMatrix(m);
        // Continuing the example, the source is drawn at (-270, -480); after the 0.5 scale about
        // (270, 480), its left edge lands at 270 + 0.5 * (-540) = 0 and its right edge at 270 +
        // 0.5 * 540 = 540.
        canvas.drawBitmap(bitmap, wantedWidth / 2.0f - bitmap.getWidth() / 2, wantedHeight / 2.0f - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Renders captureLayout through its drawing cache, scales it to MainApplication.captureWidth
     * pixels wide at the same aspect ratio and writes it as a full-quality PNG named capture3.png
     * inside the current theme folder, replacing any earlier file.
     */
    public void saveCapture() {
        // The outer handler absorbs failures such as a drawing cache that is still null before
        // layout, so exceptions here do not reach the lifecycle callers.
        try {
            captureLayout.buildDrawingCache();
            Bitmap tempBitmap = captureLayout.getDrawingCache();
            int origHeight = tempBitmap.getHeight();
            int origWidth = tempBitmap.getWidth();

            FileOutputStream captureStream;

            try {
                // Height keeps the cache's aspect ratio in integer math. Example: a 1000x1500
                // cache with captureWidth 480 gives 480 * 1500 / 1000 = 720 rows.
                tempBitmap = scaleBitmap(tempBitmap, MainApplication.captureWidth, MainApplication.captureWidth * origHeight / origWidth);
                captureStream = new FileOutputStream(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture" + "3" + ".png");
                tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, captureStream);
                captureStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycles the scaled copy once it has been written, so its pixel memory is
                // released right away.
                tempBitmap.recycle();
            }
        } catch (Exception e) { }
    }

    public void onSettingsChanged() {

    }

    /**
     * Stores the display size in MainApplication statics; the layout pass in onViewCreated reads
     * screenHeight from there.
     */
    public void updateScreenMetrics() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        MainApplication.screenWidth = displayMetrics.widthPixels;
        MainApplication.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting defers the sizing until after onViewCreated returns and the view has been
        // attached, when the display metrics and the layout params in the tree can be used.
        view.post(new Runnable() {
            @Override
            public void run() {
                updateScreenMetrics();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)previewImage.getLayoutParams();
                // The usable height H is the screen height minus four layout margins, and every
                // width here comes from scaleValue(65, 100, H). Bars, tab icons, footer and
                // search row are H/10 high. Example: screenHeight 1920 and actionBarHeight 30 give H
                // = 1800, bars 180 px tall, the underline 18 px and the setting background 1440
                // px.
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                layoutParams.height = MainApplication.screenHeight - MainApplication.actionBarHeight * 4;
                previewImage.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)previewLayout.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                previewLayout.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)titleBarBg.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                titleBarBg.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                titleText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)tabIndicatorBg.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                tabIndicatorBg.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)friendTabIcon.getLayoutParams();
                // The five tab icons share the bar width, each one fifth of it and as tall as the
                // bar.
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 5;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                friendTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)chattingTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 5;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                chattingTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)recommendTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 5;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                recommendTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)gameTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 5;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                gameTabIcon.setLayoutParams(layoutParams);

                // The underline spans one tab, is one tenth of the bar height and is pinned to the
                // left edge of the tab_active icon, the one applyThemeColors loads with its _p
                // image.
                layoutParams = (RelativeLayout.LayoutParams)tabUnderline.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 5;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10 / 10;
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tab_active);
                tabUnderline.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)moreTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 5;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                moreTabIcon.setLayoutParams(layoutParams);

                // Because settingBg is the same view as previewImage, this replaces the full
                // usable height set on previewImage above with eight tenths of it.
                layoutParams = (RelativeLayout.LayoutParams)settingBg.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) * 8 / 10;
                settingBg.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)footerImage.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                footerImage.setLayoutParams(layoutParams);

                // The search field takes nine tenths of the preview width and the leading icon
                // below takes the remaining tenth, so together they fill one row.
                layoutParams = (RelativeLayout.LayoutParams)searchText.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) * 9 / 10;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                searchText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)leadingIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                layoutParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                leadingIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams)divider.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                // A fixed 1 px line, whatever the screen density.
                layoutParams.height = 1;
                divider.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Fills the three swatch rows of the color panel from the MainApplication palettes and
     * connects the opacity bar, so that either input sends a color through applyColor for the part
     * named by selectedResId.
     */
    public void setupColorRows() {
        panelTitle = colorPickerLayout.findViewById(R.id.title);
        opacitySeekBar = colorPickerLayout.findViewById(R.id.opacitySeekBar);

        // Dragging previews the selected swatch with the bar's opacity without saving; lifting the
        // finger applies it again with saving, so files are written once per drag, not on each
        // move.
        opacitySeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedColorView != null) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int color = ((ColorDrawable)selectedColorView.getBackground()).getColor();
                        applyColor(color, false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        int color = ((ColorDrawable)selectedColorView.getBackground()).getColor();
                        applyColor(color, true);
                    }
                }
                // Returning false leaves the event to the SeekBar itself, so its thumb and
                // progress still follow the finger.
                return false;
            }
        });

        opacitySeekBar.setProgress(255);

        final int PADDING = 4;
        // Swatches are squares whose side comes from the density-based icon size, with a 4 px
        // margin on every side.
        final int COLOR_WIDTH = MainApplication.getIconSizeForDensity();

        // Theme Color
        TableRow tableRowTheme = colorPickerLayout.findViewById(R.id.tableRowTheme);

        // Each palette entry becomes one square ImageView whose background is that color;
        // applyColor later reads the color back from this ColorDrawable.
        for (int i = 0; MainApplication.paletteRow1.length > i; i++) {
            ImageView colorView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(COLOR_WIDTH, COLOR_WIDTH);

            layoutParams.topMargin = PADDING;
            layoutParams.bottomMargin = PADDING;
            layoutParams.leftMargin = PADDING;
            layoutParams.rightMargin = PADDING;

            colorView.setLayoutParams(layoutParams);
            // Color.parseColor throws IllegalArgumentException for a palette string it cannot
            // parse, which would abort building the panel.
            colorView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[i]));
            colorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            colorView.setId(i);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap both selects the swatch for later opacity drags and saves its color at
                    // once with the bar's current opacity.
                    selectedColorView = (ImageView)v;
                    int color = ((ColorDrawable)v.getBackground()).getColor();
                    applyColor(color, true);
                }
            });

            tableRowTheme.addView(colorView);
        }

        // Bluish Color
        TableRow tableRowBluish = colorPickerLayout.findViewById(R.id.tableRowBluish);

        // Second palette row, built exactly like the first.
        for (int i = 0; MainApplication.paletteRow2.length > i; i++) {
            ImageView colorView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(COLOR_WIDTH, COLOR_WIDTH);

            layoutParams.topMargin = PADDING;
            layoutParams.bottomMargin = PADDING;
            layoutParams.leftMargin = PADDING;
            layoutParams.rightMargin = PADDING;

            colorView.setLayoutParams(layoutParams);
            colorView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[i]));
            colorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            colorView.setId(i);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorView = (ImageView)v;
                    int color = ((ColorDrawable)v.getBackground()).getColor();
                    applyColor(color, true);
                }
            });

            tableRowBluish.addView(colorView);
        }

        // Greenish Color
        TableRow tableRowGreenish = colorPickerLayout.findViewById(R.id.tableRowGreenish);

        // Third palette row, built exactly like the first two.
        for (int i = 0; MainApplication.paletteRow3.length > i; i++) {
            ImageView colorView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(COLOR_WIDTH, COLOR_WIDTH);

            layoutParams.topMargin = PADDING;
            layoutParams.bottomMargin = PADDING;
            layoutParams.leftMargin = PADDING;
            layoutParams.rightMargin = PADDING;

            colorView.setLayoutParams(layoutParams);
            colorView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[i]));
            colorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            colorView.setId(i);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorView = (ImageView)v;
                    int color = ((ColorDrawable)v.getBackground()).getColor();
                    applyColor(color, true);
                }
            });

            tableRowGreenish.addView(colorView);
        }
    }

    /**
     * Inflates each popup menu and the shared color panel once and wires their buttons. Each entry
     * follows one pattern: move the highlight overlay, set selectedResId and the panel title,
     * reset the opacity bar, show toolPanel and dismiss the menu, the last three in varying order.
     */
    public void setupPanels() {
        // Main menu panel
        RelativeLayout contentView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.panel_menu, null);
        mainMenuPanel = new AnchorPopup(getActivity(), R.style.CustomPopupTheme, contentView, contentView);

        // Action bar background button
        Button colorButton = contentView.findViewById(R.id.titleBg);
        // Title bar background entry; it targets appbarLayout, which applyColor also writes out as
        // a generated bitmap.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), titleBarBg, true);
                panelTitle.setText("액션바 배경");
                selectedResId = R.id.appbarLayout;

                mainMenuPanel.dismiss();

                // Opaque target: alpha is forced to 255 and the bar is hidden, so every swatch tap
                // saves a fully opaque color.
                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);
            }
        });

        // Color text view
        Button colorTextButton = contentView.findViewById(R.id.titleTextColor);
        // Title text entry, handled by the titleText case of applyColor, which writes only a
        // colors.xml value.
        colorTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), titleText, true);
                panelTitle.setText("액션바 텍스트 컬러");
                selectedResId = R.id.titleText;

                mainMenuPanel.dismiss();

                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);
            }
        });

        /* ------------------------------------

         * Tab menu panel

           ------------------------------------ */
        RelativeLayout tabMenuView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.panel_tab_menu, null);
        tabMenuPanel = new AnchorPopup(getActivity(), R.style.CustomPopupTheme, tabMenuView, tabMenuView);

        // Color button
        Button tabMenuColorButton = tabMenuView.findViewById(R.id.tabMenuBg);
        // Tab bar background entry; applyColor saves this one to both the normal and the pressed
        // tab background entries.
        tabMenuColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tabIndicatorBg, true);
                panelTitle.setText("탭 메뉴 배경 컬러");
                selectedResId = R.id.tab_layout;
                toolPanel.show(captureLayout);
                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                tabMenuPanel.dismiss();
            }
        });

        // Tab icon buttons open the icon maker
        Button tabMenuFriendIcon = tabMenuView.findViewById(R.id.tabMenuFriendIcon);
        // Icon entries skip the color panel and open MakeIcon with the target view id as the
        // selectedObject extra. The result switches on selectedResId, so that value must still
        // hold this id when request 99 returns.
        tabMenuFriendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), friendTabIcon, true);
                tabMenuPanel.dismiss();

                selectedResId = R.id.tab_users;
                Intent launchIntent = new Intent(getActivity(), MakeIcon.class);
                launchIntent.putExtra("selectedObject", selectedResId);
                startActivityForResult(launchIntent, 99); // 99: Make Icon
            }
        });

        Button tabMenuChatInactive = tabMenuView.findViewById(R.id.tabMenuChatIcon);
        // Same MakeIcon flow for the chat tab icon.
        tabMenuChatInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), chattingTabIcon, true);
                tabMenuPanel.dismiss();

                selectedResId = R.id.tab_chat;
                Intent launchIntent = new Intent(getActivity(), MakeIcon.class);
                launchIntent.putExtra("selectedObject", selectedResId);
                startActivityForResult(launchIntent, 99); // 99: Make Icon
            }
        });

        Button tabMenuActiveTabIcon = tabMenuView.findViewById(R.id.tabMenuRecommendIcon);
        // Same MakeIcon flow for the tab_active icon.
        tabMenuActiveTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), recommendTabIcon, true);
                tabMenuPanel.dismiss();

                selectedResId = R.id.tab_active;
                Intent launchIntent = new Intent(getActivity(), MakeIcon.class);
                launchIntent.putExtra("selectedObject", selectedResId);
                startActivityForResult(launchIntent, 99); // 99: Make Icon
            }
        });

        Button tabMenuGameIcon = tabMenuView.findViewById(R.id.tabMenuGameIcon);
        // Same MakeIcon flow for the games tab icon.
        tabMenuGameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), gameTabIcon, true);
                tabMenuPanel.dismiss();

                selectedResId = R.id.tab_games;
                Intent launchIntent = new Intent(getActivity(), MakeIcon.class);
                launchIntent.putExtra("selectedObject", selectedResId);
                startActivityForResult(launchIntent, 99); // 99: Make Icon
            }
        });

        Button tabMenuMoreTabIcon = tabMenuView.findViewById(R.id.tabMenuMoreIcon);
        // Same MakeIcon flow for the last tab icon.
        tabMenuMoreTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), moreTabIcon, true);
                tabMenuPanel.dismiss();

                selectedResId = R.id.tab_memos;
                Intent launchIntent = new Intent(getActivity(), MakeIcon.class);
                launchIntent.putExtra("selectedObject", selectedResId);
                startActivityForResult(launchIntent, 99); // 99: Make Icon
            }
        });

        Button tabMenuTabUnderline = tabMenuView.findViewById(R.id.tabMenuSelection);
        // The underline is the one tab-bar target with visible opacity control, starting at 100 of
        // the bar.
        tabMenuTabUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), tabUnderline, true);
                panelTitle.setText("탭 선택바");
                selectedResId = R.id.tabUnderline;

                opacitySeekBar.setProgress(100);
                opacitySeekBar.setVisibility(View.VISIBLE);
                toolPanel.show(captureLayout);

                tabMenuPanel.dismiss();
            }
        });

        /* ------------------------------------

         * Search box panel

         ------------------------------------ */
        RelativeLayout searchContentView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.panel_search_box, null);
        searchPanel = new AnchorPopup(getActivity(), R.style.CustomPopupTheme, searchContentView, searchContentView);

        Button searchColorButton = searchContentView.findViewById(R.id.search_box_btn_1);

        Button searchColorButton2 = searchContentView.findViewById(R.id.search_box_btn_2);
        // Search text entry: it sets the target and title but moves no highlight overlay.
        searchColorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedResId = R.id.searchText;
                panelTitle.setText("검색창 텍스트 컬러");

                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);

                searchPanel.dismiss();
            }
        });

        /* ------------------------------------

         * Full panel

         ------------------------------------ */
        colorPickerLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.theme_full_panel, null);
        // Created after the menus but before any button can be pressed, so the handlers above
        // always find toolPanel and panelTitle set.
        toolPanel = new FullWidthPopup(getActivity(), R.style.CustomPopupTheme, colorPickerLayout, colorPickerLayout);

        /* ------------------------------------

         * Message panel

         ------------------------------------ */
        messageLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.panel_message_setting, null);
        messagePanel = new AnchorPopup(getActivity(), R.style.CustomPopupTheme, messageLayout, messageLayout);

        Button messageNewBadgeStyleButton = messageLayout.findViewById(R.id.messageNewBadgeStyleButton);
        // Message panel entries set their target and title and open the color panel, without
        // moving the highlight overlay.
        messageNewBadgeStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedResId = R.id.messageNewBadgeStyle;
                panelTitle.setText("최근 메세지 텍스트 컬러");
                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);
                messagePanel.dismiss();
            }
        });

        Button messagePastTimeStyleButton = messageLayout.findViewById(R.id.messagePastTimeStyleButton);
        // Same flow for the message time color entry.
        messagePastTimeStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedResId = R.id.messagePastTimeStyle;
                panelTitle.setText("메세지 수신 시간 컬러");
                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);
                messagePanel.dismiss();
            }
        });

        /* ------------------------------------

         * Content text panel

         ------------------------------------ */
        contentBgLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.panel_content_box, null);
        contentPanel = new AnchorPopup(getActivity(), R.style.CustomPopupTheme, contentBgLayout, contentBgLayout);

        Button contentBackgroundColorButton = contentBgLayout.findViewById(R.id.contentBgColorButton);
        // Shows a blue toast with white text before highlighting the list background; the opacity
        // bar starts at 127 and stays visible so the background can be made see-through.
        contentBackgroundColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.showColoredToast("친구화면의 목록 배경도 함께 변경되니 유의하세요.", Color.BLUE, Color.WHITE);

                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), listBackground, false);
                selectedResId = R.id.bg_1;
                panelTitle.setText("컨텐트 배경 칼러");
                opacitySeekBar.setProgress(127);
                opacitySeekBar.setVisibility(View.VISIBLE);
                toolPanel.show(captureLayout);
                contentPanel.dismiss();
            }
        });

        Button contentTextColor = contentBgLayout.findViewById(R.id.contentTextColorButton);
        // Content title entry, also preceded by a toast, with opacity fixed at 255.
        contentTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.showColoredToast("친구화면의 친구이름도 함께 변경되니 유의하세요.", Color.BLUE, Color.WHITE);

                removeOverlay();

                currentOverlay = MainApplication.addOverlayImageView(rootView, getActivity(), contentTitleText, false);
                selectedResId = R.id.borderless_btn_1;
                panelTitle.setText("컨텐트 제목 컬러");
                opacitySeekBar.setProgress(255);
                opacitySeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);
                contentPanel.dismiss();
            }
        });
    }

    ImageView titleBarBg;
    ImageView tabIndicatorBg;

    /**
     * Reloads every editable preview part from the theme project: colors come from XML values,
     * each parsed with a fixed fallback, and the tab icons and setting background come from image
     * files in the theme folder. It reads the same keys and attribute that applyColor writes.
     */
    public void applyThemeColors() {
        loadThemePreferences();

        // Missing and malformed values are treated alike: whatever the helper returns goes to
        // Color.parseColor inside a try, and any exception picks the default color.
        String app_bar_back_color = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png");
        int actionBarBackgroundColor;

        try {
            // Color.parseColor throws for a null or unparsable string, so an absent entry ends up
            // on the fallback below.
            actionBarBackgroundColor = Color.parseColor(app_bar_back_color);
        } catch (Exception e) {
            actionBarBackgroundColor = Color.parseColor("#ff212121");
        }

        titleBarBg.setBackgroundColor(actionBarBackgroundColor);

        String app_bar_title_color = MainApplication.readXmlElementText("/res/values/colors.xml", "color", "thm_action_bar_title_font_color");
        int actionBarTitleColor;

        try {
            actionBarTitleColor = Color.parseColor(app_bar_title_color);
        } catch (Exception e) {
            actionBarTitleColor = Color.parseColor("#ffffff");
        }

        titleText.setTextColor(actionBarTitleColor);

        String tabButtonBackgroundString = MainApplication.readXmlElementText("/res/values/project.xml", "string", "tab_indicator_bg.9.png");
        int tabButtonBackgroundColor;

        try {
            tabButtonBackgroundColor = Color.parseColor(tabButtonBackgroundString);
        } catch (Exception e) {
            tabButtonBackgroundColor = Color.parseColor("#ff424242");
        }

        tabIndicatorBg.setBackgroundColor(tabButtonBackgroundColor);

        // Setting a resource first clears the ImageView's remembered URI, so the following
        // setImageURI reloads the file even when its path has not changed since the last load.
        friendTabIcon.setImageResource(R.drawable.bg_selectable_item);
        Uri uri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_friend_icon_n.png");
        friendTabIcon.setImageURI(uri);

        chattingTabIcon.setImageResource(R.drawable.bg_selectable_item);
        uri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_chatting_icon_n.png");
        chattingTabIcon.setImageURI(uri);

        recommendTabIcon.setImageResource(R.drawable.bg_selectable_item);
        // The tab_active icon is loaded from its _p file, the other four from _n files.
        uri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_recommend_icon_p.png");
        recommendTabIcon.setImageURI(uri);

        gameTabIcon.setImageResource(R.drawable.bg_selectable_item);
        uri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_game_icon_n.png");
        gameTabIcon.setImageURI(uri);

        moreTabIcon.setImageResource(R.drawable.bg_selectable_item);
        uri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_more_icon_n.png");
        moreTabIcon.setImageURI(uri);

        String tabUnderlineString = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_main_tab_underline_image.9.png");
        int tabUnderlineColor;

        try {
            tabUnderlineColor = Color.parseColor(tabUnderlineString);
        } catch (Exception e) {
            tabUnderlineColor = Color.parseColor("#fcf15e");
        }

        tabUnderline.setBackgroundColor(tabUnderlineColor);

        settingBg.setImageResource(R.drawable.bg_selectable_item);
        // Kept in backgroundUri so onViewStateRestored can show the same file in the preview
        // again.
        backgroundUri = Uri.fromFile(new File(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_setting_bg.9.png"));

        settingBg.setImageURI(backgroundUri);

        String defaultChatListBackgroundColor = MainApplication.readXmlElementText("/res/values/colors.xml", "color", "default_list_background");
        int defaultChatListBackgroundInt;

        try {
            defaultChatListBackgroundInt = Color.parseColor(defaultChatListBackgroundColor);
        } catch (Exception e) {
            defaultChatListBackgroundInt = Color.parseColor("#66ffffff");
        }

        listBackground.setBackgroundColor(defaultChatListBackgroundInt);

        // The title color is read from the android:color attribute of an item element in a color
        // resource file, not from a values entry.
        String defaultRenderTitleColor = MainApplication.readXmlAttribute("/res/color/thm_general_default_list_item_title_font_color.xml", "item", "android:color");
        int defaultRenderTitleInt;

        try {
            defaultRenderTitleInt = Color.parseColor(defaultRenderTitleColor);
        } catch (Exception e) {
            defaultRenderTitleInt = Color.parseColor("#2a3a26");
        }

        contentTitleText.setTextColor(defaultRenderTitleInt);
    }

    /**
     * Combines the RGB of color with the opacity bar's progress as alpha, applies the result to
     * the part named by selectedResId and, if save is true, persists it to the theme files; ids
     * without a case are ignored.
     */
    public void applyColor(int color, boolean save) {
        int opacity = opacitySeekBar.getProgress();

        // Clamping keeps the alpha at 0x11 or above, so the alpha is always two hex digits and
        // Integer.toHexString(newColor) yields a full eight-digit #AARRGGBB when saved.
        if (opacity <= 16) opacity = 17;

        String hexString = Integer.toHexString(color);
        String transparentHexValue = Integer.toHexString(opacity); // 알파 투명 값

        // Drops the swatch's own alpha and keeps its RGB. Example: color 0xFF3F51B5 with progress
        // 127 gives "7f" + "3f51b5", so newColor is #7f3f51b5.
        int newColor = Color.parseColor("#" + transparentHexValue + hexString.substring(2, 8));

        switch (selectedResId) {
            case R.id.titleText: {
                titleText.setTextColor(newColor);

                if (save) {
                    // Same file, element and name that applyThemeColors reads, so the saved color
                    // comes back on the next reload.
                    MainApplication.writeXmlElementText("/res/values/colors.xml", "color", "thm_action_bar_title_font_color", "#" + Integer.toHexString(newColor));
                }

                break;
            }

            case R.id.tabUnderline: {
                tabUnderline.setBackgroundColor(newColor);

                if (save) {
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_main_tab_underline_image.9.png", "#" + Integer.toHexString(newColor));
                    // Besides the XML value, a bitmap file in the given drawable path is produced
                    // in the new color.
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_main_tab_underline_image.9.png", newColor);
                }

                break;
            }

            case R.id.tab_layout: {
                tabIndicatorBg.setBackgroundColor(newColor);

                if (save) {
                    // Normal and pressed tab backgrounds get the same color, each as an XML value
                    // and as a generated bitmap file.
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "tab_indicator_bg.9.png", "#" + Integer.toHexString(newColor));
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "tab_indicator_p_bg.9.png", "#" + Integer.toHexString(newColor));

                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_bg.9.png", newColor);
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_p_bg.9.png", newColor);
                }

                break;
            }

            case R.id.appbarLayout: {
                titleBarBg.setBackgroundColor(newColor);

                if (save) {
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_general_title_bg.9.png", "#" + Integer.toHexString(newColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_general_title_bg.9.png", newColor);
                }

                break;
            }

            case R.id.bg_1: {
                listBackground.setBackgroundColor(newColor);

                if (save) {
                    // Stored as a colors.xml value that keeps the chosen alpha, for example
                    // #7fffffff from opacity 127.
                    MainApplication.writeXmlElementText("/res/values/colors.xml", "color", "default_list_background", "#" + Integer.toHexString(newColor));
                }

                break;
            }

            case R.id.borderless_btn_1: {
                contentTitleText.setTextColor(newColor);

                if (save) {
                    // Written back into the same item attribute that applyThemeColors reads.
                    MainApplication.writeXmlAttribute("/res/color/thm_general_default_list_item_title_font_color.xml", "item", "android:color", "#" + Integer.toHexString(newColor));
                }

                break;
            }
        }
    }

    /**
     * Current setting background image: a file URI from applyThemeColors, or the data URI returned
     * by a crop or picker result.
     */
    Uri backgroundUri;
    ImageView previewImage;
    ImageView tabUnderline;
    TextView titleText;
    ImageView friendTabIcon;
    ImageView chattingTabIcon;
    ImageView recommendTabIcon;
    ImageView gameTabIcon;
    ImageView moreTabIcon;
    ImageView settingBg;
    ImageView footerImage;
    TextView divider;
    /**
     * The one highlight overlay now on screen; each handler calls removeOverlay before replacing
     * it, so at most one overlay from these handlers is shown.
     */
    ImageView currentOverlay;

    /**
     * Puts the current background image back into previewImage, stretched to fill it, when the
     * view's saved state is restored.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Uri uri;

        // A null backgroundUri throws inside the try and is ignored, leaving the preview as it is.
        try {
            uri = backgroundUri;

            if (! uri.toString().equals("")) {
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                previewImage.setImageURI(uri);
            }
        } catch (Exception e) {}

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Handles results only when resultCode is RESULT_OK; a cancelled picker, crop or icon maker
     * leaves the preview and files unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        onSettingsChanged();
        String path;

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Crops the gallery image into temp.png at the external storage root; the crop
                    // result then comes back here as UCrop.REQUEST_CROP.
                    pickedUri = intent.getData();
                    Uri ucropSaveUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));
                    UCrop uCrop = UCrop.of(pickedUri, ucropSaveUri);
                    // Fixed 480:630 aspect, with output capped at twice that, 960x1260 pixels.
                    uCrop.withAspectRatio(480f, 630f);
                    uCrop.withMaxResultSize(960, 1260);
                    // Started with this fragment as the target so the crop result is delivered to
                    // this fragment's onActivityResult, not only to the activity's.
                    configureCrop(uCrop).start(getActivity(), this);
                    break;
                case 2:
                    // Uses the returned data URI string as the source, applies it to the setting
                    // background file in the theme and shows it in the preview.
                    backgroundUri = intent.getData();
                    MainApplication.overlayBitmapWithInset("/res/drawable-hdpi/thm_setting_bg.9.png", backgroundUri.toString());
                    previewImage.setImageResource(R.drawable.bg_selectable_item);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(backgroundUri);
                    break;
                case 1:
                case UCrop.REQUEST_CROP:
                    // After a crop, temp.png written by uCrop is merged into the setting
                    // background file, and the preview shows uCrop's output URI taken from the
                    // result intent.
                    backgroundUri = intent.getData();

                    path = "/res/drawable-hdpi/thm_setting_bg.9.png";
                    String secondPath = MainApplication.getExternalStorageRoot() + "/temp.png";

                    MainApplication.overlayBitmapWithInset(path, secondPath);

                    previewImage.setImageResource(R.drawable.bg_selectable_item);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(intent));
                    break;
                // Same processing as the crop result: temp.png is merged into the setting
                // background and the uCrop output is shown.
                case 6709:
                    path = "/res/drawable-hdpi/thm_setting_bg.9.png";
                    secondPath = MainApplication.getExternalStorageRoot() + "/temp.png";

                    MainApplication.overlayBitmapWithInset(path, secondPath);

                    previewImage.setImageResource(R.drawable.bg_selectable_item);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(intent));
                    break;
                case 99: // Make icon
                    // The icon maker has written new tab icon files into the theme folder, so the
                    // icon matching selectedResId is reloaded from there.
                    path = MainApplication.themeBasePath + MainApplication.themeFolderName;

                    switch (selectedResId) {
                        case R.id.tab_users: {
                            friendTabIcon.setImageResource(R.drawable.bg_selectable_item);
                            // Loading _p and then _n leaves the _n image showing.
                            friendTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_friend_icon_p.png"));
                            friendTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_friend_icon_n.png"));
                            break;
                        }
                        case R.id.tab_chat: {
                            chattingTabIcon.setImageResource(R.drawable.bg_selectable_item);
                            chattingTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_chatting_icon_p.png"));
                            chattingTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_chatting_icon_n.png"));
                            break;
                        }
                        case R.id.tab_active: {
                            recommendTabIcon.setImageResource(R.drawable.bg_selectable_item);
                            recommendTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_recommend_icon_p.png"));
                            recommendTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_recommend_icon_n.png"));
                            break;
                        }
                        case R.id.tab_games: {
                            gameTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_game_icon_p.png"));
                            gameTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_game_icon_n.png"));
                            break;
                        }
                        case R.id.tab_memos: {
                            moreTabIcon.setImageResource(R.drawable.bg_selectable_item);
                            moreTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_more_icon_p.png"));
                            moreTabIcon.setImageURI(Uri.parse(path + "/res/drawable-xhdpi/thm_tab_more_icon_n.png"));
                            break;
                        }
                    }

                    break;
            }
        }
    }

    /**
     * When the fragment becomes visible while resumed, colors and icons are read again so the
     * preview matches the current project files; the isResumed check keeps calls that come before
     * the views exist from touching them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        if (isVisible && isResumed()) {
            applyThemeColors();
        }
    }

    /**
     * Detaches currentOverlay from its parent layout without clearing the field; a view that is
     * not a child of a layout is left alone by that layout.
     */
    public void removeOverlay() {
        // The overlay may sit in either layout, so try both
        try {
            mainLayout.removeView(currentOverlay);
        } catch (Exception e) {}

        try {
            captureLayout.removeView(currentOverlay);
        } catch (Exception e) {}

    }

    /**
     * Sets uCrop to save its output as PNG at quality 100 and returns the same builder, so the
     * call can be chained into start().
     */
    private UCrop configureCrop(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        return uCrop.withOptions(options);
    }
}
