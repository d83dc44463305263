/*
 * Shows a scaled mockup of a chat-list screen and lets the user tap parts of it to pick colors,
 * tab icons and a background image, writing each choice into files under the current theme project
 * folder. onCreateView looks up the mockup views, paints them from the project's XML and image
 * files through applyThemeColors, then builds the popups and the color panel. A tap on a mockup
 * part opens an anchored popup whose buttons set selectedResourceId and either open the color
 * panel or start an icon or image activity. applyColor and onActivityResult then use
 * selectedResourceId to choose which view and which files to change. The project path lives in
 * static MainApplication fields, restored from preferences when empty, and saveCapture renders the
 * mockup to capture2.png on resume, on pause and before two of the floating buttons hand control
 * to the activity.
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
import com.media.net.ktheme.R;
import com.media.net.ktheme.ThemeActivity;
import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Views are looked up once in onCreateView and kept in fields. The handlers and helpers below read
 * those fields, so they depend on onCreateView having returned first.
 */
public class ThemeEditFragment2 extends Fragment {

    View rootView;
    /**
     * Id of the mockup view that the color panel or the icon editor is changing. It starts at 0,
     * which matches no case in applyColor or in the icon reload of onActivityResult, so a color
     * applied before any popup button is pressed changes nothing.
     */
    int selectedResourceId = 0;
    /**
     * The box that saveCapture renders into capture2.png; toolPanel is also shown against it.
     */
    RelativeLayout captureLayout;

    RelativeLayout rootLayout,previewContainer,colorPickerLayout,messageLayout;
    ImageView titleBarImage,chatListBackground,tabIndicatorImage,friendTabIcon,chattingTabIcon,recommendTabIcon,gameTabIcon;
    ImageView moreTabIcon,underlineImage,listAvatar,menuIcon,chatStartButton,selectedColorSwatch;
    /**
     * selectionOverlay holds the highlight view returned by MainApplication.addOverlayImageView.
     * Every assignment to it is preceded by removeOverlay, so this code keeps at most one
     * highlight attached.
     */
    ImageView previewImage,searchItemBackground,selectionOverlay;
    CustomFloatingActionButton topFab,secondFab,pickImageFab;
    /**
     * backgroundUri is set by applyThemeColors to the project's chat-list background file,
     * replaced by the crop and gallery results, and used by onViewStateRestored to redraw the
     * preview.
     */
    Uri backgroundUri;
    /**
     * The gallery image last chosen through pickImageFab, used as the crop source.
     */
    Uri pickedUri;

    TextView chatTitleText,searchHintText,sectionHeaderText,tabLabelText,listItemTitleText,listCaptionText,friendMessageText,chatMessageText,chatTimeText,dividerText,listBackgroundText;
    private SeekBar alphaSeekBar;
    /**
     * Each popup is built in setupPopups around its own inflated layout and shown anchored to the
     * mockup part that was tapped. toolPanel holds the color picker layout.
     */
    private AnchorPopup titleBarPopup, messagePopup, tabMenuPopup, searchPopup;
    private FullWidthPopup toolPanel;
    TextView panelTitleText;

    public static ThemeEditFragment2 newInstance() {
        return new ThemeEditFragment2();
    }

