/*
 * Lets the user turn a photo from the gallery into a theme icon: a shape picked from a strip of
 * built-in images is punched out of the centre of the photo, and the result is written as PNG
 * files into the current theme folder. onCreate reads the target id, fills the strip, measures the
 * screen, wires the create button and opens the gallery. onActivityResult then loads the picked
 * photo into sourceView. The button captures the preview, crops and masks it, and hands the result
 * to saveIcon, which rescales through scaleBitmap for each destination chosen by selectedObject.
 * onResume restores the theme path statics that saveIcon joins into file paths, so they are in
 * place before any save.
 */
package com.media.net.ktheme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity that returns the edited object's id to its caller, with RESULT_OK after a save attempt
 * and RESULT_CANCELED when the icon could not be built.
 */
public class MakeIcon extends Activity{

    /**
     * Holds the mask shape; its background is what gets captured, so tapping a thumbnail changes
     * the cut-out.
     */
    ImageView iconView;
    /**
     * Receives the picked photo from Picasso; centred once loading succeeds.
     */
    MCTSourceView sourceView;
    Picasso picasso;
    LruCache memoryCache;
    private FrameLayout previewLayout;
    /**
     * R.id value of the object being replaced, read from the "selectedObject" extra (0 when
     * absent); it picks the output files and is sent back with the result.
     */
    int selectedObject;
    /**
     * Screen size in pixels, used both for the centre crop and for centring the loaded image; the
     * height has the status bar allowance removed in onCreate.
     */
    private int screenWidth=0;
    private int screenHeight=0;
    /**
     * Each thumbnail's view id is its index in this array, and the thumbnail click handler uses
     * that id to index back in, so order and index must stay aligned.
     */
    private int[] iconResIds={
        R.drawable.artist00,
        R.drawable.artist01,
        R.drawable.artist02,
        R.drawable.bicycle00,
        R.drawable.bicycle01,
        R.drawable.bicycle02,
        R.drawable.football00,
        R.drawable.football01,
        R.drawable.football02,
        R.drawable.ghost00,
        R.drawable.ghost01,
        R.drawable.ghost02,
        R.drawable.hacker00,
        R.drawable.hacker01,
        R.drawable.hacker02,
        R.drawable.img01,
        R.drawable.img02,
        R.drawable.img03,
        R.drawable.img04,
        R.drawable.img05,
        R.drawable.kakao00,
        R.drawable.smile00,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_icon);

        Intent i=getIntent();
        //선택한 객체의 정보를 intent로 받아옴..
        selectedObject=i.getIntExtra("selectedObject", 0);
        previewLayout=(FrameLayout)findViewById(R.id.preview_layout);
        sourceView=(MCTSourceView)findViewById(R.id.source_view);
        iconView=(ImageView)findViewById(R.id.icon_image_view);
        // Starts with the first entry of iconResIds, so a mask exists even if no thumbnail is
        // tapped.
        iconView.setBackgroundResource(R.drawable.artist00);

        //테마에서 제공되는 기본 이미지 리스트를 채움.
        populateIconList();

        //화면 크기를 가져옴
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth=displayMetrics.widthPixels;
        screenHeight=displayMetrics.heightPixels;
        float density=displayMetrics.density;

        //풀스크린에서 타이틀 표시줄 높이만큼을 감안한 높이를 계산함(알림영역은 뺌)
        screenHeight-=Math.ceil(density*25);


