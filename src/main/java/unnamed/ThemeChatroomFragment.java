/*
 * Lets the user restyle a chat-room preview and writes each choice into a theme project on disk.
 * Tapping a preview element draws a highlight over it and opens an anchored popup. A popup button
 * stores the element's view id in selectedTarget and opens either the bubble-icon panel or the
 * shared color panel, and taps there act on that id. Bubble choices copy asset images into the
 * project and record their name in project.xml. Color choices rewrite color XML files or
 * project.xml and, for the two input areas, redraw a tinted image. applyThemeResources reads the
 * same files back when the view is built, and saveCapture snapshots the preview to capture5.png on
 * resume, on pause and before each FAB action.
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

/**
 * Most state lives in static MainApplication fields. The theme path globals that loadPreferences
 * restores are used by saveCapture, applyThemeResources and applyColor to build file paths, so
 * they must be filled before any of those run.
 */
public class ThemeChatroomFragment extends Fragment {

    /**
     * Inflated in onCreateView and passed to addOverlayImageView as the root for highlight
     * overlays.
     */
    View rootView;
    RelativeLayout overlayLayout;
    CustomFloatingActionButton saveFab, previewFab, pickImageFab;

    ImageView backgroundImage, topBarImage, otherProfileIcon, myBubbleIcon, infoBoxIcon, 
            mediaButtonIcon, inputBarImage, inputMessageImage, highlightView;
    TextView headerText, dividerView, otherNameText, otherBubbleText, otherMessageText, myMessageText,
            myMessageNoTailText, timeInfoText, timeStampText, infoCountText;

    /**
     * View id of the element being edited. The popup buttons set it, and the bubble icons,
     * applyColor and the result for request code 99 read it. The value 0 matches no case, so panel
     * taps before any popup choice change nothing.
     */
    int selectedTarget = 0;

    RelativeLayout bubbleIconPanel, colorPanel, chatContainer;
    /**
     * Each popup wraps a layout inflated in setupPopups, which onCreateView calls before
     * returning, so the tap handlers always find them built.
     */
    private AnchorPopup messageStylePopup, otherBubblePopup, myBubblePopup;
    private FullWidthPopup backgroundPopup, colorPopup;
    private TopPopup topColorPopup;

    /**
     * Lives in colorPanel and is shared by every color target; applyColor turns its progress into
     * the alpha byte.
     */
    private SeekBar alphaSeekBar;
    /**
     * Index of the last tapped bubble icon, equal to that icon's view id.
     */
    private int selectedBubbleIndex;
    /**
     * The last tapped swatch. It is null until one is tapped, and the alpha bar applies no color
     * while it is null.
     */
    ImageView selectedSwatch;
    TextView popupTitleText;

    /**
     * Set to the theme's background file in applyThemeResources and replaced by the crop and pick
     * results; onViewStateRestored shows it again.
     */
    Uri backgroundUri;
    /**
     * The image chosen from the gallery, used as the source of the crop.
     */
    Uri pickedUri;