    /**
     * The last three calls need every view field set, and they must keep their order because
     * setupPopups creates the layout that setupColorPickers fills.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.theme_mockup_tab2, container, false);
        // This restores the project path before applyThemeColors builds file paths from it; it
        // only reads preferences when MainApplication.themeBasePath is empty.
        loadThemePreferences();

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);

        topFab = (CustomFloatingActionButton) rootView.findViewById(R.id.fab_topleft);
        // The capture is written before the activity method runs, so the file on disk matches the
        // mockup at that moment. The cast requires the host to be ThemeActivity; any other host
        // throws ClassCastException on click.
        topFab.setOnFabClickListener(new FabClickListener() {
                                         @Override
                                         public void onFabClick(View fab) {
                                             saveCapture();
                                             ((ThemeActivity)getActivity()).checkPrefaceExpiry();
                                         }


                                     }
        );

        secondFab= (CustomFloatingActionButton) rootView.findViewById(R.id.fab_bottomleft);
        // Same save-then-call sequence as the top button, ending in a different ThemeActivity
        // method.
        secondFab.setOnFabClickListener(new FabClickListener() {
                                            @Override
                                            public void onFabClick(View fab) {

                                                saveCapture();
                                                ((ThemeActivity)getActivity()).verifyApkExists();

                                            }
                                        }
        );



        pickImageFab = (CustomFloatingActionButton) rootView.findViewById(R.id.fab_bottomright);
        // Opens the gallery for an image. The result comes back to onActivityResult with request
        // code 0, which then starts the crop.
        pickImageFab.setOnFabClickListener(new FabClickListener() {
                                               @Override
                                               public void onFabClick(View fab) {
                                                   Intent intent = new Intent(Intent.ACTION_PICK);
                                                   intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                                                   intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                   startActivityForResult(intent, 0);
                                               }
                                           }
        );

        previewImage = (ImageView)rootView. findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        captureLayout = (RelativeLayout) rootView.findViewById(R.id.outer_box);

        previewContainer = (RelativeLayout) rootView.findViewById(R.id.preview_container);
        underlineImage = (ImageView)rootView.findViewById(R.id.underline);

        titleBarImage = (ImageView)rootView. findViewById(R.id.title_bar);
        // Tapping the title bar highlights it and opens the title bar popup, whose two buttons
        // choose between the bar background and the title text color.
        titleBarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),titleBarImage, true);
                resetState();
                titleBarPopup.show(titleBarImage);

            }
        });

        chatTitleText = (TextView) rootView.findViewById(R.id.chat_title);
        chatTitleText.setText(" 채팅");
        tabIndicatorImage = (ImageView)rootView. findViewById(R.id.tab_indicator);

        // Tapping the tab strip highlights it and opens the tab menu popup, whose buttons cover
        // the strip color, the five tab icons and the underline.
        tabIndicatorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),tabIndicatorImage, true);
                resetState();
                tabMenuPopup.show(tabIndicatorImage);

            }
        });

        friendTabIcon = (ImageView)rootView. findViewById(R.id.friend_tab_icon);
        chattingTabIcon= (ImageView)rootView. findViewById(R.id.chatting_tab_icon);
        recommendTabIcon= (ImageView)rootView. findViewById(R.id.recommend_tab_icon);
        gameTabIcon= (ImageView)rootView. findViewById(R.id.game_tab_icon);
        moreTabIcon= (ImageView)rootView. findViewById(R.id.more_tab_icon);

        // This looks up the same R.id.preview_image view as previewImage, so both fields refer to
        // one ImageView. In onViewCreated the second size set on that view, a height of h*8/10,
        // replaces the first one of h.
        chatListBackground = (ImageView) rootView.findViewById(R.id.preview_image);

        searchItemBackground = (ImageView)rootView. findViewById(R.id.search_item_background);
        // Tapping the search row highlights it and opens searchPopup, whose buttons edit the row
        // background or the hint text color.
        searchItemBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),searchItemBackground, false);
                resetState();
                searchPopup.show(searchItemBackground);
            }
        });

        listAvatar = (ImageView)rootView. findViewById(R.id.list_item_avatar);

        searchHintText= (TextView)rootView. findViewById(R.id.search_hint);
        dividerText = (TextView)rootView.findViewById(R.id.list_divider);
        sectionHeaderText= (TextView)rootView. findViewById(R.id.section_header);

        tabLabelText= (TextView)rootView. findViewById(R.id.tab_label);

        listBackgroundText=(TextView)rootView.findViewById(R.id.list_background);
        // Tapping the list row opens messagePopup, whose buttons edit the recent message text
        // color and the time text color.
        listBackgroundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),listBackgroundText, false);
                resetState();
                messagePopup.show(listBackgroundText);
            }
        });

        menuIcon = (ImageView) rootView.findViewById(R.id.menu_icon);
        listItemTitleText= (TextView)rootView. findViewById(R.id.list_item_title);

        listCaptionText = (TextView)rootView.findViewById(R.id.list_item_caption);
        friendMessageText= (TextView)rootView. findViewById(R.id.friend_name);
        chatMessageText= (TextView)rootView. findViewById(R.id.chat_message);
        chatTimeText= (TextView)rootView. findViewById(R.id.chat_time);

        chatStartButton = (ImageView) rootView.findViewById(R.id.chat_start_button);

        // Colors and images are applied from the project files here, after every view field used
        // by applyThemeColors has been assigned.
        applyThemeColors();

        // setupPopups must run before setupColorPickers: it inflates colorPickerLayout, which
        // setupColorPickers reads at once, so swapping the two calls throws NullPointerException.
        setupPopups();

        setupColorPickers();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();

        // loadThemePreferences only does work when MainApplication.themeBasePath is empty, so on
        // an ordinary resume it changes nothing and saveCapture writes with the current path.
        loadThemePreferences();
        saveCapture();

    }

    /**
     * Fills the shared MainApplication project fields from the private preferences file named
     * ThemeOnResume. It is called from onCreateView, onResume and applyThemeColors, and each time
     * it leaves the fields alone unless themeBasePath is null or empty.
     */
    public void loadThemePreferences(){
        //restore the project paths from the saved preferences when they are not set
        if(MainApplication.themeBasePath==null||MainApplication.themeBasePath.equals("")){
            // Each missing key gives an empty string, or false for open, so with nothing saved the
            // path fields remain empty strings.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ThemeOnResume", Context.MODE_PRIVATE);
            MainApplication.themeBasePath=sharedPreferences.getString("gDefaultPath","");
            MainApplication.themeFolderName=sharedPreferences.getString("gCurrentProjectId","");
            MainApplication.projectName=sharedPreferences.getString("projectName","");
            MainApplication.accountName=sharedPreferences.getString("user_email","");;
            MainApplication.mediaId=sharedPreferences.getString("mediaId","");;
            MainApplication.isProjectOpen=sharedPreferences.getBoolean("open",false);
        }
    }
    @Override
    public void onPause() {
        // The capture is also written on pause, so capture2.png is refreshed both when this page
        // is left and when it comes back.
        saveCapture();
        super.onPause();

    }

    /**
     * Renders captureLayout through its drawing cache, scales it to MainApplication.captureWidth
     * and writes it as a PNG to capture2.png in the project folder. Every failure is caught inside
     * the method, so callers never see an exception.
     */
    public void saveCapture(){
        Bitmap bitmap;
        int height;
        int width;
        try{

            // If the layout cannot be cached, for example while it has no size yet,
            // getDrawingCache returns null and getHeight throws, which ends the method before any
            // file is opened.
            captureLayout.buildDrawingCache();
            bitmap = captureLayout.getDrawingCache();
            height = bitmap.getHeight();
            width = bitmap.getWidth();

        }catch (Exception e){
            return;
        }
        try{
            // themeBasePath and themeFolderName are joined with no separator between them.
            // The new height keeps the aspect ratio, using integer math that multiplies before it
            // divides. For example, a 1080x1920 capture with captureWidth 540 gives
            // 1920*540/1080 = 960. A zero width throws, and the catch below handles it.
            bitmap= scaleBitmap(bitmap,MainApplication.captureWidth,height*MainApplication.captureWidth/width);
            // A missing project folder makes the stream constructor throw; the catch below prints
            // the trace and returns.
            FileOutputStream fos = new FileOutputStream(MainApplication.themeBasePath+MainApplication.themeFolderName+"/capture2.png");
            // PNG is lossless, so the quality value of 100 only satisfies the parameter.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        }catch (Exception e){
            e.printStackTrace();
            return;
        }finally {
            // This runs whether or not the write succeeded. bitmap holds the scaled copy if
            // scaleBitmap returned, otherwise still the drawing cache bitmap.
            bitmap.recycle();
        }

    }