        Button createButton=(Button)findViewById(R.id.create_cancel_button);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the drawing caches for both views, so the bitmaps read below reflect what
                // is currently rendered, including iconView's background.
                previewLayout.setDrawingCacheEnabled(true);
                previewLayout.buildDrawingCache(true);
                iconView.setDrawingCacheEnabled(true);
                iconView.buildDrawingCache(true);
                Bitmap full=previewLayout.getDrawingCache();
                Bitmap icon=iconView.getDrawingCache();
                // Both sides come from the same dimension, so the crop, the mask and the base
                // result are always square.
                int iconWidth=MakeIcon.this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.nine_patch_min_width);
                int iconHeight=MakeIcon.this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.nine_patch_min_width);
                // One ARGB int per pixel of the square, in row-major order with stride iconWidth.
                int[] croppedPixels=new int[iconWidth*iconHeight];

                try{
                    //미리보기되는 화면에서 정중앙의 정방형 영역을 crop한다.
                    Bitmap cropped=Bitmap.createBitmap(full,(screenWidth/2)-(iconWidth/2),(screenHeight/2)-(iconHeight/2), iconWidth, iconHeight);
                    cropped.getPixels(croppedPixels, 0, iconWidth, 0, 0, iconWidth, iconHeight);

                    //아이콘을 정사각형 크기로 키운다.
                    Bitmap croppedIcon=scaleBitmap(icon, iconWidth, iconHeight);

                    //crop된 이미지를 bitmap 객체로 생성한다.
                    Bitmap rsltBitmap=Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                    rsltBitmap.setPixels(croppedPixels, 0, iconWidth, 0, 0, iconWidth, iconHeight);

                    //아이콘이미지에서 비트값이 있는 부분은 투명하게 비운다.
                    for(int i=0;i<croppedPixels.length;i++){
                        // Converts the flat index to coordinates; with iconWidth 200, i=450 reads
                        // the mask at (50,2).
                        int iconPixel=croppedIcon.getPixel(i%iconWidth, i/iconWidth);
                        // Any non-zero ARGB value counts, so opaque black and faint
                        // semi-transparent mask pixels both clear the photo pixel.
                        if(iconPixel!=0){
                            // AND with 0 makes the pixel 0, which is fully transparent in ARGB,
                            // leaving the photo visible only outside the shape.
                            croppedPixels[i]&=0;
                        }
                    }
                    // Writes the masked pixels over the plain crop copied in earlier, so the saved
                    // bitmap carries the transparency.
                    rsltBitmap.setPixels(croppedPixels, 0, iconWidth, 0, 0, iconWidth, iconHeight);

                    // An id matching no case writes nothing but still reports RESULT_OK. Each
                    // saveIcon rescales from rsltBitmap and recycles only its own copy, so
                    // rsltBitmap stays usable for the next call in a case.
                    switch(selectedObject){
                        case R.id.IMGicon:{
                            saveIcon("/res/drawable-hdpi/icon.png",iconWidth,iconHeight,rsltBitmap);
                            break;
                        }
                        case R.id.recommend_icon:{
                            saveIcon("/res/drawable-hdpi/thm_general_default_profile_image.png",iconWidth,iconHeight,rsltBitmap);
                            break;
                        }
                        // Tab cases write four files: the _p variant at full size for xhdpi and 84
                        // px for hdpi, the _n variant at 85 px for xhdpi and 60 px for hdpi.
                        case R.id.tab_more:
                        case R.id.more_tab_icon:
                        case R.id.tab_memos:{//탭 more모형 아이콘
                            saveIcon("/res/drawable-xhdpi/thm_tab_more_icon_p.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_more_icon_p.png", 84, 84, rsltBitmap);
                            saveIcon("/res/drawable-xhdpi/thm_tab_more_icon_n.png", 85, 85, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_more_icon_n.png", 60, 60, rsltBitmap);
                            break;
                        }
                        // Menu item icons are written twice: full size into drawing-xhdpi and 60
                        // px into drawable-hdpi.
                        case R.id.game_center_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_gamecenter_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_gamecenter_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.shop_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_giftshop_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_giftshop_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.hair_shop_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_hairshop_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_hairshop_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.deal_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_hotdeal_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_hotdeal_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.item_store_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_itemstore_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_itemstore_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.kakao_pay_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_kakaopay_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_kakaopay_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.maker_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_makers_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_makers_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.marts_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_mart_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_mart_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.notice_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_notice_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_notice_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.kakao_page_store_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_pagestore_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_pagestore_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.plus_friend_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_plusfriend_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_plusfriend_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.reward_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_reward_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_reward_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.kakao_style_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_style_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_style_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.tv_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_tv_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_tv_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        // Writes the same two pagestore files as the earlier pagestore case, so
                        // both ids replace one icon.
                        case R.id.mm_kakao_page_store_icon:{
                            saveIcon("/res/drawable-xhdpi/thm_more_function_item_pagestore_icon.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_more_function_item_pagestore_icon.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.tab_friend_icon:
                        case R.id.friend_tab_icon:
                        case R.id.tab_users:{         //탭 친구모형 아이콘
                            saveIcon("/res/drawable-xhdpi/thm_tab_friend_icon_p.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_friend_icon_p.png", 84, 84, rsltBitmap);
                            saveIcon("/res/drawable-xhdpi/thm_tab_friend_icon_n.png", 85, 85, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_friend_icon_n.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.tab_chatting_icon:
                        case R.id.chat_tab_icon:
                        case R.id.chatting_tab_icon:
                        case R.id.tab_chat:{       //탭 채팅모형 아이콘
                            saveIcon("/res/drawable-xhdpi/thm_tab_chatting_icon_p.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_chatting_icon_p.png", 84, 84, rsltBitmap);
                            saveIcon("/res/drawable-xhdpi/thm_tab_chatting_icon_n.png", 85, 85, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_chatting_icon_n.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.tab_game_icon:
                        case R.id.game_tab_icon:
                        case R.id.tab_games:{           //탭 게임모형 아이콘
                            saveIcon("/res/drawable-xhdpi/thm_tab_game_icon_p.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_game_icon_p.png", 84, 84, rsltBitmap);
                            saveIcon("/res/drawable-xhdpi/thm_tab_game_icon_n.png", 85, 85, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_game_icon_n.png", 60, 60, rsltBitmap);
                            break;
                        }
                        case R.id.tab_recommend_icon:
                        case R.id.own_profile:
                        case R.id.recommend_tab_icon:
                        case R.id.tab_active:{           //탭 추천모형 아이콘
                            saveIcon("/res/drawable-xhdpi/thm_tab_recommend_icon_p.png", iconWidth, iconHeight, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_recommend_icon_p.png", 84, 84, rsltBitmap);
                            saveIcon("/res/drawable-xhdpi/thm_tab_recommend_icon_n.png", 85, 85, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/thm_tab_recommend_icon_n.png", 60, 60, rsltBitmap);
                            break;
                        }
                        // Passcode images are written only for hdpi, at fixed sizes independent of
                        // the nine-patch dimension.
                        case R.id.pass_code_image:{
                            saveIcon("/res/drawable-hdpi/thm_passlock_code_image.png", 83, 83, rsltBitmap);
                            break;
                        }
                        case R.id.media_button_icon:{
                            saveIcon("/res/drawable-hdpi/thm_chatroom_media_button_icon.png", 45, 45, rsltBitmap);
                            break;
                        }
                        case R.id.pass_code_image_checked:{
                            saveIcon("/res/drawable-hdpi/thm_passlock_code_image_checked.png", 83, 83, rsltBitmap);
                            break;
                        }
                        // Each key case writes the same bitmap to both its _n and _p files, so the
                        // two variants end up identical.
                        case R.id.pass_key_background_image:{
                            saveIcon("/res/drawable-hdpi/num_0_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_0_p.png", 100, 100, rsltBitmap);
                            break;
                        }
                        case R.id.pass_key_image1:{
                            saveIcon("/res/drawable-hdpi/num_1_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_1_p.png", 100, 100, rsltBitmap);
                            break;
                        }
                        case R.id.pass_key_image2:{
                            saveIcon("/res/drawable-hdpi/num_2_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_2_p.png", 100, 100, rsltBitmap);
                            break;
                        }
                        case R.id.pass_key_image3:{
                            saveIcon("/res/drawable-hdpi/num_3_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_3_p.png", 100, 100, rsltBitmap);
                            break;
                        }
                        case R.id.pass_key_image4:{
                            saveIcon("/res/drawable-hdpi/num_4_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_4_p.png", 100, 100, rsltBitmap);
                            break;
                        }
                        case R.id.pass_key_image5:{
                            saveIcon("/res/drawable-hdpi/num_5_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_5_p.png", 100, 100, rsltBitmap);
                            break;
                        }
                        case R.id.pass_key_image6:{
                            saveIcon("/res/drawable-hdpi/num_6_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_6_p.png", 100, 100, rsltBitmap);
                            break;

                        }
                        case R.id.pass_key_image7:{
                            saveIcon("/res/drawable-hdpi/num_7_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_7_p.png", 100, 100, rsltBitmap);
                            break;

                        }
                        case R.id.pass_key_image8:{
                            saveIcon("/res/drawable-hdpi/num_8_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_8_p.png", 100, 100, rsltBitmap);
                            break;

                        }
                        case R.id.pass_key_image9:{
                            saveIcon("/res/drawable-hdpi/num_9_n.png", 100, 100, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_9_p.png", 100, 100, rsltBitmap);
                            break;

                        }
                        case R.id.pass_key_image_backspace:{
                            saveIcon("/res/drawable-hdpi/num_back_n.png", 58, 58, rsltBitmap);
                            saveIcon("/res/drawable-hdpi/num_back_p.png", 58, 58, rsltBitmap);
                            break;
                        }
                    }
                    // Released only after every save has finished, because each saveIcon still
                    // reads rsltBitmap.
                    cropped.recycle();
                    croppedIcon.recycle();
                    rsltBitmap.recycle();

                    Intent i=new Intent();
                    // The reply key differs from the incoming "selectedObject" extra; the caller
                    // must read "selectedObjectId".
                    i.putExtra("selectedObjectId", MakeIcon.this.selectedObject);
                    setResult(RESULT_OK, i);
                    finish();

                }catch(Exception e){
                    MainApplication.showToast("아이콘 생성 실패");
                    Intent i=new Intent();
                    i.putExtra("selectedObjectId", MakeIcon.this.selectedObject);
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
            }
        });

        //이미지 선택을 위해 갤러리를 호출한다.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // Request code 0 is the one onActivityResult matches to load the picked image.
        galleryIntent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
        galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 0);

        // LruCache(Context) sizes itself from available memory; this cache is cleared in
        // onDestroy.
        memoryCache = new LruCache(this);
        picasso=new Picasso.Builder(this).memoryCache(memoryCache).build();
    }

    public void populateIconList() {
        // Thumbnails are created in code, so the layout only needs an empty container with this
        // id.
        LinearLayout iconLayout = (LinearLayout) findViewById(R.id.icon_layout);
        ImageView iconImage;

        for(int i=0;iconResIds.length>i;i++){
            iconImage=new ImageView(MakeIcon.this.getApplicationContext());
            // Size and padding are raw pixels, not dp, so thumbnails appear smaller on denser
            // screens.
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(200, 200);
            iconImage.setLayoutParams(params);
            iconImage.setPadding(5, 5, 5, 5);
            iconImage.setImageResource(iconResIds[i]);
            iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The index is the view id, so a tap on the fourth thumbnail (id 3) selects bicycle00.
            iconImage.setId(i);
            iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconView.setBackgroundResource(iconResIds[v.getId()]);
                }
            });
            iconLayout.addView(iconImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which also covers returning from the gallery, before a save can
        // need the theme path.
        loadPreferences();
    }

    public void loadPreferences(){
        // Restores only when the base path is missing, so values already in memory are never
        // overwritten by stored ones.
        if(MainApplication.themeBasePath==null || MainApplication.themeBasePath.equals("")){
            SharedPreferences prefs=getSharedPreferences("ThemeOnResume", MODE_PRIVATE);
            MainApplication.themeBasePath=prefs.getString("gDefaultPath", "");
            MainApplication.themeFolderName=prefs.getString("gCurrentProjectId", "");
            MainApplication.projectName=prefs.getString("projectName", "");
            MainApplication.accountName=prefs.getString("user_email", "");
            MainApplication.mediaId=prefs.getString("mediaId", "");
            MainApplication.isProjectOpen=prefs.getBoolean("open", false);
        }
    }

    /**
     * Writes bmp, rescaled to width x height, as a PNG under the current theme folder. An existing
     * file is deleted first. A failed delete or write throws, so the caller reports the failure.
     */
    public void saveIcon(String relativePath,int width,int height,Bitmap bmp) throws IOException{
            // Works on a rescaled copy so the caller's bitmap is left intact for further saves.
            Bitmap btmp=scaleBitmap(bmp,width, height);
            // Strings are joined with no separator added, so relativePath supplies its own leading
            // slash.
            String wholePath=MainApplication.themeBasePath + MainApplication.themeFolderName + relativePath;
            File dest=new File(wholePath);
            // Writes when the file is absent, or after the old one was deleted; a failed delete
            // falls to the throw.
            if(!dest.exists() || dest.delete()){
                FileOutputStream fos=new FileOutputStream(dest);
                try{
                    btmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }finally{
                    // Closing in finally releases the stream even when compress or flush throws,
                    // before the exception reaches the caller.
                    fos.close();
                }
                btmp.recycle();
            }else{
                throw new IOException("cannot replace " + wholePath);
            }

    }

    /**
     * Returns a new bitmap of exactly width by height, stretched on each axis independently, so
     * the aspect ratio is not kept.
     */
    public Bitmap scaleBitmap(Bitmap srcBtm,int width,int height){
        Bitmap btmp= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Separate X and Y factors; a 100x50 source into 200x200 scales by 2 horizontally and 4
        // vertically.
        float scaleX=(float)width/(float)srcBtm.getWidth();
        float scaleY=(float)height/(float)srcBtm.getHeight();
        float px=(float)width/2;
        float py=(float)height/2;

        Matrix m=new Matrix();
        // Scaling about the target centre keeps a bitmap drawn around that centre centred after
        // scaling.
        m.setScale(scaleX, scaleY, px, py);

        Canvas c=new Canvas(btmp);
        c.setMatrix(m);
        // Draws the source centred on (px,py) before scaling; for a 100x100 source into 200x200,
        // it spans 50..150 and maps to 0..200, filling the target. The integer halving shifts
        // odd-sized sources by half a pixel.
        c.drawBitmap(srcBtm, px-(srcBtm.getWidth()/2), py-(srcBtm.getHeight()/2), new Paint(Paint.FILTER_BITMAP_FLAG));

        return btmp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result finishes the activity; since no result is set on that path, the caller
        // receives RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            // load the picked image into the source view
            switch (requestCode){
            case 0:
                // With RESULT_OK from the picker, the returned Intent carries the content Uri of
                // the chosen image.
                Uri uri=data.getData();
                // Uses Picasso's shared instance. centerInside with resize fits the image within
                // 1000 by 1000 keeping its ratio, e.g. a 4000x3000 photo becomes 1000x750.
                Picasso.with(getApplicationContext())
                        .load(uri)
                        .centerInside()
                        .resize(1000,1000)
                        .into(sourceView,new Callback() {
                    @Override
                    public void onSuccess() {
                        // Reads the view size only after the image is set, then passes it with the
                        // adjusted screen size to centerImage.
                        int width=sourceView.getWidth();
                        int height=sourceView.getHeight();

                        sourceView.centerImage(width, height,screenWidth, screenHeight);
                    }
                    @Override
                    public void onError() {}
                });
                break;
            default:
                break;
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Exceptions are swallowed so teardown continues even if clearing the cache fails.
            memoryCache.clear();
        }catch(Exception e){}
    }
}