    public static ThemeChatroomFragment newInstance() {
        return new ThemeChatroomFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because a Fragment returns its view for the framework to
        // attach.
        rootView = inflater.inflate(R.layout.fragment_theme_chatroom, container, false);

        // Runs before any path global is used, since applyThemeResources and the FAB captures
        // build file paths from them.
        loadPreferences();

        overlayLayout = (RelativeLayout) rootView.findViewById(R.id.overlayLayout);

        saveFab = (CustomFloatingActionButton) rootView.findViewById(R.id.save_fab);
        saveFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View v) {
                // Captures first so checkPrefaceExpiry sees the current screen in capture5.png. The cast
                // requires the host activity to be a ThemeActivity.
                saveCapture();
                ((ThemeActivity)getActivity()).checkPrefaceExpiry();
            }
        });

        previewFab = (CustomFloatingActionButton) rootView.findViewById(R.id.preview_fab);
        previewFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View v) {
                // Captures first so verifyApkExists shows the screen as it is now.
                saveCapture();
                ((ThemeActivity)getActivity()).verifyApkExists();
            }
        });

        pickImageFab = (CustomFloatingActionButton) rootView.findViewById(R.id.pick_image_fab);
        pickImageFab.setOnFabClickListener(new FabClickListener() {
            @Override
            public void onFabClick(View v) {
                // Request code 0 starts the pick-then-crop path in onActivityResult.
                Intent getImageIntent = new Intent(Intent.ACTION_PICK);
                getImageIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                getImageIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(getImageIntent, 0);
            }
        });

        backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        topBarImage = (ImageView) rootView.findViewById(R.id.top_bar_image);

        headerText = (TextView) rootView.findViewById(R.id.header_text);

        dividerView = (TextView) rootView.findViewById(R.id.divider_view);

        otherProfileIcon = (ImageView) rootView.findViewById(R.id.first_target_icon);
        otherProfileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap handler removes the old highlight before adding a new one, and
                // highlightView keeps only the newest, so one overlay stays on screen. infoBoxIcon
                // and the popups are read when the tap happens, not when the listener is set, so
                // their assignment later in this method is in time.
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoBoxIcon, false);

                resetSelection();
                otherBubblePopup.show(infoBoxIcon);
            }
        });

        otherNameText = (TextView) rootView.findViewById(R.id.other_name_text);
        otherNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoBoxIcon, false);

                resetSelection();
                otherBubblePopup.show(infoBoxIcon);
            }
        });

        otherBubbleText = (TextView) rootView.findViewById(R.id.other_bubble_text);
        otherBubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoBoxIcon, false);

                resetSelection();
                otherBubblePopup.show(infoBoxIcon);
            }
        });

        otherMessageText = (TextView) rootView.findViewById(R.id.other_message_text);
        otherMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoBoxIcon, false);

                resetSelection();
                otherBubblePopup.show(infoBoxIcon);
            }
        });

        myMessageText = (TextView) rootView.findViewById(R.id.my_message_text);
        myMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myBubbleIcon, false);

                resetSelection();
                // Targets on the user's own messages anchor messageStylePopup to myBubbleIcon.
                messageStylePopup.show(myBubbleIcon);
            }
        });

        myMessageNoTailText = (TextView) rootView.findViewById(R.id.my_message_no_tail_text);
        myMessageNoTailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myBubbleIcon, false);

                resetSelection();
                messageStylePopup.show(myBubbleIcon);
            }
        });

        inputBarImage = (ImageView) rootView.findViewById(R.id.input_bar_image);
        inputBarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Templates below version 2 get no input bar entries from applyThemeResources.
                // Here the tap only shows a toast and opens no popup.
                if (MainApplication.templateVersion >= 2) {
                    removeHighlight();
                    highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), inputBarImage, false);

                    resetSelection();
                    myBubblePopup.show(inputBarImage);
                } else {
                    MainApplication.showToast("\ucf00\uc774\ud14c\ub9c8 \ud15c\ud50c\ub9bf \ubc84\uc83c\uc774 \ub0ae\uc544 \uc9c0\uc6d0\ud558\uc9c0 \ubabb\ud569\ub2c8\ub2e4. \n\uc0c8\ub85c\uc6b4 \ud14c\ub9c8 \uc0dd\uc131\uc2dc\uc5d0\ub294 \uc9c0\uc6d0\ud569\ub2c8\ub2e4.");
                }

            }
        });

        inputMessageImage = (ImageView) rootView.findViewById(R.id.input_message_image);

        mediaButtonIcon = (ImageView) rootView.findViewById(R.id.media_button_icon);

        timeInfoText = (TextView) rootView.findViewById(R.id.time_info_text);
        timeInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoBoxIcon, false);

                resetSelection();
                otherBubblePopup.show(infoBoxIcon);
            }
        });

        timeStampText = (TextView) rootView.findViewById(R.id.time_stamp_text);
        timeStampText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myBubbleIcon, false);

                resetSelection();
                messageStylePopup.show(myBubbleIcon);
            }
        });

        infoCountText = (TextView) rootView.findViewById(R.id.info_count_text);
        infoCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myBubbleIcon, false);

                resetSelection();
                messageStylePopup.show(myBubbleIcon);
            }
        });

        infoBoxIcon = (ImageView) rootView.findViewById(R.id.info_box_icon);
        infoBoxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoBoxIcon, false);

                resetSelection();
                otherBubblePopup.show(infoBoxIcon);
            }
        });

        myBubbleIcon = (ImageView) rootView.findViewById(R.id.other_bubble_icon);
        myBubbleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myBubbleIcon, false);

                resetSelection();
                messageStylePopup.show(myBubbleIcon);
            }
        });

        chatContainer = (RelativeLayout) rootView.findViewById(R.id.chat_container);

        // The order matters. applyThemeResources writes into the views found above. setupPopups
        // creates bubbleIconPanel and colorPanel, which populateBubbleIcons and
        // populateColorSwatches then fill. populateColorSwatches also binds popupTitleText and
        // alphaSeekBar, which the popup buttons use when tapped.
        applyThemeResources();     // 테마 폰트와 색상 적용
        setupPopups();
        populateBubbleIcons();
        populateColorSwatches();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the globals before saveCapture, whose output path is built from themeBasePath and
        // themeFolderName.
        loadPreferences();
        // While the container has no laid-out size, its drawing cache is null, and saveCapture
        // returns at its first catch without writing a file.
        saveCapture();
    }

    public void loadPreferences() {
        // Refills from "ThemeOnResume" only when themeBasePath is null or empty, so values already
        // in memory are never overwritten. Missing keys become "" or false.
        if (MainApplication.themeBasePath == null || MainApplication.themeBasePath.equals("")) {
            // onResume 상태에서 생성된 정보 불러오기
            SharedPreferences prefs = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
            // The key names differ from the field names (for example gDefaultPath fills
            // themeBasePath), so renaming a key here without renaming it where "ThemeOnResume" is
            // written loses that value.
            MainApplication.themeBasePath = prefs.getString("gDefaultPath", "");
            MainApplication.themeFolderName = prefs.getString("gCurrentProjectId", "");
            MainApplication.projectName = prefs.getString("projectName", "");
            MainApplication.userEmail = prefs.getString("user_email", "");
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
        // Captures before super.onPause so the preview is saved each time the fragment leaves the
        // screen.
        saveCapture();
        super.onPause();
    }
    /**
     * Stretches bitmaporg to exactly width by height. The bitmap is drawn with its center on the
     * pivot, and scaling about that pivot then maps its edges onto the target edges. Example: a
     * 1080x1920 source into 540x960 gives scale 0.5 and is drawn at (-270,-480). Around pivot
     * (270,480) the left edge becomes 270 + 0.5*(-540) = 0 and the right edge 810 becomes 540.
     */
    public Bitmap scaleBitmap(Bitmap bitmaporg, int width, int height) {
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float scaleX = (float) width / bitmaporg.getWidth();
        float scaleY = (float) height / bitmaporg.getHeight();
        float pivotX = width / 2.0f;
        float pivotY = height / 2.0f;

        Matrix transformation = new Matrix();
        transformation.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(background);
        canvas.setMatrix(transformation);
        // FILTER_BITMAP_FLAG smooths the pixels while the matrix scales them.
        canvas.drawBitmap(bitmaporg, pivotX - bitmaporg.getWidth() / 2, pivotY - bitmaporg.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return background;
    }
    /**
     * Writes the chat container to capture5.png in the theme folder as a PNG, scaled to
     * MainApplication.captureWidth wide with its aspect kept. Example: a 900x1600 cache with
     * captureWidth 540 gives 540x960. A null cache returns at the first catch. A zero width or a
     * write error is caught by the second catch and only logged.
     */
    public void saveCapture() {
        Bitmap bitmap;
        int h;
        int w;
        try {
            chatContainer.buildDrawingCache();
            bitmap = chatContainer.getDrawingCache();
            h = bitmap.getHeight();
            w = bitmap.getWidth();
        } catch (Exception e) {
            return;
        }
        try {

            // The product h * captureWidth is computed before the integer division, so the height
            // is rounded down only once.
            bitmap = scaleBitmap(bitmap, MainApplication.captureWidth, (h * MainApplication.captureWidth / w));
            // The theme folder must already exist, since FileOutputStream does not create
            // directories and the failure here is only logged.
            FileOutputStream out = new FileOutputStream(MainApplication.themeBasePath + MainApplication.themeFolderName + "/capture5.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bitmap is the scaled copy once scaleBitmap has returned, and otherwise still the
            // drawing-cache bitmap.
            bitmap.recycle();
        }
    }

    public void resetSelection() {
    }

    /**
     * Builds the three element popups and the two panels. Every button follows the same steps:
     * move the highlight to its target, dismiss its popup, set selectedTarget, then open the
     * bubble panel or a color popup. This way selectedTarget is set before any panel tap reads it.
     */
    public void setupPopups() {

        // Inflated with a null parent, so the root's own layout attributes are not applied and the
        // popup sizes the view.
        RelativeLayout messageStylePopupLayout =
                (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.panel_popup_message_style, null);
        messageStylePopup = new AnchorPopup(getActivity(), R.style.Popup, messageStylePopupLayout,
                messageStylePopupLayout);
        Button myMessageBackgroundButton = (Button) messageStylePopupLayout.findViewById(R.id.my_message_background);
        myMessageBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myMessageText, false);

                messageStylePopup.dismiss();

                // Both own-message bubbles come from messageStylePopup; this button edits the
                // tailed bubble and the next one edits the no-tail bubble.
                selectedTarget = R.id.my_message_text;
                backgroundPopup.show(chatContainer);
            }
        });
        Button myMessageNoTailBackgroundButton = (Button) messageStylePopupLayout.findViewById(R.id.my_message_no_tail_background);
        myMessageNoTailBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myMessageNoTailText, false);

                messageStylePopup.dismiss();

                selectedTarget = R.id.my_message_no_tail_text;
                backgroundPopup.show(chatContainer);
            }
        });
        Button myMessageTextSwatchButton = (Button) messageStylePopupLayout.findViewById(R.id.my_message_text_swatches);
        myMessageTextSwatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), myMessageText, false);

                // For text colors the alpha bar is reset to 255 and hidden, so applyColor writes
                // alpha ff and the text stays opaque.
                popupTitleText.setText("\ub0b4 \uba54\uc138\uc9c0 \ud14d\uc2a4\ud2b8 \uceec\ub7ec");

                selectedTarget = R.id.my_message_text;
                messageStylePopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                colorPopup.show(chatContainer);
            }
        });
        Button infoCountSwatchButton = (Button) messageStylePopupLayout.findViewById(R.id.info_count_swatches);
        infoCountSwatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), infoCountText, false);

                popupTitleText.setText("\uba54\uc2dc\uc9c0 \ud655\uc778 \uc22b\uc790 \ud14d\uc2a4\ud2b8 \uceec\ub7ec");

                selectedTarget = R.id.info_count_text;
                messageStylePopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                colorPopup.show(chatContainer);
            }
        });

        RelativeLayout otherBubblePopupLayout =
                (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.panel_popup_other_bubble, null);
        otherBubblePopup = new AnchorPopup(getActivity(), R.style.Popup, otherBubblePopupLayout,
                otherBubblePopupLayout);
        Button otherMessageBackgroundButton = (Button) otherBubblePopupLayout.findViewById(R.id.other_message_background);
        otherMessageBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), otherBubbleText, false);

                // Background buttons open backgroundPopup, the bubble icon panel, whose icons act
                // on the selectedTarget set here.
                selectedTarget = R.id.other_bubble_text;
                otherBubblePopup.dismiss();
                backgroundPopup.show(chatContainer);
            }
        });
        Button otherNameSwatchButton = (Button) otherBubblePopupLayout.findViewById(R.id.other_name_swatches);
        otherNameSwatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), otherNameText, false);

                popupTitleText.setText("\uc0c1\ub300\ubc29 \uc774\ub984 \ud14d\ud2b8\uc2a4 \uceec\ub7ec");

                selectedTarget = R.id.other_name_text;
                otherBubblePopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                colorPopup.show(chatContainer);
            }
        });
        Button otherTextSwatchButton = (Button) otherBubblePopupLayout.findViewById(R.id.other_text_swatches);
        otherTextSwatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), otherBubbleText, false);

                popupTitleText.setText("\uc0c1\ub300\ubc29 \uba54\uc2dc\uc9c0 \ud14d\uc2a4\ud2b8 \uceec\ub7ec");

                selectedTarget = R.id.other_bubble_text;
                otherBubblePopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                colorPopup.show(chatContainer);
            }
        });
        Button otherNoTailBackgroundSwatchButton = (Button) otherBubblePopupLayout.findViewById(R.id.other_no_tail_background);
        otherNoTailBackgroundSwatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), otherMessageText, false);

                popupTitleText.setText("\ub9d0\ud48d\uc120 \uc5f0\uc18d \ubc30\uacbd");

                selectedTarget = R.id.other_message_text;
                otherBubblePopup.dismiss();
                backgroundPopup.show(chatContainer);
            }
        });
        Button timeInfoSwatchButton = (Button) otherBubblePopupLayout.findViewById(R.id.time_info_swatches);
        timeInfoSwatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), timeInfoText, false);

                popupTitleText.setText("\uba54\uc2dc\uc9c0 \uc2dc\uac04 \uc815\ubcf4 \uceec\ub7ec");

                selectedTarget = R.id.time_info_text;
                otherBubblePopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                colorPopup.show(chatContainer);
            }
        });

        RelativeLayout myBubblePopupLayout =
                (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.panel_popup_my_bubble, null);
        myBubblePopup = new AnchorPopup(getActivity(), R.style.Popup, myBubblePopupLayout,
                myBubblePopupLayout);

        Button inputBarColorButton = (Button) myBubblePopupLayout.findViewById(R.id.input_bar_color);
        inputBarColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), inputBarImage, false);

                popupTitleText.setText("\uba54\uc2dc\uc9c0 \uc785\ub825\ucc3d \ubc30\uacbd");

                selectedTarget = R.id.input_bar_image;
                myBubblePopup.dismiss();
                // The input areas show the alpha bar, starting at 200. Colors then carry alpha c8
                // until the user drags it.
                alphaSeekBar.setProgress(200);
                alphaSeekBar.setVisibility(View.VISIBLE);
                // topColorPopup shows the same colorPanel as colorPopup. Swatches, title and alpha bar
                // are shared, and selectedTarget decides what they change.
                topColorPopup.show(chatContainer);
            }
        });
        Button inputMessageColorButton = (Button) myBubblePopupLayout.findViewById(R.id.input_message_color);
        inputMessageColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), inputMessageImage, false);

                popupTitleText.setText("\uba54\uc2dc\uc9c0 \uc778\ud48b\ucc3d \ubc30\uacbd");

                selectedTarget = R.id.input_message_image;
                myBubblePopup.dismiss();
                alphaSeekBar.setProgress(200);
                alphaSeekBar.setVisibility(View.VISIBLE);
                topColorPopup.show(chatContainer);
            }
        });

        Button mediaButtonIconButton = (Button) myBubblePopupLayout.findViewById(R.id.media_button_change);
        mediaButtonIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlight();
                highlightView = MainApplication.addOverlayImageView(rootView, getActivity(), mediaButtonIcon, false);

                selectedTarget = R.id.media_button_icon;
                myBubblePopup.dismiss();

                // Request code 99 routes the result to the case that reloads the media button
                // image; the extra tells the started activity which target is being edited.
                Intent getMediaButtonIntent = new Intent(getActivity(), MakeIcon.class);
                getMediaButtonIntent.putExtra("selectedObject", selectedTarget);
                startActivityForResult(getMediaButtonIntent, 99);

            }
        });


        // The bubble panel, filled with icons by populateBubbleIcons.
        bubbleIconPanel = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.panel_bubble_icons, null);

        backgroundPopup = new FullWidthPopup(getActivity(), R.style.Popup, bubbleIconPanel,
                bubbleIconPanel);

        colorPanel = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.panel_color_swatches, null);

        colorPopup = new FullWidthPopup(getActivity(), R.style.Popup, colorPanel, colorPanel);

        // Reuses colorPanel, so populateColorSwatches fills the swatches for both color popups at
        // once.
        topColorPopup = new TopPopup(getActivity(), R.style.Popup, colorPanel, colorPanel);
    }

    /**
     * Must run before the sizes in onViewCreated are computed, because those read these two
     * globals.
     */
    public void readScreenSize() {
        DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
        MainApplication.screenWidth = displaymetrics.widthPixels;
        MainApplication.screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so it runs after the first layout pass, when the layout params can be changed.
        // Sizes come from H = screenHeight - 4*actionBarHeight. Example: screenHeight 1920 and
        // actionBarHeight 60 give H = 1680, a top bar 168 high and a first icon 210 high.
        view.post(new Runnable() {
            @Override
            public void run() {
                readScreenSize();

                RelativeLayout.LayoutParams backgroundImageParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
                // Width is scaleValue(65, 100, H), with H the available height. The header,
                // divider, top bar and input bar use this same width, so they line up.
                backgroundImageParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                backgroundImageParams.height = MainApplication.screenHeight - MainApplication.actionBarHeight * 4;
                backgroundImage.setLayoutParams(backgroundImageParams);

                RelativeLayout.LayoutParams topBarImageParams = (RelativeLayout.LayoutParams) topBarImage.getLayoutParams();
                topBarImageParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                topBarImageParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                topBarImage.setLayoutParams(topBarImageParams);

                RelativeLayout.LayoutParams headerTextParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
                headerTextParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                headerTextParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                headerText.setLayoutParams(headerTextParams);

                RelativeLayout.LayoutParams dividerViewParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
                dividerViewParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                // A one-pixel line across the shared width.
                dividerViewParams.height = 1;
                dividerView.setLayoutParams(dividerViewParams);

                RelativeLayout.LayoutParams otherProfileIconParams = (RelativeLayout.LayoutParams) otherProfileIcon.getLayoutParams();
                // One seventh of the shared width, and one eighth of H in height.
                otherProfileIconParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 7;
                otherProfileIconParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 8;
                otherProfileIcon.setLayoutParams(otherProfileIconParams);

                RelativeLayout.LayoutParams inputBarImageParams = (RelativeLayout.LayoutParams) inputBarImage.getLayoutParams();
                inputBarImageParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4);
                inputBarImageParams.height = (MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 10;
                inputBarImage.setLayoutParams(inputBarImageParams);

                RelativeLayout.LayoutParams mediaButtonIconParams = (RelativeLayout.LayoutParams) mediaButtonIcon.getLayoutParams();
                // Width and height come from the same value, so the media button is square.
                mediaButtonIconParams.width = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 8;
                mediaButtonIconParams.height = MainApplication.scaleValue(65, 100, MainApplication.screenHeight - MainApplication.actionBarHeight * 4) / 8;
                mediaButtonIcon.setLayoutParams(mediaButtonIconParams);
            }
        });

    }

    /**
     * Loads the theme files into the preview. Each value falls back when it is missing or
     * unreadable: a bubble name that matches no drawable clears the background, and a color that
     * fails to parse uses the literal default in its catch.
     */
    public void applyThemeResources() {
        loadPreferences();

        // The opened project's template version, which decides the entries read below.
        try {
            // A missing or non-numeric version becomes 0. That skips the version 2 block below and
            // makes input bar taps show a toast.
            MainApplication.templateVersion = Integer.parseInt(MainApplication.readXmlElementText("/res/values/project.xml", "string", "template_version"));
        } catch (Exception e) {
            MainApplication.templateVersion = 0;
        }

        // Setting a resource first clears the Uri the ImageView holds, so the following
        // setImageURI reloads the file even when the Uri is unchanged.
        backgroundImage.setImageResource(R.drawable.dog_on_dandelion_flower);
        backgroundUri = Uri.fromFile(new File(MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_chatroom_bg.png"));
        backgroundImage.setImageURI(backgroundUri);

        resetSelection();

        myMessageText.setBackgroundResource(R.drawable.dog_on_dandelion_flower);
        // 말풍선 - 나 - 긴 버전
        String me_bubble_bg = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_me_bg.9.png");
        // The stored value is a drawable name such as bubble3, looked up in appPackageName.
        // getIdentifier returns 0 for a name it does not know, and setBackgroundResource(0) then
        // leaves the view with no background, replacing the placeholder set above.
        myMessageText.setBackgroundResource(getResources().getIdentifier(me_bubble_bg, "drawable", MainApplication.appPackageName));

        myMessageNoTailText.setBackgroundResource(R.drawable.dog_on_dandelion_flower);
        // 말풍선 - 나 - 짧은 버전
        String me_bubble_bg_no_tail = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_me_bg_no_tail.9.png");
        myMessageNoTailText.setBackgroundResource(getResources().getIdentifier(me_bubble_bg_no_tail, "drawable", MainApplication.appPackageName));

        otherBubbleText.setBackgroundResource(R.drawable.dog_on_dandelion_flower);
        // 말풍선 - 상대방 - 긴 버전
        String other_bubble_bg = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_you_bg.9.png");
        otherBubbleText.setBackgroundResource(getResources().getIdentifier(other_bubble_bg, "drawable", MainApplication.appPackageName));

        otherMessageText.setBackgroundResource(R.drawable.dog_on_dandelion_flower);
        // 말풍선 - 상대방 - 짧은 버전
        String other_bubble_bg_no_tail = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_you_bg_no_tail.9.png");
        otherMessageText.setBackgroundResource(getResources().getIdentifier(other_bubble_bg_no_tail, "drawable", MainApplication.appPackageName));

        int my_message_font_color, you_message_font_color, you_nickname_font_color, time_font_color, info_count_font_color;
        // 채팅방 내 메세지 폰트 색
        String strMyMessageFontColor = MainApplication.readXmlAttribute("/res/color/thm_chatroom_my_message_font_color.xml", "item", "android:color");
        try {
            // Color.parseColor throws for a null string as well as for a bad format, and both
            // cases land in the catch with its default.
            my_message_font_color = Color.parseColor(strMyMessageFontColor);
        } catch (Exception e) {
            my_message_font_color = Color.parseColor("#762426");
        }
        myMessageText.setTextColor(my_message_font_color);
        // Both own-message bubbles share one text color file, just as applyColor writes it to
        // both.
        myMessageNoTailText.setTextColor(my_message_font_color);

        // 채팅방 상대방 닉네임 폰트 색
        String strYouNicknameFontColor = MainApplication.readXmlAttribute("/res/color/thm_chatroom_other_nickname_font_color.xml", "item", "android:color");
        try {
            you_nickname_font_color = Color.parseColor(strYouNicknameFontColor);
        } catch (Exception e) {
            you_nickname_font_color = Color.parseColor("#000000");
        }
        otherNameText.setTextColor(you_nickname_font_color);

        // 채팅방 상대방 메세지 폰트 색
        String strYouMessageFontColor = MainApplication.readXmlAttribute("/res/color/thm_chatroom_other_message_font_color.xml", "item", "android:color");
        try {
            you_message_font_color = Color.parseColor(strYouMessageFontColor);
        } catch (Exception e) {
            you_message_font_color = Color.parseColor("#000000");
        }
        otherBubbleText.setTextColor(you_message_font_color);
        otherMessageText.setTextColor(you_message_font_color);

        // 채팅방 시간 폰트 색
        String strTimeFontColor = MainApplication.readXmlAttribute("/res/color/thm_chatroom_infobox_time_font_color.xml", "item", "android:color");
        try {
            time_font_color = Color.parseColor(strTimeFontColor);
        } catch (Exception e) {
            time_font_color = Color.parseColor("#ff757575");
        }
        // The info-box time text and the timestamp share the time color.
        timeInfoText.setTextColor(time_font_color);
        timeStampText.setTextColor(time_font_color);

        // 채팅방 메시지 확인 숫자 폰트 색
        String strInfoCountFontColor = MainApplication.readXmlAttribute("/res/color/thm_chatroom_infobox_count_font_color.xml", "item", "android:color");
        try {
            info_count_font_color = Color.parseColor(strInfoCountFontColor);
        } catch (Exception e) {
            info_count_font_color = Color.parseColor("#f7e73a");
        }
        infoCountText.setTextColor(info_count_font_color);

        if (MainApplication.templateVersion >= 2) {     // 2 이상 버전에서 추가된 템플릿 항목

            String themePath = MainApplication.themeBasePath + MainApplication.themeFolderName;

            // 채팅방 입력창 배경
            String strInputBarBg = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_input_bar_bg.9.png");
            int input_bar_bg;
            try {
                input_bar_bg = Color.parseColor(strInputBarBg);
            } catch (Exception e) {
                input_bar_bg = Color.parseColor("#ff212121");
            }
            inputBarImage.setBackgroundColor(input_bar_bg);

            // 채팅방 메시지 입력창 배경
            String strInputMessageBg = MainApplication.readXmlElementText("/res/values/project.xml", "string", "thm_chatroom_input_message_bg.9.png");
            int input_message_bg;
            try {
                input_message_bg = Color.parseColor(strInputMessageBg);
            } catch (Exception e) {
                input_message_bg = Color.parseColor("#ffffffff");
            }
            inputMessageImage.setBackgroundColor(input_message_bg);

            // 채팅방 미디어 버튼
            mediaButtonIcon.setImageResource(R.drawable.dog_on_dandelion_flower);

            mediaButtonIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // This path has no scheme, and ImageView loads such a Uri as a plain file path.
            mediaButtonIcon.setImageURI(Uri.parse(themePath + "/res/drawable-hdpi/thm_chatroom_media_button_icon.png"));
        }
    }

    /**
     * Adds one 130-pixel icon to the bubble panel for each bubbleResourceIds entry. A tap applies
     * that bubble to the element in selectedTarget. It sets the preview background from the
     * resource, copies the matching assets into the theme, and stores the name in project.xml for
     * the next load.
     */
    public void populateBubbleIcons() {
        LinearLayout bubbleIconTable = (LinearLayout) bubbleIconPanel.findViewById(R.id.bubble_icon_panel);
        for (int i = 0; MainApplication.bubbleResourceIds.length > i; i++) {
            ImageView view = new ImageView(getActivity().getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(130, 130);
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 10;
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            view.setLayoutParams(layoutParams);
            view.setImageResource(MainApplication.bubbleResourceIds[i]);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The id is the index into bubbleResourceIds and also names asset "bubbleN.9.png", so
            // the array order must match the asset numbering.
            view.setId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getId returns the loop index set above, so the index comes straight from the
                    // tapped view.
                    selectedBubbleIndex = v.getId();
                    switch (selectedTarget) {
                        case R.id.my_message_text:
                            myMessageText.setBackgroundResource(MainApplication.bubbleResourceIds[selectedBubbleIndex]);
                            // The xhdpi path gets the xbubble asset and the hdpi path the bubble
                            // asset, so the theme gets one image per density.
                            MainApplication.saveBitmapAsPng(loadAssetBitmap("xbubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-xhdpi/thm_chatroom_message_bubble_me_bg.9.png");

                            // If an asset is missing, loadAssetBitmap returns null, and
                            // saveBitmapAsPng receives that null.
                            MainApplication.saveBitmapAsPng(loadAssetBitmap("bubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-hdpi/thm_chatroom_message_bubble_me_bg.9.png");
                            // Records "bubbleN". applyThemeResources later resolves that name with
                            // getIdentifier as a drawable, so each bubbleResourceIds entry must be
                            // the drawable named bubble plus its index.
                            MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_me_bg.9.png", "bubble" + selectedBubbleIndex);
                            break;
                        case R.id.my_message_no_tail_text:
                            myMessageNoTailText.setBackgroundResource(MainApplication.bubbleResourceIds[selectedBubbleIndex]);
                            MainApplication.saveBitmapAsPng(loadAssetBitmap("xbubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-xhdpi/thm_chatroom_message_bubble_me_bg_no_tail.9.png");

                            MainApplication.saveBitmapAsPng(loadAssetBitmap("bubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-hdpi/thm_chatroom_message_bubble_me_bg_no_tail.9.png");
                            MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_me_bg_no_tail.9.png", "bubble" + selectedBubbleIndex);
                            break;
                        case R.id.other_bubble_text:
                            otherBubbleText.setBackgroundResource(MainApplication.bubbleResourceIds[selectedBubbleIndex]);
                            MainApplication.saveBitmapAsPng(loadAssetBitmap("xbubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-xhdpi/thm_chatroom_message_bubble_you_bg.9.png");

                            MainApplication.saveBitmapAsPng(loadAssetBitmap("bubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-hdpi/thm_chatroom_message_bubble_you_bg.9.png");
                            MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_you_bg.9.png", "bubble" + selectedBubbleIndex);
                            break;
                        case R.id.other_message_text:
                            otherMessageText.setBackgroundResource(MainApplication.bubbleResourceIds[selectedBubbleIndex]);
                            MainApplication.saveBitmapAsPng(loadAssetBitmap("xbubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-xhdpi/thm_chatroom_message_bubble_you_bg_no_tail.9.png");

                            MainApplication.saveBitmapAsPng(loadAssetBitmap("bubble" + selectedBubbleIndex + ".9.png"), "/res/drawable-hdpi/thm_chatroom_message_bubble_you_bg_no_tail.9.png");
                            MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_chatroom_message_bubble_you_bg_no_tail.9.png", "bubble" + selectedBubbleIndex);
                            break;
                        // Color-only targets, such as the text and input ids, leave a bubble tap
                        // with no effect.
                        default:
                            break;
                    }
                }
            });
            bubbleIconTable.addView(view);
        }
    }

    /**
     * Decodes an asset by name and returns null if it cannot be opened or decoded. decodeStream
     * returns null for a null stream, so a failed open still reaches the close step.
     */
    private Bitmap loadAssetBitmap(String strName) {
        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            // The stream is closed after decoding; a close failure is ignored because the bitmap
            // is already built.
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }


    /**
     * Binds the shared title and alpha bar, then fills three table rows from paletteRow1 to
     * paletteRow3 with square swatches sized by getIconSizeForDensity. A swatch tap stores itself
     * in selectedSwatch and applies its color at once, with saving. Dragging the alpha bar then
     * reapplies that same swatch with the new alpha.
     */
    public void populateColorSwatches() {
        popupTitleText = (TextView) colorPanel.findViewById(R.id.popup_title_text);
        alphaSeekBar = (SeekBar) colorPanel.findViewById(R.id.alpha_seek_bar);
        alphaSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no swatch chosen, a drag only moves the bar. Returning false in every case
                // lets the SeekBar handle the event itself. Because this listener runs first,
                // applyColor reads the progress left by the previous event.
                if (selectedSwatch == null) {
                    return false;
                } else {
                    // Moves only update the preview and the lift saves, so a drag writes the text
                    // color file once.
                    if(event.getAction() == MotionEvent.ACTION_MOVE) {
                        int selectedColor = ((ColorDrawable)selectedSwatch.getBackground()).getColor();
                        applyColor(selectedColor, false);
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        int selectedColor = ((ColorDrawable)selectedSwatch.getBackground()).getColor();
                        applyColor(selectedColor, true);
                    }
                }
                return false;
            }
        });
        // Starts opaque; the popup buttons reset it again before each color panel opens.
        alphaSeekBar.setProgress(255);

        int displayDimension = MainApplication.getIconSizeForDensity();
        TableRow firstRow = (TableRow) colorPanel.findViewById(R.id.swatches_table_row_1);
        for (int i = 0; MainApplication.paletteRow1.length > i; i++) {
            ImageView view = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(displayDimension, displayDimension);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            view.setLayoutParams(layoutParams);
            // Each palette entry must be a string Color.parseColor accepts, or building the panel
            // throws.
            view.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[i]));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            view.setId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSwatch = (ImageView) v;
                    // The background was set with setBackgroundColor, so it is a ColorDrawable and
                    // the cast holds.
                    int selectedColor = ((ColorDrawable)selectedSwatch.getBackground()).getColor();
                    applyColor(selectedColor, true);
                }
            });
            firstRow.addView(view);
        }

        TableRow secondRow = (TableRow) colorPanel.findViewById(R.id.swatches_table_row_2);
        for (int i = 0; MainApplication.paletteRow2.length > i; i++) {
            ImageView view = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(displayDimension, displayDimension);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[i]));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            view.setId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSwatch = (ImageView) v;
                    int selectedColor = ((ColorDrawable)selectedSwatch.getBackground()).getColor();
                    applyColor(selectedColor, true);
                }
            });
            secondRow.addView(view);
        }

        TableRow thirdRow = (TableRow) colorPanel.findViewById(R.id.swatches_table_row_3);
        for (int i = 0; MainApplication.paletteRow3.length > i; i++) {
            ImageView view = new ImageView(getActivity().getApplicationContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(displayDimension, displayDimension);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[i]));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            view.setId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSwatch = (ImageView) v;
                    int selectedColor = ((ColorDrawable)selectedSwatch.getBackground()).getColor();
                    applyColor(selectedColor, true);
                }
            });
            thirdRow.addView(view);
        }
    }

    /**
     * Combines the swatch color with the alpha bar and applies it to selectedTarget. The preview
     * always changes. Text targets rewrite one color XML attribute, and only when bEndOfSelection
     * is true. The two input areas store the color in project.xml and redraw a tinted PNG from the
     * asset on every call.
     */
    public void applyColor(int selectedColor, boolean bEndOfSelection) {

        // alpha 값 설정
        int alpha = alphaSeekBar.getProgress();
        // Alpha is raised to at least 0x11 so toHexString gives two digits. Progress 5 becomes
        // 0x11, and progress 200 becomes c8.
        if(alpha <= 0x10) {
            alpha = 0x11;
        }
        // 컬러에 알파 값을 포함하는 방식을 수정
        String strSelectedColor = Integer.toHexString(selectedColor);
        // substring(2, 8) drops the swatch's own alpha, which requires toHexString to return eight
        // digits, so swatch colors need an alpha of 0x10 or more. Example: swatch 0xff336699 with
        // alpha 200 gives "#c8336699".
        selectedColor = Color.parseColor("#" + Integer.toHexString(alpha) + strSelectedColor.substring(2, 8));

        switch (selectedTarget) {
            case R.id.my_message_text:
                myMessageText.setTextColor(selectedColor);
                myMessageNoTailText.setTextColor(selectedColor);

                if (bEndOfSelection) {
                    // After the clamp the color always has eight hex digits, so the file gets the
                    // form "#aarrggbb".
                    MainApplication.writeXmlAttribute("/res/color/thm_chatroom_my_message_font_color.xml", "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.other_bubble_text:
                otherBubbleText.setTextColor(selectedColor);
                otherMessageText.setTextColor(selectedColor);
                if (bEndOfSelection) {
                    MainApplication.writeXmlAttribute("/res/color/thm_chatroom_other_message_font_color.xml", "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.other_name_text:
                otherNameText.setTextColor(selectedColor);
                if (bEndOfSelection) {
                    MainApplication.writeXmlAttribute("/res/color/thm_chatroom_other_nickname_font_color.xml", "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.time_info_text:
                timeInfoText.setTextColor(selectedColor);
                timeStampText.setTextColor(selectedColor);
                if (bEndOfSelection) {
                    MainApplication.writeXmlAttribute("/res/color/thm_chatroom_infobox_time_font_color.xml", "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.info_count_text:
                infoCountText.setTextColor(selectedColor);
                if (bEndOfSelection) {
                    MainApplication.writeXmlAttribute("/res/color/thm_chatroom_infobox_count_font_color.xml", "item", "android:color", "#" + Integer.toHexString(selectedColor));
                }
                break;
            case R.id.input_bar_image:      // 말풍선 아래쪽 인풋바 영역은 색만 변경
                inputBarImage.setBackgroundColor(selectedColor);

                // xml edit
                try {
                    // Stored under the same key that applyThemeResources reads back with
                    // Color.parseColor.
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_chatroom_input_bar_bg.9.png", "#" + Integer.toHexString(selectedColor));
                } catch (Exception e) {
                    MainApplication.showToast("project.xml \uc5d0\ub7ec");
                }

                // The asset must decode, because its width and height size the new bitmap.
                Bitmap inputBarBitmap = loadAssetBitmap("thm_chatroom_input_bar_bg.9.png");

                Bitmap bitmap = Bitmap.createBitmap(inputBarBitmap.getWidth(), inputBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Paint p = new Paint();
                p.setDither(true);
                p.setFlags(Paint.ANTI_ALIAS_FLAG);

                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);
                // Clears the new bitmap to full transparency before the asset is copied onto it.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // The asset is drawn unscaled at the origin, so the output keeps the asset's size.
                canvas.drawBitmap(inputBarBitmap, .0f, .0f, p);

                p.setStyle(Paint.Style.FILL);
                p.setColor(selectedColor);
                // Only the rectangle from (1,1) to (28,18) takes the chosen color; pixels outside
                // it keep the asset's own.
                canvas.drawRect(1.0f, 1.0f, 28.0f, 18.0f, p);

                // Overwrites the hdpi image in the theme folder; a write error is only logged.
                String FILENAME = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_chatroom_input_bar_bg.9.png";
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(FILENAME);
                    // Write into the file...
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();

                    bitmap.recycle();
                    inputBarBitmap.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.input_message_image:      // 말풍선 아래쪽 인풋바 영역은 색만 변경
                // Same steps as the input bar case, using the message input image, its own
                // project.xml key and its own file.
                inputMessageImage.setBackgroundColor(selectedColor);
                try {
                    MainApplication.writeXmlElementText("/res/values/project.xml", "string", "thm_chatroom_input_message_bg.9.png", "#" + Integer.toHexString(selectedColor));
                } catch (Exception e) {
                    MainApplication.showToast("project.xml \uc5d0\ub7ec");
                }


                Bitmap inputMessageBitmap = loadAssetBitmap("thm_chatroom_input_message_bg.9.png");

                Bitmap bitmap2 = Bitmap.createBitmap(inputMessageBitmap.getWidth(), inputMessageBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Paint p2 = new Paint();
                p2.setDither(true);
                p2.setFlags(Paint.ANTI_ALIAS_FLAG);

                Canvas canvas2 = new Canvas();
                canvas2.setBitmap(bitmap2);
                canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                canvas2.drawBitmap(inputMessageBitmap, .0f, .0f, p2);

                p2.setStyle(Paint.Style.FILL);
                p2.setColor(selectedColor);
                canvas2.drawRect(1.0f, 1.0f, 28.0f, 18.0f, p2);

                String FILENAME2 = MainApplication.themeBasePath + MainApplication.themeFolderName + "/res/drawable-hdpi/thm_chatroom_input_message_bg.9.png";
                FileOutputStream fos2 = null;
                try {
                    fos2 = new FileOutputStream(FILENAME2);
                    // Write into the file...
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fos2);
                    fos2.close();

                    bitmap2.recycle();
                    inputMessageBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Shows backgroundUri again with FIT_XY, the scale type the result cases use. Any
        // exception, such as a null backgroundUri, is ignored, and the framework restore still
        // runs.
        try{
            if(!backgroundUri.toString().equals("")) {
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundImage.setImageURI(backgroundUri);
            }
        } catch (Exception e){}
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resetSelection();

        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The picked image is cropped to a 240:360 aspect into temp.png at the
                    // external storage root, at most 960x1448 pixels. The crop result returns to
                    // this fragment because start is given this.
                    pickedUri = data.getData();
                    Uri croppedUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));

                    UCrop uCrop = UCrop.of(pickedUri, croppedUri);
                    uCrop.withAspectRatio(240, 360);
                    uCrop.withMaxResultSize(960, 1448);
                    withCropOptions(uCrop).start(getActivity(), this);
                    break;
                // UCrop's crop request code, the result of the crop started for request code
                // 0.
                case UCrop.REQUEST_CROP:
                    backgroundUri = data.getData();

                    // Passes the theme background path and the cropped temp.png to
                    // overlayBitmapOnFile, then shows UCrop's output in the preview.
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatroom_bg.png", MainApplication.getExternalStorageRoot() + "/temp.png");

                    backgroundImage.setImageResource(R.drawable.dog_on_dandelion_flower);
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageURI(UCrop.getOutput(data));
                    break;
                // Handled like the crop result, except that backgroundUri is left unchanged.
                case 6709:
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatroom_bg.png", MainApplication.getExternalStorageRoot() + "/temp.png");

                    backgroundImage.setImageResource(R.drawable.dog_on_dandelion_flower);
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageURI(UCrop.getOutput(data));
                    break;
                // Same handling as the crop result, taking backgroundUri from the returned data.
                case 1:
                    backgroundUri = data.getData();

                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatroom_bg.png", MainApplication.getExternalStorageRoot() + "/temp.png");

                    backgroundImage.setImageResource(R.drawable.dog_on_dandelion_flower);
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageURI(UCrop.getOutput(data));
                    break;
                case 2:
                    backgroundUri = data.getData();

                    // Unlike the cases above, the source passed is the returned Uri's string
                    // rather than temp.png.
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatroom_bg.png", backgroundUri.toString());

                    backgroundImage.setImageResource(R.drawable.dog_on_dandelion_flower);
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundImage.setImageURI(backgroundUri);
                    break;
                // Result of the MakeIcon activity started with request code 99. The image is
                // reread from the theme folder, so the preview shows whatever file is there at
                // this point.
                case 99:
                    String themePath = MainApplication.themeBasePath + MainApplication.themeFolderName;

                    switch (selectedTarget) {
                        case R.id.media_button_icon:
                            mediaButtonIcon.setImageResource(R.drawable.dog_on_dandelion_flower);
                            mediaButtonIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                            mediaButtonIcon.setImageURI(Uri.parse(themePath + "/res/drawable-hdpi/thm_chatroom_media_button_icon.png"));
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value and the crop output keeps full
     * detail.
     */
    private UCrop withCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        return uCrop.withOptions(options);
    }

    /**
     * Removes the overlay from whichever of the two layouts holds it. removeView does nothing for
     * a view that is not its child, and any exception is ignored.
     */
    public void removeHighlight() {
        try{overlayLayout.removeView(highlightView);} catch (Exception e) {}
        try{chatContainer.removeView(highlightView);} catch (Exception e) {}
    }
}