    /**
     * Draws bitmap into a new ARGB_8888 bitmap of exactly wantedWidth by wantedHeight, stretching
     * each axis by its own factor. The source is placed with its center on the output center and
     * the matrix scales about that same point, so the source edges land on the output edges.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        // Example: a 1080x1920 source and a 540x960 target give a scale of 0.5 on both axes about
        // the pivot (270, 480). The source is drawn at (-270, -480), so x = -270 maps to 270 +
        // (-540 * 0.5) = 0 and x = 810 maps to 270 + 540 * 0.5 = 540.
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(), wantedWidth / 2f, wantedHeight / 2f);

        canvas.setMatrix(m);
        // FILTER_BITMAP_FLAG asks for filtered sampling, which smooths the downscaled image
        // instead of picking single pixels.
        canvas.drawBitmap(bitmap, wantedWidth / 2f - bitmap.getWidth() / 2, wantedHeight / 2f - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    public void resetState() {

    }
    /**
     * Writes the display size in pixels into shared MainApplication fields, replacing whatever
     * they held; it needs getActivity to be non-null when called.
     */
    public void readScreenMetrics(){

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Screen width goes into screenWidth and screen height into screenHeight. The mockup
        // sizing reads screenHeight as its height basis.
        MainApplication.screenWidth = metrics.widthPixels;
        MainApplication.screenHeight = metrics.heightPixels;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        //mockup화면 조절

        view.post(new Runnable() {
            @Override
            public void run() {

                // This runs from view.post, after the view is attached, so the layout params below
                // exist. Every size derives from h = screenHeight - actionBarHeight*4.
                readScreenMetrics();

                // Worked example: for screenHeight 1920 and actionBarHeight 168, h = 1920 - 672 =
                // 1248. w is the width from MainApplication.scaleValue(65,100,h), and every size
                // below is a fraction of w or h in integer math.
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                params1.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                params1.height=MainApplication.screenHeight-MainApplication.actionBarHeight*4;
                previewImage.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                params2.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                previewContainer.setLayoutParams(params2);


                // Title bar, title text, tab strip and search row each take a tenth of h in
                // height, 124 for h = 1248.
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) titleBarImage.getLayoutParams();
                params3.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                params3.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                titleBarImage.setLayoutParams(params3);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) chatTitleText.getLayoutParams();
                params4.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                chatTitleText.setLayoutParams(params4);

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) tabIndicatorImage.getLayoutParams();
                params5.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);;
                params5.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                tabIndicatorImage.setLayoutParams(params5);

