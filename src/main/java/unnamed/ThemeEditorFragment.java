/*
 * Shows a scaled-down preview of a themed screen and lets the user recolor its parts, replace tab
 * and profile icons, pick a status bubble and set a background image, writing each choice into the
 * project folder at themeBasePath plus themeFolderName. onCreateView finds the preview views and
 * loads saved colors and images through applyThemeResources. It then builds the menus and two
 * full-width panels, and only after that fills the bubble and color grids, which live inside
 * layouts setupPopups inflates. Tapping a preview area opens its menu, and a menu button stores
 * the target view's id in selectedTarget before opening the color panel, the bubble picker or the
 * icon maker. applyColor and onActivityResult both switch on selectedTarget to decide which view
 * to repaint and which project files to rewrite, while saveCapture renders the preview to
 * capture1.png at several lifecycle points.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.io.IOException;
import java.io.InputStream;

public class ThemeEditorFragment extends Fragment {
    /**
     * Index of the last bubble thumbnail tapped, read back from the thumbnail's view id and used
     * to build the bubble asset names and the value stored in project.xml.
     */
    private int selectedIndex;
    /**
     * Layout id of the preview element being edited, set by the menu buttons before the color
     * panel or icon maker opens. applyColor and the request-99 branch of onActivityResult switch
     * on it; the starting value 0 matches no case there, so nothing is repainted or written until
     * a menu button has set it.
     */
    int selectedTarget = 0;
    public View rootView;
    /**
     * Last swatch tapped in the color panel. The alpha bar reapplies this swatch's color while it
     * is dragged, and does nothing while this is still null, that is, before the first swatch tap.
     */
    ImageView selectedColorView;

    /**
     * Both full-width panels are created at the end of setupPopups: bubblePanel wraps
     * popupContainer with the bubble thumbnails, and slidePanel wraps settingsLayout with the
     * three palette rows, the alpha bar and the panel title.
     */
    private FullWidthPopup bubblePanel;
    private FullWidthPopup slidePanel;
    /**
     * One anchored menu per tappable preview area; each is shown next to the preview view that was
     * tapped and dismissed by its own buttons.
     */
    private AnchorPopup actionBarPopup;
    private AnchorPopup iconPopup;
    private AnchorPopup searchPopup;
    private AnchorPopup headerPopup;
    private AnchorPopup listPopup;
    /**
     * Alpha applied on top of every picked color. applyColor reads its progress even when the bar
     * is hidden, so each menu button sets the progress before opening the panel: 255 and hidden
     * for opaque targets, 100 and visible for translucent ones.
     */
    private SeekBar alphaSeekBar;
    String projectPath;

    public static ThemeEditorFragment newInstance() {
        return new ThemeEditorFragment();
    }

    RelativeLayout rootLayout;
    CustomFloatingActionButton secondFab;
    CustomFloatingActionButton thirdFab;
    CustomFloatingActionButton pickFab;
    RelativeLayout previewLayout;
    RelativeLayout headerLayout;
    ImageView tabUnderline;
    ImageView titleBarBackground;
    TextView titleText;
    ImageView tabIndicator;
    ImageView friendTabIcon;
    ImageView chatTabIcon;
    ImageView recommendTabIcon;
    ImageView gameTabIcon;
    ImageView moreTabIcon;
    ImageView backgroundImage;
    ImageView searchItemBg;
    ImageView searchIcon;
    TextView searchBoxText;
    TextView dividerText;
    TextView sectionHeaderText;
    TextView sectionHeaderFontText;
    TextView dividerLabel;
    TextView listBackgroundText;
    ImageView friendProfileImage;
    TextView friendNameText;
    TextView statusText;
    TextView statusMessageText;
    ImageView mainImageView;
    RelativeLayout contentLayout;
    RelativeLayout settingsLayout;
    RelativeLayout popupContainer;
    TextView popupTitleText;
    ImageView overlayView;
    /**
     * Image chosen in the gallery with request code 0; it becomes the source of the crop.
     */
    Uri imageUri;
    /**
     * Background image shown in backgroundImage. applyThemeResources points it at the project's
     * thm_friendlist_bg.png, the image results overwrite it, and onViewStateRestored redisplays
     * it.
     */
    Uri backgroundUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_theme, container, false);
        // Has to run before projectPath is built, because it restores themeBasePath and
        // themeFolderName from preferences when no base path is held.
        loadPreferences();
        // Project folder path; the same concatenation is repeated inline wherever a project file
        // is read or written.
        projectPath = MainApplication.themeBasePath+MainApplication.themeFolderName;

        rootLayout =  rootView.findViewById(R.id.root_layout);

        secondFab =  rootView.findViewById(R.id.fabSecond);
        secondFab.setOnFabClickListener(new FabClickListener() {
            @Override public void onFabClick(View view) {
                // A fresh capture is written before the activity takes over, so capture1.png
                // matches the preview at that moment. The cast needs the host activity to be a
                // ThemeActivity, otherwise it throws ClassCastException.
                saveCapture();
                ((ThemeActivity) ThemeEditorFragment.this.getActivity()).checkPrefaceExpiry();
            }
        });

        thirdFab =  rootView.findViewById(R.id.fabThird);
        thirdFab.setOnFabClickListener(new FabClickListener() {
            @Override public void onFabClick(View view) {
                saveCapture();
                ((ThemeActivity) ThemeEditorFragment.this.getActivity()).verifyApkExists();
            }
        });

        pickFab =  rootView.findViewById(R.id.fabFirst);
        pickFab.setOnFabClickListener(new FabClickListener() {
            @Override public void onFabClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK);

                i.setType("vnd.android.cursor.dir/image");
                i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 0 routes the picked image into the crop branch of onActivityResult.
                startActivityForResult(i, 0);
            }
        });

        previewLayout =  rootView.findViewById(R.id.preview_layout);
        // The empty listener still makes the layout clickable, so taps on it are consumed here
        // instead of passing to views behind it.
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });

        mainImageView =  rootView.findViewById(R.id.main_image);
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });

        headerLayout =  rootView.findViewById(R.id.chat_header_layout);
        tabUnderline =  rootView.findViewById(R.id.tab_underline);

        titleBarBackground =  rootView.findViewById(R.id.action_bar_background);
        titleBarBackground.setOnClickListener(new View.OnClickListener() {
            // Each preview tap first removes the previous highlight so only one overlay exists at
            // a time, then adds a new overlay over the tapped view and opens that area's menu
            // anchored to it.
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), titleBarBackground, true);
                onPreviewChanged();
                actionBarPopup.show(titleBarBackground);
            }
        });

        titleText =  rootView.findViewById(R.id.action_bar_title);

        tabIndicator =  rootView.findViewById(R.id.friend_tab_menu);
        tabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), tabIndicator, true);
                onPreviewChanged();
                iconPopup.show(tabIndicator);
            }
        });

        friendTabIcon =  rootView.findViewById(R.id.friend_tab_icon);
        chatTabIcon =  rootView.findViewById(R.id.chat_tab_icon);
        recommendTabIcon =  rootView.findViewById(R.id.own_profile);
        gameTabIcon =  rootView.findViewById(R.id.game_tab_icon);
        moreTabIcon =  rootView.findViewById(R.id.more_tab_icon);

        backgroundImage =  rootView.findViewById(R.id.thm_friendlist_bg);
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });

        searchItemBg =  rootView.findViewById(R.id.chat_search_area_background);
        searchItemBg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                // The last argument of addOverlayImageView is true for the action bar and tab
                // strip and false for the search bar, section header and list. The menu buttons
                // pass the same flag when they re-add the overlay for the same view.
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), searchItemBg, false);
                onPreviewChanged();
                searchPopup.show(searchItemBg);
            }
        });

        searchIcon =  rootView.findViewById(R.id.search_item_icon);
        searchBoxText =  rootView.findViewById(R.id.search_item_text);

        dividerText =  rootView.findViewById(R.id.divider_text);

        sectionHeaderText =  rootView.findViewById(R.id.chat_recommended_section_header);
        sectionHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), sectionHeaderText, false);
                onPreviewChanged();
                headerPopup.show(sectionHeaderText);
            }
        });

        sectionHeaderFontText =  rootView.findViewById(R.id.chat_recommended_section_font);
        dividerLabel =  rootView.findViewById(R.id.division_view);

        listBackgroundText =  rootView.findViewById(R.id.chat_recommended_list_background);
        listBackgroundText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), listBackgroundText, false);
                onPreviewChanged();
                listPopup.show(listBackgroundText);
            }
        });

        friendProfileImage =  rootView.findViewById(R.id.recommend_icon);
        friendNameText =  rootView.findViewById(R.id.list_item_title_text);
        statusText =  rootView.findViewById(R.id.list_item_description_text);
        statusMessageText =  rootView.findViewById(R.id.list_item_status_view);

        contentLayout =  rootView.findViewById(R.id.content_layout);

        // Order matters here: applyThemeResources needs every view found above, and setupPopups
        // creates popupContainer and settingsLayout. populateBubbleOptions and
        // populateColorPalettes then fill those two layouts, so calling either before setupPopups
        // would hit a null layout.
        applyThemeResources();
        setupPopups();
        populateBubbleOptions();
        populateColorPalettes();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are reloaded first in case the static project paths were lost while the
        // fragment was away, then capture1.png is rewritten from the current preview.
        loadPreferences();
        saveCapture();
    }

    public void loadPreferences() {
        // Restores only when no base path is held, so once a path is set the stored preferences
        // are not read again, even if they change later. All six values come from the
        // ThemeOnResume file; missing keys become empty strings or false.
        if (MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")) {
            SharedPreferences prefs = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
            MainApplication.themeBasePath = prefs.getString("gDefaultPath", "");
            MainApplication.themeFolderName = prefs.getString("gCurrentProjectId", "");
            MainApplication.projectName = prefs.getString("projectName", "");
            MainApplication.accountName = prefs.getString("user_email", "");
            MainApplication.mediaId = prefs.getString("mediaId", "");
            MainApplication.isProjectOpen = prefs.getBoolean("open", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        // Writes the capture on the way out, so the saved preview matches the last edits made on
        // this screen.
        saveCapture();
        super.onPause();
    }

    /**
     * Stretches bitmap to exactly wantedWidth by wantedHeight, ignoring aspect ratio, and returns
     * a new ARGB_8888 bitmap without changing the source. The matrix scales about the output
     * centre and the source is drawn so that its centre lands on that point. Example: 1080 x 1500
     * into 720 x 1000 draws at (-180, -250), and scaling by 2/3 about (360, 500) moves the left
     * edge from -180 to 0 and the right edge from 900 to 720.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(), wantedWidth / 2.0F, wantedHeight / 2.0F);
        Canvas canvas = new Canvas(output);
        canvas.setMatrix(m);
        // getWidth() / 2 and getHeight() / 2 use integer division, so an odd source size is offset
        // by half a pixel before scaling.
        canvas.drawBitmap(bitmap, wantedWidth / 2.0F - bitmap.getWidth() / 2, wantedHeight / 2.0F - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Renders previewLayout to capture1.png in the project folder, scaled to captureWidth wide
     * with the height keeping the aspect ratio. Called on resume, on pause, and before either
     * action button hands off to the activity.
     */
    public void saveCapture() {
        Bitmap bitmap;
        int h;
        int w;
        // If the drawing cache cannot be built, getHeight throws on the missing bitmap and the
        // method returns without writing anything.
        try {
            previewLayout.buildDrawingCache();
            bitmap = previewLayout.getDrawingCache();
            h = bitmap.getHeight();
            w = bitmap.getWidth();
        }
        catch (Exception e){
            return;
        }
        try {
            // The height is scaled from the old width first, with the multiplication before the
            // division. Example: a 1080 x 1500 capture with captureWidth 720 gives 720 * 1500 /
            // 1080 = 1000.
            h = MainApplication.captureWidth * h / w;
            w = MainApplication.captureWidth;
            bitmap = scaleBitmap(bitmap, w, h);
            // Overwrites capture1.png in the project folder. The folder has to exist already;
            // otherwise FileOutputStream throws and the failure is only printed.
            FileOutputStream stream = new FileOutputStream(MainApplication.themeBasePath+MainApplication.themeFolderName+"/capture1.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            bitmap.recycle();
        }
    }

    /**
     * Builds the option menu for each preview area and the two full-width panels. slidePanel and
     * bubblePanel are created at the end, but handlers only use them when clicked, after this
     * method has returned.
     */
    public void setupPopups() {
        RelativeLayout actionBarMenu = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.action_bar_menu, null);
        actionBarPopup = new AnchorPopup(getActivity(), R.style.Popup, actionBarMenu, actionBarMenu);

        Button actionBarBg = actionBarMenu.findViewById(R.id.action_bar_item_background);
        // Every color-target button follows the same steps: move the highlight to the target view,
        // set the panel title, store the target id for applyColor, reset the alpha bar and open
        // slidePanel over the preview. Progress 255 with the bar hidden makes the chosen color
        // fully opaque.
        actionBarBg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), titleBarBackground, true);
                popupTitleText.setText("액션바 배경");
                // selectedTarget has to be set before any swatch is tapped, because applyColor
                // picks both the view to repaint and the files to write from it.
                selectedTarget = R.id.action_bar_background;
                actionBarPopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                slidePanel.show(previewLayout);
            }
        });

        Button actionBarText = actionBarMenu.findViewById(R.id.action_bar_item_text);
        actionBarText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), titleText, true);
                popupTitleText.setText("액션바 텍스트 컬러");
                selectedTarget = R.id.action_bar_title;
                actionBarPopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                slidePanel.show(previewLayout);
            }
        });

        RelativeLayout tabPopup = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.tab_popup_menu, null);
        iconPopup = new AnchorPopup(getActivity(), R.style.Popup, tabPopup, tabPopup);

        Button tabMenuBackground = tabPopup.findViewById(R.id.tab_menu_background);
        tabMenuBackground.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), tabIndicator, true);
                popupTitleText.setText("탭 메뉴 배경 컬러");
                selectedTarget = R.id.friend_tab_menu;
                slidePanel.show(previewLayout);
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                iconPopup.dismiss();
            }
        });

        Button tabFriendsIcon = tabPopup.findViewById(R.id.tab_friend_icon);
        // Icon buttons skip the color panel: they store the target id, pass it to MakeIcon as
        // selectedObject and wait for request code 99, where onActivityResult reloads the matching
        // image files from the project folder.
        tabFriendsIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), friendTabIcon, true);
                iconPopup.dismiss();
                selectedTarget = R.id.friend_tab_icon;
                Intent i = new Intent(ThemeEditorFragment.this.getActivity(), MakeIcon.class);
                i.putExtra("selectedObject", selectedTarget);
                startActivityForResult(i, 99);
            }
        });

        Button tabChatsIcon = tabPopup.findViewById(R.id.tab_chatting_icon);
        tabChatsIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), chatTabIcon, true);
                iconPopup.dismiss();
                selectedTarget = R.id.chat_tab_icon;
                Intent i = new Intent(ThemeEditorFragment.this.getActivity(), MakeIcon.class);
                i.putExtra("selectedObject", selectedTarget);
                startActivityForResult(i, 99);
            }
        });

        Button tabProfileIcon = tabPopup.findViewById(R.id.tab_info_icon);
        tabProfileIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), recommendTabIcon, true);
                iconPopup.dismiss();
                // The profile tab button uses the own_profile id; the request-99 branch maps that
                // id back to recommendTabIcon.
                selectedTarget = R.id.own_profile;
                Intent i = new Intent(ThemeEditorFragment.this.getActivity(), MakeIcon.class);
                i.putExtra("selectedObject", selectedTarget);
                startActivityForResult(i, 99);
            }
        });

        Button tabGameIcon = tabPopup.findViewById(R.id.tab_game_icon);
        tabGameIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), gameTabIcon, true);
                iconPopup.dismiss();
                selectedTarget = R.id.game_tab_icon;
                Intent i = new Intent(ThemeEditorFragment.this.getActivity(), MakeIcon.class);
                i.putExtra("selectedObject", selectedTarget);
                startActivityForResult(i, 99);
            }
        });

        Button tabMoreIcon = tabPopup.findViewById(R.id.tab_more_icon);
        tabMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), moreTabIcon, true);
                iconPopup.dismiss();
                selectedTarget = R.id.more_tab_icon;
                Intent i = new Intent(ThemeEditorFragment.this.getActivity(), MakeIcon.class);
                i.putExtra("selectedObject", selectedTarget);
                startActivityForResult(i, 99);
            }
        });

        Button tabUnderlineIcon = tabPopup.findViewById(R.id.tab_underline_button);
        tabUnderlineIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), tabUnderline, true);
                popupTitleText.setText("탭 선택바");
                selectedTarget = R.id.tab_underline;
                // Translucent targets start at progress 100 with the bar visible, so the user can
                // change the alpha after picking a swatch. In applyColor, 100 becomes the alpha
                // byte 0x64.
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(View.VISIBLE);
                slidePanel.show(previewLayout);
                iconPopup.dismiss();
            }
        });

        RelativeLayout searchBarMenu = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.search_bar_menu, null);
        searchPopup = new AnchorPopup(getActivity(), R.style.Popup, searchBarMenu, searchBarMenu);

        Button searchBarBackground = searchBarMenu.findViewById(R.id.search_bar_item_background);
        searchBarBackground.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), searchItemBg, false);
                selectedTarget = R.id.chat_search_area_background;
                popupTitleText.setText("검색창 배경 컬러");
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(View.VISIBLE);
                slidePanel.show(previewLayout);
                searchPopup.dismiss();
            }
        });

        Button searchBarText = searchBarMenu.findViewById(R.id.search_bar_item_text);
        searchBarText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), searchBoxText, false);
                selectedTarget = R.id.search_item_text;
                popupTitleText.setText("검색창 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                slidePanel.show(previewLayout);
                searchPopup.dismiss();
            }
        });

        RelativeLayout headerBarMenu = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.header_bar_menu, null);
        headerPopup = new AnchorPopup(getActivity(), R.style.Popup, headerBarMenu, headerBarMenu);

        Button headerBarBackground = headerBarMenu.findViewById(R.id.header_bar_item_background);
        headerBarBackground.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), sectionHeaderText, false);
                selectedTarget = R.id.chat_recommended_section_header;
                popupTitleText.setText("헤더 배경 컬러");
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(View.VISIBLE);
                slidePanel.show(previewLayout);
                headerPopup.dismiss();
            }
        });

        Button headerBarText = headerBarMenu.findViewById(R.id.header_bar_item_text);
        headerBarText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), sectionHeaderFontText, false);
                selectedTarget = R.id.chat_recommended_section_font;
                popupTitleText.setText("헤더 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                slidePanel.show(previewLayout);
                headerPopup.dismiss();
            }
        });

        RelativeLayout listBarMenu = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.list_bar_menu, null);
        listPopup = new AnchorPopup(getActivity(), R.style.Popup, listBarMenu, listBarMenu);

        Button listBackgroundButton = listBarMenu.findViewById(R.id.list_item_background_button);
        listBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), listBackgroundText, false);
                selectedTarget = R.id.chat_recommended_list_background;
                popupTitleText.setText("목록 배경 컬러");
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(View.VISIBLE);
                slidePanel.show(previewLayout);
                listPopup.dismiss();
            }
        });

        Button listNameButton = listBarMenu.findViewById(R.id.list_item_title_text_button);
        listNameButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), friendNameText, false);
                selectedTarget = R.id.list_item_title_text;
                popupTitleText.setText("친구 이름 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                slidePanel.show(previewLayout);
                listPopup.dismiss();
            }
        });

        Button listStatusMessageBubbleButton = listBarMenu.findViewById(R.id.list_item_status_message_bubble_button);
        listStatusMessageBubbleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), statusMessageText, false);
                // Opens the bubble picker and leaves selectedTarget unchanged. Bubble taps save
                // directly and never go through applyColor.
                bubblePanel.show(previewLayout);
                listPopup.dismiss();
            }
        });

        Button listStatusMessageButton = listBarMenu.findViewById(R.id.list_item_status_message_font_button);
        listStatusMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), statusMessageText, false);
                selectedTarget = R.id.list_item_status_view;
                popupTitleText.setText("상태 메세지 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                slidePanel.show(previewLayout);
                listPopup.dismiss();
            }
        });

        Button listProfileButton = listBarMenu.findViewById(R.id.list_item_profile_icon_button);
        listProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                removeOverlay();
                overlayView = MainApplication.addOverlayImageView(rootView, getActivity(), friendProfileImage, false);
                MainApplication.showToast("프로필 이미지 선택");
                listPopup.dismiss();
                selectedTarget = R.id.recommend_icon;
                Intent i = new Intent(ThemeEditorFragment.this.getActivity(), MakeIcon.class);
                i.putExtra("selectedObject", selectedTarget);
                startActivityForResult(i, 99);
            }
        });

        // Both panels are built last. The button handlers above use them only when tapped, after
        // this method has returned, but populateBubbleOptions and populateColorPalettes need these
        // layouts as soon as onCreateView calls them.
        popupContainer = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.chat_tab_popup_layout, null);
        bubblePanel = new FullWidthPopup(getActivity(), R.style.Popup, popupContainer, popupContainer);

        settingsLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.color_settings, null);
        slidePanel = new FullWidthPopup(getActivity(), R.style.Popup, settingsLayout, settingsLayout);
    }


    /**
     * Called before each preview menu opens and at the start of onActivityResult. Its body is
     * empty, so those calls have no effect.
     */
    public void onPreviewChanged() {
    }

    public void applyThemeResources() {
        // Preferences are re-read so the project paths are set even when this runs from
        // setUserVisibleHint after the static fields were cleared.
        loadPreferences();
        // Clearing to a transparent resource first makes the following setImageURI decode the file
        // again; ImageView skips the reload when it is given the URI it already shows.
        backgroundImage.setImageResource(R.drawable.transparent);
        backgroundUri = Uri.fromFile(new File(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_friendlist_bg.png"));
        backgroundImage.setImageURI(backgroundUri);

        String path = "/res/values/project.xml";
        // project.xml keeps, under the name of each generated 9-patch, the color that image was
        // painted with. The preview reads that color string instead of decoding the image.
        String value = MainApplication.readXmlElementText(path, "string", "thm_general_title_bg.9.png");
        int color;

        // Every lookup below follows this pattern: parse the stored string and, if
        // Color.parseColor throws because the value is null or malformed, fall back to a fixed
        // default. Example: a stored "#643366cc" is used as is, while an unparseable value gives
        // #ff212121 for the title bar.
        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#ff212121");
        }

        titleBarBackground.setBackgroundColor(color);

        path = "/res/values/colors.xml";
        value = MainApplication.readXmlElementText(path, "color", "thm_general_searchbox_font_color");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#62493f");
        }

        searchBoxText.setTextColor(color);

        path = "/res/values/colors.xml";
        value = MainApplication.readXmlElementText(path, "color", "thm_action_bar_title_font_color");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#ffffff");
        }

        titleText.setTextColor(color);

        path = "/res/values/project.xml";
        value = MainApplication.readXmlElementText(path, "string", "tab_indicator_bg.9.png");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#ff424242");
        }

        tabIndicator.setBackgroundColor(color);

        path = "/res/values/project.xml";
        value = MainApplication.readXmlElementText(path, "string", "thm_main_tab_underline_image.9.png");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#fcf15e");
        }

        tabUnderline.setBackgroundColor(color);

        path = "/res/values/project.xml";
        value = MainApplication.readXmlElementText(path, "string", "thm_general_default_list_section_header_bg.9.png");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#66ffffff");
        }

        sectionHeaderText.setBackgroundColor(color);

        path = "/res/values/colors.xml";
        value = MainApplication.readXmlElementText(path, "color", "default_list_background");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#66ffffff");
        }

        listBackgroundText.setBackgroundColor(color);

        path = "/res/drawable/thm_general_default_list_search_item_bg.xml";
        // Drawable and color-state files hold the color in an android:color attribute rather than
        // in element text, so these entries use readXmlAttribute.
        value = MainApplication.readXmlAttribute(path, "solid", "android:color");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#66ffffff");
        }

        searchItemBg.setBackgroundColor(color);

        path = "/res/color/thm_general_default_list_section_header_font_color.xml";
        value = MainApplication.readXmlAttribute(path, "item", "android:color");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#62493f");
        }

        sectionHeaderFontText.setTextColor(color);


        path = "/res/color/thm_general_default_list_item_title_font_color.xml";
        value = MainApplication.readXmlAttribute(path, "item", "android:color");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#2a3a26");
        }

        friendNameText.setTextColor(color);

        path = "/res/color/thm_friendlist_message_font_color.xml";
        value = MainApplication.readXmlAttribute(path, "item", "android:color");

        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            color = Color.parseColor("#62493f");
        }

        statusMessageText.setTextColor(color);
        // The old bubble is cleared before the stored one is applied. A value saved by the bubble
        // picker, such as "bubble2", is looked up as a drawable of the app package; if no drawable
        // has that name, getIdentifier returns 0 and setBackgroundResource(0) leaves no
        // background.
        statusMessageText.setBackgroundResource(R.drawable.transparent);
        path = "/res/values/project.xml";
        value = MainApplication.readXmlElementText(path, "string", "thm_friendlist_friend_status_bubble_bg.9.png");
        statusMessageText.setBackgroundResource(getResources().getIdentifier(value, "drawable", MainApplication.appPackageName));

        // The friend tab shows its _p file while the other tabs show their _n files. Each view is
        // cleared to transparent first so the same path is decoded again.
        friendTabIcon.setImageResource(R.drawable.transparent);
        Uri myUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_friend_icon_p.png");
        friendTabIcon.setImageURI(myUri);

        chatTabIcon.setImageResource(R.drawable.transparent);
        myUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_chatting_icon_n.png");
        chatTabIcon.setImageURI(myUri);

        recommendTabIcon.setImageResource(R.drawable.transparent);
        myUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_recommend_icon_n.png");
        recommendTabIcon.setImageURI(myUri);

        gameTabIcon.setImageResource(R.drawable.transparent);
        myUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_game_icon_n.png");
        gameTabIcon.setImageURI(myUri);

        moreTabIcon.setImageResource(R.drawable.transparent);
        myUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-xhdpi/thm_tab_more_icon_n.png");
        moreTabIcon.setImageURI(myUri);

        friendProfileImage.setImageResource(R.drawable.transparent);
        myUri = Uri.parse(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_default_profile_image.png");
        friendProfileImage.setImageURI(myUri);
    }

    /**
     * Adds one 130 x 130 px thumbnail to the bubble panel for each entry of bubbleResourceIds.
     */
    public void populateBubbleOptions() {
        LinearLayout optionsFrame = (LinearLayout) popupContainer.findViewById(R.id.friendTabThumbnailsLayout);
        for (int i = 0;MainApplication.bubbleResourceIds.length > i; i++) {
            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(130, 130);
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 10;
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(MainApplication.bubbleResourceIds[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The id is the index into bubbleResourceIds and into the bubble asset names, and the
            // click handler reads it back.
            imageView.setId(i);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The index is read back from the thumbnail's id. Example: the third thumbnail
                    // has id 2, so the preview gets bubbleResourceIds[2], bubble2.9.png is saved
                    // for hdpi, xbubble2.9.png for xhdpi, and project.xml gets "bubble2".
                    selectedIndex = v.getId();
                    statusMessageText.setBackgroundResource(MainApplication.bubbleResourceIds[selectedIndex]);

                    Bitmap savebmp = loadAssetBitmap("bubble"+selectedIndex+".9.png");
                    MainApplication.saveBitmapAsPng(savebmp, "/res/drawable-hdpi/thm_friendlist_friend_status_bubble_bg.9.png");

                    savebmp = loadAssetBitmap("xbubble"+selectedIndex+".9.png");
                    MainApplication.saveBitmapAsPng(savebmp, "/res/drawable-xhdpi/thm_friendlist_friend_status_bubble_bg.9.png");

                    String path = "/res/values/project.xml";
                    // applyThemeResources resolves this value through getIdentifier. For the
                    // preview to reload the same bubble later, the drawable named bubble<index>
                    // has to be the one at that index of bubbleResourceIds.
                    MainApplication.writeXmlElementText(path, "string", "thm_friendlist_friend_status_bubble_bg.9.png", "bubble"+selectedIndex);
                }
            });

            optionsFrame.addView(imageView);
        }
    }

    /**
     * Decodes a bitmap from the app assets by file name. If the asset cannot be opened, the
     * exception is printed and the null stream is still handed to decodeStream. The stream is
     * closed after decoding and close failures are ignored.
     */
    private Bitmap loadAssetBitmap(String filename) {
        InputStream istr = null;

        AssetManager assetManager = getActivity().getAssets();

        try {
            istr = assetManager.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Fills the three palette rows from the color strings in paletteRow1, paletteRow2 and
     * paletteRow3. Each entry must be a string Color.parseColor accepts, or building the panel
     * throws.
     */
    public void populateColorPalettes() {
        // The alpha bar and panel title are found in settingsLayout, so setupPopups has to have
        // run before this method.
        alphaSeekBar =  settingsLayout.findViewById(R.id.alphaBar);
        popupTitleText =  settingsLayout.findViewById(R.id.popup_title);

        alphaSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Drag moves only repaint the preview, while the release repaints and also writes
                // the project files, so the files are written once per drag instead of on every
                // move. Returning false leaves the event to the SeekBar, so its thumb still moves.
                if (selectedColorView != null) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int color = ((ColorDrawable) selectedColorView.getBackground()).getColor();
                        applyColor(color, false);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        int color = ((ColorDrawable) selectedColorView.getBackground()).getColor();
                        applyColor(color, true);
                    }
                }
                return false;
            }
        });

        // The bar starts opaque; each menu button sets the progress again for its own target
        // before the panel opens.
        alphaSeekBar.setProgress(255);

        // Swatch edge length in pixels from getIconSizeForDensity, shared by all three palette
        // rows.
        int size = MainApplication.getIconSizeForDensity();

        TableRow row_1 =  settingsLayout.findViewById(R.id.colorPalette1);

        for (int i = 0;MainApplication.paletteRow1.length > i; i++) {
            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(size, size);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            imageView.setLayoutParams(layoutParams);
            // setBackgroundColor gives the swatch a ColorDrawable background. The click handler
            // and the alpha listener cast that background back to read the color.
            imageView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[i]));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setId(i);

            // A tap remembers the swatch for the alpha bar, then applies and saves its color at
            // once, using the current alpha.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectedColorView = (ImageView) view;
                    int color = ((ColorDrawable) view.getBackground()).getColor();
                    applyColor(color, true);
                }
            });

            row_1.addView(imageView);
        }


        TableRow row_2 =  settingsLayout.findViewById(R.id.colorPalette2);

        for (int i = 0;MainApplication.paletteRow2.length > i; i++) {
            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(size, size);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[i]));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setId(i);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectedColorView = (ImageView) view;
                    int color = ((ColorDrawable) view.getBackground()).getColor();
                    applyColor(color, true);
                }
            });

            row_2.addView(imageView);
        }

        TableRow row_3 =  settingsLayout.findViewById(R.id.colorPalette3);

        for (int i = 0;MainApplication.paletteRow3.length > i; i++) {
            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(size, size);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[i]));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setId(i);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectedColorView = (ImageView) view;
                    int color = ((ColorDrawable) view.getBackground()).getColor();
                    applyColor(color, true);
                }
            });

            row_3.addView(imageView);
        }
    }

    /**
     * Combines the picked RGB with the alpha bar's progress, repaints the view named by
     * selectedTarget and, when write is true, saves the color into that target's project files.
     * Example: color 0xff3366cc with progress 100 gives alphaHex "64" and colorHex "ff3366cc",
     * whose substring is "3366cc", so the result is #643366cc.
     */
    public void applyColor(int selectedColor, boolean write) {
        int alpha = alphaSeekBar.getProgress();

        // Keep a minimum alpha so the picked color never becomes fully transparent
        if(alpha <= 0x11)
        {
            alpha = 0x11;
        }

        // substring(2, 8) expects eight hex digits, which holds when the picked color's alpha byte
        // is 0x10 or more. The floor above keeps alphaHex at two digits as long as the progress
        // stays at 255 or below.
        String colorHex = Integer.toHexString(selectedColor);
        String alphaHex = Integer.toHexString(alpha);
        String argbHex = alphaHex+colorHex.substring(2,8);

        selectedColor =  Color.parseColor("#"+argbHex);
        String path;

        // Ids not listed here, such as the starting 0 or the icon targets, match no case and
        // change nothing.
        switch(selectedTarget) {
            case R.id.action_bar_background:
                titleBarBackground.setBackgroundColor(selectedColor);
                if (write) {
                    path = "/res/values/project.xml";
                    // Saved strings always have eight hex digits, since the alpha is at least
                    // 0x11. The color is recorded in project.xml for applyThemeResources and also
                    // passed to createColoredBitmapFile for the image file of the same name.
                    MainApplication.writeXmlElementText(path, "string", "thm_general_title_bg.9.png", "#" + Integer.toHexString(selectedColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_general_title_bg.9.png", selectedColor);
                }
                break;
            case R.id.action_bar_title:
                titleText.setTextColor(selectedColor);
                if (write) {
                    path = "/res/values/colors.xml";
                    MainApplication.writeXmlElementText(path, "color", "thm_action_bar_title_font_color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.search_item_text:
                searchBoxText.setTextColor(selectedColor);
                if (write) {
                    // Search text color is written to both a color-state file and the searchbox
                    // entry in colors.xml. applyThemeResources reads back only the colors.xml
                    // entry.
                    path = "/res/color/thm_chatlist_message_font_color.xml";
                    MainApplication.writeXmlAttribute(path, "item", "android:color", "#" + Integer.toHexString(selectedColor));
                    path = "/res/values/colors.xml";
                    MainApplication.writeXmlElementText(path, "color", "thm_general_searchbox_font_color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.friend_tab_menu:
                tabIndicator.setBackgroundColor(selectedColor);
                if (write) {
                    path = "/res/values/project.xml";
                    // The normal and _p indicator entries get the same color, both in project.xml
                    // and as image files.
                    MainApplication.writeXmlElementText(path, "string", "tab_indicator_bg.9.png", "#" + Integer.toHexString(selectedColor));
                    MainApplication.writeXmlElementText(path, "string", "tab_indicator_p_bg.9.png", "#" + Integer.toHexString(selectedColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_bg.9.png", selectedColor);
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_p_bg.9.png", selectedColor);
                }
                break;
            case R.id.tab_underline:
                tabUnderline.setBackgroundColor(selectedColor);
                if (write) {
                    path = "/res/values/project.xml";
                    MainApplication.writeXmlElementText(path, "string", "thm_main_tab_underline_image.9.png", "#" + Integer.toHexString(selectedColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_main_tab_underline_image.9.png", selectedColor);
                }
                break;
            case R.id.chat_search_area_background:
                searchItemBg.setBackgroundColor(selectedColor);
                if (write) {
                    path = "/res/drawable/thm_general_default_list_search_item_bg.xml";
                    MainApplication.writeXmlAttribute(path, "solid", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.chat_recommended_section_header:
                sectionHeaderText.setBackgroundColor(selectedColor);
                if (write) {
                    path = "/res/values/project.xml";
                    MainApplication.writeXmlElementText(path, "string", "thm_general_default_list_section_header_bg.9.png", "#" + Integer.toHexString(selectedColor));
                    // Starts from the template 9-patch in the assets, draws it onto a cleared
                    // ARGB_8888 bitmap of the same size, and then paints part of it with the
                    // chosen color.
                    Bitmap template = loadAssetBitmap("thm_general_default_list_section_header_bg.9.png");
                    Bitmap output = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);

                    final Paint paint = new Paint();
                    paint.setDither(true);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    final Canvas canvas = new Canvas();

                    canvas.setBitmap(output);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(template,0,0,paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(selectedColor);

                    // The fill covers x from 1 up to but not including 11 and y from 1 up to but
                    // not including 35, a 10 x 34 pixel area. Column 0 and row 0 of the template
                    // are left as drawn.
                    int sLeft = 1;
                    int sTop = 1;
                    int sRight = 11;
                    int sBottom = 35;

                    Rect fillRect = new Rect(sLeft, sTop, sRight, sBottom);
                    canvas.drawRect(fillRect, paint);


                    // Written straight into the hdpi folder at its full path rather than through
                    // createColoredBitmapFile.
                    String outputPath = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_general_default_list_section_header_bg.9.png";
                    try {
                        FileOutputStream stream = new FileOutputStream(outputPath);
                        output.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        output.recycle();
                        template.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.chat_recommended_list_background:
                listBackgroundText.setBackgroundColor(selectedColor);
                if (write) {
                    path = "/res/values/colors.xml";
                    MainApplication.writeXmlElementText(path, "color", "default_list_background", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.chat_recommended_section_font:
                sectionHeaderFontText.setTextColor(selectedColor);
                if (write) {
                    path = "/res/color/thm_general_default_list_section_header_font_color.xml";
                    MainApplication.writeXmlAttribute(path, "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.list_item_title_text:
                friendNameText.setTextColor(selectedColor);
                if (write) {
                    path = "/res/color/thm_general_default_list_item_title_font_color.xml";
                    MainApplication.writeXmlAttribute(path, "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.list_item_status_view:
                statusMessageText.setTextColor(selectedColor);
                if (write) {
                    path = "/res/color/thm_friendlist_message_font_color.xml";
                    MainApplication.writeXmlAttribute(path, "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
        }
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The resizing is queued with view.post, so it runs on the UI thread after onViewCreated
        // has returned.
        view.post(new Runnable() {
            @Override
            public void run() {

                // Must come first, because every size below is derived from screenHeight, which
                // this sets to the display height in pixels.
                updateScreenSize();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
                // previewLayout is as tall as the whole display.
                layoutParams.height = MainApplication.screenHeight;
                previewLayout.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) mainImageView.getLayoutParams();
                // H = screenHeight - 4 * actionBarHeight is the height of the preview screen, and
                // every size below is a fraction of H or of the width scaleValue(65, 100, H)
                // returns. Example: screenHeight 1920 and actionBarHeight 112 give H = 1472, so
                // the title bar and each tab row are 1472 / 10 = 147 px tall.
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                layoutParams.height = MainApplication.screenHeight  - MainApplication.actionBarHeight*4;
                mainImageView.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                headerLayout.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) titleBarBackground.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                titleBarBackground.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                // The title and each tab icon take a fifth of the width, so the five tab icons
                // fill one row.
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                titleText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                tabIndicator.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) friendTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                friendTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) tabUnderline.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                // The underline is a tenth of a tab's height, so with H = 1472 it is 147 / 10 = 14
                // px. It is aligned to main_image's left edge.
                layoutParams.height = ((MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10)/10;
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.main_image);
                tabUnderline.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) chatTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                chatTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) recommendTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                recommendTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) gameTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                gameTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) moreTabIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/5;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                moreTabIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                // The background takes eight tenths of H: 1472 * 8 / 10 = 1177 px.
                layoutParams.height = ((MainApplication.screenHeight  - MainApplication.actionBarHeight*4)*8)/10;
                backgroundImage.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) searchItemBg.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                searchItemBg.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) searchIcon.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/10;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                searchIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) searchBoxText.getLayoutParams();
                // The search text takes half the width and the search icon a tenth.
                layoutParams.width = (MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))*5)/10;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/10;
                searchBoxText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) dividerText.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                // Dividers stay 1 px high whatever the screen size.
                layoutParams.height = 1;
                dividerText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) sectionHeaderText.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                // Section header rows are H / 20, which is 73 px when H is 1472.
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/20;
                sectionHeaderText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) sectionHeaderFontText.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/4;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/20;
                sectionHeaderFontText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) dividerLabel.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                layoutParams.height = 1;
                dividerLabel.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) listBackgroundText.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4));
                // With H = 1472, a list row is H / 7 = 210 px, the profile image H / 8 = 184 px
                // and the status line a quarter of that, 46 px.
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/7;
                listBackgroundText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) friendProfileImage.getLayoutParams();
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))/7;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/8;
                friendProfileImage.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) friendNameText.getLayoutParams();
                // The profile, name and status widths divide the row in sevenths: 1, 2 and 4.
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))*2/7;
                layoutParams.height = (MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/8;
                friendNameText.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
                layoutParams.height = ((MainApplication.screenHeight  - MainApplication.actionBarHeight*4)/8)/4;
                layoutParams.width = MainApplication.scaleValue(65, 100, (MainApplication.screenHeight  - MainApplication.actionBarHeight*4))*4/7;
                statusText.setLayoutParams(layoutParams);

            }
        });
    }

    @Override public void onViewStateRestored(Bundle savedInstanceState) {
        try {
            // Shows the background again with FIT_XY after state is restored. Any exception from
            // this lookup is ignored, so restore still continues to super.
            if (!backgroundUri.toString().equals("")) {
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundImage.setImageURI(backgroundUri);
            }
        }
        catch (Exception e){
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Stores the display width in screenWidth and the height in screenHeight, both in pixels. The
     * sizing code in onViewCreated reads screenHeight.
     */
    public void updateScreenSize() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        MainApplication.screenWidth = displayMetrics.widthPixels;
        MainApplication.screenHeight = displayMetrics.heightPixels;
    }

    /**
     * The overlay can sit in either rootLayout or previewLayout, so removal is tried on both and
     * any failure is ignored. On the first tap overlayView is still null.
     */
    public void removeOverlay() {
        try {
            rootLayout.removeView(overlayView);
        }
        catch (Exception e){

        }
        try {
            previewLayout.removeView(overlayView);
        }
        catch (Exception e){

        }
    }

    /**
     * Request code 0 comes from the gallery pick and starts a crop; REQUEST_CROP is the code UCrop.start
     * uses when reporting to this fragment. Only RESULT_OK is handled, so cancelled results change
     * nothing.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("@@@@@", "requestCode:" + requestCode + " resultCode");
        onPreviewChanged();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 9162:
                    // Request code 9162 is handled exactly like the gallery pick.
                    imageUri = data.getData();
                    // The cropped image is written to temp.png at the external storage root. The
                    // UCrop.REQUEST_CROP case reads that same path, so the two must stay in step.
                    Uri mDestinationUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));
                    UCrop ucrop = UCrop.of(imageUri, mDestinationUri);
                    // Crops to a 480:630 aspect ratio and caps the result at 960 x 1260, twice
                    // those numbers. Passing this fragment to start makes the crop result arrive
                    // back in this method.
                    ucrop.withAspectRatio(480, 630);
                    ucrop.withMaxResultSize(960, 1260);
                    ucrop = configureCrop(ucrop);
                    ucrop.start(getActivity(), this);
                    break;

                case 1:
                case UCrop.REQUEST_CROP:
                    // The cropped temp.png is passed to overlayBitmapOnFile along with the
                    // project's background path, and the preview shows UCrop.getOutput(data),
                    // which is that same temp.png.
                    backgroundUri = data.getData();
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_friendlist_bg.png", MainApplication.getExternalStorageRoot()+"/temp.png");
                    backgroundImage.setImageResource(R.drawable.transparent);

                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageURI(UCrop.getOutput(data));
                    break;

                case 2:
                    // Here the image comes straight from the result data with no crop, and its URI
                    // string is passed as the source path.
                    backgroundUri = data.getData();

                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_friendlist_bg.png", backgroundUri.toString());
                    backgroundImage.setImageResource(R.drawable.transparent);

                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageURI(backgroundUri);
                    break;

                case 6709:
                    // Same steps as the crop case, except that the result is shown in
                    // mainImageView instead of the background view.
                    Log.d("%%%%%", UCrop.getOutput(data).toString());
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_friendlist_bg.png", MainApplication.getExternalStorageRoot()+"/temp.png");
                    mainImageView.setImageResource(R.drawable.transparent);
                    mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundUri = data.getData();
                    mainImageView.setImageURI(backgroundUri);
                    break;

                case 99:
                    // Reloads the images MakeIcon wrote for the target chosen before it was
                    // launched. For tab icons the second setImageURI replaces the first, so each
                    // view ends up showing its _n file.
                    String dir = MainApplication.themeBasePath+MainApplication.themeFolderName;
                    switch (selectedTarget) {
                        case R.id.friend_tab_icon:
                            friendTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_friend_icon_p.png"));
                            friendTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_friend_icon_n.png"));
                            break;
                        case R.id.chat_tab_icon:
                            chatTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_chatting_icon_p.png"));
                            chatTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_chatting_icon_n.png"));
                            break;
                        case R.id.recommend_icon:
                            // The profile image is cleared first so the unchanged path is decoded
                            // again and the new file appears.
                            friendProfileImage.setImageResource(R.drawable.transparent);
                            friendProfileImage.setImageURI(Uri.parse(dir + "/res/drawable-hdpi/thm_general_default_profile_image.png"));
                            break;
                        case R.id.own_profile:
                            recommendTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_recommend_icon_p.png"));
                            recommendTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_recommend_icon_n.png"));
                            break;
                        case R.id.game_tab_icon:
                            gameTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_game_icon_p.png"));
                            gameTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_game_icon_n.png"));
                            break;
                        case R.id.more_tab_icon:
                            moreTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_more_icon_p.png"));
                            moreTabIcon.setImageURI(Uri.parse(dir + "/res/drawable-xhdpi/thm_tab_more_icon_n.png"));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Adds PNG output at quality 100 to the crop request and returns the configured UCrop.
     */
    private UCrop configureCrop(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        return uCrop.withOptions(options);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework can call this before onCreateView, while the view fields are still null.
        // The isResumed check limits the reload to a fragment whose views exist, and the preview
        // refreshes each time it becomes visible.
        if (isVisibleToUser && isResumed()) {
            applyThemeResources();
        }
    }
}