                // Each of the five tab icons gets w/5 in width, so together they span the mockup
                // width.
                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) friendTabIcon.getLayoutParams();
                params6.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/5;
                params6.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                friendTabIcon.setLayoutParams(params6);

                RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) chattingTabIcon.getLayoutParams();
                params7.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/5;
                params7.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                chattingTabIcon.setLayoutParams(params7);

                // The underline is one icon wide and a tenth of a tab row tall, 1248/10/10 = 12.
                // ALIGN_LEFT puts it under the chatting icon, the one tab that applyThemeColors
                // draws with its _p image.
                RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) underlineImage.getLayoutParams();
                params11.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/5;
                params11.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10/10;
                params11.addRule(RelativeLayout.ALIGN_LEFT, R.id.chatting_tab_icon);
                underlineImage.setLayoutParams(params11);

                RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) recommendTabIcon.getLayoutParams();
                params8.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/5;
                params8.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                recommendTabIcon.setLayoutParams(params8);

                RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) gameTabIcon.getLayoutParams();
                params9.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/5;
                params9.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                gameTabIcon.setLayoutParams(params9);

                RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) moreTabIcon.getLayoutParams();
                params10.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/5;
                params10.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                moreTabIcon.setLayoutParams(params10);

                // This is the same view as previewImage, so this height is the one that stays:
                // 1248*8/10 = 998.
                RelativeLayout.LayoutParams params12 = (RelativeLayout.LayoutParams) chatListBackground.getLayoutParams();
                params12.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                params12.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)*8/10;
                chatListBackground.setLayoutParams(params12);

                RelativeLayout.LayoutParams params13 = (RelativeLayout.LayoutParams) searchItemBackground.getLayoutParams();
                params13.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                params13.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                searchItemBackground.setLayoutParams(params13);

                // The avatar is a tenth of w wide and a tenth of h tall.
                RelativeLayout.LayoutParams params14 = (RelativeLayout.LayoutParams) listAvatar.getLayoutParams();
                params14.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;;
                params14.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                listAvatar.setLayoutParams(params14);

                RelativeLayout.LayoutParams params15 = (RelativeLayout.LayoutParams) searchHintText.getLayoutParams();
                // The search hint takes nine tenths of w, leaving room beside it in the search
                // row.
                params15.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)*9/10;
                params15.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/10;
                searchHintText.setLayoutParams(params15);

                // The divider is one pixel tall across the full mockup width.
                RelativeLayout.LayoutParams params16 = (RelativeLayout.LayoutParams) dividerText.getLayoutParams();
                params16.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                params16.height=1;
                dividerText.setLayoutParams(params16);

                // The list row and the menu icon use h/8, 156 for h = 1248; the menu icon is w/7
                // wide.
                RelativeLayout.LayoutParams params17 = (RelativeLayout.LayoutParams) listBackgroundText.getLayoutParams();
                params17.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4);
                params17.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/8;
                listBackgroundText.setLayoutParams(params17);

                RelativeLayout.LayoutParams params18 = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();
                params18.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)/7;
                params18.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/8;
                menuIcon.setLayoutParams(params18);

                // Text in the list row splits the width into sevenths: the title and caption take
                // 3w/7 and the message 6w/7. The title and message are each h/16 tall, 78 for h =
                // 1248.
                RelativeLayout.LayoutParams params19 = (RelativeLayout.LayoutParams) listItemTitleText.getLayoutParams();
                params19.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)*3/7;
                params19.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/16;
                listItemTitleText.setLayoutParams(params19);

                RelativeLayout.LayoutParams params20 = (RelativeLayout.LayoutParams) chatMessageText.getLayoutParams();
                params20.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)*6/7;
                params20.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/16;
                chatMessageText.setLayoutParams(params20);

                // The caption is a sixth of a list row, h/8/6 = 156/6 = 26. The time text below is
                // four sixths of it, h/8*4/6 = 624/6 = 104.
                RelativeLayout.LayoutParams params21 = (RelativeLayout.LayoutParams) listCaptionText.getLayoutParams();
                params21.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)*3/7;
                params21.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/8/6;
                listCaptionText.setLayoutParams(params21);

                RelativeLayout.LayoutParams params22 = (RelativeLayout.LayoutParams) chatTimeText.getLayoutParams();
                params22.width=MainApplication.scaleValue(65,100,MainApplication.screenHeight-MainApplication.actionBarHeight*4)*3/7;
                params22.height=(MainApplication.screenHeight-MainApplication.actionBarHeight*4)/8*4/6;
                chatTimeText.setLayoutParams(params22);
            }
        });

    }

    /**
     * Fills the color panel that setupPopups inflated: it takes the panel title and the alpha bar,
     * then adds one square swatch for each entry of each palette row. Swatch clicks and alpha bar
     * drags both end in applyColor, which reads the bar's progress as the alpha and
     * selectedResourceId as the target.
     */
    public void setupColorPickers(){

        panelTitleText =(TextView)colorPickerLayout.findViewById(R.id.txttitle);

        alphaSeekBar=(SeekBar)colorPickerLayout.findViewById(R.id.colorpickeralphabar);
        // Drags only recolor once a swatch has been clicked, since selectedColorSwatch starts
        // null. Returning false leaves each event to the SeekBar's own handling, which runs after
        // this listener, so the thumb still moves.
        alphaSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(selectedColorSwatch != null){
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        //alpha값이 0xaarrggbb이기 때문에 맨앞의 aa가 alpha값이다
                        int applyingColor=((ColorDrawable) selectedColorSwatch.getBackground()).getColor();
                        // saveToFile is false during a drag, so only the on-screen view changes;
                        // the files are written once, on ACTION_UP.
                        applyColor(applyingColor,false);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int applyingColor=((ColorDrawable) selectedColorSwatch.getBackground()).getColor();
                        applyColor(applyingColor,true);
                    }
                }
                return false;
            }
        });

        // The bar starts fully opaque. Each popup button that opens the panel sets it again, to
        // 255 or to 100.
        alphaSeekBar.setProgress(255);

        // Swatch edge length in pixels, the same for all three rows.
        int swatchSize=MainApplication.getIconSizeForDensity();



        TableRow rowTitle = (TableRow) colorPickerLayout.findViewById(R.id.tablerowtitle);
        // Three rows of swatches are built from paletteRow1, paletteRow2 and paletteRow3.
        // Each entry must be a color string that Color.parseColor accepts, or it throws out of
        // onCreateView.
        for (int i = 0; MainApplication.paletteRow1.length > i; i++) {


            ImageView colorSwatch = new ImageView(getActivity().getApplicationContext());

            TableRow.LayoutParams params1 = new TableRow.LayoutParams(swatchSize, swatchSize);
            params1.topMargin = 4;
            params1.bottomMargin = 4;
            params1.leftMargin = 4;
            params1.rightMargin = 4;
            colorSwatch.setLayoutParams(params1);

            // The swatch keeps its color as a ColorDrawable background, which the click handler
            // reads back with getColor.
            colorSwatch.setBackgroundColor(Color.parseColor(MainApplication.paletteRow1[i]));
            colorSwatch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The id is the index within this row, so the same id appears once in each row;
            // nothing here looks swatches up by id.
            colorSwatch.setId(i);
            colorSwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a swatch remembers it so that later alpha bar drags recolor from
                    // it. The choice is written at once, with saveToFile true.
                    selectedColorSwatch = (ImageView) v;
                    int pickedcolorint = ((ColorDrawable) v.getBackground()).getColor();
                    applyColor(pickedcolorint,true);
                }
            });

            rowTitle.addView(colorSwatch);

        }
        // The second row is built the same way from paletteRow2.
        TableRow rowDescription = (TableRow)colorPickerLayout. findViewById(R.id.tablerowdescription);
        for (int i = 0; MainApplication.paletteRow2.length > i; i++) {


            ImageView colorSwatch = new ImageView(getActivity().getApplicationContext());

            TableRow.LayoutParams params1 = new TableRow.LayoutParams(swatchSize, swatchSize);
            params1.topMargin = 4;
            params1.bottomMargin = 4;
            params1.leftMargin = 4;
            params1.rightMargin = 4;
            colorSwatch.setLayoutParams(params1);

            colorSwatch.setBackgroundColor(Color.parseColor(MainApplication.paletteRow2[i]));
            colorSwatch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            colorSwatch.setId(i);
            colorSwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorSwatch = (ImageView) v;
                    int pickedcolorint = ((ColorDrawable) v.getBackground()).getColor();
                    applyColor(pickedcolorint,true);
                }
            });

            rowDescription.addView(colorSwatch);

        }


        // The third row is built the same way from paletteRow3.
        TableRow rowAuthor = (TableRow)colorPickerLayout. findViewById(R.id.tablerowauthor);
        for (int i = 0; MainApplication.paletteRow3.length > i; i++) {


            ImageView colorSwatch = new ImageView(getActivity().getApplicationContext());

            TableRow.LayoutParams params1 = new TableRow.LayoutParams(swatchSize, swatchSize);
            params1.topMargin = 4;
            params1.bottomMargin = 4;
            params1.leftMargin = 4;
            params1.rightMargin = 4;
            colorSwatch.setLayoutParams(params1);

            colorSwatch.setBackgroundColor(Color.parseColor(MainApplication.paletteRow3[i]));
            colorSwatch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            colorSwatch.setId(i);
            colorSwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorSwatch = (ImageView) v;
                    int pickedcolorint = ((ColorDrawable) v.getBackground()).getColor();
                    applyColor(pickedcolorint,true);
                }
            });

            rowAuthor.addView(colorSwatch);

        }

    }

    /**
     * Builds the four anchored popups and the full-width color panel, each from its own inflated
     * layout, and wires every popup button. Color buttons set selectedResourceId, title the panel,
     * set the alpha bar and show toolPanel against captureLayout; icon buttons set
     * selectedResourceId and start MakeIcon with request code 99. Every button first moves the
     * highlight overlay to the view it edits.
     */
    public void setupPopups(){

        RelativeLayout layoutActionbar = (RelativeLayout) getActivity().getLayoutInflater().inflate( R.layout.theme_toolbar_titlebar, null );
        titleBarPopup = new AnchorPopup( getActivity(), R.style.AnchorPopupTheme, layoutActionbar, layoutActionbar );
        Button paintActionbarBackgroundButton;
        paintActionbarBackgroundButton = layoutActionbar.findViewById( R.id.btnpicktitlebg );
        // Title bar background is opaque only, so the alpha bar is reset to 255 and hidden. For
        // this id, applyColor also writes a generated bitmap file when saving.
        paintActionbarBackgroundButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),titleBarImage, true);

                panelTitleText.setText( "액션바 배경" );
                selectedResourceId=R.id.title_bar;
                titleBarPopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);

            }
        } );

        Button paintChatTitleBackgroundButton;
        paintChatTitleBackgroundButton = layoutActionbar.findViewById( R.id.btnpickchatcolor );
        // Title text color, also opaque with the alpha bar hidden.
        paintChatTitleBackgroundButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),chatTitleText, true);

                panelTitleText.setText( "액션바 텍스트 컬러" );
                selectedResourceId=R.id.chat_title;
                titleBarPopup.dismiss();
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);

            }
        } );

        RelativeLayout layoutTabmenu = (RelativeLayout) getActivity().getLayoutInflater().inflate( R.layout.theme_toolbar_tabmenu, null );
        tabMenuPopup = new AnchorPopup( getActivity(), R.style.AnchorPopupTheme, layoutTabmenu, layoutTabmenu );
        Button paintUnderlineButton;
        paintUnderlineButton = layoutTabmenu.findViewById( R.id.btnpickselecteditem );
        // Tab strip color, opaque. One pick makes applyColor write both the normal and the _p tab
        // background keys and bitmaps.
        paintUnderlineButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),tabIndicatorImage, true);

                panelTitleText.setText( "탭 메뉴 배경 컬러" );
                selectedResourceId=R.id.tab_indicator;
                toolPanel.show(captureLayout);
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                tabMenuPopup.dismiss();
            }
        } );
        Button paintFriendIcon;
        paintFriendIcon = layoutTabmenu.findViewById( R.id.btnpickfriendicon );
        // Icon buttons pass the chosen id to MakeIcon in the selectedObject extra. On return,
        // request code 99 reloads the icon that matches selectedResourceId, so that field must not
        // change while MakeIcon is open.
        paintFriendIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),friendTabIcon, true);

                tabMenuPopup.dismiss();
                selectedResourceId=R.id.friend_tab_icon;
                Intent intent = new Intent(getActivity(), MakeIcon.class);
                intent.putExtra("selectedObject",selectedResourceId);
                startActivityForResult(intent,99);

            }
        } );

        Button paintChattingIcon;
        paintChattingIcon = layoutTabmenu.findViewById( R.id.btnpickchattingicon );
        // Same as the friend icon button, for the chatting tab icon.
        paintChattingIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),chattingTabIcon, true);

                tabMenuPopup.dismiss();
                selectedResourceId=R.id.chatting_tab_icon;
                Intent intent = new Intent(getActivity(), MakeIcon.class);
                intent.putExtra("selectedObject",selectedResourceId);
                startActivityForResult(intent,99);

            }
        } );
        Button paintRecommendIcon;
        paintRecommendIcon = layoutTabmenu.findViewById( R.id.btnpickrecommendicon );
        // Same as the friend icon button, for the recommend tab icon.
        paintRecommendIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),recommendTabIcon, true);

                tabMenuPopup.dismiss();
                selectedResourceId=R.id.recommend_tab_icon;
                Intent intent = new Intent(getActivity(), MakeIcon.class);
                intent.putExtra("selectedObject",selectedResourceId);
                startActivityForResult(intent,99);

            }
        } );
        Button paintGameIcon;
        paintGameIcon = layoutTabmenu.findViewById( R.id.btnpickgameicon );
        // Same as the friend icon button, for the game tab icon.
        paintGameIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),gameTabIcon, true);

                tabMenuPopup.dismiss();
                selectedResourceId=R.id.game_tab_icon;
                Intent intent = new Intent(getActivity(), MakeIcon.class);
                intent.putExtra("selectedObject",selectedResourceId);
                startActivityForResult(intent,99);

            }
        } );

        Button paintMoreIcon;
        paintMoreIcon = layoutTabmenu.findViewById( R.id.btnpickmoreicon );
        // Same as the friend icon button, for the more tab icon.
        paintMoreIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),moreTabIcon, true);

                tabMenuPopup.dismiss();
                selectedResourceId=R.id.more_tab_icon;
                Intent intent = new Intent(getActivity(), MakeIcon.class);
                intent.putExtra("selectedObject",selectedResourceId);
                startActivityForResult(intent,99);

            }
        } );

        Button paintTabBottomLine;
        paintTabBottomLine = layoutTabmenu.findViewById( R.id.bthtabunderline);
        // The underline is the only tab menu part that shows the alpha bar, starting at progress
        // 100, so it can be made see-through.
        paintTabBottomLine.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),underlineImage, true);

                panelTitleText.setText( "탭 선택바" );
                selectedResourceId=R.id.underline;
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(View.VISIBLE);
                toolPanel.show(captureLayout);
                tabMenuPopup.dismiss();

            }
        } );

        RelativeLayout layoutSearchbar = (RelativeLayout) getActivity().getLayoutInflater().inflate( R.layout.theme_toolbar_searchbar, null );
        searchPopup = new AnchorPopup( getActivity(), R.style.AnchorPopupTheme, layoutSearchbar, layoutSearchbar );
        Button paintSearchBox;
        paintSearchBox = layoutSearchbar.findViewById( R.id.btnpicksearchcolor );
        // The search row background also shows the alpha bar, starting at 100.
        paintSearchBox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),searchItemBackground, false);

                selectedResourceId=R.id.search_item_background;
                panelTitleText.setText("검색창 배경 컬러");
                alphaSeekBar.setProgress(100);
                alphaSeekBar.setVisibility(View.VISIBLE);
                toolPanel.show(captureLayout);
                searchPopup.dismiss();

            }
        } );
        Button paintSearchTextColor;
        paintSearchTextColor = layoutSearchbar.findViewById( R.id.btnpicksearchboxtxtcolor );
        // Search hint color is opaque. In applyColor this id also recolors the recent message text
        // and writes both keys.
        paintSearchTextColor.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),searchHintText, false);

                selectedResourceId=R.id.search_hint;
                panelTitleText.setText("검색창 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);

                searchPopup.dismiss();

            }
        } );

        // colorPickerLayout is created here, not in onCreateView, and setupColorPickers depends on
        // this assignment having run.
        colorPickerLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate( R.layout.theme_toolbar_colorpicker, null );
        toolPanel = new FullWidthPopup( getActivity(), R.style.AnchorPopupTheme, colorPickerLayout, colorPickerLayout );

        messageLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate( R.layout.theme_toolbar_messagelist, null );
        messagePopup = new AnchorPopup( getActivity(), R.style.AnchorPopupTheme, messageLayout, messageLayout );
        Button messageListBackground;
        messageListBackground = messageLayout.findViewById( R.id.btnpickmessagelistbg );
        // Recent message text color. The chat_message case in applyColor also recolors the search
        // hint, mirroring the search_hint case.
        messageListBackground.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),chatMessageText, false);

                selectedResourceId=R.id.chat_message;
                panelTitleText.setText("최근 메세지 텍스트 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);

                messagePopup.dismiss();

            }
        } );
        Button paintTimeColor;
        paintTimeColor = messageLayout.findViewById( R.id.btnpicktimecolor );
        // Message time color, opaque, with the alpha bar hidden.
        paintTimeColor.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeOverlay();
                selectionOverlay=MainApplication.addOverlayImageView(rootView,getActivity(),chatTimeText, false);

                selectedResourceId=R.id.chat_time;
                panelTitleText.setText("메세지 수신 시간 컬러");
                alphaSeekBar.setProgress(255);
                alphaSeekBar.setVisibility(View.INVISIBLE);
                toolPanel.show(captureLayout);

                messagePopup.dismiss();

            }
        } );
    }


    /**
     * Paints the mockup from the theme project: each color is read from an XML value or attribute
     * in the project, and each image is loaded from its file under the project folder. If parsing
     * a value throws for any reason, a fixed color is used instead, so a new or partly written
     * project still shows a full mockup. It runs from onCreateView and again whenever the page
     * becomes visible while resumed.
     */
    public void applyThemeColors(){
        loadThemePreferences();
        // The title bar color is stored as a string keyed by the bitmap file name; applyColor
        // writes the same key for title_bar next to the generated bitmap.
        String titleBarColor= MainApplication.readXmlElementText("/res/values/project.xml","string","thm_general_title_bg.9.png");
        int colorAsInt;
        try {
            colorAsInt = Color.parseColor(titleBarColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#ff212121");
        }
        titleBarImage.setBackgroundColor(colorAsInt);
        //채팅방 텍스트 색깔
        String chatTitleColor= MainApplication.readXmlElementText("/res/values/colors.xml","color","thm_action_bar_title_font_color");
        try {
            colorAsInt = Color.parseColor(chatTitleColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#ffffff");
        }
        chatTitleText.setTextColor(colorAsInt);

        String tabElementColor= MainApplication.readXmlElementText("/res/values/project.xml","string","tab_indicator_bg.9.png");

        try {
            colorAsInt = Color.parseColor(tabElementColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#ff424242");
        }
        tabIndicatorImage.setBackgroundColor(colorAsInt);

        //reset the image first so that the file is reloaded from its uri
        friendTabIcon.setImageResource(R.drawable.transparent);
        Uri iconUri=Uri.parse(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-xhdpi/thm_tab_friend_icon_n.png");
        friendTabIcon.setImageURI(iconUri);
        chattingTabIcon.setImageResource(R.drawable.transparent);
        // The chatting icon uses its _p image while the other four use _n, matching the underline
        // that onViewCreated aligns under the chatting icon.
        iconUri=Uri.parse(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-xhdpi/thm_tab_chatting_icon_p.png");
        chattingTabIcon.setImageURI(iconUri);
        recommendTabIcon.setImageResource(R.drawable.transparent);
        iconUri=Uri.parse(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-xhdpi/thm_tab_recommend_icon_n.png");
        recommendTabIcon.setImageURI(iconUri);
        gameTabIcon.setImageResource(R.drawable.transparent);
        iconUri=Uri.parse(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-xhdpi/thm_tab_game_icon_n.png");
        gameTabIcon.setImageURI(iconUri);
        moreTabIcon.setImageResource(R.drawable.transparent);
        iconUri=Uri.parse(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-xhdpi/thm_tab_more_icon_n.png");
        moreTabIcon.setImageURI(iconUri);

        // The underline color uses the same key that applyColor writes for the underline.
        String tabSelector= MainApplication.readXmlElementText("/res/values/project.xml","string","thm_main_tab_underline_image.9.png");
        try {
            colorAsInt = Color.parseColor(tabSelector);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#fcf15e");
        }

        underlineImage.setBackgroundColor(colorAsInt);

        chatListBackground.setImageResource(R.drawable.transparent);
        // backgroundUri is set here as a side effect; onViewStateRestored, which runs after
        // onCreateView, redraws the preview from it.
        backgroundUri= Uri.fromFile(new File(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-hdpi/thm_chatlist_bg.png"));
        chatListBackground.setImageURI(backgroundUri);

        // The search row color is the android:color attribute of the solid element inside a
        // drawable XML, not a value in colors.xml.
        String searchItemColor= MainApplication.readXmlAttribute("/res/drawable/thm_general_default_list_search_item_bg.xml","solid","android:color");

        try {
            colorAsInt = Color.parseColor(searchItemColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#66ffffff");
        }
        this.searchItemBackground.setBackgroundColor(colorAsInt);

        // This key is shared with the recent message text: applyColor writes it for both
        // search_hint and chat_message.
        String searchHint= MainApplication.readXmlElementText("/res/values/colors.xml","color","thm_general_searchbox_font_color");
        try {
            colorAsInt = Color.parseColor(searchHint);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#62493f");
        }
        this.searchHintText.setTextColor(colorAsInt);

        // List title, message and time colors are android:color attributes on the item element of
        // color-state XML files.
        String listItemTitleColor= MainApplication.readXmlAttribute("/res/color/thm_general_default_list_item_title_font_color.xml","item","android:color");
        try {
            colorAsInt = Color.parseColor(listItemTitleColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#2a3a26");

        }
        this.listItemTitleText.setTextColor(colorAsInt);

        String recentMessageColor= MainApplication.readXmlAttribute("/res/color/thm_chatlist_message_font_color.xml","item","android:color");
        try {
            colorAsInt = Color.parseColor(recentMessageColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#877269");

        }
        this.chatMessageText.setTextColor(colorAsInt);


        String messageTimeColor= MainApplication.readXmlAttribute("/res/color/thm_chatlist_message_time_font_color.xml","item","android:color");
        try {
            colorAsInt = Color.parseColor(messageTimeColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#aa9b95");
        }
        this.chatTimeText.setTextColor(colorAsInt);

        chatStartButton.setImageResource(R.drawable.transparent);
        Uri chatStartUri= Uri.fromFile(new File(MainApplication.themeBasePath+MainApplication.themeFolderName+"/res/drawable-hdpi/thm_chat_start_n.png"));
        chatStartButton.setImageURI(chatStartUri);

        // The list row background is a plain color value in colors.xml.
        String listBackGroundColor= MainApplication.readXmlElementText("/res/values/colors.xml","color","default_list_background");
        try {
            colorAsInt = Color.parseColor(listBackGroundColor);
        }catch (Exception e){
            //xml attribute를 가져오는 데에 실패하였음
            colorAsInt = Color.parseColor("#66ffffff");
        }
        this.listBackgroundText.setBackgroundColor(colorAsInt);

    }
    /**
     * Combines the RGB of pickedcolorint with the alpha bar's progress, shows the result on the
     * view named by selectedResourceId and, when saveToFile is true, writes it to that part's
     * project files. Saved values are "#" followed by the hex of the combined color, the form
     * applyThemeColors parses back.
     */
    public void applyColor(int pickedcolorint,boolean saveToFile){
        int applyingColor;
        int pickedalphaint=alphaSeekBar.getProgress();
        //최소값을 17로 아무리 적어도 rgb값을 시각적으로 보기에 가능하도록
        if(pickedalphaint<=17){
            // The floor also keeps the alpha at two hex digits: any progress up to 17 becomes 17,
            // hex 11, so the string built below stays in #AARRGGBB form.
            pickedalphaint=17;
        }


        // For an opaque swatch such as 0xff3366cc this gives "ff3366cc"; characters 2 to 8 drop
        // the alpha and keep "3366cc".
        String pickedHex = Integer.toHexString(pickedcolorint);

        // With progress 100, hex 64, the example gives #643366cc. The progress is read at call
        // time, so moving the bar and then clicking a swatch applies the moved alpha.
        applyingColor= Color.parseColor("#"+Integer.toHexString(pickedalphaint)+pickedHex.substring(2,8));

        // Each case recolors its preview view first and changes files only when saveToFile is
        // true. An id with no case, including the initial 0, does nothing.
        switch (selectedResourceId){
            case R.id.list_background:
                listBackgroundText.setBackgroundColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlElementText("/res/values/colors.xml","color","default_list_background","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.list_item_title:
                listItemTitleText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlAttribute("/res/color/thm_general_default_list_item_title_font_color.xml","item","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.friend_name:
                friendMessageText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlAttribute("/res/color/thm_friendlist_message_font_color.xml","item","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.tab_indicator:
                tabIndicatorImage.setBackgroundColor(applyingColor);
                // One pick writes both the normal and the _p keys plus two generated bitmap files,
                // so the tab background has the same color in both states.
                if(saveToFile){
                    MainApplication.writeXmlElementText("/res/values/project.xml","string","tab_indicator_bg.9.png","#"+Integer.toHexString(applyingColor));
                    MainApplication.writeXmlElementText("/res/values/project.xml","string","tab_indicator_p_bg.9.png","#"+Integer.toHexString(applyingColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_bg.9.png",applyingColor);
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/tab_indicator_p_bg.9.png",applyingColor);
                }
                break;
            case R.id.chat_title:
                chatTitleText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlElementText("/res/values/colors.xml","color","thm_action_bar_title_font_color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.chat_message:
                chatMessageText.setTextColor(applyingColor);
                // The chat_message and search_hint cases recolor the same two views and write the
                // same two files, so the two text colors are always changed together.
                searchHintText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlElementText("/res/values/colors.xml","color","thm_general_searchbox_font_color","#"+Integer.toHexString(applyingColor));
                    MainApplication.writeXmlAttribute("/res/color/thm_chatlist_message_font_color.xml","item","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.chat_time:
                chatTimeText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlAttribute("/res/color/thm_chatlist_message_time_font_color.xml","item","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.search_item_background:
                searchItemBackground.setBackgroundColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlAttribute("/res/drawable/thm_general_default_list_search_item_bg.xml","solid","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.title_bar:
                titleBarImage.setBackgroundColor(applyingColor);
                if(saveToFile){
                    // applyThemeColors reads this project.xml string back; createColoredBitmapFile
                    // also writes a bitmap file of this color at the named path.
                    MainApplication.writeXmlElementText("/res/values/project.xml","string","thm_general_title_bg.9.png","#"+Integer.toHexString(applyingColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_general_title_bg.9.png",applyingColor);
                }
                break;
            case R.id.underline:
                underlineImage.setBackgroundColor(applyingColor);
                if(saveToFile){
                    // Same pair of writes as the title bar, for the underline key and bitmap.
                    MainApplication.writeXmlElementText("/res/values/project.xml","string","thm_main_tab_underline_image.9.png","#"+Integer.toHexString(applyingColor));
                    MainApplication.createColoredBitmapFile("/res/drawable-hdpi/thm_main_tab_underline_image.9.png",applyingColor);
                }
                break;
            case R.id.search_hint:
                searchHintText.setTextColor(applyingColor);
                chatMessageText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlElementText("/res/values/colors.xml","color","thm_general_searchbox_font_color","#"+Integer.toHexString(applyingColor));
                    MainApplication.writeXmlAttribute("/res/color/thm_chatlist_message_font_color.xml","item","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            case R.id.section_header:
                sectionHeaderText.setTextColor(applyingColor);
                if(saveToFile){
                    MainApplication.writeXmlAttribute("/res/color/thm_general_default_list_section_header_font_color.xml","item","android:color","#"+Integer.toHexString(applyingColor));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows the saved chat-list background stretched to fill the preview. Any exception here,
     * including a null backgroundUri, is ignored and the preview keeps its current image.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        try{
            if(!backgroundUri.toString().equals("")){
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                previewImage.setImageURI(backgroundUri);}}catch (Exception e){}

        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Detaches the current highlight from rootLayout and from captureLayout. Removing a view that
     * is not a child of a layout does nothing, and each removal is wrapped on its own so a failure
     * in one still lets the other run.
     */
    public void removeOverlay(){
        //the overlay may be attached to either layout
        try{
                   rootLayout.removeView(selectionOverlay);
        }catch (Exception e){

        }
        try{
            captureLayout.removeView(selectionOverlay);
        }catch (Exception e){

        }
    }

    /**
     * Handles the results of the gallery pick, the crop and MakeIcon. Only RESULT_OK is handled,
     * so a cancelled pick, crop or icon edit leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resetState();
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                // Gallery pick: crop the chosen image into temp.png at the external storage root
                // with a 240:315 frame and at most 960x1260, exactly four times that frame.
                // Starting UCrop with this fragment sends the crop result back to this method.
                case 0:
                    pickedUri = data.getData();
                    Uri tempUri = Uri.fromFile(new File(MainApplication.getExternalStorageRoot() + "/temp.png"));
                    UCrop uCrop = UCrop.of(pickedUri, tempUri);
                    uCrop = uCrop.withAspectRatio(240f, 315f);
                    uCrop = uCrop.withMaxResultSize(960, 1260);
                    withCropOptions(uCrop).start(getActivity(),this);
                    break;
                case 1:
                // After a crop, temp.png is written into the project's chat-list background
                // through overlayBitmapOnFile, and the preview shows UCrop's output URI.
                case UCrop.REQUEST_CROP:
                    backgroundUri=data.getData();

                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatlist_bg.png", MainApplication.getExternalStorageRoot()+"/temp.png");
                    previewImage.setImageResource(R.drawable.transparent);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(data));
                    break;
                case 2:
                    // Here the returned URI's string is the source passed to overlayBitmapOnFile
                    // instead of temp.png, and the preview shows that same URI.
                    backgroundUri=data.getData();
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatlist_bg.png",backgroundUri.toString());

                    previewImage.setImageResource(R.drawable.transparent);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(backgroundUri);

                    break;
                // MakeIcon finished: reload the edited tab icon chosen by selectedResourceId. Each
                // case sets the _p image and then the _n one, so the _n image is what stays
                // visible.
                case 99:
                    String rootproject=MainApplication.themeBasePath+MainApplication.themeFolderName;
                    switch (selectedResourceId){
                        case R.id.friend_tab_icon:
                            friendTabIcon.setImageResource(R.drawable.transparent);
                            Uri imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_friend_icon_p.png");
                            friendTabIcon.setImageURI(imageUri);

                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_friend_icon_n.png");
                            friendTabIcon.setImageURI(imageUri);
                            break;
                        case R.id.chatting_tab_icon:
                            chattingTabIcon.setImageResource(R.drawable.transparent);
                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_chatting_icon_p.png");
                            chattingTabIcon.setImageURI(imageUri);

                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_chatting_icon_n.png");
                            chattingTabIcon.setImageURI(imageUri);
                            break;
                        case R.id.recommend_tab_icon:
                            recommendTabIcon.setImageResource(R.drawable.transparent);
                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_recommend_icon_p.png");
                            recommendTabIcon.setImageURI(imageUri);

                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_recommend_icon_n.png");
                            recommendTabIcon.setImageURI(imageUri);
                            break;
                        case R.id.game_tab_icon:
                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_game_icon_p.png");
                            gameTabIcon.setImageURI(imageUri);
                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_game_icon_n.png");
                            gameTabIcon.setImageURI(imageUri);

                            break;
                        case R.id.more_tab_icon:
                            moreTabIcon.setImageResource(R.drawable.transparent);

                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_more_icon_p.png");
                            moreTabIcon.setImageURI(imageUri);

                            imageUri=Uri.parse(rootproject+"/res/drawable-xhdpi/thm_tab_more_icon_n.png");
                            moreTabIcon.setImageURI(imageUri);

                            break;
                        default:
                            break;
                    }

                    break;
                // Takes the same steps as the crop case above, for request code 6709.
                case 6709:
                    MainApplication.overlayBitmapOnFile("/res/drawable-hdpi/thm_chatlist_bg.png", MainApplication.getExternalStorageRoot()+"/temp.png");
                    previewImage.setImageResource(R.drawable.transparent);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImage.setImageURI(UCrop.getOutput(data));
                    break;
                default:
                    break;
            }


        }
    }

    /**
     * Crops are saved as PNG at quality 100, matching the PNG files used elsewhere in this class.
     */
    private UCrop withCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        return uCrop.withOptions(options);
    }


    /**
     * Called when the page's visibility changes, for example by a ViewPager. Colors and images are
     * re-read only when the page becomes visible while resumed, since before that the view fields
     * may not have been assigned yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            applyThemeColors();
        }
    }

}
